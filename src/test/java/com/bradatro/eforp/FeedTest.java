/*
 * Drives the colleague feed end to end. Other accounts seed posts and comments directly through
 * the stub server's API with post, call and upload, then account zhangsan logs in and works the
 * screens. Each step is checked on screen and again by reading the server back. feed switches
 * MainActivity to the feed segment and returns its DongTaiFragment, and rows, messages and
 * contents read posts from that fragment's adapter rather than from drawn views. span, popup and
 * pull perform taps on text links, taps in the feed's popup menu, and the pull-to-refresh gesture.
 */
package com.bradatro.eforp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.eforp.fragment.DongTaiFragment;
import com.bradatro.eforp.fragment.TsqFragment;
import com.bradatro.eforp.models.DynamicMessage;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.views.activity.AttachmentActivity;
import com.bradatro.eforp.views.activity.ChatImageViewPagerActivity;
import com.bradatro.eforp.views.activity.CheckImageActivity;
import com.bradatro.eforp.views.activity.DynamicActivity;
import com.bradatro.eforp.views.activity.FriendsCardActivity;
import com.bradatro.eforp.views.activity.ImageShowerActivity;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.activity.MainItemActivity;
import com.bradatro.eforp.views.activity.MainReplyListActivity;
import com.bradatro.eforp.views.activity.MyDynameicActivity;
import com.bradatro.eforp.views.activity.UserListActivity;
import com.bradatro.eforp.views.activity.YYZNActivity;
import com.xd.training.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.FeedApi;

/** The colleague feed (同事圈): browse, post, comment, forward, detail, a user's and a topic's posts, pictures. */
public class FeedTest extends AppTestBase {

	@Test
	public void tabsListWhatEachMayHavePagesAndMarkTheFeedViewed() throws Exception {
		// This seeds 14 posts: 11 for everyone plus three targeted ones. The first page holds 10,
		// newest first. Only two targeted posts ever appear for 1004, so the full list is 11 + 2 =
		// 13.
		for (int i = 1; i <= 11; i++)
			post("lisi", "全体" + i, all());
		post("neiqin", "给张三的", to("user", "1004"));
		post("neiqin", "给上级的", to("superior", ""));
		post("lisi", "项目组的", to("group", "201"));
		DongTaiFragment feed = feed(login("zhangsan", "123456"));
		// Showing the feed must leave user 1004 with no unviewed posts on the server.
		assertEquals(0, server.module(FeedApi.class).unviewed(server.data, "1004"));
		assertEquals("[项目组的, 给张三的, 全体11, 全体10, 全体9, 全体8, 全体7, 全体6, 全体5, 全体4]", rows(feed).toString());

		ListView lv = list(feed);
		// The footer tap made while the proxy port is 9 must load nothing, so the list stays at
		// 10. With the server port restored, the next tap adds the last 3 (13 rows, ending with
		// the first post), and a third tap only shows the no-more toast.
		System.setProperty("http.proxyPort", "9");// no network
		click(feed.getView().findViewById(R.id.pulldown_footer_text));
		System.setProperty("http.proxyPort", String.valueOf(server.httpPort));
		assertEquals(10, rows(feed).size());
		click(feed.getView().findViewById(R.id.pulldown_footer_text));
		assertEquals(13, rows(feed).size());
		assertEquals("全体1", rows(feed).get(12));
		click(feed.getView().findViewById(R.id.pulldown_footer_text));
		assertEquals("没有更多信息", toast());

		// This tab starts empty with its no-data text. A new post and a pull then give exactly one
		// row and hide the no-data view.
		click("tddt");
		assertEquals("暂无动态", ((TextView) view("nodata_tv")).getText().toString());
		post("xiaoshou", "销售部的", all());
		pull(lv);
		assertEquals("[销售部的]", rows(feed).toString());
		assertEquals(View.GONE, feed.getView().findViewById(R.id.nodata).getVisibility());

		click("myreceive");
		assertEquals("[项目组的, 给张三的]", rows(feed).toString());
		// Switching to another tab and back must reload the same two rows, not add to them.
		feed.getView().findViewById(R.id.gsdt).performClick();
		feed.getView().findViewById(R.id.myreceive).performClick();
		idle();
		assertEquals("[项目组的, 给张三的]", rows(feed).toString());
	}

	@Test
	public void postWithPicturePlaceAndDepartmentReachesOnlyThatDepartment() throws Exception {
		// The location view is expected to show the place part of this value; the property is
		// cleared once the post is checked.
		System.setProperty("baidu.location", "30.55|114.31|161|武汉市洪山区");
		MainActivity main = login("zhangsan", "123456");
		DongTaiFragment feed = feed(main);
		click(tsq(main).getView().findViewById(R.id.Title_Image_right));
		waitFor(DynamicActivity.class);
		// An empty submit is refused with a toast and stays on the compose screen.
		click("提交");
		assertEquals("请输入内容", toast());
		type("Dynameic_Edit_content", "本周签约三家 #销售#");
		assertEquals("武汉市洪山区", ((TextView) view("Dynameic_Text_dingwei")).getText().toString());
		click("Dynameic_Text_Image");
		click("拍照");
		assertEquals(1, ((GridView) view("Dynameic_Gridview")).getAdapter().getCount());
		click("Dynameic_RelativeLayout03");
		waitFor(UserListActivity.class);
		// Picking department 103 as receiver turns the visibility label to department-only. Below,
		// lisi's read gets the location and stored image bytes, while xiaoshou gets only the
		// no-posts message.
		click("内勤部示例科技有限公司");
		click("确定");
		waitFor(DynamicActivity.class);
		assertEquals("部门可见", ((TextView) view("Dynameic_Text_title")).getText().toString());
		click("提交");
		waitFor(MainActivity.class);
		assertEquals("发布成功", toast());
		assertEquals("本周签约三家 #销售#", rows(feed).get(0));
		System.clearProperty("baidu.location");

		JSONObject mine = call("lisi", "getdynlist", new JSONObject().put("Type", "comp")).getJSONObject("businessdata")
				.getJSONArray("Datas").getJSONObject(0);
		assertEquals("武汉市洪山区", mine.getString("Location"));
		assertTrue(server.file(mine.getJSONArray("Images").getJSONObject(0).getString("FileUrl")).length > 0);
		assertEquals("暂无动态", call("xiaoshou", "getdynlist", new JSONObject().put("Type", "comp")).getString("msg"));

		click(tsq(main).getView().findViewById(R.id.Title_Image_right));
		waitFor(DynamicActivity.class);
		type("Dynameic_Edit_content", "给上级看");
		// Backing out of this picker without a choice still lets the post be submitted; it must
		// reach account zongjingli.
		click("Dynameic_RelativeLayout06");
		waitFor(UserListActivity.class);
		back();
		waitFor(DynamicActivity.class);
		click("提交");
		waitFor(MainActivity.class);
		assertEquals("给上级看", call("zongjingli", "getdynlist", new JSONObject()).getJSONObject("businessdata").getJSONArray("Datas")
				.getJSONObject(0).getString("Content"));

		click(tsq(main).getView().findViewById(R.id.Title_Image_right));
		waitFor(DynamicActivity.class);
		type("Dynameic_Edit_content", "草稿");
		// Back with unsent text does not leave: DynamicActivity stays on top until the confirm
		// button is tapped.
		back();
		assertTrue(top() instanceof DynamicActivity);
		click("确定");
		assertTrue(top() instanceof MainActivity);
	}

	@Test
	public void forwardWithAndWithoutTextAndShareADocument() throws Exception {
		post("lisi", "原始动态", all());
		MainActivity main = login("zhangsan", "123456");
		DongTaiFragment feed = feed(main);
		// The icon opens the row's popup, and its forward entry opens the compose screen with the
		// original's text as the quote.
		click("Dynic_Image_Zan");
		popup(R.id.ShowView_Text_Zhuan);
		waitFor(DynamicActivity.class);
		assertEquals("原始动态", ((TextView) view("Dynamic_Text_ZhuanMsg")).getText().toString());
		click("Dynameic_RelativeLayout02");
		click("提交");
		waitFor(MainActivity.class);
		// A forward sent without text shows a fixed placeholder as its content, above the
		// original.
		assertEquals("[转发了一条动态, 原始动态]", rows(feed).toString());
		assertEquals("原始动态", ((TextView) view("Dynic_Text_ZhuanMsg")).getText().toString());

		click("Dynic_LinearLayout03");
		waitFor(MainReplyListActivity.class);
		click("Dynic_Image_Zan");
		click("转发");
		waitFor(DynamicActivity.class);
		// This time the forward has text, so the server keeps it as Content with the original as
		// QuoteDyn.
		type("Dynameic_Edit_content", "值得一看");
		click("提交");
		waitFor(MainReplyListActivity.class);
		JSONObject boss = call("zongjingli", "getdynlist", new JSONObject().put("Type", "comp")).getJSONObject("businessdata")
				.getJSONArray("Datas").getJSONObject(0);
		assertEquals("值得一看", boss.getString("Content"));
		assertEquals("原始动态", boss.getJSONObject("QuoteDyn").getString("Content"));
		back();

		click("知识中心");
		waitFor(AttachmentActivity.class);
		// The attachment's download button opens the compose screen with the document name in the
		// quote field. The saved post then lists that name in Files, with stored bytes, and
		// appends a link to the text.
		click("Att_Image_Download");
		waitFor(DynamicActivity.class);
		String doc = ((TextView) view("Dynamic_Text_ZhuanMsg")).getText().toString();
		type("Dynameic_Edit_content", "请看附件");
		click("提交");
		waitFor(MainActivity.class);
		JSONObject shared = call("zhangsan", "getdynlist", new JSONObject().put("Type", "mycreate")).getJSONObject("businessdata")
				.getJSONArray("Datas").getJSONObject(0);
		JSONObject file = shared.getJSONArray("Files").getJSONObject(0);
		assertEquals(doc, file.getString("Name"));
		assertTrue(server.file(file.getString("FileUrl")).length > 0);
		assertTrue(shared.getString("Content").startsWith("请看附件 <a href='~/"));
	}

	@Test
	public void commentReplyAndTheLinksOfAFeedRow() throws Exception {
		// The post holds an @ anchor for user 1005 and a plain URL; both must become clickable
		// spans in the row.
		post("lisi", "<a href=\"javascript:void(0);\" data-dynobj=\"user\" data-id=\"1005\">@李四</a> 周末聚餐 http://www.vendor.example/menu", all());
		String id = call("lisi", "getdynlist", new JSONObject()).getJSONObject("businessdata").getJSONArray("Datas").getJSONObject(0).getString("DynUid");
		call("lisi", "savecomment", new JSONObject().put("Content", "谁去?").put("ReceiveID", "").put("DynUID", id));
		MainActivity main = login("zhangsan", "123456");
		feed(main);
		click("Dynic_Image_Zan");
		popup(R.id.ShowView_Text_Ping);
		assertEquals(View.VISIBLE, MainActivity.dongtai_comment_layout.getVisibility());
		type("dongtai_inputEdit", "我参加");
		click("dongtai_sendComment");
		assertEquals("发送成功", toast());
		// Tapping an existing comment turns the input into a reply to its author, 1005. Sending it
		// closes the comment bar.
		click("李四:谁去?");
		assertEquals("回复李四", MainActivity.dongtai_inputEdit.getHint().toString());
		type("dongtai_inputEdit", "我也去");
		click("dongtai_sendComment");
		assertEquals(View.GONE, MainActivity.dongtai_comment_layout.getVisibility());
		assertTrue(find("张三:我参加") != null && find("张三回复李四:我也去") != null);

		span("@李四");
		assertEquals("回复@李四", MainActivity.dongtai_inputEdit.getHint().toString());
		type("dongtai_inputEdit", "收到");
		click("dongtai_sendComment");
		JSONArray comments = call("zhangsan", "getdyn", new JSONObject().put("dynuid", id)).getJSONObject("businessdata").getJSONArray("Comments");
		// Comments come back newest first: the two replies carry receiver 1005, and the first
		// plain comment has a null ReceiveUser.
		assertEquals("收到|1005", comments.getJSONObject(0).getString("Content") + "|" + comments.getJSONObject(0).getJSONObject("ReceiveUser").getString("ID"));
		assertEquals("我也去|1005", comments.getJSONObject(1).getString("Content") + "|" + comments.getJSONObject(1).getJSONObject("ReceiveUser").getString("ID"));
		assertEquals("我参加", comments.getJSONObject(2).getString("Content"));
		assertTrue(comments.getJSONObject(2).isNull("ReceiveUser"));

		// Tapping the URL span opens YYZNActivity with that URL as its url extra.
		span("http://www.vendor.example/menu");
		assertEquals("http://www.vendor.example/menu", waitFor(YYZNActivity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void detailShowsPicturesAttachmentsQuoteAndCommentsAndBackRefreshesTheFeed() throws Exception {
		post("lisi", "最初的动态", all());
		String first = call("lisi", "getdynlist", new JSONObject()).getJSONObject("businessdata").getJSONArray("Datas").getJSONObject(0).getString("DynUid");
		String doc = server.store("总结.doc", "季度总结正文".getBytes("UTF-8"));
		// The second post quotes the first, links a stored document, and is sent as multipart with
		// a picture, so its detail view has a quote, an attachment and an image.
		upload("xiaoshou", "savedyn", new JSONObject().put("Content", "季度总结 <a href='~/" + doc + "?__type=.doc'>总结</a>")
				.put("QuoteUid", first).put("ReceiveObjs", all()), image);
		String second = call("lisi", "getdynlist", new JSONObject()).getJSONObject("businessdata").getJSONArray("Datas").getJSONObject(0).getString("DynUid");
		call("lisi", "savecomment", new JSONObject().put("Content", "不错").put("ReceiveID", "").put("DynUID", second));
		call("neiqin", "forwarddyn", new JSONObject().put("DynUid", second).put("ReceiveID", "").put("ReceiveType", "0"));
		MainActivity main = login("zhangsan", "123456");
		DongTaiFragment feed = feed(main);
		click("Dynic_LinearLayout03");
		MainReplyListActivity detail = waitFor(MainReplyListActivity.class);
		assertEquals("李销售", ((TextView) view("username")).getText().toString());
		assertTrue(((TextView) view("expandable_text")).getText().toString().startsWith("季度总结"));
		assertEquals("最初的动态", ((TextView) view("Dynic_Text_ZhuanMsg")).getText().toString());
		assertEquals("共有1条评论", ((TextView) view("MainReplyList_Text_Num")).getText().toString());
		assertTrue(find("不错") != null);

		GridView grid = (GridView) view("jrdli_gird");
		click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_image));
		// The first grid image opens the pager with a list of paths, the first one pointing at the
		// server's copy of the uploaded picture.
		assertTrue(waitFor(ChatImageViewPagerActivity.class).getIntent().getStringArrayListExtra("paths").get(0).endsWith("/mid/api/files/2/a.png"));
		back();
		TextView link = (TextView) ((ViewGroup) view("Home_Item_Layout_Attachment")).getChildAt(0);
		assertEquals("总结.doc", link.getText().toString());
		// A tap at (5,5) on the attachment link must open an outside viewer on a local file. That
		// file has the document's name and exactly its stored text.
		touch(link, new float[] { 5, 5 }, new float[] { 5, 5 });
		idle();
		Uri opened = outside.get(outside.size() - 1).getData();
		assertEquals("总结.doc", new File(opened.getPath()).getName());
		assertEquals("季度总结正文", new String(Files.readAllBytes(new File(opened.getPath()).toPath()), "UTF-8"));

		// Tapping the quote inside the detail screen pushes another screen; back must return to
		// the same detail instance, not a new one.
		click("Dynic_LinearLayout03");
		assertTrue(top() != detail);
		back();
		assertTrue(top() == detail);
		click("Dynic_Image_Zan");
		click("评论");
		type("dongtai_inputEdit", "我也觉得");
		click("dongtai_sendComment");
		assertEquals("发送成功", toast());
		click("李四");
		assertEquals("回复李四", MainReplyListActivity.dongtai_inputEdit.getHint().toString());
		type("dongtai_inputEdit", "同意");
		click("dongtai_sendComment");
		assertTrue(find("@李四同意") != null);
		back();
		waitFor(MainActivity.class);
		// Back on the feed, the second post's row must hold 3 comments: lisi's plus the two just
		// sent.
		for (DynamicMessage m : messages(feed))
			if (m.getDynUid().equals(second))
				assertEquals(3, m.getComments().size());
		JSONArray comments = call("xiaoshou", "getdyn", new JSONObject().put("dynuid", second)).getJSONObject("businessdata").getJSONArray("Comments");
		assertEquals("同意|1005", comments.getJSONObject(0).getString("Content") + "|" + comments.getJSONObject(0).getJSONObject("ReceiveUser").getString("ID"));
	}

	@Test
	public void myPostsAColleaguesPostsAndATopicsPosts() throws Exception {
		post("zhangsan", "我的第一条", all());
		post("zhangsan", "我的第二条 #周报#", all());
		post("lisi", "李四的 #周报#", all());
		post("lisi", "李四给上级的", to("superior", ""));
		// Three posts carry the topic tag, but the one addressed to department 103 is absent from
		// the topic list below.
		post("xiaoshou", "内勤部看的 #周报#", to("dept", "103"));
		MainActivity main = login("zhangsan", "123456");
		click("我的动态");
		MyDynameicActivity mine = waitFor(MyDynameicActivity.class);
		assertEquals("我的动态", ((TextView) view("Title_Text_content")).getText().toString());
		assertEquals("张三", ((TextView) view("More_Text_Name")).getText().toString());
		assertEquals("[我的第二条 #周报#, 我的第一条]", contents(((PullDownView) view("orderlist")).getListView()).toString());
		click("我的第一条");
		assertTrue(((TextView) waitFor(MainReplyListActivity.class).findViewById(R.id.expandable_text)).getText().toString().startsWith("我的第一条"));
		back();
		back();

		DongTaiFragment feed = feed(main);
		View row = null;
		// The loop stops only at a laid-out row whose name matches. If there is none, getChildAt
		// returns null and the call on it throws, failing the test.
		for (int i = 0; row == null; i++)
			if (((TextView) list(feed).getChildAt(i).findViewById(R.id.username)).getText().toString().equals("李四"))
				row = list(feed).getChildAt(i);
		click(row.findViewById(R.id.avatar));
		waitFor(FriendsCardActivity.class);
		click("goMyRizhi");
		waitFor(MyDynameicActivity.class);
		assertEquals("李四的动态", ((TextView) view("Title_Text_content")).getText().toString());
		// lisi's list seen by 1004 includes the post to his superior, newest first.
		assertEquals("[李四给上级的, 李四的 #周报#]", contents(((PullDownView) view("orderlist")).getListView()).toString());
		back();
		back();

		List<String> before = rows(feed);
		span("#周报#");
		MainItemActivity topic = waitFor(MainItemActivity.class);
		assertEquals("周报", ((TextView) view("Title_Text_content")).getText().toString());
		assertEquals("[李四的 #周报#, 我的第二条 #周报#]", contents(((PullDownView) view("MainItem_ListView")).getListView()).toString());
		back();
		waitFor(MainActivity.class);
		// Leaving the topic screen must leave the feed's rows exactly as before.
		assertEquals(before, rows(feed));
	}

	@Test
	public void picturesPickedFromTheGalleryAndShownFullScreen() throws Exception {
		MainActivity main = login("zhangsan", "123456");
		main.startActivityForResult(new Intent(main, CheckImageActivity.class), 999);
		CheckImageActivity pick = waitFor(CheckImageActivity.class);
		click("发送");
		// Sending with nothing checked only shows a toast. After a check, the picker finishes with
		// the request code 999 and the picked path in list.
		assertEquals("请选择图片", toast());
		click("child_checkbox");
		click("发送");
		assertEquals(999, shadowOf(pick).getResultCode());
		assertEquals("[" + image.getPath() + "]", shadowOf(pick).getResultIntent().getSerializableExtra("list").toString());

		String a = server.store("a.png", Files.readAllBytes(image.toPath())), b = server.store("b.png", Files.readAllBytes(image.toPath()));
		main.startActivity(new Intent(main, ImageShowerActivity.class).putExtra("list", new String[] { a, b }).putExtra("id", 1));
		waitFor(ImageShowerActivity.class);
		// The extra id 1 starts on the second of two pictures, shown as 2/2. Paging to item 0
		// changes the title to 1/2.
		assertEquals("2/2", ((TextView) view("Title_Text_content")).getText().toString());
		((ViewPager) view("ViewPager")).setCurrentItem(0);
		idle();
		assertEquals("1/2", ((TextView) view("Title_Text_content")).getText().toString());
	}

	// ---- helpers ----

	/** Opens the 同事圈 segment of the 交流 tab and answers its fragment. */
	private static TsqFragment tsq(MainActivity main) {
		// This only searches the fragment manager. It returns the first TsqFragment, or null if
		// none is attached, which makes callers throw.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof TsqFragment)
				return (TsqFragment) f;
		return null;
	}

	private DongTaiFragment feed(MainActivity main) {
		click("交流");
		View s = tsq(main).getView().findViewById(R.id.segment_control);
		// x lands three quarters across the segment control, e.g. 300 on a 400-wide one. The same
		// x and y for down and up makes the touch a tap.
		float x = s.getWidth() * 1.5f / 2;
		touch(s, new float[] { x, x }, new float[] { 5, 5 });
		idle();
		// The static myFragment is returned, so this works only once the tap has brought the feed
		// fragment up.
		return (DongTaiFragment) DongTaiFragment.myFragment;
	}

	/** Taps a button of the feed's latest popup (PopViewDialog builds one on each tap). */
	private void popup(int id) {
		// Each tap builds a new popup, so only the latest one's content view holds the buttons for
		// the current row.
		click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id));
	}

	/** Taps the link of that text in the first shown text that holds it. */
	private void span(String text) {
		for (View v : views())
			if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
				Spanned t = (Spanned) ((TextView) v).getText();
				// Only a span whose covered text equals the whole given text matches. Its onClick
				// runs with the text view, then the loop idles so the results settle.
				for (ClickableSpan c : t.getSpans(0, t.length(), ClickableSpan.class))
					if (t.subSequence(t.getSpanStart(c), t.getSpanEnd(c)).toString().equals(text)) {
						c.onClick(v);
						idle();
						return;
					}
			}
		// No match anywhere fails the test instead of tapping something else.
		throw new AssertionError("no link " + text);
	}

	private static ListView list(DongTaiFragment f) {
		return ((PullDownView) f.getView().findViewById(R.id.orderlist)).getListView();
	}

	/** The posts the feed lists. */
	private static List<DynamicMessage> messages(DongTaiFragment f) {
		return messages(list(f));
	}

	private static List<DynamicMessage> messages(ListView lv) {
		ListAdapter a = lv.getAdapter();
		List<DynamicMessage> l = new ArrayList<DynamicMessage>();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof DynamicMessage)
				l.add((DynamicMessage) a.getItem(i));
		return l;
	}

	/** The contents of the posts the feed lists. */
	private static List<String> rows(DongTaiFragment f) {
		return contents(list(f));
	}

	private static List<String> contents(ListView lv) {
		List<String> l = new ArrayList<String>();
		for (DynamicMessage m : messages(lv))
			l.add(m.getContent());
		return l;
	}

	/** A multipart request with p, b and a picture, as the app's uploads send it. */
	static JSONObject upload(String account, String function, JSONObject b, File picture) throws Exception {
		// The p part carries a token from a fresh server login for the account, plus the API
		// function; the b part is the request body.
		String p = new JSONObject().put("token", server.login(server.data.userByAccount(account))).put("function", function).toString();
		HttpURLConnection c = connect("");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XX");
		OutputStream out = c.getOutputStream();
		// The three parts are split by the boundary XX, and the picture part is named pic with
		// file name a.png. The closing delimiter written after the bytes ends the body.
		out.write(("--XX\r\nContent-Disposition: form-data; name=\"p\"\r\n\r\n" + p + "\r\n--XX\r\nContent-Disposition: form-data; name=\"b\"\r\n\r\n"
				+ b + "\r\n--XX\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"a.png\"\r\n\r\n").getBytes("UTF-8"));
		out.write(Files.readAllBytes(picture.toPath()));
		out.write("\r\n--XX--\r\n".getBytes("UTF-8"));
		return read(c);
	}

	/** A post another user makes; answers nothing, the feed finds it. */
	private void post(String account, String content, JSONArray receivers) throws Exception {
		JSONObject r = call(account, "savedyn", new JSONObject().put("Content", content).put("QuoteUid", "").put("ReceiveObjs", receivers));
		// The server must answer success 1; otherwise the seeding fails here instead of in a later
		// feed check.
		assertEquals("1", r.getJSONObject("businessdata").getString("success"));
	}

	private static JSONArray all() throws Exception {
		return to("all", "");
	}

	private static JSONArray to(String type, String id) throws Exception {
		// Each receiver list holds one object with ObjType and ObjID; all() passes an empty ObjID.
		return new JSONArray().put(new JSONObject().put("ObjType", type).put("ObjID", id));
	}

	/** Pulls the list down from its top far enough to refresh it. */
	private void pull(ListView lv) {
		// Selecting row 0 first puts the list at its top, as a pull needs. The drag then runs at x
		// 50 from y 5 down to 1200.
		lv.setSelection(0);
		idle();
		touch(lv, new float[] { 50, 50, 50, 50, 50, 50 }, new float[] { 5, 100, 200, 400, 800, 1200 });
		idle();
	}
}
