package com.tencent.mm.opensdk.openapi;

/**
 * Stand-in for the WeChat OpenSDK's API handle (a sign-in service that cannot be had here).
 */
public interface IWXAPI {

    boolean registerApp(String appId);
}
