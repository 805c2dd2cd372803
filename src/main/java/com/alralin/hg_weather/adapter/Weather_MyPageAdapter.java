/*
 * Shows a caller-built list of Views as ViewPager pages. instantiateItem adds the view at a
 * position to the pager and returns that same view as the page key, so isViewFromObject compares
 * by identity. destroyItem looks the view up by position again and removes it, and the list is
 * kept by reference, not copied.
 */
package com.alralin.hg_weather.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/*
 * ViewPage适配器
 */
public class Weather_MyPageAdapter extends PagerAdapter {
	private List<View> mlistdate;// 用于存放viewpage的view

	public Weather_MyPageAdapter(List<View> listdate) {// 构造函数，用于传递进来数据源
		mlistdate = listdate;
	}

	@Override
	public int getCount() {// 获取页面个数
		return mlistdate.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;// 判断view是否对应该页面对象
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ViewPager viewPager = (ViewPager) container;
		View view = mlistdate.get(position);
		viewPager.removeView(view);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		ViewPager viewpager = (ViewPager) container;
		View view = mlistdate.get(position);
		viewpager.addView(view);
		return view;
	}

}
