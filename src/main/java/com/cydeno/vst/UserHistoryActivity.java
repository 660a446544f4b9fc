/*
 * Shows a user's trade history and profile figures. The launching intent supplies the user id and
 * display name. getUserHistory checks connectivity and builds a request URL with the id. It hands
 * the request to ServerManager, whose callback fills the list and the four profile fields, or
 * shows an empty-list text or a retry panel. The panel's refresh button reruns the same request.
 * checkToGetUserHistory must run before setToolBar, because the toolbar title is built from the
 * name it reads. The ad load is posted to the main thread's queue.
 */
package com.cydeno.vst;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeno.adapter.HistoryAdapter;
import com.cydeno.controllers.ServerManager;
import com.cydeno.controllers.VstApplication;
import com.cydeno.interfaces.OnResponseListener;
import com.cydeno.models.data.History;
import com.cydeno.models.data.Response;
import com.cydeno.models.data.UserHistory;
import com.cydeno.models.data.UserProfile;
import com.cydeno.util.BaseActivity;
import com.cydeno.util.GeneralController;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class UserHistoryActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerViewHistory;
    private HistoryAdapter historyAdapter;
    private ArrayList<History> listHistory;
    /**
     * Holds 0 if the intent has no "id" extra, and that value is still sent in the request.
     */
    private int userId;
    private String name;
    private AdView adView;
    private ProgressBar progressBar;
    private TextView noItem, cashTxt, shareValueStr, balanceTxt, wealthTxt, fragmentMessage;
    private RelativeLayout fragmentMessageLayout;
    private ImageView refreshBtn;
    private UserProfile userProfile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_history);

        initializeViews();
        checkToGetUserHistory();
        setToolBar();
        adMob();

    }

    private void setToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        TextView toolbar_titleTxt= (TextView) toolbar.findViewById(R.id.toolbar_titleTxt);
        // Builds the title from the intent's name, e.g. a name of "Sam" gives "Sam History".
        toolbar_titleTxt.setText(name+" History");
        toolbar.setBackgroundColor(getResources().getColor(R.color.brightPink));
    }

    private void adMob() {
        // A Handler created on the main thread posts this work to run after the current message,
        // so onCreate finishes before the ad request is made.
        Handler handler=new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                AdRequest adRequest = MainActivity.getAdRequest();
                adView.loadAd(adRequest);
                MainActivity.loadAd();
            }
        });

    }

    private void checkToGetUserHistory() {
        Intent intent = getIntent();
        if (intent != null) {
            // getIntExtra falls back to 0 when the key is absent.
            userId = intent.getIntExtra("id", 0);
            name = intent.getStringExtra("name");
            Log.i("name",name);
        }
        getUserHistory();
    }

    private void getUserHistory() {
        GeneralController generalController = new GeneralController(this);
        if (generalController.isNetworkAvailable()) {
            // While a request is pending, the retry button is hidden and the spinner is shown.
            refreshBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // The int id is formatted as decimal text, so id 42 ends the URL with "userId=42".
            String url=String.format("http://203.0.113.10:8080/smartTradeWS/resources/VstService/getUserHistory?userId=%s",
                    userId);
            Log.i("getHistoryList", url);
            ServerManager serverManager = ServerManager.getInstance(this);
            serverManager.getUserHistory(url, new OnResponseListener() {
                @Override
                public void onSuccess(Response response) {
                    // This cast relies on the response data for this request being a UserHistory.
                    UserHistory userHistory = (UserHistory) response.getDataObj();
                    // The field now points to the received list, not the empty one given to the
                    // adapter in initializeViews, so setAdapter must build a new adapter for rows
                    // to show.
                    listHistory = userHistory.getHistoryList();
                    userProfile=userHistory.getUserProfile();
                    setAdapter();
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(Response response) {
                    // "0008": the user has no history entries
                    if (response.getStatus().equals("0008")) {
                        noItem.setVisibility(View.VISIBLE);
                        noItem.setText(getString(R.string.empty_listHistory));
                    } else {
                        fragmentMessageLayout.setVisibility(View.VISIBLE);
                        fragmentMessage.setText(getString(R.string.try_again));
                        refreshBtn.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            // Offline, no request is sent and the retry panel is shown at once.
            fragmentMessageLayout.setVisibility(View.VISIBLE);
            fragmentMessage.setText(getString(R.string.no_internet));
            refreshBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * The adapter is set before the profile fields are filled, and both use data from the same
     * response.
     */
    private void setAdapter() {
        historyAdapter = new HistoryAdapter(this, listHistory);
        recyclerViewHistory.setAdapter(historyAdapter);
        setUserInfo();
    }

    private void setUserInfo() {
        // The numbers are concatenated onto "" so the String overload of setText is used; an int
        // argument would be read as a resource id.
        cashTxt.setText(""+userProfile.getCashAmount());
        shareValueStr.setText(userProfile.getShareValue());
        balanceTxt.setText(""+userProfile.getUserCredit());
        wealthTxt.setText(""+userProfile.getTotalWealth());
    }

    private void initializeViews() {
        recyclerViewHistory = (RecyclerView) findViewById(R.id.historyRecyclerView);
        LinearLayoutManager linearLayoutManagerHistory = new LinearLayoutManager(this);
        recyclerViewHistory.setLayoutManager(linearLayoutManagerHistory);
        listHistory = new ArrayList<>();
        adView = (AdView) findViewById(R.id.history_adView);
        // This adapter is never attached; the one that is shown is created in setAdapter.
        historyAdapter = new HistoryAdapter(this, listHistory);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_history);
        noItem = (TextView) findViewById(R.id.textNoItem);

        cashTxt = (TextView) findViewById(R.id.profile_cashTxt);
        shareValueStr = (TextView) findViewById(R.id.profile_shareValueStr);
        balanceTxt = (TextView) findViewById(R.id.profile_balanceTxt);
        wealthTxt = (TextView) findViewById(R.id.profile_wealthTxt);

        fragmentMessageLayout = (RelativeLayout) findViewById(R.id.fragment_message_layout);
        // The message text and refresh button are looked up inside the included message layout,
        // not the whole screen.
        fragmentMessage = (TextView) fragmentMessageLayout.findViewById(R.id.fragment_message);
        refreshBtn = (ImageView) fragmentMessageLayout.findViewById(R.id.refresh_btn);
        refreshBtn.setImageResource(R.drawable.loading_black);
        fragmentMessage.setTextColor(getResources().getColor(R.color.mdtp_transparent_black));
        refreshBtn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VstApplication.getInstance().trackScreenView("HistoryFragment");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refresh_btn:
                // The spinner shows at once; getUserHistory then hides the refresh button, or
                // shows the panel again if the device is still offline.
                progressBar.setVisibility(View.VISIBLE);
                if (fragmentMessageLayout.getVisibility() == View.VISIBLE) {
                    fragmentMessageLayout.setVisibility(View.GONE);
                }
                getUserHistory();
                break;
        }

    }


}
