/*
 * Robolectric tests of the weather section: the first fetch of 黄冈 into a SQLite store, refresh,
 * the trend chart tab, adding and deleting cities, and what happens when the stubbed service fails
 * or the screen closes mid-request. open builds the activity and keeps controller, main and app in
 * fields, which texts, row, tab and openAddCity then read. So open must run first, and main must
 * be re-read after a recreate. Server data sits in the live "weather" array of StubServer.state().
 * Tests edit entries before a fetch, or replace the array with an empty one to make fetches fail.
 * Stored cities are read back through app.mySqlite.
 */
package com.alralin.hg_weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alralin.Phone;
import com.alralin.hg_weather.data.Weather_Sqlite;
import com.alralin.hg_weather.model.Weather_info_a;
import com.alralin.hg_weather.view.TrendPaint;
import com.alralin.wisehg.R;
import com.alralin.wxhg.single.App;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	/**
	 * Reassigned by each open(); recreate swaps the activity behind the controller, so main must
	 * be re-read from it.
	 */
	private ActivityController<HgWeatherMainActivity> controller;
	private HgWeatherMainActivity main;
	private App app;

	@Before
	public void setUp() {
		Phone.server();
	}

	/** Opens the weather screen as the home tile does; on first use it fetches 黄冈 (when the service answers). */
	private void open() {
		controller = Robolectric.buildActivity(HgWeatherMainActivity.class).setup();
		main = controller.get();
		app = (App) main.getApplication();
	}

	private void openWithHuanggang() {
		open();
		// The first pager shows the current 24 and the second the day list from 今天; both must
		// appear before any test reads them.
		Phone.until(() -> texts(R.id.viewpager1).contains("24") && texts(R.id.viewpager2).contains("今天"));
	}

	private List<String> texts(int id) {
		return Phone.texts(main.findViewById(id));
	}

	private Weather_info_a row(String name) {
		// Linear scan of the stored rows by area name; returns null when none matches, which the
		// delete checks rely on.
		for (Weather_info_a w : app.mySqlite.getWeatherInfo_a()) {
			if (w.getAreaNameE().equals(name)) {
				return w;
			}
		}
		return null;
	}

	/**
	 * Returns the live entry, so edits to it change what later fetches return; null if no entry
	 * has that name.
	 */
	private static JSONObject served(String name) throws Exception {
		JSONArray a = StubServer.state().getJSONArray("weather");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("name").equals(name)) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	private void tab(int index) {
		FragmentTabHost tabhost = (FragmentTabHost) main.findViewById(R.id.tabhost);
		tabhost.setCurrentTab(index);
		// setCurrentTab may switch later, so the wait confirms the switch before callers look up
		// views in that tab.
		Phone.until(() -> tabhost.getCurrentTab() == index);
	}

	private static String week(int plusDays) {
		String[] names = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		// getValue is 1 for Monday through 7 for Sunday, and % 7 maps Sunday to 0 to match
		// names[0]: Sunday gives 7 % 7 = 0, which is 星期日.
		return names[LocalDate.now().plusDays(plusDays).getDayOfWeek().getValue() % 7];
	}

	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private Weather_AddcityContent openAddCity() {
		tab(2);
		main.findViewById(R.id.more_addcity).performClick();
		// The main screen is paused and stopped as it would be behind the add-city screen, so
		// backFrom can run its normal restart path.
		controller.pause().stop();
		return Phone.next(main, Weather_AddcityContent.class);
	}

	private void backFrom(Weather_AddcityContent add) {
		// The add screen finishes itself once a city is stored; restart().resume() then brings the
		// main screen back to reload the store.
		Phone.until(() -> add.isFinishing());
		controller.restart().resume();
	}

	@Test
	public void firstUseFetchesHuanggangAndEachStoredCityHasAPageWithItsBackground() throws Exception {
		openWithHuanggang();
		// The city store is the wf_weather.db database file.
		assertTrue(main.getDatabasePath("wf_weather.db").exists());
		Weather_info_a stored = row("黄冈");
		assertEquals("24", stored.getTemp_c());
		// The stored date is today's date in ISO form, as LocalDate.toString gives it.
		assertEquals(LocalDate.now().toString(), stored.getDate1());
		assertEquals("hubei", stored.getRegion());
		assertEquals("黄冈", ((TextView) main.findViewById(R.id.text_city_name)).getText().toString());
		assertTrue(texts(R.id.viewpager1).containsAll(Arrays.asList(
				LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), "24", "湿度 68%", "晴转多云",
				"风速 11Km/h")));
		assertTrue(texts(R.id.viewpager2).containsAll(Arrays.asList("今天", "明天", "后天", "28℃~19℃", "30℃~21℃",
				"27℃~20℃", "晴转多云", "附近有雨", "东北风", "东南风", week(3), week(4), "25℃~18℃", "29℃~20℃", "中雨",
				"南风", "北风")));

		// a second stored city: the screen opened again has one page per city, and its background follows
		stored.setAreaNameE("北京");
		// Inserting this renamed copy adds a second row, and code 122 picks the overcast
		// background once its page is current.
		stored.setWeathercode("122");
		app.mySqlite.insert_a(stored);
		open();
		ViewPager top = (ViewPager) main.findViewById(R.id.viewpager1);
		Phone.until(() -> top.getChildCount() == 2);
		assertEquals(2, top.getAdapter().getCount());
		// The time is read as an HHmm number, so 14:30 gives 1430; values strictly between 600 and
		// 1800 pick 黄冈's fine-day background, all others the night one.
		int t = Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()));
		View bg = main.findViewById(R.id.weahter_bg);
		assertEquals(t > 600 && t < 1800 ? R.drawable.bg0_fine_day : R.drawable.bg0_fine_night, background(bg));
		top.setCurrentItem(1);
		Phone.until(() -> "北京".equals(((TextView) main.findViewById(R.id.text_city_name)).getText().toString()));
		assertEquals(R.drawable.bg_overcast, background(bg));
	}

	@Test
	public void refreshStoresAndShowsTheNewWeatherOnTheCardAndTheDaysBelow() throws Exception {
		openWithHuanggang();
		JSONObject hg = served("黄冈");
		// Edits the live stub before refresh: current 31 with code 302 and humidity 90, and a
		// first day of 33 to 25 with code 308.
		hg.getJSONObject("current").put("temp_C", "31").put("weatherCode", "302").put("humidity", "90");
		hg.getJSONArray("days").getJSONObject(0).put("tempMaxC", "33").put("tempMinC", "25").put("weatherCode", "308");

		main.findViewById(R.id.weather_tab_updata).performClick();
		Phone.until(() -> texts(R.id.viewpager1).contains("31") && texts(R.id.viewpager2).contains("33℃~25℃"));
		assertEquals("31", row("黄冈").getTemp_c());
		assertEquals("33", row("黄冈").getTempmaxc1());
		// Refresh updates the 黄冈 row in place rather than adding a second one.
		assertEquals(1, app.mySqlite.getWeatherInfo_a().size());
		assertTrue(texts(R.id.viewpager1).containsAll(Arrays.asList("中雨", "湿度 90%")));
		assertTrue(texts(R.id.viewpager2).contains("大雨"));

		// the service fails: the stored row and the card keep the last data
		StubServer.state().put("weather", new JSONArray());
		main.findViewById(R.id.weather_tab_updata).performClick();
		// The failure is reported only by this toast, and the checks below confirm nothing was
		// overwritten.
		Phone.until(() -> "更新天气失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("31", row("黄冈").getTemp_c());
		assertTrue(texts(R.id.viewpager1).contains("31"));
	}

	@Test
	public void trendTabDrawsFiveHighsAndLowsWithWeekdaysWeatherAndWind() {
		openWithHuanggang();
		tab(1);
		Phone.until(() -> main.findViewById(R.id.trendpaint) != null);
		assertEquals("黄冈", ((TextView) main.findViewById(R.id.trendtitle)).getText().toString());
		// One stored city gives one trend page.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.trendviewpager)).getAdapter().getCount());
		DateTimeFormatter md = DateTimeFormatter.ofPattern("M/dd");
		assertTrue(texts(R.id.trendviewpager).containsAll(Arrays.asList("今天", "明天", week(2), week(3), week(4),
				"晴转多云", "晴", "附近有雨", "中雨", "东北风", "东风", "东南风", "南风", "北风",
				LocalDate.now().format(md), LocalDate.now().plusDays(4).format(md))));

		TrendPaint chart = (TrendPaint) main.findViewById(R.id.trendpaint);
		List<String> drawn = new ArrayList<String>();
		// shapes[0] counts bitmaps and shapes[1] lines; the overriding Canvas records these calls
		// instead of painting them.
		int[] shapes = new int[2];
		chart.draw(new Canvas(Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}

			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				shapes[0]++;
			}

			@Override
			public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
				shapes[1]++;
			}
		});
		// The five highs come first in day order, then the five lows.
		assertEquals(Arrays.asList("28℃", "30℃", "27℃", "25℃", "29℃", "19℃", "21℃", "20℃", "18℃", "20℃"), drawn);
		assertEquals(10, shapes[0]);
		assertEquals(8, shapes[1]);
	}

	@Test
	public void addCityFromHotGridAndBySearchShowsItInBothTabs() {
		openWithHuanggang();
		Weather_AddcityContent add = openAddCity();
		GridView hot = (GridView) add.findViewById(R.id.addcity_gridview);
		// The hot-city grid starts with 30 entries, and item 0 is 北京, as the checks after
		// returning show.
		assertEquals(30, hot.getAdapter().getCount());
		hot.performItemClick(hot.getAdapter().getView(0, null, hot), 0, 0);
		backFrom(add);
		assertEquals("18", row("北京").getTemp_c());
		assertEquals("Beijing", row("北京").getRegion());
		GridView cities = (GridView) main.findViewById(R.id.morelistview);
		// Back on the main screen, the city grid lists both cities and 北京's stored temperature and
		// weather.
		Phone.until(() -> Phone.texts(cities).containsAll(Arrays.asList("黄冈", "北京", "18℃", "阴天")));

		// search: an unknown name finds nothing, a known one is found through the geocoding service
		add = openAddCity();
		EditText search = (EditText) add.findViewById(R.id.addcity_searchedit);
		search.setText("火星城");
		add.findViewById(R.id.btn_add_search).performClick();
		// An unknown name only raises a toast, and the grid keeps its 30 hot entries.
		Phone.until(() -> "搜索城市失败！".equals(ShadowToast.getTextOfLatestToast()));
		GridView found = (GridView) add.findViewById(R.id.addcity_gridview);
		assertEquals(30, found.getAdapter().getCount());
		search.setText("武汉");
		add.findViewById(R.id.btn_add_search).performClick();
		// The lambda needs an effectively final variable, and add is reassigned, so a copy is
		// taken.
		Weather_AddcityContent adding = add;
		Phone.until(() -> ((TextView) adding.findViewById(R.id.addcity_searchtitle)).getText().toString()
				.equals("搜索到1个城市"));
		assertEquals(1, found.getAdapter().getCount());
		assertEquals(Arrays.asList("武汉"), Phone.texts(found.getAdapter().getView(0, null, found)));
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		backFrom(add);
		assertEquals("26", row("武汉").getTemp_c());
		// Three cities are now stored: 黄冈, 北京 and 武汉.
		Phone.until(() -> cities.getAdapter().getCount() == 3);

		tab(0);
		ViewPager top = (ViewPager) main.findViewById(R.id.viewpager1);
		// The first tab's pager has one page per stored city.
		Phone.until(() -> top.getAdapter().getCount() == 3 && texts(R.id.viewpager1).contains("18"));
	}

	@Test
	public void longPressStartsDeleteModeAndATapRemovesTheCity() {
		openWithHuanggang();
		Weather_info_a copy = row("黄冈");
		copy.setAreaNameE("武汉");
		// The renamed copy is a second city; pause then resume makes the screen reload its store.
		app.mySqlite.insert_a(copy);
		controller.pause().resume();
		tab(2);
		GridView grid = (GridView) main.findViewById(R.id.morelistview);
		TextView button = (TextView) main.findViewById(R.id.more_addcity);
		Phone.until(() -> grid.getChildCount() == 2);

		// outside delete mode a tap removes nothing
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(2, app.mySqlite.getWeatherInfo_a().size());

		// A long press on any item enters delete mode: the add button reads 完成 and each item's
		// delete mark becomes visible.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		assertEquals("完成", button.getText().toString());
		Phone.until(() -> grid.getChildAt(0).findViewById(R.id.more_grid_item_delete).getVisibility() == View.VISIBLE);
		// In delete mode, a tap at position 1 removes 武汉 and nothing else.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertNull(row("武汉"));
		assertFalse(row("黄冈") == null);
		Phone.until(() -> grid.getChildCount() == 1 && Phone.texts(grid).contains("黄冈"));

		// 完成 ends delete mode
		button.performClick();
		assertEquals("添加", button.getText().toString());
		Phone.until(() -> grid.getChildAt(0).findViewById(R.id.more_grid_item_delete).getVisibility() == View.GONE);
	}

	@Test
	public void withTheWeatherServiceDownNothingIsStoredAndTheUserIsTold() throws Exception {
		// With an empty weather array, the first fetch of 黄冈 fails before the screen even opens.
		StubServer.state().put("weather", new JSONArray());
		open();
		Phone.until(() -> "更新天气失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, app.mySqlite.getWeatherInfo_a().size());
		assertEquals("暂无城市", ((TextView) main.findViewById(R.id.text_city_name)).getText().toString());
		// With no city stored, the day list stays invisible and the title shows 暂无城市.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.viewpager2).getVisibility());

		Weather_AddcityContent add = openAddCity();
		GridView hot = (GridView) add.findViewById(R.id.addcity_gridview);
		// Adding a hot city fails too, so the add screen stays open and nothing is stored.
		hot.performItemClick(hot.getAdapter().getView(0, null, hot), 0, 0);
		Phone.until(() -> "更新城市失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		assertEquals(0, app.mySqlite.getWeatherInfo_a().size());
	}

	@Test
	public void patchyRainWithThunderReadsAsRainAndAnOlderDatabaseKeepsItsCities() throws Exception {
		// Code 386 is set on the current weather before the first fetch, so the card shows its
		// text.
		served("黄冈").getJSONObject("current").put("weatherCode", "386");
		openWithHuanggang();
		assertTrue(texts(R.id.viewpager1).contains("片状小雨夹有雷"));

		// The stored version is lowered to 2 and the store opened again; its existing rows must
		// still be there.
		app.mySqlite.sqLiteDatabase.setVersion(2);
		assertEquals("黄冈", new Weather_Sqlite(main).getWeatherInfo_a().get(0).getAreaNameE());
	}

	@Test
	public void aChartWithoutDataDrawsNothingAndItsThreadEndsWhenInterrupted() throws Exception {
		// A chart with no data draws without error; run as a thread, its loop must end on
		// interrupt within the 2-second join.
		TrendPaint chart = new TrendPaint(RuntimeEnvironment.getApplication());
		chart.draw(new Canvas(Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888)));
		Thread thread = new Thread(chart);
		thread.start();
		thread.interrupt();
		thread.join(2000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void aRecreatedScreenShowsTheSameCityInEveryTab() throws Exception {
		openWithHuanggang();
		tab(1);
		Phone.until(() -> main.findViewById(R.id.trendpaint) != null);
		// After recreate, main is re-read, and both tabs must rebuild from the stored row.
		controller.recreate();
		main = controller.get();
		Phone.until(() -> texts(R.id.trendviewpager).contains("晴转多云"));
		tab(0);
		Phone.until(() -> texts(R.id.viewpager1).contains("24") && texts(R.id.viewpager2).contains("28℃~19℃"));

		// the re-created pages still update the card and the days below
		served("黄冈").getJSONArray("days").getJSONObject(0).put("tempMaxC", "33");
		// Only the first day's high changes, so 33℃~19℃ shows the new high with the old low.
		main.findViewById(R.id.weather_tab_updata).performClick();
		Phone.until(() -> texts(R.id.viewpager2).contains("33℃~19℃"));
	}

	@Test
	public void closingTheScreenDuringAnUpdateClosesItsDialogAndDropsTheResult() throws Exception {
		openWithHuanggang();
		// Within one synchronized block on StubServer.class, the refresh is started, the stub is
		// emptied and the screen is destroyed.
		synchronized (StubServer.class) {
			main.findViewById(R.id.weather_tab_updata).performClick();
			StubServer.state().put("weather", new JSONArray());
			controller.pause().stop().destroy();
			// Destroying the screen dismisses its update dialog.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// an update on a new screen runs after the dropped one; only its own failure is told
		open();
		main.findViewById(R.id.weather_tab_updata).performClick();
		// Exactly one toast: the destroyed screen's result is never shown, only the new screen's
		// own failure.
		Phone.until(() -> ShadowToast.shownToastCount() == 1);

		// the same for the first fetch of 黄冈
		app.mySqlite.deleteCity_a(row("黄冈"));
		synchronized (StubServer.class) {
			open();
			controller.pause().stop().destroy();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		open();
		// The count reaches two only through the new screen's own failed fetch; the dropped one
		// adds nothing.
		Phone.until(() -> ShadowToast.shownToastCount() == 2);
	}
}
