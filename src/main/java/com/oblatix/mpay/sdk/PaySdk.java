/*
 * Static entry point that must be initialised before use. init reads the app's manifest metadata
 * and device details into static fields, then registers with the backend through HttpUtil.sdkInit.
 * aliPay, wxPay and wxLogin throw a RuntimeException unless the metadata read succeeded, and each
 * call builds a fresh AliPay, WxPay or WxLogin object for a single operation. The getters return
 * the static fields as they stand; apart from mobileType, these stay null until getAppInfo reaches
 * them.
 */
package com.oblatix.mpay.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.oblatix.mpay.sdk.http.HttpUtil;
import com.oblatix.mpay.sdk.http.NetListener;
import com.oblatix.mpay.sdk.model.BaseInfo;
import com.oblatix.mpay.sdk.util.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 必须使用如下格式，获取appid,渠道号
 * <p/>
 * &lt;meta-data android:name="SLP_APPID" android:value="@" /&gt;
 * &lt;meta-data android:name="SLP_CHANNEL" android:value="@" /&gt;
 * &lt;meta-data android:name="SLP_KEY" android:value="@" /&gt;
 */
/**
 * @功能 mPay-sdk 核心类
 */
public class PaySdk {
    /**
     * Filled by getAppInfo; appId holds the SLP_APPID metadata value without its first character.
     */
    static String appId;
    static String versionCode;
    static String packageName;
    static String IMEI;
    static String IMSI;

    static String company;
    static String model;
    static String systemRelease;

    static String channel;
    /**
     * Only set here; nothing in this class changes it.
     */
    static String mobileType = "2";
    static String signKey;

    /**
     * Set only when every metadata and device read in getAppInfo succeeds; the public operations
     * check this flag alone.
     */
    private static boolean isGetAPPInfo = false;
    /**
     * Becomes true only when the backend answers sdkInit with result "1"; its only use is to stop
     * init from registering again.
     */
    private static boolean isInit = false;

    private PaySdk() {

    }

    /**
     * @功能 支付宝支付
     * @param activity
     * @param orderId
     *            开发者自定义订单号
     * @param price
     *            价格
     * @param subject
     *            商品名称
     * @param body
     *            商品描述
     * @param userId
     *            用户ID
     * @param listener
     *            支付结果监听
     */
    public static void aliPay(Activity activity, String orderId, float price,
                              String subject, String body, String userId, PayListener listener) {
        // Only the metadata flag is checked, so a payment can start even when backend registration
        // failed or is still pending.
        if (!isGetAPPInfo) {
            throw new RuntimeException("请先使用 init() 初始化SDK");
        }
        new AliPay(listener, orderId, price, subject, body, userId, activity)
                .pay();
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * 获取应用信息
     */
    private static void getAppInfo(Context ctx) {
        try {
            // GET_META_DATA is needed for metaData to be filled; an app without any meta-data gets
            // a null bundle, and the resulting exception is caught below.
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            appId = appInfo.metaData.getString("SLP_APPID");
            channel = appInfo.metaData.getString("SLP_CHANNEL");
            signKey = appInfo.metaData.getString("SLP_KEY");
            // Drops the first character, e.g. "x123" becomes "123"; a missing SLP_APPID leaves
            // appId null, and the exception thrown here ends the read with the flag false.
            appId = appId.substring(1, appId.length());
            versionCode = SystemUtil.getAppVersionCode(ctx);
            packageName = ctx.getPackageName();
            IMEI = SystemUtil.getIMEI(ctx);
            IMSI = SystemUtil.getIMSI(ctx);

            company = Build.MANUFACTURER;
            model = Build.MODEL;
            systemRelease = Build.VERSION.RELEASE;

            // Reached only if nothing above threw, so a partial read never counts as initialised.
            isGetAPPInfo = true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed read leaves the flag false, so the next init call tries again.
            isGetAPPInfo = false;
            Log.e("PaySdk", "初始化失败。。。");
        }
    }

    public static String getChannel() {
        return channel;
    }

    public static String getCompany() {
        return company;
    }

    public static String getIMEI() {
        return IMEI;
    }

    public static String getIMSI() {
        return IMSI;
    }

    public static String getMobileType() {
        return mobileType;
    }

    public static String getModel() {
        return model;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getSignKey() {
        return signKey;
    }

    public static String getSystemRelease() {
        return systemRelease;
    }

    public static String getVersionCode() {
        return versionCode;
    }

    /**
     * SDK 初始化，必须首先执行此方法
     */
    public static void init(Context context) {
        // The metadata is read on each call until one attempt succeeds, then never again.
        if (!isGetAPPInfo) {
            getAppInfo(context);
        }
        // Registration runs only after a successful metadata read and until the backend has
        // confirmed once; each init call before that sends a new request.
        if (!isInit && isGetAPPInfo) {
            HttpUtil.sdkInit(new NetListener() {

                @Override
                public void onSuccess(String data) {
                    BaseInfo baseBean = BaseInfo.paseJson(data);
                    if (baseBean == null) {
                        Log.e("PaySdk", "初始化失败。。。");
                    } else {
                        // Compared as the text "1000" here, while the payment and login classes
                        // parse the code to an int; any other code is ignored without a log.
                        if (TextUtils.equals(baseBean.getCode(), "1000")) {
                            try {
                                JSONObject obj = new JSONObject(
                                        baseBean.getData());
                                // A missing or unexpected result matches neither branch, leaving
                                // isInit false with no log.
                                String result = obj.optString("result");
                                if (result != null
                                        && TextUtils.equals(result, "0")) {
                                    Log.e("PaySdk", "初始化失败。。。");
                                } else if (TextUtils.equals(result, "1")) {
                                    isInit = true;
                                    Log.e("PaySdk", "初始化成功。。。");
                                }
                            } catch (JSONException e) {
                                Log.e("PaySdk", "初始化失败。。。");
                            }

                        }
                    }
                }

                // Network failures are ignored; isInit stays false, so the next init retries
                // registration.
                @Override
                public void onError(String errorMsg) {
                }
            });
        }
    }

    /**
     * @功能 微信登录
     * @param activity
     * @param force
     *            是否强制重新登录
     * @param listener
     *            登录状态回调
     */
    public static void wxLogin(Activity activity, boolean force,
                               LoginListener listener) {
        if (!isGetAPPInfo) {
            throw new RuntimeException("请先使用 init() 初始化SDK");
        }
        // force reaches WxLogin.login, where true discards the saved refresh token.
        new WxLogin(listener, activity).login(force);
    }

    /**
     * @功能 微信支付
     * @param activity
     * @param orderId
     *            开发者自定义订单号
     * @param price
     *            价格
     * @param subject
     *            商品名称
     * @param body
     *            商品描述
     * @param userId
     *            用户ID
     * @param listener
     *            支付结果监听
     */
    public static void wxPay(Activity activity, String orderId, float price,
                             String subject, String body, String userId, PayListener listener) {
        if (!isGetAPPInfo) {
            throw new RuntimeException("请先使用 init() 初始化SDK");
        }
        // As with aliPay, a new object per call, with only the metadata flag checked.
        new WxPay(listener, orderId, price, subject, body, userId, activity)
                .pay();
    }
}
