/*
 * Feeds a list widget with one row per Live_List_Model, showing its name and a picture fetched by
 * the shared Universal Image Loader instance. Rows are inflated once and then recycled through a
 * tag object that caches their child views, so each getView call only rebinds the text and image.
 */
package com.alralin.hg_live.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralin.hg_live.model.Live_List_Model;
import com.alralin.wisehg.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Live_HotListAdapter extends BaseAdapter {

	private ArrayList<Live_List_Model> listData;
	private LayoutInflater li;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public Live_HotListAdapter(Context context,
			ArrayList<Live_List_Model> listData) {
		super();
		this.context = context;
		this.listData = listData;
		li = LayoutInflater.from(this.context);

		imageLoader = ImageLoader.getInstance();
		// The same background drawable stands in while loading, for an empty URI and on failure.
		// Images are cached in memory and on disc, and RGB_565 uses two bytes per pixel instead of
		// four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.video_news_list_item_img_bg)
				.showImageForEmptyUri(R.drawable.video_news_list_item_img_bg)
				.showImageOnFail(R.drawable.video_news_list_item_img_bg)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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
		MyViewTag mv = null;
		Live_List_Model model = listData.get(position);
		// A fresh row is inflated and its child views are looked up once, while a recycled row
		// gets them back from its tag.
		if (convertView == null) {
			convertView = li.inflate(R.layout.live_fragment_hot_item, null);

			mv = new MyViewTag();
			mv.iv_photo = (ImageView) convertView
					.findViewById(R.id.live_fragment_hot_item_photo);
			mv.tv_title = (TextView) convertView
					.findViewById(R.id.live_fragment_hot_item_left_title);
			convertView.setTag(mv);
		} else {
			mv = (MyViewTag) convertView.getTag();
		}
		mv.tv_title.setText(model.getName());
		imageLoader.displayImage(model.getImage_url(), mv.iv_photo, options);
		return convertView;
	}

	/**
	 * Holds the looked-up title and photo views of one row so they need no second findViewById.
	 */
	public class MyViewTag {
		private TextView tv_title;
		private ImageView iv_photo;
	}

}
