/*
 * Robolectric tests that drive the video, photo, subject and vote screens of the news app against
 * the data that `Phone.server()` sets up in `StubServer` before each test. Most tests open
 * `HgNewsMainActivity` on one tab and use `Phone.until` to wait for a list to fill. They then
 * click rows to reach detail activities through `Phone.next` and check views, toasts, dialogs and
 * the server state left behind. Some tests first edit `StubServer.state()`, the network shadow or
 * the `stubserver.route` system property so that a load fails. The private helpers at the end,
 * with the row helpers imported from `NewsTest`, carry out the steps the tests share.
 */
package com.alralin.hg_news;

import static com.alralin.hg_news.NewsTest.click;
import static com.alralin.hg_news.NewsTest.list;
import static com.alralin.hg_news.NewsTest.rows;
import static com.alralin.hg_news.NewsTest.unfavourite;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.alralin.Phone;
import com.alralin.hg_news.fragment.New_AlbumFragment;
import com.alralin.hg_news.fragment.New_PhotoFragment;
import com.alralin.hg_news.fragment.New_VideoFragment_Child;
import com.alralin.hg_news.fragment.New_VoteFragment;
import com.alralin.wisehg.LoginActivity;
import com.alralin.wisehg.News_pinglun;
import com.alralin.wisehg.R;
import com.alralin.wisehg.VideoBuffer;

import com.sun.net.httpserver.HttpHandler;

import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsMediaTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test reads server data prepared by this call rather than
		// whatever an earlier test changed.
		Phone.server();
	}

	@Test
	public void videoNewsPlaysBothStreamsInThePlayerAndIsFavouritedListedAndRemoved() {
		// Tab index 1 is the video tab; `tab` checks that the title reads 视频新闻 before returning.
		HgNewsMainActivity news = tab(1, "视频新闻");
		RadioGroup strip = (RadioGroup) news.findViewById(R.id.radiogurop_new_video);
		// Waits for both the category strip and the list, because the two fill from separate loads
		// and reading either one early would give a partial result.
		Phone.until(() -> strip.getChildCount() == 2 && rows(list(news, R.id.xlistview_video_child)).size() == 3);
		assertEquals("[本地视频, 热点视频]", Phone.texts(strip).toString());
		AbsListView list = list(news, R.id.xlistview_video_child);
		assertEquals("[黄冈新闻联播, 今日黄冈要闻, 2024-05-20 19:00]", rows(list).get(2).toString());
		// Row 2 is the third video, the 黄冈新闻联播 item checked just above.
		click(list, 2);
		News_VideoContent video = Phone.next(news, News_VideoContent.class);
		TextView title = (TextView) video.findViewById(R.id.news_video_content_title);
		Phone.until(() -> title.getText().length() > 0);
		assertTrue(Phone.texts(video.getWindow().getDecorView()).containsAll(List.of("黄冈新闻联播", "来源：黄冈电视台", "时长：10:00",
				"日期：2024-05-20 19:00", "今日黄冈要闻")));

		// Without a mobile network the play buttons would not ask for confirmation, and `play`
		// asserts that dialog's message.
		onMobile();
		// The plain play button yields the standard stream and the full button yields the `_hd`
		// stream of the same video.
		assertEquals("http://files.example/video/1.mp4", play(video, R.id.news_video_content_btnplay));
		assertEquals("http://files.example/video/1_hd.mp4", play(video, R.id.news_video_content_play_full));
		Intent stream = shadowOf(video).peekNextStartedActivity();
		// The started intent names an action rather than a class, so the package manager is asked
		// which activity handles it before the player is built from that same intent.
		assertEquals(VideoBuffer.class.getName(), video.getPackageManager().resolveActivity(stream, 0).activityInfo.name);
		ActivityController<VideoBuffer> player = Robolectric.buildActivity(VideoBuffer.class, stream).setup();
		assertEquals("http://files.example/video/1_hd.mp4",
				((VideoView) player.get().findViewById(R.id.buffer)).getVideoURI().toString());
		assertEquals("黄冈新闻联播", ((TextView) player.get().findViewById(R.id.videotitle)).getText().toString());
		// The player is taken through its full lifecycle so it is torn down before the test goes
		// on.
		player.pause().stop().destroy();

		video.findViewById(R.id.video_content_ping).performClick();
		// The comment list opened from a video asks for the `ivideo_comments` api, and its first
		// row holds 每天必看。.
		assertEquals("ivideo_comments: 每天必看。", comments(video));

		video.findViewById(R.id.video_content_shou).performClick();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		// The favourites button on the main screen opens the saved list for the tab that is
		// showing, here the video one.
		news.findViewById(R.id.newsactivity_colle).performClick();
		News_newvideoColle colle = Phone.next(news, News_newvideoColle.class);
		AbsListView saved = (AbsListView) colle.findViewById(R.id.xlistview_news_newvideo);
		assertEquals("黄冈新闻联播", rows(saved).get(0).get(0));
		click(saved, 0);
		// A saved video reopens with `num` 1, the same item that was favourited.
		assertEquals("1", Phone.next(colle, News_VideoContent.class).getIntent().getStringExtra("num"));
		// Removing the only favourite leaves the adapter data empty.
		unfavourite(saved, 0);
		assertEquals(0, colle.getData().size());
	}

	@Test
	public void aVideoWithoutHdHidesItsHdButton() {
		// Video 2 is opened directly with no list in front, and the test waits for its title so
		// the check below runs after the details have loaded.
		News_VideoContent video = Robolectric.buildActivity(News_VideoContent.class,
				new Intent().putExtra("num", "2")).setup().get();
		Phone.until(() -> ((TextView) video.findViewById(R.id.news_video_content_title)).getText().length() > 0);
		assertEquals(View.GONE, video.findViewById(R.id.news_video_content_play_full).getVisibility());
	}

	@Test
	public void photoSetsLoadMoreOpenAPagerWithCaptionsSaveAnImageAndAreFavouritedListedAndRemoved() throws Exception {
		// Nine more sets with ids 4 to 12 are added to the server state before the screen opens.
		// With the three sets the offline test sees, that makes 12 sets in all.
		JSONArray sets = StubServer.state().getJSONArray("iimage_sets");
		for (int i = 4; i <= 12; i++) {
			sets.put(new JSONObject().put("id", i).put("name", "图集" + i).put("image_url", "http://files.example/img/4.png"));
		}
		HgNewsMainActivity news = tab(2, "图片新闻");
		AbsListView grid = list(news, R.id.news_fragment_photo_gridview);
		// The first page holds 10 of the 12 sets, newest first, so row 0 is 图集12.
		Phone.until(() -> rows(grid).size() == 10);
		assertEquals("[图集12]", rows(grid).get(0).toString());
		news.findViewById(R.id.news_fragment_photo_morebtn).performClick();
		TextView more = (TextView) news.findViewById(R.id.news_fragment_photo_morebtntext);
		assertEquals("正在加载...", more.getText().toString());
		// The photo tab is fragment tag 3, the tab index plus one; the other tests show the same
		// pairing (tab 3 is tag 4, tab 4 is tag 5, tab 1 is tag 2). The grid still has 10 rows
		// right after `Phone.posted` returns, so the extra rows are not in the grid by then.
		Phone.posted(((New_PhotoFragment) news.getSupportFragmentManager().findFragmentByTag("3")).handler, 200);
		assertEquals(10, rows(grid).size());
		Phone.until(() -> "查看更多".equals(more.getText().toString()));
		// The second page adds the remaining two sets at positions 10 and 11, and the button text
		// returns to 查看更多 once they are in.
		assertEquals("[[麻城杜鹃花海], [遗爱湖春色]]", rows(grid).subList(10, 12).toString());

		// Position 11 is 遗爱湖春色, whose pager holds three images.
		click(grid, 11);
		News_PhotoContent photo = Phone.next(news, News_PhotoContent.class);
		TextView count = (TextView) photo.findViewById(R.id.news_photo_content_title);
		Phone.until(() -> count.getText().length() > 0);
		assertEquals("图片1/3", count.getText().toString());
		assertEquals("[湖畔垂柳, 遗爱湖东岸的垂柳。]", captions(photo));
		((android.support.v4.view.ViewPager) photo.findViewById(R.id.news_photo_content_viewpager)).setCurrentItem(1);
		// Swiping to page index 1 updates both the counter, now 2 of 3, and the caption pair.
		assertEquals("图片2/3", count.getText().toString());
		assertEquals("[清晨薄雾, 清晨湖面薄雾。]", captions(photo));

		// The download path is only taken when external storage reports mounted, so the state is
		// set before the button is pressed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		photo.findViewById(R.id.news_photo_content_imgbtn_download).performClick();
		assertEquals("正在下载图片", ShadowToast.getTextOfLatestToast());
		toast("图片下载成功!");
		// The saved file name is the set title followed by 1, in the wxhg/photo folder of external
		// storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "wxhg/photo/遗爱湖春色1.jpg").length() > 0);

		photo.findViewById(R.id.news_photo_content_imgbtn_comment).performClick();
		assertEquals("iimage_comments: 拍得真美！", comments(photo));

		photo.findViewById(R.id.news_photo_content_imgbtn_favourite).performClick();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		news.findViewById(R.id.newsactivity_colle).performClick();
		News_newphotoColle colle = Phone.next(news, News_newphotoColle.class);
		AbsListView saved = (AbsListView) colle.findViewById(R.id.news_newphoto_gridview);
		assertEquals("[[遗爱湖春色]]", rows(saved).toString());
		click(saved, 0);
		Intent again = Phone.next(colle, News_PhotoContent.class).getIntent();
		// A favourite reopens with both the id and the title extras that the photo screen reads.
		assertEquals("1/遗爱湖春色", again.getStringExtra("num") + "/" + again.getStringExtra("title"));
		unfavourite(saved, 0);
		assertEquals(0, colle.getData().size());
	}

	@Test
	public void aSubjectListsItsItemsAndAnItemOpensAsAnArticleWithItsComments() {
		HgNewsMainActivity news = tab(3, "专题");
		// On the subject tab the favourites button is hidden but still takes up space (INVISIBLE,
		// not GONE).
		assertEquals(View.INVISIBLE, news.findViewById(R.id.newsactivity_colle).getVisibility());
		AbsListView list = list(news, R.id.xlistview_news_album);
		Phone.until(() -> rows(list).size() == 2);
		assertEquals("[[大别山红色之旅], [走进东坡文化]]", rows(list).toString());
		// Row 1 is 走进东坡文化; the subject screen shows that name at once and then loads its three
		// items.
		click(list, 1);
		News_AlbumContent subject = Phone.next(news, News_AlbumContent.class);
		assertEquals("走进东坡文化", ((TextView) subject.findViewById(R.id.news_album_content_name)).getText().toString());
		AbsListView items = (AbsListView) subject.findViewById(R.id.news_album_content_listview);
		Phone.until(() -> rows(items).size() == 3);
		assertEquals("[东坡赤壁的前世今生, 千古名篇诞生地, 2024-04-01 08:00]", rows(items).get(2).toString());

		click(items, 2);
		News_Content content = Phone.next(subject, News_Content.class);
		// Article screens take the api name as an extra, so a subject item opens the general
		// article screen with `isubject_items`.
		assertEquals("isubject_items", content.getIntent().getStringExtra("api"));
		WebView web = (WebView) content.findViewById(R.id.news_content_content_webView);
		// The page is loaded through `loadDataWithBaseURL`, so the test waits until the shadow has
		// recorded a call and then searches its HTML.
		Phone.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<h3>东坡赤壁的前世今生</h3>") && page.contains("来源:黄冈文旅")
				&& page.contains("<p>东坡赤壁位于黄州城西北。</p>"));
		content.findViewById(R.id.news_content_content_ping).performClick();
		assertEquals("isubject_item_comments: 值得一去。", comments(content));
	}

	@Test
	public void votesShowTheirStateTakeOneVoteEachAndShowTheResults() throws Exception {
		HgNewsMainActivity news = tab(4, "投票");
		AbsListView list = list(news, R.id.xlistview_news_album);
		Phone.until(() -> rows(list).size() == 2);
		// The third column shows each vote's state: the first has ended and the second is still
		// running.
		assertEquals("[[您对城区公交满意吗？, 公交服务满意度调查, 已结束], [您最喜欢的黄冈景点是？, 评选市民心中最美景点, 进行中]]",
				rows(list).toString());
		click(list, 0);
		News_VoteContent ended = Phone.next(news, News_VoteContent.class);
		// Waits for the loading dialog to close before checking the button, since the button's
		// visibility is set once the vote's data has arrived.
		Phone.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// An ended vote hides the vote button but keeps its place in the layout.
		assertEquals(View.INVISIBLE, ended.findViewById(R.id.news_vote_content_btnok).getVisibility());

		click(list, 1);
		News_VoteContent vote = Phone.next(news, News_VoteContent.class);
		Phone.until(() -> ((TextView) vote.findViewById(R.id.veto_content_title)).getText().length() > 0
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Phone.texts(vote.getWindow().getDecorView()).containsAll(List.of("您最喜欢的黄冈景点是？",
				"评选市民心中最美景点", "2024-01-01 00:00:00")));
		assertEquals(View.VISIBLE, vote.findViewById(R.id.news_vote_content_btnok).getVisibility());

		// Voting while logged out shows a toast and starts the login screen instead of sending the
		// vote.
		cast(vote, 1);
		toast("请先登陆!");
		assertEquals(LoginActivity.class.getName(), shadowOf(vote).getNextStartedActivity().getComponent().getClassName());
		Phone.logIn("13800000001", "123456");
		cast(vote, 0);
		toast("投票成功");
		// A second vote by the same user is refused, and the server's message appears quoted after
		// 操作失败:.
		cast(vote, 2);
		toast("操作失败:\"您已经投过票了\"");
		JSONArray cast = StubServer.state().getJSONArray("ivote_comments");
		// Only the successful vote was stored, as entry 4, with vote id 1, option id 1 (option
		// index 0) and user id 1.
		assertEquals(5, cast.length());
		assertEquals("1/1/1", cast.getJSONObject(4).get("d_id") + "/" + cast.getJSONObject(4).get("c_id") + "/"
				+ cast.getJSONObject(4).get("u_id"));

		vote.findViewById(R.id.news_vote_content_btnvoteresult).performClick();
		Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "投票结果".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		// Each percentage is that option's votes over the total, with two decimals: the last test
		// reads 1, 1 and 0 without a vote, so after this vote for option 1 it is 2/3 = 66.67%, 1/3
		// = 33.33% and 0/3 = .00%.
		assertEquals("[东坡赤壁:  2, 66.67%, 遗爱湖公园:  1, 33.33%, 天堂寨:  0, .00%]",
				Phone.texts(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).toString());
	}

	@Test
	public void theVoteListRefreshesAfterAFailedLoad() throws Exception {
		JSONObject first = StubServer.state().getJSONArray("ivotes").getJSONObject(0);
		// With the first vote's question removed the list load fails, so the screen shows a 连接失败!
		// toast and no rows.
		Object question = first.remove("question");
		HgNewsMainActivity news = tab(4, "投票");
		AbsListView list = list(news, R.id.xlistview_news_album);
		toast("连接失败!");
		assertEquals(0, rows(list).size());
		first.put("question", question);
		// Putting the field back and pulling down reloads the list, so a failed first load does
		// not leave the list stuck empty.
		NewsTest.pullDown(list);
		Phone.until(() -> rows(list).size() == 2);
	}

	@Test
	public void offlineTheMoreButtonStaysUsableAndAPhotoSetWithoutImagesHasNothingToSave() {
		HgNewsMainActivity news = tab(2, "图片新闻");
		Phone.until(() -> rows(list(news, R.id.news_fragment_photo_gridview)).size() == 3);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		news.findViewById(R.id.news_fragment_photo_morebtn).performClick();
		assertEquals("网络无法连接！", ShadowToast.getTextOfLatestToast());
		TextView more = (TextView) news.findViewById(R.id.news_fragment_photo_morebtntext);
		assertEquals("查看更多", more.getText().toString());

		News_PhotoContent photo = Robolectric.buildActivity(News_PhotoContent.class,
				new Intent().putExtra("num", "1").putExtra("title", "遗爱湖春色")).setup().get();
		ShadowToast.reset();
		photo.findViewById(R.id.news_photo_content_imgbtn_download).performClick();
		assertEquals(0, ShadowToast.shownToastCount());

		onMobile();
		news.findViewById(R.id.news_fragment_photo_morebtn).performClick();
		assertEquals("正在加载...", more.getText().toString());
		Phone.until(() -> "查看更多".equals(more.getText().toString()));
	}

	@Test
	public void refreshedRowsReachEachListOnlyWhenItsHandlerRuns() throws Exception {
		HgNewsMainActivity news = tab(3, "专题");
		AbsListView subjects = list(news, R.id.xlistview_news_album);
		Phone.until(() -> rows(subjects).size() == 2);
		// Each list is checked through the same `NewsTest` helper, which is given the list, the
		// handler that owns it and the api its rows come from.
		NewsTest.refreshReachesTheListInTheHandler(subjects,
				((New_AlbumFragment) news.getSupportFragmentManager().findFragmentByTag("4")).handler, "isubjects");

		News_AlbumContent subject = Robolectric.buildActivity(News_AlbumContent.class,
				new Intent().putExtra("num", "1")).setup().get();
		AbsListView items = (AbsListView) subject.findViewById(R.id.news_album_content_listview);
		Phone.until(() -> rows(items).size() == 3);
		NewsTest.refreshReachesTheListInTheHandler(items, subject.handler, "isubject_items");

		HgNewsMainActivity votes = tab(4, "投票");
		AbsListView voteList = list(votes, R.id.xlistview_news_album);
		Phone.until(() -> rows(voteList).size() == 2);
		NewsTest.refreshReachesTheListInTheHandler(voteList,
				((New_VoteFragment) votes.getSupportFragmentManager().findFragmentByTag("5")).handler, "ivotes");

		HgNewsMainActivity videos = tab(1, "视频新闻");
		AbsListView videoList = list(videos, R.id.xlistview_video_child);
		Phone.until(() -> rows(videoList).size() == 3);
		// The video tab holds its categories in child fragments, so the handler is taken from the
		// first child of fragment tag 2.
		Fragment child = videos.getSupportFragmentManager().findFragmentByTag("2")
				.getChildFragmentManager().getFragments().get(0);
		NewsTest.refreshReachesTheListInTheHandler(videoList, ((New_VideoFragment_Child) child).handler, "ivideos");
	}

	@Test
	public void aSubjectPageThatFailsAfterTheUserLeftIsDropped() throws Exception {
		ActivityController<HgNewsMainActivity> screen = Robolectric.buildActivity(HgNewsMainActivity.class).setup();
		((TabHost) screen.get().findViewById(R.id.tabhost)).setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		AbsListView list = list(screen.get(), R.id.xlistview_news_album);
		Phone.until(() -> rows(list).size() == 2);
		New_AlbumFragment subjects = (New_AlbumFragment) screen.get().getSupportFragmentManager().findFragmentByTag("4");
		// With the first subject's name removed the next refresh of the list fails.
		StubServer.state().getJSONArray("isubjects").getJSONObject(0).remove("name");
		NewsTest.pullDown(list);
		// The -1 message is waited for on the fragment's handler before the screen is torn down,
		// so the failure is already pending when the user leaves.
		Phone.posted(subjects.handler, -1);
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// Once the activity is destroyed and the looper is drained, no -1 message is left on the
		// handler.
		assertFalse(subjects.handler.hasMessages(-1));
	}

	@Test
	public void videoAndNewsListsReCreatedByTheSystemKeepTheirCategory() {
		ActivityController<HgNewsMainActivity> screen = Robolectric.buildActivity(HgNewsMainActivity.class).setup();
		// Twelve rows in the news child list show the default tab has loaded before the test
		// switches tabs.
		Phone.until(() -> rows(list(screen.get(), R.id.xlistview_news_child)).size() == 12);
		((TabHost) screen.get().findViewById(R.id.tabhost)).setCurrentTab(1);
		Phone.until(() -> rows(list(screen.get(), R.id.xlistview_video_child)).size() == 3);
		// `recreate` rebuilds the activity as the system would, and the video list must fill again
		// with the same three rows.
		screen.recreate();
		Phone.until(() -> rows(list(screen.get(), R.id.xlistview_video_child)).size() == 3);
		((TabHost) screen.get().findViewById(R.id.tabhost)).setCurrentTab(0);
		// Back on tab 0 the news list must again hold its 12 rows, so each tab keeps its own
		// category through the rebuild.
		Phone.until(() -> rows(list(screen.get(), R.id.xlistview_news_child)).size() == 12);
	}

	@Test
	public void voteResultsAfterAFailedCountAreCountedAfresh() throws Exception {
		// the stand-in server fails the count of the third option while failing[0] holds
		boolean[] failing = {true};
		// Counts every request to the counts endpoint, failed or not, so each round can wait for
		// all three option counts.
		AtomicInteger counted = new AtomicInteger();
		// The route currently set in the system property is kept so every request that is not
		// failed here is passed on to it.
		HttpHandler route = (HttpHandler) System.getProperties().get("stubserver.route");
		System.getProperties().put("stubserver.route", (HttpHandler) ex -> {
			boolean count = ex.getRequestURI().getPath().endsWith("/counts");
			if (count && failing[0] && ex.getRequestURI().getQuery().endsWith("c_id=3")) {
				// Answers 500 with a two-byte body that is an empty JSON string.
				ex.sendResponseHeaders(500, 2);
				ex.getResponseBody().write("\"\"".getBytes());
				ex.close();
			} else {
				route.handle(ex);
			}
			if (count) {
				counted.incrementAndGet();
			}
		});
		News_VoteContent vote = Robolectric.buildActivity(News_VoteContent.class, new Intent().putExtra("num", "1"))
				.setup().get();
		ShadowAlertDialog.reset();
		// The vote button is pressed over and over until its option dialog appears, which happens
		// once the options have loaded; the dialog is then closed without voting.
		Phone.until(() -> {
			vote.findViewById(R.id.news_vote_content_btnok).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		for (int round = 1; round <= 2; round++) {
			// Each press of the results button asks for the three option counts, so after round 1
			// the counter is 3 and after round 2 it is 6.
			int served = round * 3;
			ShadowAlertDialog.reset();
			vote.findViewById(R.id.news_vote_content_btnvoteresult).performClick();
			Phone.until(() -> counted.get() == served && ShadowToast.getTextOfLatestToast().startsWith("操作失败"));
			// A short sleep and a looper drain give a late result dialog the chance to appear
			// before the check below.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			// no result dialog came after the progress dialog
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		}
		failing[0] = false;
		// With failures turned off, the next press counts all options afresh: 1, 1 and 0 give
		// 50.00%, 50.00% and .00%.
		vote.findViewById(R.id.news_vote_content_btnvoteresult).performClick();
		Phone.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("[东坡赤壁:  1, 50.00%, 遗爱湖公园:  1, 50.00%, 天堂寨:  0, .00%]",
				Phone.texts(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).toString());
	}

	@Test
	public void aVoteWhoseNetworkDropsWhileItLoadsClosesItsProgressDialog() {
		News_VoteContent vote;
		synchronized (StubServer.class) { // the server answers once the screen is up
			vote = Robolectric.buildActivity(News_VoteContent.class, new Intent().putExtra("num", "1")).setup().get();
		}
		// While the lock is held the screen is built; after release, the test waits on the vote's
		// handler with 200 and then drops the network.
		Phone.posted(vote.handler, 200);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络无法连接！", ShadowToast.getTextOfLatestToast());
		// The loading dialog must be closed even though the load ended with the network gone.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the news screen on the tab at index (Robolectric's TabHost keeps its indicators out of reach). */
	private static HgNewsMainActivity tab(int index, String title) {
		// Each call builds a new activity, so tests that call it twice work with two separate
		// screens.
		HgNewsMainActivity news = Robolectric.buildActivity(HgNewsMainActivity.class).setup().get();
		((TabHost) news.findViewById(R.id.tabhost)).setCurrentTab(index);
		// Drains the main looper so the tab change and the fragment it brings in are done before
		// the title is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(title, ((TextView) news.findViewById(R.id.newsactivity_title)).getText().toString());
		return news;
	}

	/** Opens the comments that the screen's comment button asked for: "api: first comment". */
	private static String comments(Activity from) {
		// The comment screen opened from `from` is taken from its started intent, and its list is
		// awaited before reading.
		News_pinglun ping = Phone.next(from, News_pinglun.class);
		AbsListView list = (AbsListView) ping.findViewById(R.id.xlistview_newspinglu_child);
		Phone.until(() -> rows(list).size() > 0);
		// Column 2 of a comment row holds the comment text.
		return ping.getIntent().getStringExtra("api") + ": " + rows(list).get(0).get(2);
	}

	/** Waits for the toast with this text (and tells which toast came instead). */
	private static void toast(String text) {
		try {
			// `Phone.until` fails with an `AssertionError` when the text never appears; the catch
			// turns that into an equality failure that names the toast that was shown.
			Phone.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			assertEquals(text, ShadowToast.getTextOfLatestToast());
		}
	}

	/** Makes the phone's network a mobile one (not Wi-Fi). */
	private static void onMobile() {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// `newInstance` is given only the type constant, so the type name is set by reflection as
		// well, for code that reads the name rather than the type.
		ReflectionHelpers.setField(info, "mTypeName", "MOBILE");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(info);
	}

	/** Taps a play button, confirms playing off Wi-Fi, and gives the stream the player is asked for. */
	private static String play(News_VideoContent video, int button) {
		// Each play button first shows an AlertDialog asking whether to play off Wi-Fi; its
		// positive button goes on to start the player.
		video.findViewById(button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("非WIFI网络下播放会耗费大量流量,是否继续？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Drains the looper so the activity start from the dialog's button is recorded before the
		// intent is peeked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent stream = shadowOf(video).peekNextStartedActivity();
		assertEquals("com.alralin.wxhg.VideoBuffer", stream.getAction());
		assertEquals("黄冈新闻联播", stream.getStringExtra("title"));
		return stream.getStringExtra("path");
	}

	/**
	 * Joins the current page's title and caption into one bracketed string, so both can be checked
	 * with a single assertion as the pager moves.
	 */
	private static String captions(News_PhotoContent photo) {
		return "[" + ((TextView) photo.findViewById(R.id.new_photo_content_name)).getText() + ", "
				+ ((TextView) photo.findViewById(R.id.new_photo_content_content)).getText() + "]";
	}

	/** Picks the option at index in the vote dialog and submits it. */
	private static void cast(News_VoteContent vote, int option) {
		// Resetting first means the loop below only stops on a dialog opened by this call, not one
		// left from an earlier vote.
		ShadowAlertDialog.reset();
		Phone.until(() -> {
			// the button does nothing until the vote's options have loaded
			vote.findViewById(R.id.news_vote_content_btnok).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// `clickOnItem` selects the option at that index in the dialog's list, and the positive
		// button then submits it.
		shadowOf(choose).clickOnItem(option);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Drains the looper so the toast or login start that follows the submit can be checked by
		// the caller.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
