/*
 * Screen with a back button. The button and the hardware back key both go through goBack, so
 * either way of leaving gives the same exit animation.
 */
package com.alralin.hg_show;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.alralin.wisehg.R;

/**
 * 爆料设置
 */
public class Show_Setting_Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_setting);
		findViewById(R.id.show_setting_btnback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true stops the default back handling, which would finish without this
		// animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		finish();
		// The animation must be set right after finish to apply.
		overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
	}
}
