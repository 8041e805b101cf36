// Stand-in for the BGAQRCode library's QRCodeView (cn.bingoogolapple.qrcode, not served by any registry): the
// scanner view the pairing screens place as zbarView. The camera is a device; its stand-in takes each frame from
// the image file named by the system property pta.qr.image: a greyscale binary PGM (P5), i.e. the luminance plane
// a camera preview delivers (stubs/servers/camera/QrImage makes one from a text). The file is read again for every
// frame, so a run can change the code in front of the "camera". Without a readable file the camera fails to open
// (onScanQRCodeOpenCameraError).
// startSpotAndShowRect() decodes frames until one holds a code, hands its text to the Delegate once, and stops
// spotting; startSpotAndShowRect() again scans for the next one.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class QRCodeView extends FrameLayout {
    private static final String TAG = "QRCodeView";
    /** System property naming the image file the camera stand-in films. */
    public static final String IMAGE_PROPERTY = "pta.qr.image";
    private static final long FRAME_INTERVAL_MS = 200;
    /** Mean luminance (0..255) below which a frame counts as dark. */
    private static final int DARK_LUMINANCE = 60;

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ImageView mPreview;
    private final Paint mRectPaint = new Paint();
    private Delegate mDelegate;
    private File mCamera;
    private boolean mDark;
    private volatile Thread mSpotThread;
    private boolean mShowRect;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreview = new ImageView(context);
        mPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        mRectPaint.setColor(Color.GREEN);
        setWillNotDraw(false);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** Opens the camera stand-in: the image file of pta.qr.image, its frame shown as the preview. */
    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        String path = System.getProperty(IMAGE_PROPERTY);
        Frame frame = path == null ? null : Frame.read(new File(path));
        if (frame == null) {
            Log.w(TAG, "no camera: " + IMAGE_PROPERTY + "=" + path);
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        mCamera = new File(path);
        mPreview.setImageBitmap(frame.toBitmap());
    }

    public void startSpotAndShowRect() {
        mShowRect = true;
        invalidate();
        if (mCamera == null || mSpotThread != null) {
            return;
        }
        final File camera = mCamera;
        Thread spot = new Thread(() -> spot(camera), "QRCodeView-spot");
        mSpotThread = spot;
        spot.start();
    }

    public void stopSpot() {
        Thread spot = mSpotThread;
        mSpotThread = null;
        if (spot != null) {
            spot.interrupt();
        }
    }

    public void stopCamera() {
        stopSpot();
        mShowRect = false;
        mCamera = null;
        mPreview.setImageBitmap(null);
        invalidate();
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /** Decodes one camera frame (luminance, one byte a pixel, row by row); the text of its code, or null. */
    protected abstract String decode(byte[] luminance, int width, int height);

    private void spot(File camera) {
        Thread self = Thread.currentThread();
        while (mSpotThread == self) {
            Frame frame = Frame.read(camera);
            if (frame != null) {
                reportBrightness(frame, self);
                final String result = decode(frame.luminance, frame.width, frame.height);
                if (result != null) {
                    mMainHandler.post(() -> {
                        if (mSpotThread != self) {
                            return;
                        }
                        mSpotThread = null;
                        if (mDelegate != null) {
                            mDelegate.onScanQRCodeSuccess(result);
                        }
                    });
                    return;
                }
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void reportBrightness(Frame frame, Thread self) {
        long sum = 0;
        for (byte y : frame.luminance) {
            sum += y & 0xFF;
        }
        final boolean dark = frame.luminance.length > 0 && sum / frame.luminance.length < DARK_LUMINANCE;
        mMainHandler.post(() -> {
            if (mSpotThread == self && dark != mDark) {
                mDark = dark;
                if (mDelegate != null) {
                    mDelegate.onCameraAmbientBrightnessChanged(dark);
                }
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShowRect && mCamera != null) {
            // the scan box: a centred square of 2/3 of the smaller side
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, mRectPaint);
        }
    }

    /** One camera frame: a binary PGM file ("P5", width, height, maxval up to 255, then one byte a pixel). */
    private static final class Frame {
        final int width, height;
        final byte[] luminance;

        private Frame(int width, int height, byte[] luminance) {
            this.width = width;
            this.height = height;
            this.luminance = luminance;
        }

        /** The frame in file, or null when it is missing or not a binary PGM. */
        static Frame read(File file) {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                if (!"P5".equals(token(in))) {
                    Log.w(TAG, file + " is not a binary PGM (P5)");
                    return null;
                }
                int width = Integer.parseInt(token(in));
                int height = Integer.parseInt(token(in));
                int max = Integer.parseInt(token(in));
                if (width <= 0 || height <= 0 || max <= 0 || max > 255) {
                    Log.w(TAG, file + ": unsupported PGM " + width + "x" + height + " max " + max);
                    return null;
                }
                byte[] luminance = new byte[width * height];
                in.readFully(luminance);
                if (max != 255) {
                    for (int i = 0; i < luminance.length; i++) {
                        luminance[i] = (byte) Math.min(255, (luminance[i] & 0xFF) * 255 / max);
                    }
                }
                return new Frame(width, height, luminance);
            } catch (IOException | NumberFormatException e) {
                Log.w(TAG, "no frame from " + file + ": " + e);
                return null;
            }
        }

        /** The next header token; '#' comments are skipped, and the one whitespace after it is consumed. */
        private static String token(DataInputStream in) throws IOException {
            StringBuilder token = new StringBuilder();
            int c = in.read();
            while (c == '#' || Character.isWhitespace(c)) {
                if (c == '#') {
                    while (c != '\n' && c != -1) {
                        c = in.read();
                    }
                }
                c = in.read();
            }
            while (c != -1 && !Character.isWhitespace(c)) {
                token.append((char) c);
                c = in.read();
            }
            if (token.length() == 0) {
                throw new IOException("PGM header ends early");
            }
            return token.toString();
        }

        Bitmap toBitmap() {
            int[] colors = new int[luminance.length];
            for (int i = 0; i < colors.length; i++) {
                int y = luminance[i] & 0xFF;
                colors[i] = Color.rgb(y, y, y);
            }
            return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
        }
    }
}
