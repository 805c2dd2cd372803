/*
 * Shows the saved video entries from the content provider at ValuesData.NEWVIDEO_URI in an
 * XListView and lets the user open or remove them. dataInit must run before viewInit, because the
 * adapter is built over the already filled listData. A tap stores the chosen model in
 * New_ColleInfo and starts News_VideoContent with only its id as an extra. A long press confirms,
 * then deletes the provider row, removes it from listData and refreshes the adapter, keeping the
 * screen and storage in step.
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

import com.alralin.hg_news.adapter.New_VideolistAdapter;
import com.alralin.hg_news.model.New_VideoModel;
import com.alralin.wisehg.R;
import com.alralin.wxhg.custom.XListView;
import com.alralin.wxhg.data.ValuesData;
import com.alralin.wxhg.single.New_ColleInfo;

import java.util.ArrayList;
import java.util.Date;

public class News_newvideoColle extends Activity {
	/**
	 * Assigned once the activity instance exists, so this is the Context used for the adapter,
	 * intents and dialogs.
	 */
	private Context context = News_newvideoColle.this;	
	private XListView xlistView;
	private New_VideolistAdapter listAdapter;
	private ArrayList<New_VideoModel> listData;
	/**
	 * Read by the list listener before ending a load; endListUpData sets it back to false.
	 */
	private boolean isUpdata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_newvideocolle);
		dataInit();
		viewInit();
	}
	
	/**
	 * Loads one snapshot of the provider rows; onResume does not reload, so outside changes show
	 * only when the screen is created again.
	 */
	public void dataInit(){
		listData = new ArrayList<New_VideoModel>();
		listData.addAll(getData());
	}
	
	public void viewInit(){
		findViewById(R.id.news_newvideo_btnback).setOnClickListener(btn_Click);
		xlistView = (XListView) findViewById(R.id.xlistview_news_newvideo);
		// Pull-to-refresh is turned off; only the load-more footer is active.
		xlistView.setPullRefreshEnable(false);
		xlistView.setPullLoadEnable(true);
		xlistView.setXListViewListener(xListViewListener);
		xlistView.setOnItemClickListener(onItem);
		xlistView.setOnItemLongClickListener(onLongItem);
		listAdapter = new New_VideolistAdapter(context, listData);
		xlistView.setAdapter(listAdapter);
	}
	
	/**
	 * Ends both the load-more and refresh indicators, records the current time on the list and
	 * clears isUpdata.
	 */
	public  void endListUpData(){
		xlistView.stopLoadMore();
		xlistView.stopRefresh();
		xlistView.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString());
		isUpdata = false;
	}
	
	public void deleteData(String num){
		// Deletes every row whose num column equals the id, including duplicates.
		getContentResolver().delete(ValuesData.NEWVIDEO_URI, "num=?", new String[] { num });
	}
	
	/**
	 * Maps fixed column positions for each row in cursor order: 1 description, 2 duration, 3 id, 4
	 * image url, 5 name, 6 time; column 0 is not read. An empty table yields an empty list.
	 */
	public ArrayList<New_VideoModel> getData(){
		ArrayList<New_VideoModel> list = new ArrayList<New_VideoModel>();
		Cursor cur = getContentResolver().query(ValuesData.NEWVIDEO_URI, null,
				null, null, null);
		for (int i = 0; i < cur.getCount(); i++) {
			cur.moveToPosition(i);
			New_VideoModel model = new New_VideoModel();
			model.setDesc1(cur.getString(1));
			model.setDuration(cur.getString(2));
			model.setId(cur.getString(3));
			model.setImage_url(cur.getString(4));
			model.setName(cur.getString(5));
			model.setS_time(cur.getString(6));	
			list.add(model);
		}
		cur.close();
		return list;
	}


	// list positions are offset by one for the XListView header
	public  AdapterView.OnItemClickListener onItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tapping the first data row gives position 1, which reads listData index 0.
			New_ColleInfo.getColleInfo().setVideoModel(listData.get(position - 1));
			Intent intent = new Intent(context, News_VideoContent.class);
			intent.putExtra("num", listData.get(position - 1).getId());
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
			// and just dismisses it.
			builder.setMessage("取消收藏？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The id is read before the item is removed; reversing the two steps
							// would shift the list and delete a different row.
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
			// There is no more data to fetch, so a load-more pull only ends the footer's loading
			// state.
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
			// In this file the listener is attached only to the back button; other ids do nothing.
			switch (v.getId()) {
			case R.id.news_newvideo_btnback:
				finish();
				overridePendingTransition(R.anim.activityanim3,R.anim.activityanim4);	
				break;
			default:
				break;
			}			
		}
	};

}
