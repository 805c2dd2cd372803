/*
 * Supplies grid cells for photo entries, each cell holding a picture and a caption. The
 * constructor builds the inflater and image options once. getView reuses a cell when the grid
 * hands one back; otherwise it inflates the photo item layout, stores its two views in a MyViewTag
 * and attaches the holder as the cell's tag.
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

import com.alralin.hg_news.model.New_PhotoModel;
import com.alralin.wisehg.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class New_PhotoGridAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<New_PhotoModel> listData;
	private LayoutInflater li;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public New_PhotoGridAdapter(final Context context,ArrayList<New_PhotoModel> listData){
		this.context =context;
		this.listData=listData;
	
		li = LayoutInflater.from(this.context);
		
		imageLoader = ImageLoader.getInstance();
		// ImageLoader.getInstance returns a process-wide loader, which must be initialised with a
		// configuration before displayImage is called. Caching in memory and on disk lets cells
		// that scroll back into view reuse pictures already fetched.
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
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		    MyViewTag vt;
			New_PhotoModel model=listData.get(position);
			
			if(convertView==null){
				
				convertView=li.inflate(R.layout.news_fragment_photo_item, null);
				vt=new MyViewTag();
				vt.iv_ico=(ImageView) convertView.findViewById(R.id.news_fragment_photo_item_icon);
				vt.tx_title=(TextView) convertView.findViewById(R.id.news_fragment_photo_item_title);

				convertView.setTag(vt);

			}else{
				// This cast holds because every cell this method creates is given a MyViewTag
				// before it is returned.
				vt=(MyViewTag) convertView.getTag();
			}
			
			imageLoader.displayImage(model.getPhoto(), vt.iv_ico, options);
			vt.tx_title.setText(model.getTitle());
	

		return convertView;
	}
	
	public class MyViewTag{
		private ImageView iv_ico;
		private TextView tx_title;
	}
}
