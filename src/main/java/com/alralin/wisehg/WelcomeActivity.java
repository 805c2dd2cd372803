/*
 * Two-page guide shown in a ViewPager. Its pages are inflated here and handed to a shared pager
 * adapter. Only the second page listens for clicks: a tap there, or the back key, finishes the
 * activity with a slide animation.
 */
package com.alralin.wisehg;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.alralin.hg_weather.adapter.Weather_MyPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手指引：两页引导图，点最后一页回到设置界面
 * (started only from WxhgSettingActivity with the extra state=100).
 */
public class WelcomeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcomeactivity);
		List<View> pages = new ArrayList<View>();
		// The first page has no click listener, so tapping it does nothing; the user has to swipe
		// on.
		pages.add(getLayoutInflater().inflate(R.layout.weicomeview1, null));
		View lastPage = getLayoutInflater().inflate(R.layout.weicomeview2, null);
		lastPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		pages.add(lastPage);
		ViewPager viewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
		// The page order in the list is the pager order: index 0 is the first guide image and
		// index 1 the closing one.
		viewPager.setAdapter(new Weather_MyPageAdapter(pages));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Consumed, so only goBack's animated finish runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		finish();
		overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
	}
}
