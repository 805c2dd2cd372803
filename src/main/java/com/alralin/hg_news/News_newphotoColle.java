/*
 * Shows the saved photo entries from the content provider at ValuesData.NEWPHOTO_URI in a
 * MyGridView, where the user can open or remove them. onCreate fills listData through dataInit
 * before viewInit builds the adapter over that same list. A tap stores the chosen model in
 * New_ColleInfo and starts News_PhotoContent with its id and title. A long press confirms, then
 * deletes the provider row, removes it from listData and notifies the adapter, so the grid matches
 * the stored rows.
 */
package com.alralin.hg_news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.alralin.hg_news.adapter.New_PhotoGridAdapter;
import com.alralin.hg_news.model.New_PhotoModel;
import com.alralin.wisehg.R;
import com.alralin.wxhg.custom.MyGridView;
import com.alralin.wxhg.data.ValuesData;
import com.alralin.wxhg.single.New_ColleInfo;

import java.util.ArrayList;

public class News_newphotoColle extends Activity {
	/**
	 * The field initializer runs on the constructed activity, so this is the Context used for the
	 * adapter, intents and dialogs.
	 */
	private Context context = News_newphotoColle.this;	
	private MyGridView mGridView;
	private ArrayList<New_PhotoModel> listData;
	private New_PhotoGridAdapter listAdapter ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_newphotocolle);
		dataInit();
		viewInit();
	}
	
	/**
	 * The list is a one-time snapshot; onResume does not reload it, so changes made elsewhere
	 * appear only when the screen is created again.
	 */
	public void dataInit(){
		listData = new ArrayList<New_PhotoModel>();
		listData.addAll(getData());
	}
	
	public void viewInit(){
		findViewById(R.id.news_newphoto_btnback).setOnClickListener(btn_Click);
		mGridView = (MyGridView) findViewById(R.id.news_newphoto_gridview);
		mGridView.setOnItemClickListener(onItem);
		mGridView.setOnItemLongClickListener(onLongItem);
		listAdapter = new New_PhotoGridAdapter(context, listData);
		mGridView.setAdapter(listAdapter);
	}
	
	/**
	 * Maps fixed column positions for each row in cursor order: 1 photo, 2 title, 3 id; column 0
	 * is not read. With no rows the grid starts empty.
	 */
	public ArrayList<New_PhotoModel> getData() {
		ArrayList<New_PhotoModel> list = new ArrayList<New_PhotoModel>();
		Cursor cur = getContentResolver().query(ValuesData.NEWPHOTO_URI, null,
				null, null, null);
		for (int i = 0; i < cur.getCount(); i++) {
			cur.moveToPosition(i);
			New_PhotoModel model = new New_PhotoModel();
			model.setId(cur.getString(3));
			model.setPhoto(cur.getString(1));
			model.setTitle(cur.getString(2));
			list.add(model);
		}
		cur.close();
		return list;
	}
	
	public void deleteData(String num){
		// Every row whose num column matches the id is deleted, duplicates included.
		getContentResolver().delete(ValuesData.NEWPHOTO_URI, "num=?", new String[] { num });
	}
	
	public  AdapterView.OnItemClickListener onItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Unlike the list screens, the grid position is used directly as the listData index:
			// tapping the first cell reads index 0.
			New_ColleInfo.getColleInfo().setPhotoModel(listData.get(position));
			Intent intent = new Intent();
			intent.setClass(context, News_PhotoContent.class);
			intent.putExtra("num", listData.get(position).getId());
			intent.putExtra("title", listData.get(position).getTitle());
			startActivity(intent);
			overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
		}
	};

	public  AdapterView.OnItemLongClickListener onLongItem = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The dialog asks whether to cancel the favourite; the negative button has no listener
			// and only closes it.
			builder.setMessage("取消收藏？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The id is read before removal, since removing first shifts later
							// items down and the wrong row would be deleted.
							deleteData(listData.get(position).getId());
							listData.remove(position);
							listAdapter.notifyDataSetChanged();
						}
					}).create().show();

			// The long press is consumed, so no item click opens the item behind the dialog.
			return true;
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
			// In this file the listener is attached only to the back button; other ids fall
			// through to a no-op.
			switch (v.getId()) {
			case R.id.news_newphoto_btnback:
				finish();
				overridePendingTransition(R.anim.activityanim3,R.anim.activityanim4);	
				break;
			default:
				break;
			}			
		}
	};

}
