/*
 * Shows the details of one video whose id arrives as the "num" intent extra, and lets the user
 * play it, open its comments, save it to favourites or share the app text. onCreate sets up the
 * fields and views, then, when a network is active, starts a VideoContent thread on /vods/<num>
 * and shows the spinner dialog. The thread passes the response body to getJson, which stores the
 * parsed strings in the text_ fields and posts code 200. The handler reads those fields on the
 * main thread, fills the views and closes the dialog. Non-200 responses post 100 with the result,
 * and network or parse exceptions post -1.
 */
package com.alralin.hg_video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.News_pinglun;
import com.alralin.wisehg.R;
import com.alralin.wxhg.data.ValuesData;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;
import com.alralin.wxhg.single.Video_ColleInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class Video_ContentActivity extends Activity {
	private Context context = this;
	// 控件初始化
	private Button btn_playdeful;
	private Button btn_playfull;
	private TextView tv_title;								//标题
	private TextView tv_source;							//来源
	private TextView tv_duration;						//时长
	private TextView tv_datetime;						//日期
	private TextView tv_descl;							//描述
	private ImageView img_photo;						//封面缩略图
	
	
	
	/**
	 * Id from the intent; it is used in the detail URL and also passed on to the comment screen.
	 */
	private String num;									//视频ID
	
	private String text_desc1;
	private String text_duration;
	String text_id;
	private String text_image_url;						//封面缩略图
	private String text_name;
	private String text_s_time;
	private String text_video_url;						//视频地址
	/**
	 * High-definition address; an empty value hides the HD button once the details are shown.
	 */
	private String text_hd_url;
	/**
	 * The user cannot cancel it, so it closes only when the handler processes a message.
	 */
	private ProgressDialog pd_1;						//进度条Dialog声明
	private ImageLoader imageLoader;					//ImageLoader
	private DisplayImageOptions options;				//ImageLoader
	
	// 点击事件
		public View.OnClickListener btn_Click = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// All buttons share this one listener and are told apart by view id; the play and
				// standard buttons both use text_video_url, and only the HD button uses
				// text_hd_url.
				switch (arg0.getId()) {
				// 返回
				case R.id.news_video_content_btnback:
					finish();
					overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
					break;
				// 播放
				case R.id.news_video_content_btnplay:
					PlayVideo(text_video_url);		
					break;
					// 流畅
				case R.id.news_video_content_play_deful:
					PlayVideo(text_video_url);
					break;
					// 高清
				case R.id.news_video_content_play_full:
					PlayVideo(text_hd_url);
					break;	
					// 评论
				case R.id.video_content_ping:
					Intent iPing = new Intent(context,News_pinglun.class);
					iPing.putExtra("num", num);
					iPing.putExtra("api", "vod_comments");
					iPing.putExtra("title", text_name);
						startActivity(iPing);
						overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
					break;
					// 收藏
				case R.id.video_content_shou:
					// Favourite state is keyed on the id of the model held in Video_ColleInfo,
					// which the list fragment's item click sets before opening this screen, not on
					// the fetched text_id; every stored value below also comes from that model.
					if (isReData(Video_ColleInfo.getColleInfo().getVideoModel().getId())) {
						Toast.makeText(context, "已在收藏夹中！", Toast.LENGTH_SHORT)
								.show();
						return;
					} else {
						// The id is stored in the num column so that isReData can find the same
						// row again.
						ContentValues values = new ContentValues();
						// 描述
						values.put("desc1", Video_ColleInfo.getColleInfo().getVideoModel()
								.getDesc1());
						values.put("duration", Video_ColleInfo.getColleInfo().getVideoModel().getDuration());
						values.put("num", Video_ColleInfo.getColleInfo().getVideoModel().getId());
						values.put("image_url", Video_ColleInfo.getColleInfo().getVideoModel()
								.getImage_url());
						values.put("name", Video_ColleInfo.getColleInfo().getVideoModel().getName());
						values.put("s_time", Video_ColleInfo.getColleInfo().getVideoModel().getS_time());
						getContentResolver().insert(ValuesData.VIDEO_URI,
								values);
						Toast.makeText(context, "收藏成功！", Toast.LENGTH_SHORT).show();
					}
					break;
					// 分享
				case R.id.video_content_share:
						// Shares the app_shark string resource as plain text, using the same word
						// as both chooser title and subject.
						StartShareApp(context, "分享", "分享", getString(R.string.app_shark));
					break;
				}
			}
		};
		// 消息传递
		public Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// -1 covers network exceptions and JSON errors, 100 a non-200 HTTP code whose body
				// is decoded through unicodeToUtf8, and 200 a successfully parsed detail.
				switch (msg.what) {
				case -1:
					Toast.makeText(context, "连接失败!", Toast.LENGTH_SHORT).show();
					break;
				case 100:
					HttpResultModel result = (HttpResultModel) msg.obj;
					Toast.makeText(context, "操作失败:" + Alralin_CodeChange.unicodeToUtf8(result.getData()), Toast.LENGTH_SHORT).show();
					break;
				case 200:
					//获取数据成功
					//设置数据
					tv_datetime.setText("日期："+text_s_time);
					tv_duration.setText("时长："+Alralin_CodeChange.ChangSTime(text_duration));
					tv_source.setText("来源：");
					tv_title.setText(text_name);
					tv_descl.setText(text_desc1);
					// hd_url was read with getString, so it is never null here; an empty value
					// hides only the HD button, and the standard button stays.
					if (text_hd_url.equals("")) {
						btn_playfull.setVisibility(View.GONE);
					}
					imageLoader.displayImage(text_image_url, img_photo, options);
					break;
				default:
					break;
				}
				// Runs after every case, so the dialog closes on success and on both failure
				// codes.
				pd_1.cancel();
			};
		};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_content);
		// 数据初始化
		 dataInit();
		// 控件初始化
		 viewInit();
		 //是否有网络连接
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {
			// The URL is the shared base address plus /vods/ and the id, for example base +
			// "/vods/42" when num is "42".
			new VideoContent(HttpInfo.getNetinfo().getUrl() + "/vods/"+ num).start();
			pd_1.show();
		}
	}	

	// 数据初始化
	public void dataInit() {
		// If the starter leaves out the extra, this is null and string concatenation makes the URL
		// end in "null".
		num = getIntent().getStringExtra("num");
		
		
		// One placeholder covers loading, an empty URL and failure; RGB_565 uses two bytes per
		// pixel instead of the four of ARGB_8888.
		imageLoader = ImageLoader.getInstance();
		// 默认显示图片,url为空或加载出错图片
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.video_news_details_img_bg)// 内存卡读取及网络加载前图片
				.showImageForEmptyUri(R.drawable.video_news_details_img_bg)
				.showImageOnFail(R.drawable.video_news_details_img_bg)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	// 控件初始化
	public void viewInit() {
		// The dialog must exist before onCreate calls show() and before the handler calls
		// cancel(), so viewInit has to run before the request starts.
		pd_1 = new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在获取视频详情...");
		pd_1.setCanceledOnTouchOutside(false);// 点击dialog以外不消失
		pd_1.setCancelable(false);// 设置是否可返回
		pd_1.setIndeterminate(true);// 设置进度条是否为不明确
		//设置所有控件点击事件
		//返回
		findViewById(R.id.news_video_content_btnback).setOnClickListener(btn_Click);
		//播放
		findViewById(R.id.news_video_content_btnplay).setOnClickListener(btn_Click);
		//评论
		findViewById(R.id.video_content_ping).setOnClickListener(btn_Click);
		//收藏
		findViewById(R.id.video_content_shou).setOnClickListener(btn_Click);
		//分享
		findViewById(R.id.video_content_share).setOnClickListener(btn_Click);
		//流畅播放
		btn_playdeful = (Button) findViewById(R.id.news_video_content_play_deful);
		btn_playdeful.setOnClickListener(btn_Click);
		//高清播放
		btn_playfull = (Button) findViewById(R.id.news_video_content_play_full);
		btn_playfull.setOnClickListener(btn_Click);
		
		tv_title = (TextView) findViewById(R.id.news_video_content_title);
		tv_source = (TextView) findViewById(R.id.news_video_content_source);
		tv_duration = (TextView) findViewById(R.id.news_video_content_duration);
		tv_datetime = (TextView) findViewById(R.id.news_video_content_datetime);
		tv_descl = (TextView) findViewById(R.id.news_video_content_text_desc1);
		img_photo = (ImageView) findViewById(R.id.news_video_content_photo);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void PlayVideo(final String path) {
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {
			// 非Wifi状态下进入高消费提示
			if (RequestByHttpPost.getActiveNetwork(context).getTypeName()
					.equals("WIFI")) {
				// Wifi状态
				Intent intent_set = new Intent("com.alralin.wxhg.VideoBuffer");
				intent_set.putExtra("path", path);
				intent_set.putExtra("buffersize", false);
				intent_set.putExtra("title", text_name);
				startActivity(intent_set);
				return;
			} else {
				// 非Wifi状态,提示是否进入下面操作
				new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage("非WIFI网络下播放会耗费大量流量,是否继续？")
						.setPositiveButton("播放",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// path is final so that this anonymous listener can
										// capture it when the user confirms later.
										Intent intent_set = new Intent(
												"com.alralin.wxhg.VideoBuffer");
										intent_set.putExtra("path", path);
										intent_set.putExtra("buffersize", false);
										intent_set.putExtra("title", text_name);
										startActivity(intent_set);
									}
								}).setNegativeButton("取消", null).create().show();
			}
		}
	}
	
	// 分享
	public void StartShareApp(Context context, String szChooserTitle,
			String title, String msg) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain"); // 纯文本
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		// createChooser makes the system show the app picker every time instead of using a
		// remembered default.
		context.startActivity(Intent.createChooser(intent, szChooserTitle));
	}

	// 判断是否收藏过
	public boolean isReData(String id) {
		boolean isre = false;
		// Asks only for _id of rows whose num equals the id; any match, including duplicates,
		// counts as already saved.
		Cursor cursor = getContentResolver().query(ValuesData.VIDEO_URI,
				new String[] { "_id" }, "num=?", new String[] { id }, null);
		if (cursor.getCount() > 0) {
			isre = true;
		}
		cursor.close();
		return isre;
	}

	/**
	 * 判断手机中是否安装了某个app
	 * 
	 * @param context
	 *            上下文
	 * @param packageName
	 *            包名
	 * @return 是否安装
	 */
	public boolean checkApkExist(Context context, String packageName) {
		// Null or empty names return false without asking the package manager; otherwise
		// NameNotFoundException is the signal for "not installed".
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
	
	
	/**
	 * 按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same animation as the back button; other keys go to the default
		// handling.
		switch (keyCode) {
		// 返回键
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取视频详情JsonData数据
	 * 
	 * @param strJson
	 */
	public void getJson(String strJson) {
		try {
			// Every key is read with getString, so any missing field throws JSONException and the
			// handler gets -1 instead of 200, while fields assigned before the failure keep their
			// new values.
			JSONObject jsons = new JSONObject(strJson);
			text_desc1 = jsons.getString("desc1");
			text_duration = jsons.getString("duration");
			text_image_url = jsons.getString("image_url");
			text_id = jsons.getString("id");
			text_name = jsons.getString("name");
			text_s_time= jsons.getString("s_time");
			text_video_url = jsons.getString("video_url");
			text_hd_url = jsons.getString("hd_url");
			handler.sendEmptyMessage(200);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}
	/**
	 * 获取视频详情
	 */
	public class VideoContent extends Thread {
		private String url;

		public VideoContent(String url) {
			this.url = url;
		}

		/**
		 * Runs off the main thread, so all UI work goes through the handler; exceptions from
		 * doGet, or runtime exceptions from getJson, post -1.
		 */
		public void run() {
			try {
				HttpResultModel resultModel = RequestByHttpPost.doGet(url);
				// Only HTTP 200 is parsed; any other code sends the whole result as msg.obj under
				// what=100.
				if (resultModel.getResultCode() == 200) {
					// 获取成功
					getJson(resultModel.getData());
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = resultModel;
					handler.sendMessage(msg);
				}
			} catch (Exception e1) {
				handler.sendEmptyMessage(-1);
			}
		}
	}
}
