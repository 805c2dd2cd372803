/*
 * Loads the current user's comments from the showme_comment_mines endpoint, page by page, into a
 * pull-to-refresh XListView. getShowMyRe runs a GET on a worker thread. A 200 response goes to
 * getJson, which parses the rows and posts them to handler as message 200. Any other status posts
 * 100 with the result, and an exception posts -1. The handler replaces or appends to listData
 * according to the state value (0 or 1), shows toasts for failures, then calls endListUpData to
 * stop the list's loading indicators and clear isUpdata.
 */
package com.alralin.hg_show.fragment;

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

import com.alralin.hg_show.adapter.Show_Comment_Child_ListAdapter;
import com.alralin.hg_show.model.Show_Comment_Model;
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

public class Show_myre_fragment extends Fragment {
	private XListView xlistView;
	/**
	 * Next page to request. getJson raises it only after a non-empty reply, so after a first reply
	 * of 10 rows it is 2, and after an empty reply load-more asks for the same page again.
	 */
	private int page = 1;
	private int per_page = 10;
	/**
	 * True while a request is in flight, so refresh and load-more gestures made meanwhile do
	 * nothing. It is cleared in endListUpData, which is skipped when the fragment has no activity.
	 */
	private boolean isUpdata;
	/**
	 * Created in onCreate rather than onCreateView, so rows survive when the view is rebuilt. The
	 * adapter holds this same list, so the handler's edits show through it.
	 */
	private ArrayList<Show_Comment_Model> listData;
	private Show_Comment_Child_ListAdapter listAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listData = new ArrayList<Show_Comment_Model>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.show_myre_fragment, null);
		xlistView = (XListView) v.findViewById(R.id.show_my_myre);
		xlistView.setOnItemClickListener(onitemClick);
		xlistView.setXListViewListener(xListViewListener);// 设置加载更多侦听器
		xlistView.setPullLoadEnable(true);
		// An empty list means no rows have loaded yet: build the adapter and fetch with state 0.
		// Otherwise the view was rebuilt and the existing adapter is reattached without a request.
		if (listData.size() == 0) {
			listAdapter = new Show_Comment_Child_ListAdapter(getActivity(),
					listData);
			getShowMyRe(
					HttpInfo.getNetinfo().getUrl()
							+ "/showme_comment_mines?page=" + page
							+ "&per_page=" + per_page, 0);
		} else {
			xlistView.setAdapter(listAdapter);
		}
		return v;
	}

	public AdapterView.OnItemClickListener onitemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

		}
	};
	public XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// Refresh goes back to page 1 with state 0, so the handler replaces every row instead
			// of appending.
			if (!isUpdata) {
				page = 1;
				getShowMyRe(
						HttpInfo.getNetinfo().getUrl()
								+ "/showme_comment_mines?page=" + page
								+ "&per_page=" + per_page, 0);
			}
		}

		@Override
		public void onLoadMore() {
			// Load-more asks for the current page with state 1, so the handler appends the new
			// rows.
			if (!isUpdata) {
				getShowMyRe(
						HttpInfo.getNetinfo().getUrl()
								+ "/showme_comment_mines?page=" + page
								+ "&per_page=" + per_page, 1);
			}
		}
	};
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The screen was left while the request ran: no activity to show anything in.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 200:
				// arg1 carries the state given to getShowMyRe: 0 clears the old rows before
				// adding, 1 keeps them.
				if(msg.arg1==0){
					listData.clear();
				}
				listData.addAll((ArrayList<Show_Comment_Model>) msg.obj);
				if (msg.arg1 == 0) {
					// For state 0 the adapter is set here, which is also the first time the list
					// gets it after the initial load.
					xlistView.setAdapter(listAdapter);
				} else {
					listAdapter.notifyDataSetChanged();
				}
				break;
			case 100:
				HttpResultModel model = (HttpResultModel) msg.obj;
				// A 100 message with result code 401 shows no toast; it still reaches
				// endListUpData.
				if (model.getResultCode() != 401) {
					Toast.makeText(
							getActivity(),
							"操作失败:"
									+ Alralin_CodeChange.unicodeToUtf8(model
											.getData()), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case -1:
				Toast.makeText(getActivity(), "连接失败!", Toast.LENGTH_SHORT)
						.show();
				break;

			}
			// Runs after every message, including failures, so the pull and load indicators always
			// stop.
			endListUpData();
		};
	};

	public void endListUpData() {
		xlistView.stopLoadMore();
		xlistView.stopRefresh();
		xlistView.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss",
				new Date()).toString());
		isUpdata = false;
	}

	public void getShowMyRe(final String url, final int state) {
		// No network only shows a toast; the request still starts, and its failure comes back as
		// -1.
		if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
			Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT).show();
		}
		// Set before the thread starts, so a second gesture during this request is ignored.
		isUpdata = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpResultModel model = RequestByHttpPost.doGet(url);
					if (model.getResultCode() == 200) {
						// Parsing happens on this worker thread; the handler changes the list and
						// touches views.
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

			}
		}).start();
	}

	public void getJson(String strJson, int state) {
		try {

			ArrayList<Show_Comment_Model> list = new ArrayList<Show_Comment_Model>();
			JSONArray jsonArr = new JSONArray(strJson);
			// Page moves on only when rows came back, so an empty page is asked for again on the
			// next load-more.
			if (jsonArr.length() > 0) {
				page++;
			}

			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsons = jsonArr.getJSONObject(i);
				Show_Comment_Model model = new Show_Comment_Model();
				model.setContent(jsons.getString("content"));
				model.setD_id(jsons.getString("d_id"));
				model.setId(jsons.getString("id"));
				model.setS_time(jsons.getString("s_time"));
				// The reply carries no user name, so each row gets an empty one.
				model.setUserName("");
				list.add(model);
			}
			// The rows go to the handler, which adds them to listData, the adapter's backing list,
			// and notifies or sets the adapter.
			Message msg = new Message();
			msg.what = 200;
			msg.arg1 = state;
			msg.obj = list;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed reply is shown as the same connection-failure toast as a network error.
			handler.sendEmptyMessage(-1);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
