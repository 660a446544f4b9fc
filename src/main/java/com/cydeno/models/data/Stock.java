/*
 * A stock entry filled by Gson, with the "name" and "symbol" keys mapped to stockName and
 * stockSymbol. Screens can change every field except indicator, which has only a getter. Fields
 * missing from the JSON keep Java defaults (0, false, null).
 */
package com.cydeno.models.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Stock implements Serializable{

    private int stockId;

    @SerializedName("name")
    private String stockName;

    @SerializedName("symbol")
    private String stockSymbol;

    private int quantity;

    private boolean watch;

    private int indicator;

    private String type;

    public int getStockId() {
        return stockId;
    }

    public void setStockId(int stockId) {
        this.stockId = stockId;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getStockSymbol() {
        return stockSymbol;
    }

    public void setStockSymbol(String stockSymbol) {
        this.stockSymbol = stockSymbol;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Gson works on the fields rather than the getters, so the getter's name does not change the
     * JSON key, which stays "watch".
     */
    public boolean getWatch() {
        return watch;
    }

    public void setWatch(boolean watch) {
        this.watch = watch;
    }

    public int getIndicator() {
        return indicator;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
