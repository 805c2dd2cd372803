/*
 * Shows one vote item, picked by the "num" intent extra, lets the user cast a single-choice vote,
 * and shows a tally for each option. Work runs on background threads that report to the
 * main-thread handler by message code. VetoDetail fetches the item's details, and handling 200
 * fills the views and starts VoteList, which fills listxuan with options. The vote button posts
 * the chosen option through SendVeto. The results button starts one VetoResult per option, and
 * case 202 builds a dialog of counts once all have answered. One progress dialog is shown before
 * each request and closed after any handled message.
 */
package com.alralin.hg_news;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.LoginActivity;
import com.alralin.wisehg.R;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票内容
 */
public class News_VoteContent extends Activity {

	/**
	 * Used wherever a Context is needed, including inside the anonymous listeners and the handler,
	 * where "this" would mean the inner object.
	 */
	private Context context = this;

	/**
	 * Shared by all requests; only the pd_1.cancel() at the end of handleMessage closes it.
	 */
	private ProgressDialog pd_1;

	/**
	 * The vote item id; it goes into every request URL and into the "d_id" field of the vote body.
	 */
	private String id;
	/**
	 * Filled by getJson in list order, so an index here matches both the choice dialog index and
	 * the index each VetoResult carries.
	 */
	private ArrayList<XuanModel> listxuan;

	// 投票项目的数据
	private String text_status;
	/**
	 * getJsonDetail writes these strings on a worker thread before it sends message 200, and they
	 * are read when the handler processes that message.
	 */
	private String text_s_time;
	private String text_e_time;
	private String text_descl;
	private String text_image_url;
	private String text_question;

	// 初始化使用变量
	private ImageLoader imageLoader;
	/**
	 * Shows vote_default while loading, for an empty URL and on failure, and caches in memory and
	 * on disc.
	 */
	private DisplayImageOptions options;

	// 投票需要的变量
	private ImageButton btn_vetook;
	/**
	 * The index in listxuan chosen in the vote dialog. It starts at 0 to match the dialog's
	 * default checked item.
	 */
	private int singleSelectedId = 0;
	/**
	 * Counts the successful VetoResult responses in the current round. It is changed under a lock
	 * on the activity.
	 */
	private int resultCount;

	// 各种UI组件
	private ImageView iv_ima;
	/**
	 * Case 200 puts the description in tv_question and the question text in tv_title.
	 */
	private TextView tv_question;
	private TextView tv_stime;
	private TextView tv_title;

	/**
	 * Builds the state and views, then starts the detail request. dataInit must run first because
	 * the URL needs id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_veto_content);

		/******************** 数据初始化 *********************/
		dataInit();
		/******************** UI初始化 *********************/
		viewInit();
		/********************** 流程 ************************/
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			// With no network nothing is requested, so listxuan stays empty. The vote button then
			// does nothing, and the results button shows a toast.
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {
			// v/ivotes/:id GET 投票项目
			new VetoDetail(HttpInfo.getNetinfo().getUrl() + "/ivotes/" + id).start();
			// The dialog comes from viewInit, so that call has to come before this one.
			pd_1.show();
		}

	}

	/**
	 * 
	 * @功能描述 : 数据初始化
	 * 
	 * @return void
	 */
	public void dataInit() {
		/* 获取投票项目所属ID */
		id = getIntent().getStringExtra("num");
		/* 存放投票项的列表 */
		listxuan = new ArrayList<XuanModel>();
		/* 获取异步加载图片类的实例 */
		imageLoader = ImageLoader.getInstance();
		/* 创建配置类 */
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.vote_default)
				.showImageForEmptyUri(R.drawable.vote_default).showImageOnFail(R.drawable.vote_default).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 
	 * @功能描述 : UI初始化
	 * 
	 * @return void
	 */
	public void viewInit() {
		pd_1 = new ProgressDialog(context);// 实例化进度条
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 圆形
		pd_1.setMessage("正在获取投票列表...");
		// The dialog can't be cancelled by touch or by the back key, so it stays until a handler
		// message closes it.
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);// 设置进度条对话框中的ProgressBar 是否显示进度
		// All three buttons share onClick, which chooses its action by view id.
		findViewById(R.id.news_veto_content_btnback).setOnClickListener(onClick);
		findViewById(R.id.news_vote_content_btnvoteresult).setOnClickListener(onClick);
		btn_vetook = (ImageButton) findViewById(R.id.news_vote_content_btnok);
		btn_vetook.setOnClickListener(onClick);
		iv_ima = (ImageView) findViewById(R.id.veto_content_image);
		tv_question = (TextView) findViewById(R.id.veto_content_question);
		tv_stime = (TextView) findViewById(R.id.veto_content_stime);
		tv_title = (TextView) findViewById(R.id.veto_content_title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 
	 * @功能描述 : 按键控制
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 * @see android.app.Activity#onKeyDown(int, KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back uses the same closing animation pair as the on-screen back button and consumes the
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
			return true;
		}
		// Keys other than BACK go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	 * @功能描述 : 检查指定包名的应用是否已安装
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public boolean checkApkExist(Context context, String packageName) {
		// A null or empty name returns false without asking the PackageManager.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// The flag also lets the lookup match packages whose data was kept after uninstall. An
			// unknown name throws NameNotFoundException, which maps to false.
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 
	 * @描述： 命令响应类
	 */
	public View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.news_veto_content_btnback:
				finish();
				overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
				break;
			case R.id.news_vote_content_btnok:// 弹出投票选项
				// An empty list means the options have not arrived yet, so the tap is ignored.
				if (listxuan.size() >= 1) {
					// Titles are copied in list order, so the dialog's "which" index points at the
					// same listxuan entry.
					String[] items = new String[listxuan.size()];
					for (int i = 0; i < items.length; i++) {
						items[i] = listxuan.get(i).getTitle();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("投票选项");

					// 设置一个单项选择下拉框
					/**
					 * 第一个参数指定我们要显示的一组下拉单选框的数据集合 第二个参数代表索引，指定默认哪一个单选框被勾选上，0表示默认第一项
					 * 会被勾选上 第三个参数给每一个单选项绑定一个监听器
					 */
					builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Keeps the last tapped index for the submit button to read.
							singleSelectedId = which;
						}
					});

					builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Negative indexes fall back to the first option.
							if (singleSelectedId < 0) {
								singleSelectedId = 0;
							}
							if (RequestByHttpPost.getActiveNetwork(context) == null) {
								Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
							} else {
								// The body is {"d_id": id, "c_id": the chosen option's id}. For
								// example, picking item 1 sends that entry's id as c_id.
								JSONObject json = new JSONObject();
								try {
									json.put("d_id", id);
									json.put("c_id", listxuan.get(singleSelectedId).getId());
									// c/ivote_comments POST 发起投票
									new SendVeto(HttpInfo.getNetinfo().getUrl() + "/ivote_comments", json).start();
									pd_1.setMessage("正在提交...");
									pd_1.show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					// Cancel has an empty listener, so it only dismisses the dialog.
					builder.create().show();
				}

				break;
			case R.id.news_vote_content_btnvoteresult:// 获取投票结果  v/ivote_comments/counts
				if (RequestByHttpPost.getActiveNetwork(context) == null) {
					Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
				} else {
					// Results need the option ids, so they can't be requested before VoteList has
					// filled listxuan.
					if(listxuan.size()==0){
						Toast.makeText(context, "未加载选项请稍后！", Toast.LENGTH_SHORT).show();
					}else{
						// 每次查看结果重新计数，之前失败的一轮不算在内
						resultCount = 0;
						// One thread per option, each given its index i so its response lands on
						// the matching entry.
						for (int i = 0; i < listxuan.size(); i++) {
							new VetoResult(HttpInfo.getNetinfo().getUrl() + "/ivote_comments/counts?d_id="
									+ id + "&c_id=" + listxuan.get(i).getId(), i).start();
							Log.i("获取投票结果URL：", HttpInfo.getNetinfo().getUrl() + "/ivote_comments/counts?d_id="
									+ id + "&c_id=" + listxuan.get(i).getId());
						}
						// The dialog is shown after the threads start, but messages reach the
						// handler only on the main thread, so the cancel can't run before this
						// show.
						pd_1.setMessage("正在获取投票结果...");
						pd_1.show();
					}
					
				}
				break;
			}
		}
	};

	/**
	 * 
	 * @描述：通信线程，用于获取投票列表
	 */ 
	public class VoteList extends Thread { 
		private String url;

		public VoteList(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			// On 200, getJson parses the body on this worker thread. Other codes go out as message
			// 100 with the model, and an exception from the request becomes -1.
			try {
				HttpResultModel httpResultModel = RequestByHttpPost.doGet(url);
				if (httpResultModel.getResultCode() == 200) {
					// getJson sends 203, which has no case in the handler, so there its only
					// effect is the closing pd_1.cancel().
					getJson(httpResultModel.getData());
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = httpResultModel;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * 
	 * @描述：通信线程，用于获取投票项目
	 */
	public class VetoDetail extends Thread {
		private String url;

		public VetoDetail(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				HttpResultModel httpResultModel = RequestByHttpPost.doGet(url);
				if (httpResultModel.getResultCode() == 200) {
					// On success getJsonDetail sends 200, and the handler then starts VoteList.
					// This chains the option request after the details.
					getJsonDetail(httpResultModel.getData());
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = httpResultModel;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * 
	 * @描述：通信线程，用于发送投票结果：POST 方法
	 */
	public class SendVeto extends Thread {
		private String url;
		private JSONObject params;

		public SendVeto(String url, JSONObject params) {
			this.url = url;
			this.params = params;
		}

		@Override
		public void run() {
			try {
				// doPost takes the JSON body first and the URL second.
				HttpResultModel httpResultModel = RequestByHttpPost.doPost(params, url);
				if (httpResultModel.getResultCode() == 200) {
					Message msg = new Message();
					// Message 201 carries the model so the handler can show the server's reply
					// text.
					msg.what = 201;
					msg.obj = httpResultModel;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = httpResultModel;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * 
	 * @描述：通信线程，用于获取支持投票结果
	 */
	public class VetoResult extends Thread {
		private String url;
		/**
		 * The position in listxuan whose count this thread fills in.
		 */
		private int i;

		public VetoResult(String url, int i) {
			this.url = url;
			this.i = i;
		}

		@Override
		public void run() {
			try {
				HttpResultModel httpResultModel = RequestByHttpPost.doGet(url);
				if (httpResultModel.getResultCode() == 200) {
					// The raw response body is stored as the count string. Case 202 later parses
					// it with Integer.parseInt.
					listxuan.get(i).setCount(httpResultModel.getData());
					// Each option has its own thread, and only successful responses increment
					// resultCount. The 202 message goes out once the count of successes reaches
					// the number of options, so the dialog is built only when every option has a
					// count. The lock makes the increment and the test one step, so the message
					// goes out exactly once.
					synchronized (News_VoteContent.this) {
						resultCount++;
						if (resultCount == listxuan.size()) {
							handler.sendEmptyMessage(202);
						}
					}
				} else {
					// A failed option never increments resultCount, so that round can't reach
					// listxuan.size() and no 202 is sent.
					Message msg = new Message();
					msg.what = 100;
					msg.obj = httpResultModel;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * 
	 * @描述：通信抽象处理类
	 */
	public Handler handler = new Handler() {
		// Runs on the main thread, since the Handler is created while the activity is built. The
		// codes are -1 for an exception, 100 for a non-200 reply, 200 for parsed details, 201 for
		// an accepted vote and 202 for all counts in. After any message the progress dialog is
		// cancelled.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:// 返回错误信息
				HttpResultModel resultmodel = (HttpResultModel) msg.obj;
				// A 401 opens LoginActivity with request code 200. Other failures show the reply
				// body run through unicodeToUtf8.
				if (resultmodel.getResultCode() == 401) {// 未登陆_跳转到登录界面
					Toast.makeText(context, "请先登陆!", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivityForResult(intent, 200);
				} else {
					Toast.makeText(context, "操作失败:" + Alralin_CodeChange.unicodeToUtf8(resultmodel.getData()), Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
				Toast.makeText(context, "连接失败!", Toast.LENGTH_SHORT).show();
				break;
			
			case 200:// 更新界面数据
				// The image URL comes from "image_url"; the options set up in dataInit supply the
				// placeholder.
				imageLoader.displayImage(text_image_url, iv_ima, options);
				tv_question.setText(text_descl);
				tv_stime.setText(text_s_time);
				tv_title.setText(text_question);
				// Hides the vote button for a finished vote or an expired one; see getDateTime.
				getDateTime(text_s_time, text_e_time, text_status);
				// The option list is only requested after the details arrive, so listxuan stays
				// empty until VoteList finishes.
				if (RequestByHttpPost.getActiveNetwork(context) == null) {
					Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
					// The pd_1.cancel() at the end of handleMessage still closes the progress dialog.
					break;
				} else {
					// v/ivote_items/ => GET 投票项
					new VoteList(HttpInfo.getNetinfo().getUrl() + "/ivote_items?d_id=+" + id + "&page=1&per_page=20").start();
					Log.i("获取投票选项URL：", HttpInfo.getNetinfo().getUrl() + "/ivote_items?d_id=+" + id + "&page=1&per_page=20");
				}
				break;
			case 202:// 列表显示投票结果选项及票数
				// Reset here too; the "view result" tap resets it again before a fresh round of
				// counting up to listxuan.size().
				resultCount = 0;
				// A vertical container that gets one inflated vote_item_pro row per option and
				// becomes the dialog's content.
				LinearLayout li = new LinearLayout(context);
				li.setBackgroundResource(android.R.color.white);
				li.setOrientation(LinearLayout.VERTICAL);
				
				
				// A float total, so the share below divides as floating point rather than integer.
				float allcount = 0;
				for(int i=0;i<listxuan.size();i++){
					allcount+=Integer.parseInt(listxuan.get(i).getCount());
				}
				
				for (int i = 0; i < listxuan.size(); i++) {
					View view = LayoutInflater.from(context).inflate(R.layout.vote_item_pro, null);
					TextView vote_item_title = (TextView) view.findViewById(R.id.vote_item_title);
					vote_item_title.setText(listxuan.get(i).getTitle() + ":  " + listxuan.get(i).getCount());
					TextView vote_item_bili = (TextView) view.findViewById(R.id.vote_item_bili);
					DecimalFormat df = new DecimalFormat("#.00");
					// The share is count / total × 100. With counts "3" and "1", the total is 4
					// and the rows show 75.00% and 25.00%. The '#' before the point drops a zero
					// integer part, so 0.5 prints as ".50%".
					float fl = (Integer.parseInt(listxuan.get(i).getCount())/allcount)*100;
					vote_item_bili.setText(df.format(fl)+"%");
					
					ProgressBar vote_item_pro = (ProgressBar) view.findViewById(R.id.vote_item_pro);
					// The bar's maximum is the total and its progress is this option's count, so
					// its fill matches the percentage.
					vote_item_pro.setMax((int)allcount);
					vote_item_pro.setProgress(Integer.parseInt(listxuan.get(i).getCount()));
					
					li.addView(view);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("投票结果");
				builder.setView(li);
				// A null listener means the button just dismisses the dialog.
				builder.setPositiveButton("确定", null);
				builder.create().show();
				break;
			case 201:
				HttpResultModel resultmodel_ = (HttpResultModel) msg.obj;
				Toast.makeText(context, Alralin_CodeChange.unicodeToUtf8(resultmodel_.getData()), Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs for every message code, including 203 and any code without a case.
			pd_1.cancel();
		}
	};

	/**
	 * 
	 * @功能描述 : 解析满足GET逻辑返回的JSON格式字符串
	 *
	 * @param strJson
	 * @return void
	 */
	public void getJson(String strJson) {
		// Each array element must have "id" and "name". Entries are appended to listxuan without
		// clearing it first.
		try {
			JSONArray jsonArr = new JSONArray(strJson);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject json = jsonArr.getJSONObject(i);
				XuanModel xuan = new XuanModel();
				xuan.setId(json.getString("id"));
				xuan.setTitle(json.getString("name"));
				listxuan.add(xuan);
			}
			handler.sendEmptyMessage(203);
		} catch (JSONException e) {
			// Malformed JSON or a missing key sends -1. Entries parsed before the error stay in
			// listxuan.
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @功能描述 : 解析满足GET逻辑返回的JSON格式字符串
	 * 
	 * @param strJson
	 * @return void
	 */
	public void getJsonDetail(String strJson) {
		try {
			// All six keys are required, and "desc1" supplies the description. Any missing key
			// throws JSONException, so -1 is sent and the views are left as they were.
			JSONObject json = new JSONObject(strJson);
			text_descl = json.getString("desc1");
			text_e_time = json.getString("e_time");
			text_image_url = json.getString("image_url");
			text_question = json.getString("question");
			text_s_time = json.getString("s_time");
			text_status = json.getString("status");
			handler.sendEmptyMessage(200);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @功能描述 : 比较时间，控制状态 伪代码 if(投票状态为已完成 || (投票状态为投票中 && 当前时间>结束时间)){ 隐藏提交按钮}
	 *
	 * @param s_time
	 * @param e_time
	 * @param status
	 * @return void
	 */
	public void getDateTime(String s_time, String e_time, String status) {

		// Status "2" hides the button at once. A status other than "1" or "2" leaves it as it is.
		if (status.equals("2")) {// 投票完成
			btn_vetook.setVisibility(View.INVISIBLE);
		}

		if (status.equals("1")) {// 投票中
			// e_time must match "yyyy-MM-dd HH:mm:ss". If parsing fails, the exception is only
			// printed and the button stays visible.
			SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date2 = formatDate.parse(e_time);
				long endtime = date2.getTime();
				long nowTime = System.currentTimeMillis();
				if (nowTime > endtime) {
					btn_vetook.setVisibility(View.INVISIBLE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @描述：投票项
	 */
	class XuanModel {
		/**
		 * Fields start as empty strings. id and title come from getJson, and count from a
		 * VetoResult response.
		 */
		String id = "";
		String title = "";
		String count = "";

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}

		@Override
		public String toString() {
			return "XuanModel [id=" + id + ", title=" + title + ", count=" + count + "]";
		}

	}
}
