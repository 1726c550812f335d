/*
 * Builds a payment order string from the public fields, each as key="value" joined by '&' in a
 * fixed order, with payment_type and _input_charset always added as constants. An order number is
 * generated when none is set.
 */
package com.qualevia.tv.models;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class ZfbOrder implements Serializable {
    public String service = "mobile.securitypay.pay";
    public String out_trade_no;
    public String subject;
    public String body;
    public String total_fee;
    public String notify_url;
    public String it_b_pay = "30m";
    private StringBuilder stringBuilder;

    public String getOrderInfo() {
        // A fresh builder each call, so repeated calls never accumulate text; the field keeps only
        // the latest result.
        stringBuilder = new StringBuilder();
        stringBuilder
                .append("&out_trade_no=\"" + getOutTradeNo() + "\"")
                .append("&subject=\"" + subject + "\"")
                .append("&body=\"" + body + "\"")
                .append("&total_fee=\"" + total_fee + "\"")
                .append("&notify_url=\"" + notify_url + "\"")
                .append("&service=\"" + service + "\"")
                .append("&payment_type=\"1\"")
                .append("&_input_charset=\"utf-8\"")
                .append("&it_b_pay=\"" + it_b_pay + "\"");

        Logger.d("order->" + stringBuilder.toString(), new Object[0]);
        return stringBuilder.toString();
    }


    /**
     * 未设置订单号时，用日期和随机数生成15位订单号
     */
    private String getOutTradeNo() {
        // A set number is returned as is; otherwise each call makes a new one, so two getOrderInfo
        // calls without out_trade_no can give different numbers.
        if (!TextUtils.isEmpty(out_trade_no)) {
            return out_trade_no;
        } else {
            SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
            Date date = new Date();
            String key = format.format(date);
            Random r = new Random();
            key = key + r.nextInt();
            // E.g. time 0315142530 plus random 1234567890 gives 03151425301234567890, cut to
            // 031514253012345.
            return key.substring(0, 15);
        }
    }
}
