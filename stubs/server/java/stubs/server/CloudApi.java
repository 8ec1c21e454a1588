// Stand-in back end (stubs/server): the cloud store's thrift services (cloud.example:9100), registered
// on a TMultiplexedProcessor under the names the app's CloudClientManager uses. A user is known by a
// live login token of the login API (getUser turns it into a cloud token); files are kept in the
// Store, served by its file host, and listed per folder.
package stubs.server;

import com.gartalia.superdcloud.entity.thrift.CloudException;
import com.gartalia.superdcloud.entity.thrift.OrderType;
import com.gartalia.superdcloud.entity.thrift.ResMsg;
import com.gartalia.superdcloud.entity.thrift.UserDataEntity;
import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.BasicAPIService;
import com.gartalia.superdcloud.service.thrift.DirAPIService;
import com.gartalia.superdcloud.service.thrift.FileAPIService;
import com.gartalia.superdcloud.service.thrift.UserAPIService;

import org.apache.thrift.TMultiplexedProcessor;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CloudApi implements BasicAPIService.Iface, UserAPIService.Iface, DirAPIService.Iface, FileAPIService.Iface {

	static TMultiplexedProcessor processor() {
		CloudApi api = new CloudApi();
		TMultiplexedProcessor p = new TMultiplexedProcessor();
		p.registerProcessor("basicApiServiceHandler", new BasicAPIService.Processor<CloudApi>(api));
		p.registerProcessor("userApiServiceHandler", new UserAPIService.Processor<CloudApi>(api));
		p.registerProcessor("dirApiServiceHandler", new DirAPIService.Processor<CloudApi>(api));
		p.registerProcessor("fileApiServiceHandler", new FileAPIService.Processor<CloudApi>(api));
		return p;
	}

	static ResMsg res(int rtn, String msg, int obj) {
		return new ResMsg(rtn, msg, obj);
	}

	/** The login token behind the user's cloud token, or its own token when it has no cloud token yet. */
	static String loginToken(Store s, UserEntity user) {
		if (user == null) {
			return null;
		}
		String viaCloud = user.getCloudToken() == null ? null : s.cloudTokens.get(user.getCloudToken());
		return viaCloud != null ? viaCloud : user.getToken();
	}

	static String account(Store s, UserEntity user) throws CloudException {
		String account = s.accountOf(loginToken(s, user));
		if (account == null) {
			throw new CloudException(401, HttpApis.TOKEN_FAIL + (user == null ? null : user.getToken()));
		}
		return account;
	}

	@Override
	public String ping() {
		return "pong " + Store.plain(System.currentTimeMillis());
	}

	@Override
	public UserDataEntity getUser(UserEntity user) throws CloudException {
		Store s = StubServer.store();
		synchronized (s) {
			Store.User u = s.users.get(account(s, user));
			if (u.userid != user.getId()) {
				throw new CloudException(403, "user id " + user.getId() + " does not own this token");
			}
			String token = loginToken(s, user);
			String cloudToken = null;
			for (Map.Entry<String, String> e : s.cloudTokens.entrySet()) {
				if (e.getValue().equals(token)) {
					cloudToken = e.getKey();
				}
			}
			if (cloudToken == null) {
				cloudToken = "c" + s.newToken();
				s.cloudTokens.put(cloudToken, token);
			}
			return new UserDataEntity(u.userid, cloudToken);
		}
	}

	@Override
	public ResMsg getOrCreateApp(String appName, UserEntity user) throws CloudException {
		Store s = StubServer.store();
		synchronized (s) {
			String account = account(s, user);
			Integer id = s.apps.get(account + "/" + appName);
			if (id == null) {
				id = s.newId();
				s.apps.put(account + "/" + appName, id);
				dirId(s, s.dirKey(account, "", appName));
			}
			return res(0, appName, id);
		}
	}

	static int dirId(Store s, String key) {
		Integer id = s.dirs.get(key);
		if (id == null) {
			id = s.newId();
			s.dirs.put(key, id);
		}
		return id;
	}

	@Override
	public ResMsg findDirectoryDetail(String path, String dirName, UserEntity user) throws CloudException {
		Store s = StubServer.store();
		synchronized (s) {
			String account = account(s, user);
			Integer id = s.dirs.get(s.dirKey(account, path, dirName));
			if (id == null) {
				return res(404, "no such directory: " + dirName, 0);
			}
			Map<String, Object> detail = HttpApis.obj("id", id, "name", dirName, "sign", s.dirSign(account, path, dirName));
			return res(0, s.gson.toJson(detail), id);
		}
	}

	@Override
	public ResMsg searchDirectory(String path, OrderType order, String dirName, UserEntity user) throws CloudException {
		Store s = StubServer.store();
		synchronized (s) {
			String account = account(s, user);
			final String key = s.dirKey(account, path, dirName);
			Integer id = s.dirs.get(key);
			if (id == null) {
				return res(404, "no such directory: " + dirName, 0);
			}
			List<Store.CloudFile> files = new ArrayList<Store.CloudFile>();
			for (Store.CloudFile f : s.cloudFiles.values()) {
				if (f.dir.equals(key)) {
					files.add(f);
				}
			}
			final OrderType o = order == null ? OrderType.TIME_DESC : order;
			Collections.sort(files, new Comparator<Store.CloudFile>() {
				@Override
				public int compare(Store.CloudFile x, Store.CloudFile y) {
					switch (o) {
					case TIME_ASC:
						return x.time != y.time ? Long.compare(x.time, y.time) : Integer.compare(x.id, y.id);
					case NAME_ASC:
						return x.fileName.compareTo(y.fileName);
					case NAME_DESC:
						return y.fileName.compareTo(x.fileName);
					default:
						return x.time != y.time ? Long.compare(y.time, x.time) : Integer.compare(y.id, x.id);
					}
				}
			});
			List<Object> list = new ArrayList<Object>();
			for (Store.CloudFile f : files) {
				List<Object> thumbs = new ArrayList<Object>();
				if (f.thumbUrl != null) {
					thumbs.add(HttpApis.obj("filePath", f.thumbUrl, "width", f.thumbWidth, "height", f.thumbHeight));
				}
				list.add(HttpApis.obj("id", f.id, "fileName", f.fileName, "filePath", f.url, "fileType", f.fileType,
						"updatetime", Store.plain(f.time), "thumbnails", thumbs));
			}
			return res(0, s.gson.toJson(list), list.size());
		}
	}

	@Override
	public ResMsg createDirectory(String path, String dirName, UserEntity user) throws CloudException {
		Store s = StubServer.store();
		synchronized (s) {
			return res(0, dirName, dirId(s, s.dirKey(account(s, user), path, dirName)));
		}
	}

	@Override
	public ResMsg updateDirectory(String path, String dirName, UserEntity user) throws CloudException {
		return findDirectoryDetail(path, dirName, user);
	}

	@Override
	public ResMsg deleteFile(int fileId, UserEntity user) throws CloudException {
		return deleteFileBatch(Collections.singletonList(fileId), user);
	}

	@Override
	public ResMsg deleteFileBatch(List<Integer> fileIds, UserEntity user) throws CloudException {
		Store s = StubServer.store();
		synchronized (s) {
			String account = account(s, user);
			int deleted = 0;
			for (Integer id : fileIds) {
				Store.CloudFile f = s.cloudFiles.get(id);
				if (f != null && f.account.equals(account)) {
					s.cloudFiles.remove(id);
					s.dropBlob(f.url);
					s.dropBlob(f.thumbUrl);
					deleted++;
				}
			}
			return res(0, "deleted " + deleted, deleted);
		}
	}

	@Override
	public ResMsg uploadFile(int appId, String dirName, String fileName, ByteBuffer content, UserEntity user) throws CloudException {
		Store s = StubServer.store();
		synchronized (s) {
			String account = account(s, user);
			if (!ownsApp(s, account, appId)) {
				return res(404, "no such app: " + appId, 0);
			}
			byte[] data = new byte[content.remaining()];
			content.get(data);
			String name = fileName == null ? "file" : fileName.substring(fileName.lastIndexOf('/') + 1);
			Store.CloudFile f = new Store.CloudFile();
			f.id = s.newId();
			f.appId = appId;
			f.account = account;
			f.dir = s.dirKey(account, "", dirName);
			dirId(s, f.dir);
			f.fileName = name;
			f.time = System.currentTimeMillis();
			f.url = s.putBlob(data, name);
			byte[] thumb = Store.thumbnail(data);
			f.fileType = thumb != null ? 1 : 2;
			if (thumb != null) {
				int[] size = new int[2];
				Store.imageInfo(thumb, size);
				f.thumbWidth = size[0];
				f.thumbHeight = size[1];
				f.thumbUrl = s.putBlob(thumb, "thumb_" + name.replaceAll("\\.[^.]*$", "") + ".jpg");
			}
			s.cloudFiles.put(f.id, f);
			return res(0, f.url, f.id);
		}
	}

	static boolean ownsApp(Store s, String account, int appId) {
		for (Map.Entry<String, Integer> e : s.apps.entrySet()) {
			if (e.getValue() == appId && e.getKey().startsWith(account + "/")) {
				return true;
			}
		}
		return false;
	}

	/** The user's cloud files, newest first, for the tests. */
	static List<Map<String, Object>> filesOf(Store s, String account) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.CloudFile f : s.cloudFiles.values()) {
			if (f.account.equals(account)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", f.id);
				m.put("dir", f.dir.substring(f.dir.lastIndexOf('/') + 1));
				m.put("fileName", f.fileName);
				m.put("fileType", f.fileType);
				m.put("url", f.url);
				m.put("thumbUrl", f.thumbUrl);
				m.put("size", s.blobs.get(Store.blobId(f.url)).data.length);
				list.add(0, m);
			}
		}
		return list;
	}
}
