/*
 * Routes requests whose path ends in the login path to login, and those ending in the check path
 * to the company name. The listed im functions go to branches that need a token-bound user, and
 * anything else gets null so the next module may answer. Login looks up the account and decrypts
 * spwd with AES/ECB. Any decrypt error or password mismatch is a failure; otherwise it issues a
 * token and also sets that token as the session cookie.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in server module of login and start-up: login (the password comes as spwd, AES
 * as the app's utils.AES encrypts it), the server check, the im functions getcompsforim,
 * getdeptsforim, getgroupsforim, getusersforim and getiminfo, and the main screen's reminder counts
 * (getmessageinfo, gathered from the modules that are Api.Badges).
 */
public class LoginApi implements Api {
	static final List<String> FUNCTIONS = Arrays.asList("getcompsforim", "getdeptsforim", "getgroupsforim", "getusersforim", "getiminfo",
			"getmessageinfo");
	static final String LOGIN_PATH = "/login", CHECK_PATH = "/loginbg";

	public Reply handle(Request r) throws Exception {
		if (r.path.endsWith(LOGIN_PATH))
			return login(r);
		if (r.path.endsWith(CHECK_PATH))
			return Reply.ok(new JSONObject().put("company", r.server.data.company.optString("name")));
		if (!FUNCTIONS.contains(r.function))
			return null;
		JSONObject me = r.user;
		if (me == null)
			return Reply.fail("登录已失效，请重新登录");
		Data d = r.server.data;
		String comp = d.companyOf(me);
		if (r.function.equals("getcompsforim"))
			return Reply.ok(new JSONObject().put("comps", new JSONArray().put(comp.equals(d.company.optString("id")) ? d.company
					: new JSONObject().put("id", comp).put("name", me.optString("compname")))));
		if (r.function.equals("getdeptsforim")) {
			JSONArray depts = new JSONArray();
			for (JSONObject o : d.depts)
				if (d.companyOf(o).equals(comp))
					depts.put(entry(me, o).put("usercount", d.usersOfDept(o.optString("id")).size()));
			return Reply.ok(new JSONObject().put("depts", depts));
		}
		if (r.function.equals("getgroupsforim")) {
			JSONArray groups = new JSONArray();
			for (JSONObject g : d.groups)
				if (d.members(g.optString("id")).contains(me.optString("id")))
					groups.put(entry(me, g).put("usercount", d.members(g.optString("id")).size()).put("createuserid", g.optString("createuserid")));
			return Reply.ok(groups);
		}
		if (r.function.equals("getusersforim")) {
			JSONArray users = new JSONArray();
			for (JSONObject u : d.users)
				if (d.companyOf(u).equals(comp))
					users.put(entry(me, u).put("compid", comp).put("deptid", u.optString("deptid"))
							.put("photourl", u.optString("photourl")).put("isadmin", u.optString("isadmin", "False"))
							.put("ismycommonlinkman", Data.listed(me, "linkmen", u.optString("id")) ? "True" : "False"));
			return Reply.ok(users);
		}
		if (r.function.equals("getmessageinfo")) {
			JSONObject counts = new JSONObject();
			for (Api m : r.server.modules())
				if (m instanceof Api.Badges)
					((Api.Badges) m).badges(r, counts);
			return Reply.ok(counts);
		}
		if (r.function.equals("getiminfo")) {
			String loginJson = new JSONObject().put("userid", me.optString("id")).put("token", r.p.optString("token")).toString();
			return Reply.ok(new JSONObject().put("imIp", "127.0.0.1").put("port", String.valueOf(r.server.im.port)).put("loginJson", loginJson));
		}
		return null;
	}

	private static JSONObject entry(JSONObject me, JSONObject o) throws Exception {
		return new JSONObject().put("id", o.optString("id")).put("name", o.optString("name"))
				.put("ismyavoid", Data.listed(me, "avoid", o.optString("id")) ? "True" : "False");
	}

	private Reply login(Request r) throws Exception {
		JSONObject u = r.server.data.userByAccount(r.p.optString("account"));
		String password;
		try {
			password = decrypt(r.p.optString("spwd"));
		} catch (Exception e) {
			password = null;
		}
		if (u == null || !u.optString("password").equals(password))
			return Reply.fail("用户名或密码错误");
		String token = r.server.login(u);
		boolean editPwd = u.optString("neededitpwd").equals("true");
		return Reply.json(new JSONObject().put("ret", "1").put("msg", "").put("token", token)
				.put("neededitpwd", editPwd ? "true" : "false").put("editpwdnote", editPwd ? "首次登录请修改密码" : "")
				.put("isadmin", u.optString("isadmin").equals("True"))
				.put("User", new JSONObject().put("ID", u.optString("id")).put("Name", u.optString("name")))
				.put("userphotourl", u.optString("photourl")).put("appversion", APP_VERSION)
				.put("appurl", r.apiBase() + "/download/eforp.apk").put("indexurl", r.apiBase() + "/index.htm")).header("Set-Cookie", "session=" + token + "; Path=/");
	}

	static final String APP_VERSION = "1.0";

	static String decrypt(String spwd) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("eforp@bradatro16".getBytes("UTF-8"), "AES"));
		return new String(c.doFinal(java.util.Base64.getMimeDecoder().decode(spwd)), "UTF-8");
	}
}
