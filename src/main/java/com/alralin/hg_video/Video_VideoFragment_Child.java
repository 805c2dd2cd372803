/*
 * Shows one category's videos in an XListView, fetched from /vods 12 at a time with the category
 * id "num" as t_id. The first onCreateView, pull-to-refresh and load-more each start a VideoList
 * thread. getJson parses the array on that thread, advances page and posts the rows to the
 * handler. The handler replaces or appends listData on the main thread and then ends the loading
 * indicators. isUpdata blocks a second request while one is running. Tapping a row stores its
 * model in Video_ColleInfo and opens Video_ContentActivity with the row's id.
 */
package com.alralin.hg_video;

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

import com.alralin.hg_video.adapter.Video_VideolistAdapter;
import com.alralin.hg_video.model.Video_VideoModel;
import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.R;
import com.alralin.wxhg.custom.XListView;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;
import com.alralin.wxhg.single.Video_ColleInfo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video_VideoFragment_Child extends Fragment {

	private XListView xlistView;
	private Video_VideolistAdapter videoAdapter;					//视频Adapter
	private ArrayList<Video_VideoModel> listData;			//视频listdate
	/**
	 * Set to true just before a request thread starts and cleared in endListUpData; refresh and
	 * load-more do nothing while it is true.
	 */
	private boolean isUpdata;
	/**
	 * Next page to request: it starts at 1, refresh resets it to 1, and getJson raises it by one
	 * after each non-empty page.
	 */
	private int page = 1;
	private int per_page = 12;
	/**
	 * Set after the first onCreateView so that later view rebuilds reuse videoAdapter and listData
	 * instead of fetching again, even when that first fetch was skipped because there was no
	 * network.
	 */
	private boolean isaddData;
	private String num;
	/**
	 * The system recreates the fragment with the empty constructor; num then comes back from the
	 * arguments in onCreate.
	 */
	public Video_VideoFragment_Child() {
		
	}
	
	public Video_VideoFragment_Child(String num) {
		this.num = num;
		Bundle args = new Bundle();
		args.putString("num", num);
		// setArguments has to be called before the fragment is attached, which is why it is done
		// in the constructor.
		setArguments(args);
	}

	public AdapterView.OnItemClickListener onitemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Rows are read at click position minus one, so position 1 maps to listData index 0;
			// the model is put into the Video_ColleInfo singleton, where the detail screen's
			// favourite button reads it.
			Video_ColleInfo.getColleInfo().setVideoModel(listData.get(arg2-1));
			Intent intent = new Intent(getActivity(), Video_ContentActivity.class);
			intent.putExtra("num", listData.get(arg2-1).getId());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
		}
	};
	public XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// 刷新
			if (!isUpdata) {
				// Reset before the request so that refresh asks for page 1 again; getJson then
				// moves it to 2 if rows come back.
				page = 1;
				if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
					Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT)
							.show();
					endListUpData();
				} else {
					isUpdata = true;
					// State 0 tells the handler to clear listData and reattach the adapter.
					new VideoList(HttpInfo.getNetinfo().getUrl() + "/vods?t_id="
							+ num + "&page=" + page + "&per_page="
							+ per_page, 0).start();
				}
			}
		}

		@Override
		public void onLoadMore() {
			// 加载
			if (!isUpdata) {
				if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
					Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT)
							.show();
					endListUpData();
				} else {
					isUpdata = true;
					// Uses the current page, for example page 2 after a first load that returned
					// rows, with state 1 so the results are appended.
					new VideoList(HttpInfo.getNetinfo().getUrl() + "/vods?t_id="
							+ num + "&page=" + page + "&per_page="
							+ per_page, 1).start();
					Log.i("获取新闻列表URL：", HttpInfo.getNetinfo().getUrl() + "/vods?t_id="
							+ num + "&page=" + page + "&per_page="
							+ per_page);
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
			case -1:
				Toast.makeText(getActivity(), "连接失败!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 100:
				HttpResultModel result = (HttpResultModel) msg.obj;
				Toast.makeText(getActivity(), "操作失败:" + Alralin_CodeChange.unicodeToUtf8(result.getData()), Toast.LENGTH_SHORT).show();
				// 操作失败
				break;
			case 200:
				// 操作成功
				if (msg.arg1 == 0) {
					listData.clear();
				}
				listData.addAll((ArrayList<Video_VideoModel>) msg.obj);
				if (msg.arg1 == 0) {
					// 首次加载或刷新
					xlistView.setAdapter(videoAdapter);
				} else {
					// 加载更多
					videoAdapter.notifyDataSetChanged();
				}
				break;
			}
			// Reached for every message code, so the indicators stop and isUpdata clears after
			// both success and failure.
			endListUpData();
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			num = getArguments().getString("num");
		}
		listData = new ArrayList<Video_VideoModel>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout parameters are not resolved against a
		// container.
		View view = inflater.inflate(R.layout.video_child, null);

		xlistView = (XListView) view.findViewById(R.id.xlistview_video_child);
		xlistView.setXListViewListener(xListViewListener);
		xlistView.setOnItemClickListener(onitemClick);
		xlistView.setPullLoadEnable(true);
		// Only the first view creation builds the adapter and fetches page 1; later ones reattach
		// the existing adapter, which still holds the loaded rows.
		if (!isaddData) {
			videoAdapter = new Video_VideolistAdapter(getActivity(), listData);
			if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
				Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT)
						.show();
			} else {
				isUpdata = true;
				new VideoList(HttpInfo.getNetinfo().getUrl() +"/vods?t_id="
								+ num + "&page=" + page
								+ "&per_page=" + per_page,0).start();
			}
			isaddData = true;
		} else {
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

	public class VideoList extends Thread {
		private String url;
		private int state;

		public VideoList(String url, int state) {
			this.url = url;
			this.state = state;
		}

		public void run() {
			try {
				HttpResultModel resultModel = RequestByHttpPost.doGet(url);
				// Only HTTP 200 is parsed; other codes post what=100 with the result, and
				// exceptions from the request post -1.
				if (resultModel.getResultCode() == 200) {
					// 获取成功
					getJson(resultModel.getData(), state);
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = resultModel;
					handler.sendMessage(msg);
				}
			} catch (Exception e1) {
				handler.sendEmptyMessage(-1);
			}
		}
	}

	public void endListUpData() {
		xlistView.stopLoadMore();
		xlistView.stopRefresh();
		// In Android's DateFormat, "hh" is the 12-hour clock and this pattern has no AM/PM marker,
		// so 14:05 shows as 02:05.
		xlistView.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss",
				new Date()).toString());
		isUpdata = false;
	}

	public void getJson(String strJson, int state) {
		try {
			ArrayList<Video_VideoModel> list = new ArrayList<Video_VideoModel>();
			JSONArray jsonArr = new JSONArray(strJson);
			// An empty array leaves page unchanged, so the next load-more asks for the same page
			// again, and the handler still receives an empty list and appends nothing.
			if (jsonArr.length() > 0) {
				page++;
			}
			for (int i = 0; i < jsonArr.length(); i++) {
				Video_VideoModel model = new Video_VideoModel();
				JSONObject json = jsonArr.getJSONObject(i);
				// getString throws for any missing field, which drops the whole page and posts -1.
				model.setDesc1(json.getString("desc1"));
				model.setId(json.getString("id"));
				model.setDuration(json.getString("duration"));
				model.setImage_url(json.getString("image_url"));
				model.setName(json.getString("name"));
				model.setS_time(json.getString("s_time"));
				list.add(model);
			}
			// The rows go to the handler, which changes the list on the main thread. The old data
			// is cleared only after parsing succeeds, so a malformed refresh keeps the old rows.
			Message msg = new Message();
			msg.what = 200;
			msg.arg1 = state;
			msg.obj = list;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}

}
