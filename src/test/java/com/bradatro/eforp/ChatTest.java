/*
 * Drives the chat screens end to end under Robolectric against a local test server, with Peer
 * standing in for the other users over a raw socket. Each test first logs in as 1004 through
 * chatTab, then works the UI through the base class helpers and checks results three ways: in the
 * app's static lists, through what a Peer hears, and in the server's stored data. Peers must be
 * created after login, because their incoming frames are only drained while heard or waitUntil
 * keep the app running.
 */
package com.bradatro.eforp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.eforp.fragment.TsqFragment;
import com.bradatro.eforp.service.Config;
import com.bradatro.eforp.service.http.IHOSTService;
import com.bradatro.eforp.views.activity.ChatDetail;
import com.bradatro.eforp.views.activity.ChatImageViewPagerActivity;
import com.bradatro.eforp.views.activity.ChatMessageActivity;
import com.bradatro.eforp.views.activity.HOSTBaseActivity;
import com.bradatro.eforp.views.activity.JiaoLiuRecordEditActivity;
import com.bradatro.eforp.views.activity.MainActivity;
import com.bradatro.eforp.views.activity.SearchActivity;
import com.bradatro.eforp.views.activity.TongXunLuActivity;
import com.bradatro.eforp.views.activity.TxlUpGroupName;
import com.lanlatia.chat.ChatListBean;
import com.lanlatia.chat.ChatMessage;
import com.xd.training.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

public class ChatTest extends AppTestBase {
	/** The other user: a plain client of the IM protocol (int32 LE total, int32 LE length, UTF-8 JSON). */
	class Peer implements Runnable {
		/**
		 * One connection per peer, written by the test thread through frame and read by the daemon
		 * thread in run.
		 */
		final Socket s;
		/**
		 * Filled by the reader thread and drained by heard; the blocking queue is what makes the
		 * hand-over between the two threads safe.
		 */
		final BlockingQueue<JSONObject> got = new LinkedBlockingQueue<JSONObject>();

		/**
		 * Logs in at the server first, then sends the login frame on the socket before the reader
		 * starts, so the first frame the server sees is always that login.
		 */
		Peer(String userId) throws Exception {
			s = new Socket("127.0.0.1", server.im.port);
			String token = server.login(server.data.user(userId));
			frame(new JSONObject().put("Type", "request").put("Command", "login")
					.put("BusinessJson", new JSONObject().put("userid", userId).put("token", token).toString()));
			// Daemon, so a reader blocked in readInt cannot keep the test JVM alive.
			Thread t = new Thread(this);
			t.setDaemon(true);
			t.start();
		}

		/**
		 * Builds one frame as an 8-byte header followed by the UTF-8 JSON and writes it in a
		 * single call.
		 */
		void frame(JSONObject o) throws Exception {
			byte[] b = o.toString().getBytes("UTF-8");
			byte[] f = new byte[b.length + 8];
			for (int i = 0; i < 8; i++)
				f[i] = (byte) ((i < 4 ? b.length + 8 : b.length) >> (8 * (i % 4)));
			System.arraycopy(b, 0, f, 8, b.length);
			OutputStream out = s.getOutputStream();
			out.write(f);
			out.flush();
		}

		/**
		 * Guid is fixed at "0,0" for every message; type "0" is text, "1" picture, "2" voice, and
		 * toType is "user" or "group".
		 */
		void say(String type, String toType, String to, String content) throws Exception {
			frame(new JSONObject().put("Type", "request").put("Guid", "0,0").put("Command", "message")
					.put("BusinessJson", new JSONObject().put("Type", type).put("ReceiveType", toType).put("ToID", to)
							.put("Contect", content).toString()));
		}

		/** The next chat message this user receives (its BusinessJson), the app running meanwhile; at most 10 s. */
		JSONObject heard() throws Exception {
			// The deadline is wall-clock time, so a slow machine gets fewer runFor rounds within
			// the same 10 s.
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				JSONObject o = got.poll();
				if (o == null)
					runFor(10);
				else if (o.optString("BusinessJson").length() > 0)
					return new JSONObject(o.getString("BusinessJson"));
			}
			throw new AssertionError("nothing heard");
		}

		/**
		 * Reader loop: takes one frame at a time and queues its JSON body until the socket fails.
		 */
		public void run() {
			try {
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (true) {
					// readInt reads big-endian, so reverseBytes recovers the little-endian total;
					// the 4 bytes just read are subtracted. A total of 28 leaves 24 bytes: 4 of
					// body length, then 20 of JSON.
					byte[] rest = new byte[Integer.reverseBytes(in.readInt()) - 4];
					in.readFully(rest);
					// A frame of just the header has no body and is skipped.
					if (rest.length > 4)
						got.add(new JSONObject(new String(rest, 4, rest.length - 4, "UTF-8")));
				}
			} catch (Exception e) {
				// closed
			}
		}
	}


	/**
	 * Set by chatTab and used by tsq to reach the tab fragments.
	 */
	private MainActivity main;

	/** 张三 (1004) logs in and opens the 交流 tab. */
	private void chatTab() {
		main = login("zhangsan", "123456");
		click("交流");
	}

	/** A view of the chat tab (the pager holds every tab's views). */
	private View tsq(int id) {
		// Returns the view from the first TsqFragment found; other fragments in the pager are
		// ignored.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof TsqFragment)
				return f.getView().findViewById(id);
		throw new AssertionError("no TsqFragment");
	}

	/** The names of the chat list's rows, top first. */
	private String rows() {
		StringBuilder b = new StringBuilder();
		// Reads the adapter's list directly rather than the drawn rows, so it reflects data even
		// before a redraw; a row whose ISREADER is "0" gets an asterisk.
		for (ChatListBean c : TsqFragment.adapter.getList())
			b.append(c.getRECEIVENAME()).append(c.getISREADER().equals("0") ? "*" : "").append(' ');
		return b.toString().trim();
	}

	/** New chat from the tab's right icon: ticks the contacts, then 确定. */
	private ChatMessageActivity startChat(String... names) {
		// Goes from the tab to the contact picker; each name toggles a contact, and the title
		// button confirms.
		click(tsq(R.id.Title_Image_right));
		waitFor(TongXunLuActivity.class);
		for (String n : names)
			click(n);
		click("Title_Button_right");
		return waitFor(ChatMessageActivity.class);
	}

	private void hold(View v) {
		// Runs the long click and then lets the main looper settle, so any menu it opens is ready
		// for the next click.
		v.performLongClick();
		idle();
	}

	private void send(String text) {
		type("cm_inputEdit", text);
		click("cm_send");
	}

	/** The open conversation's messages, top first: their texts, [图片] or [语音]. */
	private String messages() {
		StringBuilder b = new StringBuilder();
		// Content type "0" shows its text, "1" shows [图片], and any other type counts as [语音].
		for (ChatMessage m : ChatMessageActivity.chatMessageEntity)
			b.append(m.getCONTENTTYPE().equals("0") ? m.getSENDCONTENT() : m.getCONTENTTYPE().equals("1") ? "[图片]" : "[语音]").append(' ');
		return b.toString().trim();
	}

	/** The view of the conversation's last row. */
	private View lastRow(int id) {
		ListView l = (ListView) top().findViewById(R.id.cm_listView);
		// The last child is the last visible row, which is the newest message only while the list
		// shows its end; with no children getChildAt(-1) gives null and this throws.
		return l.getChildAt(l.getChildCount() - 1).findViewById(id);
	}

	/**
	 * Polls every 100 ms for up to 10 s, then checks the condition once more so the assertion
	 * reports the final state together with describe().
	 */
	private void waitUntil(String what, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call() && System.currentTimeMillis() < end)
			runFor(100);
		assertTrue(what + "\n" + describe(), cond.call());
	}

	@Test
	public void conversationListShowsNewestPinnedAndUnread() throws Exception {
		chatTab();
		new Peer("1005").say("0", "user", "1004", "李四来了");
		// Without the gap both messages could carry the same second, and the expected order 王五
		// before 李四 would not be certain.
		runFor(1100);// the server's times have whole seconds
		new Peer("1006").say("0", "user", "1004", "王五来了");
		waitUntil("two rows", new Callable<Boolean>() {
			public Boolean call() {
				return TsqFragment.adapter.getList().size() == 2;
			}
		});
		// Lets the adapter's change reach the screen before long clicks look rows up by name.
		idle();
		assertEquals("王五* 李四*", rows());
		assertEquals(View.VISIBLE, MainActivity.badgeView[1].getVisibility());
		longClick("李四");
		// Pinning puts 李四 on top although it is older; cancelling the menu keeps that order, and
		// unpinning returns to newest first.
		click("置顶聊天");
		assertEquals("李四* 王五*", rows());
		longClick("李四");
		click("取消");
		assertEquals("李四* 王五*", rows());
		longClick("李四");
		click("取消置顶");
		assertEquals("王五* 李四*", rows());
		longClick("王五");
		click("删除聊天");
		assertEquals("李四*", rows());
		// Opening the conversation clears its asterisk and, with no unread rows left, hides the
		// tab badge.
		click("李四");
		waitFor(ChatMessageActivity.class);
		back();
		assertEquals("李四", rows());
		assertNotEquals(View.VISIBLE, MainActivity.badgeView[1].getVisibility());
		// the service reports the IM connection down, then up again
		TsqFragment.handler.sendEmptyMessage(0);
		idle();
		assertEquals(View.VISIBLE, tsq(R.id.chat_list_head_set_layout).getVisibility());
		TsqFragment.handler.sendEmptyMessage(1);
		idle();
		assertEquals(View.GONE, tsq(R.id.chat_list_head_set_layout).getVisibility());
	}

	@Test
	public void startChatWithOneOrSeveral() throws Exception {
		chatTab();
		Peer lisi = new Peer("1005"), wangwu = new Peer("1006");
		startChat("李四");
		assertEquals("李四", ((TextView) view("cm_head_title_tx")).getText().toString());
		// Two backs close the one-to-one conversation and then the screen beneath it, returning to
		// the tab.
		back();
		back();
		startChat("李四", "王五");
		// The group just made is the last one in the server's list; its members are the creator
		// 1004 followed by the two picked contacts.
		JSONObject g = server.data.groups.get(server.data.groups.size() - 1);
		assertEquals("[\"1004\",\"1005\",\"1006\"]", g.getJSONArray("members").toString());
		assertEquals(g.getString("name"), ((TextView) view("cm_head_title_tx")).getText().toString());
		send("大家好");
		assertEquals("大家好", lisi.heard().getString("Contect"));
		// The group message reaches each member with ReceiveType "group" and the group's id as
		// ToID.
		JSONObject heard = wangwu.heard();
		assertEquals("group", heard.getString("ReceiveType"));
		assertEquals(g.getString("id"), heard.getString("ToID"));
		back();
		// After a group is started, one back is enough to reach the main screen.
		assertEquals(MainActivity.class, top().getClass());
		assertEquals(g.getString("name"), rows());
	}

	@Test
	public void textBothWaysNotificationAndResend() throws Exception {
		chatTab();
		Peer lisi = new Peer("1005");
		startChat("李四");
		send("你好");
		JSONObject heard = lisi.heard();
		assertEquals("你好", heard.getString("Contect"));
		assertEquals("user", heard.getString("ReceiveType"));
		lisi.say("0", "user", "1004", "收到");
		waitUntil("answer shown", new Callable<Boolean>() {
			public Boolean call() {
				return messages().equals("你好 收到");
			}
		});
		// the service is not connected: the message is marked failed, and resent on request
		IHOSTService service = HOSTBaseActivity.iBackService;
		// With the service field null the send cannot go out, so the row gets the failure icon;
		// the real service is kept to put back before the resend.
		HOSTBaseActivity.iBackService = null;
		send("在吗");
		assertEquals(View.VISIBLE, lastRow(R.id.send_fail_icon).getVisibility());
		back();
		back();
		click("李四");
		waitFor(ChatMessageActivity.class);
		// The failed message stays in the stored history and is shown again when the conversation
		// reopens.
		assertEquals("你好 收到 在吗", messages());
		HOSTBaseActivity.iBackService = service;
		// Tapping the failure icon and confirming sends the same text again, now through the
		// restored service.
		click(lastRow(R.id.send_fail_icon));
		click("确定");
		assertEquals("在吗", lisi.heard().getString("Contect"));
		// outside the conversation a message is a row and a notification that opens it
		back();
		back();
		new Peer("1006").say("0", "user", "1004", "王五找你");
		waitUntil("notified", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0;
			}
		});
		idle();
		// 李四 has no asterisk because its messages were read in the open conversation; only the new
		// 王五 row is unread.
		assertEquals("王五* 李四", rows());
		// Sending the first notification's pending intent must open the conversation with 王五.
		shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0).contentIntent.send();
		waitFor(ChatMessageActivity.class);
		assertEquals("王五找你", messages());
	}

	@Test
	public void picturesBothWays() throws Exception {
		chatTab();
		Peer lisi = new Peer("1005");
		startChat("李四");
		click("cm_more");
		click("拍照");
		JSONObject heard = lisi.heard();
		assertEquals("1", heard.getString("Type"));
		String url = new JSONObject(heard.getString("Contect")).getJSONObject("businessdata").getString("url");
		// The uploaded picture must match the test image byte for byte.
		assertArrayEquals(Files.readAllBytes(image.toPath()), server.file(url));
		String stored = server.store("b.png", Files.readAllBytes(image.toPath()));
		// The reply uses the same stored path for both the surl and url fields of the picture
		// body.
		lisi.say("1", "user", "1004", new JSONObject().put("ret", "1").put("businessdata",
				new JSONObject().put("surl", stored).put("url", stored)).toString());
		waitUntil("picture shown", new Callable<Boolean>() {
			public Boolean call() {
				return messages().equals("[图片] [图片]");
			}
		});
		// Tapping the received picture opens the viewer on every picture of the conversation, with
		// the tapped one selected.
		click(lastRow(R.id.message_iv_msgimage));
		ChatImageViewPagerActivity pager = waitFor(ChatImageViewPagerActivity.class);
		ArrayList<String> paths = pager.getIntent().getStringArrayListExtra("paths");
		assertEquals(2, paths.size());
		assertTrue(paths.get(1), paths.get(1).endsWith(stored));
		// nowPage counts from 0, so the second of two pictures is 1 and the indicator reads 2/2.
		assertEquals(1, pager.getIntent().getIntExtra("nowPage", -1));
		assertEquals("2/2", ((TextView) view("cidp_indicator")).getText().toString());
	}

	@Test
	public void voiceBothWays() throws Exception {
		chatTab();
		Peer lisi = new Peer("1005");
		startChat("李四");
		click("cm_voice");
		Microphone.silent = true;
		click("cm_record");
		click("cm_record");// sent at once: the stop fails, nothing is sent, and the microphone is let go
		// The first recording is stopped at once; the recorder must still end up released.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.last.getState());
		click("cm_record");
		// A one-second recording yields the 1" duration checked on the received voice below.
		runFor(1000);
		click("cm_record");
		JSONObject heard = lisi.heard();
		assertEquals("2", heard.getString("Type"));
		String url = new JSONObject(heard.getString("Contect")).getJSONObject("businessdata").getString("url");
		// The uploaded voice file must hold exactly the six bytes "#!AMR\n", which are also what
		// the peer's voice uses.
		assertEquals("#!AMR\n", new String(server.file(url), "UTF-8"));
		final String[] voices = { url, server.store("v.amr", "#!AMR\n".getBytes("UTF-8")) };
		lisi.say("2", "user", "1004", new JSONObject().put("ret", "1").put("businessdata",
				new JSONObject().put("url", voices[1])).toString());
		waitUntil("both voices fetched whole, the new one shown with its length", new Callable<Boolean>() {
			public Boolean call() {
				for (String voice : voices)// a fetch still under way would redraw the rows after the tap
					if (new File(Config.PATH_SYSTEM_CACHE, voice.substring(voice.lastIndexOf('/')) + ".amr").length() < 6)
						return false;
				return messages().equals("[语音] [语音]") && ((TextView) lastRow(R.id.left_audio_duration)).getText().toString().equals("1\"");
			}
		});
		idle();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// A 60 s length means playback is still running when the animation is checked just
				// after the tap.
				return new ShadowMediaPlayer.MediaInfo(60000, 0);// still playing when looked at
			}
		});
		click(lastRow(R.id.left_message_layout_messagecontainer));
		assertTrue(((android.graphics.drawable.AnimationDrawable) lastRow(R.id.voice_message_iv_msgimage).getBackground()).isRunning());
	}

	@Test
	public void messageMenuCopiesDeletesAndMakesTask() throws Exception {
		chatTab();
		startChat("李四");
		send("第一条");
		send("明天交报告");
		ListView list = (ListView) top().findViewById(R.id.cm_listView);
		// Child 1 is the second message sent; the list is fetched again before each hold because
		// the menu actions can rebuild its rows.
		hold(list.getChildAt(1).findViewById(R.id.right_message_layout_messagecontainer));
		click("复制");
		assertEquals("明天交报告", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		list = (ListView) top().findViewById(R.id.cm_listView);
		hold(list.getChildAt(0).findViewById(R.id.right_message_layout_messagecontainer));
		click("删除");
		assertEquals("明天交报告", messages());
		back();
		back();
		// Reopening shows the delete was stored, not only removed from the screen.
		click("李四");
		waitFor(ChatMessageActivity.class);
		assertEquals("明天交报告", messages());
		list = (ListView) top().findViewById(R.id.cm_listView);
		hold(list.getChildAt(0).findViewById(R.id.right_message_layout_messagecontainer));
		click("加入任务");
		JiaoLiuRecordEditActivity task = waitFor(JiaoLiuRecordEditActivity.class);
		// 加入任务 passes the held message's text to the task editor as the content extra.
		assertEquals("明天交报告", task.getIntent().getStringExtra("content"));
	}

	@Test
	public void searchHistoryOpensTheChat() throws Exception {
		chatTab();
		startChat("李四");
		send("周五开会");
		back();
		back();
		// The search screen is started directly; typing a word lists the conversation that holds
		// it, and tapping it opens that chat.
		top().startActivity(new Intent(top(), SearchActivity.class));
		waitFor(SearchActivity.class);
		type("cs_inputEdit", "开会");
		click("李四");
		waitFor(ChatMessageActivity.class);
		assertEquals("周五开会", messages());
	}

	@Test
	public void groupDetailsMembersRenameMentionAndDissolve() throws Exception {
		chatTab();
		Peer lisi = new Peer("1005"), wangwu = new Peer("1006");
		lisi.say("0", "group", "201", "开会了");
		waitUntil("group row with its owner", new Callable<Boolean>() {
			public Boolean call() { // the row asks the server for the group's creator when it is shown
				// Waiting for the creator id as well keeps later owner-only actions from racing
				// that lookup.
				return rows().equals("项目讨论组*") && TsqFragment.adapter.getList().get(0).getCreateuserid() != null;
			}
		});
		click("项目讨论组");
		waitFor(ChatMessageActivity.class);
		assertEquals("开会了", messages());
		click("cm_call");
		waitFor(ChatDetail.class);
		GridView grid = (GridView) view("detail_grid");
		// Three member tiles plus the add and remove tiles; the logged-in user is always shown
		// first.
		assertEquals(5, grid.getChildCount());// 张三 first, 李四, 王总, add, remove
		assertEquals("张三", ((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString());
		click(grid.getChildAt(3));
		waitFor(TongXunLuActivity.class);
		click("王五");
		click("李销售");
		// 李销售 is ticked and then unticked, so only 王五 (1006) is added to the end of the member
		// list.
		click("李销售");
		click("Title_Button_right");
		waitFor(ChatDetail.class);
		assertEquals(Arrays.asList("1004", "1005", "1001", "1006"), server.data.members("201"));
		View lisiTile = find("李四");
		// Climbs from the name text to the tile that is a direct child of the grid, which carries
		// the delete image.
		while (!(lisiTile.getParent() instanceof GridView))
			lisiTile = (View) lisiTile.getParent();
		hold(lisiTile);
		// Deleting 李四's tile removes 1005 on the server while the order of the others is kept.
		click(lisiTile.findViewById(R.id.image_del));
		assertEquals(Arrays.asList("1004", "1001", "1006"), server.data.members("201"));
		back();
		// the owner renames the group from the conversation's title
		click("cm_head_title_tx");
		waitFor(TxlUpGroupName.class);
		type("upgroupname_Edit_content", "周会");
		click("提交");
		waitFor(ChatMessageActivity.class);
		assertEquals("周会", server.data.group("201").getString("name"));
		assertEquals("周会", ((TextView) view("cm_head_title_tx")).getText().toString());
		// typing @ picks a member to mention
		type("cm_inputEdit", "@");
		waitFor(ChatDetail.class);
		click("王五");
		waitFor(ChatMessageActivity.class);
		((TextView) view("cm_inputEdit")).append("看下");
		click("cm_send");
		assertEquals("@王五 看下", wangwu.heard().getString("Contect"));
		// the owner dissolves it
		click("cm_call");
		waitFor(ChatDetail.class);
		click("tuichu_btn");
		click("确定");
		assertEquals(MainActivity.class, top().getClass());
		// Dissolving removes the group from the server and its row from the tab, leaving the list
		// empty.
		assertNull(server.data.group("201"));
		assertEquals("", rows());
	}

	@Test
	public void failedVoiceUploadIsMarkedAndResent() throws Exception {
		chatTab();
		Peer lisi = new Peer("1005");
		startChat("李四");
		click("cm_voice");
		System.setProperty("http.proxyPort", "9");// no network
		click("cm_record");
		click("cm_record");
		runFor(1000);
		assertEquals(View.VISIBLE, lastRow(R.id.send_fail_icon).getVisibility());
		// On a failed upload the progress indicator is hidden and the failure icon shown in its
		// place.
		assertEquals(View.GONE, lastRow(R.id.message_htv_progress).getVisibility());
		// Points the proxy back at the test server so the resend below can upload.
		System.setProperty("http.proxyPort", String.valueOf(server.httpPort));
		click(lastRow(R.id.send_fail_icon));
		click("确定");
		assertEquals("2", lisi.heard().getString("Type"));
	}
}
