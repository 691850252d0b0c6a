/*
 * Turns text into a QR code bitmap. createQRImage encodes the text with ZXing and paints black
 * modules on white pixels, and createQRCodeWithLogo draws a logo over the centre of that bitmap.
 * Both return null when encoding fails.
 */
package com.lenovo.payplussdk.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码图片
 */
public class ZXingUtils {

    /**
     * 黑白二维码，width x height 像素；生成失败时为 null
     */
    public static Bitmap createQRImage(String url, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // 高容错，中间可以盖一个图标
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // Leaves a quiet zone of one module around the code instead of the writer's wider default
        // border.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // The writer scales the code to the requested size, so the matrix is width by height.
            // An empty url or a negative size throws IllegalArgumentException, which the catch
            // turns into null.
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row, so pixel (x, y) goes to index y * width + x,
                    // matching the stride of width passed to setPixels.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 二维码中间画上 logo，logo 占宽高的五分之一
     */
    public static Bitmap createQRCodeWithLogo(String url, int width, int height, Bitmap logo) {
        Bitmap bitmap = createQRImage(url, width, height);
        // Without a logo the plain code is returned, and a failed encode passes null straight
        // through.
        if (bitmap == null || logo == null) {
            return bitmap;
        }
        // The logo is scaled into a centred box one fifth of each side. For a 500 x 500 code the
        // box is 100 x 100, with left 200 and top 200.
        int logoWidth = width / 5;
        int logoHeight = height / 5;
        int left = (width - logoWidth) / 2;
        int top = (height - logoHeight) / 2;
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
        return bitmap;
    }
}
