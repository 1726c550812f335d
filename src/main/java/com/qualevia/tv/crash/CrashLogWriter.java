/*
 * Appends one crash entry to a log file: a timestamped line with level E, the tag and the message,
 * followed by the throwable's stack trace. The method is synchronized on the class and also locks
 * the File object. It creates the parent directories and the file when needed.
 */
package com.qualevia.tv.crash;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志写入工具类
 */
public class CrashLogWriter {

    /**
     * Gives month, day and milliseconds but no year, in the device's default locale; it is used
     * only inside the synchronized writer.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());

    /**
     * 写入崩溃日志
     */
    public static synchronized void writeCrashLog(File output, String tag, String msg, Throwable tr) {
        FileWriter file = null;
        BufferedWriter bufWriter = null;
        PrintWriter pWriter = null;
        String time = null;
        // Requires a file with a parent path. A failed create is only printed, and the FileWriter
        // below then decides whether writing can go ahead.
        output.getParentFile().mkdirs();

        if (!output.exists()) {  //此文件文件不存在则需要进行创建
            try {

                output.createNewFile();  //创建文件
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Calendar toDay = Calendar.getInstance();
        Date toDayDate = toDay.getTime();
        time = dateFormat.format(toDayDate);

        synchronized (output) {

            try {
                // Opens in append mode, so earlier crash entries are kept.
                file = new FileWriter(output, true);
            } catch (IOException e) {
                closeQuietly(file);
                closeQuietly(bufWriter);
                closeQuietly(pWriter);
                return;
            }
            bufWriter = new BufferedWriter(file);

            pWriter = new PrintWriter(file);

            try {
                bufWriter.append(time).append(" ")
                        .append("E").append('/').append(tag).append(" ").append(msg)
                        .append('\n');
                // Both writers wrap the same FileWriter, so this flush puts the header line before
                // the stack trace.
                bufWriter.flush();
                tr.printStackTrace(pWriter);
                pWriter.flush();
                file.flush();
            } catch (IOException e) {
                closeQuietly(file);
                closeQuietly(bufWriter);
                closeQuietly(pWriter);
                return;
            }
            // Closing the PrintWriter also closes the underlying FileWriter.
            closeQuietly(pWriter);

        }
    }

    public static void closeQuietly(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ignored) {
        }
    }
}
