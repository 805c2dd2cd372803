package com.alralin.hg_live.fragment;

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

import com.alralin.hg_live.Live_Content_Activity;
import com.alralin.hg_live.adapter.Live_HotListAdapter;
import com.alralin.hg_live.model.Live_List_Model;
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

/**
 * 热门碎片
 */
public class Live_Fragment_Hot extends Fragment {
	private XListView xlistview;
	private RadioGroup radioGroup;
	// 列表数据源
	private ArrayList<Live_List_Model> listData_day;
	private ArrayList<Live_List_Model> listData_week;
	private ArrayList<Live_List_Model> listData_month;
	// 列表适配器
	private Live_HotListAdapter listAdapter_day;
	private Live_HotListAdapter listAdapter_week;
	private Live_HotListAdapter listAdapter_month;
	// 数据是否已添加
	private boolean isaddData;
	// 状态：0=日，1=周，2=月
	private int statedr = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listData_day = new ArrayList<Live_List_Model>();
		listData_week = new ArrayList<Live_List_Model>();
		listData_month = new ArrayList<Live_List_Model>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.live_hot_fragment, null);
		radioGroup = (RadioGroup) view
				.findViewById(R.id.live_hot_bottom_radiogroup);
		radioGroup.check(R.id.live_hot_bottom_radio_day);
		// A new radio group shows the day tab, so the day tab is the chosen one. The listener is
		// attached after that check, on every new view, so the tabs work even when the first day
		// load could not start.
		statedr = 0;
		radioGroup.setOnCheckedChangeListener(onCheck);
		xlistview = (XListView) view.findViewById(R.id.live_fragment_hot_list);
		xlistview.setOnItemClickListener(onitem);
		xlistview.setXListViewListener(xListViewListener);
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(false);
		// Adapters are built until the first day load starts, so they live as long as the
		// fragment, not the view.
		if (!isaddData) {
			listAdapter_day = new Live_HotListAdapter(getActivity(),
					listData_day);
			listAdapter_week = new Live_HotListAdapter(getActivity(),
					listData_week);
			listAdapter_month = new Live_HotListAdapter(getActivity(),
					listData_month);
			if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
				Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Request code 301 is day, 303 is week and 302 is month; getJson and the handler
				// must use the same mapping.
				new HotList(HttpInfo.getNetinfo().getUrl() + "/hot_lives?type=day", 301)
						.start();
				isaddData = true;
			}
		} else {
			xlistview.setAdapter(listAdapter_day);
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

	// 日/周/月切换
	public RadioGroup.OnCheckedChangeListener onCheck = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.live_hot_bottom_radio_day:
				statedr = 0;
				// A non-empty list is shown from memory; only an empty list triggers a new
				// request.
				if (listData_day.size() > 0) {
					xlistview.setAdapter(listAdapter_day);
				} else {
					if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
						Toast.makeText(getActivity(), "网络无法连接！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					new HotList(HttpInfo.getNetinfo().getUrl() + "/hot_lives?type=day", 301)
							.start();
				}
				break;
			case R.id.live_hot_bottom_radio_week:
				statedr = 1;
				if (listData_week.size() > 0) {
					xlistview.setAdapter(listAdapter_week);
				} else {
					if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
						Toast.makeText(getActivity(), "网络无法连接！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					new HotList(HttpInfo.getNetinfo().getUrl() + "/hot_lives?type=week", 303)
							.start();
				}
				break;
			case R.id.live_hot_bottom_radio_month:
				statedr = 2;
				if (listData_month.size() > 0) {
					xlistview.setAdapter(listAdapter_month);
				} else {
					if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
						Toast.makeText(getActivity(), "网络无法连接！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					new HotList(HttpInfo.getNetinfo().getUrl() + "/hot_lives?type=month", 302)
							.start();
				}
				break;
			}
		}
	};

	// 刷新监听
	public XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
		}
	};

	// 停止所有刷新，并设置刷新时间
	public void endListUpData() {
		xlistview.stopLoadMore();
		xlistview.stopRefresh();
		xlistview
				.setRefreshTime(DateFormat.format(
						"yyyy-MM-dd hh:mm:ss", new Date()).toString());
	}

	// 列表监听
	public AdapterView.OnItemClickListener onitem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The row comes from the list on screen, past its header row, whichever tab is chosen
			// while a tab's reply is still on its way.
			String id = ((Live_List_Model) arg0.getItemAtPosition(arg2)).getId();
			Intent intent = new Intent(getActivity(),
					Live_Content_Activity.class);
			intent.putExtra("num", id);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activityanim2,
					R.anim.activityanim1);
		}
	};

	// 获取热门列表线程
	public class HotList extends Thread {

		private String url;
		private int upState;

		public HotList(String url, int upState) {
			this.url = url;
			this.upState = upState;
		}

		@Override
		public void run() {
			try {
				HttpResultModel model = RequestByHttpPost.doGet(url);
				if (model.getResultCode() == 200) {
					getJson(model.getData(), upState);
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = model;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Any exception, including a null model, becomes message -1 and a "connection
				// failed" Toast.
				handler.sendEmptyMessage(-1);
			}
		}
	}

	// 解析json
	public void getJson(String strJson, int state) {
		try {
			JSONArray jsoArr = new JSONArray(strJson);
			ArrayList<Live_List_Model> listm = new ArrayList<Live_List_Model>();
			for (int j = 0; j < jsoArr.length(); j++) {
				Live_List_Model model = new Live_List_Model();
				JSONObject jsons = jsoArr.getJSONObject(j);
				model.setId(jsons.getString("id"));
				model.setImage_url(jsons.getString("image_url"));
				model.setName(jsons.getString("name"));
				listm.add(model);
			}
			// The rows go to the handler, which swaps them into the list and sets the adapter on
			// the main thread.
			Message msg = new Message();
			msg.what = 200;
			msg.arg1 = state;
			msg.obj = listm;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The screen was left while the request ran: no activity to show anything in.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case -1:
				Toast.makeText(getActivity(), "连接失败!", Toast.LENGTH_SHORT).show();
				break;
			case 100:
				HttpResultModel model = (HttpResultModel) msg.obj;
				Toast.makeText(
						getActivity(),
						"操作失败:"
								+ Alralin_CodeChange.unicodeToUtf8(model.getData()),
						Toast.LENGTH_SHORT).show();
				break;
			case 200:
				ArrayList<Live_List_Model> listm = (ArrayList<Live_List_Model>) msg.obj;
				// Each reply fills its own list; it is shown only if its tab is still chosen, so a
				// late reply does not replace the list of the tab the user moved to.
				switch (msg.arg1) {
				case 301:
					listData_day.clear();
					listData_day.addAll(listm);
					if (statedr == 0) {
						xlistview.setAdapter(listAdapter_day);
					}
					break;
				case 302:
					listData_month.clear();
					listData_month.addAll(listm);
					if (statedr == 2) {
						xlistview.setAdapter(listAdapter_month);
					}
					break;
				case 303:
					listData_week.clear();
					listData_week.addAll(listm);
					if (statedr == 1) {
						xlistview.setAdapter(listAdapter_week);
					}
					break;
				}
			}
		}
	};

}
