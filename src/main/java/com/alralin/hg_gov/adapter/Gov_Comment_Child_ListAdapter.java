/*
 * List adapter that shows each Gov_Comment_Model as a reply row with a date and a content line.
 * The view tag stores a holder, so recycled rows skip the view lookups.
 */
package com.alralin.hg_gov.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alralin.hg_gov.model.Gov_Comment_Model;
import com.alralin.wisehg.R;

import java.util.ArrayList;

public class Gov_Comment_Child_ListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<Gov_Comment_Model> listData;
	private LayoutInflater li;
	
	public Gov_Comment_Child_ListAdapter(Context context,ArrayList<Gov_Comment_Model> listData){
		this.context=context;
		this.listData=listData;
		li=LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Gov_Comment_Model model=listData.get(position);
		MyViewTag mv=null;
		// A holder is created only for a newly inflated row. A recycled row already carries one in
		// its tag.
		if (convertView==null) {
			convertView=li.inflate(R.layout.gov_comment_child_item, null);
			mv=new MyViewTag();
			mv.tv_date=(TextView) convertView.findViewById(R.id.gov_comment_child_item_date);
			mv.tv_content=(TextView) convertView.findViewById(R.id.gov_comment_child_item_content);
			convertView.setTag(mv);
		}else {
			mv=(MyViewTag) convertView.getTag();
		}
		// User name and content are joined with no separator, so name "A" and content "B" display
		// as "AB". A null part shows as the text "null".
		mv.tv_content.setText(model.getUserName()+model.getContent());
		mv.tv_date.setText(model.getS_time());
		return convertView;
	}
	
 public class MyViewTag{
	private TextView tv_date;
	private TextView tv_content;
}

}
