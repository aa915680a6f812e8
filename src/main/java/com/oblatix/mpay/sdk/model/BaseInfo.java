package com.oblatix.mpay.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay service's reply {"code":..,"msg":..,"data":..}; data is kept as text, an object as its
 * JSON text, for the other paseJson methods.
 */
public class BaseInfo {
	private String code;
	private String msg;
	private String data;

	private BaseInfo(String code, String msg, String data) {
		this.code = code;
		this.msg = msg;
		this.data = data;
	}

	/**
	 * Returns null when the text is not valid JSON; missing keys become empty strings.
	 */
	public static BaseInfo paseJson(String json) {
		BaseInfo info = null;
		try {
			JSONObject jsonObject = new JSONObject(json);

			String code = jsonObject.optString("code");

			String msg = jsonObject.optString("msg");

			String data = jsonObject.optString("data");

			info = new BaseInfo(code, msg, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public String getCode() {
		return code;
	}

	public String getData() {
		return data;
	}

	public String getMsg() {
		return msg;
	}
}
