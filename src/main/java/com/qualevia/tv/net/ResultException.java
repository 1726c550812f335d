/*
 * Unchecked exception that keeps the server's result code beside its message.
 */
package com.qualevia.tv.net;

/**
 * 接口返回的服务器错误
 */
public class ResultException extends RuntimeException {
    private String errCode = "";

    public ResultException(String code, String message) {
        super(message);
        errCode = code;
    }

    public String getErrCode() {
        return errCode;
    }
}
