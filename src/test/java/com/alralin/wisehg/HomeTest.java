/*
 * Drives the home screen and the splash refresh under Robolectric against the stub server set up
 * by Phone.server(), and judges pictures by the colour at their middle. Banner tests wait until a
 * ViewPager page sits at the pager's scroll offset. They then compare that page's bitmap and the
 * dot row, and follow a tap to the intent it started. Update tests change the stub's record for
 * app 83, or the installed version name, and look for an alert dialog. Splash tests run the
 * service that the home screen starts, poll the saved file until it decodes to the expected
 * colour, then open the splash screen.
 */
package com.alralin.wisehg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alralin.Phone;
import com.alralin.hg_news.News_AlbumContent;
import com.alralin.hg_news.News_Content;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** The home screen's banner and update prompt, and the splash image that the service refreshes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

	/**
	 * Expected colours written as 0xRRGGBB with no alpha byte; near compares each against the
	 * middle pixel of a picture. PAGE_NOW and PAGE are the lit and unlit dot colours.
	 */
	private static final int AD1 = 0xc83c32, SPLASH = 0x1e3c78, LOGO_BG_720 = 0x266e9b, PAGE_NOW = 0xffffff,
			PAGE = 0x969696;

	@Before
	public void setUp() {
		Phone.server();
		// Reports external storage as mounted, so a check of Environment.getExternalStorageState()
		// reads as mounted and the splash path under the storage root is usable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void theBannerShowsTheSlotsImagesAndATapOpensTheAdsScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpagerMain);
		// Waits for the banner to be visible and laid out; shown returns null until some page has
		// a width and sits at the scroll offset.
		Phone.until(() -> pager.getVisibility() == View.VISIBLE && shown(pager) != null);
		// A page can be on screen before its bitmap arrives, so a second wait checks its middle
		// pixel against AD1.
		Phone.until(() -> near(AD1, shown(pager).getDrawable()));
		assertEquals("黄冈大桥夜间限行通知", ((TextView) main.findViewById(R.id.main_title_pagermain)).getText().toString());
		// seven images in the slot: seven dots, the first lit; one more page that repeats the first image
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.main_pagertag_layout);
		assertEquals(7, dots.getChildCount());
		assertTrue(near(PAGE_NOW, ((ImageView) dots.getChildAt(0)).getDrawable()));
		assertTrue(near(PAGE, ((ImageView) dots.getChildAt(1)).getDrawable()));
		// The adapter counts one page more than there are dots; the extra page 7 is checked in the
		// next test.
		assertEquals(8, pager.getAdapter().getCount());

		// getNextStartedActivity removes the intent it returns, so each call sees only intents
		// started since the previous call.
		shown(pager).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(News_Content.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("num"));
		assertEquals("黄冈大桥夜间限行通知", intent.getStringExtra("title"));
		assertEquals("inewss", intent.getStringExtra("api"));
	}

	@Test
	public void aSubjectPageCarriesItsImageAndTheRepeatedLastPageStandsForTheFirstAd() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpagerMain);
		TextView title = (TextView) main.findViewById(R.id.main_title_pagermain);
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.main_pagertag_layout);
		Phone.until(() -> pager.getVisibility() == View.VISIBLE && shown(pager) != null);

		// smoothScroll false jumps straight to page 6, the seventh and last image. It is a subject
		// rather than an ad, so its tap opens the album screen with an image_url extra.
		pager.setCurrentItem(6, false);
		Phone.until(() -> shown(pager) != null);
		assertEquals("走进东坡文化", title.getText().toString());
		assertTrue(near(PAGE_NOW, ((ImageView) dots.getChildAt(6)).getDrawable()));
		shown(pager).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(News_AlbumContent.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("num"));
		assertEquals("走进东坡文化", intent.getStringExtra("title"));
		assertEquals("http://files.example/img/1.png", intent.getStringExtra("image_url"));

		// Page 7 is the repeated page: its title, lit dot 0 and tap all match the first ad, while
		// dot 6 goes back to the unlit colour.
		pager.setCurrentItem(7, false);
		Phone.until(() -> shown(pager) != null);
		assertEquals("黄冈大桥夜间限行通知", title.getText().toString());
		assertTrue(near(PAGE_NOW, ((ImageView) dots.getChildAt(0)).getDrawable()));
		assertTrue(near(PAGE, ((ImageView) dots.getChildAt(6)).getDrawable()));
		shown(pager).performClick();
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(News_Content.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("num"));
	}

	@Test
	public void aNewerVersionBringsTheUpdatePromptWhoseButtonOpensTheDownload() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The update check answers after setup returns, so the dialog is waited for rather than
		// expected at once.
		Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		// Version, update time and features are joined with newlines; the version comes from the
		// stub's record for app 83.
		assertEquals("版本号: 2.0.0\n更新时间: 2024-05-01\n新版特性: 黄冈本地新闻、问政、爆料一站式服务。",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the button click posted before the started intent
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://files.example/apk/wisehg.apk", intent.getDataString());
	}

	@Test
	public void theInstalledVersionBringsNoPrompt() throws Exception {
		// the installed 1.0, also written with a third part
		for (String version : new String[] { "1.0", "1.0.0" }) {
			// app83 hands back the object held in the stub state, so putting version1 changes what
			// the server answers next.
			app83().put("version1", version);
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// both answers are asked for at once; give the update check time to come back after the banner
			Phone.until(() -> main.findViewById(R.id.viewpagerMain).getVisibility() == View.VISIBLE);
			// A fixed 1500 ms of wall-clock time, because when no dialog comes there is no event
			// to wait for.
			long end = System.currentTimeMillis() + 1500;
			Phone.until(() -> System.currentTimeMillis() > end);
			// The version string is the assertion message, so a failure names which of the two
			// spellings brought a prompt.
			assertNull(version, ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void aNewerVersionIsFoundPartByPartAndASuffixDoesNotStopIt() throws Exception {
		// Sets the installed version name to 1.10 through Robolectric's package manager, so each
		// server version is compared against it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.alralin.wisehg").versionName = "1.10";
		for (String version : new String[] { "2.0", "2.0-beta" }) {
			// Clearing the shadow's dialog record keeps the second pass from finding the first
			// pass's dialog.
			ShadowAlertDialog.reset();
			app83().put("version1", version);
			Robolectric.buildActivity(MainActivity.class).setup();
			Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
					.startsWith("版本号: " + version + "\n"));
		}
	}

	@Test
	public void theServiceSavesTheNewSplashImageAndTheNextSplashShowsIt() throws Exception {
		File file = startTheService();
		// saved returns null until the file exists and decodes, and near with a null bitmap is
		// false, so this keeps polling until the picture's middle is SPLASH.
		Phone.until(() -> near(SPLASH, saved(file)));
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		View root = ((ViewGroup) logo.findViewById(android.R.id.content)).getChildAt(0);
		Bitmap shown = ((BitmapDrawable) root.getBackground()).getBitmap();
		assertEquals(9, shown.getWidth());
		assertTrue(near(SPLASH, shown));
	}

	@Test
	public void aSplashImageThatCannotBeFetchedIsReplacedByTheDefaultOne() throws Exception {
		// Points the first splash entry at an address that yields no picture; the service must
		// then write the default picture, whose middle is LOGO_BG_720.
		StubServer.state().getJSONArray("splash_screens").getJSONObject(0).put("image_url",
				"http://files.example/img/missing.png");
		File file = startTheService();
		Phone.until(() -> near(LOGO_BG_720, saved(file)));
	}

	@Test
	public void aSplashAddressThatServesNoImageIsReplacedByTheDefaultOne() throws Exception {
		// Points the splash entry at an address on the API server that answers with something
		// other than a picture, so the fetch succeeds but nothing decodes.
		StubServer.state().getJSONArray("splash_screens").getJSONObject(0).put("image_url",
				"http://api.newsapp.example:6100/apps/83");
		File file = startTheService();
		Phone.until(() -> near(LOGO_BG_720, saved(file)));
	}

	@Test
	public void anEmptyBannerSlotLeavesTheBannerHidden() throws Exception {
		// An empty ad_images array gives the banner nothing to show.
		StubServer.state().put("ad_images", new JSONArray());
		MainActivity main;
		// the server answers only once the screen is up, so the answer waits for the handler
		synchronized (StubServer.class) {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
		}
		// Once Phone.posted returns for the screen's handler, idling the main looper runs what the
		// handler has queued, so the banner is checked only after the empty answer is handled.
		Phone.posted(main.handler, 200);
		shadowOf(Looper.getMainLooper()).idle();
		// INVISIBLE, not GONE: the banner keeps its space but shows nothing, and no dots are
		// added.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.viewpagerMain).getVisibility());
		assertEquals(0, ((LinearLayout) main.findViewById(R.id.main_pagertag_layout)).getChildCount());
	}

	/** Starts the home screen and runs the service command that it fires, as the system would. */
	private static File startTheService() {
		// Setting up MainActivity fires the service intent; the shadow application records it
		// instead of starting a service.
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.alralin.wxhg.Hg_WxhgService", intent.getAction());
		// startCommand(0, 1) passes flags 0 and start id 1 to the service built from the recorded
		// intent, as a system start would.
		assertEquals(102, intent.getIntExtra("SERVICERUN", -1));
		Robolectric.buildService(Hg_WxhgService.class, intent).create().startCommand(0, 1);
		// The path the service is expected to write, under the external storage root.
		return new File(Environment.getExternalStorageDirectory(), "wxhg/logo/logobg.jpg");
	}

	private static JSONObject app83() throws Exception {
		// Linear search by id through the stub's apps array, read afresh on each step; with no
		// entry of id 83 it fails with an AssertionError.
		for (int i = 0; i < StubServer.state().getJSONArray("apps").length(); i++) {
			JSONObject app = StubServer.state().getJSONArray("apps").getJSONObject(i);
			if (app.getInt("id") == 83) {
				return app;
			}
		}
		throw new AssertionError("no app 83");
	}

	/** The picture in the file, or null while there is none yet. */
	private static Bitmap saved(File file) throws Exception {
		// Null before the file is written; BitmapFactory also gives null when the bytes don't
		// decode.
		if (!file.exists()) {
			return null;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/** The page of the banner that is on screen. */
	private static ImageView shown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// Pages are children laid out side by side, and the one whose left edge equals the
			// pager's scroll offset is on screen. A zero width means layout hasn't happened yet;
			// with no match the result is null.
			if (child.getWidth() > 0 && child.getLeft() == pager.getScrollX()) {
				return (ImageView) child;
			}
		}
		return null;
	}

	private static boolean near(int rgb, Drawable drawable) {
		// instanceof is false for null and for any other drawable type, so those count as no
		// match.
		return drawable instanceof BitmapDrawable && near(rgb, ((BitmapDrawable) drawable).getBitmap());
	}

	/** Whether the picture's middle has the colour (JPEG keeps it only nearly). */
	private static boolean near(int rgb, Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		// Only the centre pixel is compared, read as an ARGB int.
		int p = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// Shifts 0, 8 and 16 pick the blue, green and red bytes, and alpha is ignored. Each may
		// differ by at most 12: the pixel 0xFFC8403A against AD1 0xC83C32 differs by 0, 4 and 8,
		// so it matches.
		for (int shift = 0; shift <= 16; shift += 8) {
			if (Math.abs((p >> shift & 0xff) - (rgb >> shift & 0xff)) > 12) {
				return false;
			}
		}
		return true;
	}
}
