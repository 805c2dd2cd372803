/*
 * Shows one help entry, a question and its answer, for the id passed in the "num" extra. onCreate
 * reads that id, builds the views and dialog, and if a network is active starts a HelpContent
 * thread that GETs the HttpInfo base URL plus "/uhelps/" and the id. getJson, on that worker
 * thread, stores the "content" and "question" strings in fields and then sends code 200, and the
 * main-thread handler copies them into the two TextViews. Codes 100 and -1 report server errors
 * and connection or parse failures, and each message closes the dialog.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpContentActivity extends Activity {
	//定义全局变量（doamin）
    private Context context = HelpContentActivity.this;
    /**
     * Entry id from the starting intent, placed straight into the request path; the caller must
     * supply the "num" extra.
     */
    private String contentID = "";
    private TextView tv_question;
    private TextView tv_content;
    private ProgressDialog pd_1;
    
    /**
     * Written by the worker in getJson and read by the handler only after the code 200 message
     * that follows the writes.
     */
    private String str_question = "";
    private String str_content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpcontent);
        dataInit();
        viewInit();
        // Without an active network only a toast is shown and both text views stay unchanged.
        if (RequestByHttpPost.getActiveNetwork(context) == null)
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		else {
			new HelpContent(HttpInfo.getNetinfo().getUrl() + "/uhelps/" + contentID).start();
			pd_1.show();
		}
    }
    
   //dataInit,for init the data
    public void dataInit(){
    	contentID = getIntent().getStringExtra("num");
    }
    
    //viewInit,for init the view
    public void viewInit(){
    	pd_1 = new ProgressDialog(context); 
    	pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	pd_1.setMessage("正在获取帮助详情...");
    	pd_1.setCanceledOnTouchOutside(false);//点击其他区域不消失
    	pd_1.setCancelable(false);//点击返回不消失
    	pd_1.setIndeterminate(true);
    	//返回键监听
    	findViewById(R.id.helpcontent_content_btnback).setOnClickListener(btn_Click);
		tv_question = (TextView) findViewById(R.id.text_helpcontentquestion);
		tv_content = (TextView) findViewById(R.id.text_helpcontentcontent);
    };
    
    //处理请求结果
    public Handler handler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		super.handleMessage(msg);
    		switch (msg.what) {
			case -1:
				Toast.makeText(context, "连接失败!", Toast.LENGTH_SHORT).show();
				break;
			case 100:
				HttpResultModel hrs = (HttpResultModel) msg.obj;
				Toast.makeText(context, "操作失败:" + Alralin_CodeChange.unicodeToUtf8(hrs.getData()), Toast.LENGTH_SHORT).show();
				break;
			case 200:
				// Four leading spaces indent the answer's first line; the question is shown as
				// received.
				tv_content.setText("    " + str_content);
				tv_question.setText(str_question);
				break;
			}
    		// Runs for every code, so the dialog closes whether or not the entry loaded.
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
    
    
    //按钮事件集合
    public View.OnClickListener btn_Click = new View.OnClickListener()
    {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId())
			{
		        case R.id.helpcontent_content_btnback:
		        	finish();
		            overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
		            break;
			}
		}
    };
   

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The hardware back key finishes like the on-screen back button and consumes the event.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
       		overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
       		return true;
    	}
		return super.onKeyDown(keyCode, event);
    }
    
    //加载json数据
    public void getJson(String strJson){
    	JSONObject jsons;
		try {
			jsons = new JSONObject(strJson);
			// A missing "content" or "question" key throws, so the handler shows the
			// connection-failure toast and the views stay unchanged.
			str_content  = jsons.getString("content");
			str_question = jsons.getString("question");
			// Sent only after both fields are set, so the handler never shows one new and one
			// stale value.
			handler.sendEmptyMessage(200);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
    }

	//get请求线程
	   public class HelpContent extends Thread {
		   private String url;
		   public HelpContent(String url) {
			   this.url = url;
		   }
		   public void run() {
			   try {
				   // Blocking GET on this worker thread; a 200 result is parsed here before the
				   // handler is told.
				   HttpResultModel hrs = RequestByHttpPost.doGet(url);
				   if (hrs.getResultCode() == 200) {
					   getJson(hrs.getData());
				   } else {
					   Message msg = new Message();
					   msg.what = 100;
					   msg.obj = hrs;
					   handler.sendMessage(msg);
				   }
			   } catch (Exception e) {
				   // Any other exception, from the GET or from parsing outside the JSONException
				   // catch, becomes code -1.
				   handler.sendEmptyMessage(-1);
			   }
		   };
	   }
}
