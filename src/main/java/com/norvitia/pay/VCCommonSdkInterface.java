/*
 * Forwards each static call unchanged to the matching static method of VCSdkManager and keeps no
 * state of its own. Results therefore follow the manager's fallbacks: the string getters give an
 * empty string and isProxyEnv gives false when the channel layer cannot be reached. init, pay and
 * the resource-URL request report only through the callbacks passed in.
 */
package com.norvitia.pay;

import android.content.Context;

import com.tvpay.listener.IWCPayAuthCallBack;
import com.tvpay.listener.IWCPayInitCallBack;
import com.tvpay.listener.IWCResourceUrlCallBack;
import com.norvitia.listener.VCPayResultListener;

import java.util.HashMap;

public class VCCommonSdkInterface {

	/**
	 * Shows the SDK version as a toast instead of returning it; getSdkVer below does the same for
	 * the channel version.
	 */
	public static void getVcSdkVer(Context context) {
		VCSdkManager.getVcSdkVer(context);
	}
	
	public static void getSdkVer(Context context) {
		VCSdkManager.getChannelSdkVer(context);
	}
	
	public static void init(Context context,IWCPayInitCallBack initCallBack) {
		VCSdkManager.init(context,initCallBack);
	}

	public static void pay(Context context, HashMap<String, Object> data, VCPayResultListener requestListener) {
		VCSdkManager.pay(context, data, requestListener);
	}
	
	public static void onResume(Context context) {
		VCSdkManager.onResume(context);
	}
	
	public static void onPause(Context context) {
		VCSdkManager.onPause(context);
	}
	
	public static void exit(Context context) {
		VCSdkManager.onExit(context);
	}
	
	//获取用户账号
	public static String getUserId(Context context) {
		// Goes through getIPTVAccount, which asks the channel layer for its broadband account; an
		// empty result means that lookup failed.
		return getIPTVAccount(context);
	}

    private static String getIPTVAccount(Context context) {
        return VCSdkManager.getIPTVAccount(context);
    }

    public static String getChannel(){
	    return VCSdkManager.getChannel();
    }

	public static void offlinePayment(){
		VCSdkManager.offlinePayment();
	}

	public static String getBackendServiceHost(){
		return VCSdkManager.getBackendServiceHost();
	}

	public static String getBackendServicePort(){
		return VCSdkManager.getBackendServicePort();
	}

	//下载服务器地址
	public static String getDownloadHost(){
		return VCSdkManager.getDownloadHost();
	}

	//下载端口
	public static String getDownloadPort(){
		return VCSdkManager.getDownloadPort();
	}

	//获取是否需要代理
	public static boolean isProxyEnv(){
		return VCSdkManager.isProxyEnv();
	}

	//http代理地址
	public static String getProxyHost(){
		return VCSdkManager.getProxyHost();
	}

	//http代理端口,http://host:port
	public static String getProxyHttpPort(){
		return VCSdkManager.getProxyHttpPort();
	}

	//socket代理端口
	public static String getProxySocksPort(){
		return VCSdkManager.getProxySocksPort();
	}

	/**
	 * Both arguments pass through unchanged, and the outcome arrives only through the callback; on
	 * failure the manager just logs, so the callback may never fire.
	 */
	public static void payAuth(int off, final String payData, IWCPayAuthCallBack iwcPayAuthCallBack){
		VCSdkManager.payAuth(off, payData, iwcPayAuthCallBack);
	}

	public static void getDownloadURLByResourceName(final String resourceName, IWCResourceUrlCallBack iwcResourceUrlCallBack){
		VCSdkManager.getDownloadURLByResourceName(resourceName, iwcResourceUrlCallBack);
	}
}
