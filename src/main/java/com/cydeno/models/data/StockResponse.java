/*
 * Serializable holder that pairs a stock with its price and market. The trading list stores these,
 * and a row's instance is passed whole to other screens through a Bundle, so every field type must
 * also be serializable.
 */
package com.cydeno.models.data;

import java.io.Serializable;

public class StockResponse implements Serializable{

    Stock stock;
    StockPrice stockPrice;
    Market market;

    public Market getMarket() {
        return market;
    }

    public void setMarket(Market market) {
        this.market = market;
    }

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public StockPrice getStockPrice() {
        return stockPrice;
    }

    public void setStockPrice(StockPrice stockPrice) {
        this.stockPrice = stockPrice;
    }
}
