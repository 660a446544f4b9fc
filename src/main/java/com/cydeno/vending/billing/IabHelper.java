/*
 * Set-up, purchase, inventory and consume calls all go through one bound service. The order is:
 * construct, startSetup, wait for a successful result, then call launchPurchaseFlow (passing
 * onActivityResult data to handleActivityResult), queryInventoryAsync or consumeAsync, and finally
 * dispose. checkSetupDone guards these calls. flagStartAsync and flagEndAsync allow only one
 * operation at a time and throw when a second one starts. The two Async methods call the service
 * on a new thread and hand results back through postToMain, which drops them after dispose.
 */
package com.cydeno.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app billing (version 3) against the Play Store's IInAppBillingService: set-up, inventory,
 * purchase flow and consumption. Every purchase is checked against the app's base64 RSA public key;
 * a purchase whose signature does not verify is never reported as a success.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";

    // Billing response codes of the service
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * The helper also uses this code itself when it cannot bind the service.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // The helper's own error codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * The helper's codes are negative, so they are told apart from the service's own codes, which
     * are zero or above.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    /**
     * Sent as the API version with every service call.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    // Keys of the service's bundles and intents
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private Context context;
    private final String signatureBase64;
    /**
     * Bound to the main looper, so the async methods' listeners run on the UI thread whatever
     * thread did the work.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * True only when bindService succeeded; dispose unbinds only in that case.
     */
    private boolean bound;
    private boolean setupDone;
    /**
     * Set once by dispose and never cleared. It makes a late service connection and any pending
     * async results be ignored.
     */
    private boolean disposed;
    private boolean asyncInProgress;
    /**
     * The name of the running operation, used only in flagStartAsync's exception message.
     */
    private String asyncOperation = "";

    /**
     * The request code of the purchase in flight; handleActivityResult ignores results with any
     * other code.
     */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context, so the helper does not hold on to the Activity that
        // created it.
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    /**
     * The listener is called either straight away (no billing service, or the bind failed) or
     * later from onServiceConnected, which Android runs on the main thread. A second call after a
     * successful set-up throws.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and the listener is not
                // called.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    // Any code other than OK is passed to the listener unchanged, and setupDone
                    // stays false.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                // Set before the listener is called, so the listener can start a purchase or query
                // straight away.
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        // With the package set, only that package's service can answer; queryIntentServices avoids
        // binding when none is installed.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (!context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            bound = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Covers both no matching service and bindService returning false; the listener then gets
        // code 3 before startSetup returns.
        if (!bound) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Can be called more than once, because unbinding happens only while bound. Afterwards context
     * and service are null, and startSetup cannot make the helper usable again.
     */
    public void dispose() {
        setupDone = false;
        if (bound && context != null) {
            context.unbindService(serviceConnection);
        }
        bound = false;
        disposed = true;
        context = null;
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * Throws if set-up is not done or another operation is running. On success the async slot
     * stays taken until handleActivityResult frees it. Every failure path frees it and reports
     * through the listener with a null purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle.get(RESPONSE_CODE));
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
                flagEndAsync();
                // An OK code without a PendingIntent is reported as IABHELPER_BAD_RESPONSE; any
                // other code is passed through unchanged.
                listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Unable to buy item"), null);
                return;
            }
            // Stored only once a valid buy intent exists, so results from a launch that failed are
            // never matched.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            // The empty Intent and zero flags mean nothing is added to or changed in the Play
            // Store's intent.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            // Clears the listener stored just above, so a stray later result is not delivered to
            // it.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the result of the purchase screen started by launchPurchaseFlow.
     * Returns false when the result belongs to another request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for another request code, or when no purchase is pending, including one
        // already handled.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before any callback, so the same result delivered twice is handled only once.
        purchaseListener = null;
        // Freed before the listener runs, so the listener can start another operation.
        flagEndAsync();

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // Missing extras or a missing code both count as OK, through getResponseCode(null).
        int responseCode = getResponseCode(data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE));
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // RESULT_OK with code 0 goes on to parse and verify. RESULT_OK with any other code reports
        // that code. RESULT_CANCELED gives IABHELPER_USER_CANCELLED, and any other result code
        // gives IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            if (!verifyPurchase(signatureBase64, purchaseData, dataSignature)) {
                // The parsed purchase is still handed over with the failure code, so callers must
                // check the result before trusting it.
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Asks the service for the items the user owns, off the main thread; the listener is called
     * on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Service and package name are read on the calling thread, so the worker does not touch
        // fields that dispose sets to null.
        final IInAppBillingService billingService = service;
        final String packageName = context.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                final IabResult result = queryPurchases(billingService, packageName, inventory);
                // Freed on the worker before posting, so the slot is released even when dispose
                // causes the result to be dropped.
                flagEndAsync();
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Consumes a bought item so that it can be bought again, off the main thread; the listener is
     * called on the main thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        flagStartAsync("consume");
        // Captured before the thread starts, for the same reason as in queryInventoryAsync.
        final IInAppBillingService billingService = service;
        final String packageName = context.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final IabResult result = consume(billingService, packageName, purchase);
                flagEndAsync();
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /**
     * Public, so a caller can free the slot when a purchase result will never arrive.
     */
    public synchronized void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    /**
     * synchronized like flagEndAsync, because worker threads free the slot while the main thread
     * claims it.
     */
    private synchronized void flagStartAsync(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void postToMain(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Drops the callback when dispose ran between posting and running.
                if (!disposed) {
                    runnable.run();
                }
            }
        });
    }

    private IabResult queryPurchases(IInAppBillingService billingService, String packageName, Inventory inventory) {
        boolean verificationFailed = false;
        try {
            // A null continuation token asks for the first page of owned items; no token is read
            // back.
            Bundle ownedItems = billingService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
            int response = getResponseCode(ownedItems.get(RESPONSE_CODE));
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The signature list must be at least as long as the data list, so
            // signatureList.get(i) below stays in range: 3 purchases with 2 signatures gives
            // IABHELPER_BAD_RESPONSE.
            if (ownedItems.getStringArrayList(RESPONSE_INAPP_ITEM_LIST) == null || purchaseDataList == null
                    || signatureList == null || signatureList.size() < purchaseDataList.size()) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            // Each purchase is checked on its own. A failed one is skipped while the loop goes on,
            // so the inventory holds the verified purchases and the result becomes
            // IABHELPER_VERIFICATION_FAILED if any one failed.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                if (verifyPurchase(signatureBase64, purchaseData, signatureList.get(i))) {
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData));
                } else {
                    Log.i(TAG, "Purchase signature verification FAILED. Not adding item.");
                    verificationFailed = true;
                }
            }
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            // A purchase that will not parse ends the whole query, but purchases added before it
            // stay in the inventory the listener receives.
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        if (verificationFailed) {
            return new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (querying owned items).");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    private IabResult consume(IInAppBillingService billingService, String packageName, Purchase purchase) {
        // A null purchase or an empty token fails here before any service call.
        if (purchase == null || TextUtils.isEmpty(purchase.getToken())) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "No purchase token to consume.");
        }
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        try {
            int response = billingService.consumePurchase(API_VERSION, packageName, purchase.getToken());
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error consuming sku " + purchase.getSku());
            }
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
    }

    // The service sends the response code as an Integer; none means OK.
    private static int getResponseCode(Object o) {
        // Any value that is not an Integer, such as a Long, becomes IABHELPER_BAD_RESPONSE, which
        // then fails the caller's OK check.
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        }
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData under the base64
     * X.509 public key. A missing or unparsable key, data or signature is a failure.
     */
    private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty treats null and "" the same way.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.i(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // Bad base64 or a key that is not X.509 throws, and the catch below turns that into
            // false.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // Verifies the UTF-8 bytes of the string exactly as received, so the data must not be
            // re-serialized before this check.
            sig.update(signedData.getBytes("UTF-8"));
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return true;
            }
            Log.i(TAG, "Signature verification failed.");
        } catch (Exception e) {
            Log.i(TAG, "Purchase verification failed: " + e);
        }
        return false;
    }
}
