/*
 * Turns video entries into list rows with a thumbnail, title, description and time text. The
 * constructor gives one inflater and one image options object for all rows. getView binds one row
 * per position: it inflates the video child layout the first time, then reuses recycled rows
 * through the MyViewTag holder stored on each one. getCount and getItem read straight from the
 * caller's list.
 */
package com.alralin.hg_news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralin.hg_news.model.New_VideoModel;
import com.alralin.wisehg.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class New_VideolistAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<New_VideoModel> listData;
	private LayoutInflater li;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public New_VideolistAdapter(final Context context,ArrayList<New_VideoModel> listData){
		
		this.context =context;
		this.listData=listData;
		li = LayoutInflater.from(this.context);
		
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.video_news_list_item_img_bg)
		.showImageForEmptyUri(R.drawable.video_news_list_item_img_bg)
		.showImageOnFail(R.drawable.video_news_list_item_img_bg)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
	}

	@Override
	public int getCount() {
		// An empty list gives 0, so the list view requests no rows at all.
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
		    MyViewTag vt;
			New_VideoModel model=listData.get(position);
			
			if(convertView==null){
				
				// The holder is created before inflation here, but both happen inside the same
				// branch, so the order does not change the result.
				vt=new MyViewTag();
				convertView=li.inflate(R.layout.news_fragment_video_child_item, null);
				vt.img_ico=(ImageView) convertView.findViewById(R.id.news_fragment_video_child_item_icon);
				vt.tv_title=(TextView) convertView.findViewById(R.id.news_fragment_video_child_item_title);
			    vt.tv_subtitle=(TextView) convertView.findViewById(R.id.news_fragment_video_child_item_subtitle);
				vt.tv_datetime=(TextView) convertView.findViewById(R.id.news_fragment_video_child_item_datetime);
				convertView.setTag(vt);

			}else{
				vt=(MyViewTag) convertView.getTag();
			}
			
		   // Thumbnail loading is asynchronous: the placeholder appears at once and the fetched
		   // image replaces it later, while the three texts are set immediately.
		   imageLoader.displayImage(model.getImage_url(), vt.img_ico, options);
		   vt.tv_title.setText(model.getName());
		   vt.tv_subtitle.setText(model.getDesc1());
		   vt.tv_datetime.setText(model.getS_time());

		return convertView;
	}
	
	public class MyViewTag{
		
		private ImageView img_ico;
		private TextView tv_title;
		private TextView tv_subtitle;
		private TextView tv_datetime;
	}
}
