/*
 * Static helpers that read device and package facts through an Android Context: default-display
 * size and metrics, dp-to-pixel conversion, the ANDROID_ID settings value, manifest meta-data and
 * the version name. They also show a centred short toast, play a key-tone sound and pick a
 * writable storage directory. The channel checks chain upward: getChannel reads the CHANNEL
 * meta-data entry through getMetaData, isUnicom compares that value, and isMenuDisabled uses
 * isUnicom. getStoragePath prefers the app-specific external files directory and otherwise falls
 * back to internal files storage.
 */
package com.qualevia.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;

/**
 * APP相关信息
 */
public class AppUtil {

    /**
     * 屏幕尺寸
     */
    public static Point getScreenSize(Context context) {
        // Display.getSize fills the passed Point in place, so a new Point is made on each call and
        // returned with x as width and y as height in pixels.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * 分辨率
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getMetrics writes into the object it is given, which is why an empty DisplayMetrics is
        // created first.
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static float dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Multiplies by the density factor and adds 0.5 so that truncating the float to int rounds
        // to the nearest pixel: 11dp at density 1.5 gives 16.5 + 0.5 = 17.0, which truncates to
        // 17.
        return dp * density + 0.5f;
    }

    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(),
                Settings.System.ANDROID_ID);
    }

    public static void showToast(Context context, String tip) {
        Toast toast = Toast.makeText(context, tip, Toast.LENGTH_SHORT);
        // CENTER gravity with zero offsets puts the toast in the middle of the screen instead of
        // its default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Key-tone selectors for playSound; any other value plays nothing.
     */
    public static final int SOUND_KEYSTONE_KEY = 1;
    public static final int SOUND_ERROR_KEY = 0;

    public static void playSound(View view, int keytone) {
        // A null view or an unrecognised key-tone value is ignored without error.
        if (view != null) {
            if (keytone == SOUND_KEYSTONE_KEY) {
                view.playSoundEffect(SoundEffectConstants.NAVIGATION_DOWN);
            } else if (keytone == SOUND_ERROR_KEY) {
                view.playSoundEffect(5);
            }
        }
    }

    /**
     * 获取apk元信息
     */
    public static String getMetaData(Context context, String name) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        // A failed package lookup leaves the result as an empty string. An app with no meta-data
        // bundle yields null, and so does a key missing from the bundle.
        String msg = "";
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            msg = applicationInfo.metaData == null ? null : applicationInfo.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Every lookup is logged with its key and the value found, including empty or null.
        com.orhanobut.logger.Logger.i("getMetaData->" + " key->" + name + " value->" + msg);
        return msg;
    }

    /**
     * 获取渠道
     */
    public static String getChannel(Context context) {
        // Returns whatever getMetaData yields for CHANNEL, so it may be empty or null.
        return getMetaData(context, "CHANNEL");
    }

    public static boolean isUnicom(Context context) {
        // TextUtils.equals accepts null, so a null or empty channel counts as not unicom.
        return TextUtils.equals("unicom", getChannel(context));
    }

    /**
     * The course grid's condition menu (MENU key) is off on the unicom channel.
     */
    public static boolean isMenuDisabled(Context context) {
        return isUnicom(context);
    }


    public static String getVersionName(Context context) {
        // Starts empty so a failed package lookup returns an empty string instead of throwing.
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取文件存储目录
     */
    public static String getStoragePath(Context context) {
        String cachePath = null;
        try {
            // External storage is chosen when it is mounted or is built in and not removable;
            // otherwise the internal files directory is used.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                    !Environment.isExternalStorageRemovable()) {

                File externalDir = context.getExternalFilesDir(null);
                // getExternalFilesDir can return null when that storage is unavailable, so the
                // internal files directory is the fallback.
                if (externalDir != null) {
                    cachePath = externalDir.getAbsolutePath();
                } else {
                    cachePath = context.getFilesDir().getPath();
                }

            } else {
                cachePath = context.getFilesDir().getPath();
            }

            if (cachePath != null) {
                return cachePath;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cachePath == null) {
                context.getFilesDir().getPath();
            }
        }
        // Reached only when the try block threw, because every branch above sets a non-null path
        // and returns it.
        return context.getFilesDir().getPath();
    }

}
