/*
 * Compares a server-supplied version record with the installed app's version code and shows an
 * upgrade prompt when the server's is higher. check stores the record in a field that the dialog
 * code reads later, so it runs before any dialog callback. Choosing upgrade opens a progress
 * dialog that listens on RxBus for DownloadStateEvent, then starts DownloadAPKService with the
 * record's url and name and the apk path computed in the constructor. A forced value of 1 blocks
 * the back key and outside taps, and turns the cancel choice into an exit that posts ExitAppEvent.
 */
package com.qualevia.tv.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualevia.tv.R;
import com.qualevia.tv.bus.DownloadStateEvent;
import com.qualevia.tv.bus.ExitAppEvent;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.models.VersionModel;
import com.qualevia.tv.services.DownloadAPKService;
import com.qualevia.tv.views.widgets.TvDialogBuilder;

import java.io.File;

/**
 * 版本检测
 */
public class UpdateChecker {

    /**
     * Name appended to the storage directory to form the apkPath handed to the download service.
     */
    private static final String apkOppositeFileName = "apk";

    /**
     * Activity Context
     */
    private Context context;

    /**
     * 版本检测信息
     */
    VersionModel versionInfo;

    private String apkPath;

    public UpdateChecker(Context context) {
        this.context = context;
        // Resolved once per instance: an external files directory such as /x/files becomes
        // /x/files/apk.
        apkPath = getApkDirectory(context) + File.separator + apkOppositeFileName;
    }

    /**
     * Reads the installed versionCode from the package manager and returns 0 if the package lookup
     * fails, which makes any positive server version look newer.
     */
    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.e("aaaaaaaaaaaaaaaaaaa", versionCode + "");
        return versionCode;
    }


    /**
     * 检测更新首先是检测版本更新
     */
    public boolean check(VersionModel versionInfo) {

        // Kept in a field because the dialog listeners and the positive button read url, name and
        // forced from it later.
        this.versionInfo = versionInfo;
        boolean hasnew = false;
        if (isUpdateAvailable()) {
            hasnew = true;
            showUpdateDialog();
        }

        return hasnew;

    }

    private boolean isUpdateAvailable() {
        boolean isUpdate = false;
        int versionCode = getVersionCode(context);
        try {
            // The comparison is strict greater-than: installed 12 with server 13 offers the
            // update, while equal versions or a null record do not.
            if (versionInfo != null && versionInfo.version > versionCode) {
                isUpdate = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isUpdate;
    }

    /**
     * 显示更新提示信息
     */
    private void showUpdateDialog() {
        final TvDialogBuilder builder = new TvDialogBuilder(context);
        String content = versionInfo.info;
        // Made final so the anonymous listeners below can use it; 1 means forced, and any other
        // value means optional.
        final int forced = versionInfo.forced;
        builder.createDialog().setTitle("检测到新版本").setMessage(content);
        //强制更新 不显示取消
        if (forced == 1) {
            builder.setNegativeButton("退出应用", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    RxBus.getInstance().post(new ExitAppEvent());

                }
            });
            // Returning true consumes only the back key, so the forced prompt cannot be dismissed
            // that way while other keys still reach the dialog.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == event.KEYCODE_BACK) {
                        return true;// 拦截回退按钮的点击事件，让按钮点不了
                    } else {
                        return false;
                    }
                }

            });
        } else {
            //非强制更新提供取消
            builder.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        builder.setPositiveButton("立即升级", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A second dialog, separate from the prompt, shows download progress; in forced
                // mode it offers only an exit button.
                final Dialog dialog = new Dialog(context, R.style.TVDialogStyle);
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
                final SeekBar bar = view.findViewById(R.id.skbProgress);
                final TextView stateText = view.findViewById(R.id.download_state);
                Button button = view.findViewById(R.id.btn_pos);

                if (forced == 1) {
                    button.setVisibility(View.VISIBLE);
                    button.setText("退出应用");
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                            RxBus.getInstance().post(new ExitAppEvent());
                        }
                    });
                } else {
                    button.setVisibility(View.GONE);
                }

                dialog.setContentView(view);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = context.getResources().getDimensionPixelOffset(R.dimen.x700);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        if (forced == 1) {
                            if (keyCode == event.KEYCODE_BACK) {
                                return true;// 拦截回退按钮的点击事件，让按钮点不了
                            }
                        }

                        return false;
                    }

                });
                //强制更新点击弹窗外不响应
                if (forced == 1) {
                    dialog.setCanceledOnTouchOutside(false);
                }
                dialog.show();

                // Subscribes before the service starts so that early progress events reach the
                // bar. State 0 moves the bar and shows success at 100 percent; any other state
                // shows failure.
                final rx.Subscription progressSubscription = RxBus.getInstance().toObservable(DownloadStateEvent.class).subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        updateProgress((DownloadStateEvent) o);
                    }

                    public void updateProgress(DownloadStateEvent event) {
                        switch (event.state) {
                            case 0:
                                bar.setProgress(event.percent);
                                if (event.percent == 100) {
                                    stateText.setVisibility(View.VISIBLE);
                                    stateText.setText("下载成功");
                                }
                                break;
                            default:
                                stateText.setVisibility(View.VISIBLE);
                                stateText.setText("下载失败");
                                break;

                        }
                    }
                });
                // Ends the subscription when the progress dialog closes, so the listener stops
                // updating its views.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        progressSubscription.unsubscribe();
                    }
                });


                Intent intent = new Intent(context, DownloadAPKService.class);
                String fileUrl = versionInfo.url;
                String apkName = versionInfo.name;
                // The service starts only when both url and name are non-empty; the progress
                // dialog is already on screen either way.
                if (TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(apkName))
                    return;
                intent.putExtra("url", fileUrl);
                intent.putExtra("apkName", apkName);
                intent.putExtra("apkPath", apkPath);
                context.startService(intent);

            }
        });

        // Cancelable stays on in both modes; in forced mode the key listener and the outside-touch
        // setting below keep the prompt open.
        builder.setCancelable(true);

        //强制更新点击弹窗外不响应
        if (forced == 1) {
            builder.setCanceledOnTouchOutside(false);
        }

        builder.show();
    }

    /**
     * Prefers the app's external files directory when storage is mounted or built in. If that
     * lookup throws or yields null, the finally block falls back to internal files storage, so a
     * path is returned whenever internal storage resolves.
     */
    public String getApkDirectory(Context context) {
        String dirPath = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                // getExternalFilesDir can return null; the resulting exception is caught and
                // handled by the fallback.
                dirPath = context.getExternalFilesDir(null).getAbsolutePath();
            } else {
                dirPath = context.getFilesDir().getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dirPath == null) {
                dirPath = context.getFilesDir().getPath();
            }
        }
        return dirPath;
    }


}
