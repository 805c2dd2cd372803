/*
 * Adapts a list of comment models to show_content_item rows, each showing the poster's icon, name,
 * date and text, plus all nested replies gathered into one text block. Icons load through the
 * shared ImageLoader singleton with one placeholder drawable for loading, empty URI and failure,
 * cached in memory and on disk and decoded as RGB_565. Rows are recycled through a MyViewTag
 * holder kept as the view's tag.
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

import com.alralin.hg_show.model.Show_Comment_Model;
import com.alralin.wisehg.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 晒内容的Listview 的适配器
 *
 */
public class Show_Content_Listadapter extends BaseAdapter {
	private Context context;
	private ArrayList<Show_Comment_Model> listData;
	private LayoutInflater li;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public Show_Content_Listadapter(Context context, ArrayList<Show_Comment_Model> listData) {
		super();
		this.context = context;
		this.listData = listData;
		li = LayoutInflater.from(this.context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.disclosure_my)
		.showImageForEmptyUri(R.drawable.disclosure_my)
		.showImageOnFail(R.drawable.disclosure_my).cacheInMemory(true)
		.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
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
		Show_Comment_Model model = listData.get(position);
		MyViewTag mv = null;
		// Views are looked up only when a row is first inflated; recycled rows get them back from
		// the tag.
		if (null == convertView) {
			convertView = li.inflate(R.layout.show_content_item, null);
			mv = new MyViewTag();
			mv.tv_textchild = (TextView) convertView
					.findViewById(R.id.show_content_item_textchild);

			mv.tv_date = (TextView) convertView
					.findViewById(R.id.show_content_item_date);
			mv.tv_detail = (TextView) convertView
					.findViewById(R.id.show_content_item_content);
			mv.tv_ping = (TextView) convertView
					.findViewById(R.id.show_content_item_countping);
			mv.tv_user = (TextView) convertView
					.findViewById(R.id.show_content_item_user);
			mv.iv_usericon = (ImageView) convertView
					.findViewById(R.id.show_content_item_usericon);
			convertView.setTag(mv);
		} else {
			mv = (MyViewTag) convertView.getTag();
		}
		imageLoader.displayImage(model.getUserIcon(), mv.iv_usericon, options);
		mv.tv_detail.setText(model.getContent());
		mv.tv_date.setText(model.getS_time());
		// The comment count view is always cleared to an empty string rather than filled from the
		// model.
		mv.tv_ping.setText("");
		mv.tv_user.setText(model.getUserName());
		// Both branches set visibility because a recycled row may still carry the state of the
		// previous item; a null or empty reply list hides the block.
		if (null != model.getList() && model.getList().size() > 0) {
			StringBuilder sb = new StringBuilder();
			// Each reply is written as name followed by content, with a newline between entries
			// but none after the last; e.g. replies (A, hi) and (B, yo) give "Ahi" and "Byo" on
			// two lines.
			for (int j = 0; j < model.getList().size(); j++) {
				String strN = "";
				if (j < model.getList().size() - 1) {
					strN = "\n";
				}
				sb.append(model.getList().get(j).getUserName()
						+ model.getList().get(j).getContent() + strN);
			}
			mv.tv_textchild.setVisibility(View.VISIBLE);
			mv.tv_textchild.setText(sb.toString());
		} else {
			mv.tv_textchild.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class MyViewTag {
		ImageView iv_usericon; // 用户头像
		TextView tv_user; // 用户名称
		TextView tv_date; // 回复日期
		TextView tv_textchild; // 回复详细
		TextView tv_ping; // 评论
		TextView tv_detail; // 详细
	}

}
