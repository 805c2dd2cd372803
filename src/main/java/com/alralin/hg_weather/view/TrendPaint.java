/*
 * Draws a five-day temperature trend as two rows on a canvas: highs along the upper quarter line
 * and lows along the lower three-quarter line. Each day in each row gets a weather icon, a
 * temperature label and a segment joining it to the next day. setWeather stores the forecast model
 * and the application object that holds the icon map, then asks for a redraw. onDraw recomputes
 * all geometry from the current size and re-parses the string temperatures on every pass. run can
 * drive repeated redraws from another thread, and a set of helpers turns a condition text into an
 * index and an index into a drawable id.
 */
package com.alralin.hg_weather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alralin.hg_weather.model.Weather_info_a;
import com.alralin.tools.PicUtil;
import com.alralin.wisehg.R;
import com.alralin.wxhg.single.App;

/**
 * Implements Runnable only so run can be handed to a thread for periodic redraws; nothing in the
 * class starts such a thread.
 */
public class TrendPaint extends View implements Runnable
{

	/**
	 * Overwritten at the start of every drawing pass that has data, so these hold the last drawn
	 * size and stay zero before then.
	 */
	private int view_Height;
	private int view_Width;
	/**
	 * Vertical centre of the high-temperature row, a quarter of the height; a 400-pixel-tall view
	 * gives 100.
	 */
	private int center_weather;
	/**
	 * Centre of the low row, computed as (height/4)*3; for height 402 this is 100*3 = 300 rather
	 * than 301.
	 */
	private int center_weather2;
	/**
	 * Width of one day's column, the view width divided by dayCount with the remainder dropped; a
	 * 503-pixel view gives 100 and leaves 3 pixels unused on the right.
	 */
	private int item_Width;
	/**
	 * Integer means of the five highs and lows; each day's vertical offset in its row is measured
	 * from these.
	 */
	private int average_temp_max;
	private int average_temp_min;
	/**
	 * Side of the square icon in pixels, and also the anchor for the rest of a day's drawing. The
	 * icon's top is at the day's centre minus 30, its label baseline at centre plus 45 (60 minus
	 * 15), and its line endpoint at centre plus 58 (60 minus 2), so text and line sit below the
	 * icon. Horizontally the icon starts at column*item_Width + (item_Width-60)/2, and line
	 * endpoints add 30 to reach the icon's middle. With item_Width 100, the third icon starts at x
	 * 220 and its line point is at 250.
	 */
	private int imgweather_Width_height = 60;
	/**
	 * Pixels per degree of difference from the row average; a day 3 degrees warmer than average is
	 * raised 30 pixels.
	 */
	private int item_ratio = 10;
	/**
	 * One paint serves both labels and connecting lines, so its colour applies to both.
	 */
	private Paint paint_1;
	private Weather_info_a weather;
	/**
	 * Supplies mapAllWeatherImg, which turns each day's weather code into a drawable resource id
	 * for the icons.
	 */
	private App app;
	/**
	 * Divides the width into columns and divides both temperature sums, but the drawing pass reads
	 * and draws exactly five days through fixed getters. Changing this value alone shifts spacing
	 * and averages without changing how many days appear.
	 */
	private int dayCount = 5;

	/**
	 * Every constructor only passes its arguments to View, builds the paint through Init and logs;
	 * forecast data arrives later through setWeather.
	 */
	public TrendPaint(Context context)
	{

		super(context);
		this.Init();
		Log.i("aaaaa", "画笔构造3");
	}

	public TrendPaint(Context context, AttributeSet attrs)
	{

		super(context, attrs);
		this.Init();
		Log.i("aaaaa", "画笔构造2");
	}

	public TrendPaint(Context context, AttributeSet attrs, int defStyle)
	{

		super(context, attrs, defStyle);
		this.Init();
		Log.i("aaaaa", "画笔构造1");
	}

	/**
	 * Both arguments are needed for drawing: temperatures and codes come from the model, and icon
	 * ids come from the map on app.
	 */
	public void setWeather(Weather_info_a weather, App app)
	{

		this.weather = weather;
		this.app = app;

		// postInvalidate lets this be called from a worker thread as well as the UI thread; the
		// redraw itself runs later on the UI thread.
		this.postInvalidate();
	}

	/**
	 * Stroke width 2.5 governs the trend lines and text size 24 the labels.
	 */
	public void Init()
	{

		paint_1 = new Paint();
		paint_1.setColor(Color.WHITE);
		paint_1.setTypeface(Typeface.DEFAULT);
		paint_1.setTextSize(24f);
		paint_1.setAntiAlias(true); // 得到抗锯齿的画笔
		paint_1.setStrokeWidth(2.5f);

	}

	/**
	 * The icon, label and line for one day share the same vertical offset. That offset is the
	 * day's distance from the row average times item_ratio pixels, and warmer days sit higher.
	 * Example: with an average high of 22, a 25-degree day is drawn 30 pixels above the row centre
	 * and an 18-degree day 40 pixels below it. Until setWeather has given weather and app, nothing
	 * is drawn.
	 */
	protected void onDraw(Canvas canvas)
	{

		super.onDraw(canvas);
		// Returning here leaves the view blank and keeps the size fields from the previous pass.
		if (weather == null)
		{
			return;
		}

		view_Height = getHeight();
		view_Width = getWidth();

		center_weather = view_Height / 4;
		center_weather2 = (view_Height / 4) * 3;
		item_Width = view_Width / dayCount;
		// Each temperature string is parsed here and again for every icon, label and line below. A
		// value that is not a plain integer string makes parseInt throw and aborts the draw. For
		// example, highs of 20, 22, 25, 21 and 23 sum to 111, and 111/5 gives 22 with the fraction
		// dropped.
		average_temp_max = (getTempMax(weather.getTempmaxc1())
				+ getTempMax(weather.getTempmaxc2())
				+ getTempMax(weather.getTempmaxc3())
				+ getTempMax(weather.getTempmaxc4()) + getTempMax(weather
				.getTempmaxc5()))
				/ dayCount;
		// Java integer division truncates toward zero, so lows summing to -12 average -2, not -3.
		average_temp_min = (getTempMin(weather.getTempminc1())
				+ getTempMin(weather.getTempminc2())
				+ getTempMin(weather.getTempminc3())
				+ getTempMin(weather.getTempminc4()) + getTempMin(weather
				.getTempminc5()))
				/ dayCount;

		// 画上面第一个天气图标
		drawImage(
				canvas,
				PicUtil.drawableToBitmap(getResources().getDrawable(
						app.mapAllWeatherImg
								.get(weather.getWeathercode1()))),
				item_Width * 0
						+ ((item_Width - imgweather_Width_height) / 2),
				center_weather
						+ (average_temp_max - getTempMax(weather
								.getTempmaxc1())) * item_ratio
						- imgweather_Width_height / 2,
				imgweather_Width_height, imgweather_Width_height, 0, 0);
		// 画上面第2个天气图标
		drawImage(
				canvas,
				PicUtil.drawableToBitmap(getResources().getDrawable(
						app.mapAllWeatherImg
								.get(weather.getWeathercode2()))),
				item_Width * 1
						+ ((item_Width - imgweather_Width_height) / 2),
				center_weather
						+ (average_temp_max - getTempMax(weather
								.getTempmaxc2())) * item_ratio
						- imgweather_Width_height / 2,
				imgweather_Width_height, imgweather_Width_height, 0, 0);

		// 画上面第3个天气图标
		drawImage(
				canvas,
				PicUtil.drawableToBitmap(getResources().getDrawable(
						app.mapAllWeatherImg
								.get(weather.getWeathercode3()))),
				item_Width * 2
						+ ((item_Width - imgweather_Width_height) / 2),
				center_weather
						+ (average_temp_max - getTempMax(weather
								.getTempmaxc3())) * item_ratio
						- imgweather_Width_height / 2,
				imgweather_Width_height, imgweather_Width_height, 0, 0);
		// 画上面第4个天气图标
		drawImage(
				canvas,
				PicUtil.drawableToBitmap(getResources().getDrawable(
						app.mapAllWeatherImg
								.get(weather.getWeathercode4()))),
				item_Width * 3
						+ ((item_Width - imgweather_Width_height) / 2),
				center_weather
						+ (average_temp_max - getTempMax(weather
								.getTempmaxc4())) * item_ratio
						- imgweather_Width_height / 2,
				imgweather_Width_height, imgweather_Width_height, 0, 0);

		// 画上面第5个天气图标
		drawImage(
				canvas,
				PicUtil.drawableToBitmap(getResources().getDrawable(
						app.mapAllWeatherImg
								.get(weather.getWeathercode5()))),
				item_Width * 4
						+ ((item_Width - imgweather_Width_height) / 2),
				center_weather
						+ (average_temp_max - getTempMax(weather
								.getTempmaxc5())) * item_ratio
						- imgweather_Width_height / 2,
				imgweather_Width_height, imgweather_Width_height, 0, 0);

		// 画第一个最高气温
		canvas.drawText(
				(getTempMax(weather.getTempmaxc1())) + "℃",
				item_Width * 0
						+ ((item_Width - imgweather_Width_height) / 2),
				center_weather
						+ (average_temp_max - getTempMax(weather
								.getTempmaxc1())) * item_ratio
						+ imgweather_Width_height - 15, paint_1);
		// 画第二个最高气温
		canvas.drawText(
				(getTempMax(weather.getTempmaxc2())) + "℃",
				item_Width * 1
						+ ((item_Width - imgweather_Width_height) / 2),
				center_weather
						+ (average_temp_max - getTempMax(weather
								.getTempmaxc2())) * item_ratio
						+ imgweather_Width_height - 15, paint_1);
		// 画第3个最高气温
		canvas.drawText(
				(getTempMax(weather.getTempmaxc3())) + "℃",
				item_Width * 2
						+ ((item_Width - imgweather_Width_height) / 2),
				center_weather
						+ (average_temp_max - getTempMax(weather
								.getTempmaxc3())) * item_ratio
						+ imgweather_Width_height - 15, paint_1);

		// 画第4个最高气温
		canvas.drawText(
				(getTempMax(weather.getTempmaxc4())) + "℃",
				item_Width * 3
						+ ((item_Width - imgweather_Width_height) / 2),
				center_weather
						+ (average_temp_max - getTempMax(weather
								.getTempmaxc4())) * item_ratio
						+ imgweather_Width_height - 15, paint_1);
		// 画第5个最高气温
		canvas.drawText(
				(getTempMax(weather.getTempmaxc5())) + "℃",
				item_Width * 4
						+ ((item_Width - imgweather_Width_height) / 2),
				center_weather
						+ (average_temp_max - getTempMax(weather
								.getTempmaxc5())) * item_ratio
						+ imgweather_Width_height - 15, paint_1);
		// 画第一第二个图标之间的线
		canvas.drawLine(item_Width * 0
				+ ((item_Width - imgweather_Width_height) / 2)
				+ imgweather_Width_height / 2, center_weather
				+ (average_temp_max - getTempMax(weather.getTempmaxc1()))
				* item_ratio + imgweather_Width_height - 2, item_Width * 1
				+ ((item_Width - imgweather_Width_height) / 2)
				+ imgweather_Width_height / 2, center_weather
				+ (average_temp_max - getTempMax(weather.getTempmaxc2()))
				* item_ratio + imgweather_Width_height - 2, paint_1);
		// 画第二第三个图标之间的线
		canvas.drawLine(item_Width * 1
				+ ((item_Width - imgweather_Width_height) / 2)
				+ imgweather_Width_height / 2, center_weather
				+ (average_temp_max - getTempMax(weather.getTempmaxc2()))
				* item_ratio + imgweather_Width_height - 2, item_Width * 2
				+ ((item_Width - imgweather_Width_height) / 2)
				+ imgweather_Width_height / 2, center_weather
				+ (average_temp_max - getTempMax(weather.getTempmaxc3()))
				* item_ratio + imgweather_Width_height - 2, paint_1);
		// 画第3第4个图标之间的线
		canvas.drawLine(item_Width * 2
				+ ((item_Width - imgweather_Width_height) / 2)
				+ imgweather_Width_height / 2, center_weather
				+ (average_temp_max - getTempMax(weather.getTempmaxc3()))
				* item_ratio + imgweather_Width_height - 2, item_Width * 3
				+ ((item_Width - imgweather_Width_height) / 2)
				+ imgweather_Width_height / 2, center_weather
				+ (average_temp_max - getTempMax(weather.getTempmaxc4()))
				* item_ratio + imgweather_Width_height - 2, paint_1);
		// 画第4第5个图标之间的线
		canvas.drawLine(item_Width * 3
				+ ((item_Width - imgweather_Width_height) / 2)
				+ imgweather_Width_height / 2, center_weather
				+ (average_temp_max - getTempMax(weather.getTempmaxc4()))
				* item_ratio + imgweather_Width_height - 2, item_Width * 4
				+ ((item_Width - imgweather_Width_height) / 2)
				+ imgweather_Width_height / 2, center_weather
				+ (average_temp_max - getTempMax(weather.getTempmaxc5()))
				* item_ratio + imgweather_Width_height - 2, paint_1);

		// 画下面第一个天气图标
		drawImage(
				canvas,
				PicUtil.drawableToBitmap(getResources().getDrawable(
						app.mapAllWeatherImg
								.get(weather.getWeathercode1()))),
				item_Width * 0
						+ ((item_Width - imgweather_Width_height) / 2),
				center_weather2
						+ (average_temp_min - getTempMin(weather
								.getTempminc1())) * item_ratio
						- imgweather_Width_height / 2,
				imgweather_Width_height, imgweather_Width_height, 0, 0);
		// 画下面第2个天气图标
		drawImage(
				canvas,
				PicUtil.drawableToBitmap(getResources().getDrawable(
						app.mapAllWeatherImg
								.get(weather.getWeathercode2()))),
				item_Width * 1
						+ ((item_Width - imgweather_Width_height) / 2),
				center_weather2
						+ (average_temp_min - getTempMin(weather
								.getTempminc2())) * item_ratio
						- imgweather_Width_height / 2,
				imgweather_Width_height, imgweather_Width_height, 0, 0);

		// 画下面第3个天气图标
		drawImage(
				canvas,
				PicUtil.drawableToBitmap(getResources().getDrawable(
						app.mapAllWeatherImg
								.get(weather.getWeathercode3()))),
				item_Width * 2
						+ ((item_Width - imgweather_Width_height) / 2),
				center_weather2
						+ (average_temp_min - getTempMin(weather
								.getTempminc3())) * item_ratio
						- imgweather_Width_height / 2,
				imgweather_Width_height, imgweather_Width_height, 0, 0);
		// 画下面第4个天气图标
		drawImage(
				canvas,
				PicUtil.drawableToBitmap(getResources().getDrawable(
						app.mapAllWeatherImg
								.get(weather.getWeathercode4()))),
				item_Width * 3
						+ ((item_Width - imgweather_Width_height) / 2),
				center_weather2
						+ (average_temp_min - getTempMin(weather
								.getTempminc4())) * item_ratio
						- imgweather_Width_height / 2,
				imgweather_Width_height, imgweather_Width_height, 0, 0);

		// 画下面第5个天气图标
		drawImage(
				canvas,
				PicUtil.drawableToBitmap(getResources().getDrawable(
						app.mapAllWeatherImg
								.get(weather.getWeathercode5()))),
				item_Width * 4
						+ ((item_Width - imgweather_Width_height) / 2),
				center_weather2
						+ (average_temp_min - getTempMin(weather
								.getTempminc5())) * item_ratio
						- imgweather_Width_height / 2,
				imgweather_Width_height, imgweather_Width_height, 0, 0);

		// 画第一个最低气温
		canvas.drawText(
				(getTempMin(weather.getTempminc1())) + "℃",
				item_Width * 0
						+ ((item_Width - imgweather_Width_height) / 2),
				center_weather2
						+ (average_temp_min - getTempMin(weather
								.getTempminc1())) * item_ratio
						+ imgweather_Width_height - 15, paint_1);
		// 画第二个最低气温
		canvas.drawText(
				(getTempMin(weather.getTempminc2())) + "℃",
				item_Width * 1
						+ ((item_Width - imgweather_Width_height) / 2),
				center_weather2
						+ (average_temp_min - getTempMin(weather
								.getTempminc2())) * item_ratio
						+ imgweather_Width_height - 15, paint_1);
		// 画第3个最低气温
		canvas.drawText(
				(getTempMin(weather.getTempminc3())) + "℃",
				item_Width * 2
						+ ((item_Width - imgweather_Width_height) / 2),
				center_weather2
						+ (average_temp_min - getTempMin(weather
								.getTempminc3())) * item_ratio
						+ imgweather_Width_height - 15, paint_1);

		// 画第4个最低气温
		canvas.drawText(
				(getTempMin(weather.getTempminc4())) + "℃",
				item_Width * 3
						+ ((item_Width - imgweather_Width_height) / 2),
				center_weather2
						+ (average_temp_min - getTempMin(weather
								.getTempminc4())) * item_ratio
						+ imgweather_Width_height - 15, paint_1);
		// 画第5个最低气温
		canvas.drawText(
				(getTempMin(weather.getTempminc5())) + "℃",
				item_Width * 4
						+ ((item_Width - imgweather_Width_height) / 2),
				center_weather2
						+ (average_temp_min - getTempMin(weather
								.getTempminc5())) * item_ratio
						+ imgweather_Width_height - 15, paint_1);

		// 画第一第二个图标之间的线
		canvas.drawLine(item_Width * 0
				+ ((item_Width - imgweather_Width_height) / 2)
				+ imgweather_Width_height / 2, center_weather2
				+ (average_temp_min - getTempMin(weather.getTempminc1()))
				* item_ratio + imgweather_Width_height - 2, item_Width * 1
				+ ((item_Width - imgweather_Width_height) / 2)
				+ imgweather_Width_height / 2, center_weather2
				+ (average_temp_min - getTempMin(weather.getTempminc2()))
				* item_ratio + imgweather_Width_height - 2, paint_1);
		// 画第二第三个图标之间的线
		canvas.drawLine(item_Width * 1
				+ ((item_Width - imgweather_Width_height) / 2)
				+ imgweather_Width_height / 2, center_weather2
				+ (average_temp_min - getTempMin(weather.getTempminc2()))
				* item_ratio + imgweather_Width_height - 2, item_Width * 2
				+ ((item_Width - imgweather_Width_height) / 2)
				+ imgweather_Width_height / 2, center_weather2
				+ (average_temp_min - getTempMin(weather.getTempminc3()))
				* item_ratio + imgweather_Width_height - 2, paint_1);
		// 画第3第4个图标之间的线
		canvas.drawLine(item_Width * 2
				+ ((item_Width - imgweather_Width_height) / 2)
				+ imgweather_Width_height / 2, center_weather2
				+ (average_temp_min - getTempMin(weather.getTempminc3()))
				* item_ratio + imgweather_Width_height - 2, item_Width * 3
				+ ((item_Width - imgweather_Width_height) / 2)
				+ imgweather_Width_height / 2, center_weather2
				+ (average_temp_min - getTempMin(weather.getTempminc4()))
				* item_ratio + imgweather_Width_height - 2, paint_1);
		// 画第4第5个图标之间的线
		canvas.drawLine(item_Width * 3
				+ ((item_Width - imgweather_Width_height) / 2)
				+ imgweather_Width_height / 2, center_weather2
				+ (average_temp_min - getTempMin(weather.getTempminc4()))
				* item_ratio + imgweather_Width_height - 2, item_Width * 4
				+ ((item_Width - imgweather_Width_height) / 2)
				+ imgweather_Width_height / 2, center_weather2
				+ (average_temp_min - getTempMin(weather.getTempminc5()))
				* item_ratio + imgweather_Width_height - 2, paint_1);

	};

	/**
	 * Copies a w-by-h region starting at (bx, by) in the bitmap onto a w-by-h rectangle at (x, y)
	 * on the canvas. Both rectangles are the same size, so nothing is scaled. With bx and by at 0,
	 * as onDraw passes, only the top-left 60-by-60 part of a larger bitmap shows. The null paint
	 * draws with default settings.
	 */
	public void drawImage(Canvas canvas, Bitmap blt, int x, int y, int w,
			int h, int bx, int by)
	{

		Rect src = new Rect();
		Rect dst = new Rect();
		src.left = bx;
		src.top = by;
		src.right = bx + w;
		src.bottom = by + h;
		dst.left = x;
		dst.top = y;
		dst.right = x + w;
		dst.bottom = y + h;
		canvas.drawBitmap(blt, src, dst, null);
	}

	/**
	 * Both temperature helpers are plain Integer.parseInt calls, so "25" gives 25 and "-3" gives
	 * -3. A null, blank, decimal or unit-suffixed string throws NumberFormatException.
	 */
	public int getTempMax(String tempStr)
	{

		return Integer.parseInt(tempStr);
	}

	public int getTempMin(String tempStr)
	{

		return Integer.parseInt(tempStr);
	}

	/**
	 * Takes the part of a condition text before the separator character and returns the position
	 * in nameArray of the first keyword it contains; with no match it returns 1. The result fits
	 * the cases of getWeatherIcoRes.
	 */
	public int getWeatherIcoStart(String weather)
	{

		int i = 1;
		int index = weather.indexOf("转");
		if (index != -1)
		{
			// Without the separator the whole text is searched, so this method and
			// getWeatherIcoEnd then return the same index.
			weather = weather.substring(0, index);// 截取天气开始的字符串
		}
		// Array order decides ties: a text containing both the first and the fifth keyword returns
		// 0, whatever their positions in the text.
		String[] nameArray = { "雷", "晴", "阴", "多云", "雨", "雪", "雾", "沙", "冰" };
		for (i = 0; i < nameArray.length; i++)
		{
			if (weather.indexOf(nameArray[i]) != -1)
			{
				return i;
			}
		}
		// The fallback 1 maps to the same drawable that getWeatherIcoRes gives for an unknown
		// index.
		return 1;
	}

	/**
	 * Mirrors getWeatherIcoStart for the part after the separator, so for a text of the form A,
	 * separator, B, only B is searched.
	 */
	public int getWeatherIcoEnd(String weather)
	{

		int i = 1;
		int index = weather.indexOf("转");
		if (index != -1)
		{
			// If the separator is the last character, this leaves an empty string, nothing
			// matches, and the result is 1.
			weather = weather.substring(index + 1, weather.length());// 截取天气结束的字符串
		}
		String[] nameArray = { "雷", "晴", "阴", "多云", "雨", "雪", "雾", "沙", "冰" };
		for (i = 0; i < nameArray.length; i++)
		{
			if (weather.indexOf(nameArray[i]) != -1)
			{
				return i;
			}
		}
		return 1;
	}

	/**
	 * Maps the nine keyword indices 0 to 8 to drawable ids; any other value, including negatives,
	 * keeps the initial id, which is also what index 1 yields.
	 */
	public int getWeatherIcoRes(int index)
	{

		int i = R.drawable.ww0;
		switch (index)
		{
		case 0:
			i = R.drawable.ww4;
			break;
		case 1:

			i = R.drawable.ww0;
			break;
		case 2:
			i = R.drawable.ww2;
			break;
		case 3:
			i = R.drawable.ww1;
			break;
		case 4:
			i = R.drawable.ww9;
			break;
		case 5:
			i = R.drawable.ww14;
			break;
		case 6:
			i = R.drawable.ww29;
			break;
		case 7:
			i = R.drawable.ww20;
			break;
		case 8:
			i = R.drawable.ww19;
			break;
		default:
			break;
		}

		return i;
	}

	@Override
	public void run()
	{

		// This loop never ends on its own; an interrupt is printed and ends it. Until then a thread
		// running it requests a redraw about five times a second, and each redraw decodes all ten
		// icons again.
		while (true)
		{
			try
			{
				// postInvalidate is used because this loop runs off the UI thread, where Android
				// does not allow invalidate.
				this.postInvalidate();
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				return;
			}
		}
	}

}
