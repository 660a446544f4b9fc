/*
 * Plays several multi-player features through MainActivity under Robolectric: suggesting a stock
 * to other members, the credit offers, the rich list with another player's history, and editing
 * the profile. Other players, their trades, credits and pictures are set up by calling the stub
 * web service directly, while the app's own requests are awaited with App.waitFor or
 * App.awaitReplies. Screens are reached with main.onItemClick and found as the fragment in
 * content_frame; list waits for the right fragment and adapter, and layOut sizes the RecyclerView
 * so rows can be read or clicked by index. Gallery is a content provider registered under the
 * media authority that hands a prepared photo file to the profile's picture picker.
 */
package com.cydeno.vst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydeno.controllers.TestVstApplication;
import com.cydeno.stub.ServiceCalls;
import com.cydeno.fragment.CreditCardFragment;
import com.cydeno.fragment.PopupWindowsFragment;
import com.cydeno.fragment.ProfileFragment;
import com.cydeno.fragment.RichListFragment;
import com.cydeno.fragment.TradingRoomFragment;
import com.cydeno.util.SharedPreferencesUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Suggest a stock, credits, rich list and other players' history, profile. Each test ends with
 * no request of the web service in flight: a late reply would reach the next test's main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    /** Calls the stub web service directly (other players, their trades and pictures). */
    private static String call(String query, byte[] body) {
        // Returns the reply as JSON text, so callers match fragments of it with contains.
        return ServiceCalls.call(TestVstApplication.server().url(), query, body).toString();
    }

    private static void addPlayer(String name) {
        // Each call adds one user; the tests address players by id in the order they were added,
        // starting from 1, as the rich-list test does with ids 6 and 7.
        call("addUser?type=1&password=pw&username=" + name, null);
    }

    private static byte[] jpeg(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An all-black picture of the given size; the width and height let later checks tell
        // pictures apart.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits for the screen and its list's adapter, then lays the list out so every row is a child. */
    private static RecyclerView list(MainActivity main, Class<? extends Fragment> screen, int id) {
        // Both conditions are needed: the fragment can be shown before its reply gives the list an
        // adapter.
        App.waitFor(() -> screen.isInstance(shown(main))
                && ((RecyclerView) shown(main).getView().findViewById(id)).getAdapter() != null);
        return layOut((RecyclerView) shown(main).getView().findViewById(id));
    }

    private static RecyclerView layOut(RecyclerView list) {
        // With EXACTLY specs the list lays rows out in a 480 by 4000 area, so getChildAt(i) is the
        // row at position i as long as all rows fit in 4000 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger's down and up on the row (rows of the rich list take taps through RecyclerItemTouchListener). */
    private static void tapRow(RecyclerView list, int position) {
        // The touch's y is taken from the row's own top; x 10 lies inside every row.
        View row = list.getChildAt(position);
        long t = SystemClock.uptimeMillis();
        // The three events share downTime t so they form one gesture, with the up 50 ms after the
        // down.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row.getTop() + 10, 0));
        // a finger moves a little during a tap
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, row.getTop() + 11, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, row.getTop() + 11, 0));
        // Lets the main looper handle the tap, and any activity start, before the caller checks.
        App.idle(100);
    }

    /** Volley's image loader hands its pictures out 100 ms late, so the clock moves on while waiting. */
    private static Bitmap picture(ImageView view) {
        // Each poll moves the clock 100 ms so the late delivery can happen; a drawable without a
        // bitmap still counts as not loaded.
        App.waitFor(() -> {
            App.idle(100);
            return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
        });
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static String dismissDialog() {
        // Returns the text of the dialog it closes, so later checks meet the next dialog rather
        // than this one.
        String text = App.dialogText();
        App.latestDialog().dismiss();
        return text;
    }

    /** From the trading room: the first stock's suggest button, the members, the picked ones' check boxes. */
    private static RecyclerView suggestFirstStock(MainActivity main) {
        // Clicks the suggest button of row 0 in the trading room, then waits for the popup
        // fragment's member list.
        list(main, TradingRoomFragment.class, R.id.tradingRecyclerView).getChildAt(0)
                .findViewById(R.id.trading_suggest).performClick();
        return list(main, PopupWindowsFragment.class, R.id.popUpList);
    }

    private static void tapOffer(MainActivity main, int position) {
        list(main, CreditCardFragment.class, R.id.creditRecyclerView).getChildAt(position)
                .findViewById(R.id.credit_buyORgetBtn).performClick();
    }

    private static void assertCredit(MainActivity main, float credit) {
        // The credit must agree in two places: the creditTxt view in String.valueOf(float) form,
        // e.g. 5.0, and the float stored under vst_credit_balance.
        assertEquals(String.valueOf(credit), text(main, R.id.creditTxt));
        assertEquals(credit, SharedPreferencesUtil.getFloatPreferences(main, "vst_credit_balance"), 0);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void suggestAStockToAtMostFivePlayers() {
        String[] others = {"ann", "ben", "cat", "dan", "eve", "fay"};
        for (String name : others) {
            addPlayer(name);
        }
        MainActivity main = App.newPlayer("bob");
        main.onItemClick(null, 1);
        RecyclerView members = suggestFirstStock(main);
        // All six other players are listed, in the order they were added.
        assertEquals(6, members.getChildCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(others[i], text(members.getChildAt(i), R.id.popup_name));
            // Clicking all six boxes: the sixth click brings the Maximum Reached dialog and its
            // box stays unchecked, so only the first five are sent to.
            members.getChildAt(i).findViewById(R.id.popup_checkbox).performClick();
        }
        assertEquals("Maximum Reached: " + main.getString(R.string.maximumSend_msg), dismissDialog());
        assertFalse(((CheckBox) members.getChildAt(5).findViewById(R.id.popup_checkbox)).isChecked());
        shown(main).getView().findViewById(R.id.popup_sendBtn).performClick();
        assertEquals("Thank you!: " + main.getString(R.string.success_shared) + " CDRB", App.dialogText());
        // Waits for the push to eve, others[4], before checking all five; fay, the sixth, must get
        // none.
        App.waitFor(() -> !TestVstApplication.server().pushes("eve").isEmpty());
        for (int i = 0; i < 5; i++) {
            assertEquals("[Check out Cedar Bank: price 42.5$]", TestVstApplication.server().pushes(others[i]).toString());
        }
        assertTrue(TestVstApplication.server().pushes("fay").isEmpty());
        // Suggesting from the trading room earns no credit, so the balance stays 0.
        assertCredit(main, 0f);
        // Waits for the return to the trading room so no request is in flight when the test ends.
        list(main, TradingRoomFragment.class, R.id.tradingRecyclerView);
    }

    @Test
    public void freeCreditUntilNoneIsLeft() {
        MainActivity main = App.newPlayer("bob");
        // Item 2 shows the credit offers of CreditCardFragment.
        main.onItemClick(null, 2);
        // the player leaves before the first reply: the credit still counts
        App.awaitReplies(() -> {
            tapOffer(main, 0);
            main.onBackPressed();
        });
        assertCredit(main, 5f);
        main.onItemClick(null, 2);
        // Offer 0 gives 5 credits each time: after the first, i = 2 and 3 give 10 and 15; a fourth
        // try is refused and the balance stays 15.
        for (int i = 2; i <= 3; i++) {
            tapOffer(main, 0);
            assertEquals("Thank you!: " + main.getString(R.string.getting_credit), dismissDialog());
            assertCredit(main, 5f * i);
        }
        tapOffer(main, 0);
        assertEquals("Sorry: " + main.getString(R.string.no_free_credit), dismissDialog());
        assertCredit(main, 15f);
    }

    @Test
    public void shareByFacebookOrTwitterUntilTheLimit() {
        MainActivity main = App.newPlayer("bob");
        main.onItemClick(null, 2);
        // Offer 1 is taken three times, by Facebook, Twitter and Facebook again, each adding 10:
        // 10, 20, 30.
        int[] ways = {R.id.shareFB, R.id.shareTwitter, R.id.shareFB};
        for (int i = 0; i < ways.length; i++) {
            tapOffer(main, 1);
            App.waitFor(() -> App.latestDialog() != null && App.latestDialog().findViewById(R.id.shareFB) != null);
            App.latestDialog().findViewById(ways[i]).performClick();
            assertEquals("Thank you!: " + main.getString(R.string.getting_credit), dismissDialog());
            assertCredit(main, 10f * (i + 1));
        }
        // The Twitter share opened a twitter.com address with ACTION_VIEW.
        Intent tweet = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals("twitter.com", tweet.getData().getHost());
        // A fourth share is refused and the balance stays at 30.
        tapOffer(main, 1);
        assertEquals("Sorry: " + main.getString(R.string.exceeded_credit), dismissDialog());
        assertCredit(main, 30f);
    }

    @Test
    public void suggestAFriendEarnsCredit() {
        addPlayer("alice");
        MainActivity main = App.newPlayer("bob");
        main.onItemClick(null, 2);
        // Offer 3 leads to the same suggest popup as the trading room; sending to one member earns
        // 10 credits.
        tapOffer(main, 3);
        suggestFirstStock(main).getChildAt(0).findViewById(R.id.popup_checkbox).performClick();
        shown(main).getView().findViewById(R.id.popup_sendBtn).performClick();
        assertEquals("Thank you!: " + main.getString(R.string.success_shared) + " CDRB", App.dialogText());
        assertCredit(main, 10f);
        // The flag vst_come_form_credit_card is false again after the send, here and in the second
        // round.
        assertFalse(SharedPreferencesUtil.getBooleanPreferences(main, "vst_come_form_credit_card"));
        // bob is user 2 here, alice having been added first; the server's record must show the new
        // balance 10.0 with creditType 5.
        assertTrue(call("getUserInfo?userId=2", null).contains("\"creditBalance\":10.0,\"rank\":2,\"creditType\":5"));
        list(main, TradingRoomFragment.class, R.id.tradingRecyclerView);

        // the player leaves before the reply: the credit still counts
        main.onItemClick(null, 2);
        tapOffer(main, 3);
        suggestFirstStock(main).getChildAt(0).findViewById(R.id.popup_checkbox).performClick();
        App.awaitReplies(() -> {
            shown(main).getView().findViewById(R.id.popup_sendBtn).performClick();
            main.onBackPressed();
        });
        // The second send still counts after leaving: 10 + 10 = 20.
        assertCredit(main, 20f);
        assertFalse(SharedPreferencesUtil.getBooleanPreferences(main, "vst_come_form_credit_card"));
    }

    @Test
    public void richListAndAnotherPlayersHistory() throws IOException {
        for (String name : new String[] {"alice", "carol", "dave", "erin", "fred", "gina", "hank"}) {
            addPlayer(name);
        }
        // hank buys, then gina at the price his order raised: both are worth more than the others, hank most
        call("addUpdateUserStock?userId=7&stockId=1&quantity=10&flag=1", null);
        call("addUpdateUserStock?userId=6&stockId=1&quantity=10&flag=1", null);
        // hank alone gets this credit, which the rich list shows as $5.
        call("applyCreditTransaction?userId=7&creditType=1", null);
        // Pictures 20 and 30 pixels wide let the first two rows' images be told apart by width.
        call("uploadUserProfilePicture?userId=7&userProfileImageName=7_5", jpeg(20, 10));
        call("uploadUserProfilePicture?userId=6&userProfileImageName=6_5", jpeg(30, 10));
        MainActivity main = App.newPlayer("bob");
        main.onItemClick(null, 3);
        RecyclerView rows = list(main, RichListFragment.class, R.id.richListRecyclerView);
        // Joins every row's name and credit in list order so the whole ranking is checked in one
        // assertion; bob, added last, comes last among the equal players.
        String ranked = "";
        for (int i = 0; i < rows.getChildCount(); i++) {
            ranked += text(rows.getChildAt(i), R.id.rich_userNmae) + " " + text(rows.getChildAt(i), R.id.rich_userCreditTxt) + ", ";
        }
        assertEquals("hank $5, gina $0, alice $0, carol $0, dave $0, erin $0, fred $0, bob $0, ", ranked);
        ImageView man = (ImageView) shown(main).getView().findViewById(R.id.richList_image);
        assertEquals(R.drawable.richlist_man5, shadowOf(man.getBackground()).getCreatedFromResId());
        assertEquals(20, picture((ImageView) rows.getChildAt(0).findViewById(R.id.rich_UserImage)).getWidth());
        assertEquals(30, picture((ImageView) rows.getChildAt(1).findViewById(R.id.rich_UserImage)).getWidth());
        // Position 7 is bob's own row and tapping it starts no activity; layOut is applied again
        // so row 7 is the child at index 7.
        tapRow(layOut(rows), 7);
        assertNull(shadowOf(main).getNextStartedActivity());

        // a screen of three rows scrolled to the end: recycled rows show their own player's picture and icon
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 200);
        // icons[place] is the money icon for places 0 to 4; rows from place 5 on have no
        // background.
        int[] icons = {R.drawable.c5, R.drawable.c4, R.drawable.c3, R.drawable.c2, R.drawable.c1};
        // Scrolling 40 pixels at a time to the end makes rows leave and come back recycled, and
        // every visible row is checked after each step.
        while (rows.canScrollVertically(1)) {
            rows.scrollBy(0, 40);
            for (int i = 0; i < rows.getChildCount(); i++) {
                int place = rows.getChildAdapterPosition(rows.getChildAt(i));
                ImageView picture = (ImageView) rows.getChildAt(i).findViewById(R.id.rich_UserImage);
                // Only places 0 and 1 have uploaded pictures, so every other row must show
                // default_user even when it reuses a view that held one of them.
                if (place > 1) {
                    assertEquals(R.drawable.default_user, shadowOf(picture.getDrawable()).getCreatedFromResId());
                }
                View icon = rows.getChildAt(i).findViewById(R.id.rich_ImageMoney);
                if (place < 5) {
                    assertEquals(icons[place], shadowOf(icon.getBackground()).getCreatedFromResId());
                } else {
                    assertNull(icon.getBackground());
                }
            }
        }
        // At the end the last child is bob, in the final place.
        assertEquals("bob", text(rows.getChildAt(rows.getChildCount() - 1), R.id.rich_userNmae));

        // Laid out again at full height so child 0 is hank at the top.
        tapRow(layOut(rows), 0);
        UserHistoryActivity history = App.open(shadowOf(main).getNextStartedActivity());
        App.waitFor(() -> ((RecyclerView) history.findViewById(R.id.historyRecyclerView)).getAdapter() != null);
        assertEquals("hank History", text(history, R.id.toolbar_titleTxt));
        // Cash plus share value gives wealth, 9575.0 + 427.00 = 10002.0, and the balance is hank's
        // 5.0 credit.
        assertEquals("9575.0 427.00 10002.0 5.0", text(history, R.id.profile_cashTxt) + " " + text(history, R.id.profile_shareValueStr)
                + " " + text(history, R.id.profile_wealthTxt) + " " + text(history, R.id.profile_balanceTxt));
        View trade = layOut((RecyclerView) history.findViewById(R.id.historyRecyclerView)).getChildAt(0);
        // The first trade row shows the stock's symbol and the buy of 10 shares.
        assertEquals("CDRB (Buy: 10)", text(trade, R.id.nameOfStock_historyTxt) + " " + text(trade, R.id.typeAndQuantity_historyTxt));
    }

    @Test
    public void playerWithoutTradesAndNoInternet() {
        addPlayer("alice");
        MainActivity main = App.newPlayer("bob");
        main.onItemClick(null, 3);
        // Row 0 is alice, ahead of bob at equal worth, and she has no trades.
        tapRow(list(main, RichListFragment.class, R.id.richListRecyclerView), 0);
        UserHistoryActivity history = App.open(shadowOf(main).getNextStartedActivity());
        // An empty history shows textNoItem instead of rows.
        App.waitFor(() -> history.findViewById(R.id.textNoItem).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.empty_listHistory), text(history, R.id.textNoItem));
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network, reopening the rich list shows the no_internet text in fragment_message
        // instead of a list.
        shadowOf(network).setActiveNetworkInfo(null);
        main.onItemClick(null, 3);
        App.waitFor(() -> shown(main) instanceof RichListFragment);
        assertEquals(main.getString(R.string.no_internet), text(shown(main).getView(), R.id.fragment_message));
    }

    /** The gallery's media provider: every picture it is asked for is the file at path. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is registered; static because Robolectric creates
         * the provider instance itself.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The row holds one value, so a query must ask for exactly one column, as
            // MatrixCursor.addRow requires the row length to match.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void editProfileAndUploadAPicture() throws IOException {
        File photo = File.createTempFile("photo", ".jpg");
        photo.deleteOnExit();
        Files.write(photo.toPath(), jpeg(20, 10));
        // The photo is stored 20 by 10 with an EXIF orientation of rotate-90, so the app showing
        // it as 10x20 shows that the rotation is applied.
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");

        MainActivity main = App.newPlayer("bob");
        // bob, the only player, is userId 1; this credit makes the profile's balance read 5.0 once
        // it loads.
        call("applyCreditTransaction?userId=1&creditType=1", null);
        main.onItemClick(null, 6);
        App.waitFor(() -> shown(main) instanceof ProfileFragment);
        View profile = shown(main).getView();
        App.waitFor(() -> text(profile, R.id.profile_balanceTxt).equals("5.0"));
        assertEquals("bob bob@example.com 10000.0", text(profile, R.id.profile_username) + " "
                + text(profile, R.id.profile_email) + " " + text(profile, R.id.profile_cashTxt));
        ((EditText) profile.findViewById(R.id.profile_email)).setText("bob@example.org");
        ((EditText) profile.findViewById(R.id.profile_newPasswordTxt)).setText("secret2");
        ((EditText) profile.findViewById(R.id.profile_confirmPasswordTxt)).setText("secret2");
        // Editing the fields makes the save button visible.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_save_edit).getVisibility());
        profile.findViewById(R.id.profile_save_edit).performClick();
        assertEquals("Successfully: " + main.getString(R.string.done), dismissDialog());
        // Logging in with the new password shows that both the password and the email were saved.
        assertTrue(call("authenticateUser?username=bob&password=secret2", null).contains("\"email\":\"bob@example.org\""));

        // a picture no provider answers for is not shown
        profile.findViewById(R.id.profile_userImage).performClick();
        // A result from a provider that does not exist leaves the picture button visible.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gone/7")));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_userImage).getVisibility());
        profile.findViewById(R.id.profile_userImage).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Bitmap shownPicture = picture((ImageView) profile.findViewById(R.id.profile_userImageView));
        // The stored 20 by 10 picture is shown 10 wide and 20 high after the rotate-90
        // orientation.
        assertEquals("10x20", shownPicture.getWidth() + "x" + shownPicture.getHeight());
        // The upload ends asynchronously; the server stores a path under userImages with a name
        // starting with 1_.
        App.waitFor(() -> call("getUserInfo?userId=1", null).contains("\"userImage\":\"/images/images/userImages/1_"));
        main.onItemClick(null, 3);
        // In the rich list, row 0 is bob, the only player, and shows the same rotated picture
        // fetched from the server.
        Bitmap listed = picture((ImageView) list(main, RichListFragment.class, R.id.richListRecyclerView)
                .getChildAt(0).findViewById(R.id.rich_UserImage));
        assertEquals("10x20", listed.getWidth() + "x" + listed.getHeight());
        main.onItemClick(null, 6);
        App.waitFor(() -> shown(main) instanceof ProfileFragment);
        View reopened = shown(main).getView();
        assertEquals(10, picture((ImageView) reopened.findViewById(R.id.profile_userImage)).getWidth());

        // the player leaves before the save's reply: the change still counts
        ((EditText) reopened.findViewById(R.id.profile_email)).setText("bob@example.net");
        // Leaving the profile before the save's reply must still store the new email.
        App.awaitReplies(() -> {
            reopened.findViewById(R.id.profile_save_edit).performClick();
            main.onBackPressed();
        });
        assertTrue(call("getUserInfo?userId=1", null).contains("\"email\":\"bob@example.net\""));
    }

    @Test
    public void profileRules() {
        MainActivity main = App.newPlayer("bob");
        // The profile's load has finished before the fields are filled in.
        App.awaitReplies(() -> main.onItemClick(null, 6));
        View profile = shown(main).getView();
        EditText email = (EditText) profile.findViewById(R.id.profile_email);
        EditText confirm = (EditText) profile.findViewById(R.id.profile_confirmPasswordTxt);
        email.setText("not-an-address");
        ((EditText) profile.findViewById(R.id.profile_newPasswordTxt)).setText("secret2");
        confirm.setText("secret3");
        // An invalid email and mismatched passwords each set an error, and the confirmation field
        // is emptied.
        profile.findViewById(R.id.profile_save_edit).performClick();
        assertEquals(main.getString(R.string.invalid_email), email.getError().toString());
        assertEquals(main.getString(R.string.invalid_password), confirm.getError().toString());
        assertEquals("", confirm.getText().toString());
        // After a second of clock the server still has the old password secret1 and email, so
        // nothing was saved.
        App.idle(1000);
        assertTrue(call("authenticateUser?username=bob&password=secret1", null).contains("\"email\":\"bob@example.com\""));

        // Marked as a Facebook user, the reopened profile hides the email, password and edit
        // views.
        SharedPreferencesUtil.setBooleanPreferences(main, "vst_facebook_user", true);
        main.onItemClick(null, 6);
        // The view must differ from the earlier one, or the old profile would pass the checks.
        App.waitFor(() -> shown(main) instanceof ProfileFragment && shown(main).getView() != profile);
        View facebook = shown(main).getView();
        for (int id : new int[] {R.id.profile_email, R.id.profile_newPasswordTxt, R.id.profile_confirmPasswordTxt,
                R.id.profile_editLayout, R.id.profile_PasswordStr}) {
            assertEquals(View.GONE, facebook.findViewById(id).getVisibility());
        }
        // Waits for the progress bar to go, so no profile load is in flight when the test ends.
        App.waitFor(() -> facebook.findViewById(R.id.progressBar_profile).getVisibility() != View.VISIBLE);
    }
}
