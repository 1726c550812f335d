/*
 * Installed by init as the process-wide handler for uncaught exceptions. It appends the error to
 * the configured log file, runs the callback on a single worker thread and blocks until the
 * callback ends. It then hands the exception to the handler that was set before, or kills the
 * process.
 */
package com.qualevia.tv.crash;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录错误
 * 注意: 该类需要自行初始化
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static CrashHandler getInstance() {
        return instance;
    }

    private static final CrashHandler instance = new CrashHandler();

    /**
     * 系统默认的UncaughtException处理类
     */
    private static final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private CrashCallback callback;
    private File crashLogFile;

    private Future<?> pendingSave;

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable e) {

        // 拼装错误日志信息，保存到本地

        CrashLogWriter.writeCrashLog(crashLogFile, "CrashHandler", e.getMessage(), e);

        // 提交不带返回值的后台任务， 判断线程池执行情况，如果线程池还没执行完毕，当前线程等待
        pendingSave = executor.submit(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCrash(crashLogFile);
                }
            }
        });

        // Waiting here keeps the process alive until the callback finishes; if the wait throws,
        // the error is printed and shutdown continues.
        if (!pendingSave.isDone()) {
            try {
                pendingSave.get();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // defaultHandler was read when this class loaded, before init replaced it, so it holds the
        // previous handler rather than this one.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }


    /**
     * 初始化
     * 设置该CrashHandler为程序的默认处理器
     */
    public void init(File crashFile, CrashCallback callback) {
        // Both fields must be set before a crash, because the writer needs a file that has a
        // parent directory.
        this.crashLogFile = crashFile;
        this.callback = callback;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

}
