/*
 * Binds a list of comment models to rows of show_comment_child_item, filling a date line and a
 * content line for each row. Row views are recycled through a MyViewTag holder stored as the
 * view's tag.
 */
package com.alralin.hg_show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alralin.hg_show.model.Show_Comment_Model;
import com.alralin.wisehg.R;

import java.util.ArrayList;

public class Show_Comment_Child_ListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Show_Comment_Model> listData;
	private LayoutInflater li;

	public Show_Comment_Child_ListAdapter(Context context, ArrayList<Show_Comment_Model> listData) {
		super();
		this.context = context;
		this.listData = listData;
		li = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, not anything taken from the model.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Show_Comment_Model model = listData.get(position);
		MyViewTag mv = null;
		// A fresh row is inflated and its two TextViews are looked up once; a recycled row reuses
		// the holder found in its tag.
		if (null == convertView) {
			convertView = li.inflate(R.layout.show_comment_child_item, null);
			mv = new MyViewTag();
			mv.tv_date = (TextView) convertView.findViewById(R.id.gov_comment_child_item_date);
			mv.tv_content = (TextView) convertView.findViewById(R.id.gov_comment_child_item_content);
			convertView.setTag(mv);
		} else {
			mv = (MyViewTag) convertView.getTag();
		}
		// Name and content are joined with no separator, e.g. "Ann" and "ok" give "Annok".
		mv.tv_content.setText(model.getUserName() + model.getContent());
		mv.tv_date.setText(model.getS_time());
		return convertView;
	}

	public class MyViewTag {
		private TextView tv_date;
		private TextView tv_content;
	}
}
