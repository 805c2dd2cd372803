/*
 * Shows a live programme list, channel by channel, for today or for a day up to three days before
 * or after. A bottom bar of three buttons opens two pop-up radio menus: one picks a time of day,
 * the other picks a date. Each request runs on a LiveType worker thread. It fetches one page of
 * channel types, then getJson parses them and getshowinfo fetches each channel's shows for the
 * date in one more call. The rows then go to handler on the main thread, which fills listData for
 * today or listOtherData for another day, picks the adapter the XListView shows, then ends the
 * list's loading state and closes the dialog. currentDate, page, page_or and isUpdata are shared
 * by the listeners, the worker thread and the handler.
 */
package com.alralin.hg_live.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alralin.hg_live.Live_Content_Activity;
import com.alralin.hg_live.adapter.Live_ListAdapter;
import com.alralin.hg_live.model.Live_Channel_Model;
import com.alralin.hg_live.model.Live_List_Model;
import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.R;
import com.alralin.wxhg.custom.XListView;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment whose request path starts in the listeners, continues in LiveType and getJson, and
 * comes back through handler to update the list on the main thread.
 */
public class Live_Fragment extends Fragment {

	private XListView xlistview;
	/**
	 * Adapter over listData, the rows for today; created with flag 0, while the other adapter gets
	 * 1.
	 */
	private Live_ListAdapter listAdapter;
	/**
	 * Adapter over listOtherData, the rows for whichever other day is picked in the right menu.
	 */
	private Live_ListAdapter listOtherAdapter;
	private Button btn_bm1,btn_bm2,btn_bm3;
	//左边菜单,右边菜单
	private RadioGroup radioG_left,radioG_right;
	private ProgressDialog pd_1;
	//数据源
	private ArrayList<Live_Channel_Model> listData;
	/**
	 * Holds only one other day at a time: a first load for a new day clears it in the handler.
	 */
	private ArrayList<Live_Channel_Model> listOtherData;
	//判断是否加载过数据
	private boolean isaddData;
	//判断是否正在加载数据
	private boolean isUpdata;
	/**
	 * page counts today's pages and page_or counts the other day's pages; both start at 1 and move
	 * up only when a reply brings at least one channel type. per_page is the page size, 10.
	 */
	private int page = 1,page_or=1,per_page =10;
	//当前选择的日期
	private String currentDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists and adapters are made here, not in onCreateView, so they outlive a rebuilt
		// view and keep the loaded rows.
		listData = new ArrayList<Live_Channel_Model>();
		listAdapter = new Live_ListAdapter(getActivity(), listData, 0);
		listOtherData = new ArrayList<Live_Channel_Model>();
		listOtherAdapter = new Live_ListAdapter(getActivity(), listOtherData, 1);
		// The dialog cannot be dismissed by the user; only pd_1.cancel calls in the no-network
		// path, the today choice and the handler close it.
		pd_1 = new ProgressDialog(getActivity());
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在查询...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
		//默认是今天
		currentDate=new SimpleDateFormat("yyyy-MM-dd").format(new Date()); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Today's rows are always the first to load, and the first request is sent only once per
		// fragment instance.
		View view = inflater.inflate(R.layout.live_fragment, null);
		btn_bm1=(Button)view.findViewById(R.id.live_fragment_button1);
		btn_bm1.setOnClickListener(on_Click);
		btn_bm2=(Button)view.findViewById(R.id.live_fragment_button2);
		btn_bm2.setOnClickListener(on_Click);
		btn_bm3=(Button)view.findViewById(R.id.live_fragment_button3);
		btn_bm3.setOnClickListener(on_Click);
		radioG_left=(RadioGroup)view.findViewById(R.id.live_fragment_radio_leftmenu);
		// The default time slot is checked before its listener is attached, so setting it does not
		// run on_Checke_left.
		setLeftSelector();
		radioG_left.setOnCheckedChangeListener(on_Checke_left);
		radioG_left.setVisibility(View.INVISIBLE);
		radioG_right=(RadioGroup)view.findViewById(R.id.live_fragment_radio_rightmenu);
		// Today is checked before on_Checke_Right is attached, so this default pick sends no
		// request.
		radioG_right.check(R.id.live_fragment_radio_right4);
		radioG_right.setOnCheckedChangeListener(on_Checke_Right);
		radioG_right.setVisibility(View.INVISIBLE);
		RadioButton rightMenu1 =(RadioButton)view.findViewById(R.id.live_fragment_radio_right1);
		// The right menu's seven labels cover three days back, today and three days ahead, built
		// by nDaysAfterNowDate2 from offsets -3 to 3.
		rightMenu1.setText(nDaysAfterNowDate2(-3));
		RadioButton rightMenu2 =(RadioButton)view.findViewById(R.id.live_fragment_radio_right2);
		rightMenu2.setText(nDaysAfterNowDate2(-2));
		RadioButton rightMenu3 =(RadioButton)view.findViewById(R.id.live_fragment_radio_right3);
		rightMenu3.setText(nDaysAfterNowDate2(-1));
		RadioButton rightMenu4 =(RadioButton)view.findViewById(R.id.live_fragment_radio_right4);
		rightMenu4.setText("今天");
		RadioButton rightMenu5 =(RadioButton)view.findViewById(R.id.live_fragment_radio_right5);
		rightMenu5.setText(nDaysAfterNowDate2(1));
		RadioButton rightMenu6 =(RadioButton)view.findViewById(R.id.live_fragment_radio_right6);
		rightMenu6.setText(nDaysAfterNowDate2(2));
		RadioButton rightMenu7 =(RadioButton)view.findViewById(R.id.live_fragment_radio_right7);
		rightMenu7.setText(nDaysAfterNowDate2(3));
		xlistview = (XListView) view.findViewById(R.id.live_fragment_list);
		xlistview.setOnItemClickListener(onitem);
		xlistview.setXListViewListener(xListViewListener);
		xlistview.setPullLoadEnable(true);
		// Only pull-up loading is used; onRefresh is empty.
		xlistview.setPullRefreshEnable(false);
		if(!isaddData){
			// First load: page 1 of today with state 0, so the handler attaches listAdapter itself
			// once the rows arrive.
			getHttpInfo(page, per_page,new SimpleDateFormat("yyyy-MM-dd").format(new Date()),0);
		    isaddData=true;
		}else{
		      // On a rebuilt view the data is already in listData, so today's adapter is attached
		      // again without a new request.
		      xlistview.setAdapter(listAdapter);
		}
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	/**
	 * 请求数据
	 * @param page
	 * @param per_page
	 * @param date
	 */
	public void getHttpInfo(int page,int per_page,String date,int state) {
		// Nothing is sent without an active network; the dialog and the list's loading state are
		// reset at once.
		if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
			Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT).show();
			pd_1.cancel();
			endListUpData();
			return;
		}
		// This flag blocks overlapping load-more requests until the handler calls endListUpData.
		// On the no-network path above it is never set and the list's loading is ended, so
		// loading can simply be tried again.
		isUpdata=true;
		// Only the type list is paged through the URL. The date travels with the thread and is
		// used for the show request and for routing the reply.
		new LiveType(HttpInfo.getNetinfo().getUrl()+"/live_types?page="+page+"&per_page="+per_page,date,state).start();
	}
	/**
	 * 结束刷新加载
	 */
	public void endListUpData(){
			// Called by the handler after every handled message and on the no-network path;
			// clearing isUpdata here lets onLoadMore send again.
			xlistview.stopLoadMore();
			xlistview.stopRefresh();
			xlistview.setRefreshTime(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString());
			isUpdata=false;
	}
	/**
	 * 上拉加载更多
	 */
	public XListView.IXListViewListener xListViewListener=new XListView.IXListViewListener() {		
		@Override
		public void onRefresh() {
		}		
		@Override
		public void onLoadMore() {
				// A load-more while a request is still running is dropped, not queued.
				if(!isUpdata){
					// Today pages with page, any other day with page_or; state 1 tells the handler
					// to append and refresh rather than attach an adapter.
					if(new SimpleDateFormat("yyyy-MM-dd").format(new Date()).equals(currentDate)){
					   getHttpInfo(page,per_page,currentDate,1);
					}else{
					   getHttpInfo(page_or,per_page,currentDate,1);	
					}
					 
				}
		}
	};
	/**
	 * 菜单按钮点击事件
	 */
	public View.OnClickListener on_Click=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.live_fragment_button1:
				// Each toggle slides its menu up into place when showing it and slides it down
				// when hiding it. The menu is made INVISIBLE only when the slide ends, so it stays
				// drawn while it moves.
				if(radioG_left.getVisibility()==View.INVISIBLE){
					TranslateAnimation tran=new TranslateAnimation(0, 0,radioG_left.getHeight(),0);
					tran.setDuration(300);
					tran.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {
						}
						@Override
						public void onAnimationRepeat(Animation arg0) {
						}
						@Override
						public void onAnimationEnd(Animation arg0) {
						}
					});
					radioG_left.startAnimation(tran);
					radioG_left.setVisibility(View.VISIBLE);
					// Only one menu is open at a time: opening the left one slides the right one
					// away if it is showing.
					if(radioG_right.getVisibility()!=View.INVISIBLE){
						TranslateAnimation tran1=new TranslateAnimation(0, 0,0,radioG_right.getHeight());
						tran1.setDuration(400);
						tran1.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation arg0) {
							}
							@Override
							public void onAnimationRepeat(Animation arg0) {
							}
							@Override
							public void onAnimationEnd(Animation arg0) {
								radioG_right.setVisibility(View.INVISIBLE);
							}
						});
						radioG_right.startAnimation(tran1);
					}
				}else{
					TranslateAnimation tran=new TranslateAnimation(0, 0,0,radioG_left.getHeight());
					tran.setDuration(300);
					tran.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {
						}
						@Override
						public void onAnimationRepeat(Animation arg0) {
						}
						@Override
						public void onAnimationEnd(Animation arg0) {
							radioG_left.setVisibility(View.INVISIBLE);
						}
					});
					radioG_left.startAnimation(tran);
				}
				break;
			case R.id.live_fragment_button3:
				if(radioG_right.getVisibility()==View.INVISIBLE){
					TranslateAnimation tran=new TranslateAnimation(0, 0,radioG_right.getHeight(),0);
					tran.setDuration(400);
					tran.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {
						}
						@Override
						public void onAnimationRepeat(Animation arg0) {
						}
						@Override
						public void onAnimationEnd(Animation arg0) {
						}
					});
					radioG_right.startAnimation(tran);
					radioG_right.setVisibility(View.VISIBLE);
					// Opening the right menu likewise slides the left one away if it is showing.
					if(radioG_left.getVisibility()!=View.INVISIBLE){
						TranslateAnimation tran1=new TranslateAnimation(0, 0,0,radioG_left.getHeight());
						tran1.setDuration(300);
						tran1.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation arg0) {
							}
							@Override
							public void onAnimationRepeat(Animation arg0) {
							}
							@Override
							public void onAnimationEnd(Animation arg0) {
								radioG_left.setVisibility(View.INVISIBLE);
							}
						});
						radioG_left.startAnimation(tran1);
					}
				}else{
					TranslateAnimation tran=new TranslateAnimation(0, 0,0,radioG_right.getHeight());
					tran.setDuration(400);
					tran.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {
						}
						@Override
						public void onAnimationRepeat(Animation arg0) {
						}
						@Override
						public void onAnimationEnd(Animation arg0) {
							radioG_right.setVisibility(View.INVISIBLE);
						}
					});
					radioG_right.startAnimation(tran);
				}
				break;
			case R.id.live_fragment_button2://今天时间
				// Goes back to today's list without a request, using the rows already in listData.
				xlistview.setAdapter(listAdapter);
				// Passes the current time as an HHmm number, for example 09:05 gives "0905" and so
				// 905, the same scale as the slot values 0, 600, 1200 and 1800 in the left menu.
				listAdapter.setCustomint(Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date())));
		        listAdapter.notifyDataSetChanged();
				currentDate=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				
				break;
				}
			}
	};
	/**
     * 左边菜单选择监听
     */
	public RadioGroup.OnCheckedChangeListener on_Checke_left=new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each time slot passes its starting HHmm value to today's adapter only;
			// listOtherAdapter is not given these values.
			switch (checkedId) {
			case R.id.live_fragment_radio_left1:
				btn_bm1.setText("凌晨");
				listAdapter.setCustomint(0);
				listAdapter.notifyDataSetChanged();
				break;
			case R.id.live_fragment_radio_left2:
				btn_bm1.setText("上午");
				listAdapter.setCustomint(600);
				listAdapter.notifyDataSetChanged();
				break;
			case R.id.live_fragment_radio_left3:
				btn_bm1.setText("下午");
				listAdapter.setCustomint(1200);
				listAdapter.notifyDataSetChanged();
				break;
			case R.id.live_fragment_radio_left4:
				btn_bm1.setText("晚上");
				listAdapter.setCustomint(1800);
				listAdapter.notifyDataSetChanged();
				break;
			}
			radioG_left.setVisibility(View.INVISIBLE);
		}
	};
	/**
     * 右边菜单选择监听
     */
	public RadioGroup.OnCheckedChangeListener on_Checke_Right=new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A newly picked day starts again from its first page.
			page_or=1;
			// The dialog is shown before the switch so it covers the request. It is closed in the
			// handler when the reply arrives, or by getHttpInfo when there is no network.
			pd_1.show();
			// currentDate is set after getHttpInfo, but the reply is handled on this same main
			// thread only after this listener returns, so the handler already sees the new day.
			switch (checkedId) {
			case R.id.live_fragment_radio_right1:
				btn_bm3.setText(nDaysAfterNowDate2(-3));
				getHttpInfo(page_or, per_page, nDaysAfterNowDate(-3),0);
				currentDate=nDaysAfterNowDate(-3);
				break;
			case R.id.live_fragment_radio_right2:
				btn_bm3.setText(nDaysAfterNowDate2(-2));
				getHttpInfo(page_or, per_page, nDaysAfterNowDate(-2),0);
				currentDate=nDaysAfterNowDate(-2);
				break;
			case R.id.live_fragment_radio_right3:
				btn_bm3.setText(nDaysAfterNowDate2(-1));
				getHttpInfo(page_or, per_page, nDaysAfterNowDate(-1),0);
				currentDate=nDaysAfterNowDate(-1);
				break;
			// Today needs no request, because its rows stay in listData, so the dialog opened
			// above is closed at once.
			case R.id.live_fragment_radio_right4:
				btn_bm3.setText("今天");
				xlistview.setAdapter(listAdapter);
				currentDate=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				pd_1.cancel();
				break;
			case R.id.live_fragment_radio_right5:
				btn_bm3.setText(nDaysAfterNowDate2(1));
				getHttpInfo(page_or, per_page, nDaysAfterNowDate(1),0);
				currentDate=nDaysAfterNowDate(1);
				break;
			case R.id.live_fragment_radio_right6:
				btn_bm3.setText(nDaysAfterNowDate2(2));
				getHttpInfo(page_or, per_page, nDaysAfterNowDate(2),0);
				currentDate=nDaysAfterNowDate(2);
				break;
			case R.id.live_fragment_radio_right7:
				btn_bm3.setText(nDaysAfterNowDate2(3));
				getHttpInfo(page_or, per_page, nDaysAfterNowDate(3),0);
				currentDate=nDaysAfterNowDate(3);
				break;
			}
			radioG_right.setVisibility(View.INVISIBLE);
		}
	};
	/**
	 * 设置左边菜单显示数据
	 */
	public void setLeftSelector(){
		// Reads the time as an HHmm number, for example 14:30 gives 1430, which falls in 1200 to
		// 1799 and selects the afternoon slot.
		int currentTime=Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()));
		if (currentTime>=0&&currentTime<600) {
			radioG_left.check(R.id.live_fragment_radio_left1);
			btn_bm1.setText("凌晨");
		}else if (currentTime>=600&&currentTime<1200) {
			radioG_left.check(R.id.live_fragment_radio_left2);
			btn_bm1.setText("上午");
		}else if (currentTime>=1200&&currentTime<1800) {
			radioG_left.check(R.id.live_fragment_radio_left3);
			btn_bm1.setText("下午");
		}else if (currentTime>=1800) {
			radioG_left.check(R.id.live_fragment_radio_left4);
			btn_bm1.setText("晚上");
		}
	}
	
	public AdapterView.OnItemClickListener onitem=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The row comes from the adapter on screen (today or another day), past the header row;
			// it opens the programme that the row's pager shows. An empty channel shows only a
			// placeholder page, which opens nothing.
			ArrayList<Live_List_Model> shows=((Live_Channel_Model) arg0.getItemAtPosition(arg2)).getListModel();
			int shown=((ViewPager) arg1.findViewById(R.id.live_item_viewpager)).getCurrentItem();
			// The pager can be on a placeholder page past the end of the show list, so the index
			// is checked before it is used.
			if(shown>=shows.size()){
				return;
			}
			Intent intent=new Intent(getActivity(), Live_Content_Activity.class);
			// Only the show's id is passed to the content screen, under the key "num".
			intent.putExtra("num",shows.get(shown).getId());
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
		}
	};
	/**
	 * 解析播道分类
	 * @param strJson
	 */
	public void getJson(String strJson,String date,int state){
		try {
			// The reply must be a JSON array of channel types, each with string fields id and
			// name; a missing field ends the parse in the catch blocks below.
			JSONArray jsonArr=new JSONArray(strJson);
			ArrayList<Live_Channel_Model> list=new ArrayList<Live_Channel_Model>();
			for(int i=0;i<jsonArr.length();i++){
				JSONObject json=jsonArr.getJSONObject(i);
				Live_Channel_Model model=new Live_Channel_Model();
				model.setId(json.getString("id"));
				model.setName(json.getString("name"));
				list.add(model);
			}
			
			// With no types there is nothing to look up, and an empty list is still sent on so the
			// handler ends the loading state.
			if(list.size()>0){
			   getshowinfo(list,date);
			  
			}
			// Today is routed by the padded yyyy-MM-dd string; other days come from
			// nDaysAfterNowDate, whose format is never that of today.
			if(new SimpleDateFormat("yyyy-MM-dd").format(new Date()).equals(date)){
				// The rows go to the handler, which adds them to listData on the main thread.
				Message msg=new Message();
				msg.what=200;
				msg.arg1=state;
				msg.obj=list;
				handler.sendMessage(msg);
				// An empty page leaves page unchanged, so the next load-more asks for the same
				// page again.
				if(jsonArr.length()>0){
					page++;
				}
			}else{
				Message msg=new Message();
				// The date goes with the message so the handler can drop a reply for a day that is
				// no longer chosen.
				msg.what=201;
				msg.arg1=state;
				msg.obj=list;
				msg.getData().putString("date",date);
				handler.sendMessage(msg);
				// A reply for a day the user has left since does not move the chosen day's page.
				if(jsonArr.length()>0&&date.equals(currentDate)){
					page_or++;
				}
			}
		} catch (JSONException e) {
			// A parse error or a failed show request, since getshowinfo throws up to here, sends
			// no rows, only the failure toast.
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}catch (Exception e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}
	/**
	 * 添加列表节目请求
	 * @param list
	 * @param date
	 */
	public void getshowinfo(ArrayList<Live_Channel_Model> list,String date) throws Exception{
			// Joins the channel ids with commas and no trailing comma, for example ids 3, 7 and 9
			// give "3,7,9".
			StringBuilder str_uid=new StringBuilder();
			for(int i=0;i<list.size();i++){
				str_uid.append(list.get(i).getId()).append(i < (list.size() - 1) ? "," : "");
			}
			// This second request runs on the same worker thread, so one page costs two calls in
			// sequence.
			HttpResultModel hmodel=RequestByHttpPost.doGet(HttpInfo.getNetinfo().getUrl()+"/lives?t_id_list="+str_uid.toString()+"&l_time="+date);
			JSONObject json=new JSONObject(hmodel.getData());
			for(int i=0;i<list.size();i++){
				// The reply is an object keyed by channel id; a missing key throws JSONException,
				// which fails the whole page.
				JSONArray jsoArr=json.getJSONArray(list.get(i).getId());
				ArrayList<Live_List_Model> listm=new ArrayList<Live_List_Model>();
				for(int j=0;j<jsoArr.length();j++){
					Live_List_Model model=new Live_List_Model();
					JSONObject jsons=jsoArr.getJSONObject(j);
					model.setE_time(jsons.getString("e_time"));
					model.setId(jsons.getString("id"));
					model.setImage_url(jsons.getString("image_url"));
					model.setName(jsons.getString("name"));
					model.setS_time(jsons.getString("s_time"));
					// Each show keeps the date it was requested for.
					model.setDate(date);
					listm.add(model);
				}
				// The shows are attached to the channel objects in place, so the list sent to the
				// handler already carries them.
				list.get(i).setListModel(listm);
			}
	}
	/**
	 * 根据现在时间,实现提前或者置后几天的时间,天后
	 */
	public String nDaysAfterNowDate(int n){
				    Calendar rightNow = Calendar.getInstance();
				    // Calendar.add rolls across month and year ends, so an offset from the first
				    // of a month gives a day in the previous month.
				    rightNow.add(Calendar.DAY_OF_MONTH,n);	
				    // MONTH is zero-based, hence the +1. Month and day are not zero-padded, unlike
				    // the yyyy-MM-dd form used for today.
				    return rightNow.get(Calendar.YEAR)+"-"+(rightNow.get(Calendar.MONTH)+1)+"-"+rightNow.get(Calendar.DAY_OF_MONTH);
	}
	/**
	 * 根据现在时间,实现提前或者置后几天的时间,天后
	 */
	public String nDaysAfterNowDate2(int n){
					Calendar rightNow = Calendar.getInstance();
					rightNow.add(Calendar.DAY_OF_MONTH, n);
					// The label is the month number followed by 月 and the day number followed by
					// 日, with no padding.
					return (rightNow.get(Calendar.MONTH)+1)+"月"+rightNow.get(Calendar.DAY_OF_MONTH)+"日";
	}
	//请求数据
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The screen was left while the request ran: no activity to show anything in.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// A reply whose result code is not 200; the body is shown in the failure toast.
			case 100:
				HttpResultModel model=(HttpResultModel) msg.obj;
				Toast.makeText(getActivity(), "操作失败:"+Alralin_CodeChange.unicodeToUtf8(model.getData()), Toast.LENGTH_SHORT).show();
				break;
			case 200://今天时间
				// Today's rows are appended and never cleared, since today is loaded only once per
				// fragment and then paged.
				listData.addAll((ArrayList<Live_Channel_Model>) msg.obj);
				// The first load attaches today's adapter if today is still the chosen day. Load-more
				// only refreshes it, so the list keeps its place.
				if(msg.arg1==0&&new SimpleDateFormat("yyyy-MM-dd").format(new Date()).equals(currentDate)){
					xlistview.setAdapter(listAdapter);
				}else{
					listAdapter.notifyDataSetChanged();
				}
				break;
			case 201:
				// A reply for a day the user has left since is not shown.
				if(!msg.getData().getString("date").equals(currentDate)){
					break;
				}
				// A first load for another day replaces the rows; a load-more appends to them.
				if(msg.arg1==0){
					listOtherData.clear();
				}
				listOtherData.addAll((ArrayList<Live_Channel_Model>) msg.obj);
				if(msg.arg1==0){
					xlistview.setAdapter(listOtherAdapter);
				}else{
					listOtherAdapter.notifyDataSetChanged();
				}
				break;
			case -1:
					Toast.makeText(getActivity(), "连接失败!", Toast.LENGTH_SHORT).show();
			    	break;
			}
			// Every handled message ends here, including the stale-date break above, so the
			// loading flag and the dialog are always reset.
			endListUpData();
			pd_1.cancel();		
		}	
	};
	
	
	/**
	 * Worker thread for one page request; state 0 is a first load for a date and 1 is a load-more,
	 * and it is passed through unchanged to the handler.
	 */
	public class LiveType extends Thread{
		private int state;
		private String date;
		private  String url;
		public LiveType(String url,String date,int state){
			this.url=url;
			this.date=date;
			this.state=state;
		}
		
		@Override
		public void run() {
			try {
				HttpResultModel model=RequestByHttpPost.doGet(url);
				if(model.getResultCode()==200){
					// getJson runs on this worker thread and hands the parsed rows to the handler,
					// which changes listData and listOtherData and refreshes the adapters on the
					// main thread.
					getJson(model.getData(),date,state);
				}else{
					// A non-200 result goes to the handler as code 100 with the whole result
					// model.
					Message msg=new Message();
					msg.what=100;
					msg.obj=model;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				//连接错误//请求超时 //服务器有问题
				handler.sendEmptyMessage(-1);
			}
			
		}
		
	}
}
