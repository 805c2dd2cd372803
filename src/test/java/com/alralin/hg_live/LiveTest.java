/*
 * Drives the live-TV screens under Robolectric against StubServer: a schedule of channel rows each
 * showing a pager of programmes, hot lists by day, week and month, and the programme page with its
 * play buttons and comments. Expected texts are derived from the server's programme data and the
 * device clock, so the checks hold whatever time of day the tests run. Lists load asynchronously
 * and are read after Phone.until waits; page() and shown() read the programme page that a channel
 * row's pager currently displays.
 */
package com.alralin.hg_live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alralin.Phone;
import com.alralin.hg_live.fragment.Live_Fragment;
import com.alralin.hg_live.fragment.Live_Fragment_Hot;
import com.alralin.hg_video.VideoTest;
import com.alralin.wisehg.News_pinglun;
import com.alralin.wisehg.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	/**
	 * Each test starts on a mobile network as set up by VideoTest.mobileNetwork().
	 */
	@Before
	public void setUp() {
		Phone.server();
		VideoTest.mobileNetwork();
	}

	@Test
	public void theScheduleShowsTodayByTimeOfDayAndOtherDaysAndOpensAProgramme() throws Exception {
		// onAir picks, from the same server data, the programme the schedule should put first for
		// channel 1 at this moment.
		JSONObject now = onAir();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		HgLiveMainActivity main = VideoTest.fromHome(1, HgLiveMainActivity.class);
		ListView list = (ListView) main.findViewById(R.id.live_fragment_list);
		Phone.until(() -> shown(list, 0).contains(now.getString("name")));
		// The schedule holds three channel rows; row 0 is channel 1, whose shown page reads
		// channel, programme name, start-end and today's date, with the play icon visible.
		assertEquals(3, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertEquals("黄冈新闻综合 " + now.getString("name") + " " + now.getString("s_time") + "-"
				+ now.getString("e_time") + " " + today, shown(list, 0));
		assertEquals(View.VISIBLE, page(list, 0).findViewById(R.id.live_fragment_item_icoplay).getVisibility());
		assertTrue(shown(list, 1).startsWith("黄冈公共频道 "));

		// button1 opens the time-of-day menu; radio_left1 shows the earliest slot and radio_left4
		// the evening, whose label becomes the button text while the menu is hidden again.
		Button time = (Button) main.findViewById(R.id.live_fragment_button1);
		time.performClick();
		main.findViewById(R.id.live_fragment_radio_left1).performClick();
		Phone.until(() -> shown(list, 0).contains("重播：黄冈新闻"));
		assertTrue(shown(list, 1).contains("电视剧：大别山儿女"));
		time.performClick();
		main.findViewById(R.id.live_fragment_radio_left4).performClick();
		Phone.until(() -> shown(list, 0).contains("黄冈新闻联播"));
		assertTrue(shown(list, 1).contains("百姓生活"));
		assertEquals("晚上", time.getText().toString());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.live_fragment_radio_leftmenu).getVisibility());

		// Calendar.MONTH is zero-based, hence the +1; month and day are not zero-padded here,
		// unlike the yyyy-MM-dd used for today, so a row's date must end in this form.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		String tomorrow = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
		Button day = (Button) main.findViewById(R.id.live_fragment_button3);
		day.performClick();
		main.findViewById(R.id.live_fragment_radio_right5).performClick();
		Phone.until(() -> shown(list, 0).endsWith(tomorrow));
		assertEquals((c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日", day.getText().toString());
		// getChildAt counts from the first visible row, so subtracting it finds adapter position
		// 1, the first channel row after the header.
		ViewPager pages = (ViewPager) list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.live_item_viewpager);
		assertEquals(2, pages.getAdapter().getCount());
		// Which of tomorrow's two programmes the pager shows first depends on the clock, and the
		// opened page's id follows it: 8 or 9.
		assertTrue(shown(list, 0).contains("早安黄冈") || shown(list, 0).contains("黄冈新闻联播"));
		// Channel 2 has nothing tomorrow, and tomorrow's programme shows no play icon.
		assertTrue(shown(list, 1).contains("暂无节目"));
		assertEquals(View.GONE, page(list, 0).findViewById(R.id.live_fragment_item_icoplay).getVisibility());
		list.performItemClick(list.getChildAt(1 - list.getFirstVisiblePosition()), 1, 0);
		assertEquals(shown(list, 0).contains("早安黄冈") ? "8" : "9",
				Phone.next(main, Live_Content_Activity.class).getIntent().getStringExtra("num"));

		// radio_right4 is today, and button2 then brings back the page now on air.
		day.performClick();
		main.findViewById(R.id.live_fragment_radio_right4).performClick();
		Phone.until(() -> shown(list, 0).endsWith(today));
		assertEquals("今天", day.getText().toString());
		main.findViewById(R.id.live_fragment_button2).performClick();
		Phone.until(() -> shown(list, 0).contains(now.getString("name")));

		// Clicking the shown page opens its programme with the programme id as "num".
		page(list, 0).performClick();
		assertEquals(now.getString("id"), Phone.next(main, Live_Content_Activity.class).getIntent().getStringExtra("num"));
	}

	@Test
	public void moreChannelsReachTheScheduleOnlyWhenItsHandlerRuns() throws Exception {
		// Eight more channels make eleven, so the first page shows 10 and a load-more brings the
		// eleventh.
		for (int i = 4; i <= 11; i++) {
			StubServer.state().getJSONArray("live_types").put(new JSONObject().put("id", i).put("name", "频道" + i));
		}
		HgLiveMainActivity main = Robolectric.buildActivity(HgLiveMainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.live_fragment_list);
		Phone.until(() -> VideoTest.rows(list).size() == 10);
		Live_Fragment schedule = (Live_Fragment) main.getSupportFragmentManager().getFragments().get(0);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Offline, the footer click must not show the loading view; the saved network info is then
		// put back.
		shadowOf(cm).setActiveNetworkInfo(null);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_load).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(online);
		// Scrolls down first so the test can check the position is kept after the eleventh row is
		// appended.
		list.setSelection(10);
		Phone.until(() -> list.getFirstVisiblePosition() > 0);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// Phone.posted is given the schedule's handler and code 200; the count is still 10 then,
		// so rows arrive only when the handler runs.
		Phone.posted(schedule.handler, 200);
		assertEquals(10, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		Phone.until(() -> VideoTest.rows(list).size() == 11);
		assertTrue("the list stays where it was scrolled", list.getFirstVisiblePosition() > 0);
	}

	@Test
	public void aLateReplyForADayLeftIsNotShownAndDoesNotMoveTheNewDaysPages() throws Exception {
		for (int i = 4; i <= 11; i++) {
			StubServer.state().getJSONArray("live_types").put(new JSONObject().put("id", i).put("name", "频道" + i));
		}
		// Programme 12 on channel 1, two days back, so that day's channel 1 row shows it.
		StubServer.state().getJSONArray("lives").put(new JSONObject().put("id", 12).put("t_id", 1).put("day", -2)
				.put("s_time", "08:00").put("e_time", "09:00").put("name", "前天早间").put("desc1", "")
				.put("image_url", "").put("video_url", "").put("hd_url", "").put("view_count", 0));
		HgLiveMainActivity main = Robolectric.buildActivity(HgLiveMainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.live_fragment_list);
		Phone.until(() -> VideoTest.rows(list).size() == 10 && shown(list, 0).length() > 0);
		String todaysRow = shown(list, 0);
		Live_Fragment schedule = (Live_Fragment) main.getSupportFragmentManager().getFragments().get(0);
		View day = main.findViewById(R.id.live_fragment_button3);
		day.performClick();
		// radio_right4 is today and radio_right5 tomorrow, so radio_right2 is two days back, where
		// programme 12 appears.
		main.findViewById(R.id.live_fragment_radio_right1).performClick();
		day.performClick();
		main.findViewById(R.id.live_fragment_radio_right2).performClick();
		Phone.until(() -> shown(list, 0).contains("前天早间"));
		// Load-more on the older day brings the eleventh channel while channel 1 keeps showing
		// programme 12.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Phone.until(() -> VideoTest.rows(list).size() == 11);
		assertTrue(shown(list, 0).contains("前天早间"));

		// Phone.posted is given code 201 between leaving for radio_right1 and switching to today;
		// once that message is handled and layout settles, channel 1 must show the same page as at
		// the start.
		day.performClick();
		main.findViewById(R.id.live_fragment_radio_right1).performClick();
		Phone.posted(schedule.handler, 201);
		day.performClick();
		main.findViewById(R.id.live_fragment_radio_right4).performClick();
		Phone.until(() -> !schedule.handler.hasMessages(201) && !list.isLayoutRequested());
		assertEquals(todaysRow, shown(list, 0));
	}

	@Test
	public void offlineADayPickClosesItsDialogAndTheHotTabsLoadOnceOnline() {
		// The network is removed before the screen opens, so the day pick must close its dialog
		// although nothing can load.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HgLiveMainActivity main = Robolectric.buildActivity(HgLiveMainActivity.class).setup().get();
		main.findViewById(R.id.live_fragment_button3).performClick();
		main.findViewById(R.id.live_fragment_radio_right5).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Back online, radiobutton2 shows the hot tab, which loads each period when chosen: week 9
		// rows, day 7.
		VideoTest.mobileNetwork();
		main.findViewById(R.id.live_activity_radiobutton2).performClick();
		ListView hot = (ListView) main.findViewById(R.id.live_fragment_hot_list);
		main.findViewById(R.id.live_hot_bottom_radio_week).performClick();
		Phone.until(() -> VideoTest.rows(hot).size() == 9);
		main.findViewById(R.id.live_hot_bottom_radio_day).performClick();
		Phone.until(() -> VideoTest.rows(hot).size() == 7);
	}

	@Test
	public void theHotListShownIsTheChosenTabsAfterALateReplyOrANewView() {
		HgLiveMainActivity main = Robolectric.buildActivity(HgLiveMainActivity.class).setup().get();
		main.findViewById(R.id.live_activity_radiobutton2).performClick();
		ListView hot = (ListView) main.findViewById(R.id.live_fragment_hot_list);
		Phone.until(() -> VideoTest.rows(hot).size() == 7);
		FragmentManager fm = main.getSupportFragmentManager();
		Live_Fragment_Hot tabs = (Live_Fragment_Hot) fm.getFragments().get(1);
		// Month and day are picked in quick succession; once no code 200 message is left, the list
		// must show the day list, led by 黄冈新闻联播, and not the month list.
		main.findViewById(R.id.live_hot_bottom_radio_month).performClick();
		main.findViewById(R.id.live_hot_bottom_radio_day).performClick();
		Phone.posted(tabs.handler, 200);
		Phone.until(() -> !tabs.handler.hasMessages(200));
		assertEquals("黄冈新闻联播", VideoTest.rows(hot).get(0));
		// Position 1 skips the header, so this opens the day list's first programme, 4.
		hot.performItemClick(null, 1, 0);
		assertEquals("4", Phone.next(main, Live_Content_Activity.class).getIntent().getStringExtra("num"));

		main.findViewById(R.id.live_hot_bottom_radio_week).performClick();
		Phone.until(() -> VideoTest.rows(hot).size() == 9);
		// Detaching and attaching destroys and rebuilds the fragment's view, so the list is looked
		// up again; it must come back showing the week list chosen before.
		fm.beginTransaction().detach(tabs).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(tabs).commit();
		fm.executePendingTransactions();
		ListView again = (ListView) main.findViewById(R.id.live_fragment_hot_list);
		assertEquals("周末剧场", VideoTest.rows(again).get(0));
		again.performItemClick(null, 1, 0);
		assertEquals("11", Phone.next(main, Live_Content_Activity.class).getIntent().getStringExtra("num"));
		// Switching back to day after the rebuild must update the rebuilt list.
		main.findViewById(R.id.live_hot_bottom_radio_day).performClick();
		assertEquals("黄冈新闻联播", VideoTest.rows(again).get(0));
	}

	@Test
	public void otherKeysThanBackAreLeftToThePhone() {
		// Only the back key is handled: volume up returns false on both screens, while back
		// returns true and finishes the programme page.
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		assertFalse(Robolectric.buildActivity(HgLiveMainActivity.class).setup().get()
				.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
		Live_Content_Activity page = open("4");
		assertFalse(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(page.isFinishing());
	}

	@Test
	public void aProgrammeOnAirShowsItsDetailsCountsAViewAndPlays() throws Exception {
		// live() returns the stored object, so widening programme 4 to 00:00-23:59 changes what
		// the page receives and puts it on air during the run.
		JSONObject now = live("4").put("s_time", "00:00").put("e_time", "23:59");
		int views = now.getInt("view_count");
		Live_Content_Activity page = open("4");
		assertEquals("节目: " + now.getString("name"), text(page, R.id.live_content_frist_title));
		assertEquals("时间: " + now.getString("s_time") + "-" + now.getString("e_time"), text(page, R.id.live_content_frist_time));
		assertEquals("详情: " + now.getString("desc1"), text(page, R.id.live_content_frist_detail));

		page.findViewById(R.id.live_content_frist_imgplay).performClick();
		Intent play = VideoTest.confirmPlay(page);
		// confirmPlay hands back the intent started after the confirmation; the standard stream
		// goes out by path, with buffersize true and the programme name as title.
		assertEquals("com.alralin.wxhg.VideoBuffer", play.getAction());
		assertEquals("http://files.example/live/1.m3u8", play.getStringExtra("path"));
		assertTrue(play.getBooleanExtra("buffersize", false));
		assertEquals(now.getString("name"), play.getStringExtra("title"));
		// Each play adds one view on the server, so two plays leave view_count two above its
		// start.
		Phone.until(() -> now.getInt("view_count") == views + 1);

		// The full button plays the hd stream.
		page.findViewById(R.id.live_content_frist_play_full).performClick();
		assertEquals("http://files.example/live/1_hd.m3u8", VideoTest.confirmPlay(page).getStringExtra("path"));
		Phone.until(() -> now.getInt("view_count") == views + 2);
	}

	@Test
	public void offAirNoPlayButtonShowsWithoutHdOnlyHdIsHiddenAndAnUnknownProgrammeIsRefused() throws Exception {
		// Moves programme 7 away from now: to the evening when run in the morning, otherwise to
		// the small hours, so all three play controls are gone.
		boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
		live("7").put("s_time", morning ? "20:00" : "01:00").put("e_time", morning ? "21:00" : "02:00");
		Live_Content_Activity off = open("7");
		for (int id : new int[] { R.id.live_content_frist_imgplay, R.id.live_content_frist_play_deful,
				R.id.live_content_frist_play_full }) {
			assertEquals(View.GONE, off.findViewById(id).getVisibility());
		}

		// The programme picked by the same morning check shows the play and standard buttons and
		// hides the hd one.
		Live_Content_Activity noHd = open(morning ? "5" : "6");
		assertEquals(View.VISIBLE, noHd.findViewById(R.id.live_content_frist_imgplay).getVisibility());
		assertEquals(View.VISIBLE, noHd.findViewById(R.id.live_content_frist_play_deful).getVisibility());
		assertEquals(View.GONE, noHd.findViewById(R.id.live_content_frist_play_full).getVisibility());

		// Programme 99 does not exist; the failure toast quotes the server's message.
		Robolectric.buildActivity(Live_Content_Activity.class, new Intent().putExtra("num", "99")).setup();
		Phone.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("操作失败:\"资源不存在\"", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentsOnAProgrammeAreReadAndWritten() throws Exception {
		Phone.logIn("13800000001", "123456");
		Live_Content_Activity page = open("4");
		// The comment button opens News_pinglun with "live_comments" as its api extra, so the
		// shared comments screen reads and writes the live collection.
		page.findViewById(R.id.live_content_btnping).performClick();
		News_pinglun ping = Phone.next(page, News_pinglun.class);
		assertEquals("live_comments", ping.getIntent().getStringExtra("api"));
		assertEquals("黄冈新闻联播", text(ping, R.id.news_pinglu_titile));
		ListView comments = (ListView) ping.findViewById(R.id.xlistview_newspinglu_child);
		Phone.until(() -> VideoTest.rows(comments).size() == 1);
		assertTrue(VideoTest.rows(comments).get(0).contains("江边李四"));
		assertTrue(VideoTest.rows(comments).get(0).contains("每天都看新闻联播。"));

		((EditText) ping.findViewById(R.id.news_pinglu_content_edit)).setText("今晚的节目很精彩");
		ping.findViewById(R.id.news_pinglu_content_send).performClick();
		Phone.until(() -> VideoTest.rows(comments).size() == 2);
		assertTrue(VideoTest.rows(comments).toString().contains("今晚的节目很精彩"));
		// The new comment is stored last, tied to programme 4 by d_id and to user 1 by u_id.
		JSONArray stored = StubServer.state().getJSONArray("live_comments");
		JSONObject mine = stored.getJSONObject(stored.length() - 1);
		assertEquals("4", mine.getString("d_id"));
		assertEquals(1, mine.getInt("u_id"));
	}

	@Test
	public void hotProgrammesByDayWeekAndMonthOpenTheirPages() throws Exception {
		// Programme 12, ten days back with 99 views, is absent from the week list but heads the
		// month list, so the counts go 7, 9, 10 for day, week and month.
		StubServer.state().getJSONArray("lives").put(new JSONObject().put("id", 12).put("t_id", 3).put("day", -10)
				.put("s_time", "08:00").put("e_time", "09:00").put("name", "月度特辑").put("desc1", "")
				.put("image_url", "").put("video_url", "").put("hd_url", "").put("view_count", 99));
		HgLiveMainActivity main = Robolectric.buildActivity(HgLiveMainActivity.class).setup().get();
		main.findViewById(R.id.live_activity_radiobutton2).performClick();
		// The hot tab is pager page 1.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.live_main_viewpager)).getCurrentItem());
		ListView hot = (ListView) main.findViewById(R.id.live_fragment_hot_list);
		Phone.until(() -> VideoTest.rows(hot).size() == 7);
		assertEquals(Arrays.asList("黄冈新闻联播", "午间新闻", "百姓生活", "早安黄冈", "电视剧：大别山儿女", "交通早高峰", "重播：黄冈新闻"),
				VideoTest.rows(hot));

		main.findViewById(R.id.live_hot_bottom_radio_week).performClick();
		Phone.until(() -> VideoTest.rows(hot).size() == 9);
		assertEquals("周末剧场", VideoTest.rows(hot).get(0));
		main.findViewById(R.id.live_hot_bottom_radio_month).performClick();
		Phone.until(() -> VideoTest.rows(hot).size() == 10);
		assertEquals("月度特辑", VideoTest.rows(hot).get(0));

		hot.performItemClick(null, 1, 0);
		assertEquals("12", Phone.next(main, Live_Content_Activity.class).getIntent().getStringExtra("num"));
	}

	/** Channel 1's programme today that the schedule puts first: the first one that has not ended. */
	private static JSONObject onAir() throws Exception {
		// The clock as an HHmm number, 13:05 giving 1305; end times lose their colon the same way,
		// "18:30" becoming 1830, and compare as numbers. The first of programmes 1 to 4 ending
		// after now is returned, or programme 1 when all have ended.
		int hhmm = Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()));
		List<JSONObject> day = new ArrayList<JSONObject>();
		for (String id : new String[] { "1", "2", "3", "4" }) {
			day.add(live(id));
		}
		for (JSONObject x : day) {
			if (Integer.parseInt(x.getString("e_time").replace(":", "")) > hhmm) {
				return x;
			}
		}
		return day.get(0);
	}

	/**
	 * Looks a programme up by id as a string and returns the stored object itself, so changes to
	 * it reach the server; null when absent.
	 */
	private static JSONObject live(String id) throws Exception {
		JSONArray lives = StubServer.state().getJSONArray("lives");
		for (int i = 0; i < lives.length(); i++) {
			if (lives.getJSONObject(i).getString("id").equals(id)) {
				return lives.getJSONObject(i);
			}
		}
		return null;
	}

	private static Live_Content_Activity open(String num) {
		Live_Content_Activity page = Robolectric.buildActivity(Live_Content_Activity.class,
				new Intent().putExtra("num", num)).setup().get();
		// Waits for the title, which is set once the programme has loaded.
		Phone.until(() -> text(page, R.id.live_content_frist_title).length() > 0);
		return page;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The programme page that a channel row of the schedule shows (the one in the pager's window). */
	private static View page(ListView list, int row) {
		// Row 0 is adapter position 1, after the header. The displayed page is the pager child
		// whose left edge equals the pager's scroll offset: with page width W and current item 1,
		// scrollX is W and the child at left W is returned. Null when the row or pager is not on
		// screen.
		View r = list.getChildAt(row + 1 - list.getFirstVisiblePosition());
		ViewPager p = r == null ? null : (ViewPager) r.findViewById(R.id.live_item_viewpager);
		for (int i = 0; p != null && i < p.getChildCount(); i++) {
			if (p.getChildAt(i).getLeft() == p.getScrollX()) {
				return p.getChildAt(i);
			}
		}
		return null;
	}

	private static String shown(ListView list, int row) {
		View v = page(list, row);
		// Returns "" when no page is found, so waits using contains or endsWith just keep waiting.
		return v == null ? "" : String.join(" ", Phone.texts(v));
	}
}
