package com.cydeno.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of a product, kept as the JSON the billing service sent.
 */
public class SkuDetails {

    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
