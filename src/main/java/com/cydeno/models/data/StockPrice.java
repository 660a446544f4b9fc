/*
 * A stock's price and the lastUpdate text as deserialized, read-only; price is a double, while
 * History keeps its price as a float.
 */
package com.cydeno.models.data;

import java.io.Serializable;

public class StockPrice implements Serializable{

    private double price;

    private String lastUpdate;

    public double getPrice() {
        return price;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }
}
