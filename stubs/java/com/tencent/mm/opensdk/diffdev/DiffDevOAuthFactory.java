package com.tencent.mm.opensdk.diffdev;

/**
 * Stand-in for the WeChat OpenSDK's QR sign-in factory (a sign-in service that cannot be had
 * here): it never reaches WeChat, so every sign-in answers that it failed, with a network error
 * and no auth code.
 */
public class DiffDevOAuthFactory {

    public static IDiffDevOAuth getDiffDevOAuth() {
        return new IDiffDevOAuth() {
            @Override
            public boolean auth(String appId, String scope, String nonceStr, String timeStamp, String signature, OAuthListener listener) {
                listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_NetworkErr, null);
                return false;
            }

            @Override
            public void removeAllListeners() {
            }

            @Override
            public boolean detach() {
                return true;
            }
        };
    }
}
