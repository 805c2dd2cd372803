/*
 * Feeds a grid view from a list of MainGridItemModel entries, showing each as an icon above or
 * beside a title inflated from the maingirditem layout. getView recycles cells through a ViewTag
 * holder stored as the view's tag, so the findViewById lookups run once per inflated cell rather
 * than on every bind.
 */
package com.alralin.wxhg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralin.wisehg.R;
import com.alralin.wxhg.model.MainGridItemModel;

import java.util.ArrayList;

public class MainGridAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	
	private Context context;
	
	private ArrayList<MainGridItemModel> listModel;
	
	/**
	 * The list is kept by reference, so later edits to it reach the grid only when the grid
	 * queries the adapter again, for example after notifyDataSetChanged.
	 */
	public MainGridAdapter(Context context,ArrayList<MainGridItemModel> listModel){
		this.listModel = listModel;
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		return listModel.size();
	}

	@Override
	public Object getItem(int position) {
		return listModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MainGridItemModel model = listModel.get(position);
		ViewTag vt;
		// A null convertView means no recycled cell is available, so one is inflated and its child
		// views are cached in a tag; otherwise the tag of the recycled cell is reused.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.maingirditem, null);
			vt = new ViewTag();
			vt.iv_ico  = (ImageView) convertView.findViewById(R.id.main_grid_img);
			vt.text_title = (TextView) convertView.findViewById(R.id.main_grid_title);
			convertView.setTag(vt);
		}else{
			vt = (ViewTag) convertView.getTag();
		}
		// Icon and title are set on every call, because a recycled cell still shows the previous
		// item's values.
		vt.iv_ico.setImageResource(model.getIconID());
		vt.text_title.setText(model.getTitle());
		return convertView;
	}

	public class ViewTag{
		private ImageView iv_ico;
		private TextView text_title;
	}
}
