/*
 * Shows the details of one video item and lets the user play, comment on, favorite or share it.
 * onCreate reads the item key from the launching intent, builds the views and, when a network is
 * active, starts a VideoContent thread that fetches the item over HTTP. getJson fills the text
 * fields on that worker thread, then posts a status code to handler, which fills the views on the
 * main thread and closes the progress dialog. The click listener and PlayVideo read those fields,
 * so they hold null until the success message has arrived.
 */
package com.alralin.hg_news;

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
import com.alralin.wxhg.single.New_ColleInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class News_VideoContent extends Activity {
	/**
	 * Held as a field so the inner listeners and the handler can use the activity as their
	 * Context.
	 */
	private Context context = this;

	/**
	 * Item key taken from the launching intent; it forms the last path segment of the detail
	 * request and is forwarded to the comment screen.
	 */
	private String num = null;

	private TextView tv_title;
	private TextView tv_source;
	private TextView tv_duration;
	private TextView tv_datetime;
	private ImageView img_photo;
	private TextView tv_descl;

	private ProgressDialog pd_1;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private String text_desc1;
	private String text_duration;
	private String text_image_url;
	private String text_name;
	private String text_s_time;
	private String text_source;
	private String text_video_url;

	private String text_hd_url;
	private Button btn_playfull;

	String text_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_video_content);
		// dataInit must run first because num is read here and used below; viewInit must run
		// before the pd_1.show() call below, since it creates the dialog.
		dataInit();
		viewInit();
		// With no active network nothing is fetched, so the text fields and views stay empty.
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {
			new VideoContent(HttpInfo.getNetinfo().getUrl() + "/ivideos/" + num)
					.start();
			pd_1.show();
		}
	}

	public void dataInit() {
		num = getIntent().getStringExtra("num");
		imageLoader = ImageLoader.getInstance();
		// Every image state (loading, empty URI, failure) shows the same placeholder; RGB_565 uses
		// less memory per pixel than ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.video_news_details_img_bg)
				.showImageForEmptyUri(R.drawable.video_news_details_img_bg)
				.showImageOnFail(R.drawable.video_news_details_img_bg)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void viewInit() {
		pd_1 = new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在获取视频详情...");
		pd_1.setCanceledOnTouchOutside(false);
		// The dialog cannot be dismissed by the user, so it closes only when handler runs its
		// final cancel().
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
		findViewById(R.id.news_video_content_btnback).setOnClickListener(
				btn_Click);
		findViewById(R.id.news_video_content_btnplay).setOnClickListener(
				btn_Click);
		findViewById(R.id.video_content_ping).setOnClickListener(btn_Click);
		findViewById(R.id.video_content_shou).setOnClickListener(btn_Click);
		findViewById(R.id.video_content_share).setOnClickListener(btn_Click);
		findViewById(R.id.news_video_content_play_deful).setOnClickListener(
				btn_Click);
		btn_playfull = (Button) findViewById(R.id.news_video_content_play_full);
		btn_playfull.setOnClickListener(btn_Click);
		tv_title = (TextView) findViewById(R.id.news_video_content_title);
		tv_source = (TextView) findViewById(R.id.news_video_content_source);
		tv_duration = (TextView) findViewById(R.id.news_video_content_duration);
		tv_datetime = (TextView) findViewById(R.id.news_video_content_datetime);
		tv_descl = (TextView) findViewById(R.id.news_video_content_text_desc1);
		img_photo = (ImageView) findViewById(R.id.news_video_content_photo);
	}

	/**
	 * Worker thread for the blocking HTTP GET; results go back to the UI thread only through
	 * handler.
	 */
	public class VideoContent extends Thread {
		private String url;

		public VideoContent(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				HttpResultModel result = RequestByHttpPost.doGet(url);
				// A non-200 reply goes to handler as what=100 with the whole result attached, so
				// the error text can be shown.
				if (result.getResultCode() == HttpURLConnection.HTTP_OK) {
					getJson(result.getData());
				} else {

					Message msg = new Message();
					msg.what = 100;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Any exception, including a failed connection, is reported with the same -1 code
				// as a JSON error.
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * Runs on the worker thread. getString throws if any of the nine keys is missing, so the code
	 * 200 is posted only once every field has been set.
	 */
	public void getJson(String strJson) {
		JSONObject jsons;
		try {
			jsons = new JSONObject(strJson);
			text_desc1 = jsons.getString("desc1");
			text_duration = jsons.getString("duration");
			text_image_url = jsons.getString("image_url");
			text_id = jsons.getString("id");
			text_name = jsons.getString("name");
			text_s_time = jsons.getString("s_time");
			text_source = jsons.getString("source");
			text_video_url = jsons.getString("video_url");
			text_hd_url = jsons.getString("hd_url");
			handler.sendEmptyMessage(200);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and may touch the views.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				tv_datetime.setText("日期：" + text_s_time);
				tv_duration.setText("时长："
						+ Alralin_CodeChange.ChangSTime(text_duration));
				tv_source.setText("来源：" + text_source);
				tv_title.setText(text_name);
				tv_descl.setText(text_desc1);
				// An empty HD address hides the full-quality play button; a null one would throw
				// here, but getString never returns null.
				if (text_hd_url.equals("")) {
					btn_playfull.setVisibility(View.GONE);
				}
				imageLoader.displayImage(text_image_url, img_photo, options);
				break;
			case -1:
				Toast.makeText(context, "连接失败!", Toast.LENGTH_SHORT).show();
				break;
			case 100:
				HttpResultModel result = (HttpResultModel) msg.obj;
				Toast.makeText(
						context,
						"操作失败:"
								+ Alralin_CodeChange
										.unicodeToUtf8(result.getData()),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs for every message code, including unknown ones, so the spinner always closes
			// once the worker has posted.
			pd_1.cancel();
		};
	};

	public View.OnClickListener btn_Click = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.news_video_content_btnback:
				finish();
				overridePendingTransition(R.anim.activityanim3,
						R.anim.activityanim4);
				break;
			case R.id.news_video_content_btnplay:
				// Uses the standard-quality address; before a successful load this passes null to
				// PlayVideo.
				PlayVideo(text_video_url);
				break;
			case R.id.video_content_ping:
				Intent intent = new Intent(context, News_pinglun.class);
				// The comment screen gets the same key, the title and a fixed api name that
				// selects the video comment endpoint.
				intent.putExtra("num", num);
				intent.putExtra("title", text_name);
				intent.putExtra("api", "ivideo_comments");
				startActivity(intent);
				overridePendingTransition(R.anim.activityanim2,
						R.anim.activityanim1);
				break;
			case R.id.video_content_shou:
				// The favorite entry is built from the video model held by New_ColleInfo, not from
				// the fields loaded by getJson; its id is used as the duplicate check key.
				if (isReData(New_ColleInfo.getColleInfo().getVideoModel()
						.getId())) {
					Toast.makeText(context, "已在收藏夹中！", Toast.LENGTH_SHORT)
							.show();
				} else {
					ContentValues values = new ContentValues();
					values.put("desc1", New_ColleInfo.getColleInfo()
							.getVideoModel().getDesc1());
					values.put("duration", New_ColleInfo.getColleInfo()
							.getVideoModel().getDuration());
					values.put("num", New_ColleInfo.getColleInfo()
							.getVideoModel().getId());
					values.put("image_url", New_ColleInfo.getColleInfo()
							.getVideoModel().getImage_url());
					values.put("name", New_ColleInfo.getColleInfo()
							.getVideoModel().getName());
					values.put("s_time", New_ColleInfo.getColleInfo()
							.getVideoModel().getS_time());
					// Inserts one row through the content provider; the row's "num" column holds
					// the model id that isReData searches for.
					getContentResolver().insert(ValuesData.NEWVIDEO_URI, values);
					Toast.makeText(context, "收藏成功！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.video_content_share:
				StartShareApp(context, "分享", "分享", getString(R.string.app_shark));
				break;
			case R.id.news_video_content_play_deful:
				PlayVideo(text_video_url);
				break;
			case R.id.news_video_content_play_full:
				PlayVideo(text_hd_url);
				break;
			}
		}
	};

	/**
	 * Returns true when at least one favorites row has this value in its "num" column. Only the
	 * _id column is requested, because only the row count matters.
	 */
	public boolean isReData(String num) {
		boolean isre = false;
		Cursor cursor = getContentResolver().query(ValuesData.NEWVIDEO_URI,
				new String[] { "_id" }, "num=?",
				new String[] { num }, null);
		if (cursor.getCount() > 0) {
			isre = true;
		}
		// Closed on both outcomes so the cursor is not leaked.
		cursor.close();
		return isre;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles Back like the on-screen back button, so both use the same exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void PlayVideo(final String uri) {
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {
			// Any active network whose type name is not "WIFI" (for example mobile data) shows a
			// confirmation dialog before playback; Cancel simply closes it.
			if (!RequestByHttpPost.getActiveNetwork(context).getTypeName()
					.equals("WIFI")) {
				new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage("非WIFI网络下播放会耗费大量流量,是否继续？")
						.setPositiveButton("播放",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// Playback runs in another activity, reached through this
										// implicit action, with the address, a false buffersize
										// flag and the title as extras.
										Intent intent = new Intent(
												"com.alralin.wxhg.VideoBuffer");
										intent.putExtra("path", uri);
										intent.putExtra("buffersize", false);
										intent.putExtra("title", text_name);
										startActivity(intent);
									}
								}).setNegativeButton("取消", null).create()
						.show();
			} else {
				Intent intent = new Intent("com.alralin.wxhg.VideoBuffer");
				intent.putExtra("path", uri);
				intent.putExtra("buffersize", false);
				intent.putExtra("title", text_name);
				startActivity(intent);
			}
		}
	}

	/** 分享应用程序 */
	public void StartShareApp(Context context, String szChooserTitle,
			String title, String msg) {
		// Sends plain text through the system chooser, so the user picks the app that handles the
		// share.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		context.startActivity(Intent.createChooser(intent, szChooserTitle));
	}

	/**
	 * Returns false for a null or empty name, and also when the package manager throws
	 * NameNotFoundException. The GET_UNINSTALLED_PACKAGES flag also accepts packages that were
	 * removed but still have their data kept.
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

}
