/*
 * Shows the saved news entries from the content provider at ValuesData.NEWNEWS_URI in an XListView
 * and lets the user open or remove them. onCreate runs dataInit before viewInit because the
 * adapter is built over listData, which must already exist and be filled. A tap stores the chosen
 * model in New_ColleInfo and starts News_Content with its id and title. A long press asks for
 * confirmation, then deletes the row from the provider, removes it from listData and refreshes the
 * adapter, so the screen and the stored rows stay in step.
 */
package com.alralin.hg_news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.alralin.hg_news.adapter.New_NewslistAdapter;
import com.alralin.hg_news.model.New_NewsModel;
import com.alralin.wisehg.R;
import com.alralin.wxhg.custom.XListView;
import com.alralin.wxhg.data.ValuesData;
import com.alralin.wxhg.single.New_ColleInfo;

import java.util.ArrayList;
import java.util.Date;

public class News_newColle extends Activity {
	/**
	 * The field initializer runs once the activity instance exists, so this is the activity
	 * itself, used as the Context for the adapter, intents and dialogs.
	 */
	private Context context = News_newColle.this;	
	private XListView xlistView;
	private New_NewslistAdapter listAdapter;
	private ArrayList<New_NewsModel> listData;
	/**
	 * Checked by the list listener before ending a load; endListUpData resets it to false.
	 */
	private boolean isUpdata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_newscolle);
		dataInit();
		viewInit();
	}
	
	/**
	 * Builds a fresh list from one snapshot of the provider; onResume does not reload it, so rows
	 * changed elsewhere appear only when the screen is created again.
	 */
	public void dataInit(){
		listData = new ArrayList<New_NewsModel>();
		listData.addAll(getData());
	}
	
	public void viewInit(){
		findViewById(R.id.news_newcollec_btnback).setOnClickListener(btn_Click);
		xlistView = (XListView) findViewById(R.id.xlistview_news_newcollec);
		// Only the load-more footer is enabled; pull-to-refresh is switched off.
		xlistView.setPullRefreshEnable(false);
		xlistView.setPullLoadEnable(true);
		xlistView.setXListViewListener(xListViewListener);
		xlistView.setOnItemClickListener(onItem);
		xlistView.setOnItemLongClickListener(onLongItem);
		listAdapter = new New_NewslistAdapter(context, listData);
		xlistView.setAdapter(listAdapter);
	}
	
	/**
	 * Stops both the load-more and refresh indicators, stamps the list with the current time and
	 * clears isUpdata so a later load-more can run again.
	 */
	public  void endListUpData(){
		xlistView.stopLoadMore();
		xlistView.stopRefresh();
		xlistView.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString());
		isUpdata = false;
	}
	
	/**
	 * Walks every cursor row in order and maps fixed column positions: 1 description, 2 image url,
	 * 3 name, 4 id, 5 time; column 0 is not read. An empty table gives an empty list.
	 */
	public ArrayList<New_NewsModel> getData(){
		ArrayList<New_NewsModel> list = new ArrayList<New_NewsModel>();
		Cursor cur = getContentResolver().query(ValuesData.NEWNEWS_URI, null,
				null, null, null);
		for (int i = 0; i < cur.getCount(); i++) {
			cur.moveToPosition(i);
			New_NewsModel model = new New_NewsModel();
			model.setDesc1(cur.getString(1));
			model.setId(cur.getString(4));
			model.setImage_url(cur.getString(2));
			model.setName(cur.getString(3));
			model.setS_time(cur.getString(5));		
			list.add(model);
		}
		cur.close();
		return list;
	}
	
	/**
	 * Removes every row whose num column equals the given id, duplicates included.
	 */
	public void deleteData(String num){
		getContentResolver().delete(ValuesData.NEWNEWS_URI, "num=?", new String[] { num });
	}


	// list positions are offset by one for the XListView header
	public  AdapterView.OnItemClickListener onItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tapping the first data row gives position 1, which reads listData index 0.
			New_ColleInfo.getColleInfo().setNewsModel(listData.get(position - 1));
			Intent intent = new Intent(context, News_Content.class);
			intent.putExtra("num", listData.get(position - 1).getId());
			intent.putExtra("title", listData.get(position - 1).getName());
			intent.putExtra("api", "inewss");
			startActivity(intent);			
			overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
		}
	};	
	
	public  AdapterView.OnItemLongClickListener onLongItem = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The dialog asks whether to cancel the favourite; the negative button has no listener
			// and just closes it.
			builder.setMessage("取消收藏？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The id is read before the item is removed, because removing it first
							// would shift the list and delete the wrong row.
							deleteData(listData.get(position - 1).getId());
							listData.remove(position - 1);
							listAdapter.notifyDataSetChanged();
						}
					}).create().show();

			// The long press is consumed, so no item click opens the item behind the dialog.
			return true;
		}
	};
	public  XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
			if (isUpdata) {

			} 
		}
		@Override
		public void onLoadMore() {
			// There is no further data to fetch, so a load-more pull only ends the footer's
			// loading state.
			if (!isUpdata) {
				endListUpData();
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Back closes the screen with the return animation; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.activityanim3,R.anim.activityanim4);	
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	public View.OnClickListener btn_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// In this file the listener is attached only to the back button; any other id is
			// ignored.
			switch (v.getId()) {
			case R.id.news_newcollec_btnback:
				finish();
				overridePendingTransition(R.anim.activityanim3,R.anim.activityanim4);	
				break;
			default:
				break;
			}			
		}
	};

}
