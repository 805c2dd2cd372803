/*
 * Robolectric tests for the news screen, run against StubServer: the channel strip, refreshing and
 * paging a channel's list, switching channels, opening an article with its font, share and
 * favourite buttons, starting offline, and the key handling of several screens. Each test builds
 * activities with Robolectric, polls with Phone.until until the asynchronous lists fill, and
 * changes StubServer.state() to alter what the server returns. The static helpers find the visible
 * list, read its data rows without header and footer, tap or long-press rows, tap the load-more
 * footer, and send a pull-down drag.
 */
package com.alralin.hg_news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.alralin.Phone;
import com.alralin.hg_news.fragment.New_NewsFragment;
import com.alralin.hg_news.fragment.New_NewsFragment_Child;
import com.alralin.wisehg.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void setUp() {
		// Runs before every test, ahead of any activity being built, because every test relies on
		// the server answering and on StubServer.state() being readable.
		Phone.server();
	}

	@Test
	public void newsShowsChannelsWhoseListRefreshesLoadsMoreAndOpensAnArticle() throws Exception {
		// setup() takes the activity through create, start and resume, so its loading starts here;
		// the asserts that follow have to wait for it.
		HgNewsMainActivity news = Robolectric.buildActivity(HgNewsMainActivity.class).setup().get();
		RadioGroup strip = (RadioGroup) news.findViewById(R.id.radiogurop_new_news);
		// The strip is filled from a server answer, so the test polls until three channel buttons
		// exist before it reads their labels.
		Phone.until(() -> strip.getChildCount() == 3);
		assertEquals("[本地, 国内, 民生]", Phone.texts(strip).toString());
		AbsListView list = list(news, R.id.xlistview_news_child);
		// The first channel's list holds 12 data rows once its first page arrives; header and
		// footer are not counted.
		Phone.until(() -> rows(list).size() == 12);
		// One row's texts in view order are title, summary and time.
		assertEquals("[社区卫生服务站免费体检, 社区卫生服务站免费体检，详情请点击查看。, 2024-05-08 08:30]", rows(list).get(0).toString());

		loadMore(list);
		// The handler belongs to the first child of the fragment tagged "1". The count is checked
		// just after this call and is still 12, so the extra row is added only later.
		Phone.posted(((New_NewsFragment_Child) ((New_NewsFragment) news.getSupportFragmentManager()
				.findFragmentByTag("1")).getChildFragmentManager().getFragments().get(0)).handler, 200);
		assertEquals(12, rows(list).size());
		// Waiting on settled as well makes sure the load-more spinner has stopped, not just that
		// the row count changed.
		Phone.until(() -> settled(list) && rows(list).size() == 13);
		assertEquals("黄冈大桥夜间限行通知", rows(list).get(12).get(0));
		pullDown(list);
		// A pull-down reloads only the first page, so the list drops from 13 rows back to 12.
		Phone.until(() -> settled(list) && rows(list).size() == 12);

		strip.getChildAt(1).performClick();
		// A new channel replaces the list view, so the list is looked up again and has to be a
		// different object from the old one before its 2 rows are counted.
		Phone.until(() -> list(news, R.id.xlistview_news_child) != list
				&& rows(list(news, R.id.xlistview_news_child)).size() == 2);
		assertEquals("多地发布高温预警", rows(list(news, R.id.xlistview_news_child)).get(0).get(0));

		// This uses the first channel's list object taken before the switch, so the row tapped is
		// that channel's first article.
		click(list, 0);
		Intent it = shadowOf(news).getNextStartedActivity();
		assertEquals(News_Content.class.getName(), it.getComponent().getClassName());
		assertEquals("13", it.getStringExtra("num"));
		assertEquals("社区卫生服务站免费体检", it.getStringExtra("title"));
		assertEquals("inewss", it.getStringExtra("api"));
		// Opening the article raises the view count of entry 12 on the server; the test polls
		// until it reaches 131.
		Phone.until(() -> StubServer.state().getJSONArray("inewss").getJSONObject(12).getInt("view_count") == 131);
	}

	@Test
	public void anArticleShowsItsTextResizesSharesAndIsFavouritedListedOpenedAndRemoved() {
		HgNewsMainActivity news = Robolectric.buildActivity(HgNewsMainActivity.class).setup().get();
		Phone.until(() -> rows(list(news, R.id.xlistview_news_child)).size() == 12);
		click(list(news, R.id.xlistview_news_child), 0);
		News_Content content = Phone.next(news, News_Content.class);
		WebView web = (WebView) content.findViewById(R.id.news_content_content_webView);
		// The article body is loaded asynchronously, so the test polls until the web view has
		// received HTML through loadDataWithBaseURL.
		Phone.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<h3>社区卫生服务站免费体检</h3><span>2024-05-08 08:30</span>&nbsp;&nbsp;<span> 来源:黄冈日报"));
		assertTrue(page, page.contains("<p>社区卫生服务站免费体检。</p>") && page.contains("<img style=\"width:"));

		for (int i = 0; i < 5; i++) {
			content.findViewById(R.id.news_content_content_fontbig).performClick();
		}
		// Five presses of the larger-font button bring the web view's default font size to 24.
		assertEquals(24, web.getSettings().getDefaultFontSize());
		for (int i = 0; i < 7; i++) {
			content.findViewById(R.id.news_content_content_fontmin).performClick();
		}
		// Seven presses of the smaller-font button, starting from 24, leave the size at 12.
		assertEquals(12, web.getSettings().getDefaultFontSize());

		content.findViewById(R.id.news_content_content_shake).performClick();
		// Sharing starts a chooser; the actual send intent is carried inside it as EXTRA_INTENT.
		Intent share = shadowOf(content).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(content.getString(R.string.app_shark), share.getStringExtra(Intent.EXTRA_TEXT));

		content.findViewById(R.id.news_content_content_collect).performClick();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		content.findViewById(R.id.news_content_content_collect).performClick();
		// A second press on the same article reports that it is already saved and does not save it
		// again, so only one saved row appears below.
		assertEquals("已在收藏夹中！", ShadowToast.getTextOfLatestToast());

		news.findViewById(R.id.newsactivity_colle).performClick();
		News_newColle colle = Phone.next(news, News_newColle.class);
		AbsListView saved = (AbsListView) colle.findViewById(R.id.xlistview_news_newcollec);
		// The favourites list shows exactly one row, with the same three texts as the news row.
		assertEquals("[[社区卫生服务站免费体检, 社区卫生服务站免费体检，详情请点击查看。, 2024-05-08 08:30]]", rows(saved).toString());
		click(saved, 0);
		Intent again = shadowOf(colle).getNextStartedActivity();
		assertEquals(News_Content.class.getName(), again.getComponent().getClassName());
		assertEquals("13", again.getStringExtra("num"));
		assertEquals("inewss", again.getStringExtra("api"));
		unfavourite(saved, 0);
		// After the row is removed, the activity's own data list is also empty, not only the view.
		assertEquals(0, colle.getData().size());
	}

	@Test
	public void newsCategoriesLoadWhenTheTabComesBackOnline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected network info is kept so that it can be put back after the offline start.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		HgNewsMainActivity news = Robolectric.buildActivity(HgNewsMainActivity.class).setup().get();
		// With no active network, building the screen only shows the offline toast; no channels
		// load at this point.
		assertEquals("网络无法连接！", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);
		TabHost tabs = (TabHost) news.findViewById(R.id.tabhost);
		tabs.setCurrentTab(1);
		// Switching away from tab 0 and back is what makes the screen load again once the network
		// is available.
		tabs.setCurrentTab(0);
		Phone.until(() -> ((RadioGroup) news.findViewById(R.id.radiogurop_new_news)).getChildCount() == 3
				&& rows(list(news, R.id.xlistview_news_child)).size() == 12);
	}

	@Test
	public void aNewsPageThatFailsToParseEndsItsLoadingAndTheListRefreshesAgain() throws Exception {
		HgNewsMainActivity news = Robolectric.buildActivity(HgNewsMainActivity.class).setup().get();
		AbsListView list = list(news, R.id.xlistview_news_child);
		Phone.until(() -> rows(list).size() == 12);
		// Entry 12 is the article shown in the first row; removing its "name" field makes the next
		// refresh fail to parse.
		JSONObject first = StubServer.state().getJSONArray("inewss").getJSONObject(12);
		Object name = first.remove("name");
		pullDown(list);
		// Even after the failure both spinners have to stop, which is why settled is checked
		// together with the failure toast.
		Phone.until(() -> settled(list) && "连接失败!".equals(ShadowToast.getTextOfLatestToast()));
		// Putting the field back lets the following refresh succeed and bring back all 12 rows.
		first.put("name", name);
		pullDown(list);
		Phone.until(() -> settled(list) && rows(list).size() == 12
				&& "社区卫生服务站免费体检".equals(rows(list).get(0).get(0)));
	}

	@Test
	public void keysOtherThanBackGoToTheSystemAndBackCloses() {
		// Every screen is built with a "num" extra of "1", because some of these screens read that
		// extra when they are created.
		List<Class<? extends Activity>> screens = List.of(HgNewsMainActivity.class, News_AlbumContent.class,
				News_PhotoContent.class, News_VoteContent.class, News_newColle.class, News_newvideoColle.class,
				News_newphotoColle.class);
		for (Class<? extends Activity> c : screens) {
			Activity a = Robolectric.buildActivity(c, new Intent().putExtra("num", "1")).setup().get();
			// onKeyDown returning false passes the volume key on to the system.
			assertFalse(c.getSimpleName(), a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
					new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
			// Back has to be consumed (true) and must also finish the activity.
			assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertTrue(c.getSimpleName(), a.isFinishing());
		}
	}

	/**
	 * Adds a row to the server's collection and pulls the list to refresh: the new row reaches the list only when
	 * the handler runs on the main thread, not while the worker parses.
	 */
	static void refreshReachesTheListInTheHandler(AbsListView list, Handler handler, String collection)
			throws Exception {
		// The row added here is a copy of the collection's first entry with id 99, so it has every
		// field that a row needs.
		JSONArray all = StubServer.state().getJSONArray(collection);
		all.put(new JSONObject(all.getJSONObject(0).toString()).put("id", 99));
		int before = rows(list).size();
		pullDown(list);
		Phone.posted(handler, 200);
		// Right after Phone.posted returns, the count is still unchanged; the test then polls
		// until it has grown by exactly one.
		assertEquals(before, rows(list).size());
		Phone.until(() -> settled(list) && rows(list).size() == before + 1);
	}

	/** The shown list (or grid) with this id: the one on the pager's current page, if several. */
	public static AbsListView list(Activity a, int id) {
		// A pager can hold several pages that share one id, so every match in the decor view tree
		// is collected rather than relying on findViewById's first match.
		List<View> found = new ArrayList<View>();
		collect(a.getWindow().getDecorView(), id, found);
		for (View v : found) {
			// The first match that is shown and has a non-empty on-screen rectangle counts as the
			// current page; if none does, the first match is used, and found.get(0) throws when
			// nothing matched.
			if (v.isShown() && v.getGlobalVisibleRect(new Rect())) {
				return (AbsListView) v;
			}
		}
		return (AbsListView) found.get(0);
	}

	private static void collect(View v, int id, List<View> out) {
		// Walks the tree depth-first in pre-order, so matches are added in layout order.
		if (v.getId() == id) {
			out.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), id, out);
		}
	}

	private static int headers(AbsListView list) {
		// Only a ListView has header views; a grid always counts 0.
		return list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
	}

	/** The texts of each data row of a list (header and footer left out) or cell of a grid. */
	public static List<List<String>> rows(AbsListView list) {
		List<List<String>> out = new ArrayList<List<String>>();
		ListAdapter a = list.getAdapter();
		// A null adapter gives an empty result. Otherwise footers are dropped from the end and
		// headers from the start: an adapter with 14 positions, one header and one footer yields
		// positions 1 to 12, which is 12 rows.
		int end = a == null ? 0 : a.getCount() - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0);
		for (int i = headers(list); i < end; i++) {
			// getView is called with no recycled view, so each row is built fresh from the
			// adapter's data and not taken from the screen.
			out.add(Phone.texts(a.getView(i, null, list)));
		}
		return out;
	}

	/** Taps the data row at index (after the header). */
	public static void click(AbsListView list, int index) {
		// Converts a data index into an adapter position: with one header, index 0 becomes
		// position 1, which is used as both the position and the id of the click.
		int p = index + headers(list);
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
	}

	/** Long-presses the data row at index; the press is consumed, so no tap on the row follows it. */
	public static void longPress(AbsListView list, int index) {
		int p = index + headers(list);
		assertTrue("long press consumed",
				list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(p, null, list), p, p));
	}

	/** Taps the list's "load more" footer. */
	public static void loadMore(AbsListView list) {
		ListAdapter a = list.getAdapter();
		// The load-more footer is the adapter's last position, and its content view is what
		// responds to the tap.
		a.getView(a.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** True when the list shows neither its refresh nor its load-more spinner. */
	public static boolean settled(AbsListView list) {
		ListAdapter a = list.getAdapter();
		// Position 0 holds the refresh header and the last position holds the footer; the list is
		// settled only when neither progress view is VISIBLE.
		return a.getView(0, null, list).findViewById(R.id.xlistview_header_progressbar).getVisibility() != View.VISIBLE
				&& a.getView(a.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_load)
						.getVisibility() != View.VISIBLE;
	}

	/** Long-presses a favourite and confirms "取消收藏？"; the row goes. */
	static void unfavourite(AbsListView saved, int index) {
		longPress(saved, index);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消收藏？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper by the confirm button before the rows are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Expects the list to be empty afterwards, so this helper only fits when the row being
		// removed is the only favourite.
		assertEquals(0, rows(saved).size());
	}

	/** Drags the list down from its top and lets go, as to refresh it. */
	public static void pullDown(View list) {
		// Every event uses the same down and event time t.
		long t = SystemClock.uptimeMillis();
		// The press starts at y 10; ten moves go from y 60 to 510 in steps of 50, and the release
		// at 510 makes a 500-pixel drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 510; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 510, 0));
	}
}
