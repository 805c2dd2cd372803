/*
 * Shows one app's details, fetched by its number, and drives a download, update or uninstall
 * button for it. onCreate reads the "num" extra, builds the views, registers a content observer on
 * the download table and starts an APPContent thread whose GET result getJson2 parses into model.
 * Every outcome reaches the UI through handler as a message code: 200 loaded, 100 server error, -1
 * failure, 300 download progress. The loaded model sets appState by comparing its version with the
 * installed one, and the button's label then selects what a click does.
 */
package com.alralin.wisehg;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.model.AppContentModel;
import com.alralin.wxhg.single.HttpInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class AppContentActivity extends Activity {

	private Context context = this;
	private ProgressDialog pd_1;
	private String number;// 应用编号
	private ImageLoader imageLoader;
	private AppContentModel model;
	private Button btn_downLoad;// 下载
	private ImageView iv_icon;// 图标
	private TextView tv_name;// 名称
	private TextView tv_detal;// 简介
	private TextView tv_date;// 时间
	private TextView tv_vison;// 版本
	private TextView tv_filesize;// 大小
	private ProgressBar progress;// 下载进度
	/**
	 * Button mode behind the label: 104 update, 105 download, 106 uninstall. getButtonText turns
	 * it back into a label when a download row is cleared.
	 */
	private int appState = 106;// 104 更新 105 下载 106 已安装
	
	static final int KB_2_BYTE = 1024;
	/**
	* 换算单位兆，1MB=1024KB=1024*1024B
	*/
	static final int MB_2_BYTE = 1024 * 1024;
	
	/**
	 * Up to two decimals with trailing zeros dropped, so 1.5 prints as "1.5" and 2.0 as "2".
	 */
	static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");
	
	/**
	 * Maps a package name to the id of its download, read with -1 as the default when none is
	 * stored.
	 */
	private SharedPreferences shared;
	private DownloadChangeObserver downloadObserver;
	private DownloadManagerPro downloadManagerPro;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appcontent);
        
        dataInit();
        viewInit();
		
		// Must follow viewInit, which creates downloadObserver; the true flag also reports changes
		// to rows below this URI.
		this.getContentResolver().registerContentObserver(DownloadManagerPro.CONTENT_URI, true, downloadObserver);
		
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {
			// For number "12" this requests the base URL from HttpInfo followed by /apps/12.
			APPContent app = new APPContent(HttpInfo.getNetinfo().getUrl()
					+ "/apps/" + number);
			app.start();
			// handler cancels the dialog once a result message arrives.
			pd_1.show();
		}
    }
    
    public void dataInit() {
    	model = new AppContentModel();
		number = getIntent().getStringExtra("num");
		shared    = getSharedPreferences("DownLoad", Context.MODE_PRIVATE);
		downloadManagerPro = new DownloadManagerPro((DownloadManager)getSystemService(DOWNLOAD_SERVICE));
		
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.news_list_pic) //设置图片在下载期间显示的图片
        .showImageForEmptyUri(R.drawable.news_list_pic)//设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.news_list_pic)  //设置图片加载/解码过程中错误时候显示的图片
        .cacheInMemory(true)//设置下载的图片是否缓存在内存中
        .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
        .bitmapConfig(Bitmap.Config.RGB_565)  //设置最常见的解码配置
        .build(); //构建完成
        
    }
    
    public void viewInit() {
		pd_1 = new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在获取应用详情...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
		
		progress = (ProgressBar) findViewById(R.id.appcontent_progressBar);

		findViewById(R.id.appcontent_content_btnback).setOnClickListener(
				btn_Click);
		btn_downLoad = (Button) findViewById(R.id.appcontent_btn_download);
		btn_downLoad.setOnClickListener(btn_Click);
		iv_icon = (ImageView) findViewById(R.id.appcontent_img_icon);
		tv_name = (TextView) findViewById(R.id.appcontent_tv_name);
		tv_detal = (TextView) findViewById(R.id.appcontent_tv_detail);
		tv_date = (TextView) findViewById(R.id.appcontent_tv_date);
		tv_vison = (TextView) findViewById(R.id.appcontent_btn_vison);
		tv_filesize = (TextView) findViewById(R.id.appcontent_filesize);
		
		downloadObserver = new DownloadChangeObserver();
    }
    
    /**
     * Forwards each change in the download table as a 300 message; because it is built on handler,
     * onChange runs on that handler's thread.
     */
    public class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver() {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
        	updateView();
        }

        public void updateView() {
            // Looks up the download id saved under the app's package name. As the 300 case reads
            // them, index 0 is bytes so far, 1 is total size and 2 is the DownloadManager status.
            int[] bytesAndStatus = downloadManagerPro.getBytesAndStatus(shared.getLong(model.getPackage_(), -1));
            
			// Message.obtain takes a message from the pool instead of allocating one.
			android.os.Message message = android.os.Message.obtain();
			message.what = 300;
			message.arg1 = bytesAndStatus[0];
			message.arg2 = bytesAndStatus[1];
			message.obj  = bytesAndStatus[2];
			handler.sendMessage(message);
        }
        
    }
    
    /**
     * Runs the detail request off the UI thread; only handler messages carry its outcome back, and
     * getJson2 sends the 200 after parsing.
     */
    public class APPContent extends Thread {
		
		private String url;
		
		public APPContent(String url) {
			this.url = url;
		}
		
		public void run() {
			try {
				HttpResultModel model = RequestByHttpPost.doGet(url);
				if (model.getResultCode() == 200) {
					getJson2(model.getData());
				} else {
					android.os.Message message = new android.os.Message();
					message.what = 100;
					message.obj = model;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				// Any exception from the request or from parsing becomes a -1 "connection failed"
				// message.
				handler.sendEmptyMessage(-1);
			}
		}
	}
    
    public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				// model was already replaced by getJson2 before it sent 200, so these reads see
				// the new values.
				imageLoader.displayImage(model.getImage_url(),
						iv_icon , options);
				tv_name.setText(model.getName());
				tv_date.setText(model.getS_time());
				tv_detal.setText(model.getDesc1());
				tv_vison.setText("版本:" + model.getVersion1());

				// Version strings are compared part by part (compareVersion), so "1.2.3" beats an
				// installed "1.2" and "2.0" beats "1.10".
				if (!checkApkExist(context, model.getPackage_())) {
					appState = 105;
					btn_downLoad.setText("下载");
				} else {
					String version = model.getVersion1();
					String code = getVersion(model.getPackage_());
					if (compareVersion(version, code) > 0) {
						appState = 104;
						btn_downLoad.setText("更新");
					} else {
						appState = 106;
						btn_downLoad.setText("卸载");
					}
				}
				break;
			case 100:
				HttpResultModel model = (HttpResultModel) msg.obj;
				Toast.makeText(context,
						"操作失败:" + Alralin_CodeChange.unicodeToUtf8(model.getData()),
						Toast.LENGTH_SHORT).show();
				break;
			case 300:
				// Status 300 only updates the download row; the button label changes to 取消 on
				// RUNNING and back to the appState label when the download ends or is gone.
				if (tv_filesize != null) {
					// obj holds the boxed status int set in updateView.
					switch ((Integer)msg.obj) {
					case DownloadManager.STATUS_PAUSED:
						break;
					case DownloadManager.STATUS_PENDING:
						tv_filesize.setText("正在连接...");
						break;
					case DownloadManager.STATUS_RUNNING:
						if (progress.getVisibility() == View.INVISIBLE) {
							progress.setVisibility(View.VISIBLE);
							btn_downLoad.setText("取消");
						}
						// Max and progress come from arg2 and arg1; 3145728 total bytes shows
						// "大小:3M".
						progress.setMax(msg.arg2);
						progress.setProgress(msg.arg1);
						tv_filesize.setText("大小:" + getAppSize(msg.arg2));
						break;
					case DownloadManager.STATUS_SUCCESSFUL:
					case DownloadManager.STATUS_FAILED:
						if (progress.getVisibility() == View.VISIBLE) {
							progress.setVisibility(View.INVISIBLE);
							tv_filesize.setText("");
							// Restores the label from appState so that a click again maps to
							// download, update or uninstall.
							btn_downLoad.setText(getButtonText(appState));
						}
						break;
					default:
						// Any other status value hides the bar if it is shown and resets the size
						// text and label.
						if (progress.getVisibility() == View.VISIBLE) {
							progress.setVisibility(View.INVISIBLE);
						}
						tv_filesize.setText("");
						btn_downLoad.setText(getButtonText(appState));
						break;
					}
					// This break leaves the outer switch, so pd_1.cancel() below still runs; the
					// return is reached only when tv_filesize is null.
					break;
				}
				// download status updates never close the loading dialog
				return;
			case -1:
				Toast.makeText(context, "连接失败!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// The load result messages all end the loading dialog, whether the load succeeded or
			// failed.
			pd_1.cancel();
		}
	};
    
	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate, so the observer stops getting changes once the
		// activity is gone.
		getContentResolver().unregisterContentObserver(downloadObserver);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-derives appState and the label each time the activity returns to the front, such as
		// after the system install or uninstall screen, but only once a package name has been
		// loaded.
		if (model.getPackage_() != null) {
			if (!checkApkExist(context, model.getPackage_())) {
				appState = 105;
				btn_downLoad.setText("下载");
			} else {
				String version = model.getVersion1();
				String code = getVersion(model.getPackage_());
				if (compareVersion(version, code) > 0) {
					appState = 104;
					btn_downLoad.setText("更新");
				} else {
					appState = 106;
					btn_downLoad.setText("卸载");
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes with the same exit animation as the back button and returns true so
		// the default handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activityanim3,
					R.anim.activityanim4);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Maps appState back to its label; an unknown code gives an empty string, which matches none
	 * of the click cases.
	 */
	public String getButtonText(int code) {

		String st = "";
		switch (code) {
		case 104:
			st = "更新";
			break;

		case 105:
			st = "下载";
			break;

		case 106:
			st = "卸载";
			break;

		default:
			break;
		}
		return st;
	}
	
	/**
	 * Returns "1.0" when the package is not installed or has no versionName.
	 */
	public String getVersion(String packeage) {
		String version = "1.0";
		try {
			// getPackageInfo throws NameNotFoundException for an absent package; the catch keeps
			// the "1.0" default.
			PackageInfo pi = getPackageManager().getPackageInfo(packeage, 0);
			if (pi.versionName != null)
				version = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Compares two dot-separated versions part by part, a missing part counting as 0, so "2.0" is
	 * above "1.10" and "1.2" equals "1.2.0". A part counts by its leading digits, so "1.0-beta"
	 * equals "1.0" and a part without any counts as 0. Returns a number below, equal to or above 0
	 * as v1 is lower than, equal to or higher than v2.
	 */
	public static int compareVersion(String v1, String v2) {
		// split takes a regex, so the dot is escaped. "1.10" against "1.9" compares "1" with "1",
		// then "10" with "9": lengths 2 and 1 give 1, so "1.10" is higher.
		String[] a = v1.split("\\."), b = v2.split("\\.");
		for (int i = 0; i < a.length || i < b.length; i++) {
			// the leading digits without leading zeros: a longer number is the larger one
			String x = i < a.length ? a[i].replaceAll("\\D.*|^0+", "") : "";
			String y = i < b.length ? b[i].replaceAll("\\D.*|^0+", "") : "";
			// Digit strings of equal length order the same as text as they do as numbers.
			int c = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
			if (c != 0)
				return c;
		}
		return 0;
	}
	
	public boolean checkApkExist(Context context, String packageName) {
		// A null or empty name counts as not installed without asking PackageManager.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Turns a byte count into a short label: 0 or less gives "0M", 1 MB and up uses M, 1 KB and up
	 * uses K, and anything else uses B. For example, 1536 gives "1.5K", 1234567 gives "1.18M" and
	 * 500 gives "500B".
	 */
	public static CharSequence getAppSize(long size) {
		String fileSizeString = null;
		if (size <= 0) {
			fileSizeString = "0M";
		} else if (size >= MB_2_BYTE) {
			StringBuilder sb = new StringBuilder(16);
			fileSizeString = sb.append(DOUBLE_DECIMAL_FORMAT.format((double) size / MB_2_BYTE)).append("M").toString();
		} else if (size >= KB_2_BYTE) {
			StringBuilder sb = new StringBuilder(16);
			fileSizeString = sb.append(DOUBLE_DECIMAL_FORMAT.format((double) size / KB_2_BYTE)).append("K").toString();
		} else {
			fileSizeString = new StringBuilder().append(size).append("B").toString();
		}
		return fileSizeString;
	}
	
	/**
	 * Runs on the APPContent thread. getString throws JSONException when a key is missing, and
	 * that becomes a -1 message. The new model replaces this.model only after every field has
	 * parsed, and then 200 is posted.
	 */
	public void getJson2(String data) {
		try {
			JSONObject json = new JSONObject(data);
			AppContentModel model = new AppContentModel();
			model.setClass_(json.getString("class"));
			model.setDesc1(json.getString("desc1"));
			model.setDownload_url(json.getString("download_url"));
			model.setImage_url(json.getString("image_url"));
			model.setName(json.getString("name"));
			model.setPackage_(json.getString("package"));
			model.setS_time(json.getString("s_time"));
			model.setVersion1(json.getString("version1"));
			this.model = model;
			handler.sendEmptyMessage(200);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the system uninstall screen for the package; onResume refreshes the button when the
	 * activity comes back.
	 */
	public void uninstallAPK(String packageName) {
		Uri uri = Uri.parse("package:" + packageName);
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		context.startActivity(intent);
	}
	
	/**
	 * Reads versionName from an APK file at path without installing it; returns null when the file
	 * cannot be parsed.
	 */
	public String getApkInfo(String path) {   
		PackageManager pm = getPackageManager(); 
		PackageInfo pkgInfo = pm.getPackageArchiveInfo(path,    
				PackageManager.GET_ACTIVITIES);    
		if (pkgInfo != null) {    
			return pkgInfo.versionName;
		}
		return null;    
	}
	
	public View.OnClickListener btn_Click = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.appcontent_content_btnback:
				finish();
				overridePendingTransition(R.anim.activityanim3,
						R.anim.activityanim4);
				break;
			case R.id.appcontent_btn_download:
					// The action depends on the label text, so labels set elsewhere must match
					// these strings exactly. 下载 and 更新 hand the download URL to whatever app
					// handles ACTION_VIEW.
					if (btn_downLoad.getText().toString().equals("下载") || btn_downLoad.getText().toString().equals("更新")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(model.getDownload_url()));
						startActivity(intent);
					} else if (btn_downLoad.getText().toString().equals("卸载")) {
						uninstallAPK(model.getPackage_());
					} else if (btn_downLoad.getText().toString().equals("取消")) {
						// Cancel goes to this app's own service (setPackage) with SERVICERUN 101
						// and the stored download id, which is -1 if none was saved.
						Intent in = new Intent("com.alralin.wxhg.Hg_WxhgService");
						in.setPackage(getPackageName());
						in.putExtra("SERVICERUN", 101);
						in.putExtra("downloadid", shared.getLong(model.getPackage_(), -1));
						startService(in);
					}
				break;					
			default:
				break;
			}
		}
	};
	
	/**
	 * Built in dataInit and used for the icon in handler's 200 case.
	 */
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
}
