/*
 * Builds a tab bar of news categories: one radio button per category in a horizontally scrolling
 * strip, paired with a ViewPager page holding a New_NewsFragment_Child for it. A NewsType thread
 * fetches the categories, getJson appends their ids and names to two parallel lists and signals
 * handler, which calls RadioGroupInit to add buttons and child pages and then sets the pager
 * adapter. Each category id doubles as its button's view id, which is how a checked button maps
 * back to its page. onCheckChange and onpager keep tabs and pages in step, with isPageChange
 * stopping the feedback loop.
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

public class New_NewsFragment extends Fragment {
	private RadioGroup radiogroup;
	private ProgressDialog pd_1;
	/**
	 * Parallel lists: index i holds the id and name of category i, which is also page i of the
	 * pager.
	 */
	private ArrayList<String> radioIdList, radioNameList;
	private ViewPager viewpager;
	private ArrayList<Fragment> listFragment;
	private New_NewsFragment_ChildAdapter nnfca;
	private boolean isaddData;
	private HorizontalScrollView horizontalScrollView1;
	/**
	 * Tab width in pixels; RadioGroupInit widens it so a short list of tabs fills the screen, and
	 * onpager scrolls the strip by this amount.
	 */
	private int RadioButton_W = 80;
	private boolean isPageChange;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		radioIdList = new ArrayList<String>();
		radioNameList = new ArrayList<String>();
		listFragment = new ArrayList<Fragment>();
		// Built once over listFragment, which stays empty until RadioGroupInit(true) fills it
		// after the categories arrive.
		nnfca = new New_NewsFragment_ChildAdapter(getChildFragmentManager(),
				listFragment);
		pd_1 = new ProgressDialog(getActivity());
		pd_1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_1.setMessage("正在获取新闻分类...");
		pd_1.setCanceledOnTouchOutside(false);
		pd_1.setCancelable(false);
		pd_1.setIndeterminate(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_fragment_new, null);
		horizontalScrollView1 = (HorizontalScrollView) view
				.findViewById(R.id.horizontalScrollView1);
		radiogroup = (RadioGroup) view.findViewById(R.id.radiogurop_new_news);
		radiogroup.setOnCheckedChangeListener(onCheckChange);
		viewpager = (ViewPager) view.findViewById(R.id.news_news_viewpager);
		viewpager.setOnPageChangeListener(onpager);
		// Categories load once per fragment instance; on later view creation the buttons are
		// rebuilt from the saved lists without adding child fragments again. With no network, or
		// after a failed request (the handler clears isaddData), a later view asks again.
		if (!isaddData) {
			if (RequestByHttpPost.getActiveNetwork(getActivity()) == null) {
				Toast.makeText(getActivity(), "网络无法连接！", Toast.LENGTH_SHORT)
						.show();
			} else {
				new NewsType(HttpInfo.getNetinfo().getUrl()
						+ "/inews_types?page=1&per_page=20").start();
				pd_1.show();
				// Set before the reply so a view re-created meanwhile does not start a second
				// fetch.
				isaddData = true;
			}
		} else {
			// Rebuilds the buttons on the new view without adding child pages, which listFragment
			// already holds.
			RadioGroupInit(false);
			viewpager.setAdapter(nnfca);
		}
		return view;
	}

	/**
	 * Worker thread for the category request; a reply code other than 200 reaches handler as
	 * message 100 with the result, and any exception as message -1.
	 */
	public class NewsType extends Thread {
		private String url;

		public NewsType(String url) {
			this.url = url;
		}

		public void run() {
			try {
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

	public RadioGroup.OnCheckedChangeListener onCheckChange = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Finds the page whose category id equals the checked button's id and jumps to it
			// without animation; skipped while onpager is checking the button itself.
			if (!isPageChange) {
				int num;
				for (int i = 0; i < radioIdList.size(); i++) {
					num = Integer.parseInt(radioIdList.get(i));
					if (num == checkedId) {
						viewpager.setCurrentItem(i, false);
						break;
					}
				}
			}
		}
	};

	public ViewPager.OnPageChangeListener onpager = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// "is" keeps the radio check below from switching the page again
			isPageChange = true;
			// Pages beyond the category list have no button, so only the flag is cleared.
			if (position >= radioIdList.size()) {
				isPageChange = false;
			} else {
				radiogroup.check(Integer.parseInt(radioIdList.get(position)));
				isPageChange = false;
				// Example with a tab width of 80 and a screen 1080 wide: position 12 ends at 1040,
				// before the edge and not last, so the strip scrolls back 80; position 13 ends at
				// 1120 and scrolls forward 80. The last tab always scrolls forward.
				if (((position + 1) * RadioButton_W) < getResources()
						.getDisplayMetrics().widthPixels
						&& position != radioIdList.size() - 1) {
					if (((position + 1) * RadioButton_W) <= getResources()
							.getDisplayMetrics().widthPixels
							|| position == 0) {
						horizontalScrollView1.smoothScrollBy(-RadioButton_W, 0);
					}
				} else {
					horizontalScrollView1.smoothScrollBy(RadioButton_W, 0);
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

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A request that ends after the user has left the screen has nothing left to show.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 200:
				// Passing true adds one child page per category as well as the buttons; the
				// adapter is set only after that.
				RadioGroupInit(true);
				viewpager.setAdapter(nnfca);
				break;
			case 100:
				HttpResultModel model = (HttpResultModel) msg.obj;
				Toast.makeText(
						getActivity(),
						"操作失败:"
								+ Alralin_CodeChange.unicodeToUtf8(model.getData()),
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				// categories parsed before the failure are dropped, so the next request starts clean
				radioIdList.clear();
				radioNameList.clear();
				Toast.makeText(getActivity(), "连接失败!", Toast.LENGTH_SHORT)
						.show();
			}
			// only a successful fetch stays loaded; after a failure the next view asks again
			isaddData = msg.what == 200;
			pd_1.cancel();
		}
	};

	public void RadioGroupInit(boolean isadd) {
		// Example: 4 categories on a 1080 wide screen take 320 < 1080, so each tab becomes 270
		// wide; 20 categories take 1600 and keep the 80 width, leaving the strip to scroll.
		if (radioIdList.size() > 0
				&& (radioIdList.size() * RadioButton_W) < getResources()
						.getDisplayMetrics().widthPixels) {
			RadioButton_W = getResources().getDisplayMetrics().widthPixels
					/ radioIdList.size();
		}
		for (int i = 0; i < radioIdList.size(); i++) {
			RadioButton tempButton = new RadioButton(getActivity());
			tempButton
					.setButtonDrawable(getResources().getDrawable(R.drawable.a1));
			tempButton.setBackgroundResource(R.drawable.top_radio_selector);
			tempButton.setPadding(0, 0, 0, 0);
			tempButton.setGravity(Gravity.CENTER);
			tempButton.setText(radioNameList.get(i));
			tempButton.setTextSize(13);
			// Category ids become view ids, so check() and onCheckChange can find buttons by
			// category.
			tempButton.setId(Integer.parseInt(radioIdList.get(i)));
			radiogroup.addView(tempButton, RadioButton_W,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			if (isadd) {
				listFragment.add(new New_NewsFragment_Child(Integer
						.parseInt(radioIdList.get(i))));
			}
			// Checking the first button fires onCheckChange, which asks the pager for page 0.
			if (i == 0) {
				radiogroup.check(Integer.parseInt(radioIdList.get(i)));
			}
		}
	}

	/**
	 * Runs on the worker thread; parsing appends to the shared lists, which handler reads later on
	 * the UI thread.
	 */
	public void getJson(String strJson) {
		try {
			JSONArray jsonArr = new JSONArray(strJson);
			JSONObject json;
			for (int i = 0; i < jsonArr.length(); i++) {
				json = jsonArr.getJSONObject(i);
				radioIdList.add(json.getString("id"));
				radioNameList.add(json.getString("name"));
			}
			// Lists are appended to without clearing; a fetch runs again only after a failure, whose
			// partial lists the handler has cleared.
			handler.sendEmptyMessage(200);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onDestroyView() {
		super.onDestroyView();
	}
}
