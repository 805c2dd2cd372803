/*
 * Lists the help questions in one category and opens HelpContentActivity for the one tapped. The
 * category id arrives as the "num" extra and is sent as t_id, with page and per_page, in a GET run
 * by a Helplist thread. getJson parses the returned array on that thread into parallel question
 * and id lists and passes them to the main-thread handler, which appends them to the adapter's
 * data and refreshes the list. Codes 100 and -1 report server errors and connection or parse
 * failures, and every message closes the progress dialog. It reuses the help layout and its view
 * ids.
 */
package com.alralin.wisehg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpListActivity extends Activity {
	//定义全局变量（doamin）
    private Context context = HelpListActivity.this;
    /**
     * Category id from the starting intent, placed into the query as given.
     */
    private String t_id = "";
    private ListView help_listview;
    private ProgressDialog pd_1;
    /**
     * Question labels read directly by the adapter, so they change only on the main thread and are
     * followed by notifyDataSetChanged.
     */
    private ArrayList<String> strList;
    /**
     * Entry ids kept parallel to strList: index i of each comes from the same JSON element.
     */
    private ArrayList<String> numList;
    private ArrayAdapter<String> adapter;
    /**
     * Page number sent in the query; it starts at 1 and goes up by one after each non-empty page.
     */
    private int page = 1;
    private int per_page = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        dataInit();
        viewInit();
        if (RequestByHttpPost.getActiveNetwork(context) == null)
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		else {
			// E.g. with t_id "3", page 1 and per_page 10, the URL ends in
			// "/uhelps?t_id=3&page=1&per_page=10".
			new Helplist(HttpInfo.getNetinfo().getUrl() + "/uhelps?t_id=" + t_id + "&page=" + page + "&per_page=" + per_page).start();
			pd_1.show();
		}
    }
    
   //dataInit,for init the data
    public void dataInit(){
    	// The id must be read here, before the request in onCreate, which is why dataInit runs
    	// first.
    	t_id = getIntent().getStringExtra("num");
    	strList = new ArrayList<String>();
    	numList = new ArrayList<String>();
    	adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, strList); 
    }
    
    //viewInit,for init the view
    public void viewInit(){
    	pd_1 = new ProgressDialog(context); 
    	pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	pd_1.setMessage("正在获取帮助列表...");
    	pd_1.setCanceledOnTouchOutside(false);//点击其他区域不消失
    	pd_1.setCancelable(false);//点击返回不消失
    	pd_1.setIndeterminate(true);
    	//返回键监听
    	findViewById(R.id.help_content_btnback).setOnClickListener(btn_Click);
		help_listview = (ListView) findViewById(R.id.help_list);
		help_listview.setOnItemClickListener(listener);
        help_listview.setAdapter(adapter);
    };
    
    //处理请求结果
    public Handler handler = new Handler()
    {
    	// Runs on the main thread, so it is the only place the lists and adapter are changed.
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
				// The lists parsed on the worker thread are added and the view refreshed here on
				// the main thread.
				ArrayList<String>[] lists = (ArrayList<String>[]) msg.obj;
				strList.addAll(lists[0]);
				numList.addAll(lists[1]);
				adapter.notifyDataSetChanged();
				break;
			}
    		// Closes the dialog whatever the code, so a failed request does not leave the screen
    		// blocked.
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
		        case R.id.help_content_btnback:
		        	finish();
		            overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
		            break;
			}
		}
    };
    

    //列表项点击监听
    public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {  

        @Override  
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,  
                long arg3) { 
        	Intent intent = new Intent();
        	intent.setClass(context, HelpContentActivity.class);
        	// Position arg2 also indexes numList, since both lists gain their entries from the
        	// same message; the id goes out under the "num" key that HelpContentActivity reads.
        	intent.putExtra("num", numList.get(arg2));
        	startActivity(intent);
       		overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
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
    	JSONArray jsonArr;
		try {
			// Called on the worker thread. Each element needs "question" and "id"; the whole page is
			// parsed and handed to the handler, which appends it in the server's order.
			ArrayList<String> questions = new ArrayList<String>(), ids = new ArrayList<String>();
			jsonArr = new JSONArray(strJson);
			// An empty array leaves page unchanged but still sends code 200 with empty lists, so
			// no rows are added.
			if(jsonArr.length() > 0)
	    		page++;
			for(int i = 0; i < jsonArr.length(); i++){
				JSONObject json = jsonArr.getJSONObject(i);
				// A missing "question" or "id" throws JSONException, so malformed data shows the
				// connection-failure toast.
				questions.add(json.getString("question"));
				ids.add(json.getString("id"));
			}
			Message msg = new Message();
			msg.what = 200;
			// The handler relies on index 0 holding questions and index 1 holding ids.
			msg.obj = new ArrayList[] { questions, ids };
			handler.sendMessage(msg);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
    }

	//get请求线程
	   public class Helplist extends Thread {
		   private String url;
		   public Helplist(String url) {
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
