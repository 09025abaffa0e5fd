/*
 * Robolectric tests that drive the apps tab, the question-and-answer screens, the documents list,
 * the statistics charts and the web screens. Each test first seeds the test server through call
 * with an account and a function name, then opens screens, taps views by id or text, and checks
 * list adapters, view visibility, toasts and the server's stored data. ask, asks, answer and count
 * wrap those server calls. open starts a screen from whatever activity is on top. list, items,
 * titles, answers and names read the adapters behind the PullDownView lists. row, more and pull
 * scroll those lists or touch them, and field reads private state by reflection.
 */
package com.bradatro.eforp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.eforp.models.StatisticsBean;
import com.bradatro.eforp.models.WenDaListMel;
import com.bradatro.eforp.models.WenDadetailMel;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.views.activity.AttachmentActivity;
import com.bradatro.eforp.views.activity.DynamicActivity;
import com.bradatro.eforp.views.activity.LianJieActivity;
import com.bradatro.eforp.views.activity.LoginActivity;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.activity.StatisticsMonthActivity;
import com.bradatro.eforp.views.activity.StatisticsNowActivity;
import com.bradatro.eforp.views.activity.TongXunLuActivity;
import com.bradatro.eforp.views.activity.WebViewActivity;
import com.bradatro.eforp.views.activity.WenDaCenterActivity;
import com.bradatro.eforp.views.activity.WenDaDetailActivity;
import com.bradatro.eforp.views.activity.WenDaTiwenActivity;
import com.bradatro.eforp.views.activity.WenDahuiFuActivity;
import com.bradatro.eforp.views.activity.YYZNActivity;
import com.teldanex.attachment.AttachmentPo;
import com.xd.training.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xclcharts.chart.LineChart;

/** The apps tab, Q&A, documents, statistics and web pages. */
public class AppsTest extends AppTestBase {

	@Test
	public void appsTabRowsOpenTheirScreensAndBadgesClearWhenSeen() throws Exception {
		// lisi asks a question naming 1004 as answerer, so zhangsan has a new question when he
		// logs in and the question badge shows.
		ask("lisi", 1, "周报怎么写？", "1004", 0);
		MainActivity main = login("zhangsan", "123456");
		// The pager's third page holds the table rows and the two warn badges checked below.
		MainActivity.mPager.setCurrentItem(2);
		idle();
		assertEquals(View.VISIBLE, view("More_warn").getVisibility());
		assertEquals(View.VISIBLE, view("More_ZhiShiwarn").getVisibility());

		// Opening the documents screen resets zhangsan's newdoccount on the server to 0, and the
		// badge is gone once the main screen is back in front.
		click("tableRow4");
		waitFor(AttachmentActivity.class);
		assertEquals(0, count("zhangsan", "newdoccount"));
		back();
		waitFor(MainActivity.class);
		assertEquals(View.GONE, main.findViewById(R.id.More_warn).getVisibility());

		click("tableRow3");
		waitFor(WenDaCenterActivity.class);
		back();
		waitFor(MainActivity.class);
		// After a visit to the question center its badge hides, yet the server still counts the
		// one question, so the visit changes only what the screen shows.
		assertEquals(View.GONE, main.findViewById(R.id.More_ZhiShiwarn).getVisibility());
		assertEquals(1, count("zhangsan", "newquestioncount"));
	}

	@Test
	public void questionListIsNewestFirstFiltersSearchesAndKeepsTheKeywordWhenPaging() throws Exception {
		// Eleven public questions of type 3 fill more than one page of ten, so the newest one,
		// number 11, heads the first page.
		for (int i = 1; i <= 11; i++)
			ask("lisi", 3, "请假问题" + i, "", 1);
		WenDaCenterActivity center = open(WenDaCenterActivity.class, new Intent());
		List<String> titles = titles(center);
		assertEquals(10, titles.size());
		assertEquals("请假问题11", titles.get(0));
		// The second page brings the count to 20. Indices 0 to 10 are the eleven new questions, so
		// index 11 is the newest question already in the server's data.
		more(center, R.id.wenda_detaillist);
		assertEquals(20, titles(center).size());
		assertEquals("内网账号怎么开通？", titles(center).get(11));

		click("wendalist_type");
		click("技术问题");
		// Picking a type replaces the list with only that type's four questions.
		assertEquals("[内网账号怎么开通？, 会议室投影怎么用？, 邮箱密码忘了怎么办？, 打印机连不上怎么办？]", titles(center).toString());

		click("wendalist_type");
		click("全部");
		// The keyword search returns a full first page of 10. Loading more adds only the eleventh
		// match, 请假问题1, which shows the keyword is kept when paging.
		type("wendalist_inputEdit", "请假");
		click("wendalist_search");
		assertEquals(10, titles(center).size());
		more(center, R.id.wenda_detaillist);
		assertEquals("请假问题1", titles(center).get(10));
		assertEquals(11, titles(center).size());
		// A pull-to-refresh reloads the first page and still holds only matches for the keyword.
		pull(list(center, R.id.wenda_detaillist));
		titles = titles(center);
		assertEquals(10, titles.size());
		for (String t : titles)
			assertTrue(t, t.startsWith("请假问题"));
	}

	@Test
	public void askingAQuestionListsItAndBadgesTheChosenAnswerers() throws Exception {
		WenDaCenterActivity center = open(WenDaCenterActivity.class, new Intent());
		click("jiaoliu_right");
		waitFor(WenDaTiwenActivity.class);
		// Submitting with empty content shows a toast and leaves the ask screen on top.
		click("jiaoliu_right");
		assertEquals("内容不能为空", toast());
		assertTrue(top() instanceof WenDaTiwenActivity);

		type("tiwen_content", "新员工培训在哪里报名？");
		click("wendatiwen_type");
		click("人事行政");
		// A single tap on ispublic is what makes the stored IsPublic "0", as the server check
		// below shows.
		click("ispublic");
		click("wendatiwen_check");
		waitFor(TongXunLuActivity.class);
		// Picking 李四 in the contacts screen fills the answerer line with "@李四:".
		click("李四");
		click("确定");
		waitFor(WenDaTiwenActivity.class);
		assertEquals("@李四:", ((TextView) view("wendatiwen_check_user_answer")).getText().toString());
		click("jiaoliu_right");
		waitFor(WenDaCenterActivity.class);
		assertEquals("新员工培训在哪里报名？", titles(center).get(0));

		// The server lists the new question first for lisi, counts it in his newquestioncount and
		// returns nothing for wangwu, who was not chosen.
		JSONObject q = asks("lisi", 3, "").getJSONObject(0);
		assertEquals("新员工培训在哪里报名？", q.getString("Title"));
		assertEquals("0", q.getString("IsPublic"));
		assertEquals("0", q.getString("IsAnswer"));
		assertEquals(1, count("lisi", "newquestioncount"));
		assertEquals(0, asks("wangwu", 3, "新员工").length());
	}

	@Test
	public void questionDetailShowsAllAnswersTakesOneAndItsCreatorAdopts() throws Exception {
		// The question names answerer 1005, so its title in the list and in the detail text gets
		// the "@李四: " prefix.
		String qid = ask("zhangsan", 2, "服务器怎么重启？", "1005", 1);
		answer("lisi", qid, "先停服务再重启");
		answer("wangwu", qid, "找运维");
		WenDaCenterActivity center = open(WenDaCenterActivity.class, new Intent());
		click("@李四: 服务器怎么重启？");
		WenDaDetailActivity detail = waitFor(WenDaDetailActivity.class);
		assertTrue(((TextView) detail.findViewById(R.id.expandable_text)).getText().toString().startsWith("@李四: 服务器"));
		// The answers load only after the footer tap, in the order they were given.
		more(detail, R.id.wedaDetail_detaillist);
		assertEquals("[先停服务再重启, 找运维]", answers(detail).toString());

		// The creator's own comment is sent as a third answer, and an_num rises to 3.
		click("Dynic_Image_Zan");
		type("dongtai_inputEdit", "我自己试试");
		click("dongtai_sendComment");
		assertEquals("[先停服务再重启, 找运维, 我自己试试]", answers(detail).toString());
		assertEquals("3", ((TextView) detail.findViewById(R.id.an_num)).getText().toString());

		// As the creator, tapping an answer adopts it. Row 1 then reads 已采纳 and row 0 hides its
		// status.
		click("找运维");
		assertEquals("采纳成功", toast());
		assertEquals("已采纳", ((TextView) row(detail, R.id.wedaDetail_detaillist, 1).findViewById(R.id.status)).getText());
		assertEquals(View.GONE, row(detail, R.id.wedaDetail_detaillist, 0).findViewById(R.id.status).getVisibility());
		back();
		waitFor(WenDaCenterActivity.class);
		// Both the refreshed list and the server report the question as resolved.
		assertEquals("1", items(list(center, R.id.wenda_detaillist), WenDaListMel.class).get(0).getIsResolv());
		JSONObject q = call("zhangsan", "getask", new JSONObject().put("ID", qid).put("pageindex", 1).put("pagesize", 10));
		assertEquals("1", q.getJSONObject("businessdata").getString("IsResolv"));

		WenDaListMel mel = items(list(center, R.id.wenda_detaillist), WenDaListMel.class).get(0);
		// The reply screen takes the question id and the list model as extras and shows the
		// model's title. Its submit adds a fourth answer.
		open(WenDahuiFuActivity.class, new Intent().putExtra("qid", qid).putExtra("mel", mel));
		assertEquals("服务器怎么重启？", ((TextView) view("wenda_detail_content")).getText().toString());
		type("answer_content", "重启前先备份");
		click("jiaoliu_right");
		waitFor(WenDaCenterActivity.class);
		q = call("lisi", "getask", new JSONObject().put("ID", qid).put("pageindex", 1).put("pagesize", 10));
		assertEquals(4, q.getJSONObject("businessdata").getJSONArray("AnsColl").length());
	}

	@Test
	public void documentsListFilterSearchPageOpenAndShare() throws Exception {
		AttachmentActivity docs = open(AttachmentActivity.class, new Intent());
		// 年度计划 heads the first page. After one more page all 12 documents are listed and the
		// footer is removed because nothing is left to load.
		assertEquals("年度计划", names(docs).get(0));
		more(docs, R.id.orderlist);
		assertEquals(12, names(docs).size());
		assertEquals(0, list(docs, R.id.orderlist).getFooterViewsCount());

		click("doc_type");
		click("规章制度");
		assertEquals("[年度计划, 办公软件, 保密协议, 报销规定, 考勤制度, 员工手册]", names(docs).toString());
		// Searching for 产品 inside 规章制度 finds nothing and shows the empty text. The same keyword
		// under 产品资料 finds two.
		type("doc_inputEdit", "产品");
		click("doc_search");
		assertEquals("暂无文档", ((TextView) view("nodata_tv")).getText().toString());
		click("doc_type");
		click("产品资料");
		type("doc_inputEdit", "产品");
		click("doc_search");
		assertEquals("[产品价格表, 产品介绍]", names(docs).toString());

		// Tapping a document downloads it and sends an ACTION_VIEW intent that lands in outside.
		// The loop polls up to 100 times at 50 ms, about 5 s.
		click("产品介绍");
		for (int i = 0; i < 100 && outside.isEmpty(); i++)
			runFor(50);
		Intent view = outside.get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		File file = new File(view.getData().getPath());
		assertEquals("产品介绍.ppt", file.getName());
		// The downloaded bytes are expected to equal the file name, which proves the whole file
		// was written.
		assertEquals("产品介绍.ppt", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		// Row 0 is 产品价格表.xls here. Its download icon opens the share screen with that name, and
		// the documents screen finishes.
		click(row(docs, R.id.orderlist, 0).findViewById(R.id.Att_Image_Download));
		DynamicActivity share = waitFor(DynamicActivity.class);
		assertEquals("产品价格表.xls", share.getIntent().getStringExtra("fujianName"));
		assertTrue(docs.isFinishing());
		// Sending the share posts it to the feed, where the server's dynamic list then mentions
		// the file.
		click("Title_Button_right");
		String feed = call("zhangsan", "getdynlist", new JSONObject().put("pageindex", 1).put("pagesize", 10)).toString();
		assertTrue(feed, feed.contains("产品价格表"));
	}

	@Test
	public void statisticsChartTheMonthsStoredTasksAndMoveBetweenMonths() throws Exception {
		// Tasks run today from 00:00:00 to 23:59:59, so all three fall in the current month.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		for (int i = 1; i <= 3; i++)
			call("lisi", "editwork", new JSONObject().put("WorkContent", "统计任务" + i).put("userIds", "1004")
					.put("StartDate", today + " 00:00:00").put("EndDate", today + " 23:59:59"));
		// A comment at progress 100 on the task with ID 1 is what the charts count as one finished
		// task.
		call("zhangsan", "addcomment", new JSONObject().put("ID", 1).put("Type", "comment").put("Progress", "100").put("Comment", "完成"));
		// Week of the month, starting at 1. Day 1 to 7 gives 1, day 8 to 14 gives 2, and day 15
		// gives (15-1)/7+1 = 3.
		int week = (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1;

		StatisticsMonthActivity month = open(StatisticsMonthActivity.class, new Intent());
		Calendar c = Calendar.getInstance();
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(c.getTime()), ((TextView) view("Title_Text_content")).getText().toString());
		// s1 and s3 are private chart beans read by reflection.
		StatisticsBean tasks = (StatisticsBean) field(month, "s1"), rate = (StatisticsBean) field(month, "s3");
		assertEquals(3.0, tasks.getY1().get(week), 0);
		assertEquals(1.0, tasks.getY2().get(week), 0);
		// One of three done gives a rate of 33.3 %.
		assertEquals(33.3, rate.getY1().get(week), 0.01);

		// The previous month has no tasks, and every week from index 1 holds 0.00001.
		click("contextLeft");
		c.add(Calendar.MONTH, -1);
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(c.getTime()), ((TextView) view("Title_Text_content")).getText().toString());
		for (int i = 1; i < tasks.getY1().size(); i++)
			assertEquals(0.00001, tasks.getY1().get(i), 0);
		// Two steps forward from last month land one month past the current one.
		click("contextRight");
		click("contextRight");
		c.add(Calendar.MONTH, 2);
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(c.getTime()), ((TextView) view("Title_Text_content")).getText().toString());

		StatisticsNowActivity now = open(StatisticsNowActivity.class, new Intent());
		// The summary texts count this month's 3 tasks and the 1 done.
		assertEquals("本月共有3个任务，已完成1个", ((TextView) view("title1")).getText().toString());
		assertEquals("还有2个任务未完成", ((TextView) view("title2")).getText().toString());
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) view("pager");
		// The pager is moved to page 3 and back, and another screen is opened and closed, before
		// the first page's bean is read.
		pager.setCurrentItem(3, false);
		idle();
		pager.setCurrentItem(0, false);
		idle();
		open(LianJieActivity.class, new Intent().putExtra("url", "about:blank"));
		back();
		waitFor(StatisticsNowActivity.class);
		StatisticsBean first = ((List<StatisticsBean>) field(now, "list")).get(0);
		assertEquals(3.0, first.getY1().get(week), 0);
		// X has one entry more than Y1.
		assertEquals(first.getX().size() - 1, first.getY1().size());
		LineChart chart = first.getChartView().bindChart().get(0);
		// The first chart is bound with two lines.
		assertEquals(2, ((List<?>) field(chart, "lines")).size());
	}

	@Test
	public void webPagesShowTheirAddressCloseOnBackToNativeAndDownloadFiles() throws Exception {
		// From a cold launch the help link on the login screen opens the guide page at the API
		// server's help path.
		launch();
		waitFor(LoginActivity.class);
		click("使用帮助");
		YYZNActivity help = waitFor(YYZNActivity.class);
		assertEquals("应用指南", ((TextView) view("Title_Text_content")).getText().toString());
		assertEquals(com.bradatro.eforp.service.Config.URL_API_SERVER + "/Help/QuQi.htm", field(help, "URL"));
		back();
		waitFor(LoginActivity.class);

		// The link screen keeps the URL extra unchanged in its URL field.
		LianJieActivity link = open(LianJieActivity.class, new Intent().putExtra("url", "http://app.server.example/working/Help/QuQi.htm"));
		assertEquals("链接", ((TextView) view("Title_Text_content")).getText().toString());
		assertEquals("http://app.server.example/working/Help/QuQi.htm", field(link, "URL"));

		String file = server.store("plan.txt", "计划".getBytes("UTF-8"));
		WebViewActivity web = open(WebViewActivity.class, new Intent().putExtra("activity", "审批").putExtra("url", "http://app.server.example/working/Help/QuQi.htm"));
		assertEquals("审批", ((TextView) view("Title_Text_content")).getText().toString());
		WebView wv = (WebView) view("webView");
		// A link with a __type query is taken over (true) and downloaded to an ACTION_VIEW intent.
		// A plain page returns false and stays in the WebView. The backtonative address closes the
		// screen with RESULT_OK.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://app.server.example/working/" + file + "?__type=.txt"));
		for (int i = 0; i < 100 && outside.isEmpty(); i++)
			runFor(50);
		assertEquals("计划", new String(Files.readAllBytes(new File(outside.get(0).getData().getPath()).toPath()), "UTF-8"));
		assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://app.server.example/working/next.htm"));
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://app.server.example/backtonative"));
		assertTrue(web.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
	}

	// ---- helpers ----

	private int count(String account, String function) throws Exception {
		// Every counter function answers with businessdata.Count.
		return call(account, function, new JSONObject()).getJSONObject("businessdata").getInt("Count");
	}

	/** Asks a question as the user; answers its id. */
	private String ask(String account, int type, String title, String answerers, int isPublic) throws Exception {
		call(account, "addask", new JSONObject().put("TypeID", type).put("Title", title).put("AnswerUserID", answerers).put("IsPublic", isPublic));
		// The id comes from the first question of the asker's list filtered by type and title.
		// With duplicate titles this is the one the server lists first.
		return asks(account, type, title).getJSONObject(0).getString("QuestionID");
	}

	private JSONArray asks(String account, int type, String name) throws Exception {
		// Only the first page of up to 10 questions is returned.
		return call(account, "getasklist", new JSONObject().put("typeID", type).put("name", name).put("pageindex", 1).put("pagesize", 10))
				.getJSONObject("businessdata").getJSONArray("Datas");
	}

	private void answer(String account, String qid, String content) throws Exception {
		call(account, "addanswer", new JSONObject().put("QuestionID", qid).put("Content", content));
	}

	/** Logs in and opens the screen from the main screen with the intent's extras, as its callers do. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		// On the login screen the start comes from it without logging in. With nothing on top,
		// zhangsan logs in first. Otherwise the top screen starts the new one.
		Activity from = top() instanceof LoginActivity ? top() : top() == null ? login("zhangsan", "123456") : top();
		from.startActivity(intent.setClass(from, cls));
		return waitFor(cls);
	}

	private static ListView list(Activity a, int pullDownView) {
		// The ListView inside a PullDownView is what holds the adapter and the header and footer.
		return ((PullDownView) a.findViewById(pullDownView)).getListView();
	}

	private static <T> List<T> items(ListView lv, Class<T> cls) {
		ListAdapter a = lv.getAdapter();
		List<T> l = new ArrayList<T>();
		// Only items of the given class are kept, so rows of other types in the adapter are
		// skipped.
		for (int i = 0; i < a.getCount(); i++)
			if (cls.isInstance(a.getItem(i)))
				l.add(cls.cast(a.getItem(i)));
		return l;
	}

	private static List<String> titles(WenDaCenterActivity a) {
		List<String> l = new ArrayList<String>();
		for (WenDaListMel m : items(list(a, R.id.wenda_detaillist), WenDaListMel.class))
			l.add(m.getTitle());
		return l;
	}

	private static List<String> answers(WenDaDetailActivity a) {
		List<String> l = new ArrayList<String>();
		for (WenDadetailMel m : items(list(a, R.id.wedaDetail_detaillist), WenDadetailMel.class))
			l.add(m.getContent());
		return l;
	}

	private static List<String> names(AttachmentActivity a) {
		List<String> l = new ArrayList<String>();
		for (AttachmentPo d : items(list(a, R.id.orderlist), AttachmentPo.class))
			l.add(d.getDocName());
		return l;
	}

	/** The laid-out row of the list's item at index (after the pull header). */
	private View row(Activity a, int pullDownView, int index) {
		// List position 0 is the pull header, so item index maps to position index+1. Selecting it
		// lays the row out, and the child index is relative to the first visible position. For
		// example, index 1 is position 2, and if position 2 is first visible the result is child
		// 0.
		ListView lv = list(a, pullDownView);
		lv.setSelection(index + 1);
		idle();
		return lv.getChildAt(index + 1 - lv.getFirstVisiblePosition());
	}

	/** A tap on the list's "load more" footer. */
	private void more(Activity a, int pullDownView) {
		ListView lv = list(a, pullDownView);
		// The footer must exist, and selecting the last position lays it out so it can be tapped.
		assertNotNull(lv.findViewById(R.id.pulldown_footer_text));
		lv.setSelection(lv.getCount() - 1);
		idle();
		click(lv.findViewById(R.id.pulldown_footer_text));
	}

	/** Pulls the list down past its header and lets go. */
	private void pull(ListView lv) {
		lv.setSelection(0);
		idle();
		long t = SystemClock.uptimeMillis();
		// A touch at x 50 goes down at y 5, moves to 200 and 600, and lifts at 900, one event
		// every 20 ms.
		float[] ys = { 5, 200, 600, 900 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + 20 * i, action, 50, ys[i], 0);
			lv.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	/** A field of the object, declared in its class or a superclass. */
	private static Object field(Object o, String name) throws Exception {
		// The walk goes up the superclasses until the field is found. At a class with no
		// superclass the NoSuchFieldException is rethrown.
		for (Class<?> c = o.getClass();; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null)
					throw e;
			}
	}
}
