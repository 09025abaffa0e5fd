package stubserver;

/**
 * One area of the stand-in server. The core (StubServer) hands every HTTP request to each module in
 * turn (LoginApi, ChatApi, ContactApi, TaskApi, FeedApi, AnnounceApi, PersonApi, AppsApi, HsApi);
 * the first reply that is not null is sent back. A module keeps its own records in its own fields:
 * reset() builds every module anew, so they start empty in each test.
 *
 * What a module gets (Request r):
 * - r.host, r.method, r.path (decoded, e.g. "/working/mid/api/release"), r.query and r.form (fields
 *   of the query string and of an urlencoded or multipart body), r.param(name) (query, then form),
 *   r.files (multipart files: field, filename, type, data), r.body (raw bytes);
 * - r.p and r.b: the "p" and "b" fields parsed as JSON objects (empty when absent), r.function =
 *   p.function, r.user = the seeded user the p.token names (null when none), r.userId();
 * - r.server: the core, with
 *   - data: the seed data, mutable (Data: company, depts, groups, users as JSONObjects; user(id),
 *     userByAccount(account), group(id), dept(id), usersOfDept(id), members(group); each user may
 *     hold "linkmen" (ids of common contacts) and "avoid" (ids of users/groups/depts muted));
 *     a module that makes a group adds it to data.groups ({id,name,createuserid,members:[ids]}) so
 *     the IM relay reaches its members;
 *   - login(user) issues a token for a user; user(token) looks it up;
 *   - store(name, bytes) keeps a file and answers its relative path "files/N/name"; any GET whose
 *     path holds "/files/N/" serves it back on any host (so r.apiBase() + "/" + that path, or the
 *     API path's folder + it, both work); file(path or URL) reads it back;
 *   - im: the IM relay (im.log: every message relayed, im.send(userId, payload), im.online(userId)).
 *
 * What a module answers (Reply): Reply.ok(businessdata) = {"ret":"1","msg":"","businessdata":..}
 * (businessdata nested as a JSON object or array, or a plain value), Reply.ok(businessdata, msg),
 * Reply.fail(msg) = {"ret":"0","msg":..}, Reply.hs(code, message, result) = the HS envelope
 * {"Code":..,"Message":..,"Result":..}, Reply.json(any JSON), Reply.text(type, text), Reply.bytes(type,
 * data); .header(name, value) adds a response header (e.g. Set-Cookie). Answer null for a request the
 * module does not know. An exception becomes HTTP 500 (the app then sees a failed request) and is
 * printed with the request.
 *
 * The main screen's reminder counts (getmessageinfo, answered by LoginApi) come from the modules
 * that also implement Api.Badges: each puts its counts for r.user into the object (TaskApi
 * "newworkcount"; AppsApi "newdoccount", "newquestioncount").
 */
public interface Api {
	Reply handle(Request r) throws Exception;

	interface Badges {
		void badges(Request r, org.json.JSONObject counts) throws Exception;
	}
}
