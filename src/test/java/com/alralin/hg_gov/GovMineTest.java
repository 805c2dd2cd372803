/*
 * Robolectric tests for the 我的 and 消息 tabs of the government-questions screen. Each test starts
 * from fresh server data and no session. Most log in through the real log-in screen, open a tab,
 * and use Phone.until to run the main looper until the lists fill. The tests check the row
 * contents and paging, and that rows reach a list only when its handler runs. They also check the
 * offline behaviour, sending a message to another user, and how a logged-out user is sent to the
 * log-in screen only once.
 */
package com.alralin.hg_gov;

import static com.alralin.hg_gov.GovTest.count;
import static com.alralin.hg_gov.GovTest.list;
import static com.alralin.hg_gov.GovTest.more;
import static com.alralin.hg_gov.GovTest.offline;
import static com.alralin.hg_gov.GovTest.page;
import static com.alralin.hg_gov.GovTest.rows;
import static com.alralin.hg_gov.GovTest.state;
import static com.alralin.hg_gov.GovTest.tab;
import static com.alralin.hg_gov.GovTest.tabOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alralin.Phone;
import com.alralin.hg_gov.fragment.Gov_Msg_Fragment;
import com.alralin.hg_gov.fragment.Gov_My_Re_Fragment;
import com.alralin.hg_gov.fragment.Gov_My_fragment_Child;
import com.alralin.wisehg.LoginActivity;
import com.alralin.wisehg.R;
import com.alralin.wxhg.model.UserInfo;
import com.alralin.wxhg.single.App;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 问政 我的 and 消息. */
@RunWith(RobolectricTestRunner.class)
public class GovMineTest {

	@Before
	public void setUp() {
		// Restarts from the server's initial data and clears the session, so no test sees
		// another's rows or log-in.
		Phone.server();
	}

	@Test
	public void mineListsMyQuestionsUnderMyNicknameFromInfoAndMyComments() throws Exception {
		Phone.logIn("13800000001", "123456");
		App app = (App) RuntimeEnvironment.getApplication();
		// as after a registration, no profile is cached yet: 我的 fetches /info itself
		app.setUserInfo(null);
		HgGovMainActivity gov = tab(1);
		ListView questions = list(gov.getSupportFragmentManager().findFragmentByTag("2"), R.id.gov_my_viewpager, 0,
				R.id.gov_home_child_listview);
		// The wait also requires the nickname in the last row, so it does not end on rows drawn
		// before the profile arrived.
		Phone.until(() -> rows(questions).size() == 8 && rows(questions).get(7).contains("黄冈小张"));
		assertEquals("小区绿化带被占用|黄冈小张|2024-05-21 08:00|回复 |0|浏览 |0", rows(questions).get(0));
		assertEquals("东门路路灯不亮|黄冈小张|2024-05-20 09:00|回复 |2|浏览 |30", rows(questions).get(7));
		// the cached profile is whole, as the user centre reads it
		UserInfo me = app.getUserInfo();
		// The fetched profile must carry id and platform too, not just the nickname.
		assertEquals("1", me.getId());
		assertEquals("0", me.getPlatform1());

		// The second radio button shows page 1 of the ViewPager, the comments list.
		gov.findViewById(R.id.gov_my_radio2).performClick();
		ListView comments = list(gov.getSupportFragmentManager().findFragmentByTag("2"), R.id.gov_my_viewpager, 1,
				R.id.gov_home_child_listview);
		Phone.until(() -> rows(comments).size() == 3);
		// Comments keep the order the server returned, which is not sorted by time.
		assertEquals(Arrays.asList("确实影响通行。|2024-05-19 09:00", "@江边李四: 一起反映。|2024-05-20 12:00",
				"已经打过热线电话了。|2024-05-20 11:00"), rows(comments));
	}

	@Test
	public void rowsReachMyListsOnlyWhenTheirHandlersRun() throws Exception {
		Phone.logIn("13800000001", "123456");
		HgGovMainActivity gov = tab(1);
		Fragment mine = gov.getSupportFragmentManager().findFragmentByTag("2");
		ListView questions = list(mine, R.id.gov_my_viewpager, 0, R.id.gov_home_child_listview);
		Phone.until(() -> rows(questions).size() == 8);
		// Adds a ninth question owned by user 1 to the server data, so the refresh has something
		// new to return.
		state("govs").put(new JSONObject().put("id", 16).put("t_id", 1).put("name", "新问题").put("u_id", 1).put("status", 0)
				.put("view_count", 0).put("reply_count", 0).put("s_time", "2024-06-01 08:00").put("content", "<p>新</p>"));
		Phone.pull(questions);
		// Waits only until the worker has posted message 200, without running the looper, so the
		// handler has not run yet.
		Phone.posted(((Gov_My_fragment_Child) page(mine, 0)).handler, 200);
		// Still 8 rows: the worker thread has not changed the adapter data.
		assertEquals(8, count(questions));
		// Running the looper lets the handler deliver the new row.
		Phone.until(() -> rows(questions).size() == 9);

		gov.findViewById(R.id.gov_my_radio2).performClick();
		ListView comments = list(mine, R.id.gov_my_viewpager, 1, R.id.gov_home_child_listview);
		Phone.until(() -> rows(comments).size() == 3);
		state("gov_comments").put(new JSONObject().put("id", 101).put("d_id", 2).put("p_id", 0).put("u_id", 1)
				.put("content", "还没人管").put("s_time", "2024-06-01 09:00"));
		Phone.pull(comments);
		Phone.posted(((Gov_My_Re_Fragment) page(mine, 1)).handler, 200);
		// Same check for comments: the new row stays out of the list until the handler runs.
		assertEquals(3, count(comments));
		Phone.until(() -> rows(comments).size() == 4);

		tabOf(gov, 3);
		ListView messages = (ListView) gov.findViewById(R.id.gov_msg_listvew);
		Phone.until(() -> rows(messages).size() == 2);
		gov.findViewById(R.id.gov_msg_radio3).performClick();
		// Here the worker posts message 207, and the looper does not run this message yet.
		Phone.posted(((Gov_Msg_Fragment) gov.getSupportFragmentManager().findFragmentByTag("4")).handler, 207);
		// Switching to the third messages tab empties the list at once; its row comes only with
		// the handler.
		assertEquals(0, count(messages));
		Phone.until(() -> rows(messages).size() == 1);
	}

	@Test
	public void offlineMineAndTheMessagesCloseTheirDialogAndLoadMoreAgain() throws Exception {
		Phone.logIn("13800000001", "123456");
		HgGovMainActivity gov = tab(3);
		Phone.until(() -> rows((ListView) gov.findViewById(R.id.gov_msg_listvew)).size() == 2);
		tabOf(gov, 1);
		Fragment mine = gov.getSupportFragmentManager().findFragmentByTag("2");
		ListView questions = list(mine, R.id.gov_my_viewpager, 0, R.id.gov_home_child_listview);
		ListView comments = list(mine, R.id.gov_my_viewpager, 1, R.id.gov_home_child_listview);
		Phone.until(() -> rows(questions).size() == 8 && rows(comments).size() == 3);
		// Any request from here on fails.
		offline();
		more(questions);
		more(comments);
		// A failed load more keeps the rows already shown.
		assertEquals(8, rows(questions).size());
		assertEquals(3, rows(comments).size());

		tabOf(gov, 3); // its list is made again, with the rows it had
		ListView list = (ListView) gov.findViewById(R.id.gov_msg_listvew);
		more(list);
		assertEquals(2, rows(list).size());
		gov.findViewById(R.id.gov_msg_radio3).performClick();
		// The loading dialog opened by switching tabs is closed again after the failed request.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void messagesShowInTheirTabsAndEachPages() throws Exception {
		// Adds 20 messages addressed to user 1 and 20 sent by user 1, enough to fill a first page
		// of each tab.
		for (int i = 1; i <= 20; i++) {
			state("gov_msgs").put(new JSONObject().put("id", 100 + i).put("su_id", 2).put("du_id", 1).put("msg_type", "1")
					.put("name", "来信" + i).put("content", "内容" + i).put("s_time", "2024-06-01 10:00"));
			state("gov_msgs").put(new JSONObject().put("id", 200 + i).put("su_id", 1).put("du_id", 2).put("msg_type", "1")
					.put("name", "去信" + i).put("content", "内容" + i).put("s_time", "2024-06-02 10:00"));
		}
		Phone.logIn("13800000001", "123456");
		HgGovMainActivity gov = tab(3);
		ListView list = (ListView) gov.findViewById(R.id.gov_msg_listvew);
		// A page holds 20 rows, newest first.
		Phone.until(() -> rows(list).size() == 20);
		assertEquals("来信20|2024-06-01 10:00|内容20", rows(list).get(0));
		more(list);
		// Loading more appends the two older inbox messages from the initial data: 20 + 2 = 22.
		Phone.until(() -> rows(list).size() == 22);
		assertEquals("回复：问个路|2024-05-17 19:00|坐3路公交就到。", rows(list).get(20));
		assertEquals("关于路灯问题的答复|2024-05-20 16:00|您反映的路灯问题已转交维修单位。", rows(list).get(21));

		gov.findViewById(R.id.gov_msg_radio2).performClick();
		// The second tab holds a single row.
		assertEquals(Arrays.asList("环保宣传周通知|2024-05-18 09:00|本周为环保宣传周，欢迎参与。"), rows(list));

		gov.findViewById(R.id.gov_msg_radio3).performClick();
		// The sent tab pages the same way: 20 rows, then one older row from the initial data.
		Phone.until(() -> rows(list).size() == 20);
		assertEquals("去信20|2024-06-02 10:00|内容20", rows(list).get(0));
		more(list);
		Phone.until(() -> rows(list).size() == 21);
		assertEquals("问个路|2024-05-17 18:00|请问团风汽车站怎么走？", rows(list).get(20));
	}

	@Test
	public void aMessageToANicknameIsSentAndReachesTheReceiversInbox() throws Exception {
		Phone.logIn("13800000001", "123456");
		HgGovMainActivity gov = tab(3);
		ListView list = (ListView) gov.findViewById(R.id.gov_msg_listvew);
		Phone.until(() -> rows(list).size() == 2);
		gov.findViewById(R.id.gov_msg_sendmsg).performClick();
		Gov_SendMsgEdit edit = Phone.next(gov, Gov_SendMsgEdit.class);
		EditText nickname = (EditText) edit.findViewById(R.id.Gov_sendmsg_editnickname);
		nickname.setText("江边王五");
		((EditText) edit.findViewById(R.id.Gov_sendmsg_editTitle)).setText("周末活动");
		((EditText) edit.findViewById(R.id.Gov_sendmsg_editcontent)).setText("一起去遗爱湖？");
		edit.findViewById(R.id.gov_sendmsg_btnok).performClick();
		// A nickname that no user has is refused with a toast, and nothing is sent.
		Phone.until(() -> "该用户名不存在!".equals(ShadowToast.getTextOfLatestToast()));
		nickname.setText("江边李四");
		edit.findViewById(R.id.gov_sendmsg_btnok).performClick();
		Phone.until(() -> "消息发送成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The nickname field is cleared after a successful send.
		assertEquals("", nickname.getText().toString());

		gov.findViewById(R.id.gov_msg_radio3).performClick();
		Phone.until(() -> rows(list).size() == 2);
		// The sent time is set when sending, so only title and content are matched.
		assertTrue(rows(list).get(0).matches("周末活动\\|.+\\|一起去遗爱湖？"));

		// Logs in as the receiver, whose inbox now lists the new message first.
		Phone.logIn("13800000002", "654321");
		HgGovMainActivity other = tab(3);
		ListView inbox = (ListView) other.findViewById(R.id.gov_msg_listvew);
		Phone.until(() -> rows(inbox).size() == 2);
		assertTrue(rows(inbox).get(0).matches("周末活动\\|.+\\|一起去遗爱湖？"));
	}

	@Test
	public void loggedOutMineAndMessagesOpenTheLogInScreenOnceAndAMessageNeedsANickname() throws Exception {
		// my questions, my comments and then the inbox are all answered 401: the log-in screen opens once
		HgGovMainActivity gov = tab(1);
		ListView questions = list(gov.getSupportFragmentManager().findFragmentByTag("2"), R.id.gov_my_viewpager, 0,
				R.id.gov_home_child_listview);
		ListView comments = list(gov.getSupportFragmentManager().findFragmentByTag("2"), R.id.gov_my_viewpager, 1,
				R.id.gov_home_child_listview);
		// Both lists finish their request even though each is refused.
		Phone.until(() -> answered(questions) && answered(comments));
		assertEquals("请先登陆！", ShadowToast.getTextOfLatestToast());
		tabOf(gov, 3);
		Phone.until(() -> answered((ListView) gov.findViewById(R.id.gov_msg_listvew)));
		assertEquals(LoginActivity.class.getName(), shadowOf(gov).getNextStartedActivity().getComponent().getClassName());
		// The three refused requests open the log-in screen only once.
		assertNull(shadowOf(gov).getNextStartedActivity());

		gov.findViewById(R.id.gov_msg_sendmsg).performClick();
		Gov_SendMsgEdit edit = Phone.next(gov, Gov_SendMsgEdit.class);
		edit.findViewById(R.id.gov_sendmsg_btnok).performClick();
		// An empty nickname is refused before any request is made.
		assertEquals("请填写收件人呢称!", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.Gov_sendmsg_editnickname)).setText("李四");
		((EditText) edit.findViewById(R.id.Gov_sendmsg_editTitle)).setText("你好");
		((EditText) edit.findViewById(R.id.Gov_sendmsg_editcontent)).setText("在吗");
		edit.findViewById(R.id.gov_sendmsg_btnok).performClick();
		// A two-character nickname is refused as too short.
		assertEquals("请输入4位以上呢称!", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.Gov_sendmsg_editnickname)).setText("江边李四");
		edit.findViewById(R.id.gov_sendmsg_btnok).performClick();
		// A valid nickname gets to the server, which refuses a logged-out sender, and the log-in
		// screen opens from the edit screen.
		Phone.until(() -> "请先登陆!".equals(ShadowToast.getTextOfLatestToast()));
		Phone.next(edit, LoginActivity.class);
		// The message table still has its initial four rows, so nothing was stored.
		assertEquals(4, state("gov_msgs").length());
	}

	/** The list's handler has answered (it stamps the refresh time). */
	static boolean answered(ListView list) {
		// The header's time text is empty until the list's handler sets it, so a non-empty text
		// means the request got an answer.
		return ((TextView) list.findViewById(R.id.xlistview_header_time)).getText().length() > 0;
	}
}
