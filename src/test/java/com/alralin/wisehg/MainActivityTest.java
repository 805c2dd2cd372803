/*
 * Checks start-up: the splash screen handing over to the home grid and its tiles. It also checks
 * the settings database that the home screen builds or rebuilds and reads the server address and
 * session from. Each test creates its activities with Robolectric after Phone.server() in setUp.
 */
package com.alralin.wisehg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.alralin.Phone;
import com.alralin.hg_weather.HgWeatherMainActivity;
import com.alralin.wxhg.data.ValuesData;
import com.alralin.wxhg.single.HttpInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		Phone.server();
	}

	@Test
	public void splashLeadsToTheHomeGridWhoseTilesOpenTheirModules() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// Advancing the main looper's clock by 4 seconds runs the splash screen's delayed
		// hand-over, after which the splash is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(logo.isFinishing());
		MainActivity main = Phone.next(logo, MainActivity.class);

		GridView grid = (GridView) main.findViewById(R.id.main_gridView1);
		ListAdapter adapter = grid.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getView with no view to reuse builds each tile afresh; the titles must come in grid
			// order.
			titles.addAll(Phone.texts(adapter.getView(i, null, grid)));
		}
		assertEquals(Arrays.asList("资讯", "直播", "点播", "天气", "问政", "爆料", "违章", "路况", "智慧电力", "公示公告",
				"扫一扫"), titles);

		// Position 3 is the weather tile, passed as both position and id; the started intent is
		// read after a second of looper time.
		grid.performItemClick(adapter.getView(3, null, grid), 3, 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(HgWeatherMainActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void aDatabaseOfAnOlderVersionIsBuiltAnewAtStart() {
		File path = RuntimeEnvironment.getApplication().getDatabasePath("wxhgsqlite.db");
		path.getParentFile().mkdirs();
		// A version-4 database whose userinfo table lacks the username column queried below, so
		// the query only works if start-up rebuilt the table.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL("create table userinfo (_id integer primary key,phpsessid text,url text)");
		old.setVersion(4);
		old.close();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Cursor cur = main.getContentResolver().query(ValuesData.CONTENT_URI, new String[] { "url", "username" },
				"_id=?", new String[] { "1" }, null);
		assertTrue(cur.moveToFirst());
		assertEquals("http://api.newsapp.example:6100", cur.getString(0));
		cur.close();
	}

	@Test
	public void theServerUrlIsStoredOnFirstRunAndReadBackLater() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Cursor cur = main.getContentResolver().query(ValuesData.CONTENT_URI, new String[] { "url" }, "_id=?",
				new String[] { "1" }, null);
		assertTrue(cur.moveToFirst());
		assertEquals("http://api.newsapp.example:6100", cur.getString(0));
		cur.close();

		ContentValues values = new ContentValues();
		values.put("url", "http://localhost:6100");
		values.put("phpsessid", "s1");
		main.getContentResolver().update(ValuesData.CONTENT_URI, values, "_id=?", new String[] { "1" });
		// Clears the static netinfo held from the first start, so the values checked can only come
		// from what the second start reads from the database.
		HttpInfo.netinfo = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("http://localhost:6100", HttpInfo.getNetinfo().getUrl());
		assertEquals("s1", HttpInfo.getNetinfo().getPHPSESSID());
	}
}
