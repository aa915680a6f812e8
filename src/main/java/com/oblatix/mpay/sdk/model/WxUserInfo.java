/*
 * Parses a flat JSON object of profile fields plus a refresh token into an instance, the only way
 * to create one since the constructor is private. Unlike the login response parser, the profile
 * keys sit at the top level here, not under a nested user object.
 */
package com.oblatix.mpay.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WxUserInfo {
	private String openId;
	private String nickName;
	private int sex;
	private String headUrl;
	private String refreshToken;

	private WxUserInfo(String openId, String nickName, int sex,
			String headUrl, String refreshToken) {
		this.openId = openId;
		this.nickName = nickName;
		this.sex = sex;
		this.headUrl = headUrl;
		this.refreshToken = refreshToken;
	}

	/**
	 * Yields null for malformed JSON; otherwise every missing string key becomes an empty string.
	 */
	public static WxUserInfo paseJson(String json) {
		WxUserInfo info = null;
		try {
			JSONObject jsonObject = new JSONObject(json);

			String openId = jsonObject.optString("openId");

			String nickName = jsonObject.optString("nickName");

			// A missing or non-numeric sex value defaults to 1, the same default the login info
			// parser uses.
			int sex = jsonObject.optInt("sex", 1);

			String headUrl = jsonObject.optString("headUrl");

			String refreshToken = jsonObject.optString("refreshToken");
			info = new WxUserInfo(openId, nickName,sex,headUrl,refreshToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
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

	public String getRefreshToken() {
		return refreshToken;
	}

	public int getSex() {
		return sex;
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

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

}
