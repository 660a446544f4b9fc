/*
 * Receives billing events: a purchase with its SKU details, an error code with its cause, and
 * initialization.
 */
package com.cydeno.interfaces;

import com.cydeno.vending.billing.SkuDetails;

public interface IBillingHandler {

     void onProductPurchased(String productId, SkuDetails details);

     void onBillingError(int errorCode, Throwable error);

     void onBillingInitialized();

}
