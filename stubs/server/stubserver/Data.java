package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The stand-in server's records: one company, its departments, groups and users, seeded from seed.json; see Api. */
public class Data {
	public final JSONObject company;
	public final List<JSONObject> depts, groups, users;

	Data() throws Exception {
		InputStream in = new FileInputStream(System.getProperty("stub.seed", "stubs/server/stubserver/seed.json"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		JSONObject seed = new JSONObject(new String(out.toByteArray(), "UTF-8"));
		company = seed.getJSONObject("company");
		depts = list(seed.getJSONArray("depts"));
		groups = list(seed.getJSONArray("groups"));
		users = list(seed.getJSONArray("users"));
	}

	private static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	private static synchronized JSONObject byId(List<JSONObject> l, String key, String value) {
		for (JSONObject o : l)
			if (o.optString(key).equals(value))
				return o;
		return null;
	}

	public JSONObject user(String id) {
		return byId(users, "id", id);
	}

	public JSONObject userByAccount(String account) {
		return byId(users, "account", account);
	}

	public JSONObject dept(String id) {
		return byId(depts, "id", id);
	}

	public JSONObject group(String id) {
		return byId(groups, "id", id);
	}

	public synchronized List<JSONObject> usersOfDept(String deptId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject u : users)
			if (u.optString("deptid").equals(deptId))
				l.add(u);
		return l;
	}

	/** The user ids of a group's members (empty for an unknown group). */
	public List<String> members(String groupId) {
		List<String> l = new ArrayList<String>();
		JSONObject g = group(groupId);
		JSONArray m = g == null ? null : g.optJSONArray("members");
		for (int i = 0; m != null && i < m.length(); i++)
			l.add(m.optString(i));
		return l;
	}

	/** The id of the company a user (or department) is in: the one a registered user joined or opened, else the seed's. */
	public String companyOf(JSONObject o) {
		return o.optString("compid", company.optString("id"));
	}

	/** Whether the user's list (e.g. "linkmen", "avoid") holds the id. */
	public static boolean listed(JSONObject user, String list, String id) {
		JSONArray a = user == null ? null : user.optJSONArray(list);
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optString(i).equals(id))
				return true;
		return false;
	}
}
