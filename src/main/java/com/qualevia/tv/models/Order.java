/*
 * Serializable payment order with id, price, and a URL plus order details for each of two
 * channels.
 */
package com.qualevia.tv.models;

import java.io.Serializable;

public class Order implements Serializable {
    public String orderId;
    public double price;
    public String zfb_url;
    public ZfbOrder zfbOrder;
    public String wx_url;
    public WxOrder wxOrder;
}
