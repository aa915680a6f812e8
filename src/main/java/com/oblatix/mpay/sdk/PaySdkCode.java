/*
 * Integer codes passed to PayListener and LoginListener callbacks: 1000x for SDK and transport
 * failures, 2000x for payment outcomes and 3000x for login outcomes.
 */
package com.oblatix.mpay.sdk;

/**
 * The failure codes are shared: the payment and login flows use the same network, JSON and server
 * codes.
 */
public class PaySdkCode {
    /**
     * 支付成功,20001
     */
    public static final int CODE_PAY_SUCCESS = 20001;

    /**
     * 支付失败,20002
     */
    public static final int CODE_PAY_ERROR = 20002;

    /**
     * 支付取消,20003
     */
    public static final int CODE_PAY_CANCEL = 20003;

    /**
     * 支付取消,20004 -- 未付款
     */
    public static final int CODE_PAY_NOPAY_CANCEL = 20004;

    /**
     * 其他错误,10000
     */
    public static final int CODE_ERROR_OTHER = 10000;

    /**
     * 网络错误,10001
     */
    public static final int CODE_ERROR_NETERROR = 10001;

    /**
     * json 解析错误,10002
     */
    public static final int CODE_ERROR_JSONERROR = 10002;

    /**
     * 服务器内部错误,10003
     */
    public static final int CODE_ERROR_SERVERERROR = 10003;

    /**
     * 登陆成功,30001
     */
    public static final int CODE_LOGIN_SUCCESS = 30001;

    /**
     * 登陆失败,30002
     */
    public static final int CODE_LOGIN_ERROR = 30002;

    /**
     * 登陆取消,30003
     */
    public static final int CODE_LOGIN_CANCEL = 30003;
}
