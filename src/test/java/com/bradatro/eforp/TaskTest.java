/*
 * Checks the task features against the test server: the task list with sections, paging, refresh
 * and seen marks; the calendar view; creating, editing, rating, sharing, discussing and evaluating
 * a task; completed-task lists; turning a chat message into a task; and two older record screens.
 * Tasks are seeded directly through the server API with give and read back with works or call, so
 * the assertions compare what the screens list with server state. View helpers walk view trees,
 * map a date to its calendar grid cell, tap popup menu rows, fill date and time dialogs, and
 * simulate swipes and pulls as touch sequences. All dates are built relative to the current day.
 */
package com.bradatro.eforp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.location.LocationClient;
import com.bradatro.eforp.fragment.RenWuFragment;
import com.bradatro.eforp.fragment.RiLiFragment;
import com.bradatro.eforp.models.JiLuListBean;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.views.activity.ChatMessageActivity;
import com.bradatro.eforp.views.activity.FriendsCardActivity;
import com.bradatro.eforp.views.activity.JiaoLiuRecordDetailActivity;
import com.bradatro.eforp.views.activity.JiaoLiuRecordEditActivity;
import com.bradatro.eforp.views.activity.JiaoLiuRecordNewly1Activity;
import com.bradatro.eforp.views.activity.JiaoLiuRecordNewlyActivity;
import com.bradatro.eforp.views.activity.JiaoLiuRecordPeopleCommentActivity;
import com.bradatro.eforp.views.activity.JiaoLiuRecordSetActivity;
import com.bradatro.eforp.views.activity.JiaoLiuSendReportActivity;
import com.bradatro.eforp.views.activity.JiaoLiuShareActivity;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.activity.RenWuRecordCompleteActivity;
import com.bradatro.eforp.views.activity.TongXunLuActivity;
import com.lanlatia.addressbook.AddBookPo;
import com.teldanex.jiaoliu.GroupRenwuModel;
import com.xd.training.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The task list, calendar, editor, detail, completed tasks and the older record screens. */
public class TaskTest extends AppTestBase {

	@Test
	public void listShowsReceivedTasksBySectionPagesAndMarksThemSeen() throws Exception {
		// Seeds nine received tasks for today, one overdue, one for tomorrow and one that the
		// logged-in user assigns to user 1005.
		for (int i = 1; i <= 9; i++)
			give("lisi", "1004", "今天的任务" + i, day(0) + " 00:00:00", day(0) + " 23:59:59");
		give("lisi", "1004", "过期的任务", day(-2) + " 08:00:00", day(-1) + " 08:00:00");
		give("lisi", "1004", "明天的任务", day(1) + " 08:00:00", day(1) + " 09:00:00");
		give("zhangsan", "1005", "我分派的任务", day(0) + " 08:00:00", day(0) + " 23:59:59");
		MainActivity main = login("zhangsan", "123456");
		RenWuFragment list = fragment(main, RenWuFragment.class);
		// Unseen received tasks show the badge on the task tab.
		assertEquals(View.VISIBLE, MainActivity.badgeView[0].getVisibility());
		// The default segment lists only the task the user assigned.
		assertEquals("[我分派的任务]", rows(list, R.id.pullDownView).toString());

		// The received segment's first page holds 10 of the 11 tasks. The overdue task comes first
		// under its section, and tomorrow's task is not loaded yet.
		segment(list, 1);
		List<JiLuListBean> rows = beans(list, R.id.pullDownView);
		assertEquals(10, rows.size());
		assertEquals("过期的任务", rows.get(0).getWorkContent());
		assertEquals("过期", text(list, R.id.section));
		// Showing the list marks its tasks seen, so the badge hides and the server's new-task
		// count drops to 0.
		assertTrue(rows.get(1).isShow());
		assertEquals(View.GONE, MainActivity.badgeView[0].getVisibility());
		assertEquals(0, call("zhangsan", "newworkcount", new JSONObject()).getJSONObject("businessdata").getInt("Count"));

		ListView lv = ((PullDownView) list.getView().findViewById(R.id.pullDownView)).getListView();
		// Scrolling to the end brings the footer into view; tapping it loads the next page, which
		// holds tomorrow's task.
		lv.setSelection(lv.getCount() - 1);
		idle();
		click(list.getView().findViewById(R.id.pulldown_footer_text));
		rows = beans(list, R.id.pullDownView);
		assertEquals(11, rows.size());
		assertEquals("明天的任务", rows.get(10).getWorkContent());
		assertTrue(rows.get(10).isShow());

		// A new overdue task is added on the server. Pulling to refresh reloads only the first
		// page: it now contains the new task and is back to 10 rows.
		give("lisi", "1004", "新来的任务", day(-3) + " 08:00:00", day(-1) + " 09:00:00");
		lv.setSelection(0);
		idle();
		pull(lv);
		assertTrue(rows(list, R.id.pullDownView).contains("新来的任务"));
		assertEquals(10, rows(list, R.id.pullDownView).size());
	}

	@Test
	public void calendarStarsDaysWithTasksFlingsMonthsAndListsTheTappedDay() throws Exception {
		// The tenth of next month; Calendar.add rolls the year over in December.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		next.set(Calendar.DAY_OF_MONTH, 10);
		String tenth = new SimpleDateFormat("yyyy-MM-dd").format(next.getTime());
		give("lisi", "1004", "今天的任务", day(0) + " 00:00:00", day(0) + " 23:59:59");
		give("lisi", "1004", "下月的任务", tenth + " 09:00:00", tenth + " 18:00:00");
		RiLiFragment cal = calendar();
		GridView grid = (GridView) cal.getView().findViewById(R.id.calendar_gridview);
		// Today's cell shows its marker because a task covers today.
		assertEquals(View.VISIBLE, cell(grid, Calendar.getInstance()).findViewById(R.id.red).getVisibility());
		assertEquals("[今天的任务]", rows(cal, R.id.jiaoliu_list_listView).toString());

		// Four touch points moving left from x 300 to x 50 form a swipe that moves the calendar to
		// the next month.
		touch(grid, new float[] { 300, 250, 150, 50 }, new float[] { 100, 100, 100, 100 });
		idle();
		assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月",
				text(cal, R.id.Title_Text_content).trim());
		assertEquals("[下月的任务]", rows(cal, R.id.jiaoliu_list_listView).toString());
		assertEquals(View.VISIBLE, cell(grid, next).findViewById(R.id.red).getVisibility());
		next.set(Calendar.DAY_OF_MONTH, 11);
		// The 11th has no task, so its marker is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, cell(grid, next).findViewById(R.id.red).getVisibility());
		// Tapping a day lists that day's tasks: none on the 11th, the seeded one on the 10th.
		tap(grid, next);
		assertEquals("[]", rows(cal, R.id.jiaoliu_list_listView).toString());
		next.set(Calendar.DAY_OF_MONTH, 10);
		tap(grid, next);
		assertEquals("[下月的任务]", rows(cal, R.id.jiaoliu_list_listView).toString());
		assertEquals(Utils.StringData(tenth), text(cal, R.id.today));

		// Choosing the list view from the title menu removes the calendar fragment.
		click(cal.getView().findViewById(R.id.Title_Image_right));
		menu("切换到列表视图");
		assertFalse(cal.isAdded());
	}

	@Test
	public void newTaskNeedsTextAndPeopleTakesSettingsAndReachesTheAssignee() throws Exception {
		MainActivity main = login("zhangsan", "123456");
		click(fragment(main, RenWuFragment.class).getView().findViewById(R.id.bottomadd));
		waitFor(JiaoLiuRecordEditActivity.class);
		// Submitting is refused first for empty text, then for having no assignee, and nothing
		// reaches the server yet.
		click("jiaoliu_right");
		assertEquals("任务不能为空", toast());
		type("jrd_inputEdit", "准备季度报告");
		click("jiaoliu_right");
		assertEquals("您还没有将此任务分派给任何人！", toast());
		assertEquals(0, works("lisi", 2).length());
		// This box sets the task as important, which the server later reports as IsImportant
		// "True".
		click("hexin_box");

		click("jrd_edit_layout");
		waitFor(TongXunLuActivity.class);
		click("李四");
		click("Title_Button_right");
		waitFor(JiaoLiuRecordEditActivity.class);

		click("jrd_delete_layout");
		waitFor(JiaoLiuRecordSetActivity.class);
		// An end time before the start is refused. The valid end is set before the start in the
		// steps below.
		pick("jrs_end_time", day(-1), 9);
		assertEquals("结束时间不能小于开始时间", toast());
		pick("jrs_end_time", day(2), 17);
		pick("jrs_start_time", day(2), 9);
		// Sets a 30-minute reminder, a workload of 8, difficulty 4 and no evaluation; the server
		// fields checked below match these values.
		click("jrs_warn_layout");
		click("30分钟");
		type("workTime", "8");
		click("difficultGrade_layout");
		click("困难(4分)");
		click("jrs_comment_radiono");
		// The first click saves the settings and returns to the editor; the second submits the
		// task.
		click("jiaoliu_right");
		waitFor(JiaoLiuRecordEditActivity.class);
		click("jiaoliu_right");
		assertEquals("任务提交成功", toast());
		assertTrue(top() instanceof MainActivity);

		JSONArray got = works("lisi", 2);
		assertEquals(1, got.length());
		JSONObject w = got.getJSONObject(0);
		assertEquals("准备季度报告", w.getString("WorkContent"));
		assertEquals("True", w.getString("IsImportant"));
		assertEquals(day(2) + " 09:00:00", w.getString("StartDate"));
		assertEquals(day(2) + " 17:00:00", w.getString("EndDate"));
		assertEquals(1, w.getInt("IsRemind"));
		assertEquals(30, w.getInt("RemindMode"));
		assertEquals(8, w.getInt("Workload"));
		assertEquals(4, w.getInt("Degree"));
		assertEquals(0, w.getInt("IsComment"));
		assertEquals("张三", w.getJSONObject("CreateUser").getString("Name"));
	}

	@Test
	public void detailEditsRatesSharesDiscussesWithPhotoAndEvaluates() throws Exception {
		give("zhangsan", "1005", "写周报", day(0) + " 00:00:00", day(0) + " 23:59:59");
		MainActivity main = login("zhangsan", "123456");
		click(view("写周报"));
		waitFor(JiaoLiuRecordDetailActivity.class);
		assertEquals("写周报", ((TextView) view("jrd_title")).getText().toString());
		// The detail lists the assignee with the not-viewed status.
		assertTrue(find("李四") != null && find("未查看") != null);

		click("jrd_edit_layout");
		waitFor(JiaoLiuRecordEditActivity.class);
		assertEquals("写周报", ((TextView) view("jrd_inputEdit")).getText().toString());
		// The edit changes the text and sets the important box, so the detail shows the new title
		// and the important marker.
		type("jrd_inputEdit", "写周报并发给王总");
		click("hexin_box");
		click("jiaoliu_right");
		waitFor(JiaoLiuRecordDetailActivity.class);
		assertEquals("写周报并发给王总", ((TextView) view("jrd_title")).getText().toString());
		assertTrue(view("jlx_Isimportant").isShown());

		click("jrd_commentPeople_layout");
		waitFor(JiaoLiuRecordPeopleCommentActivity.class);
		// Rating four with a comment shows them together as one line in the detail.
		click("jrpci_four");
		type("jrpci_inputEdit", "按时完成");
		click("jiaoliu_right");
		assertEquals("评价成功", toast());
		waitFor(JiaoLiuRecordDetailActivity.class);
		assertTrue(find("4分  按时完成") != null);

		click("share_layout");
		waitFor(JiaoLiuShareActivity.class);
		click("王五");
		click("jiaoliu_right");
		waitFor(JiaoLiuRecordDetailActivity.class);
		assertTrue(find("王五") != null);

		// The report screen reads the fix while it opens. The finally block clears the property
		// even if opening fails, so later tests do not inherit it.
		System.setProperty(LocationClient.FIX_PROPERTY, "30.55|114.31|161|武汉市洪山区");
		try {
			click("jrd_add");
			waitFor(JiaoLiuSendReportActivity.class);
		} finally {
			System.clearProperty(LocationClient.FIX_PROPERTY);
		}
		assertEquals("武汉市洪山区", ((TextView) view("jsr_address")).getText().toString());
		type("jsr_inputEdit", "初稿已完成");
		click("CheckImage_layout");
		click("cif_take_photo");
		idleFor(500);
		// Taking one photo adds exactly one item to the attachment grid.
		assertEquals(1, ((GridView) view("jsr_check_gird")).getAdapter().getCount());
		click("jiaoliu_right");
		assertEquals("发送成功", toast());
		waitFor(JiaoLiuRecordDetailActivity.class);
		ListView talks = ((PullDownView) view("jrd_detaillist")).getListView();
		// Scrolling to the end makes the newly sent comment row be laid out so find can see it.
		talks.setSelection(talks.getCount() - 1);
		idle();
		assertTrue(find("初稿已完成  进度0%") != null && find("武汉市洪山区") != null);
		// The server-side comment carries one image, and the server holds a non-empty file for it.
		JSONObject talk = call("zhangsan", "getwork", new JSONObject().put("ID", 1)).getJSONObject("businessdata")
				.getJSONArray("Comments").getJSONObject(0);
		assertEquals(1, talk.getJSONArray("ImgFileList").length());
		assertTrue(server.file(talk.getJSONArray("ImgFileList").getJSONObject(0).getString("FileUrl")).length > 0);

		// Evaluating completes the task: the progress text ends with the completed word and the
		// discussion layout disappears.
		click("jrd_comment_layout");
		waitFor(JiaoLiuSendReportActivity.class);
		assertEquals("评价", ((TextView) view("jiaoliu_title")).getText().toString());
		type("jsr_inputEdit", "完成得好");
		click("jiaoliu_right");
		waitFor(JiaoLiuRecordDetailActivity.class);
		assertTrue(((TextView) view("record_share_prograss")).getText().toString().endsWith("已完成"));
		assertTrue(find("jrd_talk_layout") == null);
	}

	@Test
	public void completedTasksListMineAndASubordinatesFromTheirCard() throws Exception {
		// Two tasks are completed by a comment from their assigner; the third stays open.
		int mine = give("zhangsan", "1005", "已完成的分派", day(-1) + " 09:00:00", day(-1) + " 18:00:00");
		int theirs = give("lisi", "1006", "李四完成的任务", day(0) + " 09:00:00", day(0) + " 18:00:00");
		give("zhangsan", "1005", "还在做的任务", day(0) + " 09:00:00", day(0) + " 18:00:00");
		call("zhangsan", "addcomment", new JSONObject().put("ID", String.valueOf(mine)).put("Comment", "好"));
		call("lisi", "addcomment", new JSONObject().put("ID", String.valueOf(theirs)).put("Comment", "好"));
		MainActivity main = login("zhangsan", "123456");
		click(fragment(main, RenWuFragment.class).getView().findViewById(R.id.Title_Image_right));
		menu("查看已完成任务");
		waitFor(RenWuRecordCompleteActivity.class);
		// The user's own completed list holds only the task they assigned, not user 1005's own
		// task.
		assertEquals("[已完成的分派]", rows((PullDownView) view("jrdn_detaillist")).toString());
		back();

		// Opening user 1005's card and its recent work lists both completed tasks linked to that
		// user.
		main.startActivity(new Intent(main, FriendsCardActivity.class).putExtra("addBook",
				EforpApplication.dbManager.getAddBookPo("1005")));
		waitFor(FriendsCardActivity.class);
		click("zuijingongzuo");
		waitFor(RenWuRecordCompleteActivity.class);
		assertEquals("[已完成的分派, 李四完成的任务]", rows((PullDownView) view("jrdn_detaillist")).toString());
	}

	@Test
	public void chatMessageBecomesATaskOfToday() throws Exception {
		MainActivity main = login("zhangsan", "123456");
		AddBookPo lisi = EforpApplication.dbManager.getAddBookPo("1005");
		lisi.setDeptid("0");
		main.startActivity(new Intent(main, ChatMessageActivity.class).putExtra("addBook", lisi));
		waitFor(ChatMessageActivity.class);
		type("cm_inputEdit", "明天交报告");
		click("cm_send");
		ListView list = (ListView) top().findViewById(R.id.cm_listView);
		// Long-presses the bubble of the last list row, which is the message just sent, to open
		// its action menu.
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.right_message_layout_messagecontainer).performLongClick();
		idle();
		click("加入任务");
		waitFor(JiaoLiuRecordEditActivity.class);
		assertEquals("明天交报告", ((TextView) view("jrd_inputEdit")).getText().toString());
		click("jrd_edit_layout");
		waitFor(TongXunLuActivity.class);
		click("李四");
		click("Title_Button_right");
		waitFor(JiaoLiuRecordEditActivity.class);
		click("jiaoliu_right");
		assertEquals("任务提交成功", toast());
		JSONObject w = works("lisi", 2).getJSONObject(0);
		assertEquals("明天交报告", w.getString("WorkContent"));
		// A task made from a chat message starts today.
		assertTrue(w.getString("StartDate").startsWith(day(0)));
	}

	@Test
	public void olderRecordScreensListTheirRecords() throws Exception {
		give("zhangsan", "1005", "今天分派的", day(0) + " 00:00:00", day(0) + " 23:59:59");
		give("zhangsan", "1005", "明天分派的", day(1) + " 09:00:00", day(1) + " 18:00:00");
		give("lisi", "1004", "今天收到的", day(0) + " 00:00:00", day(0) + " 23:59:59");
		MainActivity main = login("zhangsan", "123456");
		main.startActivity(new Intent(main, JiaoLiuRecordNewly1Activity.class));
		waitFor(JiaoLiuRecordNewly1Activity.class);
		// The grouped screen lists only assigned tasks, grouped by day: today first, then
		// tomorrow.
		ExpandableListAdapter groups = ((ExpandableListView) view("Expandablelist")).getExpandableListAdapter();
		assertEquals(2, groups.getGroupCount());
		assertEquals("今天", ((GroupRenwuModel) groups.getGroup(0)).getSectionName());
		assertEquals("今天分派的", ((JiLuListBean) groups.getChild(0, 0)).getWorkContent());
		assertEquals("明天分派的", ((JiLuListBean) groups.getChild(1, 0)).getWorkContent());
		back();

		main.startActivity(new Intent(main, JiaoLiuRecordNewlyActivity.class));
		waitFor(JiaoLiuRecordNewlyActivity.class);
		// The plain screen first lists today's assigned tasks; jrd_delete_layout switches it to
		// today's received tasks.
		assertEquals("[今天分派的]", rows((PullDownView) view("jrdn_detaillist")).toString());
		click("jrd_delete_layout");
		assertEquals("[今天收到的]", rows((PullDownView) view("jrdn_detaillist")).toString());
	}

	@Test
	public void settingsOfATaskAddedOnACalendarDayStartThatDay() throws Exception {
		RiLiFragment cal = calendar();
		// The same leftward swipe as in the calendar test moves to next month. A task added from
		// there starts on the first of that month.
		touch(cal.getView().findViewById(R.id.calendar_gridview), new float[] { 300, 250, 150, 50 }, new float[] { 100,
				100, 100, 100 });
		idle();
		click(cal.getView().findViewById(R.id.bottomadd));
		waitFor(JiaoLiuRecordEditActivity.class);
		click("jrd_delete_layout");
		waitFor(JiaoLiuRecordSetActivity.class);
		Calendar first = Calendar.getInstance();
		first.add(Calendar.MONTH, 1);
		first.set(Calendar.DAY_OF_MONTH, 1);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(first.getTime());
		assertTrue(((TextView) view("jrs_start_time")).getText().toString().startsWith(day + " "));
	}

	// ---- helpers ----

	/** Taps a row of the popup menu shown last (ShowView keeps one popup from the first activity that showed it). */
	private void menu(String row) {
		// Only rows currently laid out in the popup's list are searched. Each row is matched on
		// its first TextView, and the test fails when no row matches.
		ListView rows = find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (find(rows.getChildAt(i), TextView.class).getText().toString().equals(row)) {
				click(rows.getChildAt(i));
				return;
			}
		throw new AssertionError("no menu row " + row);
	}

	/** The open tasks of a user's list: sharetype 1 assigned by them, 2 received. */
	private JSONArray works(String account, int sharetype) throws Exception {
		// Asks for page 1 of up to 50 tasks in states 0 and 2 and returns the Datas array.
		return call(account, "getworklist1", new JSONObject().put("sharetype", sharetype).put("State", "0,2")
				.put("pageindex", 1).put("pagesize", 50)).getJSONObject("businessdata").getJSONArray("Datas");
	}

	/** Picks a day and an hour in the date and time dialog that the view opens. */
	private void pick(String view, String day, int hour) throws Exception {
		// Clicking the view opens the dialog, which is taken as the latest dialog shown.
		click(view);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(day));
		// Calendar months are zero-based, as DatePicker.updateDate expects. The minute is set to
		// 0, so an hour of 9 gives 09:00:00.
		find(d.getWindow().getDecorView(), DatePicker.class).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		TimePicker t = find(d.getWindow().getDecorView(), TimePicker.class);
		t.setCurrentHour(hour);
		t.setCurrentMinute(0);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static <T extends View> T find(View v, Class<T> cls) {
		// Depth-first search that checks the view itself before its children; returns null when
		// nothing in the tree matches.
		if (cls.isInstance(v))
			return cls.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), cls);
			if (t != null)
				return t;
		}
		return null;
	}

	/** The grid cell of a day of the month the calendar shows (Sunday first). */
	private static View cell(GridView grid, Calendar day) {
		// Converts the day's grid position to a child index, so the cell must be on screen.
		return grid.getChildAt(position(day) - grid.getFirstVisiblePosition());
	}

	private static int position(Calendar day) {
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// The number of blank cells before day 1 is its weekday minus one (Sunday has value 1).
		// Example: a month starting on Tuesday (3) puts the 10th at 3 - 1 + 10 - 1 = 11.
		return first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
	}

	private void tap(GridView grid, Calendar day) {
		// The grid position is passed as both the position and the id of the click.
		grid.performItemClick(cell(grid, day), position(day), position(day));
		idle();
	}

	/** A task the user (account) assigns to the users (ids); answers its id. */
	private int give(String account, String userIds, String content, String start, String end) throws Exception {
		// Seeds a task through the server API as not important and returns the server's task id.
		return call(account, "editwork", new JSONObject().put("WorkContent", content).put("userIds", userIds)
				.put("IsImportant", "False").put("StartDate", start).put("EndDate", end)).getJSONObject("businessdata")
				.getInt("ID");
	}

	/**
	 * Calendar.add carries day offsets across month and year ends before formatting as yyyy-MM-dd.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Logs zhangsan in and switches the task tab to the calendar view. */
	private RiLiFragment calendar() {
		MainActivity main = login("zhangsan", "123456");
		click(fragment(main, RenWuFragment.class).getView().findViewById(R.id.Title_Image_right));
		menu("切换到日历视图");
		// Gives the switch time to finish before the fragment is looked up.
		runFor(700);
		idle();
		return fragment(main, RiLiFragment.class);
	}

	private static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
		// Returns the first fragment of the given type and fails the test if there is none.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				return cls.cast(f);
		throw new AssertionError("no " + cls.getSimpleName());
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** The tasks a PullDownView of the fragment lists. */
	private static List<JiLuListBean> beans(Fragment f, int pullDownView) {
		return beans((PullDownView) f.getView().findViewById(pullDownView));
	}

	/**
	 * Keeps only adapter items that are tasks and skips any other item types.
	 */
	private static List<JiLuListBean> beans(PullDownView list) {
		ListAdapter a = list.getListView().getAdapter();
		List<JiLuListBean> l = new ArrayList<JiLuListBean>();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof JiLuListBean)
				l.add((JiLuListBean) a.getItem(i));
		return l;
	}

	private static List<String> rows(Fragment f, int pullDownView) {
		return rows((PullDownView) f.getView().findViewById(pullDownView));
	}

	/**
	 * Reduces each listed task to its content text, which the tests compare as strings.
	 */
	private static List<String> rows(PullDownView list) {
		List<String> l = new ArrayList<String>();
		for (JiLuListBean b : beans(list))
			l.add(b.getWorkContent());
		return l;
	}

	/** A tap on a segment of the fragment's SegmentControl. */
	private void segment(Fragment f, int index) {
		View s = f.getView().findViewById(R.id.segment_control);
		// The centre of the segment, assuming two equal halves. Example: width 400 and index 1
		// give x = 400 × 1.5 / 2 = 300.
		float x = s.getWidth() * (index + 0.5f) / 2;
		// A down event and an up event at the same point count as a tap.
		touch(s, new float[] { x, x }, new float[] { 5, 5 });
		idle();
	}

	/** Pulls the list down from its top far enough to refresh it. */
	private void pull(ListView lv) {
		// Moves from y 5 down to y 900 at a fixed x in growing steps. The last point is repeated
		// so the gesture ends at rest past the refresh distance.
		touch(lv, new float[] { 50, 50, 50, 50, 50, 50, 50 }, new float[] { 5, 40, 100, 300, 600, 900, 900 });
		idle();
	}
}
