/*
 * Shows a paged list of items for one type id, loaded over HTTP on worker threads and handed back
 * to the UI thread through a Handler. The first view creation, a pull-to-refresh and a load-more
 * each start a GovContent thread. It does a GET, parses the page in getJson, adds user nicknames
 * in getUserName, then posts a message. The handler replaces or appends to listData, then calls
 * endListUpData, which clears the isUpdata guard that keeps requests from overlapping. Tapping a
 * row sends a view-count PUT and opens the detail activity.
 */
package com.alralin.hg_gov.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alralin.hg_gov.Gov_Content_Activity;
import com.alralin.hg_gov.adapter.Gov_Home_ListAdapter;
import com.alralin.hg_gov.model.Gov_HomeModel;
import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.R;
import com.alralin.wxhg.custom.XListView;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Gov_Home_Fragment_Child extends Fragment{

	
	/**
	 * Sent as the t_id query parameter; onCreate reads it back from the arguments.
	 */
	private int govID;
	public Gov_Home_Fragment_Child(){
	}
	public Gov_Home_Fragment_Child(int govID){
		this.govID=govID;
		// Kept in the arguments, which the system hands back when it re-creates the fragment.
		Bundle args = new Bundle();
		args.putInt("govID", govID);
		setArguments(args);
	}
	
	
	//前台添加数据标识
	private boolean isaddData;
	private XListView xlistView;
	/**
	 * Created once in onCreate and shared by the adapter and the handler, so items stay when the
	 * view is re-created.
	 */
	private ArrayList<Gov_HomeModel> listData;
	private  Gov_Home_ListAdapter listAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			govID = getArguments().getInt("govID");
		}
		listData = new ArrayList<Gov_HomeModel>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.gov_fragment_home_child, null);
		xlistView = (XListView) view
				.findViewById(R.id.gov_home_child_listview);
		xlistView.setOnItemClickListener(onitemClick);
		xlistView.setXListViewListener(xListViewListener);
		xlistView.setPullLoadEnable(true);

		// Only the first view creation builds the adapter and requests data; later creations
		// reattach the existing adapter without a request.
		if (!isaddData) {
			listAdapter = new Gov_Home_ListAdapter(getActivity(), listData);
			// The adapter is not attached here; the handler attaches it when the first page
			// arrives, so without a network the list stays empty until a refresh succeeds.
			if (null == RequestByHttpPost.getActiveNetwork(getActivity())) {
				Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Set before the thread starts, so a pull gesture during the first load is
				// ignored.
				isUpdata = true;
				new GovContent(HttpInfo.getNetinfo().getUrl()+"/govs?"
						+ "t_id=" + govID + "&page=" + page
						+ "&per_page=" + per_page, 0).start();
			}
			isaddData = true;
		} else {
			xlistView.setAdapter(listAdapter);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Next page to request: getJson raises it after each non-empty page and refresh resets it to
	 * 1. After a first load of 10 items it is 2, so load-more asks for page 2; an empty reply
	 * leaves it at 2.
	 */
	private int page = 1;
	private int per_page = 10;
	/**
	 * True while a request is in flight; only endListUpData clears it.
	 */
	private boolean isUpdata;

	/**
	 * Stops both pull indicators, stamps the refresh time and releases the guard; the handler
	 * calls it after every message.
	 */
	public void endListUpData() {
		xlistView.stopLoadMore();
		xlistView.stopRefresh();
		xlistView.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss",
				new Date()).toString());
		isUpdata = false;
	}

public AdapterView.OnItemClickListener onitemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			// Positions are offset by one against listData, so a tap at position 1 reads index 0.
			// The view-count PUT runs on its own thread while the activity starts.
			new viewCount(HttpInfo.getNetinfo().getUrl()+"/govs/" + listData.get(arg2 - 1).getId()
							+ "/view_count").start();

			Intent in = new Intent(getActivity(), Gov_Content_Activity.class);
			in.putExtra("num", listData.get(arg2 - 1).getId());
			startActivity(in);
			getActivity().overridePendingTransition(R.anim.activityanim2,
					R.anim.activityanim1);
		}
	};

	public XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// Ignored while another request is in flight.
			if (!isUpdata) {
				isUpdata = true;
				page = 1;
				if (null == RequestByHttpPost.getActiveNetwork(getActivity())) {
					Toast.makeText(getActivity(), "网络无法连接！",
							Toast.LENGTH_SHORT).show();
					// No message will arrive without a request, so the guard and indicators are
					// reset here.
					endListUpData();
				} else {

					isUpdata = true;
					new GovContent(HttpInfo.getNetinfo().getUrl()+"/govs?"
							+ "t_id=" + govID + "&page=" + page + "&per_page="
							+ per_page, 0).start();
				}
			}
		}

		@Override
		public void onLoadMore() {
			if (!isUpdata) {
				isUpdata = true;
				if (null == RequestByHttpPost.getActiveNetwork(getActivity())) {
					Toast.makeText(getActivity(), "网络无法连接！",
							Toast.LENGTH_SHORT).show();
					endListUpData();
				} else {
					isUpdata = true;

					// State 1 makes the handler append rather than replace.
					new GovContent(HttpInfo.getNetinfo().getUrl()+"/govs?"
							+ "t_id=" + govID + "&page=" + page
							+ "&per_page=" + per_page, 1).start();
					Log.i("获取问政列表URL：", HttpInfo.getNetinfo().getUrl()+"/govs?"
							+ "t_id=" + govID + "&page=" + page
							+ "&per_page=" + per_page);
				}
			}

		}

	};

	public Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The screen was left while the request ran: no activity to show anything in.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// Posted by any worker thread when a request or parse fails.
			case -1:
				Toast.makeText(getActivity(), "连接失败!", Toast.LENGTH_SHORT)
						.show();
				break;
			// Non-200 reply; obj holds the result model, whose data is converted before display.
			case 100:
				HttpResultModel model = (HttpResultModel) msg.obj;
				Toast.makeText(
						getActivity(),
						"操作失败:"
								+ Alralin_CodeChange.unicodeToUtf8(model
										.getData()), Toast.LENGTH_SHORT).show();
				break;
			// arg1 carries the GovContent state: 0 replaces the list, 1 appends.
			case 200:
				if (msg.arg1 == 0) {
					listData.clear();
				}
				listData.addAll((ArrayList<Gov_HomeModel>) msg.obj);
				if (msg.arg1 == 0) {
					// Attaching the adapter on state 0 also covers the first load, when it is not
					// attached yet.
					xlistView.setAdapter(listAdapter);
				} else {
					listAdapter.notifyDataSetChanged();
				}
				break;
			}
			// getUserName can post -1 before the 200 message of the same request, so this may run
			// twice for one load.
			endListUpData();
		};
	};

	/**
	 * One-shot worker; state is passed through to getJson and ends up in msg.arg1.
	 */
	public class GovContent extends Thread {
		private String url;
		private int state;

		public GovContent(String url, int state) {
			this.url = url;
			this.state = state;
		};

		public void run() {
			HttpResultModel model;
			try {
				model = RequestByHttpPost.doGet(url);
				// Only an HTTP 200 is parsed; any exception while requesting is reported as -1.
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
		};
	};

	public void getJson(String strJson, int state) {
		try {
			ArrayList<Gov_HomeModel> list = new ArrayList<Gov_HomeModel>();
			JSONArray jsonArr = new JSONArray(strJson);
			// The page number advances only when the reply holds items.
			if (jsonArr.length() > 0) {
				page++;
			}
			for (int i = 0; i < jsonArr.length(); i++) {
				Gov_HomeModel model = new Gov_HomeModel();
				JSONObject json = jsonArr.getJSONObject(i);
				// A missing key throws JSONException, which drops the whole page and posts -1.
				model.setId(json.getString("id"));
				model.setName(json.getString("name"));
				model.setReply_count(json.getString("reply_count"));
				model.setS_time(json.getString("s_time"));
				model.setStatus(json.getString("status"));
				model.setU_id(json.getString("u_id"));
				model.setView_count(json.getString("view_count"));
				list.add(model);
			}
			// Blocks this worker thread on a second request before the page is handed to the UI
			// thread.
			getUserName(list);
			// The list backing the adapter is changed by the handler on the UI thread: a state
			// of 0 means a first load or a refresh, which replaces the list. A state of 1 means
			// load-more, which appends.
			Message msg = new Message();
			msg.what = 200;
			msg.arg1 = state;
			msg.obj = list;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * Joins the u_ids with commas into one request: u_ids 7, 9, 7 give
	 * "/multi/7,9,7?fields=id,nickname". Each returned id is matched against every row, so
	 * duplicate u_ids all get the nickname. A non-200 reply leaves names unset. A failure posts -1
	 * but returns normally, so the caller still posts the page without names.
	 */
	public void getUserName(ArrayList<Gov_HomeModel> list) {
		// An empty page makes no request.
		if (list.size() != 0) {
			StringBuilder str_uid = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				str_uid.append(list.get(i).getU_id());
				if (i < list.size() - 1) {
					str_uid.append(",");
				}
			}
			try {
				HttpResultModel response = RequestByHttpPost
						.doGet(HttpInfo.getNetinfo().getUrl()+"/multi/" + str_uid + "?fields="
								+ "id,nickname");
				if (response.getResultCode() == 200) {
					JSONArray jsonArrs = new JSONArray(response.getData());

					for (int g = 0; g < jsonArrs.length(); g++) {
						JSONObject jsonss = jsonArrs.getJSONObject(g);
						String uid = jsonss.getString("id");
						for (int k = 0; k < list.size(); k++) {
							if ((list.get(k).getU_id()).equals(uid)) {
								list.get(k).setUserName(
										jsonss.getString("nickname"));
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

	// 点击进入详情页接口
	public class viewCount extends Thread {
		/**
		 * Full address of the view-count endpoint for one item.
		 */
		private String url;

		public viewCount(String url) {
			this.url = url;
		};

		public void run() {
			try {
				// Sends an empty JSON body; the reply is only logged, and a failure shows the
				// connection toast and resets the loading state.
				HttpResultModel model = RequestByHttpPost.doPut(new JSONObject(), url);
				Log.i("增加点击次数结果:", model.toString());
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
			}
		};
	};

}
