package com.tencent.mm.opensdk.diffdev;

/**
 * Stand-in for the WeChat OpenSDK's QR sign-in result codes (a sign-in service that cannot be had
 * here).
 */
public enum OAuthErrCode {
    WechatAuth_Err_OK,
    WechatAuth_Err_NormalErr,
    WechatAuth_Err_NetworkErr,
    WechatAuth_Err_JsonDecodeErr,
    WechatAuth_Err_Cancel,
    WechatAuth_Err_Timeout
}
