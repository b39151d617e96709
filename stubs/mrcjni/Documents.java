// Part of the libmrc_jni stand-in (see MrcJni): writes pages as a PDF (one JPEG image per page)
// or as a multi-page baseline TIFF (uncompressed; 1-bit, 8-bit gray or RGB by the page's depth).
package mrcjni;

import android.graphics.Bitmap;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.WriteFile;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class Documents {

    /** A page per image, each the size given in points (or the image's pixels when sizes is null). */
    static boolean writePdf(List<Pix> pages, List<float[]> sizes, String path) {
        try {
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            List<Integer> offsets = new ArrayList<Integer>();
            int n = pages.size();
            write(pdf, "%PDF-1.4\n");
            offsets.add(pdf.size());
            write(pdf, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < n; i++) {
                kids.append(3 + 3 * i).append(" 0 R ");
            }
            offsets.add(pdf.size());
            write(pdf, "2 0 obj\n<< /Type /Pages /Kids [ " + kids + "] /Count " + n + " >>\nendobj\n");
            for (int i = 0; i < n; i++) {
                Pix page = pages.get(i);
                float w = sizes == null ? page.getWidth() : sizes.get(i)[0];
                float h = sizes == null ? page.getHeight() : sizes.get(i)[1];
                int obj = 3 + 3 * i;
                offsets.add(pdf.size());
                write(pdf, obj + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "]"
                        + " /Resources << /XObject << /Im0 " + (obj + 1) + " 0 R >> >> /Contents " + (obj + 2)
                        + " 0 R >>\nendobj\n");
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                Bitmap bitmap = WriteFile.writeBitmap(page);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                bitmap.recycle();
                offsets.add(pdf.size());
                write(pdf, (obj + 1) + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + page.getWidth() + " /Height "
                        + page.getHeight() + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length "
                        + jpeg.size() + " >>\nstream\n");
                jpeg.writeTo(pdf);
                write(pdf, "\nendstream\nendobj\n");
                String content = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
                offsets.add(pdf.size());
                write(pdf, (obj + 2) + " 0 obj\n<< /Length " + content.length() + " >>\nstream\n" + content
                        + "\nendstream\nendobj\n");
            }
            int xref = pdf.size();
            StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
            for (int offset : offsets) {
                table.append(String.format("%010d 00000 n \n", offset));
            }
            write(pdf, table + "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref
                    + "\n%%EOF\n");
            return save(pdf, path);
        } catch (IOException e) {
            return false;
        }
    }

    /** A page per image, little-endian, one strip per page. */
    static boolean writeTiff(List<Pix> pages, String path) {
        int total = 8;
        for (Pix page : pages) {
            total += page.getWidth() * page.getHeight() * 3 + 256;
        }
        ByteBuffer tiff = ByteBuffer.allocate(total).order(ByteOrder.LITTLE_ENDIAN);
        tiff.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(0);
        int link = 4;
        for (Pix page : pages) {
            int w = page.getWidth();
            int h = page.getHeight();
            int depth = page.getDepth() == 1 ? 1 : page.getDepth() == 8 ? 8 : 24;
            int dataAt = tiff.position();
            int[] argb = page.pixels();
            int rowBytes = depth == 1 ? (w + 7) / 8 : w * depth / 8;
            for (int y = 0; y < h; y++) {
                byte[] row = new byte[rowBytes];
                for (int x = 0; x < w; x++) {
                    int c = argb[y * w + x];
                    if (depth == 1) {
                        row[x / 8] |= MrcJni.luma(c) >= 128 ? 0x80 >> (x % 8) : 0;
                    } else if (depth == 8) {
                        row[x] = (byte) MrcJni.luma(c);
                    } else {
                        row[3 * x] = (byte) (c >> 16);
                        row[3 * x + 1] = (byte) (c >> 8);
                        row[3 * x + 2] = (byte) c;
                    }
                }
                tiff.put(row);
            }
            int dataBytes = tiff.position() - dataAt;
            if (tiff.position() % 2 == 1) {
                tiff.put((byte) 0);
            }
            int extraAt = tiff.position();
            tiff.putShort((short) 8).putShort((short) 8).putShort((short) 8);
            tiff.putInt(72).putInt(1);
            int ifd = tiff.position();
            tiff.putInt(link, ifd);
            int[][] tags = {
                { 256, 4, 1, w }, { 257, 4, 1, h },
                { 258, 3, depth == 24 ? 3 : 1, depth == 24 ? extraAt : depth },
                { 259, 3, 1, 1 }, { 262, 3, 1, depth == 24 ? 2 : 1 }, { 273, 4, 1, dataAt },
                { 277, 3, 1, depth == 24 ? 3 : 1 }, { 278, 4, 1, h }, { 279, 4, 1, dataBytes },
                { 282, 5, 1, extraAt + 6 }, { 283, 5, 1, extraAt + 6 }, { 296, 3, 1, 2 } };
            tiff.putShort((short) tags.length);
            for (int[] tag : tags) {
                tiff.putShort((short) tag[0]).putShort((short) tag[1]).putInt(tag[2]);
                if (tag[1] == 3 && tag[2] == 1) {
                    tiff.putShort((short) tag[3]).putShort((short) 0);
                } else {
                    tiff.putInt(tag[3]);
                }
            }
            link = tiff.position();
            tiff.putInt(0);
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bytes.write(tiff.array(), 0, tiff.position());
            return save(bytes, path);
        } catch (IOException e) {
            return false;
        }
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static boolean save(ByteArrayOutputStream bytes, String path) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            bytes.writeTo(out);
        } finally {
            out.close();
        }
        return true;
    }
}
