/*
 * Exercises the comment screen, News_pinglun, which is opened from an article's News_Content
 * through its comment button. Tests list comments with user names, post a comment (log-in is asked
 * for first), open a comment's replies panel and reply, page both lists, and refresh after a
 * failed load. Rows are read with NewsTest helpers and compared with StubServer's inews_comments
 * array, which a test may extend before opening. Waits use Phone.until, often joined with idle()
 * so the progress dialog has closed.
 */
package com.alralin.wisehg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alralin.Phone;
import com.alralin.hg_news.NewsTest;
import com.alralin.hg_news.News_Content;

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
public class CommentsTest {

	@Before
	public void setUp() {
		// Runs before each test so every test starts from the server state Phone.server sets up.
		Phone.server();
	}

	@Test
	public void anArticlesCommentsShowNamesTakeACommentAndARepliesPanelTakesAReply() throws Exception {
		News_pinglun ping = open("1", "inewss");
		// The article is opened with api inewss, and the comment screen receives inews_comments,
		// the name of the server array that holds the comments.
		assertEquals("inews_comments", ping.getIntent().getStringExtra("api"));
		assertEquals("黄冈大桥夜间限行通知", ((TextView) ping.findViewById(R.id.news_pinglu_titile)).getText().toString());
		AbsListView list = (AbsListView) ping.findViewById(R.id.xlistview_newspinglu_child);
		Phone.until(() -> NewsTest.rows(list).size() == 2);
		assertEquals("[江边李四, 2024-05-20 09:00, 晚上出行要注意绕行了。]", NewsTest.rows(list).get(0).toString());
		assertEquals("黄冈小张", NewsTest.rows(list).get(1).get(0));

		// Send with an empty box starts nothing. Sending text while logged out toasts and opens
		// LoginActivity.
		ping.findViewById(R.id.news_pinglu_content_send).performClick();
		assertNull(shadowOf(ping).getNextStartedActivity());
		send(ping, "好消息");
		Phone.until(() -> "请先登陆！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), shadowOf(ping).getNextStartedActivity().getComponent().getClassName());

		Phone.logIn("13800000001", "123456");
		send(ping, "支持！");
		// Once logged in, the new comment is appended as the last row and the input box empties.
		Phone.until(() -> idle() && NewsTest.rows(list).size() == 3);
		assertEquals("黄冈小张", NewsTest.rows(list).get(2).get(0));
		assertEquals("支持！", NewsTest.rows(list).get(2).get(2));
		assertEquals("", ((EditText) ping.findViewById(R.id.news_pinglu_content_edit)).getText().toString());

		// Clicking row 0 shows the replies panel, with the parent comment's three texts on top,
		// and loads its replies.
		NewsTest.click(list, 0);
		View panel = ping.findViewById(R.id.news_ping_result_layout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("[江边李四, 2024-05-20 09:00, 晚上出行要注意绕行了。]", Phone.texts(panel).subList(0, 3).toString());
		AbsListView replies = (AbsListView) ping.findViewById(R.id.xlistview_newspinglu_child_child);
		Phone.until(() -> NewsTest.rows(replies).size() == 1);
		assertEquals("@江边李四: 可以走二桥。", NewsTest.rows(replies).get(0).get(2));
		send(ping, "谢谢提醒");
		Phone.until(() -> idle() && NewsTest.rows(replies).size() == 2);
		assertEquals("谢谢提醒", NewsTest.rows(replies).get(1).get(2));
		JSONArray stored = StubServer.state().getJSONArray("inews_comments");
		JSONObject reply = stored.getJSONObject(stored.length() - 1);
		// The stored reply carries d_id for article 1, p_id for parent comment 1 and u_id 1, the
		// logged-in user.
		assertEquals("1/1/1", reply.get("d_id") + "/" + reply.get("p_id") + "/" + reply.get("u_id"));

		// The first back closes the panel and keeps the three rows. The second back finishes the
		// screen.
		ping.findViewById(R.id.news_pinglu_content_btnback).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(3, NewsTest.rows(list).size());
		ping.findViewById(R.id.news_pinglu_content_btnback).performClick();
		assertTrue(ping.isFinishing());
	}

	@Test
	public void afterAReplyBothListsLoadTheirNextPages() throws Exception {
		JSONArray stored = StubServer.state().getJSONArray("inews_comments");
		// Adds 25 top-level comments on article 5 (ids 101 to 125) and 25 replies to comment 101
		// (ids 201 to 225). Both lists then run past their 20-row first page.
		for (int i = 1; i <= 25; i++) {
			stored.put(new JSONObject().put("id", 100 + i).put("d_id", 5).put("p_id", 0).put("u_id", 2)
					.put("content", "评论" + i).put("s_time", "2024-05-16 10:00"));
			stored.put(new JSONObject().put("id", 200 + i).put("d_id", 5).put("p_id", 101).put("u_id", 2)
					.put("content", "回复" + i).put("s_time", "2024-05-16 11:00"));
		}
		Phone.logIn("13800000001", "123456");
		News_pinglun ping = open("5", "inewss");
		AbsListView list = (AbsListView) ping.findViewById(R.id.xlistview_newspinglu_child);
		Phone.until(() -> NewsTest.rows(list).size() == 20);

		NewsTest.click(list, 0);
		AbsListView replies = (AbsListView) ping.findViewById(R.id.xlistview_newspinglu_child_child);
		Phone.until(() -> NewsTest.rows(replies).size() == 20);
		send(ping, "再回复");
		// After the reply the list still shows 20 rows. Loading more adds the other 5 plus the new
		// reply, 26 in all, with the new reply last.
		Phone.until(() -> idle() && NewsTest.rows(replies).size() == 20);
		NewsTest.loadMore(replies);
		Phone.until(() -> NewsTest.settled(replies));
		assertEquals(26, NewsTest.rows(replies).size());
		assertEquals("再回复", NewsTest.rows(replies).get(25).get(2));

		ping.findViewById(R.id.news_pinglu_content_btnback).performClick();
		// Back on the main list, loading more brings it to all 25 comments, ending with the last
		// one added.
		NewsTest.loadMore(list);
		Phone.until(() -> NewsTest.settled(list));
		assertEquals(25, NewsTest.rows(list).size());
		assertEquals("评论25", NewsTest.rows(list).get(24).get(2));
	}

	@Test
	public void afterAFailedLoadTheListRefreshesAndItsRowsComeWithTheHandler() throws Exception {
		News_pinglun ping = open("1", "inewss");
		AbsListView list = (AbsListView) ping.findViewById(R.id.xlistview_newspinglu_child);
		Phone.until(() -> NewsTest.rows(list).size() == 2);
		JSONArray stored = StubServer.state().getJSONArray("inews_comments");
		// A non-object entry makes the next page fail, which shows as a toast starting with 操作失败:.
		stored.put("not a comment");
		NewsTest.loadMore(list);
		Phone.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("操作失败:"));

		// Replaces the bad entry with a valid comment, then calls the list's refresh listener
		// directly.
		stored.put(stored.length() - 1, new JSONObject().put("id", 99).put("d_id", 1).put("p_id", 0).put("u_id", 2)
				.put("content", "新评论").put("s_time", "2024-05-21 08:00"));
		ping.xListViewListener.onRefresh();
		Phone.posted(ping.handler, 200);
		// Right after the posted step the list still has 2 rows, and the third row arrives later
		// through the handler.
		assertEquals(2, NewsTest.rows(list).size());
		Phone.until(() -> NewsTest.rows(list).size() == 3);
	}

	/** Opens the article (as its list row does) and its comments through the comment button. */
	private static News_pinglun open(String num, String api) {
		// Carries the num, title and api extras an article's list row would pass.
		Intent it = new Intent().putExtra("num", num).putExtra("title", "黄冈大桥夜间限行通知").putExtra("api", api);
		it.setClass(RuntimeEnvironment.getApplication(), News_Content.class);
		News_Content content = Robolectric.buildActivity(News_Content.class, it).setup().get();
		content.findViewById(R.id.news_content_content_ping).performClick();
		return Phone.next(content, News_pinglun.class);
	}

	/** True when the screen's progress dialog is closed (every load and post shows it). */
	private static boolean idle() {
		// Looks only at the latest dialog, which is the progress dialog the screen shows for each
		// load and post.
		return !ShadowDialog.getLatestDialog().isShowing();
	}

	private static void send(News_pinglun ping, String text) {
		((EditText) ping.findViewById(R.id.news_pinglu_content_edit)).setText(text);
		ping.findViewById(R.id.news_pinglu_content_send).performClick();
	}
}
