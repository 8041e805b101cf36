// Makes the QR image that the camera stand-in (stubs/java/cn/bingoogolapple/qrcode, system property
// pta.qr.image) films: text -> QR code (ZXing's encoder) -> greyscale binary PGM file, the luminance plane a camera
// frame carries. Used by tests and by the README's command:
//   QrImage <out.pgm> <text>
package camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

public final class QrImage {
    /** Pixels per QR module. */
    private static final int SCALE = 8;

    private QrImage() {
    }

    /**
     * Writes text (ZXing's default byte encoding, ISO-8859-1: the pairing payloads are ASCII) as a QR code into the
     * PGM file pgm, 8 pixels a module, black on white with a 4-module quiet zone.
     */
    public static File write(String text, File pgm) throws IOException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 4);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
        } catch (WriterException e) {
            throw new IOException("cannot encode as QR: " + e.getMessage(), e);
        }
        int width = matrix.getWidth() * SCALE, height = matrix.getHeight() * SCALE;
        byte[] pixels = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = (byte) (matrix.get(x / SCALE, y / SCALE) ? 0 : 255);
            }
        }
        File parent = pgm.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(pgm)) {
            out.write(("P5\n" + width + " " + height + "\n255\n").getBytes(StandardCharsets.US_ASCII));
            out.write(pixels);
        }
        return pgm;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: QrImage <out.pgm> <text>");
            System.exit(2);
        }
        System.out.println(write(args[1], new File(args[0])).getAbsolutePath());
    }
}
