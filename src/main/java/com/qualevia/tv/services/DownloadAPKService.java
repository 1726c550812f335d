/*
 * Downloads an APK in the background and then opens the system installer for it. onStartCommand
 * reads url, apkName and apkPath from the intent, skips urls already in downloadQueue and
 * otherwise calls startDownload, which runs FileDownloader on a new thread. That thread posts
 * progress, failure and success messages to handler, which publishes DownloadStateEvent on RxBus,
 * shows a toast for duplicates and starts installation after success. downloadQueue holds each url
 * from start until success or failure and is written from both the main thread and the download
 * thread.
 */
package com.qualevia.tv.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.qualevia.tv.bus.DownloadStateEvent;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.utils.FileDownloader;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadAPKService extends Service {
    /**
     * Message codes used as handler's msg.what; only their distinctness matters to the code here.
     */
    public static final int DOWNLOAD_SUCCESS = 3;
    public static final int TASK_HAS_ALREADY_STARTED = 2;
    public static final int DOWNLOAD_PROGRESS = 5;
    public static final int DOWNLOAD_FAILED = 4;

    /**
     * Hold only the latest start request. startDownload copies them into finals before starting
     * its thread, so a later onStartCommand that overwrites them does not change a download
     * already running.
     */
    String url;
    String apkName;
    String apkPath;

    /**
     * Copy-on-write because the download thread removes urls after success while the main thread
     * adds and checks them.
     */
    CopyOnWriteArrayList<String> downloadQueue = new CopyOnWriteArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            url = intent.getStringExtra("url");

            // A url that is already downloading is not restarted; the user gets a toast through
            // handler instead.
            if (downloadQueue.contains(url)) {
                handler.sendEmptyMessage(TASK_HAS_ALREADY_STARTED);
            } else {
                apkName = intent.getStringExtra("apkName");
                apkPath = intent.getStringExtra("apkPath");

                downloadQueue.add(url);
                startDownload();
            }

        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Created together with the service on the main thread, so every message, including those sent
     * from the download thread, is handled on the main thread, where toasts and startActivity run.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == TASK_HAS_ALREADY_STARTED) {
                Toast.makeText(DownloadAPKService.this, "已经在下载队列中", Toast.LENGTH_LONG).show();

            } else if (msg.what == DOWNLOAD_SUCCESS) {
                Bundle bundle = (Bundle) msg.obj;
                String fileName = bundle.getString("fileName");

                openApk(DownloadAPKService.this, fileName);

            }else if (msg.what == DOWNLOAD_PROGRESS) {
                DownloadProgress progress = (DownloadProgress) msg.obj;
                // Recomputed from the raw byte counts; for example, 512 of 2048 bytes gives 0.25 *
                // 100 = 25.
                int percent = (int) ((progress.bytesRead * 1.0f / progress.contentLength) * 100) ;

                DownloadStateEvent event = new DownloadStateEvent();
                // state 0 marks progress with a percent, and the failure branch below uses state 1
                // with no percent.
                event.state = 0;
                event.percent = percent;
                RxBus.getInstance().post(event);


            }else if (msg.what == DOWNLOAD_FAILED) {
                DownloadStateEvent event = new DownloadStateEvent();
                event.state = 1;
                RxBus.getInstance().post(event);

                // msg.obj is the url set in onFailure, so removing it lets the same url be
                // requested again; on success the download thread removes it instead.
                downloadQueue.remove(msg.obj);


            }
        }
    };

    public void startDownload() {
        // Appends the extension if it is missing, e.g. "app" becomes "app.apk"; the field keeps
        // the changed name.
        if (!apkName.endsWith(".apk")){
            apkName +=".apk";
        }


        File file = new File(apkPath);
        if (!file.exists()) {
            // Creates the target directory and any missing parents before the download writes into
            // it.
            file.mkdirs();
        }
        final String url = this.url, apkPath = this.apkPath, apkName = this.apkName;
        final String filePath = apkPath + "/" + apkName;
        // Milliseconds truncated to int; it is only carried along in messages as a tag.
        final int notifyId = (int) System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileDownloader downloader = new FileDownloader();
                if (downloader.download(url, apkPath, apkName , new FileDownloader.ProgressListener() {
                    private int lastProgress = -1;

                    @Override public void onProgress(long bytesRead, long contentLength, boolean done) {
                        int percent = (int) ((bytesRead * 1.0f / contentLength) * 100) ;
                        // Sends a message only when the whole percent changes, so there is at most
                        // one message per percent step rather than one per chunk read.
                        if (lastProgress!=percent){
                            lastProgress=percent;
                            DownloadProgress progress = new DownloadProgress();
                            progress.bytesRead=bytesRead;
                            progress.contentLength=contentLength;
                            Message msg = Message.obtain();
                            msg.what =DOWNLOAD_PROGRESS;
                            msg.arg1 = notifyId;
                            msg.obj = progress;
                            handler.sendMessage(msg);
                            Log.d("download","bytesRead->" + bytesRead +" contentLength->" + contentLength);
                        }

                    } @Override public void onFailure() {

                        Message msg = Message.obtain();
                        msg.what =DOWNLOAD_FAILED;
                        msg.arg1 = notifyId;
                        msg.obj = url;
                        handler.sendMessage(msg);
                    }
                })) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("notifyId",notifyId);
                    bundle.putString("fileName",filePath);
                    Message message =  handler.obtainMessage(DOWNLOAD_SUCCESS, bundle);
                    // The installer opens after a 1.5 s delay, while the url is removed from the
                    // queue right away on this thread.
                    handler.sendMessageDelayed(message,1500);
                    downloadQueue.remove(url);
                }

            }
        }).start();

    }

    private class DownloadProgress {
        long bytesRead;
        long contentLength;
    }
    //安装
    public static void openApk(Context context,String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + fileName),
            "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

}
