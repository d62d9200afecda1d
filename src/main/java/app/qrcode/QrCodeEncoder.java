/*
 * Draws a text as a QR code bitmap. Settings are collected through chained calls on one instance,
 * each returning this, and only toBitmap reads them. toBitmap encodes the content with
 * QRCodeWriter into a BitMatrix, then paints each module in the foreground or background color.
 * The defaults are 512 by 512 pixels, UTF-8, and black on white.
 */
package app.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a text as a QR code bitmap (ZXing core): from(text).withSize(..).withCharset(..)
 * .withColor(fg, bg).toBitmap(). Returns null when the text can't be encoded.
 */
public class QrCodeEncoder {
    private final String content;
    /**
     * This is the requested size. The matrix QRCodeWriter returns can be larger, so toBitmap sizes
     * the bitmap from the matrix rather than from these fields.
     */
    private int width = 512;
    private int height = 512;
    private String charset = "UTF-8";
    private int foreground = Color.BLACK;
    private int background = Color.WHITE;

    private QrCodeEncoder(String content) {
        this.content = content;
    }

    public static QrCodeEncoder from(String content) {
        return new QrCodeEncoder(content);
    }

    public QrCodeEncoder withSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public QrCodeEncoder withCharset(String charset) {
        this.charset = charset;
        return this;
    }

    public QrCodeEncoder withColor(int foreground, int background) {
        this.foreground = foreground;
        this.background = background;
        return this;
    }

    public Bitmap toBitmap() {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, charset);
        // A quiet zone of one module instead of ZXing's default of four, so the code fills more of
        // the bitmap.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major index: pixel (x, y) goes to y * w + x, the layout setPixels expects
                // with a stride of w.
                pixels[y * w + x] = matrix.get(x, y) ? foreground : background;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
