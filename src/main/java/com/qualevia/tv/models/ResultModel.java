/*
 * Response model that keeps the "data" member as raw JSON, so each caller parses it into its own
 * model type later.
 */
package com.qualevia.tv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonElement;

public class ResultModel extends ResultResponse {

    @SerializedName("data")
    @Expose
    private JsonElement data;

    public JsonElement getItems() {
        return data;
    }

    public void setItems(JsonElement data) {
        this.data = data;
    }
}
