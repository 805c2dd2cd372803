/*
 * Shows a scrollable strip of radio tabs above a ViewPager, one tab and one page per category
 * fetched from the server at startup. onCreate runs dataInit and then viewInit; if a network is
 * active, viewInit starts a NewsType thread that GETs the category list. getJson fills the shared
 * id and name lists on that thread and posts a result code to handler, which on 200 builds the
 * tabs and fragments and attaches the adapter. The radio group and pager keep each other in step
 * through their listeners, matching radio button ids to parsed category ids.
 */
package com.alralin.hg_show;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alralin.hg_show.adapter.Show_FragmentAdapter;
import com.alralin.hg_show.fragment.Show_fragment;
import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.LoginActivity;
import com.alralin.wisehg.R;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.App;
import com.alralin.wxhg.single.HttpInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HgShowMainActivity extends FragmentActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_main);

		// dataInit must come first, because viewInit may show pd_1 and the listeners it registers
		// read the lists built here.
		dataInit();
		viewInit();

	}

	protected void onDestroy() {
		pd_1.dismiss();
		super.onDestroy();
	}

	private Context context = this;

	private App app;
	private ProgressDialog pd_1;

	private ArrayList<String> radioIdList;
	private ArrayList<String> radioNameList;
	private ArrayList<Fragment> listFragment;

	private Show_FragmentAdapter fragmentAdapter;

	public void dataInit() {
		app = (App) getApplication();
		pd_1 = new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		pd_1.setMessage("正在获取爆料分类...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);

		radioIdList = new ArrayList<String>();
		radioNameList = new ArrayList<String>();
		listFragment = new ArrayList<Fragment>();

		// The adapter holds the same listFragment instance, so the fragments that handler adds
		// later are the pages it serves.
		fragmentAdapter = new Show_FragmentAdapter(
				getSupportFragmentManager(), listFragment);

	}

	private RadioGroup radioGroup;
	private HorizontalScrollView horizontalScrollView1;
	private ViewPager viewPager;

	public void viewInit() {

		horizontalScrollView1 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);

		radioGroup = (RadioGroup) findViewById(R.id.show_main_radiogroup);
		radioGroup.setOnCheckedChangeListener(onCheckChange);

		viewPager = (ViewPager) findViewById(R.id.show_main_viewpager);
		viewPager.setOnPageChangeListener(onpager);

		findViewById(R.id.show_main_imgbtnuser).setOnClickListener(onClick);
		findViewById(R.id.show_main_imgbtnsetting).setOnClickListener(onClick);
		findViewById(R.id.show_main_imgbtnbao).setOnClickListener(onClick);
		findViewById(R.id.show_main_btnback).setOnClickListener(onClick);

		// With no active network no request starts and the spinner is not shown, so the tab strip
		// and pager stay empty.
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {
			// The query asks for page 1 with 20 per page, so only the categories the server
			// returns for that page become tabs.
			new NewsType(HttpInfo.getNetinfo().getUrl()
					+ "/showme_types?page=1&per_page=20").start();
			pd_1.show();

		}

	}

	// Set while the page change updates the radio group, so the check listener does not move the pager again
	private boolean isPageChange;

	public ViewPager.OnPageChangeListener onpager = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			isPageChange = true;

			// Returns early for a page index with no matching tab id, clearing the flag before
			// leaving.
			if (arg0 >= radioIdList.size()) {

				isPageChange = false;
				return;
			}

			// The isPageChange flag is set around this call so that onCheckedChanged ignores the check
			// it triggers.
			radioGroup.check(Integer.parseInt(radioIdList.get(arg0)));

			isPageChange = false;

			// The else branch catches every case the first does not, so each selection scrolls the
			// strip by one tab. With RadioButton_W 120 and a 720 px screen, page 5 gives 6*120 =
			// 720 >= 720 and scrolls right, while page 2 gives 360 and scrolls left. The last page
			// always scrolls right.
			if ((arg0 + 1) * RadioButton_W >= getResources()
					.getDisplayMetrics().widthPixels
					|| arg0 == radioIdList.size() - 1) {
				horizontalScrollView1.smoothScrollBy(RadioButton_W, 0);
			} else if ((arg0 + 1) * RadioButton_W <= getResources()
					.getDisplayMetrics().widthPixels
					|| arg0 == 0) {
				horizontalScrollView1.smoothScrollBy(-RadioButton_W, 0);
			}

		}
	};

	/**
	 * Tab width in pixels. Handler widens it when all tabs fit on screen, and onpager uses the
	 * same value as its scroll step.
	 */
	private int RadioButton_W = 120;

	public RadioGroup.OnCheckedChangeListener onCheckChange = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (isPageChange) {
				return;
			}
			// Finds the page whose tab id equals checkedId. Passing false to setCurrentItem jumps
			// to that page without animation.
			for (int i = 0; i < radioIdList.size(); i++) {
				int num = Integer.parseInt(radioIdList.get(i));
				if (num == checkedId) {
					viewPager.setCurrentItem(i, false);
					return;
				}
			}
		}

	};
	public View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent;
			switch (arg0.getId()) {
			case R.id.show_main_imgbtnuser:

				intent = new Intent(context, Show_My_Activity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activityanim2,
						R.anim.activityanim1);
				break;
			case R.id.show_main_imgbtnsetting:

				intent = new Intent(context, Show_Setting_Activity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activityanim2,
						R.anim.activityanim1);
				break;
			case R.id.show_main_imgbtnbao:
				// An empty session id is treated as not logged in, so the user is sent to login
				// instead of the posting screen.
				if (HttpInfo.getNetinfo().getPHPSESSID().equals("")) {

					Toast.makeText(context, "请先登陆再发帖!", Toast.LENGTH_SHORT)
							.show();

					intent = new Intent(context, LoginActivity.class);
					startActivity(intent);

				} else {

					intent = new Intent(context, Show_Send_Activity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activityanim2,R.anim.activityanim1);

				}

				break;
			case R.id.show_main_btnback:
				// Leaves with the same exit animation as the back key in onKeyDown.
				finish();
				overridePendingTransition(R.anim.activityanim3,R.anim.activityanim4);
				break;
			}

		}

	};

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 100 carries a non-200 HttpResultModel, -1 marks a request exception or a JSON parse
			// failure, and 200 means the lists are filled.
			switch (msg.what) {
			case 100:
				HttpResultModel hrm = (HttpResultModel) msg.obj;

				Toast.makeText(context,
						"操作失败:" + Alralin_CodeChange.unicodeToUtf8(hrm.getData()),
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(context, "连接失败!", Toast.LENGTH_SHORT).show();
				break;
			case 200:
				
				// This stretches the tabs to fill the screen when they would not fill it. For
				// example, 4 categories on a 720 px screen give 480 < 720, so each tab becomes 180
				// px. With 8 categories the total is 960, so tabs stay at 120 and the strip
				// scrolls.
				if(radioIdList.size() > 0 && radioIdList.size()*RadioButton_W<getResources().getDisplayMetrics().widthPixels){
					RadioButton_W = getResources().getDisplayMetrics().widthPixels/radioIdList.size();
				}
				
				for (int i = 0; i < radioIdList.size(); i++) {
					RadioButton tempButton = new RadioButton(context);
					tempButton
							.setButtonDrawable(R.drawable.a1);
					tempButton.setBackgroundResource(R.drawable.top_radio_selector);
					tempButton.setPadding(0, 0, 0, 0);
					tempButton.setGravity(Gravity.CENTER);
					tempButton.setTextColor(Color.BLACK);
					tempButton.setText(radioNameList.get(i));
					tempButton.setTextSize(13);
					// The category id becomes the view id, which both listeners rely on. An id
					// that is not an integer throws NumberFormatException here, on the main
					// thread.
					tempButton.setId(Integer.parseInt(radioIdList.get(i)));
					radioGroup.addView(tempButton, RadioButton_W,
							LayoutParams.WRAP_CONTENT);
					// Fragments are added in radioIdList order, so page i always belongs to tab i.
					listFragment.add(new Show_fragment(radioIdList.get(i)));
					if(i==0)
						radioGroup.check(Integer.parseInt(radioIdList.get(i)));
				}

				// The adapter is attached only after every fragment is in listFragment.
				viewPager.setAdapter(fragmentAdapter);
				break;
			}
			// Cancelling here covers every message, so the non-cancelable spinner also closes
			// after errors.
			pd_1.cancel();
		}
	};

	public class NewsType extends Thread {

		private String url;

		public NewsType(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				HttpResultModel hrm = RequestByHttpPost.doGet(url);
				// A non-200 code forwards the whole result so handler can show its data. Any
				// exception thrown by doGet or getJson becomes code -1.
				if (hrm.getResultCode() == 200) {
					getJson(hrm.getData());
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = hrm;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * Returns true when the package manager has info for packageName. The GET_UNINSTALLED_PACKAGES
	 * flag also matches packages uninstalled with their data kept. A null or empty name returns
	 * false without a lookup.
	 */
	public boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Back finishes with the exit animation; other keys go to the default handling.
         if(keyCode == KeyEvent.KEYCODE_BACK){
        	 finish();
        	 overridePendingTransition(R.anim.activityanim3,R.anim.activityanim4);
        	 return true;
         }
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on the NewsType thread. It expects a top-level JSON array of objects, each with id and
	 * name, and appends them to the lists in order, so calling it again would add duplicates.
	 */
	public void getJson(String strJson) {
		try {
			JSONArray jsonArr = new JSONArray(strJson);

			for (int i = 0; i < jsonArr.length(); i++) {

				JSONObject json = (JSONObject) jsonArr.get(i);

				String id = json.getString("id");
				radioIdList.add(id);
				String name = json.getString("name");
				radioNameList.add(name);

			}
			
			// The filled lists are stored on App before handler is told, so the App instance holds
			// them by the time the tabs are built.
			app.setShow_radioIdList(radioIdList);
			app.setShow_radioNameList(radioNameList);

			handler.sendEmptyMessage(200);
		} catch (JSONException e) {
			// A malformed response leaves any entries parsed before the failure in the lists, but
			// handler only shows the connection-failed toast and builds no tabs.
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}

}
