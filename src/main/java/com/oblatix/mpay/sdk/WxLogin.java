/*
 * Drives a WeChat login. login() loads or clears the stored refresh token and asks the backend for
 * login data. infoNetListener either reports success at once when the reply carries an openId, or
 * registers the WeChat API and sends an authorisation request to the WeChat app. The static onResp
 * receives that app's answer and, on success, sends the auth code to the backend, whose reply in
 * userInfoNetListener stores the new refresh token and reports the user. The activity, listener
 * and dialog are static so onResp can reach them; clean() drops them after each final callback,
 * and a new WxLogin overwrites them.
 */
package com.oblatix.mpay.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.oblatix.mpay.sdk.http.HttpUtil;
import com.oblatix.mpay.sdk.http.NetListener;
import com.oblatix.mpay.sdk.model.BaseInfo;
import com.oblatix.mpay.sdk.model.WxLoginInfo;
import com.oblatix.mpay.sdk.model.WxLoginSuccessInfo;
import com.oblatix.mpay.sdk.model.WxUserInfo;
import com.oblatix.mpay.sdk.util.DialogUtil;
import com.oblatix.mpay.sdk.util.WxUtil;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxLogin {
    /**
     * Static because onResp is static; each constructor call replaces it, so a second login
     * started before the first ends takes over its activity and listener.
     */
    private static Activity activity;
    /**
     * Loaded from WxUtil storage by a non-forced login, cleared by resetRefreshToken and replaced
     * after a successful user-info reply.
     */
    private static String wxRefreshToken;
    /**
     * Cleared at each login and set from the WeChat authorisation response.
     */
    private static String wxAuthCode;
    static LoginListener loginListener;
    /**
     * The last parsed backend replies; clean() leaves them in place.
     */
    public static WxLoginInfo wxLoginInfo;
    public static WxUserInfo wxUserInfo;

    /**
     * Created by infoNetListener with the app id from the backend, so it stays null until that
     * reply succeeds.
     */
    private IWXAPI api = null;

    private static Dialog loadDialog;

    /**
     * Handles the backend reply to the auth code; it is static because onResp, which starts that
     * request, is static.
     */
    private static NetListener userInfoNetListener = new NetListener() {

        @Override
        public void onSuccess(String data) {
            if (loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }

            // Each failure path below reports onLoginError and then calls clean().
            BaseInfo baseBean = BaseInfo.paseJson(data);
            if (baseBean == null) {
                loginListener.onLoginError(PaySdkCode.CODE_ERROR_JSONERROR,
                        "json 解析错误...");
                clean();
            } else {
                // A non-numeric code such as "abc" counts as a JSON error; only 1000 goes on, and
                // other codes forward the server's message as CODE_ERROR_SERVERERROR.
                int status = 0;
                try {
                    status = Integer.parseInt(baseBean.getCode());
                } catch (Exception e) {
                    loginListener.onLoginError(PaySdkCode.CODE_ERROR_JSONERROR,
                            "json 解析错误...");
                    clean();
                    return;
                }
                switch (status) {
                    case 1000:
                        wxUserInfo = WxUserInfo.paseJson(baseBean.getData());
                        if (wxUserInfo == null) {
                            loginListener.onLoginError(
                                    PaySdkCode.CODE_ERROR_JSONERROR,
                                    "json 解析错误...");
                            clean();
                        } else {
                            try {
                                // The new refresh token is saved both to storage and to memory
                                // before the callback, so the next non-forced login sends it to
                                // the backend.
                                WxUtil.saveRefreshToken(activity,
                                        wxUserInfo.getRefreshToken());
                                wxRefreshToken = wxUserInfo.getRefreshToken();

                                WxLoginSuccessInfo successInfo = new WxLoginSuccessInfo(
                                        wxUserInfo.getOpenId(),
                                        wxUserInfo.getNickName(),
                                        wxUserInfo.getSex(),
                                        wxUserInfo.getHeadUrl());
                                loginListener.onLoginSuccess(
                                        PaySdkCode.CODE_LOGIN_SUCCESS,
                                        successInfo);
                                clean();
                            } catch (Exception e) {
                                // Any exception from saving the token, building the result or the
                                // listener's own onLoginSuccess lands here and is reported as
                                // CODE_ERROR_SERVERERROR.
                                e.printStackTrace();
                                loginListener.onLoginError(
                                        PaySdkCode.CODE_ERROR_SERVERERROR,
                                        "返回数据出错");
                                clean();
                            }
                        }
                        break;

                    default:
                        loginListener.onLoginError(
                                PaySdkCode.CODE_ERROR_SERVERERROR,
                                baseBean.getMsg());
                        clean();
                        break;
                }
            }
        }

        @Override
        public void onError(String errorMsg) {
            if (loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
            loginListener.onLoginError(PaySdkCode.CODE_ERROR_NETERROR, errorMsg);
            clean();
        }
    };
    /**
     * Handles the backend's login-data reply; it is an instance field because it writes api.
     */
    private NetListener infoNetListener = new NetListener() {

        @Override
        public void onSuccess(String data) {
            if (loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }

            BaseInfo baseBean = BaseInfo.paseJson(data);
            if (baseBean == null) {
                loginListener.onLoginError(PaySdkCode.CODE_ERROR_JSONERROR,
                        "json 解析错误...");
                clean();
            } else {
                int status = 0;
                try {
                    status = Integer.parseInt(baseBean.getCode());
                } catch (Exception e) {
                    loginListener.onLoginError(PaySdkCode.CODE_ERROR_JSONERROR,
                            "json 解析错误...");
                    clean();
                    return;
                }

                switch (status) {
                    case 1000:
                        wxLoginInfo = WxLoginInfo.paseJson(baseBean.getData());
                        if (wxLoginInfo == null) {
                            loginListener.onLoginError(
                                    PaySdkCode.CODE_ERROR_JSONERROR,
                                    "json 解析错误...");
                            clean();
                        } else {
                            // The backend supplies the WeChat app id; it is registered before any
                            // request and shared with WxResponseActivity through its static field.
                            api = WXAPIFactory.createWXAPI(activity,
                                    wxLoginInfo.getAppId());
                            api.registerApp(wxLoginInfo.getAppId());
                            WxResponseActivity.wxAppId = wxLoginInfo.getAppId();

                            // The installation check runs even when the reply already carries an
                            // openId, so a known user without WeChat installed still fails with
                            // CODE_LOGIN_ERROR.
                            if (!api.isWXAppInstalled()) {
                                loginListener.onLoginError(
                                        PaySdkCode.CODE_LOGIN_ERROR,
                                        "微信未安装，登录失败");
                                clean();
                            } else {
                                // A non-empty openId is taken as an existing session: success is
                                // reported from wxLoginInfo without contacting WeChat.
                                if (!TextUtils.isEmpty(wxLoginInfo.getOpenId())) {
                                    try {
                                        WxLoginSuccessInfo successInfo = new WxLoginSuccessInfo(
                                                wxLoginInfo.getOpenId(),
                                                wxLoginInfo.getNickName(),
                                                wxLoginInfo.getSex(),
                                                wxLoginInfo.getHeadUrl());
                                        loginListener.onLoginSuccess(
                                                PaySdkCode.CODE_LOGIN_SUCCESS,
                                                successInfo);
                                        clean();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        loginListener.onLoginError(
                                                PaySdkCode.CODE_ERROR_SERVERERROR,
                                                "返回数据出错");
                                        clean();
                                    }
                                } else {
                                    // Without an openId, the saved token is discarded and WeChat
                                    // is asked to authorise; clean() is not called because onResp
                                    // still needs the activity and listener.
                                    resetRefreshToken();
                                    SendAuth.Req req = new SendAuth.Req();
                                    // The scope asks for user-info access; the state value comes
                                    // from the backend reply.
                                    req.scope = "snsapi_userinfo";
                                    req.state = wxLoginInfo.getReqState();
                                    api.sendReq(req);
                                }
                            }

                        }

                        break;

                    default:
                        loginListener.onLoginError(
                                PaySdkCode.CODE_ERROR_SERVERERROR,
                                baseBean.getMsg());
                        clean();
                        break;
                }
            }
        }

        @Override
        public void onError(String errorMsg) {
            if (loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
            loginListener.onLoginError(PaySdkCode.CODE_ERROR_NETERROR, errorMsg);
            clean();
        }
    };

    /**
     * Overwrites the static listener and activity that the static callbacks use.
     */
    WxLogin(LoginListener loginListener, Activity activity) {
        super();
        WxLogin.loginListener = loginListener;
        WxLogin.activity = activity;
    }

    /**
     * Releases the activity, listener and dialog after a final callback. Any callback that arrives
     * later would hit a null listener.
     */
    private static void clean() {
        // The token fields and parsed replies survive; only these three references are dropped.
        activity = null;
        loginListener = null;
        loadDialog = null;
    }

    static void onResp(BaseResp resp) {
        // Only authorisation responses are handled; any other type is ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            // Error codes other than these three match no case, so no callback is made and the
            // listener and activity stay set.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The code is sent to the backend, which answers in userInfoNetListener.
                    wxAuthCode = authResp.code;

                    // A new dialog is needed because infoNetListener dismissed the first one
                    // before WeChat was opened.
                    loadDialog = DialogUtil.createLoadingDialog(activity, "Loading...");
                    loadDialog.show();

                    HttpUtil.getWxpayLoginUserInfo(userInfoNetListener, wxAuthCode);

                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    loginListener.onLoginError(PaySdkCode.CODE_LOGIN_ERROR,
                            "用户拒绝授权");
                    clean();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    loginListener.onLoginCancel(PaySdkCode.CODE_LOGIN_CANCEL,
                            "用户取消登录");
                    clean();
                    break;
            }
        }
    }

    /**
     * 清空 RefreshToken
     */
    private void resetRefreshToken() {
        // Clears the token in memory and overwrites the stored copy, so neither this login nor
        // later non-forced ones send it.
        wxRefreshToken = null;
        WxUtil.saveRefreshToken(activity, "");
    }

    public void login(boolean force) {
        // Drops any code left from an earlier attempt.
        wxAuthCode = null;

        // With force set, the saved token is skipped and the backend receives a null token.
        if (force) {
            resetRefreshToken();
        } else {
            wxRefreshToken = WxUtil.getRefreshToken(activity);
        }

        // The dialog stays up until infoNetListener gets a reply or an error.
        loadDialog = DialogUtil.createLoadingDialog(activity, "Loading...");
        loadDialog.show();

        HttpUtil.getWxpayLoginInfo(infoNetListener, wxRefreshToken);

    }

}
