/*
 * Walks the settings menu, reached from the home screen's top button, and the screens it opens,
 * under Robolectric against the stub server whose JSON state the tests read and change. Helpers
 * click a view and take the intent it started, read each list row's texts, pick a row, and look
 * for a showing progress dialog. Phone.logIn changes the login state, and the menu and feedback
 * form are checked before and after it. App pages are checked against packages installed through
 * Robolectric's package manager and downloads queued in its DownloadManager shadow, with the test
 * sending changes on DownloadManagerPro.CONTENT_URI.
 */
package com.alralin.wisehg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alralin.Phone;
import com.alralin.hg_gov.Gov_Comment_Chlid_Activity;
import com.alralin.hg_gov.Gov_Content_Activity;
import com.alralin.hg_gov.Gov_SendMsgEdit;
import com.alralin.hg_gov.Gov_Setting_Activity;
import com.alralin.hg_gov.HgGovMainActivity;
import com.alralin.hg_news.News_VideoContent;
import com.alralin.hg_show.HgShowMainActivity;
import com.alralin.hg_show.Show_Comment_Chlid_Activity;
import com.alralin.hg_show.Show_Content_Activity;
import com.alralin.hg_show.Show_My_Activity;
import com.alralin.hg_show.Show_Send_Activity;
import com.alralin.hg_video.Video_ContentActivity;
import com.alralin.hg_video.Video_newvideoColle;
import com.alralin.hg_weather.HgWeatherMainActivity;
import com.alralin.hg_weather.Weather_AddcityContent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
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

/** The settings menu and the screens it opens that need no account: help, feedback, apps, about, the guide. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		Phone.server();
	}

	/** Home → the top button → settings. */
	static ActivityController<WxhgSettingActivity> settings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_top_usercenter).performClick();
		// The intent started by the top button is passed to buildActivity, so settings opens with
		// the extras the home screen gave it.
		return Robolectric.buildActivity(WxhgSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Robolectric removes the intent it returns, and gives null when the click started no
		// screen.
		return shadowOf(a).getNextStartedActivity();
	}

	private static List<List<String>> rows(ListView list) {
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row's view with no view to reuse and collects its texts, so the result
			// holds one list of strings per row, in adapter order.
			out.add(Phone.texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	private static void pick(ListView list, int row) {
		// Passes the row's view, its position and an id equal to the position, as a tap on that
		// row would.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Whether a progress dialog (a screen's spinner) is on screen. */
	private static boolean spinning() {
		// Dialogs shown earlier stay in the shadow's list, so only one still showing counts.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theMenuOffersLogInOrTheUserCentreAndOpensEachScreen() throws Exception {
		ActivityController<WxhgSettingActivity> c = settings();
		WxhgSettingActivity s = c.get();
		// Before login, the login and register entries show and the user-centre entry is GONE.
		assertEquals(View.VISIBLE, s.findViewById(R.id.setting_login).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.setting_register).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.setting_usercenter).getVisibility());

		// entries and screens are parallel arrays: the click at each index must start the screen
		// at the same index, so the two must change together.
		int[] entries = { R.id.setting_login, R.id.setting_register, R.id.setting_about, R.id.setting_xinshou,
				R.id.setting_help, R.id.setting_feedback, R.id.setting_applist };
		Class<?>[] screens = { LoginActivity.class, registerActivity.class, AboutActivity.class,
				WelcomeActivity.class, HelpActivity.class, FeedbackActivity.class, ApplistActivity.class };
		for (int i = 0; i < entries.length; i++) {
			Intent opened = click(s, entries[i]);
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// Only the guide is checked for an extra: settings opens it with state 100.
			if (screens[i] == WelcomeActivity.class) {
				assertEquals(100, opened.getIntExtra("state", 0));
			}
		}

		// Share wraps a plain-text ACTION_SEND intent holding the app_shark string in a chooser;
		// the wrapped intent rides in EXTRA_INTENT.
		Intent chooser = click(s, R.id.setting_share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(s.getString(R.string.app_shark), send.getStringExtra(Intent.EXTRA_TEXT));

		File apk = new File(Environment.getExternalStorageDirectory(), "wxhg/app/bus.apk");
		File splash = new File(Environment.getExternalStorageDirectory(), "wxhg/logo/logobg.jpg");
		// Empty files at the downloaded-app and splash paths under external storage; clearing the
		// cache must delete both.
		for (File f : new File[] { apk, splash }) {
			f.getParentFile().mkdirs();
			new FileOutputStream(f).close();
		}
		s.findViewById(R.id.setting_clearcache).performClick();
		assertFalse(apk.exists());
		assertFalse(splash.exists());
		assertEquals("数据已清理！", ShadowToast.getTextOfLatestToast());

		Phone.logIn("13800000001", "123456");
		// Pausing and resuming makes the menu re-check the login, turning the login entry GONE and
		// the user-centre entry VISIBLE.
		c.pause().resume();
		assertEquals(View.GONE, s.findViewById(R.id.setting_login).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.setting_usercenter).getVisibility());
		assertEquals(UserCenterActivity.class.getName(),
				click(s, R.id.setting_usercenter).getComponent().getClassName());
	}

	@Test
	public void helpLeadsFromCategoriesToQuestionsToAnAnswer() {
		WxhgSettingActivity s = settings().get();
		s.findViewById(R.id.setting_help).performClick();
		HelpActivity help = Phone.next(s, HelpActivity.class);
		ListView types = (ListView) help.findViewById(R.id.help_list);
		// The two categories arrive from the server; until then the list is empty.
		Phone.until(() -> types.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList(Arrays.asList("账号问题"), Arrays.asList("使用帮助")), rows(types));

		pick(types, 0);
		HelpListActivity questions = Phone.next(help, HelpListActivity.class);
		ListView list = (ListView) questions.findViewById(R.id.help_list);
		Phone.until(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList(Arrays.asList("如何注册账号？"), Arrays.asList("忘记密码怎么办？")), rows(list));

		pick(list, 1);
		HelpContentActivity answer = Phone.next(questions, HelpContentActivity.class);
		Phone.until(() -> text(answer, R.id.text_helpcontentquestion).equals("忘记密码怎么办？"));
		// The answer text starts with four spaces, as the screen shows it.
		assertEquals("    请联系客服重置密码。", text(answer, R.id.text_helpcontentcontent));
	}

	@Test
	public void feedbackIsSentWithTextAndPhoneOnlyWhenFilledInAndLoggedIn() throws Exception {
		WxhgSettingActivity s = settings().get();
		s.findViewById(R.id.setting_feedback).performClick();
		FeedbackActivity f = Phone.next(s, FeedbackActivity.class);
		EditText content = (EditText) f.findViewById(R.id.feedback_content_text);
		EditText phone = (EditText) f.findViewById(R.id.feedback_content_phone);
		JSONArray sent = StubServer.state().getJSONArray("feedbacks");

		content.setText("希望增加公交查询");
		// With content but no phone, the form refuses before anything is sent.
		f.findViewById(R.id.feedback_content_send).performClick();
		assertEquals("请填写内容和手机号再提交！", ShadowToast.getTextOfLatestToast());

		phone.setText("13800000001");
		f.findViewById(R.id.feedback_content_send).performClick();
		// Both fields are filled but nobody is logged in: a toast asks for login, nothing reaches
		// the stub's feedbacks array and the text stays in the form.
		Phone.until(() -> "请先登陆!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, sent.length());
		assertEquals("希望增加公交查询", content.getText().toString());

		Phone.logIn("13800000001", "123456");
		f.findViewById(R.id.feedback_content_send).performClick();
		// Once logged in, the send succeeds, both fields are cleared, and one record holds the
		// content, the phone and user id 1.
		Phone.until(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", content.getText().toString());
		assertEquals("", phone.getText().toString());
		assertEquals(1, sent.length());
		assertEquals("希望增加公交查询", sent.getJSONObject(0).getString("content"));
		assertEquals("13800000001", sent.getJSONObject(0).getString("phone"));
		assertEquals(1, sent.getJSONObject(0).getInt("u_id"));
	}

	@Test
	public void recommendedAppsShowTheirPageAndItsButtonDownloadsUpdatesOrUninstalls() {
		WxhgSettingActivity s = settings().get();
		s.findViewById(R.id.setting_applist).performClick();
		ApplistActivity apps = Phone.next(s, ApplistActivity.class);
		ListView list = (ListView) apps.findViewById(R.id.app_list);
		Phone.until(() -> list.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList(Arrays.asList("掌上资讯", "黄冈本地新闻、问政、爆料一站式服务。"),
				Arrays.asList("黄冈公交", "实时公交查询。"), Arrays.asList("黄冈旅游", "景点门票与导览。")), rows(list));

		PackageInfo travel = new PackageInfo();
		travel.packageName = "com.example.hgtravel";
		travel.versionName = "1.0.5";
		// Installs the travel app at 1.0.5, so its page sees it installed at the same version as
		// the server's record.
		shadowOf(apps.getPackageManager()).installPackage(travel);
		// not installed → 下载; this app, installed as 1.0 → 更新; installed at the same version → 卸载
		String[] buttons = { "下载", "更新", "卸载" };
		// rowOf maps each step to a list row: step 0 is row 1, step 1 is row 0 and step 2 is row
		// 2, matching buttons by index.
		int[] rowOf = { 1, 0, 2 };
		for (int i = 0; i < 3; i++) {
			pick(list, rowOf[i]);
			AppContentActivity app = Phone.next(apps, AppContentActivity.class);
			Phone.until(() -> !text(app, R.id.appcontent_tv_name).isEmpty());
			// The button is clicked before its text is asserted, and the text must still read as
			// expected afterwards.
			Intent opened = click(app, R.id.appcontent_btn_download);
			if (i == 0) {
				// Row 1 opens its page with num 84, and the name, version label and date come from
				// that record.
				assertEquals("84", app.getIntent().getStringExtra("num"));
				assertEquals(Arrays.asList("黄冈公交", "版本:1.2.0", "2024-04-01"), Arrays.asList(
						text(app, R.id.appcontent_tv_name), text(app, R.id.appcontent_btn_vison),
						text(app, R.id.appcontent_tv_date)));
				assertEquals("实时公交查询。", text(app, R.id.appcontent_tv_detail));
			}
			assertEquals(buttons[i], text(app, R.id.appcontent_btn_download));
			// Download and update both open the app's file address with ACTION_VIEW; uninstall
			// sends ACTION_DELETE with a package: URI.
			if (i < 2) {
				assertEquals(Intent.ACTION_VIEW, opened.getAction());
				assertEquals(i == 0 ? "http://files.example/apk/bus.apk" : "http://files.example/apk/wisehg.apk",
						opened.getDataString());
			} else {
				assertEquals(Intent.ACTION_DELETE, opened.getAction());
				assertEquals("package:com.example.hgtravel", opened.getDataString());
			}
		}
	}

	@Test
	public void appAndHelpRowsReachTheirListsOnlyWhenTheHandlerRuns() {
		WxhgSettingActivity s = settings().get();
		ApplistActivity apps;
		HelpActivity help;
		// the server answers only once both screens are up, so the answers wait for their handlers
		synchronized (StubServer.class) {
			s.findViewById(R.id.setting_applist).performClick();
			apps = Phone.next(s, ApplistActivity.class);
			s.findViewById(R.id.setting_help).performClick();
			help = Phone.next(s, HelpActivity.class);
		}
		ListView list = (ListView) apps.findViewById(R.id.app_list);
		ListView types = (ListView) help.findViewById(R.id.help_list);
		Phone.posted(apps.handler, 200);
		Phone.posted(help.handler, 200);
		// Right after, neither list has rows: the answers reach the lists only through each
		// screen's handler, which the wait below lets run.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, types.getAdapter().getCount());
		Phone.until(() -> list.getAdapter().getCount() == 3 && types.getAdapter().getCount() == 2);
	}

	@Test
	public void aReplyLackingAFieldClosesTheSpinnerOfHelpAndOfAnAppsPage() throws Exception {
		// Drops name from the second help type and package from the second app, so replies
		// carrying those records lack a field.
		StubServer.state().getJSONArray("uhelp_types").getJSONObject(1).remove("name");
		StubServer.state().getJSONArray("apps").getJSONObject(1).remove("package");
		WxhgSettingActivity s = settings().get();
		s.findViewById(R.id.setting_help).performClick();
		HelpActivity help = Phone.next(s, HelpActivity.class);
		Phone.until(() -> "连接失败!".equals(ShadowToast.getTextOfLatestToast()));
		// The failure toast is not enough on its own: the spinner must be gone too, and the list
		// must stay empty.
		assertFalse(spinning());
		assertEquals(0, ((ListView) help.findViewById(R.id.help_list)).getAdapter().getCount());

		// Reset so the wait below can't be met by the help screen's earlier toast.
		ShadowToast.reset();
		AppContentActivity app = Robolectric.buildActivity(AppContentActivity.class,
				new Intent().putExtra("num", "84")).setup().get();
		Phone.until(() -> "连接失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(spinning());
		assertEquals("", text(app, R.id.appcontent_tv_name));

		// The second help question loses its question field; the question list for num 1 and the
		// answer page for num 2 must each fail and close their spinner.
		StubServer.state().getJSONArray("uhelps").getJSONObject(1).remove("question");
		for (Class<? extends Activity> c : Arrays.asList(HelpListActivity.class, HelpContentActivity.class)) {
			ShadowToast.reset();
			Robolectric.buildActivity(c, new Intent().putExtra("num", c == HelpListActivity.class ? "1" : "2")).setup();
			Phone.until(() -> "连接失败!".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(c.getSimpleName(), spinning());
		}
	}

	@Test
	public void anInstalledAppKeepsItsUninstallButtonWhenDownloadsChange() {
		PackageInfo travel = new PackageInfo();
		travel.packageName = "com.example.hgtravel";
		travel.versionName = "1.0.5";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(travel);
		AppContentActivity app = Robolectric.buildActivity(AppContentActivity.class,
				new Intent().putExtra("num", "85")).setup().get();
		// num 85 is the travel app's page; with the same version installed, the button settles on
		// uninstall.
		Phone.until(() -> text(app, R.id.appcontent_btn_download).equals("卸载"));
		// A change on the downloads URI makes the page look at its button again; with no download
		// recorded it must keep uninstall.
		app.getContentResolver().notifyChange(DownloadManagerPro.CONTENT_URI, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("卸载", text(app, R.id.appcontent_btn_download));
		assertEquals(Intent.ACTION_DELETE, click(app, R.id.appcontent_btn_download).getAction());
	}

	@Test
	public void anAppsVersionIsComparedPartByPartOnOpeningAndOnResuming() throws Exception {
		PackageInfo travel = new PackageInfo();
		travel.packageName = "com.example.hgtravel";
		travel.versionName = "1.0.10";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(travel);
		// against the installed 1.0.10: 1.1 is newer, 1.0.10.0 the same, 1.1-beta newer
		String[][] cases = { { "1.1", "更新" }, { "1.0.10.0", "卸载" }, { "1.1-beta", "更新" } };
		for (String[] c : cases) {
			// apps[2] is the record behind num 85; its version is changed before each page opens.
			StubServer.state().getJSONArray("apps").getJSONObject(2).put("version1", c[0]);
			ActivityController<AppContentActivity> ac = Robolectric.buildActivity(AppContentActivity.class,
					new Intent().putExtra("num", "85")).setup();
			Phone.until(() -> !text(ac.get(), R.id.appcontent_tv_name).isEmpty());
			assertEquals(c[0], c[1], text(ac.get(), R.id.appcontent_btn_download));
			// Pausing and resuming runs the comparison again, which must give the same button.
			ac.pause().resume();
			assertEquals(c[0], c[1], text(ac.get(), R.id.appcontent_btn_download));
		}
	}

	@Test
	public void theCancelButtonOfADownloadGoesBackToDownloadWhenItEnds() {
		AppContentActivity app = Robolectric.buildActivity(AppContentActivity.class,
				new Intent().putExtra("num", "84")).setup().get();
		// The app behind num 84 is not installed, so the button starts at download.
		Phone.until(() -> text(app, R.id.appcontent_btn_download).equals("下载"));
		// a download of the app, kept under its package as the service keeps it
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://files.example/apk/bus.apk")));
		// The page finds the download through this entry in the DownLoad preferences, keyed by
		// package name.
		app.getSharedPreferences("DownLoad", Context.MODE_PRIVATE).edit().putLong("com.example.hgbus", id).commit();
		for (int status : new int[] { DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_SUCCESSFUL }) {
			// Each status is set on the shadow request; a change on DownloadManagerPro.CONTENT_URI
			// and an idle looper then let the page re-read it. Running shows cancel; successful
			// goes back to download.
			shadowOf(shadowOf(dm).getRequest(id)).setStatus(status);
			app.getContentResolver().notifyChange(DownloadManagerPro.CONTENT_URI, null);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(status == DownloadManager.STATUS_RUNNING ? "取消" : "下载",
					text(app, R.id.appcontent_btn_download));
		}
		// After the download ends, the button again opens the file address with ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, click(app, R.id.appcontent_btn_download).getAction());
	}

	@Test
	public void aboutShowsTheVersionAndTheGuideLeadsBackToSettings() {
		WxhgSettingActivity s = settings().get();
		s.findViewById(R.id.setting_about).performClick();
		AboutActivity about = Phone.next(s, AboutActivity.class);
		// Phone.texts over the whole window collects every text, so the app name and version label
		// may sit in any view.
		assertTrue(Phone.texts(about.getWindow().getDecorView()).containsAll(
				Arrays.asList(about.getString(R.string.app_name), "版本：1.0")));
		about.findViewById(R.id.about_content_btnback).performClick();
		assertTrue(about.isFinishing());

		s.findViewById(R.id.setting_xinshou).performClick();
		WelcomeActivity guide = Phone.next(s, WelcomeActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.welcome_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		// The pager also keeps other pages as children, so the page with the button is found by
		// its text below.
		pager.setCurrentItem(1);
		Phone.until(() -> pager.getCurrentItem() == 1);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each child holding 立即体验 is clicked, and any such click must finish the guide.
			if (Phone.texts(pager.getChildAt(i)).contains("立即体验")) {
				pager.getChildAt(i).performClick();
			}
		}
		assertTrue(guide.isFinishing());
	}

	@Test
	public void screensLeaveKeysOtherThanBackToThePhoneAndBackCloses() {
		List<Class<? extends Activity>> screens = Arrays.asList(HgShowMainActivity.class, Show_Content_Activity.class,
				Show_Comment_Chlid_Activity.class, Show_My_Activity.class, Show_Send_Activity.class,
				HgGovMainActivity.class, Gov_Content_Activity.class, Gov_Comment_Chlid_Activity.class,
				Gov_SendMsgEdit.class, Gov_Setting_Activity.class, Video_ContentActivity.class,
				Video_newvideoColle.class, News_VideoContent.class, HgWeatherMainActivity.class,
				Weather_AddcityContent.class, LoginActivity.class, registerActivity.class, UserCenterActivity.class,
				WxhgSettingActivity.class, FeedbackActivity.class, ApplistActivity.class, HelpActivity.class,
				HelpListActivity.class, HelpContentActivity.class);
		for (Class<? extends Activity> c : screens) {
			// Each screen gets num 1 and empty content and title extras, so screens that read them
			// at start have values.
			Intent open = new Intent().putExtra("num", "1").putExtra("content", "").putExtra("title", "");
			Activity a = Robolectric.buildActivity(c, open).setup().get();
			// Volume keys must go unhandled, returning false so the system acts on them; back must
			// be handled and finish the screen. The class name labels each failure.
			assertFalse(c.getSimpleName(), a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
					new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
			assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertTrue(c.getSimpleName(), a.isFinishing());
		}
	}
}
