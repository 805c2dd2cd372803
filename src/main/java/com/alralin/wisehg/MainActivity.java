/*
 * Runs the home screen: it restores the saved server address and session from a content provider,
 * starts a background service, shows a grid of feature shortcuts and an auto-cycling ad banner,
 * and checks for a newer app version. Network work runs on worker threads chained through
 * callbacks: GuangG fetches the banner slot id, its getJson starts GuangList for that slot's
 * images, and getJson2 fills listads, while APPContent fetches app info for getJsonUpinfo. Results
 * reach the UI through handler messages: 200 builds the banner, 300 may show the update dialog,
 * and 999 moves the banner. The banner position lives in index, which both the CycleViewPager
 * thread and the page listener write, and the loop runs until onDestroy sets isCyc.
 */
package com.alralin.wisehg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.alralin.hg_gov.HgGovMainActivity;
import com.alralin.hg_live.HgLiveMainActivity;
import com.alralin.hg_live.Live_Content_Activity;
import com.alralin.hg_news.HgNewsMainActivity;
import com.alralin.hg_news.News_AlbumContent;
import com.alralin.hg_news.News_Content;
import com.alralin.hg_news.News_PhotoContent;
import com.alralin.hg_news.News_VideoContent;
import com.alralin.hg_news.News_VoteContent;
import com.alralin.hg_show.HgShowMainActivity;
import com.alralin.hg_video.HgVideoMainActivity;
import com.alralin.hg_video.Video_ContentActivity;
import com.alralin.hg_weather.HgWeatherMainActivity;
import com.alralin.wxhg.adapter.MainGridAdapter;
import com.alralin.wxhg.data.ValuesData;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.model.AppContentModel;
import com.alralin.wxhg.model.Index_AdsModel;
import com.alralin.wxhg.model.MainGridItemModel;
import com.alralin.wxhg.single.HttpInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid taps come back to this activity through onItemClick, which viewInit registers on the grid.
 */
public class MainActivity extends Activity implements OnItemClickListener {

	private ArrayList<MainGridItemModel> listItem;
	private MainGridAdapter mGridAdapter;
	private GridView mainGridView;
	private Context context = this;
	private ViewPager viewPager;
	private LinearLayout linear;
	private TextView text_title;
	private ImageButton ib_uercenter;

	/**
	 * Banner ads in page order. getJson2 fills this on a worker thread, and the handler, the page
	 * listener and showView read it.
	 */
	private ArrayList<Index_AdsModel> listads;

	/**
	 * Banner pages, built in the 200 case with one slot more than listads; the last slot repeats
	 * the first ad.
	 */
	private ImageView[] imageViews;

	/**
	 * Stop flag for the CycleViewPager loop. onDestroy sets it, and the loop ends after its
	 * current four-second sleep.
	 */
	private boolean isCyc;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * True during the 1.5-second window after a first back press, when a second press finishes the
	 * activity.
	 */
	private boolean isExit;

	/**
	 * Page the next auto-advance will show. The cycling thread writes it, and onPageSelected
	 * resets it so that a manual swipe carries on from the swiped page.
	 */
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainactivity);
		ShareSDK.initSDK(this);
		// Must run before viewInit, which adds grid entries to the list created here.
		dataInit();
		viewInit();
		// Runs before the requests below because their URLs are built from the server address it
		// loads into HttpInfo.
		savaInfo();
		startService();// 初始化之后立马开启service
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {
			// Starts the banner chain: getJson reads the slot id from this reply and starts
			// GuangList, whose getJson2 posts 200 to build the banner.
			new GuangG(HttpInfo.getNetinfo().getUrl() + "/ads/"
					+ getString(R.string.index_banner)).start();
			// The reply is parsed by getJsonUpinfo, which posts 300 to run the update check.
			new APPContent(HttpInfo.getNetinfo().getUrl() + "/apps/" + "83")
					.start();
		}
	}

	/**
	 * 开启后台服务
	 */
	public void startService() {
		// The service is addressed by its action string within this package, with 102 passed as the
		// SERVICERUN extra.
		Intent intent = new Intent("com.alralin.wxhg.Hg_WxhgService");
		intent.setPackage(getPackageName());
		intent.putExtra("SERVICERUN", 102);
		startService(intent);
		StatService.trackCustomEvent(this, "onCreate", "");
	}

	/**
	 * 查询本地数据库数据
	 */
	public void savaInfo() {
		Cursor cur = getContentResolver().query(ValuesData.CONTENT_URI,
				new String[] { "url", "phpsessid", "wisehg_service" }, "_id=?",
				new String[] { "1" }, null);
		// Row _id 1 holds the saved settings. When present, it overrides the singleton's address,
		// session id and service value; otherwise a row is seeded with the current address and
		// empty strings.
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			HttpInfo.getNetinfo().setUrl(cur.getString(0));
			HttpInfo.getNetinfo().setPHPSESSID(cur.getString(1));
			HttpInfo.getNetinfo().setWisehg_service(cur.getString(2));
		} else {
			ContentValues values = new ContentValues();
			values.put("url", HttpInfo.getNetinfo().getUrl());
			values.put("phpsessid", "");
			values.put("wisehg_service", "");
			getContentResolver().insert(ValuesData.CONTENT_URI, values);
		}
		cur.close();
	}

	/**
	 * 数据的初始化
	 */
	public void dataInit() {
		listads = new ArrayList<Index_AdsModel>();
		listItem = new ArrayList<MainGridItemModel>();
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						R.drawable.video_news_rec_img_bg) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(
						R.drawable.video_news_rec_img_bg)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(
						R.drawable.video_news_rec_img_bg) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 构建完成
	}

	/**
	 * 控件的初始化
	 */
	public void viewInit() {
		ib_uercenter = (ImageButton) findViewById(R.id.main_top_usercenter);
		ib_uercenter.setOnClickListener(on_Click);
		linear = (LinearLayout) findViewById(R.id.main_pagertag_layout);
		text_title = (TextView) findViewById(R.id.main_title_pagermain);

		// Each entry pairs a label and icon with the activity to open; entries with a null
		// activity only play the tap animation.
		listItem.add(new MainGridItemModel("资讯", R.drawable.icon_zixun2,
				HgNewsMainActivity.class));
		listItem.add(new MainGridItemModel("直播", R.drawable.icon_zhibo2,
				HgLiveMainActivity.class));
		listItem.add(new MainGridItemModel("点播", R.drawable.icon_dianbo2,
				HgVideoMainActivity.class));
		listItem.add(new MainGridItemModel("天气", R.drawable.icon_tianqi2,
				HgWeatherMainActivity.class));
		listItem.add(new MainGridItemModel("问政", R.drawable.icon_wenzhen2,
				HgGovMainActivity.class));
		listItem.add(new MainGridItemModel("爆料", R.drawable.icon_baoliao2,
				HgShowMainActivity.class));
		listItem.add(new MainGridItemModel("违章", R.drawable.icon_weizhang2,
				null));
		listItem.add(new MainGridItemModel("路况", R.drawable.icon_lukuang2, null));
		listItem.add(new MainGridItemModel("智慧电力", R.drawable.icon_dianli2, null));
		listItem.add(new MainGridItemModel("公示公告", R.drawable.icon_gonggao2,
				null));
		listItem.add(new MainGridItemModel("扫一扫", R.drawable.icon_erweima2,
				CaptureActivity.class));

		mGridAdapter = new MainGridAdapter(context, listItem);
		mainGridView = (GridView) findViewById(R.id.main_gridView1);
		mainGridView.setAdapter(mGridAdapter);
		mainGridView.setOnItemClickListener(this);// 监听事件
	}

	/**
	 * Only the user-center button is handled; it opens settings with the slide transition.
	 */
	public OnClickListener on_Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_top_usercenter:
				Intent intent = new Intent(context,
						WxhgSettingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activityanim2,
						R.anim.activityanim1);
				break;
			}
		}
	};

	/**
	 * Called once, from the 200 case, after imageViews is built; the adapter reads imageViews
	 * directly, so that array must be set before the pager asks for pages.
	 */
	public void getHeadView() {

		viewPager = (ViewPager) findViewById(R.id.viewpagerMain);
		viewPager.setVisibility(View.VISIBLE);

		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {

				// instantiateItem returns the view itself as the page key, so identity is the
				// match test.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {

				return imageViews.length;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {

				container.removeView(imageViews[position]);
			}

			@Override
			public Object instantiateItem(ViewGroup container,
					final int position) {

				imageViews[position].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The last page is the copy of ad 0, so a tap there opens ad 0.
						if (position == imageViews.length - 1) {
							showView(listads.get(0).getD_type(), 0);
						} else {
							showView(listads.get(position).getD_type(),
									position);
						}

					}
				});
				container.addView(imageViews[position]);
				return imageViews[position];
			}
		};

		viewPager.setAdapter(pagerAdapter);
		// 对viewpager中的页面添加监听方法，
		// 需要传入一个实现类接口，OnPageChangeListener里面有3种可以重写的方法
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			// 当viewpager中的页面在屏幕中移动时执行该方法。
			// arg0:参数代表页面的positon,arg1:代表页面移动的偏移值
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// 当viewpager中的页面被选中（也可理解为“停留”）时执行该方法
			// arg0:代表页面选中时的positon(在整个界面滑动过程中~只要有界面被选中就会执行此方法)
			@Override
			public void onPageSelected(int arg0) {
				// Landing on the copy page lights dot 0 and sets index to 0, so the next tick
				// jumps to the real first page without animation. On any other page k, index
				// becomes k+1; e.g. with 3 ads, selecting page 1 sets index to 2.
				if (arg0 == imageViews.length - 1) {
					setPaterDian(0);
					text_title.setText(listads.get(0).getName());
					index = 0;
				} else {
					setPaterDian(arg0);
					text_title.setText(listads.get(arg0).getName());
					index = arg0 + 1;
				}
			}

			// 当viewpager的页面状态发生变化时执行该方法
			// arg0:更新后的状态值（0代表静止，1代表独立在移动，2代表自动在移动）
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * Opens the detail screen for the ad at postion according to its d_type, and a type matching
	 * none of the seven strings opens nothing. Each branch passes the ad's d_id as num, and some
	 * also pass the title or image URL.
	 */
	public void showView(String text, int postion) {
		if (text.equals("news")) {
			Intent intent = new Intent(context, News_Content.class);
			intent.putExtra("num", listads.get(postion).getD_id());
			intent.putExtra("title", listads.get(postion).getName());
			intent.putExtra("api", "inewss");
			startActivity(intent);
		}
		if (text.equals("video")) {
			Intent intent = new Intent(context, News_VideoContent.class);
			intent.putExtra("num", listads.get(postion).getD_id());
			startActivity(intent);
		}
		if (text.equals("image_set")) {
			Intent intent = new Intent(context, News_PhotoContent.class);
			intent.putExtra("num", listads.get(postion).getD_id());
			intent.putExtra("title", listads.get(postion).getName());
			startActivity(intent);
		}
		if (text.equals("vod")) {
			Intent intent = new Intent(context,
					Video_ContentActivity.class);
			intent.putExtra("num", listads.get(postion).getD_id());
			startActivity(intent);
		}
		if (text.equals("live")) {
			Intent intent = new Intent(context,
					Live_Content_Activity.class);
			intent.putExtra("num", listads.get(postion).getD_id());
			startActivity(intent);
		}
		if (text.equals("vote")) {
			Intent intent = new Intent(context, News_VoteContent.class);
			intent.putExtra("num", listads.get(postion).getD_id());
			startActivity(intent);
		}
		if (text.equals("subject")) {
			Intent intent = new Intent(context, News_AlbumContent.class);
			intent.putExtra("num", listads.get(postion).getD_id());
			intent.putExtra("title", listads.get(postion).getName());
			intent.putExtra("image_url", listads.get(postion).getImage_url());
			startActivity(intent);
		}
	}

	/**
	 * Lights only the indicator dot at index; an index outside the children leaves every dot
	 * unlit.
	 */
	public void setPaterDian(int index) {
		for (int i = 0; i < linear.getChildCount(); i++) {
			ImageView img = (ImageView) linear.getChildAt(i);
			if (i == index) {
				img.setImageResource(R.drawable.page_now);
			} else {
				img.setImageResource(R.drawable.page);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(context);
		// Ends the CycleViewPager loop once its current sleep returns.
		isCyc = true;
		System.gc();
		super.onDestroy();
	}

	/**
	 * 主界面九宫格跳转
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {

		// Tap feedback fades the cell to 30% and grows it 2.5 times about its centre (the shifts
		// halve width and height) over 90 ms, then navigates.
		AnimationSet as = new AnimationSet(true);
		AlphaAnimation aa = new AlphaAnimation(1, 0.3f);
		ScaleAnimation sa = new ScaleAnimation(1, 2.5f, 1, 2.5f,
				view.getWidth() >> 1, view.getHeight() >> 1);
		sa.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// Navigation waits for the animation to end. setFillAfter(false) and clearAnimation
			// leave the cell at normal size for when the user returns.
			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
				if (listItem.get(position).getActivity() != null) {
					Intent intent = new Intent(context,
							listItem.get(position).getActivity());
					startActivity(intent);
					overridePendingTransition(R.anim.activityanim2,
							R.anim.activityanim1);
				}
			}
		});
		as.addAnimation(aa);
		as.addAnimation(sa);
		as.setDuration(90);
		as.setFillAfter(false);
		view.startAnimation(as);
	}

	/**
	 * 广告循环播放,用以设置广告图片的轮播效果
	 * 
	 */
	class CycleViewPager extends Thread {
		/**
		 * Number of banner pages, including the copy of the first ad.
		 */
		private int count;

		public CycleViewPager(int count) {
			this.count = count;
		}

		@Override
		public void run() {
			super.run();
			while (!isCyc) {
				try {
					Thread.sleep(4000);
					// Wraps index into 0..count-1. For example, with count 4, index is 4 after
					// page 3 is sent and becomes 0, which the handler shows without animation.
					if (index > count - 1) {
						index = index % count;
					}
					Message msg = new Message();
					msg.what = 999;
					msg.arg1 = index;
					handler.sendMessage(msg);
					// The increment comes after sending, so the message carries the value read
					// before it.
					index++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(context, "再按一次退出", Toast.LENGTH_SHORT).show();
				Timer timer = new Timer();
				TimerTask ttk = new TimerTask() {

					@Override
					public void run() {
						isExit = false;
					}
				};
				timer.schedule(ttk, 1500);
			} else {
				finish();
				overridePendingTransition(R.anim.activityanim3,
						R.anim.activityanim4);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Worker thread for the app-info request. A 200 reply is parsed on this thread, another code
	 * posts 100 with the result, and any exception posts -1; handleMessage has no case for 100 or
	 * -1.
	 */
	public class APPContent extends Thread {
		private String url;

		public APPContent(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				HttpResultModel model = RequestByHttpPost.doGet(url);
				if (model.getResultCode() == 200) {
					getJsonUpinfo(model.getData());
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

	/**
	 * Worker thread for the banner slot lookup. Success hands the body to getJson on this thread,
	 * and failures are posted as in APPContent.
	 */
	public class GuangG extends Thread {
		private String url;

		public GuangG(String url) {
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

	/**
	 * Worker thread for the slot's image list; success hands the body to getJson2 on this thread.
	 */
	public class GuangList extends Thread {
		private String url;

		public GuangList(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				HttpResultModel model = RequestByHttpPost.doGet(url);
				if (model.getResultCode() == 200) {
					getJson2(model.getData());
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

	/**
	 * 检测是否存在该apk应用
	 * 
	 * @param context
	 * @param strPkgName
	 * @return
	 */
	public boolean checkApkExist(Context context, String strPkgName) {
		// A null or empty name is reported as absent without asking the package manager.
		if (strPkgName == null || "".equals(strPkgName))
			return false;
		try {
			// With GET_UNINSTALLED_PACKAGES, a package removed with its data kept also counts as
			// present; an unknown name throws NameNotFoundException, giving false.
			context.getPackageManager().getApplicationInfo(strPkgName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 显示新版本信息
	 * 
	 * @param model
	 */
	public void showUpInfo(final AppContentModel model) {
		// The update button opens download_url with a VIEW intent, and the later button only
		// dismisses the dialog.
		AlertDialog alert = new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage(
						"版本号: " + model.getVersion1() + "\n更新时间: "
								+ model.getS_time() + "\n新版特性: "
								+ model.getDesc1())
				.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								"android.intent.action.VIEW");
						intent.setData(Uri.parse(model.getDownload_url()));
						startActivity(intent);
					}
				}).setNegativeButton("以后再说", null)
				.create();
		// Touches outside the dialog do not dismiss it, so the user must pick a button or press
		// back.
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	/**
	 * Created with the UI thread's looper during construction, so the worker threads use it to
	 * reach the views.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 999:
				// Page 0 is reached only by wrapping from the copy of the first ad, which looks
				// the same, so jumping without animation hides the wrap; other pages scroll
				// smoothly.
				if (msg.arg1 == 0) {
					viewPager.setCurrentItem(msg.arg1, false);
				} else {
					viewPager.setCurrentItem(msg.arg1, true);
				}
				break;
			case 200:
				// The network is checked again because this runs at the end of the request chain.
				if (RequestByHttpPost.getActiveNetwork(context) == null) {
					Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT)
							.show();
				} else if (listads.size() > 0) {
					// An empty ad list leaves the pager hidden, with nothing to show.
					// The array holds one more slot than there are ads: the extra last page
					// repeats the first ad's image, so the carousel can wrap from the last real ad
					// to a copy of the first and then jump back without animation. With n ads,
					// pages 0..n-1 are real and page n shows ad 0.
					imageViews = new ImageView[listads.size() + 1];
					for (int i = 0; i < listads.size(); i++) {
						imageViews[i] = new ImageView(context);
						imageViews[i].setScaleType(ScaleType.FIT_XY);
						imageLoader.displayImage(listads.get(i).getImage_url(),
								imageViews[i], options);
						if (i == 0) {
							text_title.setText(listads.get(i).getName());
						}
						if (i == listads.size() - 1) {
							imageViews[i + 1] = new ImageView(context);
							imageViews[i + 1].setScaleType(ScaleType.FIT_XY);
							imageLoader.displayImage(listads.get(0)
									.getImage_url(), imageViews[i + 1], options);
						}
					}
					if (viewPager == null) {
						getHeadView();
					}
					// One dot per real ad; the copy page shares dot 0.
					for (int i = 0; i < listads.size(); i++) {
						ImageView img = new ImageView(context);
						if (i == 0) {
							img.setImageResource(R.drawable.page_now);
						} else {
							img.setImageResource(R.drawable.page);
						}
						img.setPadding(7, 0, 7, 0);
						linear.addView(img);
					}
					// The loop gets n+1 pages, so it visits the copy page before wrapping to 0.
					new CycleViewPager(imageViews.length).start();
				}
				break;
			case 300:
				AppContentModel appmodel = (AppContentModel) msg.obj;
				// Versions are compared part by part (AppContentActivity.compareVersion), so "2.0"
				// beats "1.10" and "1.0.0" equals "1.0"; a name that is not numeric does not throw.
				String upVersion = appmodel.getVersion1();
				// Compares against the installed version of the package named in the reply's
				// package field, which getVersion looks up.
				if (AppContentActivity.compareVersion(upVersion, getVersion(appmodel.getPackage_())) > 0) {
					showUpInfo(appmodel);
				}
				break;
			}
		}
	};

	/**
	 * 获取本应用的版本号
	 * 
	 * @return
	 */
	public String getVersion(String packeage) {
		// If the package is not installed or has no versionName, "1.0" is returned. Any remote
		// version above 1.0 then triggers the update dialog.
		String version = "1.0";
		PackageInfo pi;
		try {
			pi = getPackageManager().getPackageInfo(packeage, 0);
			if (pi.versionName != null)
				return pi.versionName;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return version;
	}

	/**
	 * Runs on the GuangG thread. A non-empty slot id requests the first page of up to 20 images,
	 * e.g. id 5 gives the saved address plus /ad_images?t_id=5&page=1&per_page=20. A missing id
	 * key throws JSONException, which posts -1.
	 */
	public void getJson(String strJson) {
		String slotId;
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			slotId = jsonObject.getString("id");
			if (!(slotId.equals("")) && slotId != null) {
				if (RequestByHttpPost.getActiveNetwork(context) == null) {
					Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT)
							.show();
				} else {
					new GuangList(HttpInfo.getNetinfo().getUrl()
							+ "/ad_images?t_id=" + slotId + "&page=1&per_page=20")
							.start();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * Appends one ad per array element, and every element needs d_id, d_type, image_url and name.
	 * A missing key stops the loop, keeps the ads already appended and posts -1 instead of 200, so
	 * no banner is built.
	 */
	public void getJson2(String strJson) {
		try {
			JSONArray jsonArr = new JSONArray(strJson);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsons = jsonArr.getJSONObject(i);
				Index_AdsModel adModels = new Index_AdsModel();
				adModels.setD_id(jsons.getString("d_id"));
				adModels.setD_type(jsons.getString("d_type"));
				adModels.setImage_url(jsons.getString("image_url"));
				adModels.setName(jsons.getString("name"));
				listads.add(adModels);
			}
			// 200 is posted only after every ad is appended, so the handler sees the full list.
			Message msg = new Message();
			msg.what = 200;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}

	}

	/**
	 * All eight keys are required. On a missing key only the stack trace is printed and no 300 is
	 * posted, so no update check happens.
	 */
	public void getJsonUpinfo(String strJson) {
		try {
			JSONObject jsons = new JSONObject(strJson);
			AppContentModel model = new AppContentModel();
			model.setClass_(jsons.getString("class"));
			model.setDesc1(jsons.getString("desc1"));
			model.setDownload_url(jsons.getString("download_url"));
			model.setImage_url(jsons.getString("image_url"));
			model.setName(jsons.getString("name"));
			model.setPackage_(jsons.getString("package"));
			model.setS_time(jsons.getString("s_time"));
			model.setVersion1(jsons.getString("version1"));
			Message msg = new Message();
			msg.what = 300;
			msg.obj = model;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
