/*
 * Drives the announcement screens end to end against the stub server. Each test seeds
 * announcements through the server API, as another user's phone would, then logs in through the
 * real login screen and opens AnnounceActivity. It then checks the list adapter, the detail views,
 * toasts and the server's own answers. The helpers build on AppTestBase's call, waitFor and view,
 * so every check sees the app only after it has gone quiet. In the expected lists, a trailing star
 * marks an announcement the reader has not read.
 */
package com.bradatro.eforp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.eforp.models.Announce;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.views.activity.AnnounceActivity;
import com.bradatro.eforp.views.activity.AnnounceDetailActivity;
import com.bradatro.eforp.views.activity.AnnounceReleaseActivity;
import com.bradatro.eforp.views.activity.ChatImageViewPagerActivity;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.activity.TongXunLuActivity;
import com.xd.training.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Announcements (通知公告): list, read, publish, edit, delete. */
public class AnnounceTest extends AppTestBase {

	@Test
	public void listNewestFirstWithUnreadMarksByTypeAndTitleInPages() throws Exception {
		// Eleven notices of type 1 and then one of type 2. The last one published, 会议纪要, heads the
		// newest-first list, and it is the one the 公告 filter keeps later.
		for (int i = 1; i <= 11; i++)
			publish("通知" + i, "1", "");
		publish("会议纪要", "2", "");
		// The reader fetches the announcement with ID 11, and the expected list shows 通知11 as the
		// only row without a star.
		call("lisi", "getnotify", new JSONObject().put("ID", 11));
		open(login("lisi", "123456"));
		// The reader account gets no publish button; the administrator test below is the one that
		// clicks it.
		assertEquals(View.GONE, top().findViewById(R.id.btn_fabu).getVisibility());
		// The first page holds ten rows of the twelve. Because the order is newest first, 通知2 and
		// 通知1 are still on the next page.
		assertEquals("[会议纪要*, 通知11, 通知10*, 通知9*, 通知8*, 通知7*, 通知6*, 通知5*, 通知4*, 通知3*]", rows().toString());
		ListView lv = ((PullDownView) view("announce_list")).getListView();
		// getView builds row 1 afresh, so the check does not depend on which row views the list
		// has recycled.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.img_more).getVisibility());
		// The footer loads the next page, so 10 + 2 = 12 rows.
		click(top().findViewById(R.id.pulldown_footer_text));
		assertEquals(12, rows().size());

		click("text_type");
		click("公告");
		assertEquals("[会议纪要*]", rows().toString());
		click("text_type");
		click("全部");
		// Back to all types, then a title search. "通知1" matches 通知11, 通知10 and 通知1 in list order;
		// it matches neither 会议纪要 nor 通知2 to 通知9.
		type("edit_search", "通知1");
		click("img_search");
		assertEquals("[通知11, 通知10*, 通知1*]", rows().toString());
		// Published only on the server, so it shows only after the list is pulled down to refresh.
		publish("通知12", "1", "");
		lv.setSelection(0);
		// Selection 0 puts the list at its top, so that a downward drag from y 5 to 1200, with
		// points 20 ms apart, reads as a pull. The refreshed list keeps the search, so only 通知12
		// joins the three matches.
		touch(lv, new float[] { 50, 50, 50, 50, 50, 50 }, new float[] { 5, 100, 200, 400, 800, 1200 });
		idle();
		assertEquals("[通知12*, 通知11, 通知10*, 通知1*]", rows().toString());
	}

	@Test
	public void readingShowsTheAnnouncementAndMarksItRead() throws Exception {
		// The upload carries one image, so the detail grid has one picture. Content holds HTML
		// that the detail screen shows as plain text.
		FeedTest.upload("zhangsan", "editnotify", new JSONObject().put("Title", "放假通知").put("Content", "<b>国庆</b>放假七天")
				.put("Type", new JSONObject().put("ID", "1")).put("PubRange", 0), image);
		open(login("lisi", "123456"));
		assertEquals("[放假通知*]", rows().toString());
		click("放假通知");
		waitFor(AnnounceDetailActivity.class);
		assertEquals("放假通知", text("text_announce_title"));
		// The subtitle is the type name, the publish time and the author's name, joined by " | ".
		assertTrue(text("text_announce_sub_title").matches("通知 \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\| 张三"));
		assertEquals("国庆放假七天", text("text_announce_content"));
		assertEquals(View.GONE, top().findViewById(R.id.lay_operate).getVisibility());
		GridView grid = (GridView) view("grid_pic");
		// An item click on the first picture opens the pager. Its paths extra holds the server
		// address of the uploaded file.
		grid.performItemClick(null, 0, 0);
		ChatImageViewPagerActivity pager = waitFor(ChatImageViewPagerActivity.class);
		assertTrue(pager.getIntent().getStringArrayListExtra("paths").get(0).endsWith("/Mid/Api/files/1/a.png"));
		back();
		// The first back leaves the pager and the second leaves the detail screen. The list then
		// shows the row without a star, and the server agrees.
		back();
		assertEquals("[放假通知]", rows().toString());
		assertEquals(1, call("lisi", "getnotifylist", new JSONObject()).getJSONObject("businessdata").getJSONArray("Datas")
				.getJSONObject(0).getInt("IsRead"));
	}

	@Test
	public void administratorPublishesWithTypePictureAndRange() throws Exception {
		open(login("zhangsan", "123456"));
		click("btn_fabu");
		waitFor(AnnounceReleaseActivity.class);
		// Validation runs in order: title, then type, then content. Each publish click with the
		// next field missing gives that field's toast.
		click("btn_fabu");
		assertEquals("通知标题不能为空!", toast());
		type("edit_announce_title", "周会通知");
		click("btn_fabu");
		assertEquals("请选择通知类型!", toast());
		click("text_announce_type");
		click("公告");
		click("btn_fabu");
		assertEquals("通知内容不能为空!", toast());
		type("edit_content", "周五下午三点");
		// These taps ask for the camera, and AppTestBase answers with its image, so the grid then
		// holds one picture.
		click("layout_image");
		click("button_take");
		assertEquals(1, ((GridView) view("grid_pic")).getAdapter().getCount());
		// A partial range is chosen on the contacts screen. Picking 李四 and confirming returns to
		// the release screen, which shows @李四.
		click("layout_range_part");
		waitFor(TongXunLuActivity.class);
		click("李四");
		click("确定");
		waitFor(AnnounceReleaseActivity.class);
		assertEquals("@李四", text("text_aite"));
		click("btn_fabu");
		waitFor(AnnounceActivity.class);
		assertEquals("发布成功", toast());
		assertEquals("[周会通知]", rows().toString());

		// Seen from the reader's phone: the title, the type name, one image and the chosen user id
		// joined with "|".
		JSONObject seen = call("lisi", "getnotifylist", new JSONObject()).getJSONObject("businessdata").getJSONArray("Datas").getJSONObject(0);
		assertEquals("周会通知|公告|1|1005", seen.getString("Title") + "|" + seen.getJSONObject("Type").getString("Name") + "|"
				+ seen.getJSONArray("ImgFileList").length() + "|" + seen.getString("UserIds"));
		// An account outside the chosen range gets no announcements at all.
		assertEquals(0, call("xiaoshou", "getnotifylist", new JSONObject()).getJSONObject("businessdata").getJSONArray("Datas").length());
	}

	@Test
	public void authorEditsKeepingTheRangeAndDeletes() throws Exception {
		// Published for user id 1005 only. The edit screen shows that range as @李四.
		publish("值班安排", "1", "1005");
		MainActivity main = login("zhangsan", "123456");
		open(main);
		click("值班安排");
		waitFor(AnnounceDetailActivity.class);
		click("button_edit");
		waitFor(AnnounceReleaseActivity.class);
		// The release screen opens filled from the announcement, including the range type and the
		// chosen users.
		assertEquals("值班安排|通知|局部人员可浏览|@李四", text("edit_announce_title") + "|" + text("text_announce_type") + "|"
				+ text("text_range_type") + "|" + text("text_aite"));
		type("edit_announce_title", "值班安排(更新)");
		click("btn_fabu");
		waitFor(AnnounceActivity.class);
		assertEquals("[值班安排(更新)]", rows().toString());
		// Only the title was changed, and the server still holds the same UserIds.
		JSONArray seen = call("lisi", "getnotifylist", new JSONObject()).getJSONObject("businessdata").getJSONArray("Datas");
		assertEquals("值班安排(更新)|1005", seen.getJSONObject(0).getString("Title") + "|" + seen.getJSONObject(0).getString("UserIds"));

		click("值班安排(更新)");
		waitFor(AnnounceDetailActivity.class);
		click("button_delete");
		waitFor(AnnounceActivity.class);
		assertEquals("删除成功!", toast());
		// After deletion the list is empty. Back then leaves the list for the MainActivity the
		// login returned.
		assertEquals("[]", rows().toString());
		back();
		assertEquals(main, top());
	}

	// ---- helpers ----

	/** An announcement the administrator zhangsan publishes: for everyone, or only for the users (ids). */
	private static void publish(String title, String type, String userIds) throws Exception {
		// PubRange is 1 exactly when user ids are given; an empty userIds publishes to everyone.
		// Any Result other than 1 fails the test here.
		JSONObject r = call("zhangsan", "editnotify", new JSONObject().put("Title", title).put("Content", title + "的内容")
				.put("Type", new JSONObject().put("ID", type)).put("PubRange", userIds.length() > 0 ? 1 : 0).put("Userids", userIds));
		assertEquals(1, r.getJSONObject("businessdata").getInt("Result"));
	}

	/** Starts the announcement list, as the screens of its area start it. */
	private void open(MainActivity main) {
		// The start is only recorded on the context; AppTestBase's host step picks it up and
		// pushes the activity, and waitFor drives that step.
		main.startActivity(new Intent(main, AnnounceActivity.class));
		waitFor(AnnounceActivity.class);
	}

	/** The titles the list shows, "*" marking an unread one. */
	private List<String> rows() {
		// Only Announce items are listed, so any other item the adapter holds is skipped. An
		// IsRead of 0 adds the star.
		ListAdapter a = ((PullDownView) view("announce_list")).getListView().getAdapter();
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof Announce)
				l.add(((Announce) a.getItem(i)).getTitle() + (((Announce) a.getItem(i)).getIsRead() == 0 ? "*" : ""));
		return l;
	}

	private String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}
}
