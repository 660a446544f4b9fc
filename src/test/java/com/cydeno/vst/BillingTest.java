/*
 * Exercises the app's purchase paths under Robolectric: the credit screen's video and buy offers,
 * IabHelper's setup, purchase, inventory and signature checks, and BillingProcessor. PaidBilling,
 * a BillingServiceStub registered on the application, signs each purchase with its own RSA key, so
 * tests can check the same purchases against that key and against another. The Shop activity hands
 * onActivityResult to whichever helper a test installed, and that is how the answered purchase
 * screen reaches the purchase listeners. Asynchronous callbacks are caught in one- or two-slot
 * arrays that App.waitFor polls.
 */
package com.cydeno.vst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydeno.interfaces.IBillingHandler;
import com.cydeno.stub.BillingServiceStub;
import com.cydeno.util.SharedPreferencesUtil;
import com.cydeno.vending.billing.IabHelper;
import com.cydeno.vending.billing.IabResult;
import com.cydeno.vending.billing.Inventory;
import com.cydeno.vending.billing.Purchase;
import com.cydeno.vending.billing.SkuDetails;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The credits' video-ad and buy offers against the ad and billing stand-ins, IabHelper's rules, BillingProcessor. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** A Play Store where the user pays: purchases signed with its own key, owned until consumed (test code only). */
    static class PaidBilling extends BillingServiceStub {
        /**
         * One key pair per instance: sign uses the private half and tests pass publicKey of it to
         * IabHelper, so a helper built with any other key refuses these signatures.
         */
        final KeyPair key = newKey();
        /**
         * Purchase-data JSON strings in buy order. getBuyIntent appends, consumePurchase removes
         * and getPurchases reports every entry, so an item stays owned until it is consumed, and
         * buying one sku twice stores it twice.
         */
        final List<String> owned = new ArrayList<>();

        PaidBilling(Context context) {
            super(context);
        }

        /**
         * Signs the exact UTF-8 bytes of the data string with SHA1withRSA and returns standard
         * Base64, so verification must use the same string byte for byte. Any crypto error fails
         * the test.
         */
        String sign(String data) {
            try {
                Signature signature = Signature.getInstance("SHA1withRSA");
                signature.initSign(key.getPrivate());
                signature.update(data.getBytes("UTF-8"));
                return Base64.getEncoder().encodeToString(signature.sign());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // Only productId and purchaseToken are written, the two fields Purchase reads; for sku
            // "gold" the token is "token-gold".
            String data = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}";
            // Recorded before the screen is answered, so a purchase the app later refuses still
            // counts as owned.
            owned.add(data);
            Intent result = new Intent();
            result.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            result.putExtra("INAPP_PURCHASE_DATA", data);
            result.putExtra("INAPP_DATA_SIGNATURE", sign(data));
            return buyIntent(Activity.RESULT_OK, result);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            // Relies on the base stub's bundle already holding all three lists, and adds each
            // owned item to every list at the same index so item, data and signature stay aligned.
            Bundle bundle = super.getPurchases(apiVersion, packageName, type, token);
            for (String data : owned) {
                bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(data);
                bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(data);
                bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(sign(data));
            }
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String token) {
            // Matches the quoted token inside the stored JSON, e.g. "token-gold" finds
            // "\"token-gold\"" in gold's data. removeIf drops every matching entry, and when none
            // matches the answer is ITEM_NOT_OWNED.
            return owned.removeIf(data -> data.contains("\"" + token + "\"")) ? BILLING_RESPONSE_RESULT_OK
                    : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
        }
    }

    /** A screen that hands its results to the billing helpers it uses, as the app's screens do. */
    public static class Shop extends Activity {
        /**
         * Set by buy; while it is null, or when it returns false for a result, the result goes to
         * processor.
         */
        IabHelper helper;
        BillingProcessor processor;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The helper gets first claim, and only a result it declines, or any result while none
            // is set, reaches processor.
            if (!(helper != null && helper.handleActivityResult(requestCode, resultCode, data))) {
                processor.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Each call makes a new RSA pair, so keys from separate calls have nothing in common.
     */
    private static KeyPair newKey() {
        try {
            return KeyPairGenerator.getInstance("RSA").generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The X.509-encoded public key as standard Base64, the form IabHelper's constructor is given
     * here.
     */
    private static String publicKey(KeyPair key) {
        return Base64.getEncoder().encodeToString(key.getPublic().getEncoded());
    }

    /** Opens the credit screen from the drawer and waits for its offers. */
    private static RecyclerView creditScreen(MainActivity main) {
        // Calls the drawer's click handler for position 2 directly, with no view.
        main.onItemClick(null, 2);
        App.waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.creditRecyclerView);
            // Polls until the list has an adapter with all eight offers, since they fill in after
            // the screen opens.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 8;
        });
        return main.findViewById(R.id.creditRecyclerView);
    }

    /** Taps the get/buy button of the offer at the position. */
    private static void tapOffer(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Robolectric draws nothing, so the list is measured and laid out by hand at 480 by 800; a
        // view holder for the position exists only after a layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.credit_buyORgetBtn).performClick();
    }

    private static IabResult setUp(IabHelper helper) {
        IabResult[] result = new IabResult[1];
        // The listener stores the result; waitFor then runs the main looper until it arrives, or
        // fails after its bounded wait.
        helper.startSetup(r -> result[0] = r);
        App.waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Buys the sku through the helper's purchase flow; returns the result and the purchase reported. */
    private static Object[] buy(Shop shop, IabHelper helper, String sku) {
        Object[] outcome = new Object[2];
        shop.helper = helper;
        // Request code 7 is the one Shop's results must carry for the helper to claim them; the
        // last argument is the payload string.
        helper.launchPurchaseFlow(shop, sku, 7, (result, purchase) -> {
            outcome[0] = result;
            outcome[1] = purchase;
        }, "inapp:" + sku);
        // Callers read outcome right after this returns, with no wait, so the purchase result must
        // be delivered during answerPurchaseScreen.
        assertTrue(BillingServiceStub.answerPurchaseScreen(shop));
        return outcome;
    }

    private static Object[] inventory(IabHelper helper) {
        Object[] outcome = new Object[2];
        // As in setUp, a non-null outcome[0] marks the callback as done.
        helper.queryInventoryAsync((result, inventory) -> {
            outcome[0] = result;
            outcome[1] = inventory;
        });
        App.waitFor(() -> outcome[0] != null);
        return outcome;
    }

    @Test
    public void videoAdIsNeverReady() {
        // Position 2 holds the video offer; the test expects its not-ready toast.
        RecyclerView list = creditScreen(App.newPlayer("viewer"));
        tapOffer(list, 2);
        App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The video Ad is not ready ,please try later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyingIsAnsweredUnpaidAndTheUserCancelShowsNothing() {
        MainActivity main = App.newPlayer("buyer");
        // a screen's result before the credit screen set billing up is passed on, not lost in a crash
        shadowOf(main).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
        RecyclerView list = creditScreen(main);
        tapOffer(list, 5);
        // The default stub answers the purchase screen without payment, so no toast appears and
        // the balance stays at 0.
        assertTrue(BillingServiceStub.answerPurchaseScreen(main));
        App.idle(1000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0f, SharedPreferencesUtil.getFloatPreferences(main, "vst_credit_balance"), 0);
    }

    @Test
    public void aPaidPurchaseNeverVerifiesAgainstTheAppsKey() {
        MainActivity main = App.newPlayer("payer");
        // Registered before the credit screen opens, so that screen's purchase goes to
        // PaidBilling.
        PaidBilling paid = new PaidBilling(main);
        BillingServiceStub.register(main.getApplication(), paid);
        RecyclerView list = creditScreen(main);
        tapOffer(list, 4);
        assertTrue(BillingServiceStub.answerPurchaseScreen(main));
        App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // PaidBilling signs with its own key rather than the app's, so the purchase is refused
        // with a failure toast.
        assertEquals("Purchase get Failure,please try again", ShadowToast.getTextOfLatestToast());
        App.idle(1000);
        assertEquals(0f, SharedPreferencesUtil.getFloatPreferences(main, "vst_credit_balance"), 0);
        // Still one entry, because getBuyIntent recorded the item and nothing consumed it.
        assertEquals(1, paid.owned.size());
    }

    @Test
    public void iabHelperVerifiesEveryPurchaseAndHandlesItsResults() {
        Shop shop = Robolectric.buildActivity(Shop.class).setup().get();
        PaidBilling paid = new PaidBilling(shop);
        BillingServiceStub.register(shop.getApplication(), paid);
        // Built with PaidBilling's public key, so its signatures verify for this helper.
        IabHelper helper = new IabHelper(shop, publicKey(paid.key));
        assertTrue(setUp(helper).isSuccess());
        Object[] bought = buy(shop, helper, "gold");
        assertTrue(((IabResult) bought[0]).isSuccess());
        assertEquals("gold", ((Purchase) bought[1]).getSku());
        // gold is listed because PaidBilling still owns it and signs it with the key this helper
        // holds.
        assertTrue(((Inventory) inventory(helper)[1]).hasPurchase("gold"));
        // A second result for request code 7 after the flow has finished is declined, so Shop
        // would pass it on to processor.
        assertFalse(helper.handleActivityResult(7, Activity.RESULT_OK, new Intent()));

        // checked against another key, the same purchases do not verify
        IabHelper other = new IabHelper(shop, publicKey(newKey()));
        // Its setup result goes unchecked; only the verification outcome matters here.
        setUp(other);
        Object[] refused = buy(shop, other, "silver");
        // PaidBilling still records silver as owned, though this helper refuses the purchase.
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, ((IabResult) refused[0]).getResponse());
        Object[] owned = inventory(other);
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, ((IabResult) owned[0]).getResponse());
        // The query reports a verification failure, and gold, signed for the first key only, is
        // left out of the inventory.
        assertFalse(((Inventory) owned[1]).hasPurchase("gold"));
    }

    @Test
    public void billingProcessorBindsAndBuysAgainstTheStandIn() {
        Shop shop = Robolectric.buildActivity(Shop.class).setup().get();
        List<String> events = new ArrayList<>();
        // Must be set before any activity result arrives, since Shop hands results to processor
        // while no helper is set.
        shop.processor = new BillingProcessor(shop, new IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, SkuDetails details) {
                events.add("purchased " + productId);
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                events.add("error " + errorCode);
            }

            @Override
            public void onBillingInitialized() {
                events.add("initialized");
            }
        });
        // Until initialization finishes, purchase returns false at once.
        assertFalse(shop.processor.purchase(shop, "com.cydeno.product.0.99"));
        App.waitFor(() -> shop.processor.isInitialized());
        // Once initialized, the same call returns true.
        assertTrue(shop.processor.purchase(shop, "com.cydeno.product.0.99"));
        assertTrue(BillingServiceStub.answerPurchaseScreen(shop));
        // initialized comes first, then a single error with code 1111, and onProductPurchased is
        // never called.
        assertEquals(Arrays.asList("initialized", "error 1111"), events);
    }
}
