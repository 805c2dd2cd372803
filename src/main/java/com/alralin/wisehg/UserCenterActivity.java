/*
 * Shows the signed-in user's profile and lets the user log in or out and change nickname, password
 * and avatar. Profile data is cached as the application's UserInfo, and the login state is read
 * from the content provider row whose _id is 1. All network work runs on background threads and
 * reports back through the single handler by integer message codes; the handler updates the views
 * and closes the shared progress dialog. The avatar path is pick, crop, save as JPEG, multipart
 * upload, PUT the returned logo_url, then fetch /info again. The nickname path is an existence
 * check, then a PUT, then fetch /info again.
 */
package com.alralin.wisehg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wxhg.data.ValuesData;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.model.UserInfo;
import com.alralin.wxhg.single.App;
import com.alralin.wxhg.single.HttpInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends Activity {
	/**
	 * The activity itself, used for dialogs, toasts, connectivity checks and intents throughout.
	 */
	private Context context=this;
	private Button btn_loginOut,btn_login;
	private ImageView img_icon;
	private TextView tv_address;
	private TextView tv_email;
	private TextView tv_name;
	private TextView tv_nickname;
	private TextView tv_phone;
	private TextView tv_r_time;
	private AlertDialog alert;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private App app;
	private UserInfo userInfo;
	/**
	 * One progress dialog is shared by the nickname, password and avatar flows. Its message is
	 * reset before each show, and the handler cancels it on success or failure.
	 */
	private ProgressDialog pd_1;
	/**
	 * Holds the typed nickname between the existence check and the PUT sent from handler case 201.
	 */
	private String currentNick="";
	/**
	 * Set true in handler case 200 only when platform1 is "0", and never reset here. It gates the
	 * avatar and password actions but not the nickname action.
	 */
	private boolean isChangeInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		// dataInit may post message 200 before the views are bound. This is harmless because the
		// handler runs it only after onCreate returns on the main thread, when viewInit has
		// finished.
		dataInit();
		viewInit();
		alertInit();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from LoginActivity refreshes which login/logout
		// button is visible.
		getInfo();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Uses the cached UserInfo when the application holds one; otherwise it fetches /info, and the
	 * result reaches the views through message 200.
	 */
	public void dataInit(){
		app=(App) getApplication();
		userInfo=new UserInfo();
		if (app.getUserInfo()!=null) {
			userInfo=app.getUserInfo();
			handler.sendEmptyMessage(200);
		}else {
			getHttpUserInfo(HttpInfo.getNetinfo().getUrl()+"/info");
		}
		
		imageLoader=ImageLoader.getInstance();
		// Image img19 is used while loading, for an empty URI and on failure. Images are cached in
		// memory and on disk, and RGB_565 uses 2 bytes per pixel.
		options=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img19) 
		.showImageForEmptyUri(R.drawable.img19)
		.showImageOnFail(R.drawable.img19) 
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	public void viewInit(){
		// The dialog cannot be dismissed by the user, so it stays up until a handler case or an
		// offline check cancels it.
		pd_1=new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在修改呢称...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
		findViewById(R.id.setting_usercenter_btnback).setOnClickListener(on_Click);
		btn_loginOut=(Button) findViewById(R.id.user_center_loginout);
		btn_loginOut.setOnClickListener(on_Click);
		
		btn_login=(Button) findViewById(R.id.user_center_login);
		btn_login.setOnClickListener(on_Click);
		
		findViewById(R.id.usercenter_nikenamechange).setOnClickListener(on_Click);
		findViewById(R.id.usercenter_passwordchange).setOnClickListener(on_Click);
		findViewById(R.id.usercenter_logochange).setOnClickListener(on_Click);
		img_icon=(ImageView) findViewById(R.id.usercenter_icon);
		tv_address=(TextView) findViewById(R.id.usercenter_addre);
		tv_email=(TextView) findViewById(R.id.usercenter_email);
		tv_name=(TextView) findViewById(R.id.usercenter_username);
		tv_nickname=(TextView) findViewById(R.id.usercenter_nickname);
		tv_phone=(TextView) findViewById(R.id.usercenter_phone);
		tv_r_time=(TextView) findViewById(R.id.usercenter_r_time);
		
	}
	/**
	 * Reads row _id 1. Column index 1 is phpsessid because of the projection order. A non-empty
	 * session shows logout, an empty one shows login, and a missing row leaves visibility as laid
	 * out.
	 */
	public void getInfo(){
		Cursor cur=getContentResolver().query(ValuesData.CONTENT_URI, 
				new String[]
						{"url","phpsessid","username"}, 
						"_id=?", 
						new String[]{"1"}, null);
				if (cur.getCount()>0) {
					cur.moveToFirst();
					if (!cur.getString(1).equals("")) {
						btn_login.setVisibility(View.GONE);
						btn_loginOut.setVisibility(View.VISIBLE);
					}else {
						btn_login.setVisibility(View.VISIBLE);
						btn_loginOut.setVisibility(View.GONE);
					}
				}
				cur.close();
	}

	/**
	 * Dispatches all buttons registered in viewInit by view id.
	 */
	public View.OnClickListener on_Click=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_usercenter_btnback:
				finish();
				overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
				break;
			case R.id.user_center_loginout:
				// The "确定" action is attached as the negative button and performs the logout; the
				// positive button only dismisses.
				new AlertDialog.Builder(context)
				.setTitle("注销登陆")
				.setMessage("确定要注销吗?")
				.setPositiveButton("取消", null)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Revokes the QZone and SinaWeibo authorizations first; each one shows a
						// toast only if it was valid.
						authorizeCancel(new QZone(context));
						authorizeCancel(new SinaWeibo(context));
						// Clears the in-memory session values, then persists empty values to row 1
						// and drops the cached user so the next open fetches again.
						HttpInfo.getNetinfo().setPHPSESSID("");
						HttpInfo.getNetinfo().setWisehg_service("");
						Cursor cur=getContentResolver().query(ValuesData.CONTENT_URI, new String[]{"_id"} , "_id=?", new String[]{"1"}, null);
						ContentValues values=new ContentValues();
						values.put("phpsessid", "");
						values.put("wisehg_service", "");
						app.setUserInfo(null);
						// The update happens only when row 1 exists; no row is inserted.
						if (cur.getCount()>0) {
							getContentResolver().update(ValuesData.CONTENT_URI, values, "_id=?", new String[]{"1"});
						}
						cur.close();
						finish();
					}
				}).show();
				break;
			case R.id.user_center_login:
				// onActivityResult reacts to resultCode 200 rather than to this requestCode.
				Intent intent=new Intent(context, LoginActivity.class);
            	startActivityForResult(intent, 200);
            	overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
				break;
			case R.id.usercenter_logochange:
				// A non-empty nickname view means the profile has loaded.
				if (!tv_nickname.getText().toString().equals("") && isChangeInfo) {
					alert.show();
				}
				break;
			case R.id.usercenter_nikenamechange:
				// Only needs a loaded profile; isChangeInfo is not checked here.
				if (!tv_nickname.getText().toString().equals("")) {
					final EditText edit_nikename=new EditText(context);
					edit_nikename.setHint("输入新呢称");
					new AlertDialog.Builder(context)
					.setTitle("修改呢称")
					.setView(edit_nikename)
					.setPositiveButton("取消", null)
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Needs at least 4 characters, so "abc" (length 3) is rejected with a
							// toast.
							if (edit_nikename.getText().toString().length()<4) {
								Toast.makeText(context, "请输入4位以上呢称！", Toast.LENGTH_SHORT).show();
							}else {
								currentNick=edit_nikename.getText().toString();
								pd_1.setMessage("正在修改呢称...");
								pd_1.show();
								// Uri.encode keeps spaces and non-ASCII characters intact in the
								// query value.
								isNikename(HttpInfo.getNetinfo().getUrl()+"/existence?field=nickname&value="+Uri.encode(edit_nikename.getText().toString()));
							}
						}
					}).show();
				}
				
				break;
			case R.id.usercenter_passwordchange:
				if (!tv_nickname.getText().toString().equals("") && isChangeInfo) {
					final EditText edit_password=new EditText(context);
					edit_password.setHint("输入密码");
					final EditText edit_passwordnew1=new EditText(context);
					edit_passwordnew1.setHint("输入新密码");
					final EditText edit_passwordnew2=new EditText(context);
					edit_passwordnew2.setHint("输入新密码");
					LinearLayout linear=new LinearLayout(context);
					linear.setOrientation(LinearLayout.VERTICAL);
					linear.addView(edit_password);
					linear.addView(edit_passwordnew1);
					linear.addView(edit_passwordnew2);
					new AlertDialog.Builder(context)
					.setTitle("修改密码")
					.setView(linear)
					.setPositiveButton("取消", null)
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The two new entries must match, then be at least 6 characters long.
							// The old password is only sent to the server, not checked here.
							if (!edit_passwordnew1.getText().toString().equals(edit_passwordnew2.getText().toString())) {
								Toast.makeText(context, "两次密码输入不一致!", Toast.LENGTH_SHORT).show();
								return;
							}else if (edit_passwordnew1.getText().toString().length()<6) {
								Toast.makeText(context, "请输入6位以上密码!", Toast.LENGTH_SHORT).show();
							}else {
								pd_1.setMessage("正在修改密码...");
								pd_1.show();
								try {
									JSONObject params=new JSONObject();
									params.put("old_password", edit_password.getText().toString());
									params.put("new_password", edit_passwordnew1.getText().toString());
									// State 1 makes a 200 response post message 203 instead of
									// 202.
									changeNikename(1, HttpInfo.getNetinfo().getUrl()+"/password", params);
								} catch (JSONException e) {
									handler.sendEmptyMessage(-1);
									e.printStackTrace();
								}
							}
						}
					}).show();
				}
				
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Skips null platforms and platforms without a valid authorization.
	 */
	private void authorizeCancel(Platform plat) {
		if (plat != null && plat.isValid()) {
			plat.removeAccount();
			Toast.makeText(context, plat.getName()+"已注销!", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * When offline it shows only a toast. Otherwise it runs a GET on a worker thread: a 200 is
	 * parsed, any other code posts 100 with the model, and an exception posts -1.
	 */
	public void getHttpUserInfo(final String url){
		if (RequestByHttpPost.getActiveNetwork(context)==null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		}else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpResultModel model=RequestByHttpPost.doGet(url);
						if (model.getResultCode()==200) {
							// Parses on the worker thread and fills userInfo there, then posts 200
							// so the views are updated on the UI thread.
							getJsonContent(model.getData());
						}else {
							Message msg=new Message();
							msg.what=100;
							msg.obj=model;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	/**
	 * Every listed key must be present. getString throws for a missing key, which posts -1 and
	 * skips the caching and the 200 message.
	 */
	public void getJsonContent(String JsonStr){
		try {
			JSONObject json=new JSONObject(JsonStr);
			userInfo.setAddress(json.getString("address"));
			userInfo.setEmail(json.getString("email"));
			userInfo.setLogo_url(json.getString("logo_url"));
			userInfo.setName(json.getString("name"));
			userInfo.setNickname(json.getString("nickname"));
			userInfo.setPhone(json.getString("phone"));
			userInfo.setR_time(json.getString("r_time"));
			userInfo.setU_type(json.getString("u_type"));
			userInfo.setPlatform1(json.getString("platform1"));
			userInfo.setId(json.getString("id"));
			app.setUserInfo(userInfo);
			handler.sendEmptyMessage(200);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}
	/**
	 * Checks whether a nickname is taken. A 200 response posts its body as message 201, where the
	 * handler reads it as an integer.
	 */
	public void isNikename(final String url){
		if (RequestByHttpPost.getActiveNetwork(context)==null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
			pd_1.cancel();
		}else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpResultModel model=RequestByHttpPost.doGet(url);
						if (model.getResultCode()==200) {
							Message msg=new Message();
							msg.what=201;
							msg.obj=model.getData();
							handler.sendMessage(msg);
						}else {
							Message msg=new Message();
							msg.what=100;
							msg.obj=model;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	/**
	 * Sends a PUT with the JSON params. On a 200, state 0 posts 202 (nickname) and any other state
	 * posts 203 (password). Other codes post 100 and exceptions post -1.
	 */
	public void changeNikename(final int state,final String url,final JSONObject params) {
		if (RequestByHttpPost.getActiveNetwork(context)==null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
			pd_1.cancel();
		}else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpResultModel model=RequestByHttpPost.doPut(params, url);
						if (model.getResultCode()==200) {
							if (state==0) {
								handler.sendEmptyMessage(202);
							}else {
								handler.sendEmptyMessage(203);
							}
						}else {
							Message msg=new Message();
							msg.what=100;
							msg.obj=model;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	/**
	 * Position 0 starts the camera and position 1 the gallery. The dialog is cancelled after
	 * either tap.
	 */
	public void alertInit(){
		ListView listview=new ListView(context);
		listview.setBackgroundColor(Color.WHITE);
		listview.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[]{"拍照","相册选取"}));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				switch (position) {
				case 0:
					carmen();
					break;
				case 1:
					getSystemPhoto();
					break;
				default:
					break;
				}
				alert.cancel();
			}
		});
		// Built once here and shown again on each avatar click.
		alert=new AlertDialog.Builder(context).setTitle("更改用户头像").setView(listview).create();
	}
	
	/**
	 * Starts capture with request code 113 and no output URI.
	 */
	public void carmen(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
        startActivityForResult(intent, 113);
	}
	public void getSystemPhoto() {// 相册获取图片
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 114 leads to the crop step in onActivityResult.
		startActivityForResult(i, 114);
	}
	/**
	 * Created while the activity is constructed on the main thread, so messages from worker
	 * threads are handled on the UI thread.
	 */
	public Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				HttpResultModel model=(HttpResultModel) msg.obj;
				// Both branches show the response body after Alralin_CodeChange.unicodeToUtf8; a
				// 401 prefixes a re-login prompt.
				if (model.getResultCode()==401) {
					Toast.makeText(context, "登陆超时,请重新登陆!"+Alralin_CodeChange.unicodeToUtf8(model.getData()), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(context, "操作失败:"+Alralin_CodeChange.unicodeToUtf8(model.getData()), Toast.LENGTH_SHORT).show();
				}
				pd_1.cancel();
				break;
			case -1:
				Toast.makeText(context, "连接失败!", Toast.LENGTH_SHORT).show();
				pd_1.cancel();
				break;
			case 116://上传头像成功
				Toast.makeText(context, "头像上传成功!", Toast.LENGTH_SHORT).show();
				// msg.obj is the uploaded image URL. It is sent as logo_url to /users/{id}, and
				// the dialog stays up with a new message until 118, 100 or -1 arrives.
				JSONObject json=new JSONObject();
				try {
					json.put("logo_url", msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				UpUserInfo(json, HttpInfo.getNetinfo().getUrl()+"/users/"+userInfo.getId());
				pd_1.setMessage("正在更新用户信息...");
				break;
			case 117://上传头像失败
				Toast.makeText(context, "头像上传失败!", Toast.LENGTH_SHORT).show();
				pd_1.cancel();
				break;
			case 118://用户信息更新成功
				// Fetching /info again pulls the new logo_url, and the resulting message 200
				// redraws the icon.
				getHttpUserInfo(HttpInfo.getNetinfo().getUrl()+"/info");
				Toast.makeText(context, "用户信息更新成功!", Toast.LENGTH_SHORT).show();
				pd_1.cancel();
				break;
			case 200:
				// Draws every profile field from userInfo, which is filled either from the
				// application cache or by getJsonContent.
				imageLoader.displayImage(userInfo.getLogo_url(), img_icon, options);
				tv_address.setText(userInfo.getAddress());
				tv_email.setText(userInfo.getEmail());
				tv_name.setText(userInfo.getName());
				tv_nickname.setText(userInfo.getNickname());
				tv_phone.setText(userInfo.getPhone());
				tv_r_time.setText(userInfo.getR_time());
				if (userInfo.getPlatform1().equals("0")) {
					isChangeInfo=true;
				}
				break;
			case 201:
				// The body is parsed as an integer: 0 means the nickname is free and currentNick
				// is PUT with state 0, and any other value means it is taken.
				int code=Integer.parseInt(msg.obj.toString());
				if (code==0) {
					try {
						JSONObject params=new JSONObject();
						params.put("nickname", currentNick);
						changeNikename(0, HttpInfo.getNetinfo().getUrl()+"/nickname", params);
					} catch (JSONException e) {
						handler.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				}else {
					Toast.makeText(context, "该呢称已被注册！", Toast.LENGTH_SHORT).show();
					pd_1.cancel();
				}
				break;
			case 202:
				Toast.makeText(context, "呢称修改成功！", Toast.LENGTH_SHORT).show();
				// Fetches again so the nickname view shows the new value.
				getHttpUserInfo(HttpInfo.getNetinfo().getUrl()+"/info");
				pd_1.cancel();
				break;
			case 203:
				Toast.makeText(context, "密码修改成功！", Toast.LENGTH_SHORT).show();
				pd_1.cancel();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * A result code of 200 from LoginActivity triggers a profile fetch before any request-code
	 * handling. A null data intent stops here, which also ends the camera flow when the capture
	 * returns no data.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==200) {
			getHttpUserInfo(HttpInfo.getNetinfo().getUrl()+"/info");
		}
		if (data==null) 
			return;
		switch (requestCode) {
		// The file path is resolved from the DATA column only to log it; the crop intent is given
		// the original content URI.
		case 114:// 相册
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(selectedImage, 
					filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String filePath = cursor.getString(columnIndex);
			cursor.close();
			Log.i("相册取图", String.valueOf(filePath));
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setData(data.getData());
			intent.putExtra("crop", "true");
			// 2:2 gives a square crop box. The output is 80×80, and return-data makes the bitmap
			// come back in the "data" extra.
			intent.putExtra("aspectX",2); // 裁剪框比例
			intent.putExtra("aspectY",2);
			intent.putExtra("outputX", 80); // 输出图片大小
			intent.putExtra("outputY", 80);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 115);
			break;
		case 113:
			// After the camera returns with data, the gallery picker opens, and the crop step
			// follows from request 114.
			getSystemPhoto();
			break;
		case 115:// 裁剪完成
			if (data != null) {
				Bitmap photo = data.getParcelableExtra("data");
				// The file name is the current time in milliseconds; for example a value of 1234
				// is saved as 1234.jpg.
				saveMyBitmap(System.currentTimeMillis()+"",photo);
				Log.i("完成裁剪", "!!!!!!!!!!!!!!");
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Copies the bitmap at the same size, creates the directory if needed, and writes a JPEG at
	 * quality 100. It starts the upload only when a network is active; offline, the file stays
	 * saved and only a toast is shown.
	 */
	public void saveMyBitmap(String bitName, Bitmap mBitmap) {
		try {
			mBitmap=Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth(), mBitmap.getHeight(), true);
			File path = new File(ValuesData.CRAMEPATH_user);
			if (!path.exists()) {
				path.mkdirs();
			}
			File f = new File(ValuesData.CRAMEPATH_user + bitName + ".jpg");
			f.createNewFile();
			FileOutputStream fOut = null;
			fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			if (RequestByHttpPost.getActiveNetwork(context)==null) {
				Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
			}else {
				pd_1.setMessage("正在上传用户头像");
				pd_1.show();
				// Passes the bare name, without ".jpg", as the multipart filename, and the full
				// path for reading the bytes.
				new postPhont(bitName,ValuesData.CRAMEPATH_user+bitName+".jpg").start();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Worker thread that sends the saved avatar as a hand-built multipart/form-data POST.
	 */
	public class postPhont extends Thread {
		private String newName, uploadFile;

		public postPhont(String newName, String uploadFile) {
			this.newName = newName;
			this.uploadFile = uploadFile;
			Log.i("上传的图片信息", newName + "  " + uploadFile);
		}
		@Override
		public void run() {
			uploadFile();
		}

		/**
		 * The body has three parts: the PHPSESSID and wisehg_service text fields, then the file
		 * field "logo". Each part starts with "--*****\r\n", and the body ends with
		 * "--*****--\r\n".
		 */
		public void uploadFile() {
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			String ssid=HttpInfo.getNetinfo().getPHPSESSID();
			String wisehg_service=HttpInfo.getNetinfo().getWisehg_service();
			try {
				// This is a fixed upload endpoint, separate from HttpInfo's base URL. The connect
				// timeout is 6 seconds.
				URL url = new URL("http://files.example:12000/frontend_image/logo");
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setConnectTimeout(6000);
				con.setRequestMethod("POST");
				con.setRequestProperty("Connection", "Keep-Alive");//维持长连接
				con.setRequestProperty("Charset", "UTF-8");//接受字符类型
				con.setRequestProperty("Content-Type","multipart/form-data;boundary="+boundary);
				// writeBytes writes only the low byte of each char, so the header text and session
				// values go out as single bytes.
				DataOutputStream ds = new DataOutputStream(con.getOutputStream());
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition:form-data;name=\"PHPSESSID\""+end+end);//参数
				ds.writeBytes(ssid+end);//参数
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition:form-data;name=\"wisehg_service\""+end+end);//参数
				ds.writeBytes(wisehg_service+end);//参数
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition:form-data;name=\"logo\";"+ "filename=\""+ newName +"\"" + end);  
				ds.writeBytes(end);  
				/*上传文件   */  
				FileInputStream fStream = new FileInputStream(uploadFile);  
				/*设置每次写入1024bytes */  
				int bufferSize = 1024;  
				// The file is copied into the request in chunks of up to 1024 bytes.
				byte[] buffer = new byte[bufferSize];  
				int length = -1;  
				/*从文件读取数据至缓冲区 */  
				while((length = fStream.read(buffer)) != -1)  
				{  
				    /*将资料写入DataOutputStream中 */  
				    ds.write(buffer, 0, length);  
				}  
				Log.i("读取完毕**********", "发向服务端");  
				// The CRLF ends the file data before the closing boundary line.
				ds.writeBytes(end);    
				/* close streams */  
				ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
				fStream.close();  
				ds.flush();  
				ds.close();
			// Reading the response code completes the request. A 200 body is read byte by byte as
			// chars, its "url" field is posted as 116, and any other code or exception posts 117.
			int	res=con.getResponseCode();
				if (res == 200) {
					InputStream input = con.getInputStream();
					StringBuffer sb1 = new StringBuffer();
					int ss;
					while ((ss = input.read()) != -1) {
						sb1.append((char) ss);
					}
					String str = sb1.toString();
					Log.e("响应成功", "result : " + str);
					JSONObject jsonObject=new JSONObject(str);
					Message msg=new Message();
					msg.what=116;
					msg.obj=jsonObject.get("url").toString();
					handler.sendMessage(msg);
				}
				else {
					Message msg=new Message();
					msg.what=117;
					handler.sendMessage(msg);
				}

			} catch (Exception e) {
				Message msg=new Message();
				msg.what=117;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sends a PUT with no connectivity check first. A 200 posts 118, another code posts 100 with
	 * the model, and an exception posts -1.
	 */
	public void UpUserInfo(final JSONObject params,final String url){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpResultModel model=RequestByHttpPost.doPut(params, url);
					Log.i("用户信息更新原始结果：", model.getData());
					if (model.getResultCode()==200) {
						handler.sendEmptyMessage(118);
					}else {
						Message msg=new Message();
						msg.what=100;
						msg.obj=model;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
}
