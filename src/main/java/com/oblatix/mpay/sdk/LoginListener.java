/*
 * Callbacks through which WxLogin reports a login: success with the user's WxLoginSuccessInfo, or
 * an error or cancel with a PaySdkCode value and a message.
 */
package com.oblatix.mpay.sdk;

import com.oblatix.mpay.sdk.model.WxLoginSuccessInfo;

public interface LoginListener {

    /**
     * 登陆成功,30001
     */
    public void onLoginSuccess(int code, WxLoginSuccessInfo wxUserInfo);

    /**
     * 登陆失败
     */
    public void onLoginError(int code, String errorMsg);

    /**
     * 登陆取消,30003
     */
    public void onLoginCancel(int code, String cancelMsg);

}
