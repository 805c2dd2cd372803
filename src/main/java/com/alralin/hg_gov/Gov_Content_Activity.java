/*
 * Shows one question with its replies. A worker thread fetches the question by the num extra, and
 * the handler renders it into a header row with a WebView and then loads the first page of
 * comments. Three comment lists (default order, the author's own replies, newest first) each keep
 * their own data list, adapter and page counter. A radio group swaps which adapter the XListView
 * shows, and fetches a list the first time it is empty. Network calls run on short-lived Thread
 * subclasses that post integer-coded messages to one Handler, which updates the views and ends the
 * progress dialog and pull indicators. The user can also post a comment, open a comment's
 * sub-replies, and save the question to a local favourites provider.
 */
package com.alralin.hg_gov;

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
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alralin.hg_gov.adapter.Gov_Content_ListAdapter;
import com.alralin.hg_gov.model.Gov_Comment_Model;
import com.alralin.hg_gov.model.Gov_Content_Model;
import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.LoginActivity;
import com.alralin.wisehg.R;
import com.alralin.wxhg.custom.XListView;
import com.alralin.wxhg.data.ValuesData;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.App;
import com.alralin.wxhg.single.HttpInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gov_Content_Activity extends Activity {

	private Context context = this;
	private App app;
	/**
	 * Question key from the launching Intent. It is used for the detail URL, the department
	 * replies query and the favourites lookup; later list queries use contentModel's id instead.
	 */
	private String num;
	
	/**
	 * Department replies. They are filled once off the UI thread and rendered into firstItem when
	 * message 204 arrives.
	 */
	private ArrayList<Gov_Comment_Model> listDataDepart;
	// 存放评论（默认,楼主,最新）
	private ArrayList<Gov_Comment_Model> listData;
	private ArrayList<Gov_Comment_Model> listData2;
	private ArrayList<Gov_Comment_Model> listData3;
	/**
	 * Null until the detail response parses; several handlers check it before building a request
	 * from it.
	 */
	private Gov_Content_Model contentModel;

	private ProgressDialog pd_1;
	/**
	 * Next page to request for each tab. A refresh resets its counter to 1 and each non-empty
	 * response adds one, so after a refresh that returns rows the next load-more asks for page 2.
	 * An empty response leaves the counter unchanged, so load-more keeps asking for the same page.
	 */
	private int page = 1;
	private int page2 = 1;
	private int page3 = 1;
	private int per_page = 10;
	/**
	 * Parent comment id sent as p_id. Nothing in this class changes it, so comments posted here go
	 * in with 0.
	 */
	private int pid = 0;// 回复那条评论
	/**
	 * True while a refresh or load-more request is in flight. endListUpData clears it, and the
	 * pull listener ignores gestures while it is set.
	 */
	private boolean isUpdata;

	private WebSettings webset;

	private Gov_Content_ListAdapter listAdapter;
	private Gov_Content_ListAdapter listAdapter2;
	private Gov_Content_ListAdapter listAdapter3;

	private RadioGroup radioGroup;// 选项
	private TextView tv_title;// 头部显示一级标题
	// 内容区域控件
	private ImageView iv_icon;
	private TextView tv_name;
	private TextView tv_time;
	private WebView web_content;
	/**
	 * Header row holding the question; department reply views are appended to it.
	 */
	private LinearLayout firstItem;

	private EditText edit_content;// 输入编辑框

	private XListView xlistView;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int radioState = 1;// 1默认排序 2楼主回复 3最新评论

	public void dataInit(){
		app = (App) getApplication();
		num = getIntent().getStringExtra("num");
		listDataDepart = new ArrayList<Gov_Comment_Model>();
		listData = new ArrayList<Gov_Comment_Model>();
		listData2 = new ArrayList<Gov_Comment_Model>();
		listData3 = new ArrayList<Gov_Comment_Model>();
		listAdapter = new Gov_Content_ListAdapter(context, listData);
		listAdapter2 = new Gov_Content_ListAdapter(context, listData2);
		listAdapter3 = new Gov_Content_ListAdapter(context, listData3);
		imageLoader = ImageLoader.getInstance();
		// Missing, empty or failed avatars all fall back to the same drawable. Images are cached
		// in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img19)
				.showImageForEmptyUri(R.drawable.img19)
				.showImageOnFail(R.drawable.img19).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	public void viewInit(){
		pd_1 = new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的样式
		pd_1.setMessage("正在获取问政详情...");
		pd_1.setCanceledOnTouchOutside(false); // 设置进度条是否可以按退回键取消
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);// 设置进度条是否为不明确
		tv_title = (TextView) findViewById(R.id.gov_content_title);

		radioGroup = (RadioGroup) findViewById(R.id.gov_content_radiogroup);
		radioGroup.check(R.id.gov_content_radio1);
		radioGroup.setOnCheckedChangeListener(on_Checked);
		findViewById(R.id.gov_contentactivity_btn_reply)
				.setOnClickListener(onClick);
		findViewById(R.id.gov_contentactivity_btnback)
				.setOnClickListener(onClick);
		findViewById(R.id.gov_content_btnsend2).setOnClickListener(onClick);
		edit_content = (EditText) findViewById(R.id.gov_content_editext);
		xlistView = (XListView) findViewById(R.id.gov_content_listview);
		xlistView.setOnItemClickListener(onitemClick);
		xlistView.setXListViewListener(xListViewListener);
		xlistView.setPullLoadEnable(true);

		// The question is a list header so it scrolls together with the comments.
		firstItem = (LinearLayout) getLayoutInflater().inflate(
				R.layout.gov_content_item, null);
		iv_icon = (ImageView) firstItem.findViewById(R.id.gov_content_item_icon);
		tv_name = (TextView) firstItem.findViewById(R.id.gov_content_iem_username);
		tv_time = (TextView) firstItem.findViewById(R.id.gov_content_iem_date);
		web_content = (WebView) firstItem.findViewById(R.id.gov_content_content);

		firstItem.findViewById(R.id.gov_content_contentx).setVisibility(View.GONE);
		webset = web_content.getSettings();
		webset.setPluginState(WebSettings.PluginState.ON);
		webset.setJavaScriptEnabled(true);
		webset.setBlockNetworkImage(false);
		// LOAD_CACHE_ELSE_NETWORK uses a cached copy whenever one exists, even an expired one; the
		// default font size comes from the app-wide setting.
		webset.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webset.setDefaultFontSize(app.getContentTextSize());
		webset.setAllowFileAccess(true);
		
		web_content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links are loaded inside this same WebView instead of being handed to another
				// app.
				view.loadUrl(url);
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
		web_content.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});
		xlistView.addHeaderView(firstItem);

		// With no active network nothing is requested and the dialog is not shown.
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {
			// The detail and department requests run in parallel. The default comment list waits
			// for the detail, because its query needs contentModel's id. The dialog stays up until
			// that first list page arrives or a failure cancels it.
			new GovContent(HttpInfo.getNetinfo().getUrl() + "/govs/" + num)
					.start();
			upDataDepart();
			pd_1.setMessage("正在获取问政详情...");
			pd_1.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gov_content_activity);
		// dataInit must come first: viewInit reads the font size from app and starts requests
		// whose results use the adapters and image options built there.
		dataInit();
		viewInit();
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
	 * Each tab fetches only when its list is empty. Otherwise it swaps its cached adapter back in,
	 * so data loaded earlier reappears without a request.
	 */
	public RadioGroup.OnCheckedChangeListener on_Checked = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Without the question (it failed to load) there is no list to ask for.
			if (contentModel == null) {
				return;
			}
			switch (checkedId) {
			case R.id.gov_content_radio1:// 默认排序
				radioState = 1;
				if (listData.size() == 0) {
					pd_1.setMessage("正在获取默认列表...");
					pd_1.show();
					upDataDefault();
				} else {
					xlistView.setAdapter(listAdapter);
				}
				break;
			case R.id.gov_content_radio2:// 楼主回复
				radioState = 2;
				if (listData2.size() == 0) {
					pd_1.setMessage("正在获取楼主列表...");
					pd_1.show();
					upDataMaster();
				} else {
					xlistView.setAdapter(listAdapter2);
				}
				break;
			case R.id.gov_content_radio3:// 最新评论
				radioState = 3;
				if (listData3.size() == 0) {
					pd_1.setMessage("正在获取最新列表...");
					pd_1.show();
					upDataNew();
				} else {
					xlistView.setAdapter(listAdapter3);
				}
				break;
			default:
				break;
			}
		}
	};

	public View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gov_contentactivity_btn_reply:// 添加到收藏
				// Favourite state lives in a content provider keyed by num. Nothing is inserted if
				// a row already exists or the detail has not loaded.
				if(isReData(num)==true){
			    	Toast.makeText(context, "已在收藏夹中！", Toast.LENGTH_SHORT).show();
			    }else if(contentModel!=null){
			    	ContentValues values = new ContentValues();
	        		values.put("num", num);
	        		values.put("title", contentModel.getName());
	        		values.put("s_time",contentModel.getS_time());
	        		values.put("username",contentModel.getUserName());
	        		getContentResolver().insert(ValuesData.GOVLIST_URI, values);
	        		Toast.makeText(context, "收藏成功！", Toast.LENGTH_SHORT).show();
			    }
				break;
			case R.id.gov_contentactivity_btnback:// 返回
				finish();
				overridePendingTransition(R.anim.activityanim3,
						R.anim.activityanim4);
				break;
			case R.id.gov_content_btnsend2:// 提交评论
				// Blank input or an unloaded question does nothing. The request carries the
				// question id, the parent id and the text, and success arrives as message 205.
				if (!edit_content.getText().toString().equals("") && contentModel != null) {
					deleFouc();
					try {
						JSONObject json = new JSONObject();
						json.put("d_id", contentModel.getId());
						json.put("p_id", pid + "");
						json.put("content", edit_content.getText().toString());
						new NewsPing(HttpInfo.getNetinfo()
								.getUrl() + "/gov_comments", json).start();
						pd_1.setMessage("正在提交评论!");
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
	 
	public AdapterView.OnItemClickListener onitemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions below 2 are header rows, including firstItem, so position 2 maps to index
			// 0 of whichever list radioState selects. For example, tapping position 5 on the
			// newest tab opens listData3.get(3).
			if (position >= 2) {
				Gov_Comment_Model model = null;
				switch (radioState) {
				case 1:
					model = listData.get(position - 2);
					break;
				case 2:
					model = listData2.get(position - 2);
					break;
				case 3:
					model = listData3.get(position - 2);
					break;
				default:
					break;
				}

				// The child screen receives the tapped comment's display fields, its id as p_id
				// and the question id as d_id.
				Intent intent = new Intent(context,
						Gov_Comment_Chlid_Activity.class);
				intent.putExtra("name", model.getUserName());
				intent.putExtra("icon", model.getUserIcon());
				intent.putExtra("date", model.getS_time());
				intent.putExtra("content", model.getContent());
				intent.putExtra("p_id", model.getId());
				intent.putExtra("d_id", contentModel.getId());
				startActivity(intent);
				overridePendingTransition(R.anim.activityanim2,
						R.anim.activityanim1);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 侦听返回键
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides the cursor and the soft keyboard before a comment is sent.
	 */
	public void deleFouc() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		edit_content.setCursorVisible(false);
		imm.hideSoftInputFromWindow(edit_content.getWindowToken(), 0);
	}

	public XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// Without the question there is nothing to query, so the pull indicators are just
			// reset.
			if (contentModel == null) {
				endListUpData();
			} else if (!isUpdata) {
				switch (radioState) {
				case 1:
					upDataDefault();
					break;
				case 2:
					upDataMaster();
					break;
				case 3:
					upDataNew();
					break;
				default:
					break;
				}
			}
		}

		@Override
		public void onLoadMore() {
			// Load-more requests the tab's current page counter without resetting it.
			if (!isUpdata) {
				switch (radioState) {
				case 1:
					addDataDefault();
					break;
				case 2:
					addDataMaster();
					break;
				case 3:
					addDataNew();
					break;
				default:
					break;
				}
			}
		}
	};
 
	/**
	 * Returns true if the favourites provider holds at least one row with this num; the cursor is
	 * closed before returning.
	 */
	public boolean isReData(String num){
		boolean isre = false;
		Cursor cursor = getContentResolver().query(ValuesData.GOVLIST_URI,
				new String[] { "_id" }, "num=?", new String[]{num}, null);
		if (cursor.getCount() > 0) {
			isre = true;
		}
		cursor.close();
		return isre;
	}
	
	/**
	 * Fixed to the first page of ten with state 0. The results are parsed by getJsonComment4 and
	 * appended to listDataDepart, which is never cleared.
	 */
	public void upDataDepart() {
		new GovComments(HttpInfo.getNetinfo().getUrl()
				+ "/gov_depart_comments?d_id=" + num
				+ "&p_id=0&page=1&per_page=10", 204, 0).start();
	}

	/**
	 * Refreshes the default tab: it resets page to 1 and requests with state 0, so message 201
	 * replaces listData. Without a network it ends the pull indicators and the dialog instead.
	 */
	public void upDataDefault() {
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
			endListUpData();
			pd_1.cancel();
		} else {
			isUpdata = true;
			page = 1;
			new GovComments(HttpInfo.getNetinfo().getUrl()
					+ "/gov_comments?d_id=" + contentModel.getId() + "&p_id="
					+ 0 + "&page=" + page + "&per_page=" + per_page, 201, 0)
					.start();
		}
	}

	/**
	 * Appends the next default page using the current page value. The counter only moves when a
	 * response with rows parses.
	 */
	public void addDataDefault() {
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
			endListUpData();
		} else {
			isUpdata = true;
			new GovComments(HttpInfo.getNetinfo().getUrl()
					+ "/gov_comments?d_id=" + contentModel.getId() + "&p_id="
					+ 0 + "&page=" + page + "&per_page=" + per_page, 201, 1)
					.start();
		}
	}

	/**
	 * The author tab is filtered by the author's u_id as well as the question id, and follows the
	 * same reset-then-request pattern with page2.
	 */
	public void upDataMaster() {
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
			endListUpData();
			pd_1.cancel();
		} else {
			isUpdata = true;
			page2 = 1;
			new GovComments(HttpInfo.getNetinfo().getUrl()
					+ "/gov_host_comments?u_id=" + contentModel.getU_id()
					+ "&d_id=" + contentModel.getId() + "&page=" + page2
					+ "&per_page=" + per_page, 202, 0).start();
		}
	}

	public void addDataMaster() {
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
			endListUpData();
		} else {
			isUpdata = true;
			new GovComments(HttpInfo.getNetinfo().getUrl()
					+ "/gov_host_comments?u_id=" + contentModel.getU_id()
					+ "&d_id=" + contentModel.getId() + "&page=" + page2
					+ "&per_page=" + per_page, 202, 1).start();
		}
	}

	/**
	 * Same pattern as the default tab, against the newest-first endpoint with page3 and message
	 * 203.
	 */
	public void upDataNew() {// 最新列表
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
			endListUpData();
			pd_1.cancel();
		} else {
			isUpdata = true;
			page3 = 1;
			new GovComments(HttpInfo.getNetinfo().getUrl()
					+ "/gov_inverse_comments?d_id=" + contentModel.getId()
					+ "&p_id=" + 0 + "&page=" + page3 + "&per_page=" + per_page,
					203, 0).start();
		}
	}

	public void addDataNew() {
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
			endListUpData();
		} else {
			isUpdata = true;
			new GovComments(HttpInfo.getNetinfo().getUrl()
					+ "/gov_inverse_comments?d_id=" + contentModel.getId()
					+ "&p_id=" + 0 + "&page=" + page3 + "&per_page=" + per_page,
					203, 1).start();
		}
	}
	
	/**
	 * Common end of every list request. It stops both pull indicators, stamps the refresh time,
	 * and clears isUpdata so the next gesture is accepted.
	 */
	public void endListUpData() {
		xlistView.stopLoadMore();
		xlistView.stopRefresh();
		xlistView.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss",
				new Date()).toString());
		isUpdata = false;
	}

	// 部门回复项
	public View adddepartmentreply(Gov_Comment_Model model) {
		// Builds one reply row from the model; it is called for each department reply when message
		// 204 arrives.
		View view = getLayoutInflater().inflate(
				R.layout.gov_content_item_departmentreply, null);

		ImageView iv_departIco = (ImageView) view
				.findViewById(R.id.gov_content_depaicon);
		imageLoader.displayImage(model.getUserIcon(), iv_departIco, options);

		TextView tv_departName = (TextView) view
				.findViewById(R.id.gov_content_depausername);
		tv_departName.setText(model.getUserName());

		TextView tv_departContent = (TextView) view
				.findViewById(R.id.gov_content_depacontent);
		tv_departContent.setText(model.getContent());

		TextView tv_departDate = (TextView) view
				.findViewById(R.id.gov_content_depadate);
		tv_departDate.setText(model.getS_time());

		return view;
	}
	
/**
 * Fills nickname and avatar for each model with one batch request on the calling worker thread.
 * The ids are joined with commas, so u_ids 7, 9, 7 become "7,9,7". Every returned record is
 * matched against every model, so both entries with 7 get the same name. An empty list makes no
 * request, and a non-200 reply leaves names unset. An exception posts -1, but the caller still
 * continues and posts its list.
 */
public void getCommentUserInfo(ArrayList<Gov_Comment_Model> list){
		
		if(list.size()!=0){
			StringBuilder str_uid = new StringBuilder();
			for(int i = 0;i<list.size();i++){
				str_uid.append(list.get(i).getU_id());
				if(i<(list.size()-1)){
					str_uid.append(",");
				}
			}
			
			try {
				HttpResultModel model2 = RequestByHttpPost.doGet(HttpInfo.getNetinfo()
						.getUrl()
						+ "/multi/"
						+ str_uid+"?fields="+"id,nickname,logo_url"
						);
				if (model2.getResultCode() == 200) {
					JSONArray jsonArrs = new JSONArray(model2.getData());
					for(int j = 0; j < jsonArrs.length(); j++){
						JSONObject jsonss = jsonArrs.getJSONObject(j);
						String uid = jsonss.getString("id");
						for(int i = 0;i<list.size();i++){
							if(list.get(i).getU_id().equals(uid)){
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
	 * Runs on the GovContent thread. It parses the question, then makes a second, blocking request
	 * for the author's nickname and logo; if several records come back, the last one wins.
	 * contentModel is assigned before that lookup, so it stays set even when the lookup throws and
	 * -1 is posted. Message 200 is sent only after both steps succeed.
	 */
	public void getJson(String strJson) {
		try {
			JSONObject jsons = new JSONObject(strJson);
			contentModel = new Gov_Content_Model();
			contentModel.setContent(jsons.getString("content"));
			contentModel.setId(jsons.getString("id"));
			contentModel.setName(jsons.getString("name"));
			contentModel.setS_time(jsons.getString("s_time"));
			contentModel.setU_id(jsons.getString("u_id"));
			HttpResultModel model2 = RequestByHttpPost.doGet(HttpInfo.getNetinfo()
					.getUrl()
					+ "/multi/"
					+ jsons.getString("u_id")+"?fields="+"nickname,logo_url"
				);
			JSONArray jsonArrs = new JSONArray(model2.getData());
			for(int j = 0; j < jsonArrs.length(); j++){
				JSONObject jsonss = jsonArrs.getJSONObject(j);
				contentModel.setUserName(jsonss.getString("nickname"));
				contentModel.setUserIcon(jsonss.getString("logo_url"));
			}
			
			handler.sendEmptyMessage(200);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		} catch (Exception e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}

	/**
	 * Parses a default-tab page. Each top-level comment's children go into a sub-list named by its
	 * own lookup, then one lookup names the top level. A page of ten comments that all have
	 * children therefore makes eleven user requests. arg1 carries state so the handler knows
	 * whether to replace or append.
	 */
	public void getJsonComment(String strJson, int state) {
		ArrayList<Gov_Comment_Model> list = new ArrayList<Gov_Comment_Model>();
		try {
			JSONArray jsonArr = new JSONArray(strJson);

			if (jsonArr.length() > 0) {// 修改读取的页数
				page++;
			}
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsons = jsonArr.getJSONObject(i);
				Gov_Comment_Model model = new Gov_Comment_Model();
				model.setContent(jsons.getString("content"));
				model.setD_id(jsons.getString("d_id"));
				model.setId(jsons.getString("id"));
				model.setS_time(jsons.getString("s_time"));
				model.setU_id(jsons.getString("u_id"));

				JSONArray jsonarrs = jsons.getJSONArray("children");
				ArrayList<Gov_Comment_Model> lists = new ArrayList<Gov_Comment_Model>();
				for (int j = 0; j < jsonarrs.length(); j++) {
					JSONObject jsonss = jsonarrs.getJSONObject(j);
					Gov_Comment_Model models = new Gov_Comment_Model();
					models.setContent(jsonss.getString("content"));
					models.setD_id(jsonss.getString("d_id"));
					models.setId(jsonss.getString("id"));
					models.setS_time(jsonss.getString("s_time"));
					models.setU_id(jsonss.getString("u_id"));
					lists.add(models);
				}
				getCommentUserInfo(lists);
				model.setList(lists);
				list.add(model);
			}
			getCommentUserInfo(list);
			Message msg = new Message();
			msg.what = 201;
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
	 * Author-reply page. Every row is the question author's, so the name is copied from
	 * contentModel and no user lookup is made. d_id and u_id are set to empty strings, and no icon
	 * is set.
	 */
	public void getJsonComment2(String strJson, int state) {
		ArrayList<Gov_Comment_Model> list = new ArrayList<Gov_Comment_Model>();
		try {
			JSONArray jsonArr = new JSONArray(strJson);

			if (jsonArr.length() > 0) {
				page2++;
			}
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsons = jsonArr.getJSONObject(i);
				Gov_Comment_Model model = new Gov_Comment_Model();
				model.setContent(jsons.getString("content"));
				model.setD_id("");
				model.setId(jsons.getString("id"));
				model.setS_time(jsons.getString("s_time"));
				model.setU_id("");
				model.setUserName(contentModel.getUserName());
				list.add(model);
			}
			Message msg = new Message();
			msg.what = 202;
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
	 * Newest-first page: flat rows with no children, named in one batch lookup.
	 */
	public void getJsonComment3(String strJson, int state) {
		ArrayList<Gov_Comment_Model> list = new ArrayList<Gov_Comment_Model>();
		try {
			JSONArray jsonArr = new JSONArray(strJson);
			if (jsonArr.length() > 0) {
				page3++;
			}
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsons = jsonArr.getJSONObject(i);
				Gov_Comment_Model model = new Gov_Comment_Model();
				model.setContent(jsons.getString("content"));
				model.setD_id(jsons.getString("d_id"));
				model.setId(jsons.getString("id"));
				model.setS_time(jsons.getString("s_time"));
				model.setU_id(jsons.getString("u_id"));
				list.add(model);
			}
			getCommentUserInfo(list);
			Message msg = new Message();
			msg.what = 203;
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
	 * Department replies are appended straight into listDataDepart on the worker thread; the
	 * handler only renders them. state is not read and no page counter changes.
	 */
	public void getJsonComment4(String strJson, int state) {
		try {
			JSONArray jsonArr = new JSONArray(strJson);

			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsons = jsonArr.getJSONObject(i);
				Gov_Comment_Model model = new Gov_Comment_Model();
				model.setContent(jsons.getString("content"));
				model.setD_id("");
				model.setId(jsons.getString("id"));
				model.setS_time(jsons.getString("s_time"));
				model.setU_id(jsons.getString("u_id"));
				listDataDepart.add(model);
			}
			getCommentUserInfo(listDataDepart);
			Message msg = new Message();
			msg.what = 204;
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
	 * Created with the activity, so it runs on the main thread, and workers post here rather than
	 * touching views. Codes: -1 any failure, 100 a non-200 HTTP result, 200 question parsed, 201
	 * to 203 a page for the matching tab, 204 department replies ready, 205 comment posted. Every
	 * code except 200 and 204 cancels the dialog.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			switch (msg.what) {
			case -1:
				Toast.makeText(context, "连接失败!", Toast.LENGTH_SHORT).show();
				endListUpData();
				pd_1.cancel();
				break;
			case 100:
				HttpResultModel model = (HttpResultModel) msg.obj;
				// A 401 status sends the user to the login screen; any other status shows the
				// server's data after unicodeToUtf8.
				if(model.getResultCode() == 401){
					Toast.makeText(context, "请先登陆!", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context,LoginActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(context, "操作失败:"+Alralin_CodeChange.unicodeToUtf8(model.getData()), Toast.LENGTH_SHORT).show();
				}
				endListUpData();
				pd_1.cancel();
				break;
			case 200:
				if (contentModel != null) {
					imageLoader.displayImage(contentModel.getUserIcon(),
							iv_icon, options);
					tv_name.setText(contentModel.getUserName());
					tv_title.setText(contentModel.getName());
					tv_time.setText(contentModel.getS_time());
					
					String content = contentModel.getContent();
					// On screens under 540 pixels wide, images whose inline style starts exactly
					// with the 323 by 215 size are shrunk to 285 by 191; other image markup is
					// left as is.
					if(getResources().getDisplayMetrics().widthPixels < 540){
						content = content.replace("<img style=\"width:323px;height:215px;","<img style=\"width:285px;height:191px;");
					}
					webset.setDefaultTextEncodingName("UTF-8");
					// The content is wrapped in a minimal page with a light grey background and
					// loaded with a null base URL.
					web_content.loadDataWithBaseURL(null, "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\""
							+"\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
							+" <htmlxmlns=\"http://www.w3.org/1999/xhtml\">"
							+"  <head>"
							+" <metahttp-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
							+"<title></title>"
							+" </head>"
							+"<body>  <BODY STYLE=\"BACKGROUND-COLOR:#eeeeee;\">"
						    + content+"</body>"
		                    +" </html>", "text/html", "UTF-8", null);
					// Only now is contentModel's id available for the first default-list request;
					// the dialog shown in viewInit is cancelled when that page arrives.
					upDataDefault();
				}
				break;
			case 201:
				// State 0 (refresh) clears the list and re-attaches the adapter; state 1 (load
				// more) appends and notifies.
				if (msg.arg1 == 0) {
					listData.clear();
				}
				listData.addAll((ArrayList<Gov_Comment_Model>) msg.obj);
				if (msg.arg1 == 0) {
					xlistView.setAdapter(listAdapter);
				} else {
					listAdapter.notifyDataSetChanged();
				}
				endListUpData();
				pd_1.cancel();
				break;
			case 202:
				if (msg.arg1 == 0) {
					listData2.clear();
				}
				listData2.addAll((ArrayList<Gov_Comment_Model>) msg.obj);
				if (msg.arg1 == 0) {
					xlistView.setAdapter(listAdapter2);
				} else {
					listAdapter2.notifyDataSetChanged();
				}
				endListUpData();
				pd_1.cancel();
				break;
			case 203:
				if (msg.arg1 == 0) {
					listData3.clear();
				}
				listData3.addAll((ArrayList<Gov_Comment_Model>) msg.obj);
				if (msg.arg1 == 0) {
					xlistView.setAdapter(listAdapter3);
				} else {
					listAdapter3.notifyDataSetChanged();
				}
				endListUpData();
				pd_1.cancel();
				break;
			case 204:
				// Each department reply becomes a row appended to the header below the question.
				for (int i = 0; i < listDataDepart.size(); i++) {
					firstItem
							.addView(adddepartmentreply(listDataDepart.get(i)));
				}
				break;
			case 205:
				pd_1.cancel();
				Toast.makeText(context, "评论成功!", Toast.LENGTH_SHORT).show();
				// 增加回复数
				new Reply_count(
						HttpInfo.getNetinfo().getUrl() + "/govs/"
								+ contentModel.getId() + "/reply_count").start();
				// After a successful post, the reply counter is bumped on its own thread, the
				// input is cleared, and the visible tab is refreshed from page 1 so the new
				// comment can appear.
				edit_content.setText("");
				// 刷新当前评论列表
				switch (radioState) {
				case 1:
					upDataDefault();
					break;
				case 2:
					upDataMaster();
					break;
				case 3:
					upDataNew();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};

	/*******************************************************/
	// 获取问政详情
	public class GovContent extends Thread {
		private String url;

		public GovContent(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				// A 200 response is parsed on this thread; any other status is passed on whole as
				// message 100, and any exception becomes -1.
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

	public class GovComments extends Thread {
		private String url;
		private int type;
		private int state;

		public GovComments(String url, int type, int state) {
			this.url = url;// 地址
			this.type = type;// 类型
			this.state = state;// 0刷新 1加载更多
		}

		@Override
		public void run() {
			try {
				// type picks the parser, matching the handler code that parser posts. A non-200
				// status goes to the handler as 100 with the whole result.
				HttpResultModel model = RequestByHttpPost.doGet(url);
				if (model.getResultCode() == 200) {
					switch (type) {
					case 201:
						getJsonComment(model.getData(), state);
						break;
					case 202:
						getJsonComment2(model.getData(), state);
						break;
					case 203:
						getJsonComment3(model.getData(), state);
						break;
					case 204:
						getJsonComment4(model.getData(), state);
						break;
					default:
						break;
					}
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
				// Posts the comment JSON. Only a 200 counts as success; any other status is
				// reported through message 100.
				HttpResultModel model = RequestByHttpPost.doPost(jsons, url);
				if (model.getResultCode() == 200) {
					handler.sendEmptyMessage(205);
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

	public class Reply_count extends Thread {// 固定地址，url在创建类是设置
		private String url;

		public Reply_count(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				// Sends a PUT with an empty JSON object and only logs the result. An exception
				// still posts -1, which shows the failure toast and cancels the dialog.
				HttpResultModel model = RequestByHttpPost.doPut(
						new JSONObject(), url);
				Log.i("增加回复或浏览次数结果:", model.toString());
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
			}
		}
	}
}
