package com.cydeno.vending.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by sku, as IabHelper.queryInventoryAsync found them.
 */
public class Inventory {

    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    Inventory() {
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
