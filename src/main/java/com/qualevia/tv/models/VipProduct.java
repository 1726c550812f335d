/*
 * Serializable VIP product record; it only carries data and has no behavior.
 */
package com.qualevia.tv.models;

import java.io.Serializable;

public class VipProduct implements Serializable {
    public long product_id;    // 产品id
    public int month_num;      //vip时长
    public String product_name;//vip产品名字
    public int status;           //vip状态
    public double price;         //价格
    public long end_time;       // vip有效时间
    public long vip_id;
}
