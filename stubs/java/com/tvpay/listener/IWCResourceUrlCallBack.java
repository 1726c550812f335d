package com.tvpay.listener;

/**
 * Stand-in for the carrier billing SDK's callback: the carrier SDK reports the play address of a
 * resource.
 */
public interface IWCResourceUrlCallBack {
    void onGetResourceUrlFinish(int type, String url);
}
