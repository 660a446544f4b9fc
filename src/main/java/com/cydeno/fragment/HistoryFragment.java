/*
 * Shows a user's trade history in a list, with a banner ad and a refresh button for failed loads.
 * Whose history is fetched depends on a stored flag: when it is set, the id comes from the
 * fragment arguments; otherwise it is the stored user id. getUserHistory calls ServerManager, and
 * its callback fills the list on success or shows an empty, retry or no-internet message on
 * failure. Refresh reruns the request and the ad load together.
 */
package com.cydeno.fragment;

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

import com.cydeno.adapter.HistoryAdapter;
import com.cydeno.controllers.VstApplication;
import com.cydeno.interfaces.OnResponseListener;
import com.cydeno.models.data.History;
import com.cydeno.models.data.Response;
import com.cydeno.models.data.UserHistory;
import com.cydeno.util.BaseFragment;
import com.cydeno.util.SharedPreferencesUtil;
import com.cydeno.vst.MainActivity;
import com.cydeno.vst.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class HistoryFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Set only in checkToGetUserHistory. On the flag path with no arguments it keeps its current
     * value, 0 on a new instance, and that value is still sent in the request.
     */
    private int userId;
    private HistoryAdapter historyAdapter;
    private RecyclerView recyclerViewHistory;
    private ArrayList<History> listHistory;
    private ProgressBar progressBar;
    private TextView noItem, fragmentMessage;
    private ImageView refreshBtn;
    private RelativeLayout fragmentMessageLayout;
    private AdView adView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View v = inflater.inflate(R.layout.history, container, false);
        // Must come before checkToGetUserHistory, whose request path reads refreshBtn, progressBar
        // and the message views assigned here.
        initializeViews(v);
        checkToGetUserHistory();
        adMob();

        return v;
    }
    private void adMob()
    {
        // new Handler() binds to the calling thread's Looper. From onCreateView and onClick that
        // is the main thread, so the Runnable runs on a later pass of its message loop, after the
        // current call has returned.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Loads MainActivity's shared request into this screen's banner, then calls
                // MainActivity.loadAd as well.
                AdRequest adRequest = MainActivity.getAdRequest();
                adView.loadAd(adRequest);
                MainActivity.loadAd();
            }
        });
    }

    private void checkToGetUserHistory()
    {
        // When the stored flag is true, the user comes from the "id" argument. Otherwise it is the
        // stored "vst_user_id", and only that path writes 5 to the shared fragment counter.
        if(SharedPreferencesUtil.getBooleanPreferences(getActivity(), "vst_come_form_rich_list"))
        {
            Bundle bundle = getArguments();
            if(bundle != null)
            {
                userId = bundle.getInt("id");
            }
        }else
        {
            userId = SharedPreferencesUtil.getIntPreferences(getActivity(), "vst_user_id");
            VstApplication.numOfFragment = 5;
        }
        // Called on both paths, so a request is made even when the flag path found no arguments.
        getUserHistory();
    }

    private void getUserHistory()
    {
        if(generalController.isNetworkAvailable())
        {
            refreshBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            String url = String.format("http://203.0.113.10:8080/smartTradeWS/resources/VstService/" +
                    "getUserHistory?userId=%s", userId);
            // Logs the full request URL at info level on every load and every refresh.
            Log.i("getHistoryList", url);

            serverManager.getUserHistory(url, new OnResponseListener()
            {
                @Override
                public void onSuccess(Response response)
                {
                    if(isAdded())
                    {
                        // Unchecked cast of the reply's data object; the history list inside it
                        // replaces listHistory, and a new adapter is built from it.
                        UserHistory userHistory = (UserHistory) response.getDataObj();
                        listHistory = userHistory.getHistoryList();
                        setAdapter();
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(Response response)
                {
                    if(isAdded())
                    {
                        // Status "0008" puts the empty-history text in noItem with no refresh
                        // button. Any other status shows the retry message with refresh.
                        if (response.getStatus().equals("0008"))
                        {
                            noItem.setVisibility(View.VISIBLE);
                            noItem.setText(getString(R.string.empty_listHistory));
                        }else
                        {
                            fragmentMessageLayout.setVisibility(View.VISIBLE);
                            fragmentMessage.setText(getString(R.string.try_again));
                            refreshBtn.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }else
        {
            if(isAdded())
            {
                fragmentMessageLayout.setVisibility(View.VISIBLE);
                fragmentMessage.setText(getString(R.string.no_internet));
                refreshBtn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setAdapter()
    {
        // Built without a click listener, so history rows only display data.
        historyAdapter = new HistoryAdapter(getActivity(), listHistory);
        recyclerViewHistory.setAdapter(historyAdapter);
    }

    private void initializeViews(View view)
    {
        recyclerViewHistory = (RecyclerView) view.findViewById(R.id.historyRecyclerView);
        LinearLayoutManager linearLayoutManagerHistory = new LinearLayoutManager(getActivity());
        recyclerViewHistory.setLayoutManager(linearLayoutManagerHistory);
        listHistory = new ArrayList<>();
        adView = (AdView) view.findViewById(R.id.history_adView);
        historyAdapter = new HistoryAdapter(getActivity(), listHistory);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_history);
        noItem = (TextView) view.findViewById(R.id.textNoItem);
        fragmentMessageLayout = (RelativeLayout) view.findViewById(R.id.fragment_message_layout);
        fragmentMessage = (TextView) fragmentMessageLayout.findViewById(R.id.fragment_message);
        refreshBtn = (ImageView) fragmentMessageLayout.findViewById(R.id.refresh_btn);
        // Restyles the shared message block for this screen: a dark loading icon and a
        // transparent-black text color.
        refreshBtn.setImageResource(R.drawable.loading_black);
        fragmentMessage.setTextColor(getActivity().getResources().getColor(R.color.mdtp_transparent_black));
        refreshBtn.setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        VstApplication.getInstance().trackScreenView("HistoryFragment");
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.refresh_btn:
                // The spinner appears at once and an error message is hidden before the retry.
                progressBar.setVisibility(View.VISIBLE);
                if(fragmentMessageLayout.getVisibility() == View.VISIBLE)
                {
                    fragmentMessageLayout.setVisibility(View.GONE);
                }
                getUserHistory();
                // A retry also reloads the banner ad, posted through a new Handler as in
                // onCreateView.
                adMob();
                break;
        }
    }
}
