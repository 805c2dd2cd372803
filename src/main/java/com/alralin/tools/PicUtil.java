/*
 * Converts a Drawable to a Bitmap at the drawable's own size, and downloads a network image into a
 * Bitmap. Both methods are static and share no state; the download blocks its caller and returns
 * null on any failure.
 */
package com.alralin.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具
 */
public class PicUtil {

	/**
	 * Drawable转Bitmap（按图片的原始大小画出）
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Shapes and colours have no size of their own; they are drawn 1x1 then.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		// ARGB_8888 keeps an alpha channel, so transparent parts of the drawable stay transparent
		// in the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// A Drawable draws inside its bounds, so without this it could draw nothing or the wrong
		// size on the canvas.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 下载网络图片，失败时返回null
	 */
	public static Bitmap getbitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream also gives null when the bytes are not an image, so a null result does
			// not always mean a network failure.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
