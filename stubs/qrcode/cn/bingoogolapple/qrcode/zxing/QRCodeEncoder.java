// Stand-in for BGAQRCode-Android 1.3.x (not served in this version): QR code bitmaps encoded with
// ZXing core, optional logo drawn in the centre. Call off the main thread.
package cn.bingoogolapple.qrcode.zxing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeEncoder {
    // Returns null when the content cannot be encoded.
    public static Bitmap syncEncodeQRCode(String content, int size, int foregroundColor, Bitmap logo) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? foregroundColor : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return addLogo(bitmap, logo);
        } catch (Exception e) {
            return null;
        }
    }

    // The logo takes a fifth of the code's width; level H correction keeps the code readable.
    private static Bitmap addLogo(Bitmap qrCode, Bitmap logo) {
        if (logo == null || logo.getWidth() == 0 || logo.getHeight() == 0) {
            return qrCode;
        }
        int width = qrCode.getWidth();
        int height = qrCode.getHeight();
        int logoWidth = width / 5;
        int logoHeight = logoWidth * logo.getHeight() / logo.getWidth();
        int left = (width - logoWidth) / 2;
        int top = (height - logoHeight) / 2;
        Canvas canvas = new Canvas(qrCode);
        canvas.drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
        return qrCode;
    }
}
