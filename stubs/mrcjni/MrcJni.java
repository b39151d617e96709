// Stand-in for libmrc_jni, the app's native imaging engine (not in the project): mrc_jni.c here is
// built into target/native/libmrc_jni.so and forwards every native method of
// com.dranotia.imaging.mrc (Mrc, Crop, BackgroundRemoval, WhiteBalance) to the static method of
// the same name below. A plain engine: each result is computed from the input, without document
// detection or MRC compression. Images are Leptonica stand-in Pix handles.
package mrcjni;

import android.graphics.Bitmap;

import com.googlecode.leptonica.android.Box;
import com.googlecode.leptonica.android.Clip;
import com.googlecode.leptonica.android.Convert;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.leptonica.android.Rotate;
import com.googlecode.leptonica.android.Scale;
import com.googlecode.leptonica.android.WriteFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MrcJni {
    static final String VERSION = "mrc_jni stand-in 1.0";

    /** Brightness difference from the border that counts as content in the border search. */
    private static final int BORDER_CONTRAST = 40;

    public static String nativeMrcVersion() {
        return VERSION;
    }

    // ---- Mrc ----

    /**
     * The converter's command line: options, each image's own options before its path, and the
     * output path last. Writes PDF (a page per image), TIFF with -Ot (a page per image), or the
     * first image as JPEG or PNG when the output is named so. Per image: -E exif orientation
     * (1, 3, 6, 8), -C crop quad (UL, LL, LR, UR) or -T crop rect (left, top, width, height), both
     * normalized; -V vertical scale; -L1 clean; -w white point "scale,a,b"; -d depth (1, 8, 24,
     * 0 keeps); -r resolution and -t page size in inches for the PDF page. Other options are taken
     * and have no effect here.
     */
    public static boolean nativeMrcPdf(String[] args) {
        List<String> paths = new ArrayList<String>();
        List<Map<Character, String>> options = new ArrayList<Map<Character, String>>();
        Map<Character, String> current = new HashMap<Character, String>();
        boolean tiff = false;
        for (String arg : args) {
            if (arg.startsWith("--")) {
                continue;
            } else if (arg.startsWith("-") && arg.length() > 1) {
                tiff |= arg.equals("-Ot");
                current.put(arg.charAt(1), arg.substring(2));
            } else {
                paths.add(arg);
                options.add(current);
                current = new HashMap<Character, String>();
            }
        }
        if (paths.size() < 2) {
            return false;
        }
        String output = paths.remove(paths.size() - 1);
        String name = output.toLowerCase();
        boolean single = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
        List<Pix> pages = new ArrayList<Pix>();
        List<float[]> sizes = new ArrayList<float[]>();
        try {
            for (int i = 0; i < paths.size() && !(single && i > 0); i++) {
                Pix page = ReadFile.readFile(new File(paths.get(i)));
                if (page == null) {
                    return false;
                }
                page = process(page, options.get(i));
                pages.add(page);
                sizes.add(pageSize(page, options.get(i)));
            }
            if (tiff || name.endsWith(".tif") || name.endsWith(".tiff")) {
                return Documents.writeTiff(pages, output);
            } else if (single) {
                return WriteFile.writeImpliedFormat(pages.get(0), new File(output), 90, false);
            }
            return Documents.writePdf(pages, sizes, output);
        } finally {
            for (Pix page : pages) {
                page.recycle();
            }
        }
    }

    private static Pix process(Pix pix, Map<Character, String> opt) {
        String value = opt.get('E');
        if (value != null) {
            int exif = parseInt(value, 1);
            pix = swap(pix, exif == 3 ? Rotate.rotate180(pix) : exif == 6 ? Rotate.rotateOrth(pix, 1) : exif == 8 ? Rotate.rotateOrth(pix, -1) : null);
        }
        float[] quad = numbers(opt.get('C'));
        float[] rect = numbers(opt.get('T'));
        int w = pix.getWidth();
        int h = pix.getHeight();
        if (quad != null && quad.length == 8) {
            pix = swap(pix, warp(pix, quad[0] * w, quad[1] * h, quad[6] * w, quad[7] * h,
                    quad[2] * w, quad[3] * h, quad[4] * w, quad[5] * h));
        } else if (rect != null && rect.length == 4) {
            pix = swap(pix, Clip.clipRectangle(pix, Math.round(rect[0] * w), Math.round(rect[1] * h),
                    Math.round(rect[2] * w), Math.round(rect[3] * h)));
        }
        float[] vScale = numbers(opt.get('V'));
        if (vScale != null && vScale.length == 1 && vScale[0] > 0 && vScale[0] != 1) {
            pix = swap(pix, Scale.scale(pix, 1f, vScale[0], Scale.ScaleMethod.PixScaleSmooth));
        }
        if ("1".equals(opt.get('L'))) {
            clean(pix.pixels(), 50);
        }
        float[] white = numbers(opt.get('w'));
        if (white != null && white.length == 3) {
            shiftWhite(pix.pixels(), pix.pixels(), 100, white[1], white[2]);
        }
        value = opt.get('d');
        if ("1".equals(value)) {
            pix = swap(pix, threshold(pix, 128));
        } else if ("8".equals(value)) {
            pix = swap(pix, Convert.convertTo8(pix));
        } else if ("24".equals(value) && pix.getDepth() != 32) {
            pix = swap(pix, new Pix(pix.getWidth(), pix.getHeight(), 32, pix.pixels()));
        }
        return pix;
    }

    /** The page size in points: -t inches, else the image at -r dots per inch (72 without). */
    private static float[] pageSize(Pix pix, Map<Character, String> opt) {
        float[] size = numbers(opt.get('t'));
        if (size != null && size.length == 2 && size[0] > 0 && size[1] > 0) {
            return new float[] { size[0] * 72, size[1] * 72 };
        }
        float[] dpi = numbers(opt.get('r'));
        float resolution = dpi != null && dpi.length == 1 && dpi[0] > 0 ? dpi[0] : 72;
        return new float[] { pix.getWidth() * 72 / resolution, pix.getHeight() * 72 / resolution };
    }

    private static Pix swap(Pix old, Pix replacement) {
        if (replacement == null) {
            return old;
        }
        old.recycle();
        return replacement;
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static float[] numbers(String csv) {
        if (csv == null || csv.trim().length() == 0) {
            return null;
        }
        String[] parts = csv.split(",");
        float[] values = new float[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                values[i] = Float.parseFloat(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    public static boolean nativeImageToPdf(String output, int pix, String metadata) {
        return Documents.writePdf(Collections.singletonList(new Pix(pix)), null, output);
    }

    /** The page is the foreground where the mask is set (black) and the background elsewhere. */
    public static boolean nativeMrcToPdf(String output, int background, int mask, int foreground, String metadata) {
        Pix m = new Pix(mask);
        Pix bg = Scale.scaleToSize(new Pix(background), m.getWidth(), m.getHeight(), Scale.ScaleType.FIT, Scale.ScaleMethod.PixScaleSmooth);
        Pix fg = Scale.scaleToSize(new Pix(foreground), m.getWidth(), m.getHeight(), Scale.ScaleType.FIT, Scale.ScaleMethod.PixScaleSmooth);
        int[] page = new int[m.pixels().length];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                Pix from = (m.pixels()[y * m.getWidth() + x] & 0xffffff) == 0 ? fg : bg;
                page[y * m.getWidth() + x] = from.pixels()[Math.min(y, from.getHeight() - 1) * from.getWidth() + Math.min(x, from.getWidth() - 1)];
            }
        }
        Pix composed = new Pix(m.getWidth(), m.getHeight(), 32, page);
        boolean done = Documents.writePdf(Collections.singletonList(composed), null, output);
        composed.recycle();
        bg.recycle();
        fg.recycle();
        return done;
    }

    // ---- Crop ----

    /** Unwarps the quad (pixel corners: top left, top right, bottom left, bottom right) into an upright image. */
    public static int nativeCropCorners(int pix, float[] tl, float[] tr, float[] bl, float[] br) {
        Pix out = warp(new Pix(pix), tl[0], tl[1], tr[0], tr[1], bl[0], bl[1], br[0], br[1]);
        return out == null ? 0 : out.getNativePix();
    }

    /**
     * The size the unwarp of the normalized quad gives on an image of w by h; its caller
     * (ImageUtilities.cropBox) hands the width first, and the quad as tl, tr, bl, br like every
     * caller of cropCorners.
     */
    public static int nativeGetCropOutputSize(int w, int h, float[] tl, float[] tr, float[] bl, float[] br) {
        int width = Math.round((dist(tl, tr, w, h) + dist(bl, br, w, h)) / 2);
        int height = Math.round((dist(tl, bl, w, h) + dist(tr, br, w, h)) / 2);
        return width > 0 && height > 0 ? Box.handleOf(0, 0, width, height) : 0;
    }

    private static float dist(float[] p, float[] q, float w, float h) {
        return (float) Math.hypot((q[0] - p[0]) * w, (q[1] - p[1]) * h);
    }

    /** Whether the quad (x,y pairs in order around it) turns the same way at every corner. */
    public static boolean nativeIsQuadConvex(float[] pts) {
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            float ax = pts[(2 * i + 2) % 8] - pts[2 * i];
            float ay = pts[(2 * i + 3) % 8] - pts[2 * i + 1];
            float bx = pts[(2 * i + 4) % 8] - pts[(2 * i + 2) % 8];
            float by = pts[(2 * i + 5) % 8] - pts[(2 * i + 3) % 8];
            float cross = ax * by - ay * bx;
            int s = cross > 0 ? 1 : cross < 0 ? -1 : 0;
            if (s == 0 || (sign != 0 && s != sign)) {
                return false;
            }
            sign = s;
        }
        return true;
    }

    /** The box around what differs from the image's border (offsets[0]: brightness difference). */
    public static int nativeGetCropBox(int pix, int[] offsets) {
        int[] box = borderSearch(new Pix(pix), offsets[0]);
        return box == null ? 0 : Box.handleOf(box[0], box[1], box[2], box[3]);
    }

    /** The corners of the border search's box: top left, bottom left, bottom right, top right. */
    public static boolean nativeGetCorners(int pix, float[] x, float[] y) {
        int[] box = borderSearch(new Pix(pix), BORDER_CONTRAST);
        if (box == null) {
            return false;
        }
        float[] xs = { box[0], box[0], box[0] + box[2], box[0] + box[2] };
        float[] ys = { box[1], box[1] + box[3], box[1] + box[3], box[1] };
        System.arraycopy(xs, 0, x, 0, 4);
        System.arraycopy(ys, 0, y, 0, 4);
        return true;
    }

    /** x, y, width, height of the pixels differing from the border's mean brightness, or null. */
    private static int[] borderSearch(Pix pix, int contrast) {
        int w = pix.getWidth();
        int h = pix.getHeight();
        int[] argb = pix.pixels();
        long sum = 0;
        int count = 0;
        for (int x = 0; x < w; x++) {
            sum += luma(argb[x]) + luma(argb[(h - 1) * w + x]);
            count += 2;
        }
        for (int y = 0; y < h; y++) {
            sum += luma(argb[y * w]) + luma(argb[y * w + w - 1]);
            count += 2;
        }
        int border = (int) (sum / count);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (Math.abs(luma(argb[y * w + x]) - border) > contrast) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return right < 0 ? null : new int[] { left, top, right - left + 1, bottom - top + 1 };
    }

    /** Maps the unit square onto the quad (a projective map) and samples the image there. */
    private static Pix warp(Pix pix, float x0, float y0, float x1, float y1, float x3, float y3, float x2, float y2) {
        int outW = Math.round((float) (Math.hypot(x1 - x0, y1 - y0) + Math.hypot(x2 - x3, y2 - y3)) / 2);
        int outH = Math.round((float) (Math.hypot(x3 - x0, y3 - y0) + Math.hypot(x2 - x1, y2 - y1)) / 2);
        if (outW < 1 || outH < 1) {
            return null;
        }
        // corners 0 top left, 1 top right, 2 bottom right, 3 bottom left
        float dx1 = x1 - x2, dx2 = x3 - x2, dx3 = x0 - x1 + x2 - x3;
        float dy1 = y1 - y2, dy2 = y3 - y2, dy3 = y0 - y1 + y2 - y3;
        float det = dx1 * dy2 - dx2 * dy1;
        float g = det == 0 ? 0 : (dx3 * dy2 - dx2 * dy3) / det;
        float k = det == 0 ? 0 : (dx1 * dy3 - dx3 * dy1) / det;
        float a = x1 - x0 + g * x1, bb = x3 - x0 + k * x3, d = y1 - y0 + g * y1, e = y3 - y0 + k * y3;
        int w = pix.getWidth();
        int h = pix.getHeight();
        int[] in = pix.pixels();
        int[] out = new int[outW * outH];
        for (int y = 0; y < outH; y++) {
            float v = (y + 0.5f) / outH;
            for (int x = 0; x < outW; x++) {
                float u = (x + 0.5f) / outW;
                float z = g * u + k * v + 1;
                int sx = (int) ((a * u + bb * v + x0) / z);
                int sy = (int) ((d * u + e * v + y0) / z);
                out[y * outW + x] = in[Math.max(0, Math.min(h - 1, sy)) * w + Math.max(0, Math.min(w - 1, sx))];
            }
        }
        return new Pix(outW, outH, pix.getDepth(), out);
    }

    // ---- BackgroundRemoval ----

    /** Corrected: pixels at least as bright as the cut (255 down to 128 as threshold goes 0 to 100) become white. */
    private static int cut(int threshold) {
        return 255 - Math.max(0, Math.min(100, threshold)) * 127 / 100;
    }

    private static void clean(int[] argb, int threshold) {
        int cut = cut(threshold);
        for (int i = 0; i < argb.length; i++) {
            if (luma(argb[i]) >= cut) {
                argb[i] = 0xffffffff;
            }
        }
    }

    /** A 1-bit image: black where the pixel is darker than the cut. */
    private static Pix threshold(Pix pix, int cut) {
        int[] in = pix.pixels();
        int[] out = new int[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = luma(in[i]) < cut ? 0xff000000 : 0xffffffff;
        }
        return new Pix(pix.getWidth(), pix.getHeight(), 1, out);
    }

    public static boolean nativeBackgroundRemoval(int input, int corrected, int mask, int threshold) {
        Pix in = new Pix(input);
        Pix clean = in.copy();
        clean(clean.pixels(), threshold);
        Pix bw = threshold(in, cut(threshold));
        new Pix(corrected).replace(clean);
        new Pix(mask).replace(bw);
        clean.recycle();
        bw.recycle();
        return true;
    }

    /** The input's pixels where the mask is set (flipmask) or not set, white elsewhere, reduced by the factor. */
    public static int nativeGetLayer(int input, int mask, float factor, boolean flipmask) {
        Pix in = new Pix(input);
        int[] m = new Pix(mask).pixels();
        int[] layer = in.pixels().clone();
        for (int i = 0; i < layer.length && i < m.length; i++) {
            if (((m[i] & 0xffffff) == 0) != flipmask) {
                layer[i] = 0xffffffff;
            }
        }
        Pix full = new Pix(in.getWidth(), in.getHeight(), in.getDepth(), layer);
        Pix reduced = Scale.scale(full, 1 / Math.max(1, factor), 1 / Math.max(1, factor), Scale.ScaleMethod.PixScaleSmooth);
        full.recycle();
        return reduced.getNativePix();
    }

    /** Writes the corrected image, background and mask (threshold 50) to the files named. */
    public static boolean nativeBkCleanSlider(int input, String corrected, String background, String mask) {
        Pix in = new Pix(input);
        Pix clean = in.copy();
        clean(clean.pixels(), 50);
        Pix m = threshold(in, cut(50));
        Pix bg = new Pix(nativeGetLayer(input, m.getNativePix(), 1, false));
        boolean done = (corrected == null || WriteFile.writeImpliedFormat(clean, new File(corrected), 90, false))
                && (background == null || WriteFile.writeImpliedFormat(bg, new File(background), 90, false))
                && (mask == null || WriteFile.writeImpliedFormat(m, new File(mask), 90, false));
        clean.recycle();
        m.recycle();
        bg.recycle();
        return done;
    }

    // ---- WhiteBalance ----

    /** Shifts every pixel by the gains that take white to the Lab colour (lum, x, y). */
    public static boolean nativeAdaptWhiteToLab(Bitmap in, Bitmap out, double lum, double x, double y) {
        if (in == null || out == null || in.getWidth() != out.getWidth() || in.getHeight() != out.getHeight()) {
            return false;
        }
        int[] argb = new int[in.getWidth() * in.getHeight()];
        in.getPixels(argb, 0, in.getWidth(), 0, 0, in.getWidth(), in.getHeight());
        shiftWhite(argb, argb, lum, x, y);
        out.setPixels(argb, 0, in.getWidth(), 0, 0, in.getWidth(), in.getHeight());
        return true;
    }

    private static void shiftWhite(int[] in, int[] out, double lum, double a, double bLab) {
        double fy = (lum + 16) / 116;
        double[] xyz = { 0.95047 * lab(fy + a / 500), lab(fy), 1.08883 * lab(fy - bLab / 200) };
        double[] gain = {
            3.2406 * xyz[0] - 1.5372 * xyz[1] - 0.4986 * xyz[2],
            -0.9689 * xyz[0] + 1.8758 * xyz[1] + 0.0415 * xyz[2],
            0.0557 * xyz[0] - 0.2040 * xyz[1] + 1.0570 * xyz[2] };
        for (int i = 0; i < in.length; i++) {
            int c = in[i];
            int r = channel(((c >> 16) & 0xff) * gain[0]);
            int g = channel(((c >> 8) & 0xff) * gain[1]);
            int bl = channel((c & 0xff) * gain[2]);
            out[i] = (c & 0xff000000) | r << 16 | g << 8 | bl;
        }
    }

    private static double lab(double t) {
        return t > 6.0 / 29 ? t * t * t : 3 * (6.0 / 29) * (6.0 / 29) * (t - 4.0 / 29);
    }

    private static int channel(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    static int luma(int c) {
        return (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
    }
}
