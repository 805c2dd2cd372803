/*
 * Shows the current weather for one city and refreshes it when the user asks. The city record is
 * put into the fragment's arguments by the constructor and read back in onCreate. onCreateView
 * binds the text views and fills them through setView. The refresh button starts MyAsynTask, which
 * queries the weather service by the city's coordinates on a background thread, builds a new
 * record from the JSON, writes it to the app database and returns it. onPostExecute then redraws
 * the views and passes the record to the OnUpBackData listener, while the progress dialog covers
 * the time in between.
 */
package com.alralin.hg_weather.frament;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alralin.hg_weather.model.Weather_info_a;
import com.alralin.wisehg.R;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

//设计布局
public class Weather_TopFragment extends Fragment
{
	//成员
	private TextView tv_date,//时间日期
	tv_temp,//当前温度
	tv_tempfeng,//风速
	tv_update,//观察时间
	tv_weather,//今日天气
	tv_windandsd;//湿度


	/**
	 * Must be set through setOnUpBackData before any refresh succeeds, because onPostExecute calls
	 * it with no check.
	 */
	private OnUpBackData upbackdata;//更新天气后回传数据的接口

	/**
	 * Set only by the constructor and its arguments; a successful refresh shows new data but
	 * leaves this field unchanged, so later refreshes start from this same object.
	 */
	private Weather_info_a weather;//本fragment显示的天气信息
	/**
	 * Taken from the activity's application in onCreate; it supplies both the database used after
	 * a refresh and the weather-code name map used by setView.
	 */
	private App app;//获取数据库

	//进度条
	private ProgressDialog pd_1;
	//正在更新天气的任务,销毁时取消
	private MyAsynTask task;
	//更新和返回的按钮监听事件
	public View.OnClickListener on_Click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Both buttons share this one listener, attached in onCreateView, so the view id alone
			// picks the action.
			switch (v.getId())
			{
			case R.id.weather_tab_updata:
				// The task reads only the names, region, population, timezone and coordinates from
				// this record, so the weather values it holds do not matter here.
				getHttpInfo(weather);
				break;
			case R.id.weather_tab_back:
				// overridePendingTransition has to follow finish directly to replace the default
				// exit animation.
				getActivity().finish();//销毁自己
				//动画设置
				getActivity().overridePendingTransition(R.anim.activityanim3,
						R.anim.activityanim4);
				break;

			default:
				break;
			}
		}
	};

	//设置接口
	public void setOnUpBackData(OnUpBackData data)
	{
		this.upbackdata=data;
	}

	//接口
	public interface  OnUpBackData
	{
		void upButtom(Weather_info_a weather);
	}

	//系统重建时使用的构造方法,城市从参数取回
	public Weather_TopFragment()
	{
	}

	//构造方法
	public Weather_TopFragment(Weather_info_a weather)
	{
		this.weather=weather;
		// Logs the English area name, so a null record throws here before anything is stored.
		Log.i("******构造",this.weather.getAreaNameE());
		// The record is saved in the arguments so that a copy rebuilt through the no-argument
		// constructor can still find its city in onCreate.
		Bundle args=new Bundle();
		args.putSerializable("weather", weather);
		setArguments(args);
	}

	//初始化
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The city is always taken from the arguments, so every instance must have had them set by
		// the other constructor.
		weather=(Weather_info_a) getArguments().getSerializable("weather");
		Log.i("******create",weather.getAreaNameE());

		app=(App) getActivity().getApplication();

		//进度条
		pd_1 = new ProgressDialog(getActivity());  
		// The dialog is built once per fragment and reused by every refresh; onPreExecute shows it
		// and onPostExecute or onDestroy closes it.
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		pd_1.setMessage("正在更新天气...");  
		pd_1.setCanceledOnTouchOutside(false);//进度条外部点击不响应
		// Neither back nor an outside tap dismisses the dialog; only onPostExecute or onDestroy
		// closes it.
		pd_1.setCancelable(false);//不可取消
		pd_1.setIndeterminate(true);  

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		Log.i("******createview", weather.getAreaNameE());
		//布局
		View view=inflater.inflate(R.layout.weather_top_child_fragment, null);

		//设置日期
		tv_date=(TextView) view.findViewById(R.id.weather_date);
		//温度
		tv_temp=(TextView) view.findViewById(R.id.weather_wendu);
		//风速
		tv_tempfeng=(TextView) view.findViewById(R.id.fengli);
		//更新时间
		tv_update=(TextView) view.findViewById(R.id.weather_update);
		//天气
		tv_weather=(TextView) view.findViewById(R.id.weather_tianqi);
		//湿度
		tv_windandsd=(TextView) view.findViewById(R.id.shidu);


		//获取按钮
		view.findViewById(R.id.weather_tab_back).setOnClickListener(on_Click);	//返回
		view.findViewById(R.id.weather_tab_updata).setOnClickListener(on_Click);//更新天气

		//设置数据
		setView(weather);

		return view;
	}


	/**
	 * Called from onCreateView and again from onPostExecute with the new record, so the text views
	 * must already be bound.
	 */
	public void setView(Weather_info_a weather)
	{

		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf_1 = new SimpleDateFormat("yyyy年MM月dd日");
		// 显示为:yyyy年MM月dd日 这种形式
		Date date;
		try
		{
			// The stored date is in year-month-day form with hyphens and is shown again in the
			// Chinese year, month and day form.
			date = sdf.parse(weather.getDate1());
			tv_date.setText(sdf_1.format(date));
		} 
		catch (ParseException e)
		{
			// A date that fails to parse leaves the old date text in place, and the fields below
			// are still filled.
			e.printStackTrace();
		}

		//温度
		tv_temp.setText(weather.getTemp_c());
		//观察时间
		tv_update.setText(weather.getObservaion_time());
		//湿度
		tv_windandsd.setText("湿度 "+weather.getHumidity()+"%");
		//天气情况
		tv_weather.setText(app.mapAllWeatherName.get(weather.getWeathercode()));
		//风速
		tv_tempfeng.setText("风速 "+weather.getWindspeedkmph() +"Km/h");
	}

	@Override
	public void onDestroy()
	{
		// A refresh still running when the page goes no longer shows its result; the row it
		// fetched is still stored.
		if(task!=null)
		{
			// Passing false lets a running download and database write finish instead of
			// interrupting the thread; only the result callback is dropped.
			task.cancel(false);
		}
		// A cancelled task never reaches onPostExecute, so the dialog has to be closed here.
		pd_1.dismiss();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
	}

	//http请求数据
	public void getHttpInfo(Weather_info_a weather)
	{
		// With no active network only a toast is shown; no task starts and the task field keeps
		// its earlier value.
		if(RequestByHttpPost.getActiveNetwork(getActivity()) == null)
		{
			//无网络,直接提示即可
			Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT).show();
		}
		else
		{
			//有网络,使用异步
			task=new MyAsynTask();
			// Each tap makes a new task and overwrites the field, so onDestroy can cancel only the
			// latest one.
			task.execute(weather);



		}


	}
	//异步方式获取天气信息
	public class MyAsynTask extends AsyncTask<Weather_info_a, android.R.integer, Weather_info_a>
	{
		@Override
		protected Weather_info_a doInBackground(Weather_info_a... params)
		{
			//参数1:纬度,lat
			//参数2:经度,lon
			//参数3:未来5天
			String key="YOUR_API_KEY";//服务器key
			// The service is asked by latitude and longitude, in JSON, for five days of forecast.
			String lat=params[0].getLatitude();
			String lon=params[0].getLongitude();		
			String url="http://api.worldweatheronline.com/free/v1/weather.ashx?"
					+"q="+lat+","+lon
					+"&format=json"
					+"&num_of_days=5"
					+"&key="+key;

			Weather_info_a weather_new=null;
			try 
			{
				HttpResultModel resultModel = RequestByHttpPost.doGet(url);

				Log.i("更新天气原始json:",resultModel.toString());

				// Only a 200 result builds a record; any other code leaves weather_new null, which
				// onPostExecute reports as a failure.
				if(resultModel.getResultCode() == 200)
				{	
					//创建一个天气对象
					Weather_info_a weather_a=new Weather_info_a();
					// Fields that name the city are copied from the input record, so the new
					// record keeps its identity; everything else comes from the JSON.
					weather_a.setAreaNameC(params[0].getAreaNameC());
					weather_a.setAreaNameE(params[0].getAreaNameE());
					weather_a.setCountry(params[0].getCountry());
					weather_a.setLatitude(params[0].getLatitude());
					weather_a.setLongitude(params[0].getLongitude());
					weather_a.setPopulation(params[0].getPopulation());
					weather_a.setRegion(params[0].getRegion());
					weather_a.setTimezone(params[0].getTimezone());

					//解析json数据

					JSONObject json=new JSONObject(resultModel.getData());						
					// The response holds data.current_condition and data.weather; all the reads
					// below are strict and throw if a key is missing.
					JSONObject jsonData=json.getJSONObject("data");

					//当前天气
					//current_condition
					JSONArray JsonArrCurrent=jsonData.getJSONArray("current_condition");
					// Only the first entry of current_condition is used.
					JSONObject jsoncurrent=JsonArrCurrent.getJSONObject(0);
					weather_a.setCloudcover(jsoncurrent.getString("cloudcover"));//云层覆盖
					weather_a.setHumidity(jsoncurrent.getString("humidity"));//湿度
					weather_a.setObservaion_time(jsoncurrent.getString("observation_time"));//观察时间
					weather_a.setPrecipmm(jsoncurrent.getString("precipMM"));//降雨量
					weather_a.setPressure(jsoncurrent.getString("pressure"));//压力
					weather_a.setTemp_c(jsoncurrent.getString("temp_C"));//温度
					weather_a.setVisibility(jsoncurrent.getString("visibility"));//能见度
					weather_a.setWeathercode(jsoncurrent.getString("weatherCode"));//天气编码
					weather_a.setWinddir16point(jsoncurrent.getString("winddir16Point"));//风向
					weather_a.setWindspeedkmph(jsoncurrent.getString("windspeedKmph"));//风速

					//5天天气
					//weather
					JSONArray jsonArrWeather=jsonData.getJSONArray("weather");
					// The five forecast entries map in order onto the fields numbered 1 to 5, so a
					// response with fewer than five entries throws at the first missing index and
					// returns null before anything is stored.
					JSONObject jsonWeather1=jsonArrWeather.getJSONObject(0);
					weather_a.setDate1(jsonWeather1.getString("date"));//时间
					weather_a.setPrecipmm1(jsonWeather1.getString("precipMM"));//降雨
					weather_a.setTempmaxc1(jsonWeather1.getString("tempMaxC"));//温度
					weather_a.setTempminc1(jsonWeather1.getString("tempMinC"));
					weather_a.setWeathercode1(jsonWeather1.getString("weatherCode"));//编码
					weather_a.setWinddir16point1(jsonWeather1.getString("winddir16Point"));//风向
					weather_a.setWindspeedkmph1(jsonWeather1.getString("windspeedKmph"));//风速

					JSONObject jsonWeather2=jsonArrWeather.getJSONObject(1);
					weather_a.setDate2(jsonWeather2.getString("date"));//时间
					weather_a.setPrecipmm2(jsonWeather2.getString("precipMM"));//降雨
					weather_a.setTempmaxc2(jsonWeather2.getString("tempMaxC"));//温度
					weather_a.setTempminc2(jsonWeather2.getString("tempMinC"));
					weather_a.setWeathercode2(jsonWeather2.getString("weatherCode"));//编码
					weather_a.setWinddir16point2(jsonWeather2.getString("winddir16Point"));//风向
					weather_a.setWindspeedkmph2(jsonWeather2.getString("windspeedKmph"));//风速

					JSONObject jsonWeather3=jsonArrWeather.getJSONObject(2);
					weather_a.setDate3(jsonWeather3.getString("date"));//时间
					weather_a.setPrecipmm3(jsonWeather3.getString("precipMM"));//降雨
					weather_a.setTempmaxc3(jsonWeather3.getString("tempMaxC"));//温度
					weather_a.setTempminc3(jsonWeather3.getString("tempMinC"));
					weather_a.setWeathercode3(jsonWeather3.getString("weatherCode"));//编码
					weather_a.setWinddir16point3(jsonWeather3.getString("winddir16Point"));//风向
					weather_a.setWindspeedkmph3(jsonWeather3.getString("windspeedKmph"));//风速

					JSONObject jsonWeather4=jsonArrWeather.getJSONObject(3);
					weather_a.setDate4(jsonWeather4.getString("date"));//时间
					weather_a.setPrecipmm4(jsonWeather4.getString("precipMM"));//降雨
					weather_a.setTempmaxc4(jsonWeather4.getString("tempMaxC"));//温度
					weather_a.setTempminc4(jsonWeather4.getString("tempMinC"));
					weather_a.setWeathercode4(jsonWeather4.getString("weatherCode"));//编码
					weather_a.setWinddir16point4(jsonWeather4.getString("winddir16Point"));//风向
					weather_a.setWindspeedkmph4(jsonWeather4.getString("windspeedKmph"));//风速

					JSONObject jsonWeather5=jsonArrWeather.getJSONObject(4);
					weather_a.setDate5(jsonWeather5.getString("date"));//时间
					weather_a.setPrecipmm5(jsonWeather5.getString("precipMM"));//降雨
					weather_a.setTempmaxc5(jsonWeather5.getString("tempMaxC"));//温度
					weather_a.setTempminc5(jsonWeather5.getString("tempMinC"));
					weather_a.setWeathercode5(jsonWeather5.getString("weatherCode"));//编码
					weather_a.setWinddir16point5(jsonWeather5.getString("winddir16Point"));//风向
					weather_a.setWindspeedkmph5(jsonWeather5.getString("windspeedKmph"));//风速

					//将获取的天气信息更新数据库


					if(app.mySqlite.isKey_a(weather_a.getAreaNameE()))
					{
						//存在,更新
						app.mySqlite.upData_a(weather_a);

					}
					else
					{
						//不存在,插入
						app.mySqlite.insert_a(weather_a);
					}

					// Reached only after every field has parsed and the row has been written,
					// updating it when the English area name already has one and inserting it
					// otherwise.
					weather_new=weather_a;
				}

			}
			catch (Exception e) 
			{
				// Network, JSON and database errors all end here and leave the result null.
				e.printStackTrace();
			}


			return weather_new;
		}
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Replaces the message set in onCreate for the time the task runs.
			pd_1.setMessage("正在更新..."); 
			pd_1.show(); 

		}
		@Override
		protected void onPostExecute(Weather_info_a result) 
		{
			super.onPostExecute(result);
			// cancel closes the dialog for both outcomes before the result is examined.
			pd_1.cancel();//进度条消失

			if(result==null)
			{
				Toast.makeText(getActivity(), "更新天气失败！", Toast.LENGTH_SHORT).show();
			}
			else
			{
				//更新成功
				setView(result);//更新显示

				// The new record is handed on here, while the weather field still holds the one
				// from the constructor.
				upbackdata.upButtom(result);//发送更新下面的布局
			}



		}
		@Override
		protected void onProgressUpdate(android.R.integer... progresses) {
			super.onProgressUpdate(progresses);
		}
	}




}
