/*
 * Adapts a list of post models to show_fragment_item rows with title, user, date, detail and reply
 * count, plus up to three image slots and a play badge. Which slots show is chosen from two
 * inputs: whether the model has a non-empty video thumbnail URL, and how many picture paths it
 * holds. Images load through the shared ImageLoader singleton with one default drawable for
 * loading, empty URI and failure, cached in memory and on disk as RGB_565. Rows are recycled
 * through a MyViewTag holder kept as the view's tag.
 */
package com.alralin.hg_show.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralin.hg_show.model.Show_List_Model;
import com.alralin.wisehg.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Show_Listview_Adapter extends BaseAdapter {
	private Context context;
	private ArrayList<Show_List_Model> listData;
	private LayoutInflater li;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public Show_Listview_Adapter(Context context,
			ArrayList<Show_List_Model> listData) {
		super();
		this.context = context;
		this.listData = listData;
		li = LayoutInflater.from(this.context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.news_subject_default)
				.showImageForEmptyUri(R.drawable.news_subject_default)
				.showImageOnFail(R.drawable.news_subject_default)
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
		Show_List_Model model = listData.get(position);
		MyViewTag mv = null;
		if (null == convertView) {
			convertView = li.inflate(R.layout.show_fragment_item, null);
			mv = new MyViewTag();
			mv.tv_date = (TextView) convertView
					.findViewById(R.id.show_fragment_item_date);
			mv.tv_detail = (TextView) convertView
					.findViewById(R.id.show_fragment_item_content);
			mv.tv_ping = (TextView) convertView
					.findViewById(R.id.show_fragment_item_pingcount);
			mv.tv_title = (TextView) convertView
					.findViewById(R.id.show_fragment_item_title);
			mv.tv_user = (TextView) convertView
					.findViewById(R.id.show_fragment_item_user);
			mv.iv_photo = (ImageView) convertView
					.findViewById(R.id.show_fragment_item_photo);
			mv.iv_photo2 = (ImageView) convertView
					.findViewById(R.id.show_fragment_item_photo2);
			mv.iv_photo3 = (ImageView) convertView
					.findViewById(R.id.show_fragment_item_photo3);
			mv.iv_play = (ImageView) convertView
					.findViewById(R.id.show_fragment_item_play);
			convertView.setTag(mv);
		} else {
			mv = (MyViewTag) convertView.getTag();
		}
		// picCount is the number of picture paths in the model and drives the slot layout below.
		int picCount = 0;
		mv.tv_date.setText(model.getS_time());
		mv.tv_detail.setText(model.getDetail());
		mv.tv_ping.setText(model.getReply_count());
		mv.tv_title.setText(model.getName());
		mv.tv_user.setText(model.getUser());
		picCount = model.getListImaPath().size();
		// An empty video URL selects the picture-only layout. Every branch sets the visibility of
		// each slot it controls, so a recycled row does not keep images from a previous item.
		if (model.getVideoImgUrl().equals("")) {
			if (picCount < 1) {
				mv.iv_photo.setVisibility(View.GONE);
				mv.iv_photo2.setVisibility(View.GONE);
				mv.iv_photo3.setVisibility(View.GONE);
				mv.iv_play.setVisibility(View.GONE);
			} else {
				// Pictures fill slots in order, and only the first three paths are used; e.g.
				// picCount 5 shows paths 0, 1 and 2, while picCount 2 shows paths 0 and 1 and
				// hides slot three.
				if (picCount == 1) {
					mv.iv_photo.setVisibility(View.VISIBLE);
					imageLoader.displayImage(model.getListImaPath().get(0),
							mv.iv_photo, options);
					mv.iv_photo2.setVisibility(View.GONE);
					mv.iv_photo3.setVisibility(View.GONE);
					mv.iv_play.setVisibility(View.GONE);
				} else if (picCount == 2) {
					mv.iv_photo.setVisibility(View.VISIBLE);
					imageLoader.displayImage(model.getListImaPath().get(0),
							mv.iv_photo, options);
					mv.iv_photo2.setVisibility(View.VISIBLE);
					imageLoader.displayImage(model.getListImaPath().get(1),
							mv.iv_photo2, options);
					mv.iv_photo3.setVisibility(View.GONE);
					mv.iv_play.setVisibility(View.GONE);
				} else {
					mv.iv_photo.setVisibility(View.VISIBLE);
					imageLoader.displayImage(model.getListImaPath().get(0),
							mv.iv_photo, options);
					mv.iv_photo2.setVisibility(View.VISIBLE);
					imageLoader.displayImage(model.getListImaPath().get(1),
							mv.iv_photo2, options);
					mv.iv_photo3.setVisibility(View.VISIBLE);
					imageLoader.displayImage(model.getListImaPath().get(2),
							mv.iv_photo3, options);
					mv.iv_play.setVisibility(View.GONE);
				}
			}
		} else {
			// the video thumbnail takes the first slot, pictures follow
			mv.iv_photo.setVisibility(View.VISIBLE);
			imageLoader.displayImage(model.getVideoImgUrl(), mv.iv_photo,
					options);
			// The play badge is shown only in this video branch and is hidden in every
			// picture-only case.
			mv.iv_play.setVisibility(View.VISIBLE);
			mv.iv_play.setImageResource(R.drawable.show_list_play);
			// With the thumbnail in slot one, at most two pictures fit; e.g. picCount 3 shows
			// paths 0 and 1 in slots two and three and leaves path 2 out.
			if (picCount == 0) {
				mv.iv_photo2.setVisibility(View.GONE);
				mv.iv_photo3.setVisibility(View.GONE);
			} else if (picCount == 1) {
				mv.iv_photo2.setVisibility(View.VISIBLE);
				imageLoader.displayImage(model.getListImaPath().get(0),
						mv.iv_photo2, options);
				mv.iv_photo3.setVisibility(View.GONE);
			} else {
				mv.iv_photo2.setVisibility(View.VISIBLE);
				imageLoader.displayImage(model.getListImaPath().get(0),
						mv.iv_photo2, options);
				mv.iv_photo3.setVisibility(View.VISIBLE);
				imageLoader.displayImage(model.getListImaPath().get(1),
						mv.iv_photo3, options);
			}
		}

		return convertView;
	}

	/**
	 * Holds the row's views so getView looks them up once per inflated row rather than on every
	 * bind.
	 */
	public class MyViewTag {
		TextView tv_title;
		TextView tv_date;
		TextView tv_user;
		TextView tv_detail;
		TextView tv_ping;
		ImageView iv_photo;
		ImageView iv_photo2;
		ImageView iv_photo3;
		ImageView iv_play;
	}
}
