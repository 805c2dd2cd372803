/*
 * Main screen that hosts five fragment tabs in a FragmentTabHost: home, my, send, message and
 * more. Each tab indicator is a gov_tab_bg view whose image uses that tab's selector drawable. On
 * creation it opens the first tab and loads the saved text-size label into App, with the same
 * 中/大/小 to 14/16/12 mapping used by the settings screen. Every time the screen resumes it sets
 * App's login flag to false. The back key finishes it with the shared exit animation.
 */
package com.alralin.hg_gov;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.alralin.hg_gov.fragment.Gov_Home_Fragment;
import com.alralin.hg_gov.fragment.Gov_More_Fragment;
import com.alralin.hg_gov.fragment.Gov_Msg_Fragment;
import com.alralin.hg_gov.fragment.Gov_My_Fragment;
import com.alralin.hg_gov.fragment.Gov_Send_Fragment;
import com.alralin.wisehg.R;
import com.alralin.wxhg.single.App;

public class HgGovMainActivity extends FragmentActivity {
	private FragmentTabHost tabHost;
	private App app;
	private SharedPreferences share;
	Context context=HgGovMainActivity.this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hg_gov_main);
		
		app=(App) getApplication();
		share=getSharedPreferences("gov_setting", Context.MODE_PRIVATE);
		tabHost = (FragmentTabHost) findViewById(R.id.tabhost);
		// setup must run before any addTab, because it gives the host the fragment manager and the
		// container R.id.realtabcontent where tab fragments are attached.
		tabHost.setup(HgGovMainActivity.this, this.getSupportFragmentManager(),
				R.id.realtabcontent);

		tabHost.setOnTabChangedListener(ontab);
		// 首页
		tabHost.addTab(tabHost.newTabSpec("1").setIndicator(
				getTabBg(R.drawable.gov_radiobutton_home_selector)),
				Gov_Home_Fragment.class, null);
		//我的
		tabHost.addTab(tabHost.newTabSpec("2").setIndicator(
				getTabBg(R.drawable.gov_radiobutton_my_selector)),
				Gov_My_Fragment.class, null);
		//发布
		tabHost.addTab(tabHost.newTabSpec("3").setIndicator(
				getTabBg(R.drawable.gov_radiobutton_send_selector)),
				Gov_Send_Fragment.class, null);
		//消息
		tabHost.addTab(tabHost.newTabSpec("4").setIndicator(
				getTabBg(R.drawable.gov_radiobutton_msg_selector)),
				Gov_Msg_Fragment.class, null);
		//更多
		tabHost.addTab(tabHost.newTabSpec("5").setIndicator(
				getTabBg(R.drawable.gov_radiobutton_more_selector)),
				Gov_More_Fragment.class, null);
		
		
		// Tabs are indexed in the order they were added, so index 0 is the home tab with tag "1".
		tabHost.setCurrentTab(0);
		// App gets the saved size at startup, so fragments can use it before the settings screen
		// is ever opened.
		getShareData();
	}
	
	//Tab背景
	public View getTabBg(int bgid) {
		// Inflating with a null parent ignores the root layout parameters from the XML, and the
		// tab widget sizes the indicator instead.
		View v = getLayoutInflater().inflate(R.layout.gov_tab_bg, null);
		ImageView iv = (ImageView) v.findViewById(R.id.tab_imgbg);
		iv.setBackgroundResource(bgid);
		return v;
	}	
	
	public TabHost.OnTabChangeListener ontab = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			Integer.parseInt(tabId);
		}
	};
	
	/**
	 * Returns true when the package manager knows the package. The GET_UNINSTALLED_PACKAGES flag
	 * also matches packages that were removed but kept their data. Null or empty names return
	 * false without a lookup, and NameNotFoundException maps to false.
	 */
	public boolean checkApkExist(Context context, String packageName) {
		boolean result = false;
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
			result = false;
		}
		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			HgGovMainActivity.this.finish();
			HgGovMainActivity.this.overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including a return from another activity, not only on first
		// start.
		app.setLogin(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 获取配置数据
	 */
	public void getShareData(){
		// Mirrors the settings screen mapping: the default 中 gives 14, 大 gives 16 and 小 gives 12.
		// Any other stored value leaves App's current size unchanged.
		String texsize=share.getString("textsize", "中");
		if (texsize.equals("中")) {
			app.setContentTextSize(14);
		}else if (texsize.equals("大")) {
			app.setContentTextSize(16);
		}else if (texsize.equals("小")) {
			app.setContentTextSize(12);
		}
	}
	
}
