/*
 * Shows a grid of image sets fetched page by page, with a "more" button that loads the next page.
 * A PhotoType thread requests the current page. On HTTP 200 getJson parses the rows and posts them
 * to handler; other status codes post the response as message 100, and exceptions post -1. The
 * handler appends the rows to listData, refreshes the adapter, resets the button and closes the
 * progress dialog. The first page is fetched once, on the first onCreateView, behind a modal
 * dialog, and later pages come from the button.
 */
package com.alralin.hg_news.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alralin.hg_news.News_PhotoContent;
import com.alralin.hg_news.adapter.New_PhotoGridAdapter;
import com.alralin.hg_news.model.New_PhotoModel;
import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.R;
import com.alralin.wxhg.custom.MyGridView;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;
import com.alralin.wxhg.single.New_ColleInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class New_PhotoFragment extends Fragment {
	private ArrayList<New_PhotoModel>listData;
	private MyGridView gridView;
	private New_PhotoGridAdapter photoGridAdapter;
	/**
	 * Next page to request, starting at 1 with 10 rows per page. getJson raises it after each
	 * non-empty page.
	 */
	private int page=1;
	private int per_page=10;
	private boolean isaddData;
	private ProgressDialog pd_1;
	private LinearLayout linear_more;
	private ProgressBar pro_morerun;
	private TextView text_moretext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.listData=new ArrayList<New_PhotoModel>();
		// The dialog cannot be cancelled by touch or back, so it stays until the handler cancels
		// it after the first load.
		pd_1 = new ProgressDialog(New_PhotoFragment.this.getActivity());
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在获取图集...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.news_fragment_photo, null);
		gridView=(MyGridView) v.findViewById(R.id.news_fragment_photo_gridview);
		gridView.setOnItemClickListener(onItemClick);
		linear_more=(LinearLayout) v.findViewById(R.id.news_fragment_photo_morebtn);
		linear_more.setOnClickListener(onClick);
		pro_morerun = (ProgressBar) v.findViewById(R.id.news_fragment_photo_progress);
		text_moretext = (TextView) v.findViewById(R.id.news_fragment_photo_morebtntext);
		// Only the first view creation builds the adapter and fetches. Every creation attaches the
		// adapter below, because later data is appended to listData and announced with
		// notifyDataSetChanged.
		if(!this.isaddData){
		this.photoGridAdapter=new New_PhotoGridAdapter(this.getActivity(), this.listData);
		
		if (RequestByHttpPost.getActiveNetwork(this.getActivity()) == null) {

            Toast.makeText(this.getActivity(), "网络无法连接！",
                    Toast.LENGTH_SHORT).show();
        } else {
        	new PhotoType(HttpInfo.getNetinfo().getUrl()+"/iimage_sets?page="+this.page+"&per_page="+this.per_page).start();
        	// Showing the dialog after start() still comes before its cancel, because the handler
        	// runs on this UI thread and cannot process the reply until this method returns.
        	pd_1.show();
        }
		this.isaddData=true;
		}
		gridView.setAdapter(this.photoGridAdapter);
		return v;
	}
	private View.OnClickListener onClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The spinner's visibility acts as the busy flag: a tap while it is visible is
			// ignored.
			if(pro_morerun.getVisibility()==View.GONE){
				// The spinner is switched on only when a request is sent; the handler switches it
				// off again.
				if (RequestByHttpPost.getActiveNetwork(New_PhotoFragment.this.getActivity()) == null) {
					Toast.makeText(New_PhotoFragment.this.getActivity(), "网络无法连接！"	, Toast.LENGTH_SHORT).show();
				}else{
					pro_morerun.setVisibility(View.VISIBLE);
					text_moretext.setText("正在加载...");
					new PhotoType(HttpInfo.getNetinfo().getUrl()+"/iimage_sets?page="+New_PhotoFragment.this.page+"&per_page="+New_PhotoFragment.this.per_page).start();
				}
			}
		}
	};
	private AdapterView.OnItemClickListener onItemClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The grid has no header row, so position indexes listData directly.
				New_ColleInfo.getColleInfo().setPhotoModel(New_PhotoFragment.this.listData.get(position));
				Intent it = new Intent();
				it.setClass(New_PhotoFragment.this.getActivity(), News_PhotoContent.class);
				it.putExtra("num", New_PhotoFragment.this.listData.get(position).getId());
				it.putExtra("title", New_PhotoFragment.this.listData.get(position).getTitle());
				New_PhotoFragment.this.startActivity(it);
				New_PhotoFragment.this.getActivity().overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	public void getJson(String strJson) {
		try {
			ArrayList<New_PhotoModel> list=new ArrayList<New_PhotoModel>();
			JSONArray jsonArr = new JSONArray(strJson);
			if(jsonArr.length()>0){
				// An empty array leaves page unchanged, so the next tap asks for the same page
				// again and appends nothing.
				this.page++;
			}
			for(int i=0;i<jsonArr.length();i++){
				JSONObject json =jsonArr.getJSONObject(i);
				New_PhotoModel model=new New_PhotoModel();
				model.setId(json.getString("id"));
				// A missing id, image_url or name throws JSONException, which drops the whole page
				// and sends -1.
				model.setPhoto(json.getString("image_url"));
				model.setTitle(json.getString("name"));
				list.add(model);
			}
			// The rows go to the handler, which adds them to listData and notifies the adapter on
			// the UI thread.
			Message msg = new Message();
			msg.what = 200;
			msg.obj = list;
			this.handler.sendMessage(msg);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}	
	}
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A request that ends after the user has left the screen has nothing left to show.
			if (New_PhotoFragment.this.getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case -1:
				Toast.makeText(New_PhotoFragment.this.getActivity(), "连接失败!",
						Toast.LENGTH_SHORT).show();
				break;
			case 100:
				HttpResultModel model = (HttpResultModel) msg.obj;
				Toast.makeText(New_PhotoFragment.this.getActivity(),
						"操作失败:" + Alralin_CodeChange.unicodeToUtf8(model.getData()),
						Toast.LENGTH_SHORT).show();
				break;
			case 200:
				// Rows are only appended; nothing here clears listData, so pages build up in the
				// order they load.
				New_PhotoFragment.this.listData.addAll((ArrayList<New_PhotoModel>) msg.obj);
				New_PhotoFragment.this.photoGridAdapter.notifyDataSetChanged();
				break;
			}
			// Every message ends the load, so the button is reset after a failure too and the next
			// tap is taken.
			New_PhotoFragment.this.pro_morerun.setVisibility(View.GONE);
			New_PhotoFragment.this.text_moretext.setText("查看更多");
			pd_1.cancel();
		}
	};
	/**
	 * Worker for one page request. It sends its outcome to handler as message 200 (via getJson),
	 * 100 or -1.
	 */
	public class PhotoType extends Thread {
		private String url;

		public PhotoType(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				HttpResultModel model = RequestByHttpPost.doGet(this.url);
				// A non-200 result becomes message 100 with the model attached, so the handler can
				// show the server's data text.
				if (model.getResultCode() == 200) {
					New_PhotoFragment.this.getJson(model.getData());
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = model;
					New_PhotoFragment.this.handler.sendMessage(msg);
				}
			} catch (Exception e) {
				New_PhotoFragment.this.handler.sendEmptyMessage(-1);
			}
		}

	}
}
