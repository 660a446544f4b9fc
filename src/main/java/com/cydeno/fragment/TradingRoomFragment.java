/*
 * Shows the stocks loaded from the server in a list and routes clicks on a row to a quote screen,
 * a suggestion screen or a watch-list toggle. onCreateView binds the views and then calls
 * getAllStocks. A successful load replaces the stock list and builds a new adapter around it.
 * Watch-list toggles set the stock's flag before the request is sent, and editChange puts it back
 * on failure or when there is no network. The refresh button runs the same load again, and each
 * server callback does nothing once the fragment is detached.
 */
package com.cydeno.fragment;

import android.os.Bundle;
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

import com.cydeno.adapter.TradingAdapter;
import com.cydeno.controllers.VstApplication;
import com.cydeno.interfaces.OnItemClickListener;
import com.cydeno.interfaces.OnResponseListener;
import com.cydeno.models.data.Response;
import com.cydeno.models.data.StockResponse;
import com.cydeno.util.AlertDialogUtility;
import com.cydeno.util.BaseFragment;
import com.cydeno.util.Constant;
import com.cydeno.util.SharedPreferencesUtil;
import com.cydeno.vst.R;

import java.util.ArrayList;

public class TradingRoomFragment extends BaseFragment implements OnItemClickListener, View.OnClickListener {

    private RecyclerView trading_recyclerView;
    private TradingAdapter tradingAdapter;
    /**
     * Reused for each navigation; a fresh Bundle is created before every put, so earlier extras
     * never carry over.
     */
    private Bundle bundle;
    /**
     * Replaced on each successful load, so click positions refer to the most recently loaded list.
     */
    private ArrayList<StockResponse> list;
    private ProgressBar progressBar;
    private RelativeLayout fragmentMessageLayout;
    private TextView fragmentMessage;
    private ImageView refreshBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.trading_room, container, false);

        initializeViews(v);
        // numOfFragment changes only when this preference is true; otherwise its current value is
        // kept.
        boolean isComeFromNav = SharedPreferencesUtil.getBooleanPreferences(getActivity(), "vst_come_form_nav");
        if (isComeFromNav)
            VstApplication.numOfFragment = 1;
        getAllStocks();
        tradingAdapter.setCustomOnItemClickListener(this);
        return v;
    }

    @Override
    public void onItemClick(View view, int position) {

        switch (view.getId()) {
            case R.id.trading_nameAndPrice_layout:
                // The shared model is marked "buy" before it is serialized, so the quote screen
                // gets that type and the change stays on the stock in the list.
                list.get(position).getStock().setType("buy");
                bundle = new Bundle();
                bundle.putSerializable("stock", list.get(position));
                navigateToFragment(bundle, new StockQuoteFragment(), getClass().getName());
                setToolbarColor(getResources().getColor(R.color.slightlyMagenta), getResources().getString(R.string.stockuote));
                break;
            case R.id.trading_star_addToWatchList:

                // The current flag decides the action: a watched stock sends REMOVE, an unwatched
                // one sends ADD.
                if (list.get(position).getStock().getWatch()) {
                    addRemoveWatchList(view, list.get(position).getStock().getStockId(), position, Constant.WatchList.REMOVE);
                } else {
                    addRemoveWatchList(view, list.get(position).getStock().getStockId(), position, Constant.WatchList.ADD);
                }
                break;
            case R.id.trading_suggest:
                bundle = new Bundle();
                bundle.putSerializable("stockName", list.get(position));
                navigateToFragment(bundle, new PopupWindowsFragment(), getClass().getName());
                break;
        }

    }

    /**
     * With network, the flag is flipped to the requested state before the call, and failure rolls
     * it back. For example, starring an unwatched stock uses ADD and sets the flag to true;
     * onFailure then calls editChange(ADD), which sets both the adapter row and the flag to false.
     * Without network no request is made, but editChange still runs.
     */
    private void addRemoveWatchList(final View view, int stockId, final int position, final Constant.WatchList type) {

        if (generalController.isNetworkAvailable()) {
            Log.i("watch", type.toString());
            String url;

            if (type.equals(Constant.WatchList.ADD)) {
                url = "http://203.0.113.10:8080/smartTradeWS/resources/VstService/addToWatchList";
                list.get(position).getStock().setWatch(true);
            } else {
                url = "http://203.0.113.10:8080/smartTradeWS/resources/VstService/removeFromWatchList";
                list.get(position).getStock().setWatch(false);
            }
            generalHandler.addRemoveFromWatchList(getActivity(), url, stockId, new OnResponseListener() {
                @Override
                public void onSuccess(Response response) {
                    // getActivity returns null once the fragment is detached, so the toast is
                    // skipped in that case.
                    if (!isAdded()) {
                        return;
                    }
                    if (type.equals(Constant.WatchList.ADD)) {
                        Toast.makeText(getActivity(), "added successfully to watch list ", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "removed successfully to watch list", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Response response) {
                    if (!isAdded()) {
                        return;
                    }
                    AlertDialogUtility.showErrorDialog(getActivity(), "Error", getString(R.string.try_again));
                    // The error dialog is shown first, then the row and the flag go back to their
                    // state before the toggle.
                    editChange(type, position);
                }
            });

        } else {
            editChange(type, position);
            showMsgNoInternetConnection();
        }
    }

    /**
     * Restores the state before the toggle: an ADD means the stock was unwatched, so it returns to
     * false; a REMOVE returns to true. The adapter row and the list model are both set so they
     * match.
     */
    private void editChange(Constant.WatchList type, int position) {
        if (type.equals(Constant.WatchList.ADD)) {
            tradingAdapter.updateWatchItem(position, false);
            list.get(position).getStock().setWatch(false);
        } else {
            tradingAdapter.updateWatchItem(position, true);
            list.get(position).getStock().setWatch(true);
        }
    }

    /**
     * Loads all stocks for the current user from the server
     */
    private void getAllStocks() {
        // The offline branch sends no request and shows the no-internet message with the refresh
        // button right away.
        if (generalController.isNetworkAvailable()) {

            refreshBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // userId comes from the base class and is inserted unencoded through %s.
            String url = String.format("http://203.0.113.10:8080/smartTradeWS/resources/VstService/getAllStocks?userId=%s", userId);
            Log.i("getAllStock", url);
            serverManager.getAllStocks(url, new OnResponseListener() {
                @Override
                public void onSuccess(Response response) {
                    if (isAdded()) {
                        // The whole list is replaced by the server's array rather than merged with
                        // it.
                        list = response.getArrayList();
                        setAdapter();
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(Response response) {
                    if (isAdded()) {
                        // On status "0008" only a dialog is shown; the refresh button stays hidden
                        // because it was hidden before the request.
                        if (response.getStatus().equals("0008")) {
                            AlertDialogUtility.showErrorDialog(getActivity(), "Empty", getString(R.string.empty_list));
                        } else {
                            fragmentMessageLayout.setVisibility(View.VISIBLE);
                            fragmentMessage.setText(getString(R.string.try_again));
                            refreshBtn.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });

        } else {
            if (isAdded()) {
                fragmentMessageLayout.setVisibility(View.VISIBLE);
                fragmentMessage.setText(getString(R.string.no_internet));
                refreshBtn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Adapting the recycler view
     */
    private void setAdapter() {
        tradingAdapter = new TradingAdapter(getActivity(), list, this);
        trading_recyclerView.setAdapter(tradingAdapter);
    }

    private void initializeViews(View v) {
        trading_recyclerView = (RecyclerView) v.findViewById(R.id.tradingRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        trading_recyclerView.setLayoutManager(linearLayoutManager);
        list = new ArrayList<>();
        tradingAdapter = new TradingAdapter(getActivity(), list, this);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar_trading);
        fragmentMessageLayout = (RelativeLayout) v.findViewById(R.id.fragment_message_layout);
        fragmentMessage = (TextView) fragmentMessageLayout.findViewById(R.id.fragment_message);
        refreshBtn = (ImageView) fragmentMessageLayout.findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen view on every resume, not only the first.
        VstApplication.getInstance().trackScreenView("Trading Room Fragment");
    }

    /**
     * Only the refresh button registers this listener, so any click here reloads. The message
     * layout is hidden first, and getAllStocks shows it again if there is still no network.
     */
    @Override
    public void onClick(View v) {
        Log.i("printViewClick", v.getId() + "");
        progressBar.setVisibility(View.VISIBLE);
        if (fragmentMessageLayout.getVisibility() == View.VISIBLE)
            fragmentMessageLayout.setVisibility(View.GONE);
        getAllStocks();

    }


}
