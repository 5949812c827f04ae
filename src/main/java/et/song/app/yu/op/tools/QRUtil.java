/*
 * Draws a string as a QR-code Bitmap with ZXing. It collects the encoding hints, has QRCodeWriter
 * build a BitMatrix at the requested size, copies each cell into an ARGB pixel array row by row
 * and wraps that array in a Bitmap. Empty content, a negative size or a WriterException all give
 * null.
 */
package et.song.app.yu.op.tools;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRUtil {

    public static Bitmap createQRCodeBitmap(String content, int width, int height) {
        // Defaults: UTF-8 text, error level H, margin 2, black cells on white.
        return createQRCodeBitmap(content, width, height, "UTF-8",
                "H", "2", Color.BLACK, Color.WHITE);
    }

    /**
     * 生成二维码图片
     *
     * @param content   文字内容
     * @param width     图片宽度 px
     * @param height    图片高度 px
     * @param character 字符转码格式
     * @param errorLevel   错误等级 支持等级 ，{@link com.google.zxing.qrcode.decoder.ErrorCorrectionLevel}
     * @param margin    二维码边距
     * @param colorBlack  黑色块
     * @param colorWhite  空白颜色块
     * @return Bitmap   位图
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height, String character, String errorLevel, String margin, int colorBlack, int colorWhite) {
        //处理字符串，判空
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // Only negative sizes are refused here; zero goes on to the encoder.
        if (width < 0||height<0) {
            return null;
        }

        try {
            // Hints are passed as strings, and any empty argument leaves its hint out so the
            // encoder's own default applies.
            Hashtable<EncodeHintType, String> hst = new Hashtable<>();
            //字符转码格式设置
            if (!TextUtils.isEmpty(character)) {
                hst.put(EncodeHintType.CHARACTER_SET, character);
            }
            //容错级别设置
            if (!TextUtils.isEmpty(errorLevel)) {
            hst.put(EncodeHintType.ERROR_CORRECTION, errorLevel);
            }

            //空白边距设置
            if (!TextUtils.isEmpty(margin)) {
                hst.put(EncodeHintType.MARGIN, margin);
            }
            //生成二维矩阵,编码时指定大小
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height,hst);

            // Row-major index y * width + x; for example, with width 200 the cell at x 5, y 2 goes
            // to index 405.
            int[] pixels = new int[width * height];
            //逐行逐列把矩阵转换为像素颜色
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = colorBlack;
                    } else{
                        pixels[y * width + x] = colorWhite;
                    }
                }
            }
            //生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width, so each row of the array maps onto exactly one bitmap row.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }

}
