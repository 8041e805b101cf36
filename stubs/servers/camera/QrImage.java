// Makes the QR image that the camera stand-in (stubs/java/cn/bingoogolapple/qrcode, system property
// pta.qr.image) films: text -> QR code (ZXing's encoder) -> greyscale binary PGM file, the luminance plane a camera
// frame carries. Used by tests and by the README's command:
//   QrImage <out.pgm> <text>
package camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public final class QrImage {
    /** Pixels per QR module. */
    private static final int SCALE = 8;

    private QrImage() {
    }

    /**
     * Writes text (ZXing's default byte encoding, ISO-8859-1: the pairing payloads are ASCII) as a QR code into the
     * PGM file pgm, 8 pixels a module, black on white with a 4-module quiet zone. The camera stand-in films this
     * still image frame after frame, so it must read back: for about one text in a hundred the encoder's mask leaves
     * data modules that ZXing's detector takes for a corner (finder) pattern, and the code is never found; then the
     * first of the QR standard's 8 masks with which the image reads back is used.
     */
    public static File write(String text, File pgm) throws IOException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 4);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
            for (int mask = 0; !readsBack(matrix, text); mask++) {
                if (mask == 8) {
                    throw new IOException("no QR mask gives an image that reads back: " + text);
                }
                hints.put(EncodeHintType.QR_MASK_PATTERN, mask);
                matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
            }
        } catch (WriterException e) {
            throw new IOException("cannot encode as QR: " + e.getMessage(), e);
        }
        int width = matrix.getWidth() * SCALE, height = matrix.getHeight() * SCALE;
        byte[] pixels = pixels(matrix);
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

    /** The image of matrix, SCALE pixels a module, one byte a pixel (0 black, 255 white), row by row. */
    private static byte[] pixels(BitMatrix matrix) {
        int width = matrix.getWidth() * SCALE, height = matrix.getHeight() * SCALE;
        byte[] pixels = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = (byte) (matrix.get(x / SCALE, y / SCALE) ? 0 : 255);
            }
        }
        return pixels;
    }

    /** Whether the image of matrix gives back text when decoded as the camera stand-in (ZXingView) decodes a frame. */
    private static boolean readsBack(BitMatrix matrix, String text) {
        int width = matrix.getWidth() * SCALE, height = matrix.getHeight() * SCALE;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return text.equals(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(pixels(matrix), width, height, 0, 0, width, height, false))),
                    hints).getText());
        } catch (NotFoundException e) {
            return false;
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: QrImage <out.pgm> <text>");
            System.exit(2);
        }
        System.out.println(write(args[1], new File(args[0])).getAbsolutePath());
    }
}
