/*
 * Drives the 问政 screens through Robolectric against StubServer and checks both what the screens
 * show and what they write back into the server's state. Tests read or edit that state through
 * state() and gov(), which hand out the stored JSON objects, so a change made in a test is what
 * the next request sees. The screens load asynchronously, so assertions wait on Phone.until.
 * rows() returns nothing while a refresh or load-more is running, so a wait on rows() also waits
 * out the request. The static helpers at the end are shared with GovMineTest.
 */
package com.alralin.hg_gov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alralin.Phone;
import com.alralin.hg_gov.fragment.Gov_Home_Fragment;
import com.alralin.hg_gov.fragment.Gov_Home_Fragment_Child;
import com.alralin.wisehg.AboutActivity;
import com.alralin.wisehg.LoginActivity;
import com.alralin.wisehg.MainActivity;
import com.alralin.wisehg.R;
import com.alralin.wxhg.data.ValuesData;
import com.alralin.wxhg.single.App;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** 问政: browsing, a question, comments and replies, favourites, asking a question, 更多. */
@RunWith(RobolectricTestRunner.class)
public class GovTest {

	/**
	 * Runs before each test; the counts later asserted as untouched, 15 questions and 5 comments,
	 * are the server data present after this call.
	 */
	@Before
	public void setUp() {
		Phone.server();
	}

	@Test
	public void theHomeTileShowsCategoriesWhoseQuestionsPageRefreshAndOpen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.main_gridView1);
		// Taps grid cell 4 by building its view and passing it with position and id 4; the
		// one-second idle runs the main looper's delayed work before Phone.next reads the started
		// activity.
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		HgGovMainActivity gov = Phone.next(main, HgGovMainActivity.class);
		RadioGroup types = (RadioGroup) gov.findViewById(R.id.gov_home_radiogroup);
		// The radio group is filled from the server, so its three category buttons are awaited
		// before their texts are read.
		Phone.until(() -> types.getChildCount() == 3);
		assertEquals(Arrays.asList("咨询", "投诉", "建议"), Phone.texts(types));

		// Tab fragments are tagged by tab number starting at "1", as tabOf relies on; page 0 of
		// the home pager holds the first category's list.
		Fragment home = gov.getSupportFragmentManager().findFragmentByTag("1");
		ListView list = list(home, R.id.gov_home_viewpager, 0, R.id.gov_home_child_listview);
		Phone.until(() -> rows(list).size() == 10);
		// Each row is the item's visible texts in layout order joined by "|": title, author, time,
		// a reply label, the reply count, a views label and the view count.
		assertEquals("停车位收费标准咨询|黄冈小张|2024-05-10 09:10|回复 |0|浏览 |20", rows(list).get(0));
		assertEquals("非机动车乱停放|江边李四|2024-05-11 09:09|回复 |0|浏览 |21", rows(list).get(1));
		// The first row's state badge is hidden, while the next two show the two state drawables,
		// checked by the resource id each drawable was created from.
		assertEquals(View.GONE, badge(list, 0).getVisibility());
		assertEquals(R.drawable.gov_list_state_1, shadowOf(badge(list, 1).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.gov_list_state_2, shadowOf(badge(list, 2).getDrawable()).getCreatedFromResId());
		// Ten rows make the first page; the footer tap asks for the next page, which holds one
		// more question, so the list grows to 11.
		more(list);
		Phone.until(() -> rows(list).size() == 11);
		assertEquals("东门路路灯不亮|黄冈小张|2024-05-20 09:00|回复 |2|浏览 |30", rows(list).get(10));

		// the moderators approve question 15; a pull brings page 1 again with it on top
		gov(15).put("audit", 1);
		Phone.pull(list);
		// After the pull the count goes back to 10 rather than staying at 11, and the newly
		// approved question leads.
		Phone.until(() -> rows(list).size() == 10 && rows(list).get(0).startsWith("小区绿化带被占用|黄冈小张|"));

		// Position 0 is the refresh header, so position 1 is the first row, now question 15.
		list.performItemClick(null, 1, 1);
		// Opening the question raises its view_count on the server from 0 to 1, and its id reaches
		// Gov_Content_Activity as the "num" extra.
		Phone.until(() -> gov(15).getInt("view_count") == 1);
		assertEquals("15", Phone.next(gov, Gov_Content_Activity.class).getIntent().getStringExtra("num"));

		// Tapping the second category goes with pager page 1, whose own list loads that category's
		// two questions.
		types.getChildAt(1).performClick();
		ListView complaints = list(home, R.id.gov_home_viewpager, 1, R.id.gov_home_child_listview);
		Phone.until(() -> rows(complaints).size() == 2);
		assertEquals("快递网点乱收费|黄冈小张|2024-05-08 10:00|回复 |0|浏览 |5", rows(complaints).get(0));
	}

	@Test
	public void aQuestionShowsTextAuthorDepartmentRepliesAndCommentsInThreeOrders() throws Exception {
		// ten more comments by the asker, so that every order has a second page
		for (int i = 1; i <= 10; i++) {
			// Adds comments 101 to 110 on question 1, all top-level since p_id is 0, at minutes 11
			// to 20; i = 10 gives id 110 and minute 20, the row the third order lists first.
			state("gov_comments").put(new JSONObject().put("id", 100 + i).put("d_id", 1).put("p_id", 0).put("u_id", 1)
					.put("content", "补充" + i).put("s_time", "2024-05-21 10:" + (10 + i)));
		}
		Gov_Content_Activity a = question("1");
		ListView list = (ListView) a.findViewById(R.id.gov_content_listview);
		// The question's head row carries six texts once loaded: author, time, a reply label, the
		// department, the reply time and the reply text.
		Phone.until(() -> rows(list).size() == 10 && Phone.texts(head(list)).size() == 6);
		assertEquals("东门路路灯不亮", ((TextView) a.findViewById(R.id.gov_content_title)).getText().toString());
		assertEquals(Arrays.asList("黄冈小张", "2024-05-20 09:00", "部门回复：", "市交通运输局", "2024-05-20 15:00",
				"您好，已安排维修人员于三日内修复。"), Phone.texts(head(list)));
		// The question body goes into a WebView by loadDataWithBaseURL, so its text is checked in
		// the last data the shadow recorded; 14 is the size tied to the setting's starting value
		// 中.
		WebView web = (WebView) head(list).findViewById(R.id.gov_content_content);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("东门路路灯已经一周不亮了"));
		assertEquals(14, web.getSettings().getDefaultFontSize());

		// Each radio picks a comment order; firsts holds the first row expected in each, and the
		// first entry shows a comment's replies joined under it with a newline.
		int[] radios = { R.id.gov_content_radio1, R.id.gov_content_radio2, R.id.gov_content_radio3 };
		String[] firsts = { "江边李四|2024-05-20 10:00|我家附近也是这样。|黄冈小张@江边李四: 一起反映。\n市交通运输局@江边李四: 已记录。",
				"黄冈小张|2024-05-20 11:00|已经打过热线电话了。", "黄冈小张|2024-05-21 10:20|补充10" };
		for (int i = 0; i < 3; i++) {
			String first = firsts[i];
			a.findViewById(radios[i]).performClick();
			Phone.until(() -> rows(list).size() == 10 && rows(list).get(0).equals(first));
			// Question 1 has 12 top-level comments, the two stored plus the ten added, so a page
			// of 10 plus a load-more gives 12, and a pull goes back to the first 10 in the same
			// order.
			more(list);
			Phone.until(() -> rows(list).size() == 12);
			Phone.pull(list);
			Phone.until(() -> rows(list).size() == 10 && rows(list).get(0).equals(first));
		}
	}

	@Test
	public void aCommentCountsAsAReplyAndAReplyToACommentShowsUnderIt() throws Exception {
		// The logged-in user is the one shown as question 1's author, whose name then heads the
		// new comment row.
		Phone.logIn("13800000001", "123456");
		Gov_Content_Activity a = question("1");
		ListView list = (ListView) a.findViewById(R.id.gov_content_listview);
		Phone.until(() -> rows(list).size() == 2);
		((EditText) a.findViewById(R.id.gov_content_editext)).setText("路灯修好了吗？");
		a.findViewById(R.id.gov_content_btnsend2).performClick();
		// A comment raises the question's reply_count from the 2 shown in its list row to 3; the
		// new row and the count are awaited together.
		Phone.until(() -> rows(list).size() == 3 && gov(1).getInt("reply_count") == 3);
		assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
		// The time is matched only as two space-separated words because it is set when the comment
		// is written.
		assertTrue(rows(list).get(2).matches("黄冈小张\\|\\S+ \\S+\\|路灯修好了吗？"));

		// Position 2 skips the refresh header and the question's head row, so this opens the first
		// comment, the one that already has two replies.
		list.performItemClick(null, 2, 2);
		Gov_Comment_Chlid_Activity c = Phone.next(a, Gov_Comment_Chlid_Activity.class);
		ListView replies = (ListView) c.findViewById(R.id.govgov_comment_child_listview);
		Phone.until(() -> rows(replies).size() == 2);
		assertEquals(Arrays.asList("江边李四", "2024-05-20 10:00", "我家附近也是这样。"),
				Phone.texts(c.findViewById(R.id.govgov_comment_child_userlayout)));
		// A reply row reads the replier, "@" and the comment's author, the text, then its time.
		assertEquals("市交通运输局@江边李四: 已记录。|2024-05-20 15:10", rows(replies).get(1));
		((EditText) c.findViewById(R.id.govgov_comment_child_content_edit)).setText("同感");
		c.findViewById(R.id.govgov_comment_child_content_send).performClick();
		Phone.until(() -> rows(replies).size() == 3);
		assertTrue(rows(replies).get(2).startsWith("黄冈小张@江边李四: 同感|"));
		// The newest entry of gov_comments is the reply, tied to comment 1 by p_id; reply_count
		// stays 3, so a reply to a comment is not counted on the question.
		JSONArray comments = state("gov_comments");
		JSONObject reply = comments.getJSONObject(comments.length() - 1);
		assertEquals("1", reply.getString("p_id"));
		assertEquals(3, gov(1).getInt("reply_count"));
	}

	@Test
	public void loggedOutACommentOrAReplyOpensTheLogInScreen() throws Exception {
		// Question 2 has a single comment and no log in is done here, so both sends must stop at
		// the log-in check.
		Gov_Content_Activity a = question("2");
		ListView list = (ListView) a.findViewById(R.id.gov_content_listview);
		Phone.until(() -> rows(list).size() == 1);
		((EditText) a.findViewById(R.id.gov_content_editext)).setText("同意");
		a.findViewById(R.id.gov_content_btnsend2).performClick();
		Phone.until(() -> "请先登陆!".equals(ShadowToast.getTextOfLatestToast()));
		Phone.next(a, LoginActivity.class);

		// The item click still works logged out and opens the reply page for the first comment.
		list.performItemClick(null, 2, 2);
		Gov_Comment_Chlid_Activity c = Phone.next(a, Gov_Comment_Chlid_Activity.class);
		// Clears the first send's toast so the wait below can only pass on the reply page's own
		// message.
		ShadowToast.reset();
		((EditText) c.findViewById(R.id.govgov_comment_child_content_edit)).setText("同意");
		c.findViewById(R.id.govgov_comment_child_content_send).performClick();
		Phone.until(() -> "请先登陆!".equals(ShadowToast.getTextOfLatestToast()));
		Phone.next(c, LoginActivity.class);
		// Both refused sends leave the five starting comments unchanged.
		assertEquals(5, state("gov_comments").length());
	}

	@Test
	public void aFavouriteIsListedUnderMineOpensAndGoesWithALongPress() throws Exception {
		Phone.logIn("13800000001", "123456");
		Gov_Content_Activity a = question("3");
		// The favourite button is pressed only once the title shows, that is once the question has
		// loaded.
		Phone.until(() -> ((TextView) a.findViewById(R.id.gov_content_title)).getText().length() > 0);
		a.findViewById(R.id.gov_contentactivity_btn_reply).performClick();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		// A second press finds the question already kept and shows a different toast instead of
		// adding it twice.
		a.findViewById(R.id.gov_contentactivity_btn_reply).performClick();
		assertEquals("已在收藏夹中！", ShadowToast.getTextOfLatestToast());

		// Tab 1 has tag "2"; its third radio shows pager page 2, the favourites list, whose row
		// has the labels but no count texts.
		HgGovMainActivity gov = tab(1);
		gov.findViewById(R.id.gov_my_radio3).performClick();
		ListView list = list(gov.getSupportFragmentManager().findFragmentByTag("2"), R.id.gov_my_viewpager, 2,
				R.id.xlistview_gov_colle);
		assertEquals(Arrays.asList("公交站台缺少遮阳棚|黄冈小张|2024-05-18 09:02|回复 |浏览 "), rows(list));
		list.performItemClick(null, 1, 1);
		assertEquals("3", shadowOf(gov).getNextStartedActivity().getStringExtra("num"));

		// the long press is taken, so no click opens the question behind the dialog
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.until(() -> rows(list).isEmpty());
		// Favourites are kept through the app's content provider at ValuesData.GOVLIST_URI, so an
		// empty cursor shows the delete reached storage and not only the list.
		Cursor cur = gov.getContentResolver().query(ValuesData.GOVLIST_URI, null, null, null, null);
		assertEquals(0, cur.getCount());
		cur.close();
	}

	@Test
	public void rowsReachTheQuestionListsOnlyWhenTheirHandlersRun() throws Exception {
		// Tab 0 is the home tab, tagged "1".
		Fragment home = tab(0).getSupportFragmentManager().findFragmentByTag("1");
		ListView list = list(home, R.id.gov_home_viewpager, 0, R.id.gov_home_child_listview);
		Phone.until(() -> rows(list).size() == 10);
		more(list);
		// Phone.posted is given the page's handler and code 200 after the load-more; the adapter
		// still counts 10 at that point, so the eleventh row is added only when the handler's
		// message runs, which the next wait covers.
		Phone.posted(((Gov_Home_Fragment_Child) page(home, 0)).handler, 200);
		assertEquals(10, count(list));
		Phone.until(() -> rows(list).size() == 11);

		Gov_Content_Activity a = question("1");
		ListView comments = (ListView) a.findViewById(R.id.gov_content_listview);
		Phone.until(() -> rows(comments).size() == 2);
		// Writes a new top-level comment straight into the server's state so that the pull finds
		// three comments.
		state("gov_comments").put(new JSONObject().put("id", 101).put("d_id", 1).put("p_id", 0).put("u_id", 2)
				.put("content", "又坏了").put("s_time", "2024-05-22 10:00"));
		Phone.pull(comments);
		// The same check for the question page with code 201: the adapter keeps two comments until
		// the message is handled.
		Phone.posted(a.handler, 201);
		assertEquals(2, count(comments));
		Phone.until(() -> rows(comments).size() == 3);

		comments.performItemClick(null, 2, 2);
		Gov_Comment_Chlid_Activity c = Phone.next(a, Gov_Comment_Chlid_Activity.class);
		ListView replies = (ListView) c.findViewById(R.id.govgov_comment_child_listview);
		Phone.until(() -> rows(replies).size() == 2);
		// Stores a reply to comment 1 on the server; the reply page's pull must bring it as a
		// third row, again only after its handler runs.
		state("gov_comments").put(new JSONObject().put("id", 102).put("d_id", 1).put("p_id", 1).put("u_id", 1)
				.put("content", "@江边李四: 同感").put("s_time", "2024-05-22 11:00"));
		Phone.pull(replies);
		Phone.posted(c.handler, 200);
		assertEquals(2, count(replies));
		Phone.until(() -> rows(replies).size() == 3);
	}

	@Test
	public void offlineTheQuestionPagesCloseTheirDialogsAndLoadMoreAgain() throws Exception {
		Gov_Content_Activity a = question("1");
		ListView list = (ListView) a.findViewById(R.id.gov_content_listview);
		Phone.until(() -> rows(list).size() == 2);
		// With no active network, the order change must not leave its progress dialog showing, and
		// load-more adds nothing to the 2 rows.
		offline();
		a.findViewById(R.id.gov_content_radio2).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		more(list);
		assertEquals(2, rows(list).size());

		// The reply page takes its question and comment from the d_id and p_id extras; opened
		// offline, it must close its loading dialog too.
		Intent reply = new Intent().putExtra("d_id", "1").putExtra("p_id", "1");
		Robolectric.buildActivity(Gov_Comment_Chlid_Activity.class, reply).setup();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aQuestionThatDidNotLoadTakesNoFavouriteCommentOrListRequest() throws Exception {
		Phone.logIn("13800000001", "123456");
		// Question 99 is not on the server, so loading it fails with a toast starting "操作失败".
		Gov_Content_Activity a = question("99");
		ListView list = (ListView) a.findViewById(R.id.gov_content_listview);
		Phone.until(() -> ShadowToast.getTextOfLatestToast().startsWith("操作失败"));
		// Favourite, comment, order change and pull follow on the unloaded page; afterwards
		// neither the favourites store nor the server's comments hold anything new.
		a.findViewById(R.id.gov_contentactivity_btn_reply).performClick();
		((EditText) a.findViewById(R.id.gov_content_editext)).setText("还在吗");
		a.findViewById(R.id.gov_content_btnsend2).performClick();
		a.findViewById(R.id.gov_content_radio2).performClick();
		Phone.pull(list);
		// Idling runs whatever these actions queued before the two stores are checked.
		shadowOf(Looper.getMainLooper()).idle();
		Cursor cur = a.getContentResolver().query(ValuesData.GOVLIST_URI, null, null, null, null);
		assertEquals(0, cur.getCount());
		cur.close();
		assertEquals(5, state("gov_comments").length());
	}

	@Test
	public void answersThatComeAfterTheScreenIsLeftAreDropped() throws Exception {
		ActivityController<HgGovMainActivity> c = Robolectric.buildActivity(HgGovMainActivity.class);
		Gov_Home_Fragment home;
		synchronized (StubServer.class) { // the stand-in answers only once the screen is gone
			home = (Gov_Home_Fragment) c.setup().get().getSupportFragmentManager().findFragmentByTag("1");
			c.pause().stop().destroy();
		}
		// Phone.posted is given the destroyed fragment's handler and code 200, and the idle runs
		// queued work; the test has no assertion, so it fails only on an exception.
		Phone.posted(home.handler, 200);
		shadowOf(Looper.getMainLooper()).idle();

		ActivityController<HgGovMainActivity> c2 = Robolectric.buildActivity(HgGovMainActivity.class).setup();
		Fragment home2 = c2.get().getSupportFragmentManager().findFragmentByTag("1");
		ListView list = list(home2, R.id.gov_home_viewpager, 0, R.id.gov_home_child_listview);
		Phone.until(() -> rows(list).size() == 10);
		Gov_Home_Fragment_Child page = (Gov_Home_Fragment_Child) page(home2, 0);
		synchronized (StubServer.class) { // and then fails (500) on a row it cannot read
			// put(0) appends a bare number to an array of question objects; the page fragment is
			// kept so its handler can be used after the destroy.
			state("govs").put(0);
			more(list);
			c2.pause().stop().destroy();
		}
		// The same after-destroy check for the home page's child fragment, with code 100.
		Phone.posted(page.handler, 100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aCategoryPageRecreatedByTheSystemKeepsItsCategory() throws Exception {
		ActivityController<HgGovMainActivity> c = Robolectric.buildActivity(HgGovMainActivity.class).setup();
		Phone.until(() -> ((RadioGroup) c.get().findViewById(R.id.gov_home_radiogroup)).getChildCount() == 3);
		// recreate destroys the activity and builds it again from saved state, so the restored
		// page 0 must still list the first category, led by its first question.
		c.recreate();
		ListView list = list(c.get().getSupportFragmentManager().findFragmentByTag("1"), R.id.gov_home_viewpager, 0,
				R.id.gov_home_child_listview);
		Phone.until(() -> rows(list).size() == 10);
		assertTrue(rows(list).get(0).startsWith("停车位收费标准咨询|"));
	}

	@Test
	public void anAskedQuestionCarriesItsUploadedPictureAndIsListedUnderMine() throws Exception {
		// Asking needs a log in; tab 2 is the ask form.
		Phone.logIn("13800000001", "123456");
		HgGovMainActivity gov = tab(2);
		((Spinner) gov.findViewById(R.id.Gov_send_spinner1)).setSelection(1);
		((EditText) gov.findViewById(R.id.Gov_send_editTitle)).setText("江堤步道照明不足");
		EditText content = (EditText) gov.findViewById(R.id.Gov_send_editcontent);
		content.setText("晚上散步看不清路。");

		// the gallery hands back the MediaStore uri of a picture on the card
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/jiangdi.jpg");
		// mkdirs creates DCIM on the shadow external storage before the JPEG is written, so that
		// the path the provider returns names an existing file.
		picture.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		Uri uri = Uri.parse("content://media/external/images/media/7");
		gov.findViewById(R.id.gov_send_photo).performClick();
		// The photo button starts an ACTION_PICK for a result; feeding back RESULT_OK with the uri
		// leads the screen on to the crop request.
		ShadowActivity.IntentForResult pick = shadowOf(gov).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(gov).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// the cropper is given the same uri and returns the cut picture as "data"
		ShadowActivity.IntentForResult crop = shadowOf(gov).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(uri, crop.intent.getData());
		shadowOf(gov).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(384, 256, Bitmap.Config.ARGB_8888)));
		String text = content.getText().toString();
		// The saved picture's path is cut from the text, from where ValuesData.CRAMEPATH first
		// appears to the end of the first ".jpg", the +4 keeping those four characters.
		String saved = text.substring(text.indexOf(ValuesData.CRAMEPATH), text.indexOf(".jpg") + 4);
		assertTrue(new File(saved).isFile());

		gov.findViewById(R.id.gov_send_ok).performClick();
		Phone.until(() -> "发送成功,将在48小时内审核发布!".equals(ShadowToast.getTextOfLatestToast()));
		// The server records each upload; its size must equal the saved file's length, and the
		// post's content must embed the upload's url as an image src.
		JSONObject upload = StubServer.state().getJSONArray("uploads").getJSONObject(0);
		assertEquals(new File(saved).length(), upload.getLong("size"));
		// With 15 questions at the start the new post is found under id 16, and spinner position 1
		// is sent as t_id "2".
		JSONObject post = gov(16);
		assertEquals("江堤步道照明不足", post.getString("name"));
		assertEquals("2", post.getString("t_id"));
		assertTrue(post.getString("content").contains("晚上散步看不清路。"));
		assertTrue(post.getString("content").contains(" src=\"" + upload.getString("url") + "\"/>"));
		// A successful send empties the content field.
		assertEquals("", content.getText().toString());

		// Tab 1 is 我的, whose pager page 0 lists the user's questions with the new one first.
		tabOf(gov, 1);
		ListView mine = list(gov.getSupportFragmentManager().findFragmentByTag("2"), R.id.gov_my_viewpager, 0,
				R.id.gov_home_child_listview);
		Phone.until(() -> rows(mine).size() == 9);
		assertTrue(rows(mine).get(0).startsWith("江堤步道照明不足|黄冈小张|"));
	}

	@Test
	public void aPictureWithNoPathOrNoRowStillGoesToTheCropperAndACropWithNoPictureAddsNothing() throws Exception {
		// With path null, id 7 gets a row holding null and id 0 gets no row; in both cases the
		// crop request still carries the picked uri.
		HgGovMainActivity gov = tab(2);
		Gallery.path = null;
		Robolectric.setupContentProvider(Gallery.class, "media");
		for (String id : new String[] { "7", "0" }) {
			Uri uri = Uri.parse("content://media/external/images/media/" + id);
			gov.findViewById(R.id.gov_send_photo).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(gov).getNextStartedActivityForResult();
			shadowOf(gov).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
			ShadowActivity.IntentForResult crop = shadowOf(gov).getNextStartedActivityForResult();
			assertEquals(uri, crop.intent.getData());
			// A crop result with no "data" extra adds no picture text, so the content stays empty.
			shadowOf(gov).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		}
		assertEquals("", ((EditText) gov.findViewById(R.id.Gov_send_editcontent)).getText().toString());
	}

	@Test
	public void askingNeedsALogInATitleAndAText() throws Exception {
		// Logged out, the send is refused before any field is checked and the log-in screen opens.
		HgGovMainActivity gov = tab(2);
		gov.findViewById(R.id.gov_send_ok).performClick();
		assertEquals("请先登陆再发帖!", ShadowToast.getTextOfLatestToast());
		Phone.next(gov, LoginActivity.class);

		Phone.logIn("13800000001", "123456");
		// The title is checked before the content, each with its own toast, and the question count
		// stays at its starting 15.
		gov.findViewById(R.id.gov_send_ok).performClick();
		assertEquals("帖子标题不可为空！", ShadowToast.getTextOfLatestToast());
		((EditText) gov.findViewById(R.id.Gov_send_editTitle)).setText("标题");
		gov.findViewById(R.id.gov_send_ok).performClick();
		assertEquals("帖子内容不可为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(15, state("govs").length());
	}

	@Test
	public void moreOpensTheSettingWhoseTextSizeTheQuestionPageUsesAndTheAboutScreen() throws Exception {
		// Tab 4 is 更多.
		HgGovMainActivity gov = tab(4);
		gov.findViewById(R.id.gov_fragment_more_setting).performClick();
		Gov_Setting_Activity setting = Phone.next(gov, Gov_Setting_Activity.class);
		TextView size = (TextView) setting.findViewById(R.id.gov_more_settextsubtitle);
		// The text size setting starts at 中; one click moves it to 大, which is written under
		// "textsize" in the "gov_setting" preferences.
		assertEquals("中", size.getText().toString());
		setting.findViewById(R.id.gov_more_settextsize).performClick();
		assertEquals("大", size.getText().toString());
		assertEquals("大", setting.getSharedPreferences("gov_setting", 0).getString("textsize", ""));

		// the next start of the app reads the kept choice, and the question page uses it
		((App) RuntimeEnvironment.getApplication()).setContentTextSize(14);
		// The app's size was just reset to 14, so the 16 seen on the question page can only come
		// from this new HgGovMainActivity reading the saved 大.
		Robolectric.buildActivity(HgGovMainActivity.class).setup();
		Gov_Content_Activity a = question("2");
		ListView list = (ListView) a.findViewById(R.id.gov_content_listview);
		Phone.until(() -> rows(list).size() == 1);
		assertEquals(16, ((WebView) head(list).findViewById(R.id.gov_content_content)).getSettings().getDefaultFontSize());

		// Two more clicks bring the label back to 中 and the app's size back to 14.
		setting.findViewById(R.id.gov_more_settextsize).performClick();
		setting.findViewById(R.id.gov_more_settextsize).performClick();
		assertEquals("中", size.getText().toString());
		assertEquals(14, ((App) RuntimeEnvironment.getApplication()).getContentTextSize());

		gov.findViewById(R.id.gov_fragment_more_about).performClick();
		Phone.next(gov, AboutActivity.class);
	}

	/** The gallery's MediaStore: answers the picked picture's file path, and no row for id 0. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; tests set it before the pick
		 * result is fed back.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor takes the asked columns and addRow needs one value per column, so the
			// single path fits a one-column projection; for any id but 0 the row holds path, null
			// included.
			MatrixCursor c = new MatrixCursor(projection);
			if (!"0".equals(uri.getLastPathSegment())) {
				c.addRow(new Object[] { path });
			}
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

	// ---- small helpers shared with GovMineTest ----

	static JSONArray state(String collection) throws Exception {
		return StubServer.state().getJSONArray(collection);
	}

	/**
	 * Scans the server's questions for a numeric id; returns null when none matches, so a chained
	 * call on the result then throws NullPointerException.
	 */
	static JSONObject gov(int id) throws Exception {
		JSONArray govs = state("govs");
		for (int i = 0; i < govs.length(); i++) {
			if (govs.getJSONObject(i).getInt("id") == id) {
				return govs.getJSONObject(i);
			}
		}
		return null;
	}

	static Gov_Content_Activity question(String num) {
		// setup() runs create, start and resume; the question loads afterwards, so callers wait on
		// what it fills in.
		return Robolectric.buildActivity(Gov_Content_Activity.class, new Intent().putExtra("num", num)).setup().get();
	}

	/** Opens 问政 (once its categories have come) and taps the tab at the index. */
	static HgGovMainActivity tab(int index) {
		// Waits for the three categories so the home tab has built its pager before the tab
		// switch.
		HgGovMainActivity gov = Robolectric.buildActivity(HgGovMainActivity.class).setup().get();
		RadioGroup types = (RadioGroup) gov.findViewById(R.id.gov_home_radiogroup);
		Phone.until(() -> types.getChildCount() == 3);
		tabOf(gov, index);
		return gov;
	}

	/** Switches the tab (Robolectric's TabHost keeps the indicators out of a TabWidget, so no tap on them). */
	static void tabOf(HgGovMainActivity gov, int index) {
		((FragmentTabHost) gov.findViewById(R.id.tabhost)).setCurrentTab(index);
		// Tab index i has tag i + 1; the wait lasts until that fragment is resumed, so its views
		// exist.
		Phone.until(() -> gov.getSupportFragmentManager().findFragmentByTag("" + (index + 1)) != null
				&& gov.getSupportFragmentManager().findFragmentByTag("" + (index + 1)).isResumed());
	}

	/** The list on a page of a fragment's ViewPager. */
	static ListView list(Fragment parent, int pager, int position, int listId) {
		// FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and the item
		// id, which is the position by default; pager id P and position 2 give
		// "android:switcher:P:2". Pages are built lazily, so the wait covers both the fragment and
		// its view.
		String tag = "android:switcher:" + pager + ":" + position;
		Phone.until(() -> parent.getChildFragmentManager().findFragmentByTag(tag) != null
				&& parent.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
		return (ListView) parent.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(listId);
	}

	/** The fragment on a page of the 首页 or 我的 ViewPager. */
	static Fragment page(Fragment parent, int position) {
		// Picks the pager id by the parent's type: the home fragment uses gov_home_viewpager, any
		// other parent gov_my_viewpager. Unlike list() it does not wait and returns null for a
		// page not yet built.
		int pager = parent instanceof Gov_Home_Fragment ? R.id.gov_home_viewpager : R.id.gov_my_viewpager;
		return parent.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + position);
	}

	/** How many rows the list's adapter holds now. */
	static int count(ListView list) {
		// Header and footer rows sit in the HeaderViewListAdapter, so the wrapped adapter's count
		// is the data rows alone.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Takes the phone off the network. */
	static void offline() {
		// Sets the shadow ConnectivityManager's active network to null for the whole application.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** The rows' visible texts joined by "|"; none while the list shows a refresh or load-more running. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		// Index 0 is the refresh header and the last index the load-more footer; a visible
		// progress bar or load view means a request is running, so an empty list is returned and a
		// wait on rows keeps waiting. No adapter yet also gives an empty list.
		if (a == null || a.getView(0, null, list).findViewById(R.id.xlistview_header_progressbar).getVisibility() == View.VISIBLE
				|| a.getView(a.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_load).getVisibility() == View.VISIBLE) {
			return out;
		}
		for (int i = 0; i < a.getWrappedAdapter().getCount(); i++) {
			// Only the wrapped adapter's views are read, so headers and footer never appear as
			// rows.
			out.add(String.join("|", Phone.texts(a.getWrappedAdapter().getView(i, null, list))));
		}
		return out;
	}

	static ImageView badge(ListView list, int row) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		// Builds a fresh view for the row, so the badge reflects what getView sets rather than
		// what is on screen.
		return (ImageView) a.getWrappedAdapter().getView(row, null, list).findViewById(R.id.imageView_ic2);
	}

	/** The question page's own header (the list's second header row). */
	static View head(ListView list) {
		// Index 1 is the second header, after the refresh header; before an adapter is set the
		// list itself is returned.
		return list.getAdapter() == null ? list : ((HeaderViewListAdapter) list.getAdapter()).getView(1, null, list);
	}

	/** Taps the list's "load more" footer. */
	static void more(ListView list) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the adapter's last entry; its content area is the part that starts a
		// load-more when clicked.
		a.getView(a.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
	}
}
