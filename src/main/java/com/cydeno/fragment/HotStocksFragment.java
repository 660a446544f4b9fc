/*
 * Shows either the market's hot stocks or the user's watch list in one RecyclerView, switched by a
 * two-segment radio group. onCheckedChanged starts the request for the chosen segment, and the
 * refresh button reruns the request for whichever segment is checked at that moment. Each reply is
 * applied only if its own segment is still checked, so the list on screen follows the current
 * choice. A tap reads its position from hotStockList or watchList by the same check, marks that
 * stock as a buy and opens StockQuoteFragment.
 */
package com.cydeno.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeno.adapter.HotStockAdapter;
import com.cydeno.controllers.VstApplication;
import com.cydeno.interfaces.OnResponseListener;
import com.cydeno.interfaces.RecyclerItemTouchListener;
import com.cydeno.models.data.Response;
import com.cydeno.models.data.StockResponse;
import com.cydeno.util.BaseFragment;
import com.cydeno.util.SharedPreferencesUtil;
import com.cydeno.vst.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

public class HotStocksFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener
{

    /**
     * Its checked state alone decides which list is current: the reply callbacks, the tap handler
     * and refresh all read it.
     */
    private RadioButton hotRadioButton;
    private RecyclerView recyclerView;
    private TextView noItem, fragmentMessage;
    /**
     * Each list is replaced by its own successful reply; a tap position indexes whichever list
     * matches the checked segment.
     */
    private ArrayList<StockResponse> hotStockList, watchList;
    private HotStockAdapter stockAdapter;
    private ProgressBar progressBar;
    private RelativeLayout fragmentMessageLayout;
    private ImageView refreshBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.hot_stock, container, false);
        initializeViews(v);
        // Writes 4 to the shared static fragment counter also set by the other screens.
        VstApplication.numOfFragment =4;
        // onCheckedChanged never reads its group argument, so null is accepted; this starts the
        // hot-list request.
        onCheckedChanged(null, R.id.hotStockSegmented);
        hotRadioButton.setChecked(true);
        handleRecyclerViewClicks();

        return v;
    }

    private void handleRecyclerViewClicks()
    {
        // Taps are caught by a touch listener on the RecyclerView rather than by HotStockAdapter,
        // which is built without a listener.
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(),
                new RecyclerItemTouchListener.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(View view, int position)
                    {
                        Bundle bundle = new Bundle();

                        // Picks the list by the same check the reply callbacks use, so the
                        // position indexes the list shown.
                        if (hotRadioButton.isChecked())
                        {
                            // Marks the listed StockResponse's stock as "buy", in contrast to
                            // "sell" from DashboardFragment; the object put in the bundle carries
                            // it.
                            hotStockList.get(position).getStock().setType("buy");
                            bundle.putSerializable("stock", hotStockList.get(position));
                        } else
                        {
                            watchList.get(position).getStock().setType("buy");
                            bundle.putSerializable("stock", watchList.get(position));
                        }
                        // Qualified with HotStocksFragment.this because a bare getClass() here
                        // would return the anonymous listener class, and its name would go to
                        // navigateToFragment instead of this fragment's.
                        navigateToFragment(bundle, new StockQuoteFragment(), HotStocksFragment.this.getClass().getName());
                        setToolbarColor(getResources().getColor(R.color.slightlyMagenta),
                                getActivity().getResources().getString(R.string.stockuote));
                    }
                }));

    }

    private void getHotStockList()
    {
        if(generalController.isNetworkAvailable())
        {
            refreshBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Both ids go into the query with %s; marketId 3 and userId 7 give
            // marketId=3&userId=7.
            int marketId = SharedPreferencesUtil.getIntPreferences(getActivity(), "vst_market_id");
            String url = String.format("http://203.0.113.10:8080/smartTradeWS/resources/VstService/" +
                    "getStockHotList?marketId=%s&userId=%s", marketId, userId);

            serverManager.getStockHotList(url, new OnResponseListener()
            {
                @Override
                public void onSuccess(Response response)
                {
                    // a late reply does not take the place of the watch list chosen meanwhile
                    if (isAdded() && hotRadioButton.isChecked())
                    {
                        // Unchecked cast of the reply's list to StockResponse items; a new adapter
                        // is then built from it.
                        hotStockList = (ArrayList<StockResponse>) response.getArrayList();
                        setAdapter(hotStockList);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(Response response)
                {
                    if (isAdded() && hotRadioButton.isChecked())
                    {
                        // Status "0008" puts the empty-list text in noItem with no refresh button.
                        // Any other status shows the retry message with refresh.
                        if (response.getStatus().equals("0008"))
                        {
                            noItem.setVisibility(View.VISIBLE);
                            noItem.setText(getString(R.string.empty_list));
                        } else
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
            // The offline message appears whichever segment is checked, since no request is made
            // to check against.
            if(isAdded())
            {
                fragmentMessageLayout.setVisibility(View.VISIBLE);
                fragmentMessage.setText(getString(R.string.no_internet));
                refreshBtn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setAdapter(ArrayList<StockResponse> stockList)
    {
        // Each reply gets a new adapter over the given list, so switching segments swaps the
        // adapter rather than its data.
        stockAdapter = new HotStockAdapter(getActivity(), stockList);
        recyclerView.setAdapter(stockAdapter);
    }

    private void initializeViews(View view)
    {
        // The message block is bound first; together with the lines below, it is assigned before
        // the hot-list request started at the end of this method.
        fragmentMessageLayout = (RelativeLayout) view.findViewById(R.id.fragment_message_layout);
        fragmentMessage = (TextView)  fragmentMessageLayout.findViewById(R.id.fragment_message);
        refreshBtn = (ImageView)  fragmentMessageLayout.findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.hotStocksRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        hotStockList = new ArrayList<>();
        watchList = new ArrayList<>();
        SegmentedGroup segmented = (SegmentedGroup) view.findViewById(R.id.segmented);
        // Colors the segmented control strong red and very light gray.
        segmented.setTintColor(getResources().getColor(R.color.brightStrongRed),
                getResources().getColor(R.color.veryLightGray));
        segmented.setOnCheckedChangeListener(this);
        hotRadioButton = (RadioButton) view.findViewById(R.id.hotStockSegmented);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_hotStocks);
        noItem = (TextView) view.findViewById(R.id.textNoItem);
        // Must stay last here, because getHotStockList reads refreshBtn, progressBar and
        // generalController, and the hot branch then clears noItem; all must already be set or
        // this would hit null.
        onCheckedChanged(null, R.id.hotStockSegmented);
        hotRadioButton.setChecked(true);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        switch (checkedId)
        {
            case R.id.hotStockSegmented:
                getHotStockList();
                // Runs right after the request is started, before any reply, so it only clears an
                // empty-list text left from earlier.
                noItem.setVisibility(View.GONE);
                break;
            case R.id.watchListSegmented:
                getWatchList();
                break;
        }
    }

    private void getWatchList()
    {
        if(generalController.isNetworkAvailable())
        {

            refreshBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            String url = String.format("http://203.0.113.10:8080/smartTradeWS/resources/VstService/" +
                    "getUserWatchList?userId=%s", userId);

            serverManager.getUserWatchList(url, new OnResponseListener()
            {
                @Override
                public void onSuccess(Response response)
                {
                    // a late reply does not take the place of the hot list chosen meanwhile
                    if(isAdded() && !hotRadioButton.isChecked())
                    {
                        watchList = (ArrayList<StockResponse>) response.getArrayList();
                        setAdapter(watchList);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(Response response)
                {
                    // Returns before touching the adapter when the hot segment was chosen while
                    // this request ran, so the hot list stays on screen.
                    if (hotRadioButton.isChecked())
                    {
                        return;
                    }
                    // Shows the current watchList, the previous reply's list or the empty list
                    // from initializeViews, so hot stocks are not left under the watch-list
                    // message.
                    stockAdapter = new HotStockAdapter(getActivity(), watchList);
                    recyclerView.setAdapter(stockAdapter);

                    if(isAdded())
                    {
                        // Status "0008" puts the empty watch-list text in noItem with no refresh
                        // button. Any other status shows the retry message with refresh.
                        if (response.getStatus().equals("0008"))
                        {
                            progressBar.setVisibility(View.INVISIBLE);
                            noItem.setVisibility(View.VISIBLE);
                            noItem.setText(getString(R.string.empty_listWatchList));
                        }else
                        {
                            fragmentMessageLayout.setVisibility(View.VISIBLE);
                            fragmentMessage.setText(getString(R.string.try_again));
                            refreshBtn.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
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

    @Override
    public void onResume()
    {
        super.onResume();
        VstApplication.getInstance().trackScreenView("HotStock Fragment");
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
                // Retries the request for the segment checked now, which may differ from the one
                // that failed.
                if(hotRadioButton.isChecked())
                {
                    getHotStockList();
                }else
                {
                    getWatchList();
                }
                break;
        }
    }
}
