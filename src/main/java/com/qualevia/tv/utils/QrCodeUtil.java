/*
 * Renders text as a QR code bitmap of exactly w by h pixels using ZXing, with UTF-8 encoding and a
 * quiet-zone margin hint of 2. Returns null for null or empty text and when encoding throws a
 * WriterException.
 */
package com.qualevia.tv.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeUtil {
    // 内边距最小值
    private static final int PADDING_SIZE_MIN = 20;
    private static final String SCHEME_FILE = "file";
    private static final String SCHEME_CONTENT = "content";


    public static Bitmap createQrCode(String text, int w, int h) {
        Bitmap bitmap = null;
        try {
            //判断内容是否为空
            if (text == null || "".equals(text) || text.length() < 1) {
                return null;
            }

            Hashtable hst = new Hashtable();
            // 设置字符编码
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.MARGIN, 2);

            QRCodeWriter qrCodeWriter = new QRCodeWriter();

            BitMatrix encode = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, w, h, hst);

            // Pixels are stored row-major, so pixel (x=j, y=i) lands at i * w + j. For w = h =
            // 300, x = 5 and y = 2 give index 605 in a 90000-entry array. Set modules become
            // opaque black and the rest opaque white.
            int[] pixels = new int[w * h];
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    if (encode.get(j, i)) {
                        pixels[i * w + j] = 0xff000000;
                    } else {
                        pixels[i * w + j] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
