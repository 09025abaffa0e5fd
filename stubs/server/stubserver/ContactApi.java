package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in server module of contacts: a contact's card (getuserinfoforim), marks a user
 * keeps on contacts, departments and groups (usermarkset: common contact in "linkmen", muted in
 * "avoid"), unit admins (useradminroleset, by an admin) and the pickers' lists userList, groupList
 * (the user's groups) and deptList, filtered by Name.
 */
public class ContactApi implements Api {
	static final List<String> FUNCTIONS = Arrays.asList("getuserinfoforim", "usermarkset", "useradminroleset", "userList",
			"groupList", "deptList");

	public synchronized Reply handle(Request r) throws Exception {
		String f = r.function;
		if (!FUNCTIONS.contains(f))
			return null;
		JSONObject me = r.user;
		if (me == null)
			return Reply.fail("登录已失效，请重新登录");
		Data d = r.server.data;
		if (f.equals("getuserinfoforim")) {
			JSONObject u = d.user(r.b.optString("userid"));
			if (u == null)
				return Reply.fail("用户不存在");
			JSONObject dept = d.dept(u.optString("deptid")), boss = d.user(u.optString("superiorid"));
			return Reply.ok(new JSONObject().put("userid", u.optString("id")).put("name", u.optString("name"))
					.put("account", u.optString("account")).put("phone", u.optString("phone")).put("email", u.optString("email"))
					.put("deptname", dept == null ? "" : dept.optString("name")).put("superiorname", boss == null ? "" : boss.optString("name"))
					.put("superiorid", boss == null ? "" : boss.optString("id")).put("photourl", u.optString("photourl"))
					.put("compname", u.optString("compname", d.company.optString("name"))).put("workaddress", u.optString("workaddress"))
					.put("workaddresslat", u.optString("workaddresslat")).put("workaddresslng", u.optString("workaddresslng")));
		}
		if (f.equals("usermarkset")) {
			String type = r.b.optString("objtype"), id = r.b.optString("objid"), list = type.equals("0") ? "linkmen" : "avoid";
			JSONArray marks = me.optJSONArray(list) == null ? new JSONArray() : me.optJSONArray(list);
			JSONArray kept = new JSONArray();
			for (int i = 0; i < marks.length(); i++)
				if (!marks.optString(i).equals(id))
					kept.put(marks.optString(i));
			if (r.b.optString("op").equals("add"))
				kept.put(id);
			me.put(list, kept);
			return Reply.ok(new JSONObject().put("success", 1));
		}
		if (f.equals("useradminroleset")) {
			JSONObject u = d.user(r.b.optString("UserID"));
			if (!"True".equals(me.optString("isadmin")) || u == null)
				return Reply.fail("没有权限");
			u.put("isadmin", r.b.optString("Op").equals("add") ? "True" : "False");
			return Reply.ok(new JSONObject().put("success", 1));
		}
		String name = r.b.optString("Name");
		JSONArray datas = new JSONArray();
		List<JSONObject> all = f.equals("userList") ? d.users : f.equals("groupList") ? d.groups : d.depts;
		for (JSONObject o : all)
			if (o.optString("name").contains(name) && (!f.equals("groupList") || d.members(o.optString("id")).contains(me.optString("id"))))
				datas.put(new JSONObject().put(f.equals("deptList") ? "ID" : "Id", o.optString("id")).put("Name", o.optString("name"))
						.put("Comp", d.company.optString("name")));
		return Reply.ok(new JSONObject().put("Datas", datas));
	}
}
