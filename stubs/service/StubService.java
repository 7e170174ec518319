/*
 * Stand-in for the app's remote service (the /Service/Sync*.ashx JSON API, the visit counter and the
 * image host). One HTTP proxy-style server on System property stub.port: it answers absolute-URI
 * requests by path whatever the host, and CONNECT by speaking TLS (keystore at stub.keystore). State
 * lives in memory, seeded from stubs/service/data.json (System property stub.data).
 */
package service;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class StubService {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static boolean started;
	/** While set, every connection is closed unanswered, as when the network is down. */
	public static volatile boolean down;
	private static SSLContext ssl;
	private static volatile StubService service;

	private final Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
	private final Map<Integer, JsonObject> articles = new LinkedHashMap<Integer, JsonObject>();
	private final Map<Integer, JsonObject> brands = new LinkedHashMap<Integer, JsonObject>();
	private final Map<Integer, JsonObject> products = new LinkedHashMap<Integer, JsonObject>();
	private JsonArray categories = new JsonArray();
	private JsonObject areas = new JsonObject();
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	private final Map<String, Set<Integer>> marks = new HashMap<String, Set<Integer>>();
	private final Map<String, List<String>> attachs = new HashMap<String, List<String>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<JsonObject> posts = new ArrayList<JsonObject>();
	private final Map<Integer, String> topics = new HashMap<Integer, String>();
	private final List<JsonObject> messages = new ArrayList<JsonObject>();
	private final Map<String, Integer> visits = new HashMap<String, Integer>();
	private int nextId = 1;

	public static synchronized void start() {
		if (started)
			return;
		started = true;
		final ServerSocket server;
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			// It binds only on the loopback address, so only programs on this machine can reach
			// it, unlike the remote service it imitates.
			server.bind(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 18080)));
		} catch (IOException e) {
			return;
		}
		reset();
		Thread accept = new Thread() {
			public void run() {
				while (true) {
					try {
						final Socket socket = server.accept();
						Thread one = new Thread() {
							public void run() {
								service.serve(socket);
							}
						};
						one.setDaemon(true);
						one.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	/** Starts again from data.json, so that one test's data does not reach the next. */
	public static void reset() {
		down = false;
		StubService fresh = new StubService();
		fresh.load(System.getProperty("stub.data", "stubs/service/data.json"));
		service = fresh;
	}

	// ------------------------------------------------ data ------------------------------------------------

	private void load(String path) {
		JsonObject data;
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		fill(users, data.getAsJsonArray("Users"));
		fill(articles, data.getAsJsonArray("Articles"));
		fill(brands, data.getAsJsonArray("Brands"));
		fill(products, data.getAsJsonArray("Products"));
		categories = data.getAsJsonArray("UserCategories");
		areas = data.getAsJsonObject("RecAreas");
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("Attachs").entrySet())
			for (JsonElement f : e.getValue().getAsJsonArray())
				paths(e.getKey()).add(f.getAsString());
		for (JsonObject u : users.values())
			defaults(u);
		for (JsonObject a : articles.values())
			if (!a.has("InputUserID"))
				a.addProperty("InputUserID", 0);
	}

	private void fill(Map<Integer, JsonObject> map, JsonArray items) {
		for (JsonElement e : items) {
			JsonObject o = e.getAsJsonObject();
			int id = o.get("ID").getAsInt();
			if (!o.has("InputTime"))
				o.addProperty("InputTime", now());
			if (!o.has("Views"))
				o.addProperty("Views", 0);
			map.put(id, o);
			nextId = Math.max(nextId, id + 1);
		}
	}

	private static void defaults(JsonObject u) {
		for (String k : new String[] { "RealName", "Email", "Remarks", "Avatar", "Mobile", "Tel" })
			if (!u.has(k))
				u.addProperty(k, "");
		if (!u.has("Groups"))
			u.add("Groups", new JsonArray());
		if (!u.has("MinorPoints"))
			u.addProperty("MinorPoints", 0);
		u.addProperty("IsValid", true);
		u.addProperty("IsLocked", false);
	}

	// ------------------------------------------------ HTTP ------------------------------------------------

	private void serve(Socket socket) {
		try (Socket s = socket) {
			if (down)
				return;
			s.setSoTimeout(60000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = readHeaders(in);
			if (line.length < 2)
				return;
			if (line[0].equals("CONNECT")) {
				s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				s.getOutputStream().flush();
				SSLSocket tls = (SSLSocket) tls().getSocketFactory().createSocket(s, line[1].split(":")[0], s.getPort(), true);
				tls.setUseClientMode(false);
				InputStream tin = new BufferedInputStream(tls.getInputStream());
				exchange(tin, tls.getOutputStream(), readLine(tin).split(" "), readHeaders(tin));
				tls.close();
			} else {
				exchange(in, s.getOutputStream(), line, headers);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void exchange(InputStream in, OutputStream out, String[] line, Map<String, String> headers) throws IOException {
		String target = line[1];
		if (!target.startsWith("/")) {
			int slash = target.indexOf('/', target.indexOf("//") + 2);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		String query = q < 0 ? "" : target.substring(q + 1);
		byte[] body = readBody(in, headers);
		String type = "application/json; charset=utf-8";
		byte[] reply;
		if (line[0].equals("POST")) {
			String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
			// Every HttpUtil method sends the body as UTF-8.
			String text = new String(body, StandardCharsets.UTF_8);
			String json;
			synchronized (this) {
				json = name.equals("analysis.ashx") ? visit(query) : call(name, text);
			}
			reply = ascii(json).getBytes(StandardCharsets.US_ASCII);
		} else {
			synchronized (this) {
				reply = file(path, query);
			}
			byte first = reply.length > 0 ? reply[0] : 0;
			type = first == '<' ? "text/html; charset=utf-8" : first == 'G' ? "image/gif" : first == (byte) 0xFF ? "image/jpeg" : "image/png";
		}
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + reply.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(reply);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				b.append((char) c);
		return b.toString();
	}

	private static Map<String, String> readHeaders(InputStream in) throws IOException {
		Map<String, String> headers = new HashMap<String, String>();
		String line;
		while (!(line = readLine(in)).isEmpty()) {
			int colon = line.indexOf(':');
			if (colon > 0)
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
		}
		return headers;
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			int size;
			while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
				copy(in, body, size);
				readLine(in);
			}
			readLine(in);
		} else if (headers.containsKey("content-length")) {
			copy(in, body, Integer.parseInt(headers.get("content-length")));
		}
		return body.toByteArray();
	}

	private static void copy(InputStream in, ByteArrayOutputStream out, int size) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while (size > 0 && (n = in.read(buf, 0, Math.min(buf.length, size))) != -1) {
			out.write(buf, 0, n);
			size -= n;
		}
	}

	private static synchronized SSLContext tls() throws Exception {
		if (ssl == null) {
			char[] pass = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub.jks"))) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			ssl = context;
		}
		return ssl;
	}

	/** JSON with every non-ASCII char escaped, so that the app reads it alike in any default charset. */
	private static String ascii(String json) {
		StringBuilder b = new StringBuilder();
		for (char c : json.toCharArray())
			b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return b.toString();
	}

	// ------------------------------------------------ files ------------------------------------------------

	/** An uploaded file, a user's avatar, an article's page, or else a placeholder picture. */
	private byte[] file(String path, String query) throws IOException {
		if (path.toLowerCase().endsWith("/avatar.ashx")) {
			JsonObject u = users.get(num(param(query, "UserID"), 0));
			path = u == null ? path : u.get("Avatar").getAsString().replace("~", "");
		}
		byte[] data = files.get(path);
		if (data == null)
			data = files.get(URLDecoder.decode(path, "UTF-8"));
		if (data != null)
			return data;
		JsonObject a = articles.get(num(param(query, "ID"), 0));
		if (path.toLowerCase().endsWith(".aspx") && a != null)
			return ("<html><body><h3>" + a.get("Title").getAsString() + "</h3>" + a.get("ContentHTML").getAsString()
					+ "</body></html>").getBytes(StandardCharsets.UTF_8);
		return png((path.hashCode() & 0x7F7F7F) + 0x404040);
	}

	private static String param(String query, String name) {
		for (String pair : query.split("&"))
			if (pair.startsWith(name + "="))
				return pair.substring(name.length() + 1);
		return null;
	}

	private static byte[] png(int rgb) throws IOException {
		int size = 64;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
		raw.writeTo(deflater);
		deflater.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", zipped.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		crc.update(name);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(name);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ------------------------------------------------ calls ------------------------------------------------

	private String visit(String query) {
		String key = param(query, "type") + "_" + param(query, "id");
		Integer n = visits.get(key);
		visits.put(key, n == null ? 1 : n + 1);
		return ok("", GSON.toJsonTree(visits.get(key)));
	}

	private String call(String name, String body) {
		JsonObject req;
		try {
			req = JsonParser.parseString(body).getAsJsonObject();
		} catch (Exception e) {
			return fail("请求格式错误");
		}
		String action = text(req.get("ActionCode"));
		String content = text(req.get("Content"));
		Map<String, String> p = new HashMap<String, String>();
		JsonElement parms = req.get("ActionParms");
		if (parms != null && parms.isJsonArray())
			for (JsonElement e : parms.getAsJsonArray())
				if (e.isJsonObject())
					p.put(text(e.getAsJsonObject().get("Key")), text(e.getAsJsonObject().get("Value")));
		Integer me = tokens.get(String.valueOf(p.get("AccessToken")));
		switch (name + " " + action) {
		case "syncsession.ashx Create":
			return login(p);
		case "syncusercontent.ashx Create":
			return register(p);
		case "syncusercontent.ashx Read":
			return readUser(p, content);
		case "syncusercontent.ashx Update":
			return updateUser(p, tokens.get(String.valueOf(content)));
		case "syncuser.ashx Read":
			return userList(p, content);
		case "syncusercategory.ashx Read":
			return ok("", categories);
		case "syncpassword.ashx Create":
			return recover(p);
		case "syncpassword.ashx Update":
			return changePassword(p, tokens.get(String.valueOf(content)));
		case "syncarticle.ashx Read":
			return ok("", page(articleList(p, content, false), p));
		case "syncactivity.ashx Read":
			return ok("", page(articleList(p, null, true), p));
		case "syncrss.ashx Read":
			List<JsonObject> channels = articleList(p, null, false);
			channels.removeIf(a -> !a.has("CategoryID"));
			JsonObject rss = new JsonObject();
			rss.add("Article", page(channels, p));
			return ok("", rss);
		case "syncactivity.ashx Create":
			return createPost(content, me);
		case "syncactivity.ashx Delete":
		case "syncarticlecontent.ashx Delete":
			return articles.remove(num(content, 0)) != null ? ok("删除成功", null) : fail("动态可能已被删除了");
		case "syncarticlecontent.ashx Read":
			return readOne(articles, num(content, 0), "CMSArticle_");
		case "syncactivitycontent.ashx Read":
			return articles.containsKey(num(content, 0)) ? readOne(articles, num(content, 0), "CMSArticle_") : ok("", null);
		case "syncrecarea.ashx Read":
			return recArea(content);
		case "syncbrand.ashx Read":
			return ok("", page(find(brands, "CMSBrand_", p, null), p));
		case "syncbrandcontent.ashx Read":
			return readOne(brands, num(content, 0), "CMSBrand_");
		case "syncproduct.ashx Read":
			return ok("", page(find(products, "CMSProduct_", p, content), p));
		case "syncproductcontent.ashx Read":
			return readOne(products, num(content, 0), "CMSProduct_");
		case "syncattach.ashx Read":
			return ok("", attachList(String.valueOf(content)));
		case "syncattach.ashx Create":
			return upload(p.get("FileData"), null, String.valueOf(content));
		case "syncfile.ashx Create":
			return upload(p.get("FileData"), String.valueOf(content).replace("~", ""), null);
		case "syncfavorite.ashx Create":
		case "syncfavorite.ashx Delete":
			return mark("Favorite", action, String.valueOf(content), me);
		case "syncdigup.ashx Create":
			return mark("Digup", action, String.valueOf(content), me);
		case "syncdigdown.ashx Create":
			return mark("Digdown", action, String.valueOf(content), me);
		case "synctopics.ashx Create":
			return comment(p, String.valueOf(content), null, me);
		case "synctopicscontent.ashx Create":
			return comment(p, null, num(content, 0), me);
		case "synctopicscontent.ashx Read":
			return ok("", page(commentList(String.valueOf(content)), p));
		case "syncmessage.ashx Read":
			return messageList(p, tokens.get(String.valueOf(content)));
		case "syncmessage.ashx Delete":
			return clearMessages(tokens.get(String.valueOf(content)));
		case "syncmessagecontent.ashx Read":
			return readMessage(num(content, 0), me);
		case "syncmessagecontent.ashx Create":
			return sendMessage(p, me);
		default:
			return fail("不支持的请求");
		}
	}

	// ------------------------------------------------ accounts ------------------------------------------------

	private String login(Map<String, String> p) {
		for (JsonObject u : users.values())
			if (u.get("UserName").getAsString().equals(p.get("UserName")) && u.has("Password")
					&& u.get("Password").getAsString().equals(p.get("Password"))) {
				String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
				tokens.put(token, u.get("ID").getAsInt());
				JsonObject c = new JsonObject();
				c.add("UserID", u.get("ID"));
				c.add("UserName", u.get("UserName"));
				c.add("RealName", u.get("RealName"));
				c.addProperty("AccessToken", token);
				return ok("登录成功", c);
			}
		return fail("用户名或密码错误");
	}

	private String register(Map<String, String> p) {
		String name = p.get("UserName");
		if (name == null || name.trim().isEmpty())
			return fail("用户名不能为空");
		for (JsonObject u : users.values())
			if (u.get("UserName").getAsString().equalsIgnoreCase(name))
				return fail("用户名已存在");
		if (p.get("Password") == null || p.get("Password").isEmpty())
			return fail("密码不能为空");
		if (!p.get("Password").equals(p.get("RePassword")))
			return fail("两次输入的密码不一致");
		JsonObject u = new JsonObject();
		u.addProperty("ID", nextId++);
		for (String k : new String[] { "UserName", "Password", "Email", "RealName", "DeviceID" })
			if (p.get(k) != null)
				u.addProperty(k, p.get(k));
		u.addProperty("UserRoleID", p.get("UserRoleID") == null ? "6" : p.get("UserRoleID"));
		u.addProperty("RegTime", now());
		u.addProperty("Views", 0);
		defaults(u);
		users.put(u.get("ID").getAsInt(), u);
		return ok("注册成功", null);
	}

	private String readUser(Map<String, String> p, String content) {
		Integer expert = p.containsKey("CRMExpertID") ? num(p.get("CRMExpertID"), 0) : null;
		JsonObject u = users.get(expert != null ? expert : num(content, 0));
		if (u == null)
			return fail("用户不存在");
		if (expert != null)
			u.addProperty("Views", u.get("Views").getAsInt() + 1);
		return ok("", user(u, viewer(p)));
	}

	private String updateUser(Map<String, String> p, Integer me) {
		if (me == null)
			return fail("请先登录");
		for (String k : new String[] { "RealName", "Email", "Remarks", "Avatar" })
			if (p.containsKey(k))
				users.get(me).addProperty(k, p.get(k) == null ? "" : p.get(k));
		return ok("修改成功", null);
	}

	private String userList(Map<String, String> p, String role) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		Integer viewer = viewer(p);
		for (JsonObject u : users.values()) {
			int id = u.get("ID").getAsInt();
			String key = "CMSUser_" + id;
			if (given(role) && !role.equals(u.get("UserRoleID").getAsString()))
				continue;
			if (given(p.get("FollowingID")) && !has("Favorite", key, num(p.get("FollowingID"), 0)))
				continue;
			if (given(p.get("FollowerID")) && !has("Favorite", "CMSUser_" + p.get("FollowerID"), id))
				continue;
			if (given(p.get("Title")) && !(u.get("UserName").getAsString() + u.get("RealName").getAsString()).contains(p.get("Title")))
				continue;
			list.add(0, user(u, viewer));
		}
		return ok("", page(list, p));
	}

	private String recover(Map<String, String> p) {
		for (JsonObject u : users.values())
			if (u.has("Password") && u.get("UserName").getAsString().equals(p.get("UserName"))
					&& u.get("Email").getAsString().equalsIgnoreCase(String.valueOf(p.get("Email")))) {
				// The new six-digit password is printed to standard output rather than mailed,
				// even though the reply tells the app that it was sent to the user's mailbox.
				String pwd = String.format("%06d", new Random().nextInt(1000000));
				u.addProperty("Password", pwd);
				System.out.println("[stub mail] to " + u.get("Email").getAsString() + ": 您的新密码是 " + pwd);
				return ok("新密码已发送到您的邮箱", null);
			}
		return fail("用户名与邮箱不匹配");
	}

	private String changePassword(Map<String, String> p, Integer me) {
		if (me == null)
			return fail("请先登录");
		JsonObject u = users.get(me);
		if (!u.get("Password").getAsString().equals(p.get("OldPassword")))
			return fail("原密码错误");
		if (!given(p.get("NewPassword")))
			return fail("新密码不能为空");
		if (!p.get("NewPassword").equals(p.get("ReNewPassword")))
			return fail("两次输入的新密码不一致");
		u.addProperty("Password", p.get("NewPassword"));
		return ok("密码修改成功", null);
	}

	// ------------------------------------------------ content ------------------------------------------------

	/** Articles, or fashion posts (Activity; among articles only when a user filter is sent), newest first. */
	private List<JsonObject> articleList(Map<String, String> p, String category, boolean posts) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		Integer viewer = viewer(p);
		boolean someone = given(p.get("EditorID")) || given(p.get("FollowingID")) || given(p.get("DigupID")) || given(p.get("CommentID"));
		for (JsonObject a : articles.values()) {
			String key = "CMSArticle_" + a.get("ID").getAsString();
			boolean activity = a.has("Activity");
			if (posts ? !activity : activity && (category != null || !someone))
				continue;
			if (category != null && !inCategory(a, category))
				continue;
			if (given(p.get("EditorID")) && num(p.get("EditorID"), 0) != a.get("InputUserID").getAsInt())
				continue;
			if (posts && p.containsKey("AccessToken") && (viewer == null || !has("Favorite", "CMSUser_" + a.get("InputUserID").getAsInt(), viewer)))
				continue;
			if (!filter(p, key, a.get("Title").getAsString()))
				continue;
			if (given(p.get("CommentID")) && !commented(key, num(p.get("CommentID"), 0)))
				continue;
			list.add(0, article(a, viewer));
		}
		return list;
	}

	private static boolean inCategory(JsonObject a, String category) {
		String id = a.has("CategoryID") ? a.get("CategoryID").getAsString() : "";
		String parent = a.has("ParentID") ? a.get("ParentID").getAsString() : "";
		return category.startsWith("-") ? category.substring(1).equals(id) || category.substring(1).equals(parent) : category.equals(id);
	}

	/** Filters shared by the lists: favourited (FollowingID) or dug up (DigupID) by a user, and Title. */
	private boolean filter(Map<String, String> p, String key, String title) {
		if (given(p.get("FollowingID")) && !has("Favorite", key, num(p.get("FollowingID"), 0)))
			return false;
		if (given(p.get("DigupID")) && !has("Digup", key, num(p.get("DigupID"), 0)))
			return false;
		return !given(p.get("Title")) || title.contains(p.get("Title"));
	}

	private boolean commented(String key, int user) {
		for (JsonObject post : posts)
			if (post.get("Key").getAsString().equals(key) && post.get("InputUserID").getAsInt() == user)
				return true;
		return false;
	}

	private List<JsonObject> find(Map<Integer, JsonObject> map, String prefix, Map<String, String> p, String category) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : map.values()) {
			String name = o.has("BrandName") ? o.get("BrandName").getAsString() + o.get("BrandEName").getAsString() : o.get("ProductName").getAsString();
			if (given(p.get("BrandID")) && !p.get("BrandID").equals(o.get("BrandID").getAsString()))
				continue;
			if (given(category) && !(o.has("CategoryID") && category.equals(o.get("CategoryID").getAsString())))
				continue;
			if (filter(p, prefix + o.get("ID").getAsString(), name))
				list.add(0, render(o, prefix, viewer(p)));
		}
		return list;
	}

	private String readOne(Map<Integer, JsonObject> map, int id, String prefix) {
		JsonObject o = map.get(id);
		if (o == null)
			return fail("信息不存在或已被删除");
		o.addProperty("Views", o.get("Views").getAsInt() + 1);
		return ok("", render(o, prefix, null));
	}

	private JsonObject render(JsonObject o, String prefix, Integer viewer) {
		return prefix.equals("CMSArticle_") ? article(o, viewer) : prefix.equals("CMSBrand_") ? brand(o) : product(o);
	}

	private String createPost(String text, Integer me) {
		if (me == null)
			return fail("请先登录");
		if (text == null)
			return fail("内容不能为空");
		JsonObject a = new JsonObject();
		a.addProperty("ID", nextId++);
		a.addProperty("Activity", true);
		a.addProperty("Title", text.trim().length() > 20 ? text.trim().substring(0, 20) : text.trim());
		a.addProperty("Summary", text.trim());
		a.addProperty("ContentHTML", text.trim());
		a.addProperty("InputUserID", me);
		a.addProperty("InputTime", now());
		a.addProperty("Views", 0);
		articles.put(a.get("ID").getAsInt(), a);
		return ok("发表成功", article(a, me));
	}

	private String recArea(String id) {
		JsonObject area = areas.getAsJsonObject(String.valueOf(id));
		if (area == null)
			return fail("推荐位不存在");
		JsonArray items = new JsonArray();
		String type = area.get("Type").getAsString();
		for (JsonElement e : area.getAsJsonArray("IDs")) {
			int i = e.getAsInt();
			if (type.equals("User") && users.containsKey(i))
				items.add(user(users.get(i), null));
			else if (type.equals("Brand") && brands.containsKey(i))
				items.add(brand(brands.get(i)));
			else if (type.equals("Article") && articles.containsKey(i))
				items.add(article(articles.get(i), null));
		}
		return ok("", items);
	}

	private JsonArray attachList(String key) {
		JsonArray list = new JsonArray();
		for (String path : paths(key)) {
			JsonObject f = new JsonObject();
			f.addProperty("FilePath", path);
			list.add(f);
		}
		return list;
	}

	/** Stores Base64 data at the path sent (SyncFile) or as a new attachment of the key sent (SyncAttach). */
	private String upload(String data, String path, String key) {
		if (!given(data))
			return fail("文件数据为空");
		if (key != null && !exists(key))
			return fail("信息不存在或已被删除");
		if (key == null && !given(path))
			return fail("文件路径为空");
		if (key != null)
			path = "/Upload/Attach/" + nextId++ + ".png";
		else if (!path.startsWith("/"))
			path = "/" + path;
		files.put(path, Base64.getMimeDecoder().decode(data.trim()));
		if (key != null)
			paths(key).add(path);
		JsonObject f = new JsonObject();
		f.addProperty("FilePath", path);
		return ok("上传成功", f);
	}

	// ------------------------------------------------ views of the state ------------------------------------------------

	private JsonObject user(JsonObject u, Integer viewer) {
		JsonObject o = u.deepCopy();
		o.remove("Password");
		o.remove("DeviceID");
		o.remove("RegTime");
		int id = u.get("ID").getAsInt();
		int following = 0;
		for (Map.Entry<String, Set<Integer>> e : marks.entrySet())
			if (e.getKey().startsWith("Favorite:CMSUser_") && e.getValue().contains(id))
				following++;
		counts(o, "CMSUser_" + id);
		o.addProperty("Following", following);
		o.addProperty("UserID", id);
		o.addProperty("Passportuid", id);
		o.addProperty("FollowingStatus", String.valueOf(viewer != null && has("Favorite", "CMSUser_" + id, viewer)));
		o.addProperty("Title", name(u));
		o.add("CoverUrl", u.get("Avatar"));
		return o;
	}

	private JsonObject article(JsonObject a, Integer viewer) {
		JsonObject o = a.deepCopy();
		String id = a.get("ID").getAsString();
		int authorID = a.has("InputUserID") ? a.get("InputUserID").getAsInt() : 0;
		JsonObject author = users.get(authorID);
		o.addProperty("InputUserID", authorID);
		o.addProperty("PublishUserID", authorID);
		o.addProperty("InputUser", author == null ? "编辑部" : name(author));
		o.add("PublishUser", o.get("InputUser"));
		o.add("RealName", o.get("InputUser"));
		o.add("PublishTime", o.get("InputTime"));
		o.add("Groups", author == null ? new JsonArray() : author.get("Groups").deepCopy());
		o.addProperty("FollowingStatus", String.valueOf(author != null && viewer != null && has("Favorite", "CMSUser_" + authorID, viewer)));
		o.addProperty("ArticleUrl", "/Article/GeneralDetail.aspx?ID=" + id);
		o.addProperty("RefferID", "");
		o.add("Attachs", attachList("CMSArticle_" + id));
		if (!o.has("CoverUrl"))
			o.addProperty("CoverUrl", paths("CMSArticle_" + id).isEmpty() ? "" : paths("CMSArticle_" + id).get(0) + "?Width=400&Height=400");
		o.remove("Activity");
		counts(o, "CMSArticle_" + id);
		return o;
	}

	private JsonObject brand(JsonObject b) {
		JsonObject o = b.deepCopy();
		o.add("Title", b.get("BrandName"));
		counts(o, "CMSBrand_" + b.get("ID").getAsString());
		return o;
	}

	private JsonObject product(JsonObject p) {
		JsonObject o = p.deepCopy();
		JsonObject b = brands.get(p.get("BrandID").getAsInt());
		o.add("Title", p.get("ProductName"));
		o.add("CoverUrl", p.get("ProductCoverUrl"));
		o.add("InputUser", b == null ? null : b.get("BrandName"));
		o.add("Manufacturer", o.get("InputUser"));
		JsonObject detail = new JsonObject();
		detail.add("Introduction", p.get("Introduction"));
		o.add("Detail", detail);
		o.add("Attachs", attachList("CMSProduct_" + p.get("ID").getAsString()));
		counts(o, "CMSProduct_" + p.get("ID").getAsString());
		return o;
	}

	private void counts(JsonObject o, String key) {
		o.addProperty("Tops", voters("Digup:" + key).size());
		o.addProperty("Bottoms", voters("Digdown:" + key).size());
		o.addProperty("Followers", voters("Favorite:" + key).size());
		if (!o.has("Following"))
			o.add("Following", o.get("Followers"));
		o.addProperty("Comments", commentList(key).size());
	}

	private static String name(JsonObject u) {
		String real = u.get("RealName").getAsString();
		return real.isEmpty() ? u.get("UserName").getAsString() : real;
	}

	// ------------------------------------------------ favourites, votes, comments ------------------------------------------------

	private boolean exists(String key) {
		int i = key.lastIndexOf('_');
		int id = num(key.substring(i + 1), 0);
		String type = i < 0 ? "" : key.substring(0, i);
		return type.equals("CMSArticle") ? articles.containsKey(id) : type.equals("CMSUser") ? users.containsKey(id)
				: type.equals("CMSBrand") ? brands.containsKey(id) : type.equals("CMSProduct") && products.containsKey(id);
	}

	private String mark(String kind, String action, String key, Integer me) {
		if (me == null)
			return fail("请先登录");
		if (!exists(key))
			return fail("信息不存在或已被删除");
		Set<Integer> set = voters(kind + ":" + key);
		if (action.equals("Delete"))
			return set.remove(me) ? ok("已取消关注", null) : fail("您还没有关注此信息");
		if (key.equals("CMSUser_" + me))
			return fail("不能关注自己");
		if (!set.add(me))
			return fail(kind.equals("Favorite") ? "您之前已关注过此信息" : kind.equals("Digup") ? "您之前已顶过此信息" : "您之前已踩过此信息");
		if (kind.equals("Favorite") && key.startsWith("CMSUser_"))
			notice(num(key.substring(8), 0), me, "关注了您", "");
		return ok(kind.equals("Favorite") ? "关注成功" : "操作成功", null);
	}

	private boolean has(String kind, String key, int user) {
		return voters(kind + ":" + key).contains(user);
	}

	/** A new comment on key (topic null) or a reply in a topic. */
	private String comment(Map<String, String> p, String key, Integer topic, Integer me) {
		if (me == null)
			return fail("请先登录");
		String text = given(p.get("Content")) ? p.get("Content") : p.get("Title");
		if (!given(text))
			return fail("评论内容不能为空");
		if (topic == null) {
			if (!exists(key))
				return fail("信息不存在或已被删除");
			topic = nextId++;
			topics.put(topic, key);
		} else if ((key = topics.get(topic)) == null) {
			return fail("评论不存在");
		}
		JsonObject post = new JsonObject();
		post.addProperty("ID", nextId++);
		post.addProperty("TopicID", topic);
		post.addProperty("Key", key);
		post.addProperty("ReplyID", p.get("PostID"));
		post.addProperty("Title", text);
		post.addProperty("ContentHTML", text);
		post.addProperty("InputUserID", me);
		post.addProperty("InputUser", name(users.get(me)));
		post.addProperty("InputTime", now());
		post.addProperty("Floor", commentList(key).size() + 1);
		post.addProperty("IsAnonymous", false);
		post.addProperty("IsDelete", false);
		posts.add(0, post);
		int owner = 0;
		for (JsonObject other : posts)
			if (p.get("PostID") != null && other.get("ID").getAsString().equals(p.get("PostID")))
				owner = other.get("InputUserID").getAsInt();
		JsonObject a = key.startsWith("CMSArticle_") ? articles.get(num(key.substring(11), 0)) : null;
		if (owner == 0 && a != null && a.has("InputUserID"))
			owner = a.get("InputUserID").getAsInt();
		String link = a == null ? "" : "http://www.service.example/Resource/" + (a.has("Activity") ? "CMSActivity/" : "CMSArticle/") + a.get("ID").getAsString();
		notice(owner, me, p.get("PostID") == null ? "评论了您的动态" : "回复了您的评论", link);
		return ok("评论成功", null);
	}

	private List<JsonObject> commentList(String key) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject post : posts)
			if (post.get("Key").getAsString().equals(key))
				list.add(post);
		return list;
	}

	// ------------------------------------------------ messages ------------------------------------------------

	private void notice(int to, int from, String what, String link) {
		if (to != from && users.containsKey(to))
			addMessage(0, users.get(to), "@" + name(users.get(from)) + " " + what, link.isEmpty() ? name(users.get(from)) + what : link);
	}

	private void addMessage(int from, JsonObject to, String subject, String text) {
		JsonObject m = new JsonObject();
		m.addProperty("ID", String.valueOf(nextId++));
		m.addProperty("MsgFromID", String.valueOf(from));
		m.addProperty("MsgFrom", from == 0 ? "系统消息" : name(users.get(from)));
		m.add("MsgToID", to.get("ID"));
		m.addProperty("MsgTo", name(to));
		m.addProperty("Subject", subject);
		m.addProperty("Message", text);
		m.addProperty("PostDateTime", now());
		m.addProperty("IsNew", "1");
		m.addProperty("Folder", "Inbox");
		messages.add(0, m);
	}

	private String messageList(Map<String, String> p, Integer me) {
		if (me == null)
			return fail("登录已过期，请重新登录");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject m : messages) {
			boolean system = m.get("MsgFromID").getAsString().equals("0");
			if (m.get("MsgToID").getAsInt() == me && (!given(p.get("IsSystem")) || p.get("IsSystem").equals(system ? "1" : "0"))
					&& (!"1".equals(p.get("IsNew")) || m.get("IsNew").getAsString().equals("1")))
				list.add(m);
		}
		return ok("", page(list, p));
	}

	private String clearMessages(Integer me) {
		if (me == null)
			return fail("登录已过期，请重新登录");
		for (Iterator<JsonObject> i = messages.iterator(); i.hasNext();)
			if (i.next().get("MsgToID").getAsInt() == me)
				i.remove();
		return ok("清空成功", null);
	}

	private String readMessage(int id, Integer me) {
		for (JsonObject m : messages)
			if (me != null && m.get("ID").getAsInt() == id && m.get("MsgToID").getAsInt() == me) {
				m.addProperty("IsNew", "0");
				return ok("", m);
			}
		return fail("消息不存在");
	}

	private String sendMessage(Map<String, String> p, Integer me) {
		if (me == null)
			return fail("请先登录");
		JsonObject to = users.get(num(p.get("SendTo"), 0));
		if (to == null)
			return fail("收件人不存在");
		if (!given(p.get("Content")))
			return fail("消息内容不能为空");
		addMessage(me, to, given(p.get("Title")) ? p.get("Title") : "无标题", p.get("Content"));
		return ok("发送成功", null);
	}

	// ------------------------------------------------ helpers ------------------------------------------------

	private JsonObject page(List<JsonObject> items, Map<String, String> p) {
		if ("Views Desc".equals(p.get("Order")))
			Collections.sort(items, (a, b) -> b.get("Views").getAsInt() - a.get("Views").getAsInt());
		int size = num(p.get("PageSize"), items.size());
		size = size > 0 ? size : Math.max(1, items.size());
		int index = Math.max(1, num(p.get("PageIndex"), 1));
		JsonArray list = new JsonArray();
		for (int i = (index - 1) * size; i < Math.min(items.size(), index * size); i++)
			list.add(items.get(i));
		JsonObject c = new JsonObject();
		c.addProperty("TotalItems", items.size());
		c.addProperty("CurrentPage", index);
		c.addProperty("ItemsPerPage", size);
		c.addProperty("TotalPages", (items.size() + size - 1) / size);
		c.add("Items", list);
		return c;
	}

	private Integer viewer(Map<String, String> p) {
		int current = num(p.get("CurrentUserID"), 0);
		return current > 0 ? Integer.valueOf(current) : tokens.get(String.valueOf(p.get("AccessToken")));
	}

	private List<String> paths(String key) {
		if (!attachs.containsKey(key))
			attachs.put(key, new ArrayList<String>());
		return attachs.get(key);
	}

	private Set<Integer> voters(String key) {
		if (!marks.containsKey(key))
			marks.put(key, new HashSet<Integer>());
		return marks.get(key);
	}

	private static boolean given(String s) {
		return s != null && !s.trim().isEmpty() && !s.equals("null");
	}

	private static int num(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static String text(JsonElement e) {
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String ok(String message, JsonElement content) {
		JsonObject o = new JsonObject();
		o.addProperty("StatusCode", "Ok");
		o.addProperty("StatusMessage", message);
		o.add("Content", content);
		return GSON.toJson(o);
	}

	private static String fail(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("StatusCode", "Failed");
		o.addProperty("StatusMessage", message);
		return GSON.toJson(o);
	}
}
