package com.qualevia.tv.crash;

import java.io.File;

public interface CrashCallback
{

    /***
     * 崩溃之后回调逻辑
     * @param crashFile crash日志文件
     */
    public void onCrash(File crashFile);
}
