/*
 * Subscriber that wraps every error in an ApiException, uses the error's own message as its
 * display text and passes it to onApiError.
 */
package com.qualevia.tv.net;

public abstract class ApiSubscriber<T> extends rx.Subscriber<T> {

    @Override
    public void onError(Throwable e) {
        ApiException apiException = new ApiException(e);
        apiException.setDisplayMessage(e.getMessage());
        onApiError(apiException);
    }

    protected abstract void onApiError(ApiException apiException);
}
