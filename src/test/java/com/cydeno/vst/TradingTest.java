/*
 * Exercises the main screen and its trading fragments under Robolectric against a test server
 * reached through TestVstApplication. The helpers read the fragment shown in content_frame, its
 * views and its list rows, and replay user input: drawer clicks, touches on RecyclerView rows and
 * orders typed on the quote screen. The server helper calls the same server directly to seed
 * trades, credit and watch lists or to read them back, so tests check both what the screen shows
 * and what the server stored. Several tests leave a screen before its replies arrive, to check
 * that the late reply still counts and is not shown on the wrong screen.
 */
package com.cydeno.vst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cydeno.controllers.TestVstApplication;
import com.cydeno.stub.ServiceCalls;
import com.cydeno.fragment.CreditCardFragment;
import com.cydeno.fragment.DashboardFragment;
import com.cydeno.fragment.HistoryFragment;
import com.cydeno.fragment.HotStocksFragment;
import com.cydeno.fragment.ProfileFragment;
import com.cydeno.fragment.RichListFragment;
import com.cydeno.fragment.StockQuoteFragment;
import com.cydeno.fragment.TradingRoomFragment;
import com.cydeno.util.SharedPreferencesUtil;
import com.google.gson.JsonObject;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Main screen, dashboard, trading room, buy and sell, hot stocks, history. */
@RunWith(RobolectricTestRunner.class)
public class TradingTest {

    /**
     * Pending fragment transactions are run first, so a screen just opened by a click or back
     * press is the one found in content_frame.
     */
    private static Fragment top(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static View view(MainActivity main, int id) {
        return top(main).getView().findViewById(id);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Joins rank, cash and credit as the header shows them, e.g. "1 10000 0.0" for a new player.
     */
    private static String header(MainActivity main) {
        return ((TextView) main.findViewById(R.id.rankTxt)).getText() + " " + ((TextView) main.findViewById(R.id.cashTxt))
                .getText() + " " + ((TextView) main.findViewById(R.id.creditTxt)).getText();
    }

    /** The screen's class, toolbar title and colour. */
    private static String screen(MainActivity main) {
        // The colour is read as an ARGB int and written in hex, the same form screen(main, type,
        // entry) builds for the expected value.
        View bar = main.findViewById(R.id.app_bar_title);
        return top(main).getClass().getSimpleName() + " " + ((TextView) bar.findViewById(R.id.toolbar_titleTxt)).getText()
                + " " + Integer.toHexString(((ColorDrawable) bar.getBackground()).getColor());
    }

    /**
     * Builds the expected description for a drawer entry: the fragment class, the entry's
     * nav_title text and the colour from the color array at the same index; entry 1 gives
     * TradingRoomFragment with the second title and colour.
     */
    private static String screen(MainActivity main, Class<?> type, int entry) {
        return type.getSimpleName() + " " + main.getResources().getStringArray(R.array.nav_title)[entry] + " "
                + Integer.toHexString(main.getResources().getColor(
                main.getResources().obtainTypedArray(R.array.color).getResourceId(entry, 0)));
    }

    /** Waits for the list's row at pos and returns it. */
    private static View row(MainActivity main, int list, int pos) {
        // The list fills from a server reply, so this waits until the RecyclerView, its adapter
        // and a bound holder at pos all exist.
        App.waitFor(() -> {
            RecyclerView rv = (RecyclerView) view(main, list);
            return rv != null && rv.getAdapter() != null && rv.findViewHolderForAdapterPosition(pos) != null;
        });
        return ((RecyclerView) view(main, list)).findViewHolderForAdapterPosition(pos).itemView;
    }

    private static int rows(MainActivity main, int list) {
        return ((RecyclerView) view(main, list)).getAdapter().getItemCount();
    }

    /** Opens the drawer entry as the drawer does: a click on its row. */
    private static void drawer(MainActivity main, int entry) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.drawer_list);
        // The click goes on the row's navigationItemLayout, not the row itself, and top(main) then
        // runs the fragment transaction it queued.
        list.findViewHolderForAdapterPosition(entry).itemView.findViewById(R.id.navigationItemLayout).performClick();
        top(main);
    }

    /** A finger's down/up on the row, as RecyclerItemTouchListener sees it. */
    private static void touch(MainActivity main, int list, int pos) {
        View child = row(main, list, pos);
        // The touch lands in the middle of the row in the list's coordinates: a row with top 100
        // and height 60 is touched at y 130.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events share down time t and the same point, with the up stamped 50 ms later, so
        // the pair is a short tap with no movement.
        view(main, list).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view(main, list).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        top(main);
    }

    /** Types the quantity, places the order and returns the dialog shown. */
    private static String order(MainActivity main, String quantity) {
        // A dialog left from an earlier order is dismissed first, so the text returned belongs to
        // this order's dialog.
        if (App.latestDialog() != null) {
            App.latestDialog().dismiss();
        }
        ((TextView) view(main, R.id.quote_sellORbuyQuantityTxt)).setText(quantity);
        view(main, R.id.quote_order).performClick();
        return App.dialogText();
    }

    private static void confirm() {
        // Presses the confirm button of the latest SweetAlertDialog by the library's own view id.
        App.latestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    private static JsonObject server(String name, String query) {
        // Calls the named endpoint with the query after "?" and a null third argument; callers
        // read "status" or "stock" from the JSON reply.
        return ServiceCalls.call(TestVstApplication.server().url(), name + "?" + query, null);
    }

    private static int userId() {
        // The signed-in player's saved id, passed as userId in the server calls.
        return SharedPreferencesUtil.getIntPreferences(App.context(), "vst_user_id");
    }

    @Test
    public void mainScreenHeaderDrawerAndBack() {
        MainActivity main = App.newPlayer("ann");
        // A new player is rank 1 with 10000 cash and 0.0 credit and starts on the dashboard, entry
        // 0.
        assertEquals("1 10000 0.0", header(main));
        assertEquals(screen(main, DashboardFragment.class, 0), screen(main));
        Class<?>[] screens = {DashboardFragment.class, TradingRoomFragment.class, CreditCardFragment.class,
                RichListFragment.class, HotStocksFragment.class, HistoryFragment.class, ProfileFragment.class};
        // Entries 1 to 6 each open their screen, and back returns to the dashboard every time;
        // entry 0 is reopened separately because it is already shown.
        for (int entry = 1; entry < screens.length; entry++) {
            drawer(main, entry);
            assertEquals(screen(main, screens[entry], entry), screen(main));
            main.onBackPressed();
            assertEquals(screen(main, DashboardFragment.class, 0), screen(main));
        }
        drawer(main, 0);
        assertEquals(screen(main, DashboardFragment.class, 0), screen(main));
        // Reopening the dashboard from itself must leave one fragment, not a second copy.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        // Back on the dashboard asks first: the activity keeps running until the exit dialog is
        // confirmed.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exitMsg), ((SweetAlertDialog) App.latestDialog()).getTitleText());
        assertFalse(main.isFinishing());
        confirm();
        assertTrue(main.isFinishing());
    }

    @Test
    public void dashboardShowsThePlayersStocksAndSellsFromARow() {
        MainActivity main = App.newPlayer("ann");
        // The new player owns nothing, so the empty-list view is awaited before buying.
        App.waitFor(() -> view(main, R.id.dashboar_emptyList).getVisibility() == View.VISIBLE);
        view(main, R.id.goToTradeRoom).performClick();
        assertEquals(screen(main, TradingRoomFragment.class, 1), screen(main));
        row(main, R.id.tradingRecyclerView, 0).findViewById(R.id.trading_nameAndPrice_layout).performClick();
        // Buys 3 of the first stock; confirming the success dialog returns to the dashboard, where
        // that stock is now the first row.
        order(main, "3");
        confirm();
        assertEquals(screen(main, DashboardFragment.class, 0), screen(main));
        View row = row(main, R.id.dashboardRecyclerView, 0);
        // 42.53 is the per-share price: the sale below returns 3 × 42.53 = 127.59.
        assertEquals("CDRB 42.53$", text(row, R.id.nameOfStock_dashboardTxt) + " " + text(row, R.id.priceOfStock_dashboardTxt));
        row.findViewById(R.id.dashboardLayout).performClick();
        // Tapping the row opens the quote with the owned quantity 3 and the button set for
        // selling.
        assertEquals("StockQuoteFragment 3 Place sale order", top(main).getClass().getSimpleName() + " "
                + text(main, R.id.quote_quantityTxt) + " " + text(main, R.id.quote_order));
        main.onBackPressed();
        // The row's sell button opens the quote with the sell segment already checked; selling all
        // 3 empties the dashboard again.
        row(main, R.id.dashboardRecyclerView, 0).findViewById(R.id.sell_dashboardBtn).performClick();
        assertTrue(((CompoundButton) view(main, R.id.quoate_sellSegmented)).isChecked());
        assertEquals("Success Sold!: You successfully sold 3 stocks for 127.59 !", order(main, "3"));
        confirm();
        App.waitFor(() -> view(main, R.id.dashboar_emptyList).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tradingRoomListsAllStocksAndKeepsTheWatchList() {
        MainActivity main = App.newPlayer("ann");
        drawer(main, 1);
        View up = row(main, R.id.tradingRecyclerView, 0);
        View down = row(main, R.id.tradingRecyclerView, 1);
        // All 12 stocks are listed; the first row's change label is backed by the green shape and
        // the second's by the red one, checked by the resource each drawable was created from.
        assertEquals(12, rows(main, R.id.tradingRecyclerView));
        assertEquals("CDRB $42.5 NILS $18.2", text(up, R.id.trading_nameOfStock) + " " + text(up, R.id.trading_profiORloss)
                + " " + text(down, R.id.trading_nameOfStock) + " " + text(down, R.id.trading_profiORloss));
        assertEquals(R.drawable.credit_text_green_shape,
                shadowOf(up.findViewById(R.id.trading_profiORloss).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.trading_text_red_shape,
                shadowOf(down.findViewById(R.id.trading_profiORloss).getBackground()).getCreatedFromResId());

        // The first star tap adds NILS; once the toast appears, the server's watch list holds
        // NILS.
        down.findViewById(R.id.trading_star_addToWatchList).performClick();
        App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("NILS", server("getUserWatchList", "userId=" + userId()).getAsJsonArray("stock").get(0)
                .getAsJsonObject().get("symbol").getAsString());
        // A second tap on a watched star asks first: cancel leaves the server's status at "0000",
        // while remove, after a toast starting with "removed", changes it to "0008".
        down.findViewById(R.id.trading_star_addToWatchList).performClick();
        Dialog ask = App.latestDialog();
        ask.findViewById(R.id.dialog_unwatch_cancelBtn).performClick();
        App.idle(100);
        assertEquals("0000", server("getUserWatchList", "userId=" + userId()).get("status").getAsString());
        down.findViewById(R.id.trading_star_addToWatchList).performClick();
        App.latestDialog().findViewById(R.id.remove_btn).performClick();
        App.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("removed"));
        assertEquals("0008", server("getUserWatchList", "userId=" + userId()).get("status").getAsString());

        // Tapping the name and price opens that stock's quote in buy mode.
        down.findViewById(R.id.trading_nameAndPrice_layout).performClick();
        assertEquals("Nile Shipping Place purchase order", text(main, R.id.qoute_nameTxt) + " " + text(main, R.id.quote_order));
        assertTrue(((CompoundButton) view(main, R.id.quoate_buySegmented)).isChecked());

        // the player leaves the trading room before the star's reply: the stock is still watched
        main.onBackPressed();
        // The star is looked up again on the trading room shown after leaving the quote.
        View star = row(main, R.id.tradingRecyclerView, 1).findViewById(R.id.trading_star_addToWatchList);
        // The star tap and a back press to the dashboard both happen before any reply is handled;
        // awaitReplies then lets all replies arrive, and the add must still reach the server.
        App.awaitReplies(() -> {
            star.performClick();
            main.onBackPressed();
        });
        assertEquals(DashboardFragment.class, top(main).getClass());
        assertEquals("NILS", server("getUserWatchList", "userId=" + userId()).getAsJsonArray("stock").get(0)
                .getAsJsonObject().get("symbol").getAsString());
    }

    @Test
    public void anOrderUpdatesCashCreditAndRankThenShowsTheDashboard() {
        MainActivity main = App.newPlayer("ann");
        // The server applies credit type 1 for this player before the purchase; the header
        // afterwards shows credit 5.0.
        server("applyCreditTransaction", "creditType=1&userId=" + userId());
        drawer(main, 1);
        row(main, R.id.tradingRecyclerView, 0).findViewById(R.id.trading_nameAndPrice_layout).performClick();
        ((TextView) view(main, R.id.quote_sellORbuyQuantityTxt)).setText("7");
        // The order value follows the typed quantity: 7 shares at 42.50 make 297.50.
        assertEquals("297.50", text(main, R.id.quote_saleORpurchaseValueTxt));
        // Counts views added to the activity's content root during the purchase; exactly 50 are
        // expected.
        int[] particles = new int[1];
        ((ViewGroup) main.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                particles[0]++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        assertEquals("Success Purchased!: You successfully purchased 7 stocks for 297.50 !", order(main, "7"));
        // Cash falls from 10000 to 9702.5 (10000 − 297.50); the header shows 9702 while the
        // preference keeps the fraction.
        assertEquals("1 9702 5.0", header(main));
        assertEquals(9702.5f, SharedPreferencesUtil.getFloatPreferences(main, "vst_user_cash"), 0);
        assertEquals(5f, SharedPreferencesUtil.getFloatPreferences(main, "vst_credit_balance"), 0);
        assertEquals(1, SharedPreferencesUtil.getIntPreferences(main, "vst_user_rank"));
        assertEquals(50, particles[0]);
        confirm();
        assertEquals(screen(main, DashboardFragment.class, 0), screen(main));

        // the player leaves the quote before the order's reply: the order still counts
        drawer(main, 1);
        row(main, R.id.tradingRecyclerView, 0).findViewById(R.id.trading_nameAndPrice_layout).performClick();
        ((TextView) view(main, R.id.quote_sellORbuyQuantityTxt)).setText("1");
        // The order and a back press happen before the reply arrives; the one-share purchase must
        // still go through.
        App.awaitReplies(() -> {
            view(main, R.id.quote_order).performClick();
            main.onBackPressed();
        });
        assertEquals("1 9659 5.0", header(main));
        // 9702.5 − 9659.93 = 42.57, the price paid for that share; the header again shows only the
        // whole part, 9659.
        assertEquals(9659.93f, SharedPreferencesUtil.getFloatPreferences(main, "vst_user_cash"), 0.001);
    }

    @Test
    public void quoteWarnsOfNoQuantityTooFewSharesAndTooLittleCash() {
        MainActivity main = App.newPlayer("ann");
        drawer(main, 1);
        // Row 4's stock: an empty and a zero quantity give the same error, and 153 shares cost
        // more than the 10000 cash, so cash stays unchanged.
        row(main, R.id.tradingRecyclerView, 4).findViewById(R.id.trading_nameAndPrice_layout).performClick();
        assertEquals("Error: You must insert quantity", order(main, ""));
        assertEquals("Error: You must insert quantity", order(main, "0"));
        assertEquals("Oops!: " + main.getString(R.string.no_money), order(main, "153"));
        assertEquals("1 10000 0.0", header(main));
        // After buying 2, the sell segment is checked; selling 3 is refused and the quote still
        // shows the 2 owned.
        order(main, "2");
        ((CompoundButton) view(main, R.id.quoate_sellSegmented)).setChecked(true);
        assertEquals("Oops!: You not have 3 stocks", order(main, "3"));
        assertEquals("2", text(main, R.id.quote_quantityTxt));
    }

    /** Opens hot stocks and waits for all its replies (it asks for the hot list more than once). */
    private static void hotStocks(MainActivity main) {
        App.awaitReplies(() -> drawer(main, 4));
    }

    @Test
    public void hotStocksAndTheWatchListOpenTheQuoteOrSayTheyAreEmpty() {
        MainActivity main = App.newPlayer("ann");
        hotStocks(main);
        // Three hot stocks, OLVF first; the empty watch list shows its own message.
        assertEquals("OLVF", text(row(main, R.id.hotStocksRecyclerView, 0), R.id.nameOfStock_hotStockTxt));
        assertEquals(3, rows(main, R.id.hotStocksRecyclerView));
        ((CompoundButton) view(main, R.id.watchListSegmented)).setChecked(true);
        App.waitFor(() -> view(main, R.id.textNoItem).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.empty_listWatchList), text(main, R.id.textNoItem));
        ((CompoundButton) view(main, R.id.hotStockSegmented)).setChecked(true);
        // Touches row 1 as a finger would; that stock's quote opens in buy mode.
        touch(main, R.id.hotStocksRecyclerView, 1);
        assertEquals("Desert Energy Place purchase order", text(main, R.id.qoute_nameTxt) + " " + text(main, R.id.quote_order));

        // Stock 12 is put on the watch list on the server, so the watch list below holds one row.
        server("addToWatchList", "stockId=12&userId=" + userId());
        // the watch list is chosen before the replies come: the hot list's never takes its place
        App.awaitQueuedReplies(() -> {
            drawer(main, 4);
            ((CompoundButton) view(main, R.id.watchListSegmented)).setChecked(true);
        });
        // The queued replies run one task at a time, and after each one the list must be empty or
        // hold the single watched stock; a late 3-row hot-list reply would fail here.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            RecyclerView.Adapter<?> shown = ((RecyclerView) view(main, R.id.hotStocksRecyclerView)).getAdapter();
            assertTrue(shown == null || shown.getItemCount() == 1);
        }
        App.waitFor(() -> rows(main, R.id.hotStocksRecyclerView) == 1);
        // The single watch-list row opens the quote for stock 12.
        touch(main, R.id.hotStocksRecyclerView, 0);
        assertEquals("Signal Soft Place purchase order", text(main, R.id.qoute_nameTxt) + " " + text(main, R.id.quote_order));

        // Market 3 has no hot stocks, so the general empty message shows.
        SharedPreferencesUtil.setIntPreferences(main, "vst_market_id", 3);
        hotStocks(main);
        assertEquals(main.getString(R.string.empty_list), text(main, R.id.textNoItem));
    }

    @Test
    public void historyShowsThePlayersOwnTradesOrEmpty() {
        MainActivity main = App.newPlayer("ann");
        // The new player has no trades, so the history shows its empty message.
        drawer(main, 5);
        App.waitFor(() -> view(main, R.id.textNoItem).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.empty_listHistory), text(main, R.id.textNoItem));
        // A second user, bob, is added so that a trade for the id one above this player's belongs
        // to someone else; this expects bob to get the next id.
        server("addUser", "username=bob&password=secret1&type=1");
        server("addUpdateUserStock", "stockId=7&quantity=1&stockPrice=1&flag=1&userId=" + (userId() + 1));
        server("addUpdateUserStock", "stockId=3&quantity=10&stockPrice=1&flag=1&userId=" + userId());
        // This player buys 10 of stock 3 with flag 1 and sells 4 with flag 2, while bob's trade in
        // stock 7 must not appear.
        server("addUpdateUserStock", "stockId=3&quantity=4&stockPrice=1&flag=2&userId=" + userId());
        drawer(main, 5);
        View sold = row(main, R.id.historyRecyclerView, 0);
        View bought = row(main, R.id.historyRecyclerView, 1);
        assertEquals(2, rows(main, R.id.historyRecyclerView));
        // Two rows, the later trade first: the sale of 4 OLVF at 7.45 above the purchase of 10.
        assertEquals("OLVF 7.45 (Sell: 4) OLVF (Buy: 10)", text(sold, R.id.nameOfStock_historyTxt) + " "
                + text(sold, R.id.priceOfStock_historyTxt) + " " + text(sold, R.id.typeAndQuantity_historyTxt) + " "
                + text(bought, R.id.nameOfStock_historyTxt) + " " + text(bought, R.id.typeAndQuantity_historyTxt));
    }

    @Test
    public void withoutInternetTheDashboardSaysSoUntilRefreshed() {
        MainActivity main = App.newPlayer("ann");
        // All of the trading room's replies are awaited before the network goes, so none of them
        // meets the missing network.
        App.awaitReplies(() -> view(main, R.id.goToTradeRoom).performClick());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before the refresh.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        main.onBackPressed();
        // Back on the dashboard without a network, the message and the refresh button show in
        // place of the list.
        assertEquals(main.getString(R.string.no_internet), text(main, R.id.fragment_message));
        assertEquals(View.VISIBLE, view(main, R.id.refresh_btn).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        // Refreshing with the network back loads the list, empty for a new player, and hides the
        // message layout.
        view(main, R.id.refresh_btn).performClick();
        App.waitFor(() -> view(main, R.id.dashboar_emptyList).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(main, R.id.fragment_message_layout).getVisibility());
    }
}
