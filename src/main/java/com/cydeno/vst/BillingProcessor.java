/*
 * Binds to the Play Store in-app billing service (API version 3) on construction, starts purchase
 * flows for managed products and parses the result delivered back to an activity. The service
 * reference is set in onServiceConnected and cleared on disconnect or release; isInitialized reads
 * it, so purchase returns false until binding completes. The calling activity must forward
 * onActivityResult to handleActivityResult. Outcomes reach the IBillingHandler as
 * onBillingInitialized, onProductPurchased or onBillingError.
 */
package com.cydeno.vst;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.cydeno.interfaces.IBillingHandler;
import com.cydeno.vending.billing.BillingBase;
import com.cydeno.vending.billing.SkuDetails;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingProcessor extends BillingBase {

    /**
     * Reported when the buy intent comes back successfully but there is no activity or
     * PendingIntent to launch it with.
     */
    public static final int BILLING_ERROR_LOST_CONTEXT = 103;

    private static final String LOG_TAG = "BillingProcessor";

    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String PRODUCT_TYPE_MANAGED = "inapp";
    public static final String RESPONSE_PRODUCT_ID = "productId";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";

    public static final int GOOGLE_API_VERSION = 3;

    private IBillingHandler eventHandler;
    private static final String LICENSE_KEY = null; // PUT YOUR MERCHANT KEY HERE;

    /**
     * Android delivers these callbacks on the main thread once bindService succeeds or the service
     * process goes away.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

            billingService = null;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            billingService = IInAppBillingService.Stub.asInterface(service);
            if (eventHandler != null) {
                eventHandler.onBillingInitialized();
            }
        }
    };

    IInAppBillingService billingService;
    Context context;

    /**
     * Binding starts here, so the handler may get onBillingInitialized at any point after
     * construction.
     */
    public BillingProcessor(Context context, IBillingHandler handler) {
        super(context);
        this.context = context;
        this.eventHandler = handler;
        bindPlayServices();
    }

    public boolean isInitialized() {
        return billingService != null;
    }

    public void bindPlayServices() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the Play Store package makes it explicit, which bindService
        // requires on Android 5.0 and later.
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Only checks whether some installed service answers the billing intent; it does not bind.
     */
    public static boolean isIabServiceAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        List<ResolveInfo> list = packageManager.queryIntentServices(intent, 0);
        return list.size() > 0;
    }

    public boolean purchase(Activity activity, String productId) {
        // Buys a managed ("inapp") product with no extra payload.
        return purchase(activity, productId, PRODUCT_TYPE_MANAGED, null);
    }

    /**
     * Returns false only when the service is not bound or the product id or type is empty;
     * otherwise it returns true even if the server's response code is nonzero or the remote call
     * fails.
     */
    private boolean purchase(Activity activity, String productId, String type, String purchasePayload) {
        if (!isInitialized() || TextUtils.isEmpty(productId) || TextUtils.isEmpty(type))
            return false;

        // developer payload sent with the buy intent: type:productId[:payload]
        String purchaseToken = type + ":" + productId;

        // E.g. type "inapp", product "gold" and payload "x" give "inapp:gold:x"; without a payload
        // it is "inapp:gold".
        if (purchasePayload != null) {
            purchaseToken += ":" + purchasePayload;
        }
        try {
            Bundle bundle = billingService.getBuyIntent(GOOGLE_API_VERSION, context.getApplicationContext().getPackageName(), productId, type, purchaseToken);
            if (bundle != null) {
                final int response = bundle.getInt(RESPONSE_CODE);

                // A response code of 0 means the buy intent was granted; any other code ends the
                // flow with no callback.
                if (response == 0) {
                    PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
                    if (activity != null && pendingIntent != null) {
                        try {
                            // The Play Store result returns to the activity's onActivityResult
                            // tagged with PURCHASE_FLOW_REQUEST_CODE.
                            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                    PURCHASE_FLOW_REQUEST_CODE, new Intent(), 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }

                    } else {
                        if (eventHandler != null) {
                            eventHandler.onBillingError(BILLING_ERROR_LOST_CONTEXT, null);
                        }
                    }
                }


            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void release() {
        // unbindService can throw if the connection was never bound, so the exception is swallowed
        // before the reference is cleared.
        if (serviceConnection != null && getContext() != null) {
            try {
                getContext().unbindService(serviceConnection);
            } catch (Exception e) {
                //just suppress
            }
            billingService = null;
        }
        super.release();
    }

    /**
     * Request code that handleActivityResult matches against to recognise the purchase flow's
     * result.
     */
    int PURCHASE_FLOW_REQUEST_CODE = 1001; // arbitrary code, but must be positive

    /**
     * Returns false for other request codes or null data so the activity can handle them itself;
     * otherwise returns true, whether the purchase succeeded or not.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_FLOW_REQUEST_CODE) {
            return false;
        }

        if (data == null) {
            Log.i(LOG_TAG, "handleActivityResult: data is null!");
            return false;
        }

        // A missing RESPONSE_CODE extra defaults to 0, i.e. treated as success.
        int responseCode = data.getIntExtra(RESPONSE_CODE, 0);
        Log.d(LOG_TAG, String.format("resultCode = %d, responseCode = %d", resultCode, responseCode));
        // -1 is Activity.RESULT_OK; both it and a billing code of 0 are needed to count the
        // purchase.
        if (resultCode == -1 && responseCode == 0) {
            String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
            data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            String productId = null;
            try {
                // The purchase data is a JSON string; the product id is read from it, and the same
                // raw string builds the SkuDetails passed to the handler.
                JSONObject jo = new JSONObject(purchaseData);
                productId = jo.getString(RESPONSE_PRODUCT_ID);
                if (eventHandler != null) {
                    eventHandler.onProductPurchased(productId, new SkuDetails(purchaseData));
                } else {
                    eventHandler.onBillingError(1111, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                eventHandler.onBillingError(1111, null);
            }

        } else {

            // User cancellation and billing failures are both reported with code 1111.
            eventHandler.onBillingError(1111, null);

        }

        return true;

    }
}
