/*
 * Robolectric tests for the reports section (爆料), run against StubServer: the category tabs and
 * report lists, paging and refresh, opening a report with its web body and video bridge, comments
 * and replies, the user's own reports and comments, settings, and how pending loads behave when a
 * screen is recreated or destroyed. Most tests reach the section through the home grid (home),
 * wait with await, and edit StubServer.state() to change what the next request returns. Several
 * tests call a fragment's or activity's refresh listener directly and then use Phone.posted on its
 * handler, to check that new rows show up only after that message is handled. The row helpers
 * unwrap HeaderViewListAdapter, so indexes count data rows only.
 */
package com.alralin.hg_show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alralin.Phone;
import com.alralin.hg_show.fragment.Show_fragment;
import com.alralin.hg_show.fragment.Show_mylist_fragment;
import com.alralin.hg_show.fragment.Show_myre_fragment;
import com.alralin.wisehg.LoginActivity;
import com.alralin.wisehg.MainActivity;
import com.alralin.wisehg.R;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShowTest {

	@Before
	public void setUp() {
		// Called before every test; the tests read and change StubServer.state() after this.
		Phone.server();
	}

	@Test
	public void categoriesAndReportsWithPicturesVideoRefreshLoadMoreAndATap() throws Exception {
		HgShowMainActivity main = home();
		assertEquals(Arrays.asList("身边事", "曝光台", "随手拍"), Phone.texts(main.findViewById(R.id.show_main_radiogroup)));
		ListView list = list(main, 0, R.id.hg_show_fragment_list);
		// The first category's first page holds 10 reports.
		await(() -> rows(list).size() == 10);
		assertEquals(Arrays.asList("雨后彩虹", "雨后出现双彩虹，快看！ ", "江边李四", "2024-05-19 18:01", "评论 ", "0"),
				Phone.texts(row(list, 9)));
		// Visibility is checked in the order photo, photo2, photo3, play: row 9 has one picture
		// and a video mark, row 7 has three pictures, and row 8 has neither.
		assertPhotos(row(list, 9), View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
		assertPhotos(row(list, 7), View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
		assertPhotos(row(list, 8), View.GONE, View.GONE, View.GONE, View.GONE);

		// Loading more adds one report, for 11 rows; the new one sits at index 10.
		more(list, 11);
		assertEquals(Arrays.asList("菜市场新开张", "菜市场新开张，大家来看看。  ", "黄冈小张", "2024-05-20 18:00", "评论 ", "2"),
				Phone.texts(row(list, 10)));

		// Changing report 14's audit field changes what the next refresh returns: the first title
		// changes while the page still holds 10 rows.
		report(14).put("audit", 1);
		Phone.pull(list);
		await(() -> column(list, R.id.show_fragment_item_title).get(0).equals("楼道堆放杂物"));
		assertEquals(10, rows(list).size());

		// Position 2 is data row 1, because the list has one header view at position 0.
		list.performItemClick(null, 2, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Show_Content_Activity.class.getName(), open.getComponent().getClassName());
		// The extras are read in the same order as the expected list.
		assertEquals(Arrays.asList("11", "江边日落", "黄冈小张", "2024-05-10 18:10", "0"), Stream.of("num", "title",
				"username", "date", "recount").map(open::getStringExtra).collect(Collectors.toList()));
		assertTrue(open.getStringExtra("content").startsWith("<p>江边日落"));
		// Opening the report raises its view count on the server to 11.
		await(() -> report(11).getInt("view_count") == 11);

		((RadioGroup) main.findViewById(R.id.show_main_radiogroup)).getChildAt(1).performClick();
		// Tapping the second tab moves the pager to page 1, which loads its own category with a
		// single report.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.show_main_viewpager)).getCurrentItem());
		ListView second = list(main, 1, R.id.hg_show_fragment_list);
		await(() -> rows(second).size() == 1);
		assertEquals("商家缺斤少两", column(second, R.id.show_fragment_item_title).get(0));
	}

	@Test
	public void moreReportsAfterAnOfflineTryReachTheListOnlyWhenItsHandlerRuns() throws Exception {
		HgShowMainActivity main = home();
		ListView list = list(main, 0, R.id.hg_show_fragment_list);
		await(() -> rows(list).size() == 10);
		Show_fragment shown = (Show_fragment) main.getSupportFragmentManager().getFragments().get(0);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no network, tapping load more leaves the footer's spinner GONE, so nothing is
		// waiting.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_load).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(online);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Phone.posted(shown.handler, 200);
		// rowsAdapter skips header and footer, so 10 here means the wrapped data has not grown yet
		// when Phone.posted returns.
		assertEquals(10, rowsAdapter(list).getCount());
		await(() -> rows(list).size() == 11);
	}

	@Test
	public void aRecreatedScreenListsItsCategorysReportsAgain() throws Exception {
		ActivityController<HgShowMainActivity> screen = Robolectric.buildActivity(HgShowMainActivity.class).setup();
		await(() -> rows(list(screen.get(), 0, R.id.hg_show_fragment_list)).size() == 10);
		// recreate builds a new activity and new fragments, so the list is fetched again from
		// screen.get() and has to fill again.
		screen.recreate();
		ListView list = list(screen.get(), 0, R.id.hg_show_fragment_list);
		await(() -> rows(list).size() == 10);
	}

	@Test
	public void aReportPageThatFailsAfterTheUserLeftIsDropped() throws Exception {
		ActivityController<HgShowMainActivity> screen = Robolectric.buildActivity(HgShowMainActivity.class).setup();
		ListView list = list(screen.get(), 0, R.id.hg_show_fragment_list);
		await(() -> rows(list).size() == 10);
		Show_fragment shown = (Show_fragment) screen.get().getSupportFragmentManager().getFragments().get(0);
		JSONArray all = StubServer.state().getJSONArray("showmes");
		for (int i = 0; i < all.length(); i++) {
			// Without "name" in any report, the pulled page fails to parse.
			all.getJSONObject(i).remove("name");
		}
		Phone.pull(list);
		Phone.posted(shown.handler, -1);
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// After the screen is destroyed and the looper has drained, the handler has no message -1
		// left waiting.
		assertFalse(shown.handler.hasMessages(-1));
	}

	@Test
	public void aScreenTurnedWhileItsCategoriesLoadLeavesNoSpinnerBehind() throws Exception {
		ActivityController<HgShowMainActivity> screen = Robolectric.buildActivity(HgShowMainActivity.class);
		Dialog spinner;
		synchronized (StubServer.class) { // the categories come only once the screen has turned
			screen.setup();
			// The category spinner is showing during setup; it has to be closed by recreate, and
			// the recreated screen still fills once the lock is released.
			spinner = ShadowDialog.getLatestDialog();
			assertTrue(spinner.isShowing());
			screen.recreate();
			assertFalse(spinner.isShowing());
		}
		await(() -> rows(list(screen.get(), 0, R.id.hg_show_fragment_list)).size() == 10);
	}

	@Test
	public void reportsThatComeAfterTheUserLeftAreDropped() throws Exception {
		ActivityController<HgShowMainActivity> screen = Robolectric.buildActivity(HgShowMainActivity.class).setup();
		ListView list = list(screen.get(), 0, R.id.hg_show_fragment_list);
		await(() -> rows(list).size() == 10);
		Show_fragment shown = (Show_fragment) screen.get().getSupportFragmentManager().getFragments().get(0);
		synchronized (StubServer.class) { // the page with its pictures comes once the screen is gone
			Phone.pull(list);
			// The screen is destroyed while the pulled page is still held back; the late answer
			// must then leave no message 200 pending on the handler.
			screen.pause().stop().destroy();
		}
		Phone.posted(shown.handler, 200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown.handler.hasMessages(200));
	}

	@Test
	public void aReportShowsItsBodyAndItsVideoPlaysThroughTheBridge() throws Exception {
		Show_Content_Activity page = open(home(), "雨后彩虹");
		View head = header(page);
		// The header's texts in view order are title, author, time, comment label and count.
		assertEquals(Arrays.asList("雨后彩虹", "江边李四", "2024-05-19 18:01", "评论 ", "0"), Phone.texts(head));
		WebView web = (WebView) head.findViewById(R.id.show_content_content);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// the test phone's screen is narrower than 540px, so the page shrinks the video's box
		assertTrue(html.contains(report(2).getString("content").replace("width:340px;height:228px", "width:300px;height:200px")));
		// Takes the value of the data-hx-video attribute from the HTML; the bridge is then called
		// with that value, just as the page would call it.
		Matcher video = Pattern.compile("data-hx-video=\"([^\"]*)\"").matcher(html);
		assertTrue(video.find());

		// The network is set to a connected mobile type, named "MOBILE", so that playing asks for
		// confirmation first.
		network(page, ConnectivityManager.TYPE_MOBILE, "MOBILE");
		Object bridge = shadowOf(web).getJavascriptInterface("hxvideo");
		Method play = bridge.getClass().getMethod("playVideo", String.class);
		// getMethod finds only public methods; setAccessible lets invoke work even if the bridge's
		// class itself is not public.
		play.setAccessible(true);
		play.invoke(bridge, video.group(1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("非WIFI网络下播放会耗费大量流量,是否继续？", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent player = shadowOf(page).getNextStartedActivity();
		assertEquals("com.alralin.wxhg.VideoBuffer", player.getAction());
		// The path passed on is the attribute's value, trailing space included, and the intent's
		// action resolves to the VideoBuffer activity.
		assertEquals("http://files.example/video/show1.mp4 ", player.getStringExtra("path"));
		assertEquals("雨后彩虹", player.getStringExtra("title"));
		assertEquals("com.alralin.wisehg.VideoBuffer",
				page.getPackageManager().resolveActivity(player, 0).activityInfo.name);

		network(page, ConnectivityManager.TYPE_WIFI, "WIFI");
		play.invoke(bridge, video.group(1));
		assertEquals(video.group(1), shadowOf(page).getNextStartedActivity().getStringExtra("path"));
		// On WIFI the video starts right away: the latest alert dialog is still the earlier one,
		// so no new question was asked.
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

		// the page calls the bridge on the web view's own thread, not on the screen's
		shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Clears the earlier toasts so that the assert below can only match the toast shown by
		// this call.
		ShadowToast.reset();
		Thread script = new Thread(() -> {
			try {
				play.invoke(bridge, video.group(1));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		script.start();
		// join waits for the script thread, and idle then runs whatever the bridge posted to the
		// main looper, including the offline toast.
		script.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络无法连接！", ShadowToast.getTextOfLatestToast());

		// a link in the report opens in the browser, not in the page that holds the bridge
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/"));
		Intent link = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.example.com/", link.getDataString());
		// Returning true means the web view does not load the link itself, so its last loaded URL
		// stays null.
		assertEquals(null, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aCommentOnAReportAndAReplyToAComment() throws Exception {
		HgShowMainActivity main = home();
		// Logs in as the account used below; its name appears as the author of the new comment.
		Phone.logIn("13800000001", "123456");
		Show_Content_Activity page = open(main, "菜市场新开张");
		ListView comments = (ListView) page.findViewById(R.id.show_content_list);
		await(() -> rows(comments).size() == 2);
		// Each row joins its texts with spaces, so a comment row also holds its nested reply after
		// the comment text.
		assertEquals("江边李四 2024-05-20 19:00 周末去逛逛。 黄冈小张@江边李四: 早上人少。", rows(comments).get(0));
		assertEquals("黄冈小张 2024-05-20 19:30 蔬菜很新鲜。", rows(comments).get(1));

		((EditText) page.findViewById(R.id.show_content_editext)).setText("人很多。");
		page.findViewById(R.id.show_content_btnsend2).performClick();
		await(() -> rows(comments).size() == 3);
		// The two \S+ tokens are the date and the time of the new comment, which are not known
		// beforehand.
		assertTrue(rows(comments).get(2).matches("黄冈小张 \\S+ \\S+ 人很多。"));
		assertEquals("", ((EditText) page.findViewById(R.id.show_content_editext)).getText().toString());
		// Report 1's reply_count reaches 3 after the comment.
		await(() -> report(1).getInt("reply_count") == 3);

		// Position 2 is the first comment: position 0 is the pull header and position 1 is the
		// report's own row.
		comments.performItemClick(null, 2, 0);
		Show_Comment_Chlid_Activity child = Phone.next(page, Show_Comment_Chlid_Activity.class);
		assertEquals(Arrays.asList("江边李四", "2024-05-20 19:00", "周末去逛逛。"),
				Phone.texts(child.findViewById(R.id.show_content_child_userlayout)));
		ListView replies = (ListView) child.findViewById(R.id.show_content_child_listview);
		await(() -> rows(replies).size() == 1);
		assertEquals("黄冈小张@江边李四: 早上人少。 2024-05-20 20:00", rows(replies).get(0));
		((EditText) child.findViewById(R.id.show_content_child_content_edit)).setText("下午也不挤。");
		child.findViewById(R.id.show_content_child_content_send).performClick();
		await(() -> rows(replies).size() == 2);
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(replies).get(1).startsWith("黄冈小张@江边李四: 下午也不挤。 "));
		JSONObject reply = last("showme_comments");
		// d_id is the report and p_id is the parent comment, both 1 here.
		assertEquals("1", reply.getString("d_id"));
		assertEquals("1", reply.getString("p_id"));
		// A reply to a comment leaves reply_count at 3, so only top-level comments are counted.
		assertEquals(3, report(1).getInt("reply_count"));
	}

	@Test
	public void newCommentsAndRepliesReachTheirListsOnlyWhenTheHandlerRuns() throws Exception {
		Show_Content_Activity page = open(home(), "菜市场新开张");
		ListView comments = (ListView) page.findViewById(R.id.show_content_list);
		await(() -> rows(comments).size() == 2);
		// The comment is added on the server's side, so only a refresh can bring it into the list.
		comment(4, 0, "人很多。");
		page.xListViewListener.onRefresh();
		Phone.posted(page.handler, 2);
		// Right after the handler's message is posted, the wrapped adapter still holds 2 comments;
		// the third appears only later.
		assertEquals(2, rowsAdapter(comments).getCount());
		await(() -> rows(comments).size() == 3);

		comments.performItemClick(null, 2, 0);
		Show_Comment_Chlid_Activity child = Phone.next(page, Show_Comment_Chlid_Activity.class);
		ListView replies = (ListView) child.findViewById(R.id.show_content_child_listview);
		await(() -> rows(replies).size() == 1);
		// Parent 1 makes this a reply to the first comment, so it appears in the reply list and
		// not among the comments.
		comment(5, 1, "@江边李四: 下午也不挤。");
		child.xListViewListener_child.onRefresh();
		Phone.posted(child.handler, 200);
		assertEquals(1, rowsAdapter(replies).getCount());
		await(() -> rows(replies).size() == 2);

		// offline, the replies page says so and does not stay behind its progress dialog
		shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		comments.performItemClick(null, 2, 0);
		Phone.next(page, Show_Comment_Chlid_Activity.class);
		assertEquals("网络无法连接！", ShadowToast.getTextOfLatestToast());
		// Opening the replies offline shows the toast, and the progress dialog does not stay open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theReportsOwnRowAndOfflineTriesLeaveTheCommentsWorking() throws Exception {
		HgShowMainActivity main = home();
		Phone.logIn("13800000001", "123456");
		Show_Content_Activity page = open(main, "菜市场新开张");
		ListView comments = (ListView) page.findViewById(R.id.show_content_list);
		await(() -> rows(comments).size() == 2);
		// Position 1 is the report's own row; tapping it opens nothing.
		comments.performItemClick(null, 1, 0);
		assertEquals(null, shadowOf(page).getNextStartedActivity());

		ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		page.xListViewListener.onRefresh();
		// An offline refresh shows only the toast and keeps the comments, so a later online
		// refresh still works.
		assertEquals("网络无法连接！", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);
		comment(4, 0, "人很多。");
		page.xListViewListener.onRefresh();
		await(() -> rows(comments).size() == 3);

		// a reply goes through just before the network drops: its list can't reload, and no dialog stays up
		comments.performItemClick(null, 2, 0);
		Show_Comment_Chlid_Activity child = Phone.next(page, Show_Comment_Chlid_Activity.class);
		await(() -> rows((ListView) child.findViewById(R.id.show_content_child_listview)).size() == 1);
		((EditText) child.findViewById(R.id.show_content_child_content_edit)).setText("下午也不挤。");
		child.findViewById(R.id.show_content_child_content_send).performClick();
		Phone.posted(child.handler, 201);
		// The network drops between the reply's message being posted and its handling, so the
		// reload that follows it fails offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络无法连接！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void commentingLoggedOutOpensTheLogInScreen() throws Exception {
		Show_Content_Activity page = open(home(), "菜市场新开张");
		page.findViewById(R.id.show_content_btnsend2).performClick();
		// An empty comment is rejected locally with a toast before any login check.
		assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.show_content_editext)).setText("人很多。");
		page.findViewById(R.id.show_content_btnsend2).performClick();
		await(() -> "请先登陆!".equals(ShadowToast.getTextOfLatestToast()));
		Phone.next(page, LoginActivity.class);

		ListView comments = (ListView) page.findViewById(R.id.show_content_list);
		comments.performItemClick(null, 2, 0);
		Show_Comment_Chlid_Activity child = Phone.next(page, Show_Comment_Chlid_Activity.class);
		await(() -> rows((ListView) child.findViewById(R.id.show_content_child_listview)).size() == 1);
		ShadowToast.reset();
		((EditText) child.findViewById(R.id.show_content_child_content_edit)).setText("下午也不挤。");
		child.findViewById(R.id.show_content_child_content_send).performClick();
		await(() -> "请先登陆!".equals(ShadowToast.getTextOfLatestToast()));
		Phone.next(child, LoginActivity.class);
		// Neither try while logged out is saved: the server still holds 3 comments, and report 1's
		// reply_count stays 2.
		assertEquals(3, StubServer.state().getJSONArray("showme_comments").length());
		assertEquals(2, report(1).getInt("reply_count"));
	}

	@Test
	public void myReportsAndMyComments() throws Exception {
		HgShowMainActivity main = home();
		Phone.logIn("13800000001", "123456");
		main.findViewById(R.id.show_main_imgbtnuser).performClick();
		Show_My_Activity my = Phone.next(main, Show_My_Activity.class);
		ListView mine = list(my, 0, R.id.show_my_mylist);
		// The user's own list shows 8 reports, with titles in the order the assert gives.
		await(() -> rows(mine).size() == 8);
		assertEquals(Arrays.asList("楼道堆放杂物", "清晨的遗爱湖", "江边日落", "新建篮球场", "早餐店排长队", "流浪猫有了新家",
				"路口积水严重", "菜市场新开张"), column(mine, R.id.show_fragment_item_title));

		my.findViewById(R.id.show_my_radio2).performClick();
		assertEquals(1, ((ViewPager) my.findViewById(R.id.show_my_viewpager)).getCurrentItem());
		ListView mineComments = list(my, 1, R.id.show_my_myre);
		await(() -> rows(mineComments).size() == 2);
		// The user's comments page lists 2 entries, each with its text and time.
		assertEquals(Arrays.asList("@江边李四: 早上人少。 2024-05-20 20:00", "蔬菜很新鲜。 2024-05-20 19:30"), rows(mineComments));

		// Position 1 is the first data row here, so this opens the first report of the user's
		// list.
		mine.performItemClick(null, 1, 0);
		Show_Content_Activity page = Phone.next(my, Show_Content_Activity.class);
		assertEquals("楼道堆放杂物", Phone.texts(header(page)).get(0));
	}

	@Test
	public void myNewReportsAndCommentsReachTheirListsOnlyWhenTheHandlerRuns() throws Exception {
		HgShowMainActivity main = home();
		Phone.logIn("13800000001", "123456");
		main.findViewById(R.id.show_main_imgbtnuser).performClick();
		Show_My_Activity my = Phone.next(main, Show_My_Activity.class);
		ListView mine = list(my, 0, R.id.show_my_mylist);
		await(() -> rows(mine).size() == 8);
		// Copies report 1 with id 15 so the user's list gains one report on its next refresh.
		StubServer.state().getJSONArray("showmes").put(new JSONObject(report(1).toString()).put("id", 15));
		// Fragment 0 of the support fragment manager is the reports page and fragment 1 is the
		// comments page.
		Show_mylist_fragment reports = (Show_mylist_fragment) my.getSupportFragmentManager().getFragments().get(0);
		reports.xListViewListener.onRefresh();
		Phone.posted(reports.handler, 200);
		assertEquals(8, rowsAdapter(mine).getCount());
		await(() -> rows(mine).size() == 9);

		my.findViewById(R.id.show_my_radio2).performClick();
		ListView mineComments = list(my, 1, R.id.show_my_myre);
		await(() -> rows(mineComments).size() == 2);
		comment(4, 0, "人很多。");
		Show_myre_fragment myComments = (Show_myre_fragment) my.getSupportFragmentManager().getFragments().get(1);
		myComments.xListViewListener.onRefresh();
		Phone.posted(myComments.handler, 200);
		assertEquals(2, rowsAdapter(mineComments).getCount());
		await(() -> rows(mineComments).size() == 3);
	}

	@Test
	public void myReportsLoggedOutAskForALogInThenReload() throws Exception {
		HgShowMainActivity main = home();
		main.findViewById(R.id.show_main_imgbtnuser).performClick();
		Show_My_Activity my = Phone.next(main, Show_My_Activity.class);
		await(() -> "请先登陆!".equals(ShadowToast.getTextOfLatestToast()));
		// The login screen was started for a result, so that result can be sent back to the user's
		// screen.
		IntentForResult asked = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
		((EditText) login.findViewById(R.id.edit_login_user)).setText("13800000002");
		((EditText) login.findViewById(R.id.edit_login_pass)).setText("654321");
		login.findViewById(R.id.userlogin_login).performClick();
		Phone.until(() -> login.isFinishing());
		// Passes the login screen's result code and intent back to the user's screen, which then
		// loads the list for the account now logged in.
		shadowOf(my).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		ListView mine = list(my, 0, R.id.show_my_mylist);
		// The second account has 6 reports, the last being 雨后彩虹.
		await(() -> rows(mine).size() == 6);
		assertEquals("雨后彩虹", column(mine, R.id.show_fragment_item_title).get(5));
	}

	@Test
	public void theSettingsPageOpensAndGoesBack() {
		HgShowMainActivity main = Robolectric.buildActivity(HgShowMainActivity.class).setup().get();
		main.findViewById(R.id.show_main_imgbtnsetting).performClick();
		Show_Setting_Activity settings = Phone.next(main, Show_Setting_Activity.class);
		assertTrue(Phone.texts(settings.getWindow().getDecorView()).contains("设置"));
		settings.findViewById(R.id.show_setting_btnback).performClick();
		assertTrue(settings.isFinishing());
		main.findViewById(R.id.show_main_btnback).performClick();
		assertTrue(main.isFinishing());
	}

	/**
	 * Waits like Phone.until, but only runs what is due without moving the clock, so that no layout pass runs while
	 * a screen's worker thread is still answering.
	 */
	static void await(Callable<Boolean> condition) throws Exception {
		// Uses a 15-second wall-clock deadline because the server answers on real threads.
		long end = System.currentTimeMillis() + 15000;
		// The condition is checked before the first sleep, so a condition already true returns at
		// once.
		while (!condition.call()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** From the home screen's 爆料 tile to the reports screen, with its categories loaded. */
	static HgShowMainActivity home() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.main_gridView1);
		// Position 5 of the home grid is the tile that opens the reports screen.
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
		// Moves the clock one second so that delayed work from the tap runs before the next
		// activity is fetched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		HgShowMainActivity main = Phone.next(home, HgShowMainActivity.class);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.show_main_radiogroup);
		// Returns only once the three category tabs exist.
		Phone.until(() -> tabs.getChildCount() == 3);
		return main;
	}

	/** Taps the report with this title in the first category (loading more until it shows) and opens it. */
	static Show_Content_Activity open(HgShowMainActivity main, String title) throws Exception {
		ListView list = list(main, 0, R.id.hg_show_fragment_list);
		await(() -> rows(list).size() == 10);
		// If the title is not among the first 10 rows, one more page is loaded, for 11 rows.
		if (!column(list, R.id.show_fragment_item_title).contains(title)) {
			more(list, 11);
		}
		// Adds 1 to the data index for the list's header view.
		list.performItemClick(null, column(list, R.id.show_fragment_item_title).indexOf(title) + 1, 0);
		Show_Content_Activity page = Phone.next(main, Show_Content_Activity.class);
		// Waits, through header, until the page's list has an adapter, so callers receive a page
		// that is ready.
		header(page);
		return page;
	}

	/** Taps the footer to load more and waits until the list has n rows and the footer is idle again. */
	static void more(ListView list, int n) throws Exception {
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// Waits for the footer's spinner to be GONE as well, so the next footer tap is not made
		// while a load is still running.
		await(() -> rows(list).size() == n
				&& list.findViewById(R.id.xlistview_footer_load).getVisibility() == View.GONE);
	}

	/** The list in the given page of a screen's pager. */
	static ListView list(android.app.Activity a, int page, int id) {
		// The user's screen and the main reports screen use different pager ids.
		ViewPager pager = (ViewPager) a.findViewById(a instanceof Show_My_Activity ? R.id.show_my_viewpager
				: R.id.show_main_viewpager);
		// Pager pages are added asynchronously, so the test polls until a child exists at this
		// index.
		Phone.until(() -> pager.getChildCount() > page);
		return (ListView) pager.getChildAt(page).findViewById(id);
	}

	/** The report's own header row (title, author, time, body) above its comments. */
	static View header(Show_Content_Activity page) throws Exception {
		ListView list = (ListView) page.findViewById(R.id.show_content_list);
		await(() -> list.getAdapter() != null);
		// Position 1 is taken because position 0 is the list's pull header.
		return list.getAdapter().getView(1, null, list);
	}

	/** The network the phone is on, named as the system names it. */
	private static void network(Context context, int type, String name) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// Sets the type name field directly through reflection, so getTypeName returns the given
		// name.
		ReflectionHelpers.setField(info, "mTypeName", name);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	static JSONObject report(int id) throws Exception {
		JSONArray all = StubServer.state().getJSONArray("showmes");
		// Linear search by id; returns null if no report has it.
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("id") == id) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** A comment by 黄冈小张 on the first report, added on the server's side. */
	private static void comment(int id, int parent, String text) throws Exception {
		// Parent 0 makes this a comment on the report, and a comment's id puts it under that
		// comment as a reply; the id has to be new to the collection.
		StubServer.state().getJSONArray("showme_comments").put(new JSONObject().put("id", id).put("d_id", 1)
				.put("p_id", parent).put("u_id", 1).put("content", text).put("s_time", "2024-05-21 08:00"));
	}

	static JSONObject last(String collection) throws Exception {
		JSONArray all = StubServer.state().getJSONArray(collection);
		// Returns the newest entry, which is the last one added; an empty collection throws
		// JSONException.
		return all.getJSONObject(all.length() - 1);
	}

	private static void assertPhotos(View row, int photo, int photo2, int photo3, int play) {
		// The four visibilities are compared as one list, so a failure shows all of them together.
		assertEquals(Arrays.asList(photo, photo2, photo3, play), Arrays.asList(
				row.findViewById(R.id.show_fragment_item_photo).getVisibility(),
				row.findViewById(R.id.show_fragment_item_photo2).getVisibility(),
				row.findViewById(R.id.show_fragment_item_photo3).getVisibility(),
				row.findViewById(R.id.show_fragment_item_play).getVisibility()));
	}

	private static ListAdapter rowsAdapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwrapping the HeaderViewListAdapter makes index 0 the first data row, with header and
		// footer views left out.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static View row(ListView list, int i) {
		return rowsAdapter(list).getView(i, null, list);
	}

	/** The texts of each row of a list, without its headers and footer. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// A list with no adapter yet gives an empty result instead of throwing, which lets await
		// poll it.
		for (int i = 0; rowsAdapter(list) != null && i < rowsAdapter(list).getCount(); i++) {
			// A row's texts are joined with single spaces, so the asserts compare whole rows as
			// single strings.
			out.add(String.join(" ", Phone.texts(row(list, i))));
		}
		return out;
	}

	/** The text of one view in each row. */
	static List<String> column(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; rowsAdapter(list) != null && i < rowsAdapter(list).getCount(); i++) {
			// Each row has to contain a TextView with this id; otherwise this throws.
			out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
		}
		return out;
	}
}
