/*
 * Serializable WeChat order parameters, each held as a string, including fee and timestamp.
 */
package com.qualevia.tv.models;

import java.io.Serializable;

public class WxOrder implements Serializable {
    public String body;
    public String total_fee;
    public String detail;
    public String out_trade_no;
    public String nonce_str;
    public String notify_url;
    public String timestamp;
}
