/*
 * Shows a five-day forecast for one city as weekday labels, weather and wind names, short dates
 * and a TrendPaint chart. As in the top fragment, the constructor stores the city record in the
 * arguments and onCreate reads it back, along with the application object. onCreateView binds
 * twenty text views, hands the record and the application to the chart, then calls titleInit.
 * titleInit fills the labels through the application's code-to-name maps and the two date helpers
 * below.
 */
package com.alralin.hg_weather.frament;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alralin.hg_weather.model.Weather_info_a;
import com.alralin.hg_weather.view.TrendPaint;
import com.alralin.wisehg.R;
import com.alralin.wxhg.single.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

//趋势图容器
public class Weather_TrendContentFragment extends Fragment 
{
	//趋势图
	private TrendPaint trendPaint;
	/**
	 * Replaced in onCreate by the copy held in the arguments, which is the one the views show.
	 */
	private Weather_info_a weather;
	private App app;
	//标题
	private TextView tv_week1,tv_week2,tv_week3,tv_week4,tv_week5,//星期时间
	tv_weather1,tv_weather2,tv_weather3,tv_weather4,tv_weather5,//天气
	tv_win1,tv_win2,tv_win3,tv_win4,tv_win5,//风向
	tv_day1,tv_day2,tv_day3,tv_day4,tv_day5;//时间

	/**
	 * The system recreates this fragment with the no-argument constructor; the city comes back
	 * from the arguments that the other constructor sets.
	 */
	public Weather_TrendContentFragment()
	{
	}

	/**
	 * The app passed in here is only kept until onCreate replaces it with the activity's
	 * application.
	 */
	public Weather_TrendContentFragment(Weather_info_a weather,App app)
	{
		this.weather=weather;
		this.app=app;
		Log.i("趋势构造",weather.getAreaNameE());
		Bundle args=new Bundle();
		args.putSerializable("weather", weather);
		setArguments(args);
	}

	//初始化
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		// Both fields are taken again here, so an instance rebuilt by the system gets the same
		// city and application object.
		weather=(Weather_info_a) getArguments().getSerializable("weather");
		app=(App) getActivity().getApplication();
		Log.i("趋势create",weather.getAreaNameE());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		Log.i("趋势createView",weather.getAreaNameE());
		//布局
		View view=inflater.inflate(R.layout.weather_trendweather, null);

		//标题
		tv_week1=(TextView) view.findViewById(R.id.trendweather_week1);
		tv_week2=(TextView) view.findViewById(R.id.trendweather_week2);
		tv_week3=(TextView) view.findViewById(R.id.trendweather_week3);
		tv_week4=(TextView) view.findViewById(R.id.trendweather_week4);
		tv_week5=(TextView) view.findViewById(R.id.trendweather_week5);
		tv_weather1=(TextView) view.findViewById(R.id.trendweather_weather1);
		tv_weather2=(TextView) view.findViewById(R.id.trendweather_weather2);
		tv_weather3=(TextView) view.findViewById(R.id.trendweather_weather3);
		tv_weather4=(TextView) view.findViewById(R.id.trendweather_weather4);
		tv_weather5=(TextView) view.findViewById(R.id.trendweather_weather5);
		tv_win1=(TextView) view.findViewById(R.id.trendweather_wind1);
		tv_win2=(TextView) view.findViewById(R.id.trendweather_wind2);
		tv_win3=(TextView) view.findViewById(R.id.trendweather_wind3);
		tv_win4=(TextView) view.findViewById(R.id.trendweather_wind4);
		tv_win5=(TextView) view.findViewById(R.id.trendweather_wind5);
		tv_day1=(TextView) view.findViewById(R.id.trendweather_day1);
		tv_day2=(TextView) view.findViewById(R.id.trendweather_day2);
		tv_day3=(TextView) view.findViewById(R.id.trendweather_day3);
		tv_day4=(TextView) view.findViewById(R.id.trendweather_day4);
		tv_day5=(TextView) view.findViewById(R.id.trendweather_day5);
		// The chart receives its data before titleInit runs; the layout must hold a TrendPaint
		// under this id, or the cast fails.
		trendPaint=(TrendPaint) view.findViewById(R.id.trendpaint);



		//获取趋势图
		trendPaint.setWeather(weather, app);

		//设置标题信息
		titleInit();

		return view;
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	//设置标题信息
	public void titleInit()
	{
		// The first two days are labelled today and tomorrow without checking their dates; only
		// days three to five are worked out from the date.
		tv_week1.setText("今天");
		tv_week2.setText("明天");
		tv_week3.setText(getWeekOfDate(weather.getDate3()));
		tv_week4.setText(getWeekOfDate(weather.getDate4()));
		tv_week5.setText(getWeekOfDate(weather.getDate5()));
		// Codes missing from the map give null from the lookup.
		tv_weather1.setText(app.mapAllWeatherName.get(weather.getWeathercode1()));
		tv_weather2.setText(app.mapAllWeatherName.get(weather.getWeathercode2()));
		tv_weather3.setText(app.mapAllWeatherName.get(weather.getWeathercode3()));
		tv_weather4.setText(app.mapAllWeatherName.get(weather.getWeathercode4()));
		tv_weather5.setText(app.mapAllWeatherName.get(weather.getWeathercode5()));
		tv_win1.setText(app.mapAllWindName.get(weather.getWinddir16point1()));
		tv_win2.setText(app.mapAllWindName.get(weather.getWinddir16point2()));
		tv_win3.setText(app.mapAllWindName.get(weather.getWinddir16point3()));
		tv_win4.setText(app.mapAllWindName.get(weather.getWinddir16point4()));
		tv_win5.setText(app.mapAllWindName.get(weather.getWinddir16point5()));

		// An offset of 0 only reformats each stored date.
		tv_day1.setText(getDateStr(weather.getDate1(), 0));
		tv_day2.setText(getDateStr(weather.getDate2(), 0));
		tv_day3.setText(getDateStr(weather.getDate3(), 0));
		tv_day4.setText(getDateStr(weather.getDate4(), 0));
		tv_day5.setText(getDateStr(weather.getDate5(), 0));
		

	}
	// 获取指定日期(yyyy-MM-dd)是星期几,解析失败时返回空字符串
	public String getWeekOfDate(String strDate) 
	{ 
		
		// Stays empty when the date does not parse, so the label is blank.
		String strweek = "";
		try
		{
			SimpleDateFormat   dateFm   =new SimpleDateFormat("yyyy-MM-dd");
			Date   date   =dateFm.parse(strDate);   
			String[] weekDaysName = { "星期日", "星期一", "星期二", "星期三", "星期四", 
					"星期五", "星期六" }; 
			

			Calendar calendar = Calendar.getInstance(); 
			calendar.setTime(date);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; subtracting 1 gives an index
			// from 0 to 6 into the Sunday-first array, so Wednesday, 4, gives 3 and 星期三.
			int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1; 
			strweek = weekDaysName[intWeek];
		}
		catch(ParseException e)
		{
			e.printStackTrace();
		}
		return strweek; 
	} 
	

	/**
	 * 获取指定日期 加上 间隔几天 后的日期
	 * 
	 * @param day
	 *            日期,格式为yyyy-MM-dd
	 * @param dayAddNum
	 *            需要加上的天数
	 * @return 返回时间 dayAddNum天之后的时间(M/dd或MM/dd),注意返回的是String对象
	 */
	public static String getDateStr(String day , int dayAddNum) 
	{
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date nowDate = null;
		try 
		{
			nowDate = df.parse(day);
		} 
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		// The day must parse, since nowDate stays null otherwise; 24L makes the product a long so
		// large offsets cannot overflow int.
		Date newDate2 = new Date(nowDate.getTime() + dayAddNum * 24L * 60 * 60 * 1000);
		
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("MM/dd");
		String d6=simpleDateFormat.format(newDate2);
		// Only the month loses its zero: "03/07" becomes "3/07" while the day keeps two digits.
		char m_char=d6.charAt(0);
		if(m_char=='0')
		{
			//月份小于10,去掉前导0
			d6=d6.substring(1, d6.length());
		}
		return d6;
	}

}
