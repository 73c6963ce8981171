package cn.solletra.app.activity.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 生成一维条形码(Code 128)图片
 */
public class BarcodeCreater {

	/**
	 * @param displayCode 为true时在条码下方显示号码
	 * @return 条码图片，内容为空或无法编码时返回null
	 */
	public static Bitmap creatBarcode(Context context, String contents, int desiredWidth, int desiredHeight,
			boolean displayCode) {
		if (!ActivityConstUtils.validateString(contents)) {
			return null;
		}
		BitMatrix matrix;
		try {
			matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, desiredWidth, desiredHeight);
		} catch (WriterException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		int textHeight = displayCode ? 30 : 0;
		Bitmap bitmap = Bitmap.createBitmap(width, height + textHeight, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		if (displayCode) {
			Paint paint = new Paint();
			paint.setTextSize(24);
			paint.setTextAlign(Paint.Align.CENTER);
			new Canvas(bitmap).drawText(contents, width / 2f, height + 24, paint);
		}
		return bitmap;
	}
}
