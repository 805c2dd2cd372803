/*
 * Builds one row per Live_Channel_Model, each holding a ViewPager whose pages are that channel's
 * programmes, built by getItemView. The constructor records the current time as HHmm in
 * customtime, and getCurrentShowIndex uses it to scroll each pager to the first programme not yet
 * finished. isCurreat reads the clock again to decide whether a page shows the play icon, which
 * also needs state 0. Tapping a page with a real id opens Live_Content_Activity with that id as
 * the "num" extra.
 */
package com.alralin.hg_live.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralin.hg_live.Live_Content_Activity;
import com.alralin.hg_live.model.Live_Channel_Model;
import com.alralin.hg_live.model.Live_List_Model;
import com.alralin.wisehg.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Live_ListAdapter extends BaseAdapter {

	private ArrayList<Live_Channel_Model> listData;
	private LayoutInflater li;
	private Context context;
	// 状态，为 0 时当前节目显示播放图标
	private int state = 0;
	// 用于定位当前节目的时间(HHmm)
	private int customtime = 0;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public Live_ListAdapter(Context context,
			ArrayList<Live_Channel_Model> listData, int state) {
		super();
		this.context = context;
		this.listData = listData;
		this.state = state;
		li = LayoutInflater.from(this.context);

		// For example 14:05 becomes the string "1405" and the int 1405, so times compare as plain
		// integers.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HHmm");
		customtime = Integer.parseInt(sDateFormat.format(new Date()));

		imageLoader = ImageLoader.getInstance();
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
		final Live_Channel_Model model = listData.get(position);
		if (convertView == null) {
			convertView = li.inflate(R.layout.live_fragment_itemgroup, null);
			mv = new MyViewTag();
			mv.viewpager = (ViewPager) convertView
					.findViewById(R.id.live_item_viewpager);
			convertView.setTag(mv);
		} else {
			mv = (MyViewTag) convertView.getTag();
		}
		// Pages are built anew on every call and bound through a new PagerAdapter, so a recycled
		// row never keeps another channel's pages.
		final ArrayList<View> listView = new ArrayList<View>();
		// A channel with no programmes gets one placeholder page with id "-1", today's date and
		// 00:00-00:00, so the pager is never empty. The id also keeps its click from opening
		// anything.
		if (model.getListModel().size() == 0) {
			Live_List_Model lmodel = new Live_List_Model();
			lmodel.setId("-1");
			lmodel.setImage_url("");
			lmodel.setName("暂无节目");
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			lmodel.setDate(sDateFormat.format(new Date()));
			lmodel.setE_time("00:00");
			lmodel.setS_time("00:00");
			listView.add(getItemView(model.getName(), lmodel));
		} else {
			for (int i = 0; i < model.getListModel().size(); i++) {
				listView.add(getItemView(model.getName(), model.getListModel()
						.get(i)));
			}
		}

		mv.viewpager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return listView.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(listView.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are the prebuilt views themselves, so adding, removing and the identity
				// test in isViewFromObject all work on the same objects.
				container.addView(listView.get(position));
				return listView.get(position);
			}

		});
		// In the placeholder case the programme list is empty, so the index falls back to 0.
		mv.viewpager.setCurrentItem(getCurrentShowIndex(model.getListModel()));
		return convertView;
	}

	public View getItemView(String title, final Live_List_Model model) {
		View view = li.inflate(R.layout.live_fragment_item, null);
		TextView tv_time = (TextView) view
				.findViewById(R.id.live_fragment_item_left_time);
		tv_time.setText(model.getS_time() + "-" + model.getE_time());
		TextView date = (TextView) view
				.findViewById(R.id.live_fragment_item_left_date);
		date.setText(model.getDate());
		TextView tv_title = (TextView) view
				.findViewById(R.id.live_fragment_item_left_title);
		tv_title.setText(model.getName());
		TextView tv_typetitle = (TextView) view
				.findViewById(R.id.live_fragment_item_title);
		tv_typetitle.setText(title);
		ImageView iv_photo = (ImageView) view
				.findViewById(R.id.live_fragment_item_photo);
		imageLoader.displayImage(model.getImage_url(), iv_photo, options);
		ImageView iv_play = (ImageView) view
				.findViewById(R.id.live_fragment_item_icoplay);
		// Visibility is only switched on here; otherwise the icon keeps whatever the layout gives
		// it, since each page is freshly inflated.
		if (isCurreat(model.getS_time(), model.getE_time()) && state == 0)
			iv_play.setVisibility(View.VISIBLE);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!model.getId().equals("-1")) {
					// The cast to Activity for the transition means the adapter must be given an
					// Activity context.
					Intent intent = new Intent(context,
							Live_Content_Activity.class);
					intent.putExtra("num", model.getId());
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.activityanim2, R.anim.activityanim1);
				}
			}

		});

		return view;
	}

	public class MyViewTag {
		private ViewPager viewpager;
	}

	/**
	 * Strips the colons and compares integers with both ends inclusive. At 14:30 a programme
	 * 14:00-15:00 gives 1400 <= 1430 <= 1500 and matches, while a span whose end number is below
	 * its start, such as 23:00-01:00, matches no time.
	 */
	public boolean isCurreat(String s_time, String e_time) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HHmm");
		int currentTime = Integer.parseInt(sDateFormat.format(new Date()));
		int s = Integer.parseInt(s_time.replace(":", ""));
		int e = Integer.parseInt(e_time.replace(":", ""));
		if (currentTime >= s && currentTime <= e) {
			return true;
		}
		return false;
	}

	/**
	 * Replaces the time captured at construction, which affects only pagers bound after the call.
	 */
	public void setCustomint(int customtime) {
		this.customtime = customtime;
	}

	/**
	 * Returns the first programme whose end time is later than customtime, or 0 if none is. With
	 * customtime 1430 and end times 12:00 and 15:00, 1200 fails and 1500 passes, giving index 1.
	 */
	public int getCurrentShowIndex(ArrayList<Live_List_Model> list) {
		for (int i = 0; i < list.size(); i++) {
			int e = Integer.parseInt(list.get(i).getE_time().replace(":", ""));

			if (e > customtime) {
				return i;
			}

		}
		return 0;
	}

}
