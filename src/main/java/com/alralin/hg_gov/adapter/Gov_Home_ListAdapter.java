package com.alralin.hg_gov.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralin.hg_gov.model.Gov_HomeModel;
import com.alralin.wisehg.R;

import java.util.ArrayList;

/**
 * Adapter for the home list. Each row shows a topic's title, author, time, reply count and view
 * count, plus a status icon chosen from the numeric status. Rows are recycled through a tag
 * holder, and the item id is simply the position.
 */
public class Gov_Home_ListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Gov_HomeModel> listData;
	private LayoutInflater li;
	
	public Gov_Home_ListAdapter(Context context,ArrayList<Gov_HomeModel> listData){
		this.context=context;
		this.listData=listData;
		li=LayoutInflater.from(this.context);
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
		Gov_HomeModel gwt=listData.get(position);
		MyViewTag mt=null;
		if (convertView == null) {
			convertView = li.inflate(R.layout.gov_fragment_home_child_item, null);
			mt=new MyViewTag();
			mt.tv_title=(TextView) convertView.findViewById(R.id.gov_home_child_item_title);
			mt.tv_userName=(TextView) convertView.findViewById(R.id.gov_home_child_item_username);
			mt.tv_date=(TextView) convertView.findViewById(R.id.gov_home_child_item_date);
			mt.tv_replies=(TextView) convertView.findViewById(R.id.gov_home_child_item_replies);
			mt.tv_clickCount=(TextView) convertView.findViewById(R.id.gov_home_child_item_clickcount);
			mt.iv_state=(ImageView) convertView.findViewById(R.id.imageView_ic2);
			convertView.setTag(mt);
		} else {
			mt=(MyViewTag) convertView.getTag();
		}
		mt.tv_title.setText(gwt.getName());
		mt.tv_userName.setText(gwt.getUserName());
		mt.tv_date.setText(gwt.getS_time());
		mt.tv_replies.setText(gwt.getReply_count());
		mt.tv_clickCount.setText(gwt.getView_count());
		// Status is parsed as an integer, so a null or non-numeric value throws
		// NumberFormatException. Status 0 hides the icon, and 1 and 2 show their own drawables.
		// Any other number changes nothing, so a recycled row keeps the previous item's icon
		// state.
		switch (Integer.parseInt(gwt.getStatus())) {
		case 0:
			mt.iv_state.setVisibility(View.GONE);
			break;
		case 1:
			mt.iv_state.setVisibility(View.VISIBLE);
			mt.iv_state.setImageResource(R.drawable.gov_list_state_1);
			break;
		case 2:
			mt.iv_state.setVisibility(View.VISIBLE);
			mt.iv_state.setImageResource(R.drawable.gov_list_state_2);
			break;

		default:
			break;
		}
		return convertView;
	}

    /**
     * Holder kept in the row tag, so findViewById runs only once per inflated row.
     */
    public class MyViewTag{
    	TextView tv_title;
    	TextView tv_userName;
    	TextView tv_date;
    	TextView tv_replies;
    	TextView tv_clickCount;
    	ImageView iv_state;
    }
}
