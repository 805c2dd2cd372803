/*
 * Binds Weather_info_a records to grid cells showing city name, temperature with a ℃ suffix,
 * observation time, weather text and weather icon. The text and icon are looked up in two maps on
 * the App object, keyed by the record's weather code. A delete-mode flag set by setDelete shows
 * each cell's delete icon and starts the shake animation, and cells change only when getView runs
 * again. Child views are found once per inflated cell and kept in a ViewTag holder.
 */
package com.alralin.hg_weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralin.hg_weather.model.Weather_info_a;
import com.alralin.wisehg.R;
import com.alralin.wxhg.single.App;

import java.util.ArrayList;

public class Weather_more_grid_adapter extends BaseAdapter {

	private Context context;
	private ArrayList<Weather_info_a> listData;
	private boolean isDelete;
	private App app;
	
	public Weather_more_grid_adapter(ArrayList<Weather_info_a> listData,
			Context context,App app) {
		this.listData = listData;
		this.context = context;
		this.app = app;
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
	public View getView(int position, View view, ViewGroup arg2) {
		ViewTag viewTag;
		Weather_info_a weather_info_a = listData.get(position);
		Animation shakeAnima = AnimationUtils.loadAnimation(context, R.anim.anim);
		if (null == view) {
			view = LayoutInflater.from(context).inflate(
					R.layout.weather_more_grid_item, null);

			viewTag = new ViewTag();
			viewTag.tv_name = (TextView) view.findViewById(R.id.more_grid_item_cityname);
			viewTag.tv_temp = (TextView) view.findViewById(R.id.more_grid_item_temp);
			viewTag.tv_weather = (TextView) view.findViewById(R.id.more_grid_item_weather);
			viewTag.tv_uptime = (TextView) view.findViewById(R.id.more_grid_item_uptime);
			viewTag.iv_weather = (ImageView) view.findViewById(R.id.more_grid_item_img);
			viewTag.iv_delete = (ImageView) view.findViewById(R.id.more_grid_item_delete);
			view.setTag(viewTag);
		} else {
			viewTag = (ViewTag) view.getTag();
		}
		viewTag.tv_name.setText(weather_info_a.getAreaNameE());
		viewTag.tv_temp.setText(weather_info_a.getTemp_c()+"℃");
		viewTag.tv_uptime.setText(weather_info_a.getObservaion_time());
		viewTag.tv_weather.setText(app.mapAllWeatherName.get(weather_info_a.getWeathercode()));
		viewTag.iv_weather.setImageResource(app.mapAllWeatherImg.get(weather_info_a.getWeathercode()));
		// Both branches set state because a recycled cell may still carry the delete icon or the
		// running animation from the position it showed before.
		if(isDelete){
			viewTag.iv_delete.setVisibility(View.VISIBLE);
			view.startAnimation(shakeAnima);
		}else{
			viewTag.iv_delete.setVisibility(View.GONE);
			view.clearAnimation();
		}
		return view;
	}
	
	
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
	
	public boolean isDelete() {
		return isDelete;
	}
	/**
	 * Stored as the cell's tag, so a recycled cell reuses these references instead of searching
	 * its layout again.
	 */
	class ViewTag{
		TextView tv_name;
		TextView tv_temp;
		TextView tv_weather;
		TextView tv_uptime;
		ImageView iv_weather;
		ImageView iv_delete;
	}


}
