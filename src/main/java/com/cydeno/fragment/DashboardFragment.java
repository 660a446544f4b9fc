/*
 * Shows the user's stocks in a list and lets the user open a stock's quote screen or move to the
 * trading room. onCreateView binds the views, writes 0 to the shared fragment counter, starts the
 * stock request and registers the stored user name for push notifications. getUserStock asks
 * ServerManager for the stocks. Its callback either rebuilds the adapter from the reply or shows
 * an empty, retry or no-internet state. The refresh button reruns that request, and a tap passes
 * the chosen StockResponse, marked as a sale, to StockQuoteFragment.
 */
package com.cydeno.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeno.adapter.DashboardAdapter;
import com.cydeno.controllers.ServerManager;
import com.cydeno.controllers.VstApplication;
import com.cydeno.interfaces.OnItemClickListener;
import com.cydeno.interfaces.OnResponseListener;
import com.cydeno.models.data.Response;
import com.cydeno.models.data.StockResponse;
import com.cydeno.util.BaseFragment;
import com.cydeno.util.GeneralController;
import com.cydeno.util.SharedPreferencesUtil;
import com.cydeno.vst.PushNotificationActivity;
import com.cydeno.vst.R;

import java.util.ArrayList;

public class DashboardFragment extends BaseFragment implements OnItemClickListener, View.OnClickListener
{
    private RecyclerView recyclerViewDashboard;
    private RelativeLayout emptyListLayout, fragmentMessageLayout;
    private ImageButton goToTradeRoom;
    /**
     * Created empty in initializeViews so onCreateView can set its click listener. setAdapter
     * replaces it with a new adapter for every successful reply.
     */
    private DashboardAdapter dashboardAdapter;
    /**
     * Replaced, not filled, by each successful reply, so the positions onItemClick receives index
     * the same list the current adapter was built from.
     */
    private ArrayList<StockResponse> listDashboard;
    private GeneralController generalController;
    private ProgressBar progressBar;
    private TextView fragmentMessage;
    private ImageView refreshBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.dashboard, container, false);
        // Must run first: it creates generalController, the adapter and the views that the next
        // lines and getUserStock dereference, and any of them would be null if this ran later.
        initializeViews(v);
        // Each screen writes its own value to this shared static counter: 0 here, 4 in
        // HotStocksFragment, and 5 on HistoryFragment's own-history path.
        VstApplication.numOfFragment = 0;
        dashboardAdapter.setCustomOnItemClickListener(this);
        // Returns at once; the list and the loading state are updated later from the ServerManager
        // callback.
        getUserStock();
        goToTradeRoom.setOnClickListener(this);
        //Register the user by name for push notifications
        String name = SharedPreferencesUtil.getStringPreferences(getActivity(), "vst_user_name");
        PushNotificationActivity.registerUser(name);

        return v;
    }

    private void getUserStock()
    {
        // When offline, no request is made; the no-internet message and the refresh button are
        // shown instead.
        if(generalController.isNetworkAvailable())
        {
            // Refresh stays hidden while a request runs and comes back only on a failure or when
            // offline.
            refreshBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // userId is put into the query string with %s, so a user id such as 42 ends the URL
            // with userId=42.
            String url = String.format("http://203.0.113.10:8080/smartTradeWS/resources/VstService/" +
                    "getUserStocks?userId=%s", userId);

            ServerManager serverManager = ServerManager.getInstance(getActivity());
            serverManager.getUserStocks(url, new OnResponseListener()
            {
                @Override
                public void onSuccess(Response response)
                {
                    // The reply can arrive after the fragment is detached, and getString and the
                    // views must not be used then, so the whole callback is skipped.
                    if(isAdded())
                    {
                        // Unchecked cast: the reply's list is taken as StockResponse items.
                        listDashboard = (ArrayList<StockResponse>) response.getArrayList();
                        setAdapter();
                        progressBar.setVisibility(View.INVISIBLE);
                        // Also hides an empty layout left over from an earlier "0008" reply.
                        emptyListLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Response response)
                {
                    if (isAdded())
                    {
                        // Status "0008" shows the empty-list layout without a refresh button. Any
                        // other status shows the retry text and the refresh button.
                        if (response.getStatus().equals("0008"))
                        {
                            emptyListLayout.setVisibility(View.VISIBLE);
                        } else
                        {
                            fragmentMessageLayout.setVisibility(View.VISIBLE);
                            fragmentMessage.setText(getString(R.string.try_again));
                            refreshBtn.setVisibility(View.VISIBLE);
                        }
                        // Hidden on both failure branches, so the spinner never outlives a reply
                        // while the fragment is attached.
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else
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
        // A fresh adapter per reply instead of updating the old one; this fragment is passed again
        // so taps still reach onItemClick.
        dashboardAdapter = new DashboardAdapter(getActivity(), listDashboard, this);
        recyclerViewDashboard.setAdapter(dashboardAdapter);
    }

    private void initializeViews(View view)
    {
        generalController = new GeneralController(getActivity());
        recyclerViewDashboard = (RecyclerView) view.findViewById(R.id.dashboardRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewDashboard.setLayoutManager(linearLayoutManager);
        listDashboard = new ArrayList<>();
        dashboardAdapter = new DashboardAdapter(getActivity(), listDashboard, this);
        goToTradeRoom = (ImageButton) view.findViewById(R.id.goToTradeRoom);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_dashboard);
        emptyListLayout = (RelativeLayout) view.findViewById(R.id.dashboar_emptyList);
        fragmentMessageLayout = (RelativeLayout) view.findViewById(R.id.fragment_message_layout);
        // Text and refresh icon are looked up inside the message layout, not the whole view, so
        // they are the ones in that block.
        fragmentMessage = (TextView)  fragmentMessageLayout.findViewById(R.id.fragment_message);
        refreshBtn = (ImageView)  fragmentMessageLayout.findViewById(R.id.refresh_btn);
        // Refresh and goToTradeRoom both route to onClick, which tells them apart by view id.
        refreshBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.goToTradeRoom:
                String[] navigation_titles = getResources().getStringArray(R.array.nav_title);
                // The toolbar turns green with the second navigation title (index 1) before
                // TradingRoomFragment is shown; this fragment's class name goes along to
                // navigateToFragment.
                setToolbarColor(getResources().getColor(R.color.strongGreen), navigation_titles[1]);
                navigateToFragment(null, new TradingRoomFragment(),getClass().getName());
                break;
            case R.id.refresh_btn:
                // The spinner appears at once and any error message is hidden before the retry.
                // getUserStock then hides refresh if online, or shows the message again if still
                // offline.
                progressBar.setVisibility(View.VISIBLE);
                if(fragmentMessageLayout.getVisibility() == View.VISIBLE)
                {
                    fragmentMessageLayout.setVisibility(View.GONE);
                }
                getUserStock();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position)
    {
        // The type is set on the stock inside the listed StockResponse itself, so the object put
        // in the bundle carries "sell". HotStocksFragment marks its stocks "buy" the same way.
        listDashboard.get(position).getStock().setType("sell");
        Bundle bundle = new Bundle();
        bundle.putSerializable("stock", listDashboard.get(position));
        navigateToFragment(bundle, new StockQuoteFragment(),getClass().getName());
        setToolbarColor(getResources().getColor(R.color.slightlyMagenta), getResources().getString(R.string.stockuote));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reports this screen's name to the application's screen tracking each time the fragment
        // resumes.
        VstApplication.getInstance().trackScreenView("DashboardFragment");
    }
}
