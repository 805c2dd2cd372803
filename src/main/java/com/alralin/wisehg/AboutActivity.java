/*
 * Screen that shows the installed version name and closes with a slide animation. The back button
 * and the hardware back key both go through goBack, so both leave the same way.
 */
package com.alralin.wisehg;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 关于：显示应用版本
 */
public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// The on-screen back button.
		findViewById(R.id.about_content_btnback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		TextView tv_version = (TextView) findViewById(R.id.about_v_text);
		// When the package lookup fails, the text keeps whatever the layout gave it and only a
		// stack trace is printed.
		try {
			tv_version.setText("版本："
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Returning true consumes the key, so the default back handling does not finish the
			// activity a second time without the animation.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		finish();
		// Called right after finish, so these two animations replace the system's exit transition.
		overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
	}
}
