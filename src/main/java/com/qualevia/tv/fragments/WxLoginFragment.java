/*
 * Runs a TV login where the user scans a QR code with WeChat on another device, then signs in to
 * the app's own backend. refresh() fetches a ticket from the backend and startWxAuth signs it,
 * together with a fresh nonce and timestamp, to start the diff-device OAuth, with this fragment as
 * its listener. The SDK calls back with the QR image, a scan notice, and a finish result. On
 * success, requestUnionid exchanges the auth code for the profile and loginWithOauth logs in with
 * it, then stores the session and posts a bus event. Throughout, the progress bar and the refresh
 * container swap visibility to show loading versus retry.
 */
package com.qualevia.tv.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualevia.common.util.HashUtils;
import com.qualevia.common.util.AppUtil;
import com.qualevia.common.util.PreferencesUtil;
import com.qualevia.tv.R;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.activites.OauthTransferActivity;
import com.qualevia.tv.bus.BooleanHolder;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.utils.SignUtils;
import com.qualevia.tv.models.OauthInfo;
import com.qualevia.tv.models.ResultModel;
import com.qualevia.tv.models.User;
import com.qualevia.tv.models.WxUnionBean;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.net.ResultException;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 电视端的微信登陆，
 */

public class WxLoginFragment extends BaseFragment implements OAuthListener {

    @Bind(R.id.register_agree_text)
    TextView registerAgreeText;
    @Bind(R.id.wx_erweima)
    ImageView wxErweima;
    @Bind(R.id.progressbar)
    ProgressBar progressBar;
    @Bind(R.id.refresh)
    LinearLayout refresh;
    String deviceId;
    OauthInfo oauthInfo;
    private IDiffDevOAuth diffDevOAuth;
    private IWXAPI wxApi;
    /**
     * Regenerated on each auth start and used both in the signed parameters and in the auth call,
     * so the two always match.
     */
    private String nonceStr = "";
    private String TAG = "WxLoginFragment";
    /**
     * Reused across refreshes; startWxAuth overwrites the same four keys each time, so the map
     * holds only those four entries.
     */
    Map<String, String> signParams = new HashMap<>();

    //为 true 时才允许请求 unionid，避免重复请求
    boolean canRequestUnionid = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the API object once, when the fragment is created; initWxApi does nothing if it
        // already exists.
        initWxApi(getActivity());
    }

    public void initWxApi(Context context) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
            wxApi.registerApp("YOUR_WX_APP_ID");
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wx_login;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The OAuth helper must exist before refresh() below, because the ticket callback calls
        // auth on it.
        diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        deviceId = AppUtil.getAndroidId(getActivity());
        // Consuming DPAD_DOWN while refresh is hidden keeps focus on the agreement text when there
        // is no visible target below it.
        registerAgreeText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //刷新按钮隐藏时拦截向下键
                return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && refresh.getVisibility() == View.GONE;
            }
        });
        // DPAD_DOWN is always consumed here, so focus cannot move down past the refresh container.
        refresh.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //拦截向下键
                return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
            }
        });
        // Starts the first QR fetch as soon as the views exist; the same method serves as the
        // refresh click handler.
        refresh();
    }

    @OnClick(R.id.register_agree_text)
    public void onAgreeClick() {
        new AgreementFragment().show(getChildFragmentManager(), "");
    }

    @OnClick(R.id.refresh)
    public void refresh() {
        // Fetched on the io scheduler and observed on the main thread, so every callback below may
        // touch views directly.
        ApiClient.fetchClientCredential()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Loading state: the spinner shows and refresh hides until a QR image
                        // arrives or an error brings refresh back.
                        progressBar.setVisibility(View.VISIBLE);
                        refresh.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        refresh.setVisibility(View.VISIBLE);
                        // Focus is moved to refresh only when the fragment is visible, so a
                        // background failure does not steal focus.
                        if (isVisible()) {
                            refresh.requestFocus();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((ResultModel) o);
                    }

                    public void handleResult(ResultModel model) {
                        String code = model.getCode();
                        // Only code "1" goes on to start auth; any other code, including null,
                        // ends here without changing the views.
                        if (code == null || !"1".equals(code)) {
                            return;
                        }
                        String pushTicket = model.getItems().getAsString();

                        // 开启微信授权
                        startWxAuth(pushTicket);
                    }
                });
    }

    private void startWxAuth(String pushTicket) {
        nonceStr = generateNonce();
        // Milliseconds since the epoch, sent as a string both in the signed parameters and to
        // auth.
        String time_Str = String.valueOf(new Date().getTime());
        signParams.put("appid", "YOUR_WX_APP_ID");
        signParams.put("noncestr", nonceStr);
        signParams.put("sdk_ticket", pushTicket);
        signParams.put("timestamp", time_Str);

        // Sorted, lowercased keys with URL-encoded values give a string of the form
        // appid=…&noncestr=…&sdk_ticket=…&timestamp=…, which SignUtils then signs.
        String signStringTmp = buildSignString(signParams, true, true);

        // The scope asks for user info; the QR, scan and finish callbacks come back to this
        // fragment.
        diffDevOAuth.auth("YOUR_WX_APP_ID", "snsapi_userinfo", nonceStr, time_Str,
                SignUtils.sign(signStringTmp), this);
    }

    private String generateNonce() {
        StringBuilder sb = new StringBuilder();
        // Joins the app id, a random int from 0 to 9999 and the current millis, then hashes the
        // result through HashUtils to get the nonce.
        sb.append("YOUR_WX_APP_ID")
                .append(new Random(System.currentTimeMillis()).nextInt(10000))
                .append(System.currentTimeMillis());
        return HashUtils.hash(sb.toString());
    }

    @Override
    public void onAuthGotQrcode(String path, byte[] imgBuf) {
        Log.e(TAG, "onAuthGotQrcode: ======" + imgBuf);
        // While the code is on screen, both the spinner and the refresh container are hidden.
        progressBar.setVisibility(View.GONE);
        refresh.setVisibility(View.GONE);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length);
        wxErweima.setImageBitmap(bitmap);
    }

    @Override
    public void onQrcodeScanned() {
        Toast.makeText(getActivity(), "已扫码，请确认！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthFinish(OAuthErrCode errCode, String authCode) {
        Log.e(TAG, errCode + "");
        Log.e(TAG, "s=" + (authCode == null ? "null" : "***"));
        // Only the OK case moves on to the unionid exchange; each listed failure hides the spinner
        // and shows refresh so a new code can be requested, and cancel also shows a toast.
        switch (errCode) {
            case WechatAuth_Err_OK:
                requestUnionid(authCode);
                Log.e(TAG, "返回结果：登录成功");
                break;
            case WechatAuth_Err_NormalErr:
                Log.e(TAG, "登录失败，一般错误");
                progressBar.setVisibility(View.GONE);
                refresh.setVisibility(View.VISIBLE);

                break;
            case WechatAuth_Err_NetworkErr:
                Log.e(TAG, "登录失败，网络错误");
                progressBar.setVisibility(View.GONE);
                refresh.setVisibility(View.VISIBLE);
                break;
            case WechatAuth_Err_JsonDecodeErr:
                Log.e(TAG, "json解码失败");
                progressBar.setVisibility(View.GONE);
                refresh.setVisibility(View.VISIBLE);
                break;
            case WechatAuth_Err_Cancel:
                Log.e(TAG, "用户取消");
                Toast.makeText(getActivity(), "授权失败", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                refresh.setVisibility(View.VISIBLE);
                break;
            case WechatAuth_Err_Timeout:
                Log.e(TAG, "登录失败，超时错误");
                progressBar.setVisibility(View.GONE);
                refresh.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    private void requestUnionid(String authCode) {
        Log.e(TAG, "getUnionid");
        // The flag is cleared before the request and set back on error or after a code "1"
        // response, so a second finish callback during an exchange sends no duplicate request.
        if (canRequestUnionid) {
            canRequestUnionid = false;
            ApiClient.fetchWxUnion(authCode)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressBar.setVisibility(View.GONE);
                            // Re-enabled on failure so a later auth finish can try the exchange
                            // again.
                            canRequestUnionid = true;
                        }

                        @Override
                        public void onNext(Object o) {
                            handleUnionid((WxUnionBean) o);
                        }

                        public void handleUnionid(WxUnionBean wxUnionBean) {
                            // oauthInfo is replaced on every response, before the code is checked.
                            oauthInfo = new OauthInfo();
                            progressBar.setVisibility(View.GONE);
                            String code = wxUnionBean.getCode();
                            Log.e(TAG, "onNext: " + code);
                            Log.e(TAG, "wxUnionBean: " + wxUnionBean.getData().getUnionid());
                            if (code == null)
                                return;
                            if (!"1".equals(code))
                                return;
                            oauthInfo.nick_name = wxUnionBean.getData().getNickname();
                            // Platform 4 is the value handleUser maps to weixin_id and login type
                            // 3.
                            oauthInfo.platform = 4;
                            oauthInfo.profileUrl = wxUnionBean.getData().getHeadimgurl();
                            oauthInfo.weixin_id = wxUnionBean.getData().getUnionid();
                            loginWithOauth(oauthInfo);
                            canRequestUnionid = true;
                        }
                    });
        }

    }

    private void loginWithOauth(final OauthInfo oauthInfo) {
        // Logs in with the platform number and the unionid; the profile fields travel only in
        // oauthInfo.
        ApiClient.loginByCode(oauthInfo.platform, oauthInfo.weixin_id)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        // A ResultException from login opens OauthTransferActivity with the
                        // collected profile; any other error only hides the spinner.
                        if (e instanceof ResultException) {
                            Intent intent = new Intent(getContext(), OauthTransferActivity.class);
                            intent.putExtra(OauthTransferActivity.OAUTHINFO_KEY, oauthInfo);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleUser((User) o);
                    }

                    public void handleUser(User user) {
                        progressBar.setVisibility(View.GONE);
                        UserSession.getInstance().login(user);
                        String unionid = "";
                        int logintype = 0;
                        // Maps platform to the stored id and login type: 3 gives qq_id and 1, 4
                        // gives weixin_id and 3, 5 gives weibo_id and 2, and any other gives an
                        // empty id and 0. This fragment always sets 4.
                        if (oauthInfo.platform == 3) {
                            unionid = oauthInfo.qq_id;
                            logintype = 1;
                        } else if (oauthInfo.platform == 4) {
                            unionid = oauthInfo.weixin_id;
                            logintype = 3;
                        } else if (oauthInfo.platform == 5) {
                            unionid = oauthInfo.weibo_id;
                            logintype = 2;
                        }
                        PreferencesUtil.put(getContext(), "key_third_login_uid", unionid);
                        PreferencesUtil.put(getContext(), "key_login_type", logintype);
                        // Posts true on the bus so subscribers can react to the completed login.
                        RxBus.getInstance().post(new BooleanHolder(true));
                    }
                });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes listeners and detaches the helper so the SDK no longer calls back into the
        // destroyed fragment.
        diffDevOAuth.removeAllListeners();
        diffDevOAuth.detach();
    }

    /**
     * 方法用于build sign string，用于sdk使用
     */
    public static String buildSignString(Map<String, String> params, boolean isEncode,
                                         boolean isLowerCaseKeys) {
        // Returns null if anything in the block throws, for example URLEncoder.encode on a null
        // value.
        String signBuffer = null;
        try {
            Set<Entry<String, String>> entrys = params.entrySet();
            List<Entry<String, String>> entryList = new ArrayList<Entry<String, String>>(entrys);
            // Keys are sorted in case-sensitive String order before any lowercasing, so uppercase
            // keys sort ahead of lowercase ones.
            Collections.sort(entryList, new Comparator<Entry<String, String>>() {

                @Override
                public int compare(Entry<String, String> entry1, Entry<String, String> entry2) {
                    return entry1.getKey().toString()
                            .compareTo(entry2.getKey());
                }
            });
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < entryList.size(); i++) {
                String key = entryList.get(i).getKey();
                if (key == null)
                    continue;
                String value = entryList.get(i).getValue();
                // URLEncoder uses form encoding, so with isEncode the map {b=2, a=1 x} gives
                // "a=1+x&b=2".
                if (isEncode)
                    value = URLEncoder.encode(value, "utf-8");
                if (isLowerCaseKeys)
                    sb.append(key.toLowerCase() + "=" + value);
                else
                    sb.append(key + "=" + value);
                sb.append("&");
            }
            signBuffer = sb.toString();
            // Each pair ends with "&" and the last one is cut off; an empty map yields an empty
            // string, where there is nothing to cut.
            if (!"".equals(signBuffer))
                signBuffer = signBuffer.substring(0, signBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return signBuffer;
    }

}
