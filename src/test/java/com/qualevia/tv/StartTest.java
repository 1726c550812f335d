package com.qualevia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norvitia.app.VCGameSplashActivity;
import com.qualevia.common.util.AppUtil;
import com.qualevia.tv.activites.MainActivity;
import com.qualevia.tv.crash.CrashHandler;
import com.qualevia.tv.net.ApiClient;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class StartTest extends AppTest {

    @Test
    public void launcherStartsMainActivity() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof QualeviaApplication);
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        VCGameSplashActivity splash = start(VCGameSplashActivity.class, null);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = start(MainActivity.class, next);
        assertNotNull(main.findViewById(R.id.tab_host));
    }

    @Test
    public void crashWritesTimeMessageAndStackTrace() throws Exception {
        File crashFile = new File(AppUtil.getStoragePath(RuntimeEnvironment.getApplication()), "crash.txt");
        crashFile.delete();

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("player lost its surface"));

        String log = new String(Files.readAllBytes(crashFile.toPath()), "UTF-8");
        assertTrue(log, log.matches("(?s)\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} E/CrashHandler player lost its surface.*"));
        assertTrue(log, log.contains("java.lang.IllegalStateException: player lost its surface"));
        assertTrue(log, log.contains("at com.qualevia.tv.StartTest.crashWritesTimeMessageAndStackTrace"));
    }
}
