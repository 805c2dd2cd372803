/*
 * Hosts the weather screen, a FragmentTabHost with three tabs, and fills App-wide lookup maps
 * before the tabs are added. onCreate builds the progress dialog, maps each weather code to a name
 * and to an image and each wind direction code to a name, and then sets up the tabs. Every
 * onResume reloads app.listCity from app.mySqlite, so changes made while the screen was away show
 * when it comes back. The dialog pd_1 is cancelled in this class only by the handler, which does
 * so on any message.
 */
package com.alralin.hg_weather;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralin.hg_weather.frament.Weather_MoreTabFragment;
import com.alralin.hg_weather.frament.Weather_TabFragment;
import com.alralin.hg_weather.frament.Weather_TrendTabFragment;
import com.alralin.wisehg.R;
import com.alralin.wxhg.single.App;

public class HgWeatherMainActivity extends FragmentActivity {
	private Context context=this;
	/**
	 * This is set in initcitycode, which onCreate calls. upView depends on it, and that works
	 * because onCreate always runs before onResume.
	 */
	private App app;
	private ProgressDialog pd_1;
	
	private FragmentTabHost tabhost;
	/**
	 * imageID and tabTitles are read by the same index in getTextIndictor, so both arrays must
	 * keep three entries in tab order.
	 */
	private int[] imageID={R.drawable.weather_forcast,R.drawable.weather_trendselect,R.drawable.weather_more};
	private String[] tabTitles={"天气","趋势","管理"};
	//收到消息后关闭进度条
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd_1.cancel();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_main);
		progressInit();
		// The maps are filled before any tab fragment is added, so the fragments find them
		// populated.
		initcitycode();
		//绑定Tabhost
		tabhost=(FragmentTabHost)findViewById(R.id.tabhost);
		// setup must come before any addTab call; the tab fragments are placed into the
		// realtabcontent container.
		tabhost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabhost.setBackgroundResource(R.drawable.weather_bottom_bg);
		// The tab tags are tab1, tab2 and tab4, so any code that finds a tab by tag must use these
		// strings. The indicator index, 0 to 2, picks the icon and the title.
		tabhost.addTab(tabhost.newTabSpec("tab1").setIndicator(getTextIndictor(0)), Weather_TabFragment.class, null);
		tabhost.addTab(tabhost.newTabSpec("tab2").setIndicator(getTextIndictor(1)), Weather_TrendTabFragment.class, null);
		tabhost.addTab(tabhost.newTabSpec("tab4").setIndicator(getTextIndictor(2)), Weather_MoreTabFragment.class, null);
		tabhost.setCurrentTab(0);
		
	}
	private View getTextIndictor(int index){
		View view=getLayoutInflater().inflate(R.layout.weather_tabview, null);
		ImageView radiobutton=(ImageView)view.findViewById(R.id.main_radio1);
		radiobutton.setImageResource(imageID[index]);
		TextView tabtextview=(TextView)view.findViewById(R.id.main_textview);
		tabtextview.setText(tabTitles[index]);
		return view;
	}
	//进度条初始化
	public void progressInit(){
		pd_1=new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("初始化数据...");
		// With both flags off, neither a touch outside nor the back key closes the dialog, so it
		// stays until something cancels it, such as the handler.
		pd_1.setCanceledOnTouchOutside(false);//设置点击屏幕不消失
		pd_1.setCancelable(false);//按返回键不消失
		pd_1.setIndeterminate(true);
	}
	/***
	 * 重写返回按钮事件
	 */
	//按返回键关闭当前页面并播放切换动画，其他按键交给系统处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();//关闭当前页面
			//切换动画
			overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
			// Returning true keeps the back key from the default handling; other keys fall through
			// to the superclass.
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		upView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 页面更新
	 */
	public void upView(){
		// Clearing first makes this a reload rather than an append, so repeated resumes do not add
		// the same cities again.
		app.listCity.clear();
		app.listCity.addAll(app.mySqlite.getWeatherInfo_a());
	}
	//天气代码配置
	public void initcitycode(){
		app=(App)getApplication();
		//天气编码
		app.mapAllWeatherName.put("395", "中到大雪夹有雷");
		app.mapAllWeatherName.put("392", "片状小雪夹有雷");
		app.mapAllWeatherName.put("389", "中到大雨夹有雷");
		app.mapAllWeatherName.put("386", "片状小雨夹有雷");
		app.mapAllWeatherName.put("377", "中度阵雨夹有冰粒");
		app.mapAllWeatherName.put("374", "小阵雨夹有冰粒");
		app.mapAllWeatherName.put("371", "中度阵雪");
		app.mapAllWeatherName.put("368", "小阵雪");
		app.mapAllWeatherName.put("365", "中度阵雨夹雪");
		app.mapAllWeatherName.put("362", "阵雨夹雪");
		app.mapAllWeatherName.put("359", "暴阵雨");
		app.mapAllWeatherName.put("356", "中度阵雨");
		app.mapAllWeatherName.put("353", "小阵雨");
		app.mapAllWeatherName.put("350", "冰粒");
		app.mapAllWeatherName.put("338", "大雪");
		app.mapAllWeatherName.put("335", "片状大雪");
		app.mapAllWeatherName.put("332", "中雪");
		app.mapAllWeatherName.put("329", "片状中雪");
		app.mapAllWeatherName.put("326", "小雪");
		app.mapAllWeatherName.put("323", "片状小雪");
		app.mapAllWeatherName.put("320", "中雨夹雪");
		app.mapAllWeatherName.put("317", "小雨夹雪");
		app.mapAllWeatherName.put("314", "中度冻雨");
		app.mapAllWeatherName.put("311", "小冻雨");
		app.mapAllWeatherName.put("308", "大雨");
		app.mapAllWeatherName.put("305", "有时大雨");
		app.mapAllWeatherName.put("302", "中雨");
		app.mapAllWeatherName.put("299", "有时中雨");
		app.mapAllWeatherName.put("296", "小雨");
		app.mapAllWeatherName.put("293", "零星小雨");
		app.mapAllWeatherName.put("284", "大冻雨");
		app.mapAllWeatherName.put("281", "冻毛毛雨");
		app.mapAllWeatherName.put("266", "毛毛雨");
		app.mapAllWeatherName.put("263", "零星毛毛雨");
		app.mapAllWeatherName.put("260", "冻雾");
		app.mapAllWeatherName.put("248", "雾");
		app.mapAllWeatherName.put("230", "暴雪");
		app.mapAllWeatherName.put("227", "漂雪");
		app.mapAllWeatherName.put("200", "附近有雷");
		app.mapAllWeatherName.put("185", "附近有冻毛毛雨");
		app.mapAllWeatherName.put("182", "附近有雨夹雪");
		app.mapAllWeatherName.put("179", "附近有雪");
		app.mapAllWeatherName.put("176", "附近有雨");
		app.mapAllWeatherName.put("143", "有雾");
		app.mapAllWeatherName.put("122", "阴天");	
		app.mapAllWeatherName.put("119", "多云");
		app.mapAllWeatherName.put("116", "晴转多云");
		app.mapAllWeatherName.put("113", "晴");	
		
		// This map is keyed by the same 48 code strings as the name map above. Several codes share
		// one drawable; for example, 395, 392, 389 and 386 all use ww5.
		app.mapAllWeatherImg.put("395", R.drawable.ww5);
		app.mapAllWeatherImg.put("392", R.drawable.ww5);
		app.mapAllWeatherImg.put("389", R.drawable.ww5);
		app.mapAllWeatherImg.put("386", R.drawable.ww5);
		app.mapAllWeatherImg.put("377", R.drawable.ww3);
		app.mapAllWeatherImg.put("374", R.drawable.ww3);
		app.mapAllWeatherImg.put("371", R.drawable.ww13);
		app.mapAllWeatherImg.put("368", R.drawable.ww13);
		app.mapAllWeatherImg.put("365", R.drawable.ww4);
		app.mapAllWeatherImg.put("362", R.drawable.ww4);
		app.mapAllWeatherImg.put("359", R.drawable.ww10);
		app.mapAllWeatherImg.put("356", R.drawable.ww9);
		app.mapAllWeatherImg.put("353", R.drawable.ww7);
		app.mapAllWeatherImg.put("350", R.drawable.ww19);
		app.mapAllWeatherImg.put("338", R.drawable.ww16);
		app.mapAllWeatherImg.put("335", R.drawable.ww16);
		app.mapAllWeatherImg.put("332", R.drawable.ww15);
		app.mapAllWeatherImg.put("329", R.drawable.ww15);
		app.mapAllWeatherImg.put("326", R.drawable.ww14);
		app.mapAllWeatherImg.put("323", R.drawable.ww14);
		app.mapAllWeatherImg.put("320", R.drawable.ww6);
		app.mapAllWeatherImg.put("317", R.drawable.ww6);
		app.mapAllWeatherImg.put("314", R.drawable.ww19);
		app.mapAllWeatherImg.put("311", R.drawable.ww19);
		app.mapAllWeatherImg.put("308", R.drawable.ww9);
		app.mapAllWeatherImg.put("305", R.drawable.ww9);
		app.mapAllWeatherImg.put("302", R.drawable.ww8);
		app.mapAllWeatherImg.put("299", R.drawable.ww8);
		app.mapAllWeatherImg.put("296", R.drawable.ww7);
		app.mapAllWeatherImg.put("293", R.drawable.ww7);
		app.mapAllWeatherImg.put("284", R.drawable.ww19);	
		app.mapAllWeatherImg.put("281", R.drawable.ww7);
		app.mapAllWeatherImg.put("266", R.drawable.ww7);
		app.mapAllWeatherImg.put("263", R.drawable.ww7);
		app.mapAllWeatherImg.put("260", R.drawable.ww18);
		app.mapAllWeatherImg.put("248", R.drawable.ww18);	
		app.mapAllWeatherImg.put("230", R.drawable.ww17);
		app.mapAllWeatherImg.put("227", R.drawable.ww17);
		app.mapAllWeatherImg.put("200", R.drawable.ww4);
		app.mapAllWeatherImg.put("185", R.drawable.ww7);
		app.mapAllWeatherImg.put("182", R.drawable.ww6);
		app.mapAllWeatherImg.put("179", R.drawable.ww15);
		app.mapAllWeatherImg.put("176", R.drawable.ww8);
		app.mapAllWeatherImg.put("143", R.drawable.ww18);
		app.mapAllWeatherImg.put("122", R.drawable.ww2);
		app.mapAllWeatherImg.put("119", R.drawable.ww1);
		app.mapAllWeatherImg.put("116", R.drawable.ww1);
		app.mapAllWeatherImg.put("113", R.drawable.ww0);
	
		// Wind direction abbreviations map to names, and some pairs share a name, such as NNE and
		// NNW both giving 偏北风, so the name alone cannot recover the exact direction.
		app.mapAllWindName.put("N", "北风");
		app.mapAllWindName.put("NNE", "偏北风");
		app.mapAllWindName.put("NE", "东北风");
		app.mapAllWindName.put("ENE", "偏东风");
		app.mapAllWindName.put("E", "东风");
		app.mapAllWindName.put("ESE", "偏东风");
		app.mapAllWindName.put("SE", "东南风");
		app.mapAllWindName.put("SSE", "偏南风");
		app.mapAllWindName.put("S", "南风");
		app.mapAllWindName.put("SSW", "偏南风");
		app.mapAllWindName.put("SW", "西南风");
		app.mapAllWindName.put("WSW", "偏西风");
		app.mapAllWindName.put("W", "西风");
		app.mapAllWindName.put("WNW", "偏西风");
		app.mapAllWindName.put("NW", "西北风");
		app.mapAllWindName.put("NNW", "偏北风");
	}
}
