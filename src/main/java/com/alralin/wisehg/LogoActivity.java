/*
 * Splash screen: once the Vitamio libraries check passes, it sets a background, adds a home-screen
 * shortcut while the "isIcon" flag in the "setting" preferences is unset, fades the view in and
 * then opens MainActivity. If the check fails, onCreate sets no layout and does not navigate.
 * createShortCut sets the flag after sending its broadcast, so later starts skip it.
 */
package com.alralin.wisehg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.alralin.tools.Alralin_WriterFile;

import io.vov.vitamio.LibsChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 启动页面
 */
public class LogoActivity extends Activity {
	private Context context = this;
	private SharedPreferences share;
	private SharedPreferences.Editor share_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LibsChecker.checkVitamioLibs(this)) {
			View view = getLayoutInflater().inflate(R.layout.activity_start,
					null);
			setContentView(view);
			setLogoBg(view);
			share = this.getSharedPreferences("setting", 0);
			share_edit = share.edit();
			if (!share.getBoolean("isIcon", false)) {
				createShortCut(this, R.drawable.ic_launcher,
						R.string.app_name);
			}
			// 动画
			AlphaAnimation alphaAnima = new AlphaAnimation(0.4f, 1.0f);
			alphaAnima.setDuration(1000);
			alphaAnima.setFillAfter(true);
			alphaAnima.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The fade lasts 1000 ms and the next screen opens 2000 ms after it ends, so
					// MainActivity appears about three seconds after start; finish() removes the
					// splash from the back stack.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(context,
									MainActivity.class);
							startActivity(intent);
							finish();
						}
					}, 2000);
				}
			});
			view.startAnimation(alphaAnima);
		}
	}

	public void insallChild(File file, int id) {
		if (Alralin_WriterFile.ExistSDCard()) {
			// Copies the raw resource only when external storage is present and the target file is
			// missing, in 10 KB chunks; an existing file is never overwritten.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				try {
					file.createNewFile();
					InputStream is = this.getResources().openRawResource(id);
					FileOutputStream fos = new FileOutputStream(file);
					byte[] data = new byte[1024 * 10];
					int len;
					while ((len = is.read(data)) != -1) {
						fos.write(data, 0, len);
					}
					is.close();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setLogoBg(View view) {
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/wxhg/logo/logobg.jpg");
		// A saved logobg.jpg on external storage takes precedence over the bundled images.
		if (file.exists()) {
			view.setBackgroundDrawable(new BitmapDrawable(getResources(),
					android.graphics.BitmapFactory.decodeFile(file.getPath())));
		} else {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			float screen_W = dm.widthPixels;
			float screen_h = dm.heightPixels;
			// Width over height is rounded to two decimals, then turned into a whole percent:
			// 480x800 gives 0.6 and 60, 640x960 gives 0.67 and 67, 720x1280 gives 0.56 and 56,
			// which falls to the default.
			float ratio = Math.round((screen_W / screen_h) * 100) / 100f;
			int percent = (int) (ratio * 100);
			view.setBackgroundResource(getResBgId(percent));
		}
	}

	public int getResBgId(final int num) {
		// Only 60 and 67 have their own image; every other value, including landscape ratios above
		// 100, gets logo_bg_720.
		switch (num) {
		case 60:
			return R.drawable.logo_bg_768;
		case 67:
			return R.drawable.logo_bg_640;
		default:
			return R.drawable.logo_bg_720;
		}
	}

	/**
	 * 创建快捷方式
	 */
	public void createShortCut(Activity act, int drawable_id, int attr_id) {
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 是否可以有多个快捷方式的副本，参数如果是true就可以生成多个快捷方式，否则不会重复添加
		shortcutintent.putExtra("duplicate", false);
		// 快捷方式的标题
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				act.getString(attr_id));
		// 快捷方式的图标
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				act.getApplicationContext(), drawable_id);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 点击快捷方式的操作
		Intent intent1 = new Intent(act.getApplicationContext(), act.getClass());
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent1);
		// 发送广播
		act.sendBroadcast(shortcutintent);
		// The flag is set as soon as the broadcast is sent, without any reply from the launcher,
		// so later starts skip createShortCut while the preference stays set.
		share_edit.putBoolean("isIcon", true);
		share_edit.commit();
	}
}
