/*
 * Stand-in for the Google Play Store's in-app billing service (IInAppBillingService, version 3,
 * bound with the action com.android.vending.billing.InAppBillingService.BIND in package
 * com.android.vending). It answers as Google Play would for a user who has not paid: billing is
 * supported, nothing is owned, every purchase screen comes back cancelled by the user, and there is
 * nothing to consume; the calls the app does not make are not supported. register() makes Robolectric's package manager and bindService hand it out as
 * the Play Store's service; answerPurchaseScreen() plays the purchase screen's answer.
 */
package com.cydeno.stub;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class BillingServiceStub extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PLAY_STORE_PACKAGE = "com.android.vending";
    public static final ComponentName SERVICE_COMPONENT =
            new ComponentName(PLAY_STORE_PACKAGE, "com.android.vending.billing.InAppBillingService");

    /** Action of the purchase screen a buy intent opens (stands in for the Play Store's own screen). */
    public static final String ACTION_PURCHASE_SCREEN = "com.cydeno.stub.billing.PURCHASE_SCREEN";
    /** Extras of the purchase screen's intent: the result code and data it answers with. */
    public static final String EXTRA_RESULT_CODE = "com.cydeno.stub.billing.RESULT_CODE";
    public static final String EXTRA_RESULT_DATA = "com.cydeno.stub.billing.RESULT_DATA";

    // Billing response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";

    private final Context context;

    public BillingServiceStub(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Registers an unpaid BillingServiceStub as the Play Store's billing service. */
    public static void register(Application app) {
        register(app, new BillingServiceStub(app));
    }

    /**
     * Registers the given service as the Play Store's billing service: the package manager lists it
     * for the BIND action and bindService connects to it. A later call replaces the service.
     */
    public static void register(Application app, IInAppBillingService service) {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addServiceIfNotPresent(SERVICE_COMPONENT);
        if (packageManager.getIntentFiltersForService(SERVICE_COMPONENT).isEmpty()) {
            packageManager.addIntentFilterForService(SERVICE_COMPONENT, new IntentFilter(BIND_ACTION));
        }
        Intent bindIntent = new Intent(BIND_ACTION);
        bindIntent.setPackage(PLAY_STORE_PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent, SERVICE_COMPONENT, service.asBinder());
    }

    /**
     * Answers the purchase screen that the activity last opened with startIntentSenderForResult, as
     * its user would: the activity's onActivityResult gets the request code and the result the buy
     * intent carries. Returns false when the activity opened no purchase screen of this stand-in.
     */
    public static boolean answerPurchaseScreen(Activity activity) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        if (request == null || !(request.intentSender instanceof RoboIntentSender)) {
            return false;
        }
        PendingIntent pendingIntent = ((RoboIntentSender) request.intentSender).getPendingIntent();
        Intent screen = shadowOf(pendingIntent).getSavedIntent();
        if (screen == null || !ACTION_PURCHASE_SCREEN.equals(screen.getAction())) {
            return false;
        }
        Intent data = screen.getParcelableExtra(EXTRA_RESULT_DATA);
        shadowOf(activity).callOnActivityResult(request.requestCode,
                screen.getIntExtra(EXTRA_RESULT_CODE, Activity.RESULT_CANCELED), data);
        return true;
    }

    /**
     * A getBuyIntent answer: OK with a purchase screen that comes back with resultCode and
     * resultData.
     */
    protected Bundle buyIntent(int resultCode, Intent resultData) {
        Intent screen = new Intent(ACTION_PURCHASE_SCREEN);
        screen.setPackage(PLAY_STORE_PACKAGE);
        screen.putExtra(EXTRA_RESULT_CODE, resultCode);
        screen.putExtra(EXTRA_RESULT_DATA, resultData);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bundle bundle = response(BILLING_RESPONSE_RESULT_OK);
        bundle.putParcelable(BUY_INTENT, pendingIntent);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // the user does not pay: the purchase screen comes back cancelled
        Intent result = new Intent();
        result.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
        return buyIntent(Activity.RESULT_CANCELED, result);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(BILLING_RESPONSE_RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // nothing was bought, so there is nothing to consume
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }

    // The service's other calls are made by nothing in the app: not supported.

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        return response(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                           String type, String developerPayload) {
        return response(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                         String developerPayload, Bundle extraParams) {
        return response(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
                                     Bundle extraParams) {
        return response(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, code);
        return bundle;
    }
}
