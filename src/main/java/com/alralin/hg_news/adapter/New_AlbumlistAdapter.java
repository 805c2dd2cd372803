/*
 * Binds a list of New_PhotoModel entries to album rows, each showing a title and a remotely loaded
 * picture. The constructor prepares an inflater and one shared set of image-loader options.
 * getView then inflates a new row or reuses a recycled one, finds its views through a tag holder,
 * and fills them from the model at that position. The list is stored, not copied, so getCount and
 * getView always read its current size and contents.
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

public class New_AlbumlistAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<New_PhotoModel> listData;
	private LayoutInflater li;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public New_AlbumlistAdapter(final Context context,ArrayList<New_PhotoModel> listData){
		this.context =context;
		this.listData=listData;
	
		li = LayoutInflater.from(this.context);
		
		imageLoader = ImageLoader.getInstance();
		// One placeholder covers loading, a null or empty URI and a failed load. RGB_565 uses 2
		// bytes per pixel instead of 4 for ARGB_8888, so a 200x200 picture takes 80,000 bytes
		// rather than 160,000, at the cost of transparency.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.news_subject_default)
		.showImageForEmptyUri(R.drawable.news_subject_default)
		.showImageOnFail(R.drawable.news_subject_default)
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
				convertView=li.inflate(R.layout.news_fragment_album_item, null);
				vt=new MyViewTag();
				vt.iv_ico=(ImageView) convertView.findViewById(R.id.news_fragment_album_item_ico);
				vt.tx_title=(TextView) convertView.findViewById(R.id.news_fragment_album_item_title);

				convertView.setTag(vt);

			}else{
				vt=(MyViewTag) convertView.getTag();
			}
			
		   vt.tx_title.setText(model.getTitle());
		   imageLoader.displayImage(model.getPhoto(), vt.iv_ico, options);

		return convertView;
	}
	
	public class MyViewTag{
		private ImageView iv_ico;
		private TextView tx_title;
	
	}
}
