/*
 * Keeps a Context until release() clears it; getContext returns null after release.
 */
package com.cydeno.vending.billing;

import android.content.Context;

public class BillingBase {

    private Context context;

    public BillingBase(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void release() {
        context = null;
    }
}
