/*
 * Drives the launcher's home screen to its personal-centre page and works it through clicks,
 * dialogs and the bus. Each test opens the page with launchCentre and clicks through click, so
 * queued handlers run before the checks. Started activities and services are read from the
 * activity's shadow and dialogs from ShadowDialog's latest one. The update test builds
 * DownloadAPKService by hand from the intent the page started, and installs collects the installer
 * intents the downloads produce.
 */
package com.qualevia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qualevia.common.util.PreferencesUtil;
import com.qualevia.tv.activites.AboutActivity;
import com.qualevia.tv.activites.LoginActivity;
import com.qualevia.tv.activites.MainActivity;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.bus.BooleanHolder;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.services.DownloadAPKService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The personal-centre tab of the screen the launcher opens: profile, login and logout, about, the
 * update check and download, and a refused stored login.
 */
public class PersonalCenterTest extends AppTest {

    /** The home screen, once its personal-centre page is there. */
    private MainActivity launchCentre() throws Exception {
        MainActivity main = launch();
        // The page is built after launch, so the test waits for the user-name view; otherwise the
        // later findViewById calls could return null.
        idleUntil(() -> main.findViewById(R.id.user_name) != null);
        return main;
    }

    /** A click, then the main looper runs (the bound click handlers stay off until it does). */
    private static void click(View view) throws Exception {
        view.performClick();
        idleUntil(() -> true);
    }

    /**
     * Only the most recently created dialog is returned, so callers fetch it right after the click
     * that opens it, and a dialog still needed later must be kept in a local.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void guestOrProfileLoginLogoutAndAbout() throws Exception {
        MainActivity main = launchCentre();
        // With no login, the page shows its guest labels.
        assertEquals("未登录", text(main, R.id.user_name));
        click(main.findViewById(R.id.login_logout));
        // A guest's login/logout click only starts LoginActivity; the shadow records the intent
        // instead of running the screen.
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        logIn();
        // After logIn, the page is expected to refresh only when the bus carries
        // BooleanHolder(true). The test polls for the profile name because the refresh passes
        // through the looper.
        RxBus.getInstance().post(new BooleanHolder(true));
        idleUntil(() -> "小明".equals(text(main, R.id.user_name)));
        assertEquals("初一", text(main, R.id.user_grade));
        assertEquals("注销", text(main, R.id.login_logout));

        click(main.findViewById(R.id.login_logout));
        // For a logged-in user the same button asks for confirmation instead of logging out at
        // once.
        assertEquals("确定注销此账户？", ((TextView) dialog().findViewById(R.id.txt_msg)).getText());
        click(dialog().findViewById(R.id.btn_pos));
        idleUntil(() -> "未登录".equals(text(main, R.id.user_name)));
        // Confirming must clear the session as well as the labels.
        assertTrue(UserSession.getInstance().isGuest());

        click(main.findViewById(R.id.about_us));
        assertEquals(AboutActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedStoredLoginOnTheNextStartShowsAGuest() throws Exception {
        // A stored login with a password the server refuses, as after a password change elsewhere.
        storeLogin("changed-since");
        // the next start is a new process: the session holds no user yet
        UserSession.getInstance().setUser(null, false);
        MainActivity main = launchCentre();
        // The default of true keeps the wait going while the key is missing, so only an explicit
        // false written by the refused start-up login ends it.
        idleUntil(() -> !PreferencesUtil.getBoolean(main, "user_info", "key_login", true));
        // One more pass lets the label updates queued after that preference write run before the
        // labels are read.
        idleUntil(() -> true);
        assertEquals("未登录", text(main, R.id.user_name));
        assertEquals("登录", text(main, R.id.login_logout));
        assertTrue(UserSession.getInstance().isGuest());
        // For a guest the VIP card leads to login.
        click(main.findViewById(R.id.card_my_vip));
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateCheckDownloadsTheServedApkOrSaysLatest() throws Exception {
        MainActivity main = launchCentre();
        click(main.findViewById(R.id.card_version_update));
        // The dialog only appears once the version request has returned, so the test waits for it
        // to be showing.
        idleUntil(() -> dialog() != null && dialog().isShowing());
        assertEquals("检测到新版本", ((TextView) dialog().findViewById(R.id.txt_title)).getText());
        click(dialog().findViewById(R.id.btn_pos));
        // Kept now, because later dialogs would replace it as the latest one.
        Dialog progress = dialog();

        Intent download = Shadows.shadowOf(main).getNextStartedService();
        // The shadow only records the service intent, so the test builds the service from it and
        // delivers one start command itself.
        Robolectric.buildService(DownloadAPKService.class, download).create().startCommand(0, 1);
        idleUntil(() -> "下载成功".equals(((TextView) progress.findViewById(R.id.download_state)).getText().toString()));
        // The download ends by starting the installer, which installs picks up from the
        // application's started activities.
        Intent install = installs(1).get(0);
        // The file lands in the intent's apkPath directory under the name the server serves.
        File apk = new File(download.getStringExtra("apkPath"), "qualevia-tv-1.1.0.apk");
        assertEquals("stand-in package qualevia-tv-1.1.0.apk, version 2", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + apk.getPath(), install.getDataString());

        // Raising the installed versionCode to 2 is expected to make the same check find nothing
        // newer, so it answers with a toast instead of a dialog.
        Shadows.shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
        click(main.findViewById(R.id.card_version_update));
        idleUntil(() -> ShadowToast.showedToast("已经是最新版本"));
    }

    /** The installer's intents, once the downloads have started n of them. */
    private static List<Intent> installs(int n) throws Exception {
        List<Intent> started = new ArrayList<>();
        idleUntil(() -> {
            // Each poll advances the main looper 100 ms of simulated time, so the download
            // callbacks that start the installer get to run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // getNextStartedActivity removes what it returns, so each intent is collected once and
            // a poll adds at most one.
            Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (install != null) {
                started.add(install);
            }
            // Polling ends only when exactly n have been collected; for n = 2, at least two polls
            // are needed.
            return started.size() == n;
        });
        return started;
    }

    @Test
    public void aDownloadStartedWhileAnotherRunsLeavesBothFreeToStartAgain() throws Exception {
        // One served file at two URLs: the query string makes the second URL distinct, so the
        // service sees two different downloads.
        String url = server().baseUrl() + "apk/qualevia-tv-1.1.0.apk";
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        // Different apkName values send the two downloads to first.apk and second.apk in the same
        // files directory.
        Intent first = new Intent().putExtra("url", url).putExtra("apkName", "first").putExtra("apkPath", dir);
        Intent second = new Intent().putExtra("url", url + "?mirror").putExtra("apkName", "second").putExtra("apkPath", dir);
        // Built once and called directly, so both starts reach one service instance while the
        // first download is still running.
        DownloadAPKService service = Robolectric.buildService(DownloadAPKService.class).create().get();
        service.onStartCommand(first, 0, 1);
        service.onStartCommand(second, 0, 2);
        // Sorting the data strings removes any dependence on which download finishes first.
        List<String> installed = installs(2).stream().map(Intent::getDataString).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("file://" + dir + "/first.apk", "file://" + dir + "/second.apk"), installed);

        // Starting the first download again after both have finished must not be refused as still
        // queued, and must produce a new install.
        service.onStartCommand(first, 0, 3);
        idleUntil(() -> true);
        assertFalse(ShadowToast.showedToast("已经在下载队列中"));
        assertEquals("file://" + dir + "/first.apk", installs(1).get(0).getDataString());
    }
}
