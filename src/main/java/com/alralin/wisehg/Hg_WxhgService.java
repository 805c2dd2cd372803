/*
 * Acts on commands carried in start intents: it queues an APK download through the system
 * DownloadManager, cancels a queued download, or refreshes the splash-screen image. A receiver
 * registered in onCreate hears download-complete broadcasts and checks the download's status. On
 * success it opens the package installer, and on failure it removes the entry. Network work runs
 * on worker threads that report to a Handler bound to the main thread. The Handler either posts
 * one update notification per entry in newAppList or starts another thread that saves the splash
 * image to external storage. Each download id is stored in the "DownLoad" preferences under its
 * package name.
 */
package com.alralin.wisehg;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.alralin.tools.Alralin_WriterFile;
import com.alralin.tools.PicUtil;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.model.AppContentModel;
import com.alralin.wxhg.single.HttpInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Hg_WxhgService extends Service {
	/**
	 * Message.what codes for handler: UPAPPDATA follows an update check that filled newAppList,
	 * and GETLOGOBG carries the splash image URL in msg.obj.
	 */
	public static final int UPAPPDATA = 10;
	public static final int GETLOGOBG = 11;
	boolean isExit;
	private DownloadManager downLoadmanager;
	private DownloadCompleteReceiver receiver;
	private NotificationManager notificationManager;
	/**
	 * Editor for the "DownLoad" preferences, created once in onCreate and reused for every
	 * enqueue.
	 */
	private SharedPreferences.Editor shared;
	/**
	 * appList holds the local name/version pairs sent to the server, and newAppList holds the
	 * server's reply; both are filled on worker threads, and newAppList is read on the main thread
	 * by handler.
	 */
	private ArrayList<AppContentModel> appList,newAppList;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		this.downLoadmanager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
		receiver = new DownloadCompleteReceiver();
		shared = getSharedPreferences("DownLoad", Context.MODE_PRIVATE).edit();
		// Registered here and unregistered in onDestroy, so completion broadcasts are handled only
		// while the service exists.
		this.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		appList = new ArrayList<AppContentModel>();
		newAppList = new ArrayList<AppContentModel>();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		isExit = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A missing extra gives -1, which matches no case in getServiceState, so nothing
			// happens.
			int state = intent.getIntExtra("SERVICERUN", -1);
			getServiceState(intent, state);
		}
		// 0 is the value of START_STICKY_COMPATIBILITY; the null check above covers a restart that
		// delivers no intent.
		return 0;
	}

	/**
	 * 获取service状态
	 * 
	 * @param intent
	 * @param state
	 */
	public void getServiceState(Intent intent, int state) {

		// 100 downloads using the "name", "packeger" and "downloadurl" extras, 101 cancels by
		// "downloadid", 102 refreshes the splash image, and any other value is ignored.
		switch (state) {
		case 100:
			// 下载
			String name = intent.getStringExtra("name");
			String packger = intent.getStringExtra("packeger");
			String downloadUrl = intent.getStringExtra("downloadurl");
			DownLoadFile(name, packger, downloadUrl);
			break;
		case 101:
			// 删除下载
			long downloadid = intent.getLongExtra("downloadid", -1);
			downLoadmanager.remove(downloadid);
			break;
		case 102:
			// 启动页图片更新
			getStartScreen();
			break;
		}
	}

	/**
	 * 监听下载状态
	 * 
	 * @param download_id
	 */
	private void queryDownloadStatus(long download_id) {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(download_id);
		Cursor c = downLoadmanager.query(query);
		// An unknown id gives an empty cursor, so nothing is done.
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			// PAUSED and PENDING have no break and fall through to RUNNING, so a paused download
			// logs all three lines.
			case DownloadManager.STATUS_PAUSED:
				Log.v("down", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Log.v("down", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				Log.v("down", "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				// 完成
				String fileName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				Log.v("down","下载完成" + fileName);
				Intent i = new Intent(Intent.ACTION_VIEW);
				// A Service has no activity task of its own, so starting an activity from it needs
				// NEW_TASK.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.parse(fileName),"application/vnd.android.package-archive");
				startActivity(i);
				break;
			case DownloadManager.STATUS_FAILED:
				Log.v("down", "STATUS_FAILED");
				downLoadmanager.remove(download_id);
				break;
			}
		}
	}

	/**
	 * 下载应用
	 * 
	 * @param name
	 * @param packger
	 * @param downloadUrl
	 */
	public void DownLoadFile(String name, String packger, String downloadUrl) {
		// The target is /wxhg/app/<packger>.apk; isInsideDir rejects a packger such as "../../x"
		// whose canonical path leaves /wxhg/app.
		File appDir = new File(Environment.getExternalStorageDirectory() + "/wxhg/app");
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/wxhg/app/" + packger + ".apk");
		if (packger == null || !isInsideDir(appDir, file)) {
			return;
		}
		/** 设置下载地址 */
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));

		/** 设置允许使用的网络类型，这里是移动网络和wifi都可以 */
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |  DownloadManager.Request.NETWORK_WIFI);

		/** 设置下载文件保存的路径和文件名 */
		request.setDestinationInExternalPublicDir("/wxhg/app", packger + ".apk");

		/** 设置通知栏的标题 */
		request.setTitle(name);
		// 删除文件
		if (file.exists()) {
			// The old APK is deleted before enqueueing so the new download keeps the same name.
			file.delete();
		}
		// 开始下载
		long dolad_id = downLoadmanager.enqueue(request);
		// A later download of the same package overwrites the stored id.
		shared.putLong(packger, dolad_id);
		shared.commit();
	}

	/**
	 * Canonical paths resolve ".." and symlinks, and the appended separator stops "/wxhg/app2/x"
	 * from passing as inside "/wxhg/app". An IOException returns false, so the download is
	 * refused.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public void getStartScreen() {
		if (RequestByHttpPost.getActiveNetwork(Hg_WxhgService.this) == null) {
			Toast.makeText(Hg_WxhgService.this, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The screen size is sent as e.g. "720x1280" so the server can pick a matching
					// image.
					int screen_W = getResources().getDisplayMetrics().widthPixels;
					int screen_H = getResources().getDisplayMetrics().heightPixels;
					try {
						HttpResultModel model = RequestByHttpPost.doGet(HttpInfo.getNetinfo().getUrl()
										+ "/splash_screens?name=splash_screen&resolution=" + screen_W + "x" + screen_H);
						JSONArray jsonArr = new JSONArray(model.getData());
						// Only the first element's image_url is used; an empty array or any
						// exception leaves the saved splash image unchanged.
						if (jsonArr.length() != 0) {
							String logoUrl = jsonArr.getJSONObject(0).getString(
									"image_url");
							// 获得图片后
							Message msg = new Message();
							msg.what = GETLOGOBG;
							msg.obj = logoUrl;
							// handler was created on the main thread, so GETLOGOBG is handled
							// there, and GetLogoBg then starts its own thread.
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * 获取应用更新列表
	 */
	public void getAppUpdate() {
		if (RequestByHttpPost.getActiveNetwork(Hg_WxhgService.this) == null) {
			Toast.makeText(Hg_WxhgService.this, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						setAppList();
						// Builds a JSON object by hand: one entry 无线黄冈 at "1.2.0" gives
						// {"无线黄冈":"1.2.0"}, which is then URL-encoded into the olds parameter.
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < appList.size(); i++) {
							// Only the last pair omits the trailing comma, which keeps the object
							// valid.
							if (i == appList.size() - 1) {
								String string = "\""
										+ appList.get(i).getName()
										+ "\":\""
										+ appList.get(i)
												.getVersion1() + "\"";
								sb.append(string);
							} else {
								String string = "\""
										+ appList.get(i).getName()
										+ "\":\""
										+ appList.get(i).getVersion1()
										+ "\",";
								sb.append(string);
							}
						}
						String data = URLEncoder.encode("{" + sb.toString()
                                + "}", "utf-8");

						HttpResultModel model = RequestByHttpPost.doGet(HttpInfo.getNetinfo().getUrl()
										+ "/apps/new?platform1=android&olds=" + data);
						JSONArray jsonArr = new JSONArray(model.getData());
						// An empty reply means no updates: no notification is posted, and
						// newAppList keeps its earlier contents.
						if (jsonArr.length() == 0)
							return;
						newAppList.clear();
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsons = jsonArr.getJSONObject(i);
							AppContentModel appmodel = new AppContentModel();
							appmodel.setName(jsons.getString("name"));
							appmodel.setVersion1(jsons.getString("version1"));
							appmodel.setId(jsons.getString("id"));
							newAppList.add(appmodel);
						}
						// 通知有更新的应用
						handler.sendEmptyMessage(UPAPPDATA);

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}).start();
		}

	}

	/**
	 * Reports only this app, with its version name from getVersionS, or "0.0.0" when the lookup
	 * fails.
	 */
	public void setAppList() {
		appList.clear();
		appList.add(new AppContentModel("无线黄冈", "com.alralin.wisehg",getVersionS("com.alralin.wisehg")));
	}

	/**
	 * Non-static because it calls the service's queryDownloadStatus; a broadcast without an id
	 * passes 0.
	 */
	public class DownloadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				queryDownloadStatus(intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0));
			}
		}
	}

	/**
	 * 发出Notification的method
	 */
	public void changeNotification(AppContentModel model) {
		// The server id is parsed as an int and used as both the PendingIntent request code and
		// the notification id. Each app therefore gets its own notification, and
		// FLAG_UPDATE_CURRENT refreshes the "num" extra. An id that is not numeric throws
		// NumberFormatException on the main thread.
		Intent intent = new Intent(Hg_WxhgService.this, // 将要跳转的界面
				AppContentActivity.class);
		intent.putExtra("num", model.getId());
		PendingIntent pendingIntent = PendingIntent.getActivity(
				Hg_WxhgService.this, Integer.parseInt(model.getId()),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 创建Notification
		Notification notification = new NotificationCompat.Builder(Hg_WxhgService.this)
				.setContentIntent(pendingIntent).setTicker("无线黄冈发现应用更新!")
				.setContentTitle("更新:" + model.getName())
				.setContentText("Version:" + model.getVersion1())
				.setSmallIcon(getAppIcon(model.getName()))
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).build();
		// 发送该通知
		notificationManager.notify(Integer.parseInt(model.getId()), notification);
	}

	/**
	 * 获取本地应用版本号
	 * 
	 * @param packeage
	 * @return
	 */
	public int getVersion(String packeage) {
		// Strips the dots from the version name, so "1.2.3" becomes 123. It returns 10 if the
		// package is missing or the result is not a number.
		int code = 10;
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(packeage, 0);
			code = Integer.parseInt(info.versionName.replace(".", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 获取本地应用版本名
	 * 
	 * @param packeage
	 * @return
	 */
	public String getVersionS(String packeage) {
		// Any lookup failure, such as the package not being installed, is ignored and yields
		// "0.0.0".
		String s = "0.0.0";
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(packeage, 0);
			s = info.versionName;
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 获取应用图标
	 * 
	 * @param appName
	 * @return
	 */
	public int getAppIcon(String appName) {
		// Maps module display names to drawables; "无线黄冈" and any unknown name get the launcher
		// icon.
		int i = R.drawable.ic_launcher;
		if (appName.equals("无线黄冈")) {
			return i;
		} else if (appName.equals("资讯")) {
			return R.drawable.icon_zixun;
		} else if (appName.equals("点播")) {
			return R.drawable.icon_dadi;
		} else if (appName.equals("直播")) {
			return R.drawable.icon_zhibo;
		} else if (appName.equals("问政")) {
			return R.drawable.icon_wenzhen;
		} else if (appName.equals("爆料")) {
			return R.drawable.icon_baoliao;
		} else if (appName.equals("扫一扫")) {
			return R.drawable.icon_erweima;
		} else if (appName.equals("天气")) {
			return R.drawable.icon_tianqi;
		}
		return i;
	}

	/**
	 * Built without a Looper argument, so it binds to the thread that creates the service, which
	 * is the main thread.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {// 与Message.what的值对应，根据值来判断是哪一个message
			case UPAPPDATA:
				for(int i = 0;i < newAppList.size();i++){
					changeNotification(newAppList.get(i));
				}
				break;
			case GETLOGOBG:
				// msg.obj is the image_url string sent by getStartScreen.
				GetLogoBg(msg.obj.toString());
			}

		}
	};

	/**
	 * 启动页图片存储
	 */
	public void GetLogoBg(String url) {
		// Copied into a final local so the anonymous Runnable can capture it.
		final String u = url;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitMap;
				try {
					URL fileUrl = new URL(u);
					HttpURLConnection conn = (HttpURLConnection) fileUrl
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					bitMap = BitmapFactory.decodeStream(is);

					is.close();
					// 返回的数据不是图片时同样使用默认图片
					if (bitMap == null)
						throw new IOException("not an image: " + u);
				} catch (IOException e) {
					// Any IOException, whether from the connection or from data that is not an
					// image, falls back to the bundled logo_bg_720 image. A valid bitmap is
					// therefore saved either way.
					bitMap = PicUtil.drawableToBitmap(getResources().getDrawable(
							R.drawable.logo_bg_720));
					e.printStackTrace();
				}
				// 保存图片
				if (Alralin_WriterFile.ExistSDCard()) {
					// Always re-encoded below as JPEG at quality 100, whatever the source format;
					// nothing is saved when ExistSDCard is false.
					File bitFile = new File(Environment.getExternalStorageDirectory()
							+ "/wxhg/logo/logobg.jpg");
					// 因为是图片，所以读取时必须以图片的格式，及使用BitmapFactory.decodeFile读取，
					// 所以此文件的后缀必须为图片的后缀，如.jpg .png..
					if (!bitFile.getParentFile().exists()) {
						bitFile.getParentFile().mkdirs();
					}
					// The old file is deleted and recreated, so an interrupted write leaves no
					// stale image mixed with new bytes.
					if (bitFile.exists())
						bitFile.delete();
					try {
						bitFile.createNewFile();
						FileOutputStream fOut;

						fOut = new FileOutputStream(bitFile);
						bitMap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						fOut.flush();

						fOut.close();
					} catch (IOException e) {
						// 删除文件，所以可能存在新创建了文件但是出错了，但是文件仍存在，
						// 所以需要删除文件
						if (bitFile.exists())
							bitFile.delete();
					}

				}
			}
		}).start();
	}
}
