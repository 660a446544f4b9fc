package com.cydeno.vending.billing;

/**
 * Details of a product bought, handed to IBillingHandler.onProductPurchased; nothing reads them.
 */
public class SkuDetails {

    public SkuDetails(String jsonSkuDetails) {
    }
}
