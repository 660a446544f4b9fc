/*
 * Parses one purchase record from the billing service and keeps the raw JSON and item type next to
 * the product id and purchase token read from it. Inventory files each purchase under its getSku
 * value.
 */
package com.cydeno.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item owned or just bought, as the billing service reports it (INAPP_PURCHASE_DATA).
 */
public class Purchase {

    private final String itemType;
    private final String originalJson;
    private final String sku;
    private final String token;

    Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString gives an empty value rather than throwing when a field is missing, so only
        // malformed JSON makes the constructor throw.
        this.sku = o.optString("productId");
        this.token = o.optString("purchaseToken");
    }

    String getItemType() {
        return itemType;
    }

    String getToken() {
        return token;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
