/*
 * Parses a login response whose top level carries appId and reqState and whose optional nested
 * user object carries the profile fields. paseJson is the only way to build one, as the
 * constructor is private.
 */
package com.oblatix.mpay.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WxLoginInfo {
	private String appId;
	private String reqState;
	private String openId;
	private String nickName;
	private int sex;
	private String headUrl;

	private WxLoginInfo(String appId, String reqState, String openId,
			String nickName, int sex, String headUrl) {
		this.appId = appId;
		this.reqState = reqState;
		this.openId = openId;
		this.nickName = nickName;
		this.sex = sex;
		this.headUrl = headUrl;
	}

	/**
	 * Returns null if the text is not a JSON object, or if user exists but is not an object,
	 * because getJSONObject then throws and the catch drops the values read so far.
	 */
	public static WxLoginInfo paseJson(String json) {
		WxLoginInfo info = null;
		try {
			JSONObject jsonObject = new JSONObject(json);

			String appId = jsonObject.optString("appId");

			String reqState = jsonObject.optString("reqState");

			// These four defaults survive when user is absent, so the profile strings are then
			// null rather than empty, while sex stays 1.
			String openId = null;

			String nickName = null;

			int sex = 1;

			String headUrl = null;

			if (jsonObject.has("user")) {
				JSONObject user = jsonObject.getJSONObject("user");
				openId = user.optString("openId");

				nickName = user.optString("nickName");

				// Falls back to 1 when sex is missing or cannot be read as a number; e.g. "2"
				// gives 2 and "x" gives 1.
				sex = user.optInt("sex", 1);

				headUrl = user.optString("headUrl");
			}

			info = new WxLoginInfo(appId, reqState, openId, nickName, sex,
					headUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public String getAppId() {
		return appId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public String getOpenId() {
		return openId;
	}

	public String getReqState() {
		return reqState;
	}

	public int getSex() {
		return sex;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setReqState(String reqState) {
		this.reqState = reqState;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

}
