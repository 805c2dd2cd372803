package com.alralin.hg_gov.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alralin.hg_gov.model.Gov_Msg_Model;
import com.alralin.wisehg.R;

import java.util.ArrayList;

/**
 * Adapter for the message list. Each Gov_Msg_Model becomes a row with a title, content and time.
 * New rows are inflated from gov_msg_item, and recycled rows reuse the holder stored in their tag.
 */
public class Gov_msg_listAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Gov_Msg_Model> listData;
	public Gov_msg_listAdapter(Context context,ArrayList<Gov_Msg_Model> listData){
		this.context=context;
		this.listData=listData;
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
		Gov_Msg_Model gmm=listData.get(position);
		MyView mv=null;
		if (convertView==null) {
			// The inflater is fetched from the context each time, but only when no recycled row is
			// available.
			convertView=LayoutInflater.from(context).inflate(R.layout.gov_msg_item, null);
			mv=new MyView();
			mv.tv_content=(TextView) convertView.findViewById(R.id.gov_msg_item_content);
			mv.tv_title=(TextView) convertView.findViewById(R.id.gov_msg_item_title);
			mv.tv_date=(TextView) convertView.findViewById(R.id.gov_msg_item_date);
			convertView.setTag(mv);
		} else {
			mv=(MyView) convertView.getTag();
		}
		mv.tv_content.setText(gmm.getContent());
		mv.tv_title.setText(gmm.getName());
		mv.tv_date.setText(gmm.getS_time());
		return convertView;
	}
	/**
	 * Holder for the three text views of a message row. It is stored as the row tag and read back
	 * when the row is recycled.
	 */
	class MyView{
		TextView tv_content;
		TextView tv_title;
		TextView tv_date;
	}
}
