package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server module of the apps tab: questions and answers (getasktype, getasklist,
 * getask, addask, addanswer, answeradopt), documents (getdoctype, getdoclist, the files at their
 * MapPath), the tab's badges (newdoccount, setdocviewed, newquestioncount, userregcount), the work
 * statistics (getworkstat, from TaskApi's tasks) and the help page. Registered users of the admin's company
 * who have no department yet await review (userregcount). The question and document types,
 * the earlier questions and the documents come from apps.json beside seed.json. A question is seen by
 * everyone when public, else by its creator and the answerers it invites; IsAnswer is "0" for an
 * invited answerer who has not answered yet, and those questions make the questions badge.
 */
public class AppsApi implements Api {
	static final List<String> FUNCTIONS = Arrays.asList("getasktype", "getasklist", "getask", "addask", "addanswer", "answeradopt",
			"getdoctype", "getdoclist", "newdoccount", "setdocviewed", "newquestioncount", "userregcount", "getworkstat");
	private final JSONObject seed;
	private final List<JSONObject> asks = new ArrayList<JSONObject>(), docs = new ArrayList<JSONObject>();
	/** Per user, how many documents there were when the documents were last viewed. */
	private final Map<String, Integer> docsViewed = new HashMap<String, Integer>();
	private int seq;

	public AppsApi() throws Exception {
		File seedFile = new File(System.getProperty("stub.seed", "stubs/server/stubserver/seed.json"));
		seed = new JSONObject(new String(Files.readAllBytes(new File(seedFile.getParentFile(), "apps.json").toPath()), "UTF-8"));
	}

	public synchronized Reply handle(Request r) throws Exception {
		if (r.path.toLowerCase().endsWith("/help/quqi.htm"))
			return Reply.text("text/html; charset=utf-8", "<html><body><h3>应用指南</h3><p>任务：分派和跟进工作；交流：聊天与同事圈；"
					+ "应用：问答、知识中心、培训；我：个人信息与设置。</p><a href='backtonative'>返回</a></body></html>");
		if (!FUNCTIONS.contains(r.function))
			return null;
		if (r.user == null)
			return Reply.fail("登录已失效，请重新登录");
		if (docs.isEmpty() && asks.isEmpty())
			load(r);
		String f = r.function, me = r.userId();
		if (f.equals("getasktype"))
			return Reply.ok(new JSONObject().put("Datas", seed.getJSONArray("asktypes")));
		if (f.equals("getdoctype"))
			return Reply.ok(new JSONObject().put("Datas", seed.getJSONArray("doctypes")));
		if (f.equals("getasklist"))
			return askList(r);
		if (f.equals("getask"))
			return ask(r);
		if (f.equals("addask"))
			return addAsk(r);
		if (f.equals("addanswer"))
			return addAnswer(r);
		if (f.equals("answeradopt"))
			return adopt(r);
		if (f.equals("getdoclist"))
			return docList(r);
		if (f.equals("setdocviewed")) {
			docsViewed.put(me, docs.size());
			return Reply.ok(new JSONObject().put("success", 1));
		}
		if (f.equals("getworkstat"))
			return workStat(r);
		int count = 0;
		if (f.equals("newdoccount"))
			count = docs.size() - (docsViewed.containsKey(me) ? docsViewed.get(me) : 0);
		else if (f.equals("newquestioncount"))
			for (JSONObject q : asks)
				count += "0".equals(isAnswer(q, me)) ? 1 : 0;
		else if ("True".equals(r.user.optString("isadmin"))) {
			Data d = r.server.data;
			for (JSONObject u : d.users)
				count += u.optString("deptid").length() == 0 && d.companyOf(u).equals(d.companyOf(r.user)) ? 1 : 0;
		}
		return Reply.ok(new JSONObject().put("Count", count));
	}

	/** The seeded questions and documents; a document's file is stored, its MapPath is the stored path. */
	private void load(Request r) throws Exception {
		JSONArray a = seed.getJSONArray("asks");
		for (int i = 0; i < a.length(); i++) {
			JSONObject q = a.getJSONObject(i);
			asks.add(question(r.server.data, q.getString("creator"), q.getInt("TypeID"), q.getString("Title"), "", "1", q.getString("CreateDate")));
		}
		a = seed.getJSONArray("docs");
		for (int i = 0; i < a.length(); i++) {
			JSONObject d = new JSONObject(a.getJSONObject(i).toString());
			String name = d.getString("DocName") + "." + d.getString("Ext");
			d.put("MapPath", r.server.store("doc" + (i + 1) + "." + d.getString("Ext"), name.getBytes("UTF-8")));
			d.put("CreateUserName", r.server.data.user(d.getString("creator")).optString("name"));
			docs.add(d);
		}
	}

	private JSONObject question(Data d, String creator, int typeId, String title, String answerers, String isPublic, String date) throws Exception {
		JSONObject u = d.user(creator), type = null;
		JSONArray types = seed.getJSONArray("asktypes");
		for (int i = 0; i < types.length(); i++)
			if (types.getJSONObject(i).getInt("TypeID") == typeId)
				type = types.getJSONObject(i);
		StringBuilder names = new StringBuilder();
		for (String id : answerers.split(","))
			if (d.user(id) != null)
				names.append(names.length() > 0 ? "," : "").append(d.user(id).optString("name"));
		return new JSONObject().put("QuestionID", String.valueOf(++seq)).put("TypeID", typeId).put("TypeName", type == null ? "" : type.optString("TypeName"))
				.put("Title", title).put("Content", title).put("AnswerUserID", answerers).put("AnswerUserNames", names.toString())
				.put("IsPublic", isPublic).put("CreateUserID", creator).put("CreateUserName", u.optString("name"))
				.put("CreateUserAccout", u.optString("account")).put("CreateUserPhoto", u.optString("photourl")).put("CreateUserPhotoTime", "")
				.put("CreateDate", date).put("IsResolv", "0").put("ResolvDate", "").put("answers", new JSONArray());
	}

	private static boolean invited(JSONObject q, String userId) {
		return Arrays.asList(q.optString("AnswerUserID").split(",")).contains(userId);
	}

	private static boolean visible(JSONObject q, String userId) {
		return q.optString("IsPublic").equals("1") || q.optString("CreateUserID").equals(userId) || invited(q, userId);
	}

	/** "0" while the user is invited to answer and has not answered, else "1". */
	private static String isAnswer(JSONObject q, String userId) throws Exception {
		if (!invited(q, userId))
			return "1";
		JSONArray answers = q.getJSONArray("answers");
		for (int i = 0; i < answers.length(); i++)
			if (answers.getJSONObject(i).optString("AnswerUserID").equals(userId))
				return "1";
		return "0";
	}

	/** The question as the user sees it: without the answers, with IsAnswer. */
	private static JSONObject out(JSONObject q, String userId) throws Exception {
		JSONObject o = new JSONObject(q.toString());
		o.remove("answers");
		return o.put("IsAnswer", isAnswer(q, userId));
	}

	private JSONObject findAsk(String id, String userId) {
		for (JSONObject q : asks)
			if (q.optString("QuestionID").equals(id) && visible(q, userId))
				return q;
		return null;
	}

	/** One page (1-based) of a list, with PageCount. */
	private static JSONObject page(List<JSONObject> all, JSONObject b) throws Exception {
		int size = Math.max(b.optInt("pagesize", 10), 1), index = Math.max(b.optInt("pageindex", 1), 1);
		JSONArray datas = new JSONArray();
		for (int i = (index - 1) * size; i < Math.min(index * size, all.size()); i++)
			datas.put(all.get(i));
		return new JSONObject().put("PageCount", (all.size() + size - 1) / size).put("Datas", datas);
	}

	private Reply askList(Request r) throws Exception {
		String me = r.userId(), name = r.b.optString("name");
		int type = r.b.optInt("typeID");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = asks.size() - 1; i >= 0; i--) {
			JSONObject q = asks.get(i);
			if (visible(q, me) && (type == 0 || q.getInt("TypeID") == type) && q.optString("Title").contains(name))
				found.add(out(q, me));
		}
		return Reply.ok(page(found, r.b));
	}

	private Reply ask(Request r) throws Exception {
		JSONObject q = findAsk(r.b.optString("ID"), r.userId());
		if (q == null)
			return Reply.fail("该问题不存在");
		JSONArray answers = q.getJSONArray("answers");
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (int i = 0; i < answers.length(); i++)
			all.add(answers.getJSONObject(i));
		JSONObject page = page(all, r.b);
		return Reply.ok(out(q, r.userId()).put("PageCount", page.getInt("PageCount")).put("AnsColl", page.getJSONArray("Datas")));
	}

	private Reply addAsk(Request r) throws Exception {
		String title = r.b.optString("Title").trim();
		if (title.length() == 0)
			return Reply.ok(new JSONObject().put("success", 0).put("msg", "内容不能为空"));
		asks.add(question(r.server.data, r.userId(), r.b.optInt("TypeID"), title, r.b.optString("AnswerUserID"),
				r.b.optInt("IsPublic") == 1 ? "1" : "0", now()));
		return Reply.ok(new JSONObject().put("success", 1));
	}

	private Reply addAnswer(Request r) throws Exception {
		JSONObject q = findAsk(r.b.optString("QuestionID"), r.userId());
		String content = r.b.optString("Content").trim();
		if (q == null || content.length() == 0)
			return Reply.ok(new JSONObject().put("success", 0).put("msg", q == null ? "该问题不存在" : "请输入内容"));
		JSONObject u = r.user, dept = r.server.data.dept(u.optString("deptid"));
		String id = q.getString("QuestionID") + "-" + (q.getJSONArray("answers").length() + 1);
		q.getJSONArray("answers").put(new JSONObject().put("AnswerID", id).put("QuestionID", q.getString("QuestionID"))
				.put("AnswerUserID", u.optString("id")).put("AnswerUserName", u.optString("name")).put("AnswerAccount", u.optString("account"))
				.put("AnswerUserPhoto", u.optString("photourl")).put("AnswerUserPhotoTime", "").put("DeptID", u.optString("deptid"))
				.put("DeptName", dept == null ? "" : dept.optString("name")).put("Content", content).put("AnswerDate", now())
				.put("IsAdopt", "0").put("AdoptDate", ""));
		return Reply.ok(new JSONObject().put("success", 1).put("answerid", id));
	}

	private Reply adopt(Request r) throws Exception {
		String id = r.b.optString("answerId");
		JSONObject q = findAsk(id.replaceAll("-.*", ""), r.userId());
		if (q == null || !q.optString("CreateUserID").equals(r.userId()))
			return Reply.fail("只有提问人可以采纳");
		if (q.optString("IsResolv").equals("1"))
			return Reply.fail("该问题已采纳过回答");
		JSONArray answers = q.getJSONArray("answers");
		for (int i = 0; i < answers.length(); i++)
			if (answers.getJSONObject(i).optString("AnswerID").equals(id)) {
				answers.getJSONObject(i).put("IsAdopt", "1").put("AdoptDate", now());
				q.put("IsResolv", "1").put("ResolvDate", now());
				return Reply.ok(new JSONObject().put("success", 1));
			}
		return Reply.fail("该回答不存在");
	}

	private Reply docList(Request r) throws Exception {
		String name = r.b.optString("name"), type = r.b.optString("typeId");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = docs.size() - 1; i >= 0; i--) {
			JSONObject d = docs.get(i);
			if (d.optString("DocName").contains(name) && (type.length() == 0 || d.optString("TypeID").equals(type)))
				found.add(d);
		}
		if (found.isEmpty())
			return Reply.fail("暂无文档");
		return Reply.ok(page(found, r.b));
	}

	/**
	 * The month from b.start to b.end in weeks of seven days from its first: per week the user's tasks
	 * (created or received, by start date), how many are done (state 1 or 2), the done and on-time
	 * (done by the end date) rates in %, each beside the average over the company's users.
	 */
	private Reply workStat(Request r) throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Date start = day.parse(r.b.optString("start")), end = day.parse(r.b.optString("end"));
		TaskApi tasks = r.server.module(TaskApi.class);
		List<JSONObject> works;
		synchronized (tasks) {
			works = new ArrayList<JSONObject>(tasks.works);
		}
		List<JSONObject> users = r.server.data.users;
		JSONArray datas = new JSONArray();
		double[] month = new double[4];
		for (long from = start.getTime(); from < end.getTime(); from += 7 * 86400000L) {
			String a = day.format(new Date(from)), b = day.format(new Date(Math.min(from + 7 * 86400000L, end.getTime())));
			double[] mine = null, sum = new double[4];
			for (JSONObject u : users) {
				double[] one = weekOf(works, u.optString("id"), a, b);
				for (int i = 0; i < 4; i++)
					sum[i] += one[i];
				if (u.optString("id").equals(r.userId()))
					mine = one;
			}
			for (int i = 0; i < 2; i++)
				month[i] += mine[i];
			int n = users.size();
			datas.put(new JSONObject().put("TaskCount", mine[0]).put("AVGCount", round(sum[0] / n)).put("FinishCount", mine[1])
					.put("AVGFinish", round(sum[1] / n)).put("FinishNum", mine[2]).put("AVGFinishNum", round(sum[2] / n))
					.put("InTimeNum", mine[3]).put("AVGInTimeNum", round(sum[3] / n)));
		}
		String msgOne = "本月共有" + (int) month[0] + "个任务，已完成" + (int) month[1] + "个";
		return Reply.ok(new JSONObject().put("Data", new JSONObject().put("Datas", datas).put("MsgOne", msgOne)
				.put("MsgTow", month[0] > month[1] ? "还有" + (int) (month[0] - month[1]) + "个任务未完成" : "")));
	}

	/** A user's tasks starting from day a up to (not including) day b: count, done, done %, on time %. */
	private static double[] weekOf(List<JSONObject> works, String userId, String a, String b) throws Exception {
		double count = 0, done = 0, inTime = 0;
		for (JSONObject w : works) {
			String from = w.optString("StartDate").substring(0, 10);
			boolean mine = w.optString("creator").equals(userId);
			JSONArray shares = w.optJSONArray("shares");
			for (int i = 0; shares != null && i < shares.length(); i++)
				mine |= shares.getJSONObject(i).optString("userId").equals(userId);
			if (!mine || from.compareTo(a) < 0 || from.compareTo(b) >= 0)
				continue;
			count++;
			if (w.optInt("State") != 0) {
				done++;
				inTime += w.optString("FinishedTime", w.optString("EndDate")).compareTo(w.optString("EndDate")) <= 0 ? 1 : 0;
			}
		}
		return new double[] { count, done, count == 0 ? 0 : round(done * 100 / count), count == 0 ? 0 : round(inTime * 100 / count) };
	}

	private static double round(double v) {
		return Math.round(v * 10) / 10.0;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
