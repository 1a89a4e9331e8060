/*
 * Tests the order entry screen, opened from a Home row or by intent. It covers the side and type
 * lists, volume and price steps, changing the scrip, and the local checks of volume and price. It
 * also covers the PIN and secondary password steps that come before the broker places an order.
 * Helpers build the screen and wait for its upper lock, click views and idle the main looper so
 * dialogs appear, and drive the path from PIN through Trade and confirmation to the secondary
 * password dialog. The static confirmation field carries the confirmation text out of that path,
 * and outcomes are read from the screen and from the Broker's orders and recorded calls.
 */
package com.rensatra.akdsl.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensatra.akdsl.AppTest;
import com.rensatra.akdsl.Profile.HomeActivity;
import com.rensatra.akdsl.Profile.HomeTest;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Settings.GetPassCodeActivity;
import com.rensatra.akdsl.Settings.GetPassCodeSecondaryPassword;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.Logs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import broker.Broker;

public class OrderActivityTest extends AppTest {

    /** The order screen as Home opens it, once the scrip's lock and cap have arrived. */
    private static OrderActivity open(Intent intent) {
        // Waiting for the upper lock means the scrip's limits have arrived before a test types
        // prices that are checked against them.
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        waitUntil(() -> text(a, R.id.txtUpperLock).length() > 0);
        return a;
    }

    private static Intent order(String scrip, String market) {
        // The Scrip and Market extras name the instrument the screen opens on.
        return new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("Scrip", scrip).putExtra("Market", market);
    }

    private static String text(Activity a, int id) {
        // Searches the whole window's decor view, so views in any part of the activity are found.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
    }

    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted, such as the next dialog, before the
        // test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view of the screen and lets the dialog it shows come up. */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean placed() {
        // Any recorded call containing placeOrder means an order request was sent.
        return String.join("\n", Broker.get().calls).contains("placeOrder");
    }

    /**
     * Set by each secondaryPassword call; only the Home row test reads it.
     */
    private static String confirmation;

    /** PIN typed, Trade, confirmed: the secondary password dialog with the password typed. */
    private static AlertDialog secondaryPassword(OrderActivity a, String pin, String password) {
        type(a, R.id.txtPIN, pin);
        // A limit price of 140 is typed only when the field is empty, so tests that already typed
        // a price keep it.
        if (text(a, R.id.txtLimitPriceInput).isEmpty()) type(a, R.id.txtLimitPriceInput, "140");
        click(a, R.id.btnTrade);
        // The confirmation text is copied before OK dismisses its dialog.
        confirmation = text(dialogWith(R.id.textConfirmation).getWindow().getDecorView(), R.id.textConfirmation);
        ok(dialogWith(R.id.textConfirmation));
        AlertDialog d = dialogWith(R.id.txtPasswordInput);
        ((EditText) d.findViewById(R.id.txtPasswordInput)).setText(password);
        return d;
    }

    @Test
    public void anOrderFromAHomeRowReachesTheBrokerAsShownAndItsReplyIsShown() {
        HomeActivity home = (HomeActivity) HomeTest.main(3).getLocalActivityManager().getCurrentActivity();
        String key = Logs.userSubscribeList.get(0);
        // Ticks the feed timer so a price arrives; the wait also needs a buy price other than 0 in
        // the first row.
        HomeTest.tick(AppConfig.marketFeedMinimumTimer);
        ListView list = home.findViewById(android.R.id.list);
        waitUntil(() -> Logs.marketFeedBeanMap.containsKey(key) && list.getChildAt(0) != null && !text(list.getChildAt(0), R.id.homeBuy).equals("0"));
        View row = list.getChildAt(0);
        // Setting the default account makes the confirmation and the placed order use A1002.
        Logs.DefaultAccountNumber = "A1002";
        ((ViewGroup) row.findViewById(R.id.homeCross).getParent()).getChildAt(0).performClick();
        OrderActivity a = open(shadowOf(home).getNextStartedActivity());
        assertFalse(HomeActivity.progressDialogOrderActivity.isShowing());
        assertEquals(key, text(a, R.id.txtScrip) + ":" + text(a, R.id.txtMarket));
        for (int[] ids : new int[][] {{R.id.homeScripName, R.id.txtScripName}, {R.id.homeBuy, R.id.txtBuy}, {R.id.homeSell, R.id.txtSell}})
            assertEquals(text(row, ids[0]), text(a, ids[1]));
        // The price is typed as the feed's buy price formatted with priceFormat, while the
        // broker's order keeps the raw double, which the later check prints through string
        // concatenation.
        double bid = Logs.marketFeedBeanMap.get(key).getBuy();
        String price = Logs.priceFormat.format(bid);
        assertEquals(Logs.priceFormat.format(Broker.get().quote(key).upper), text(a, R.id.txtUpperLock));
        type(a, R.id.txtLimitPriceInput, price);
        // Logs.MaxOrder is the number the next order gets, and it must go up by one once the order
        // is placed.
        long no = Logs.MaxOrder;
        AlertDialog d = secondaryPassword(a, "1234", SECONDARY);
        String scrip = key.split(":")[0];
        // The confirmation lists side, scrip and market, then type, the default volume of 100, the
        // price and the account, one per line.
        assertEquals("BUY " + scrip + " (REG)\nType: LIMIT\nVolume: 100\nPrice: " + price + "\nAccount: A1002", confirmation);
        ok(d);
        waitUntil(() -> alertMessage() != null && alertMessage().startsWith("Order"));
        Broker.Order o = Broker.get().order(USER, no);
        assertEquals("Order " + no + " placed: BUY 100 " + scrip + " LIMIT @ " + price, alertMessage());
        assertEquals("BUY " + scrip + " REG LIMIT 100 " + bid + " A1002 OPEN",
                String.join(" ", o.side, o.scrip, o.market, o.type, "" + o.volume, "" + o.price, o.account, o.status));
        assertEquals(no + 1, Logs.MaxOrder);
    }

    @Test
    public void sidesAndTypesFollowTheSettingsAndMarketHidesTheLimitPrice() {
        // With ShortSell off, the side list must be exactly these four entries.
        Broker.get().features.put("ShortSell", false);
        signIn();
        OrderActivity a = open(order("KSRC", "REG"));
        Spinner trade = a.findViewById(R.id.spinnerTrade), type = a.findViewById(R.id.spinnerType);
        List<String> sides = new ArrayList<>();
        for (int i = 0; i < trade.getCount(); i++) sides.add("" + trade.getItemAtPosition(i));
        assertEquals(List.of("BUY", "SELL", "LB BUY", "LB SELL"), sides);
        // Position 1 of the type list is MARKET, and choosing it hides the whole limit price
        // layout.
        type.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MARKET", type.getSelectedItem());
        assertEquals(View.GONE, a.findViewById(R.id.layout_limitPrice).getVisibility());
    }

    @Test
    public void plusAndMinusStepByTheIncrementsOfTheSettingsDialogs() {
        signIn();
        OrderActivity a = open(order("KSRC", "REG"));
        click(a, R.id.btnVolumeSettings);
        // The volume dialog sets the default volume and its step: 500 with step 50 gives 550 after
        // one plus and 450 after two minus.
        AlertDialog v = dialogWith(R.id.txtVolumeIncrementInput);
        ((EditText) v.findViewById(R.id.txtScripInput)).setText("500");
        ((EditText) v.findViewById(R.id.txtVolumeIncrementInput)).setText("50");
        ok(v);
        assertEquals("500", text(a, R.id.txtVolume));
        a.findViewById(R.id.btnVolumePlus).performClick();
        assertEquals("550", text(a, R.id.txtVolume));
        a.findViewById(R.id.btnVolumeMinus).performClick();
        a.findViewById(R.id.btnVolumeMinus).performClick();
        assertEquals("450", text(a, R.id.txtVolume));

        click(a, R.id.btnPriceSettings);
        // A price step of 0.25 from 100.00 gives 100.25, then two minus steps give 99.75, still
        // shown with two decimals.
        AlertDialog p = dialogWith(R.id.txtPriceInput);
        ((EditText) p.findViewById(R.id.txtPriceInput)).setText("0.25");
        ok(p);
        type(a, R.id.txtLimitPriceInput, "100.00");
        a.findViewById(R.id.btnPricePlus).performClick();
        assertEquals("100.25", text(a, R.id.txtLimitPriceInput));
        a.findViewById(R.id.btnPriceMinus).performClick();
        a.findViewById(R.id.btnPriceMinus).performClick();
        assertEquals("99.75", text(a, R.id.txtLimitPriceInput));

        // the next order screen starts from the saved default volume and steps
        OrderActivity next = open(order("KSRC", "REG"));
        assertEquals("500", text(next, R.id.txtVolume));
        next.findViewById(R.id.btnVolumePlus).performClick();
        assertEquals("550", text(next, R.id.txtVolume));
    }

    @Test
    public void changingTheScripShowsTheNewOneWithItsLimits() {
        signIn();
        OrderActivity a = open(order("KSRC", "REG"));
        click(a, R.id.layoutScrip);
        AlertDialog d = dialogWith(R.id.spinnerMarket);
        ((EditText) d.findViewById(R.id.txtScripInput)).setText("nrbl");
        ok(d);
        String upper = Logs.priceFormat.format(Broker.get().quote("NRBL:REG").upper);
        waitUntil(() -> text(a, R.id.txtUpperLock).equals(upper));
        assertEquals("NRBL", text(a, R.id.txtScrip));
        assertEquals("REG", text(a, R.id.txtMarket));
        assertEquals("Northern Bank Ltd", text(a, R.id.txtScripName));
    }

    @Test
    public void badVolumeOrPriceIsToldWithoutARequest() {
        signIn();
        OrderActivity a = open(order("KSRC", "REG"));
        type(a, R.id.txtPIN, "1234");
        // Volume 0 and an empty price are each refused by toast, and a price one above the cap
        // gets the range message with both limits formatted.
        type(a, R.id.txtVolume, "0");
        a.findViewById(R.id.btnTrade).performClick();
        assertEquals("Volume must be greater than zero!", toast());
        type(a, R.id.txtVolume, "100");
        type(a, R.id.txtLimitPriceInput, "");
        a.findViewById(R.id.btnTrade).performClick();
        assertEquals("Price must be greater than zero!", toast());
        Broker.Quote q = Broker.get().quote("KSRC:REG");
        type(a, R.id.txtLimitPriceInput, "" + (q.upper + 1));
        a.findViewById(R.id.btnTrade).performClick();
        assertEquals("Price must be between " + Logs.priceFormat.format(q.lower) + " and " + Logs.priceFormat.format(q.upper) + "!", toast());
        // No confirmation dialog and no placeOrder call show that these checks happen before any
        // request.
        assertNull(dialogWith(R.id.textConfirmation));
        assertFalse(placed());
    }

    @Test
    public void wrongSecondaryPasswordStopsTheOrderAndItsForgotButtonOpensThePassCodeScreen() {
        signIn();
        OrderActivity a = open(order("KSRC", "REG"));
        AlertDialog d = secondaryPassword(a, "1234", "Wrong1234");
        // A wrong secondary password shows its error inside the dialog and no order is sent.
        ok(d);
        waitUntil(() -> text(d.getWindow().getDecorView(), R.id.txtError).length() > 0);
        assertEquals("Incorrect secondary password!", text(d.getWindow().getDecorView(), R.id.txtError));
        assertFalse(placed());
        d.findViewById(R.id.btnForgotPassword).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GetPassCodeSecondaryPassword.class.getName(), next.getComponent().getClassName());
        // The pass-code screen is told it came from OrderWindow and gets the scrip and market; the
        // three extras are joined to be compared at once.
        assertEquals("OrderWindow KSRC REG", next.getStringExtra("id") + " " + next.getStringExtra("Scrip") + " " + next.getStringExtra("Market"));
    }

    @Test
    public void scripAndSettingsDialogsComeBackWhenTheScreenIsRecreated() {
        signIn();
        // Recreating after each click checks that all three dialogs are rebuilt on the new
        // activity: the scrip dialog keeps KSRC-DEC and FUT, the price dialog belongs to the
        // current activity, and the volume step still works.
        ActivityController<OrderActivity> c = Robolectric.buildActivity(OrderActivity.class, order("KSRC-DEC", "FUT")).setup();
        for (int id : new int[] {R.id.layoutScrip, R.id.btnPriceSettings, R.id.btnVolumeSettings}) {
            click(c.get(), id);
            c.recreate();
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog s = dialogWith(R.id.spinnerMarket), v = dialogWith(R.id.txtVolumeIncrementInput);
        assertEquals("KSRC-DEC", ((EditText) s.findViewById(R.id.txtScripInput)).getText().toString());
        assertEquals("FUT", ((Spinner) s.findViewById(R.id.spinnerMarket)).getSelectedItem());
        assertEquals(c.get(), dialogWith(R.id.txtPriceInput).getOwnerActivity());
        ((EditText) v.findViewById(R.id.txtVolumeIncrementInput)).setText("50");
        ok(v);
        c.get().findViewById(R.id.btnVolumePlus).performClick();
        // The default volume of 100 plus the new step of 50 gives 150.
        assertEquals("150", text(c.get(), R.id.txtVolume));
    }

    @Test
    public void aSecondaryPasswordEndingInLettersPlacesTheOrder() {
        // A secondary password ending in letters must be accepted as typed, with no error text and
        // an order carrying the expected number.
        Broker.get().user(USER).secondaryPassword = "Secret123abc";
        signIn();
        OrderActivity a = open(order("KSRC", "REG"));
        long no = Logs.MaxOrder;
        AlertDialog d = secondaryPassword(a, "1234", "Secret123abc");
        ok(d);
        assertEquals("", text(d.getWindow().getDecorView(), R.id.txtError));
        waitUntil(() -> Broker.get().order(USER, no) != null);
    }

    @Test
    public void anUnansweredSecondaryPasswordCheckIsToldAsATimeOut() {
        signIn();
        OrderActivity a = open(order("KSRC", "REG"));
        // With the SecondaryPassword servlet down, the check gets no answer and the screen reports
        // a time-out.
        Broker.get().down.add("SecondaryPassword");
        ok(secondaryPassword(a, "1234", SECONDARY));
        waitUntil(() -> "Request time out. Try again later!".equals(alertMessage()));
    }

    @Test
    public void wrongPinIsRefusedByTheBroker() {
        signIn();
        OrderActivity a = open(order("KSRC", "REG"));
        long no = Logs.MaxOrder;
        // The correct secondary password lets the order reach the broker, which refuses PIN 9999;
        // the wait skips any alert about the secondary password, and no order has the expected
        // number.
        ok(secondaryPassword(a, "9999", SECONDARY));
        waitUntil(() -> alertMessage() != null && !alertMessage().contains("Secondary"));
        assertEquals("Invalid PIN", alertMessage());
        assertNull(Broker.get().order(USER, no));
    }

    @Test
    public void forgotPinOpensThePassCodeScreenWhoseBackReturnsToTheOrder() {
        signIn();
        OrderActivity a = open(order("KSRC", "REG"));
        click(a, R.id.btnForgotPIN);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(GetPassCodeActivity.class.getName(), intent.getComponent().getClassName());
        // The pass-code screen gets the id OrderWindow, and its back button starts the order
        // screen again on the same scrip and market.
        assertEquals("OrderWindow", intent.getStringExtra("id"));
        Activity passCode = Robolectric.buildActivity(GetPassCodeActivity.class, intent).setup().get();
        click(passCode, R.id.getPassCodeBack);
        OrderActivity back = open(shadowOf(passCode).getNextStartedActivity());
        assertEquals("KSRC REG", text(back, R.id.txtScrip) + " " + text(back, R.id.txtMarket));
    }
}
