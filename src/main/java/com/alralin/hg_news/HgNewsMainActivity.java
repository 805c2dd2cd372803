/*
 * Hosts five news sections in a FragmentTabHost and keeps the top bar in step with the chosen tab.
 * Each tab change sets the title text and shows or hides the collection button. That button opens
 * a collection screen picked by the current tab's index. The on-screen back button and the Back
 * key both finish the activity with the same exit animation. The view fields must be set before
 * the tab listener can fire, which fixes the order of the steps in onCreate.
 */
package com.alralin.hg_news;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alralin.hg_news.fragment.New_AlbumFragment;
import com.alralin.hg_news.fragment.New_NewsFragment;
import com.alralin.hg_news.fragment.New_PhotoFragment;
import com.alralin.hg_news.fragment.New_VideoFragment;
import com.alralin.hg_news.fragment.New_VoteFragment;
import com.alralin.wisehg.R;

public class HgNewsMainActivity extends FragmentActivity {
	private FragmentTabHost tabHost;
	private Context  context  = this ;
	private Button btn_colle ;
	private TextView text_toptitle ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity);
		
		dataInit() ;
		// Must run before the tabs are set up, because the tab listener writes to text_toptitle
		// and btn_colle.
		viewInit() ;
		
		tabHost = (FragmentTabHost) findViewById(R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// The listener is attached before any tab is added, so it already sees the tab changes
		// made while the tabs are being added.
		tabHost.setOnTabChangedListener(ontab) ;
		
		// Tab tags "1" to "5" are parsed with Integer.parseInt in onTabChanged, so a non-numeric
		// tag would throw NumberFormatException there.
		tabHost.addTab(
				tabHost.newTabSpec("1").setIndicator(getTabBg(R.drawable.news_radiobutton_new_selector)),
				New_NewsFragment.class, null);
		tabHost.addTab(
				tabHost.newTabSpec("2").setIndicator(getTabBg(R.drawable.news_radiobutton_video_selector)),
				New_VideoFragment.class, null);
		tabHost.addTab(
				tabHost.newTabSpec("3").setIndicator(getTabBg(R.drawable.news_radiobutton_img_selector)),
				New_PhotoFragment.class, null);
		tabHost.addTab(
				tabHost.newTabSpec("4").setIndicator(getTabBg(R.drawable.news_radiobutton_subject_selector)),
				New_AlbumFragment.class, null);
		tabHost.addTab(
				tabHost.newTabSpec("5").setIndicator(getTabBg(R.drawable.news_radiobutton_vote_selector)),
				New_VoteFragment.class, null);
		tabHost.setCurrentTab(0);
	}
	//数据初始化
	public void dataInit(){
		
	}
	//界面初始化
	public void viewInit(){
		this.findViewById(R.id.newsactivity_btnback).setOnClickListener(onClick) ;
		btn_colle = (Button) this.findViewById(R.id.newsactivity_colle) ;
		btn_colle.setOnClickListener(onClick);
		text_toptitle = (TextView) this.findViewById(R.id.newsactivity_title) ;
	}
	
	/**
	 * tab点击事件
	 * **/
	public TabHost.OnTabChangeListener ontab = new TabHost.OnTabChangeListener() {
		
		@Override
		public void onTabChanged(String tabId) {
			// An unknown tag matches no case and leaves the title and button as they were.
			switch(Integer.parseInt(tabId)){
			case 1:
				text_toptitle.setText("新闻") ;
				btn_colle.setVisibility(Button.VISIBLE) ;
				break ;
			case 2:
				text_toptitle.setText("视频新闻") ;
				btn_colle.setVisibility(Button.VISIBLE) ;
				break ; 
			case 3:
				text_toptitle.setText("图片新闻") ;
				btn_colle.setVisibility(Button.VISIBLE) ;
				break ;
			case 4:
				text_toptitle.setText("专题") ;
				// INVISIBLE hides the button but keeps its space, so the title bar layout does not
				// shift between tabs.
				btn_colle.setVisibility(Button.INVISIBLE) ;
				break ;
			case 5:
				text_toptitle.setText("投票") ;
				btn_colle.setVisibility(Button.INVISIBLE) ; 
				break ;
			}
		}
	};
	
	/**
	 * 按钮事件
	 * **/
	public  View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.newsactivity_btnback:
				finish() ;
				overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
				break ;
			case R.id.newsactivity_colle:
				// Uses the 0-based tab index, not the 1-based tag: index 0 is tag "1" (news).
				// Indexes 3 and 4 have no case, but the button is hidden on those tabs.
				switch(tabHost.getCurrentTab()){
				case 0:
					Intent intent = new Intent(context, News_newColle.class) ;
					startActivity(intent) ;
					overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
					break ;
				case 1:
					Intent intent1 = new Intent(context, News_newvideoColle.class) ;
					startActivity(intent1) ;
					overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
					break ;
				case 2:
					Intent intent2 = new Intent(context, News_newphotoColle.class) ;
					startActivity(intent2) ;
					overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
					break ;
				}
				break ;
			}
		}
	};
	
	 	/**
		 * 校验程序是否安装
		 * */
		public boolean checkApkExist(Context context, String packageName) {
			// Null or empty names return false without asking the PackageManager.
			if (packageName == null || "".equals(packageName))
				return false;
			try {
				// Throws NameNotFoundException for an unknown package. GET_UNINSTALLED_PACKAGES
				// also matches apps that were removed but kept their data.
				context.getPackageManager()
						.getApplicationInfo(packageName,
								PackageManager.GET_UNINSTALLED_PACKAGES);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
		}
		
		public  View getTabBg(int bgid){
				// Each tab gets its own inflated view, so each selector drawable follows only its
				// own tab's selected state.
				View v = getLayoutInflater().inflate(R.layout.news_tab_bg, null);
				ImageView imgbg = (ImageView) v.findViewById(R.id.tab_imgbg) ;
				imgbg.setImageResource(bgid);
			return v ;
		}
		 //返回键事件
	    public boolean onKeyDown(int keyCode ,KeyEvent event){
			switch(keyCode){
				case KeyEvent.KEYCODE_BACK :
					finish() ;
					overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
				    // Returning true consumes the Back key, so the default Back handling does not
				    // also run.
				    return true ;
			 }
	    	// Keys other than Back go to the default handling (volume and the like).
	    	return super.onKeyDown(keyCode, event) ;
	    }
		
	
	
	
}
