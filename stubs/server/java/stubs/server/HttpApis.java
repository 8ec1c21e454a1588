// Stand-in back end (stubs/server): the HTTP side of the stand-in servers. It stands for the login/user
// API (https, login-api.example), the gallery API (gallery.example: weekly picture, feedback), the
// topics API (api.example: topics, upload URL, submissions), the album lists (api.example,
// api.albums.example, albums.example) and a plain file host (files.example) that serves every
// image URL handed out, takes topic uploads, and serves the topics' web pages. All answers come
// from the Store.
package stubs.server;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HttpApis {
	static final String TOKEN_FAIL = "user check fail, cache value : ";

	interface Api {
		Res serve(Store s, Req r) throws IOException;
	}

	static final class Req {
		String method, path;
		Map<String, String> query = new LinkedHashMap<String, String>();
		Headers headers;
		byte[] body;

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getRawPath();
			headers = ex.getRequestHeaders();
			String q = ex.getRequestURI().getRawQuery();
			if (q != null) {
				for (String pair : q.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
			try (InputStream in = ex.getRequestBody()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				body = out.toByteArray();
			}
		}

		/** The body as a JSON object, or null when it is none. */
		Map<String, Object> json(Store s) {
			try {
				return s.gson.fromJson(new String(body, StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() {
				}.getType());
			} catch (JsonParseException e) {
				return null;
			}
		}
	}

	static final class Res {
		int status;
		String type;
		byte[] body;

		Res(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	static final class Part {
		String name, fileName;
		byte[] data;
	}

	static HttpHandler handler(final Api api) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Res res;
				try {
					Req r = new Req(ex);
					Store s = StubServer.store();
					synchronized (s) {
						res = api.serve(s, r);
					}
				} catch (Exception e) {
					e.printStackTrace();
					res = new Res(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
				ex.getResponseHeaders().set("Content-Type", res.type);
				ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(res.body);
				}
			}
		};
	}

	static Res json(Store s, int status, Object value) {
		return new Res(status, "application/json; charset=utf-8", s.gson.toJson(value).getBytes(StandardCharsets.UTF_8));
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** A login API reply: every one carries rtn and errMsg. */
	static Res rtn(Store s, int rtn, String errMsg, Object... more) {
		Map<String, Object> m = obj("rtn", rtn, "errMsg", errMsg);
		m.putAll(obj(more));
		return json(s, 200, m);
	}

	static String str(Map<String, Object> m, String key) {
		Object v = m == null ? null : m.get(key);
		return v == null ? null : v instanceof Number && ((Number) v).doubleValue() == ((Number) v).intValue()
				? String.valueOf(((Number) v).intValue()) : String.valueOf(v);
	}

	static int num(Map<String, ?> m, String key, int def) {
		Object v = m == null ? null : m.get(key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			return v == null ? def : Integer.parseInt(v.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static boolean isPhone(String phone) {
		return phone != null && phone.matches("[0-9]{5,15}");
	}

	// ---------------------------------------------------------------- login API (https)

	static Res login(Store s, Req r) throws IOException {
		String call = r.method + " " + r.path;
		Map<String, Object> body = r.json(s);
		if (call.equals("POST /v1.5.1/login")) {
			Store.User u = s.users.get(str(body, "account"));
			if (u == null) {
				return rtn(s, 20012, "account does not exist");
			}
			if (u.password == null || !u.password.equals(str(body, "password"))) {
				return rtn(s, 20009, "account or password is wrong");
			}
			return rtn(s, 0, "success", "token", s.login(u), "userInfo", s.userInfo(u));
		}
		if (call.equals("POST /v1.5/sendVerifyCode")) {
			String phone = str(body, "phonenumber");
			if (!isPhone(phone)) {
				return rtn(s, 20004, "illegal mobile number");
			}
			if (s.users.containsKey(phone)) {
				return rtn(s, 20003, "account already exists");
			}
			s.makeCode(phone, "register");
			return rtn(s, 0, "success");
		}
		if (call.equals("POST /v1.5/register")) {
			String account = str(body, "account");
			if (!isPhone(account)) {
				return rtn(s, 20004, "illegal mobile number");
			}
			if (s.users.containsKey(account)) {
				return rtn(s, 20003, "account already exists");
			}
			int code = s.useCode(account, "register", str(body, "verifycode"));
			if (code != 0) {
				return rtn(s, code, code == 20006 ? "wrong verify code" : "verify code expired");
			}
			s.addUser(account, str(body, "password"), null);
			return rtn(s, 0, "success");
		}
		if (call.equals("POST /v1.5/findpassword")) {
			String account = str(body, "account");
			if (!s.users.containsKey(account)) {
				return rtn(s, 20012, "account does not exist");
			}
			s.makeCode(account, "password");
			return rtn(s, 0, "success");
		}
		if (call.equals("POST /v1.5/updatePwd")) {
			String account = str(body, "phoneNumber");
			Store.User u = s.users.get(account);
			if (u == null) {
				return rtn(s, 20012, "account does not exist");
			}
			int code = s.useCode(account, "password", str(body, "verifycode"));
			if (code != 0) {
				return rtn(s, code, code == 20006 ? "wrong verify code" : "verify code expired");
			}
			u.password = str(body, "password");
			return rtn(s, 0, "success");
		}
		if (!r.path.startsWith("/v1.5.1/home/")) {
			return json(s, 404, obj("rtn", 404, "errMsg", "no such call: " + call));
		}
		String token = r.query.get("token");
		Store.User u = s.users.get(s.accountOf(token));
		if (u == null) {
			return json(s, 400, obj("rtn", 400, "errMsg", TOKEN_FAIL + null));
		}
		if (call.equals("GET /v1.5.1/home/check")) {
			return rtn(s, 0, "success", "token", token, "userInfo", s.userInfo(u));
		}
		if (call.equals("GET /v1.5.1/home/logout")) {
			s.logout(token);
			return rtn(s, 0, "success");
		}
		if (call.equals("POST /v1.5.1/home/updateUserInfo")) {
			if (body == null || body.isEmpty()) {
				return rtn(s, 400, "nothing to update");
			}
			if (body.containsKey("gender")) {
				u.gender = num(body, "gender", 0);
			}
			if (body.containsKey("nickname")) {
				u.nickname = str(body, "nickname");
			}
			if (body.containsKey("location")) {
				u.location = str(body, "location");
			}
			if (body.containsKey("headposter")) {
				u.headposter = str(body, "headposter");
			}
			return rtn(s, 0, "success");
		}
		if (call.equals("POST /v1.5.1/home/upload")) {
			Map<String, Object> results = new LinkedHashMap<String, Object>();
			for (Part p : multipart(r)) {
				if (p.fileName == null) {
					continue;
				}
				if (Store.imageFormat(p.data) == null) {
					return rtn(s, 20016, "illegal image format");
				}
				results.put(p.name, obj("httpUrl", s.putBlob(p.data, p.fileName)));
			}
			if (results.isEmpty()) {
				return rtn(s, 20015, "no image uploaded");
			}
			return rtn(s, 0, "success", "uploadResults", results);
		}
		return json(s, 404, obj("rtn", 404, "errMsg", "no such call: " + call));
	}

	/** The parts of a multipart/form-data body, by the boundary its Content-Type names. */
	static List<Part> multipart(Req r) {
		List<Part> parts = new ArrayList<Part>();
		String type = r.headers.getFirst("Content-Type");
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
		if (!m.find()) {
			return parts;
		}
		byte[] body = r.body;
		byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		// the first delimiter has no CRLF before it
		int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
		int start = pos < 0 ? body.length : pos + delimiter.length - 2;
		while (start + 1 < body.length && !(body[start] == '-' && body[start + 1] == '-')) {
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
			if (next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			Part p = new Part();
			Matcher name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			p.name = name.find() ? name.group(1) : null;
			p.fileName = file.find() ? file.group(1) : null;
			p.data = Arrays.copyOfRange(body, headEnd + 4, next);
			parts.add(p);
			start = next + delimiter.length;
		}
		return parts;
	}

	static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- gallery, topics, albums, files (http)

	static Res web(Store s, Req r) throws IOException {
		String call = r.method + " " + r.path;
		String[] seg = r.path.split("/");
		if (call.equals("GET /weeklyPicture/getPictureWeekly")) {
			Map<String, Object> picture = s.weekly.get(r.query.get("lang"));
			if (picture == null) {
				picture = s.weekly.get("en");
			}
			return json(s, 200, obj("rtn", 0, "errMsg", "success", "data", picture));
		}
		if (call.equals("POST /comment/newcomment")) {
			Map<String, Object> info = r.json(s);
			if (info == null) {
				return json(s, 400, obj("rtn", 400, "errMsg", "body is no JSON object"));
			}
			int id = s.newId();
			info.put("id", id);
			info.put("received", Store.iso(System.currentTimeMillis()));
			s.feedback.add(info);
			return json(s, 200, obj("rtn", 0, "errMsg", "success", "data", obj("id", id)));
		}
		if (call.equals("GET /v1/topics")) {
			return topics(s, r);
		}
		if (r.method.equals("GET") && seg.length == 5 && r.path.startsWith("/v1/topics/") && seg[4].equals("page")) {
			return topicPage(s, seg[3]);
		}
		if (call.equals("GET /v1/uploadTopicImage")) {
			String ticket = s.newToken();
			s.uploadTickets.put(ticket, Boolean.TRUE);
			return json(s, 200, obj("err", 0, "msg", "success", "data", Store.FILE_HOST + "/upload/" + ticket));
		}
		if (r.method.equals("POST") && seg.length == 3 && r.path.startsWith("/upload/")) {
			if (!s.uploadTickets.containsKey(seg[2])) {
				return json(s, 404, obj("err", 404, "msg", "unknown upload URL"));
			}
			for (Part p : multipart(r)) {
				if (p.fileName == null) {
					continue;
				}
				int[] size = new int[2];
				String format = Store.imageInfo(p.data, size);
				if (format == null) {
					return json(s, 400, obj("err", 400, "msg", "not an image"));
				}
				String fileKey = "fk" + s.newId();
				Map<String, Object> image = obj("width", size[0], "height", size[1], "format", format);
				s.topicUploads.put(fileKey, obj("fileKey", fileKey, "fileName", p.fileName, "url", s.putBlob(p.data, p.fileName),
						"width", size[0], "height", size[1], "format", format));
				return json(s, 200, obj("err", 0, "fileKey", fileKey, "image", image));
			}
			return json(s, 400, obj("err", 400, "msg", "no file part"));
		}
		if (call.equals("POST /v1/userSubmit")) {
			Map<String, Object> submission = r.json(s);
			if (submission == null) {
				return json(s, 400, obj("err", 400, "msg", "body is no JSON object"));
			}
			Map<String, Object> upload = s.topicUploads.get(str(submission, "fileKey"));
			if (upload == null) {
				return json(s, 400, obj("err", 400, "msg", "unknown fileKey"));
			}
			int id = s.newId();
			submission.put("id", id);
			submission.put("url", upload.get("url"));
			submission.put("submitTime", Store.iso(System.currentTimeMillis()));
			s.submissions.add(submission);
			return json(s, 200, obj("err", 0, "msg", "success", "data", obj("id", id)));
		}
		if (call.equals("GET /v1/albums")) {
			List<Object> list = new ArrayList<Object>();
			for (Store.Album a : s.albums) {
				list.add(albumInfo(a));
			}
			return json(s, 200, obj("err", 0, "msg", "success", "data", list));
		}
		if (r.method.equals("GET") && seg.length == 4 && r.path.startsWith("/v1/albums/")) {
			for (Store.Album a : s.albums) {
				if (a.id.equals(seg[3])) {
					List<Store.AlbumImage> sorted = new ArrayList<Store.AlbumImage>(a.images);
					Collections.sort(sorted, new Comparator<Store.AlbumImage>() {
						@Override
						public int compare(Store.AlbumImage x, Store.AlbumImage y) {
							return Long.compare(y.uploaded, x.uploaded);
						}
					});
					List<Object> images = new ArrayList<Object>();
					for (Store.AlbumImage i : sorted) {
						images.add(obj("thumbnail", i.thumbnail, "url", i.url, "userName", i.userName, "uploadTime", Store.iso(i.uploaded)));
					}
					Map<String, Object> data = albumInfo(a);
					data.put("images", images);
					return json(s, 200, obj("err", 0, "msg", "success", "data", data));
				}
			}
			return json(s, 404, obj("err", 404, "msg", "no such album"));
		}
		if (r.method.equals("GET") && seg.length >= 3 && r.path.startsWith("/f/")) {
			Store.Blob b = s.blobs.get(seg[2]);
			if (b == null) {
				return new Res(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
			return new Res(200, b.type, b.data);
		}
		return json(s, 404, obj("err", 404, "rtn", 404, "errMsg", "no such call: " + call));
	}

	static Map<String, Object> albumInfo(Store.Album a) {
		long refresh = 0;
		for (Store.AlbumImage i : a.images) {
			refresh = Math.max(refresh, i.uploaded);
		}
		return obj("id", a.id, "name", a.name, "count", a.images.size(), "refreshTime", Store.iso(refresh));
	}

	/** 1 or more: days left to contribute; 0: closes within a day; -1: being judged; -2: finished. */
	static int daysBetween(Store.Topic t, long now) {
		if (now < t.deadline) {
			return (int) ((t.deadline - now) / Store.DAY);
		}
		return now < t.end ? -1 : -2;
	}

	/** Sticky topics first, then newest first. rows is read as the end offset, as the app sends it (start=10&rows=20 is the second page of ten); a rows not past start is read as a count. */
	static Res topics(Store s, Req r) {
		int start = Math.max(0, num(r.query, "start", 0));
		int rows = num(r.query, "rows", 10);
		int end = rows > start ? rows : start + Math.max(0, rows);
		List<Store.Topic> sorted = new ArrayList<Store.Topic>(s.topics);
		Collections.sort(sorted, new Comparator<Store.Topic>() {
			@Override
			public int compare(Store.Topic x, Store.Topic y) {
				return x.sticky != y.sticky ? (x.sticky ? -1 : 1) : Long.compare(y.start, x.start);
			}
		});
		long now = System.currentTimeMillis();
		List<Object> page = new ArrayList<Object>();
		for (int i = start; i < Math.min(end, sorted.size()); i++) {
			Store.Topic t = sorted.get(i);
			int days = daysBetween(t, now);
			page.add(obj("id", t.id, "title", t.title, "description", t.description, "category", t.category,
					"startTime", Store.iso(t.start), "endTime", Store.iso(t.end), "publishTime", Store.iso(t.start),
					"deadline", Store.iso(t.deadline), "daysBetween", days, "enabled", days >= 0, "itemId", t.itemId,
					"imageUrl", t.imageUrl, "contentUrl", Store.topicPageUrl(t.id), "thumbUrl", t.thumbUrl, "sticky", t.sticky));
		}
		return json(s, 200, obj("err", 0, "msg", "success", "total", sorted.size(), "data", page));
	}

	/** The topic's web page: its picture and the pictures submitted to it; a tap hands the URL to jsObj. */
	static Res topicPage(Store s, String id) {
		for (Store.Topic t : s.topics) {
			if (t.id.equals(id)) {
				StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
						.append(escape(t.title)).append("</title></head><body><h1>").append(escape(t.title)).append("</h1><p>")
						.append(escape(t.description)).append("</p>");
				List<String> urls = new ArrayList<String>();
				urls.add(t.imageUrl);
				for (Map<String, Object> sub : s.submissions) {
					// the app sends a topic's itemId as the topicId of a submission
					if (t.itemId.equals(str(sub, "topicId"))) {
						urls.add(str(sub, "url"));
					}
				}
				for (String url : urls) {
					html.append("<img src=\"").append(escape(url)).append("\" onclick=\"jsObj.onImageSelected('")
							.append(escape(url)).append("')\">");
				}
				html.append("</body></html>");
				return new Res(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		return new Res(404, "text/plain", "no such topic".getBytes(StandardCharsets.UTF_8));
	}

	static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
}
