/*
 * Shows the details of one live program, chosen by the "num" extra, and lets the user play its
 * stream or open its comments. onCreate checks for a network and starts a LiveDetail thread that
 * GETs /lives/{num}. That thread parses the JSON into the text_* fields through getJson and
 * reports to the main-thread handler with 200, with 100 for a non-200 reply, or with -1 on
 * failure. The handler fills the views, hides play buttons when there is no HD stream or the
 * program is outside its airing time, and closes the progress dialog. PlayVideo warns about mobile
 * data when not on WIFI, then counts the view with a background PUT and launches the player by
 * intent action.
 */
package com.alralin.hg_live;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.News_pinglun;
import com.alralin.wisehg.R;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播详情
 */

@SuppressWarnings("deprecation")
public class Live_Content_Activity extends Activity { 
	private TextView tv_content, tv_date, tv_name;
	private ImageView iv_photo;
	private Button btn_playdeful, btn_playfull;
	private ImageButton btn_play;
	private Context context = this;
	private ProgressDialog pd_1;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Program id from the launching intent. It is used in every request URL and passed on to the
	 * comments screen.
	 */
	private String num; 
	String text_id;
	/**
	 * Filled by getJson on the LiveDetail thread, then read on the main thread by the handler and
	 * click listener after the 200 message. Until then they are null.
	 */
	private String text_desc1, text_e_time, text_image_url, text_name,
			text_s_time, text_video_url, text_hd_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_content); 
		dataInit();
		viewInit();
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {
			new LiveDetail(HttpInfo.getNetinfo().getUrl() + "/lives/" + num)
					.start();
			// Showing the dialog after the thread starts is still in order, because the handler's
			// cancel runs on the main thread and cannot run before onCreate returns.
			pd_1.show();
		}
	}

	public void dataInit() {
		num = getIntent().getStringExtra("num");
		imageLoader = ImageLoader.getInstance();
		// One default drawable is shown while loading, for an empty URL and on failure. Images are
		// cached in memory and on disk and decoded as RGB_565, two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.news_subject_default)
				.showImageForEmptyUri(R.drawable.news_subject_default)
				.showImageOnFail(R.drawable.news_subject_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void viewInit() {
		pd_1 = new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在获取直播详情...");
		pd_1.setCanceledOnTouchOutside(false);
		// Neither the back key nor a touch can dismiss the dialog, so it stays up until the
		// handler cancels it after a message.
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);

		findViewById(R.id.live_content_btnback).setOnClickListener(onClick);
		findViewById(R.id.live_content_btnping).setOnClickListener(onClick);

		btn_play = (ImageButton) findViewById(R.id.live_content_frist_imgplay);
		btn_play.setOnClickListener(onClick);
		btn_playdeful = (Button) findViewById(R.id.live_content_frist_play_deful);
		btn_playdeful.setOnClickListener(onClick);
		btn_playfull = (Button) findViewById(R.id.live_content_frist_play_full);
		btn_playfull.setOnClickListener(onClick);

		iv_photo = (ImageView) findViewById(R.id.live_content_frist_top);
		tv_content = (TextView) findViewById(R.id.live_content_frist_detail);
		tv_date = (TextView) findViewById(R.id.live_content_frist_time);
		tv_name = (TextView) findViewById(R.id.live_content_frist_title);
	}

	public View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.live_content_btnback:
				Live_Content_Activity.this.finish();
				Live_Content_Activity.this.overridePendingTransition(
						R.anim.activityanim3, R.anim.activityanim4);
				break;
			case R.id.live_content_btnping:
				intent = new Intent(context, News_pinglun.class);
				intent.putExtra("num", num);
				// Tells the comments screen which API and which program to use. text_name is still
				// null if the details have not loaded yet.
				intent.putExtra("api", "live_comments");
				intent.putExtra("title", text_name);
				startActivity(intent);
				Live_Content_Activity.this.overridePendingTransition(
						R.anim.activityanim2, R.anim.activityanim1);
				break;
			case R.id.live_content_frist_imgplay:
				PlayVideo(text_video_url);
				break;
			case R.id.live_content_frist_play_deful:
				PlayVideo(text_video_url);
				break;
			case R.id.live_content_frist_play_full:
				PlayVideo(text_hd_url);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public boolean isCurreat(String s_time, String e_time) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HHmm");
		int c_time = Integer.parseInt(sDateFormat.format(new Date()));
		// s_time and e_time must contain only digits and colons, or parseInt throws
		// NumberFormatException.
		int s_time2 = Integer.parseInt(s_time.replace(":", ""));
		int e_time2 = Integer.parseInt(e_time.replace(":", ""));
		// Times are compared as HHmm integers. At 20:05 c_time is 2005, and a program from "19:30"
		// to "21:00" gives 1930 and 2100, so it counts as current. Both ends are inclusive and the
		// comparison stays within a single day.
		if (c_time >= s_time2 && c_time <= e_time2) {
			return true;
		} else {
			return false;
		}
	}

	public void PlayVideo(final String path) {
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {
			// Any network type other than "WIFI", such as mobile data, needs the user's
			// confirmation before playing.
			if (!RequestByHttpPost.getActiveNetwork(context).getTypeName()
					.equals("WIFI")) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle("提示");
				dialog.setMessage("非WIFI网络下播放会耗费大量流量,是否继续？");
				dialog.setPositiveButton("播放",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// On this path the view count is sent only after the user taps
								// play.
								new viewCount(HttpInfo.getNetinfo().getUrl()
										+ "/lives/" + num + "/view_count")
										.start();
								Intent intent = new Intent(
										"com.alralin.wxhg.VideoBuffer");
								intent.putExtra("path", path);
								// Both branches send the same three extras to whichever activity
								// handles the VideoBuffer action.
								intent.putExtra("buffersize", true);
								intent.putExtra("title", text_name); 
								startActivity(intent);
							}
						});
				dialog.setNegativeButton("取消", null);
				dialog.create().show();
			} else {
				new viewCount(HttpInfo.getNetinfo().getUrl() + "/lives/" + num
						+ "/view_count").start();
				Intent intent = new Intent("com.alralin.wxhg.VideoBuffer");
				intent.putExtra("path", path);
				intent.putExtra("buffersize", true);
				intent.putExtra("title", text_name);
				startActivity(intent);
			}
		}
	}

	/**
	 * 检测是否安装相应的apk
	 */
	public boolean checkApkExist(Context context, String packagename) {
		if (packagename == null || "".equals(packagename))
			return false;
		try {
			// NameNotFoundException means the package is unknown, so the method returns false.
			// GET_UNINSTALLED_PACKAGES also counts apps that were removed but kept their data
			// directory.
			context.getPackageManager().getApplicationInfo(packagename,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Live_Content_Activity.this.finish();
			this.overridePendingTransition(R.anim.activityanim3,
					R.anim.activityanim4);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 解析直播详情数据
	 */
	public void getJson(String strJson) {
		try {
			JSONObject jsons = new JSONObject(strJson);
			// getString throws for any missing key, so one absent field sends -1, and the fields
			// after it stay unset.
			text_desc1 = jsons.getString("desc1");
			text_e_time = jsons.getString("e_time");
			text_id = jsons.getString("id");
			text_image_url = jsons.getString("image_url");
			text_name = jsons.getString("name");
			text_s_time = jsons.getString("s_time");
			text_video_url = jsons.getString("video_url");
			text_hd_url = jsons.getString("hd_url");
			// Sent only after all eight fields are assigned, so the handler reads a complete set.
			handler.sendEmptyMessage(200);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}

	// 增加浏览次数
	public class viewCount extends Thread {
		private String url;

		public viewCount(String strurl) {
			this.url = strurl;
		}

		@Override
		public void run() {
			try {
				HttpResultModel rs = RequestByHttpPost.doPut(
						new JSONObject(), url);
				// Only the result is logged. A failure here sends -1, which shows the connection
				// toast and cancels the progress dialog.
				Log.i("增加浏览 次数结果:", rs.toString());
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
			}
		}
	}

	// 获取直播详情
	public class LiveDetail extends Thread {
		private String url;

		public LiveDetail(String strurl) {
			this.url = strurl;
		}

		@Override
		public void run() {
			try {
				HttpResultModel rs = RequestByHttpPost
						.doGet(url);
				int code = rs.getResultCode();
				if (code == 200) {
					getJson(rs.getData());
				} else {
					// Code 100 carries the whole result model, so the handler can show its data as
					// the error text.
					Message msg = new Message();
					msg.what = 100;
					msg.obj = rs;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * Created on the main thread, so messages from both worker threads are handled there and may
	 * update views.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(context, "连接失败!", Toast.LENGTH_SHORT).show();
				break;
			case 200:
				imageLoader.displayImage(text_image_url, iv_photo, options);
				tv_content.setText("详情: " + text_desc1);
				tv_date.setText("时间: " + text_s_time + "-" + text_e_time);
				tv_name.setText("节目: " + text_name);
				// An empty hd_url hides only the HD button. The time check below can then hide all
				// three play buttons.
				if (text_hd_url.equals("")) {
					btn_playfull.setVisibility(View.GONE);
				}
				if(!isCurreat(text_s_time, text_e_time)){
				btn_play.setVisibility(View.GONE);
				btn_playdeful.setVisibility(View.GONE);
				btn_playfull.setVisibility(View.GONE);
				}
				break;
			case 100:
				HttpResultModel rs = (HttpResultModel) msg.obj;
				Toast.makeText(context,
						"操作失败:" + Alralin_CodeChange.unicodeToUtf8(rs.getData()),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs after every message code, including -1 sent by viewCount.
			pd_1.cancel();
		}; 
	};
}
