package com.rensatra.akdsl.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.rensatra.akdsl.AppTest;
import com.rensatra.akdsl.Beans.MarketFeedBean;
import com.rensatra.akdsl.Profile.HomeActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Settings.GetPassCodeActivity;
import com.rensatra.akdsl.Settings.GetPassCodeSecondaryPassword;
import com.rensatra.akdsl.Util.Logs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import broker.Broker;

public class OrderActivityTest extends AppTest {

    /** The order screen as Home opens it, once the scrip's lock and cap have arrived. */
    private static OrderActivity open(Intent intent) {
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        waitUntil(() -> text(a, R.id.txtUpperLock).length() > 0);
        return a;
    }

    private static Intent order(String scrip, String market) {
        return new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("Scrip", scrip).putExtra("Market", market);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
    }

    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view of the screen and lets the dialog it shows come up. */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean placed() {
        return String.join("\n", Broker.get().calls).contains("placeOrder");
    }

    private static String confirmation;

    /** PIN typed, Trade, confirmed: the secondary password dialog with the password typed. */
    private static AlertDialog secondaryPassword(OrderActivity a, String pin, String password) {
        type(a, R.id.txtPIN, pin);
        if (text(a, R.id.txtLimitPriceInput).isEmpty()) type(a, R.id.txtLimitPriceInput, "140");
        click(a, R.id.btnTrade);
        confirmation = text(dialogWith(R.id.textConfirmation).getWindow().getDecorView(), R.id.textConfirmation);
        ok(dialogWith(R.id.textConfirmation));
        AlertDialog d = dialogWith(R.id.txtPasswordInput);
        ((EditText) d.findViewById(R.id.txtPasswordInput)).setText(password);
        return d;
    }

    @Test
    public void anOrderReachesTheBrokerAsShownAndItsReplyIsShown() {
        signIn();
        Broker.Quote q = Broker.get().quote("KSRC:REG");
        MarketFeedBean rate = new MarketFeedBean();
        rate.setScrip("KSRC");
        rate.setMarket("REG");
        rate.setBuy(q.bid);
        rate.setSell(q.ask);
        rate.setLastTradePrice(q.ltp);
        Logs.marketFeedBeanMap.put(rate.getKey(), rate);
        Logs.DefaultAccountNumber = "A1002";
        ProgressDialog wait = new ProgressDialog(RuntimeEnvironment.getApplication());
        HomeActivity.progressDialogOrderActivity = wait;
        wait.show();
        OrderActivity a = open(order("KSRC", "REG"));
        assertFalse(wait.isShowing());
        assertEquals("Kohsar Cement Ltd", text(a, R.id.txtScripName));
        assertEquals(Logs.priceFormat.format(q.upper), text(a, R.id.txtUpperLock));
        assertEquals(Logs.priceFormat.format(q.ask), text(a, R.id.txtSell));
        assertEquals(Logs.priceFormat.format(q.ltp), text(a, R.id.txtLimitPriceInput));
        type(a, R.id.txtLimitPriceInput, Logs.priceFormat.format(q.bid));
        long no = Logs.MaxOrder;
        AlertDialog d = secondaryPassword(a, "1234", SECONDARY);
        String price = Logs.priceFormat.format(q.bid);
        assertEquals("BUY KSRC (REG)\nType: LIMIT\nVolume: 100\nPrice: " + price + "\nAccount: " + Logs.DefaultAccountNumber, confirmation);
        ok(d);
        waitUntil(() -> alertMessage() != null && alertMessage().startsWith("Order"));
        Broker.Order o = Broker.get().order(USER, no);
        assertEquals("Order " + no + " placed: BUY 100 KSRC LIMIT @ " + price, alertMessage());
        assertEquals("BUY KSRC REG LIMIT 100 " + q.bid + " " + Logs.DefaultAccountNumber + " OPEN",
                String.join(" ", o.side, o.scrip, o.market, o.type, "" + o.volume, "" + o.price, o.account, o.status));
        assertEquals("A1002", o.account);
        assertEquals(no + 1, Logs.MaxOrder);
    }

    @Test
    public void plusAndMinusStepByTheIncrementsOfTheSettingsDialogs() {
        signIn();
        OrderActivity a = open(order("KSRC", "REG"));
        click(a, R.id.btnVolumeSettings);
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
        assertNull(dialogWith(R.id.textConfirmation));
        assertFalse(placed());
    }

    @Test
    public void wrongSecondaryPasswordStopsTheOrderAndItsForgotButtonOpensThePassCodeScreen() {
        signIn();
        OrderActivity a = open(order("KSRC", "REG"));
        AlertDialog d = secondaryPassword(a, "1234", "Wrong1234");
        ok(d);
        waitUntil(() -> text(d.getWindow().getDecorView(), R.id.txtError).length() > 0);
        assertEquals("Incorrect secondary password!", text(d.getWindow().getDecorView(), R.id.txtError));
        assertFalse(placed());
        d.findViewById(R.id.btnForgotPassword).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GetPassCodeSecondaryPassword.class.getName(), next.getComponent().getClassName());
        assertEquals("OrderWindow KSRC REG", next.getStringExtra("id") + " " + next.getStringExtra("Scrip") + " " + next.getStringExtra("Market"));
    }

    @Test
    public void wrongPinIsRefusedByTheBroker() {
        signIn();
        OrderActivity a = open(order("KSRC", "REG"));
        long no = Logs.MaxOrder;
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
        assertEquals("OrderWindow", intent.getStringExtra("id"));
        Activity passCode = Robolectric.buildActivity(GetPassCodeActivity.class, intent).setup().get();
        click(passCode, R.id.getPassCodeBack);
        OrderActivity back = open(shadowOf(passCode).getNextStartedActivity());
        assertEquals("KSRC REG", text(back, R.id.txtScrip) + " " + text(back, R.id.txtMarket));
    }
}
