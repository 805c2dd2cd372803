/*
 * Feeds news entries into list rows that show a picture, a title, a description line and a time
 * string. The constructor sets up the inflater and one set of image options that every row shares.
 * For each position, getView either inflates the row layout and caches its four child views in a
 * MyViewTag attached to the row, or takes that holder back from a recycled row. It then writes the
 * model's fields into those views.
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

import com.alralin.hg_news.model.New_NewsModel;
import com.alralin.wisehg.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class New_NewslistAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<New_NewsModel> listData;
	private LayoutInflater li;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public New_NewslistAdapter(final Context context,ArrayList<New_NewsModel> listData){
		this.context =context;
		this.listData=listData;
	
		li = LayoutInflater.from(this.context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.news_list_pic)
		.showImageForEmptyUri(R.drawable.news_list_pic)
		.showImageOnFail(R.drawable.news_list_pic)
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
		// The id is just the index, so it does not follow an entry when the list is reordered or
		// items are inserted.
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		    MyViewTag vt;
			New_NewsModel model=listData.get(position);
			
			if(convertView==null){
				
				convertView=li.inflate(R.layout.news_fragment_new_child_item, null);
				
				vt=new MyViewTag();
				
				vt.img_ico=(ImageView) convertView.findViewById(R.id.news_fragment_new_child_item_icon);
				vt.tv_title=(TextView) convertView.findViewById(R.id.news_fragment_new_child_item_title);
				vt.tv_subtitle=(TextView) convertView.findViewById(R.id.news_fragment_new_child_item_subtitle);
				vt.tv_datetime=(TextView) convertView.findViewById(R.id.news_fragment_new_child_item_datetime);

				convertView.setTag(vt);

			}else{
				vt=(MyViewTag) convertView.getTag();
			}
			
			// Every field is rewritten on each call because a recycled row still shows the
			// previous entry. The time string is shown exactly as the model stores it, with no
			// formatting.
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
