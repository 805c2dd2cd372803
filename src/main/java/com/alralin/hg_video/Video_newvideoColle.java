/*
 * Shows the saved video favourites from the content provider at ValuesData.VIDEO_URI as a list.
 * onCreate calls dataInit, which reads every row through getData into listData, and then viewInit,
 * which hands that same list object to Video_VideolistAdapter. A tap stores the chosen model in
 * Video_ColleInfo and opens Video_ContentActivity with the model's id as the "num" extra. A long
 * press asks whether to un-save the item and, on confirm, deletes its row by that id and drops it
 * from the list. The back key and the back button both finish the screen with the same exit
 * animation.
 */
package com.alralin.hg_video;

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

import com.alralin.hg_video.adapter.Video_VideolistAdapter;
import com.alralin.hg_video.model.Video_VideoModel;
import com.alralin.wisehg.R;
import com.alralin.wxhg.custom.XListView;
import com.alralin.wxhg.data.ValuesData;
import com.alralin.wxhg.single.Video_ColleInfo;

import java.util.ArrayList;
import java.util.Date;

public class Video_newvideoColle extends Activity {

	private Context context=this;//上下文建立
	/**
	 * The adapter is given this same object rather than a copy, so adding or removing here changes
	 * what the list shows once notifyDataSetChanged runs.
	 */
	private ArrayList<Video_VideoModel> listData;//资料数组建立
	private XListView xlistView;//列表试图建立
	private Video_VideolistAdapter listAdapter;//适配器建立
	/**
	 * Read by the pull listener; endListUpData resets it to false.
	 */
	private boolean isUpdata;//更新参数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_videocolle);
		// dataInit must run first, because viewInit builds the adapter around listData, and a null
		// list would fail as soon as the adapter calls size on it.
		dataInit();
		viewInit();
	}
	/**
	 * 数据初始化
	 */
	public void dataInit(){
		listData=new ArrayList<Video_VideoModel>();
		listData.addAll(getData());
	}
	/**
	 * 页面初始化
	 */
	public void viewInit(){
		(findViewById(R.id.news_newvideo_btnback)).setOnClickListener(btn_Click);
		xlistView=(XListView)findViewById(R.id.xlistview_news_newvideo);
		// Pull-to-refresh is off and only load-more is on; its handler just ends the loading
		// state, because all rows are already loaded.
		xlistView.setPullRefreshEnable(false);
		xlistView.setPullLoadEnable(true);
		xlistView.setXListViewListener(xListViewListener);
		xlistView.setOnItemClickListener(onItem);
		xlistView.setOnItemLongClickListener(onLongItem);
		listAdapter=new Video_VideolistAdapter(context,listData);
		xlistView.setAdapter(listAdapter);
	}
	/**
	 * 结束xlistview的加载和刷新状态
	 */
	public void endListUpData(){
		// Ends both pull states and stamps the refresh label with the current time; onLoadMore
		// calls it.
		xlistView.stopLoadMore();
		xlistView.stopRefresh();
		xlistView.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss",new Date()).toString());
		isUpdata=false;
	}
	/**
	 * 数据库删除
	 */
	public void deleteData(String num){
		// getData stores this column's value as the model id, so a row is deleted by the same key
		// that is sent as the num extra when the row is opened.
		context.getContentResolver().delete(ValuesData.VIDEO_URI, "num=?",new String[]{num});
	}
	/**
	 * 读取数据封装成arraylist
	 * 
	 */
	public ArrayList<Video_VideoModel> getData(){
		ArrayList<Video_VideoModel> list=new ArrayList<Video_VideoModel>();
		// A null projection returns all columns, and the loop reads them by index, so the
		// provider's column order decides which field gets which value; column 0 is never read.
		Cursor cur=context.getContentResolver().query(ValuesData.VIDEO_URI, null, null, null, null);
		for (int i = 0; i < cur.getCount(); i++) {
			cur.moveToPosition(i);
			Video_VideoModel model=new Video_VideoModel();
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
	/**
	 * 监听list项目事件
	 */
	public AdapterView.OnItemClickListener onItem=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list reports positions one above the listData index, so position 1 is listData
			// item 0; the long-press handler subtracts one for the same reason.
			Video_ColleInfo.getColleInfo().setVideoModel(listData.get(position-1));
			Intent intent=new Intent(context,Video_ContentActivity.class);
			intent.putExtra("num", listData.get(position-1).getId());
			startActivity(intent);
			//设置页面跳转动画
			overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
		}
	};
	/**
	 * 监听list长按事件
	 */
	public AdapterView.OnItemLongClickListener onLongItem=new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			new AlertDialog.Builder(context).setMessage("取消收藏？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The row is deleted from the provider first, then removed from listData, and
					// then the adapter is refreshed; the index comes from the final position
					// parameter, less one as in onItem.
					deleteData(listData.get(position-1).getId());
					listData.remove(position-1);
					listAdapter.notifyDataSetChanged();
				}
			}).create().show();
			// The long press is consumed, so no item click opens the item behind the dialog.
			return true;
		}
	};
	/**
	 * 监听List拉动事件
	 */
	public XListView.IXListViewListener xListViewListener=new XListView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
			if (isUpdata) {
			}
		}
		
		@Override
		public void onLoadMore() {
			// getData has already loaded every row, so nothing is left to fetch and a load-more
			// request only ends the loading state.
			if (!isUpdata) {
				endListUpData();
			}
		}
	};
	/**
	 * 按钮事件建立监听
	 */
	public View.OnClickListener btn_Click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			//返回按钮
			case R.id.news_newvideo_btnback:
				finish();
				//跳转动画事件
				overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 方法重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	};
	@Override
	protected void onResume() {
		super.onResume();
	}
	/***
	 * 重写返回按钮事件
	 */
	//按返回键关闭当前页面并播放切换动画，其他按键交给系统处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
			// Returning true stops the system's own back handling from also running; any other key
			// goes to the superclass.
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
