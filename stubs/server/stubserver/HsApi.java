package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the HS training server (www.vendor.example/training): its users are the
 * seeded accounts (plain password) and the accounts registered here; its catalogue of courses, live
 * classes and exams comes from hs.json beside seed.json. It keeps per user the profile, cart,
 * orders (unpaid: no payment is made here), course actions (collect, like, share, play), live-class
 * sign-ups, timetables and exam results. Replies {"Code":0 ok,"Message","Result"}.
 */
public class HsApi implements Api {
	/** The module of the last reset, for tests to look at its records. */
	public static HsApi current;
	public final Map<String, JSONObject> profiles = new HashMap<String, JSONObject>();
	final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	public final Map<String, String> registerCodes = new HashMap<String, String>();
	public final List<JSONObject> cart = new ArrayList<JSONObject>(), orders = new ArrayList<JSONObject>(), actions = new ArrayList<JSONObject>(),
			applies = new ArrayList<JSONObject>(), schedules = new ArrayList<JSONObject>(), results = new ArrayList<JSONObject>();
	private final JSONObject catalogue;
	private int seq = 0;

	public HsApi() throws Exception {
		File seed = new File(System.getProperty("stub.seed", "stubs/server/stubserver/seed.json"));
		catalogue = new JSONObject(new String(Files.readAllBytes(new File(seed.getParentFile(), "hs.json").toPath()), "UTF-8"));
		current = this;
	}

	public synchronized Reply handle(Request r) throws Exception {
		if (!r.host.equals("www.vendor.example") || !r.path.toLowerCase().startsWith("/training/"))
			return null;
		String p = r.path.substring(10).toLowerCase(), uid = r.param("CreateUserID");
		if (p.equals("midapi/user/login"))
			return login(r);
		if (p.equals("midapi/user/getdata"))
			return user(profile(r, r.param("id")));
		if (p.equals("midapi/user/saveuser"))
			return saveUser(r, profile(r, r.param("ID")));
		if (p.equals("midapi/user/sendregistercode"))
			return sendCode(r.param("account"));
		if (p.equals("midapi/user/register"))
			return register(r);
		if (p.equals("services/images/savephoto"))
			return savePhoto(r, profile(r, r.param("userID")));
		if (p.equals("midapi/videocourses/getdatas"))
			return courses(r);
		if (p.equals("midapi/videocourses/getdata"))
			return course(r.param("id"), r.param("UserID"));
		if (p.equals("midapi/livecourses/getdatas"))
			return lives(r);
		if (p.equals("midapi/livecourses/getdata"))
			return live(r.param("id"), r.param("UserID"));
		if (p.equals("midapi/livecourses/apply"))
			return apply(r.param("ID"), r.param("ApplyUserID"), r.param("ApplyStatus"));
		if (p.equals("midapi/shoppingcart/savecartitem"))
			return saveCart(new JSONArray(r.param("CartItemDatas")));
		if (p.equals("midapi/shoppingcart/getdatas"))
			return getCart(uid);
		if (p.equals("midapi/order/saveorder"))
			return saveOrder(uid, r.param("OrderType"));
		if (p.equals("midapi/order/getdatas"))
			return ok(filter(orders, "CreateUserID", uid, "PayStatus", r.param("PayStatus")));
		if (p.equals("midapi/coursesaction/actiondetail"))
			return action(r);
		if (p.equals("midapi/coursesaction/delcoursesaction"))
			return delAction(r.param("CoursesID"), uid, r.param("OperatorType"));
		if (p.equals("midapi/coursesaction/getdatas"))
			return actionList(uid, r.param("OperatorType"), r.param("CoursesType"));
		if (p.equals("midapi/schedule/getdatas"))
			return getSchedules(uid, r.param("Type"));
		if (p.equals("midapi/schedule/saveschedule"))
			return saveSchedule(r, uid);
		if (p.equals("midapi/schedule/addcourse"))
			return addScheduleCourse(r.param("ScheduleID"), r.param("CoursesID"), uid);
		if (p.equals("midapi/exam/getdatas"))
			return exams(r.param("LevelID"), r.param("UserID"));
		if (p.equals("midapi/exam/getquestions"))
			return questions(r.param("id"));
		if (p.equals("midapi/exam/saveexam"))
			return saveExam(r.param("ExamID"), r.param("UserID"), profile(r, r.param("UserID")), new JSONObject(r.param("Answers")));
		return null;
	}

	/** The user's HS profile, made from the seeded user on first use; null for an unknown id. */
	private JSONObject profile(Request r, String id) throws Exception {
		JSONObject p = profiles.get(id);
		JSONObject u = r.server.data.user(id);
		if (p == null && u != null) {
			JSONObject c = r.server.data.company;
			p = new JSONObject().put("ID", id).put("Account", u.optString("account")).put("Name", u.optString("name")).put("Phone", u.optString("phone"))
					.put("Email", "").put("Sex", "").put("HeadImage", "").put("ExamLevelID", "").put("CompanyID", c.optString("id"))
					.put("CompanyIdentity", c.optString("id")).put("CompanyName", c.optString("name"));
			profiles.put(id, p);
		}
		return p;
	}

	private static Reply ok(Object result) {
		return Reply.hs(0, "", result);
	}

	private static Reply fail(String message) {
		return Reply.hs(1, message, null);
	}

	private String next() {
		return String.valueOf(++seq);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static String money(BigDecimal v) {
		return v.stripTrailingZeros().toPlainString();
	}

	private static JSONObject pick(JSONObject o, String... keys) throws Exception {
		JSONObject c = new JSONObject();
		for (String k : keys)
			c.put(k, o.has(k) ? o.get(k) : "");
		return c;
	}

	private JSONObject find(String list, String id) {
		JSONArray a = catalogue.optJSONArray(list);
		for (int i = 0; i < a.length(); i++)
			if (a.optJSONObject(i).optString("ID").equals(id))
				return a.optJSONObject(i);
		return null;
	}

	/** Records whose key1 is value1 and, when value2 is given, whose key2 is value2. */
	private static JSONArray filter(List<JSONObject> l, String key1, String value1, String key2, String value2) {
		JSONArray a = new JSONArray();
		for (JSONObject o : l)
			if (o.optString(key1).equals(value1) && (value2 == null || value2.isEmpty() || o.optString(key2).equals(value2)))
				a.put(o);
		return a;
	}

	private static JSONObject page(Request r, JSONArray all) throws Exception {
		JSONArray datas = all;
		String size = r.param("PageSize");
		if (size != null) {
			int n = Integer.parseInt(size), from = (Integer.parseInt(r.param("PageIndex")) - 1) * n;
			datas = new JSONArray();
			for (int i = from; i < all.length() && i < from + n; i++)
				datas.put(all.get(i));
		}
		return new JSONObject().put("Count", all.length()).put("Datas", datas);
	}

	private Reply login(Request r) throws Exception {
		String account = r.param("account");
		JSONObject u = r.server.data.userByAccount(account);
		JSONObject p;
		if (u != null && u.optString("password").equals(r.param("password")))
			p = profile(r, u.optString("id"));
		else if (accounts.containsKey(account) && accounts.get(account).optString("Password").equals(r.param("password")))
			p = profiles.get(accounts.get(account).optString("ID"));
		else
			return fail("账号或密码错误");
		return ok(p).header("Set-Cookie", "hs=" + p.optString("ID") + "; Path=/");
	}

	private Reply user(JSONObject p) {
		return p == null ? fail("用户不存在") : ok(p);
	}

	private Reply saveUser(Request r, JSONObject p) throws Exception {
		if (p == null)
			return fail("用户不存在");
		for (String k : new String[] { "Name", "Phone", "Email", "Sex", "Address", "Introduction" })
			p.put(k, r.param(k));
		return ok(null);
	}

	private Reply sendCode(String account) {
		if (account == null || !account.matches("1\\d{10}"))
			return fail("手机号码格式不正确");
		registerCodes.put(account, String.valueOf(100000 + new Random().nextInt(900000)));
		return Reply.hs(0, "发送成功", null);
	}

	private Reply register(Request r) throws Exception {
		String account = r.param("Account");
		String code = registerCodes.get(account);
		if (code == null || !code.equals(r.param("Code")))
			return fail("验证码错误");
		if (accounts.containsKey(account) || r.server.data.userByAccount(account) != null)
			return fail("该账号已注册");
		String id = "h" + next();
		accounts.put(account, new JSONObject().put("ID", id).put("Password", r.param("Password")));
		profiles.put(id, new JSONObject().put("ID", id).put("Account", account).put("Name", r.param("Name")).put("Phone", account).put("ExamLevelID", ""));
		registerCodes.remove(account);
		return ok(null);
	}

	private Reply savePhoto(Request r, JSONObject p) throws Exception {
		if (p == null || r.files.isEmpty())
			return Reply.json(new JSONObject().put("success", 0).put("msg", "上传失败"));
		Request.Upload f = r.files.get(0);
		p.put("HeadImage", "http://" + r.host + "/training/" + r.server.store(f.filename, f.data));
		return Reply.json(new JSONObject().put("success", 1).put("msg", "上传成功"));
	}

	private JSONObject courseItem(JSONObject c) throws Exception {
		return pick(c, "ID", "VideoCoursesName", "CoverImage", "IsPremium", "Price", "Categorys");
	}

	private JSONObject liveItem(JSONObject l) throws Exception {
		return pick(l, "ID", "Title", "TeacherName", "StartTime", "CoverImage");
	}

	private Reply courses(Request r) throws Exception {
		String name = r.param("Name"), premium = r.param("IsPremium");
		JSONArray all = new JSONArray(), list = catalogue.getJSONArray("courses");
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			if ((name == null || c.optString("VideoCoursesName").contains(name)) && (premium == null || premium.isEmpty() || c.optString("IsPremium").equals(premium)))
				all.put(courseItem(c));
		}
		return ok(page(r, all));
	}

	private boolean collected(String id, String userId) {
		return filter(list(filter(actions, "CoursesID", id, "CreateUserID", userId)), "OperatorType", "0", null, null).length() > 0;
	}

	private static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.optJSONObject(i));
		return l;
	}

	private Reply course(String id, String userId) throws Exception {
		JSONObject c = find("courses", id);
		if (c == null)
			return fail("课程不存在");
		return ok(new JSONObject(c.toString()).put("IsCollect", collected(id, userId) ? "1" : "0"));
	}

	private String applyStatus(String id, String userId) {
		JSONArray a = filter(applies, "ID", id, "ApplyUserID", userId);
		return a.length() == 0 ? "" : a.optJSONObject(0).optString("ApplyStatus");
	}

	private Reply lives(Request r) throws Exception {
		String name = r.param("Name"), applyUser = r.param("ApplyUserID"), status = r.param("ApplyStatus");
		JSONArray all = new JSONArray(), list = catalogue.getJSONArray("live");
		for (int i = 0; i < list.length(); i++) {
			JSONObject l = list.getJSONObject(i);
			String mine = applyUser == null || applyUser.isEmpty() ? null : applyStatus(l.optString("ID"), applyUser);
			if ((name == null || l.optString("Title").contains(name)) && (mine == null || !mine.isEmpty() && (status == null || mine.equals(status))))
				all.put(liveItem(l));
		}
		return ok(page(r, all));
	}

	private Reply live(String id, String userId) throws Exception {
		JSONObject l = find("live", id);
		if (l == null)
			return fail("课程不存在");
		return ok(new JSONObject(l.toString()).put("IsCollect", collected(id, userId) ? "1" : "0").put("ApplyStatus", applyStatus(id, userId)));
	}

	/** Signs up (ApplyStatus 0) or marks attendance (1); attendance is kept once recorded. */
	private Reply apply(String id, String userId, String status) throws Exception {
		if (find("live", id) == null)
			return fail("课程不存在");
		String old = applyStatus(id, userId);
		if (old.isEmpty())
			applies.add(new JSONObject().put("ID", id).put("ApplyUserID", userId).put("ApplyStatus", status));
		else if (status.equals("1"))
			filter(applies, "ID", id, "ApplyUserID", userId).getJSONObject(0).put("ApplyStatus", "1");
		return ok(null);
	}

	private Reply saveCart(JSONArray items) throws Exception {
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject c = find("courses", item.optString("CoursesID"));
			if (c == null || c.optString("IsPremium").equals("0"))
				return fail("该课程无需购买");
			cart.add(pick(item, "CreateUserID", "CoursesID", "UserNum", "OrderType").put("ID", next()));
		}
		return ok(null);
	}

	private BigDecimal amount(JSONArray items) {
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			sum = sum.add(new BigDecimal(find("courses", item.optString("CoursesID")).optString("Price")).multiply(new BigDecimal(item.optString("UserNum"))));
		}
		return sum;
	}

	private Reply getCart(String userId) throws Exception {
		JSONArray items = new JSONArray(), buyTypes = new JSONArray();
		for (JSONObject item : list(filter(cart, "CreateUserID", userId, null, null))) {
			JSONObject c = find("courses", item.optString("CoursesID"));
			items.put(new JSONObject(item.toString()).put("VideoCoursesName", c.optString("VideoCoursesName")).put("Price", c.optString("Price")));
		}
		String[] names = { "元（个人订单）", "元（企业订单）" };
		for (int t = 0; t < 2; t++) {
			JSONArray ofType = filter(cart, "CreateUserID", userId, "OrderType", String.valueOf(t));
			if (ofType.length() > 0)
				buyTypes.put(new JSONObject().put("ID", String.valueOf(t)).put("BuyTypeName", names[t]).put("PayAmount", money(amount(ofType))));
		}
		return ok(new JSONObject().put("CartItems", items).put("BuyTypes", buyTypes));
	}

	/** Turns the user's cart items of one order type into an unpaid order. */
	private Reply saveOrder(String userId, String orderType) throws Exception {
		JSONArray items = filter(cart, "CreateUserID", userId, "OrderType", orderType);
		if (items.length() == 0)
			return fail("购物车中没有该类订单");
		orders.add(0, new JSONObject().put("ID", "HS" + (10000 + orders.size() + 1)).put("CreateUserID", userId).put("OrderType", orderType)
				.put("Amt", money(amount(items))).put("PayStatus", "0").put("CreateDate", now()).put("Items", items));
		for (int i = 0; i < items.length(); i++)
			cart.remove(items.get(i));
		return ok(null);
	}

	private Reply action(Request r) throws Exception {
		String id = r.param("CoursesID"), userId = r.param("CreateUserID"), op = r.param("OperatorType"), type = r.param("CoursesType");
		if (find(type.equals("1") ? "live" : "courses", id) == null)
			return fail("课程不存在");
		if (op.equals("0") && collected(id, userId))
			return fail("已收藏");
		if (op.equals("3"))
			delAction(id, userId, "3");
		JSONObject a = new JSONObject();
		for (String k : new String[] { "CoursesID", "CoursesType", "OperatorType", "ShareType", "VideoID", "Percent", "CreateUserID" })
			a.putOpt(k, r.param(k));
		actions.add(0, a);
		return Reply.hs(0, "操作成功", null);
	}

	private Reply delAction(String id, String userId, String op) {
		for (Iterator<JSONObject> it = actions.iterator(); it.hasNext();) {
			JSONObject a = it.next();
			if (a.optString("CoursesID").equals(id) && a.optString("CreateUserID").equals(userId) && a.optString("OperatorType").equals(op))
				it.remove();
		}
		return ok(null);
	}

	/** The user's courses (CoursesType 0) or live classes (1) with an action of one type, newest first. */
	private Reply actionList(String userId, String op, String type) throws Exception {
		JSONArray result = new JSONArray();
		for (JSONObject a : list(filter(actions, "CreateUserID", userId, "OperatorType", op)))
			if (a.optString("CoursesType").equals(type))
				result.put(type.equals("1") ? liveItem(find("live", a.optString("CoursesID"))) : courseItem(find("courses", a.optString("CoursesID"))));
		return ok(result);
	}

	private Reply getSchedules(String userId, String type) throws Exception {
		JSONArray result = new JSONArray();
		for (JSONObject s : list(filter(schedules, "CreateUserID", userId, "Type", type))) {
			JSONArray courses = new JSONArray(), ids = s.getJSONArray("CourseIDs");
			for (int i = 0; i < ids.length(); i++)
				courses.put(pick(find("courses", ids.getString(i)), "ID", "VideoCoursesName"));
			result.put(pick(s, "ID", "Name", "Introduction", "Type").put("Courses", courses));
		}
		return ok(result);
	}

	private Reply saveSchedule(Request r, String userId) throws Exception {
		if (r.param("Name") == null || r.param("Name").trim().isEmpty())
			return fail("课表名称不能为空");
		schedules.add(new JSONObject().put("ID", next()).put("Name", r.param("Name")).put("Introduction", r.param("Introduction")).put("Type", r.param("Type"))
				.put("CreateUserID", userId).put("CourseIDs", new JSONArray()));
		return ok(null);
	}

	private Reply addScheduleCourse(String scheduleId, String courseId, String userId) throws Exception {
		JSONArray mine = filter(schedules, "ID", scheduleId, "CreateUserID", userId);
		if (mine.length() == 0 || find("courses", courseId) == null)
			return fail("课表或课程不存在");
		JSONArray ids = mine.getJSONObject(0).getJSONArray("CourseIDs");
		for (int i = 0; i < ids.length(); i++)
			if (ids.getString(i).equals(courseId))
				return fail("该课程已在课表中");
		ids.put(courseId);
		return ok(null);
	}

	private Reply exams(String levelId, String userId) throws Exception {
		JSONArray datas = new JSONArray();
		for (JSONObject e : list(catalogue.getJSONArray("exams")))
			if (e.optString("LevelID").equals(levelId)) {
				JSONArray done = filter(results, "ExamID", e.optString("ID"), "UserID", userId);
				datas.put(pick(e, "ID", "Name", "Note").put("UserExamID", done.length() == 0 ? "" : done.getJSONObject(0).optString("ID")));
			}
		JSONObject level = find("levels", levelId);
		return ok(new JSONObject().put("LevelName", level == null ? "" : level.optString("Name")).put("Datas", datas));
	}

	private Reply questions(String id) throws Exception {
		JSONObject e = find("exams", id);
		if (e == null)
			return fail("试卷不存在");
		JSONArray qs = new JSONArray();
		for (JSONObject q : list(e.getJSONArray("Questions")))
			qs.put(pick(q, "ID", "Title", "Options"));
		return ok(new JSONObject().put("Name", e.optString("Name")).put("Questions", qs));
	}

	/** Scores the answers (one point each); the placement exam "-1" also sets the user's level. */
	private Reply saveExam(String examId, String userId, JSONObject p, JSONObject answers) throws Exception {
		JSONObject e = find("exams", examId);
		if (e == null || p == null)
			return fail("试卷不存在");
		int score = 0;
		for (JSONObject q : list(e.getJSONArray("Questions")))
			if (q.optString("Answer").equals(answers.optString(q.optString("ID"))))
				score++;
		for (JSONObject old : list(filter(results, "ExamID", examId, "UserID", userId)))
			results.remove(old);
		results.add(new JSONObject().put("ID", next()).put("ExamID", examId).put("UserID", userId).put("Score", score));
		if (examId.equals("-1"))
			for (JSONObject level : list(catalogue.getJSONArray("levels")))
				if (score >= level.optInt("MinScore"))
					p.put("ExamLevelID", level.optString("ID"));
		return ok(new JSONObject().put("Score", score).put("ExamLevelID", p.optString("ExamLevelID")));
	}
}
