/*
 * Shows a paged list of comment rows from the "gov_comment_mines" endpoint in a pull-to-refresh
 * XListView. The first onCreateView and the list's refresh and load-more callbacks each start a
 * GovContent thread for one page. That thread fetches the page, getJson parses it, and the result
 * goes as a message to handler. The handler replaces or appends listData on the UI thread and then
 * calls endListUpData. isUpdata is set before each request and cleared in endListUpData, so
 * requests never overlap.
 */
package com.alralin.hg_gov.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alralin.hg_gov.adapter.Gov_Comment_Child_ListAdapter;
import com.alralin.hg_gov.model.Gov_Comment_Model;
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

public class Gov_My_Re_Fragment extends Fragment
{
	private XListView xlistView;	
	private ArrayList<Gov_Comment_Model> listData;
	private Gov_Comment_Child_ListAdapter listAdapter;
	private App app;
	private String url = "gov_comment_mines";
	/**
	 * Next page to request, starting at 1. Example: the first load asks for page=1, a reply with
	 * rows raises it to 2, and load-more then asks for page=2. An empty reply leaves it unchanged,
	 * so the same page is asked for again.
	 */
	private int page = 1;
	private int per_page = 10;
	private boolean isUpdata;		//判断是否已经更新数据
	/**
	 * Set after the first onCreateView; views built later reuse listData and the adapter instead
	 * of loading again.
	 */
	private boolean isaddData;
	public AdapterView.OnItemClickListener onitemClick =new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};
	

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		app = (App)getActivity().getApplication();
		listData = new ArrayList<Gov_Comment_Model>();
	
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.gov_fragment_home_child, null);
		xlistView = (XListView) view.findViewById(R.id.gov_home_child_listview);
		xlistView.setOnItemClickListener(onitemClick);
		xlistView.setXListViewListener(xListViewListener);
		xlistView.setPullLoadEnable(true);
	
		// On the first view the adapter is only created here. It is attached when the first
		// state-0 reply reaches handler. With no network no request starts, and isUpdata stays
		// false so a pull can retry.
		if(!isaddData){
			listAdapter = new Gov_Comment_Child_ListAdapter(getActivity(), listData);
			if(RequestByHttpPost.getActiveNetwork(getActivity())==null){
				Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT).show();
			}else{
				isUpdata = true;
				// Builds, for example, <base>/gov_comment_mines?&page=1&per_page=10; state 0 makes
				// the reply replace listData.
				new GovContent(HttpInfo.getNetinfo().getUrl()+"/"+url+"?&page="+page+"&per_page="+per_page, 0).start();
			}
			isaddData = true;
			
		}else{
			xlistView.setAdapter(listAdapter);
		}
		
		return view;
	}
	
	public XListView.IXListViewListener xListViewListener= new XListView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
			if(!isUpdata){
				// Refresh restarts paging, and its state-0 reply replaces every row.
				page = 1;
				if(RequestByHttpPost.getActiveNetwork(getActivity())==null){
					Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT).show();
					// No request runs here, so handler gets no message; the indicator must be
					// stopped directly.
					endListUpData();
				}else{
					isUpdata= true;
					new GovContent(HttpInfo.getNetinfo().getUrl()+"/"+url+"?&page="+page+"&per_page="+per_page, 0).start();
				}
			}
			
			
		}
		
		@Override
		public void onLoadMore() {
			if(!isUpdata){
				if(RequestByHttpPost.getActiveNetwork(getActivity())==null){
					Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT).show();
					endListUpData();
				}else{
					isUpdata = true;
					// State 1 appends the reply to listData. page was already advanced by the last
					// non-empty reply.
					new GovContent(HttpInfo.getNetinfo().getUrl()+"/"+url+"?&page="+page+"&per_page="+per_page, 1).start();
				}
			}
			
		}
	};
	
	/**
	 * Receives every worker result: -1 for an exception or bad JSON, 200 with parsed rows, or 100
	 * with a non-200 HTTP result.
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
			case 200:
				if(msg.arg1==0){
					listData.clear();
				}
				listData.addAll((ArrayList<Gov_Comment_Model>) msg.obj);
				if(msg.arg1==0){
					xlistView.setAdapter(listAdapter);
				}else{
					listAdapter.notifyDataSetChanged();
				}
				break;
			case 100:
				HttpResultModel m = (HttpResultModel)msg.obj;				
				// LoginActivity opens only while app.isLogin() is false, and that flag is set
				// first, so repeated 401 replies open no further login screens.
				if(m.getResultCode()==401){
					if(!app.isLogin()){
						Toast.makeText(getActivity(), "请先登陆！", Toast.LENGTH_SHORT).show();
						app.setLogin(true);
						Intent intent = new Intent(getActivity(),LoginActivity.class);
						startActivityForResult(intent, 200);				
					}
				}else{
				
					Toast.makeText(getActivity(), "操作失败:"+Alralin_CodeChange.unicodeToUtf8(m.getData()), Toast.LENGTH_SHORT).show();
				}		
				break;
			}
			
			// Runs after every message, so the indicators stop and isUpdata clears on success and
			// failure alike.
			endListUpData();
		}
	};
	
	/**
	 * Stops both the refresh and the load-more indicator, whichever was active, records the
	 * current time as the last refresh, and allows the next request.
	 */
	public void endListUpData(){
		xlistView.stopLoadMore();
		xlistView.stopRefresh();
		xlistView.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString());
		isUpdata = false;
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
	}
	/**
	 * Returns false for a null or empty name and for a package the PackageManager cannot find.
	 */
	public boolean checkApkExist(Context context, String packageName) {  
	    if (packageName == null || "".equals(packageName))  
	        return false;  
	    try {  
	        context.getPackageManager().getApplicationInfo(packageName,  
	                PackageManager.GET_UNINSTALLED_PACKAGES);  
	        return true;  
	    } catch (PackageManager.NameNotFoundException e) {  
	        return false;  
	    }  
	}

	
	/**
	 * Runs one request. state travels through getJson into the 200 message as arg1: 0 replaces
	 * listData and 1 appends.
	 */
	public class GovContent extends Thread{
		private String url;
		private int state;
		public GovContent(String url,int state) {
			this.url = url;
			this.state = state;
		}
		
		@Override
		public void run() {
			try {
				// Any exception from the network call becomes message -1; getJson reports its own
				// JSON errors.
				HttpResultModel	m = RequestByHttpPost.doGet(url);
				if(m.getResultCode()==200){
					getJson(m.getData(),state);
				}else{
					Message msg = new Message();
					msg.what = 100;
					msg.obj = m;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
			}
			
		}
	}
	/**
	 * Runs on the GovContent thread; the handler changes listData on the UI thread and tells the
	 * adapter.
	 */
	public void getJson(String strJson,int state) {
		try {
			ArrayList<Gov_Comment_Model> list =new ArrayList<Gov_Comment_Model>();
			JSONArray jsonArr = new JSONArray(strJson);
			if(jsonArr.length()>0){
				// page is changed here on the worker thread, before the UI thread sees the rows.
				page++;
			}
			for (int i = 0; i < jsonArr.length(); i++) {
				
				JSONObject jsons = jsonArr.getJSONObject(i);
				Gov_Comment_Model gch = new Gov_Comment_Model();
				gch.setContent(jsons.getString("content"));
				gch.setD_id(jsons.getString("d_id"));
				gch.setId(jsons.getString("id"));
				gch.setS_time(jsons.getString("s_time"));
				// The reply has no user name field, so each row gets an empty one.
				gch.setUserName("");
				list.add(gch);
			}
			// The rows go to the handler only after the whole array has parsed, so a JSONException
			// leaves the old rows untouched.
			Message msg = new Message();
			msg.what = 200;
			msg.arg1 = state;
			msg.obj = list;
			this.handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
	}
	
}
