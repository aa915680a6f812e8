/*
 * Carries a payment result, a status string and two order ids, parsed from a JSON object by
 * paseJson, the only way to build one since the constructor is private.
 */
package com.oblatix.mpay.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultInfo {
	private String status;
	private String cpOrderId;
	private String slOrderId;

	private PayResultInfo(String status, String cpOrderId, String slOrderId) {
		this.status = status;
		this.cpOrderId = cpOrderId;
		this.slOrderId = slOrderId;
	}

	/**
	 * Malformed JSON gives null after the stack trace is printed. Absent keys become empty
	 * strings, and optString turns a non-string value such as a number into its text form.
	 */
	public static PayResultInfo paseJson(String json) {
		PayResultInfo info = null;
		try {
			JSONObject jsonObject = new JSONObject(json);

			String status = jsonObject.optString("status");

			String cpOrderId = jsonObject.optString("cpOrderId");

			String slOrderId = jsonObject.optString("slOrderId");

			info = new PayResultInfo(status, cpOrderId, slOrderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public String getSlOrderId() {
		return slOrderId;
	}

	public String getStatus() {
		return status;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setSlOrderId(String slOrderId) {
		this.slOrderId = slOrderId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
