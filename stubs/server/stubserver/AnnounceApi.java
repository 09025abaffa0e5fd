package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in server module of announcements: getnotifytypes, getnotifylist, getnotify,
 * delnotify, editnotify. An announcement keeps its type, pictures (stored files), range (everyone, or
 * the users it names and its author) and who has read it; administrators publish, authors edit and delete.
 */
public class AnnounceApi implements Api {
	private static final String[] TYPES = { "通知", "公告", "制度" };
	private final List<JSONObject> notices = new ArrayList<JSONObject>();
	private int lastId;

	public synchronized Reply handle(Request r) throws Exception {
		String f = r.function;
		if (!f.equals("getnotifytypes") && !f.equals("getnotifylist") && !f.equals("getnotify") && !f.equals("delnotify")
				&& !f.equals("editnotify"))
			return null;
		if (r.user == null)
			return Reply.fail("登录已失效，请重新登录");
		String me = r.userId();
		if (f.equals("getnotifytypes")) {
			JSONArray types = new JSONArray();
			for (int i = 0; i < TYPES.length; i++)
				types.put(new JSONObject().put("ID", i + 1).put("TypeName", TYPES[i]).put("IndexCode", i + 1));
			return Reply.ok(new JSONObject().put("Datas", types));
		}
		if (f.equals("getnotifylist"))
			return list(r);
		if (f.equals("editnotify"))
			return edit(r);
		JSONObject n = notice(r.b.optString("ID"));
		if (n == null || !visible(n, me))
			return Reply.fail("该通知不存在或已删除");
		if (f.equals("getnotify")) {
			n.getJSONObject("readers").put(me, true);
			return Reply.ok(new JSONObject().put("Data", out(r.server.data, n, me)));
		}
		if (!n.optString("creator").equals(me))
			return Reply.ok(new JSONObject().put("Result", 0));
		notices.remove(n);
		return Reply.ok(new JSONObject().put("Result", 1));
	}

	private Reply list(Request r) throws Exception {
		String me = r.userId(), title = r.b.optString("Title");
		JSONObject type = r.b.optJSONObject("Type");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = notices.size() - 1; i >= 0; i--) {
			JSONObject n = notices.get(i);
			if (visible(n, me) && (type == null || n.optString("type").equals(type.optString("ID")))
					&& n.optString("Title").contains(title))
				found.add(n);
		}
		int size = Math.max(Integer.parseInt(r.b.optString("pagesize", "10")), 1);
		int page = Math.max(Integer.parseInt(r.b.optString("pageindex", "1")), 1);
		JSONArray datas = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(page * size, found.size()); i++)
			datas.put(out(r.server.data, found.get(i), me));
		return Reply.ok(new JSONObject().put("PageCount", (found.size() + size - 1) / size).put("Datas", datas));
	}

	private Reply edit(Request r) throws Exception {
		JSONObject me = r.user, b = r.b;
		String title = b.optString("Title").trim(), content = b.optString("Content").trim();
		String type = b.optJSONObject("Type") == null ? "" : b.getJSONObject("Type").optString("ID");
		JSONObject n = b.has("ID") ? notice(b.optString("ID")) : null;
		String refused = !me.optString("isadmin").equals("True") ? "只有管理员可以发布通知"
				: b.has("ID") && (n == null || !n.optString("creator").equals(me.optString("id"))) ? "只有发布人可以修改通知"
				: title.length() == 0 ? "通知标题不能为空" : content.length() == 0 ? "通知内容不能为空"
				: !type.matches("[1-" + TYPES.length + "]") ? "请选择通知类型" : null;
		if (refused != null)
			return Reply.ok(new JSONObject().put("Result", 0).put("message", refused));
		JSONArray images = new JSONArray();
		if (n != null) {
			Set<String> kept = new HashSet<String>();
			JSONArray info = new JSONArray(b.optString("ImageInfo", "[]"));
			for (int i = 0; i < info.length(); i++)
				kept.add(info.getJSONObject(i).optString("ID"));
			JSONArray old = n.getJSONArray("ImgFileList");
			for (int i = 0; i < old.length(); i++)
				if (kept.contains(old.getJSONObject(i).optString("ID")))
					images.put(old.getJSONObject(i));
		} else {
			n = new JSONObject().put("ID", ++lastId).put("creator", me.optString("id")).put("CreateDate", FeedApi.now())
					.put("readers", new JSONObject().put(me.optString("id"), true));
			notices.add(n);
		}
		for (Request.Upload u : r.files)
			images.put(FeedApi.file(r.server.store(u.filename, u.data), u.filename, u.data.length));
		int range = b.optInt("PubRange");
		n.put("type", type).put("Title", title).put("Content", content).put("ImgFileList", images).put("PubRange", range)
				.put("UserIds", range == 1 ? b.optString("Userids") : "");
		return Reply.ok(new JSONObject().put("Result", 1));
	}

	private JSONObject notice(String id) {
		for (JSONObject n : notices)
			if (n.optString("ID").equals(id))
				return n;
		return null;
	}

	private static boolean visible(JSONObject n, String userId) {
		return n.optInt("PubRange") == 0 || n.optString("creator").equals(userId)
				|| ("," + n.optString("UserIds") + ",").contains("," + userId + ",");
	}

	/** An announcement as the app reads it, with the asking user's read mark. */
	private static JSONObject out(Data d, JSONObject n, String me) throws Exception {
		JSONObject o = new JSONObject(n, new String[] { "ID", "Title", "Content", "ImgFileList", "PubRange", "CreateDate", "UserIds" });
		StringBuilder names = new StringBuilder();
		for (String id : n.optString("UserIds").split(","))
			if (d.user(id) != null)
				names.append(names.length() == 0 ? "" : ",").append(d.user(id).optString("name"));
		int type = Integer.parseInt(n.optString("type"));
		return o.put("Type", new JSONObject().put("ID", type).put("Name", TYPES[type - 1])).put("ImageInfo", "")
				.put("IsRead", n.getJSONObject("readers").has(me) ? 1 : 0)
				.put("CreateUser", FeedApi.person(d.user(n.optString("creator")))).put("UserNames", names.toString());
	}
}
