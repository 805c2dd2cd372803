/*
 * Hosts three child fragments in a ViewPager and keeps a radio group in step with the page shown.
 * Tapping a radio moves the pager, and swiping checks the matching radio. isPageChange keeps a
 * check made by the pager from moving the pager again.
 */
package com.alralin.hg_gov.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.alralin.hg_gov.adapter.Gov_Fragmentpager_Adapter;
import com.alralin.wisehg.R;

import java.util.ArrayList;

public class Gov_My_Fragment extends Fragment {
	private RadioGroup radioGroup;
	private ViewPager viewPager;
	/**
	 * Order matters: index 0, 1 and 2 belong to radio1, radio2 and radio3 in both listeners.
	 */
	private ArrayList<Fragment> listFragment;
	private Gov_Fragmentpager_Adapter fragmentAdapter;
	private boolean isPageChange;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listFragment=new ArrayList<Fragment>();
		listFragment.add(new Gov_My_fragment_Child());
		listFragment.add(new Gov_My_Re_Fragment());
		listFragment.add(new Gov_Colle_Fragment());
		// The child fragment manager ties the three pages to this fragment's lifecycle, not to the
		// activity's.
		fragmentAdapter=new Gov_Fragmentpager_Adapter(getChildFragmentManager(), listFragment);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.gov_fragment_my, null);
		view.findViewById(R.id.gov_my_btnback).setOnClickListener(onClick);
		radioGroup=(RadioGroup) view.findViewById(R.id.gov_my_radiogroup);
		// The check comes before the listener is set, so it does not move the pager, which starts
		// at page 0 anyway.
		radioGroup.check(R.id.gov_my_radio1);
		radioGroup.setOnCheckedChangeListener(onChecked);
		viewPager=(ViewPager) view.findViewById(R.id.gov_my_viewpager);
		viewPager.setAdapter(fragmentAdapter);
		viewPager.setOnPageChangeListener(onPager);
		return view;
	}
	public View.OnClickListener onClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gov_my_btnback:
				getActivity().finish();
				getActivity().overridePendingTransition(
						R.anim.activityanim3, R.anim.activityanim4);
				break;
			default:
				break;
			}
		}
	};
	public RadioGroup.OnCheckedChangeListener onChecked=new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only a user tap reaches here with isPageChange false; a check made by
			// onPageSelected is ignored.
			if(!isPageChange){
				switch (checkedId) {
				case R.id.gov_my_radio1:
					// setCurrentItem leads to onPageSelected, which checks this same radio again
					// with isPageChange set.
					viewPager.setCurrentItem(0);
					break;
				case R.id.gov_my_radio2:
					viewPager.setCurrentItem(1);
					break;
				case R.id.gov_my_radio3:
					viewPager.setCurrentItem(2);
					break;
				default:
					break;
				}
			}
		}
	};
	public ViewPager.OnPageChangeListener onPager=new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			// isPageChange must be cleared after the check below, or later radio taps would stop
			// switching pages.
			isPageChange=true;
			// Pages outside 0..2 leave the radio group unchanged.
			switch (arg0) {
			case 0:
				radioGroup.check(R.id.gov_my_radio1);
				break;
			case 1:
				radioGroup.check(R.id.gov_my_radio2);
				break;
			case 2:
				radioGroup.check(R.id.gov_my_radio3);
				break;
			default:
				break;
			}
			isPageChange=false;
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
