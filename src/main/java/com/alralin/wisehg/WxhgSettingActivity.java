/*
 * The settings screen wires every entry row to one shared click listener. Each click opens another
 * screen with the forward animation pair, closes this one with the reverse pair, starts a text
 * share chooser, or deletes cached files on external storage. On every resume it reads row _id=1
 * from the ValuesData content provider and shows either the login row or the user-center row,
 * depending on whether the stored phpsessid column is empty. Returning from login or registration
 * therefore refreshes that choice. viewInit must run before onResume, because getInfo uses the row
 * fields it assigns.
 */
package com.alralin.wisehg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alralin.wxhg.data.ValuesData;

import java.io.File;

/*
 * 个人及其他界面
 */
public class WxhgSettingActivity extends Activity {
	/**
	 * Holds the activity itself so the anonymous listener and the Toasts can use it as their
	 * context.
	 */
	private Context context=this;
    // 登陆用户资料跳转监听
    private RelativeLayout rela_login;
    private RelativeLayout rela_usercenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainsetting);
		dataInit();
		viewInit();
	}

	/**
	 * Called from onCreate before viewInit; its body is empty.
	 */
	public void dataInit(){

	}

	/**
	 * Every clickable row gets the same btn_Click listener, which dispatches on the view id.
	 */
	public void viewInit(){
		// 登录跳转
		rela_login=(RelativeLayout) findViewById(R.id.setting_login);
		rela_login.setOnClickListener(btn_Click);
		// 用户中心跳转
		rela_usercenter=(RelativeLayout) findViewById(R.id.setting_usercenter);
		rela_usercenter.setOnClickListener(btn_Click);
		//返回 
		findViewById(R.id.setting_content_btnback).setOnClickListener(btn_Click);
		// 关于跳转
		findViewById(R.id.setting_about).setOnClickListener(btn_Click);
		// 新手指引跳转
		findViewById(R.id.setting_xinshou).setOnClickListener(btn_Click);
		// 帮助跳转
		findViewById(R.id.setting_help).setOnClickListener(btn_Click);
		// 应用推荐跳转
		findViewById(R.id.setting_applist).setOnClickListener(btn_Click);
		// 意见反馈跳转
		findViewById(R.id.setting_feedback).setOnClickListener(btn_Click);
		//分享软件
		findViewById(R.id.setting_share).setOnClickListener(btn_Click);
		//注册跳转
		findViewById(R.id.setting_register).setOnClickListener(btn_Click);
		//清除缓存
		findViewById(R.id.setting_clearcache).setOnClickListener(btn_Click);
	}
	
	/**
	 * Three columns are requested but only phpsessid (index 1) is read. If no row has _id=1,
	 * neither row's visibility changes, and the layout's defaults stay in effect.
	 */
	public void getInfo(){
		Cursor cur;
		cur =  getContentResolver().query(ValuesData.CONTENT_URI,                                  
				  new String[] { 
				  "url",//0
				  "phpsessid",//1
				  "username"//2
			       },                                        
				  "_id=?",
			       new String[] {
			         "1"}, 
				              null);
		if(cur.getCount()>0){
			cur.moveToFirst();
			// A non-empty session value counts as logged in. For example, phpsessid "" shows the
			// login row and hides the user center.
			if (!cur.getString(1).equals("")) {
				rela_login.setVisibility(View.GONE);
				rela_usercenter.setVisibility(View.VISIBLE);
			}else {
				rela_login.setVisibility(View.VISIBLE);
				rela_usercenter.setVisibility(View.GONE);
			}
		}
		cur.close();
	}
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs on each resume, including the first one after onCreate, so the login state is rechecked
	 * whenever another screen returns here.
	 */
	protected void onResume() {
		getInfo();
		super.onResume();
	}

	/**
	 * Deletes only regular files directly inside wxhg/app, so subdirectories and their contents
	 * stay, plus the single logobg.jpg. The toast appears whether or not anything was deleted.
	 */
	public void clearCache(){
		File fileApp=new File(Environment.getExternalStorageDirectory().getPath()+"/wxhg/app");//file表示指定路径下的文件 
		if(fileApp.exists()){
			File[] fileApps=fileApp.listFiles();//无法读取该目录时为null
			// The null test sits in the loop condition, so a directory that cannot be listed
			// simply skips the loop.
			for (int i = 0; fileApps != null && i < fileApps.length; i++) {
				if (fileApps[i].isFile()) {
					fileApps[i].delete();//如果是文件 直接删除
				}
			}
		}
		
		File fileLogobg=new File(Environment.getExternalStorageDirectory().getPath()+"/wxhg/logo/logobg.jpg");//file表示指定路径下的文件 
		if(fileLogobg.exists()){
			fileLogobg.delete();//如果是文件 直接删除
		}
		Toast.makeText(context, "数据已清理！", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returning true consumes the key, so the default handling does not close the screen a second
	 * time without the custom animation.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//KeyEvent.KEYCODE_BACK表示手机的back键
			finish();
			overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
			return true;
		}
		// Back closes the screen with the closing animation pair; other keys go to the default
		// handling.
		return super.onKeyDown(keyCode, event);
	}
	
	//弹出选择框分享软件
	public void StartShareApp(Context context, String szChooserTitle, String title, String msg)
    {

        Intent intent = null;
        // The chooser built below with szChooserTitle makes the user pick a target app every time,
        // instead of going straight to a default.
        intent = new Intent(android.content.Intent.ACTION_SEND);

        intent.setType("text/plain");

        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
     

        context.startActivity(Intent.createChooser(intent, szChooserTitle));
    }

	//监听
	public View.OnClickListener btn_Click = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
				// overridePendingTransition is called right after startActivity or finish so it
				// applies to that transition. Forward screens use activityanim2/activityanim1, and
				// leaving uses activityanim3/activityanim4.
				switch (v.getId()) {
					case R.id.setting_content_btnback://返回键
						finish();
						WxhgSettingActivity.this.overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
						break;
					case R.id.setting_login: // 登录界面
						Intent loginIntent = new Intent(context, LoginActivity.class);
						startActivity(loginIntent);
						WxhgSettingActivity.this.overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
						break;
					case R.id.setting_usercenter: // 用户中心界面
						Intent usercenterIntent = new Intent(context, UserCenterActivity.class);
						startActivity(usercenterIntent);
						WxhgSettingActivity.this.overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
					break;
					case R.id.setting_register: // 注册界面
						Intent registerIntent = new Intent(context, registerActivity.class);
						startActivity(registerIntent);
						WxhgSettingActivity.this.overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
					break;
					case R.id.setting_xinshou: // 新手指引
						Intent xinshouIntent = new Intent(context, WelcomeActivity.class);
						// This is the only launch here that carries an extra.
						xinshouIntent.putExtra("state",100);
						startActivity(xinshouIntent);
						WxhgSettingActivity.this.overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
					break;
					case R.id.setting_help: // 帮助跳转
						Intent helpIntent = new Intent(context, HelpActivity.class);
						startActivity(helpIntent);
						WxhgSettingActivity.this.overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
					break;
					case R.id.setting_share://分享软件
						// The app_shark string is the message body, and "分享" serves as both the
						// chooser title and the subject. No transition override is applied here.
						StartShareApp(context,"分享", "分享", getString(R.string.app_shark));
					break;
					case R.id.setting_applist: // 应用推荐跳转
						Intent applistIntent = new Intent(context, ApplistActivity.class);
						startActivity(applistIntent);
						WxhgSettingActivity.this.overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
					break;
					case R.id.setting_feedback: // 意见反馈跳转
						Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
						startActivity(feedbackIntent);
						WxhgSettingActivity.this.overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
					break;
					case R.id.setting_about: // 关于跳转
						Intent aboutIntent = new Intent(context, AboutActivity.class);
						startActivity(aboutIntent);
						WxhgSettingActivity.this.overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
					break;
					case R.id.setting_clearcache: // 清除缓存
						// Runs synchronously on the click, and the toast follows the deletions.
						clearCache();
					break;
					default:
					break;
				}
			}
	};
}
