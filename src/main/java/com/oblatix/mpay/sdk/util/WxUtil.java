/*
 * Stores and reads one refresh token in the private shared preferences file __slsdk_data__ under
 * the key wxRefreshToken, so both methods must use the same file and key names.
 */
package com.oblatix.mpay.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class WxUtil {
	/**
	 * Returns "" when nothing was saved, but null if reading throws, e.g. for a null context.
	 */
	public static String getRefreshToken(Context context) {
		try {
			SharedPreferences mySharedPreferences = context
					.getSharedPreferences("__slsdk_data__", Activity.MODE_PRIVATE);

			String refreshToken = mySharedPreferences.getString("wxRefreshToken",
					"");
			return refreshToken;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean saveRefreshToken(Context context, String refreshToken) {
		try {
			SharedPreferences mySharedPreferences = context
					.getSharedPreferences("__slsdk_data__", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("wxRefreshToken", refreshToken);
			// commit writes synchronously, and true only means no exception was raised.
			editor.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
