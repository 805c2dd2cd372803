/*
 * Shows messages in three tabs: two received lists filled from one endpoint and a sent list from
 * another. A tab change, the first view or a load-more calls upDataMsg, addDataMsg, upDataSendMsg
 * or addDataSendMsg, which set isUpdata and start a Msglist thread. That thread runs the GET and
 * parses the reply with getJson or getJson2, then posts the rows to handler. On the handler's
 * thread the rows are appended and the adapters notified, then the dialog is closed and
 * endListUpData clears isUpdata. page is shared by both received tabs; page_send counts the sent
 * list separately.
 */
package com.alralin.hg_gov.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alralin.hg_gov.Gov_SendMsgEdit;
import com.alralin.hg_gov.adapter.Gov_msg_listAdapter;
import com.alralin.hg_gov.model.Gov_Msg_Model;
import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.LoginActivity;
import com.alralin.wisehg.R;
import com.alralin.wxhg.custom.XListView;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.App;
import com.alralin.wxhg.single.HttpInfo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gov_Msg_Fragment extends Fragment{
	private RadioGroup radioGroup;
	private XListView xlistView;
	
	/**
	 * Each list is owned by the adapter built over it in onCreate: listData for radio1, listData2
	 * for radio2, listData_send for radio3. Rows are only ever appended, by handler.
	 */
	private ArrayList<Gov_Msg_Model> listData;
	private ArrayList<Gov_Msg_Model> listData2;
	private ArrayList<Gov_Msg_Model> listData_send;
	private Gov_msg_listAdapter listAdapter;
	private Gov_msg_listAdapter listAdapter2;
	private Gov_msg_listAdapter listAdapter_send;
	/**
	 * A spinner the user cannot dismiss; it is closed by handler after every reply or by a
	 * no-network branch.
	 */
	private ProgressDialog pd_1;
	/**
	 * isaddData makes the first load happen once per fragment instance, even when onCreateView
	 * runs again. isUpdata is true from the start of a request until endListUpData, and the list
	 * listener skips refresh and load-more while it is set.
	 */
	private boolean isaddData,isUpdata;
	/**
	 * One page number serves both received tabs, because a single /gov_msgs request fills listData
	 * and listData2 together.
	 */
	private int page=1;
	private int page_send=1;
	/**
	 * 20 rows are requested per page on both endpoints.
	 */
	private int per_page=20;
	private App app;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(App) getActivity().getApplication();
		listData=new ArrayList<Gov_Msg_Model>();
		listData2=new ArrayList<Gov_Msg_Model>();
		listData_send=new ArrayList<Gov_Msg_Model>();
		// The adapters keep these list objects, so appending to a list and calling
		// notifyDataSetChanged is enough to show new rows.
		listAdapter=new Gov_msg_listAdapter(getActivity(), listData);
		listAdapter2=new Gov_msg_listAdapter(getActivity(), listData2);
		listAdapter_send=new Gov_msg_listAdapter(getActivity(), listData_send);
		pd_1=new ProgressDialog(getActivity());
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在获取消息...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.gov_fragment_msg, null);
		view.findViewById(R.id.gov_msg_btnback).setOnClickListener(onClick);
		view.findViewById(R.id.gov_msg_sendmsg).setOnClickListener(onClick);
		radioGroup=(RadioGroup) view.findViewById(R.id.gov_msg_radiogroup);
		radioGroup.check(R.id.gov_msg_radio1);
		radioGroup.setOnCheckedChangeListener(onChecked);
		xlistView=(XListView) view.findViewById(R.id.gov_msg_listvew);
		xlistView.setOnItemClickListener(onitemClick);
		xlistView.setXListViewListener(xListViewListener);
		xlistView.setPullRefreshEnable(false);
		xlistView.setPullLoadEnable(true);
		xlistView.setAdapter(listAdapter);
		// isaddData becomes true even when there is no network, so a later onCreateView does not
		// try the first load again.
		if(!isaddData){
			if(RequestByHttpPost.getActiveNetwork(getActivity())==null){
				Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT).show();
			}else{
				upDataMsg();
				// The request is started before show, but this cannot close the dialog early: the
				// reply is handled on the handler's thread, which is busy running this method.
				pd_1.show();
			}
			isaddData=true;
		}
		return view;
	}
	public View.OnClickListener onClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gov_msg_btnback:
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
				break;
			case R.id.gov_msg_sendmsg:
				Intent intent=new Intent(getActivity(),Gov_SendMsgEdit.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
				break;
			default:
				break;
			}
		}
	};
	public RadioGroup.OnCheckedChangeListener onChecked=new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Swapping the adapter keeps each list's rows. The sent list is fetched only when it
			// is empty, so a first sent page that comes back empty is fetched again on every visit
			// to radio3.
			switch (checkedId) {
			case R.id.gov_msg_radio1:
				xlistView.setAdapter(listAdapter);
				break;
			case R.id.gov_msg_radio2:
				xlistView.setAdapter(listAdapter2);
				break;
			case R.id.gov_msg_radio3:
				xlistView.setAdapter(listAdapter_send);
				if(listData_send.size()==0){
					pd_1.show();
					upDataSendMsg();
				}
				break;
			default:
				break;
			}
		}
	};
	public AdapterView.OnItemClickListener onitemClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};
	public XListView.IXListViewListener xListViewListener=new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			if(!isUpdata){
				upDataMsg();
			}
		}
		@Override
		public void onLoadMore() {
			if(!isUpdata){
				// Load-more on radio1 or radio2 calls addDataMsg, which appends to both received
				// lists at once.
				if(radioGroup.getCheckedRadioButtonId()==R.id.gov_msg_radio3){
					addDataSendMsg();
				}else{
					addDataMsg();
				}
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	/**
	 * isUpdata is set before the network check. With no network nothing is posted to the handler,
	 * so the list state is ended (and the dialog closed) here.
	 */
	public void upDataMsg(){
		isUpdata=true;
		page=1;
		if(RequestByHttpPost.getActiveNetwork(getActivity())==null){
			Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT).show();
			pd_1.cancel();
			endListUpData();
			return;
		}
		// With page reset to 1 the URL ends in "/gov_msgs?page=1&per_page=20". The value 206
		// selects getJson in Msglist.run and tags the reply in handler.
		new Msglist(HttpInfo.getNetinfo().getUrl()+"/gov_msgs?page="+page+"&per_page="+per_page,206,0).start();
	}
	/**
	 * Load-more of the received tabs; on the sent tab load-more calls addDataSendMsg instead.
	 */
	public void addDataMsg(){
		isUpdata=true;
		if(RequestByHttpPost.getActiveNetwork(getActivity())==null){
			Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT).show();
			pd_1.cancel();
			endListUpData();
			return;
		}
		// page is not reset here. After one non-empty page it is 2, so this fetches the next page.
		new Msglist(HttpInfo.getNetinfo().getUrl()+"/gov_msgs?page="+page+"&per_page="+per_page,206,1).start();
	}
	public void upDataSendMsg(){
		isUpdata=true;
		page_send=1;
		if(RequestByHttpPost.getActiveNetwork(getActivity())==null){
			Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT).show();
			pd_1.cancel();
			endListUpData();
			return;
		}
		// 207 routes the reply to getJson2 and to the sent-list branch of handler.
		new Msglist(HttpInfo.getNetinfo().getUrl()+"/gov_sended_msgs?page="+page_send+"&per_page="+per_page,207,0).start();
	}
	public void addDataSendMsg(){
		isUpdata=true;
		if(RequestByHttpPost.getActiveNetwork(getActivity())==null){
			Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT).show();
			pd_1.cancel();
			endListUpData();
			return;
		}
		new Msglist(HttpInfo.getNetinfo().getUrl()+"/gov_sended_msgs?page="+page_send+"&per_page="+per_page,207,1).start();
	}
	
	/**
	 * Stops both XListView indicators and clears isUpdata. It runs after every handler message and
	 * in each no-network branch; without it, refresh and load-more stay blocked.
	 */
	public void endListUpData(){
		xlistView.stopLoadMore();
		xlistView.stopRefresh();
		// "hh" is the 12-hour clock, so 14:05 shows as 02:05.
		xlistView.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString());
		isUpdata=false;
	}
	/**
	 * A worker thread for one GET. what chooses the parser and the handler message; state is
	 * passed through to the parser.
	 */
	public class Msglist extends Thread{
		private String url;
		private int state;
		int what;
		public Msglist(String url,int what,int state) {
			this.url=url;
			this.what=what;
			this.state=state;
		}
		@Override
		public void run() {
			try {
				HttpResultModel model = RequestByHttpPost.doGet(url);
				// Only a 200 reply is parsed. Any other code goes to handler as message 100 with
				// the whole result model.
				if (model.getResultCode() == 200) {
					switch (what) {
					case 206:
						getJson(model.getData(), state);
						break;
					case 207:
						getJson2(model.getData(), state);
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
	/**
	 * Built without a Looper argument, so it uses the looper of the thread that constructs the
	 * fragment; the parsers post here from the worker thread.
	 */
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The screen was left while the request ran: no activity to show anything in.
			if(getActivity()==null){
				return;
			}
			switch (msg.what) {
			case -1:
				Toast.makeText(getActivity(), "连接失败!", Toast.LENGTH_SHORT).show();
				break;
			case 206:
				// The array order matches getJson: element 0 holds msg_type "1" rows, element 1
				// holds msg_type "2" rows.
				listData.addAll((ArrayList<Gov_Msg_Model>) ((Object[]) msg.obj)[0]);
				listData2.addAll((ArrayList<Gov_Msg_Model>) ((Object[]) msg.obj)[1]);
				listAdapter.notifyDataSetChanged();
				listAdapter2.notifyDataSetChanged();
				break;
			case 207:
				listData_send.addAll((ArrayList<Gov_Msg_Model>) msg.obj);
				listAdapter_send.notifyDataSetChanged();
				break;
			case 100:
				HttpResultModel model = (HttpResultModel) msg.obj;
				// On 401 the login screen opens only while app.isLogin() is false. The flag is set
				// to true before it starts, so later 401 replies open no second login screen. 200
				// is the request code.
				if (model.getResultCode() == 401) {
					if (!app.isLogin()) {
						Toast.makeText(getActivity(), "请先登陆！", Toast.LENGTH_SHORT).show();
						app.setLogin(true);
						Intent intent = new Intent(getActivity(),LoginActivity.class);
						startActivityForResult(intent, 200);
					}
				} else {
					// The reply body of other error codes is passed through
					// Alralin_CodeChange.unicodeToUtf8 before it is shown.
					Toast.makeText(getActivity(),"操作失败:"+ Alralin_CodeChange.unicodeToUtf8(model.getData()), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			// Every message, including -1 and 100, ends here, so each started request ends the
			// loading state exactly once.
			pd_1.cancel();
			endListUpData();
		}
	};
	/**
	 * Runs on the worker thread, splitting one page into rows for listData (msg_type "1") and
	 * listData2 (msg_type "2"); other types are dropped, and the state argument is not read. The
	 * page counter advances only on a non-empty array, so an empty last page is asked for again on
	 * the next load-more.
	 */
	public void getJson(String strJson,int state){
		try {
			JSONArray jsonArr=new JSONArray(strJson);
			if(jsonArr.length()>0){
				page++;
			}
			ArrayList<Gov_Msg_Model> list = new ArrayList<Gov_Msg_Model>();
			ArrayList<Gov_Msg_Model> list2 = new ArrayList<Gov_Msg_Model>();
			for (int i = 0; i < jsonArr.length(); i++) {
				Gov_Msg_Model model = new Gov_Msg_Model();
				JSONObject jsons = jsonArr.getJSONObject(i);
				// getString throws JSONException if a key is missing, which drops the whole page
				// and posts -1.
				model.setContent(jsons.getString("content"));
				model.setId(jsons.getString("id"));
				model.setMsg_type(jsons.getString("msg_type"));
				model.setName(jsons.getString("name"));
				model.setS_time(jsons.getString("s_time"));
				model.setSu_id(jsons.getString("su_id"));
				if(jsons.getString("msg_type").equals("1")){
					list.add(model);
				}else if (jsons.getString("msg_type").equals("2")){
					list2.add(model);
				}
			}
			// These lists back the adapters, so message 206 carries the rows to the UI thread,
			// which adds them and tells the adapters.
			Message msg = new Message();
			msg.what = 206;
			msg.obj = new Object[] { list, list2 };
			handler.sendMessage(msg);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}
	/**
	 * Like getJson but for the sent list: every item goes to listData_send, su_id is set to ""
	 * because it is never read here, and page_send advances only on a non-empty array.
	 */
	public void getJson2(String strJson,int state){
		try {
			JSONArray jsonArr=new JSONArray(strJson);
			if(jsonArr.length()>0){
				page_send++;
			}
			ArrayList<Gov_Msg_Model> list = new ArrayList<Gov_Msg_Model>();
			for (int i = 0; i < jsonArr.length(); i++) {
				Gov_Msg_Model model = new Gov_Msg_Model();
				JSONObject jsons = jsonArr.getJSONObject(i);
				model.setContent(jsons.getString("content"));
				model.setId(jsons.getString("id"));
				model.setMsg_type(jsons.getString("msg_type"));
				model.setName(jsons.getString("name"));
				model.setS_time(jsons.getString("s_time"));
				model.setSu_id("");
				list.add(model);
			}
			Message msg = new Message();
			msg.what = 207;
			msg.obj = list;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}
}
