/*
 * Lets the user send feedback text and a phone number to the server and reports the outcome.
 * Tapping send hides the keyboard, checks that both fields are filled and that a network is
 * active, then starts a FeedBack thread that posts the two values as JSON. The thread reports to
 * the main-thread handler with code 200 for success, 100 for any other result code with the
 * HttpResultModel attached, or -1 for an exception. The handler shows a toast, clears both fields
 * on success, and then dismisses the blocking progress dialog shown when the request began.
 */
package com.alralin.wisehg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {
	// 定义全局变量（doamin）
	private Context context = FeedbackActivity.this;
	private EditText edit_content;
	private EditText edit_phone;
	/**
	 * Spinner dialog shown while a post is in flight; neither back nor a touch outside dismisses
	 * it, so only the handler's cancel closes it.
	 */
	private ProgressDialog pd_1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		dataInit();
		viewInit();
	}

	// dataInit,for init the data
	public void dataInit() {

	}

	// viewInit,for init the view
	public void viewInit() {
		pd_1 = new ProgressDialog(context); 
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在提交反馈...");
		pd_1.setCanceledOnTouchOutside(false);//点击其他区域不消失
		pd_1.setCancelable(false);//点击返回不消失
		pd_1.setIndeterminate(true);
		// 返回键监听
		findViewById(R.id.feedback_content_btnback).setOnClickListener(btn_Click);
		findViewById(R.id.feedback_content_send).setOnClickListener(btn_Click);
		edit_content = (EditText) findViewById(R.id.feedback_content_text);
		edit_phone = (EditText) findViewById(R.id.feedback_content_phone);
	};

	// 处理请求结果
	public Handler handler = new Handler() {
		// Runs on the main thread, because the Handler is built in a field initializer while the
		// activity is constructed there; the worker must go through it rather than touch views
		// itself.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case -1:
					Toast.makeText(context, "连接失败!", Toast.LENGTH_SHORT).show();
					break;
				case 100:
					HttpResultModel hrs = (HttpResultModel) msg.obj;
					// A 401 gets a login prompt; any other non-200 code shows the response body
					// after Alralin_CodeChange.unicodeToUtf8.
					if (hrs.getResultCode() == 401)
						Toast.makeText(context, "请先登陆!", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(context, "操作失败:" + Alralin_CodeChange.unicodeToUtf8(hrs.getData()), Toast.LENGTH_SHORT).show();
					break;
				case 200:
					edit_content.setText("");
					edit_phone.setText("");
					Toast.makeText(context, "提交成功！", Toast.LENGTH_SHORT).show();
					break;
			}
			// Runs after every code, including unmatched ones, so the dialog closes on success and
			// failure alike.
			pd_1.cancel();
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

	// 按钮事件集合
	public View.OnClickListener btn_Click = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
				case R.id.feedback_content_btnback:
					finish();
					overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
					break;
				case R.id.feedback_content_send:
					// The keyboard is hidden first, even when validation below then stops the
					// send.
					deleFouc();
					// Only empty text is rejected; a field holding just spaces passes.
					if (edit_content.getText().toString().equals("") || edit_phone.getText().toString().equals("")) {
						Toast.makeText(context, "请填写内容和手机号再提交！", Toast.LENGTH_SHORT).show();
						break;
					}
					// A null active network stops here, without starting a thread or showing the
					// dialog.
					if (RequestByHttpPost.getActiveNetwork(context) == null) {
						Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
						break;
					}
					try {
						JSONObject json = new JSONObject();
						json.put("content", edit_content.getText().toString());
						json.put("phone", edit_phone.getText().toString());
						// Posts to the HttpInfo base URL plus "/feedbacks" with a body such as
						// {"content":"text","phone":"123"}.
						new FeedBack(HttpInfo.getNetinfo().getUrl() + "/feedbacks", json).start();
						// Showing the dialog after start() still works: the handler's cancel runs
						// on this same main thread and cannot run until this click handler
						// returns.
						pd_1.show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

	/**
	 * Worker that performs one blocking POST off the main thread with the URL and body given at
	 * construction, and reports only through handler messages.
	 */
	public class FeedBack extends Thread {
		private String url;
		private JSONObject json;

		public FeedBack(String url, JSONObject json) {
			this.url = url;
			this.json = json;
		}

		public void run() {
			try {
				HttpResultModel hrs = RequestByHttpPost.doPost(json, url);
				// Only result code 200 counts as success; any other code passes the whole result
				// on so the handler can show its body.
				if (hrs.getResultCode() == 200) {
					FeedbackActivity.this.handler.sendEmptyMessage(200);
				}
				else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = hrs;
					FeedbackActivity.this.handler.sendMessage(msg);
				}
			}
			catch (Exception e) {
				// Any exception from the post becomes code -1, which the handler shows as a
				// connection failure.
				FeedbackActivity.this.handler.sendEmptyMessage(-1);
			}
		};
	}

	// 删除焦点事件
	public void deleFouc() {
		// Hides the content field's cursor and asks the input method to close the soft keyboard
		// for this window's token; the phone field's cursor is left as it is.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		edit_content.setCursorVisible(false);
		imm.hideSoftInputFromWindow(edit_content.getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key does what the on-screen back button does, finishing with the same
		// animation pair, and returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
