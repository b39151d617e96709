/*
 * Stand-in for libmrc_jni, the app's native imaging engine (not in the project): every native
 * method of com.dranotia.imaging.mrc (Mrc, Crop, BackgroundRemoval, WhiteBalance) is forwarded to
 * the static Java method of the same name in mrcjni.MrcJni, which does the work. The build
 * compiles this file into target/native/libmrc_jni.so.
 */
#include <jni.h>

static jclass engine(JNIEnv *env, jmethodID *method, const char *name, const char *sig)
{
    jclass cls = (*env)->FindClass(env, "mrcjni/MrcJni");
    *method = cls ? (*env)->GetStaticMethodID(env, cls, name, sig) : NULL;
    return *method ? cls : NULL;
}

#define FORWARD(kind, fail, name, sig, ...) \
    jmethodID m; \
    jclass c = engine(env, &m, name, sig); \
    return c ? (*env)->CallStatic##kind##Method(env, c, m, ##__VA_ARGS__) : fail;

/* Mrc */

JNIEXPORT jstring JNICALL Java_com_dranotia_imaging_mrc_Mrc_nativeMrcVersion(JNIEnv *env, jclass cls)
{ FORWARD(Object, NULL, "nativeMrcVersion", "()Ljava/lang/String;") }

JNIEXPORT jboolean JNICALL Java_com_dranotia_imaging_mrc_Mrc_nativeImageToPdf(JNIEnv *env, jclass cls,
        jstring out, jint pix, jstring metadata)
{ FORWARD(Boolean, JNI_FALSE, "nativeImageToPdf", "(Ljava/lang/String;ILjava/lang/String;)Z", out, pix, metadata) }

JNIEXPORT jboolean JNICALL Java_com_dranotia_imaging_mrc_Mrc_nativeMrcToPdf(JNIEnv *env, jclass cls,
        jstring out, jint bg, jint mask, jint fg, jstring metadata)
{ FORWARD(Boolean, JNI_FALSE, "nativeMrcToPdf", "(Ljava/lang/String;IIILjava/lang/String;)Z", out, bg, mask, fg, metadata) }

JNIEXPORT jboolean JNICALL Java_com_dranotia_imaging_mrc_Mrc_nativeMrcPdf(JNIEnv *env, jclass cls, jobjectArray args)
{ FORWARD(Boolean, JNI_FALSE, "nativeMrcPdf", "([Ljava/lang/String;)Z", args) }

/* Crop */

JNIEXPORT jint JNICALL Java_com_dranotia_imaging_mrc_Crop_nativeCropCorners(JNIEnv *env, jclass cls,
        jint pix, jfloatArray tl, jfloatArray tr, jfloatArray bl, jfloatArray br)
{ FORWARD(Int, 0, "nativeCropCorners", "(I[F[F[F[F)I", pix, tl, tr, bl, br) }

JNIEXPORT jint JNICALL Java_com_dranotia_imaging_mrc_Crop_nativeGetCropOutputSize(JNIEnv *env, jclass cls,
        jint w, jint h, jfloatArray tl, jfloatArray tr, jfloatArray bl, jfloatArray br)
{ FORWARD(Int, 0, "nativeGetCropOutputSize", "(II[F[F[F[F)I", w, h, tl, tr, bl, br) }

JNIEXPORT jint JNICALL Java_com_dranotia_imaging_mrc_Crop_nativeGetCropBox(JNIEnv *env, jclass cls,
        jint pix, jintArray offsets)
{ FORWARD(Int, 0, "nativeGetCropBox", "(I[I)I", pix, offsets) }

JNIEXPORT jboolean JNICALL Java_com_dranotia_imaging_mrc_Crop_nativeIsQuadConvex(JNIEnv *env, jclass cls, jfloatArray pts)
{ FORWARD(Boolean, JNI_FALSE, "nativeIsQuadConvex", "([F)Z", pts) }

JNIEXPORT jboolean JNICALL Java_com_dranotia_imaging_mrc_Crop_nativeGetCorners(JNIEnv *env, jclass cls,
        jint pix, jfloatArray x, jfloatArray y)
{ FORWARD(Boolean, JNI_FALSE, "nativeGetCorners", "(I[F[F)Z", pix, x, y) }

/* BackgroundRemoval */

JNIEXPORT jboolean JNICALL Java_com_dranotia_imaging_mrc_BackgroundRemoval_nativeBkCleanSlider(JNIEnv *env, jclass cls,
        jint pix, jstring corrected, jstring bg, jstring mask)
{ FORWARD(Boolean, JNI_FALSE, "nativeBkCleanSlider", "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", pix, corrected, bg, mask) }

JNIEXPORT jboolean JNICALL Java_com_dranotia_imaging_mrc_BackgroundRemoval_nativeBackgroundRemoval(JNIEnv *env, jclass cls,
        jint input, jint corrected, jint mask, jint threshold)
{ FORWARD(Boolean, JNI_FALSE, "nativeBackgroundRemoval", "(IIII)Z", input, corrected, mask, threshold) }

JNIEXPORT jint JNICALL Java_com_dranotia_imaging_mrc_BackgroundRemoval_nativeGetLayer(JNIEnv *env, jclass cls,
        jint input, jint mask, jfloat factor, jboolean flipmask)
{ FORWARD(Int, 0, "nativeGetLayer", "(IIFZ)I", input, mask, (jdouble) factor, flipmask) }

/* WhiteBalance */

JNIEXPORT jboolean JNICALL Java_com_dranotia_imaging_mrc_WhiteBalance_nativeAdaptWhiteToLab(JNIEnv *env, jclass cls,
        jobject in, jobject out, jdouble lum, jdouble x, jdouble y)
{ FORWARD(Boolean, JNI_FALSE, "nativeAdaptWhiteToLab", "(Landroid/graphics/Bitmap;Landroid/graphics/Bitmap;DDD)Z", in, out, lum, x, y) }
