/*
 * Plain holder for an open id, a nickname, a sex code and a head image address, filled through its
 * public constructor or setters; it does no parsing and no checks, so any argument, null included,
 * is stored as given.
 */
package com.oblatix.mpay.sdk.model;

public class WxLoginSuccessInfo {
	private String openId;
	private String nickName;
	private int sex;
	private String headUrl;

	public WxLoginSuccessInfo(String openId, String nickName, int sex,
			String headUrl) {
		this.openId = openId;
		this.nickName = nickName;
		this.sex = sex;
		this.headUrl = headUrl;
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

	public void setSex(int sex) {
		this.sex = sex;
	}

}
