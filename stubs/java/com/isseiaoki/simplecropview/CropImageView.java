/*
 * Stand-in for SimpleCropView (com.isseiaoki:simplecropview, not served by any registry here):
 * an image view that holds a bitmap, shows a square crop frame over it (with a circular guide in
 * CIRCLE_SQUARE mode) that can be dragged, rotates the image in 90 degree steps, and cuts the
 * frame out of an image. Loading, cropping and saving run off the main thread and report back on
 * it. Only the members the app calls are present.
 */
package com.isseiaoki.simplecropview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CropImageView extends ImageView {

    public enum ShowMode { SHOW_ALWAYS, SHOW_ON_TOUCH }

    public enum CropMode { CIRCLE_SQUARE }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap bitmap;
    private int rotation;
    /** The frame's left, top and side as fractions of the held bitmap's width, height and shorter side. */
    private float frameLeft;
    private float frameTop;
    /**
     * Nothing in this stub changes frameSide from 1, so the frame always spans the image's shorter
     * side and dragging only moves it, unlike SimpleCropView, where dragging a corner handle
     * resizes the frame.
     */
    private float frameSide = 1f;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private CropMode cropMode = CropMode.CIRCLE_SQUARE;
    private boolean touching;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        // The attributes reach ImageView only: this stub reads none of SimpleCropView's own scv_
        // layout attributes, such as the crop mode or the show modes, so those settings in layout
        // XML have no effect here.
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        centerFrame();
        invalidate();
    }

    /** Turns the held image; the frame goes back to the centre. */
    public void rotateImage(RotateDegrees degrees) {
        rotation = ((rotation + degrees.degrees) % 360 + 360) % 360;
        if (bitmap != null) {
            setHeldBitmap(rotate(bitmap, degrees.degrees));
        }
    }

    private void setHeldBitmap(Bitmap b) {
        bitmap = b;
        setImageBitmap(b);
        centerFrame();
        invalidate();
    }

    private void centerFrame() {
        if (bitmap == null) {
            return;
        }
        float side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        frameSide = 1f;
        frameLeft = (bitmap.getWidth() - side) / 2f / bitmap.getWidth();
        frameTop = (bitmap.getHeight() - side) / 2f / bitmap.getHeight();
    }

    private static Bitmap rotate(Bitmap source, int degrees) {
        if (degrees % 360 == 0) {
            return source;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }

    private Bitmap decode(Uri uri) throws IOException {
        ContentResolver resolver = getContext().getContentResolver();
        try (InputStream in = resolver.openInputStream(uri)) {
            Bitmap b = in == null ? null : BitmapFactory.decodeStream(in);
            if (b == null) {
                throw new IOException("Cannot decode " + uri);
            }
            return b;
        }
    }

    /** The image's place in the view (fit centre). */
    private RectF imageRect() {
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(vw / bitmap.getWidth(), vh / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (vw - w) / 2f;
        float top = getPaddingTop() + (vh - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }

    /** The frame in the coordinates of an image of the given size. */
    private RectF frameIn(float width, float height) {
        float side = Math.min(width, height) * frameSide;
        float left = frameLeft * width;
        float top = frameTop * height;
        return new RectF(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        RectF image = imageRect();
        canvas.drawBitmap(bitmap, null, image, null);
        RectF f = frameIn(image.width(), image.height());
        f.offset(image.left, image.top);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(140, 0, 0, 0));
        canvas.drawRect(image.left, image.top, image.right, f.top, paint);
        canvas.drawRect(image.left, f.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, f.top, f.left, f.bottom, paint);
        canvas.drawRect(f.right, f.top, image.right, f.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2f);
        canvas.drawRect(f, paint);
        if (cropMode == CropMode.CIRCLE_SQUARE) {
            canvas.drawOval(f, paint);
        }
        if (guideShowMode == ShowMode.SHOW_ALWAYS || touching) {
            for (int i = 1; i < 3; i++) {
                float x = f.left + f.width() * i / 3f;
                float y = f.top + f.height() * i / 3f;
                canvas.drawLine(x, f.top, x, f.bottom, paint);
                canvas.drawLine(f.left, y, f.right, y, paint);
            }
        }
        if (handleShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setStyle(Paint.Style.FILL);
            float r = 8f * getResources().getDisplayMetrics().density;
            canvas.drawCircle(f.left, f.top, r, paint);
            canvas.drawCircle(f.right, f.top, r, paint);
            canvas.drawCircle(f.left, f.bottom, r, paint);
            canvas.drawCircle(f.right, f.bottom, r, paint);
        }
    }

    /** Dragging moves the frame within the image. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                RectF image = imageRect();
                float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * frameSide;
                float maxLeft = 1f - side / bitmap.getWidth();
                float maxTop = 1f - side / bitmap.getHeight();
                frameLeft = Math.max(0f, Math.min(maxLeft, frameLeft + (event.getX() - lastX) / image.width()));
                frameTop = Math.max(0f, Math.min(maxTop, frameTop + (event.getY() - lastY) / image.height()));
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                touching = false;
                invalidate();
                return true;
        }
    }

    public LoadRequest load(Uri source) {
        return new LoadRequest(source);
    }

    public CropRequest crop(Uri source) {
        return new CropRequest(source);
    }

    public SaveRequest save(Bitmap image) {
        return new SaveRequest(image);
    }

    public class LoadRequest {
        private final Uri source;

        LoadRequest(Uri source) {
            this.source = source;
        }

        /** Loads the image into the view; the frame starts centred. */
        public void execute(final LoadCallback callback) {
            WORKER.execute(() -> {
                try {
                    final Bitmap b = decode(source);
                    main.post(() -> {
                        rotation = 0;
                        setHeldBitmap(b);
                        callback.onSuccess();
                    });
                } catch (final Exception e) {
                    main.post(() -> callback.onError(e));
                }
            });
        }
    }

    public class CropRequest {
        private final Uri source;

        CropRequest(Uri source) {
            this.source = source;
        }

        /** Cuts the frame out of the source image (turned like the view's), or of the held one. */
        public void execute(final CropCallback callback) {
            final Bitmap held = bitmap;
            final int turn = rotation;
            WORKER.execute(() -> {
                try {
                    Bitmap image = source != null ? rotate(decode(source), turn) : held;
                    if (image == null) {
                        throw new IllegalStateException("No image to crop");
                    }
                    RectF f = frameIn(image.getWidth(), image.getHeight());
                    int left = Math.max(0, Math.round(f.left));
                    int top = Math.max(0, Math.round(f.top));
                    int side = Math.max(1, Math.min(Math.round(f.width()), Math.min(image.getWidth() - left, image.getHeight() - top)));
                    final Bitmap cropped = Bitmap.createBitmap(image, left, top, side, side);
                    main.post(() -> callback.onSuccess(cropped));
                } catch (final Exception e) {
                    main.post(() -> callback.onError(e));
                }
            });
        }
    }

    public class SaveRequest {
        private final Bitmap image;

        SaveRequest(Bitmap image) {
            this.image = image;
        }

        /** Writes the image to the uri as JPEG. */
        public void execute(final Uri target, final SaveCallback callback) {
            WORKER.execute(() -> {
                try (OutputStream out = getContext().getContentResolver().openOutputStream(target)) {
                    if (out == null || !image.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        throw new IOException("Cannot write " + target);
                    }
                    main.post(() -> callback.onSuccess(target));
                } catch (final Exception e) {
                    main.post(() -> callback.onError(e));
                }
            });
        }
    }
}
