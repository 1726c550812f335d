package com.xmxgame.pay;

import org.json.JSONObject;

/**
 * Stand-in for the xmxgame TV billing SDK's payment details (a billing service that cannot be had
 * here). The callback order id stays null: the stand-in never creates an order on the billing side.
 */
public class PayInfo {
    private String name;
    private int quantity;
    private JSONObject customData;
    private double price;
    private String[] extras;
    private String callbackOrderID;

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setCustomData(JSONObject customData) {
        this.customData = customData;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setExtras(String... extras) {
        this.extras = extras;
    }

    public String getCallbackOrderID() {
        return callbackOrderID;
    }
}
