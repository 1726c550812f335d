package com.tvpay.listener;

/**
 * Stand-in for the carrier billing SDK's callback for a payment authorisation; the app hands it on
 * and calls none of its members.
 */
public interface IWCPayAuthCallBack {
}
