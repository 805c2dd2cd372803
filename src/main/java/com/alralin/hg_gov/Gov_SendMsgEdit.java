/*
 * Shows a form that sends a titled message to another user, who is found by nickname. OK runs
 * local checks, then the GetUid thread looks up the recipient's id. Handler code 200 parses that
 * id and calls sendTie, which starts SendTie to post to /gov_msgs, and code 201 clears the form.
 * Both requests run on threads and report back only as handler codes (-1 exception, 100 lookup
 * failed, 101 send rejected, 200 lookup result, 201 sent), so the send can only start after a
 * successful lookup. pd_1 cannot be cancelled by the user and stays up from OK until a handler
 * branch cancels it.
 */
package com.alralin.hg_gov;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.LoginActivity;
import com.alralin.wisehg.R;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地便民消息发送页
 */
public class Gov_SendMsgEdit extends Activity {
	Context context = this;
	private EditText edit_title, edit_content, edit_nickname;
	private ProgressDialog pd_1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gov_sendmsg_edittext);
		dataInit();
		viewInit();
	}

	public void dataInit() {
		// Only builds the dialog; it is shown when OK passes the checks.
		pd_1 = new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在发送消息...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
	}

	public void viewInit() {
		findViewById(R.id.gov_sendmsg_btnback).setOnClickListener(onClick);
		findViewById(R.id.gov_sendmsg_btnok).setOnClickListener(onClick);
		edit_title = (EditText) findViewById(R.id.Gov_sendmsg_editTitle);
		edit_content = (EditText) findViewById(R.id.Gov_sendmsg_editcontent);
		edit_nickname = (EditText) findViewById(R.id.Gov_sendmsg_editnickname);

	}

	public View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gov_sendmsg_btnback:
				Gov_SendMsgEdit.this.finish();
				Gov_SendMsgEdit.this.overridePendingTransition(
						R.anim.activityanim3, R.anim.activityanim4);
				break;

			case R.id.gov_sendmsg_btnok:
				deleFouc();
				// The checks run in order and the first failure shows its toast and sends nothing.
				// For example, nickname "abc" passes the empty check but fails the length check.
				// No field is trimmed, so spaces count as content.
				if (edit_nickname.getText().toString().equals("")) {
					Toast.makeText(context, "请填写收件人呢称!", Toast.LENGTH_SHORT)
							.show();
				} else if (edit_title.getText().toString().equals("")) {
					Toast.makeText(context, "请填消息标题!", Toast.LENGTH_SHORT).show();
				} else if (edit_content.getText().toString().equals("")) {
					Toast.makeText(context, "请填写消息内容!", Toast.LENGTH_SHORT)
							.show();
				}else if(edit_nickname.getText().toString().length()<4)
				{
					Toast.makeText(context, "请输入4位以上呢称!", Toast.LENGTH_SHORT)
					.show();
				}

				else {
					// Only the nickname is read now; title and content are read later in handler
					// case 200.
					new GetUid(edit_nickname.getText().toString()).start();
					pd_1.show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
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

	// 删除输入框焦点，并隐藏软键盘
	public void deleFouc() {
		// Uses the nickname field's window token, which is enough to hide the keyboard for the
		// whole window.
		InputMethodManager InM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		edit_nickname.setCursorVisible(false);
		InM.hideSoftInputFromWindow(edit_nickname.getWindowToken(), 0);
	}

	/**
	 * Created on the main thread, so UI and dialog changes from both worker threads happen there.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(context, "发送失败!", Toast.LENGTH_SHORT).show();
				pd_1.cancel();
				break;
			case 100:
				// 查询收件人失败，关闭不可取消的进度框
				pd_1.cancel();
				break;
			case 101:
				HttpResultModel resultmsg = (HttpResultModel) msg.obj;
				if (resultmsg.getResultCode() == 401) {
					Toast.makeText(context, "请先登陆!", Toast.LENGTH_SHORT).show();
					Intent intentLogin = new Intent(context,
							LoginActivity.class);
					startActivity(intentLogin);
				} else {
					Toast.makeText(
							context,
							"发送失败:"
									+ Alralin_CodeChange.unicodeToUtf8(resultmsg
											.getData()), Toast.LENGTH_SHORT)
							.show();
				}
				pd_1.cancel();
				break;
			case 200:
				String strJson = Alralin_CodeChange.unicodeToUtf8(msg.obj
						.toString());
				// The decoded text is used only to detect an empty object, which means no user has
				// that nickname; parsing below uses the raw data.
				if (strJson.equals("{}")) {
					Toast.makeText(context, "该用户名不存在!", Toast.LENGTH_SHORT)
							.show();
					pd_1.cancel();
				} else {
					try {
						JSONObject jsRes = new JSONObject(msg.obj.toString());
						// A reply without "id" throws and falls through to -1.
						String str_uid = jsRes.getString("id");
						sendTie("0", edit_title.getText().toString(), str_uid,
								edit_content.getText().toString());

					} catch (JSONException e) {
						handler.sendEmptyMessage(-1);
						e.printStackTrace();
					}

				}
				break;
			case 201:

				Toast.makeText(context, "消息发送成功!", Toast.LENGTH_SHORT).show();
				// Fields are cleared only after the server accepts the message, so a failure keeps
				// the user's input.
				edit_content.setText("");
				edit_nickname.setText("");
				edit_title.setText("");
				pd_1.cancel();
				break;
			}
		}

	};

	/**
	 * Called on the main thread from handler case 200; it only builds the JSON and starts SendTie.
	 */
	public void sendTie(String msg_type, String title, String du_id,
			String content) {
		try {
			JSONObject json = new JSONObject();
			// 参数msg_type未使用，固定提交"1"
			json.put("msg_type", "1");
			json.put("name", title);
			json.put("du_id", du_id);
			json.put("content", content);
			new SendTie(json, HttpInfo.getNetinfo().getUrl() + "/gov_msgs")
					.start();
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}

	}

	public class GetUid extends Thread {
		public String nickName;

		public GetUid(String nickName) {
			this.nickName = nickName;
		}

		@Override
		public void run() {

			try {

				// The nickname is URL-encoded as UTF-8, so for example a space becomes "+" in the
				// path.
				HttpResultModel resultmsg = RequestByHttpPost.doGet(HttpInfo
						.getNetinfo().getUrl()
						+ "/oinfo/"
						+ URLEncoder.encode(nickName, "utf-8") + "?fields=" + "id");
				// Any non-200 lookup posts 100, which closes the dialog without a toast.
				if (resultmsg.getResultCode() == 200) {
					Message msg_temp = new Message();
					msg_temp.what = 200;
					msg_temp.obj = resultmsg.getData();
					handler.sendMessage(msg_temp);
				} else {
					handler.sendEmptyMessage(100);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
				e.printStackTrace();
			}

		}

	}

	// 发送帖子的线程
		public class SendTie extends Thread {
			private JSONObject jsons;
			private String url;

			public SendTie(JSONObject jsons, String url) {
				this.jsons = jsons;
				this.url = url;
			}

			@Override
			public void run() {
				try {
					HttpResultModel resultmsg = RequestByHttpPost.doPost(jsons, url);
					// Status 200 becomes code 201; any other status is passed on as 101 so the
					// handler can check for 401.
					if (resultmsg.getResultCode() == 200) {
						
						handler.sendEmptyMessage(201);
					} else {
						Message msg_temp = new Message();
						msg_temp.what = 101;
						msg_temp.obj = resultmsg;
						handler.sendMessage(msg_temp);
					}

				} catch (Exception e) {

					e.printStackTrace();

					handler.sendEmptyMessage(-1);

				}

			}

		}
}
