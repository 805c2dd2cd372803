/*
 * Shows a paged list of photo albums fetched over HTTP, with pull to refresh and load more. The
 * first view creation, onRefresh and onLoadMore each start an AlbunType thread for the current
 * page, tagged 0 to replace the rows or 1 to append them. The thread fetches, getJson parses the
 * reply and advances page, and the result reaches handler as a message. handler updates listData
 * and the adapter on the UI thread or shows a toast, then endListUpData clears isUpdata, which
 * blocks a second request while one runs.
 */
package com.alralin.hg_news.fragment;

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
import android.widget.Toast;

import com.alralin.hg_news.News_AlbumContent;
import com.alralin.hg_news.adapter.New_AlbumlistAdapter;
import com.alralin.hg_news.model.New_PhotoModel;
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

public class New_AlbumFragment extends Fragment {
	/**
	 * page is the next page to ask for, and only getJson advances it; per_page is the page size
	 * sent with each request.
	 */
	private int page = 1, per_page = 12;
	private XListView xlistView;
	private ArrayList<New_PhotoModel> listData;
	private New_AlbumlistAdapter albumAdapter;
	/**
	 * Set after the first view creation, so a re-created view reattaches the kept adapter instead
	 * of fetching again.
	 */
	private boolean isaddData;
	private ProgressDialog pd_1;
	/**
	 * True while a request is running; refresh and load more do nothing until endListUpData clears
	 * it.
	 */
	private boolean isUpdata;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listData = new ArrayList<New_PhotoModel>();
		// Spinner shown only for the first load; the user cannot dismiss it, and handler cancels
		// it after any reply.
		pd_1 = new ProgressDialog(getActivity());
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在获取专题列表...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_fragment_album, null);
		xlistView = (XListView) view.findViewById(R.id.xlistview_news_album);
		xlistView.setOnItemClickListener(onitemClick);
		xlistView.setXListViewListener(xListViewListener);
		xlistView.setPullLoadEnable(true);
		// isaddData is set even when no request could start, so later views only reattach the
		// empty adapter and rows come through pull to refresh.
		if (!isaddData) {
			albumAdapter = new New_AlbumlistAdapter(getActivity(), listData);
			if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
				Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT)
						.show();
			} else {
				isUpdata = true;
				new AlbunType(HttpInfo.getNetinfo().getUrl()
						+ "/isubjects?page=" + page + "&per_page=" + per_page,
						0).start();
				pd_1.show();
			}
			isaddData = true;
		} else {
			xlistView.setAdapter(albumAdapter);
		}
		return view;
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Worker thread for one request: state 0 replaces the rows and state 1 appends them; a reply
	 * code other than 200 reaches handler as message 100 with the result, and any exception as
	 * message -1.
	 */
	public class AlbunType extends Thread {
		private String url;
		private int state;

		public AlbunType(String url, int state) {
			this.url = url;
			this.state = state;
		}

		public void run() {
			try {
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

	public AdapterView.OnItemClickListener onitemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent(getActivity(), News_AlbumContent.class);
			// Row positions run one ahead of listData indices, so tapping position 1 opens
			// listData.get(0).
			intent.putExtra("num", listData.get(position - 1).getId());
			intent.putExtra("title", listData.get(position - 1).getTitle());
			intent.putExtra("image_url", listData.get(position - 1).getPhoto());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activityanim2,
					R.anim.activityanim1);
		}

	};

	public XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			if (!isUpdata) {
				page = 1;
				if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
					Toast.makeText(getActivity(), "网络无法连接！",
							Toast.LENGTH_SHORT).show();
				} else {
					isUpdata = true;
					new AlbunType(HttpInfo.getNetinfo().getUrl()
							+ "/isubjects?page=" + page + "&per_page="
							+ per_page, 0).start();
				}
			}
		}

		@Override
		public void onLoadMore() {
			if (!isUpdata) {
				if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
					Toast.makeText(getActivity(), "网络无法连接！",
							Toast.LENGTH_SHORT).show();
				} else {
					isUpdata = true;
					// Load more asks for the page getJson last advanced to and sends state 1, so
					// handler appends the rows.
					new AlbunType(HttpInfo.getNetinfo().getUrl()
							+ "/isubjects?page=" + page + "&per_page="
							+ per_page, 1).start();
				}
			}
		}
	};

	/**
	 * Stops both list indicators, stamps the refresh time with the current clock, and clears
	 * isUpdata so the next refresh or load more can start.
	 */
	public void endListUpData() {
		xlistView.stopLoadMore();
		xlistView.stopRefresh();
		xlistView.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss",
				new Date()).toString());
		isUpdata = false;
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A request that ends after the user has left the screen has nothing left to show.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 200:
				// State 0 means a first load or refresh, so the old rows go first and the adapter
				// is set on the list.
				if (msg.arg1 == 0) {
					listData.clear();
				}
				listData.addAll((ArrayList<New_PhotoModel>) msg.obj);
				if (msg.arg1 == 0) {
					xlistView.setAdapter(albumAdapter);
				} else {
					albumAdapter.notifyDataSetChanged();
				}
				break;
			case 100:
				HttpResultModel model = (HttpResultModel) msg.obj;
				Toast.makeText(
						getActivity(),
						"操作失败:"
								+ Alralin_CodeChange.unicodeToUtf8(model.getData()),
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(getActivity(), "连接失败!", Toast.LENGTH_SHORT)
						.show();
			}
			// Runs for every message type, including errors, so the spinner and the busy flag
			// never stay stuck while the screen is shown.
			endListUpData();
			pd_1.cancel();
		}
	};

	/**
	 * Runs on the worker thread, building rows and moving page; views are touched later by
	 * handler. Example: with page 1, a reply of 12 items moves page to 2 and the next load more
	 * asks for page 2; an empty reply leaves page unchanged, so the same page is asked again.
	 */
	public void getJson(String strJson, int state) {
		try {
			ArrayList<New_PhotoModel> list = new ArrayList<New_PhotoModel>();
			JSONArray jsonArr = new JSONArray(strJson);
			if (jsonArr.length() > 0) {
				page++;
			}
			JSONObject json;
			New_PhotoModel model;
			for (int i = 0; i < jsonArr.length(); i++) {
				json = jsonArr.getJSONObject(i);
				model = new New_PhotoModel();
				model.setId(json.getString("id"));
				model.setTitle(json.getString("name"));
				model.setPhoto(json.getString("image_url"));
				list.add(model);
			}
			// The rows go to the handler, which drops the old ones (state 0) and adds these on the
			// UI thread; this happens only after the new page has parsed, so a parse error leaves
			// the list as it was.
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
