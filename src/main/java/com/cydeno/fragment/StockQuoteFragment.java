/*
 * Lets the user buy or sell one stock, which is passed in the arguments under "stock". setViews
 * fills the screen from that stock and picks buy or sell mode. In sell mode a seek bar capped at
 * the held quantity and a quantity text field each update the other, and both recompute the order
 * value as price times quantity, rounded to two places. The order button validates the quantity
 * and sends a request with flag 1 for buy or 2 for sell. A success saves the returned rank, credit
 * and cash and reports them to the host activity through OnUpdateRankCredit. It then plays a
 * dollar particle effect and updates the held quantity; a success dialog leads back to the
 * dashboard.
 */
package com.cydeno.fragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cydeno.controllers.VstApplication;
import com.cydeno.interfaces.OnResponseListener;
import com.cydeno.interfaces.OnUpdateRankCredit;
import com.cydeno.models.data.Response;
import com.cydeno.models.data.StockResponse;
import com.cydeno.models.data.UserResponse;
import com.cydeno.util.AlertDialogUtility;
import com.cydeno.util.BaseFragment;
import com.cydeno.util.SharedPreferencesUtil;
import com.cydeno.vst.R;
import com.plattysoft.leonids.ParticleSystem;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class StockQuoteFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,SeekBar.OnSeekBarChangeListener,View.OnClickListener{

    private TextView stockName,stockPrice,stockSymbol,updatePrice,market,quantity,saleORpurchaseValue;
    private TextView sellORbuyQuantity;
    private EditText saleORpurchaseValueTxt,sellORbuyQuantityTxt;
    private SeekBar seekBar;
    private SegmentedGroup segmented;
    private Button order;
    private StockResponse item;
    /**
     * Quantity of this stock the user holds. It starts from the argument and is adjusted after
     * each successful order; in sell mode it is the seek bar's maximum and the sell limit.
     */
    private int quantityValue;
    private int stockId;
    private RadioButton buyRadioButton,sellRadioButton;
    private RelativeLayout priceLayout;
    /**
     * True in buy mode, false in sell mode. It picks the request flag, the success text and
     * whether updateQuantity adds or subtracts.
     */
    private boolean buy = true;
    private ProgressBar progressBar_stockQuote;
    /**
     * Set in onAttach from the host activity. It is called on every successful order, even when
     * the fragment is no longer added.
     */
    protected OnUpdateRankCredit onUpdateRankCredit;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate( R.layout.stock_quote, container, false);

        initializeViews(view);
        setViews();

        // Keeps the seek bar and the order value in step with typed quantities.
        sellORbuyQuantityTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count) {
                // Clearing the field resets the bar to 0 and writes "0" back into both fields, so
                // the order value never stays blank.
                if (sellORbuyQuantityTxt.getText().toString().equals("")){//empty
                    seekBar.setProgress(0);
                    saleORpurchaseValueTxt.setText("0");
                    sellORbuyQuantityTxt.setText("0");
                }else {
                    // A parse failure, for example a number too large for int, is swallowed here,
                    // and the seek bar keeps its previous position.
                    try{
                        seekBar.setProgress( Integer.parseInt(sellORbuyQuantityTxt.getText().toString()));
                    }catch(Exception e){
                        e.getMessage();
                    }

                    // Value is price times typed quantity, rounded to two decimals. For example,
                    // price 2.5 and quantity 3 give 7.5, shown as "7.50".
                    double x = item.getStockPrice().getPrice()*Integer.parseInt( sellORbuyQuantityTxt.getText().toString());
                    saleORpurchaseValueTxt.setText(String.valueOf(round( x , 2)));
                }
                // Setting text programmatically can move the cursor, so it is put back at the end
                // of the field for further typing.
                sellORbuyQuantityTxt.setSelection(sellORbuyQuantityTxt.getText().length());
            }

            @Override
            public void afterTextChanged( Editable s) {
            }
        });
        // This replaces the click listener that initializeViews set on the same button. Order
        // clicks therefore reach onQuoteOrder, and the fragment's own onClick only sees cancel.
        order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                onQuoteOrder();
            }
        });

        return view;
    }

    /**
     * Must run after initializeViews, since it writes into the views found there. It reads the
     * StockResponse from the "stock" argument and uses its stock, price and market parts.
     */
    private void setViews() {

        Bundle bundle = getArguments();
        if ( bundle != null ) {
            item = ( StockResponse ) bundle.getSerializable("stock");
        }
        assert item != null;

        stockId = item.getStock().getStockId();

        stockName.setText(item.getStock().getStockName());
        stockPrice.setText(item.getStockPrice().getPrice()+"$");
        stockSymbol.setText( item.getStock().getStockSymbol()+")");
        updatePrice.setText(item.getStockPrice().getLastUpdate()+")");
        market.setText(( item.getMarket().getMarketName()));
        quantity.setText(item.getStock().getQuantity()+"");

        quantityValue =  item.getStock().getQuantity();


        // Only the exact type "sell" opens in sell mode, with the bar's maximum set to the held
        // quantity. Any other type opens in buy mode with the bar hidden.
        if (item.getStock().getType().equals( "sell")){
            onCheckedChanged(segmented, R.id.quoate_sellSegmented);
            sellRadioButton.setChecked(true);
            seekBar.setMax(item.getStock().getQuantity());
        }else {
            onCheckedChanged(segmented, R.id.quoate_buySegmented);
            buyRadioButton.setChecked(true);
            seekBar.setVisibility(View.INVISIBLE);
        }

        saleORpurchaseValueTxt.setText("0");
    }

    private void initializeViews( View view) {

        progressBar_stockQuote = ( ProgressBar ) view.findViewById(R.id.progressBar_stockQuote);
        stockName = ( TextView ) view.findViewById(R.id.qoute_nameTxt);
        stockPrice = ( TextView ) view.findViewById(R.id.quote_priceTxt);
        stockSymbol = ( TextView ) view.findViewById(R.id.qoute_symbolTxt);
        updatePrice = ( TextView ) view.findViewById(R.id.quote_lastUpdateTxt);
        market = ( TextView ) view.findViewById(R.id.quote_marketTxt);
        quantity = ( TextView ) view.findViewById(R.id.quote_quantityTxt);
        saleORpurchaseValue = ( TextView ) view.findViewById(R.id.quote_saleORpurchaseValue);
        sellORbuyQuantity = ( TextView ) view.findViewById(R.id.quote_sellORbuyQuantity);
        saleORpurchaseValueTxt = ( EditText ) view.findViewById(R.id.quote_saleORpurchaseValueTxt);
        sellORbuyQuantityTxt = ( EditText ) view.findViewById(R.id.quote_sellORbuyQuantityTxt);
        priceLayout = ( RelativeLayout ) view.findViewById(R.id.stockQuote_priceLayout);

        segmented = ( SegmentedGroup ) view.findViewById(R.id.segmented);
        // Blue is the selected tint and very light gray the unselected one. The fragment listens
        // to the segment changes itself.
        segmented.setTintColor(getResources().getColor(R.color.blue),getResources().getColor(R.color.veryLightGray));
        segmented.setOnCheckedChangeListener(this);
        seekBar = ( SeekBar ) view.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        order = ( Button ) view.findViewById(R.id.quote_order);
        Button cancelOrder = ( Button ) view.findViewById(R.id.quote_cancelOrder);

        buyRadioButton = ( RadioButton ) view.findViewById(R.id.quoate_buySegmented);
        sellRadioButton = ( RadioButton ) view.findViewById(R.id.quoate_sellSegmented);

        cancelOrder.setOnClickListener(this);
        order.setOnClickListener(this);
    }


    /**
     * Switches all mode-dependent labels and the buy flag. Buy hides the seek bar and the price
     * layout, since purchases are not capped by holdings.
     */
    @Override
    public void onCheckedChanged( RadioGroup group, int checkedId) {
        switch ( checkedId) {
            case R.id.quoate_buySegmented:
                sellORbuyQuantity.setText(getResources().getString(R.string.buy_quantity));
                saleORpurchaseValue.setText(getResources().getString(R.string.purchaseValue));
                order.setText(getResources().getString(R.string.purchaseOrder));
                buy = true;
                seekBar.setVisibility(View.INVISIBLE);
                priceLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.quoate_sellSegmented:
                sellORbuyQuantity.setText(getResources().getString(R.string.sell_quantity));
                saleORpurchaseValue.setText(getResources().getString(R.string.saleValue));
                order.setText(getResources().getString(R.string.saleOrder));
                // The maximum is refreshed from quantityValue on each switch to sell, so it
                // follows holdings changed by earlier orders.
                seekBar.setMax(quantityValue);
                buy = false;
                seekBar.setVisibility(View.VISIBLE);
                priceLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fires for user drags and programmatic setProgress calls alike.
     */
    @Override
    public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser) {
        // Only in sell mode does the bar position become the typed quantity; in buy mode the bar
        // is hidden and the field is left alone.
        if(!buy) {
            sellORbuyQuantityTxt.setText(Integer.toString(progress));
        }


        if (sellORbuyQuantityTxt.getText().toString().equals("")){//empty
            saleORpurchaseValueTxt.setText("0");
            sellORbuyQuantityTxt.setText("0");
        }

        // Recomputes the value from the field, after the empty case above has written "0" into it.
        double x = item.getStockPrice().getPrice()*Integer.parseInt( sellORbuyQuantityTxt.getText().toString());
        saleORpurchaseValueTxt.setText(String.valueOf(round(x,2)));
    }

    @Override
    public void onStartTrackingTouch( SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch( SeekBar seekBar) {

    }

    /**
     * Only the cancel button is handled here; it behaves like the back key.
     */
    @Override
    public void onClick( View v) {
        switch ( v.getId()) {
            case R.id.quote_cancelOrder: {
                getActivity().onBackPressed();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Validates the typed quantity before sending an order. Empty and zero quantities get the same
     * warning, and in sell mode a quantity above quantityValue is refused. For example, holding 10
     * and entering 12 shows "You not have 12 stocks".
     */
    private void onQuoteOrder() {
        if (!sellORbuyQuantityTxt.getText().toString().equals("") && sellORbuyQuantityTxt.getText().toString()!="") {

            if (Integer.parseInt(sellORbuyQuantityTxt.getText().toString()) == 0){
                AlertDialogUtility.showWarningDialog(getActivity(), "Error", "You must insert quantity");
            }else if(!buy && quantityValue < Integer.parseInt( sellORbuyQuantityTxt.getText().toString())) {
                AlertDialogUtility.showWarningDialog(getActivity(),"Oops!","You not have "+sellORbuyQuantityTxt.getText().toString()+" stocks");
            }else {

                // The button is disabled while the request is in flight. Every callback path that
                // reaches its end re-enables it.
                if(generalController.isNetworkAvailable()) {
                    order.setEnabled(false);
                    progressBar_stockQuote.setVisibility(View.VISIBLE);
                    Map<String, String> requestParams = new HashMap<String, String>();
                    String url;
                    // Both URLs carry the same user, stock, quantity and current price; only the
                    // flag differs, 1 for buying and 2 for selling. The params map is sent empty.
                    if(buy){
                        url = String.format("http://203.0.113.10:8080/smartTradeWS/resources/VstService/addUpdateUserStock?userId=%s&stockId=%s&quantity=%s&stockPrice=%s&flag=%s",
                                userId, stockId, sellORbuyQuantityTxt.getText().toString(), item.getStockPrice().getPrice(), 1);
                    }else {
                        url = String.format("http://203.0.113.10:8080/smartTradeWS/resources/VstService/addUpdateUserStock?userId=%s&stockId=%s&quantity=%s&stockPrice=%s&flag=%s",
                                userId, stockId, sellORbuyQuantityTxt.getText().toString(), item.getStockPrice().getPrice(), 2);
                    }

                    serverManager.addUpdateUserStock(url, requestParams, new OnResponseListener() {
                        @Override
                        public void onSuccess( Response response ) {
                            // the order went through: keep its figures even when the screen was left
                            UserResponse user = (UserResponse)response.getDataObj();
                            SharedPreferencesUtil.setIntPreferences(context, "vst_user_rank", user.getUserProfile().getUserRank());
                            SharedPreferencesUtil.setFloatPreferences(context, "vst_credit_balance", user.getUserProfile().getUserCredit());
                            SharedPreferencesUtil.setFloatPreferences(context, "vst_user_cash", user.getUserProfile().getCashAmount());
                            Log.i("cash", user.getUserProfile().getCashAmount()+"");
                            onUpdateRankCredit.onUpdate(user.getUserProfile().getUserRank(), user.getUserProfile().getUserCredit(), user.getUserProfile().getCashAmount());
                            // The stored values above are written even after the user has left the
                            // screen. From here on the work needs an attached fragment and its
                            // views.
                            if (!isAdded()) {
                                return;
                            }

                            // The quantity is read from the field again after the response, so an
                            // edit made while the request was running would change this number and
                            // the texts below.
                            startAnimation(Integer.parseInt(sellORbuyQuantityTxt.getText().toString()));

                            progressBar_stockQuote.setVisibility(View.GONE);
                            final SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
                            String successMsg;
                            String successTitle;
                            if(buy) {
                                successMsg = "You successfully purchased " +  sellORbuyQuantityTxt.getText().toString() + " stocks for " + saleORpurchaseValueTxt.getText().toString() + " !";
                                successTitle = "Success Purchased!";
                            }
                            else {
                                successMsg = "You successfully sold " +  sellORbuyQuantityTxt.getText().toString() + " stocks for " + saleORpurchaseValueTxt.getText().toString() + " !";
                                successTitle = "Success Sold!";
                            }

                            dialog.setContentText(successMsg)
                                    .setTitleText(successTitle)
                                    .setConfirmText(getResources().getString(R.string.ok_msg));
                            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.app_bar_title);
                                    TypedArray navigation_color = getActivity().getResources().obtainTypedArray(R.array.color);
                                    String[] navigation_titles  = getResources().getStringArray(R.array.nav_title);
                                    TextView title = (TextView)toolbar.findViewById(R.id.toolbar_titleTxt);
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    // the dashboard takes the place of this screen and the ones before it
                                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    Fragment fragment = new DashboardFragment();
                                    fragmentTransaction.replace(R.id.content_frame, fragment);
                                    fragmentTransaction.commit();
                                    // The toolbar gets the first entry of the color array and the
                                    // first navigation title, matching the dashboard. The
                                    // TypedArray is recycled only after its resource id is read.
                                    toolbar.setBackgroundColor(getResources().getColor(navigation_color.getResourceId(0, 0)));
                                    navigation_color.recycle();
                                    title.setText(navigation_titles[0]);
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();

                            order.setEnabled(true);
                            // Runs after the dialog is shown, so the held-quantity label and seek
                            // bar maximum reflect the completed order while the dialog is open.
                            updateQuantity();
                        }

                        @Override
                        public void onFailure( Response response ) {
                            // Nothing is shown if the fragment has left its activity. In that case
                            // the button stays disabled on a view no longer on screen.
                            if (!isAdded()) {
                                return;
                            }
                            progressBar_stockQuote.setVisibility(View.GONE);
                            // This status gets the not-enough-money message; every other failure
                            // gets try-again. Both re-enable the order button.
                            if(response.getStatus().equals("0012")){
                                AlertDialogUtility.showErrorDialog(getActivity(),"Oops!", getString(R.string.no_money));
                                order.setEnabled(true);
                            }else {
                                AlertDialogUtility.showErrorDialog(getActivity(),"Error", getString(R.string.try_again));
                                order.setEnabled(true);
                            }
                        }
                    });
                }else {
                    showMsgNoInternetConnection();
                }
                // The event is recorded once validation passes, whether or not a network was
                // available and before any response.
                VstApplication.getInstance().trackEvent("Stock:"+item.getStock().getStockName(), "Buy.Sell", "Track event");
            }
        }else {
            AlertDialogUtility.showWarningDialog(getActivity(), "Error", "You must insert quantity");
            Log.i("test1","");
        }
    }

    /**
     * Particle count is the ordered quantity, with a floor of 50: 20 stocks give 50 dollar signs,
     * 120 give 120. The system holds at most 1000 particles, each living 10000 ms, and the burst
     * comes from the order button.
     */
    private void startAnimation(int i) {
        int numOfDollar;
        int quantity = Integer.parseInt( sellORbuyQuantityTxt.getText().toString());
        if (quantity <= 50){
            numOfDollar = 50;
        }else {
            numOfDollar = quantity;
        }
        ParticleSystem particleSystem = new ParticleSystem( getActivity(),1000, R.drawable.dollar_sign, 10000L)
                .setSpeedRange( 0.2f, 0.5f);
        particleSystem.oneShot( order, numOfDollar);
    }

    /**
     * Applies a finished order to the held count. Holding 10 and buying 5 gives 15; selling 4 of
     * 10 gives 6, and the seek bar maximum drops to 6.
     */
    private void updateQuantity() {
        if(buy) {
            quantityValue += Integer.parseInt( sellORbuyQuantityTxt.getText().toString());
        }else {
            quantityValue -= Integer.parseInt( sellORbuyQuantityTxt.getText().toString());
            seekBar.setMax(quantityValue);
        }
        quantity.setText("" + quantityValue);
    }



    /**
     * Goes through Double.toString so the decimal text of the double is rounded half-up, not its
     * exact binary value. For example, 2.675 gives 2.68 here, whereas new BigDecimal(2.675) would
     * round to 2.67.
     */
    public static BigDecimal round( double d, int decimalPlace) {
        return new BigDecimal(Double.toString(d)).setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public void onResume() {
        super.onResume();
        VstApplication.getInstance().trackScreenView("StockQuoteFragment");
    }
    @Override
    public void onAttach( Activity activity) {
        super.onAttach(activity);
        onUpdateRankCredit = ( OnUpdateRankCredit ) activity;
    }

}
