/*
 * Shows the user's ways of earning or buying credit in a list, and sends each chosen option to the
 * server that records the credit. The list comes from getCreditList, and a tap goes through
 * onItemClick to one of three places: straight to applyCreditTransaction, to a store purchase
 * through MainActivity, or to checkTransaction. When checkTransaction is approved,
 * startTransaction grants the credit, opens a share dialog, plays a rewarded AdColony video or
 * moves to the trading room. Sharing, a finished video and a purchase each end in a server call
 * whose reply is written to shared preferences and passed to the host activity through
 * OnUpdateRankCredit. positionBuyClick links a purchase tap to the later onProductPurchased call,
 * and facebookRequestCode decides whether activity results reach the Facebook callback manager.
 */
package com.cydeno.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydeno.adapter.CreditAdapter;
import com.cydeno.controllers.ServerManager;
import com.cydeno.controllers.VstApplication;
import com.cydeno.interfaces.OnAppPurchase;
import com.cydeno.interfaces.OnItemClickListener;
import com.cydeno.interfaces.OnResponseListener;
import com.cydeno.interfaces.OnUpdateRankCredit;
import com.cydeno.models.data.Response;
import com.cydeno.models.data.Transaction;
import com.cydeno.models.data.UserResponse;
import com.cydeno.util.AlertDialogUtility;
import com.cydeno.util.BaseFragment;
import com.cydeno.util.GeneralController;
import com.cydeno.util.SharedPreferencesUtil;
import com.cydeno.vending.billing.IabHelper;
import com.cydeno.vending.billing.IabResult;
import com.cydeno.vending.billing.Inventory;
import com.cydeno.vending.billing.Purchase;
import com.cydeno.vst.MainActivity;
import com.cydeno.vst.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host activity must implement OnUpdateRankCredit, which onAttach casts to, and must be a
 * MainActivity for the purchase and ad calls. The fragment itself receives list taps, the refresh
 * button click, AdColony ad events and purchase results.
 */
public class CreditCardFragment extends BaseFragment implements OnItemClickListener, View.OnClickListener, AdColonyAdListener, OnAppPurchase {
    /**
     * Static, so every instance shares it. While it is zero, onActivityResult forwards nothing;
     * the Facebook button in share sets it to a non-zero code.
     */
    private static int facebookRequestCode = 0;
    /**
     * Passed with ZONE_ID and the store option string to AdColony.configure in handleRewardedAds.
     */
    private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    /**
     * Rewarded video created after the AdColony listeners are registered; startTransaction shows
     * it for credit type 4 only when isReady reports true.
     */
    AdColonyV4VCAd adColonyV4VCAd;
    // AdColony keeps its listeners for the whole app: those of this view are removed with it
    private AdColonyAdAvailabilityListener adAvailabilityListener;
    private AdColonyV4VCListener v4vcListener;
    /*..............Billing...............*/
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            if (result.isFailure()) {
            }
        }
    };
    /**
     * Logs whether consuming a purchased item succeeded or failed; it changes no state.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase,
                                      IabResult result) {
            if (result.isSuccess()) {
                Log.i("OnConsumeFinished", "success");
            } else {
                Log.i("OnConsumeFinished", "error");
            }
        }
    };
    /*..............Billing...............*/
    private RecyclerView recyclerViewCredit;
    private CreditAdapter creditAdapter;
    /**
     * Rows in the order the server sent them; onItemClick and updateUserCredit index it by adapter
     * position, and applyCreditTransaction edits row 0.
     */
    private ArrayList<Transaction> list;
    private ProgressBar progressBar;
    private ServerManager serverManager;
    private GeneralController generalController;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private AdView adView;
    private RelativeLayout fragmentMessageLayout;
    private TextView fragmentMessage;
    private ImageView refreshBtn;
    /**
     * Set in onAttach from the host activity; it is told the new rank, credit and cash after each
     * credit change.
     */
    protected OnUpdateRankCredit onUpdateRankCredit;
    /**
     * Row of the last store purchase tap, read later by updateUserCredit to find how much credit
     * was bought.
     */
    private int positionBuyClick;

    public CreditCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The callback manager and ShareDialog below need the SDK initialised; onAttach
        // initialises it too.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
        View v = inflater.inflate(R.layout.credit_card, container, false);

        // Built on the fragment, so the share result comes back through this fragment's
        // onActivityResult.
        shareDialog = new ShareDialog(this);

        initializeViews(v);
        VstApplication.numOfFragment = 2;
        // The request runs asynchronously; until it answers, the recycler view has no adapter and
        // only the progress bar shows.
        getCreditList();
        adMob();
        creditAdapter.setCustomOnItemClickListener(this);
        handleRewardedAds();
        // The cast fails when the host is not a MainActivity; the exception is only logged and the
        // screen still opens.
        try{
            ((MainActivity) getActivity()).initializeInAppPurchase(this);
        }catch (Exception e){
            Log.i("initializeInAppPurchase",e.getMessage());
        }


        return v;
    }

    /*................update credit..................*/
    private void updateUserCredit() {
        // Runs after a store purchase: it sends the bought row's credit value for the stored user
        // id and, on success, saves and forwards the new profile figures.
        if (generalController.isNetworkAvailable()) {
            String url = "http://203.0.113.10:8080/smartTradeWS/resources/VstService/updateUserCredit";

            //request params
            Map<String, String> requestParams = new HashMap<String, String>();
            // Example: a purchase from row 5 sends list.get(5).getCreditValue() as
            // additionalCreditAmount, so positionBuyClick must already point at that row.
            requestParams.put("additionalCreditAmount", String.valueOf(list.get(positionBuyClick).getCreditValue()));
            requestParams.put("userId", SharedPreferencesUtil.getIntPreferences(getActivity(), "vst_user_id") + "");
            Log.i("updateUserCredit",String.valueOf(list.get(positionBuyClick).getCreditValue()));
            Log.i("updateUserCredit",String.valueOf(list.get(positionBuyClick).getCreditPrice()));
            serverManager.updateUserCredit(url, requestParams, new OnResponseListener() {
                @Override
                public void onSuccess(Response response) {
                    // the credit is bought even when the screen was left: only its figures are kept then
                    if (isAdded())
                        AlertDialogUtility.showSuccessDialog(getActivity(), "Thank you!",
                                getString(R.string.success));
                    Log.i("onSuccess","onSuccess");

                    // The reply's data object is cast to UserResponse; its profile supplies the
                    // rank, credit and cash kept in preferences below.
                    UserResponse userResponse = (UserResponse) response.getDataObj();
                    SharedPreferencesUtil.setIntPreferences(context, "vst_user_rank"
                            , userResponse.getUserProfile().getUserRank());
                    SharedPreferencesUtil.setFloatPreferences(context, "vst_credit_balance"
                            , userResponse.getUserProfile().getUserCredit());

                    SharedPreferencesUtil.setFloatPreferences(context, "vst_user_cash",
                            userResponse.getUserProfile().getCashAmount());

                    onUpdateRankCredit.onUpdate(userResponse.getUserProfile().getUserRank(),
                            userResponse.getUserProfile().getUserCredit(), userResponse.getUserProfile().getCashAmount());
                }

                @Override
                public void onFailure(Response response) {
                    if (!isAdded()) {
                        return;
                    }
                    // Status 0005 gets the exceeded-credit message; any other failure asks the
                    // user to try again.
                    if (response.getStatus().equals("0005")) {
                        AlertDialogUtility.showWarningDialog(getActivity(), "Sorry!",
                                getString(R.string.exceeded_credit));
                    } else {

                        AlertDialogUtility.showWarningDialog(getActivity(), "Error",
                                getString(R.string.try_again));
                    }
                }
            });
        } else {
            // show warning dialog when no internet connection exist
            AlertDialogUtility.showWarningDialog(getActivity(), "Connection Error",
                    getString(R.string.no_internet));

        }
    }
    /*................update credit..................*/

    /*...................AdMob..................................*/
    private void adMob() {
        /*..........AdMob.........*/
        Handler handler = new Handler();
        // Posting defers the ad load to a later pass of the main thread's message loop, after the
        // current call has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // MainActivity supplies the shared request, and MainActivity.loadAd is called on
                // every banner load, including each refresh.
                AdRequest adRequest = MainActivity.getAdRequest();
                adView.loadAd(adRequest);
                MainActivity.loadAd();
            }
        });
        /*...........AdMob.........*/
    }
    /*...................AdMob..................................*/

    /*....................Handle Rewarded Ads................*/
    private void handleRewardedAds() {
        AdColony.configure(getActivity(), "version:1.0,store:google", APP_ID, ZONE_ID);//application id     Zone ID
        // The availability listener reacts to nothing; it is only registered here and removed in
        // onDestroyView.
        AdColony.addAdAvailabilityListener(adAvailabilityListener = new AdColonyAdAvailabilityListener() {
            @Override
            public void onAdColonyAdAvailabilityChange(boolean b, String s) {

            }
        });
        // A successful reward grants credit type 4, the type whose tap plays this video in
        // startTransaction; an unsuccessful reward grants nothing.
        AdColony.addV4VCListener(v4vcListener = new AdColonyV4VCListener() {
            @Override
            public void onAdColonyV4VCReward(AdColonyV4VCReward adColonyV4VCReward) {
                if (adColonyV4VCReward.success()) {
                    applyCreditTransaction(4);
                }
            }
        });
        adColonyV4VCAd = new AdColonyV4VCAd();
    }
    /*....................Handle Rewarded Ads................*/

    /*..............Get Credit List.............*/
    private void getCreditList() {
        // check internet connection status
        if (generalController.isNetworkAvailable()) {

            // Hides the refresh button while the request runs; the failure paths show it again.
            refreshBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            String url = String.format("http://203.0.113.10:8080/smartTradeWS/resources/VstService/getUserCreditList?userId=%s", SharedPreferencesUtil.getIntPreferences(getActivity(), "vst_user_id"));
            serverManager.getCreditList(url, new OnResponseListener() {
                @Override
                public void onSuccess(Response response) {
                    if (isAdded()) {
                        // The server's list replaces the empty one and a new adapter is built
                        // around it, so row positions now follow the server's order.
                        list = response.getArrayList();
                        creditAdapter = new CreditAdapter(getActivity(), list, CreditCardFragment.this);
                        recyclerViewCredit.setAdapter(creditAdapter);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(Response response) {
                    progressBar.setVisibility(View.INVISIBLE);
                    if (isAdded()) {
                        // Status 0008 gets the empty-list dialog without the refresh button. Every
                        // other failure shows the message layout and the refresh button, so the
                        // user can retry through onClick.
                        if (response.getStatus().equals("0008")) {
                            AlertDialogUtility.showWarningDialog(getActivity(), "Empty",
                                    getString(R.string.empty_list));
                        } else {
                            fragmentMessageLayout.setVisibility(View.VISIBLE);
                            fragmentMessage.setText(getString(R.string.try_again));
                            refreshBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } else {
            // Offline, it shows the no-internet message and the refresh button without contacting
            // the server.
            if (isAdded()) {
                progressBar.setVisibility(View.INVISIBLE);
                fragmentMessageLayout.setVisibility(View.VISIBLE);
                fragmentMessage.setText(getString(R.string.no_internet));
                refreshBtn.setVisibility(View.VISIBLE);
            }
        }
    }
    /*..............Get Credit List.............*/

    /*.................Initialize Views................*/
    private void initializeViews(View v) {
        generalController = new GeneralController(getActivity());
        recyclerViewCredit = (RecyclerView) v.findViewById(R.id.creditRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewCredit.setLayoutManager(linearLayoutManager);
        adView = (AdView) v.findViewById(R.id.creditCard_adView);
        list = new ArrayList<>();
        // Adapter over the still-empty list; getCreditList replaces it when the request succeeds.
        creditAdapter = new CreditAdapter(getActivity(), list, this);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar_creditCard);
        serverManager = ServerManager.getInstance(getActivity());
        fragmentMessageLayout = (RelativeLayout) v.findViewById(R.id.fragment_message_layout);
        fragmentMessage = (TextView) fragmentMessageLayout.findViewById(R.id.fragment_message);
        refreshBtn = (ImageView) fragmentMessageLayout.findViewById(R.id.refresh_btn);
        // Clicks on the refresh button go to onClick, which reloads the list and the banner.
        refreshBtn.setOnClickListener(this);
    }
    /*.................Initialize Views................*/

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen view to the app's tracker each time the fragment resumes, and resumes
        // AdColony to match the pause in onPause.
        VstApplication.getInstance().trackScreenView("Credit Card Fragment");
        AdColony.resume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses AdColony while the fragment is out of the foreground; onResume undoes it.
        AdColony.pause();
    }


    //handle recycler view item click
    @Override
    public void onItemClick(View view, int position) {
        // The choice is made by row position, not by credit type: row 0 is granted without a
        // server check, rows 4 to 7 start a store purchase, and every other row is checked with
        // the server first.
        switch (position) {
            case 0:
                applyCreditTransaction(list.get(position).getCreditTypeId());
                break;
            // Example: tapping row 4 stores 4 in positionBuyClick and launches its store product.
            // The credit is added only when onProductPurchased later calls updateUserCredit.
            case 4:
                positionBuyClick = position;
                ((MainActivity) context).purchaseLauncher("com.cydeno.product.0.99");
                break;
            case 5:
                positionBuyClick = position;
                ((MainActivity) context).purchaseLauncher("com.cydeno.product.1.99");
                break;
            case 6:
                positionBuyClick = position;
                ((MainActivity) context).purchaseLauncher("com.cydeno.product.2.99");
                break;
            case 7:
                positionBuyClick = position;
                ((MainActivity) context).purchaseLauncher("com.cydeno.product.5.99");
                break;
            // Rows 1 to 3 and any row from 8 on go through checkTransaction with the row's credit
            // type id.
            default:
                checkTransaction(list.get(position).getCreditTypeId());
                break;
        }

    }

    /*.............Facebook.............*/
    private void share(final int creditTypeId) {
        // Opens a dialog to choose Facebook or Twitter. Each path ends in applyCreditTransaction
        // for the given type; the Facebook path does so only after the share callback reports
        // success.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.share_dailog);
        dialog.setTitle("Share Via...");

        ImageView facebookImageView = (ImageView) dialog.findViewById(R.id.facebookImageView);
        ImageView twitterImageView = (ImageView) dialog.findViewById(R.id.twitterImageView);

        TextView txtFB = (TextView) dialog.findViewById(R.id.shareFB);
        txtFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A non-zero code lets onActivityResult pass the share dialog's result on to the
                // callback manager.
                facebookRequestCode = 21376;
                // When the share dialog cannot show link content, nothing opens and no credit is
                // given.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.cydeno.vst")).build();
                    shareDialog.show(content);
                }

            }
        });
        TextView txtTwitter = (TextView) dialog.findViewById(R.id.shareTwitter);
        txtTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("click","");
                dialog.dismiss();
                // Builds a tweet intent URL from fixed text and the store link.
                String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                        "Smart Trade Application : ", "https://play.google.com/apps/testing/com.cydeno.vst");
                Uri uri = Uri.parse(tweetUrl);
                // Create and start the intent
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(intent, 0);

                // Prefer the Twitter app when it is installed
                for (ResolveInfo info : matches) {
                    // Any matching Twitter package makes the intent explicit, and the last match
                    // wins; with no match, the system picks the handler for the URL.
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                        intent.setPackage(info.activityInfo.packageName);
                    }

                }

                getActivity().startActivity(intent);

                Log.i("creditTypeId share", String.valueOf(creditTypeId));
                // Credit is requested right after the tweet screen is launched; nothing here waits
                // for a tweet to be posted.
                applyCreditTransaction(creditTypeId);

            }
        });
        dialog.show();

        // The callback is registered on each call to share, after the dialog is shown; a
        // successful Facebook share requests the same credit type.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                applyCreditTransaction(creditTypeId);
            }

            @Override
            public void onCancel() {
                Log.i("onCancel", "");
            }

            @Override
            public void onError(FacebookException error) {
                Log.i("onError", error.toString());
            }
        });


    }
    /*.............Facebook.............*/

    /*..............CheckTransaction.................*/
    private void checkTransaction(final int creditTypeId) {
        if (generalController.isNetworkAvailable()) {
            // userId and the credit type go into the query string; the server's approval leads to
            // startTransaction.
            String url = String.format("http://203.0.113.10:8080/smartTradeWS/resources/VstService/checkTransaction?userId=%s&creditType=%s",
                    userId, creditTypeId);
            serverManager.checkTransaction(url, new OnResponseListener() {
                @Override
                public void onSuccess(Response response) {
                    if (!isAdded()) {
                        return;
                    }

                    // Only success continues to the credit action for this type.
                    startTransaction(creditTypeId);

                }

                @Override
                public void onFailure(Response response) {
                    if (!isAdded()) {
                        return;
                    }
                    if (response.getStatus().equals("0005")) {
                        AlertDialogUtility.showWarningDialog(getActivity(), "Sorry",
                                getString(R.string.exceeded_credit));
                    } else {
                        AlertDialogUtility.showWarningDialog(getActivity(), "Error",
                                getString(R.string.try_again));
                    }
                }
            });
        } else {

            AlertDialogUtility.showWarningDialog(getActivity(), "Connection Error",
                    getString(R.string.no_internet));

        }
    }
    /*..............CheckTransaction.................*/

    private void startTransaction(int creditTypeId) {
        // Credit types other than 1, 3, 4 and 5 do nothing.
        switch (creditTypeId) {
            case 1:
                applyCreditTransaction(creditTypeId);
                break;
            case 3:
                share(creditTypeId);
                break;
            case 4:
                // For type 4, the credit comes later from the V4VC reward listener in
                // handleRewardedAds, not from here.
                if (adColonyV4VCAd.isReady()) {
                    adColonyV4VCAd.show();
                } else {
                    showToast("The video Ad is not ready ,please try later");
                    Log.i("AdColony", "Not ready");
                }
                break;
            case 5:
                // The toolbar takes the second navigation title and the strong green colour before
                // navigateToFragment opens the trading room.
                String[] navigation_titles = getResources().getStringArray(R.array.nav_title);
                setToolbarColor(getResources().getColor(R.color.strongGreen), navigation_titles[1]);
                navigateToFragment(null, new TradingRoomFragment(), getClass().getName());
                // Stores a true flag under vst_come_form_credit_card after the navigation call; no
                // credit is applied for type 5 here.
                SharedPreferencesUtil.setBooleanPreferences(getActivity(), "vst_come_form_credit_card", true);
                break;
        }
    }

    private void showToast(String s) {
        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Grants one credit of the given type on the server. On success it stores the new rank, credit
     * balance and cash, forwards them to the host activity and refreshes row 0's free count.
     */
    private void applyCreditTransaction(final int creditTypeId) {
        if (generalController.isNetworkAvailable()) {
            String url = "http://203.0.113.10:8080/smartTradeWS/resources/VstService/applyCreditTransaction";

            // setup request params to execute api
            Map<String, String> requestParams = new HashMap<String, String>();
            // Both values are sent as strings, with the user id read from preferences.
            requestParams.put("creditType", creditTypeId + "");
            requestParams.put("userId", SharedPreferencesUtil.getIntPreferences(getActivity(), "vst_user_id") + "");

            serverManager.applyCreditTransaction(url, requestParams, new OnResponseListener() {
                @Override
                public void onSuccess(Response response) {
                    // the credit is earned even when the screen was left: only its figures are kept then
                    if (isAdded())
                        AlertDialogUtility.showSuccessDialog(getActivity(), "Thank you!",
                                getString(R.string.getting_credit));
                    UserResponse userResponse = (UserResponse) response.getDataObj();
                    SharedPreferencesUtil.setIntPreferences(context, "vst_user_rank"
                            , userResponse.getUserProfile().getUserRank());
                    SharedPreferencesUtil.setFloatPreferences(context, "vst_credit_balance"
                            , userResponse.getUserProfile().getUserCredit());

                    SharedPreferencesUtil.setFloatPreferences(context, "vst_user_cash",
                            userResponse.getUserProfile().getCashAmount());

                    onUpdateRankCredit.onUpdate(userResponse.getUserProfile().getUserRank(),
                            userResponse.getUserProfile().getUserCredit(), userResponse.getUserProfile().getCashAmount());

                    // Row 0 holds the free-count figure; it is updated in place and only that row
                    // is redrawn.
                    list.get(0).setCountFree(userResponse.getUserProfile().getCountFree());
                    creditAdapter.notifyItemChanged(0);
                }

                @Override
                public void onFailure(Response response) {
                    if (!isAdded()) {
                        return;
                    }
                    // Statuses 0005 and 0013 map to the exceeded-credit and no-free-credit
                    // messages; other statuses get the try-again message.
                    if (response.getStatus().equals("0005")) {
                        AlertDialogUtility.showWarningDialog(getActivity(), "Sorry",
                                getString(R.string.exceeded_credit));
                    } else if (response.getStatus().equals("0013")) {
                        AlertDialogUtility.showWarningDialog(getActivity(), "Sorry",
                                getString(R.string.no_free_credit));
                    } else {
                        AlertDialogUtility.showWarningDialog(getActivity(), "Error",
                                getString(R.string.try_again));
                    }
                }
            });
        } else {
            // show warning dialog when no internet connection exist
            AlertDialogUtility.showWarningDialog(getActivity(), "Connection Error",
                    getString(R.string.no_internet));

        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        FacebookSdk.sdkInitialize(activity);
        // Throws ClassCastException when the host activity does not implement OnUpdateRankCredit,
        // so the fragment can only attach to such an activity.
        onUpdateRankCredit = (OnUpdateRankCredit) activity;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results reach the callback manager only when the activity returned OK and a Facebook
        // share has been started; other results, including non-OK ones, are dropped here.
        if (resultCode == Activity.RESULT_OK && facebookRequestCode != 0) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal here pairs with the registration in handleRewardedAds, which onCreateView calls,
        // so each view registers its listeners once.
        AdColony.removeAdAvailabilityListener(adAvailabilityListener);
        AdColony.removeV4VCListener(v4vcListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //handle on click action
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_btn:
                progressBar.setVisibility(View.VISIBLE);
                // Hides the error message before the reload; getCreditList shows it again if the
                // retry fails.
                if (fragmentMessageLayout.getVisibility() == View.VISIBLE)
                    fragmentMessageLayout.setVisibility(View.GONE);
                getCreditList();
                adMob();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd adColonyAd) {
        Log.i("AdColony", "onAdColonyAdAttemptFinished");
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd adColonyAd) {
        Log.i("AdColony", "onAdColonyAdStarted");
    }

    @Override
    public void onProductPurchased(String productId) {
        // Any productId leads to the same update; the amount comes from positionBuyClick, set by
        // the preceding tap, not from productId.
        updateUserCredit();
    }

    @Override
    public void onBillingError(String msg) {
        // A billing error only shows its message; no credit state changes.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
