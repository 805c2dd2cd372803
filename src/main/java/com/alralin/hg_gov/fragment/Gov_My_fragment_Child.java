/*
 * Shows a paged list of items from the "gov_mines" endpoint in a pull-to-refresh XListView;
 * tapping a row opens Gov_Content_Activity. A GovContent thread fetches one page and getJson
 * parses it. The handler then replaces or appends listData on the UI thread, and isUpdata blocks
 * overlapping requests. After rows arrive, the handler sets each row's userName to the nickname of
 * the UserInfo cached in App. If nothing is cached, it calls getHttpUserInfo; getJsonContent then
 * stores the profile in App and sends 201, so the handler fills the names once the profile
 * arrives.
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

import com.alralin.hg_gov.Gov_Content_Activity;
import com.alralin.hg_gov.adapter.Gov_Home_ListAdapter;
import com.alralin.hg_gov.model.Gov_HomeModel;
import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.LoginActivity;
import com.alralin.wisehg.R;
import com.alralin.wxhg.custom.XListView;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.model.UserInfo;
import com.alralin.wxhg.single.App;
import com.alralin.wxhg.single.HttpInfo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gov_My_fragment_Child extends Fragment
{
	private XListView xlistView;
	private ArrayList<Gov_HomeModel> listData;
	private Gov_Home_ListAdapter listAdapter;
	private App app;
	private String url = "gov_mines";
	private int page = 1;
	private int per_page = 10;
	/**
	 * True from the start of a request until endListUpData; refresh and load-more do nothing while
	 * it is set.
	 */
	private boolean isUpdata;		//判断是否已经更新数据
	/**
	 * Set after the first onCreateView; views built later reattach the existing adapter instead of
	 * loading again.
	 */
	private boolean isaddData;
	private UserInfo userInfo;
	
	public AdapterView.OnItemClickListener onitemClick =new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(), Gov_Content_Activity.class);
			// The list's positions run one ahead of listData, so a tap at position 1 opens index
			// 0. The row's id is passed as the "num" extra.
			intent.putExtra("num", listData.get(position-1).getId());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
		}
	};
	

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		listData = new ArrayList<Gov_HomeModel>();	
		app = (App)getActivity().getApplication();
	
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.gov_fragment_home_child, null);
		xlistView = (XListView) view.findViewById(R.id.gov_home_child_listview);
		xlistView.setOnItemClickListener(onitemClick);
		xlistView.setXListViewListener(xListViewListener);
		xlistView.setPullLoadEnable(true);
	
		// The adapter is created here but attached only when the first state-0 reply reaches
		// handler. Offline, no request starts and isUpdata stays false so a pull can retry.
		if(!isaddData){
			listAdapter = new Gov_Home_ListAdapter(getActivity(), listData);
			if(RequestByHttpPost.getActiveNetwork(getActivity())==null){
				Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT).show();
			}else{
				isUpdata = true;
				// Requests page 1 at <base>/gov_mines?&page=1&per_page=10; state 0 makes the reply
				// replace listData.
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
					// No request runs, so handler gets no message; the indicator must be stopped
					// here.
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
					// State 1 appends the reply; page already points past the last non-empty page.
					new GovContent(HttpInfo.getNetinfo().getUrl()+"/"+url+"?&page="+page+"&per_page="+per_page, 1).start();
				}
			}
			
		}
	};
	
	/**
	 * Message codes: -1 for an exception or bad JSON, 200 with parsed rows, 201 after the profile
	 * is cached, and 100 with a non-200 HTTP result from either request.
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
				listData.addAll((ArrayList<Gov_HomeModel>) msg.obj);
				// The loop covers all of listData, so old and new rows get the same nickname.
				if(app.getUserInfo()!=null){
					userInfo = app.getUserInfo();
					for (Gov_HomeModel gh : listData) {
						gh.setUserName(userInfo.getNickname());
						listAdapter.notifyDataSetChanged();
					}
				}else{
					// While nothing is cached, every 200 reply starts another /info request. Its
					// failures come back as -1 or 100, and a 401 there can open the login screen.
					getHttpUserInfo(HttpInfo.getNetinfo().getUrl()+"/info");
				}
				if(msg.arg1==0){
					xlistView.setAdapter(listAdapter);
				}else{
					listAdapter.notifyDataSetChanged();
				}
				break;
			// Fills the names on rows already shown once getJsonContent has cached the profile;
			// endListUpData still runs after it.
			case 201:
				if(app.getUserInfo()!=null){
					userInfo = app.getUserInfo();
					for (Gov_HomeModel gh : listData) {
						gh.setUserName(userInfo.getNickname());
						listAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 100:
				HttpResultModel m = (HttpResultModel)msg.obj;				
				if(m.getResultCode()==401){
					// LoginActivity opens only while app.isLogin() is false, and that flag is set
					// first, so repeated 401 replies from either request open one login screen.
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
			
			// Runs after every message, 201 included, so the indicators stop and isUpdata clears
			// on success or failure.
			endListUpData();
		}
	};
	
	/**
	 * Stops both indicators, records the current time as the last refresh, and allows the next
	 * list request.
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
	 * Runs one list request. state reaches the 200 message as arg1: 0 replaces rows and 1 appends.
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
	public void getJson(String strJson,int state) {
		try {
			ArrayList<Gov_HomeModel> list =new ArrayList<Gov_HomeModel>();
			JSONArray jsonArr = new JSONArray(strJson);
			if(jsonArr.length()>0){
				// Advances only for a non-empty page, so an empty reply makes load-more ask for
				// the same page again.
				page++;
			}
			for (int i = 0; i < jsonArr.length(); i++) {
				Gov_HomeModel gh = new Gov_HomeModel();
				JSONObject json = jsonArr.getJSONObject(i);
				gh.setId(json.getString("id"));
				gh.setName(json.getString("name"));
				gh.setReply_count(json.getString("reply_count"));
				gh.setS_time(json.getString("s_time"));
				gh.setStatus(json.getString("status"));
				gh.setView_count(json.getString("view_count"));
				list.add(gh);
			}
			// The rows go to the handler, which changes listData on the UI thread, only after the
			// parse, so the old rows stay when the JSON is bad.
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
	
	/**
	 * Fetches /info on a new thread and reports through the same handler. Offline it only shows a
	 * toast, so no 201 arrives and the rows keep no user name.
	 */
	public void getHttpUserInfo(final String url){
		if(RequestByHttpPost.getActiveNetwork(getActivity())==null){
			Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT).show();
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpResultModel	m = RequestByHttpPost.doGet(url);
						if(m.getResultCode()==200){
							getJsonContent(m.getData());
						}else{
							Message msg = new Message();
							msg.what = 100;
							msg.obj = m;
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
	 * Every field must be present; any missing key raises JSONException, nothing is cached, and -1
	 * is sent. Like LoginActivity and UserCenterActivity it keeps id and platform1, which the user
	 * centre reads from the cached object.
	 */
	public void getJsonContent(String JsonStr) {
		try {
			JSONObject json = new JSONObject(JsonStr);
			UserInfo userInfo = new UserInfo();
			userInfo.setAddress(json.getString("address"));
			userInfo.setEmail(json.getString("email"));
			userInfo.setLogo_url(json.getString("logo_url"));
			userInfo.setName(json.getString("name"));
			userInfo.setNickname(json.getString("nickname"));
			userInfo.setPhone(json.getString("phone"));
			userInfo.setR_time(json.getString("r_time"));
			userInfo.setU_type(json.getString("u_type"));
			userInfo.setPlatform1(json.getString("platform1"));
			userInfo.setId(json.getString("id"));
			// The profile is stored in App before 201 is sent, so the handler's app.getUserInfo()
			// check finds it.
			app.setUserInfo(userInfo);
			handler.sendEmptyMessage(201);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}
	
}
