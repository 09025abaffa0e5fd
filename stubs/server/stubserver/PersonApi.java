/*
 * Routes each request by its lower-cased path, or else by its function name, to a handler that
 * reads and changes in-memory maps and lists and the shared user list of r.server.data, and
 * returns null for requests it does not serve. Codes come from one Random: an invite code is made
 * once per user id and then reused, and an SMS code stays in smsCodes until a matching check
 * removes it or a new code for that phone replaces it.
 */
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Stand-in server module of the person tab, passwords, registration and sign-in: the
 * profile (updateuserinfoforim, changeuserphoto; ContactApi answers getuserinfoforim), the invite
 * code of the session user and its QR image (/Mid/Api/InviteCodeStr, /Mid/Api/InviteCode), the
 * password change (url_updata_psd, /mid/api/SendChangePwdCheckCode, /mid/api/ChangePwdByCheckCode),
 * the MACS registration handler (/mcs/Handlers/UserReg.ashx: GetValidateCode, UserReg, CompanyReg),
 * company name suggestions (/Midapi/Company/GetComps), the HS recommendation code of the HS session
 * user (/training/Midapi/company/RecommendCodeStr), attendance (signin, getsignin) and the Baidu
 * reverse geocoder (api.map.baidu.com/geocoder/v2/) over a small table of places. The session is the
 * cookie the logins set. No SMS is sent: each code is printed and kept in smsCodes, where a run reads it.
 */
public class PersonApi implements Api {
	static final String UPDATA_PSD_PATH = "/mid/api/updatepwd";
	static final String MACS = "http://www.vendor.example/mcs";
	/** Places of the geocoder, in Baidu coordinates (bd09ll): lat, lng, address. */
	static final Object[][] PLACES = { { 39.915119, 116.403963, "北京市东城区东长安街" }, { 30.550000, 114.310000, "湖北省武汉市洪山区珞喻路" },
			{ 31.239703, 121.499763, "上海市浦东新区陆家嘴环路" } };
	/** The last code "sent" to each phone. */
	public static final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, String> inviteCodes = new HashMap<String, String>();
	private final List<JSONObject> companies = new ArrayList<JSONObject>();
	private final List<JSONObject> signs = new ArrayList<JSONObject>();
	private final Random random = new Random();

	public PersonApi() {
		synchronized (smsCodes) {
			smsCodes.clear();
		}
	}

	public synchronized Reply handle(Request r) throws Exception {
		String path = r.path.toLowerCase();
		// No ak key is read here, unlike Baidu's geocoder, which rejects a request without a valid
		// ak.
		if (r.host.equals("api.map.baidu.com") && path.startsWith("/geocoder/v2"))
			return geocoder(r.param("location"), r.param("coordtype"));
		if (path.endsWith("/handlers/userreg.ashx"))
			return userReg(r, r.param("method"), new JSONObject(r.param("Data")));
		if (path.endsWith("/midapi/company/getcomps"))
			return comps(r.server.data, r.param("name"));
		if (path.endsWith("/midapi/company/recommendcodestr")) {
			String id = r.cookie("hs");
			return id == null ? Reply.hs(1, "请先登录", null) : Reply.hs(0, "", code(id));
		}
		if (path.endsWith("/mid/api/invitecodestr") || path.endsWith("/mid/api/invitecode")) {
			JSONObject me = r.server.user(r.cookie("session"));
			if (me == null)
				return Reply.fail("登录已失效，请重新登录");
			String code = code(me.optString("id"));
			return path.endsWith("str") ? Reply.json(new JSONObject().put("invitecode", code))
					: Reply.bytes("image/png", qr(MACS + "/UserReg.aspx?p=" + code));
		}
		if (path.endsWith(UPDATA_PSD_PATH)) {
			if (r.user == null || !r.form.containsKey("p"))// the new password comes in the body, never in the address
				return Reply.fail("登录已失效，请重新登录");
			r.user.put("password", r.p.optString("pwd")).remove("neededitpwd");
			return Reply.ok(null, "密码修改成功");
		}
		if (path.endsWith("/mid/api/sendchangepwdcheckcode"))
			return sendCheckCode(byPhone(r.server.data, r.param("phone")), r.param("phone"));
		if (path.endsWith("/mid/api/changepwdbycheckcode"))
			return changePwd(byPhone(r.server.data, r.param("account")), r.param("checkcode"), r.param("spwd"));
		String f = r.function;
		if (!f.equals("updateuserinfoforim") && !f.equals("changeuserphoto") && !f.equals("signin")
				&& !f.equals("getsignin"))
			return null;
		if (r.user == null)
			return Reply.fail("登录已失效，请重新登录");
		if (f.equals("updateuserinfoforim")) {
			for (String k : new String[] { "name", "phone", "email", "workaddress", "workaddresslat", "workaddresslng" })
				r.user.put(k, r.b.optString(k));
			return Reply.ok(null, "修改成功");
		}
		if (f.equals("changeuserphoto")) {
			if (r.files.isEmpty())
				return Reply.fail("请选择头像");
			Request.Upload pic = r.files.get(0);
			r.user.put("photourl", "/" + r.server.store(pic.filename, pic.data));
			return Reply.ok(new JSONObject().put("photourl", r.user.optString("photourl")));
		}
		if (f.equals("signin"))
			return signIn(r);
		JSONArray datas = new JSONArray();
		for (JSONObject s : signs)
			if (s.optString("userid").equals(r.userId()) && s.optString("date").equals(r.b.optString("date")))
				datas.put(s);
		return Reply.ok(new JSONObject().put("Datas", datas));
	}

	/** One record a user, day and period (type 1-4: morning in, morning out, afternoon in, afternoon out). */
	private Reply signIn(Request r) throws Exception {
		String type = r.b.optString("type"), date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (!type.matches("[1-4]") || r.b.optString("address").isEmpty())
			return Reply.fail("请先选择签到地址");
		for (JSONObject s : signs)
			if (s.optString("userid").equals(r.userId()) && s.optString("date").equals(date) && s.optString("type").equals(type))
				return Reply.fail("该时段已签到");
		JSONObject sign = new JSONObject().put("userid", r.userId()).put("date", date).put("type", type)
				.put("time", new SimpleDateFormat("HH:mm").format(new Date()));
		for (String k : new String[] { "address", "lat", "lng", "loctype" })
			sign.put(k, r.b.optString(k));
		signs.add(sign);
		return Reply.ok(null, "签到成功");
	}

	private String code(String userId) {
		String code = inviteCodes.get(userId);
		if (code == null) {
			code = Long.toHexString(random.nextLong() & 0xffffffffffL);
			inviteCodes.put(userId, code);
		}
		return code;
	}

	public static byte[] qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private String sms(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		synchronized (smsCodes) {
			smsCodes.put(phone, code);
		}
		System.out.println("stub server: SMS to " + phone + ": " + code);
		return code;
	}

	private boolean smsOk(String phone, String code) {
		synchronized (smsCodes) {
			return code != null && code.equals(smsCodes.get(phone)) && smsCodes.remove(phone) != null;
		}
	}

	/** The nearest place within about a kilometre; GPS coordinates (wgs84ll) are shifted to Baidu's first. */
	private static Reply geocoder(String location, String coordtype) throws Exception {
		String[] ll = location.split(",");
		double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
		if ("wgs84ll".equals(coordtype)) {
			// This is a fixed shift, while Baidu's service converts wgs84ll coordinates with a
			// non-linear transform; the reply's location is this shifted point.
			lat += 0.0073;
			lng += 0.0125;
		}
		// A point more than 0.01 degrees in either axis from all three places gets an empty
		// address, where Baidu's geocoder describes points anywhere in its coverage.
		String address = "";
		for (Object[] p : PLACES)
			if (Math.abs((Double) p[0] - lat) < 0.01 && Math.abs((Double) p[1] - lng) < 0.01)
				address = (String) p[2];
		JSONObject result = new JSONObject().put("location", new JSONObject().put("lat", lat).put("lng", lng)).put("formatted_address", address);
		return Reply.json(new JSONObject().put("status", 0).put("result", result));
	}

	private List<JSONObject> companies(Data d) {
		List<JSONObject> all = new ArrayList<JSONObject>(companies);
		all.add(0, d.company);
		return all;
	}

	/** The company whose identity (id) or name is the key; null if none. */
	private JSONObject company(Data d, String key) {
		for (JSONObject c : companies(d))
			if (c.optString("id").equals(key) || c.optString("name").equals(key))
				return c;
		return null;
	}

	private Reply comps(Data d, String name) {
		JSONArray names = new JSONArray();
		for (JSONObject c : companies(d))
			if (name != null && c.optString("name").contains(name))
				names.put(c.optString("name"));
		return Reply.hs(1, "", names);
	}

	/** The user whose phone, or account, is the number. */
	private static JSONObject byPhone(Data d, String phone) {
		synchronized (Data.class) {
			for (JSONObject u : d.users)
				if (u.optString("phone").equals(phone) || u.optString("account").equals(phone))
					return u;
		}
		return null;
	}

	private Reply sendCheckCode(JSONObject u, String phone) throws Exception {
		if (u == null)
			return Reply.json(new JSONObject().put("success", 0).put("msg", "该手机号未注册"));
		sms(phone);
		return Reply.json(new JSONObject().put("success", 1).put("msg", "发送成功"));
	}

	private Reply changePwd(JSONObject u, String checkcode, String spwd) throws Exception {
		if (u == null || !smsOk(u.optString("phone"), checkcode))
			return Reply.json(new JSONObject().put("success", 0).put("msg", "验证码错误"));
		u.put("password", LoginApi.decrypt(spwd)).remove("neededitpwd");
		return Reply.json(new JSONObject().put("success", 1).put("msg", "密码修改成功"));
	}

	private static Reply macs(String code, String message, Object result) throws Exception {
		return Reply.json(new JSONObject().put("Code", code).put("Message", message).putOpt("Result", result));
	}

	private Reply userReg(Request r, String method, JSONObject data) throws Exception {
		Data d = r.server.data;
		String phone = data.optString("MobilePhone");
		if (method.equals("GetValidateCode")) {
			if (!phone.matches("1\\d{10}"))
				return macs("0", "手机号码格式不正确", null);
			if (byPhone(d, phone) != null)
				return macs("1", "该手机号已注册", new JSONObject().put("Exist", "1"));
			sms(phone);
			return macs("1", "", new JSONObject().put("Exist", "0"));
		}
		if (!method.equals("UserReg") && !method.equals("CompanyReg"))
			return null;
		JSONObject company = null;
		if (method.equals("UserReg")) {
			company = company(d, data.optString("CompanyID"));
			if (company == null)
				return macs("0", "单位标识不存在", null);
		} else if (company(d, data.optString("CompanyName")) != null)
			return macs("0", "该单位已存在", null);
		if (byPhone(d, phone) != null)
			return macs("0", "该手机号已注册", null);
		if (!smsOk(phone, data.optString("Code")))
			return macs("0", "验证码错误", null);
		JSONObject result = null;
		if (company == null) {
			company = new JSONObject().put("id", String.valueOf(100001 + companies.size())).put("name", data.optString("CompanyName"));
			companies.add(company);
			String qr = "http://www.vendor.example/mcs/" + r.server.store("company" + company.optString("id") + ".png", qr(company.optString("id")));
			result = new JSONObject().put("CompanyIdentity", company.optString("id")).put("CompanyIdentityQRcodeUrl", qr);
		}
		synchronized (Data.class) {
			int id = 0;
			for (JSONObject u : d.users)
				id = Math.max(id, Integer.parseInt(u.optString("id")));
			d.users.add(new JSONObject().put("id", String.valueOf(id + 1)).put("account", phone).put("password", data.optString("Password"))
					.put("name", data.optString("Name")).put("phone", phone).put("deptid", "").put("photourl", "")
					.put("isadmin", result != null ? "True" : "False").put("compid", company.optString("id")).put("compname", company.optString("name")));
		}
		return macs("1", "注册成功", result);
	}
}
