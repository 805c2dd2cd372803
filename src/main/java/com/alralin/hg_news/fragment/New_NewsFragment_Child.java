/*
 * Shows a paged news list for one category id in a pull-to-refresh list, fetching pages on worker
 * threads and applying them on the UI thread. A NewsContent thread requests a URL built from
 * newID, page and per_page. On HTTP 200 it passes the body to getJson, which parses the rows and
 * posts them to handler; other status codes post the response, and exceptions post -1. The handler
 * updates listData and the adapter, then endListUpData stops the loading indicators. isUpdata
 * keeps each pull from starting a second request, and page advances only when a non-empty page
 * arrives. Tapping a row opens the article and starts a separate view-count request.
 */
package com.alralin.hg_news.fragment;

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

import com.alralin.hg_news.News_Content;
import com.alralin.hg_news.adapter.New_NewslistAdapter;
import com.alralin.hg_news.model.New_NewsModel;
import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.R;
import com.alralin.wxhg.custom.XListView;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;
import com.alralin.wxhg.single.New_ColleInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class New_NewsFragment_Child extends Fragment {
	private XListView xlistView;
	private New_NewslistAdapter newlistAdapter;
	private ArrayList<New_NewsModel> listData;
	/**
	 * Next page to request, starting at 1. getJson raises it after each non-empty page, load-more
	 * asks for the page it holds, and refresh sets it back to 1.
	 */
	private int page = 1;
	private int per_page = 12;
	private int newID;
	/**
	 * True while a list request is running. It is set before a NewsContent thread starts and
	 * cleared in endListUpData, so refresh and load-more calls made meanwhile do nothing.
	 */
	private boolean isUpdata;
	/**
	 * Set by the first onCreateView, so a later view creation reuses the kept adapter and rows
	 * instead of fetching again.
	 */
	private boolean isaddData;
	public New_NewsFragment_Child() {
		super();
	}
	/**
	 * The id goes into the t_id query parameter. It is kept in the arguments too, so a fragment
	 * that the system re-creates through the no-argument constructor gets it back.
	 */
	public New_NewsFragment_Child(int id) {
		super();
		this.newID = id;
		Bundle args = new Bundle();
		args.putInt("newID", id);
		setArguments(args);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.newID = getArguments().getInt("newID");
		this.listData =new ArrayList<New_NewsModel>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.news_fragment_new_child, null);
		xlistView = (XListView) v
				.findViewById(R.id.xlistview_news_child);
		xlistView.setOnItemClickListener(this.onitemClick);
		xlistView.setXListViewListener(this.xListViewListener);
		xlistView.setPullLoadEnable(true);
		// First view creation: builds the adapter and asks for page 1 with state 0 (replace). The
		// adapter is attached to the list by the handler when that page arrives, while later view
		// creations attach it directly in the else branch.
		if(!isaddData){
			this.newlistAdapter = new New_NewslistAdapter(this.getActivity(),
					this.listData);
			if (RequestByHttpPost.getActiveNetwork(this.getActivity()) == null) {

				Toast.makeText(this.getActivity(), "网络无法连接！",
						Toast.LENGTH_SHORT).show();
			} else {
				this.isUpdata=true;
				new NewsContent(HttpInfo.getNetinfo().getUrl()
						+ "/inewss?t_id=" + newID + "&page=" + page
						+ "&per_page=" + this.per_page, 0).start();
				Log.i("获取新闻列表URL：",HttpInfo.getNetinfo().getUrl()
						+ "/inewss?t_id=" + newID + "&page=" + page
						+ "&per_page=" + this.per_page);
			}
			// Set even when no network was found, so a later view creation only attaches the kept
			// list and new data comes from pull-to-refresh.
			this.isaddData =true;
		}else{
			this.xlistView.setAdapter(this.newlistAdapter);
		}
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public AdapterView.OnItemClickListener onitemClick = new AdapterView.OnItemClickListener() {

		// positions are shifted by one because of the XListView header row
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			New_ColleInfo.getColleInfo().setNewsModel(
					listData.get(position - 1));
			// Builds the view-count URL from the row id, e.g. id "42" gives base +
			// "/inewss/42/view_count". It runs on its own thread and does not touch isUpdata or
			// the list.
			New_NewsFragment_Child.this.addNewsCount(HttpInfo.getNetinfo().getUrl()+"/inewss/"+New_NewsFragment_Child.this.listData.get(position - 1).getId()+"/view_count");
			Intent it = new Intent(New_NewsFragment_Child.this.getActivity(),
					News_Content.class);
			it.putExtra("num", New_NewsFragment_Child.this.listData
					.get(position - 1).getId());
			it.putExtra("title", New_NewsFragment_Child.this.listData.get(
					position - 1).getName());
			it.putExtra("api", "inewss");
			New_NewsFragment_Child.this.startActivity(it);
			New_NewsFragment_Child.this.getActivity().overridePendingTransition(
					R.anim.activityanim2, R.anim.activityanim1);
		}
	};
	public XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			if (!isUpdata) {
				// Reset before the network check; state 0 then makes the handler clear listData
				// before adding page 1.
				page = 1;
				if (RequestByHttpPost.getActiveNetwork(New_NewsFragment_Child.this.getActivity()) == null) {
					Toast.makeText(New_NewsFragment_Child.this.getActivity(),
							"网络无法连接！", Toast.LENGTH_SHORT).show();
				}else{
				isUpdata = true;
				new NewsContent(HttpInfo.getNetinfo().getUrl()
						+ "/inewss?t_id=" + newID + "&page=" + page
						+ "&per_page=" + per_page, 0).start();
				}
			}
		}
		@Override
		public void onLoadMore() {
			if (!isUpdata) {
				if (RequestByHttpPost.getActiveNetwork(New_NewsFragment_Child.this.getActivity()) == null) {
					Toast.makeText(New_NewsFragment_Child.this.getActivity(),
							"网络无法连接！", Toast.LENGTH_SHORT).show();
				}else{
					isUpdata = true;
					// State 1 appends. The page number is already past the last loaded page, e.g.
					// after a 12-row page 1 it is 2.
					new NewsContent(HttpInfo.getNetinfo().getUrl()
							+ "/inewss?t_id=" + newID + "&page=" + page
							+ "&per_page=" + per_page, 1).start();
				}
			}
		}
	};
	/**
	 * Runs after every handler message while the screen is shown, whether success or failure.
	 * This clears the loading indicators and frees isUpdata for the next request.
	 */
	public void endListUpData(){
		this.xlistView.stopLoadMore();
		this.xlistView.stopRefresh();
		xlistView.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss",
				new Date()).toString());
		isUpdata = false;
	}
	/**
	 * Runs on the worker thread. The rows go to the handler, which changes listData on the UI
	 * thread: state 0 replaces the list and 1 appends. A JSONException sends -1, so endListUpData
	 * still runs and frees isUpdata.
	 */
	public void getJson(String strJson, int state) {
		try {
			ArrayList<New_NewsModel> list = new ArrayList<New_NewsModel>();
			JSONArray jsoArr = new JSONArray(strJson);
			if (jsoArr.length() > 0) {
				// Runs on the worker thread. An empty array leaves page unchanged, so the next
				// load-more asks for the same page again.
				page++;
			}
			for (int i = 0; i < jsoArr.length(); i++) {
				New_NewsModel nm = new New_NewsModel();
				JSONObject json = jsoArr.getJSONObject(i);
				// Strips every whitespace character from desc1, e.g. "a b\n c" becomes "abc".
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");

				// getString throws JSONException when a key is missing, so one bad row drops the
				// whole page and sends -1 instead.
				nm.setDesc1(p.matcher(json.getString("desc1")).replaceAll(""));
				nm.setId(json.getString("id"));
				nm.setImage_url(json.getString("image_url"));
				nm.setName(json.getString("name"));
				nm.setS_time(json.getString("s_time"));
				list.add(nm);
			}
			Message msg = new Message();
			msg.what = 200;
			// arg1 carries the request's state to the handler: 0 means replace and 1 means append.
			msg.arg1 = state;
			msg.obj = list;
			this.handler.sendMessage(msg);
		} catch (JSONException e) {
			this.handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A request that ends after the user has left the screen has nothing left to show.
			if (New_NewsFragment_Child.this.getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case -1:
				Toast.makeText(New_NewsFragment_Child.this.getActivity(),
						"连接失败!", Toast.LENGTH_SHORT).show();
				break;
			case 100:
				HttpResultModel model = (HttpResultModel) msg.obj;
				Toast.makeText(New_NewsFragment_Child.this.getActivity(),
						"操作失败:" + Alralin_CodeChange.unicodeToUtf8(model.getData()),
						Toast.LENGTH_SHORT).show();
				break;
			case 200:
				// A refresh (arg1 0) clears the old rows and sets the adapter again. A load-more
				// only appends and notifies the adapter, which keeps the scroll position.
				if (msg.arg1 == 0)
					New_NewsFragment_Child.this.listData.clear();
				New_NewsFragment_Child.this.listData.addAll((ArrayList<New_NewsModel>) msg.obj);
				if (msg.arg1 == 0)
					xlistView
							.setAdapter(New_NewsFragment_Child.this.newlistAdapter);
				else
					New_NewsFragment_Child.this.newlistAdapter
							.notifyDataSetChanged();
				break;
			}
			New_NewsFragment_Child.this.endListUpData();
		}
	};
	/**
	 * Worker for one list request. state is passed unchanged to getJson, where 0 means refresh and
	 * 1 means load-more.
	 */
	public class NewsContent extends Thread {
		private String url;
		private int state;

		public NewsContent(String url, int state) {
			this.url = url;
			this.state = state;
		}

		@Override
		public void run() {
			try {
				HttpResultModel model = RequestByHttpPost.doGet(this.url);
				// A non-200 result becomes message 100, carrying the HttpResultModel so the
				// handler can show its data. Any exception from the request or from getJson
				// becomes -1.
				if (model.getResultCode() == 200) {
					New_NewsFragment_Child.this.getJson(model.getData(), this.state);
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = model;
					New_NewsFragment_Child.this.handler.sendMessage(msg);
				}
			} catch (Exception e) {
				New_NewsFragment_Child.this.handler.sendEmptyMessage(-1);
			}
		}

	}
	/**
	 * Sends a PUT with an empty JSON object to url on a new thread. The result is only logged and
	 * errors are only printed, so no handler message is sent and the list state is unaffected.
	 */
	public void addNewsCount(final String url){
		if (RequestByHttpPost.getActiveNetwork(this.getActivity()) == null) {

			Toast.makeText(this.getActivity(), "网络无法连接！",
					Toast.LENGTH_SHORT).show();

		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						JSONObject jsonobject = new JSONObject();

						HttpResultModel res = RequestByHttpPost.doPut(
								jsonobject, url);
						Log.i("增加新闻浏览量结果:",res.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}).start();
		}
	}
}
