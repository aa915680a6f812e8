/*
 * Holds the fields of a payment request (app id, nonce, package, partner id, prepay id, timestamp
 * and signature) plus two order ids, read from a flat JSON object by paseJson. Every value is kept
 * as a string, timestamp included, in the text form the JSON gave it.
 */
package com.oblatix.mpay.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayInfo {
	private String appId;
	private String nonceStr;
	/**
	 * Named packageX because package is a reserved word in Java; it is filled from the JSON key
	 * "package".
	 */
	private String packageX;
	private String partnerId;
	private String prepayId;
	private String timestamp;
	private String sign;
	private String cpOrderId;
	private String slOrderId;

	private WxPayInfo(String appId, String nonceStr, String packageX,
			String partnerId, String prepayId, String timestamp, String sign,
			String cpOrderId, String slOrderId) {
		this.appId = appId;
		this.nonceStr = nonceStr;
		this.packageX = packageX;
		this.partnerId = partnerId;
		this.prepayId = prepayId;
		this.timestamp = timestamp;
		this.sign = sign;
		this.cpOrderId = cpOrderId;
		this.slOrderId = slOrderId;
	}

	/**
	 * Returns null on malformed JSON. Each missing key becomes an empty string, and a numeric
	 * timestamp such as 42 is stored as the text "42".
	 */
	public static WxPayInfo paseJson(String json) {
		WxPayInfo info = null;
		try {
			JSONObject jsonObject = new JSONObject(json);

			String appId = jsonObject.optString("appId");

			String nonceStr = jsonObject.optString("nonceStr");

			// The JSON key differs from the field name here, so renaming either side breaks the
			// mapping.
			String packageX = jsonObject.optString("package");

			String partnerId = jsonObject.optString("partnerId");

			String prepayId = jsonObject.optString("prepayId");

			String timestamp = jsonObject.optString("timestamp");

			String sign = jsonObject.optString("sign");

			String cpOrderId = jsonObject.optString("cpOrderId");

			String slOrderId = jsonObject.optString("slOrderId");

			info = new WxPayInfo(appId, nonceStr, packageX, partnerId,
					prepayId, timestamp, sign, cpOrderId, slOrderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public String getAppId() {
		return appId;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public String getPackageX() {
		return packageX;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public String getSign() {
		return sign;
	}

	public String getSlOrderId() {
		return slOrderId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public void setPackageX(String packageX) {
		this.packageX = packageX;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setSlOrderId(String slOrderId) {
		this.slOrderId = slOrderId;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

}
