/*
 * Receives a purchase result as a product id, or a failure as text.
 */
package com.cydeno.interfaces;

public interface OnAppPurchase {

    void onProductPurchased(String productId);

    void onBillingError(String msg);
}
