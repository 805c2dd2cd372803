/*
 * Lists vote entries as rows with a picture, the question, a description and a status label. The
 * label is worked out from the entry's status code and its time window. As in the other list
 * adapters, getView inflates or reuses a row through the MyViewTag holder; here it uses the video
 * child layout and its ids, and asks getDateTime for the label. getDateTime maps status codes to
 * labels and, for the active code, compares the current clock with the parsed start and end times.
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

import com.alralin.hg_news.model.New_VoteModel;
import com.alralin.wisehg.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class New_VotelistAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<New_VoteModel> listData;
	private LayoutInflater li;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public New_VotelistAdapter(final Context context,ArrayList<New_VoteModel> listData){
		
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
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		    MyViewTag vt;
			New_VoteModel model=listData.get(position);
			
			if(convertView==null){
				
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
			
		   // The row position is stored as the image view's own tag, separate from the holder tag
		   // on the row.
		   vt.img_ico.setTag(position);
		   imageLoader.displayImage(model.getImage_url(), vt.img_ico, options);
		   vt.tv_title.setText(model.getQuestion());
		   vt.tv_subtitle.setText(model.getDescl());
		   vt.tv_datetime.setText(getDateTime(model.getS_time(),model.getE_time(),model.getStatus()));

		return convertView;
	}
	
	
	/**
	 * Status "0" gives 未激活 and "2" gives 已结束 without looking at the times. Status must not be
	 * null, since equals is called on it. Only "1" parses the times; any other code yields 进行中.
	 */
	public String getDateTime(String s_time,String e_time,String status){
		String datetime;
		
		if(status.equals("0")){
			datetime="未激活";
		}else if(status.equals("2")){
			datetime="已结束";
		}else if(status.equals("1")){
			
			// Both times must match yyyy-MM-dd HH:mm:ss and are read in the device's default time
			// zone. If either fails to parse, the label falls back to 进行中.
			SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Date date=null;
			Date date2=null;
			long ltime=0;
			long ltime2=0;
			long ctime=0;
			
			try {
				date = formatDate.parse(s_time);
				date2 = formatDate.parse(e_time);
				ltime=date.getTime();
				ltime2=date2.getTime();
				
				ctime=System.currentTimeMillis();
				
				// Example with a window from 10:00 to 12:00 on one day: at 09:59 the label is 未开始,
				// at 11:00 it is 进行中, and at 12:01 it is 已结束. At exactly 10:00 or 12:00 neither
				// strict comparison matches, so the final else gives 进行中.
				if(ctime<ltime){
					// 未开始
					datetime="未开始";
				}else if(ctime>ltime && ctime <ltime2){
					//进行中 
					datetime="进行中";	
				}else if(ctime>ltime2){
					datetime="已结束";
				}else{
					datetime="进行中";	
				}
				
			
			} catch (ParseException e) {
				e.printStackTrace();
				datetime="进行中";
			}
		}else{
			datetime="进行中";
		}
		
		
		return datetime;
	}
	
	public class MyViewTag{
		
		private ImageView img_ico;
		private TextView tv_title;
		private TextView tv_subtitle;
		private TextView tv_datetime;
	}
}
