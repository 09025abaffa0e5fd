package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in server module of chat: files sent in chat (upimageforim, upfileforim: stored,
 * answered with their path), groups (creategroupfroim, getgroupusersforim, usergroupupuserforim,
 * exitgroupforim, updateusergroupforim; kept in data.groups so the IM relay reaches their members)
 * and the names of a chat's other side (getgroupinfoforim, getdeptinfoforim).
 */
public class ChatApi implements Api {
	static final List<String> FUNCTIONS = Arrays.asList("upimageforim", "upfileforim", "getdeptinfoforim", "creategroupfroim",
			"getgroupinfoforim", "getgroupusersforim", "usergroupupuserforim", "exitgroupforim", "updateusergroupforim");
	private int nextGroup = 300;

	public synchronized Reply handle(Request r) throws Exception {
		String f = r.function;
		if (!FUNCTIONS.contains(f))
			return null;
		JSONObject me = r.user;
		if (me == null)
			return Reply.fail("登录已失效，请重新登录");
		Data d = r.server.data;
		if (f.equals("upimageforim") || f.equals("upfileforim")) {
			if (r.files.isEmpty())
				return Reply.fail("没有文件");
			Request.Upload u = r.files.get(0);
			String path = r.server.store(u.filename, u.data);
			JSONObject data = new JSONObject().put("url", path);
			return Reply.ok(f.equals("upimageforim") ? data.put("surl", path) : data);
		}
		if (f.equals("getdeptinfoforim")) {
			JSONObject dept = d.dept(r.b.optString("deptid"));
			return dept == null ? Reply.fail("部门不存在") : Reply.ok(new JSONObject().put("id", dept.optString("id")).put("name", dept.optString("name")));
		}
		String myId = me.optString("id");
		if (f.equals("creategroupfroim")) {
			JSONArray members = new JSONArray().put(myId);
			for (String id : r.b.optString("userids").split(","))
				if (id.trim().length() > 0 && d.user(id.trim()) != null && !id.trim().equals(myId))
					members.put(id.trim());
			String id = String.valueOf(++nextGroup);
			d.groups.add(new JSONObject().put("id", id).put("name", r.b.optString("name")).put("createuserid", myId).put("members", members));
			return Reply.ok(new JSONObject().put("groupid", id));
		}
		JSONObject g = d.group(r.b.optString("groupid"));
		List<String> members = d.members(r.b.optString("groupid"));
		if (g == null || !members.contains(myId))
			return Reply.fail("您不在该群组中");
		boolean owner = g.optString("createuserid").equals(myId);
		if (f.equals("getgroupinfoforim"))
			return Reply.ok(new JSONObject().put("id", g.optString("id")).put("name", g.optString("name")).put("createuserid", g.optString("createuserid")));
		if (f.equals("getgroupusersforim")) {
			JSONArray users = new JSONArray();
			for (String id : members) {
				JSONObject u = d.user(id);
				users.put(new JSONObject().put("id", id).put("name", u.optString("name")).put("photourl", u.optString("photourl"))
						.put("compid", d.company.optString("id")).put("deptid", u.optString("deptid"))
						.put("iscreate", id.equals(g.optString("createuserid")) ? "True" : "False"));
			}
			return Reply.ok(users);
		}
		if (f.equals("updateusergroupforim")) {
			if (r.b.optString("name").trim().length() == 0)
				return Reply.fail("群组名称不能为空");
			g.put("name", r.b.optString("name"));
			return Reply.ok(new JSONObject().put("success", 1));
		}
		if (f.equals("usergroupupuserforim")) {
			boolean add = r.b.optString("type").equals("add");
			if (!add && !owner)
				return Reply.fail("只有群主可以移除成员");
			JSONArray users = r.b.optJSONArray("Users");
			for (int i = 0; users != null && i < users.length(); i++) {
				String id = users.getJSONObject(i).optString("ID");
				if (add && d.user(id) != null && !members.contains(id))
					members.add(id);
				else if (!add && !id.equals(myId))
					members.remove(id);
			}
			g.put("members", new JSONArray(members));
			return Reply.ok(new JSONObject().put("success", 1));
		}
		// exitgroupforim: flag 2 (the owner) dissolves, else the user leaves
		if (r.b.optInt("flag") == 2) {
			if (!owner)
				return Reply.fail("只有群主可以解散群组");
			d.groups.remove(g);
		} else {
			members.remove(myId);
			g.put("members", new JSONArray(members));
			if (members.isEmpty())
				d.groups.remove(g);
		}
		return Reply.ok(new JSONObject().put("success", 1));
	}
}
