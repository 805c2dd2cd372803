/*
 * Shows one article. It builds a detail URL from the api and num extras and downloads it on a
 * NewsType worker thread; getJson then turns the JSON into an HTML page, which handler loads into
 * the WebView on the main thread. The toolbar opens the comment screen with the comment api that
 * matches the article api, shares a fixed app string, changes the WebView font size, and saves the
 * article to a content provider. Collecting reads the article model that the launching list stored
 * in New_ColleInfo, so that value must be set before this screen opens.
 */
package com.alralin.hg_news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.News_pinglun;
import com.alralin.wisehg.R;
import com.alralin.wxhg.data.ValuesData;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;
import com.alralin.wxhg.single.New_ColleInfo;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class News_Content extends Activity {

	private Context context = this;
	private WebView webView;
	private WebSettings webset;
	private ProgressBar pro_load;
	private ProgressDialog pd_1;// 进度条
	/**
	 * Default WebView font size; the buttons move it in steps of 2, within 12 to 24.
	 */
	private int fontSize = 16;
	private String num;
	private String api;
	private String n_api;
	private String title;
	/**
	 * Width in pixels written into every img tag; dataInit raises it to 345 when the screen is
	 * wider than 480 pixels.
	 */
	private int Image_W = 305;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_content);
		dataInit();
		viewInit();
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {
			// The detail URL has the form base/api/num, for example base/isubject_items/42 when
			// opened from the subject list.
			new NewsType(HttpInfo.getNetinfo().getUrl() + "/" + api + "/"
					+ num).start();
			pd_1.show();
		}
	}

	public void dataInit() {
		num = getIntent().getStringExtra("num");
		api = getIntent().getStringExtra("api");
		title = getIntent().getStringExtra("title");
		int scrWidth = getResources().getDisplayMetrics().widthPixels;
		if (scrWidth > 480) {
			Image_W = 345;
		}

		// Maps the article api to its comment api, and any other value leaves n_api null. A
		// missing api extra makes this call throw a NullPointerException.
		if (api.equals("inewss")) {
			n_api = "inews_comments";
		} else if (api.equals("isubject_items")) {
			n_api = "isubject_item_comments";
		}

	}

	public void viewInit() {
		pd_1 = new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在获取新闻详情...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);

		findViewById(R.id.news_content_content_btnback).setOnClickListener(
				btn_Click);
		findViewById(R.id.news_content_content_ping).setOnClickListener(
				btn_Click);
		findViewById(R.id.news_content_content_collect).setOnClickListener(
				btn_Click);
		findViewById(R.id.news_content_content_fontbig).setOnClickListener(
				btn_Click);
		findViewById(R.id.news_content_content_fontmin).setOnClickListener(
				btn_Click);
		findViewById(R.id.news_content_content_shake).setOnClickListener(
				btn_Click);
		pro_load = (ProgressBar) findViewById(R.id.news_content_progressBar_load);

		webView = (WebView) findViewById(R.id.news_content_content_webView);
		webset = webView.getSettings();
		// 设置JavaScriptEnabled属性为true
		webset.setJavaScriptEnabled(true);
		webset.setBlockNetworkImage(false);
		// Cached content is used whenever present, even if stale, and the network is used only
		// otherwise.
		webset.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webset.setDefaultFontSize(fontSize);
		webset.setAllowFileAccess(true);
		// 使得本地html源代码可以通过webview打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pro_load.setVisibility(View.GONE);// 当页面加载完成执行方法
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The bar is shown at each page start and hidden at finish, while
				// onProgressChanged below fills it from 0 to 100.
				pro_load.setVisibility(View.VISIBLE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				pro_load.setProgress(newProgress);

			}
		});
	}

	public View.OnClickListener btn_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.news_content_content_btnback:
				finish();
				overridePendingTransition(R.anim.activityanim3,
						R.anim.activityanim4);
				break;
			case R.id.news_content_content_ping:
				Intent intent = new Intent(context, News_pinglun.class);
				intent.putExtra("num", num);
				intent.putExtra("api", n_api);
				intent.putExtra("title", title);
				startActivity(intent);
				overridePendingTransition(R.anim.activityanim2,
						R.anim.activityanim1);
				break;
			case R.id.news_content_content_shake:
				StartShareApp(context, "分享", "分享",
						getString(R.string.app_shark));
				break;
			case R.id.news_content_content_collect:
				// The duplicate check is by article id, stored as num; a new row copies five
				// fields of the shared model into the provider.
				if (isReData(New_ColleInfo.getColleInfo().getNewsModel()
						.getId())) {
					Toast.makeText(context, "已在收藏夹中！", Toast.LENGTH_SHORT)
							.show();
				} else {
					ContentValues values = new ContentValues();
					values.put("descl", New_ColleInfo.getColleInfo()
							.getNewsModel().getDesc1());
					values.put("image_url", New_ColleInfo.getColleInfo()
							.getNewsModel().getImage_url());
					values.put("name", New_ColleInfo.getColleInfo()
							.getNewsModel().getName());
					values.put("num", New_ColleInfo.getColleInfo()
							.getNewsModel().getId());
					values.put("s_time", New_ColleInfo.getColleInfo()
							.getNewsModel().getS_time());
					getContentResolver().insert(ValuesData.NEWNEWS_URI, values);
					Toast.makeText(context, "收藏成功！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.news_content_content_fontbig:
				// Example: from 16, three taps give 18, 20 and 22, a fourth gives 24, and further
				// taps change nothing.
				if (fontSize < 24) {
					fontSize += 2;
					webset.setDefaultFontSize(fontSize);
				}
				break;
			case R.id.news_content_content_fontmin:
				// Shrinks in the same steps, stopping at 12.
				if (fontSize > 12) {
					fontSize -= 2;
					webset.setDefaultFontSize(fontSize);
				}
				break;

			default:
				break;
			}

		}
	};

	public void StartShareApp(Context context, String szChooserTitle,
			String title, String msg) {
		// A plain-text share intent wrapped in a chooser, so the user picks the target app; the
		// caller passes the same text as chooser title and subject.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
		context.startActivity(Intent.createChooser(intent, szChooserTitle));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void savaFile(String str, String fileName) {

		FileOutputStream fos;
		try {
			// MODE_PRIVATE replaces any existing file of that name in app-private storage. The
			// bytes use the platform default charset, and errors are only printed.
			fos = this.openFileOutput(fileName, Context.MODE_PRIVATE); // 获得FileOutputStream
			fos.write(str.getBytes());
			fos.flush();
			fos.close(); // 关闭数据流
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isReData(String num) {
		boolean isre = false;
		// Asks the provider only for the _id of rows whose num column equals the given id; any
		// match counts as already collected.
		Cursor cursor = getContentResolver().query(ValuesData.NEWNEWS_URI,
				new String[] { "_id" }, "num=?", new String[] { num }, null);
		if (cursor.getCount() > 0) {
			isre = true;
		}
		cursor.close();
		return isre;

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same exit animation as the back button, and the event is then
		// still handed to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activityanim3,
					R.anim.activityanim4);

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 把获取到的json转换成视图所需的数据
	 * */
	public void getJson(String strJson) {
		try {

			// All four keys (content, name, s_time and source) are required; a missing one throws
			// JSONException, and the handler then shows a connection failure.
			JSONObject jsons = new JSONObject(strJson);
			String str = jsons.getString("content");
			String name = jsons.getString("name");
			String s_time = jsons.getString("s_time");
			String source = jsons.getString("source");
			// The header text is HTML-escaped, while the content field is inserted as HTML as
			// received.
			String titleContent = "<div style=\"text-align:center\"><h3>"
					+ TextUtils.htmlEncode(name) + "</h3><span>"
					+ TextUtils.htmlEncode(s_time)
					+ "</span>&nbsp;&nbsp;<span> 来源:"
					+ TextUtils.htmlEncode(source)
					+ "</span></div><br/><hr style=\"border: 1px dashed #bbb;\">";
			// Example with Image_W 305: <img src="a.jpg"> becomes <img style="width:305px"
			// src="a.jpg">, so every image gets the width chosen from the screen.
			str = str.replace("<img", "<img style=\"width:" + Image_W + "px\"");
			Message msg = new Message();
			msg.what = 200;

			msg.obj = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\"\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"> <html xmlns=\"http://www.w3.org/1999/xhtml\"> <head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title></title> </head><body>"
					+ titleContent + str + "</body> </html>";
			handler.sendMessage(msg);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}

	public Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 200:
				// With a null base URL the page loads as about:blank, so relative links in the
				// content do not resolve against the server.
				webset.setDefaultTextEncodingName("UTF-8");
				webView.loadDataWithBaseURL(null, msg.obj.toString(),
						"text/html", "utf-8", null);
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

			default:
				break;
			}

			// Runs for every message, closing the dialog shown in onCreate.
			pd_1.cancel();

		};

	};

	/**
	 * 获取新闻详情的请求线程类
	 * */
	public class NewsType extends Thread {

		private String url;

		public NewsType(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				// Runs off the main thread; getJson and the error branches only post to handler,
				// and any exception becomes message -1.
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

}
