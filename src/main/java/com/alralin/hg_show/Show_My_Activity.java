/*
 * Hosts two fragments in a ViewPager and keeps a two-button RadioGroup in step with it both ways:
 * tapping a radio moves the pager, and swiping the pager checks the matching radio. dataInit must
 * run before viewInit, because viewInit hands the adapter built in dataInit to the pager. The
 * isPageChange flag is the state the two listeners share to stop them driving each other in a
 * loop. The back button and the hardware back key both close the screen with the same exit
 * animation pair.
 */
package com.alralin.hg_show;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.alralin.hg_show.adapter.Show_FragmentAdapter;
import com.alralin.hg_show.fragment.Show_mylist_fragment;
import com.alralin.hg_show.fragment.Show_myre_fragment;
import com.alralin.wisehg.R;

import java.util.ArrayList;

/**
 * 我的晒
 */
public class Show_My_Activity extends FragmentActivity {
	Context	context	= this;
	private ViewPager viewPager;
	private Show_FragmentAdapter frgmentAdapter;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_my);

		// Order matters here: viewInit passes frgmentAdapter to setAdapter, and that field is only
		// non-null once dataInit has built it.
		dataInit();
		viewInit();
	}

	public void dataInit() {
		// List position is the page index: index 0 pairs with show_my_radio1 and index 1 with
		// show_my_radio2 in both listeners below.
		ArrayList<Fragment> listFragment = new ArrayList<Fragment>();

		listFragment.add(new Show_mylist_fragment());
		listFragment.add(new Show_myre_fragment());

		frgmentAdapter = new Show_FragmentAdapter(getSupportFragmentManager(), listFragment);
	}

	public void viewInit() {
		radioGroup = (RadioGroup) findViewById(R.id.show_my_radiogroup);
		// The radio is checked before the listener is attached, so this first selection does not
		// call on_checke while viewPager is still unassigned.
		radioGroup.check(R.id.show_my_radio1);
		radioGroup.setOnCheckedChangeListener(on_checke);

		findViewById(R.id.show_my_btnback).setOnClickListener(on_Click);
		
		viewPager = (ViewPager) findViewById(R.id.show_my_viewpager);

		viewPager.setOnPageChangeListener(on_page);
		viewPager.setAdapter(frgmentAdapter);

	}

	// 单击
	public View.OnClickListener on_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.show_my_btnback:
				Show_My_Activity.this.finish();
				Show_My_Activity.this.overridePendingTransition(R.anim.activityanim3,R.anim.activityanim4);
				break;
			}
		}

	};
	// set while the pager updates the radio group, so the check listener does not move the pager back
	private boolean	isPageChange;

	// 点击变换Fragment
	public RadioGroup.OnCheckedChangeListener on_checke = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (!isPageChange) {
				switch (checkedId) {
				case R.id.show_my_radio1:
					viewPager.setCurrentItem(0);
					break;
				case R.id.show_my_radio2:
					viewPager.setCurrentItem(1);
					break;
				}
			}
		}

	};

	// 滑动变换组件
	public ViewPager.OnPageChangeListener on_page = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// RadioGroup.check calls on_checke synchronously, so the flag must be raised before
			// the switch and cleared after it; e.g. swiping to page 1 checks radio2, and on_checke
			// sees the flag and skips setCurrentItem(1).
			isPageChange = true;
			switch (arg0) {
			case 0:
				radioGroup.check(R.id.show_my_radio1);
				break;
			case 1:
				radioGroup.check(R.id.show_my_radio2);
				break;
			}
			isPageChange = false;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back key so the default back handling is skipped; every
			// other key falls through to super.
			Show_My_Activity.this.finish();
			Show_My_Activity.this.overridePendingTransition(R.anim.activityanim3,R.anim.activityanim4);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
