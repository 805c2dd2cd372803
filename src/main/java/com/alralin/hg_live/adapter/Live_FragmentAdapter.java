package com.alralin.hg_live.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over a caller-supplied fragment list. The list is held by reference, so fragments added
 * to it before setAdapter are shown. FragmentPagerAdapter only detaches pages that leave the
 * screen, so a page keeps its fragment instance, and the data it loaded, when its view is rebuilt.
 */
public class Live_FragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> listdata;

	public Live_FragmentAdapter(FragmentManager fm,
			List<Fragment> list) {
		super(fm);
		this.listdata = list;
	}

	/**
	 * Positions come only from below getCount(), so the index stays within the list while the two
	 * agree.
	 */
	@Override
	public Fragment getItem(int position) {
		return listdata.get(position);
	}

	/**
	 * Read live from the shared list. Call notifyDataSetChanged() after changing it, or the pager
	 * detects the count mismatch and throws.
	 */
	@Override
	public int getCount() {
		return listdata.size();
	}

}
