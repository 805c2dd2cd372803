/*
 * Fetches the video categories from the server on a background thread, then builds one radio
 * button per category in a horizontally scrolling tab bar and one child page per category in a
 * ViewPager. The worker thread parses the JSON into the parallel id and name lists and posts a
 * result code to the handler, which builds the tabs, attaches the adapter and cancels the progress
 * dialog. The radio group and pager listeners keep the checked tab and the current page in step,
 * with isPageChange stopping a page-driven check from moving the pager back. Category ids double
 * as radio button view ids, so they must parse as integers.
 */
package com.alralin.hg_news.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alralin.hg_news.adapter.New_NewsFragment_ChildAdapter;
import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.R;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.HttpInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class New_VideoFragment extends Fragment {
	/**
	 * Built in onCreate, shown only when a category request starts, and cancelled by the handler
	 * after any result code.
	 */
	private ProgressDialog pd_1;// 进度提示框
	// viewpager相关
	private ArrayList<Fragment> listFragment;// fragment集合
	private ViewPager viewPager;// viewpager控件
	// radiogroup相关
	private HorizontalScrollView horizontalScrollViewv;// 滚动条控件
	private RadioGroup radiogroup;// 导航控件
	/**
	 * Parallel to radioNameList: index i of each list, and index i of listFragment, describe the
	 * same category.
	 */
	private ArrayList<String> radioIdList;// radiobutton的id集合
	private ArrayList<String> radioNameList;// radiobutton的名称集合
	/**
	 * Pixel width of each tab; RadioGroupInit may widen it so few tabs fill the screen, and
	 * onPageSelected scrolls the bar by this amount.
	 */
	private int RadioButton_W = 120;// 初始化radiobutton的宽度大小
	/**
	 * True only while onPageSelected checks a radio button, so onCheckedChanged does not call
	 * setCurrentItem back.
	 */
	private boolean isPageChange;// 标志

	/**
	 * Set after the first view creation even when there was no network, so later view creations
	 * rebuild the tabs from whatever the lists hold instead of fetching again.
	 */
	private boolean isaddData;// 是否已经加载过分类数据的标志

	// 适配器
	private New_NewsFragment_ChildAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 实例化radiobutton的数据集合
		radioIdList = new ArrayList<String>();
		radioNameList = new ArrayList<String>();
		// 实例化listfragmen集合
		listFragment = new ArrayList<Fragment>();
		// 实例化适配器
		pagerAdapter = new New_NewsFragment_ChildAdapter(
				getChildFragmentManager(), listFragment);

		// 初始化数据弹出提示框
		pd_1 = new ProgressDialog(getActivity());
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在获取视频分类...");
		pd_1.setCanceledOnTouchOutside(false);// 设置点击进度对话框外的区域对话框不消失
		pd_1.setCancelable(false);// 设置进度条是否可以按退回键取消
		pd_1.setIndeterminate(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_fragment_video, null);
		// 获取滚动条控件和初始化单选按钮并设置监听
		horizontalScrollViewv = (HorizontalScrollView) view
				.findViewById(R.id.horizontalScrollViewvideo);
		radiogroup = (RadioGroup) view
				.findViewById(R.id.radiogurop_new_video);
		// Attached before any tabs exist, so radiogroup.check in RadioGroupInit also reaches this
		// listener.
		radiogroup.setOnCheckedChangeListener(onchecek);
		// 初始化viewpager并设置监听
		viewPager = (ViewPager) view.findViewById(R.id.news_video_viewpager);
		viewPager.setOnPageChangeListener(onpager);

		// 判断网络
		if (!isaddData) {
			// 获取分类标题
			if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
				Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT).show();
			} else {
				// Asks for page 1 with up to 20 categories; the thread reports through the
				// handler.
				new NewsType(HttpInfo.getNetinfo().getUrl()
						+ "/ivideo_types?page=1&per_page=20")
						.start();
				// The handler runs its messages on the main thread after this method returns, so
				// its cancel cannot come before this show.
				pd_1.show();
			}
			isaddData = true;
		} else {
			// 初始化标题
			RadioGroupInit(false);
			// 设置适配器
			viewPager.setAdapter(pagerAdapter);
		}
		return view;
	}

	/**
	 * 初始化导航的函数
	 */
	public void RadioGroupInit(boolean isadd) {
		// 判断RadioButton_W获取标题导航的宽度
		if(radioIdList.size() > 0 && radioIdList.size() * RadioButton_W < getResources().getDisplayMetrics().widthPixels){
			// Example: 4 categories at 120 px on a 1080 px screen give 480 < 1080, so each tab
			// becomes 1080 / 4 = 270 px; 10 categories give 1200, and the width stays 120 so the
			// bar scrolls.
			RadioButton_W = getResources().getDisplayMetrics().widthPixels / radioIdList.size();
		}
		for (int i = 0; i < radioIdList.size(); i++) {
			RadioButton tempButton = new RadioButton(getActivity());
			tempButton.setButtonDrawable(getResources().getDrawable(
					R.drawable.a1));// 设置radiobutton图片为空
			tempButton.setBackgroundResource(R.drawable.top_radio_selector);
			tempButton.setPadding(0, 0, 0, 0);
			tempButton.setGravity(Gravity.CENTER);
			tempButton.setText(radioNameList.get(i));
			tempButton.setTextSize(13);
			// A category id that is not numeric throws NumberFormatException here.
			tempButton.setId(Integer.parseInt(radioIdList.get(i)));// 动态生成id
			radiogroup.addView(tempButton, RadioButton_W,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// isadd is false when the view is recreated, because listFragment already holds one
			// page per category from the first build.
			if (isadd)
				listFragment.add(new New_VideoFragment_Child(radioIdList.get(i)));// 加载类别的数量
			// Checking the first tab fires onCheckedChanged, which selects page 0.
			if (i == 0)
				radiogroup.check(Integer.parseInt(radioIdList.get(i)));// 默认点击第一个
		}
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
	 * Runs on the worker thread; on a JSONException the entries appended before the failure stay
	 * in both lists.
	 */
	public void getJson(String strJson) {
		try {
			JSONArray jsonArr = new JSONArray(strJson);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject json = jsonArr.getJSONObject(i);
				radioIdList.add(json.getString("id"));
				radioNameList.add(json.getString("name"));
			}
			handler.sendEmptyMessage(200);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}

	/**
	 * 获取新闻分类标题的线程
	 */
	public class NewsType extends Thread {
		private String url;

		public NewsType(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				// Result code 200 goes to getJson, any other code is posted as message 100 with
				// the model, and any exception as -1.
				HttpResultModel model = RequestByHttpPost.doGet(url);
				if (model.getResultCode() == 200) {
					getJson(model.getData());
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = model;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * 处理数据的handle
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The screen was left while the request ran: no activity to show anything in.
			if (getActivity() == null) {
				return;
			}
			// Codes: 100 server rejected the request, -1 connection or parse failure, 200
			// categories ready.
			switch (msg.what) {
			case 100:
				HttpResultModel model = (HttpResultModel) msg.obj;
				// The server's reply text is passed through unicodeToUtf8 before being shown.
				Toast.makeText(getActivity(), "操作失败:" + Alralin_CodeChange.unicodeToUtf8(model.getData()), Toast.LENGTH_SHORT)
						.show();
				break;
			case -1:
				// 如果网络无法连接
				Toast.makeText(getActivity(), "连接失败!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 200:
				// Pages are created before the adapter is set, so the pager sees every category at
				// once.
				RadioGroupInit(true);
				viewPager.setAdapter(pagerAdapter);
				break;
			default:
				break;
			}
			// Skipped by the early return above when the fragment is detached.
			pd_1.cancel();// 不管哪种数据都需要取消进度条
		};
	};

	/**
	 * 选项监听
	 */
	public RadioGroup.OnCheckedChangeListener onchecek = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Ignores checks raised by onPageSelected; otherwise searches the ids linearly to map
			// the checked id to its page index.
			if (!isPageChange) {
				for (int i = 0; i < radioIdList.size(); i++) {
					int num = Integer.parseInt(radioIdList.get(i));
					if (num == checkedId) {
						viewPager.setCurrentItem(i, false);
					}
				}
			}
		}
	};

	/**
	 * viewpage监听
	 */
	public ViewPager.OnPageChangeListener onpager = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			isPageChange = true;
			// A page past the end of radioIdList has no tab to check.
			if (position >= radioIdList.size()) {
				isPageChange = false;
			} else {
				radiogroup.check(Integer.parseInt(radioIdList.get(position)));
				isPageChange = false;
				// 判断单选按钮是不是不完全显示在屏幕的左右两侧
				if ((position + 1) * RadioButton_W >= getResources()
						.getDisplayMetrics().widthPixels
						|| position == radioIdList.size() - 1) {
					// Taken when the tab's right edge (position + 1) * RadioButton_W reaches the
					// screen width, or on the last page; e.g. at 120 px on a 1080 px screen,
					// position 8 gives 1080 and scrolls right one tab.
					horizontalScrollViewv.smoothScrollBy(RadioButton_W, 0);
				} else if (((position + 1) * RadioButton_W <= getResources()
						.getDisplayMetrics().widthPixels) || (position == 0)) {
					// Every other page lands here and scrolls left one tab, e.g. position 3 gives
					// 480 <= 1080.
					horizontalScrollViewv.smoothScrollBy(-RadioButton_W, 0);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
}
