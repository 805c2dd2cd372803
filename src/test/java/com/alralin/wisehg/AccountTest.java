/*
 * Drives the account screens end to end under Robolectric: each test opens settings through
 * SettingsTest, clicks through to log-in, register or the user centre, and waits with Phone.until
 * for a toast, a finishing activity or a loaded field. Outcomes are checked in three places: the
 * session held in HttpInfo, row 1 behind ValuesData.CONTENT_URI, and the JSON state StubServer
 * keeps in its users, sessions and uploads arrays. The helpers stored, sessionUser and user read
 * those places. sessionUser only works once the app holds a session that the server still lists.
 */
package com.alralin.wisehg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alralin.Phone;
import com.alralin.wxhg.data.ValuesData;
import com.alralin.wxhg.single.App;
import com.alralin.wxhg.single.HttpInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Log-in (phone, QQ, Weibo), register and the user centre, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		// Runs before every test. The register tests later assert exactly four users, so they rely
		// on the server state this call sets up.
		Phone.server();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// String.valueOf turns "no toast yet" (null) into the text "null", so startsWith and
		// equals checks inside Phone.until can poll without throwing.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Row 1 of userinfo: phpsessid, wisehg_service, username. */
	private static String[] stored(Activity a) {
		// Only the row with _id 1 is read, and the tests expect the app to keep its logged-in user
		// there.
		Cursor cur = a.getContentResolver().query(ValuesData.CONTENT_URI,
				new String[] { "phpsessid", "wisehg_service", "username" }, "_id=?", new String[] { "1" }, null);
		cur.moveToFirst();
		// Columns come back in projection order, so row[0] is the session id, row[1] the
		// wisehg_service value and row[2] the username.
		String[] row = { cur.getString(0), cur.getString(1), cur.getString(2) };
		cur.close();
		return row;
	}

	/** Whether a progress dialog (a screen's spinner) is on screen. */
	private static boolean spinning() {
		// Every shown dialog is scanned, not only the latest one, because the user-centre entries
		// open alert dialogs that can sit on top of the spinner.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** The server's user behind the app's current session. */
	private static JSONObject sessionUser() throws Exception {
		// Maps the app's PHPSESSID to its entry in the server's sessions object, then looks up
		// that entry's u_id. It throws JSONException if the server has no such session.
		String id = StubServer.state().getJSONObject("sessions").getJSONObject(HttpInfo.getNetinfo().getPHPSESSID())
				.get("u_id").toString();
		return user(id);
	}

	private static JSONObject user(String id) throws Exception {
		// The ids are compared as strings, so a numeric or a text id both match. Returns null when
		// no user has the id.
		for (int i = 0; i < StubServer.state().getJSONArray("users").length(); i++) {
			JSONObject u = StubServer.state().getJSONArray("users").getJSONObject(i);
			if (u.get("id").toString().equals(id)) {
				return u;
			}
		}
		return null;
	}

	private static LoginActivity loginScreen(WxhgSettingActivity s) {
		s.findViewById(R.id.setting_login).performClick();
		// Phone.next hands back the activity that the click started, typed as LoginActivity.
		return Phone.next(s, LoginActivity.class);
	}

	@Test
	public void phoneLogInStoresTheSessionAndRemembersThePassword() throws Exception {
		ActivityController<WxhgSettingActivity> c = SettingsTest.settings();
		LoginActivity login = loginScreen(c.get());
		EditText user = (EditText) login.findViewById(R.id.edit_login_user);
		EditText pass = (EditText) login.findViewById(R.id.edit_login_pass);
		user.setText("13800000001");
		pass.setText("000000");
		login.findViewById(R.id.userlogin_login).performClick();
		// The wrong password is tried first. The server's refusal shows as a toast starting with
		// 操作失败:, the screen stays open and no session id is set.
		Phone.until(() -> toast().startsWith("操作失败:"));
		assertTrue(toast().contains("密码错误"));
		assertFalse(login.isFinishing());
		assertEquals("", HttpInfo.getNetinfo().getPHPSESSID());

		// With the right password the screen finishes with result code 200. The session id and
		// wisehg_service are then held both in HttpInfo and in row 1, with the phone stored as the
		// username.
		pass.setText("123456");
		login.findViewById(R.id.userlogin_login).performClick();
		Phone.until(() -> login.isFinishing());
		assertEquals(200, shadowOf(login).getResultCode());
		assertEquals("黄冈小张", sessionUser().getString("nickname"));
		String[] row = stored(login);
		assertEquals(HttpInfo.getNetinfo().getPHPSESSID(), row[0]);
		assertEquals(HttpInfo.getNetinfo().getWisehg_service(), row[1]);
		assertEquals("13800000001", row[2]);

		// On a reopened log-in screen, typing the remembered phone fills in its saved password,
		// and typing a different phone empties the field.
		LoginActivity again = loginScreen(c.get());
		((EditText) again.findViewById(R.id.edit_login_user)).setText("13800000001");
		assertEquals("123456", text(again, R.id.edit_login_pass));
		((EditText) again.findViewById(R.id.edit_login_user)).setText("13800000002");
		assertEquals("", text(again, R.id.edit_login_pass));
	}

	@Test
	public void qqAndWeiboLogInMakeASessionThroughTheirAccount() throws Exception {
		ActivityController<WxhgSettingActivity> c = SettingsTest.settings();
		WxhgSettingActivity s = c.get();
		// Index 0 is QQ and index 1 is Weibo. The server records platform1 as i + 1 (1 then 2) and
		// the openid for that platform.
		int[] buttons = { R.id.btn_Qq, R.id.btn_Weibo };
		for (int i = 0; i < 2; i++) {
			LoginActivity login = loginScreen(s);
			login.findViewById(buttons[i]).performClick();
			Phone.until(() -> login.isFinishing());
			JSONObject u = sessionUser();
			// The second pass logs in over the first, so the user checked is whichever account the
			// latest click created.
			assertEquals(String.valueOf(i + 1), u.getString("platform1"));
			assertEquals(i == 0 ? "QZone_test_user" : "SinaWeibo_test_user", u.getString("openid"));
			assertEquals(HttpInfo.getNetinfo().getPHPSESSID(), stored(login)[0]);
		}
		// an outside account may change its nickname but has no password or avatar here
		c.pause().resume();
		s.findViewById(R.id.setting_usercenter).performClick();
		UserCenterActivity centre = Phone.next(s, UserCenterActivity.class);
		// The profile loads asynchronously. The nickname the server gives an outside account
		// starts with 网友.
		Phone.until(() -> text(centre, R.id.usercenter_nickname).startsWith("网友"));
		// The latest alert dialog is kept here. If it is still the same object after both clicks,
		// neither the password entry nor the avatar entry opened a dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		centre.findViewById(R.id.usercenter_passwordchange).performClick();
		centre.findViewById(R.id.usercenter_logochange).performClick();
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aQqAccountAuthorizedBeforeLogsInThroughTheServerAgain() throws Exception {
		ActivityController<WxhgSettingActivity> c = SettingsTest.settings();
		LoginActivity first = loginScreen(c.get());
		first.findViewById(R.id.btn_Qq).performClick();
		Phone.until(() -> first.isFinishing());
		// the server forgets the session while QQ keeps the app authorized
		StubServer.state().put("sessions", new JSONObject());
		LoginActivity again = loginScreen(c.get());
		again.findViewById(R.id.btn_Qq).performClick();
		Phone.until(() -> again.isFinishing());
		assertEquals(200, shadowOf(again).getResultCode());
		assertEquals("QZone_test_user", sessionUser().getString("openid"));
	}

	private static void fill(registerActivity r, String phone, String pass1, String pass2, String nickname) {
		((EditText) r.findViewById(R.id.edit_username)).setText(phone);
		((EditText) r.findViewById(R.id.edit_password1)).setText(pass1);
		((EditText) r.findViewById(R.id.edit_password2)).setText(pass2);
		((EditText) r.findViewById(R.id.edit_name)).setText(nickname);
		// Each call overwrites all four fields, so one case's input never carries into the next.
		r.findViewById(R.id.btn_register_ok).performClick();
	}

	@Test
	public void registerChecksTheFieldsBeforeAskingTheServer() throws Exception {
		WxhgSettingActivity s = SettingsTest.settings().get();
		s.findViewById(R.id.setting_register).performClick();
		registerActivity r = Phone.next(s, registerActivity.class);
		// Each row holds the phone, password, repeat, nickname and expected toast. The four checks
		// are an empty nickname, a five-character password (six is needed), a two-character
		// nickname (four is needed) and passwords that differ.
		String[][] cases = { { "13900000009", "abc123", "abc123", "", "请完善注册信息！" },
				{ "13900000009", "abc12", "abc12", "新来的王五", "请输入6位或以上密码！" },
				{ "13900000009", "abc123", "abc123", "王五", "请输入4位以上呢称！" },
				{ "13900000009", "abc123", "abc124", "新来的王五", "两次密码不一致！" } };
		for (String[] x : cases) {
			fill(r, x[0], x[1], x[2], x[3]);
			assertEquals(x[4], toast());
		}
		// Still four users: every case was refused on the device, before any request.
		assertEquals(4, StubServer.state().getJSONArray("users").length());
		assertFalse(r.isFinishing());
	}

	@Test
	public void registerRefusesATakenPhoneOrNicknameAndLogsTheNewAccountIn() throws Exception {
		LoginActivity login = loginScreen(SettingsTest.settings().get());
		login.findViewById(R.id.userlogin_register).performClick();
		// peek leaves the intent in place for Phone.next. The copy kept here is used at the end to
		// deliver register's result to log-in.
		Intent asked = shadowOf(login).peekNextStartedActivity();
		registerActivity r = Phone.next(login, registerActivity.class);

		// First a phone that is already taken, then a nickname that is already taken. The server
		// refuses both and adds no user.
		fill(r, "13800000001", "abc123", "abc123", "新来的王五");
		Phone.until(() -> toast().equals("该账号已被注册！"));
		fill(r, "13900000009", "abc123", "abc123", "江边李四");
		Phone.until(() -> toast().equals("该呢称已被注册！"));
		assertEquals(4, StubServer.state().getJSONArray("users").length());

		// A valid form creates the user, logs it in at once and finishes register with 200.
		fill(r, "13900000009", "abc123", "abc123", "新来的王五");
		Phone.until(() -> r.isFinishing());
		assertEquals(200, shadowOf(r).getResultCode());
		JSONObject u = sessionUser();
		assertEquals("新来的王五", u.getString("nickname"));
		assertEquals("13900000009", u.getString("phone"));
		assertEquals("abc123", u.getString("password"));
		assertEquals(HttpInfo.getNetinfo().getPHPSESSID(), stored(r)[0]);
		assertEquals("13900000009", stored(r)[2]);

		// Feeding register's 200 result to the log-in screen makes log-in finish with 200 as well.
		shadowOf(login).receiveResult(asked, 200, null);
		assertTrue(login.isFinishing());
		assertEquals(200, shadowOf(login).getResultCode());
	}

	@Test
	public void registerTakesANicknameWithASpace() throws Exception {
		WxhgSettingActivity s = SettingsTest.settings().get();
		s.findViewById(R.id.setting_register).performClick();
		registerActivity r = Phone.next(s, registerActivity.class);
		fill(r, "13900000009", "abc123", "abc123", "新来的 王五");
		Phone.until(() -> r.isFinishing());
		assertEquals("新来的 王五", sessionUser().getString("nickname"));
	}

	/** Settings → log in → back in settings → the user centre, with the profile loaded. */
	private static UserCenterActivity userCentre() {
		ActivityController<WxhgSettingActivity> c = SettingsTest.settings();
		// Phone.logIn logs in without the log-in screen. Settings is then paused and resumed so it
		// comes back to the foreground.
		Phone.logIn("13800000001", "123456");
		c.pause().resume();
		c.get().findViewById(R.id.setting_usercenter).performClick();
		UserCenterActivity u = Phone.next(c.get(), UserCenterActivity.class);
		// Returns only once the profile has loaded, so callers can read fields and open dialogs
		// right away.
		Phone.until(() -> text(u, R.id.usercenter_nickname).equals("黄冈小张"));
		return u;
	}

	/** Opens the dialog behind the entry, fills its fields and presses 确定. */
	private static void dialog(UserCenterActivity u, int entry, String... values) {
		u.findViewById(entry).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A one-field dialog's view is the EditText itself. A multi-field dialog's view is a
		// LinearLayout whose children take the values in order.
		View v = shadowOf(d).getView();
		for (int i = 0; i < values.length; i++) {
			((EditText) (v instanceof EditText ? v : ((LinearLayout) v).getChildAt(i))).setText(values[i]);
		}
		// The confirming button in these dialogs is the negative one.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs whatever the click posted, so a local check's toast or a
		// spinner is in place when the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theUserCentreShowsTheProfileAndChangesTheNickname() throws Exception {
		UserCenterActivity u = userCentre();
		// Name, phone, email, address and registration time are joined with spaces and compared in
		// one assertion.
		assertEquals("张明 13800000001 zhangming@example.com 黄冈市黄州区东门路12号 2024-03-01 09:30:00",
				text(u, R.id.usercenter_username) + " " + text(u, R.id.usercenter_phone) + " "
						+ text(u, R.id.usercenter_email) + " " + text(u, R.id.usercenter_addre) + " "
						+ text(u, R.id.usercenter_r_time));

		// The length check happens on the device, so the toast is there at once without waiting. A
		// nickname that is taken is refused by the server and user 1 keeps its old nickname.
		dialog(u, R.id.usercenter_nikenamechange, "小张");
		assertEquals("请输入4位以上呢称！", toast());
		dialog(u, R.id.usercenter_nikenamechange, "江边李四");
		Phone.until(() -> toast().equals("该呢称已被注册！"));
		assertEquals("黄冈小张", user("1").getString("nickname"));

		dialog(u, R.id.usercenter_nikenamechange, "黄州的小张");
		Phone.until(() -> text(u, R.id.usercenter_nickname).equals("黄州的小张"));
		assertEquals("黄州的小张", user("1").getString("nickname"));
	}

	@Test
	public void aNicknameWithASpaceIsTakenAndChangesOfflineCloseTheirSpinner() throws Exception {
		UserCenterActivity u = userCentre();
		dialog(u, R.id.usercenter_nikenamechange, "黄州 小张");
		Phone.until(() -> text(u, R.id.usercenter_nickname).equals("黄州 小张"));
		assertEquals("黄州 小张", user("1").getString("nickname"));

		// With no active network, both a nickname change and a password change toast at once and
		// must leave no spinner showing.
		shadowOf((ConnectivityManager) u.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		dialog(u, R.id.usercenter_nikenamechange, "黄州的小张");
		assertEquals("网络无法连接！", toast());
		assertFalse(spinning());
		dialog(u, R.id.usercenter_passwordchange, "123456", "abcdef", "abcdef");
		assertEquals("网络无法连接！", toast());
		assertFalse(spinning());
	}

	@Test
	public void aPasswordChangeIsCheckedHereAndTheOldPasswordOnTheServer() throws Exception {
		UserCenterActivity u = userCentre();
		// A mismatched repeat is caught on the device. A wrong old password is refused by the
		// server and leaves the stored password unchanged. The third attempt succeeds.
		dialog(u, R.id.usercenter_passwordchange, "123456", "abcdef", "abcdeg");
		assertEquals("两次密码输入不一致!", toast());
		dialog(u, R.id.usercenter_passwordchange, "000000", "abcdef", "abcdef");
		Phone.until(() -> toast().startsWith("操作失败:"));
		assertTrue(toast().contains("原密码错误"));
		assertEquals("123456", user("1").getString("password"));

		dialog(u, R.id.usercenter_passwordchange, "123456", "abcdef", "abcdef");
		Phone.until(() -> toast().equals("密码修改成功！"));
		assertEquals("abcdef", user("1").getString("password"));
	}

	/** The gallery's side of MediaStore: one picture, found by its content uri. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric builds the provider instance itself. The test sets it before
		 * registering the provider.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns the same one-column DATA row whatever uri, projection or selection is asked
			// for. So when the app resolves a picked image uri, it gets the test file's path.
			MatrixCursor cur = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cur.addRow(new Object[] { path });
			return cur;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aShotThenPickedAndCroppedImageIsUploadedAsTheAvatar() throws Exception {
		UserCenterActivity u = userCentre();
		// The one 80×80 bitmap serves as the camera thumbnail, the gallery file (saved as JPEG
		// under DCIM) and the crop result.
		Bitmap image = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg");
		picked.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(picked);
		image.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Gallery.path = picked.getPath();
		// Registering under MediaStore.AUTHORITY routes the app's image content uris to Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

		u.findViewById(R.id.usercenter_logochange).performClick();
		ListView menu = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The first menu item starts a camera capture.
		menu.performItemClick(null, 0, 0);
		Intent camera = shadowOf(u).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The flow chains camera, then gallery pick, then crop. Each result is fed back in turn,
		// and the crop's data extra becomes the avatar.
		shadowOf(u).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", image));
		Intent gallery = shadowOf(u).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri chosen = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		shadowOf(u).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
		Intent crop = shadowOf(u).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(chosen, crop.getData());
		shadowOf(u).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", image));

		Phone.until(() -> toast().equals("用户信息更新成功!"));
		// The server records the upload under field logo for user 1 and sets that user's logo_url
		// to the uploaded url.
		JSONObject upload = StubServer.state().getJSONArray("uploads").getJSONObject(0);
		assertEquals("logo", upload.getString("field"));
		assertEquals(1, upload.getInt("u_id"));
		assertEquals(upload.getString("url"), user("1").getString("logo_url"));
	}

	@Test
	public void anAvatarWhoseProfileUpdateFailsClosesTheSpinner() throws Exception {
		UserCenterActivity u = userCentre();
		// A bitmap is saved directly and Phone.posted is given the handler and 116, skipping the
		// camera, gallery and crop screens.
		u.saveMyBitmap("me", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888));
		Phone.posted(u.handler, 116);
		// the session ends between the upload and the profile update
		StubServer.state().put("sessions", new JSONObject());
		Phone.until(() -> toast().startsWith("登陆超时,请重新登陆!"));
		assertFalse(spinning());
	}

	@Test
	public void logOutClearsTheSessionInMemoryAndInTheDatabase() {
		UserCenterActivity u = userCentre();
		u.findViewById(R.id.user_center_loginout).performClick();
		// Confirms log-out with the negative button. Idling runs the work the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(u.isFinishing());
		// The session id and service are emptied both in memory and in row 1, and App drops its
		// user info.
		assertEquals("", HttpInfo.getNetinfo().getPHPSESSID());
		assertEquals("", HttpInfo.getNetinfo().getWisehg_service());
		assertEquals("", stored(u)[0]);
		assertEquals("", stored(u)[1]);
		assertNull(((App) u.getApplication()).getUserInfo());
	}

	@Test
	public void aUserCentreWhoseSessionExpiredSaysToLogInAgain() throws Exception {
		WxhgSettingActivity s = SettingsTest.settings().get();
		Phone.logIn("13800000001", "123456");
		// the log-in's own user info fetch ends first, so it can't fill App again after this
		Phone.until(() -> ((App) s.getApplication()).getUserInfo() != null);
		// the app starts afresh while the server has forgotten the session
		((App) s.getApplication()).setUserInfo(null);
		StubServer.state().put("sessions", new JSONObject());
		// Built directly with no user info in App, the user centre has to ask the server. It gets
		// the timeout toast and leaves the nickname blank.
		UserCenterActivity u = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		Phone.until(() -> toast().startsWith("登陆超时,请重新登陆!"));
		assertEquals("", text(u, R.id.usercenter_nickname));
	}
}
