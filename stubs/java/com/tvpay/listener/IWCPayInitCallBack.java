package com.tvpay.listener;

/**
 * Stand-in for the carrier billing SDK's callback: the carrier SDK reports the end of its start-up.
 */
public interface IWCPayInitCallBack {
    void onInitFinish(int code, String message);
}
