/*
 * Receives a payment's outcome: success, failure with message and code, or cancellation.
 */
package com.norvitia.listener;

public interface VCPayResultListener {

	void onSuccess(String result);

	void onFailed(String message, String code);

	void onCanceled(String exData);
}
