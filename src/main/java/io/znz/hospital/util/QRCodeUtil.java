package io.znz.hospital.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import io.znz.hospital.App;

import java.io.File;
import java.io.FileOutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Draws QR codes into PNG files in the app's cache directory and returns their paths.
 */
public class QRCodeUtil {

    /**
     * QR code of content, with logo (if any) in the centre. The file name is made from hash and
     * the content, so the same request reuses the file already written. Null when content is
     * empty or the file cannot be written.
     */
    public static String createQRImage(String content, int widthPix, int heightPix, Bitmap logo, int hash) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        File file = new File(App.get().getCacheDir(),
                "qr_" + hash + "_" + content.hashCode() + "_" + widthPix + "x" + heightPix + ".png");
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            Bitmap bitmap = toBitmap(matrix);
            if (logo != null) {
                // the logo covers a fifth of the width; error correction H keeps the code readable
                int size = widthPix / 5;
                int left = (bitmap.getWidth() - size) / 2;
                int top = (bitmap.getHeight() - size) / 2;
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
            }
            return save(bitmap, file);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same as the 5-argument form, with the logo's hash code.
     */
    public static String createQRImage(String content, int widthPix, int heightPix, Bitmap logo) {
        return createQRImage(content, widthPix, heightPix, logo, logo == null ? 0 : logo.hashCode());
    }

    /**
     * Black on white bitmap of a zxing matrix.
     */
    static Bitmap toBitmap(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG and returns the file's path, or null on failure.
     */
    static String save(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }
}
