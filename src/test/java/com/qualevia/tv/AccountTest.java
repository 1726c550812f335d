/*
 * Drives each account screen under Robolectric against the test API server, with clicks and typed
 * text going through the activities themselves. Each test then checks the session's user, a tip, a
 * toast, a dialog or the next started activity. The computation scheduler is swapped for a
 * TestScheduler, so polls and countdowns move only when a test advances it.
 */
package com.qualevia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.qualevia.tv.activites.ActivateVipActivity;
import com.qualevia.tv.activites.BindAccountActivity;
import com.qualevia.tv.activites.BindPhoneActivity;
import com.qualevia.tv.activites.CreateAccountActivity;
import com.qualevia.tv.activites.LoginActivity;
import com.qualevia.tv.activites.OauthTransferActivity;
import com.qualevia.tv.activites.RegisterActivity;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.fragments.WxLoginFragment;
import com.qualevia.tv.models.OauthInfo;
import com.qualevia.tv.net.ApiClient;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * Login, device-QR and WeChat login, registration, third-party accounts, bind phone and
 * the agreements, each screen started as the app starts it.
 */
public class AccountTest extends AppTest {
    /** Stands for the clock of the polls and countdowns (RxJava's computation scheduler). */
    private final TestScheduler clock = new TestScheduler();

    /**
     * Every Observable scheduled on the computation scheduler now runs on this TestScheduler, so
     * it fires only when a test calls advanceTimeBy.
     */
    @Before
    public void holdTheClock() {
        RxJavaHooks.setOnComputationScheduler(s -> clock);
    }

    /**
     * Restores the default schedulers; without this, the held clock would outlast the test.
     */
    @After
    public void releaseTheClock() {
        RxJavaHooks.reset();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks, then runs the main looper until the condition holds. */
    private static void click(Activity activity, int id, Callable<Boolean> until) throws Exception {
        // This condition always holds, so the wait before the click ends at idleUntil's first
        // check.
        idleUntil(() -> true);
        activity.findViewById(id).performClick();
        idleUntil(until);
    }

    /** All the text that a view and its children show. */
    static String shown(View view) {
        // Works depth first: a TextView adds its text and a newline, then each child of a
        // ViewGroup adds its own. A layout holding labels A and B gives "A\nB\n"; any other view
        // gives nothing.
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Takes the earliest intent started from the activity off Robolectric's record and checks
        // which activity it names.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static long userId() {
        return UserSession.getInstance().getCurrentUser().user_id;
    }

    @Test
    public void accountLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        // Three attempts are made. With no account the tip asks for one, with a wrong password the
        // tip reports it, and with the right password the screen finishes and the session holds
        // user 10001.
        click(login, R.id.login, () -> "账号不能为空".equals(text(login, R.id.tip)));
        type(login, R.id.account, "student");
        type(login, R.id.password, "wrong1");
        click(login, R.id.login, () -> "用户名或密码错误".equals(text(login, R.id.tip)));
        type(login, R.id.password, "123456");
        click(login, R.id.login, login::isFinishing);
        assertEquals(10001, userId());
    }

    @Test
    public void deviceQrLoginPollsForTheScannedIdentity() throws Exception {
        // The device id is set before the screen starts, and the scan below names the same id as
        // deviceno.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ANDROID_ID, "tv-1");
        LoginActivity login = start(LoginActivity.class, null);
        // A GET on the server stands in for a phone that scanned this device's QR code; the stream
        // is opened only to send the request.
        new URL(server().baseUrl() + "toLogin?deviceno=tv-1&id=20170322&login_type=4").openStream().close();
        // Five seconds on the test clock let the next poll run and find the scan.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        idleUntil(login::isFinishing);
        assertEquals(10003, userId());

        UserSession.getInstance().logout();
        LoginActivity again = start(LoginActivity.class, null);
        // This time a poll runs before the scan. The scan then names an identity with no account,
        // so the screen hands it to OauthTransferActivity and the session stays a guest.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        new URL(server().baseUrl() + "toLogin?deviceno=tv-1&id=wx-new&nick_name=Tom").openStream().close();
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        idleUntil(() -> Shadows.shadowOf(again).peekNextStartedActivity() != null);
        OauthInfo identity = (OauthInfo) next(again, OauthTransferActivity.class).getSerializableExtra("oauthinfo_key");
        assertEquals("Tom", identity.nick_name);
        assertEquals("wx-new", identity.weixin_id);
        assertTrue(UserSession.getInstance().isGuest());
    }

    @Test
    public void wechatSignInFailureShowsRefreshAndACodeOpensOauthTransferWithTheIdentity() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        // Focusing the sign-in button brings up the QR fragment. Once the screen settles, the
        // refresh control is expected to show and the progress bar to be gone.
        login.findViewById(R.id.weixin_login).requestFocus();
        idleUntil(() -> login.findViewById(R.id.refresh) != null && login.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.progressbar).getVisibility());

        // the sign-in SDK's answers: a new QR, then the phone lets it time out or cancels
        WxLoginFragment wx = (WxLoginFragment) login.getSupportFragmentManager().findFragmentById(R.id.container);
        // Each ending is checked after a fresh QR has hidden refresh, so the test sees the ending
        // itself bring refresh back.
        for (OAuthErrCode ended : new OAuthErrCode[]{OAuthErrCode.WechatAuth_Err_Timeout, OAuthErrCode.WechatAuth_Err_Cancel}) {
            wx.onAuthGotQrcode("", new byte[0]);
            assertEquals(View.GONE, login.findViewById(R.id.refresh).getVisibility());
            wx.onAuthFinish(ended, null);
            assertEquals(View.VISIBLE, login.findViewById(R.id.refresh).getVisibility());
        }

        // when a phone confirms: an auth code, here the stand-in's seeded one
        wx.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "wx-auth-demo");
        // The looper runs until some activity start is recorded; next then checks that it is
        // OauthTransferActivity.
        idleUntil(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        OauthInfo identity = (OauthInfo) next(login, OauthTransferActivity.class).getSerializableExtra("oauthinfo_key");
        assertEquals("wx-union-demo", identity.weixin_id);
        assertEquals("微信同学", identity.nick_name);
    }

    @Test
    public void registerWithPhoneCode() throws Exception {
        RegisterActivity register = start(RegisterActivity.class, null);
        type(register, R.id.account, "13900000009");
        // The toast confirms that a code was sent; the countdown started here runs on the test
        // clock.
        click(register, R.id.get_code, () -> ShadowToast.showedToast("验证码发送成功"));
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        // After one second of test time, the button label reads 119.
        idleUntil(() -> "119".equals(text(register, R.id.get_code)));
        type(register, R.id.password, "abc12345");
        type(register, R.id.verification_code, "wrong");
        click(register, R.id.register, () -> "验证码错误".equals(text(register, R.id.tip)));
        // This is the code the server issued for this number, read back from the server.
        type(register, R.id.verification_code, server().codeSentTo("13900000009"));
        click(register, R.id.register, register::isFinishing);
        assertEquals("13900000009", UserSession.getInstance().getCurrentUser().phone_num);
    }

    private static OauthInfo wechatIdentity(String id) {
        OauthInfo info = new OauthInfo();
        info.platform = 4;
        info.weixin_id = id;
        info.nick_name = "Tom";
        info.profileUrl = "";
        return info;
    }

    @Test
    public void thirdPartyIdentityCreatesOrBindsAnAccount() throws Exception {
        // The same Intent is reused below; putExtra under the same key replaces the first
        // identity.
        Intent intent = new Intent().putExtra("oauthinfo_key", wechatIdentity("wx-a"));
        OauthTransferActivity transfer = start(OauthTransferActivity.class, intent);
        transfer.findViewById(R.id.create_account).performClick();
        CreateAccountActivity create = start(CreateAccountActivity.class, next(transfer, CreateAccountActivity.class));
        type(create, R.id.account, "tomtom1");
        type(create, R.id.password, "abc12345");
        // Creating the account must close both the form and the transfer screen behind it.
        click(create, R.id.register, () -> create.isFinishing() && transfer.isFinishing());
        assertEquals("Tom", UserSession.getInstance().getCurrentUser().nick_name);
        // Logging in by the identity's id afterwards must return the new account, which shows the
        // two were linked.
        assertEquals(userId(), ApiClient.loginByCode(3, "wx-a").toBlocking().first().user_id);

        UserSession.getInstance().logout();
        intent.putExtra("oauthinfo_key", wechatIdentity("wx-b"));
        OauthTransferActivity again = start(OauthTransferActivity.class, intent);
        again.findViewById(R.id.bind_account).performClick();
        BindAccountActivity bind = start(BindAccountActivity.class, next(again, BindAccountActivity.class));
        type(bind, R.id.account, "reader");
        type(bind, R.id.password, "abc123");
        click(bind, R.id.bind, bind::isFinishing);
        // Binding to the existing reader account makes it the session's user, and the identity
        // then logs into that account.
        assertEquals(10002, userId());
        assertEquals(10002, ApiClient.loginByCode(3, "wx-b").toBlocking().first().user_id);
    }

    @Test
    public void bindPhoneSavesItOnTheUser() throws Exception {
        // Logs in through the API directly, skipping the login screen.
        UserSession.getInstance().login(ApiClient.loginWithCredentials("reader", "abc123").toBlocking().first());
        BindPhoneActivity bind = start(BindPhoneActivity.class, null);
        type(bind, R.id.account, "13900000007");
        click(bind, R.id.get_code, () -> ShadowToast.showedToast("验证码发送成功"));
        type(bind, R.id.verification_code, server().codeSentTo("13900000007"));
        click(bind, R.id.bind_phone, bind::isFinishing);
        assertEquals("13900000007", UserSession.getInstance().getCurrentUser().phone_num);
        // The phone number is checked both in the session and on the server, so a change kept only
        // locally fails the test.
        assertEquals("13900000007", ApiClient.getUserInfo(10002).toBlocking().first().phone_num);
    }

    @Test
    public void agreementDialogsShowTheirText() throws Exception {
        RegisterActivity register = start(RegisterActivity.class, null);
        // Opens the registration agreement dialog; its text is gathered from every TextView in the
        // dialog's window.
        click(register, R.id.register_agree_text, () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("使用本应用即表示您同意本协议"));

        // the VIP agreement, as the activation screen opens it
        logIn();
        ActivateVipActivity activate = start(ActivateVipActivity.class, null);
        // Waits until the latest dialog is the one holding the VIP agreement web view, not the
        // earlier one.
        click(activate, R.id.vip_agree_text, () -> ShadowDialog.getLatestDialog().findViewById(R.id.vip_agreement) != null);
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.vip_agreement);
        // The agreement is a bundled asset page, checked through the URL the shadow last loaded.
        assertEquals("file:///android_asset/vip_agreement.html", Shadows.shadowOf(web).getLastLoadedUrl());
    }
}
