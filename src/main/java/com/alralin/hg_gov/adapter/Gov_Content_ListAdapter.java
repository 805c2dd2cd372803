/*
 * Adapter for comment rows. Each row shows an avatar loaded by Universal Image Loader, a user
 * name, a date, the top-level comment text and, below it, all replies from model.getList() joined
 * into one text block. Rows are recycled through a tag holder. Every row that is bound gets its
 * text fields and its reply area's visibility set again, so nothing carries over from a previous
 * item.
 */
package com.alralin.hg_gov.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralin.hg_gov.model.Gov_Comment_Model;
import com.alralin.wisehg.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Gov_Content_ListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<Gov_Comment_Model> listData;
	private LayoutInflater li;
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public Gov_Content_ListAdapter(Context context,ArrayList<Gov_Comment_Model> listData){
		this.context=context;
		this.listData=listData;
		li=LayoutInflater.from(context);
		
		
		// The loader is a shared singleton that must be initialised with a configuration before
		// displayImage is called.
		imageLoader = ImageLoader
				.getInstance();
		// img19 appears while loading, for a null or empty URI, and on failure. RGB_565 uses 2
		// bytes per pixel instead of 4, which halves the memory of cached avatars.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img19) // resource or drawable
		.showImageForEmptyUri(R.drawable.img19) // resource or drawable
		.showImageOnFail(R.drawable.img19) // resource or drawable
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
		Gov_Comment_Model model=listData.get(position);
		MyViewTag mv=null;
		if (convertView==null) {
			convertView=li.inflate(R.layout.gov_content_item, null);
			mv=new MyViewTag();
			mv.img_ico=(ImageView) convertView.findViewById(R.id.gov_content_item_icon);
			mv.tv_username=(TextView) convertView.findViewById(R.id.gov_content_iem_username);
			mv.tv_date=(TextView) convertView.findViewById(R.id.gov_content_iem_date);
			mv.tv_content=(TextView) convertView.findViewById(R.id.gov_content_contentx);
			mv.text_child=(TextView) convertView.findViewById(R.id.gov_content_child);
			mv.webView=(WebView) convertView.findViewById(R.id.gov_content_content);
			// The WebView is hidden only at inflation. getView never shows it, so recycled rows
			// keep it hidden too.
			mv.webView.setVisibility(View.GONE);
			convertView.setTag(mv);
		}else {
			mv=(MyViewTag) convertView.getTag();
		}
		// The image is requested on every bind, so a recycled row gets the current item's avatar
		// rather than keeping the old one.
		imageLoader.displayImage(model.getUserIcon(), mv.img_ico,options);
		mv.tv_content.setText(model.getContent());
		mv.tv_date.setText(model.getS_time());
		mv.tv_username.setText(model.getUserName());
		//评论内容
		if (model.getList()!=null&&model.getList().size()>0) {
			StringBuilder s=new StringBuilder();
			for (int i = 0; i < model.getList().size(); i++) {
				String strN="";
				if (i<model.getList().size()-1) {
					strN="\n";
				}
				s.append(model.getList().get(i).getUserName()+model.getList().get(i).getContent()+strN);
			}
			mv.text_child.setVisibility(View.VISIBLE);
			mv.text_child.setText(s.toString());
		}else {
			// This branch hides the reply view again, so a recycled row that showed replies does
			// not keep stale text for an item without them.
			mv.text_child.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
 public class MyViewTag{
	private ImageView img_ico;//图标
	private TextView tv_username;//用户名
	private TextView tv_date;//日期
	private TextView tv_content;//一级评论内容
	private TextView text_child;//二级评论
	private WebView webView;//评论内容
}

}
