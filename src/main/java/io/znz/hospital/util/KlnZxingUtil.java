package io.znz.hospital.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.Code128Writer;

import io.znz.hospital.App;

import java.io.File;

/**
 * One-dimensional bar codes for printed receipts.
 */
public class KlnZxingUtil {

    /**
     * CODE_128 bar code of the text as a PNG in the cache directory; returns its path, or null
     * when the text is empty or cannot be encoded.
     */
    public static String CreateOneDCode(String content) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        try {
            File file = new File(App.get().getCacheDir(), "code128_" + content.hashCode() + ".png");
            return QRCodeUtil.save(QRCodeUtil.toBitmap(
                    new Code128Writer().encode(content, BarcodeFormat.CODE_128, 500, 120)), file);
        } catch (Exception e) {
            return null;
        }
    }
}
