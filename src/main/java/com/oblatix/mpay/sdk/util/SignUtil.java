package com.oblatix.mpay.sdk.util;

import java.util.Comparator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class SignUtil {

	/**
	 * Signs the request parameters: k=v pairs in key order, null and empty values skipped as
	 * HttpUtil.map2String skips them, joined by "&", then "&key=" and the app's key, as an MD5 hex
	 * digest. The values are signed as they are, before URL encoding.
	 */
	public static String getSlpaySign(Map<String, String> mp, String key) {
		Map<String, String> sorted = new TreeMap<String, String>(new WxpaySignParamComparator());
		sorted.putAll(mp);
		StringBuilder sb = new StringBuilder();
		for (Entry<String, String> entry : sorted.entrySet()) {
			if (entry.getValue() == null || entry.getValue().isEmpty()) {
				continue;
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
		}
		sb.append("key=").append(key);
		return Md5Util.stringToMD5(sb.toString());
	}

	/**
	 * Orders parameter names by ASCII code, ascending.
	 */
	public static class WxpaySignParamComparator implements Comparator<String> {

		@Override
		public int compare(String lhs, String rhs) {
			return lhs.compareTo(rhs);
		}
	}
}
