/*
 * Checked exception wrapping any Throwable; getMessage returns the display message when it is set
 * and non-empty, else the standard message derived from the cause.
 */
package com.qualevia.tv.net;

import android.text.TextUtils;

/**
 * 带有可显示错误消息的异常
 */
public class ApiException extends Exception {
    private String displayMessage;

    public ApiException(Throwable e) {
        super(e);
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    @Override
    public String getMessage() {
        return TextUtils.isEmpty(displayMessage) ? super.getMessage() : displayMessage;
    }

    /**
     * 设置显示消息
     *
     * @param displayMessage The message you updated
     */
    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }
}
