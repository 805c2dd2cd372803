/*
 * Robolectric tests of the video section: its category tabs, each category's list with
 * pull-to-refresh and a load-more footer, the detail page with play, comments, share and
 * favourites, and the favourites list. setUp runs before each test and leaves a connected mobile
 * network active, so each play button first raises the dialog that confirmPlay accepts. Tests add
 * rows to the live "vods" array in StubServer.state() before a screen loads. They then read the
 * screen back as plain strings through rows and text. fromHome, confirmPlay, mobileNetwork and
 * rows are public and static and depend on no field of the test.
 */
package com.alralin.hg_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alralin.Phone;
import com.alralin.wisehg.MainActivity;
import com.alralin.wisehg.News_pinglun;
import com.alralin.wisehg.R;
import com.alralin.wxhg.data.ValuesData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	@Before
	public void setUp() {
		Phone.server();
		// Runs after Phone.server(), so every test begins on a connected mobile network; one test
		// later swaps in null and then restores the saved info.
		mobileNetwork();
	}

	@Test
	public void theCategoriesAndACategorysListWithRefreshAndLoadMore() throws Exception {
		// The array is live stub state: ids 6 to 16 add 11 videos to the 3 already served, 14 in
		// all, which the list shows as a first page of 12 and, after load-more, 2 more.
		JSONArray vods = StubServer.state().getJSONArray("vods");
		for (int i = 6; i <= 16; i++) {
			vods.put(vod(i, "节目" + i));
		}
		// Tile index 2 of the home grid is expected to open HgVideoMainActivity.
		HgVideoMainActivity main = fromHome(2, HgVideoMainActivity.class);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radiogurop_new_video);
		ListView list = (ListView) main.findViewById(R.id.xlistview_video_child);
		Phone.until(() -> rows(list).size() == 12);
		assertEquals(Arrays.asList("本地栏目", "纪录片"), Phone.texts(tabs));
		// Each row joins its view texts with spaces, here name, desc1 and s_time from vod(); row 0
		// is the highest added id.
		assertEquals("节目16 简介 2024-06-01", rows(list).get(0));
		assertEquals("乡村振兴在行动 走进英山茶园 2024-05-10", rows(list).get(11));

		// The wait also requires the footer's loading view to be GONE, so the check runs after
		// loading has finished and not merely once 14 rows exist.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Phone.until(() -> rows(list).size() == 14
				&& list.findViewById(R.id.xlistview_footer_load).getVisibility() == View.GONE);
		assertEquals("问政黄冈 第12期 聚焦城区停车难 2024-05-15", rows(list).get(13));

		vods.put(vod(17, "新上线节目"));
		// Pulling down reloads from the first page, so the count falls from 14 back to 12 and id
		// 17 now heads the list.
		Phone.pull(list);
		Phone.until(() -> rows(list).size() == 12);
		assertEquals("新上线节目 简介 2024-06-01", rows(list).get(0));

		// Tapping the second tab moves the pager to page 1, whose own list loads the 纪录片 category
		// with its 2 stub rows.
		tabs.getChildAt(1).performClick();
		ViewPager pager = (ViewPager) main.findViewById(R.id.news_video_viewpager);
		assertEquals(1, pager.getCurrentItem());
		ListView second = (ListView) pager.getChildAt(1).findViewById(R.id.xlistview_video_child);
		Phone.until(() -> rows(second).size() == 2);
		assertEquals("长江之歌 纪录片第二集 2024-03-08", rows(second).get(0));
	}

	@Test
	public void moreVideosAfterAnOfflineTryReachTheListWhenItsHandlerRunsAndKeysGoToThePhone() throws Exception {
		for (int i = 6; i <= 16; i++) {
			StubServer.state().getJSONArray("vods").put(vod(i, "节目" + i));
		}
		HgVideoMainActivity main = Robolectric.buildActivity(HgVideoMainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.xlistview_video_child);
		Phone.until(() -> rows(list).size() == 12);
		Video_VideoFragment_Child tab = (Video_VideoFragment_Child) main.getSupportFragmentManager().getFragments().get(0);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the footer click starts no load, so the loading view is GONE at
		// once.
		shadowOf(cm).setActiveNetworkInfo(null);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_load).getVisibility());
		// Restoring the saved NetworkInfo lets the next footer click fetch page two.
		shadowOf(cm).setActiveNetworkInfo(online);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Phone.posted(tab.handler, 200);
		// Right after the click, the wrapped adapter still holds 12 rows; the two new ones only
		// appear once the next wait is met.
		assertEquals(12, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		Phone.until(() -> rows(list).size() == 14);

		// Returning false for volume-up means the screen does not consume the key, so it is left
		// to the system.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void aRecreatedScreenListsEachCategorysVideosAgain() {
		ActivityController<HgVideoMainActivity> screen = Robolectric.buildActivity(HgVideoMainActivity.class).setup();
		// The first category's stub holds 3 videos; after recreate the new activity instance must
		// fetch and list them again.
		Phone.until(() -> rows((ListView) screen.get().findViewById(R.id.xlistview_video_child)).size() == 3);
		screen.recreate();
		ListView list = (ListView) screen.get().findViewById(R.id.xlistview_video_child);
		Phone.until(() -> rows(list).size() == 3);
	}

	@Test
	public void aScreenClosedWhileItsCategoriesLoadClosesItsSpinner() {
		// Only create() runs, so the category request is still pending and its progress dialog is
		// the latest dialog.
		ActivityController<HgVideoMainActivity> screen = Robolectric.buildActivity(HgVideoMainActivity.class).create();
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		// Destroying must dismiss the spinner; the handler and main looper are then run so any
		// late result reaches the dead activity without an exception.
		screen.destroy();
		assertFalse(spinner.isShowing());
		Phone.posted(screen.get().handler, 200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aVideosPagePlaysInBothQualitiesOpensItsCommentsAndShares() {
		// Position 3 counts the list header, so this is the third of the three stub videos.
		Video_ContentActivity page = open(3);
		assertEquals("问政黄冈 第12期", text(page, R.id.news_video_content_title));
		assertEquals("日期：2024-05-15", text(page, R.id.news_video_content_datetime));
		assertEquals("时长：30:00", text(page, R.id.news_video_content_duration));
		assertEquals("聚焦城区停车难", text(page, R.id.news_video_content_text_desc1));

		// The standard button sends the plain video path with buffersize false; the full-quality
		// button below sends the _hd path.
		page.findViewById(R.id.news_video_content_btnplay).performClick();
		Intent play = confirmPlay(page);
		assertEquals("com.alralin.wxhg.VideoBuffer", play.getAction());
		assertEquals("http://files.example/video/vod1.mp4", play.getStringExtra("path"));
		assertFalse(play.getBooleanExtra("buffersize", true));
		assertEquals("问政黄冈 第12期", play.getStringExtra("title"));
		page.findViewById(R.id.news_video_content_play_full).performClick();
		assertEquals("http://files.example/video/vod1_hd.mp4", confirmPlay(page).getStringExtra("path"));

		// Comments open News_pinglun with api "vod_comments", and its list holds the single stub
		// comment.
		page.findViewById(R.id.video_content_ping).performClick();
		News_pinglun ping = Phone.next(page, News_pinglun.class);
		assertEquals("vod_comments", ping.getIntent().getStringExtra("api"));
		ListView comments = (ListView) ping.findViewById(R.id.xlistview_newspinglu_child);
		Phone.until(() -> rows(comments).size() == 1);
		assertTrue(rows(comments).get(0).contains("停车问题确实要解决。"));

		// Share starts a chooser that wraps a send intent whose text is the app_shark string.
		page.findViewById(R.id.video_content_share).performClick();
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(page.getString(R.string.app_shark), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aFavouriteIsListedOpensItsVideoAndGoesWithALongPress() {
		Video_ContentActivity page = open(3);
		// The first tap stores the video and the second finds it already stored; only the toast
		// text tells the two apart.
		page.findViewById(R.id.video_content_shou).performClick();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.video_content_shou).performClick();
		assertEquals("已在收藏夹中！", ShadowToast.getTextOfLatestToast());

		// A fresh main screen opens the favourites list, which reads the one stored favourite.
		HgVideoMainActivity main = Robolectric.buildActivity(HgVideoMainActivity.class).setup().get();
		main.findViewById(R.id.live_activity_btn_colle).performClick();
		Video_newvideoColle colle = Phone.next(main, Video_newvideoColle.class);
		ListView list = (ListView) colle.findViewById(R.id.xlistview_news_newvideo);
		assertEquals(Arrays.asList("问政黄冈 第12期 聚焦城区停车难 2024-05-15"), rows(list));

		// Position 1 is the first data row after the header.
		list.performItemClick(null, 1, 0);
		assertEquals("1", Phone.next(colle, Video_ContentActivity.class).getIntent().getStringExtra("num"));

		// The long-press listener is given a real child view, so layout must have produced rows;
		// getChildAt is offset by the first visible position.
		Phone.until(() -> list.getChildCount() > 1);
		assertTrue("long press consumed", list.getOnItemLongClickListener().onItemLongClick(list,
				list.getChildAt(1 - list.getFirstVisiblePosition()), 1, 0));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("取消收藏？", shadowOf(dialog).getMessage());
		// Confirming removes the row both from the list and from the VIDEO_URI provider, which the
		// query count of 0 checks.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.until(() -> rows(list).isEmpty());
		Cursor cur = colle.getContentResolver().query(ValuesData.VIDEO_URI, null, null, null, null);
		assertEquals(0, cur.getCount());
		cur.close();
	}

	@Test
	public void aVideoWithoutHdHidesTheHdButtonAndAnUnknownVideoIsRefused() {
		// Row 2's stub video has no HD source, so only the default-quality button is visible.
		Video_ContentActivity page = open(2);
		assertEquals(View.GONE, page.findViewById(R.id.news_video_content_play_full).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.news_video_content_play_deful).getVisibility());

		// num "99" is unknown to the stub, so the error text it returns is shown after 操作失败: and
		// the title stays empty.
		Video_ContentActivity none = Robolectric.buildActivity(Video_ContentActivity.class,
				new Intent().putExtra("num", "99")).setup().get();
		Phone.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("操作失败:\"资源不存在\"", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(none, R.id.news_video_content_title));
	}

	/** Starts the app's home screen and taps the tile at the given place in its grid. */
	public static <T extends Activity> T fromHome(int tile, Class<T> type) {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.main_gridView1);
		// performItemClick is given a freshly built tile view, and the tile index serves as both
		// position and id.
		grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, tile);
		// Advancing the main looper one second lets a delayed start run before Phone.next reads
		// the started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return Phone.next(home, type);
	}

	/** Opens the video in the given row of the first category's list and waits for its page. */
	private static Video_ContentActivity open(int row) {
		HgVideoMainActivity main = Robolectric.buildActivity(HgVideoMainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.xlistview_video_child);
		Phone.until(() -> rows(list).size() == 3);
		list.performItemClick(null, row, 0);
		Video_ContentActivity page = Phone.next(main, Video_ContentActivity.class);
		TextView title = (TextView) page.findViewById(R.id.news_video_content_title);
		// Returns only after the detail request has filled the title, so callers can read the
		// fields at once.
		Phone.until(() -> title.getText().length() > 0);
		return page;
	}

	/** Confirms the off-Wi-Fi dialog and returns the player intent. */
	public static Intent confirmPlay(Activity page) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the positive click lets the dialog's handler start the player before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(page).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static JSONObject vod(int id, String name) throws Exception {
		// Every fake video is in t_id 1, the first tab, with empty media URLs and the same desc1
		// and date, so rows differ only by name.
		return new JSONObject().put("id", id).put("t_id", 1).put("name", name).put("desc1", "简介").put("duration", "60")
				.put("image_url", "").put("s_time", "2024-06-01").put("video_url", "").put("hd_url", "");
	}

	/** A connected mobile network, named as a phone names it (the players ask for Wi-Fi by name). */
	public static void mobileNetwork() {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is written straight into the field, so any check of the network by name
		// reads MOBILE and not Wi-Fi.
		ReflectionHelpers.setField(info, "mTypeName", "MOBILE");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** The texts of each row of a list, without its header and footer. */
	public static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// Lists with header or footer views wrap their adapter; unwrapping drops those rows, so
		// index 0 is the first data row.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		// A null adapter gives an empty list; each row view is built fresh with no recycled view,
		// and its texts are joined by single spaces.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(String.join(" ", Phone.texts(a.getView(i, null, list))));
		}
		return out;
	}
}
