/*
 * Shows a weather forecast in three columns for one city, as one of two pages picked by state.
 * Page 0 fills the columns with today, tomorrow and the day after (forecast slots 1 to 3). Any
 * other state fills only the first two columns, with slots 4 and 5, labelled by the weekday name
 * of their yyyy-MM-dd dates. Weather codes and wind directions become icons and text through the
 * lookup maps held by App. onCreate must run before onCreateView, because setView uses the
 * restored weather, state and App, and setView needs the views found in onCreateView.
 */
package com.alralin.hg_weather.frament;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralin.hg_weather.model.Weather_info_a;
import com.alralin.wisehg.R;
import com.alralin.wxhg.single.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 天气底部fragment
 * 
 */
public class Weather_BottomFragment extends Fragment{
	private Weather_info_a weather;
	private TextView tv_day1,tv_day2,tv_day3;
	private ImageView iv_weahter1,iv_weahter2,iv_weahter3;
	private TextView tv_temp1,tv_temp2,tv_temp3;
	private TextView tv_weahter1,tv_weahter2,tv_weahter3;
	private TextView tv_wind1,tv_wind2,tv_wind3;
	/**
	 * 0 selects the first page (slots 1 to 3); every other value selects the second page (slots 4
	 * and 5).
	 */
	private int state;//应该显示哪一页
	private App app;
	/**
	 * The system recreates this fragment with the no-argument constructor; the city and page come
	 * back from the arguments that the other constructor sets.
	 */
	public Weather_BottomFragment() {
	}
	public Weather_BottomFragment(Weather_info_a weather,App app,int state) {
		this.weather=weather;
		this.app=app;
		this.state=state;
		// The values also go into the arguments because onCreate reads them back from there and
		// overwrites the fields, so a fragment rebuilt by the system gets the same city and page.
		Bundle args=new Bundle();
		args.putSerializable("weather", weather);
		args.putInt("state", state);
		setArguments(args);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the arguments set by the three-argument constructor; the App is taken again from
		// the host activity rather than from the arguments.
		weather=(Weather_info_a) getArguments().getSerializable("weather");
		state=getArguments().getInt("state");
		app=(App) getActivity().getApplication();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weather_bottom_child_fragment, null);
		tv_day1=(TextView) view.findViewById(R.id.todaytextView1);
		tv_day2=(TextView) view.findViewById(R.id.todaytextView2);
		tv_day3=(TextView) view.findViewById(R.id.todaytextView3);
		iv_weahter1=(ImageView) view.findViewById(R.id.weachericon1);
		iv_weahter2=(ImageView) view.findViewById(R.id.weachericon2);
		iv_weahter3=(ImageView) view.findViewById(R.id.weachericon3);
		tv_temp1=(TextView) view.findViewById(R.id.temperaturetextView1);
		tv_temp2=(TextView) view.findViewById(R.id.temperaturetextView2);
		tv_temp3=(TextView) view.findViewById(R.id.temperaturetextView3);
		tv_weahter1=(TextView) view.findViewById(R.id.cloundweather1);
		tv_weahter2=(TextView) view.findViewById(R.id.cloundweather2);
		tv_weahter3=(TextView) view.findViewById(R.id.cloundweather3);
		tv_wind1=(TextView) view.findViewById(R.id.clounddirection1);
		tv_wind2=(TextView) view.findViewById(R.id.clounddirection2);
		tv_wind3=(TextView) view.findViewById(R.id.clounddirection3);
		setView(weather);
		return view;
	}
	/**
	 * 为各个组件设置数值
	 * @param weather
	 */
	public void setView(Weather_info_a weather){
		
		// Can be called again with new data once the views exist; a null weather leaves the views
		// as they are.
		this.weather=weather;
		if (weather!=null) {
			if (state==0) {
				Log.i("+++++++++++++++", "底部初始化第一页");
				tv_day1.setText("今天");
				tv_day2.setText("明天");
				tv_day3.setText("后天");
				// Each map lookup returns an Integer that is unboxed to a resource id, so the
				// image map needs an entry for every code passed in.
				iv_weahter1.setImageResource(app.mapAllWeatherImg.get(weather.getWeathercode1()));
				iv_weahter2.setImageResource(app.mapAllWeatherImg.get(weather.getWeathercode2()));
				iv_weahter3.setImageResource(app.mapAllWeatherImg.get(weather.getWeathercode3()));
				// Shows the maximum first, then the minimum: a max of 30 and a min of 22 give
				// 30℃~22℃.
				tv_temp1.setText(weather.getTempmaxc1()+"℃~"+weather.getTempminc1()+"℃");
				tv_temp2.setText(weather.getTempmaxc2()+"℃~"+weather.getTempminc2()+"℃");
				tv_temp3.setText(weather.getTempmaxc3()+"℃~"+weather.getTempminc3()+"℃");
				tv_weahter1.setText(app.mapAllWeatherName.get(weather.getWeathercode1()));
				tv_weahter2.setText(app.mapAllWeatherName.get(weather.getWeathercode2()));
				tv_weahter3.setText(app.mapAllWeatherName.get(weather.getWeathercode3()));
				tv_wind1.setText(app.mapAllWindName.get(weather.getWinddir16point1()));
				tv_wind2.setText(app.mapAllWindName.get(weather.getWinddir16point2()));
				tv_wind3.setText(app.mapAllWindName.get(weather.getWinddir16point3()));
			}else {
				Log.i("+++++++++++++++", "底部初始化第二页");
				Date date=null;
				//转换日期
				try {
					// If either date fails to parse, the rest of this try block is skipped, but
					// the icons and texts below are still filled.
					date = new SimpleDateFormat("yyyy-MM-dd").parse(weather.getDate4());
					tv_day1.setText(getWeekOfDate(date));
					date = new SimpleDateFormat("yyyy-MM-dd").parse(weather.getDate5());
					tv_day2.setText(getWeekOfDate(date));
					// The second page has only two forecast days, so the third label is blanked;
					// the third column's other views are not set on this page.
					tv_day3.setText("");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				iv_weahter1.setImageResource(app.mapAllWeatherImg.get(weather.getWeathercode4()));
				iv_weahter2.setImageResource(app.mapAllWeatherImg.get(weather.getWeathercode5()));
				tv_temp1.setText(weather.getTempmaxc4()+"℃~"+weather.getTempminc4()+"℃");
				tv_temp2.setText(weather.getTempmaxc5()+"℃~"+weather.getTempminc5()+"℃");
				tv_weahter1.setText(app.mapAllWeatherName.get(weather.getWeathercode4()));
				tv_weahter2.setText(app.mapAllWeatherName.get(weather.getWeathercode5()));
				tv_wind1.setText(app.mapAllWindName.get(weather.getWinddir16point4()));
				tv_wind2.setText(app.mapAllWindName.get(weather.getWinddir16point5()));
			}
		}
	}
	public String getWeekOfDate(Date dt) {
		String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
        // weekDays: a Monday gives 2 - 1 = 1, 星期一.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;

        return weekDays[w];
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	/**
	 * Returns the index of the first keyword, in array order, found in the text, or 2 when none
	 * matches; 雷阵雨 gives 0 because 雷 is checked before 雨, and 晴转多云 gives 1.
	 */
	public int getWeatherIcoID(String weather) {
		String[] nameArray = new String[] { "雷", "晴", "阴", "多云", "雨", "雪", "雾", "沙", "冰" };
		int index = 2;
		for (int i = 0; i < nameArray.length; i++) {
			if (weather.indexOf(nameArray[i]) != -1) {
				index = i;
				break;
			}
		}
		return index;
	}
	/**
	 * Maps an index from getWeatherIcoID to a drawable; index 1 and any value without a case get
	 * ww0.
	 */
	public int getWeatherIcoRes(int index) {

		int res = 0;
		switch (index) {
		case 0:
			res = R.drawable.ww4;
			break;
		case 2:
			res = R.drawable.ww2;
			break;
		case 3:
			res = R.drawable.ww1;
			break;
		case 4:
			res = R.drawable.ww9;
			break;
		case 5:
			res = R.drawable.ww14;
			break;
		case 6:
			res = R.drawable.ww29;
			break;
		case 7:
			res = R.drawable.ww20;
			break;
		case 8:
			res = R.drawable.ww19;
			break;
		default:
			res = R.drawable.ww0;
			break;
		}
		return res;
	}
}
