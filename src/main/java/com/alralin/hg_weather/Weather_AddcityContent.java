/*
 * Lets the user choose a city and store its weather. A grid first shows a fixed list of popular
 * cities; the search button instead geocodes the typed name and replaces the grid with the result.
 * Tapping a grid entry checks for a network, then a background task fetches current conditions and
 * a five-day forecast by latitude and longitude. It copies them into a Weather_info_a and saves it
 * through the application's SQLite helper, then closes on success. hotcitylist1 and listData1 are
 * kept in the same order so a grid position indexes both, and one progress dialog is shared by
 * both tasks.
 */
package com.alralin.hg_weather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alralin.hg_weather.model.CitySearchModel;
import com.alralin.hg_weather.model.Weather_info_a;
import com.alralin.wisehg.R;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Weather_AddcityContent extends Activity {
	private TextView tv_cityCount;
	private EditText edit_search;
	private GridView grid_search;
	/**
	 * Source of truth for item clicks: starts as the built-in list and is replaced wholesale by a
	 * successful search.
	 */
	private ArrayList<CitySearchModel> hotcitylist1;

	private SimpleAdapter simpleAdapter_hotcity;
	/**
	 * Adapter rows, one map per entry of hotcitylist1 and in the same order; the adapter keeps
	 * this exact list object, so it is only cleared and refilled, never reassigned.
	 */
	private List<Map<String, String>> listData1;
	/**
	 * Keys pair with hotcity_ID by index: "hotcity" binds to the name view and "cityrein" to the
	 * second view.
	 */
	private String[] hotcity_key = new String[] { "hotcity", "cityrein" };
	private int[] hotcity_ID = new int[] { R.id.search_cityl_name,
			R.id.search_cityl_rein };

	/**
	 * Shared by MyAsynTask and MySearchAsynTask; each task sets its own message before showing it.
	 */
	private ProgressDialog pd_1;
	private Context context = this;
	
	private App app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.weather_addcityboundary);
		app = (App) getApplication();
		hotCityInit();
		// The dialog cannot be dismissed by touch or back, so it stays up until a task's
		// onPostExecute cancels it.
		pd_1 = new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在添加城市...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
		listData1 = new ArrayList<Map<String, String>>();
		// Only the name key is filled for the built-in list; rows built by a search also fill the
		// second key.
		for (int i = 0; i < hotcitylist1.size(); i++) {
			Map<String, String> mapData1 = new HashMap<String, String>();
			mapData1.put(hotcity_key[0], hotcitylist1.get(i).getAreaNameC());
			listData1.add(mapData1);
		}
		simpleAdapter_hotcity = new SimpleAdapter(this, listData1,
				R.layout.weather_search_city_item, hotcity_key, hotcity_ID);
		grid_search = (GridView) findViewById(R.id.addcity_gridview);
		grid_search.setAdapter(simpleAdapter_hotcity);
		grid_search.setOnItemClickListener(on_Item);
		grid_search.setOnTouchListener(on_Touch);
		edit_search = (EditText) findViewById(R.id.addcity_searchedit);
		edit_search.addTextChangedListener(textWatcher);
		tv_cityCount = (TextView) findViewById(R.id.addcity_searchtitle);
		findViewById(R.id.addbackbutton).setOnClickListener(on_clik);
		findViewById(R.id.btn_add_search).setOnClickListener(on_clik);
	}

	// 初始化数据
	public void hotCityInit() {
		// Thirty fixed entries, each carrying its coordinates as decimal strings that the weather
		// request later sends unchanged.
		hotcitylist1 = new ArrayList<CitySearchModel>();
		hotcitylist1.add(new CitySearchModel("北京", "北京", "China", "Beijing",
				"39.929", "116.388", "", ""));
		hotcitylist1.add(new CitySearchModel("上海", "上海", "China", "Shanghai",
				"31.005", "121.409", "", ""));
		hotcitylist1.add(new CitySearchModel("广州", "广州", "China", "Guangdong",
				"23.117", "113.250", "", ""));
		hotcitylist1.add(new CitySearchModel("深圳", "深圳", "China", "Guangdong",
				"22.533", "114.133", "", ""));
		hotcitylist1.add(new CitySearchModel("武汉", "武汉", "China", "Hubei",
				"30.583", "114.267", "", ""));
		hotcitylist1.add(new CitySearchModel("南京", "南京", "China", "Jiangsu",
				"32.062", "118.778", "", ""));
		hotcitylist1.add(new CitySearchModel("杭州", "杭州", "China", "Zhejiang",
				"30.255", "120.169", "", ""));
		hotcitylist1.add(new CitySearchModel("西安", "西安", "China", "Shaanxi",
				"34.262", "108.938", "", ""));
		hotcitylist1.add(new CitySearchModel("郑州", "郑州", "China", "Henan",
				"34.684", "113.533", "", ""));
		hotcitylist1.add(new CitySearchModel("成都", "成都", "China", "Sichuan",
				"30.667", "104.067", "", ""));
		hotcitylist1.add(new CitySearchModel("东莞", "东莞", "China", "Guangdong",
				"23.049", "113.745", "", ""));
		hotcitylist1.add(new CitySearchModel("沈阳", "沈阳", "China", "Liaoning",
				"41.792", "123.433", "", ""));
		hotcitylist1.add(new CitySearchModel("天津", "天津", "China", "Tianjin",
				"39.142", "117.177", "", ""));
		hotcitylist1.add(new CitySearchModel("长沙", "长沙", "China", "Hunan",
				"28.179", "113.114", "", ""));
		hotcitylist1.add(new CitySearchModel("福州", "福州", "China", "Fujian",
				"26.061", "119.306", "", ""));
		hotcitylist1.add(new CitySearchModel("苏州", "苏州", "China", "Jiangsu",
				"31.311", "120.618", "", ""));
		hotcitylist1.add(new CitySearchModel("重庆", "重庆", "China", "Chongqing",
				"29.563", "106.553", "", ""));
		hotcitylist1.add(new CitySearchModel("无锡", "无锡", "China", "Jiangsu",
				"31.577", "120.294", "", ""));
		hotcitylist1.add(new CitySearchModel("济南", "济南", "China", "Shandong",
				"36.668", "116.997", "", ""));
		hotcitylist1.add(new CitySearchModel("大连", "大连", "China", "Liaoning",
				"38.912", "121.602", "", ""));
		hotcitylist1.add(new CitySearchModel("佛山", "佛山", "China", "Guangdong",
				"23.033", "113.117", "", ""));
		hotcitylist1.add(new CitySearchModel("厦门", "厦门", "China", "Fujian",
				"24.468", "118.093", "", ""));
		hotcitylist1.add(new CitySearchModel("南昌", "南昌", "China", "Jiangxi",
				"28.550", "115.933", "", ""));
		hotcitylist1.add(new CitySearchModel("太原", "太原", "China", "Shanxi",
				"37.727", "112.471", "", ""));
		hotcitylist1.add(new CitySearchModel("长春", "长春", "China", "Jilin",
				"43.880", "125.323", "", ""));
		hotcitylist1.add(new CitySearchModel("合肥", "合肥", "China", "Anhui",
				"31.864", "117.281", "", ""));
		hotcitylist1.add(new CitySearchModel("青岛", "青岛", "China", "Shandong",
				"36.099", "120.372", "", ""));
		hotcitylist1.add(new CitySearchModel("汕头", "汕头", "China", "Guangdong",
				"23.367", "116.667", "", ""));
		hotcitylist1.add(new CitySearchModel("昆明", "昆明", "China", "Yunnan",
				"25.039", "102.718", "", ""));
		hotcitylist1.add(new CitySearchModel("南宁", "南宁", "China", "Guangxi",
				"22.817", "108.317", "", ""));
	}

	// 城市单击事件监听器
	public AdapterView.OnItemClickListener on_Item = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes hotcitylist1 directly, which is valid only because listData1 rows
			// were built from it in the same order.
			Log.i("选中的城市信息:", hotcitylist1.get(position).toString());
			// 启动HTTP获取天气信息
			getHttpInfo(hotcitylist1.get(position));
		}
	};

	// 控件单击事件监听器
	public View.OnClickListener on_clik = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_add_search:
				// Only an empty field is skipped; whitespace-only text is still sent to the
				// geocoder, and no network check is made on this path.
				if (!edit_search.getText().toString().equals("")) {
					deleFouc();
					new MySearchAsynTask().execute(edit_search.getText()
							.toString());
				}
				break;
			case R.id.addbackbutton:
				// Same exit and transition pair as the hardware back key in onKeyDown.
				finish();
				overridePendingTransition(R.anim.activityanim3,
						R.anim.activityanim4);
				break;
			default:
				break;
			}
		}
	};

	// 输入框变化事件
	public TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// 软件盘监听器
	public View.OnTouchListener on_Touch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			deleFouc();
			// Returning false leaves the event unconsumed, so the grid still scrolls and delivers
			// item clicks after the keyboard is hidden.
			return false;
		}
	};

	// 启动HTTP异步任务
	public void getHttpInfo(CitySearchModel citymodel) {
		// Only an active-network check; if none, a toast is shown and no task starts.
		boolean netstatus = RequestByHttpPost.getActiveNetwork(context) != null;
		if (!netstatus) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
			return;
		}
		new MyAsynTask().execute(citymodel);
	}

	public void deleFouc() {
		// Hides the cursor and the soft keyboard using the search field's window token.
		InputMethodManager imm_a = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		edit_search.setCursorVisible(false);
		imm_a.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.activityanim3,
					R.anim.activityanim4);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * get请求
	 */
	public static HttpResultModel doGet(String urlStr) throws Exception {
		// Network failures do not escape: a connect timeout and any other exception are turned
		// into fixed message strings stored as data. The result code is set only when a response
		// arrives, so callers check it before parsing data.
		HttpResultModel resultMode = new HttpResultModel();
		HttpGet get = new HttpGet(urlStr);
		get.setHeader("Content-type", "application/json");
		get.setHeader("Accept-Language", "zh-CN,zh;q=0.8");
		HttpParams par = new BasicHttpParams();
		// 10000 ms, so ten seconds to connect and ten seconds of socket inactivity while reading.
		HttpConnectionParams.setConnectionTimeout(par, 10000);
		HttpConnectionParams.setSoTimeout(par, 10000);
		HttpClient httpcClient = new DefaultHttpClient(par);
		String resultString = "";
		try {
			HttpResponse response = httpcClient.execute(get);
			int resultCode = response.getStatusLine().getStatusCode();
			resultMode.setResultCode(resultCode);
			resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ConnectTimeoutException e) {
			resultString = "网络连接超时!";
		} catch (Exception e) {
			resultString = "连接出错!";
		}
		resultMode.setData(resultString);
		return resultMode;
	}

	// 通过AsynTask
	// 来调用API获取信息，因为在UI线程里不能调用网络功能，所以要启动新线程，此异步任务事件为doInBackground,事件执行结束时在onPostExecute方法中转回UI线程，此时就可以使用ui的各种资源了
	public class MyAsynTask extends
			AsyncTask<CitySearchModel, android.R.integer, Weather_info_a> {

		@Override
		protected Weather_info_a doInBackground(CitySearchModel... net_model) {
			// Only the first argument is used; execute is always given a single city here.
			String Latitude = net_model[0].getLatitude();
			String Longitude = net_model[0].getLongitude();
			// The query is "lat,lng", e.g. Beijing gives q=39.929,116.388; five days are
			// requested, matching the five forecast entries read below at indexes 0 to 4.
			String url = "http://api.worldweatheronline.com/free/v1/weather.ashx?q="
					+ Latitude
					+ ","
					+ Longitude
					+ "&format=json&num_of_days=5&key=YOUR_API_KEY";
			Weather_info_a model = null;
			try {
				// Uses RequestByHttpPost.doGet, not this class's doGet.
				HttpResultModel resultModel = RequestByHttpPost.doGet(url);
				Log.i("更新天气原始json:", resultModel.toString());
				// Any status other than 200 leaves model null, which onPostExecute reports as a
				// failure toast.
				if (resultModel.getResultCode() == 200) {
					// City identity fields are copied first so the stored record pairs the place
					// with its weather.
					model = new Weather_info_a();
					model.setAreaNameC(net_model[0].getAreaNameC());
					model.setAreaNameE(net_model[0].getAreaNameE());
					model.setCountry(net_model[0].getCountry());
					model.setLatitude(net_model[0].getLatitude());
					model.setLongitude(net_model[0].getLongitude());
					model.setPopulation(net_model[0].getPopulation());
					model.setRegion(net_model[0].getRegion());
					model.setTimezone(net_model[0].getTimezone());
					JSONObject json = new JSONObject(resultModel.getData());
					JSONObject jsonData = json.getJSONObject("data");
					JSONArray JsonArrCurrent = jsonData.getJSONArray("current_condition");
					// Only the first entry of current_condition is read.
					JSONObject jsoncurrent = JsonArrCurrent.getJSONObject(0);

					// All weather values are stored as the strings the service returns, with no
					// conversion.
					model.setCloudcover(jsoncurrent.getString("cloudcover"));
					model.setHumidity(jsoncurrent.getString("humidity"));
					model.setObservaion_time(jsoncurrent
							.getString("observation_time"));
					model.setPrecipmm(jsoncurrent.getString("precipMM"));
					model.setPressure(jsoncurrent.getString("pressure"));
					model.setTemp_c(jsoncurrent.getString("temp_C"));
					model.setVisibility(jsoncurrent.getString("visibility"));
					model.setWeathercode(jsoncurrent.getString("weatherCode"));
					model.setWinddir16point(jsoncurrent
							.getString("winddir16Point"));
					model.setWindspeedkmph(jsoncurrent
							.getString("windspeedKmph"));

					// The array needs at least five entries; with fewer, getJSONObject throws, the
					// catch below nulls the model and nothing is saved.
					JSONArray jsonArrWeather = jsonData.getJSONArray("weather");
					JSONObject jsonWeather1 = jsonArrWeather.getJSONObject(0);
					model.setDate1(jsonWeather1.getString("date"));
					model.setPrecipmm1(jsonWeather1.getString("precipMM"));
					model.setTempmaxc1(jsonWeather1.getString("tempMaxC"));
					model.setTempminc1(jsonWeather1.getString("tempMinC"));
					model.setWeathercode1(jsonWeather1.getString("weatherCode"));
					model.setWinddir16point1(jsonWeather1
							.getString("winddir16Point"));
					model.setWindspeedkmph1(jsonWeather1
							.getString("windspeedKmph"));

					JSONObject jsonWeather2 = jsonArrWeather.getJSONObject(1);
					model.setDate2(jsonWeather2.getString("date"));
					model.setPrecipmm2(jsonWeather2.getString("precipMM"));
					model.setTempmaxc2(jsonWeather2.getString("tempMaxC"));
					model.setTempminc2(jsonWeather2.getString("tempMinC"));
					model.setWeathercode2(jsonWeather2.getString("weatherCode"));
					model.setWinddir16point2(jsonWeather2
							.getString("winddir16Point"));
					model.setWindspeedkmph2(jsonWeather2
							.getString("windspeedKmph"));

					JSONObject jsonWeather3 = jsonArrWeather.getJSONObject(2);
					model.setDate3(jsonWeather3.getString("date"));
					model.setPrecipmm3(jsonWeather3.getString("precipMM"));
					model.setTempmaxc3(jsonWeather3.getString("tempMaxC"));
					model.setTempminc3(jsonWeather3.getString("tempMinC"));
					model.setWeathercode3(jsonWeather3.getString("weatherCode"));
					model.setWinddir16point3(jsonWeather3
							.getString("winddir16Point"));
					model.setWindspeedkmph3(jsonWeather3
							.getString("windspeedKmph"));

					JSONObject jsonWeather4 = jsonArrWeather.getJSONObject(3);
					model.setDate4(jsonWeather4.getString("date"));
					model.setPrecipmm4(jsonWeather4.getString("precipMM"));
					model.setTempmaxc4(jsonWeather4.getString("tempMaxC"));
					model.setTempminc4(jsonWeather4.getString("tempMinC"));
					model.setWeathercode4(jsonWeather4.getString("weatherCode"));
					model.setWinddir16point4(jsonWeather4
							.getString("winddir16Point"));
					model.setWindspeedkmph4(jsonWeather4
							.getString("windspeedKmph"));

					JSONObject jsonWeather5 = jsonArrWeather.getJSONObject(4);
					model.setDate5(jsonWeather5.getString("date"));
					model.setPrecipmm5(jsonWeather5.getString("precipMM"));
					model.setTempmaxc5(jsonWeather5.getString("tempMaxC"));
					model.setTempminc5(jsonWeather5.getString("tempMinC"));
					model.setWeathercode5(jsonWeather5.getString("weatherCode"));
					model.setWinddir16point5(jsonWeather5
							.getString("winddir16Point"));
					model.setWindspeedkmph5(jsonWeather5
							.getString("windspeedKmph"));

					// Reached only after every field parsed, so a partial record is never written.
					// The record is keyed by English area name: if isKey_a reports it present the
					// row is updated, otherwise inserted; this runs on the background thread.
					if (app.mySqlite.isKey_a(model.getAreaNameE())) {
						app.mySqlite.upData_a(model);
					} else {
						app.mySqlite.insert_a(model);
					}
				}
			} catch (Exception e) {
				// Any exception, including one from the database calls, yields null and thus the
				// failure toast.
				e.printStackTrace();
				model = null;
			}
			return model;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd_1.setMessage("正在添加城市...");
			// The message is reset because the search task may have left its own text on the
			// shared dialog.
			pd_1.show();
		}

		@Override
		protected void onProgressUpdate(
				android.R.integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Weather_info_a resultModel) {
			super.onPostExecute(resultModel);
			// Dismissed before branching so the dialog closes on both success and failure.
			pd_1.cancel();
			if (resultModel == null) {
				Toast.makeText(context, "更新城市失败！", Toast.LENGTH_SHORT).show();
			} else {
				// On success the screen closes with the same transition as the back button.
				finish();
				overridePendingTransition(R.anim.activityanim3,
						R.anim.activityanim4);
			}
		}
	}

	// 城市按钮名搜索异步任务维护
	public class MySearchAsynTask extends
			AsyncTask<String, android.R.integer, ArrayList<CitySearchModel>> {
		@Override
		protected ArrayList<CitySearchModel> doInBackground(String... citystr) {
			ArrayList<CitySearchModel> searchList = new ArrayList<CitySearchModel>();
			// Uri.encode percent-encodes the typed text, e.g. spaces and Chinese characters, so it
			// fits in the query string.
			String url = "http://maps.googleapis.com/maps/api/geocode/json?address="
					+ Uri.encode(citystr[0]) + "&sensor=false";
			Log.i("搜索的URL", url);
			try {
				// Uses this class's doGet, whose result code must be 200 before the body is parsed
				// as JSON.
				HttpResultModel remodel = doGet(url);
				if (remodel.getResultCode() == 200) {
					JSONObject json = new JSONObject(remodel.getData());
					JSONArray jsonResult = json.getJSONArray("results");
					// Only the first geocoding result is used, so the list holds at most one city;
					// an empty results array throws and ends in the failure toast.
					JSONObject jsonAdd = jsonResult.getJSONObject(0);
					JSONArray jsonAdressComponent = jsonAdd
							.getJSONArray("address_components");
					JSONObject jsongetAdressinfo = jsonAdressComponent
							.getJSONObject(0);
					// The first address component's long name fills both name fields; country and
					// region are left blank.
					String cityName = jsongetAdressinfo.getString("long_name");
					Log.i("搜索到的城市=", cityName);
					JSONObject jsongeometry = jsonAdd.getJSONObject("geometry");
					JSONObject jsonLocaion = jsongeometry
							.getJSONObject("location");
					// Coordinates are kept as strings and later spliced into the weather URL when
					// this entry is tapped.
					String lat = jsonLocaion.getString("lat");
					String lng = jsonLocaion.getString("lng");
					Log.i("城市的纬度=", jsonLocaion.getString("lat"));
					Log.i("城市的经度＝", jsonLocaion.getString("lng"));
					searchList.add(new CitySearchModel(cityName, cityName, "",
							"", lat, lng, "", ""));
				} else {
					// A non-200 reply is treated the same as an exception: null, then a failure
					// toast.
					searchList = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				searchList = null;
			}
			return searchList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd_1.setMessage("正在搜索城市...");
			pd_1.show();
		}

		@Override
		protected void onProgressUpdate(
				android.R.integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(ArrayList<CitySearchModel> citylist) {
			super.onPostExecute(citylist);
			pd_1.cancel();
			if (citylist == null) {
				Toast.makeText(context, "搜索城市失败！", Toast.LENGTH_SHORT).show();
			} else {
				// Rows are cleared in place and hotcitylist1 is swapped together, keeping
				// positions aligned; the built-in list is not shown again unless hotCityInit runs
				// again.
				listData1.clear();
				hotcitylist1 = citylist;
				for (int i = 0; i < hotcitylist1.size(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					// The row shows the English-name field, which for search results equals the
					// found city name; the region shown is blank.
					map.put(hotcity_key[0], hotcitylist1.get(i)
							.getAreaNameE());
					map.put(hotcity_key[1], hotcitylist1.get(i)
							.getRegion());
					listData1.add(map);
				}
				simpleAdapter_hotcity.notifyDataSetChanged();
				// The count is the list size, which here is always 1 because only the first result
				// is kept.
				tv_cityCount.setText("搜索到" + citylist.size() + "个城市");
			}
		}
	}

}
