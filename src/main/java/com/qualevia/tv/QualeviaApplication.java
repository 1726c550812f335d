/*
 * Application subclass that, on process start, stores itself as the static instance, installs
 * LeakCanary and keeps its RefWatcher, and calls ApiConfig.configure(false). It points
 * CrashHandler at crash.txt under AppUtil's storage directory, then starts the analytics SDKs with
 * the channel from AppUtil and initialises TVPayment. getInstance and getRefWatcher expose this
 * state, and BaseActivity.onDestroy uses the watcher.
 */
package com.qualevia.tv;

import com.qualevia.common.util.AppUtil;
import com.qualevia.tv.crash.CrashHandler;
import com.qualevia.tv.utils.ApiConfig;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.umeng.analytics.MobclickAgent;
import com.norvitia.app.VCOfflineApplication;
import com.xiaomi.mistatistic.sdk.c;
import com.xmxgame.pay.TVPayment;

import java.io.File;

public class QualeviaApplication extends VCOfflineApplication {
    private static QualeviaApplication instance;
    private RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        refWatcher = LeakCanary.install(this);

        ApiConfig.configure(false);
        CrashHandler.getInstance().init(getCrashFile(), null);

        // 初始化小米统计
        c.a(this, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY", AppUtil.getChannel(this));
        //初始化上传策略
        c.a(0, 0L);

        //友盟统计初始化
        MobclickAgent.a(this, MobclickAgent.EScenarioType.E_UM_ANALYTICS_OEM);

        //支付初始化
        TVPayment.init(this);
    }

    public static QualeviaApplication getInstance() {
        if (instance == null) {
            instance = new QualeviaApplication();
        }
        return instance;
    }

    /**
     * 崩溃日志文件
     */
    private File getCrashFile() {
        return new File(AppUtil.getStoragePath(this), "crash.txt");
    }

    /**
     * 获取LeakCanary
     */
    public RefWatcher getRefWatcher() {
        return refWatcher;
    }
}
