package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in server module of the colleague feed: getdynlist, setvieweddyn, savedyn, getdyn,
 * savecomment, forwarddyn. Posts keep their pictures (stored files), attachments (the "~/path" links
 * of a shared document), receivers (superior, all, dept, group, user), quoted post and comments; a
 * list holds what the asking user may see, newest first. A user's superior is "superiorid" in the seed.
 */
public class FeedApi implements Api {
	private static final Pattern ATTACHMENT = Pattern.compile("<a href='~/([^'?]*)\\?__type=\\.?([^']*)'>(.*?)</a>");
	private final List<JSONObject> posts = new ArrayList<JSONObject>();
	/** Per user, how many posts there were when the feed was last viewed. */
	private final Map<String, Integer> viewed = new HashMap<String, Integer>();

	public synchronized Reply handle(Request r) throws Exception {
		String f = r.function;
		if (!f.equals("getdynlist") && !f.equals("setvieweddyn") && !f.equals("savedyn") && !f.equals("getdyn")
				&& !f.equals("savecomment") && !f.equals("forwarddyn"))
			return null;
		if (r.user == null)
			return Reply.fail("登录已失效，请重新登录");
		if (f.equals("getdynlist"))
			return list(r);
		if (f.equals("setvieweddyn")) {
			viewed.put(r.userId(), posts.size());
			return Reply.ok(new JSONObject().put("success", "1"));
		}
		if (f.equals("savedyn"))
			return save(r);
		JSONObject post = post(r.b.optString("dynuid", r.b.optString("DynUID", r.b.optString("DynUid"))));
		if (post == null || !visible(r.server.data, post, r.userId()))
			return Reply.fail("该动态不存在或已删除");
		if (f.equals("getdyn"))
			return Reply.ok(out(r.server.data, post, true));
		if (f.equals("savecomment"))
			return comment(r, post);
		return forward(r, post);
	}

	/** The number of posts the user may see that came after the last time the feed was viewed. */
	public synchronized int unviewed(Data d, String userId) {
		Integer seen = viewed.get(userId);
		int n = 0;
		for (int i = seen == null ? 0 : seen; i < posts.size(); i++)
			if (!posts.get(i).optString("creator").equals(userId) && visible(d, posts.get(i), userId))
				n++;
		return n;
	}

	private Reply list(Request r) throws Exception {
		Data d = r.server.data;
		String me = r.userId(), type = r.b.optString("Type", r.b.optString("type"));
		String of = r.b.optString("userid", me), topic = "#" + r.b.optString("topic") + "#";
		JSONObject myself = d.user(me);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = posts.size() - 1; i >= 0; i--) {
			JSONObject p = posts.get(i);
			String creator = p.optString("creator");
			if (!visible(d, p, me)
					|| type.equals("team") && !d.user(creator).optString("deptid").equals(myself.optString("deptid"))
					|| type.equals("myreceive") && (creator.equals(me) || !addressed(d, p, me))
					|| type.equals("mycreate") && !creator.equals(of)
					|| type.equals("topic") && !p.optString("Content").contains(topic))
				continue;
			found.add(p);
		}
		int size = Math.max(Integer.parseInt(r.b.optString("pagesize", "10")), 1);
		int page = Math.max(Integer.parseInt(r.b.optString("pageindex", "1")), 1);
		JSONArray datas = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(page * size, found.size()); i++)
			datas.put(out(d, found.get(i), false));
		if (datas.length() == 0)
			return Reply.fail(page == 1 ? "暂无动态" : "没有更多信息");
		return Reply.ok(new JSONObject().put("PageCount", (found.size() + size - 1) / size).put("Datas", datas));
	}

	private Reply save(Request r) throws Exception {
		JSONObject me = r.user;
		String content = r.b.optString("Content").trim();
		JSONArray images = new JSONArray();
		for (Request.Upload u : r.files)
			images.put(file(r.server.store(u.filename, u.data), u.filename, u.data.length));
		JSONArray files = new JSONArray();
		Matcher m = ATTACHMENT.matcher(content);
		while (m.find())
			files.put(new JSONObject().put("Name", m.group(3) + "." + m.group(2)).put("FileUrl", m.group(1)).put("FileType", m.group(2)));
		String quote = r.b.optString("QuoteUid");
		if (content.length() == 0 && images.length() == 0 && quote.length() == 0)
			return Reply.ok(new JSONObject().put("success", "0").put("message", "请输入内容"));
		if (quote.length() > 0 && post(quote) == null)
			return Reply.ok(new JSONObject().put("success", "0").put("message", "转发的动态不存在"));
		JSONArray receivers = r.b.optJSONArray("ReceiveObjs");
		add(me, content, images, files, quote, receivers == null ? new JSONArray() : receivers, r.b);
		return Reply.ok(new JSONObject().put("success", "1").put("message", "发布成功"));
	}

	private Reply forward(Request r, JSONObject quoted) throws Exception {
		String type = r.b.optString("ReceiveType"), id = r.b.optString("ReceiveID");
		JSONArray receivers = new JSONArray();
		if (type.equals("0"))
			receivers.put(new JSONObject().put("ObjType", "all"));
		else if (type.equals("1"))
			receivers.put(new JSONObject().put("ObjType", "dept").put("ObjID", r.user.optString("deptid")));
		else
			for (String one : id.split(","))
				receivers.put(new JSONObject().put("ObjType", type.equals("2") ? "group" : type.equals("3") ? "dept" : "user").put("ObjID", one));
		add(r.user, "转发了一条动态", new JSONArray(), new JSONArray(), quoted.optString("DynUid"), receivers, r.b);
		return Reply.ok(new JSONObject().put("success", "1"));
	}

	private void add(JSONObject me, String content, JSONArray images, JSONArray files, String quote, JSONArray receivers,
			JSONObject place) throws Exception {
		posts.add(new JSONObject().put("DynUid", UUID.randomUUID().toString()).put("creator", me.optString("id"))
				.put("Content", content).put("CreateDate", now()).put("Longitude", place.optString("Longitude"))
				.put("Latitude", place.optString("Latitude")).put("Location", place.optString("Location"))
				.put("Images", images).put("Files", files).put("QuoteUid", quote).put("receivers", receivers)
				.put("Comments", new JSONArray()));
	}

	private Reply comment(Request r, JSONObject post) throws Exception {
		String content = r.b.optString("Content");
		if (content.trim().length() == 0)
			return Reply.ok(new JSONObject().put("success", 0));
		JSONArray comments = post.getJSONArray("Comments");
		String uid = UUID.randomUUID().toString(), to = r.b.optString("ReceiveID");
		JSONObject receiver = to.length() == 0 ? null : r.server.data.user(to);
		comments.put(new JSONObject().put("ID", String.valueOf(comments.length() + 1)).put("CommentID", String.valueOf(comments.length() + 1))
				.put("CommentUID", uid).put("DynUid", post.optString("DynUid")).put("ParentCommentID", "").put("Content", content)
				.put("CreateDate", now()).put("Photo", photo(r.user)).put("Location", "").put("CreateUser", person(r.user))
				.put("ReceiveUser", receiver == null ? JSONObject.NULL : person(receiver)));
		return Reply.ok(new JSONObject().put("success", 1).put("commentuid", uid));
	}

	/** A post as the app reads it; the detail lists its comments newest first, the feed oldest first. */
	private JSONObject out(Data d, JSONObject p, boolean detail) throws Exception {
		JSONObject creator = d.user(p.optString("creator"));
		JSONObject o = new JSONObject(p, new String[] { "DynUid", "Content", "CreateDate", "Longitude", "Latitude", "Location",
				"Images", "Files", "QuoteUid" });
		JSONArray comments = p.getJSONArray("Comments");
		JSONArray ordered = new JSONArray();
		for (int i = 0; i < comments.length(); i++)
			ordered.put(comments.get(detail ? comments.length() - 1 - i : i));
		JSONObject quoted = post(p.optString("QuoteUid"));
		o.put("CreateUser", person(creator)).put("Photo", photo(creator)).put("CommentCount", String.valueOf(comments.length()))
				.put("ViewUrl", "").put("BusinessType", "").put("BusinessId", "").put("Comments", ordered)
				.put("QuoteDyn", quoted == null ? JSONObject.NULL : out(d, quoted, false).put("QuoteDyn", JSONObject.NULL));
		return o;
	}

	private JSONObject post(String id) {
		for (JSONObject p : posts)
			if (p.optString("DynUid").equals(id))
				return p;
		return null;
	}

	/** Whether the user may see the post: its creator, or one its receivers reach. */
	static boolean visible(Data d, JSONObject post, String userId) {
		if (post.optString("creator").equals(userId))
			return true;
		JSONArray rs = post.optJSONArray("receivers");
		for (int i = 0; i < rs.length(); i++)
			if (rs.optJSONObject(i).optString("ObjType").equals("all") || reaches(d, post, rs.optJSONObject(i), userId))
				return true;
		return false;
	}

	/** Whether a receiver other than "all" names the user. */
	private static boolean addressed(Data d, JSONObject post, String userId) {
		JSONArray rs = post.optJSONArray("receivers");
		for (int i = 0; i < rs.length(); i++)
			if (reaches(d, post, rs.optJSONObject(i), userId))
				return true;
		return false;
	}

	private static boolean reaches(Data d, JSONObject post, JSONObject receiver, String userId) {
		String type = receiver.optString("ObjType"), id = receiver.optString("ObjID");
		if (type.equals("superior"))
			return d.user(post.optString("creator")).optString("superiorid").equals(userId);
		if (type.equals("user"))
			return id.equals(userId);
		if (type.equals("dept"))
			return d.user(userId).optString("deptid").equals(id);
		return type.equals("group") && d.members(id).contains(userId);
	}

	static JSONObject person(JSONObject user) throws Exception {
		return new JSONObject().put("ID", user.optString("id")).put("Name", user.optString("name"));
	}

	/** The avatar path the app appends to URL_API_SERVER. */
	static String photo(JSONObject user) {
		String p = user.optString("photourl");
		return p.length() == 0 || p.startsWith("/") ? p : "/" + p;
	}

	/** A stored file as the app's file records carry it. */
	static JSONObject file(String path, String name, int size) throws Exception {
		String type = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
		return new JSONObject().put("ID", path).put("Name", name).put("FileUrl", path).put("SmallFileUrl", path)
				.put("FileType", type).put("FileSize", size).put("ServerFileName", path.substring(path.lastIndexOf('/') + 1))
				.put("SizeKB", (size + 1023) / 1024);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
