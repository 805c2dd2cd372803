/*
 * Shows one parent comment, whose icon, name, date and text arrive as Intent extras, above a paged
 * list of its replies, and lets the user post a reply to it. Loading runs on worker threads:
 * GovComments fetches a page, getJsonCommenChild parses it, and getCommentUserInfo fills in
 * nicknames with one batched request before the rows reach the handler, which owns listData_Child
 * and the adapter. page_Child and isUpdata_Child are shared by the pull listener, the threads and
 * the handler. A refresh resets the page to 1, each nonempty page advances it, and isUpdata_Child
 * blocks overlapping loads until endListUpData2 clears it after every handled message. A
 * successful post through NewsPing makes the handler reload from page 1.
 */
package com.alralin.hg_gov;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralin.hg_gov.adapter.Gov_Comment_Child_ListAdapter;
import com.alralin.hg_gov.model.Gov_Comment_Model;
import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.LoginActivity;
import com.alralin.wisehg.R;
import com.alralin.wxhg.custom.XListView;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地便民消息评论的子评论页
 */
public class Gov_Comment_Chlid_Activity extends Activity {
	private XListView xlistView_Child;// 子评论listview
	private EditText et_text; // 输入栏
	private ImageView iv_icon;
	private TextView tv_content, tv_date, tv_name;
	private Context context = this;
	private String str_icon, str_name, str_date, str_pid, str_did, str_content;// 评论人的图片，姓名，时间，主题ID（p_id在它父类中是d_id）
	private Gov_Comment_Child_ListAdapter listAdapter_Child;
	private ArrayList<Gov_Comment_Model> listData_Child;
	private ImageLoader imageLoader;// 图片显示
	private DisplayImageOptions options;// 图片显示设置
	/**
	 * Next page to request. It starts at 1, upDataChild resets it, and it advances only when a
	 * returned page is nonempty, so an empty page makes the next load-more ask for the same page
	 * again.
	 */
	private int page_Child = 1;
	private int per_Page = 10;
	private ProgressDialog pd_1;
	/**
	 * Set when a request starts and cleared in endListUpData2; while it is true the pull listener
	 * ignores refresh and load-more gestures.
	 */
	private boolean isUpdata_Child; // 判断是否在更新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gov_comment_child);
		// 初始化数据
		dataInit();
		// 初始化界面
		viewInit();

	}

	/**
	 * Must run before viewInit, which reads imageLoader, options and the str_* fields set here.
	 */
	public void dataInit() {
		Intent intentfg = getIntent();
		if (intentfg != null) {
			str_icon = intentfg.getStringExtra("icon");
			str_name = intentfg.getStringExtra("name");
			str_date = intentfg.getStringExtra("date");
			str_pid = intentfg.getStringExtra("p_id");
			str_did = intentfg.getStringExtra("d_id");
			str_content = intentfg.getStringExtra("content");
		}
		//初始化图片显示对象
		imageLoader = ImageLoader.getInstance();
		//初始化图片显示设置属性
		//设置下载图片的属性：空图片，如果图片加载不成功显示什么，是否加载本地缓存，是否加载缓存磁盘，图片格式,格式设置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img19)
				.showImageForEmptyUri(R.drawable.img19)
				.showImageOnFail(R.drawable.img19).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// The adapter is only attached to the list view when a state-0 result reaches the handler.
		listData_Child = new ArrayList<Gov_Comment_Model>();
		listAdapter_Child = new Gov_Comment_Child_ListAdapter(context,
				listData_Child);
		pd_1 = new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在获取评论回复...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
		// The dialog cannot be cancelled by the user, so every outcome of the first load has to
		// cancel it.
		pd_1.show();
		// With no network this only shows a toast and cancels pd_1.
		upDataChild();
	}

	public void viewInit() {
		findViewById(R.id.govgov_comment_child_btnback).setOnClickListener(
				on_Click);
		findViewById(R.id.govgov_comment_child_content_send).setOnClickListener(
				on_Click);
		et_text = (EditText) findViewById(R.id.govgov_comment_child_content_edit);

		// 图标显示，参数：图片地址，显示对象，图片显示设置
		iv_icon = (ImageView) findViewById(R.id.govgov_comment_child_icon);
		// A null or empty str_icon shows img19, as set in options.
		imageLoader.displayImage(str_icon, iv_icon, options);
		tv_content = (TextView) findViewById(R.id.govgov_comment_child__content_content);
		tv_content.setText(str_content);
		tv_date = (TextView) findViewById(R.id.govgov_comment_child_date);
		tv_date.setText(str_date);
		tv_name = (TextView) findViewById(R.id.govgov_comment_child_username);
		tv_name.setText(str_name);

		xlistView_Child = (XListView) findViewById(R.id.govgov_comment_child_listview);
		xlistView_Child.setXListViewListener(xListViewListener_child);
		// Enables the pull-up gesture that calls onLoadMore.
		xlistView_Child.setPullLoadEnable(true);
		xlistView_Child.setOnItemClickListener(null);

	}

	// 点击事件监听
	public View.OnClickListener on_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.govgov_comment_child_btnback:
				Gov_Comment_Chlid_Activity.this.finish();
				Gov_Comment_Chlid_Activity.this.overridePendingTransition(
						R.anim.activityanim3, R.anim.activityanim4);
				break;
			case R.id.govgov_comment_child_content_send:
				// Empty input is ignored silently; whitespace-only text is still sent.
				if (!et_text.getText().toString().equals("")) {
					deleFouc();
					try {
						JSONObject joi = new JSONObject();
						joi.put("d_id", str_did);
						joi.put("p_id", str_pid);
						// The reply is prefixed with the parent author's name, e.g. name "Tom" and
						// text "ok" gives "@Tom: ok".
						joi.put("content", "@" + str_name + ": "
								+ et_text.getText().toString());
						new NewsPing(HttpInfo.getNetinfo().getUrl()
								+ "/gov_comments", joi).start();
						// The handler cancels this dialog on codes -1 and 100, and shows it again
						// with a new message on 201 while the list reloads.
						pd_1.show();
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
				break;

			default:
				break;
			}

		}
	};

	// 删除输入框焦点，并隐藏软键盘
	public void deleFouc() {
		InputMethodManager InM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		et_text.setCursorVisible(false);
		InM.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 重新编写返回键方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back key leaves the screen with the same animation as the back button.
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 刷新数据
	public void upDataChild() {
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
			pd_1.cancel();
		} else {
			isUpdata_Child = true;
			// Starting again from page 1 with state 0 makes the handler replace the list instead
			// of appending to it.
			page_Child = 1;
			// With page 1 and per_Page 10 the query ends "&page=1&per_page=10".
			new GovComments(HttpInfo.getNetinfo().getUrl()
					+ "/gov_child_comments?d_id=" + str_did + "&p_id=" + str_pid
					+ "&page=" + page_Child + "&per_page=" + per_Page, 0)
					.start();
		}
	}

	// 增加数据
	public void addDataChild() {
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
			endListUpData2();
		} else {
			isUpdata_Child = true;
			// State 1 appends; page_Child already holds the page after the last nonempty one.
			new GovComments(HttpInfo.getNetinfo().getUrl()
					+ "/gov_child_comments?d_id=" + str_did + "&p_id=" + str_pid
					+ "&page=" + page_Child + "&per_page=" + per_Page, 1)
					.start();
		}
	}

	// 结束更新数据
	public void endListUpData2() {

		// Both indicators are stopped because this cannot tell whether a refresh or a load-more
		// started the request.
		xlistView_Child.stopLoadMore();
		xlistView_Child.stopRefresh();
		xlistView_Child.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss",
				new Date()).toString());

		isUpdata_Child = false;
	}

	// 解析子评论Json
	public void getJsonCommenChild(String strJson, int state) {
		// Runs on the GovComments worker thread, not on the main thread.
		ArrayList<Gov_Comment_Model> arr_temp = new ArrayList<Gov_Comment_Model>();

		JSONArray json_array;
		try {
			json_array = new JSONArray(strJson);
			// For example, after page 1 returns 10 rows page_Child becomes 2, while an empty array
			// leaves it unchanged.
			if (json_array.length() > 0) {
				page_Child++;
			}

			for (int i = 0; i < json_array.length(); i++) {
				JSONObject json_e = json_array.getJSONObject(i);
				Gov_Comment_Model gov_comment_content = new Gov_Comment_Model();
				// getString throws when a key is missing, which drops the whole page and posts -1
				// instead.
				gov_comment_content.setContent(json_e.getString("content"));
				gov_comment_content.setD_id(json_e.getString("d_id"));
				gov_comment_content.setId(json_e.getString("id"));
				gov_comment_content.setS_time(json_e.getString("s_time"));
				gov_comment_content.setU_id(json_e.getString("u_id"));
				arr_temp.add(gov_comment_content);
			}
			// Blocking network call that sets userName on the rows in place before they are handed
			// to the handler.
			getCommentUserInfo(arr_temp);

			// listData_Child is the adapter's backing list, so the rows go to the handler, which
			// changes it on the main thread.
			Message msg_temp = new Message();
			msg_temp.what = 200;
			// arg1 carries the state, so the handler knows whether to clear the list first.
			msg_temp.arg1 = state;
			msg_temp.obj = arr_temp;
			handler.sendMessage(msg_temp);

		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		} catch (Exception e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}

	}

	// 通过ID获取用户名
	public void getCommentUserInfo(ArrayList<Gov_Comment_Model> data) {
		// An empty page makes no nickname request.
		if (data.size() != 0) {
			StringBuilder str_uid = new StringBuilder();
			// Builds a comma-separated id list without removing duplicates, e.g. u_ids 3, 7, 3
			// give "/multi/3,7,3?fields=id,nickname".
			for (int i = 0; i < data.size(); i++) {
				str_uid.append(data.get(i).getU_id());
				if (i < data.size() - 1) {
					str_uid.append(",");
				}
			}
			try {
				HttpResultModel resultmsg = RequestByHttpPost.doGet(HttpInfo
						.getNetinfo().getUrl()
						+ "/multi/"
						+ str_uid
						+ "?fields=" + "id,nickname");
				// On any other status the rows keep no userName but are still shown.
				if (resultmsg.getResultCode() == 200) {
					JSONArray jsArr = new JSONArray(resultmsg.getData());
					for (int j = 0; j < jsArr.length(); j++) {
						JSONObject jsT = jsArr.getJSONObject(j);
						String str = jsT.getString("id");
						// Every row with a matching u_id gets the nickname, so repeated authors
						// are all filled.
						for (int k = 0; k < data.size(); k++) {
							if (data.get(k).getU_id().equals(str)) {
								data.get(k).setUserName(
										jsT.getString("nickname"));
							}
						}

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// After this failure the caller still delivers the rows, so the user sees the
				// toast and the list.
				handler.sendEmptyMessage(-1);
			}

		}

	}

	/**
	 * Created on the main thread as a field initializer, so all list and dialog changes happen
	 * there. Codes: -1 exception or parse failure, 100 non-200 reply, 200 parsed rows, 201 reply
	 * posted.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(context, "连接失败!", Toast.LENGTH_SHORT).show();
				pd_1.cancel();
				break;
			case 100:
				HttpResultModel resultMsg = (HttpResultModel) msg.obj;
				// 401 opens LoginActivity on top of this screen, which stays open underneath.
				if (resultMsg.getResultCode() == 401) {
					Toast.makeText(context, "请先登陆!", Toast.LENGTH_SHORT).show();
					Intent intentLogin = new Intent(context,
							LoginActivity.class);
					startActivity(intentLogin);
				} else {
					Toast.makeText(
							context,
							"操作失败,"
									+ Alralin_CodeChange.unicodeToUtf8(resultMsg
											.getData()), Toast.LENGTH_SHORT)
							.show();
				}
				pd_1.cancel();
				break;
			case 200:
				// State 0 clears the list and sets the adapter again, which redraws from the top;
				// state 1 appends and only notifies.
				if (msg.arg1 == 0) {
					listData_Child.clear();
				}
				listData_Child.addAll((ArrayList<Gov_Comment_Model>) msg.obj);
				if (msg.arg1 == 0) {
					xlistView_Child.setAdapter(listAdapter_Child);
				} else {
					listAdapter_Child.notifyDataSetChanged();
				}
				pd_1.cancel();
				break;
			case 201:

				Toast.makeText(context, "评论成功！", Toast.LENGTH_SHORT).show();
				et_text.setText("");
				// Reloads from page 1 so the new reply appears in the list.
				upDataChild();
				pd_1.setMessage("正在刷新列表...");
				pd_1.show();
				break;
			}
			// Runs for every code, so the busy flag and pull indicators are always reset.
			endListUpData2();

		}

	};

	// XListView_Child的监听
	public XListView.IXListViewListener xListViewListener_child = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			if (!isUpdata_Child) {

				upDataChild();
			}

		}

		@Override
		public void onLoadMore() {
			if (!isUpdata_Child) {

				addDataChild();

			}

		}
	};

	// 数据更新的线程（通过Get操作获取后台数据）
	public class GovComments extends Thread {
		private String url;
		private int state;

		public GovComments(String url, int state) {
			this.url = url;
			this.state = state;
		}

		@Override
		public void run() {
			try {
				HttpResultModel resultmsg = RequestByHttpPost.doGet(url);
				if (resultmsg.getResultCode() == 200) {
					getJsonCommenChild(resultmsg.getData(), state);
				} else {
					Message msg_temp = new Message();
					msg_temp.what = 100;
					msg_temp.obj = resultmsg;
					handler.sendMessage(msg_temp);
				}
			} catch (Exception e) {
				// Network or other exceptions post -1, which shows the connection-failure toast.
				handler.sendEmptyMessage(-1);

			}

		}

	}

	// 发表评论的线程
	public class NewsPing extends Thread {
		private JSONObject jsons;
		private String url;

		public NewsPing(String url, JSONObject jsons) {
			this.url = url;
			this.jsons = jsons;
		}

		@Override
		public void run() {
			try {
				HttpResultModel resultmsg = RequestByHttpPost.doPost(jsons, url);
				if (resultmsg.getResultCode() == 200) {
					handler.sendEmptyMessage(201);
				} else {
					Message msg_temp = new Message();
					msg_temp.what = 100;
					msg_temp.obj = resultmsg;
					handler.sendMessage(msg_temp);
				}

			} catch (Exception e) {

				e.printStackTrace();

				handler.sendEmptyMessage(-1);

			}

		}

	}

}
