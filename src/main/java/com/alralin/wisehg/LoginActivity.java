/*
 * Drives sign-in either with a phone number and password typed into two fields or through a
 * third-party platform authorization, and both paths post a JSON body to the server on a Login
 * worker thread. The worker reports back through handler, whose success branch saves the session
 * row and the credentials through the content resolver, starts a background fetch of the user
 * profile into the App object, and closes with result 200. Platform callbacks send codes 107 to
 * 111 through UIHandler to handleMessage, which only drives the progress dialog and toasts. Typing
 * a username looks up its saved password and fills the password field.
 */
package com.alralin.wisehg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wxhg.data.ValuesData;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.model.UserInfo;
import com.alralin.wxhg.single.App;
import com.alralin.wxhg.single.HttpInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements Handler.Callback,
		PlatformActionListener {
	private EditText edit_user, edit_pass;
	/**
	 * One spinner dialog shared by both sign-in paths; it cannot be dismissed by touch or back, so
	 * it stays until handler or handleMessage cancels it.
	 */
	private ProgressDialog pd_1;
	private Context context = this;
	private ContentResolver contentResolver;
	private App app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlogin);
		dataInit();
		viewInit();
	}

	public void dataInit() {
		contentResolver = this.getContentResolver();
		app = (App) this.getApplication();
	}

	public void viewInit() {
		pd_1 = new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在登陆...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
		this.findViewById(R.id.btn_Qq).setOnClickListener(btn_Click);
		this.findViewById(R.id.btn_Weibo).setOnClickListener(btn_Click);
		this.findViewById(R.id.login_content_btnback).setOnClickListener(
				btn_Click);
		this.findViewById(R.id.userlogin_register).setOnClickListener(
				btn_Click);
		this.findViewById(R.id.userlogin_login).setOnClickListener(btn_Click);
		edit_user = (EditText) this.findViewById(R.id.edit_login_user);
		edit_user.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Runs on every edit of the username field, so each keystroke queries the saved list;
			// a name with no stored row yields "" and clears the password field, e.g. deleting one
			// character from a saved username empties the password that had been filled.
			@Override
			public void afterTextChanged(Editable s) {
				edit_pass.setText(getPassword(s.toString()));
			}
		});
		// edit_pass is assigned after the watcher is attached; the watcher only reads it once the
		// user edits the field, by which time this line has run.
		edit_pass = (EditText) this.findViewById(R.id.edit_login_pass);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public View.OnClickListener btn_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_content_btnback:
				finish();
				overridePendingTransition(R.anim.activityanim3,R.anim.activityanim4);
				break;
			case R.id.btn_Qq:
				authorize(new QZone(context));
				break;
			case R.id.btn_Weibo:
				authorize(new SinaWeibo(context));
				break;
			case R.id.userlogin_login:
				// The keyboard and username cursor are hidden first, even when the check below
				// fails.
				deleFouc();
				// If either field is empty the tap does nothing more, with no message shown.
				if (!edit_user.getText().toString().equals("")
						&& !edit_pass.getText().toString().equals("")) {
					try {
						// Without an active network only a toast is shown and no request starts.
						if (RequestByHttpPost.getActiveNetwork(context) != null) {
							JSONObject params = new JSONObject();
							params.put("phone", edit_user.getText().toString());
							params.put("password", edit_pass.getText()
									.toString());
							params.put("remember", "30");
							// The dialog is shown after start(), but results reach handler through
							// the main thread's queue, so this show always runs before any result
							// can cancel it.
							new Login(params, HttpInfo.getNetinfo().getUrl()
									+ "/login").start();
							pd_1.setMessage("正在登陆...");
							pd_1.show();
						} else {
							Toast.makeText(context, "网络无法连接！",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.userlogin_register:
				Intent intent = new Intent(context, registerActivity.class);
				// onActivityResult reacts to result code 200 from this screen; it does not check
				// the request code.
				startActivityForResult(intent, 200);
				overridePendingTransition(R.anim.activityanim2,R.anim.activityanim1);
				break;
			}
		}
	};

	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}
		// An already valid platform with a stored user id skips the SDK round trip and calls
		// onComplete directly with action 8 and null data, so a saved authorization goes straight
		// to the server login.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (userId != null) {
				UIHandler.sendEmptyMessage(107, this);
				// 已授权的账号同样向服务器登陆
				onComplete(plat, 8, null);
				return;
			}
		}
		// Otherwise showUser asks the platform for the user, and the outcome arrives in
		// onComplete, onCancel or onError on this listener.
		pd_1.setMessage("获取第三方授权中...");
		pd_1.show();
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	/**
	 * Removes a stored platform account only when it is valid, so a later tap on that platform
	 * asks for authorization again.
	 */
	private void authorizeCancel(Platform plat) {
		if (plat == null) {
			return;
		}
		if (plat.isValid()) {
			plat.removeAccount();
			Toast.makeText(context, plat.getName() + "已注销!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void login(String plat, String userId,
			HashMap<String, Object> userInfo) {
		// Code 108 carries the platform name, which handleMessage formats into the
		// R.string.logining toast.
		Message msg = new Message();
		msg.what = 108;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	// 8：获取用户信息的操作
	public void onCancel(Platform plat, int action) {
		if (action == 8) {
			UIHandler.sendEmptyMessage(109, this);
		}
	}

	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only action 8 is handled: 111 shows the dialog, 108 the platform toast, then the stored
		// user id, token and numeric platform id go to /third_party_login through the same Login
		// thread and handler as the password path.
		if (action == 8) {
			UIHandler.sendEmptyMessage(111, this);
			login(platform.getName(), platform.getDb().getUserId(), res);
			JSONObject json = new JSONObject();
			try {
				json.put("openid", platform.getDb().getUserId());
				json.put("token", platform.getDb().getToken());
				json.put("platform1", platform.getId() + "");
				json.put("remember", "30");
				new Login(json, HttpInfo.getNetinfo().getUrl()
						+ "/third_party_login").start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void onError(Platform plat, int action, Throwable t) {
		if (action == 8) {
			Toast.makeText(context, "第三方授权失败!", Toast.LENGTH_SHORT).show();
			UIHandler.sendEmptyMessage(110, this);
		}
		t.printStackTrace();
	}

	/**
	 * Handles only the UIHandler codes 107 to 111 from the platform callbacks; the server codes
	 * 200, 112 and -1 go to the separate handler field. Returns false for every code.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 107: {// 已有用户ID
			Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case 108: {// 登录信息
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
			break;
		case 109: {// 取消登陆
			pd_1.cancel();
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case 110: {// 登陆错误
			pd_1.cancel();
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case 111: {// 授权完成
			pd_1.setMessage("正在登陆...");
			pd_1.show();
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activityanim3,R.anim.activityanim4);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A register screen that ends with result 200 closes this screen too and passes 200 on,
		// the same result a successful login sets.
		if (resultCode == 200) {
			setResult(200);
			finish();
			overridePendingTransition(R.anim.activityanim3,R.anim.activityanim4);
		}
	}

	// 保存登录信息
	public void savaInfo() {
		// Keeps a single session row with _id 1: the cursor only tells whether that row exists,
		// then it is updated or a new row is inserted with the session id, service value and
		// username.
		Cursor cur = contentResolver.query(ValuesData.CONTENT_URI,
				new String[] { "_id" }, "_id=?",
				new String[] { "1" }, null);
		ContentValues values = new ContentValues();
		values.put("phpsessid", HttpInfo.getNetinfo().getPHPSESSID());
		values.put("wisehg_service", HttpInfo.getNetinfo()
				.getWisehg_service());
		values.put("username", edit_user.getText().toString());
		if (cur.getCount() > 0) {
			contentResolver.update(ValuesData.CONTENT_URI, values, "_id=?",
					new String[] { "1" });
		} else {
			contentResolver.insert(ValuesData.CONTENT_URI, values);
		}
		cur.close();
	}

	// 保存用户登陆功能记录
	public void savaUserList(String username, String password) {
		// Keyed by username: an existing username has its password replaced, a new one gets a row
		// added.
		Cursor cursor = contentResolver.query(ValuesData.USERLIST,
				new String[] { "username" }, "username=?",
				new String[] { username }, null);
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("password", password);
		if (cursor.getCount() > 0) {
			contentResolver.update(ValuesData.USERLIST, values, "username=?",
					new String[] { username });

		} else {
			contentResolver.insert(ValuesData.USERLIST, values);
		}

		cursor.close();
	}

	// 获取对应用户密码
	public String getPassword(String username) {
		String str = "";

		// Returns "" when no row matches; with several matching rows the first one the provider
		// returns is used.
		Cursor cursor = contentResolver.query(ValuesData.USERLIST,
				new String[] { "password" }, "username=?",
				new String[] { username }, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			str = cursor.getString(0);
		}
		cursor.close();
		return str;
	}

	// 删除用户登陆信息
	public void deleteUser(String username) {
		contentResolver.delete(ValuesData.USERLIST, "username=?",
				new String[] { username });
	}

	// 控件失去焦点
	public void deleFouc() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		edit_user.setCursorVisible(false);
		imm.hideSoftInputFromWindow(edit_user.getWindowToken(), 0);
	}

	/**
	 * Posts one JSON body and turns the outcome into a single handler message: 200 when the
	 * response code is 200, 112 carrying the HttpResultModel otherwise, and -1 for any exception,
	 * including a null model.
	 */
	public class Login extends Thread {
		private String url;
		private JSONObject params;

		public Login(JSONObject params, String url) {
			this.url = url;
			this.params = params;
		}

		@Override
		public void run() {
			try {
				HttpResultModel model = RequestByHttpPost.doPost(params, url);
				if (model.getResultCode() == 200) {
					Message msg = new Message();
					msg.what = 200;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 112;
					msg.obj = model;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
			}
		}
	};

	/**
	 * Created as an activity field, so it posts onto the main thread's looper and may touch views;
	 * every branch, and any unlisted code, ends by cancelling the dialog.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				Toast.makeText(context, "登陆成功！", Toast.LENGTH_SHORT).show();
				// savaInfo and savaUserList read the session and the fields before finish(); the
				// profile fetch runs on its own thread and writes into App rather than into views.
				savaInfo();
				savaUserList(edit_user.getText().toString(), edit_pass.getText()
						.toString());
				getHttpUserInfo(HttpInfo.getNetinfo().getUrl() + "/info");
				setResult(200);
				finish();
				overridePendingTransition(R.anim.activityanim3,R.anim.activityanim4);
				break;
			case 112:
				HttpResultModel model = (HttpResultModel) msg.obj;
				// Both platform authorizations are removed after any rejected request, including a
				// rejected password login, so the next platform tap authorizes afresh.
				authorizeCancel(new QZone(context));
				authorizeCancel(new SinaWeibo(context));
				Toast.makeText(context,
						"操作失败:" + Alralin_CodeChange.unicodeToUtf8(model.getData()),
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(context, "连接失败!", Toast.LENGTH_SHORT).show();
				break;
			}
			pd_1.cancel();
		};
	};

	/**
	 * The profile updates only on a 200 response; any other code leaves the App's current user
	 * info as it was, while an exception clears it.
	 */
	public void getHttpUserInfo(final String url) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					HttpResultModel model = RequestByHttpPost.doGet(url);
					if (model.getResultCode() == 200) {
						getJsonContent(model.getData());
					}
				} catch (Exception e) {
					app.setUserInfo(null);
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * All ten keys must be present, since getString throws otherwise, and any missing one leaves
	 * the App user info null rather than partly filled.
	 */
	public void getJsonContent(String JsonStr) {
		try {
			JSONObject json = new JSONObject(JsonStr);
			UserInfo userInfo = new UserInfo();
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
		} catch (JSONException e) { 
			e.printStackTrace();
			app.setUserInfo(null);
		}
	}
}
