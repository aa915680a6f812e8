/*
 * Builds signed form requests for the payment server and sends them off the calling thread. Each
 * public method starts from getDefaultMap's app and device fields and adds its own parameters. It
 * then signs the map into "_a_si", encodes it with map2String and passes it to post along with a
 * Handler made on the caller's thread. post sends the POST on a new thread and returns one
 * message, CODE_SUCCESS or CODE_ERROR, which the Handler turns into onSuccess or onError. A
 * failure while building the request is reported as onError and nothing is sent.
 */
package com.oblatix.mpay.sdk.http;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.oblatix.mpay.sdk.PaySdk;
import com.oblatix.mpay.sdk.util.SignUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class HttpUtil {

	public static void sdkInit(final NetListener listener) {

		try {
			Map<String, String> mp = getDefaultMap();
			// The signature is computed from the map before "_a_si" is added, so every other
			// parameter has to be put in before this call.
			mp.put("_a_si", SignUtil.getSlpaySign(mp, PaySdk.getSignKey()));
			String mpString = map2String(mp);
			// new Handler() binds to this thread's Looper, so callers need a Looper thread, and
			// the listener is called back on that thread.
			Handler mHandler = new Handler() {

				public void handleMessage(Message msg) {

					super.handleMessage(msg);
					switch (msg.what) {
					case CODE_SUCCESS:
						String res = msg.obj.toString();
						listener.onSuccess(res);
						break;
					case CODE_ERROR:
						String err = msg.obj.toString();
						listener.onError(err);
						break;
					}
				}
			};
			post(PathUtil.sdk_init, mpString, mHandler);
		} catch (Exception e) {
			listener.onError("参数错误");
		}
	}

	public static void getAlipayInfo(final NetListener listener, String cpOrderId, float price, String subject, String body, String userId) {

		try {
			Map<String, String> mp = getDefaultMap();
			mp.put("cpOrderId", cpOrderId);
			// Price is sent as a whole number of hundredths: 12.5 becomes 1250, and 0.125 gives
			// 12.5, which Math.round takes to 13.
			int priceFen = Math.round(price * 100);
			mp.put("price", String.valueOf(priceFen));
			mp.put("subject", subject);
			mp.put("body", body);
			mp.put("userId", userId);
			mp.put("_a_si", SignUtil.getSlpaySign(mp, PaySdk.getSignKey()));
			String mpString = map2String(mp);
			Handler mHandler = new Handler() {

				public void handleMessage(Message msg) {

					super.handleMessage(msg);
					switch (msg.what) {
					case CODE_SUCCESS:
						String res = msg.obj.toString();
						listener.onSuccess(res);
						break;
					case CODE_ERROR:
						String err = msg.obj.toString();
						listener.onError(err);
						break;
					}
				}
			};
			post(PathUtil.alipay_info, mpString, mHandler);
		} catch (Exception e) {
			listener.onError("参数错误");
		}
	}

	public static void getWxpayInfo(final NetListener listener, String cpOrderId, float price, String subject, String body, String userId) {

		try {
			Map<String, String> mp = getDefaultMap();
			mp.put("cpOrderId", cpOrderId);
			// Same conversion as getAlipayInfo: 9.99f times 100 is just under 999 as a float and
			// rounds to 999.
			int priceFen = Math.round(price * 100);
			mp.put("price", String.valueOf(priceFen));
			mp.put("subject", subject);
			mp.put("body", body);
			mp.put("userId", userId);
			mp.put("_a_si", SignUtil.getSlpaySign(mp, PaySdk.getSignKey()));
			String mpString = map2String(mp);
			Handler mHandler = new Handler() {

				public void handleMessage(Message msg) {

					super.handleMessage(msg);
					switch (msg.what) {
					case CODE_SUCCESS:
						String res = msg.obj.toString();
						listener.onSuccess(res);
						break;
					case CODE_ERROR:
						String err = msg.obj.toString();
						listener.onError(err);
						break;
					}
				}
			};
			post(PathUtil.wxpay_info, mpString, mHandler);
		} catch (Exception e) {
			listener.onError("参数错误");
		}
	}

	public static void getWxpayLoginInfo(final NetListener listener, String rtoken) {

		try {
			Map<String, String> mp = getDefaultMap();
			// A null or empty rtoken is left out, and the request then carries only the default
			// fields.
			if (!TextUtils.isEmpty(rtoken)) {
				mp.put("rtoken", rtoken);
			}
			mp.put("_a_si", SignUtil.getSlpaySign(mp, PaySdk.getSignKey()));
			String mpString = map2String(mp);
			Handler mHandler = new Handler() {

				public void handleMessage(Message msg) {

					super.handleMessage(msg);
					switch (msg.what) {
					case CODE_SUCCESS:
						String res = msg.obj.toString();
						listener.onSuccess(res);
						break;
					case CODE_ERROR:
						String err = msg.obj.toString();
						listener.onError(err);
						break;
					}
				}
			};
			post(PathUtil.wxlogin_info, mpString, mHandler);
		} catch (Exception e) {
			listener.onError("参数错误");
		}
	}

	public static void getWxpayLoginUserInfo(final NetListener listener, String authCode) {

		try {
			Map<String, String> mp = getDefaultMap();
			// authCode is put in without a check, but map2String still drops it when it is null or
			// empty.
			mp.put("authCode", authCode);
			mp.put("_a_si", SignUtil.getSlpaySign(mp, PaySdk.getSignKey()));
			String mpString = map2String(mp);
			Handler mHandler = new Handler() {

				public void handleMessage(Message msg) {

					super.handleMessage(msg);
					switch (msg.what) {
					case CODE_SUCCESS:
						String res = msg.obj.toString();
						listener.onSuccess(res);
						break;
					case CODE_ERROR:
						String err = msg.obj.toString();
						listener.onError(err);
						break;
					}
				}
			};
			post(PathUtil.wxlogin_userinfo, mpString, mHandler);
		} catch (Exception e) {
			listener.onError("参数错误");
		}
	}

	public static void payResult(final NetListener listener, String slorderid) {

		try {
			Map<String, String> mp = getDefaultMap();
			mp.put("slOrderId", slorderid);
			mp.put("_a_si", SignUtil.getSlpaySign(mp, PaySdk.getSignKey()));
			String mpString = map2String(mp);
			Handler mHandler = new Handler() {

				public void handleMessage(Message msg) {

					super.handleMessage(msg);
					switch (msg.what) {
					case CODE_SUCCESS:
						String res = msg.obj.toString();
						listener.onSuccess(res);
						break;
					case CODE_ERROR:
						String err = msg.obj.toString();
						listener.onError(err);
						break;
					}
				}
			};
			post(PathUtil.pay_result, mpString, mHandler);
		} catch (Exception e) {
			listener.onError("参数错误");
		}
	}

	/**
	 * Decodes the reply as UTF-8 and joins lines with no separator, so "a\nb" reads as "ab"; the
	 * reader and stream are closed here.
	 */
	private static String getResultStr(InputStream in) throws Exception {

		String resultStr = "";
		InputStreamReader isr = new InputStreamReader(in, "utf-8");
		BufferedReader br = new BufferedReader(isr);
		String line = "";
		while ((line = br.readLine()) != null) {
			resultStr += line;
		}
		br.close();
		in.close();
		return resultStr;
	}

	/**
	 * Message.what values passed from post's worker thread to the per-call Handler.
	 */
	private static final int CODE_SUCCESS = 1;
	private static final int CODE_ERROR = 2;

	/**
	 * Sends exactly one message per call, success or error, after the connection has been
	 * released.
	 */
	private static void post(final String urlStr, final String str, final Handler mHandler) {

		Runnable runnable = new Runnable() {

			public void run() {

				String result = null;
				String err = null;
				Message msg = null;
				HttpURLConnection conn = null;
				try {
					URL url = new URL(urlStr);
					conn = (HttpURLConnection) url.openConnection();
					// Chunked streaming in 128 KiB pieces lets the body go out without a known
					// length.
					conn.setChunkedStreamingMode(128 * 1024);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					// Connecting gives up after 5 s and each read after 10 s; either timeout ends
					// in the catch as an error message.
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);
					DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
					wr.writeBytes(str);
					wr.flush();
					wr.close();
					// An HTTP status of 400 or above makes getInputStream throw, so those replies
					// also arrive as CODE_ERROR.
					result = getResultStr(conn.getInputStream());
					msg = Message.obtain();
					msg.what = CODE_SUCCESS;
					msg.obj = result;
				} catch (Exception e) {
					e.printStackTrace();
					err = "请求出错.." + e.getMessage();
					msg = Message.obtain();
					msg.what = CODE_ERROR;
					// The error text starts with the URL, followed by the exception message.
					msg.obj = urlStr + " " + err;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				mHandler.sendMessage(msg);
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Skips null or empty values, URL-encodes the rest and joins them in map order: {a=1, b="",
	 * c="x y"} gives "a=1&c=x+y" once the trailing "&" is cut off.
	 */
	private static String map2String(Map<String, String> mp) {

		StringBuilder sb = new StringBuilder();
		Iterator<Entry<String, String>> it = mp.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			if (entry.getValue() == null || entry.getValue().isEmpty()) {
				continue;
			}
			sb.append(entry.getKey()).append("=").append(urlEncode(entry.getValue())).append("&");
		}
		String tmpString = sb.toString();
		tmpString = tmpString.substring(0, tmpString.length() - 1);
		return tmpString;
	}

	public static String urlEncode(String value) {

		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is reported unsupported, the value is sent unencoded.
			return value;
		}
	}

	private static Map<String, String> getDefaultMap() {

		// Keys are ordered by SignUtil's comparator, which sets the order map2String writes them
		// in.
		Map<String, String> mp = new TreeMap<String, String>(new SignUtil.WxpaySignParamComparator());
		mp.put("_a_id", PaySdk.getAppId());
		mp.put("_a_mt", PaySdk.getMobileType());
		mp.put("_a_vc", PaySdk.getVersionCode());
		mp.put("_a_pn", PaySdk.getPackageName());
		mp.put("_a_ch", PaySdk.getChannel());
		mp.put("_a_imei", PaySdk.getIMEI());
		mp.put("_a_imsi", PaySdk.getIMSI());
		mp.put("_a_co", PaySdk.getCompany());
		mp.put("_a_mo", PaySdk.getModel());
		mp.put("_a_sr", PaySdk.getSystemRelease());
		long cts = System.currentTimeMillis();
		// Timestamp in whole seconds: 1700000000123 ms becomes "1700000000".
		mp.put("_a_ti", String.valueOf(cts / 1000));
		return mp;
	}
}
