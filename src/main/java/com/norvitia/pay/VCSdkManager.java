/*
 * Connects the game to a channel payment layer that it reaches only by reflection: it loads
 * com.norvitia.pay.ChannelSdkInterface by name and invokes its methods with the same arguments.
 * When the class or a method is not found, or the call throws, each method falls back to a
 * simulated result so the game can run and be debugged without that layer. The fallback is a
 * toast, a default value, a -1 callback, or a dialog where the tester picks the pay outcome. The
 * only shared state is the firstpay flag, which makes pay ignore new calls while one is in
 * progress.
 */
package com.norvitia.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.tvpay.listener.IWCPayAuthCallBack;
import com.tvpay.listener.IWCPayInitCallBack;
import com.tvpay.listener.IWCResourceUrlCallBack;
import com.norvitia.listener.VCPayResultListener;

import java.lang.reflect.Method;
import java.util.HashMap;

public class VCSdkManager {

	/**
	 * Looked up again by Class.forName on every call, so each method decides on its own whether to
	 * use the real channel or its simulation.
	 */
	private static final String APK_INTERFACE_NAME = "com.norvitia.pay.ChannelSdkInterface";
	private static final String VC_SDK_VER = "1.2.0"; // VC-SDK的版本
	/**
	 * True while a pay call is being handled; every exit from pay must clear it, or later pay
	 * calls are silently dropped.
	 */
	private static boolean firstpay = false;

	public VCSdkManager() {
	}

	public static void getVcSdkVer(Context context) {
		Toast.makeText(context, VC_SDK_VER, Toast.LENGTH_SHORT).show();
	}

	public static void getChannelSdkVer(Context context) {
		try {
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(APK_INTERFACE_NAME);
			Method methodBnd = cls.getDeclaredMethod("getChannelSdkVer", Context.class);
			// The Class object is passed as the receiver, which Method.invoke ignores for a static
			// method; getDeclaredMethod above matches only that exact parameter list, so a changed
			// signature falls through to the simulation.
			String bnd = (String) methodBnd.invoke(cls, context);
			Toast.makeText(context, bnd, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(context, "模拟获取渠道sdk版本", Toast.LENGTH_SHORT).show();
		}
	}

	public static void init(Context context,IWCPayInitCallBack initCallBack) {
		try {
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(APK_INTERFACE_NAME);
			Method methodBnd = cls.getDeclaredMethod("init", new Class[] { Context.class,IWCPayInitCallBack.class });
			methodBnd.invoke(cls, new Object[] { context, initCallBack });
		} catch (Exception e) {
			Log.i("WoCheng", "init: " + e.getMessage());
			// Calls the callback itself with code -1 so the caller still gets an init result when
			// the channel layer is absent.
			initCallBack.onInitFinish(-1,"模拟初始化");
			Toast.makeText(context, "模拟初始化sdk", Toast.LENGTH_SHORT).show();
		}
	}

	public static void pay(final Context context, HashMap<String, Object> data, final VCPayResultListener requestListener) {
		// 每次调用pay时，需要对firstpay 赋值 和重置
		if (firstpay) {
			return;
		} else {
			firstpay = true;
		}
		// propPrice must be a boxed Integer; for example, a Long 100L or the String "100" is
		// rejected with a toast, the flag is cleared and the listener is not called.
		if (!(data.get("propPrice") instanceof Integer)) {
			Toast.makeText(context, "propPrice数据类型错误", Toast.LENGTH_SHORT).show();
			firstpay = false;
			return;
		}
		try {
			Log.i("WoCheng", "pay1");
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(APK_INTERFACE_NAME);
			Log.i("WoCheng", "pay2");
			Method method = cls.getDeclaredMethod("pay", new Class[] { Context.class, HashMap.class, VCPayResultListener.class });
			Log.i("WoCheng", "pay3");
			method.invoke(cls, new Object[] { context, data, requestListener });
			Log.i("WoCheng", "pay4");
			// On the real path the flag is cleared as soon as the channel's pay returns, so the
			// guard covers only that synchronous call, not the later listener callback.
			firstpay = false;
		} catch (Exception e) {
			// Any failure above, including an exception thrown inside the channel's pay and
			// wrapped by reflection, switches to the simulated dialog, and the flag stays set
			// until the dialog resolves.
			Log.i("WoCheng", e.getMessage());
			try{
				// If exData is not a String, this cast throws and the outer catch clears the flag
				// without calling the listener.
				final String exdata = (String)data.get("exData");
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("模拟支付");
				builder.setMessage("模拟支付按钮作用是调试接口VCPayResultListener。注意：计费接口必须在游戏主线程调用。");
				// The positive button reports failure, the neutral button reports cancel and the
				// negative button reports success; each one clears the flag after calling the
				// listener.
				builder.setPositiveButton("模拟支付失败", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						requestListener.onFailed("模拟支付失败", "");
						firstpay = false;
					}
				});
				builder.setNeutralButton("模拟支付取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						requestListener.onCanceled(exdata);
						firstpay = false;
					}
				});
				builder.setNegativeButton("模拟支付成功", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						requestListener.onSuccess("模拟支付成功");
						firstpay = false;
					}
				});
				// Dismissing without a button, such as with the back key, counts as a cancel, so
				// the flag is still cleared.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						requestListener.onCanceled(exdata);
						firstpay = false;
					}
				});
				builder.create().show();
			}catch (Throwable t) {
				firstpay = false;
			}
		}
	}

	public static void onExit(Context context) {
		try {
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(APK_INTERFACE_NAME);
			Method method = cls.getDeclaredMethod("onExit", Context.class);
			method.invoke(cls, context);
		} catch (Exception e) {
			Log.i("WoCheng", e.getMessage());
			Toast.makeText(context, "模拟onExit", Toast.LENGTH_SHORT).show();
		}
	}

	public static void onResume(Context context) {
		try {
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(APK_INTERFACE_NAME);
			Method method = cls.getDeclaredMethod("onResume", Context.class);
			method.invoke(cls, context);
		} catch (Exception e) {
			Log.i("WoCheng", e.getMessage());
			Toast.makeText(context, "模拟onResume", Toast.LENGTH_SHORT).show();
		}
	}

	public static void onPause(Context context) {
		try {
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(APK_INTERFACE_NAME);
			Method method = cls.getDeclaredMethod("onPause", Context.class);
			method.invoke(cls, context);

		} catch (Exception e) {
			Log.i("WoCheng", e.getMessage());
			Toast.makeText(context, "模拟onPause", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static String getIPTVAccount(Context context){
		// Stays empty, with a toast marking the simulated path, when the channel's
		// getBroadBandAccount cannot be called.
		String iptvAccount = "";
		try{
			@SuppressWarnings("rawtypes")
            Class cls = Class.forName(APK_INTERFACE_NAME);
			Method method = cls.getDeclaredMethod("getBroadBandAccount", Context.class);
			iptvAccount = (String)method.invoke(cls, context);
		}catch(Exception e){
			Log.i("WoCheng", e.getMessage());
			Toast.makeText(context, "模拟getBroadBandAccount", Toast.LENGTH_SHORT).show();
		}
        return iptvAccount;
	}

	public static String getChannel(){
		// This method and the ones after it take no Context, so on failure they only log and
		// return their default: an empty string here, and false for isProxyEnv.
		String channel = "";
		try{
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(APK_INTERFACE_NAME);
			Method method = cls.getDeclaredMethod("getChannel", Context.class);
			channel = (String)method.invoke(cls);
		}catch(Exception ex){
			Log.i("WoCheng", "模拟getChannel" + ex.getMessage());
		}
		return channel;
	}

	public static void offlinePayment(){
		try{
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(APK_INTERFACE_NAME);
			Method method = cls.getDeclaredMethod("offlinePayment", Context.class);
			method.invoke(cls);
		}catch(Exception ex){
			Log.i("WoCheng", "模拟offlinePayment" + ex.getMessage());
		}
	}

	public static String getBackendServiceHost(){
		String backendServiceHost = "";
		try{
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(APK_INTERFACE_NAME);
			Method method = cls.getDeclaredMethod("getBackendServiceHost", Context.class);
			backendServiceHost = (String)method.invoke(cls);
		}catch(Exception ex){
			Log.i("WoCheng", "getBackendServiceHost" + ex.getMessage());
		}
		return backendServiceHost;
	}

	public static String getBackendServicePort(){
		String backendServicePort = "";
		try{
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(APK_INTERFACE_NAME);
			Method method = cls.getDeclaredMethod("getBackendServicePort", Context.class);
			backendServicePort = (String)method.invoke(cls);
		}catch(Exception ex){
			Log.i("WoCheng", "getBackendServicePort" + ex.getMessage());
		}
		return backendServicePort;
	}

	public static String getDownloadHost(){
		String downloadServerHost = "";
		try{
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(APK_INTERFACE_NAME);
			Method method = cls.getDeclaredMethod("getDownloadHost",new Class[]{});
			downloadServerHost = (String)method.invoke(cls);
		}catch(Exception ex){
			Log.i("WoCheng", "getDownloadHost: " + ex.getMessage());
		}
		return downloadServerHost;
	}

	public static String getDownloadPort(){
		String downloadServerPort = "";
		try{
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(APK_INTERFACE_NAME);
			Method method = cls.getDeclaredMethod("getDownloadPort",new Class[]{});
			downloadServerPort = (String)method.invoke(cls);
		}catch(Exception ex){
			Log.i("WoCheng", "getDownloadPort: " + ex.getMessage());
		}
		return downloadServerPort;
	}

	public static boolean isProxyEnv(){
		boolean envResult = false;
		try{
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(APK_INTERFACE_NAME);
			Method method = cls.getDeclaredMethod("isProxyEnv",new Class[]{});
			// The Object result is unboxed to boolean; a null result throws, is caught and leaves
			// the default false.
			envResult = (boolean)method.invoke(cls);
		}catch(Exception ex){
			Log.i("WoCheng", "isProxyEnv: " + ex.getMessage());
		}
		return envResult;
	}

	public static String getProxyHost(){
		String proxyHost = "";
		try{
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(APK_INTERFACE_NAME);
			Method method = cls.getDeclaredMethod("getProxyHost",new Class[]{});
			proxyHost = (String)method.invoke(cls);
		}catch(Exception ex){
			Log.i("WoCheng", "getProxyHost: " + ex.getMessage());
		}
		return proxyHost;
	}

	public static String getProxyHttpPort(){
		String proxyHidePort = "";
		try{
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(APK_INTERFACE_NAME);
			Method method = cls.getDeclaredMethod("getProxyHttpPort",new Class[]{});
			proxyHidePort = (String)method.invoke(cls);
		}catch(Exception ex){
			Log.i("WoCheng", "getProxyHttpPort: " + ex.getMessage());
		}
		return proxyHidePort;
	}

	public static String getProxySocksPort(){
		String proxySocketPort = "";
		try{
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(APK_INTERFACE_NAME);
			Method method = cls.getDeclaredMethod("getProxySocksPort",new Class[]{});
			proxySocketPort = (String)method.invoke(cls);
		}catch(Exception ex){
			Log.i("WoCheng", "getProxySocketPort: " + ex.getMessage());
		}
		return proxySocketPort;
	}

	public static void payAuth(int off, final String payData, IWCPayAuthCallBack iwcPayAuthCallBack){
		try{
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(APK_INTERFACE_NAME);
			Method method = cls.getDeclaredMethod("payAuth",new Class[]{int.class, String.class, IWCPayAuthCallBack.class});
			method.invoke(cls, new Object[]{off, payData, iwcPayAuthCallBack});
		}catch(Exception ex){
			// Unlike init and getDownloadURLByResourceName, this fallback does not call the
			// callback.
			Log.i("WoCheng", "payAuth: " + ex.getMessage());
		}
	}

	/**
	 * @doc:UUID转换unsigned long
     */
	public static long parseUuidToLong(String uuid){
		// Returns 0 for a null uuid; braces and hyphens are stripped and the rest is read as hex,
		// so any other non-hex character makes Long.parseLong throw NumberFormatException.
		long retVal = 0;
		if(uuid == null)
			return retVal;
		String str = uuid.replace("{","").replace("}", "").replace("-", "");
		// Fewer than 16 hex digits are parsed whole, so "1a2b" gives 6699.
		if(str.length()< 16){
			retVal =Long.parseLong(str,16);
		}
		else{
			// Otherwise only the first 16 digits are used, parsed as two 32-bit halves so neither
			// parse overflows a signed long; any later digits are ignored.
			long hVal = Long.parseLong(str.substring(0,8), 16);
			long lVal = Long.parseLong(str.substring(8,8+8),16);
			// Example: a uuid starting 00000001-0000-0002 gives hVal 1 and lVal 2, so the result
			// is (1 << 32) | 2 = 4294967298; a first digit of 8 or above sets the sign bit, making
			// the long read as negative.
			retVal = ((hVal)<<32 )|lVal;
		}
		return retVal;
	}

	public static void getDownloadURLByResourceName(final String resourceName, IWCResourceUrlCallBack iwcResourceUrlCallBack){
		try{
			@SuppressWarnings("rawtypes")
			Class cls = Class.forName(APK_INTERFACE_NAME);
			Method method = cls.getDeclaredMethod("getDownloadURLByResourceName",new Class[]{String.class,IWCResourceUrlCallBack.class});
			method.invoke(cls,new Object[]{resourceName, iwcResourceUrlCallBack});
		}catch(Exception ex){
			// Reports -1 to the callback so the caller still gets a result when the channel layer
			// is missing or the call fails.
			iwcResourceUrlCallBack.onGetResourceUrlFinish(-1, "模拟ResourceUrl");
			Log.i("WoCheng", "getDownloadURLByResourceName: " + ex.getMessage());
		}
	}
}
