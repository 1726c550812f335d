package com.tencent.mm.opensdk.diffdev;

/**
 * Stand-in for the WeChat OpenSDK's QR sign-in (a sign-in service that cannot be had here).
 */
public interface IDiffDevOAuth {

    boolean auth(String appId, String scope, String nonceStr, String timeStamp, String signature, OAuthListener listener);

    void removeAllListeners();

    boolean detach();
}
