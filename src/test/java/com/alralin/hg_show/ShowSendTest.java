package com.alralin.hg_show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.alralin.Phone;
import com.alralin.wisehg.LoginActivity;
import com.alralin.wisehg.R;

import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShowSendTest {

	/**
	 * Base address of uploaded files in the stub server's replies, as it appears in the posted
	 * HTML.
	 */
	private static final String SITE = "http://files.upload-site.example:12000/uploads/";

	@Before
	public void setUp() {
		Phone.server();
	}

	@Test
	public void aReportWithAPictureAndAVideoIsUploadedPostedAndListedAsMine() throws Exception {
		HgShowMainActivity main = ShowTest.home();
		main.findViewById(R.id.show_main_imgbtnbao).performClick();
		// Posting without a session shows a toast and opens the login screen.
		assertEquals("请先登陆再发帖!", ShadowToast.getTextOfLatestToast());
		Phone.next(main, LoginActivity.class);
		Phone.logIn("13800000001", "123456");

		Show_Send_Activity send = compose(main);
		Spinner spinner = (Spinner) send.findViewById(R.id.show_send_spinner1);
		assertEquals(3, spinner.getCount());
		// Spinner position 2 is posted as t_id "3".
		spinner.setSelection(2);
		((EditText) send.findViewById(R.id.show_send_editTitle)).setText("江边新修了步道");
		type(send, "步道很宽敞。\n");
		pickPicture(send);
		type(send, "晚上灯也亮。\n");
		// 3000 bytes of 7s, so the uploaded video's size can be checked against clip.length.
		byte[] clip = new byte[3000];
		Arrays.fill(clip, (byte) 7);
		pickVideo(send, video(send, "clip.mp4", clip));
		send.findViewById(R.id.show_send_btnsend).performClick();
		Phone.until(() -> "发送成功,将在48小时内审核发布!".equals(ShadowToast.getTextOfLatestToast()));

		JSONArray uploads = StubServer.state().getJSONArray("uploads");
		// Three uploads: the cropped picture, the video's frame and the video itself, under fields
		// image, image and video.
		assertEquals(3, uploads.length());
		assertEquals(Arrays.asList("image", "image", "video"), Arrays.asList(uploads.getJSONObject(0).get("field"),
				uploads.getJSONObject(1).get("field"), uploads.getJSONObject(2).get("field")));
		assertEquals(clip.length, uploads.getJSONObject(2).getInt("size"));
		JSONObject post = ShowTest.last("showmes");
		assertEquals("江边新修了步道", post.getString("name"));
		assertEquals("3", post.getString("t_id"));
		// Typed newlines become <br/>. The picture is 2.jpg, and the video is 3.mp4 with 1.jpg as
		// its background frame.
		assertEquals("<p>步道很宽敞。<br/> <img style=\"width:340px;height:228px;\" src=\"" + SITE + "2.jpg\"/>晚上灯也亮。<br/>"
				+ "<div data-hx-video=\"" + SITE + "3.mp4 \"style=\"background:url(" + SITE + "1.jpg); width:340px;"
				+ "height:228px;display:table-cell;vertical-align:middle;text-align:center;cursor:pointer;\"> "
				+ "<img src=\"http://files.example/img/play.png\"/></div></p>", post.getString("content"));
		// A successful send clears the form.
		assertEquals("", ((EditText) send.findViewById(R.id.show_send_editTitle)).getText().toString());

		send.findViewById(R.id.show_send_btnback).performClick();
		main.findViewById(R.id.show_main_imgbtnuser).performClick();
		Show_My_Activity my = Phone.next(main, Show_My_Activity.class);
		ListView mine = ShowTest.list(my, 0, R.id.show_my_mylist);
		// The new report is the first of nine rows in the user's own list.
		Phone.until(() -> ShowTest.rows(mine).size() == 9);
		assertEquals("江边新修了步道", ShowTest.column(mine, R.id.show_fragment_item_title).get(0));
		View row = ShowTest.row(mine, 0);
		// A report with a video shows the play mark and a second picture slot, but not a third.
		assertEquals(View.VISIBLE, row.findViewById(R.id.show_fragment_item_play).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.show_fragment_item_photo2).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.show_fragment_item_photo3).getVisibility());
	}

	@Test
	public void sendingChecksItsFieldsTheVideoAndTheSessionAndDropsRemovedPictures() throws Exception {
		HgShowMainActivity main = ShowTest.home();
		Phone.logIn("13800000001", "123456");
		Show_Send_Activity send = compose(main);
		// The title is checked before the content, so each empty field gets its own toast in turn.
		send.findViewById(R.id.show_send_btnsend).performClick();
		assertEquals("帖子标题不可为空！", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.show_send_editTitle)).setText("江边新修了步道");
		send.findViewById(R.id.show_send_btnsend).performClick();
		assertEquals("帖子内容不可为空！", ShadowToast.getTextOfLatestToast());

		Uri big = video(send, "big.mp4", new byte[0]);
		RandomAccessFile sparse = new RandomAccessFile(path(send, big), "rw");
		// Grows the file to 16 MiB plus one byte (16,777,217) without writing it, one byte over
		// the limit.
		sparse.setLength(16 * 1024 * 1024 + 1);
		sparse.close();
		pickVideo(send, big);
		assertEquals("视频大小不要超过16M!", ShadowToast.getTextOfLatestToast());
		// A refused video leaves no video tag in the text.
		assertFalse(text(send).contains(Show_Send_Activity.VIDEOTAG));
		pickVideo(send, video(send, "clip.mp4", new byte[100]));
		send.findViewById(R.id.show_post_video).performClick();
		// Only one video is allowed per report.
		assertEquals("已存在一个视频文件!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Emptying the server's sessions makes the upload fail as if logged out.
		StubServer.state().put("sessions", new JSONObject());
		type(send, "步道很宽敞。");
		send.findViewById(R.id.show_send_btnsend).performClick();
		Phone.until(() -> "图片上传失败!可能登陆超时或未登陆!".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing is uploaded and no report is added when the session is gone.
		assertEquals(0, StubServer.state().getJSONArray("uploads").length());
		assertEquals(14, StubServer.state().getJSONArray("showmes").length());

		Phone.logIn("13800000001", "123456");
		send = compose(main);
		((EditText) send.findViewById(R.id.show_send_editTitle)).setText("江边新修了步道");
		pickPicture(send);
		((EditText) send.findViewById(R.id.show_send_editcontent)).setText("第一行\n第二行");
		send.findViewById(R.id.show_send_btnsend).performClick();
		Phone.until(() -> "发送成功,将在48小时内审核发布!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("<p>第一行<br/>第二行</p>", ShowTest.last("showmes").getString("content"));
		assertEquals(0, StubServer.state().getJSONArray("uploads").length());
	}

	@Test
	public void aPictureOutlivesAFailedSendAndTheNextReportCanBeWritten() throws Exception {
		HgShowMainActivity main = ShowTest.home();
		Phone.logIn("13800000001", "123456");
		Show_Send_Activity send = compose(main);
		((EditText) send.findViewById(R.id.show_send_editTitle)).setText("江边新修了步道");
		type(send, "步道很宽敞。");
		// The picture is uploaded only when sending, so it must still be held after the failed
		// send.
		pickPicture(send);
		StubServer.state().put("sessions", new JSONObject());
		send.findViewById(R.id.show_send_btnsend).performClick();
		Phone.until(() -> "图片上传失败!可能登陆超时或未登陆!".equals(ShadowToast.getTextOfLatestToast()));
		Phone.logIn("13800000001", "123456");
		send.findViewById(R.id.show_send_btnsend).performClick();
		Phone.until(() -> "发送成功,将在48小时内审核发布!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("<p>步道很宽敞。 <img style=\"width:340px;height:228px;\" src=\"" + SITE + "1.jpg\"/></p>",
				ShowTest.last("showmes").getString("content"));

		// The picture picked here loses its tag when the text is replaced below, so the second
		// report carries only text.
		pickPicture(send);
		((EditText) send.findViewById(R.id.show_send_editTitle)).setText("路灯修好了");
		((EditText) send.findViewById(R.id.show_send_editcontent)).setText("晚上灯也亮。");
		send.findViewById(R.id.show_send_btnsend).performClick();
		Phone.until(() -> "路灯修好了".equals(ShowTest.last("showmes").getString("name")));
		assertEquals("<p>晚上灯也亮。</p>", ShowTest.last("showmes").getString("content"));
	}

	@Test
	public void aVideoWithNoFileOrNoFrameIsRefusedAndAPictureWithNoFileIsStillCropped() throws Exception {
		HgShowMainActivity main = ShowTest.home();
		Phone.logIn("13800000001", "123456");
		Show_Send_Activity send = compose(main);
		// Registers Drive under drive.example, so that uri has a provider that knows the name but
		// no file.
		Robolectric.setupContentProvider(Drive.class, "drive.example");
		// a uri no provider here answers, one whose provider knows no file, and a file the decoder can't read
		for (Uri video : Arrays.asList(Uri.parse("content://cloud.example/video/1"),
				Uri.parse("content://drive.example/video/2"), video(send, "broken.mp4", new byte[100]))) {
			// Cleared each round, so a toast from an earlier uri can't pass the check.
			ShadowToast.reset();
			IntentForResult pick = choose(send, R.id.show_post_video);
			shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(video));
			assertEquals("无法读取该视频!", ShadowToast.getTextOfLatestToast());
			assertFalse(text(send).contains(Show_Send_Activity.VIDEOTAG));
		}
		pickVideo(send, video(send, "clip.mp4", new byte[100]));
		assertTrue(text(send).contains(Show_Send_Activity.VIDEOTAG));

		// a picture from such a uri still goes to the cropper, which reads the uri itself
		IntentForResult pick = choose(send, R.id.show_post_photo);
		Uri cloud = Uri.parse("content://cloud.example/image/1");
		shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(cloud));
		// The cropper gets the picked uri as is, without needing a file path.
		assertEquals(cloud, shadowOf(send).getNextStartedActivityForResult().intent.getData());
	}

	/** A cloud drive's provider: it names the video but has no file path for it. */
	public static class Drive extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the display name is given, with no DATA column, so no file path can be found.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DISPLAY_NAME });
			c.addRow(new Object[] { "clip.mp4" });
			return c;
		}

		// @formatter:off
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		// @formatter:on
	}

	private static Show_Send_Activity compose(HgShowMainActivity main) {
		main.findViewById(R.id.show_main_imgbtnbao).performClick();
		return Phone.next(main, Show_Send_Activity.class);
	}

	private static String text(Show_Send_Activity send) {
		return ((EditText) send.findViewById(R.id.show_send_editcontent)).getText().toString();
	}

	/** Types at the cursor of the report's text. */
	private static void type(Show_Send_Activity send, String s) {
		EditText content = (EditText) send.findViewById(R.id.show_send_editcontent);
		// Inserting at the selection start keeps the cursor where earlier picks left their tags.
		content.getText().insert(content.getSelectionStart(), s);
	}

	/** Picks 相册选取 from the picture or video dialog. */
	private static IntentForResult choose(Show_Send_Activity send, int button) {
		send.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((ListView) shadowOf(dialog).getView()).performItemClick(null, 1, 1);
		return shadowOf(send).getNextStartedActivityForResult();
	}

	/** A file the camera put in the phone's media store; the gallery hands back its uri. */
	private static Uri media(Show_Send_Activity send, Uri collection, String name, byte[] bytes) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		Uri uri = send.getContentResolver().insert(collection, values);
		OutputStream out = send.getContentResolver().openOutputStream(uri);
		out.write(bytes);
		out.close();
		return uri;
	}

	private static String path(Show_Send_Activity send, Uri uri) {
		// The DATA column holds the file path, which is also the key for the shadow decoder's
		// metadata.
		Cursor row = send.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		row.moveToFirst();
		String path = row.getString(0);
		row.close();
		return path;
	}

	/** A photo picked from the gallery, then cropped by the system's crop screen. */
	private static void pickPicture(Show_Send_Activity send) throws Exception {
		IntentForResult pick = choose(send, R.id.show_post_photo);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick intent's data is the collection the new file goes into.
		Uri uri = media(send, pick.intent.getData(), "river.jpg", new byte[10]);
		shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		IntentForResult crop = shadowOf(send).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(uri, crop.intent.getData());
		// The crop screen returns its bitmap, 384 by 256, in the "data" extra.
		shadowOf(send).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(384, 256, Bitmap.Config.RGB_565)));
	}

	/** A video picked from the gallery; the phone's decoder gives its size, length and middle frame. */
	private static void pickVideo(Show_Send_Activity send, Uri video) throws Exception {
		IntentForResult pick = choose(send, R.id.show_post_video);
		assertEquals("video/*", pick.intent.getType());
		String path = path(send, video);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		// The frame sits at 1,000,000 µs, which is 1 s, the middle of the 2000 ms length.
		ShadowMediaMetadataRetriever.addFrame(path, 1000000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(video));
	}

	private static Uri video(Show_Send_Activity send, String name, byte[] bytes) throws Exception {
		return media(send, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name, bytes);
	}
}
