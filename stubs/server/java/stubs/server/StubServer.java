// Stand-in back end (stubs/server): stands for the app's servers, which can't be had here. start()
// binds on 127.0.0.1: http on 80 (gallery.example, api.example, api.albums.example, albums.example and
// the file host files.example), https on 443 (login-api.example, key pair from target/stub-server.jks)
// and thrift on 9100 (cloud.example), all over one in-memory Store seeded from stubs/server/data.
// The app reaches them by its own host names through -Djdk.net.hosts.file=stubs/hosts. The static
// accessors below let tests read what the app sent and reset the store; main() starts it by hand.
package stubs.server;

import com.gartalia.superdcloud.entity.thrift.CloudException;
import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.server.TThreadedSelectorServer;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TNonblockingServerSocket;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	/** Seed folder; -Dstub.data overrides it. */
	static final String DATA = System.getProperty("stub.data", "stubs/server/data");
	/** Key store made by the build (alias stub, SAN login-api.example); -Dstub.keystore overrides it. */
	static final String KEYSTORE = System.getProperty("stub.keystore", "target/stub-server.jks");
	static final String KEYSTORE_PASSWORD = "changeit";

	private static volatile Store store;
	private static boolean started;
	/**
	 * Robolectric loads test classes once per sandbox; every copy hands its calls to the one loaded
	 * by the system class loader, so the ports are bound once and all copies see one store.
	 */
	private static final Class<?> HOME = home();

	private StubServer() {
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in servers up on 127.0.0.1: http 80, https 443, thrift 9100 (seed " + new File(DATA).getAbsolutePath() + ")");
		new CountDownLatch(1).await();
	}

	/** Binds all ports and loads the seed; later calls do nothing. */
	public static synchronized void start() {
		if (HOME != null) {
			call("start");
			return;
		}
		if (started) {
			return;
		}
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		final Exception[] failure = new Exception[1];
		// threads made from a daemon thread are daemons, so the servers never hold the JVM open
		Thread binder = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					store = new Store(new File(DATA));
					bind();
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		}, "stub-start");
		binder.setDaemon(true);
		binder.start();
		try {
			binder.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null) {
			throw new IllegalStateException("stand-in servers did not start", failure[0]);
		}
		started = true;
	}

	private static void bind() throws Exception {
		ExecutorService pool = Executors.newCachedThreadPool(daemons("stub-http"));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		http.createContext("/", HttpApis.handler(HttpApis::web));
		http.setExecutor(pool);
		http.start();

		KeyStore keys = KeyStore.getInstance(new File(KEYSTORE), KEYSTORE_PASSWORD.toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(kmf.getKeyManagers(), null, null);
		prepareTls(tls);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", HttpApis.handler(HttpApis::login));
		https.setExecutor(pool);
		https.start();

		TNonblockingServerSocket socket = new TNonblockingServerSocket(new InetSocketAddress("127.0.0.1", 9100));
		final TThreadedSelectorServer cloud = new TThreadedSelectorServer(new TThreadedSelectorServer.Args(socket)
				.executorService(Executors.newFixedThreadPool(4, daemons("stub-cloud-worker")))
				.processor(CloudApi.processor())
				.protocolFactory(new TCompactProtocol.Factory())
				.transportFactory(new TFramedTransport.Factory()));
		Thread serve = new Thread(new Runnable() {
			@Override
			public void run() {
				cloud.serve();
			}
		}, "stub-cloud");
		serve.start();
	}

	/**
	 * Robolectric puts Conscrypt first among the JVM's providers, and the JDK's TLS classes then fail
	 * to set up their EC groups (Conscrypt takes no binary curves). They are set up once here with
	 * the JDK's own providers in front, before any client connects.
	 */
	private static void prepareTls(SSLContext tls) {
		List<Provider> moved = new ArrayList<Provider>();
		for (Provider p : Security.getProviders()) {
			if (p.getClass().getName().startsWith("org.conscrypt.")) {
				moved.add(p);
				Security.removeProvider(p.getName());
			}
		}
		try {
			tls.createSSLEngine();
		} finally {
			for (int i = 0; i < moved.size(); i++) {
				Security.insertProviderAt(moved.get(i), i + 1);
			}
		}
	}

	private static ThreadFactory daemons(final String name) {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}

	static Store store() {
		return store;
	}

	// ---------------------------------------------------------------- accessors for tests

	/** Drops everything the app sent and reloads the seed. */
	public static void reset() throws Exception {
		if (HOME != null) {
			call("reset");
			return;
		}
		store = new Store(new File(DATA));
	}

	/** The verify code last made for a phone number (sendVerifyCode or findpassword), or null. */
	public static String lastVerifyCode(String phone) {
		if (HOME != null) {
			return (String) call("lastVerifyCode", phone);
		}
		Store s = store;
		synchronized (s) {
			Store.Code c = s.codes.get(phone);
			return c == null ? null : c.code;
		}
	}

	/** A registered user's fields (userid, account, password as received, nickname, ...), or null. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> user(String account) {
		if (HOME != null) {
			return (Map<String, Object>) call("user", account);
		}
		Store s = store;
		synchronized (s) {
			Store.User u = s.users.get(account);
			if (u == null) {
				return null;
			}
			Map<String, Object> m = s.userInfo(u);
			m.put("password", u.password);
			m.put("countrycode", u.countrycode);
			return m;
		}
	}

	/** Registers a user directly, password as the app sends it (PasswordCrypto.encrypt); returns the userid. */
	public static int addUser(String account, String encryptedPassword) {
		if (HOME != null) {
			return (Integer) call("addUser", account, encryptedPassword);
		}
		Store s = store;
		synchronized (s) {
			return s.addUser(account, encryptedPassword, null).userid;
		}
	}

	/** Makes a login token expire now, as the server would after its lifetime. */
	public static void expireToken(String token) {
		if (HOME != null) {
			call("expireToken", token);
			return;
		}
		Store s = store;
		synchronized (s) {
			Store.Session session = s.sessions.get(token);
			if (session != null) {
				session.expires = System.currentTimeMillis() - 1;
			}
		}
	}

	/** Every feedback stored, oldest first (fields as the app sent them, plus id and received). */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> feedback() {
		if (HOME != null) {
			return (List<Map<String, Object>>) call("feedback");
		}
		Store s = store;
		synchronized (s) {
			return copy(s.feedback);
		}
	}

	/** The last feedback stored, or null. */
	public static Map<String, Object> lastFeedback() {
		List<Map<String, Object>> all = feedback();
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/** Every topic submission stored, oldest first (fields as sent, plus id, url and submitTime). */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> submissions() {
		if (HOME != null) {
			return (List<Map<String, Object>>) call("submissions");
		}
		Store s = store;
		synchronized (s) {
			return copy(s.submissions);
		}
	}

	/** A topic picture upload by its fileKey (fileKey, fileName, url, width, height, format), or null. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> topicUpload(String fileKey) {
		if (HOME != null) {
			return (Map<String, Object>) call("topicUpload", fileKey);
		}
		Store s = store;
		synchronized (s) {
			Map<String, Object> m = s.topicUploads.get(fileKey);
			return m == null ? null : new LinkedHashMap<String, Object>(m);
		}
	}

	/** A user's cloud files, newest first (id, dir, fileName, fileType, url, thumbUrl, size). */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> cloudFiles(String account) {
		if (HOME != null) {
			return (List<Map<String, Object>>) call("cloudFiles", account);
		}
		Store s = store;
		synchronized (s) {
			return CloudApi.filesOf(s, account);
		}
	}

	/** Puts a file into a user's cloud folder of the app ("3dBox") as an upload would; returns its id. */
	public static int addCloudFile(String account, String fileName, byte[] data) {
		if (HOME != null) {
			return (Integer) call("addCloudFile", account, fileName, data);
		}
		Store s = store;
		UserEntity user = new UserEntity();
		synchronized (s) {
			user.setToken(s.login(s.users.get(account)));
		}
		try {
			CloudApi api = new CloudApi();
			return api.uploadFile(api.getOrCreateApp("3dBox", user).getObj(), "3dBox", fileName, ByteBuffer.wrap(data), user).getObj();
		} catch (CloudException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<Map<String, Object>> copy(List<Map<String, Object>> list) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : list) {
			out.add(new LinkedHashMap<String, Object>(m));
		}
		return out;
	}

	// ---------------------------------------------------------------- one store per JVM

	private static Class<?> home() {
		try {
			Class<?> c = Class.forName(StubServer.class.getName(), false, ClassLoader.getSystemClassLoader());
			return c == StubServer.class ? null : c;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private static Object call(String name, Object... args) {
		for (Method m : HOME.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				try {
					return m.invoke(null, args);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalStateException("no " + name + " on " + HOME);
	}
}
