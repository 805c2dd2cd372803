/*
 * Supplies a ViewPager with fragments from a list held by reference, and lets the whole list be
 * replaced. setFragments removes each old fragment from the FragmentManager given to the
 * constructor and runs that removal at once. It then installs the new list and notifies the pager,
 * and because getItemPosition returns POSITION_NONE, the pager drops and rebuilds every page on
 * that notification.
 */
package com.alralin.hg_weather.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class Weather_Framepageadapter extends FragmentStatePagerAdapter {
	private List<Fragment> listdata;
	private FragmentManager fm;

	public Weather_Framepageadapter(FragmentManager fm,
			List<Fragment> list) {
		super(fm);
		this.fm = fm;
		this.listdata = list;
	}
	

	@Override
	public Fragment getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public int getCount() {
		return listdata.size();
	}
	
	@Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
	
	
	
	public void setFragments(List<Fragment> listdata) {
        if (this.listdata != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : this.listdata) {
                ft.remove(f);
            }
            ft.commit();
            fm.executePendingTransactions();
        }
        this.listdata = listdata;
        notifyDataSetChanged();
    }
	

}
