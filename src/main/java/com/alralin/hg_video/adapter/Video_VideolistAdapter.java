/*
 * Binds a list of Video_VideoModel items to rows of the video_child_item layout. Each row shows
 * name, desc1 and s_time as text and loads image_url into its icon through the Universal Image
 * Loader instance. The list passed in is kept rather than copied, so the owner's later changes
 * appear after notifyDataSetChanged. Rows are reused through a MyViewTag stored as the view's tag,
 * so findViewById runs only when a row is first inflated.
 */
package com.alralin.hg_video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralin.hg_video.model.Video_VideoModel;
import com.alralin.wisehg.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Video_VideolistAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Video_VideoModel> listData;
	private LayoutInflater li;
	//显示图片参数
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	//生成构造函数
	public Video_VideolistAdapter(Context context,
			ArrayList<Video_VideoModel> listData) {
		super();
		this.context = context;
		this.listData = listData;
		li=LayoutInflater.from(this.context);
		imageLoader=ImageLoader.getInstance();
		// One placeholder drawable covers loading, an empty URL and a failed load. Images are
		// cached in memory and on disk, and RGB_565 stores two bytes per pixel instead of four,
		// with no alpha channel.
		options=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.video_news_list_item_img_bg)
				.showImageForEmptyUri(R.drawable.video_news_list_item_img_bg)
				.showImageOnFail(R.drawable.video_news_list_item_img_bg)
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
		// The id is just the row position, so it does not stay with an item once an earlier item
		// is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//创建实体标签
		MyViewTag vt;
		Video_VideoModel model=listData.get(position);
		if(convertView==null){
			//创建实体控件标签
			vt=new MyViewTag();
			//加载视图布局
			convertView=li.inflate(R.layout.video_child_item, null);
			//查找建立展示图片和文字实体
			vt.img_ico=(ImageView)convertView.findViewById(R.id.news_fragment_video_child_item_icon);
			vt.tv_title=(TextView)convertView.findViewById(R.id.news_fragment_video_child_item_title);
			vt.tv_subtitle=(TextView)convertView.findViewById(R.id.news_fragment_video_child_item_subtitle);
			vt.tv_datetime=(TextView)convertView.findViewById(R.id.news_fragment_video_child_item_datetime);
			//view层绑定视图标签
			convertView.setTag(vt);
		}else {
			//如果不为空，代表view展示过，我们直接取标签
			vt=(MyViewTag)convertView.getTag();
		}
		//启动imageloader
		imageLoader.displayImage(model.getImage_url(), vt.img_ico, options);
		vt.tv_title.setText(model.getName());
		vt.tv_subtitle.setText(model.getDesc1());
		vt.tv_datetime.setText(model.getS_time());
		return convertView;
	}
	//图片标签控件建立
	public class MyViewTag{
		private ImageView img_ico;
		private TextView tv_title;
		private TextView tv_subtitle;
		private TextView tv_datetime;
	}
}
