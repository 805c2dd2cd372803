/*
 * Shows one video category as a pull-to-refresh, load-more list, fetching pages of 12 items for
 * the category id in num. A refresh (state 0) restarts at page 1 and replaces the list; a
 * load-more (state 1) requests the current page and appends. Requests run on VideoNewsList
 * threads, which parse the JSON in getJson and post the new items to the handler; the handler
 * updates listData on the main thread, then endListUpData stops the list's indicators and clears
 * isUpdata. Refresh and load-more start nothing while isUpdata is set, and page advances only when
 * a response holds at least one item. Tapping an item stores its model in New_ColleInfo and opens
 * News_VideoContent.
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

import com.alralin.hg_news.News_VideoContent;
import com.alralin.hg_news.adapter.New_VideolistAdapter;
import com.alralin.hg_news.model.New_VideoModel;
import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.R;
import com.alralin.wxhg.custom.XListView;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;
import com.alralin.wxhg.single.New_ColleInfo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频界面的碎片类
 */
public class New_VideoFragment_Child extends Fragment {

	/**
	 * Category id, read back from the arguments in onCreate and placed in every request URL as
	 * t_id.
	 */
	private String num;// id编号
	private ArrayList<New_VideoModel> listData;// 加载数据的集合
	private XListView xlistView;// listview控件
	/**
	 * Set after the first view creation; later recreations reuse the same adapter and listData
	 * instead of fetching.
	 */
	private boolean isaddData;// 是否将数据加入到listview中去标志,默认不确定
	private New_VideolistAdapter videoAdapter;// listview的适配器

	/**
	 * Next page to request; getJson increments it after each non-empty response.
	 */
	private int page = 1;// 默认开始的页数
	private int per_page = 12;// 默认每页加载的数量
	/**
	 * True from the start of a request until endListUpData runs.
	 */
	private boolean isUpdata;

	/**
	 * The framework recreates fragments through this constructor, and num then comes from the
	 * arguments.
	 */
	public New_VideoFragment_Child() {
	}

	/**
	 * 传入参数到视频的子碎片，为了加载对应的视频频道
	 */
	public New_VideoFragment_Child(String num) {
		this.num = num;
		// 保存在参数中，重建碎片时由空构造方法取回
		Bundle args = new Bundle();
		args.putString("num", num);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		num = getArguments().getString("num");
		listData = new ArrayList<New_VideoModel>();// listview集合
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_fragment_video_child, null);

		// 初始化控件并添加点击和加载监听
		xlistView = (XListView) view.findViewById(R.id.xlistview_video_child);
		xlistView.setOnItemClickListener(onitemClick);
		xlistView.setXListViewListener(xListViewListener);
		xlistView.setPullLoadEnable(true);

		// 判断网络
		if (!isaddData) {
			// The adapter wraps listData itself, so the handler's changes show after setAdapter or
			// notifyDataSetChanged.
			videoAdapter = new New_VideolistAdapter(getActivity(), listData);
			if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
				Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT)
						.show();
			} else {
				// 第一次获取
				isUpdata = true;
				// State 0 makes the handler replace the list; the first request is
				// page=1&per_page=12.
				new VideoNewsList(
						HttpInfo.getNetinfo().getUrl() + "/ivideos?t_id=" + num
								+ "&page=" + page + "&per_page=" + per_page, 0)
						.start();
			}
			isaddData = true;
		} else {
			// 设置适配器
			xlistView.setAdapter(videoAdapter);
		}

		return view;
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
	 * listview监听
	 */
	public AdapterView.OnItemClickListener onitemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(android.widget.AdapterView<?> parent,
				View view, int position, long id) {
			// Items sit one position after their index in listData, hence position - 1.
			New_ColleInfo.getColleInfo().setVideoModel(
					listData.get(position - 1));

			Intent intent = new Intent(getActivity(), News_VideoContent.class);
			// The item's id goes to the content screen as the "num" extra.
			intent.putExtra("num", listData.get(position - 1).getId());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activityanim2,
					R.anim.activityanim1);
		};
	};

	/**
	 * 列表控件监听
	 */
	public XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			if (!isUpdata) {
				// A refresh always restarts at page 1; getJson moves it to 2 if that page has
				// items.
				page = 1;// 还原原始的值
				// 判断网络连接
				if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
					Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT)
							.show();
				} else {
					isUpdata = true;
					new VideoNewsList(HttpInfo.getNetinfo().getUrl()
							+ "/ivideos?t_id=" + num + "&page=" + page
							+ "&per_page=" + per_page, 0).start();
				}
			}
		}

		@Override
		public void onLoadMore() {
			if (!isUpdata) {
				// 判断网络
				if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
					Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT)
							.show();
				} else {
					isUpdata = true;
					// Requests the page already advanced by the last non-empty response: after the
					// first 12 items page is 2; after an empty response it stays the same and is
					// asked for again.
					new VideoNewsList(HttpInfo.getNetinfo().getUrl()
							+ "/ivideos?t_id=" + num + "&page=" + page
							+ "&per_page=" + per_page, 1).start();
					Log.i("获取视频列表URL：", HttpInfo.getNetinfo().getUrl()
							+ "/ivideos?t_id=" + num + "&page=" + page
							+ "&per_page=" + per_page);
				}
			}
		}
	};

	/***
	 * 初始化数据的handle
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 离开页面后结束的请求无需再显示
			if (getActivity() == null) {
				return;
			}
			// Codes: 100 server rejected the request, -1 connection or parse failure, 200 items
			// ready in msg.obj.
			switch (msg.what) {
			case 100:
				HttpResultModel model = (HttpResultModel) msg.obj;
				Toast.makeText(getActivity(), "操作失败:" + Alralin_CodeChange.unicodeToUtf8(model.getData()), Toast.LENGTH_SHORT)
						.show();

				break;
			case -1:
				// 如果网络无法连接
				Toast.makeText(getActivity(), "连接失败!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 200:
				// 刷新删除集合原数据
				if (msg.arg1 == 0)
					listData.clear();
				listData.addAll((ArrayList<New_VideoModel>) msg.obj);
				if (msg.arg1 == 0)
					xlistView.setAdapter(videoAdapter);
				else
					videoAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Runs for every code so the indicators stop and isUpdata clears after errors too; the
			// detached return above skips it.
			endListUpData();

		};
	};

	/**
	 * 重置列表控件
	 */
	public void endListUpData() {
		// Both indicators are stopped whichever one started the request.
		xlistView.stopLoadMore();
		xlistView.stopRefresh();
		// 刷新时间
		xlistView.setRefreshTime(DateFormat.format(
				"yyyy-MM-dd hh:mm:ss", new Date()).toString());
		isUpdata = false;// 一次刷新或者加载结束
	}

	/**
	 * 获取json数据
	 */
	public void getJson(String strJson, int state) {
		try {
			ArrayList<New_VideoModel> list = new ArrayList<New_VideoModel>();
			JSONArray jsonArr = new JSONArray(strJson); // 传递JSON字符串
			// page advances here on the worker thread, before the handler sees the items.
			if (jsonArr.length() > 0)
				page++;
			for (int i = 0; i < jsonArr.length(); i++) {
				New_VideoModel model = new New_VideoModel();
				JSONObject json = jsonArr.getJSONObject(i);
				// Every field is required; a missing key throws JSONException, and none of this
				// response's items are delivered.
				model.setDesc1(json.getString("desc1"));
				model.setId(json.getString("id"));
				model.setDuration(json.getString("duration"));
				model.setImage_url(json.getString("image_url"));
				model.setName(json.getString("name"));
				model.setS_time(json.getString("s_time"));
				list.add(model);
			}
			// 数据交给主线程加入到listData中
			Message msg = new Message();
			msg.what = 200;
			// The refresh/load-more state rides in arg1 so the handler can tell replace from
			// append.
			msg.arg1 = state;
			msg.obj = list;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}

	/**
	 * 获取视频新闻的线程
	 */
	public class VideoNewsList extends Thread {
		private String url;
		private int state;// 加载信息的状态1:加载，0：刷新

		public VideoNewsList(String url, int state) {
			this.url = url;
			this.state = state;
		}

		@Override
		public void run() {
			try {
				// Result code 200 goes to getJson, any other code is posted as message 100, and
				// any exception as -1.
				HttpResultModel model = RequestByHttpPost.doGet(url);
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
		}
	}
}
