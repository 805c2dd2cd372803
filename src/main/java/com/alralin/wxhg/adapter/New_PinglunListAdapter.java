/*
 * Adapts a list of New_PingModel entries for a list view, with each row showing a name, date,
 * content text and an image loaded through Universal Image Loader. Rows are recycled with a
 * MyViewTag holder kept as the view's tag. The display options are built once in the constructor
 * and shared by every row's image request.
 */
package com.alralin.wxhg.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralin.wisehg.R;
import com.alralin.wxhg.model.New_PingModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class New_PinglunListAdapter extends BaseAdapter {
	
	private Context context;

	private LayoutInflater li;
	
	private ArrayList<New_PingModel> listData;
	
	private DisplayImageOptions options;
	
	public New_PinglunListAdapter(Context context, ArrayList<New_PingModel> listData){
		this.context = context;
		this.listData = listData;
		li = LayoutInflater.from(this.context);
		
		// The same placeholder drawable shows while loading, for an empty URI and when loading
		// fails; images are cached in memory and on disc and decoded as RGB_565, which takes two
		// bytes per pixel instead of the four of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img19)
				.showImageForEmptyUri(R.drawable.img19)
				.showImageOnFail(R.drawable.img19)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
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
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewTag vt;
		New_PingModel model = listData.get(position);
		// With no recycled row a new one is inflated and its four child views are looked up once
		// and stored in the tag; a recycled row supplies them from its tag.
		if (convertView==null) {
			convertView = li.inflate(R.layout.news_pingitem, null);
			vt = new MyViewTag();
			vt.tv_name = (TextView) convertView.findViewById(R.id.pinglun_iem_username);
			vt.tv_date = (TextView) convertView.findViewById(R.id.pinglun_iem_date);
			vt.tv_content = (TextView) convertView.findViewById(R.id.pinglun_iem_content);
			vt.iv_tag = (ImageView) convertView.findViewById(R.id.pinglun_iem_tag);
			convertView.setTag(vt);
		}else {
			vt = (MyViewTag) convertView.getTag();
		}
		// The image request is made for every row, recycled or not, so the view is rebound to this
		// item's URL and shows the placeholder until the load finishes.
		ImageLoader.getInstance().displayImage(model.getImg_url(), vt.iv_tag,options);
		vt.tv_name.setText(model.getName());
		vt.tv_content.setText(model.getContent());
		vt.tv_date.setText(model.getS_time());
		return convertView;
	}

	public class MyViewTag{
		private ImageView iv_tag;
		private TextView tv_name;
		private TextView tv_date;
		private TextView tv_content;
	}
}
