/*
 * One trade in a player's history, filled by Gson. The "symbol" and "price" keys go into
 * stockSymbol and stockPrice, and the other fields match JSON keys by their own names. There are
 * no setters, so only deserialization fills it.
 */
package com.cydeno.models.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class History implements Serializable{

    @SerializedName("symbol")
    private String stockSymbol;

    @SerializedName("price")
    private float stockPrice;

    private String date;

    private String operationType;

    private int quantity;

    public String getStockSymbol() {
        return stockSymbol;
    }

    public float getStockPrice() {
        return stockPrice;
    }

    public String getDate() {
        return date;
    }

    public String getOperationType() {
        return operationType;
    }

    public int getQuantity() {
        return quantity;
    }
}
