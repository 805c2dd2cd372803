/*
 * Lists recommended Android apps fetched from the server's /apps endpoint, ten per page, and opens
 * AppContentActivity for a tapped row. onCreate starts an APPS thread, and getJson parses its
 * response into a new list. handler appends that list to listData on the UI thread, after which
 * listAdapter redraws. Failures arrive as 100 or -1 messages and show a toast, and each handled
 * message closes the loading dialog.
 */
package com.alralin.wisehg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.model.applistModel;
import com.alralin.wxhg.single.HttpInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplistActivity extends Activity {
	
	private Context context = this;
	private ProgressDialog pd_1;// 读取提示
	private ListView listview;// 列表
	/**
	 * The next page to request, starting at 1; getJson advances it only when a page came back
	 * non-empty.
	 */
	private int page = 1;
	private int per_page = 10;
	private listAdapter listadapter;
	private ArrayList<applistModel> listData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applist);
		
		dataInit();
		viewInit();
		
		if (RequestByHttpPost.getActiveNetwork(context) == null) {
			Toast.makeText(context, "网络无法连接！", Toast.LENGTH_SHORT).show();
		} else {
			// The first request is the HttpInfo base URL followed by
			// /apps?platform1=android&page=1&per_page=10.
			APPS apps = new APPS(HttpInfo.getNetinfo().getUrl()
					+ "/apps?platform1=android&page=" + page + "&per_page="
					+ per_page);
			apps.start();
			pd_1.show();
		}
	}

	public void dataInit() {
		listData = new ArrayList<applistModel>();
	}

	public void viewInit() {
		pd_1 = new ProgressDialog(context);
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在获取推荐列表...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);

		listview = (ListView) findViewById(R.id.app_list);
		// The adapter holds this same list instance, so entries appended in handler show up after
		// notifyDataSetChanged.
		listadapter = new listAdapter(context, listData);
		listview.setAdapter(listadapter);
		listview.setOnItemClickListener(item_Click);
		
		findViewById(R.id.applist_content_btnback).setOnClickListener(btn_Click);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activityanim3,
					R.anim.activityanim4);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on the APPS thread. An empty array posts an empty list and leaves page unchanged. A
	 * missing key in any element throws JSONException, so no rows from that response are added and
	 * -1 is posted instead.
	 */
	public void getJson(String data) {
		try {
			ArrayList<applistModel> list = new ArrayList<applistModel>();
			JSONArray jsonarr = new JSONArray(data);
			if (jsonarr.length() > 0) {
				page++;
			}
			for (int i = 0; i < jsonarr.length(); i++) {
				applistModel model = new applistModel();
				JSONObject json = jsonarr.getJSONObject(i);
				model.setDesc1(json.getString("desc1"));
				model.setId(json.getString("id"));
				model.setImage_url(json.getString("image_url"));
				model.setName(json.getString("name"));
				list.add(model);
			}
			// The new page goes to the handler, which appends it on the UI thread, never replacing
			// earlier rows.
			Message msg = new Message();
			msg.what = 200;
			msg.obj = list;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}
	
	/**
	 * Does the GET off the UI thread. A 200 result goes through getJson, another result code posts
	 * 100 with the result for its error text, and any exception posts -1.
	 */
	public class APPS extends Thread {
		private String url;

		public APPS(String url) {
			this.url = url;
		}

		public void run() {
			try {
				HttpResultModel model = RequestByHttpPost.doGet(url);
				if (model.getResultCode() == 200) {
					getJson(model.getData());
				} else {
					android.os.Message message = new android.os.Message();
					message.what = 100;
					message.obj = model;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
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
				// Runs on the UI thread, so listData changes only here while the adapter reads it.
				listData.addAll((ArrayList<applistModel>) msg.obj);
				listadapter.notifyDataSetChanged();
				break;
			case 100:
				// The server's error data is converted by Alralin_CodeChange before it is shown.
				HttpResultModel model = (HttpResultModel) msg.obj;
				Toast.makeText(context,
						"操作失败:" + Alralin_CodeChange.unicodeToUtf8(model.getData()),
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(context, "连接失败!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Cancelling after each message, including a 200 page, ends the dialog shown in
			// onCreate.
			pd_1.cancel();
		}
	};
	
	public AdapterView.OnItemClickListener item_Click = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(context, AppContentActivity.class);
			// Passes the row's id under "num", the key AppContentActivity reads to build its
			// request; position indexes listData directly, matching the adapter's order.
			intent.putExtra("num", listData.get(position).getId());
			startActivity(intent);
			overridePendingTransition(R.anim.activityanim2,
					R.anim.activityanim1);
		}
	};
	
	public View.OnClickListener btn_Click = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.applist_content_btnback:
				finish();
				overridePendingTransition(R.anim.activityanim3,
						R.anim.activityanim4);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Adapter over the list it is given; getItemId is simply the position.
	 */
	public class listAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<applistModel> listData;
		private ImageLoader imageLoade;

		public listAdapter(Context context, ArrayList<applistModel> list) {
			listData = list;
			this.context = context;
			imageLoade = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.news_list_pic) //设置图片在下载期间显示的图片
	        .showImageForEmptyUri(R.drawable.news_list_pic)//设置图片Uri为空或是错误的时候显示的图片
	        .showImageOnFail(R.drawable.news_list_pic)  //设置图片加载/解码过程中错误时候显示的图片
	        .cacheInMemory(true)//设置下载的图片是否缓存在内存中
	        .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
	        .bitmapConfig(Bitmap.Config.RGB_565)  //设置最常见的解码配置
	        .build(); //构建完成
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			applistModel model = listData.get(position);
			ItemTAG it;
			// Inflates a row only when there is no recycled view, and caches its child views in an
			// ItemTAG tag so recycled rows skip findViewById. Each field is set below because a
			// recycled row still shows its old data.
			if (convertview == null) {
				convertview = LayoutInflater.from(context).inflate(
						R.layout.applistitem, null);
				it = new ItemTAG();
				it.iv_img = (ImageView) convertview
						.findViewById(R.id.appitem_icon);
				it.tv_name = (TextView) convertview
						.findViewById(R.id.appitem_title);
				it.tv_desc1 = (TextView) convertview
						.findViewById(R.id.appitem_state);
				convertview.setTag(it);
			} else {
				it = (ItemTAG) convertview.getTag();
			}
			it.tv_desc1.setText(model.getDesc1());
			it.tv_name.setText(model.getName());
			// Loading, empty and failure placeholders and caching come from options, which the
			// constructor builds.
			imageLoade.displayImage(model.getImage_url(),
					it.iv_img, options);

			return convertview;
		}

		public class ItemTAG {
			private ImageView iv_img;
			private TextView tv_name;
			private TextView tv_desc1;
		}
		private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	}
}
