/*
 * Shows a weather screen with a top pager holding one page per stored city and a bottom pager of
 * two fixed pages that both show the selected city's details. On creation it starts a location
 * client, builds the bottom pages and the top adapter, and, if the default city has no stored row,
 * fetches its forecast in a background task. That task parses the JSON, stores it, reloads the
 * city list from storage and rebuilds the top pages. The shared list app.listCity drives every
 * pager position, the background image and the city title. Page swipes and the top pages' callback
 * both push the chosen city into the two bottom pages.
 */
package com.alralin.hg_weather.frament;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.alralin.hg_weather.adapter.Weather_Framepageadapter;
import com.alralin.hg_weather.model.Weather_info_a;
import com.alralin.wisehg.R;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.App;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Weather_TabFragment extends Fragment {

	/** 百度定位 */
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();

	/** 进度条 */
	private ProgressDialog pd_1;
	/** 正在更新天气的任务,销毁时取消 */
	private AsyncTask<Weather_info_a, android.R.integer, Weather_info_a> task;

	/** ViewPager */
	private Weather_Framepageadapter adpterTop, adpterBottom;
	private ViewPager viewpagerTop, viewpagerBottom;
	/**
	 * These are the backing lists of the two adapters; the code changes them in place and then
	 * sets the adapter on the pager so it picks up the change.
	 */
	private ArrayList<Fragment> top_listFragment, bottom_listFragment;
	private RelativeLayout liner_bg;
	private TextView tv_city_name;
	
	/**
	 * The two bottom pages always receive the same city; every update path calls setView on both.
	 */
	private Weather_BottomFragment weather_bottom_1,weather_bottom_2;
	
	private App app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.bdLocationInit();

		// This must come before bottomViewInit, because getFristCity reads app.listCity.
		app = (App) this.getActivity().getApplication();

		pdInit();

		bottomViewInit();
		topViewInit();

		// The default city; only latitude and longitude go into the request, and the other fields
		// are copied into the stored row.
		Weather_info_a weather = new Weather_info_a();
		weather.setAreaNameC("黄冈");
		weather.setAreaNameE("黄冈");
		weather.setRegion("hubei");
		weather.setCountry("china");
		weather.setPopulation("");
		weather.setTimezone("");
		weather.setLatitude("30.450");
		weather.setLongitude("114.800");

		// 默认城市尚未缓存时从网络获取
		if(!app.mySqlite.isKey_a(weather.getAreaNameE())){
			this.getHttpInfo(weather);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weather_tab_fragment, null);

		liner_bg = (RelativeLayout) view.findViewById(R.id.weahter_bg);
		tv_city_name = (TextView) view.findViewById(R.id.text_city_name);
		viewpagerBottom = (ViewPager) view.findViewById(R.id.viewpager2);
		viewpagerBottom.setAdapter(adpterBottom);
		
		// With no stored city, the bottom pager stays hidden until the first successful fetch
		// makes it visible in onPostExecute.
		if(app.listCity.size() == 0){
			viewpagerBottom.setVisibility(View.INVISIBLE);
		}
		
		// Clearing first keeps pages from being duplicated when the view is created again for the
		// same fragment instance.
		top_listFragment.clear();
		for(int i = 0;i<app.listCity.size();i++){
			Weather_TopFragment weathertop = new Weather_TopFragment(app.listCity.get(i));
			weathertop.setOnUpBackData(on_upback);
			top_listFragment.add(weathertop);
		}
		// When the system re-creates this screen the pagers show the restored pages, not the ones
		// built here: those get the update callback, become the bottom pages that the callbacks
		// fill, and are filled with the first city on resume.
		if (savedInstanceState != null) {
			for (Fragment f : getChildFragmentManager().getFragments()) {
				if (f instanceof Weather_TopFragment) {
					((Weather_TopFragment) f).setOnUpBackData(on_upback);
				} else if (f instanceof Weather_BottomFragment) {
					// The restored page's "state" argument is used as its slot index, so it must
					// be 0 or 1 to fit the two-element list.
					bottom_listFragment.set(f.getArguments().getInt("state"), f);
				}
			}
			weather_bottom_1 = (Weather_BottomFragment) bottom_listFragment.get(0);
			weather_bottom_2 = (Weather_BottomFragment) bottom_listFragment.get(1);
			// Set so that the next onResume refreshes the restored bottom pages with the first
			// city.
			istwo = true;
		}
		viewpagerTop = (ViewPager) view.findViewById(R.id.viewpager1);
		viewpagerTop.setAdapter(adpterTop);
		viewpagerTop.setOnPageChangeListener(on_Page);

		if(app.listCity.size()>0){
			// The background goes from the current page's weather code, to a name through
			// mapAllWeatherName, to a category index, to a drawable. The title, by contrast,
			// always shows the first city.
			liner_bg.setBackgroundResource(this.getweatherBgRes(this.getWeatherBgID(app.mapAllWeatherName.get(app.listCity.get(viewpagerTop.getCurrentItem()).getWeathercode()))));
			tv_city_name.setText(app.listCity.get(0).getAreaNameE());
		}
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		this.stopListener();
		// A task still running when the screen closes no longer shows its result; the row it
		// fetched is still stored.
		if (task != null) {
			task.cancel(false);
		}
		// Dismissing is done even when the dialog was never shown.
		pd_1.dismiss();
		super.onDestroy();
	}

	
	/**
	 * False only until the first onResume. That resume is skipped because bottomViewInit already
	 * built the pages with the first city; every later resume refreshes both pages from the first
	 * city.
	 */
	private boolean istwo = false;
	
	@Override
	public void onResume() {
		super.onResume();

		if(istwo){
			// getFristCity returns null when the list is empty, and that value is passed on as-is.
			weather_bottom_1.setView(this.getFristCity());
			weather_bottom_2.setView(this.getFristCity());
		}
		istwo = true;
	}
	
	public void pdInit() {
		pd_1 = new ProgressDialog(this.getActivity());
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在更新天气...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
	}
	
	/**
	 * Returns the first cached city, or null when none is stored yet.
	 */
	public Weather_info_a getFristCity() {
		Weather_info_a weather = null;

		if (app.listCity.size() > 0) {
			weather = app.listCity.get(0);
		}
		return weather;
	}

	/**
	 * Must run before onCreateView, which fills top_listFragment and binds adpterTop.
	 */
	public void topViewInit() {
		top_listFragment = new ArrayList<Fragment>();
		adpterTop = new Weather_Framepageadapter(getChildFragmentManager(),
				top_listFragment);
	}

	public void bottomViewInit() {
		// Both pages start with the first city, or null if there is none; the 0 and 1 match their
		// positions in bottom_listFragment.
		weather_bottom_1 = new Weather_BottomFragment(this.getFristCity(),app,0);
		weather_bottom_2 = new Weather_BottomFragment(this.getFristCity(),app,1);

		bottom_listFragment = new ArrayList<Fragment>();

		
		bottom_listFragment.add(weather_bottom_1);
		bottom_listFragment.add(weather_bottom_2);


		adpterBottom = new Weather_Framepageadapter(getChildFragmentManager(),
				bottom_listFragment);
	}

	/**
	 * Once started, the client reports a location every 3000 ms until the listener stops it after
	 * the first non-null fix.
	 */
	public void bdLocationInit(){
		
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);// 打开gps
		option.setAddrType("all"); //返回的定位结果包含地址信息 
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setScanSpan(3000);// 设置发起定位请求的间隔时间为3000ms
		option.disableCache(false);// 不禁用缓存定位
		option.setPriority(LocationClientOption.NetWorkFirst); // 设置网络优先
		mLocationClient = new LocationClient(getActivity()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mLocationClient.requestLocation();
	}
	
	public void stopListener() {
		// Only a started client is stopped and dropped. Later calls, such as the one from
		// onDestroy after a location has arrived, do nothing.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}
	
	public void getHttpInfo(Weather_info_a weather){
		// With no active network a toast is shown and no task starts, so task keeps its earlier
		// value (null at first).
		if (RequestByHttpPost.getActiveNetwork(this.getActivity()) == null) {
			Toast.makeText(this.getActivity(), "网络无法连接！", Toast.LENGTH_SHORT)
					.show();
		} else {
			task = new MyAsynTask().execute(weather);
		}
	}

	public class MyAsynTask extends
			AsyncTask<Weather_info_a, android.R.integer, Weather_info_a> {

		@Override
		protected Weather_info_a doInBackground(Weather_info_a... params) {

			// Only the coordinates form the query; for the default city this gives
			// q=30.450,114.800, asking for five days of forecast.
			String latitude = params[0].getLatitude();
			String longitude = params[0].getLongitude();

			String url = "http://api.worldweatheronline.com/free/v1/weather.ashx?q="
					+ latitude
					+ ","
					+ longitude
					+ "&format=json"
					+ "&num_of_days=5"
					+ "&key=YOUR_API_KEY";

			Weather_info_a weather = null;
			try {
				HttpResultModel resultModel = RequestByHttpPost.doGet(url);
				// Any other status leaves weather null, which leads to the failure toast.
				if (resultModel.getResultCode() == 200) {

					// A new object is filled, copying the identity fields from the request so the
					// stored row keeps the city's names.
					weather = new Weather_info_a();

					weather.setAreaNameC(params[0].getAreaNameC());
					weather.setAreaNameE(params[0].getAreaNameE());
					weather.setCountry(params[0].getCountry());
					weather.setLatitude(params[0].getLatitude());
					weather.setLongitude(params[0].getLongitude());
					weather.setPopulation(params[0].getPopulation());
					weather.setRegion(params[0].getRegion());
					weather.setTimezone(params[0].getTimezone());

					// Expected shape: data.current_condition[0] holds the current reading, and
					// data.weather[0] to [4] fill the fields suffixed 1 to 5. A missing key or
					// fewer than five days throws, is caught below, stores nothing and shows the
					// toast.
					JSONObject json = new JSONObject(resultModel.getData());
					JSONObject jsonData = json.getJSONObject("data");
					JSONArray JsonArrCurrent = jsonData
							.getJSONArray("current_condition");
					JSONObject jsoncurrent = JsonArrCurrent.getJSONObject(0);
					weather.setCloudcover(jsoncurrent.getString("cloudcover"));
					weather.setHumidity(jsoncurrent.getString("humidity"));
					weather.setObservaion_time(jsoncurrent
							.getString("observation_time"));
					weather.setPrecipmm(jsoncurrent.getString("precipMM"));
					weather.setPressure(jsoncurrent.getString("pressure"));
					weather.setTemp_c(jsoncurrent.getString("temp_C"));
					weather.setVisibility(jsoncurrent.getString("visibility"));
					weather.setWeathercode(jsoncurrent.getString("weatherCode"));
					weather.setWinddir16point(jsoncurrent
							.getString("winddir16Point"));
					weather.setWindspeedkmph(jsoncurrent
							.getString("windspeedKmph"));

					JSONArray JsonArrWeather = jsonData.getJSONArray("weather");
					JSONObject jsonWeather_1 = JsonArrWeather.getJSONObject(0);
					weather.setDate1(jsonWeather_1.getString("date"));
					weather.setPrecipmm1(jsonWeather_1.getString("precipMM"));
					weather.setTempmaxc1(jsonWeather_1.getString("tempMaxC"));
					weather.setTempminc1(jsonWeather_1.getString("tempMinC"));
					weather.setWeathercode1(jsonWeather_1
							.getString("weatherCode"));
					weather.setWinddir16point1(jsonWeather_1
							.getString("winddir16Point"));
					weather.setWindspeedkmph1(jsonWeather_1
							.getString("windspeedKmph"));

					JSONObject jsonWeather_2 = JsonArrWeather.getJSONObject(1);
					weather.setDate2(jsonWeather_2.getString("date"));
					weather.setPrecipmm2(jsonWeather_2.getString("precipMM"));
					weather.setTempmaxc2(jsonWeather_2.getString("tempMaxC"));
					weather.setTempminc2(jsonWeather_2.getString("tempMinC"));
					weather.setWeathercode2(jsonWeather_2
							.getString("weatherCode"));
					weather.setWinddir16point2(jsonWeather_2
							.getString("winddir16Point"));
					weather.setWindspeedkmph2(jsonWeather_2
							.getString("windspeedKmph"));

					JSONObject jsonWeather_3 = JsonArrWeather.getJSONObject(2);
					weather.setDate3(jsonWeather_3.getString("date"));
					weather.setPrecipmm3(jsonWeather_3.getString("precipMM"));
					weather.setTempmaxc3(jsonWeather_3.getString("tempMaxC"));
					weather.setTempminc3(jsonWeather_3.getString("tempMinC"));
					weather.setWeathercode3(jsonWeather_3
							.getString("weatherCode"));
					weather.setWinddir16point3(jsonWeather_3
							.getString("winddir16Point"));
					weather.setWindspeedkmph3(jsonWeather_3
							.getString("windspeedKmph"));

					JSONObject jsonWeather_4 = JsonArrWeather.getJSONObject(3);
					weather.setDate4(jsonWeather_4.getString("date"));
					weather.setPrecipmm4(jsonWeather_4.getString("precipMM"));
					weather.setTempmaxc4(jsonWeather_4.getString("tempMaxC"));
					weather.setTempminc4(jsonWeather_4.getString("tempMinC"));
					weather.setWeathercode4(jsonWeather_4
							.getString("weatherCode"));
					weather.setWinddir16point4(jsonWeather_4
							.getString("winddir16Point"));
					weather.setWindspeedkmph4(jsonWeather_4
							.getString("windspeedKmph"));

					JSONObject jsonWeather_5 = JsonArrWeather.getJSONObject(4);
					weather.setDate5(jsonWeather_5.getString("date"));
					weather.setPrecipmm5(jsonWeather_5.getString("precipMM"));
					weather.setTempmaxc5(jsonWeather_5.getString("tempMaxC"));
					weather.setTempminc5(jsonWeather_5.getString("tempMinC"));
					weather.setWeathercode5(jsonWeather_5
							.getString("weatherCode"));
					weather.setWinddir16point5(jsonWeather_5
							.getString("winddir16Point"));
					weather.setWindspeedkmph5(jsonWeather_5
							.getString("windspeedKmph"));
					
					// The insert runs on the background thread before the result is returned, so
					// the row is stored even if the task is later cancelled.
					app.mySqlite.insert_a(weather);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in the request, parsing or insert yields null.
				weather = null;
			}
			return weather;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// This replaces the message set in pdInit.
			pd_1.setMessage("正在更新...");
			pd_1.show();

		}

		@Override
		protected void onPostExecute(Weather_info_a resultModel) {
			super.onPostExecute(resultModel);

			pd_1.cancel();
			if (resultModel != null) {
				// The list is reloaded from storage, so it holds every stored city, not just the
				// fetched one. The top pages are rebuilt in the same order, and the adapter is set
				// again so the pager drops the old pages.
				app.listCity.clear();
				app.listCity.addAll(app.mySqlite.getWeatherInfo_a());
				top_listFragment.clear();
				for(int i = 0;i<app.listCity.size();i++){
					Weather_TopFragment weathertop = new Weather_TopFragment(app.listCity.get(i));
					weathertop.setOnUpBackData(on_upback);
					top_listFragment.add(weathertop);
				}

				viewpagerTop.setAdapter(adpterTop);
				// Only when exactly one city is stored are the title and the hidden bottom pager
				// updated; with more cities the current display stays as it is.
				if(top_listFragment.size() == 1){
					tv_city_name.setText(resultModel.getAreaNameE());
					viewpagerBottom.setVisibility(View.VISIBLE);
					weather_bottom_1.setView(resultModel);
					weather_bottom_2.setView(resultModel);
				}

			} else {
				Toast.makeText(Weather_TabFragment.this.getActivity(), "更新天气失败！",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onProgressUpdate(android.R.integer... values) {
			super.onProgressUpdate(values);
		}

	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null) {
				StringBuffer sb = new StringBuffer(128);
				sb.append(location.getCity());

				// The client is stopped after the first non-null location, so only one fix is
				// taken.
				Weather_TabFragment.this.stopListener();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poi) {
		}

	}
	
	/**
	 * Returns the index of the first listed name contained in the text, so order matters. For
	 * "雷阵雨", "雨" (3) is checked before "雷" (4), giving 3. If nothing matches, the result is 0
	 * (sunny).
	 */
	public int getWeatherBgID(String weather) {

		String[] weatherName = { "晴", "阴", "多云", "雨", "雷", "雪", "雾", "沙", "冰" };

		int rt = 0;

		for (int i = 0; i < weatherName.length; i++) {
			if (weather.indexOf(weatherName[i]) != -1) {
				rt = i;
				break;
			}
		}

		return rt;
	}
	
	public int getweatherBgRes(int weatherBgID) {
		
		int rt = R.drawable.bg0_fine_day;

		// "HHmm" is parsed as a number: 06:00 gives 600, 18:30 gives 1830, and "0545" gives 545.
		// Daytime is strictly between 600 and 1800, so 06:00 and 18:00 both count as night.
		String nowTime = new SimpleDateFormat("HHmm").format(new Date());
		int iTime = Integer.parseInt(nowTime);
		
		// Any index outside 0 to 8 falls to default and keeps the fine-day image.
		switch (weatherBgID) {
		case 0:// 晴
			if (iTime > 600 && iTime < 1800)
				rt = R.drawable.bg0_fine_day;
			else
				rt = R.drawable.bg0_fine_night;
			break;
		case 1:// 阴
			if (iTime > 600 && iTime < 1800)
				rt = R.drawable.bg_overcast;
			else
				rt = R.drawable.bg_overcast;
			break;
		case 2:// 多云
			if (iTime > 600 && iTime < 1800)
				rt = R.drawable.bg1_cloudy_day;
			else
				rt = R.drawable.bg1_cloudy_night;
			break;
		case 3:// 雨
			if (iTime > 600 && iTime < 1800)
				rt = R.drawable.bg_rain;
			else
				rt = R.drawable.bg_rain_night;
			break;
		case 4://雷
			if (iTime > 600 && iTime < 1800)
				rt = R.drawable.bg_thunder_storm;
			else
				rt = R.drawable.bg_thunder_storm;
			break;
		case 5: //雪	
			if (iTime > 600 && iTime < 1800){
				rt = R.drawable.bg14_day_snow;
			}else{
				rt = R.drawable.bg14_day_snow;
			}
			break;
		case 6:// 雾
			if (iTime > 600 && iTime < 1800)
				rt = R.drawable.bg_fog_day;
			else
				rt = R.drawable.bg18_fog_night;
			break;
		case 7:// 沙
			if (iTime > 600 && iTime < 1800){
				rt = R.drawable.bg_sand_storm;
			}else{
				rt = R.drawable.bg_sand_storm;
			}
			break;
		case 8:// 冰
			if (iTime > 600 && iTime < 1800){
				rt = R.drawable.bg14_day_snow;
			}else{
				rt = R.drawable.bg14_day_snow;
			}
			break;
		default:
			break;
		}

		return rt;
	}
	
	/**
	 * Called by the top pages to push a city into both bottom pages.
	 */
	public Weather_TopFragment.OnUpBackData on_upback = new Weather_TopFragment.OnUpBackData() {
		
		@Override
		public void upButtom(Weather_info_a temp) {
			weather_bottom_1.setView(temp);
			weather_bottom_2.setView(temp);
		}
	};
	
	/** Viewpager切换监听 */
	public ViewPager.OnPageChangeListener on_Page = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Position indexes app.listCity directly, which holds only because the top pages are
			// built from that list in the same order.
			weather_bottom_1.setView(app.listCity.get(position));
			weather_bottom_2.setView(app.listCity.get(position));
			
			// The background is recomputed for the newly selected city, along the same path as in
			// onCreateView.
			liner_bg.setBackgroundResource(getweatherBgRes(getWeatherBgID(app.mapAllWeatherName.get(app.listCity.get(position).getWeathercode()))));
			tv_city_name.setText(app.listCity.get(position).getAreaNameE());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

}
