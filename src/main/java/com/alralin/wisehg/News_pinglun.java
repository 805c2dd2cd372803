/*
 * Shows a paged list of comments for the item whose id comes in the "num" intent extra, and a
 * sliding panel listing the replies to a tapped comment. Worker threads (NewsType for GET loads,
 * NewsPing for posting) do the HTTP calls, parse the JSON, fill in user nicknames and logos with a
 * second request, and report back to the UI-thread handler by message code: 200 and 300 carry a
 * main or reply page, 201 means a post succeeded, 100 is a non-200 reply and -1 an exception. The
 * shared field pid decides the context: 0 means top-level comments, otherwise the id of the
 * comment whose replies are open. The page counters advance inside the parsers, and the isUpdata
 * flags keep a list from starting a second load before the first reports back. Back, by key or
 * button, first closes the reply panel and resets pid to 0, and only then finishes the activity.
 */
package com.alralin.wisehg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wxhg.adapter.New_PinglunListAdapter;
import com.alralin.wxhg.custom.XListView;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.model.New_PingModel;
import com.alralin.wxhg.single.HttpInfo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News_pinglun extends Activity {
	/**
	 * xlistView shows top-level comments; xListView_child lives inside the liner panel and shows
	 * replies to the comment with id pid.
	 */
	private XListView xlistView, xListView_child;
	private ArrayList<New_PingModel> listData;
	private ArrayList<New_PingModel> listData_child;
	private New_PinglunListAdapter listAdapter;
	private New_PinglunListAdapter listAdapter_child;
	private Context context = News_pinglun.this;
	/**
	 * num is sent as d_id on every request; pid is sent as p_id and is 0 whenever the reply panel
	 * is closed.
	 */
	private String num = "";
	private String title = "", pingApi = "";
	/**
	 * Next page to request. The parsers add one only when the returned array is non-empty, so
	 * loading more after an empty page asks for the same page again. For example, page starts at 1
	 * and becomes 2 after a 20-row response.
	 */
	private int page = 1, page_child = 1;
	private int per_page = 20, per_page_chld = 20, pid = 0;
	private ProgressDialog pd_1;
	private TextView tv_title, tv_child_title, tv_child_content, tv_child_date;
	private EditText eidt_text;
	private LinearLayout liner;

	/**
	 * Set when a main or reply load starts; endListUpData and endListUpData_child clear them.
	 */
	private boolean isUpdata = false, isUpdata_Child = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_pinglun);
		dataInit();
		viewInit();
		// With no active network the spinner is never shown and nothing is loaded; a pull to
		// refresh can retry later.
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {
			isUpdata = true;
			// Builds base + "/" + api + "?d_id=<num>&p_id=0&page=1&per_page=20"; type 0 sends the
			// result to getJson, and state 0 makes the handler replace the rows.
			new NewsType(HttpInfo.getNetinfo().getUrl() + "/" + pingApi + "?d_id=" + num + "&p_id=" + pid + "&page="
					+ page + "&per_page=" + per_page, 0, 0).start();
			pd_1.show();
		}
	}

	/**
	 * Must run before viewInit, which shows the title read here, and before any load, because the
	 * handler adds rows to these lists and binds these adapters.
	 */
	public void dataInit() {
		num = this.getIntent().getStringExtra("num");
		title = this.getIntent().getStringExtra("title");
		pingApi = this.getIntent().getStringExtra("api");
		listData = new ArrayList<New_PingModel>();
		listData_child = new ArrayList<New_PingModel>();
		listAdapter = new New_PinglunListAdapter(context, listData);
		listAdapter_child = new New_PinglunListAdapter(context, listData_child);
	}

	public void viewInit() {
		xlistView = (XListView) findViewById(R.id.xlistview_newspinglu_child);
		xlistView.setXListViewListener(xListViewListener);
		xlistView.setPullLoadEnable(true);
		xlistView.setOnItemClickListener(onitemClick);
		xListView_child = (XListView) findViewById(R.id.xlistview_newspinglu_child_child);
		xListView_child.setXListViewListener(xListViewListener_child);
		xListView_child.setPullLoadEnable(true);
		// Rows in the reply list react to no taps, so replies open only one level deep.
		xListView_child.setOnItemClickListener(null);
		pd_1 = new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在获取评论列表..");
		pd_1.setCanceledOnTouchOutside(false); // 设置在点击Dialog外是否取消Dialog进度条
		// The spinner cannot be dismissed by the user; it closes only through pd_1.cancel() in the
		// handler, after message 200, 300, 100 or -1.
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
		tv_title = (TextView) findViewById(R.id.news_pinglu_titile);
		tv_title.setText(title);
		findViewById(R.id.news_pinglu_content_btnback).setOnClickListener(btn_Click);
		findViewById(R.id.news_pinglu_content_send).setOnClickListener(btn_Click);
		eidt_text = (EditText) findViewById(R.id.news_pinglu_content_edit);
		liner = (LinearLayout) findViewById(R.id.news_ping_result_layout);
		tv_child_title = (TextView) findViewById(R.id.pinglun_result_username);
		tv_child_content = (TextView) findViewById(R.id.pinglun_result_content);
		tv_child_date = (TextView) findViewById(R.id.pinglun_result_date);
	}

	public View.OnClickListener btn_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.news_pinglu_content_btnback:
				// With the reply panel open, this drops the reply state and slides the panel out
				// to the right by the screen width over 180 ms; otherwise it closes the activity
				// with a custom transition. onKeyDown repeats this logic for the back key.
				if (liner.getVisibility() == View.VISIBLE) {
					pid = 0;
					page_child = 1;
					listData_child.clear();
					listAdapter_child.notifyDataSetChanged();
					TranslateAnimation tran = new TranslateAnimation(0, getResources().getDisplayMetrics().widthPixels,
							0, 0);
					tran.setDuration(180);
					liner.setAnimation(tran);
					liner.setVisibility(View.GONE);
				} else {
					News_pinglun.this.finish();
					News_pinglun.this.overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
				}
				break;
			case R.id.news_pinglu_content_send:
				// Empty text sends nothing; text made only of spaces is still posted.
				if (!eidt_text.getText().toString().equals("")) {
					deleFouc();
					try {
						JSONObject json = new JSONObject();
						json.put("d_id", num);
						// With pid 0 the post is a top-level comment; otherwise it is a reply to
						// the comment open in the panel.
						json.put("p_id", pid);
						json.put("content", eidt_text.getText().toString());
						// Posts the JSON body to the API path with no query string; success comes
						// back as message 201.
						new NewsPing(HttpInfo.getNetinfo().getUrl() + "/" + pingApi, json).start();
						pd_1.setMessage("正在提交评论...");
						pd_1.show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}

	};

	/**
	 * Returns true when the package manager knows the package (GET_UNINSTALLED_PACKAGES also
	 * matches packages that were uninstalled but kept their data), and false for a null or empty
	 * name or a NameNotFoundException.
	 */
	public boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Stops the header and footer spinners and stamps the refresh time; "hh" is a 12-hour clock,
	 * so 14:05 shows as 02:05. Clearing isUpdata_Child lets the reply list load again.
	 */
	public void endListUpData_child() {
		xListView_child.stopLoadMore();
		xListView_child.stopRefresh();
		xListView_child.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString());
		isUpdata_Child = false;
	}

	public void endListUpData() {
		xlistView.stopLoadMore();
		xlistView.stopRefresh();
		xlistView.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString());
		isUpdata = false;
	}

	/**
	 * Hides the cursor and the soft keyboard before a post is sent.
	 */
	public void deleFouc() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		eidt_text.setCursorVisible(false);
		imm.hideSoftInputFromWindow(eidt_text.getWindowToken(), 0);
	}

	/**
	 * Created when the activity is built on the main thread, so handleMessage runs on the main
	 * looper; the worker threads only send messages to it.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				// A refresh or first load (arg1 0) drops the old rows before adding the new page.
				if (msg.arg1 == 0)
					listData.clear();
				// obj is the ArrayList that getJson builds for message 200.
				listData.addAll((ArrayList<New_PingModel>) msg.obj);
				if (msg.arg1 == 0) {
					// Binding the adapter again after a replace resets the list view; an append
					// only notifies the adapter already bound.
					xlistView.setAdapter(listAdapter);
				} else {

					listAdapter.notifyDataSetChanged();
				}
				endListUpData();
				pd_1.cancel();
				break;
			// Same steps as 200, but for the reply list filled by getJson_child.
			case 300:
				if (msg.arg1 == 0)
					listData_child.clear();
				listData_child.addAll((ArrayList<New_PingModel>) msg.obj);
				if (msg.arg1 == 0) {
					xListView_child.setAdapter(listAdapter_child);
				} else {

					listAdapter_child.notifyDataSetChanged();
				}
				endListUpData_child();
				pd_1.cancel();
				break;
			case -1:
				Toast.makeText(context, "连接失败!", Toast.LENGTH_SHORT).show();
				// A failed load ends, so both lists take refresh and load-more again.
				endListUpData();
				endListUpData_child();
				pd_1.cancel();
				break;
			// Any non-200 answer from a load or a post ends up here. Code 401 opens LoginActivity,
			// and any other code shows the server's data after unicodeToUtf8 converts it.
			case 100:
				HttpResultModel model = (HttpResultModel) msg.obj;
				if (model.getResultCode() == 401) {
					Toast.makeText(context, "请先登陆！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(context, "操作失败:" + Alralin_CodeChange.unicodeToUtf8(model.getData()), Toast.LENGTH_SHORT)
							.show();
				}
				endListUpData();
				endListUpData_child();
				pd_1.cancel();
				break;
			// Reached only after NewsPing gets a 200 answer; the list the new comment belongs to
			// is reloaded from its first page.
			case 201:
				eidt_text.setText("");
				// A reply resets the reply list's page counter, a top-level comment the main list's.
				if (pid == 0)
					page = 1;
				else
					page_child = 1;
				if (RequestByHttpPost.getActiveNetwork(context) == null) {
					Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
				} else {
					// reply to a comment refreshes the child list, otherwise the main list
					int is_update = 0;
					if(pid!=0)
						is_update = 1;
					// is_update is the type argument, so 1 routes the parse to getJson_child;
					// state 0 makes the handler replace the rows.
					new NewsType(HttpInfo.getNetinfo().getUrl() + "/" + pingApi + "?d_id=" + num + "&p_id=" + pid
							+ "&page=" + (pid == 0 ? page : page_child) + "&per_page=" + per_page, is_update, 0).start();
					Log.i("获取评论列表URL：", HttpInfo.getNetinfo().getUrl() + "/" + pingApi + "?d_id=" + num + "&p_id=" + pid
							+ "&page=" + (pid == 0 ? page : page_child) + "&per_page=" + per_page);
					pd_1.setMessage("正在刷新评论列表...");
					pd_1.show();
					// The old rows are cleared right after the reload starts; the handler then
					// refills them when the response arrives.
					if(pid==0)
						listData.clear();
					else
						listData_child.clear();
				}
				break;
			}
		}

	};
	/**
	 * Opens the reply panel for the tapped top-level comment and loads its first page of replies.
	 */
	public AdapterView.OnItemClickListener onitemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
			// Taps are ignored while the panel is already open, so pid cannot change under an open
			// panel.
			if (liner.getVisibility() == View.GONE) {
				// list positions are shifted by one for the XListView header
				pid = Integer.parseInt(listData.get(position - 1).getId());
				if (RequestByHttpPost.getActiveNetwork(context) == null) {
					Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
				} else {
					isUpdata_Child = true;
					page_child = 1;
					new NewsType(HttpInfo.getNetinfo().getUrl() + "/" + pingApi + "?d_id=" + num + "&p_id=" + pid
							+ "&page=" + page_child + "&per_page=" + per_page_chld, 1, 0).start();
					pd_1.show();
				}
				// The panel header is filled from the tapped comment and the panel opens even when
				// the network check fails.
				tv_child_title.setText(listData.get(position - 1).getName());
				tv_child_date.setText(listData.get(position - 1).getS_time());
				tv_child_content.setText(listData.get(position - 1).getContent());
				// Slides in from the right: x goes from the screen width to 0 over 180 ms.
				TranslateAnimation tran = new TranslateAnimation(getResources().getDisplayMetrics().widthPixels, 0, 0,
						0);
				tran.setDuration(180);
				liner.setAnimation(tran);
				liner.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Pull actions on the reply list; both always request with the current pid and per_page_chld.
	 */
	public XListView.IXListViewListener xListViewListener_child = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// isUpdata_Child blocks a second reply load from starting while one is running. It is
			// cleared in endListUpData_child, which runs when message 300, 100 or -1 arrives.
			if (!isUpdata_Child) {
				// A refresh resets to page 1 even if the network check then fails; state 0 makes
				// the handler replace the reply rows.
				page_child = 1;
				if (RequestByHttpPost.getActiveNetwork(context) == null) {
					Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
				} else {
					isUpdata_Child = true;

					new NewsType(HttpInfo.getNetinfo().getUrl() + "/" + pingApi + "?d_id=" + num + "&p_id=" + pid
							+ "&page=" + page_child + "&per_page=" + per_page_chld, 1, 0).start();
				}
			}
		}

		@Override
		public void onLoadMore() {
			// Load more asks for the page_child value left by the last non-empty parse; state 1
			// appends.
			if (!isUpdata_Child) {
				if (RequestByHttpPost.getActiveNetwork(context) == null) {
					Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
				} else {
					isUpdata_Child = true;
					new NewsType(HttpInfo.getNetinfo().getUrl() + "/" + pingApi + "?d_id=" + num + "&p_id=" + pid
							+ "&page=" + page_child + "&per_page=" + per_page_chld, 1, 1).start();
				}
			}
		}
	};
	/**
	 * Pull actions on the main list; pid is 0 here as long as the reply panel is closed.
	 */
	public XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			if (!isUpdata) {
				page = 1;
				if (RequestByHttpPost.getActiveNetwork(context) == null) {
					Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
				} else {
					isUpdata = true;

					new NewsType(HttpInfo.getNetinfo().getUrl() + "/" + pingApi + "?d_id=" + num + "&p_id=" + pid
							+ "&page=" + page + "&per_page=" + per_page, 0, 0).start();
				}
			}
		}

		@Override
		public void onLoadMore() {
			if (!isUpdata) {
				if (RequestByHttpPost.getActiveNetwork(context) == null) {
					Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
				} else {
					isUpdata = true;
					new NewsType(HttpInfo.getNetinfo().getUrl() + "/" + pingApi + "?d_id=" + num + "&p_id=" + pid
							+ "&page=" + page + "&per_page=" + per_page, 0, 1).start();
				}
			}
		}
	};

	/** Loads a comment page; type 0 fills the main list, otherwise the reply list. */
	public class NewsType extends Thread {
		/**
		 * state 0 replaces the target list and 1 appends to it; url already holds the full query.
		 */
		private String url;
		private int state;
		private int type;

		/**
		 * The argument order is (url, type, state), while the fields are declared in a different
		 * order.
		 */
		public NewsType(String url, int type, int state) {
			this.url = url;
			this.type = type;
			this.state = state;
		}

		@Override
		public void run() {
			try {
				// A 200 answer is passed to a parser, which posts 200, 300 or -1 itself; any other
				// code sends message 100 carrying the model; an exception sends -1.
				HttpResultModel model = RequestByHttpPost.doGet(url);
				if (model.getResultCode() == 200) {
					if (type == 0)
						getJson(model.getData(), state);
					else
						getJson_child(model.getData(), state);
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = model;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * Posts one comment or reply in the background and reports 201 on success, 100 with the model
	 * on any other code, and -1 on an exception.
	 */
	public class NewsPing extends Thread {
		private String url;
		private JSONObject jsons;

		public NewsPing(String url, JSONObject jsons) {
			this.url = url;
			this.jsons = jsons;
		}

		@Override
		public void run() {
			try {
				HttpResultModel model = RequestByHttpPost.doPost(jsons, url);
				if (model.getResultCode() == 200) {
					handler.sendEmptyMessage(201);
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = model;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			}
		}

	}

	/**
	 * Same steps as getJson, but it advances page_child and posts message 300 for the reply list.
	 */
	public void getJson_child(String strJson, int state) {
		try {
			ArrayList<New_PingModel> list = new ArrayList<New_PingModel>();
			JSONArray jsonArr = new JSONArray(strJson);
			// Runs before the rows are parsed, so a JSONException on a later row leaves page_child
			// advanced while the whole page is dropped.
			if (jsonArr.length() > 0) {
				page_child++;

			}
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsons = jsonArr.getJSONObject(i);
				New_PingModel model = new New_PingModel();
				model.setContent(jsons.getString("content"));
				model.setD_id(jsons.getString("d_id"));
				model.setId(jsons.getString("id"));
				model.setS_time(jsons.getString("s_time"));
				model.setU_id(jsons.getString("u_id"));
				list.add(model);
			}
			if (list.size() > 0) {
				// Joins the user ids of all rows with commas; rows by users 7, 9 and 7 give
				// "7,9,7", with repeats kept.
				StringBuilder str_uid = new StringBuilder();
				for (int i = 0; i < list.size(); i++) {
					str_uid.append(list.get(i).getU_id());
					if (i < list.size() - 1)
						str_uid.append(",");

				}
				// A second, blocking GET on this worker thread fetches the id, nickname and
				// logo_url of those users.
				HttpResultModel model = RequestByHttpPost
						.doGet(HttpInfo.getNetinfo().getUrl() + "/multi/" + str_uid.toString() + "?fields="
								+ "id,nickname,logo_url");
				// If this lookup gives a non-200 code, the rows are still posted, just without a
				// name or image URL.
				if (model.getResultCode() == 200) {
					JSONArray jsonArrs = new JSONArray(model.getData());
					for (int j = 0; j < jsonArrs.length(); j++) {
						JSONObject jsonss = jsonArrs.getJSONObject(j);
						String uid = jsonss.getString("id");
						// Each returned profile is applied to every row with the same u_id, so all
						// of one user's replies get the same name.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getU_id().equals(uid)) {
								list.get(i).setName(jsonss.getString("nickname"));
								list.get(i).setImg_url(jsonss.getString("logo_url"));
							}
						}
					}
				}
			}
			Message msg = new Message();
			msg.what = 300;
			msg.arg1 = state;
			msg.obj = list;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		} catch (Exception e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the NewsType worker thread, so it may block on the second request; the UI is only
	 * touched through handler message 200, with arg1 carrying state and obj the new page. State 0
	 * replaces the main list, and any other state appends to it.
	 */
	public void getJson(String strJson, int state) {
		try {
			ArrayList<New_PingModel> list = new ArrayList<New_PingModel>();
			JSONArray jsonArr = new JSONArray(strJson);
			// Runs on the worker thread; page only moves on when at least one row came back.
			if (jsonArr.length() > 0) {
				page++;

			}
			// Each row must have content, d_id, id, s_time and u_id; if any is missing, getString
			// throws and the page becomes message -1.
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsons = jsonArr.getJSONObject(i);
				New_PingModel model = new New_PingModel();
				model.setContent(jsons.getString("content"));
				model.setD_id(jsons.getString("d_id"));
				model.setId(jsons.getString("id"));
				model.setS_time(jsons.getString("s_time"));
				model.setU_id(jsons.getString("u_id"));
				list.add(model);
			}
			// With no rows, the profile lookup is skipped and an empty list is still posted, so
			// the loading state still ends.
			if (list.size() > 0) {
				StringBuilder str_uid = new StringBuilder();
				for (int i = 0; i < list.size(); i++) {
					str_uid.append(list.get(i).getU_id());
					if (i < list.size() - 1)
						str_uid.append(",");

				}
				HttpResultModel model = RequestByHttpPost
						.doGet(HttpInfo.getNetinfo().getUrl() + "/multi/" + str_uid.toString() + "?fields="
								+ "id,nickname,logo_url");
				if (model.getResultCode() == 200) {
					JSONArray jsonArrs = new JSONArray(model.getData());
					for (int j = 0; j < jsonArrs.length(); j++) {
						JSONObject jsonss = jsonArrs.getJSONObject(j);
						String uid = jsonss.getString("id");
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getU_id().equals(uid)) {
								list.get(i).setName(jsonss.getString("nickname"));
								list.get(i).setImg_url(jsonss.getString("logo_url"));
							}
						}
					}
				}
			}
			// The new page goes to the handler, which adds it to the main list on the UI thread.
			Message msg = new Message();
			msg.what = 200;
			msg.arg1 = state;
			msg.obj = list;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		} catch (Exception e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}

	/**
	 * Plain holder of an id and a name as strings; toString gives, for example, "info [id=3,
	 * name=abc]".
	 */
	public class PingInfoIdModel {
		private String id, name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return "info [id=" + id + ", name=" + name + "]";
		}
	}

	/**
	 * The back key follows the same two-step close as the back button and returns true, so the
	 * default back handling never runs; any other key goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (liner.getVisibility() == View.VISIBLE) {
				pid = 0;
				page_child = 1;
				listData_child.clear();
				listAdapter_child.notifyDataSetChanged();
				TranslateAnimation tran = new TranslateAnimation(0, getResources().getDisplayMetrics().widthPixels, 0,
						0);
				tran.setDuration(180);
				liner.setAnimation(tran);
				liner.setVisibility(View.GONE);
			} else {
				News_pinglun.this.finish();
				News_pinglun.this.overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Does nothing beyond the base class; a worker thread still running can post to the handler
	 * after this.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
