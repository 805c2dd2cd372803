/*
 * Loads the saved favourite items from a content provider into a list once, when the fragment is
 * created, and shows them in an XListView. Tapping an item opens its detail activity. A long press
 * asks for confirmation and then removes the item from both the provider and the in-memory list.
 * Both item handlers subtract one from the list position to index listData, so list position 1 is
 * the first record.
 */
package com.alralin.hg_gov.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alralin.hg_gov.Gov_Content_Activity;
import com.alralin.hg_gov.adapter.Gov_Home_ListAdapter;
import com.alralin.hg_gov.model.Gov_HomeModel;
import com.alralin.wisehg.R;
import com.alralin.wxhg.custom.XListView;
import com.alralin.wxhg.data.ValuesData;

import java.util.ArrayList;
import java.util.Date;

/**
 * 问政_收藏
 * 
 */
public class Gov_Colle_Fragment extends Fragment {

	/**
	 * Cleared by endListUpData; onLoadMore checks it before ending a load.
	 */
	private boolean isUpdata;
	
	private XListView xlistView;
	// ListView适配器
	private Gov_Home_ListAdapter listAdapter;
	// ListView数据源
	private ArrayList<Gov_HomeModel> listData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// dataInit must run before the adapter is built, because the adapter is handed the already
		// filled listData.
		dataInit();
		listAdapter = new Gov_Home_ListAdapter(this.getActivity(), listData);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.gov_colle, null);
		
		xlistView = (XListView) view.findViewById(R.id.xlistview_gov_colle);
		// Pull-to-refresh is off and load-more is on. All favourites are read up front, so
		// load-more only stops the footer and stamps the time.
		xlistView.setPullRefreshEnable(false);
		xlistView.setPullLoadEnable(true);
		xlistView.setXListViewListener(xListViewListener);
		xlistView.setOnItemClickListener(onItem);
		xlistView.setOnItemLongClickListener(onLongItem);
		xlistView.setAdapter(listAdapter);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	/**
	 * 初始化数据
	 */
	public void dataInit() {
		listData = new ArrayList<Gov_HomeModel>();
		listData.addAll(getData());
	}

	/**
	 * list设置
	 */
	public void endListUpData() {
		xlistView.stopLoadMore();
		xlistView.stopRefresh();
		// 刷新时间
		xlistView.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString());
		isUpdata = false;
	}

	/**
	 * list的OnItemClick监听
	 */
	public AdapterView.OnItemClickListener onItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			Intent intent = new Intent(Gov_Colle_Fragment.this.getActivity(), Gov_Content_Activity.class);
			// The record's id is passed under the "num" extra. For example, tapping position 3
			// sends the id of listData index 2.
			intent.putExtra("num", listData.get(position - 1).getId());
			startActivity(intent);
			Gov_Colle_Fragment.this.getActivity().overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
		}
	};

	/**
	 * List的OnLongItemClick监听
	 */
	public AdapterView.OnItemLongClickListener onLongItem = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			
			new AlertDialog.Builder(Gov_Colle_Fragment.this.getActivity()).setMessage("取消收藏？")
			// Negative—取消
					.setNegativeButton("取消", null)
					// Positive—确定
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The provider row is deleted before the entry is dropped from
							// listData, because remove shifts every later item down one index.
							deleteData(listData.get(position - 1).getId());
							listData.remove(position - 1);
							listAdapter.notifyDataSetChanged();
						}
					}).create().show();
			// Returning true consumes the long press, so the list does not also handle it as a click.
			return true;
		}
	};

	/**
	 * XList的监听器
	 * @params
	 * onRefresh—当刷新的时候调用 onLoadMore—当加载的时候调用
	 */
	public XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			if (isUpdata) {
				
			}
		}

		@Override
		public void onLoadMore() {
			// Nothing more is fetched, so the footer is stopped at once.
			if (!isUpdata) {
				
				endListUpData();
			}
		}
	};
	/**
	 * 获取所有的收藏数据
	 */
	public ArrayList<Gov_HomeModel> getData() {
		ArrayList<Gov_HomeModel> list = new ArrayList<Gov_HomeModel>();
		// The projection is null, and columns are then read by index 1 to 4, so the mapping
		// depends on the provider's column order. An empty cursor yields an empty list.
		Cursor cur = this.getActivity().getContentResolver().query(ValuesData.GOVLIST_URI, null, null, null, null);
		for (int i = 0; i < cur.getCount(); i++) {
			cur.moveToPosition(i);
			Gov_HomeModel model = new Gov_HomeModel();
			model.setId(cur.getString(1));
			model.setName(cur.getString(2));
			model.setS_time(cur.getString(3));
			model.setUserName(cur.getString(4));
			// These three fields are not read from the cursor; they get fixed values.
			model.setReply_count("");
			model.setStatus("0");
			model.setView_count("");
			list.add(model);
		}
		cur.close();
		return list;
	}
	/**
	 * 收藏数据的删除
	 */
	public void deleteData(String num){
		// Deletes every row whose num column equals the given id, so duplicate rows are removed
		// together.
		this.getActivity().getContentResolver().delete(ValuesData.GOVLIST_URI, "num=?", new String[]{num});
	}
}
