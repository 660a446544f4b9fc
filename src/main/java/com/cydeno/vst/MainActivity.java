/*
 * Main screen of the app: hosts a navigation drawer whose selections swap fragments into the
 * content frame, shows rank, credit and cash in the header, and runs the in-app billing flow on
 * behalf of fragments. At start it fills the header from stored preferences and opens the
 * dashboard through onItemClick at position 0; later selections stack one fragment above the
 * dashboard, and back presses restore the toolbar title and colour. Billing runs
 * initializeInAppPurchase, then purchaseLauncher, then onActivityResult into the helper, then a
 * purchase, inventory and consume listener chain that shares product_id and onAppPurchase as
 * state. Logout wipes stored data and returns to login.
 */
package com.cydeno.vst;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cydeno.adapter.NavigationDrawerAdapter;
import com.cydeno.controllers.VstApplication;
import com.cydeno.fragment.CreditCardFragment;
import com.cydeno.fragment.DashboardFragment;
import com.cydeno.fragment.HistoryFragment;
import com.cydeno.fragment.HotStocksFragment;
import com.cydeno.fragment.ProfileFragment;
import com.cydeno.fragment.RichListFragment;
import com.cydeno.fragment.TradingRoomFragment;
import com.cydeno.interfaces.OnAppPurchase;
import com.cydeno.interfaces.OnItemClickListener;
import com.cydeno.interfaces.OnUpdateRankCredit;
import com.cydeno.util.BaseActivity;
import com.cydeno.util.SharedPreferencesUtil;
import com.cydeno.vending.billing.IabHelper;
import com.cydeno.vending.billing.IabResult;
import com.cydeno.vending.billing.Inventory;
import com.cydeno.vending.billing.Purchase;
import com.google.android.gms.ads.AdRequest;

import java.io.File;

public class MainActivity extends BaseActivity implements OnItemClickListener, OnUpdateRankCredit {
    private RecyclerView recyclerView;
    private Toolbar toolbar_title;
    private NavigationDrawerAdapter navigationAdapter;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private TextView title, rank, cash, credit;
    private String[] navigation_titles;
    private TypedArray navigation_color;
    private DashboardFragment dashboardFragment;
    /**
     * Static, so every instance shares one request; it stays null until loadAd runs, which
     * onCreate does before any fragment is shown.
     */
    private static AdRequest adRequest;
    /**
     * Billing helper, created in initializeInAppPurchase and disposed and nulled in onDestroy;
     * while it is null, purchaseLauncher does nothing and activity results go straight to super.
     */
    IabHelper mHelper;

    /**
     * Caller-supplied receiver of billing outcomes; every listener below reports through it, so
     * initializeInAppPurchase must have set it before any billing call.
     */
    private OnAppPurchase onAppPurchase;
    /**
     * SKU of the purchase in progress, set by purchaseLauncher and read by all four listeners to
     * pick the purchase to consume and to report back.
     */
    String product_id;
    String TAG = "InAppPurchase";
    /**
     * Runs after billing setup succeeds: if the inventory still holds an unconsumed purchase of
     * product_id, it is consumed so the item can be bought again, ending in
     * mConsumeFinishedListener.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            Log.d(TAG, "Query inventory finished.");

            if (result.isFailure()) {
                onAppPurchase.onBillingError("Failed to query inventory: " + result);
            } else {
                Log.d(TAG, "Query inventory was successful.");

                // consume a leftover purchase of the current product, if any
                Purchase gasPurchase = inventory.getPurchase(product_id);
                if (gasPurchase != null) {
                    Log.d(TAG, "We have gas. Consuming it.");
                    mHelper.consumeAsync(inventory.getPurchase(product_id),
                            mConsumeFinishedListener);
                }
            }
        }

    };
    /**
     * Used by consumeItem after a purchase finishes or is reported as already owned; it fetches
     * the inventory and passes the purchase for product_id to consumeAsync, with hasPurchase only
     * logged and not checked.
     */
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            if (result.isFailure()) {
                Log.i(TAG, "QueryInventory Finished isFailure");
                Log.i(TAG, "In-app Billing Inventory failed:" + result);
                onAppPurchase.onBillingError("Purchase get Failure,please try again");
            } else {

                boolean s = inventory.hasPurchase(product_id);
                Log.i("consumeAsync", "hasPurchase " + s);

                mHelper.consumeAsync(inventory.getPurchase(product_id), mConsumeFinishedListener);
            }

        }
    };
    /**
     * Last step of every consume: on success the caller is told that product_id was bought;
     * otherwise an error message carrying the result text goes to the caller.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                Log.i("consumeAsync", "isSuccess ");
                onAppPurchase.onProductPurchased(product_id);
            } else {
                onAppPurchase.onBillingError("In-app Billing Consume failed:" + result);
            }
        }
    };
    /**
     * Receives the purchase result that onActivityResult routes through
     * mHelper.handleActivityResult. Failures are sorted by response code: an owned item goes to
     * consumption, the two cancel codes are dropped without any callback, and every other code is
     * reported as an error.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.i("mPurchaseFinished", "Purchase finished: " + result + ", purchase: "
                    + purchase);

            if (result.isFailure()) {
                Log.i(TAG, "OnIab Purchase Finished isFailure");
                // 7: item already owned, so it needs to be consumed
                if(result.getResponse()==7){
                    consumeItem();
                }else if(result.getResponse()==-1005 || result.getResponse()==1){
                    // user cancelled: nothing to report
                }
                else
                {
                    onAppPurchase.onBillingError("Purchase get Failure,please try again");

                }

            } else if (purchase.getSku().equals(product_id)) {
                // A success only counts when the returned SKU matches the one launched; a
                // different SKU is ignored without any callback.
                Log.i(TAG, "OnIab Purchase Finished isSucc");
                consumeItem();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_test);
        initializeViews();
        // Stored cash is shown truncated to a whole number, e.g. 1234.9 becomes "1234", while
        // credit keeps its float form, e.g. "50.5".
        float cashValue=SharedPreferencesUtil.getFloatPreferences(MainActivity.this, "vst_user_cash");
        rank.setText("" + SharedPreferencesUtil.getIntPreferences(MainActivity.this, "vst_user_rank"));
        credit.setText("" + SharedPreferencesUtil.getFloatPreferences(MainActivity.this, "vst_credit_balance"));
        cash.setText(String.valueOf((int)cashValue));
        Log.i("cashSharedMain",cash.getText().toString());
        // The toolbar becomes the action bar with its built-in title hidden, because titles are
        // written into the toolbar_titleTxt view instead.
        setSupportActionBar(toolbar_title);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The toggle has to exist before it is registered as the drawer listener and synced below.
        setDrawerToggle();
        loadAd();
        navigationAdapter.setCustomOnItemClickListener(this);
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        // syncState is posted so it runs after the drawer has settled its open or closed state,
        // keeping the toggle icon in step with it.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                actionBarDrawerToggle.syncState();
            }
        });
        recyclerView.setAdapter(navigationAdapter);
        // Selecting position 0 with no view puts the dashboard into the content frame on first
        // launch.
        onItemClick(null, 0);
    }

    /**
     * Builds a fresh shared AdRequest; getAdRequest hands this one object to every caller until
     * loadAd runs again.
     */
    public static void loadAd() {
        adRequest = new AdRequest.Builder().build();
    }

    public static AdRequest getAdRequest() {
        return adRequest;
    }

    /**
     * Looks up views and builds the drawer adapter; the title and colour arrays are indexed by
     * drawer position, so both need an entry for every position 0 to 6 that onItemClick styles.
     */
    private void initializeViews() {
        // One dashboard instance is kept for the activity's life so onItemClick can test isAdded
        // on it and getDashBoardFragment can hand it out.
        dashboardFragment = new DashboardFragment();
        toolbar_title = (Toolbar) findViewById(R.id.app_bar_title);
        title = (TextView) toolbar_title.findViewById(R.id.toolbar_titleTxt);
        recyclerView = (RecyclerView) findViewById(R.id.drawer_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigation_titles = getResources().getStringArray(R.array.nav_title);
        TypedArray navigation_icons = getResources().obtainTypedArray(R.array.nav_icons);
        navigation_color = getResources().obtainTypedArray(R.array.color);
        navigationAdapter = new NavigationDrawerAdapter(MainActivity.this, navigation_titles, navigation_icons, navigation_color);
        rank = (TextView) findViewById(R.id.rankTxt);
        cash = (TextView) findViewById(R.id.cashTxt);
        credit = (TextView) findViewById(R.id.creditTxt);
        setId(R.id.coordinatorLayout);
    }

    /**
     * The toggle links the drawer to the toolbar's navigation icon; opening and closing both hide
     * the soft keyboard so it does not stay over the drawer or the next screen.
     */
    private void setDrawerToggle() {
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar_title,
                R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View drawerView) {
                hideKeyboard();
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                hideKeyboard();
                super.onDrawerOpened(drawerView);
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                return super.onOptionsItemSelected(item);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The toolbar fades as the drawer opens, alpha being 1 minus the offset, e.g. 0.3
                // gives 0.7; from 0.6 on alpha is no longer updated, so it keeps the last value
                // set below 0.6.
                if (slideOffset < 0.6) {
                    toolbar_title.setAlpha(1 - slideOffset);
                }
            }
        };
    }

    /**
     * Positions 0 to 6 first queue a pop of every back-stack entry, so at most one screen sits
     * above the dashboard; 1 to 6 then add their fragment on top under one back-stack entry, which
     * is the one-entry case onBackPressed handles by restoring the dashboard title. Each takes its
     * toolbar colour and title from the same index of the resource arrays. Position 7 logs out,
     * and any other position changes nothing but still closes the drawer.
     */
    @Override
    public void onItemClick(View view, int position) {

        hideKeyboard();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (position) {
            case 0:
                clearBackStack();
                if (!dashboardFragment.isAdded()) {
                    // replace: the cleared screens may still be on their way out, and a dashboard
                    // an order opened takes this one's place
                    fragmentTransaction.replace(R.id.content_frame, dashboardFragment);
                    fragmentTransaction.commit();
                }
                toolbar_title.setBackgroundColor(getResources().getColor(navigation_color.getResourceId(position, 0)));
                title.setText(navigation_titles[position]);
                break;
            case 1:
                clearBackStack();
                // Positions 1 to 6 each set vst_come_form_nav to true before their screen is
                // opened.
                SharedPreferencesUtil.setBooleanPreferences(MainActivity.this, "vst_come_form_nav", true);
                toolbar_title.setBackgroundColor(getResources().getColor(navigation_color.getResourceId(position, 0)));
                fragmentTransaction.add(R.id.content_frame, new TradingRoomFragment());
                fragmentTransaction.addToBackStack(MainActivity.this.getClass().getName());
                fragmentTransaction.commit();
                title.setText(navigation_titles[position]);
                break;
            case 2:
                clearBackStack();
                SharedPreferencesUtil.setBooleanPreferences(MainActivity.this, "vst_come_form_nav", true);
                fragmentTransaction.add(R.id.content_frame, new CreditCardFragment());
                fragmentTransaction.addToBackStack(MainActivity.this.getClass().getName());
                toolbar_title.setBackgroundColor(getResources().getColor(navigation_color.getResourceId(position, 0)));
                fragmentTransaction.commit();
                title.setText(navigation_titles[position]);
                break;
            case 3:
                clearBackStack();
                SharedPreferencesUtil.setBooleanPreferences(MainActivity.this, "vst_come_form_nav", true);
                fragmentTransaction.add(R.id.content_frame, new RichListFragment());
                fragmentTransaction.addToBackStack(MainActivity.this.getClass().getName());
                toolbar_title.setBackgroundColor(getResources().getColor(navigation_color.getResourceId(position, 0)));
                fragmentTransaction.commit();
                title.setText(navigation_titles[position]);
                break;
            case 4:
                clearBackStack();
                SharedPreferencesUtil.setBooleanPreferences(MainActivity.this, "vst_come_form_nav", true);
                fragmentTransaction.add(R.id.content_frame, new HotStocksFragment());
                toolbar_title.setBackgroundColor(getResources().getColor(navigation_color.getResourceId(position, 0)));
                fragmentTransaction.addToBackStack(MainActivity.this.getClass().getName());
                fragmentTransaction.commit();
                title.setText(navigation_titles[position]);
                break;
            case 5:
                clearBackStack();
                SharedPreferencesUtil.setBooleanPreferences(MainActivity.this, "vst_come_form_nav", true);
                fragmentTransaction.addToBackStack(MainActivity.this.getClass().getName());
                // Only the history entry also resets vst_come_form_rich_list to false.
                SharedPreferencesUtil.setBooleanPreferences(MainActivity.this, "vst_come_form_rich_list", false);
                fragmentTransaction.add(R.id.content_frame, new HistoryFragment());
                toolbar_title.setBackgroundColor(getResources().getColor(navigation_color.getResourceId(position, 0)));
                fragmentTransaction.commit();
                title.setText(navigation_titles[position]);
                break;
            case 6:
                clearBackStack();
                SharedPreferencesUtil.setBooleanPreferences(MainActivity.this, "vst_come_form_nav", true);
                fragmentTransaction.add(R.id.content_frame, new ProfileFragment());
                fragmentTransaction.addToBackStack(MainActivity.this.getClass().getName());
                toolbar_title.setBackgroundColor(getResources().getColor(navigation_color.getResourceId(position, 0)));
                fragmentTransaction.commit();
                title.setText(navigation_titles[position]);
                break;
            case 7:
                // Stored data is wiped first, then the login screen starts and this activity
                // finishes so back cannot return to it.
                clearData();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));

                finish();
                break;
        }
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Clears the default shared preferences, then deletes every entry in the app's data directory,
     * found as the parent of the cache directory, except lib. vst_login is written as true only
     * after the wipe, so the wipe does not remove it; commit blocks until the clear is stored.
     */
    public void clearData() {

        SharedPreferences defSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        defSharedPrefs.edit().clear().commit();
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                }
            }
        }
        SharedPreferencesUtil.setBooleanPreferences(MainActivity.this, "vst_login", true);
    }


    /**
     * Deletes a file or a directory tree depth first, since a directory can only be deleted once
     * empty; it stops and returns false at the first child that fails, leaving the remaining
     * entries in place.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * popBackStack only queues a pop, so the count read in the loop does not shrink while it runs;
     * the loop queues exactly one pop per entry, e.g. two entries give two pops, and they run
     * before any transaction committed afterwards.
     */
    public void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }

    /**
     * With an empty back stack the dashboard is showing, so back asks for confirmation before
     * finishing. With one entry the pop returns to the dashboard, so its index 0 title and colour
     * are set first. With more entries the title comes from VstApplication.numOfFragment, which
     * must be a valid index into both arrays.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.exitMsg))
                    .setCancelText(getResources().getString(R.string.cancel))
                    .setConfirmText(getResources().getString(R.string.ok_msg))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            MainActivity.this.finish();
                        }
                    }).show();
        }
        else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            toolbar_title.setBackgroundColor(getResources().getColor(navigation_color.getResourceId(0, 0)));
            title.setText(navigation_titles[0]);
            super.onBackPressed();
        }
        else {
            toolbar_title.setBackgroundColor(getResources().getColor(navigation_color.getResourceId(VstApplication.numOfFragment, 0)));
            title.setText(navigation_titles[VstApplication.numOfFragment]);
            super.onBackPressed();
        }
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onUpdate(int rank_value, float credit_value, float cash_value) {
        rank.setText(String.valueOf(rank_value));
        credit.setText(String.valueOf(credit_value));
        cash.setText(String.valueOf((int)cash_value));
    }

    /**
     * Returns the same instance built in initializeViews whether or not it is currently attached;
     * the attached case is only logged.
     */
    public Fragment getDashBoardFragment() {
        if (dashboardFragment.isAdded()) {
            Log.i("is added dashboard", "true");
        }
        return dashboardFragment;
    }

    /**
     * The window token comes from the focused view, so with no focus there is nothing to hide and
     * it returns early.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    /**
     * Must run before purchaseLauncher: it stores the callback and starts the asynchronous helper
     * setup; on success it queries inventory so a purchase of product_id left unconsumed is
     * consumed first.
     */
    public void initializeInAppPurchase(final OnAppPurchase onAppPurchase) {
        this.onAppPurchase = onAppPurchase;
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(MainActivity.this, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                    onAppPurchase.onBillingError("In-app Billing setup failed:" + result);
                } else {
                    Log.d(TAG, "In-app Billing is set up OK");
                    mHelper.queryInventoryAsync(mGotInventoryListener);


                }
            }
        });

    }
    /**
     * Takes no Purchase, so it queries the inventory and mReceivedInventoryListener picks the
     * purchase for product_id from there.
     */
    public void consumeItem() {
        mHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    /**
     * flagEndAsync clears the helper's busy flag so a launch is not refused while an earlier async
     * call is still marked running. product_id is stored before launch so the listeners see it.
     * The payload is "inapp:" plus the SKU, e.g. "inapp:coins_100", and request code 10001 is what
     * the helper matches in onActivityResult. Any exception goes to the caller's error callback.
     */
    public void purchaseLauncher(String product_id) {
        try {
            if (mHelper != null) {
                mHelper.flagEndAsync();
                String purchasePayload = "inapp:" + product_id;
                this.product_id=product_id;
                mHelper.launchPurchaseFlow(this, product_id, 10001,
                        mPurchaseFinishedListener, purchasePayload);
            }

        } catch (Exception ex) {
            onAppPurchase.onBillingError(ex.getMessage());
            Log.i("PurchaseFlow", ex.getMessage());
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Disposes the billing connection; nulling mHelper makes later onActivityResult calls skip
        // the helper.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
    /**
     * The helper gets the result first and, for its purchase request, completes the flow by
     * calling mPurchaseFinishedListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        }
    }



}
