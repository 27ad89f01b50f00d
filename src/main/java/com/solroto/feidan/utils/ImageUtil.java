/*
 * Makes rounded-corner copies of bitmap drawables by painting a rounded-rectangle mask and then
 * drawing the source through it.
 */
package com.solroto.feidan.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片工具
 */
public class ImageUtil {

	private ImageUtil() {
	}

	/**
	 * 把图片画成圆角的新位图，roundPx为圆角半径。
	 * drawable为null或不是位图时返回null。
	 */
	public static Bitmap getRoundedCornerBitmap(Drawable drawable, float roundPx) {
		if (!(drawable instanceof BitmapDrawable)) {
			return null;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 keeps an alpha channel so the cut-off corners can be transparent, and the copy
		// has the source's size while the source is only read.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The canvas starts fully transparent and the rounded rectangle becomes its only opaque
		// area, so for a 100 by 100 bitmap with roundPx 10, each corner outside a radius-10 arc
		// stays clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// 只保留圆角矩形内的原图
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
