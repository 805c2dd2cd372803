/*
 * Shows one report's HTML body in a WebView header above a pull-to-refresh list and loads its
 * top-level comments page by page, with a box for posting a new comment. Every network call runs
 * on a new thread and reports back to the handler: -1 for any failure, 1 for a posted comment, 2
 * for a parsed page, 100 for a non-200 reply. List contents, the adapter and the page counter's
 * advance change only on the handler, and each message ends by stopping the list indicators,
 * clearing isUpdata and cancelling the progress dialog. dataInit must run before viewInit because
 * the header and the first request read the intent fields.
 */
package com.alralin.hg_show;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alralin.hg_show.adapter.Show_Content_Listadapter;
import com.alralin.hg_show.model.Show_Comment_Model;
import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.LoginActivity;
import com.alralin.wisehg.R;
import com.alralin.wxhg.custom.XListView;
import com.alralin.wxhg.custom.XListView.IXListViewListener;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript is enabled in the header WebView so the script appended to the report body can call
 * back into playVideo.
 */
@SuppressLint("SetJavaScriptEnabled")
public class Show_Content_Activity extends Activity {

	/**
	 * Initialised to the activity itself; listeners, dialogs and toasts all use it.
	 */
	private Context context = this;
	// 控件
	private XListView xlistView;
	private WebView webView;
	private EditText et_content;
	private Show_Content_Listadapter listAdapter;
	private ArrayList<Show_Comment_Model> listData;
	private TextView tv_date, tv_reCount, tv_title, tv_user;
	/**
	 * Built non-cancelable in viewInit, so only the pd_1.cancel() at the end of each handler
	 * message removes it.
	 */
	private ProgressDialog pd_1;
	// 参数
	private int page = 1, per_page = 10;
	/**
	 * Copied from the launching intent in dataInit; num is the report id and is sent as d_id in
	 * every comment request.
	 */
	private String num, title, date, username, content, recount;
	/**
	 * True while a list request is in flight; onRefresh and onLoadMore do nothing while it is set,
	 * so only one list fetch runs at a time, and endListUpData clears it.
	 */
	private boolean isUpdata;
	private WebSettings webset;

	// 监听事件
	public OnClickListener on_Click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.show_content_btnback:
				Show_Content_Activity.this.finish();
				overridePendingTransition(R.anim.activityanim3,
						R.anim.activityanim4);
				break;
			case R.id.show_content_btnsend2:
				// Only a completely empty box is refused; text made only of spaces is still
				// posted.
				if (et_content.getText().toString().equals("")) {
					Toast.makeText(context, "请输入评论内容!", Toast.LENGTH_SHORT).show();
				} else {
					deleFouc();
					try {
						JSONObject jsons = new JSONObject();
						jsons.put("d_id", num);
						// p_id "0" posts a top-level comment, the same p_id=0 the list queries
						// filter on.
						jsons.put("p_id", "0");
						jsons.put("content", et_content.getText().toString());
						sendShowComment(jsons,
								HttpInfo.getNetinfo().getUrl()
										+ "/showme_comments");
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
	public OnItemClickListener onitemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Only the comment rows open replies, not the report's own row or the footer
			if (arg2 < 2 || arg2 - 2 >= listData.size()) {
				return;
			}
			// Position 2 is the first comment, so it reads listData.get(0); the comment's own id
			// goes on as p_id for its replies.
			Intent intent = new Intent(context,
					Show_Comment_Chlid_Activity.class);
			intent.putExtra("icon",
					listData.get(arg2 - 2).getUserIcon());
			intent.putExtra("name", 
					listData.get(arg2 - 2).getUserName());
			intent.putExtra("date",
					listData.get(arg2 - 2).getS_time());
			intent.putExtra("p_id", 
					listData.get(arg2 - 2).getId());
			intent.putExtra("d_id", 
					listData.get(arg2 - 2).getD_id());
			intent.putExtra("content", 
					listData.get(arg2 - 2).getContent());
			startActivity(intent);
			overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
		}
	};
	public IXListViewListener xListViewListener = new IXListViewListener() {
		@Override
		public void onRefresh() {
			// A refresh starts again at page 1, and state 0 makes the handler replace the list
			// instead of appending.
			if (!isUpdata) {
				page = 1;
				isUpdata = true;
				getShowCommentList(HttpInfo.getNetinfo().getUrl()
						+ "/showme_comments?d_id=" + num + "&p_id=0&page="
						+ page + "&per_page=" + per_page, 0);
			}
		}

		@Override
		public void onLoadMore() {
			// Uses the current page, which the handler already advanced after the last non-empty
			// page; state 1 appends.
			if (!isUpdata) {
				isUpdata = true;
				getShowCommentList(HttpInfo.getNetinfo().getUrl()
						+ "/showme_comments?d_id=" + num + "&p_id=0&page="
						+ page + "&per_page=" + per_page, 1);
			}
		}
	};
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(context, "连接失败!", Toast.LENGTH_SHORT).show();
				break;
			// The comment was accepted: clear the box, PUT the reply-count bump, then reload page
			// 1 so the new comment shows.
			case 1:
				et_content.setText("");
				addReCount(HttpInfo.getNetinfo().getUrl() + "/showmes/" + num
						+ "/reply_count");
				page = 1;
				getShowCommentList(HttpInfo.getNetinfo().getUrl()
						+ "/showme_comments?d_id=" + num + "&p_id=0&page="
						+ page + "&per_page=" + per_page, 0);
				break;
			case 2:
				ArrayList<Show_Comment_Model> list = (ArrayList<Show_Comment_Model>) msg.obj;
				// The counter moves only on a non-empty page, so an empty result makes the next
				// load ask for the same page again; after a full page 1 it becomes 2 and the next
				// pull requests page=2.
				if (list.size() > 0) {
					page++;
				}
				if (msg.arg1 == 0) {
					listData.clear();
				}
				listData.addAll(list);
				switch (msg.arg1) {
				case 0:
					// On a replace, setting the adapter again redraws the list from the top;
					// appends only notify so the scroll position stays.
					xlistView.setAdapter(listAdapter);
					break;
				default:
					listAdapter.notifyDataSetChanged();
					break;
				}
				break;
			case 100:
				HttpResultModel model = (HttpResultModel) msg.obj;
				// 401 means the user is not logged in, so the login screen opens instead of the
				// error toast.
				if (model.getResultCode() == 401) {
					Toast.makeText(context, "请先登陆!", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(
							context,
							"操作失败:"
									+ Alralin_CodeChange.unicodeToUtf8(model
											.getData()), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			// Runs for every message type; a failed user lookup posts -1, and the same page still
			// arrives later as message 2 without names, so two rounds of this can follow one
			// request.
			endListUpData();
			pd_1.cancel();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_content);
		// Must precede viewInit: the header reads title, content and the other fields, and the
		// first request uses num and the adapter.
		dataInit();
		viewInit();
	}

	public void dataInit() {
		Intent intent = getIntent();
		num = intent.getStringExtra("num");
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		username = intent.getStringExtra("username");
		date = intent.getStringExtra("date");
		recount = intent.getStringExtra("recount");
		// The adapter keeps this same list object, and the handler clears and fills it in place,
		// so it is never reassigned.
		listData = new ArrayList<Show_Comment_Model>();
		listAdapter = new Show_Content_Listadapter(context, listData);
	}

	public void viewInit() {
		pd_1 = new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		pd_1.setMessage("正在获取爆料详情...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
		xlistView = (XListView) findViewById(R.id.show_content_list);
		// The header is added before any adapter is set; the adapter is first attached in the
		// handler when page 1 arrives.
		xlistView.addHeaderView(getHeadView());
		xlistView.setOnItemClickListener(onitemClick);
		xlistView.setXListViewListener(xListViewListener);
		xlistView.setPullLoadEnable(true);
		findViewById(R.id.show_content_btnback).setOnClickListener(on_Click);
		findViewById(R.id.show_content_btnsend2).setOnClickListener(on_Click);
		et_content = (EditText) findViewById(R.id.show_content_editext);
		// Without a network only a toast appears and no list is requested; a later pull to refresh
		// retries.
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {
			getShowCommentList(HttpInfo.getNetinfo().getUrl()
					+ "/showme_comments?d_id=" + num + "&p_id=0&page=" + page
					+ "&per_page=" + per_page, 0);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back key leaves with the same exit animation as the on-screen back button.
			Show_Content_Activity.this.finish();
			overridePendingTransition(R.anim.activityanim3,
					R.anim.activityanim4);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public View getHeadView() {
		View view = getLayoutInflater().inflate(R.layout.show_content_fristitem, null);
		tv_date = (TextView) view.findViewById(R.id.show_content_fristitem_date);
		tv_reCount = (TextView) view.findViewById(R.id.show_content_fristitem_pingcout);
		tv_title = (TextView) view.findViewById(R.id.show_content_fristitem_title);
		tv_user = (TextView) view.findViewById(R.id.show_content_fristitem_user);
		webView = (WebView) view.findViewById(R.id.show_content_content);
		webset = webView.getSettings();
		webset.setPluginState(PluginState.ON);
		webset.setJavaScriptEnabled(true); 
		webset.setBlockNetworkImage(false);
		// Cached copies of the page's resources are used when present, otherwise they are fetched.
		webset.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webset.setDefaultFontSize(15);
		webset.setAllowFileAccess(true);
		// Exposed to page script as window.hxvideo; the script appended in loadDataWithBaseURL
		// calls playVideo with a div's data-hx-video value.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void playVideo(final String url) {
				// The page calls this on the web view's own thread
				runOnUiThread(new Runnable() {
				public void run() {
					if (RequestByHttpPost.getActiveNetwork(context) == null) {
						Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT)
								.show();
					} else if (!RequestByHttpPost.getActiveNetwork(context)
							.getTypeName().equals("WIFI")) {
						new AlertDialog.Builder(context)
								.setTitle("提示")
								.setMessage("非WIFI网络下播放会耗费大量流量,是否继续？")
								.setPositiveButton("播放",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface arg0, int arg1) {
												Intent intent = new Intent(
														"com.alralin.wxhg.VideoBuffer");
												intent.putExtra("path", url);
												intent.putExtra("title",
														title);
												startActivity(intent);
											}
										})
								.setNegativeButton("取消", null)
								.create()
								.show();
					} else {
						Intent intent = new Intent(
								"com.alralin.wxhg.VideoBuffer");
						intent.putExtra("path", url);
						intent.putExtra("title", title);
						startActivity(intent);
					}
				}
				});
			}
		}, "hxvideo");
		webView.setWebViewClient(new WebViewClient() {  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url){  
                // 链接交给系统浏览器打开，应用内只显示爆料正文
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // Returning true stops the WebView loading the link itself after handing it to the
                // browser.
                return true;  
            }  
              
            @Override  
            public void onPageFinished(WebView view, String url) {  
                super.onPageFinished(view, url);  
            }  
              
            @Override  
            public void onPageStarted(WebView view, String url, Bitmap favicon) {  
                super.onPageStarted(view, url, favicon);  
            }  
              
        });		
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});

		tv_date.setText(date);
		tv_reCount.setText(recount);
		tv_title.setText(title);
		tv_user.setText(username);
		// On screens narrower than 540 pixels the embedded video box is shrunk from 340x228 to
		// 300x200; only that exact style text is replaced.
		if (getResources().getDisplayMetrics().widthPixels < 540) {
			this.content = this.content.replace("width:340px;height:228px",
					"width:300px;height:200px");
		}
		
		String html_content = this.content;
		webset.setDefaultTextEncodingName("UTF-8");
		// The script sits after the content so the divs already exist when it runs; the inner
		// function(url){...}(url) gives each div's onclick its own url instead of the last value
		// of the shared var.
		webView.loadDataWithBaseURL(null, "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\"\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"> <htmlxmlns=\"http://www.w3.org/1999/xhtml\">  <head> <metahttp-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title></title> </head><body>  <BODY STYLE=\"BACKGROUND-COLOR:#eee;\">"
						+ html_content
						+ "<script type=\"text/javascript\">var lst=document.getElementsByTagName('div');for(var i in lst){var item=lst[i];var url;try{url=item.getAttribute('data-hx-video');}catch(err){} if(url) item.onclick=function(url){return function(){window.hxvideo.playVideo(url);}}(url);}</script></body> </html>",
						"text/html", "UTF-8", null);

		return view;
	}

	/**
	 * Hides the cursor and the soft keyboard after sending; nothing in this class shows the cursor
	 * again.
	 */
	public void deleFouc() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		et_content.setCursorVisible(false);
		imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
	}

	/**
	 * Stops both the refresh and the load-more indicator whichever one was active, stamps the
	 * refresh time and allows the next pull.
	 */
	public void endListUpData() {
		xlistView.stopLoadMore();
		xlistView.stopRefresh();
		xlistView.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss",
				new Date()).toString());
		isUpdata = false;
	}

	/**
	 * Only a non-200 reply or an exception posts a message; that handler round is what cancels the
	 * dialog and clears isUpdata.
	 */
	public void getShowContent(final String url) {
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {
			isUpdata = true;
			pd_1.setMessage("获取详情中...");
			pd_1.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpResultModel model = RequestByHttpPost.doGet(url);
						if (model.getResultCode() != 200) {
							Message msg = new Message();
							msg.what = 100;
							msg.obj = model;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * A 200 reply posts message 1, which reloads the list; other codes go to the 100 branch.
	 */
	public void sendShowComment(final JSONObject jsons, final String url) {
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {
			pd_1.setMessage("提交评论中...");
			pd_1.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpResultModel model = RequestByHttpPost.doPost(jsons,
								url);
						if (model.getResultCode() == 200) {
							handler.sendEmptyMessage(1);
						} else {
							Message msg = new Message();
							msg.what = 100;
							msg.obj = model;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * state 0 replaces the list and 1 appends; with no network the indicators are stopped at once
	 * so the pull does not hang.
	 */
	public void getShowCommentList(final String url, final int state) {
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
			endListUpData();
		} else {
			isUpdata = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpResultModel model = RequestByHttpPost.doGet(url);
						if (model.getResultCode() == 200) {
							// Parsing and the user lookups it makes block, so they run here on the
							// worker thread, not on the handler.
							getJsonComment(model.getData(), state);
						} else {
							Message msg = new Message();
							msg.what = 100;
							msg.obj = model;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Each element needs content, d_id, id, s_time, u_id and a children array; any missing key
	 * throws, posts -1 and drops the whole page. A page of 10 comments where 3 have replies costs
	 * 4 user lookups: one per non-empty child list plus one for the top level.
	 */
	public void getJsonComment(String strJson, final int state) {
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
				JSONArray jsonarrs = jsons.getJSONArray("children");
				ArrayList<Show_Comment_Model> lists = new ArrayList<Show_Comment_Model>();
				for (int j = 0; j < jsonarrs.length(); j++) {
					JSONObject jsonss = jsonarrs.getJSONObject(j);
					Show_Comment_Model models = new Show_Comment_Model();
					models.setContent(jsonss.getString("content"));
					models.setD_id(jsonss.getString("d_id"));
					models.setId(jsonss.getString("id"));
					models.setS_time(jsonss.getString("s_time"));
					models.setU_id(jsonss.getString("u_id"));
					lists.add(models);
				}
				// Fills names and icons of the replies; comments without replies return at once
				// without a request.
				getCommentUserInfo(lists);
				model.setList(lists);
				list.add(model);
			}
			getCommentUserInfo(list);
			// 页码和列表数据交给主线程更新
			Message msg = new Message();
			msg.what = 2;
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
	 * Blocking; call it only off the main thread. For u_ids 5, 7, 5 it requests
	 * /multi/5,7,5?fields=id,nickname,logo_url, and each returned user is copied into every entry
	 * with that u_id, so repeated authors are all filled. A non-200 reply leaves the names unset
	 * without posting anything.
	 */
	public void getCommentUserInfo(ArrayList<Show_Comment_Model> list) {
		if (list.size() == 0) {
			return;
		}else {
			StringBuilder str_uid = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				str_uid.append(list.get(i).getU_id());
				if (i < list.size() - 1) {
					str_uid.append(",");
				}
			}
			try {
				HttpResultModel model2 = RequestByHttpPost
						.doGet(HttpInfo.getNetinfo().getUrl()
								+ "/multi/"
								+ str_uid
								+ "?fields="
								+ "id,nickname,logo_url");
				if (model2.getResultCode() == 200) {
					JSONArray jsonArrs = new JSONArray(model2.getData());
					for (int j = 0; j < jsonArrs.length(); j++) {
						JSONObject jsonss = jsonArrs.getJSONObject(j);
						String uid = jsonss.getString("id");
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getU_id().equals(uid)) {
								list.get(i).setUserName(jsonss.getString("nickname"));
								list.get(i).setUserIcon(jsonss.getString("logo_url"));
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * Sends a PUT with an empty JSON body and only logs the result; nothing reaches the handler,
	 * so a failure here goes unseen by the user.
	 */
	public void addReCount(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsons = new JSONObject();
					Log.i("增加回复结果",
							RequestByHttpPost.doPut(jsons, url).toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
