package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Stand-in server module of the tasks: editwork, getworklist1, getworklist, getdates, getwork
 * (one task with its discussion), setworkviewed, newworkcount, getshareusers, editshareuser, addcomment,
 * addshareuser. A task keeps its creator, settings, state (0 open, 2 done by its people, 1 evaluated and
 * completed), progress, its people ("ShareUsers": seen flag, rating) and its discussion with pictures.
 * Lists hold the tasks the asking user (or the "userid" asked for) created (sharetype 1) or received (2).
 * The main screen's "newworkcount" (getmessageinfo) is the number of received tasks not seen yet.
 */
public class TaskApi implements Api, Api.Badges {
	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
	/** The tasks; AppsApi counts them for the work statistics. */
	final List<JSONObject> works = new ArrayList<JSONObject>();
	private int shareIds;

	public synchronized Reply handle(Request r) throws Exception {
		String f = r.function;
		if (!f.matches("editwork|getworklist1|getworklist|getdates|getwork|setworkviewed|newworkcount|getshareusers"
				+ "|editshareuser|addcomment|addshareuser"))
			return null;
		if (r.user == null)
			return Reply.fail("登录已失效，请重新登录");
		String me = r.userId();
		if (f.equals("editwork"))
			return edit(r, me);
		if (f.equals("getworklist1") || f.equals("getworklist"))
			return list(r, me);
		if (f.equals("getdates"))
			return dates(r, me);
		if (f.equals("setworkviewed") || f.equals("newworkcount"))
			return Reply.ok(new JSONObject().put("Count", unseen(me, f.equals("setworkviewed"))));
		if (f.equals("editshareuser"))
			return rate(r, me);
		JSONObject w = work(r.b.optInt("ID"));
		if (w == null)
			return Reply.fail("该任务不存在");
		if (f.equals("getwork"))
			return Reply.ok(out(r.server.data, w, true));
		if (f.equals("getshareusers")) {
			JSONArray a = new JSONArray();
			for (JSONObject s : shares(w))
				a.put(share(r.server.data, w, s));
			return Reply.ok(new JSONObject().put("Datas", a));
		}
		if (f.equals("addshareuser"))
			return Reply.ok(new JSONObject().put("Result", addShares(w, r.b.optString("users"), r.server.data) ? 1 : 0));
		return comment(r, w, me);
	}

	public synchronized void badges(Request r, JSONObject counts) throws Exception {
		counts.put("newworkcount", unseen(r.userId(), false));
	}

	/** How many tasks others gave the user that the user has not seen yet; seen marks them all seen. */
	private int unseen(String me, boolean seen) throws Exception {
		int n = 0;
		for (JSONObject w : works)
			for (JSONObject s : shares(w))
				if (s.optString("userId").equals(me) && s.optInt("IsRead") == 0 && !creator(w).equals(me)) {
					n++;
					if (seen)
						s.put("IsRead", 1);
				}
		return n;
	}

	private Reply edit(Request r, String me) throws Exception {
		JSONObject b = r.b;
		int id = b.optInt("ID");
		JSONObject w = id > 0 ? work(id) : new JSONObject();
		if (w == null || id > 0 && !creator(w).equals(me) || b.optString("WorkContent").trim().length() == 0
				|| b.optString("userIds").trim().length() == 0)
			return Reply.ok(new JSONObject().put("Result", 0).put("ID", id));
		Date start = parse(b.optString("StartDate"), new Date());
		Date end = parse(b.optString("EndDate"), new Date(start.getTime() + 3600000L));
		w.put("WorkContent", b.optString("WorkContent")).put("IsImportant", b.optString("IsImportant", "False"))
				.put("StartDate", TIME.format(start)).put("EndDate", TIME.format(end))
				.put("IsRemind", num(b, "IsRemind")).put("RemindMode", num(b, "RemindMode"))
				.put("IsComment", b.has("IsComment") ? num(b, "IsComment") : w.optInt("IsComment", 1))
				.put("Workload", num(b, "Workload")).put("Degree", num(b, "Degree"));
		if (id == 0) {
			w.put("ID", works.size() + 1).put("creator", me).put("CreateDate", FeedApi.now()).put("State", 0)
					.put("Progress", 0).put("shares", new JSONArray()).put("Comments", new JSONArray());
			works.add(w);
		}
		List<String> keep = ids(b.optString("userIds"));
		JSONArray kept = new JSONArray();
		for (JSONObject s : shares(w))
			if (keep.contains(s.optString("userId")))
				kept.put(s);
		w.put("shares", kept);
		addShares(w, b.optString("userIds"), r.server.data);
		return Reply.ok(new JSONObject().put("Result", 1).put("ID", w.getInt("ID")));
	}

	/** Adds the listed users (those not yet on it) to the task's people. */
	private boolean addShares(JSONObject w, String users, Data d) throws Exception {
		List<String> have = new ArrayList<String>();
		for (JSONObject s : shares(w))
			have.add(s.optString("userId"));
		for (String u : ids(users))
			if (d.user(u) != null && !have.contains(u)) {
				w.getJSONArray("shares").put(new JSONObject().put("ShareId", ++shareIds).put("userId", u).put("IsRead", 0)
						.put("Level", 0).put("Comment", ""));
				have.add(u);
			}
		return !ids(users).isEmpty();
	}

	private Reply list(Request r, String me) throws Exception {
		JSONObject b = r.b;
		String who = b.optString("userid", me);
		int type = b.optInt("sharetype");
		String states = "," + b.optString("State").replace(" ", "") + ",";
		Date day = b.has("date") && r.function.equals("getworklist") ? parse(b.optString("date"), null) : null;
		final Date now = new Date();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject w : works) {
			boolean created = creator(w).equals(who), received = false;
			for (JSONObject s : shares(w))
				received |= s.optString("userId").equals(who);
			if ((type == 1 ? !created : type == 2 ? !received : !created && !received)
					|| states.length() > 2 && !states.contains("," + w.optInt("State") + ",")
					|| day != null && !covers(w, day))
				continue;
			found.add(w);
		}
		final boolean byDayType = r.function.equals("getworklist1");
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject c) {
				int t = byDayType ? dayType(a, now) - dayType(c, now) : 0;
				return t != 0 ? t : a.optString("StartDate").compareTo(c.optString("StartDate"));
			}
		});
		JSONArray datas = new JSONArray();
		boolean paged = b.has("pageindex");
		int size = Math.max(b.optInt("pagesize", 10), 1), page = Math.max(b.optInt("pageindex", 1), 1);
		for (int i = paged ? (page - 1) * size : 0; i < (paged ? Math.min(page * size, found.size()) : found.size()); i++)
			datas.put(out(r.server.data, found.get(i), false).put("DayType", dayType(found.get(i), now)));
		if (!paged)
			return Reply.ok(datas);
		return Reply.ok(new JSONObject().put("PageCount", (found.size() + size - 1) / size).put("Datas", datas));
	}

	/** One entry a day from start up to (not including) end: whether a task of the user covers it. */
	private Reply dates(Request r, String me) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(DAY.parse(r.b.optString("start")));
		Date end = DAY.parse(r.b.optString("end"));
		JSONArray a = new JSONArray();
		for (; c.getTime().before(end); c.add(Calendar.DATE, 1)) {
			int has = 0;
			for (JSONObject w : works)
				if (covers(w, c.getTime()) && (creator(w).equals(me) || shareOf(w, me) != null))
					has = 1;
			a.put(new JSONObject().put("Date", DAY.format(c.getTime())).put("HasWork", has));
		}
		return Reply.ok(new JSONObject().put("Datas", a));
	}

	/** Ratings of a task's people: only its creator gives them. */
	private Reply rate(Request r, String me) throws Exception {
		JSONArray a = r.b.optJSONArray("ShareUsers");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject one = a.getJSONObject(i);
			int level = one.optInt("Level");
			for (JSONObject w : works)
				for (JSONObject s : shares(w))
					if (s.optInt("ShareId") == one.optInt("ID")) {
						if (!creator(w).equals(me) || level < 1 || level > 5)
							return Reply.ok(new JSONObject().put("Result", 0));
						s.put("Level", level).put("Comment", one.optString("Comment"));
					}
		}
		return Reply.ok(new JSONObject().put("Result", a == null || a.length() == 0 ? 0 : 1));
	}

	/**
	 * A discussion ("Type":"comment") sets the task's progress, 100 marks it done (state 2); an
	 * evaluation (no Type), by the creator only, completes it (state 1).
	 */
	private Reply comment(Request r, JSONObject w, String me) throws Exception {
		boolean talk = r.b.optString("Type").equals("comment"), creator = creator(w).equals(me);
		if (w.optInt("State") == 1 || (talk ? !creator && (shareOf(w, me) == null || w.optInt("IsComment") == 0) : !creator))
			return Reply.ok(new JSONObject().put("Result", 0));
		JSONArray pics = new JSONArray();
		for (Request.Upload u : r.files)
			pics.put(FeedApi.file(r.server.store(u.filename, u.data), u.filename, u.data.length));
		String progress = r.b.optString("Progress");
		w.getJSONArray("Comments").put(new JSONObject().put("userId", me).put("Comment", r.b.optString("Comment"))
				.put("Type", talk ? "comment" : "evaluate").put("Progress", progress).put("CreateDate", FeedApi.now())
				.put("Location", r.b.optString("Location")).put("Longitude", r.b.optString("Longitude"))
				.put("Latitude", r.b.optString("Latitude")).put("ImgFileList", pics));
		if (talk && progress.matches("\\d+")) {
			w.put("Progress", Integer.parseInt(progress));
			if (Integer.parseInt(progress) >= 100)
				w.put("State", 2);
		} else if (!talk) {
			w.put("State", 1).put("FinishedTime", FeedApi.now());
		}
		return Reply.ok(new JSONObject().put("Result", 1));
	}

	/** A task as the app reads it; the detail adds its discussion, newest first. */
	private JSONObject out(Data d, JSONObject w, boolean detail) throws Exception {
		JSONObject o = new JSONObject(w, new String[] { "ID", "WorkContent", "IsImportant", "StartDate", "EndDate",
				"IsRemind", "RemindMode", "IsComment", "Workload", "Degree", "State", "Progress", "CreateDate",
				"FinishedTime" });
		JSONArray people = new JSONArray();
		for (JSONObject s : shares(w))
			people.put(share(d, w, s));
		o.put("CreateUser", FeedApi.person(d.user(creator(w)))).put("ShareUsers", people);
		if (detail) {
			JSONArray all = w.getJSONArray("Comments"), comments = new JSONArray();
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject c = all.getJSONObject(i);
				comments.put(new JSONObject(c, new String[] { "Comment", "Type", "Progress", "CreateDate", "Location",
						"ImgFileList" }).put("CreateUser", FeedApi.person(d.user(c.optString("userId")))));
			}
			o.put("Comments", comments);
		}
		return o;
	}

	private static JSONObject share(Data d, JSONObject w, JSONObject s) throws Exception {
		return new JSONObject().put("id", s.optString("ShareId")).put("ShareId", s.optString("ShareId"))
				.put("WorkId", w.optString("ID")).put("IsRead", s.optInt("IsRead")).put("Level", s.optInt("Level"))
				.put("Comment", s.optString("Comment")).put("User", FeedApi.person(d.user(s.optString("userId"))));
	}

	/** 0 overdue, 1 today, 2 tomorrow, 3 later, for an open task; by its start otherwise. */
	private static int dayType(JSONObject w, Date now) {
		Date start = parse(w.optString("StartDate"), now), end = parse(w.optString("EndDate"), now);
		Calendar c = Calendar.getInstance();
		c.setTime(now);
		c.add(Calendar.DATE, 1);
		String today = DAY.format(now), tomorrow = DAY.format(c.getTime()), from = DAY.format(start);
		if (end.before(now) && w.optInt("State") != 1)
			return 0;
		if (from.compareTo(today) <= 0)
			return 1;
		return from.equals(tomorrow) ? 2 : 3;
	}

	private static boolean covers(JSONObject w, Date day) {
		String d = DAY.format(day);
		return w.optString("StartDate").substring(0, 10).compareTo(d) <= 0 && w.optString("EndDate").substring(0, 10).compareTo(d) >= 0;
	}

	private JSONObject work(int id) {
		for (JSONObject w : works)
			if (w.optInt("ID") == id)
				return w;
		return null;
	}

	private static String creator(JSONObject w) {
		return w.optString("creator");
	}

	private static List<JSONObject> shares(JSONObject w) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = w.optJSONArray("shares");
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.optJSONObject(i));
		return l;
	}

	private static JSONObject shareOf(JSONObject w, String userId) {
		for (JSONObject s : shares(w))
			if (s.optString("userId").equals(userId))
				return s;
		return null;
	}

	private static List<String> ids(String list) {
		List<String> l = new ArrayList<String>();
		for (String id : list.split(","))
			if (id.trim().length() > 0)
				l.add(id.trim());
		return l;
	}

	/** A numeric field sent as a number or as text ("" and anything else → 0). */
	private static int num(JSONObject b, String key) {
		String v = b.optString(key).trim();
		return v.matches("-?\\d+") ? Integer.parseInt(v) : 0;
	}

	/** "yyyy-MM-dd[ H:m:s]" with or without padding; the default if absent or unreadable. */
	private static Date parse(String s, Date dflt) {
		try {
			return s.trim().length() > 10 ? TIME.parse(s.trim()) : DAY.parse(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}
}
