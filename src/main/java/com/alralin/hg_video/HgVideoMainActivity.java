/*
 * Shows video categories as a scrolling row of radio buttons tied to a ViewPager with one child
 * fragment per category. onCreate runs dataInit and viewInit, then starts a VideoType thread and
 * shows the wait dialog if a network is active. The thread GETs the first 20 categories; getJson
 * fills radioIdList and radioNameList at matching indexes and posts 200. The handler then builds
 * one button and one fragment per category, using the category id as the button's view id. The two
 * listeners map between button id and page index through radioIdList.
 */
package com.alralin.hg_video;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alralin.hg_video.adapter.Video_NewsFragment_ChildAdapter;
import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.R;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*华广视频主页*/
public class HgVideoMainActivity extends FragmentActivity {

	
	private Context context=this;	
	/**
	 * Width of each category button in pixels. It starts at 120 and is widened in the handler when
	 * all buttons would fit: 4 categories on a 1080 px screen take 480 px, so each becomes 270 px.
	 */
	private int RadioButton_W=120;
	private HorizontalScrollView horizontalScrollViewv;
	private ViewPager viewPager;
	private RadioGroup radiogroup;
	/**
	 * True while onPageSelected checks a button itself, so onCheckedChanged does not move the
	 * pager back in turn.
	 */
	private boolean isPageChange;
	private ProgressDialog pd_1;//等待条
	private ArrayList<String> radioIdList; 
	private ArrayList<String> radioNameList; 
	private Video_NewsFragment_ChildAdapter pagerAdapter;
	private ArrayList<Fragment> listFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.video_main);		
		dataInit();
		viewInit();
		// With no network only a toast is shown: no request is made and the dialog stays hidden.
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {
			new VideoType(HttpInfo.getNetinfo().getUrl()
					+ "/vod_types?page=1&per_page=20").start();
			pd_1.show();
		}
	
	}

	

	
    /* 初始化
     */
	public void dataInit(){
		radioIdList=new ArrayList<String>();
		radioNameList=new ArrayList<String>();
	}
   /*
    *  视图初始化
    */
	public void viewInit() {
		pd_1 = new ProgressDialog(context); 
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在获取视频分类...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
		// 滚动条初始化 
		horizontalScrollViewv = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		findViewById(R.id.live_activity_btnback).setOnClickListener(btn_Click);
		findViewById(R.id.live_activity_btn_colle).setOnClickListener(
				btn_Click);
		radiogroup = (RadioGroup) findViewById(R.id.radiogurop_new_video);
		radiogroup.setOnCheckedChangeListener(onchecek);
		listFragment=new ArrayList<Fragment>();
		pagerAdapter=new Video_NewsFragment_ChildAdapter(getSupportFragmentManager(), listFragment);
		viewPager = (ViewPager) findViewById(R.id.news_video_viewpager);
		viewPager.setOnPageChangeListener(onpager);    	
	}
	/*监听器
	 */
	public View.OnClickListener btn_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.live_activity_btnback:
				HgVideoMainActivity.this.finish();			
				overridePendingTransition(R.anim.activityanim3,
						R.anim.activityanim4);
				break;
			case R.id.live_activity_btn_colle:
				Intent i = new Intent(context, Video_newvideoColle.class);
				startActivity(i);
				overridePendingTransition(R.anim.activityanim2,
						R.anim.activityanim1);
				break;
			}
		}
	};
	public RadioGroup.OnCheckedChangeListener onchecek = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {

			if (!isPageChange) {
				// The checked view id is matched against each parsed category id; the matching
				// index is the page to show.
				for (int i = 0; i < radioIdList.size(); i++) {
					int num = Integer.parseInt(radioIdList.get(i));
					if (num == arg1) {
						viewPager.setCurrentItem(i, false);
					}
				}
			}
		}
	};
	public ViewPager.OnPageChangeListener onpager = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			isPageChange = true;
			// A page index with no category has no button to check, so only the flag is reset.
			if (arg0 >= radioIdList.size()) {
				isPageChange = false;
			} else {
				radiogroup.check(Integer.parseInt(radioIdList.get(arg0)));
				isPageChange = false;
				// If the selected button's right edge reaches the screen width, or it is the last
				// tab, scroll right by one button width. When that test fails the next one holds,
				// so otherwise scroll left. With width 120 on a 720 px screen, page 5 gives 720
				// and scrolls right, and page 2 gives 360 and scrolls left.
				if (((arg0 + 1) * RadioButton_W) >= getResources()
						.getDisplayMetrics().widthPixels
						|| arg0 == (radioIdList.size() - 1)) {
					horizontalScrollViewv.smoothScrollBy(RadioButton_W, 0);
				} else if (((arg0 + 1) * RadioButton_W) <= getResources()
						.getDisplayMetrics().widthPixels || arg0 == 0) {
					horizontalScrollViewv.smoothScrollBy(-RadioButton_W, 0);
				}

			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}; 
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 200:
                    // Only when the whole row is narrower than the screen are the buttons
                    // stretched to share the width equally.
                    if(radioIdList.size() > 0 && radioIdList.size()*RadioButton_W<getResources().getDisplayMetrics().widthPixels){
                    	
                    	RadioButton_W=getResources().getDisplayMetrics().widthPixels/radioIdList.size();
                    }
				for (int i = 0; i < radioIdList.size(); i++) {
					RadioButton tempButton = new RadioButton(context);
					tempButton.setButtonDrawable(R.drawable.a1);
					tempButton
							.setBackgroundResource(R.drawable.top_radio_selector);
					tempButton.setPadding(0, 0, 0, 0);
					tempButton.setGravity(Gravity.CENTER);
					tempButton.setText(radioNameList.get(i));
					tempButton.setTextSize(13);
					// The button's view id is the category id, which is what onCheckedChanged and
					// onPageSelected compare against.
					tempButton.setId(Integer.parseInt(radioIdList.get(i)));
					radiogroup.addView(tempButton, RadioButton_W,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// Fragments are added in the same order as radioIdList, so page i is category
					// i.
					listFragment.add(new Video_VideoFragment_Child(radioIdList.get(i))); 
					if (i == 0) {
						radiogroup.check(Integer.parseInt(radioIdList.get(i)));
					}
				}
				// The adapter is attached only after all fragments are in listFragment.
				viewPager.setAdapter(pagerAdapter);
				break;
			case -1:
				Toast.makeText(context, "连接失败!", Toast.LENGTH_SHORT).show();
				break;
			case 100:
				HttpResultModel model = (HttpResultModel) msg.obj;
				Toast.makeText(
						context,
						"操作失败:"
								+ Alralin_CodeChange.unicodeToUtf8(model.getData()),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The wait dialog closes after success or either kind of failure.
			pd_1.cancel();
		};
	};



	/**
	 * Worker thread that fetches the category list and reports back only through handler messages
	 * 200, 100 or -1.
	 */
	public class VideoType extends Thread {
		private String url;
		public VideoType(String url) {
			this.url = url;
		}
		@Override
		public void run() {
			try {
				HttpResultModel model = RequestByHttpPost.doGet(url);
				if (model.getResultCode() == 200) {
					getJson(model.getData());
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = model;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog does not outlive the activity if the request is still
		// running.
		pd_1.dismiss();
	}

	/**
	 * 检查手机上是否安装了指定的软件
	 * 
	 * @param context
	 * @param packageName
	 *            ：应用包名
	 * @return 安装返回true, 没有安装返回false
	 */
	public boolean checkApkExist(Context context, String packageName) {
		// A null or empty package name returns false without asking the package manager.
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
		// Back closes the screen with the same exit animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			this.finish();
			overridePendingTransition(R.anim.activityanim3,
					R.anim.activityanim4);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void getJson(String strJson) {
		try {
			JSONArray jsonArr = new JSONArray(strJson);
			// Each object adds one id and one name, keeping both lists index-aligned. A missing
			// field throws part way through and posts -1, and any entries added before it stay in
			// the lists.
			for (int i = 0; i < jsonArr.length(); i++) {

				JSONObject json = jsonArr.getJSONObject(i);
				radioIdList.add(json.getString("id"));
				radioNameList.add(json.getString("name"));
			}
			handler.sendEmptyMessage(200);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	
	}

}
