// Stand-in back end (stubs/server): the in-memory store behind the stand-in servers. It holds users,
// tokens, verify codes, topics, topic uploads and submissions, albums, feedback, cloud files and the
// file host's blobs; topics, albums and the weekly pictures are loaded from the seed folder
// (stubs/server/data) when it is made. Every handler works on it while holding its lock.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Seeds its maps and lists once, when it is built: topic day offsets are counted from the moment
 * of construction, and each seeded image is put on the file host next to a 160-pixel JPEG
 * thumbnail. User ids and blob ids come from one counter, which starts at 1001. Each URL from
 * putBlob has the form FILE_HOST/f/ID/name, and blobId takes the ID back out of it. A token is
 * checked for expiry only when accountOf looks it up. Each phone has one verify code at a time.
 */
final class Store {
	static final String FILE_HOST = "http://files.example";
	static final String API_HOST = "http://api.example";
	static final long DAY = 24L * 3600 * 1000;
	static final long TOKEN_LIFE = 7 * DAY;
	static final long CODE_LIFE = 10 * 60 * 1000L;

	final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1000;

	static final class User {
		int userid;
		String account, password, countrycode, nickname, headposter, location;
		Integer gender;
	}

	static final class Session {
		String account;
		long expires;
	}

	static final class Code {
		String code, purpose;
		long made;
	}

	static final class Blob {
		byte[] data;
		String type;
	}

	static final class Topic {
		String id, title, description, category, itemId, imageUrl, thumbUrl;
		long start, deadline, end;
		boolean sticky;
	}

	static final class AlbumImage {
		String url, thumbnail, userName;
		long uploaded;
	}

	static final class Album {
		String id, name;
		List<AlbumImage> images = new ArrayList<AlbumImage>();
	}

	static final class CloudFile {
		int id, appId, fileType, thumbWidth, thumbHeight;
		String account, dir, fileName, url, thumbUrl; // dir: the dirKey
		long time;
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	final Map<String, String> cloudTokens = new HashMap<String, String>(); // cloud token -> login token
	final Map<String, Code> codes = new HashMap<String, Code>();
	final Map<String, Blob> blobs = new HashMap<String, Blob>();
	final List<Topic> topics = new ArrayList<Topic>();
	final List<Album> albums = new ArrayList<Album>();
	final Map<String, Map<String, Object>> weekly = new LinkedHashMap<String, Map<String, Object>>();
	final Map<String, Boolean> uploadTickets = new HashMap<String, Boolean>();
	final Map<String, Map<String, Object>> topicUploads = new LinkedHashMap<String, Map<String, Object>>();
	final List<Map<String, Object>> submissions = new ArrayList<Map<String, Object>>();
	final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
	final Map<String, Integer> apps = new HashMap<String, Integer>(); // account/appName -> app id
	final Map<String, Integer> dirs = new HashMap<String, Integer>(); // account/path/dirName -> dir id
	final Map<Integer, CloudFile> cloudFiles = new LinkedHashMap<Integer, CloudFile>();

	Store(File dataDir) throws IOException {
		long now = System.currentTimeMillis();
		List<Map<String, Object>> seedTopics = readJson(new File(dataDir, "topics.json"), new TypeToken<List<Map<String, Object>>>() {
		});
		for (Map<String, Object> t : seedTopics) {
			Topic topic = new Topic();
			topic.id = (String) t.get("id");
			topic.title = (String) t.get("title");
			topic.description = (String) t.get("description");
			topic.category = (String) t.get("category");
			topic.itemId = (String) t.get("itemId");
			topic.sticky = Boolean.TRUE.equals(t.get("sticky"));
			topic.start = now + (long) (((Number) t.get("startDays")).doubleValue() * DAY);
			topic.deadline = now + (long) (((Number) t.get("deadlineDays")).doubleValue() * DAY);
			topic.end = now + (long) (((Number) t.get("endDays")).doubleValue() * DAY);
			byte[] image = Files.readAllBytes(new File(dataDir, "images/" + t.get("image")).toPath());
			topic.imageUrl = putBlob(image, (String) t.get("image"));
			topic.thumbUrl = putBlob(thumbnail(image), "thumb_" + t.get("image"));
			topics.add(topic);
		}
		List<Map<String, Object>> seedAlbums = readJson(new File(dataDir, "albums.json"), new TypeToken<List<Map<String, Object>>>() {
		});
		for (Map<String, Object> a : seedAlbums) {
			Album album = new Album();
			album.id = (String) a.get("id");
			album.name = (String) a.get("name");
			for (Object o : (List<?>) a.get("images")) {
				Map<?, ?> i = (Map<?, ?>) o;
				AlbumImage image = new AlbumImage();
				byte[] data = Files.readAllBytes(new File(dataDir, "images/" + i.get("file")).toPath());
				image.url = putBlob(data, (String) i.get("file"));
				image.thumbnail = putBlob(thumbnail(data), "thumb_" + i.get("file"));
				image.userName = (String) i.get("userName");
				image.uploaded = parseIso((String) i.get("uploadTime"));
				album.images.add(image);
			}
			albums.add(album);
		}
		Map<String, Map<String, Object>> w = readJson(new File(dataDir, "weekly.json"), new TypeToken<Map<String, Map<String, Object>>>() {
		});
		for (Map.Entry<String, Map<String, Object>> e : w.entrySet()) {
			byte[] data = Files.readAllBytes(new File(dataDir, "images/" + e.getValue().get("image")).toPath());
			Map<String, Object> picture = new LinkedHashMap<String, Object>();
			String big = putBlob(data, (String) e.getValue().get("image"));
			picture.put("url", putBlob(thumbnail(data), "thumb_" + e.getValue().get("image")));
			picture.put("linkout", topicPageUrl((String) e.getValue().get("topic")));
			picture.put("bigImgUrl", big);
			weekly.put(e.getKey(), picture);
		}
	}

	private <T> T readJson(File file, TypeToken<T> type) throws IOException {
		try (Reader r = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
			return gson.fromJson(r, type.getType());
		}
	}

	static String topicPageUrl(String topicId) {
		return topicId == null ? null : API_HOST + "/v1/topics/" + topicId + "/page";
	}

	// ---- ids, tokens, times

	int newId() {
		return ++nextId;
	}

	String newToken() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		return hex(b);
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte x : bytes) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	String newCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	static String iso(long time) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(time));
	}

	static String plain(long time) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(time));
	}

	static long parseIso(String text) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			return f.parse(text).getTime();
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException("bad time in seed data: " + text, e);
		}
	}

	// ---- login state

	/** The account a live token belongs to, or null when the token is unknown or has expired. */
	String accountOf(String token) {
		Session s = token == null ? null : sessions.get(token);
		if (s == null) {
			return null;
		}
		if (s.expires < System.currentTimeMillis()) {
			sessions.remove(token);
			return null;
		}
		return s.account;
	}

	String login(User user) {
		Session s = new Session();
		s.account = user.account;
		s.expires = System.currentTimeMillis() + TOKEN_LIFE;
		String token = newToken();
		sessions.put(token, s);
		return token;
	}

	void logout(String token) {
		sessions.remove(token);
		for (Iterator<String> it = cloudTokens.values().iterator(); it.hasNext();) {
			if (it.next().equals(token)) {
				it.remove();
			}
		}
	}

	Map<String, Object> userInfo(User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("userid", u.userid);
		m.put("account", u.account);
		m.put("nickname", u.nickname);
		m.put("headposter", u.headposter);
		m.put("gender", u.gender);
		m.put("location", u.location);
		return m;
	}

	User addUser(String account, String password, String countrycode) {
		User u = new User();
		u.userid = newId();
		u.account = account;
		u.password = password;
		u.countrycode = countrycode;
		users.put(account, u);
		return u;
	}

	String makeCode(String phone, String purpose) {
		Code c = new Code();
		c.code = newCode();
		c.purpose = purpose;
		c.made = System.currentTimeMillis();
		codes.put(phone, c);
		return c.code;
	}

	/** 0 when the code matches (it is then used up), else the rtn for an expired or a wrong code. */
	int useCode(String phone, String purpose, String code) {
		Code c = phone == null ? null : codes.get(phone);
		if (c == null || !c.purpose.equals(purpose) || c.made + CODE_LIFE < System.currentTimeMillis()) {
			return 20014;
		}
		if (!c.code.equals(code)) {
			return 20006;
		}
		codes.remove(phone);
		return 0;
	}

	// ---- file host

	/** Keeps the bytes on the file host and returns their URL. */
	String putBlob(byte[] data, String name) {
		String id = "b" + newId();
		Blob b = new Blob();
		b.data = data;
		String format = imageFormat(data);
		b.type = format != null ? "image/" + format : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
		blobs.put(id, b);
		return FILE_HOST + "/f/" + id + "/" + encode(name == null || name.isEmpty() ? "file" : name);
	}

	/** The blob id in a file host URL (FILE_HOST/f/ID/name). */
	static String blobId(String url) {
		if (url == null || !url.startsWith(FILE_HOST + "/f/")) {
			return null;
		}
		String rest = url.substring((FILE_HOST + "/f/").length());
		return rest.substring(0, rest.indexOf('/'));
	}

	void dropBlob(String url) {
		blobs.remove(blobId(url));
	}

	static String encode(String name) {
		try {
			return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- images

	/** The image's format name ("jpeg", "png", ...), or null when javax.imageio cannot read it. */
	static String imageFormat(byte[] data) {
		int[] size = new int[2];
		return imageInfo(data, size);
	}

	/** Reads the format and fills size with width and height; null when it is no image. */
	static String imageInfo(byte[] data, int[] size) {
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext()) {
				return null;
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				size[0] = reader.getWidth(0);
				size[1] = reader.getHeight(0);
				return reader.getFormatName().toLowerCase();
			} finally {
				reader.dispose();
			}
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/** A JPEG no larger than 160 pixels a side, or null when the data is no image. */
	static byte[] thumbnail(byte[] data) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
			if (src == null) {
				return null;
			}
			double scale = Math.min(1.0, 160.0 / Math.max(src.getWidth(), src.getHeight()));
			int w = Math.max(1, (int) Math.round(src.getWidth() * scale));
			int h = Math.max(1, (int) Math.round(src.getHeight() * scale));
			BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = dst.createGraphics();
			g.drawImage(src, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(dst, "jpg", out);
			return out.toByteArray();
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	// ---- cloud

	String dirKey(String account, String path, String dirName) {
		return account + "/" + (path == null ? "" : path) + "/" + dirName;
	}

	/** A digest of the folder's file ids and times: it changes whenever a file comes or goes. */
	String dirSign(String account, String path, String dirName) {
		String key = dirKey(account, path, dirName);
		StringBuilder sb = new StringBuilder(key);
		for (CloudFile f : cloudFiles.values()) {
			if (f.dir.equals(key)) {
				sb.append(';').append(f.id).append(':').append(f.time);
			}
		}
		try {
			return hex(MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
