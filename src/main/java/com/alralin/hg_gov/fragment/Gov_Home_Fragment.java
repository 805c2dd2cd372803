/*
 * Shows a horizontal bar of category radio buttons above a ViewPager with one child fragment per
 * category. On the first view creation a NewsType thread fetches the categories. getJson parses
 * them into radioIdList and radioNameList and posts a result code to the handler. On the main
 * thread the handler builds the buttons and child fragments, sets the pager adapter and stores
 * both lists in App. Later view creations rebuild only the buttons from the lists already held.
 * Button selection and pager page are synced both ways, and isPageChange stops a selection made by
 * paging from moving the pager back.
 */
package com.alralin.hg_gov.fragment;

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
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alralin.hg_gov.adapter.Gov_Fragmentpager_Adapter;
import com.alralin.tools.Alralin_CodeChange;
import com.alralin.wisehg.R;
import com.alralin.wxhg.http.HttpResultModel;
import com.alralin.wxhg.http.RequestByHttpPost;
import com.alralin.wxhg.single.App;
import com.alralin.wxhg.single.HttpInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问政_主界面
 * 
 */
public class Gov_Home_Fragment extends Fragment {

	// 问政分类ID集合
	private ArrayList<String> radioIdList;
	// 问政分类名称集合
	private ArrayList<String> radioNameList;
	// Fragment适配器
	private Gov_Fragmentpager_Adapter fragmentAdapter;
	// Fragment容器
	private ArrayList<Fragment> listFragment;
	// radioGroup容器
	private HorizontalScrollView horizontalScrollView1;
	// radioGroup
	private RadioGroup radioGroup;
	// radioButton的宽度
	private int RadioButton_W = 120;
	// 返回按钮
	private Button btn_back;
	// 是否已请求过分类数据
	private boolean isaddData;
	// 同步viewpager和radioGroup
	private ViewPager viewPager;
	
	/**
	 * Spinner shown while categories load. It cannot be dismissed by the user, so it stays until
	 * the handler cancels it.
	 */
	private ProgressDialog pd_1;
	
	// 翻页引起的选中，不再反向切换viewPager
	private boolean isPageChange;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		radioIdList = new ArrayList<String>();
		radioNameList = new ArrayList<String>();
		listFragment = new ArrayList<Fragment>();
		// The adapter wraps listFragment, which stays empty until radioGroupInit(true) fills it
		// after the fetch.
		fragmentAdapter = new Gov_Fragmentpager_Adapter(this.getChildFragmentManager(), listFragment);
		
		pd_1 = new ProgressDialog(this.getActivity());
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在获取问政分类...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.gov_fragment_home, null);
		// 初始化radioGroup容器
		horizontalScrollView1 = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView1);
		// 初始化radioGroup
		radioGroup = (RadioGroup) view.findViewById(R.id.gov_home_radiogroup);
		// 为radioGroup赋值监听器
		radioGroup.setOnCheckedChangeListener(onChecked);
		// 初始化返回按钮
		btn_back = (Button) view.findViewById(R.id.gov_home_btnback);
		// 为返回按钮添加监听器
		btn_back.setOnClickListener(onClick);
		// 初始化viewPager
		viewPager = (ViewPager) view.findViewById(R.id.gov_home_viewpager);
		viewPager.setOnPageChangeListener(onPager);

		// 如果是第一次使用
		if (!isaddData) {
			// 判断是否有网络存在
			if (RequestByHttpPost.getActiveNetwork(this.getActivity()) == null) {
				// isaddData is still set below, so later views skip the fetch and build from
				// whatever the lists hold.
				Toast.makeText(this.getActivity(), "网络无法连接！", Toast.LENGTH_SHORT).show();
			} else {
				// Requests page 1 with 20 categories per page.
				new NewsType(HttpInfo.getNetinfo().getUrl() + "/gov_types?page=1&per_page=20").start();
				pd_1.show();
			}
			// Later views take the else branch: buttons go into the new RadioGroup with isadd
			// false, so listFragment gets no duplicate children.
			isaddData = true;
		} else {
			// 否则直接初始化数据
			radioGroupInit(false);
			// 加载viewPager适配器
			viewPager.setAdapter(fragmentAdapter);
		}

		return view;
	}

	/**
	 * 当RadioGroup被触发的监听器
	 */
	public RadioGroup.OnCheckedChangeListener onChecked = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			// When the check came from onPageSelected, nothing is done, so the pager is not set
			// again.
			if(isPageChange){
				
			}else{
				for (int i = 0; i < radioIdList.size(); i++) {
					// Button view ids are the numeric category ids, so a linear search turns the
					// checked id into a page index.
					int num = Integer.parseInt(radioIdList.get(i));
					if (num == checkedId) {
						viewPager.setCurrentItem(i, false);
						return;
					}
				}
			}
		}
	};

	/**
	 * 当btn被触发的监听器
	 */
	public View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回的监听
			case R.id.gov_home_btnback:
				Gov_Home_Fragment.this.getActivity().finish();
				Gov_Home_Fragment.this.getActivity().overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
				break;
			}
		}
	};

	/**
	 * 同步viewPager和RadioGroup的选中状态
	 */
	public ViewPager.OnPageChangeListener onPager = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// The flag stays set only around radioGroup.check, so onChecked ignores the event that
			// call fires.
			isPageChange=true;
			if (position >= radioIdList.size()){
				isPageChange=false;
				return;
			}
			radioGroup.check(Integer.parseInt(radioIdList.get(position)));
			isPageChange=false;
			// With a tab width of 120 px on a 720 px screen, page 2 gives 3*120=360 < 720 and is
			// not the last page, so the bar scrolls back 120 px. Page 6 gives 840 ≥ 720, so it
			// scrolls forward 120 px.
			if ((position + 1) * RadioButton_W < Gov_Home_Fragment.this.getResources().getDisplayMetrics().widthPixels && position != radioIdList.size() - 1) {
				if ((position + 1) * RadioButton_W <= Gov_Home_Fragment.this.getResources().getDisplayMetrics().widthPixels || position == 0) {
					// 右移
					horizontalScrollView1.smoothScrollBy(-RadioButton_W, 0);
				}
			} else {
				// 左移
				horizontalScrollView1.smoothScrollBy(RadioButton_W, 0);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * 主线程Handler处理
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The screen was left before the categories came: no activity to show them in.
			if (Gov_Home_Fragment.this.getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// The server answered with a non-200 code; its body is converted from unicode escapes
			// before it is shown.
			case 100:
				HttpResultModel resultModel = (HttpResultModel) msg.obj;
				Toast.makeText(Gov_Home_Fragment.this.getActivity(), "操作失败:"+Alralin_CodeChange.unicodeToUtf8(resultModel.getData()),Toast.LENGTH_SHORT).show();
				break;
			// Categories were parsed; building runs here because views may only be touched on the
			// main thread.
			case 200:
				// 初始化单选框
				radioGroupInit(true);
				// 加载viewPager适配器
				viewPager.setAdapter(fragmentAdapter);
				App app = (App) Gov_Home_Fragment.this.getActivity().getApplication();
				// 初始化集合
				app.setRadioNameList(radioNameList);
				app.setRadioIdList(radioIdList);
				break;
			// Sent when parsing fails or the request throws.
			case -1:
				Toast.makeText(Gov_Home_Fragment.this.getActivity(), "连接失败!", Toast.LENGTH_SHORT).show();
				break;
			}
			// While the screen is there, the dialog is closed whatever the result, including when it
			// was never shown.
			pd_1.cancel();
		}
	};

	/**
	 * RadioGroup初始化
	 * 
	 * @param isadd
	 */
	public void radioGroupInit(boolean isadd) {
		// 计算RadioButton_W
		if (radioIdList.size() > 0 && radioIdList.size() * RadioButton_W < this.getResources().getDisplayMetrics().widthPixels) {
			// 按比例设置宽度
			RadioButton_W = this.getResources().getDisplayMetrics().widthPixels / radioIdList.size();
		}
		// 动态插入单选框
		for (int i = 0; i < radioIdList.size(); i++) {
			// The width was stretched above only when every button fits: 4 categories on a 720 px
			// screen give 180 px each, while 8 (960 ≥ 720) keep 120 px and scroll. The width stays
			// in the field for later views.
			RadioButton tempButton = new RadioButton(this.getActivity());
			tempButton.setButtonDrawable(this.getResources().getDrawable(R.drawable.a1));
			tempButton.setBackgroundResource(R.drawable.top_radio_selector);
			tempButton.setPadding(0, 0, 0, 0);
			tempButton.setGravity(Gravity.CENTER);
			tempButton.setText(radioNameList.get(i));
			tempButton.setTextSize(13);
			// The category id becomes the view id, which is how onChecked and onPageSelected map a
			// button to a page; each id must parse as an int.
			tempButton.setId(Integer.parseInt(radioIdList.get(i)));
			radioGroup.addView(tempButton, RadioButton_W, RadioGroup.LayoutParams.WRAP_CONTENT);
			// Children are appended in the same order as the buttons, so button i and page i share
			// a category.
			if (isadd)
				listFragment.add(new Gov_Home_Fragment_Child(Integer.parseInt(radioIdList.get(i))));
			// Checks the first category by default.
			if (i == 0)
				radioGroup.check(Integer.parseInt(radioIdList.get(i)));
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
	 * 获取问政分类JSON
	 * 
	 * @param strJson
	 */
	public void getJson(String strJson) {
		// Runs on the NewsType thread. It expects an array of objects, each with "id" and "name".
		try {
			JSONArray jsonArr = new JSONArray(strJson);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject json = jsonArr.getJSONObject(i);
				radioIdList.add(json.getString("id"));
				radioNameList.add(json.getString("name"));
			}
			handler.sendEmptyMessage(200);
		} catch (JSONException e) {
			// Entries appended before the failing element stay in both lists.
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}

	/**
	 * 请求问政分类的线程
	 */
	public class NewsType extends Thread {

		// 问政分类URL
		private String url;

		public NewsType(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				// The network call runs off the main thread; every UI result goes through the
				// handler.
				HttpResultModel resultModel = RequestByHttpPost.doGet(url);
				if (resultModel.getResultCode() == 200) {
					getJson(resultModel.getData());
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = resultModel;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Catches anything else thrown by the request or by getJson; JSON errors are
				// already reported inside getJson.
				handler.sendEmptyMessage(-1);
			}
		}
	}

}
