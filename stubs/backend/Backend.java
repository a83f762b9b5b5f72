/* Stand-in for the app's back end (the real one is not available here): a small HTTP server on the
 * loopback address, port 80 (all app hosts) and port 443 (https for op.sample.example), answering
 * the app's calls from in-memory state seeded from the data files in stubs/data/ (read from the
 * working directory, the project root). Plain JDK, no android.* class: it runs inside the test JVM
 * or as a process (main).
 * Tests and the start call Backend.start() first, before any SSL use: it makes the certificate with
 * keytool (target/backend/) and points javax.net.ssl.trustStore at a truststore holding it. */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
	static final String DATA = "stubs/data/", BUILD = "target/backend/", PASS = "changeit",
			OP = "http://op.parking.example", INVITE = "http://op.invite-service.example/s/1";
	private static Backend instance;

	/** In-memory state, one record (field name to value) per row of the data file of the same name. */
	public List<Map<String, String>> users, lots, coupons, orders, topups, cards;
	/** Stored feedback (uid, text, time) and the credit-card bind orders made by bankcard (out_trade_no, uid, price). */
	public final List<Map<String, String>> feedback = new ArrayList<>(), bindOrders = new ArrayList<>();
	/** The latest app version: versionCode, versionName, url, desc (a test may raise versionCode). */
	public Map<String, String> version;
	private final Map<String, String> codes = new HashMap<>();
	private final Random random = new Random();
	private int seq;
	private HttpServer http, https;

	/** Starts the server once (later calls return the running one): loads the data, makes the certificate, binds ports 80 and 443. */
	public static synchronized Backend start() {
		if (instance != null) return instance;
		try {
			Backend b = new Backend();
			b.reset();
			SSLContext ssl = certificate();
			InetAddress lo = InetAddress.getLoopbackAddress();
			b.http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
			HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			b.https = s;
			for (HttpServer h : new HttpServer[] {b.http, b.https}) {
				h.createContext("/", b::handle);
				h.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
				h.start();
			}
			return instance = b;
		} catch (Exception e) {
			throw new IllegalStateException("backend: " + e, e);
		}
	}

	/** Stops the running server (if any); the next start() reloads the data files. */
	public static synchronized void stop() {
		if (instance == null) return;
		instance.http.stop(0);
		instance.https.stop(0);
		instance = null;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Back end listening on ports 80 and 443");
		Thread.currentThread().join();
	}

	/** Puts the state back to the data files' contents. */
	public synchronized void reset() {
		try {
			users = load("users"); lots = load("lots"); coupons = load("coupons"); orders = load("orders");
			topups = load("topups"); cards = load("cards"); version = load("version").get(0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		feedback.clear(); bindOrders.clear(); codes.clear();
	}

	/** The latest SMS code sent to mobile for type ("1" login, "8" bind card, "9" unbind card), or null. */
	public synchronized String lastCode(String mobile, String type) { return codes.get(mobile + "/" + type); }
	public synchronized Map<String, String> user(String id) { return find(users, "id", id); }
	public synchronized Map<String, String> userByMobile(String mobile) { return find(users, "mobile", mobile); }
	public synchronized Map<String, String> order(String outTradeNo) { return find(orders, "out_trade_no", outTradeNo); }
	public synchronized Map<String, String> coupon(String id) { return find(coupons, "id", id); }
	public synchronized Map<String, String> card(String cardno) { return find(cards, "cardno", cardno); }

	/** The token the app would send for these params ("k=v&k2=v2"): DESede/ECB/PKCS5Padding with the app's key, Base64. */
	public static String token(String params) throws Exception {
		return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE).doFinal(params.getBytes(UTF_8)));
	}

	static Cipher des(int mode) throws Exception {
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(com.bravolix.utils.DES3Utils.SECRET_KEY.getBytes(UTF_8), "DESede"));
		return c;
	}

	// Makes server.p12 (key and certificate for op.sample.example) and trust.p12 with keytool, and trusts the latter.
	static SSLContext certificate() throws Exception {
		Path dir = Paths.get(BUILD).toAbsolutePath(), key = dir.resolve("server.p12"), trust = dir.resolve("trust.p12");
		if (!Files.exists(key) || !Files.exists(trust)) {
			Files.createDirectories(dir);
			Files.deleteIfExists(key); Files.deleteIfExists(trust);
			Path cer = dir.resolve("server.cer");
			keytool("-genkeypair", "-alias", "op", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=op.sample.example", "-ext", "SAN=dns:op.sample.example", "-keystore", key.toString());
			keytool("-exportcert", "-rfc", "-alias", "op", "-file", cer.toString(), "-keystore", key.toString());
			keytool("-importcert", "-noprompt", "-alias", "op", "-file", cer.toString(), "-keystore", trust.toString());
		}
		System.setProperty("javax.net.ssl.trustStore", trust.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", PASS);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(key)) { ks.load(in, PASS.toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
		cmd.addAll(List.of(args));
		cmd.addAll(List.of("-storetype", "PKCS12", "-storepass", PASS));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), UTF_8);
		if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
	}

	// Data files: '#' comment lines, a header line of field names, then rows; fields separated by '|'.
	static List<Map<String, String>> load(String name) throws IOException {
		List<Map<String, String>> rows = new ArrayList<>();
		String[] head = null;
		for (String line : Files.readAllLines(Paths.get(DATA + name + ".txt"), UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			if (head == null) { head = f; continue; }
			Map<String, String> r = new LinkedHashMap<>();
			for (int i = 0; i < head.length; i++) r.put(head[i].trim(), i < f.length ? f[i].trim() : "");
			rows.add(r);
		}
		return rows;
	}

	static Map<String, String> find(List<Map<String, String>> rows, String field, String value) {
		for (Map<String, String> r : rows) if (value != null && value.equals(r.get(field))) return r;
		return null;
	}

	static Map<String, String> rec(String... kv) {
		Map<String, String> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return r;
	}

	// ---- HTTP ----

	void handle(HttpExchange x) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8", path = x.getRequestURI().getPath(), r;
		byte[] out = null;
		try {
			Map<String, String> p = params(x);
			String c = p.getOrDefault("c", "").toLowerCase(), a = p.getOrDefault("a", "").toLowerCase();
			Path img = path.matches("/images/[\\w.-]+") ? Paths.get(DATA + "images", path.substring(8)) : null;
			if (img != null && Files.isRegularFile(img)) {
				type = "image/png"; out = Files.readAllBytes(img);
			} else if (path.equals("/download/bravolix.apk")) {
				type = "application/vnd.android.package-archive";
				out = "Stand-in APK of the parking app (not an installable package).\n".repeat(256).getBytes(UTF_8);
			} else if (path.endsWith("/bind.jsp") || path.endsWith("/consume.jsp")) {
				type = "text/html; charset=utf-8"; out = html("银行支付", "<p>银行的支付页面在此不可用，本次未发生任何支付。</p><p>订单号："
						+ esc(p.get("orderid")) + "</p><p>金额：" + esc(p.get("amount")) + "</p>").getBytes(UTF_8);
			} else if (c.equals("driver") && (r = page(a, p)) != null) {
				type = "text/html; charset=utf-8"; out = r.getBytes(UTF_8);
			} else if ((r = api(c + "/" + a, p)) != null) {
				out = r.getBytes(UTF_8);
			}
		} catch (Exception e) {
			out = reply("0", "请求无效：" + e.getMessage(), null).getBytes(UTF_8);
		}
		if (out == null) { status = 404; type = "text/plain"; out = "Not found\n".getBytes(UTF_8); }
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, out.length);
		try (OutputStream o = x.getResponseBody()) { o.write(out); }
	}

	// Query string, plain form body and the params inside token, merged (token's last).
	static Map<String, String> params(HttpExchange x) throws Exception {
		Map<String, String> p = new HashMap<>();
		form(x.getRequestURI().getRawQuery(), p, true);
		form(new String(x.getRequestBody().readAllBytes(), UTF_8), p, true);
		String t = p.remove("token");
		if (t != null && !t.isEmpty())
			form(new String(des(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(t.replace(' ', '+'))), UTF_8), p, false);
		return p;
	}

	static void form(String s, Map<String, String> p, boolean decode) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			if (!k.isEmpty()) p.put(decode ? decode(k) : k, decode ? decode(v) : v);
		}
	}

	static String decode(String s) {
		try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
	}

	// ---- API (JSON) ----

	static String ok(String message, Object data) { return reply("1", message, data); }
	static String fail(String message) { return reply("0", message, null); }

	static String reply(String status, String message, Object data) {
		StringBuilder b = new StringBuilder("{\"status\":");
		json(b, status); b.append(",\"message\":"); json(b, message); b.append(",\"data\":"); json(b, data);
		return b.append('}').toString();
	}

	static void json(StringBuilder b, Object o) {
		if (o == null) { b.append("null"); return; }
		if (o instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (b.charAt(b.length() - 1) != '{') b.append(',');
				json(b, e.getKey()); b.append(':'); json(b, e.getValue());
			}
			b.append('}');
		} else if (o instanceof List) {
			b.append('[');
			for (Object e : (List<?>) o) { if (b.charAt(b.length() - 1) != '[') b.append(','); json(b, e); }
			b.append(']');
		} else {
			b.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		}
	}

	static double num(String s) { return Double.parseDouble(s.trim()); }

	static String money(double d) {
		return java.math.BigDecimal.valueOf(d).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

	String newId(String prefix) { return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq); }

	int rednum(String uid) {
		int n = 0;
		for (Map<String, String> c : coupons) if (c.get("uid").equals(uid) && !"1".equals(c.get("used"))) n++;
		return n;
	}

	Map<String, String> userJson(Map<String, String> u) {
		return rec("id", u.get("id"), "mobile", u.get("mobile"), "discount", u.get("discount"), "rednum", "" + rednum(u.get("id")),
				"price", u.get("price"), "ktcardno", u.get("ktcardno"), "cardno", u.get("cardno"));
	}

	Map<String, String> orderJson(Map<String, String> o, Map<String, String> u) {
		return rec("out_trade_no", o.get("out_trade_no"), "time", o.get("time"), "price", o.get("price"),
				"rednum", "" + rednum(u.get("id")), "balance", u.get("price"), "bankno", u.get("cardno"));
	}

	boolean codeOk(Map<String, String> p, String type) {
		String code = codes.get(p.get("mobile") + "/" + type);
		return code != null && code.equals(p.get("mobilecode"));
	}

	synchronized String api(String call, Map<String, String> p) throws Exception {
		Map<String, String> u = p.containsKey("uid") ? user(p.get("uid")) : userByMobile(p.get("mobile")), o, cp;
		switch (call) {
		case "user/sendmobilecode": {
			String m = p.getOrDefault("mobile", "").trim();
			if (m.isEmpty()) return fail("请输入手机号");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(m + "/" + p.getOrDefault("type", "1"), code);
			System.out.println("SMS to " + m + ": " + code);
			return ok("验证码已发送", null);
		}
		case "user/login":
			if (!codeOk(p, "1")) return fail("验证码错误");
			if (u == null) {
				u = rec("id", "" + (users.stream().mapToInt(r -> Integer.parseInt(r.get("id"))).max().orElse(0) + 1),
						"mobile", p.get("mobile"), "discount", "0.9", "price", "0", "ktcardno", "", "cardno", "", "bank", "");
				users.add(u);
			}
			return ok("登录成功", userJson(u));
		case "user/binnfc":
		case "user/nobinnfc":
			if (u == null) return fail("用户不存在");
			boolean bind = call.equals("user/binnfc");
			if (!codeOk(p, bind ? "8" : "9")) return fail("验证码错误");
			if (bind && card(p.get("nfc_id")) == null) return fail("快停卡号不存在");
			if (!bind && u.get("ktcardno").isEmpty()) return fail("您还没有绑定快停卡");
			u.put("ktcardno", bind ? p.get("nfc_id") : "");
			return ok(bind ? "绑定成功" : "解绑成功", userJson(u));
		case "index/version":
			return ok("", new LinkedHashMap<>(version));
		case "index/dlocmap": {
			double lat = num(p.get("lat")), lng = num(p.get("lng")), radius = num(p.get("radius"));
			List<Object> in = new ArrayList<>(), jh = new ArrayList<>();
			Map<String, double[]> grid = new LinkedHashMap<>();
			for (Map<String, String> l : lots) {
				double la = num(l.get("lat")), ln = num(l.get("lng"));
				if (distance(lat, lng, la, ln) > radius) continue;
				in.add(l);
				double[] g = grid.computeIfAbsent(Math.floor(la / 0.02) + "," + Math.floor(ln / 0.02), k -> new double[4]);
				g[0] += la; g[1] += ln; g[2]++; g[3] += Math.max(0, Integer.parseInt(l.get("use")));
			}
			for (double[] g : grid.values())
				jh.add(rec("lat", String.format(Locale.ROOT, "%.6f", g[0] / g[2]), "lng", String.format(Locale.ROOT, "%.6f", g[1] / g[2]), "use", "" + (int) g[3]));
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("parking", in);
			d.put("jh", jh);
			return ok("", d);
		}
		case "index/paystructure": {
			if ((o = order(p.get("order_id"))) == null) return fail("订单不存在");
			if (o.get("status").equals("paid")) return fail("该订单已支付");
			double due = num(o.get("price"));
			String red = p.getOrDefault("rednum_id", "");
			if (!red.isEmpty()) {
				if ((cp = coupon(red)) == null || !cp.get("uid").equals(o.get("uid"))) return fail("红包不存在");
				if (cp.get("used").equals("1")) return fail("该红包已使用");
				if (num(cp.get("price")) >= due) return fail("订单价格必须大于所选择的红包额度");
				due -= num(cp.get("price"));
			}
			String method = null;
			for (String k : new String[] {"ynum", "wnum", "znum", "enum"}) if (p.containsKey(k)) method = k;
			if (method == null) return fail("请选择支付方式");
			if (Math.abs(num(p.get(method)) - due) > 0.005) return fail("支付金额不符，应付" + money(due) + "元");
			o.put("red", red);
			o.put("method", method);
			return ok("订单已确认", null);
		}
		}
		// The remaining calls are for a known user.
		if (!call.matches("user/duserinfo|index/bankcard|user/duserred|user/useropinion|index/order|index/ypayment|index/createorder|index/wxprepay"))
			return null;
		if (call.equals("user/useropinion")) {
			if (p.getOrDefault("text", "").isBlank()) return fail("请输入您的意见");
			feedback.add(rec("uid", p.get("uid"), "text", p.get("text"), "time", now()));
			return ok("感谢您的意见", null);
		}
		if (u == null) return fail("用户不存在");
		switch (call) {
		case "user/duserinfo":
			return ok("", userJson(u));
		case "index/bankcard":
			if (!u.get("cardno").isEmpty())
				return ok("", rec("isbank", "1", "bank", u.get("bank"), "cardno", u.get("cardno"), "url", OP + "/images/bank.png"));
			Map<String, String> b = rec("out_trade_no", newId("B"), "uid", u.get("id"), "price", "0.01");
			bindOrders.add(b);
			return ok("", rec("isbank", "0", "out_trade_no", b.get("out_trade_no"), "price", b.get("price")));
		case "user/duserred": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> c : coupons)
				if (c.get("uid").equals(u.get("id")) && !c.get("used").equals("1"))
					l.add(rec("id", c.get("id"), "price", c.get("price"), "category", c.get("category"), "stime", c.get("stime"), "etime", c.get("etime"), "desc", c.get("desc")));
			return ok("", l);
		}
		case "index/order":
			if ((o = order(p.get("id"))) == null) return fail("订单不存在");
			if (o.get("status").equals("paid")) return fail("该订单已支付");
			o.put("uid", u.get("id"));
			return ok("", orderJson(o, u));
		case "index/ypayment": {
			if ((o = order(p.get("orderid"))) == null) return fail("订单不存在");
			if (o.get("status").equals("paid")) return fail("该订单已支付");
			cp = coupon(o.getOrDefault("red", ""));
			if (cp != null && cp.get("used").equals("1")) return fail("该红包已使用");
			double due = num(o.get("price")) - (cp == null ? 0 : num(cp.get("price"))), balance = num(u.get("price"));
			if (Math.abs(num(p.get("price")) - due) > 0.005) return fail("支付金额不符，应付" + money(due) + "元");
			if (balance + 0.005 < due) return fail("余额不足，请先充值");
			u.put("price", money(balance - due));
			o.put("status", "paid"); o.put("uid", u.get("id")); o.put("paytime", now());
			if (cp != null) cp.put("used", "1");
			return ok("支付成功", orderJson(o, u));
		}
		case "index/createorder": {
			if (!(num(p.get("price")) > 0)) return fail("充值金额无效");
			Map<String, String> t = rec("orderid", newId("CZ"), "uid", u.get("id"), "price", money(num(p.get("price"))), "time", now(), "status", "unpaid");
			topups.add(t);
			return ok("订单已创建", rec("orderid", t.get("orderid")));
		}
		default: { // index/wxprepay
			if (order(p.get("orderid")) == null && find(topups, "orderid", p.get("orderid")) == null) return fail("订单不存在");
			Map<String, String> w = rec("appid", "YOUR_WECHAT_APP_ID", "noncestr", Long.toHexString(random.nextLong()), "package", "Sign=WXPay",
					"partnerid", "YOUR_PARTNER_ID", "prepayid", newId("wx"), "timestamp", "" + System.currentTimeMillis() / 1000);
			StringBuilder s = new StringBuilder();
			for (Map.Entry<String, String> e : w.entrySet()) s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			StringBuilder sign = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.toString().getBytes(UTF_8))) sign.append(String.format("%02X", x));
			w.put("sign", sign.toString());
			return ok("", w);
		}
		}
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	// ---- Web pages (wap.* hosts, c=Driver) ----

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	static String table(List<String[]> rows) {
		StringBuilder b = new StringBuilder("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\">");
		for (String[] r : rows) {
			b.append("<tr>");
			for (String c : r) b.append("<td>").append(esc(c)).append("</td>");
			b.append("</tr>");
		}
		return b.append("</table>").toString();
	}

	synchronized String page(String a, Map<String, String> p) {
		Map<String, String> u = user(p.get("uid"));
		List<String[]> rows = new ArrayList<>();
		switch (a) {
		case "parking":
			if (u == null) return html("缴费记录", "<p>请先登录。</p>");
			rows.add(new String[] {"订单号", "停车场", "停车时长", "金额(元)", "支付时间"});
			for (Map<String, String> o : orders)
				if (u.get("id").equals(o.get("uid")) && o.get("status").equals("paid"))
					rows.add(new String[] {o.get("out_trade_no"), o.get("title"), o.get("time"), o.get("price"), o.get("paytime")});
			return html("缴费记录", rows.size() == 1 ? "<p>暂无缴费记录。</p>" : table(rows));
		case "balance":
			if (u == null) return html("充值明细", "<p>请先登录。</p>");
			rows.add(new String[] {"订单号", "金额(元)", "时间", "状态"});
			for (Map<String, String> t : topups)
				if (u.get("id").equals(t.get("uid")))
					rows.add(new String[] {t.get("orderid"), t.get("price"), t.get("time"), t.get("status").equals("paid") ? "已到账" : "待支付"});
			return html("充值明细", "<p>当前余额：￥" + esc(u.get("price")) + "</p>" + (rows.size() == 1 ? "<p>暂无充值记录。</p>" : table(rows)));
		case "invitation":
			if (u == null) return html("邀请好友", "<p>请先登录。</p>");
			String link = INVITE + u.get("id");
			return html("邀请好友", "<p>你停车，我买单！邀请好友注册快停，双方都可获得停车红包。</p><p>您的邀请链接：<a href=\"" + link + "\">" + link + "</a></p>");
		case "invi":
			return html("邀请说明", "<p>好友通过您的邀请链接注册并完成首次停车缴费后，您和好友各得一张5元停车红包。</p>");
		case "help":
			return html("使用帮助", "<p>在地图上查找附近的停车场，点击停车场可查看空位并导航前往。离场时扫描出口的二维码即可缴费，可使用余额、红包、微信、支付宝或银行卡支付。</p>");
		case "protocol":
			return html("快停用户协议", "<p>使用快停即表示您同意本协议：请妥善保管账户，按实际停车时长缴纳停车费；红包不可兑现，过期作废。</p>");
		case "about":
			return html("关于快停", "<p>快停：找车位、扫码缴费的停车助手。版本 " + esc(version.get("versionName")) + "。</p>");
		case "bing":
			return html("绑卡说明", "<p>绑定信用卡后，离场时停车费可由信用卡直接支付。绑卡需支付0.01元验证费用。</p>");
		case "cardop":
			return html("绑定说明", "<p>输入快停卡背面的卡号和短信验证码即可绑定；解绑同样需要短信验证码。</p>");
		case "card": {
			Map<String, String> c = card(p.get("cardno"));
			if (c == null) return html("快停卡余额", "<p>未找到卡号为 " + esc(p.get("cardno")) + " 的快停卡。</p>");
			return html("快停卡余额", "<p>卡号：" + esc(c.get("cardno")) + "</p><p>余额：￥" + esc(c.get("balance")) + "</p><p>更新时间：" + esc(c.get("updated")) + "</p>");
		}
		}
		return null;
	}
}
