/*
 * Shows one swipeable page per city in the shared App object, with a title and full-screen
 * background that follow whichever page is selected. onCreate builds the page list and its adapter
 * once. onCreateView then refills that list from app.listCity, wires up the pager and back button,
 * and paints the first city. When a page is selected, the city's weather code is looked up in
 * app.mapAllWeatherName, getWeatherBgID turns the name into a category index, and getweatherBgRes
 * picks a day or night drawable for that index.
 */
package com.alralin.hg_weather.frament;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alralin.hg_weather.adapter.Weather_Framepageadapter;
import com.alralin.wisehg.R;
import com.alralin.wxhg.single.App;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Weather_TrendTabFragment extends Fragment{  
	
	private LinearLayout rela_main_bg;
	private TextView tv_title;
	private ViewPager viewPager;
	private ArrayList<Fragment> listFragment;
	private Weather_Framepageadapter fragmentAdapter;
	private App app;
	
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (App) getActivity().getApplication();
		
		// Created once per fragment instance and handed to the adapter; onCreateView refills this
		// same list object rather than making a new one.
		listFragment = new ArrayList<Fragment>();
		fragmentAdapter = new Weather_Framepageadapter(getChildFragmentManager(), listFragment);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weather_trendfragment, null);
		view.findViewById(R.id.trendbackbutton).setOnClickListener(on_Click);
		
		// Clearing first keeps a re-created view from adding a second set of pages; one page is
		// then added per city in app.listCity order, so page index equals city index.
		listFragment.clear();
		for (int i = 0; i < app.listCity.size(); i++) {
			listFragment.add(new Weather_TrendContentFragment(
					app.listCity.get(i), app));
		}
		
		rela_main_bg = (LinearLayout)view.findViewById(R.id.trendmainbg);
		tv_title = (TextView)view.findViewById(R.id.trendtitle);
		viewPager = (ViewPager)view.findViewById(R.id.trendviewpager);
		viewPager.setAdapter(fragmentAdapter);
		viewPager.setOnPageChangeListener(on_pager);
		
		// Guarded because get(0) would throw on an empty city list; right after setAdapter the
		// current item is 0, so the title and background both come from the first city.
		if(app.listCity.size() > 0){
			tv_title.setText(app.listCity.get(0).getAreaNameE());
			rela_main_bg.setBackgroundResource(getweatherBgRes(getWeatherBgID(app.mapAllWeatherName.get(app.listCity.get(viewPager.getCurrentItem()).getWeathercode()))));
		}
		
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

	@Override
	public void onResume() {
		super.onResume();
	}

	public ViewPager.OnPageChangeListener on_pager = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// position comes from the pager, whose pages were built one per city, so it indexes
			// app.listCity directly.
			tv_title.setText(app.listCity.get(position).getAreaNameE());
			rela_main_bg.setBackgroundResource(getweatherBgRes(getWeatherBgID(app.mapAllWeatherName.get(app.listCity.get(position).getWeathercode()))));
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	public View.OnClickListener on_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.trendbackbutton:
				getActivity().finish();
				// Called straight after finish so these enter and exit animations replace the
				// default closing transition.
				getActivity().overridePendingTransition(R.anim.activityanim3,R.anim.activityanim4);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Returns the index of the first keyword in nameArray found anywhere in weather, so array
	 * order decides ties: a name containing both 雨 and 雷 gets 3, not 4. No match gives 0, the same
	 * as the first keyword; a null name throws at indexOf.
	 */
	public int getWeatherBgID(String weather){     
		String[] nameArray = {"晴","阴","多云","雨","雷","雪","雾","沙","冰"};
		int id = 0;
		for (int i = 0; i < nameArray.length; i++) {		
			if(weather.indexOf(nameArray[i]) != -1 ){
				id = i;
				return id;
			}
		}
		return  id;
	}
	
	public int getweatherBgRes(int id){
		int img_bg = R.drawable.bg0_fine_day;
		SimpleDateFormat format_Time = new SimpleDateFormat("HHmm");
		String Time = format_Time.format(new Date());
		// HHmm packs the 24-hour clock into one number, e.g. 14:05 becomes 1405 and 00:30 becomes
		// 30.
		int currentTime = Integer.parseInt(Time);
		switch (id) {
		case 0://晴		
			// Day is strictly between 600 and 1800, so 06:00 itself and 18:00 onward count as
			// night; an id outside 0 to 8 keeps the fine-day default set above.
			if(currentTime > 600 && currentTime < 1800){
				img_bg = R.drawable.bg0_fine_day;
			}else{
				img_bg = R.drawable.bg0_fine_night;
			}			
			break;
		case 1://阴							
			if(currentTime > 600 && currentTime < 1800){
				img_bg = R.drawable.bg_overcast;
			}else{
				img_bg = R.drawable.bg_overcast;
			}			
			break;
		case 2://多云			
			if(currentTime > 600 && currentTime < 1800){
				img_bg = R.drawable.bg1_cloudy_day;
			}else{
				img_bg = R.drawable.bg1_cloudy_night;
			}
			break;
		case 3://雨
			if(currentTime > 600 && currentTime < 1800){
				img_bg = R.drawable.bg_rain;
			}else{
				img_bg = R.drawable.bg_rain_night;
			}
			break;
		case 4://雷
			if(currentTime > 600 && currentTime < 1800){
				img_bg = R.drawable.bg_thunder_storm;
			}else{
				img_bg = R.drawable.bg_thunder_storm;
			}
			break;
		case 5://雪
			if(currentTime > 600 && currentTime < 1800){
				img_bg = R.drawable.bg14_day_snow;
			}else{
				img_bg = R.drawable.bg14_day_snow;
			}
			break;
		case 6://雾
			if(currentTime > 600 && currentTime < 1800){
				img_bg = R.drawable.bg_fog_day;
			}else{
				img_bg = R.drawable.bg18_fog_night;
			}
			break;
		case 7://沙	
			if(currentTime > 600 && currentTime < 1800){
				img_bg = R.drawable.bg_sand_storm;
			}else{
				img_bg = R.drawable.bg_sand_storm;
			}
			break;
		case 8://冰
			if(currentTime > 600 && currentTime < 1800){
				img_bg = R.drawable.bg14_day_snow;
			}else{
				img_bg = R.drawable.bg14_day_snow;
			}
			break;
		default:
			break;
		}
		
		return img_bg;
	}
	
	
 
}
