/*
 * Settings screen whose only option, content text size, cycles 中 → 大 → 小 → 中 with each tap on its
 * row. Each tap updates the size held by App and saves the new label under "textsize" in the
 * "gov_setting" preferences. On creation it shows the saved label, and HgGovMainActivity reads the
 * same key when it starts. The header back button and the hardware back key both close the screen
 * with the same pair of exit animations.
 */
package com.alralin.hg_gov;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alralin.wisehg.R;
import com.alralin.wxhg.single.App;

/**
 * 选项设置
 *
 */
public class Gov_Setting_Activity extends Activity{
	private RelativeLayout rela_SetTextSize;
	private SharedPreferences share;
	private SharedPreferences.Editor shareEditer;
	private App app;
	private TextView tv_textsize;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gov_more_setting);
		app=(App) getApplication();
		// The editor and the reader both open the same "gov_setting" file, so a committed write is
		// what getShareData and HgGovMainActivity read back.
		shareEditer=getSharedPreferences("gov_setting", Activity.MODE_PRIVATE).edit();
		share=getSharedPreferences("gov_setting", Activity.MODE_PRIVATE);
		findViewById(R.id.gov_more_setting_btnback).setOnClickListener(onClick);
		rela_SetTextSize=(RelativeLayout) findViewById(R.id.gov_more_settextsize);
		rela_SetTextSize.setOnClickListener(onClick);
		tv_textsize=(TextView) findViewById(R.id.gov_more_settextsubtitle);
		getShareData();
	}
	
	/**
	 * One listener serves both the back button and the text-size row and picks the action by view
	 * id, so a new clickable view needs its own case here.
	 */
	public View.OnClickListener onClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gov_more_setting_btnback:
				Gov_Setting_Activity.this.finish();
				Gov_Setting_Activity.this.overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
				break;
			//设置文字大小
			case R.id.gov_more_settextsize:
				// The next size comes from the label shown on screen, not from the stored value,
				// so getShareData must have set the label first; e.g. shown 中 becomes 大 and App
				// gets 16. A label outside the three values changes nothing, but commit still
				// runs.
				if (tv_textsize.getText().toString().equals("中")) {
					tv_textsize.setText("大");
					app.setContentTextSize(16);
					shareEditer.putString("textsize", "大");
				}else if (tv_textsize.getText().toString().equals("大")) {
					tv_textsize.setText("小");
					app.setContentTextSize(12);
					shareEditer.putString("textsize", "小");
				}else if (tv_textsize.getText().toString().equals("小")) {
					tv_textsize.setText("中");
					app.setContentTextSize(14);
					shareEditer.putString("textsize", "中");
				}
				// commit writes to disk at once, so the new size is already saved if the user
				// leaves straight after tapping.
				shareEditer.commit();
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes the key, so the default back handling is skipped and the custom
		// exit animation is used instead.
		case KeyEvent.KEYCODE_BACK:
			Gov_Setting_Activity.this.finish();
			Gov_Setting_Activity.this.overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 获取配置数据
	 */
	public void getShareData(){
		// A missing key falls back to 中. A stored value other than the three keeps whatever
		// subtitle text the layout defines.
		String texsize=share.getString("textsize", "中");
		if (texsize.equals("中")) {
			tv_textsize.setText("中");
		}else if (texsize.equals("大")) {
			tv_textsize.setText("大");
		}else if (texsize.equals("小")) {
			tv_textsize.setText("小");
		}
	}
	

}
