/*
 * Every request goes through answer(): a wrong _a_id gives code 1001 and a bad _a_si sign gives
 * 1002 before any endpoint runs, and only requests that end in code 1000 are recorded for
 * accepted(). alipay_info and wxpay_info each store a new order under both its generated sl id and
 * the caller's cpOrderId, which pay_result and order() then read. wxlogin_userinfo consumes an
 * auth code from registerAuthCode and issues a refresh token, which later wxlogin_info calls turn
 * back into the same user.
 */
package payservice;

import com.oblatix.mpay.sdk.util.SignUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the pay service behind PathUtil's base URL (a billing and sign-in backend): an HTTPS
 * server on a loopback port serving the six endpoints HttpUtil posts to, with orders and WeChat
 * users in memory. Its certificate for the service's host is the one the build makes in the
 * keystore that -Dpayservice.keystore names, which start() makes the JVM's default TLS context
 * trust. start() points the JVM's proxy setting (https.proxyHost/https.proxyPort) at a loopback
 * tunnel to the server, stop() clears it. Every request must carry the app id and a sign made
 * with the app's key.
 * pay_result answers "0" (unpaid) unless a test's own call set the order's status.
 */
public class PayServiceStub {

	public static class Order {
		public String slOrderId;
		public String cpOrderId;
		public String price;
		public String prepayId;
		public volatile String status = "0";
	}

	private final String appId;
	private final String signKey;
	private final String wxAppId;
	private final AtomicInteger ids = new AtomicInteger(1000);
	private final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
	private final Map<String, Order> ordersByCpOrderId = new ConcurrentHashMap<String, Order>();
	private final Map<String, JSONObject> usersByAuthCode = new ConcurrentHashMap<String, JSONObject>();
	private final Map<String, JSONObject> usersByRefreshToken = new ConcurrentHashMap<String, JSONObject>();
	private final Map<String, List<Map<String, String>>> accepted = new ConcurrentHashMap<String, List<Map<String, String>>>();
	private final Set<String> stalled = ConcurrentHashMap.newKeySet();
	private CountDownLatch stopped;
	private HttpsServer server;
	private ServerSocket tunnel;

	public PayServiceStub(String appId, String signKey, String wxAppId) {
		this.appId = appId;
		this.signKey = signKey;
		this.wxAppId = wxAppId;
	}

	public void start() throws IOException, GeneralSecurityException {
		char[] password = "payservice".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("payservice.keystore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		SSLContext.setDefault(tls);

		stopped = new CountDownLatch(1);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.setExecutor(PayServiceStub::daemon);
		server.createContext("/", this::handle);
		server.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(this::acceptTunnels);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
	}

	public void stop() throws IOException {
		stopped.countDown();
		server.stop(0);
		tunnel.close();
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	/** Makes the service take the endpoint's requests but answer none of them until stop(). */
	public void stall(String endpoint) {
		stalled.add(endpoint);
	}

	private static Thread daemon(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/** Answers each CONNECT the JVM sends through the proxy with a pipe to the server. */
	private void acceptTunnels() {
		while (true) {
			try {
				Socket client = tunnel.accept();
				daemon(() -> connect(client));
			} catch (IOException closed) {
				return;
			}
		}
	}

	private void connect(Socket client) {
		try (Socket source = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
			InputStream in = source.getInputStream();
			for (int b, last = 0; last != 0x0D0A0D0A; last = (last << 8) | b) {
				if ((b = in.read()) < 0) {
					return;
				}
			}
			source.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread back = daemon(() -> pipe(target, source));
			pipe(source, target);
			back.join();
		} catch (IOException | InterruptedException e) {
			// the client or the server went away
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// the other side closed
		}
	}

	/** The parameters of each request to the endpoint (e.g. "sdk_init") that the service accepted. */
	public List<Map<String, String>> accepted(String endpoint) {
		List<Map<String, String>> requests = accepted.get(endpoint);
		return requests == null ? Collections.<Map<String, String>>emptyList() : requests;
	}

	/** The last order made for the app's own order id, or null. */
	public Order order(String cpOrderId) {
		return ordersByCpOrderId.get(cpOrderId);
	}

	/** Makes authCode one that WeChat gave the user; wxlogin_userinfo takes it once. */
	public void registerAuthCode(String authCode, String openId, String nickName, int sex, String headUrl)
			throws JSONException {
		usersByAuthCode.put(authCode, new JSONObject().put("openId", openId).put("nickName", nickName)
				.put("sex", sex).put("headUrl", headUrl));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String endpoint = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
		if (stalled.contains(endpoint)) {
			try {
				stopped.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		String reply;
		try {
			reply = answer(endpoint, parseForm(exchange.getRequestBody())).toString();
		} catch (JSONException e) {
			reply = "{\"code\":\"1500\",\"msg\":\"" + e.getMessage() + "\"}";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> parseForm(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			body.write(buffer, 0, n);
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private JSONObject answer(String endpoint, Map<String, String> params) throws JSONException {
		if (!appId.equals(params.get("_a_id"))) {
			return error("1001", "应用不存在");
		}
		Map<String, String> signed = new HashMap<String, String>(params);
		String sign = signed.remove("_a_si");
		if (!SignUtil.getSlpaySign(signed, signKey).equals(sign)) {
			return error("1002", "签名错误");
		}
		JSONObject data = new JSONObject();
		Order order;
		switch (endpoint) {
		case "sdk_init":
			data.put("result", "1");
			break;
		case "alipay_info":
			order = newOrder(params);
			data.put("payInfo", "out_trade_no=" + order.slOrderId + "&subject=" + params.get("subject")
					+ "&body=" + params.get("body") + "&total_fee=" + order.price);
			data.put("cpOrderId", order.cpOrderId).put("slOrderId", order.slOrderId);
			break;
		case "wxpay_info":
			order = newOrder(params);
			order.prepayId = "wx" + nextId();
			Map<String, String> payFields = new HashMap<String, String>();
			payFields.put("appId", wxAppId);
			payFields.put("partnerId", "1" + appId);
			payFields.put("prepayId", order.prepayId);
			payFields.put("nonceStr", Long.toHexString(Double.doubleToLongBits(Math.random())));
			payFields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			payFields.put("package", "Sign=WXPay");
			payFields.put("sign", SignUtil.getSlpaySign(payFields, signKey));
			data = new JSONObject(payFields);
			data.put("cpOrderId", order.cpOrderId).put("slOrderId", order.slOrderId);
			break;
		case "pay_result":
			order = orders.get(String.valueOf(params.get("slOrderId")));
			if (order == null) {
				return error("1003", "订单不存在");
			}
			data.put("status", order.status).put("cpOrderId", order.cpOrderId).put("slOrderId", order.slOrderId);
			break;
		case "wxlogin_info":
			data.put("appId", wxAppId).put("reqState", "st" + nextId());
			JSONObject user = params.get("rtoken") == null ? null : usersByRefreshToken.get(params.get("rtoken"));
			if (user != null) {
				data.put("user", user);
			}
			break;
		case "wxlogin_userinfo":
			JSONObject authorised = usersByAuthCode.remove(String.valueOf(params.get("authCode")));
			if (authorised == null) {
				return error("1004", "授权码无效");
			}
			String refreshToken = "rt" + nextId();
			usersByRefreshToken.put(refreshToken, authorised);
			data = new JSONObject(authorised.toString()).put("refreshToken", refreshToken);
			break;
		default:
			return error("1404", "接口不存在");
		}
		accepted.computeIfAbsent(endpoint, k -> Collections.synchronizedList(new ArrayList<Map<String, String>>()))
				.add(params);
		return new JSONObject().put("code", "1000").put("msg", "成功").put("data", data);
	}

	private String nextId() {
		return String.valueOf(ids.incrementAndGet());
	}

	private Order newOrder(Map<String, String> params) {
		Order order = new Order();
		order.slOrderId = "sl" + nextId();
		order.cpOrderId = params.get("cpOrderId");
		order.price = params.get("price");
		orders.put(order.slOrderId, order);
		ordersByCpOrderId.put(order.cpOrderId, order);
		return order;
	}

	private static JSONObject error(String code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}
}
