/*
 * Shows a paged list of votes in a pull-to-refresh list and opens a vote's detail screen when a
 * row is tapped. Each fetch runs on a VoteList thread that GETs one page from the server's ivotes
 * endpoint. getJson parses the JSON array and posts the rows to handler, which replaces or appends
 * them in listData on the UI thread. The page counter, the isUpdata flag and listData are shared
 * between the listeners, the worker thread and the handler. Each message that reaches the switch
 * ends with endListUpData, which lets the next request start.
 */
package com.alralin.hg_news.fragment;

import android.app.ProgressDialog;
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

import com.alralin.hg_news.News_VoteContent;
import com.alralin.hg_news.adapter.New_VotelistAdapter;
import com.alralin.hg_news.model.New_VoteModel;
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

/***
 * 投票
 *
 */
public class New_VoteFragment extends Fragment {
	private XListView xlistView;
	private New_VotelistAdapter listAdapter;
	/**
	 * Backing rows for listAdapter. It is assigned only in onCreate and kept when the view is
	 * rebuilt, so the adapter keeps seeing the same list object.
	 */
	private ArrayList<New_VoteModel> listData;
	/**
	 * Next page to request, starting at 1. getJson advances it by one after each non-empty page,
	 * and onRefresh puts it back to 1. For example, after the first load and one load-more that
	 * both return rows, page is 3.
	 */
	private int page  = 1;
	/**
	 * Rows asked for per request; sent as per_page in every URL.
	 */
	private int per_page = 12;
	private boolean isUpdata;
	/**
	 * Records that the first load was started, so a view built again later reuses listAdapter and
	 * its rows instead of fetching again.
	 */
	private boolean isaddData;
	/**
	 * Spinner built once and shown only for the first load; the handler cancels it after each
	 * message.
	 */
	private ProgressDialog pd_1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listData = new ArrayList<New_VoteModel>();
		pd_1 = new ProgressDialog(getActivity());
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在获取投票列表...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_fragment_album, null);
		xlistView  = (XListView) view.findViewById(R.id.xlistview_news_album);
		xlistView.setOnItemClickListener(onitemClick);
		xlistView.setXListViewListener(xListViewListener);
		// Pull-up loading is turned on so onLoadMore can fetch the following pages.
		xlistView.setPullLoadEnable(true);
		// The first call builds the adapter and starts loading page 1 with state 0. With no
		// network, isaddData is still set, so the load is not retried here and the user must pull
		// to refresh.
		if (!isaddData) {
			listAdapter = new New_VotelistAdapter(getActivity(), listData);
			xlistView.setAdapter(listAdapter);

			if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
				Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT)
						.show();
			} else {
				isUpdata = true;
				new VoteList(HttpInfo.getNetinfo().getUrl() + "/ivotes?page="
						+ page + "&per_page=" + per_page, 0).start();
				pd_1.show();
			}
			isaddData = true;
		} else {
			// Later calls attach the kept adapter to the new list view, which shows the rows
			// already loaded.
			xlistView.setAdapter(listAdapter);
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

	// 跳转到2级页面
	public AdapterView.OnItemClickListener onitemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// 点击之后跳转的页面
			Intent intent = new Intent(getActivity(), News_VoteContent.class);
			// The tapped position is reduced by one before indexing listData, so position 1 opens
			// the row at index 0. The row's id goes to the detail screen as the num extra.
			intent.putExtra("num", listData.get(arg2 - 1).getId());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activityanim2,
					R.anim.activityanim1);
		}
	};
	// 上拉刷新和加载更多
	public XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// isUpdata lets only one request run at a time; it is set before the thread starts and
			// cleared by endListUpData when any message arrives.
			if (!isUpdata) {
				// A refresh starts again from page 1 and uses state 0, so the handler replaces the
				// rows rather than appending them. page is reset even when there is no network.
				page = 1;
				if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
					Toast.makeText(getActivity(), "网络无法连接！",
							Toast.LENGTH_SHORT).show();
				} else {
					isUpdata = true;
					new VoteList(HttpInfo.getNetinfo().getUrl()
							+ "/ivotes?page=" + page + "&per_page=" + per_page,
							0).start();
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
					// Load-more asks for the current page with state 1, so the handler appends the
					// rows. page was already moved past the last page that returned rows.
					new VoteList(HttpInfo.getNetinfo().getUrl()
							+ "/ivotes?page=" + page + "&per_page=" + per_page,
							1).start();
					Log.i("获取投票列表URL：", HttpInfo.getNetinfo().getUrl()
							+ "/ivotes?page=" + page + "&per_page=" + per_page);
				}
			}
		}
	};

	/*********************************************************************************************************************
	 ******************************************************投票列表摸块
	 * 摸块******************************************************
	 *********************************************************************************************************************/
	public class VoteList extends Thread {
		private String url;
		/**
		 * 0 replaces the rows and 1 appends them; it travels through getJson to the handler as
		 * arg1.
		 */
		private int state;

		public VoteList(String url, int state) {
			this.url = url;
			this.state = state;
		}

		@Override
		public void run() {
			try {
				HttpResultModel respones = RequestByHttpPost.doGet(url);
				// Any other status sends message 100 with the whole response, whose body the
				// handler shows. Any exception, including a failed request, sends -1.
				if (respones.getResultCode() == 200) {
					getJson(respones.getData(), state);
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = respones;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
			}
		}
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
				// arg1 carries the VoteList state: 0 clears the rows before adding the new page, 1
				// keeps them.
				if (msg.arg1 == 0) {
					listData.clear();
				}
				listData.addAll((ArrayList<New_VoteModel>) msg.obj);
				listAdapter.notifyDataSetChanged();
				break;
			case 100:
				HttpResultModel respones = (HttpResultModel) msg.obj;
				Toast.makeText(getActivity(),
						"操作失败:" + Alralin_CodeChange.unicodeToUtf8(respones.getData()),
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(getActivity(), "连接失败!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// The list ends its loading and the spinner is dismissed after every message, whether it
			// reports success or failure, while the screen is shown.
			endListUpData();
			pd_1.cancel();
		}
	};

	public void endListUpData() {
		xlistView.stopLoadMore();
		xlistView.stopRefresh();
		// The refresh time shown is the moment the response was handled, not when the request
		// started.
		xlistView.setRefreshTime((DateFormat.format("yyyy-MM-dd hh:mm:ss",
				new Date()).toString()));
		// Clearing isUpdata here is what lets onRefresh and onLoadMore start a new request.
		isUpdata = false;
	}

	// 解析json
	public void getJson(String sb, int state) {
		try {
			JSONArray array = new JSONArray(sb);
			if (array.length() > 0) {
				// page moves on only when the page had rows, so after an empty page a later
				// load-more asks for the same page again. For example, if page 3 returns [], page
				// stays 3.
				page = page + 1;
			}
			ArrayList<New_VoteModel> tempList = new ArrayList<New_VoteModel>();

			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				New_VoteModel createjson = new New_VoteModel();
				// Each getString throws JSONException if its key is missing, so one incomplete row
				// makes the whole page fail with message -1.
				createjson.setDescl(json.getString("desc1"));
				createjson.setE_time(json.getString("e_time"));
				createjson.setId(json.getString("id"));
				createjson.setImage_url(json.getString("image_url"));
				createjson.setQuestion(json.getString("question"));
				createjson.setS_time(json.getString("s_time"));
				createjson.setStatus(json.getString("status"));
				tempList.add(createjson);
			}
			// The list is cleared only after the whole array parses, so a JSON error leaves the
			// existing rows in place. getJson runs on the VoteList thread, so the rows are posted
			// to the handler, which changes listData and refreshes the adapter on the UI thread.
			Message msg = new Message();
			msg.what = 200;
			msg.arg1 = state;
			msg.obj = tempList;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			// A parse failure sends the same -1 as a connection failure, so the user sees the same
			// toast for both.
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}

}
