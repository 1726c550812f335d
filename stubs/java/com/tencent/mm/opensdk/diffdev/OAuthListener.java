package com.tencent.mm.opensdk.diffdev;

/**
 * Stand-in for the WeChat OpenSDK's QR sign-in listener (a sign-in service that cannot be had
 * here).
 */
public interface OAuthListener {

    void onAuthGotQrcode(String path, byte[] imgBuf);

    void onQrcodeScanned();

    void onAuthFinish(OAuthErrCode errCode, String authCode);
}
