/*
 * The registration screen validates four fields locally, then chains three background requests
 * whose results return through handler as message codes. A GET checks the phone (reply 201), a
 * second GET checks the nickname (reply 202), then a POST registers (success 200). A non-200 reply
 * becomes 101 for the checks or 100 for the POST, and an exception becomes -1. On success the
 * screen clears the app's user info, stores the session id and phone into row _id=1 of ValuesData,
 * sets result 200 and closes.
 */
package com.alralin.wisehg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wxhg.data.ValuesData;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.App;
import com.alralin.wxhg.single.HttpInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class registerActivity extends Activity {
	private Context context=this;
	private App app;
	private EditText edit_user;
	private EditText edit_pass1;
	private EditText edit_pass2;
	private EditText edit_name;
	/**
	 * Cannot be dismissed by Back or an outside touch, so only the handler's branches that call
	 * cancel close it.
	 */
	private ProgressDialog pd_1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userregister);
		viewInit();
	}

	public void viewInit(){
		app=(App)this.getApplication();
		
		pd_1 = new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在注册...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
		
		edit_user=(EditText)findViewById(R.id.edit_username);
		edit_pass1=(EditText)findViewById(R.id.edit_password1);
		edit_pass2=(EditText)findViewById(R.id.edit_password2);
		edit_name=(EditText)findViewById(R.id.edit_name);
		//返回 
		findViewById(R.id.register_content_btnback).setOnClickListener(btn_Click);
		//注册
		findViewById(R.id.btn_register_ok).setOnClickListener(btn_Click);
	}
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
	
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//KeyEvent.KEYCODE_BACK表示手机的back键
			finish();
			overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//监听
	public View.OnClickListener btn_Click = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
				switch (v.getId()) {
					case R.id.register_content_btnback://返回键
						finish();
						registerActivity.this.overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
						break;
					case R.id.btn_register_ok: // 注册
						//收起软件盘
						deleFouc();
						// The checks run in order: any empty field, then password lengths,
						// nickname length, password match, and finally network. For example,
						// passwords "abc123"/"abc124" with nickname "abcd" pass the length checks
						// and stop at the mismatch.
						if(edit_name.getText().toString().equals("")||
								edit_pass1.getText().toString().equals("")||
								edit_pass2.getText().toString().equals("")||
								edit_user.getText().toString().equals("")){
							Toast.makeText(context,"请完善注册信息！", Toast.LENGTH_SHORT).show();
						}else{
							if(edit_pass1.getText().toString().length()<6||
									edit_pass2.getText().toString().length()<6){
								Toast.makeText(context,"请输入6位或以上密码！", Toast.LENGTH_SHORT).show();
							}else{
								// A nickname of 4 characters passes; one of 3 is rejected.
								if (edit_name.getText().toString().length()<4) {
									Toast.makeText(context, "请输入4位以上呢称！", Toast.LENGTH_SHORT).show();
								}else{
									if(!edit_pass1.getText().toString().equals(edit_pass2.getText().toString())){
										Toast.makeText(context, "两次密码不一致！", Toast.LENGTH_SHORT).show();
									}else{
										if(RequestByHttpPost.getActiveNetwork(context)==null){
											//无网错误提示
											Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
										}else{
											// State 0 asks whether the phone exists, and the reply
											// arrives as 201. The handler runs on the main thread
											// after this click returns, so the dialog is shown
											// before any branch can cancel it.
											new IsuserEsit(HttpInfo.getNetinfo().getUrl()+"/existence?field=phone&value="+edit_user.getText().toString(),0).start();
											pd_1.show();
										}
									}
								}
							}
						}
					break;
					default:
					break;
				}
			}
	};
	
	//Handler
	public Handler handler=new Handler(){
	  // Runs on the main thread that created the handler, so it can touch views and the dialog the
	  // worker threads cannot.
	  public void handleMessage(Message msg){
		  super.handleMessage(msg);
		  switch(msg.what){
			case -1:
				Toast.makeText(context, "连接失败!", Toast.LENGTH_SHORT).show();
				pd_1.cancel();
			break;
			case 100://失败返回消息
				pd_1.cancel();
				HttpResultModel JsonData=(HttpResultModel)msg.obj;
	  			Toast.makeText(context, "操作失败:"+	
	  				Alralin_CodeChange.unicodeToUtf8(JsonData.getData()), Toast.LENGTH_SHORT).show();
  			break;
			case 101://失败返回消息
				pd_1.cancel();
				HttpResultModel JsonData1=(HttpResultModel)msg.obj;
	  			Toast.makeText(context, "操作失败:"+	
	  					JsonData1.getResultCode()+Alralin_CodeChange.unicodeToUtf8(JsonData1.getData()), Toast.LENGTH_SHORT).show();
  			break;
			case 200:
				pd_1.cancel();
				Toast.makeText(context, "注册成功！", Toast.LENGTH_SHORT).show();
				// savaInfo stores whatever session id HttpInfo.getNetinfo() holds at this point,
				// together with the phone that was typed.
				app.setUserInfo(null);//更新数据
				savaInfo();
				setResult(200);
				finish();
				overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
			break;
			case 201:
				// The reply body must be an integer string. 0 means the phone is free, and any
				// other number is treated as already registered.
				int error = Integer.parseInt(msg.obj.toString());
				if(error==0){
					// State 1 asks whether the nickname already exists; the reply comes back as
					// message 202.
					new IsuserEsit(HttpInfo.getNetinfo().getUrl()+"/existence?field=nickname&value="+Uri.encode(edit_name.getText().toString()),1).start();
				}else{
					Toast.makeText(context, "该账号已被注册！", Toast.LENGTH_SHORT).show();
					pd_1.cancel();
				}
				break;
			case 202:
				int nickeror= Integer.parseInt(msg.obj.toString());
				if(nickeror==0){
					try {
						// The password comes from the second field, which validation has already
						// made equal to the first. The dialog stays open until Register reports
						// back.
						JSONObject params = new JSONObject();
						params.put("phone", edit_user.getText().toString());
						params.put("password", edit_pass2.getText().toString());
						params.put("nickname", edit_name.getText().toString());
						params.put("remember","7");
						new Register(params,HttpInfo.getNetinfo().getUrl()+"/register").start();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(context, "该呢称已被注册！", Toast.LENGTH_SHORT).show();
					pd_1.cancel();
				}
				break;
	  		}
		  }
		};
	
	/**
	 *查询账号是否已存在
	 *
	 */
	public class IsuserEsit extends Thread{
		  private String url;
		  private int state;
		  public IsuserEsit(String url,int state){
			  this.url=url;
			  this.state=state;
		  }
		  @Override
		  public void run() {
			  // state selects the success code (0 gives 201, anything else gives 202). A non-200
			  // result sends the whole model as 101, and any exception sends -1.
			  try {
				 HttpResultModel Data = RequestByHttpPost.doGet(url);
				 if(state==0){
					 if (Data.getResultCode() == 200) {
						 Message msg = new Message();
						 msg.what = 201;
						 msg.obj = Data.getData();
						 handler.sendMessage(msg);
					 } else {
						 Message msg = new Message();
						 msg.what = 101;
						 msg.obj = Data;
						 handler.sendMessage(msg);
					 }
				 }else{
					 if (Data.getResultCode() == 200) {
						 Message msg = new Message();
						 msg.what = 202;
						 msg.obj = Data.getData();
						 handler.sendMessage(msg);
					 } else {
						 Message msg = new Message();
						 msg.what = 101;
						 msg.obj = Data;
						 handler.sendMessage(msg);
					 }
				 }
				  
			  } catch (Exception e) {
			      handler.sendEmptyMessage(-1);
			   }
		    }
		}
	
	//注册请求	
	public class Register extends Thread{
		private String url;
		private JSONObject params;
		public Register(JSONObject params,String url){
			this.url=url;
			this.params=params;
		}
		@Override
	    public void run() {
	            try {
	            	// Success sends an empty 200; any other result code sends the model as 100 so
	            	// the handler can show its data.
	            	HttpResultModel Data = RequestByHttpPost.doPost(params,url);
	              		if (Data.getResultCode() == 200) {
	              			handler.sendEmptyMessage(200);
						} else {
		                	Message msg = new Message();
		              		msg.what=100;
		              		msg.obj=Data;
		                 	handler.sendMessage(msg);
						}
	            } catch (Exception e) {
	            	handler.sendEmptyMessage(-1);
	            }
	        }
		}
	/**
	 * Row 1 is queried only to decide between update and insert. Either way, phpsessid and
	 * username are the columns written.
	 */
	public void savaInfo(){
		Cursor cur =  getContentResolver().query(ValuesData.CONTENT_URI,                                  
										  new String[] { 
										  "_id"
									       },                                        
										  "_id=?",
									       new String[] {
									         "1"}, 
										              null);
		ContentValues values=new ContentValues();
        values.put("phpsessid", HttpInfo.getNetinfo().getPHPSESSID());
        values.put("username", edit_user.getText().toString());
        if(cur.getCount()>0){
        	getContentResolver().update(ValuesData.CONTENT_URI,
        			values,"_id=?",new String[]{"1"});
        }else{
        	getContentResolver().insert(ValuesData.CONTENT_URI,values);
        }   
		cur.close();
	}
	
	//收起软件盘
	public void deleFouc(){
		InputMethodManager imm; 
		// The keyboard is hidden using edit_user's window token; all four fields share this
		// activity's window, so one token serves for all of them.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		edit_user.setCursorVisible(false);
		imm.hideSoftInputFromWindow(edit_user.getWindowToken(), 0);
	}
}
