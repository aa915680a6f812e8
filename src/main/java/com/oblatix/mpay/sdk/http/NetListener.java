/*
 * Callback for one request: the response body on success, or an error text.
 */
package com.oblatix.mpay.sdk.http;

public interface NetListener {

	void onSuccess(String json);

	void onError(String err);
}
