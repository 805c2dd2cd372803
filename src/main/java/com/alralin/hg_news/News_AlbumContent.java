/*
 * Shows one subject's item list. It reads the subject id, title and cover image URL from the
 * launching Intent, then fetches pages of items over HTTP on a NewsContent worker thread. getJson
 * parses each response and posts the items to handler, which runs on the main thread: state 0
 * (first load or pull-down refresh) replaces the rows, and state 1 (load more) appends to them.
 * The isUpdata flag and the page counter are shared by these paths. Tapping an item stores its
 * model in New_ColleInfo and opens News_Content with api isubject_items.
 */
package com.alralin.hg_news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralin.hg_news.adapter.New_NewslistAdapter;
import com.alralin.hg_news.model.New_NewsModel;
import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.R;
import com.alralin.wxhg.custom.XListView;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;
import com.alralin.wxhg.single.New_ColleInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News_AlbumContent extends Activity {

	private Context context = this;
	private ProgressDialog pd_1;// 进度条
	private TextView tv_title;
	private ImageView iv_img;
	private XListView xlistView;
	private New_NewslistAdapter newsAdapter;
	private ArrayList<New_NewsModel> listData;
	/**
	 * True while a request is in flight; onRefresh and onLoadMore do nothing while it is set, so
	 * only one NewsContent thread runs at a time.
	 */
	private boolean isUpdata;// 判断数据是否是在加载状态
	private String num;
	private String title;
	private String image_url;
	/**
	 * Next page to request, starting at 1; getJson raises it after each non-empty response and
	 * onRefresh resets it to 1.
	 */
	private int page = 1;
	private int per_page = 12;
	private DisplayImageOptions options;// DisplayImageOption是用于设置图片显示的类
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_album_content);
		dataInit();
		viewInit();
		// With no active network only a toast is shown, the flag stays false and the progress
		// dialog is never opened.
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {
			isUpdata = true;
			new NewsContent(HttpInfo.getNetinfo().getUrl()
					+ "/isubject_items?t_id=" + num + "&page=" + page
					+ "&per_page=" + per_page, 0).start();
			pd_1.show();
		}
	}

	public void dataInit() {
		num = getIntent().getStringExtra("num");
		title = getIntent().getStringExtra("title");
		image_url = getIntent().getStringExtra("image_url");
		listData = new ArrayList<New_NewsModel>();
		imageLoader = ImageLoader.getInstance();
		// The same default drawable shows while loading, for an empty URI and on failure; RGB_565
		// uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.news_subject_default)
				.showImageForEmptyUri(R.drawable.news_subject_default)
				.showImageOnFail(R.drawable.news_subject_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	public void viewInit() {
		findViewById(R.id.news_album_content_btnback).setOnClickListener(
				onClick);
		tv_title = (TextView) findViewById(R.id.news_album_content_name);
		tv_title.setText(title);
		iv_img = (ImageView) findViewById(R.id.news_album_content_ico);
		imageLoader.displayImage(image_url, iv_img, options);
		pd_1 = new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在获取专题列表...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);

		xlistView = (XListView) findViewById(R.id.news_album_content_listview);
		xlistView.setOnItemClickListener(onitem);
		xlistView.setXListViewListener(xListViewListener);
		xlistView.setPullLoadEnable(true);
		// The adapter is attached to the list only by handler, once the first state-0 result
		// arrives.
		newsAdapter = new New_NewslistAdapter(context, listData);
	}

	public AdapterView.OnItemClickListener onitem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions are shifted down by one, so the row at position 1 maps to listData index
			// 0. The chosen model is also kept in New_ColleInfo for the collect button of
			// News_Content.
			New_ColleInfo.getColleInfo()
					.setNewsModel(listData.get(position - 1));
			Intent intent = new Intent(context, News_Content.class);
			intent.putExtra("num", listData.get(position - 1).getId());
			intent.putExtra("title", listData.get(position - 1).getName());
			intent.putExtra("api", "isubject_items");
			startActivity(intent);
			overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);

		}
	};

	public XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {// 下拉刷新数据
			if (!isUpdata) {
				// Refresh restarts from page 1 and uses state 0, so the handler replaces the
				// current rows.
				page = 1;
				if (RequestByHttpPost.getActiveNetwork(context) == null) {
					Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT)
							.show();
				} else {
					isUpdata = true;
					new NewsContent(HttpInfo.getNetinfo().getUrl()
							+ "/isubject_items?t_id=" + num + "&page=" + page
							+ "&per_page=" + per_page, 0).start();
				}
			}
		}

		@Override
		public void onLoadMore() {// 加载更多
			if (!isUpdata) {
				if (RequestByHttpPost.getActiveNetwork(context) == null) {
					Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT)
							.show();

				} else {
					isUpdata = true;
					// Requests the current value of page, which already points past the last
					// non-empty page; state 1 makes the handler append instead of replace.
					new NewsContent(HttpInfo.getNetinfo().getUrl()
							+ "/isubject_items?t_id=" + num + "&page=" + page
							+ "&per_page=" + per_page, 1).start();
				}
			}
		}
	};

	public View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.news_album_content_btnback:
				finish();
				overridePendingTransition(R.anim.activityanim3,
						R.anim.activityanim4);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activityanim3,
					R.anim.activityanim4);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 停止更新数据
	 * */
	public void endListUpData() {
		// Called after every handled message, so both list indicators stop and isUpdata returns to
		// false whether the request succeeded or failed.
		xlistView.stopLoadMore();
		xlistView.stopRefresh();
		xlistView.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss",
				new Date()).toString());
		isUpdata = false;
	}

	/**
	 * 把获取到的json转换成视图所需的数据
	 * */
	public void getJson(String strJson, int state) {
		// Runs on the NewsContent worker thread, so it only builds a new list and hands it to
		// handler rather than touching listData or the views.
		try {
			ArrayList<New_NewsModel> list = new ArrayList<New_NewsModel>();
			JSONArray jsonArr = new JSONArray(strJson);
			// Example: page 1 returns 12 items, so page becomes 2 for the next load more. An empty
			// array leaves page unchanged, so the next load more asks for the same page again.
			if (jsonArr.length() > 0) {
				page++;
			}
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject json = jsonArr.getJSONObject(i);
				New_NewsModel model = new New_NewsModel();
				model.setDesc1(json.getString("desc1"));
				model.setId(json.getString("id"));
				model.setImage_url(json.getString("image_url"));
				model.setName(json.getString("name"));
				model.setS_time(json.getString("s_time"));
				list.add(model);
			}
			// 数据交给主线程加入到listData中
			Message msg = new Message();
			// 200 carries the parsed list, with arg1 as the state; the handler uses -1 for a parse
			// or connection failure and 100 for a non-200 server result.
			msg.what = 200;
			msg.arg1 = state;
			msg.obj = list;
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
				// State 0 clears the old rows before adding, so a refresh that returns an empty
				// array leaves the list empty.
				if (msg.arg1 == 0) {
					listData.clear();
				}
				listData.addAll((ArrayList<New_NewsModel>) msg.obj);
				if (msg.arg1 == 0) {
					// State 0 sets the adapter again, while state 1 only notifies the existing
					// adapter of the appended rows.
					xlistView.setAdapter(newsAdapter);
				} else {
					newsAdapter.notifyDataSetChanged();
				}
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
			endListUpData();
			pd_1.cancel();

		};

	};

	/**
	 * 获取专题列表的请求线程类
	 * */
	public class NewsContent extends Thread {

		private String url;
		private int state;

		/**
		 * 
		 * @param url
		 *            请求地址
		 * @param state
		 *            0为刷新操作，1为加载更多
		 */
		public NewsContent(String url, int state) {
			this.url = url;
			this.state = state;

		}

		@Override
		public void run() {
			try {
				// Any exception from the request is reported as -1, including one thrown inside
				// getJson other than JSONException, so the flag and the dialog are still reset.
				HttpResultModel model = RequestByHttpPost.doGet(url);
				if (model.getResultCode() == 200) {
					getJson(model.getData(), state);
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
