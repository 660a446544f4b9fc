/*
 * Shows a list of members to whom the stock from the "stockName" argument can be suggested, and
 * sends them a push notification. onCreateView builds the views and reads the argument, getMembers
 * fetches the members, and setAdapter fills the RecyclerView with them. The adapter hands the
 * chosen strings back through onPassList, which stores them in listUserSuggest and enables or
 * disables send. Send either runs credit transaction type 5 and notifies on success, when the
 * "vst_come_form_credit_card" preference is set, or notifies at once. A successful transaction
 * writes the new rank, credit and cash to preferences and passes them to the host activity through
 * OnUpdateRankCredit.
 */
package com.cydeno.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeno.adapter.PopupWindowAdapter;
import com.cydeno.controllers.VstApplication;
import com.cydeno.interfaces.OnPassList;
import com.cydeno.interfaces.OnResponseListener;
import com.cydeno.interfaces.OnUpdateRankCredit;
import com.cydeno.models.data.Response;
import com.cydeno.models.data.Stock;
import com.cydeno.models.data.StockResponse;
import com.cydeno.models.data.UserResponse;
import com.cydeno.util.AlertDialogUtility;
import com.cydeno.util.BaseFragment;
import com.cydeno.util.SharedPreferencesUtil;
import com.cydeno.vst.PushNotificationActivity;
import com.cydeno.vst.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click listener for refresh, send and cancel, and as the OnPassList callback that
 * receives selections from PopupWindowAdapter.
 */
public class PopupWindowsFragment extends BaseFragment implements View.OnClickListener , OnPassList {

    /**
     * Created in initializeViews and given the inflated layout as its content in onCreateView.
     */
    private PopupWindow popupWindow;
    private List<UserResponse> list;
    private RecyclerView recyclerView;
    private PopupWindowAdapter popupWindowAdapter;
    private Button send;
    private ProgressBar progressBar;
    /**
     * Replaced as a whole by onPassList each time the adapter reports a selection, and read by
     * sendNotification as the recipient list.
     */
    private List<String> listUserSuggest;
    Stock stock = null;
    private TextView popup_nameStockSuggest;
    StockResponse stockResponse;
    private TextView noItem;
    private ImageView refreshBtn;
    private RelativeLayout fragmentMessageLayout;
    private TextView fragmentMessage;
    String successMsg;
    /**
     * Assigned in onAttach by casting the activity, so a host activity that does not implement
     * OnUpdateRankCredit fails there with a ClassCastException.
     */
    protected OnUpdateRankCredit onUpdateRankCredit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.popup_list , container , false);
        // Must run before the bundle is read, because popup_nameStockSuggest and the other views
        // are only looked up in initializeViews.
        initializeViews(v);
        Bundle bundle = getArguments();
        if (bundle != null) {
            stockResponse = (StockResponse) bundle.getSerializable("stockName");
            popup_nameStockSuggest.setText("Suggest " + stockResponse.getStock().getStockSymbol() + " stock to");
        }
        // Built once here and shown by both send paths, whether credit is charged or not.
        successMsg = getString(R.string.success_shared) + " " + stockResponse.getStock().getStockSymbol();
        progressBar.setVisibility(View.VISIBLE);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(v);
        popupWindowAdapter.passList(this);
        // The progress bar shown just above stays visible until a getMembers callback, or the
        // offline branch, hides it.
        getMembers();

        return v;
    }

    private void getMembers(){
        if (generalController.isNetworkAvailable()) {
            // Both callbacks check isAdded because the reply can arrive after the fragment has
            // left the screen, when getString and the views are no longer usable.
            serverManager.getMembers("http://203.0.113.10:8080/smartTradeWS/resources/VstService/getMembers",
                    new OnResponseListener() {
                @Override
                public void onSuccess(Response response) {
                    if(isAdded()) {
                        list = response.getArrayList();
                        setAdapter();
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
                @Override
                public void onFailure(Response response) {
                    if(isAdded()) {
                        // Status "0008" shows the no_user text; any other failure shows try_again
                        // with the refresh button, whose click calls getMembers again.
                        if(response.getStatus().equals("0008")) {
                            noItem.setVisibility(View.VISIBLE);
                            noItem.setText(getString(R.string.no_user));
                        }else {
                            fragmentMessageLayout.setVisibility(View.VISIBLE);
                            fragmentMessage.setText(getString(R.string.try_again));
                            refreshBtn.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }else if(isAdded()) {
            fragmentMessageLayout.setVisibility(View.VISIBLE);
            fragmentMessage.setText(getString(R.string.no_internet));
            refreshBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null username on the first entry is taken to mean that there are no members to show.
     */
    private void setAdapter() {
        if (list.get(0).getUser().getUsername() == null) {
            noItem.setVisibility(View.VISIBLE);
            noItem.setText(getString(R.string.no_user));
        } else {
            noItem.setVisibility(View.GONE);
            for (int i = 0; i < list.size(); i++) {
                // Drops entries whose user id equals the int stored under "vst_user_id", so that
                // user is not offered as a recipient.
                if (list.get(i).getUser().getUserId() == SharedPreferencesUtil.getIntPreferences(context, "vst_user_id")) {
                    list.remove(i);
                }
            }
                // Replaces the empty adapter made in initializeViews with one that holds the
                // fetched list, still passing this fragment as listener.
                popupWindowAdapter = new PopupWindowAdapter(getActivity(), list, this);
                recyclerView.setAdapter(popupWindowAdapter);
        }
    }

    private void initializeViews(View view) {
        popupWindow = new PopupWindow();
        list = new ArrayList<>();
        popupWindowAdapter = new PopupWindowAdapter(getActivity(), list , this);
        recyclerView = (RecyclerView) view.findViewById(R.id.popUpList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        Button cancel = (Button) view.findViewById(R.id.popup_cancelBtn);
        cancel.setOnClickListener(this);
        send = (Button) view.findViewById(R.id.popup_sendBtn);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_popUpWindows);
        listUserSuggest = new ArrayList<>();
        send.setOnClickListener(this);
        noItem = (TextView) view.findViewById(R.id.textNoItem);
        popup_nameStockSuggest = (TextView) view.findViewById(R.id.popup_nameStockSuggest);
        fragmentMessageLayout = (RelativeLayout) view.findViewById(R.id.fragment_message_layout);
        // The message text and the refresh button are looked up inside fragmentMessageLayout, not
        // the whole view.
        fragmentMessage = (TextView) fragmentMessageLayout.findViewById(R.id.fragment_message);
        refreshBtn = (ImageView) fragmentMessageLayout.findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Refresh shows the progress bar, hides any message and fetches again. Send goes through
        // the network check, and cancel pops this fragment off the back stack.
        switch (v.getId()) {
            case R.id.refresh_btn :
                progressBar.setVisibility(View.VISIBLE);
                if(fragmentMessageLayout.getVisibility() == View.VISIBLE)
                    fragmentMessageLayout.setVisibility(View.GONE);
                getMembers();
                break;
            case R.id.popup_sendBtn:
                checkInternet();
                break;
            case R.id.popup_cancelBtn:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    private void checkInternet() {
        if(generalController.isNetworkAvailable())
            handleRequest();
        else
            showMsgNoInternetConnection();
    }

    /**
     * In the direct path the notification is sent, the success dialog is shown and the fragment is
     * popped immediately, without waiting for any reply.
     */
    private void handleRequest() {
        if(SharedPreferencesUtil.getBooleanPreferences(getActivity() , "vst_come_form_credit_card")) {
            progressBar.setVisibility(View.VISIBLE);
            applyCreditTransaction(5);
        }else {
            sendNotification();
            AlertDialogUtility.showSuccessDialog(getActivity() , "Thank you!" , successMsg);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void sendNotification() {
        // Joins the stock name and price with a trailing "$"; for example, name "Acme" and price
        // 12.5 give "Check out Acme: price 12.5$".
        String message = "Check out " + stockResponse.getStock().getStockName() + ": price " + stockResponse.getStockPrice().getPrice() + "$";
        Log.i("message" , message);
        PushNotificationActivity.sendNotification(listUserSuggest, message);
    }

    private void applyCreditTransaction(int creditTypeId) {
        // The network is checked again here even though checkInternet already did, and an offline
        // device gets the no-internet message.
        if(generalController.isNetworkAvailable()){
            generalHandler.applyCreditTransaction(getActivity(),  creditTypeId , new OnResponseListener() {
                @Override
                public void onSuccess(Response response) {
                    sendNotification();
                    // the credit is earned even when the screen was left: only its figures are kept then
                    if (isAdded())
                        AlertDialogUtility.showSuccessDialog(getActivity() , "Thank you!" , successMsg);
                    // The reply's data object is cast to UserResponse and supplies the new rank,
                    // credit and cash.
                    UserResponse user = (UserResponse) response.getDataObj();
                    editUserCredit(context ,  user);
                    // Clearing the flag makes the next send take the direct path without another
                    // credit transaction.
                    SharedPreferencesUtil.setBooleanPreferences(context , "vst_come_form_credit_card" , false);
                    progressBar.setVisibility(View.GONE);
                    // Tells the host activity the updated rank, credit and cash taken from the
                    // same profile just saved to preferences.
                    onUpdateRankCredit.onUpdate(user.getUserProfile().getUserRank() , user.getUserProfile().getUserCredit() , user.getUserProfile().getCashAmount());
                    if (isAdded())
                        getActivity().getSupportFragmentManager().popBackStack();
                }
                @Override
                public void onFailure(Response response) {
                    // The progress bar is hidden before the isAdded check, so it is cleared even
                    // when no dialog can be shown.
                    progressBar.setVisibility(View.GONE);
                    if (!isAdded())
                        return;
                    // Status "0005" shows the exceeded_credit warning; every other failure status
                    // shows the generic try_again warning.
                    if(response.getStatus().equals("0005"))
                        AlertDialogUtility.showWarningDialog(getActivity() , "Sorry" , getString(R.string.exceeded_credit));
                    else
                        AlertDialogUtility.showWarningDialog(getActivity() , "Error" , getString(R.string.try_again));
                }
            });
        }else
            showMsgNoInternetConnection();

    }

    /**
     * Stores rank as an int and credit and cash as floats, under the keys that ProfileFragment
     * later reads to fill its fields.
     */
    private void editUserCredit(Context context, UserResponse user) {
        SharedPreferencesUtil.setIntPreferences(context , "vst_user_rank" , user.getUserProfile().getUserRank());
        SharedPreferencesUtil.setFloatPreferences(context , "vst_credit_balance" , user.getUserProfile().getUserCredit());
        SharedPreferencesUtil.setFloatPreferences(context, "vst_user_cash", user.getUserProfile().getCashAmount());
    }

    @Override
    public void onResume() {
        super.onResume();
        VstApplication.getInstance().trackScreenView("Suggest stock to friend");
    }

    @Override
    public void onPassList(List<String> list) {
        listUserSuggest = list;
        if(listUserSuggest.size() == 0)
            send.setEnabled(false);
        else
            send.setEnabled(true);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onUpdateRankCredit = (OnUpdateRankCredit) activity;
    }
}
