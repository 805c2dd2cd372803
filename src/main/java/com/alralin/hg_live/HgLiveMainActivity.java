/*
 * Hosts two live-stream list fragments in a ViewPager and keeps a two-button RadioGroup in step
 * with the visible page. onCreate builds the fragment adapter first and then wires the views,
 * because viewInit hands that adapter to the pager. Swiping to a page checks the matching radio
 * button, and tapping a radio button jumps the pager without animation. The isPageChange flag
 * stops each direction from echoing back into the other. The on-screen back button and the
 * hardware back key both close the activity with the same exit animation.
 */
package com.alralin.hg_live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.alralin.hg_live.adapter.Live_FragmentAdapter;
import com.alralin.hg_live.fragment.Live_Fragment;
import com.alralin.hg_live.fragment.Live_Fragment_Hot;
import com.alralin.wisehg.R;

import java.util.ArrayList;

/**
 * 直播主页
 */
public class HgLiveMainActivity extends FragmentActivity {
	private ViewPager viewpager;
	private RadioGroup radiogroup;
	private Live_FragmentAdapter fragmentAdapter;
	/**
	 * True only while onPageSelected is checking a radio button, so onCheckedChanged ignores that
	 * change instead of moving the pager again.
	 */
	private boolean isPageChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_main);
		dataInit();
		viewInit();
	}

	public void dataInit() {
		ArrayList<Fragment> listFragment = new ArrayList<Fragment>();
		// Page order matters: index 0 is Live_Fragment and index 1 is Live_Fragment_Hot. These
		// match radio buttons 1 and 2 in the listeners below.
		listFragment.add(new Live_Fragment());
		listFragment.add(new Live_Fragment_Hot());
		fragmentAdapter = new Live_FragmentAdapter(
				getSupportFragmentManager(), listFragment);
	}

	public void viewInit() {
		radiogroup = (RadioGroup) findViewById(R.id.live_activity_radiogroup);
		// The first check happens before the listener is attached, so it does not try to move
		// viewpager, which is still unassigned at this point.
		radiogroup.check(R.id.live_activity_radiobutton1);
		radiogroup.setOnCheckedChangeListener(onCheckChange);
		
		findViewById(R.id.live_activity_btnback).setOnClickListener(btn_Onclick);

		viewpager = (ViewPager) findViewById(R.id.live_main_viewpager);
		viewpager.setOnPageChangeListener(onpager);
		viewpager.setAdapter(fragmentAdapter);
	}

	public View.OnClickListener btn_Onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.live_activity_btnback:
				HgLiveMainActivity.this.finish();
				HgLiveMainActivity.this.overridePendingTransition(
						R.anim.activityanim3, R.anim.activityanim4);
				break;
			}
		}
	};

	public ViewPager.OnPageChangeListener onpager = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			isPageChange = true;
			switch (arg0) {
			case 0:
				radiogroup.check(R.id.live_activity_radiobutton1);
				break;
			case 1:
				radiogroup.check(R.id.live_activity_radiobutton2);
				break;
			}
			isPageChange = false;
		}
	};

	public RadioGroup.OnCheckedChangeListener onCheckChange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (!isPageChange) {
				switch (checkedId) {
				case R.id.live_activity_radiobutton1:
					viewpager.setCurrentItem(0, false);
					break;
				case R.id.live_activity_radiobutton2:
					viewpager.setCurrentItem(1, false);
					break;
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			HgLiveMainActivity.this.finish();
			this.overridePendingTransition(R.anim.activityanim3,
					R.anim.activityanim4);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
