/*
 * ok and fail wrap data in a ret/msg envelope with ret "1" or "0", while hs uses a
 * Code/Message/Result shape; every factory answers with status 200.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP answer of the stand-in server; see Api. */
public class Reply {
	public final int status;
	public final String type;
	public final byte[] body;
	public final Map<String, String> headers = new LinkedHashMap<String, String>();

	public Reply(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	public static Reply ok(Object businessdata) {
		return ok(businessdata, "");
	}

	public static Reply ok(Object businessdata, String msg) {
		try {
			return json(envelope("1", msg).putOpt("businessdata", businessdata));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static Reply fail(String msg) {
		return json(envelope("0", msg));
	}

	public static Reply hs(int code, String message, Object result) {
		try {
			return json(new JSONObject().put("Code", code).put("Message", message).putOpt("Result", result));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static Reply json(Object json) {
		return text("application/json; charset=utf-8", json.toString());
	}

	public static Reply text(String type, String text) {
		return new Reply(200, type, text.getBytes(Charset.forName("UTF-8")));
	}

	public static Reply bytes(String type, byte[] data) {
		return new Reply(200, type, data);
	}

	public Reply header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	private static JSONObject envelope(String ret, String msg) {
		try {
			return new JSONObject().put("ret", ret).put("msg", msg);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
