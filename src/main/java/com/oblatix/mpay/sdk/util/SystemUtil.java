/*
 * Reads device and app identifiers, returning an empty string instead of null or an exception
 * whenever a value is absent or the lookup fails.
 */
package com.oblatix.mpay.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class SystemUtil {
	/**
	 * Returns the installed package's version code as decimal text, e.g. 12 becomes "12"; any
	 * exception is logged and gives "".
	 */
	public static String getAppVersionCode(Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			String version = String.valueOf(pInfo.versionCode); // 获取当前安装包的版本号

			if (version != null && version.length() >0) {
				return version;
			} else {
				return "";
			}

		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
			return "";
		}
	}

	public static String getIMEI(Context context) {
		// 设备ID
		try {

			// Any exception, including a SecurityException when phone-state permission is missing
			// or a null context, is logged and turned into "".
			String szImei = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

			if (szImei != null && szImei.length() > 0) {
				return szImei;
			} else {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
			return "";
		}
	}

	public static String getIMSI(Context context) {
		// 用户识别码
		try {
			// Gives "" when the telephony service has no subscriber id to report; failures are
			// logged the same way as in getIMEI.
			String szSubscriberId = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE))
					.getSubscriberId();
			if (szSubscriberId != null && szSubscriberId.length() > 0) {
				return szSubscriberId;
			} else {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
			return "";
		}
	}
}
