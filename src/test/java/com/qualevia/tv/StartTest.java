/*
 * Checks that the default uncaught-exception handler in place under the tests writes crash.txt in
 * AppUtil's storage path: a time-stamped line with the message, followed by the exception's stack
 * trace.
 */
package com.qualevia.tv;

import static org.junit.Assert.assertTrue;

import com.qualevia.common.util.AppUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void crashWritesTimeMessageAndStackTrace() throws Exception {
        File crashFile = new File(AppUtil.getStoragePath(RuntimeEnvironment.getApplication()), "crash.txt");
        // Deleting the file first ensures that what is read back was written by this call alone.
        crashFile.delete();

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("player lost its surface"));

        String log = new String(Files.readAllBytes(crashFile.toPath()), "UTF-8");
        // (?s) lets .* run over the stack trace's lines after the first.
        assertTrue(log, log.matches("(?s)\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} E/CrashHandler player lost its surface.*"));
        assertTrue(log, log.contains("java.lang.IllegalStateException: player lost its surface"));
        assertTrue(log, log.contains("at com.qualevia.tv.StartTest.crashWritesTimeMessageAndStackTrace"));
    }
}
