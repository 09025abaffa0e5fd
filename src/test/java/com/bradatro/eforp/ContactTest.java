/*
 * Exercises the address book, contact card, department and group lists, and user pickers through
 * their screens, with account zhangsan (id 1004) logged in by open before each screen starts. Each
 * test reads rows back with column or names. It also checks the stub server's data, and the local
 * database through stored, so each tap is shown to reach both. Screens are started for a result so
 * that a picker's result code and intent can be read through shadowOf.
 */
package com.bradatro.eforp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.eforp.models.User;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.views.activity.ChatMessageActivity;
import com.bradatro.eforp.views.activity.FriendsCardActivity;
import com.bradatro.eforp.views.activity.MyDepartmentActivity;
import com.bradatro.eforp.views.activity.MyDynameicActivity;
import com.bradatro.eforp.views.activity.MyTxlActivity;
import com.bradatro.eforp.views.activity.PopActivity;
import com.bradatro.eforp.views.activity.RenWuRecordCompleteActivity;
import com.bradatro.eforp.views.activity.SelectFriendsActivtiy;
import com.bradatro.eforp.views.activity.TongXunLuActivity;
import com.bradatro.eforp.views.activity.TxlUpGroupName;
import com.bradatro.eforp.views.activity.UserListActivity;
import com.lanlatia.addressbook.AddBookPo;
import com.xd.training.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class ContactTest extends AppTestBase {
	/** 张三 (1004, admin, superior of 李四 and 王五) logs in; then the screen cls starts with the extras. */
	private <T extends Activity> T open(Class<T> cls, Object... extras) {
		// Logging in on every call gives each test a fresh session before the requested screen is
		// pushed on top of the current activity.
		login("zhangsan", "123456");
		Intent in = new Intent(top(), cls);
		// Extras are read as key, value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException on the last key. A value that is neither String nor
		// Integer must be Serializable, or the cast fails.
		for (int i = 0; i < extras.length; i += 2)
			if (extras[i + 1] instanceof String)
				in.putExtra((String) extras[i], (String) extras[i + 1]);
			else if (extras[i + 1] instanceof Integer)
				in.putExtra((String) extras[i], (Integer) extras[i + 1]);
			else
				in.putExtra((String) extras[i], (java.io.Serializable) extras[i + 1]);
		// Request code 1 makes the started screen's setResult visible through its shadow, as
		// pickersReturnOrForward checks with the code 1005 passed in as TAG.
		top().startActivityForResult(in, 1);
		return waitFor(cls);
	}

	/** The texts of the views with this id in the list's rows, top first. */
	private String column(ListView list, int id) {
		StringBuilder b = new StringBuilder();
		// Only rows currently laid out as children are read, so rows scrolled off screen are
		// missing. A row without the id, or with that view hidden, adds nothing.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(id);
			if (t != null && t.getVisibility() == View.VISIBLE)
				b.append(t.getText()).append(' ');
		}
		return b.toString().trim();
	}

	/** The address book's rows (name, and the sort letter where a new letter starts), top first. */
	private String names() {
		ListView list = ((PullDownView) view("TongXunLv_ListView")).getListView();
		StringBuilder b = new StringBuilder();
		String letter = "";
		// Starting at the header count skips the header views, because the adapter's positions
		// include them.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			AddBookPo p = (AddBookPo) list.getAdapter().getItem(i);
			// A letter is written only when it differs from the previous row's and is not the star
			// of the fixed entries. So two rows under L print as "L:first second", while the
			// starred rows get no prefix.
			if (!p.getSortLetters().equals(letter) && !p.getSortLetters().equals("☆"))
				b.append(p.getSortLetters()).append(':');
			letter = p.getSortLetters();
			b.append(p.getName()).append(' ');
		}
		return b.toString().trim();
	}

	/** A pull down on the list, past the header. */
	private void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		// There are 22 moves, with y from 60 to 900 in steps of 40, each stamped y ms after the
		// down; the up follows at 1000 ms. That drags 880 pixels from the down at y 20.
		for (int y = 60; y <= 900; y += 40)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
		idle();
	}

	private AddBookPo stored(String id) {
		// Reads the stored row for this contact as seen by owner 1004, so asserts on it check the
		// database rather than the screen.
		return EforpApplication.dbManager.getAddBookPoById(id, "1004");
	}

	@Test
	public void addressBookSortedSearchableRefreshed() throws Exception {
		open(MyTxlActivity.class);
		assertEquals("☆我的部门 ☆我的群组 L:李销售 李四 W:王总 王五 Z:赵内勤", names());
		ListView list = ((PullDownView) view("TongXunLv_ListView")).getListView();
		// One character narrows the list to names under W while the starred entries stay. The
		// filter is cleared before the refresh so that it cannot hide the new row.
		type("TongXunLu_Edit_Name", "王");
		assertEquals("☆我的部门 ☆我的群组 W:王总 王五", names());
		type("TongXunLu_Edit_Name", "");
		// A user 1007 in dept 102 is added only on the server, so only the pull can fetch it; it
		// then sorts under S, between L and W.
		server.data.users.add(new JSONObject().put("id", "1007").put("account", "sunqi").put("password", "1")
				.put("name", "孙七").put("deptid", "102").put("isadmin", "False").put("photourl", ""));
		pull(list);
		assertEquals("☆我的部门 ☆我的群组 L:李销售 李四 S:孙七 W:王总 王五 Z:赵内勤", names());
		click("我的部门");
		waitFor(MyDepartmentActivity.class);
		// The number in brackets is the member count. The same screen, reached through the groups
		// entry, lists the groups instead.
		assertEquals("总经办(1) 销售部(4) 内勤部(2)", column((ListView) view("MyDep_ListView"), R.id.Myde_Text_Name));
		back();
		click("我的群组");
		waitFor(MyDepartmentActivity.class);
		assertEquals("项目讨论组(3) 销售群(3)", column((ListView) view("MyDep_ListView"), R.id.Myde_Text_Name));
	}

	@Test
	public void contactCardMarksKeptOnServerAndInDatabase() throws Exception {
		open(MyTxlActivity.class);
		click("李四");
		FriendsCardActivity card = waitFor(FriendsCardActivity.class);
		assertEquals("账号：lisi", ((TextView) view("Friend_Text_Card")).getText().toString());
		assertEquals("内勤部", ((TextView) view("Friend_Text_BuMen")).getText().toString());
		assertEquals("张三", ((TextView) view("Friend_Text_ShangSi")).getText().toString());
		// Tapping the phone field sends an outside intent whose data is a tel: URI with the
		// contact's number.
		click("Friend_Text_Phone");
		assertEquals("tel:13800000005", outside.get(outside.size() - 1).getDataString());
		// Each action first needs a fresh PopActivity menu from the title's right image; the
		// chosen entry then changes both the server record and the stored row.
		click(card.findViewById(R.id.Title_Image_right));
		waitFor(PopActivity.class);
		click("标为常用联系人");
		assertEquals("[\"1005\"]", server.data.user("1004").getJSONArray("linkmen").toString());
		assertEquals("True", stored("1005").getIsmycommonlinkman());
		assertEquals("103", stored("1005").getDeptid());
		click(card.findViewById(R.id.Title_Image_right));
		waitFor(PopActivity.class);
		click("标为单位管理员");
		assertEquals("True", server.data.user("1005").getString("isadmin"));
		click(card.findViewById(R.id.Title_Image_right));
		waitFor(PopActivity.class);
		click("标为聊天免打扰");
		assertEquals("[\"1005\"]", server.data.user("1004").getJSONArray("avoid").toString());
		click(card.findViewById(R.id.Title_Image_right));
		waitFor(PopActivity.class);
		// After this step only the common-contact flag is back to False; admin and do-not-disturb
		// stay True, and deptid 103 and compid 1 survive every update.
		click("取消常用联系人");
		assertEquals("[]", server.data.user("1004").getJSONArray("linkmen").toString());
		AddBookPo lisi = stored("1005");
		assertEquals("False True True 103 1", lisi.getIsmycommonlinkman() + " " + lisi.getIsadmin() + " " + lisi.getIsmyavoid()
				+ " " + lisi.getDeptid() + " " + lisi.getCompid());
		click("goMyRizhi");
		assertEquals("1005", waitFor(MyDynameicActivity.class).getIntent().getStringExtra("userId"));
		back();
		click("zuijingongzuo");
		assertEquals("1005", waitFor(RenWuRecordCompleteActivity.class).getIntent().getStringExtra("Lookuserid"));
		back();
		click("Friend_Button_OK");
		// The chat intent carries the contact with deptid 0 while the stored row keeps 103. The
		// check after it shows that opening a chat does not write that copy back.
		AddBookPo to = (AddBookPo) waitFor(ChatMessageActivity.class).getIntent().getSerializableExtra("addBook");
		assertEquals("1005 0", to.getId() + " " + to.getDeptid());
		assertEquals("103", stored("1005").getDeptid());
	}

	@Test
	public void departmentsAndGroupsMenu() throws Exception {
		// The extra type qunzu makes MyDepartmentActivity list groups, each labelled with its
		// member count.
		open(MyDepartmentActivity.class, "type", "qunzu");
		ListView list = (ListView) view("MyDep_ListView");
		assertEquals("项目讨论组(3) 销售群(3)", column(list, R.id.Myde_Text_Name));
		// A tap on a group row opens a menu acting on that group. Its do-not-disturb entry adds
		// 201 to the user's avoid list and marks the stored group.
		click("项目讨论组(3)");
		click("查看成员");
		waitFor(SelectFriendsActivtiy.class);
		assertEquals("张三 李四 王总", column((ListView) view("MyDep_ListView"), R.id.title));
		back();
		click("项目讨论组(3)");
		click("标为聊天免打扰");
		assertEquals("[\"201\"]", server.data.user("1004").getJSONArray("avoid").toString());
		assertEquals("True", EforpApplication.dbManager.getGroupById("201", "1004").get("ismyavoid"));
		click("项目讨论组(3)");
		click("修改群名");
		waitFor(TxlUpGroupName.class);
		type("upgroupname_Edit_content", "周会");
		click("提交");
		waitFor(MyDepartmentActivity.class);
		list = (ListView) view("MyDep_ListView");
		assertEquals("周会(3) 销售群(3)", column(list, R.id.Myde_Text_Name));
		click("销售群(3)");
		// Leaving group 202 takes 1004 out of its members, leaving 1002 and 1006, and drops its
		// row from the list.
		click("退出群组");
		assertEquals(Arrays.asList("1002", "1006"), server.data.members("202"));
		assertEquals("周会(3)", column((ListView) view("MyDep_ListView"), R.id.Myde_Text_Name));
		click("Title_Image_right");
		waitFor(TongXunLuActivity.class);
		click("李四");
		click("王五");
		// Confirming the two picks creates a group of the creator 1004 plus 1005 and 1006, which
		// the stub server appends last to its groups.
		click("Title_Button_right");
		waitFor(ChatMessageActivity.class);
		JSONObject g = server.data.groups.get(server.data.groups.size() - 1);
		assertEquals("[\"1004\",\"1005\",\"1006\"]", g.getJSONArray("members").toString());
		back();
		click(g.getString("name") + "(3)");
		click("发起聊天");
		AddBookPo to = (AddBookPo) waitFor(ChatMessageActivity.class).getIntent().getSerializableExtra("addBook");
		// A group chat's intent carries the group id, deptid 1 and the creator, where a contact's
		// carried deptid 0.
		assertEquals(g.getString("id") + " 1 1004", to.getId() + " " + to.getDeptid() + " " + to.getCreateuserid());
	}

	@Test
	public void pickersReturnOrForward() throws Exception {
		// With type deptList and TAG 1005, picking a department and confirming finishes with
		// result code 1005 and a JSON array of the chosen ID and Name.
		UserListActivity picker = open(UserListActivity.class, "type", "deptList", "TAG", 1005);
		click("销售部示例科技有限公司");
		click("Title_Button_right");
		assertEquals(1005, shadowOf(picker).getResultCode());
		assertEquals("[{\"ID\":\"102\",\"Name\":\"销售部\"}]", shadowOf(picker).getResultIntent().getStringExtra("result"));
		// forwarding a post to a group: a tap on the group sends it
		String token = PreferenceUtils.getUser().getToken();
		// The post is saved through the API and read back as this user's newest, so that its
		// DynUid can go to the forwarding picker.
		api(token, "savedyn", new JSONObject().put("Content", "周报").put("ReceiveObjs", new JSONArray().put(new JSONObject().put("ObjType", "all"))));
		JSONObject post = api(token, "getdynlist", new JSONObject().put("Type", "mycreate")).getJSONObject("businessdata").getJSONArray("Datas").getJSONObject(0);
		Intent in = new Intent(top(), UserListActivity.class).putExtra("type", "groupList").putExtra("key", "zhuanfa").putExtra("dynUid", post.getString("DynUid"));
		top().startActivity(in);
		waitFor(UserListActivity.class);
		click("销售群示例科技有限公司");
		assertEquals("转发成功", toast());
		// User 1006, a member of the tapped group, must see as its newest post one whose QuoteDyn
		// is the forwarded post.
		JSONObject forwarded = api(server.login(server.data.user("1006")), "getdynlist", new JSONObject().put("Type", "all"))
				.getJSONObject("businessdata").getJSONArray("Datas").getJSONObject(0);
		assertEquals(post.getString("DynUid"), forwarded.getJSONObject("QuoteDyn").getString("DynUid"));
		// users to @ in a post, receivers of an announcement, answerers of a question
		String[][] kinds = { { "userList", "1004" }, { "announceList", "-1" }, { "tiwen", "997" } };
		for (String[] k : kinds) {
			TongXunLuActivity users = null;
			in = new Intent(top(), TongXunLuActivity.class).putExtra("type", k[0]).putExtra("dyn", 1).putExtra("list", new ArrayList<User>())
					.putExtra("checkUserlist", new ArrayList<String>()).putExtra("checkUserlistName", new ArrayList<String>());
			top().startActivityForResult(in, 1);
			users = waitFor(TongXunLuActivity.class);
			click("王五");
			click("Title_Button_right");
			assertEquals(k[0], Integer.parseInt(k[1]), shadowOf(users).getResultCode());
			Intent result = shadowOf(users).getResultIntent();
			// The tiwen kind returns only the picked ids, here [1006], as checkUserlist; the other
			// kinds return User objects in list.
			if (k[0].equals("tiwen"))
				assertEquals("[1006]", result.getSerializableExtra("checkUserlist").toString());
			else
				assertEquals("1006", ((ArrayList<User>) result.getSerializableExtra("list")).get(0).getUserID());
		}
	}
}
