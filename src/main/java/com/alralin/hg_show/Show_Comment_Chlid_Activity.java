/*
 * Shows one comment, whose avatar, name, date, text and two ids arrive as Intent extras, together
 * with a paged list of replies to it, and lets the user post a reply. onCreate runs dataInit,
 * which starts the first list load, and then viewInit. Worker threads fetch or post over HTTP and
 * report back as Message codes to the handler, which runs on the main thread and updates the list,
 * dialog and toasts. A list load parses the reply JSON and then makes a second, blocking request
 * for nicknames before handing the items to the handler. The fields page_Child and isUpdata_Child
 * are shared by the load paths: the first is the next page to request and the second blocks
 * overlapping pull gestures.
 */
package com.alralin.hg_show;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralin.hg_show.adapter.Show_Comment_Child_ListAdapter;
import com.alralin.hg_show.model.Show_Comment_Model;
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
 * 晒一晒模块—评论的回复
 */
public class Show_Comment_Chlid_Activity extends Activity {
	
	private Context context=this;
	
	private ProgressDialog pd_1;//进度框
	
	private ImageView iv_icon;			// 用户显示头像
	private TextView  tv_name;			// 用户名
	private TextView  tv_content;		// 评论内容
	private TextView  tv_date;			// 评论时间
	
	private DisplayImageOptions options;// 用户图片设置，主要用于显示网络图片
	private ImageLoader imageLoader;	// 图片加载
	private EditText et_text;			// 评论编辑框
	private XListView xlistView_Child;	// 评论的列表
	
	private Show_Comment_Child_ListAdapter listAdapter_Child;	// 评论ListView的适配器
	private ArrayList<Show_Comment_Model> listData_Child;	// 评论的数据
	
	/**
	 * Values copied from the launching Intent; each stays null when its extra is absent. str_did
	 * and str_pid go into both the reply post and the list query.
	 */
	private String str_icon=null;
	private String str_name=null;
	private String str_date=null;
	private String str_pid=null;
	private String str_did=null;
	private String str_content=null;
	
	/**
	 * True while a list request started by upDataChild or addDataChild is pending; endListUpData2
	 * clears it.
	 */
	private boolean isUpdata_Child;
	/**
	 * Next page to request. A refresh resets it to 1 and each non-empty page of results adds one.
	 */
	private int page_Child=1;
	private int per_Page=10;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_comment_child);
		
		dataInit();
		viewInit();
	}
	
	
	/**
	 * The progress dialog is shown and the first load is started here, before viewInit. Results
	 * only reach the handler after onCreate returns, so the views used there are already bound by
	 * then.
	 */
	public void dataInit() {
		Intent intent=getIntent();
		if (intent != null) {
			str_icon=intent.getStringExtra("icon");
			str_name=intent.getStringExtra("name");
			str_date=intent.getStringExtra("date");
			str_pid=intent.getStringExtra("p_id");
			str_did=intent.getStringExtra("d_id");
			str_content=intent.getStringExtra("content");
		}
		imageLoader=ImageLoader.getInstance();		
		options = new DisplayImageOptions.Builder()
		// 设置图片下载期间显示的图片
		.showImageOnLoading(R.drawable.disclosure_my)
		// 设置图片Uri为空或是错误的时候显示的图片
		.showImageForEmptyUri(R.drawable.disclosure_my)
		// 设置图片加载或解码过程中发生错误显示的图片
		.showImageOnFail(R.drawable.disclosure_my)
		// 设置下载的图片是否缓存在内存中
		.cacheInMemory(true)
		// 设置下载的图片是否缓存在SD卡中
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();                                         // 创建配置过得DisplayImageOption对象
		
		listData_Child=new ArrayList<Show_Comment_Model>();
		listAdapter_Child=new Show_Comment_Child_ListAdapter(context, listData_Child);
		
		pd_1=new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在获取评论回复...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
		pd_1.show();
		
		upDataChild();
	}
	
	public void viewInit() {
		findViewById(R.id.show_content_child_btnback).setOnClickListener(on_Click);
		findViewById(R.id.show_content_child_content_send).setOnClickListener(on_Click);
		et_text = (EditText) findViewById(R.id.show_content_child_content_edit);
	
		iv_icon=(ImageView)findViewById(R.id.show_content_child_icon);
		imageLoader.displayImage(str_icon, iv_icon, options);
		
		tv_content=(TextView)findViewById(R.id.show_content_child_content);
		tv_content.setText(str_content);
		
		tv_date=(TextView)findViewById(R.id.show_content_child_date);
		tv_date.setText(str_date);
		
		tv_name=(TextView)findViewById(R.id.show_content_child_username);
		tv_name.setText(str_name);
		xlistView_Child=(XListView)findViewById(R.id.show_content_child_listview);
		xlistView_Child.setXListViewListener(xListViewListener_child);
		xlistView_Child.setPullLoadEnable(true);
		xlistView_Child.setOnItemClickListener(null);
		
	}
	
	/**
	 * Hides the cursor and the soft keyboard once a reply is about to be sent.
	 */
	public void deleFouc() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		et_text.setCursorVisible(false);
		imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
	}
	
	// 监听事件
	public View.OnClickListener on_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.show_content_child_btnback:
				finish();
				overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
				break;
			case R.id.show_content_child_content_send:
				// Only an empty box is skipped, so text made of spaces is still posted.
				if (!et_text.getText().toString().equals("")) {
					deleFouc();
					try {
						JSONObject json=new JSONObject();
						json.put("d_id",str_did);
						json.put("p_id",str_pid);
						// The reply is stored with the parent author's name as an "@name: "
						// prefix, for example "@Tom: thanks".
						String text="@"+str_name+": "+et_text.getText().toString();
						json.put("content",text);
						new NewsPing(HttpInfo.getNetinfo().getUrl()+ "/showme_comments", json).start();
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
	 * The hardware back key gets the same exit animation as the on-screen back button. Returning
	 * true stops the default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 发送评论的网络请求
	public class NewsPing extends Thread {
		private String url;
		private JSONObject jsons;

		public NewsPing(String url, JSONObject jsons) {
			super();
			this.url = url;
			this.jsons = jsons;
		}

		@Override
		public void run() {
			try {
				HttpResultModel mainPageModel = RequestByHttpPost
						.doPost(jsons, url);
				if (mainPageModel.getResultCode() == 200) {
					handler.sendEmptyMessage(201);
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = mainPageModel;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			}
		}
	}
	
	// 处理网络请求的结果
	public Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				// arg1 is the state given to GovComments. A value of 0 means refresh: the data is
				// replaced and the adapter set again. A value of 1 means load more: the items are
				// appended and the adapter is notified.
				ArrayList<Show_Comment_Model> list = (ArrayList<Show_Comment_Model>) msg.obj;
				// An empty page leaves the counter alone, so the next load-more asks for the same
				// page again. For example, a refresh returning 10 items moves page_Child from 1 to
				// 2.
				if(list.size()>0){
					page_Child++;
				}
				if (msg.arg1 == 0) {
					listData_Child.clear();
				}
				listData_Child.addAll(list);
				if(msg.arg1==0){
					xlistView_Child.setAdapter(listAdapter_Child);
				}else{
					listAdapter_Child.notifyDataSetChanged();
				}
				pd_1.cancel();
				break;
			case -1:
				Toast.makeText(context, "连接失败!", Toast.LENGTH_SHORT).show();
				pd_1.cancel();
				break;
			case 100:
				HttpResultModel mainPageModel = (HttpResultModel) msg.obj;
				// A 401 status opens the login screen. Any other status shows the server's data
				// text after the unicode conversion.
				if (mainPageModel.getResultCode() == 401) {
					Toast.makeText(context, "请先登陆!", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(
							context,
							"操作失败:"
									+ Alralin_CodeChange.unicodeToUtf8(mainPageModel
											.getData()), Toast.LENGTH_SHORT)
					.show();
				}
				pd_1.cancel();
				break;
			case 201://评论结果的返回
				Toast.makeText(context, "评论成功！",
						Toast.LENGTH_SHORT).show();
				et_text.setText("");
				// After posting, the list reloads from page 1 so the new reply appears. The dialog
				// is shown first, so that upDataChild closes it when there is no network.
				 pd_1.setMessage("正在刷新列表...");
				 pd_1.show();
				upDataChild();
				break;
			}
			// Runs after every message, whatever its code. It stops both pull indicators and
			// clears the busy flag.
			endListUpData2();
		};
	};
	
	
	// 网络请求获取评论列表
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
				HttpResultModel mainPageModel = RequestByHttpPost.doGet(url);
				if (mainPageModel.getResultCode() == 200) {
					getJsonCommenChild(mainPageModel.getData(), state);
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = mainPageModel;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
			}
		}
	}
	
	// 刷新列表
	public void upDataChild() {
		// Without an active network it only closes the dialog and leaves the busy flag unchanged.
		if(RequestByHttpPost.getActiveNetwork(context)==null){
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
			pd_1.cancel();
		}else{
			isUpdata_Child=true;
			// A refresh always restarts at page 1 with state 0, so the handler clears the old
			// rows.
			page_Child=1;
			new GovComments(HttpInfo.getNetinfo().getUrl() + "/showme_child_comments?d_id="+ str_did + "&p_id=" + str_pid + "&page="
					+ page_Child + "&per_page=" + per_Page, 0).start();
		}
	}
	
	// 加载更多
	public void addDataChild() {
		if(RequestByHttpPost.getActiveNetwork(context)==null){
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
			// Even without a network the load-more footer must be stopped, or it would keep
			// spinning.
			endListUpData2();
		}else{
			isUpdata_Child=true;
			// Requests the page held in page_Child with state 1, so the results are appended.
			new GovComments(HttpInfo.getNetinfo().getUrl() + "/showme_child_comments?d_id="
					+ str_did + "&p_id=" + str_pid + "&page=" + page_Child
					+ "&per_page=" + per_Page, 1).start();
			Log.i("获取评论列表URL：",HttpInfo.getNetinfo().getUrl() + "/showme_child_comments?d_id="
					+ str_did + "&p_id=" + str_pid + "&page=" + page_Child
					+ "&per_page=" + per_Page);
		}
	}
	
	// 列表刷新事件监听
	public XListView.IXListViewListener xListViewListener_child = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// Both gestures are ignored while a request is still pending, so two responses cannot
			// be merged into the list at once.
			if(isUpdata_Child){//判断是否在加载数据,添加数据控制
				
			}else{
				upDataChild();
			}
		}

		@Override
		public void onLoadMore() {
			if(isUpdata_Child){//判断是否在加载数据,添加数据控制
				
			}else{
				addDataChild();
			}
		}
	};
	
	
	/**
	 * The timestamp uses "hh", which is a 12-hour clock with no AM/PM marker.
	 */
	public void endListUpData2(){
		xlistView_Child.stopLoadMore();
		xlistView_Child.stopRefresh();
		xlistView_Child.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss",new Date()).toString());
		isUpdata_Child=false;
	}
	
	// 解析读取的评论参数
	public void getJsonCommenChild(String strJson, int state) {
		ArrayList<Show_Comment_Model> list = new ArrayList<Show_Comment_Model>();
		try {
			JSONArray jsonArr = new JSONArray(strJson);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsons = jsonArr.getJSONObject(i);
				Show_Comment_Model model = new Show_Comment_Model();
				model.setContent(jsons.getString("content"));
				model.setD_id(jsons.getString("d_id"));
				model.setId(jsons.getString("id"));
				model.setS_time(jsons.getString("s_time"));
				model.setU_id(jsons.getString("u_id"));
				list.add(model);
			}
			// This blocks for a second request to fill in nicknames before the items go to the
			// handler, which adds them to the list on the UI thread.
			getCommentUserInfo(list);
			Message msg = new Message();
			msg.what = 200;
			msg.arg1 = state;
			msg.obj = list;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}catch (Exception e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}
	
	
	// 获取评论用户的昵称
	public void getCommentUserInfo(ArrayList<Show_Comment_Model> list){
		if (list.size()!=0) {
			// 获取ID值的拼接
			StringBuilder str_uid = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				str_uid.append(list.get(i).getU_id());
				if (i < list.size() - 1) {
					str_uid.append(",");
				}
			}
			try{
				HttpResultModel resultModels = RequestByHttpPost.doGet(HttpInfo
						.getNetinfo().getUrl()
						+ "/multi/"
						+ str_uid
						+ "?fields=" + "id,nickname");
				// A non-200 status is ignored, so the items keep an unset user name and are still
				// delivered.
				if (resultModels.getResultCode() == 200) {
					JSONArray jsonArrs = new JSONArray(
							resultModels.getData());
					for (int j = 0; j < jsonArrs.length(); j++) {
						JSONObject jsonss = jsonArrs.getJSONObject(j);
						String uid= jsonss.getString("id");
						// Every item whose u_id equals the returned id is updated, so several
						// replies by the same user all receive the nickname.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getU_id().equals(uid)) {
								list.get(i).setUserName(
										jsonss.getString("nickname"));
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// This sends -1, yet the caller still sends the 200 message afterwards. The user
				// sees the failure toast while the list still fills without names.
				handler.sendEmptyMessage(-1);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
