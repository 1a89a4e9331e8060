/*
 * Exercises the log list screens: trade, outstanding and consolidated logs, cancelling from a log,
 * empty logs and paged loading. open signs in, taps the log's entry on the Logs tab, checks the
 * logname extra, and builds LogListActivity from that intent inside load. load waits until a new
 * LogsServletAndroid request was made and no progress dialog is showing. The row, footer and
 * colour helpers read views from the list adapter, so the assertions compare what a row draws with
 * the orders the Broker holds.
 */
package com.rensatra.akdsl.Logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.rensatra.akdsl.AppTest;
import com.rensatra.akdsl.Order.CancelActivity;
import com.rensatra.akdsl.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import broker.Broker;

public class LogsTest extends AppTest {

    /**
     * Counting log requests lets load tell that its action caused a new one, even when logs were
     * loaded before.
     */
    private static long logCalls() {
        return Broker.get().calls.stream().filter(c -> c.startsWith("LogsServletAndroid")).count();
    }

    /** Runs the action, then waits until a log request was made and its reply shown. */
    private static void load(Runnable action) {
        long before = logCalls();
        action.run();
        // Both conditions are needed: the count alone could pass before the reply is drawn, and
        // the absence of a spinner alone could pass before the request starts.
        waitUntil(() -> logCalls() > before && ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Signs in, opens the Logs tab and taps the entry of that log. */
    private static ActivityController<LogListActivity> open(String logname) {
        LogsActivity logs = showTab(signIn(), "Logs");
        logs.findViewById(android.R.id.content).findViewWithTag(logname).performClick();
        Intent intent = shadowOf(logs).getNextStartedActivity();
        assertEquals(logname, intent.getStringExtra("logname"));
        // A one-element array lets the lambda passed to load hand back the controller it builds.
        ActivityController<LogListActivity>[] c = new ActivityController[1];
        load(() -> c[0] = Robolectric.buildActivity(LogListActivity.class, intent).setup());
        return c[0];
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listView);
    }

    private static View row(Activity a, int i) {
        // Builds a fresh row view from the adapter rather than reading the ListView's children, so
        // any position can be checked.
        return list(a).getAdapter().getView(i, null, list(a));
    }

    private static String footer(Activity a) {
        // The record count sits in a row of the list itself; the adapter counts that row, which is
        // why an empty log still has one item.
        return text(list(a), R.id.txtRecordCount);
    }

    private static int colour(View v) {
        // Expects a plain ColorDrawable background; the buy and sell colours are compared as ints.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static String toast() {
        // Toasts use a custom view, so the text is read from its toastText field.
        return text(ShadowToast.getLatestToast().getView(), R.id.toastText);
    }

    @Test
    public void tradeLogShowsTheOrdersOfTheChosenAccount() {
        LogListActivity log = open("TradeLog").get();
        // Two orders of the default account: the filled CRBL order has no quantity left, while the
        // open KSRC order shows 500 remaining and the buy colour.
        assertEquals("2 of 2 Records.", footer(log));
        View filled = row(log, 0), open = row(log, 1);
        assertEquals("CRBL", text(filled, R.id.txtScrip));
        assertEquals("200", text(filled, R.id.txtVolume));
        assertEquals("0", text(filled, R.id.txtNetQty));
        assertEquals("KSRC", text(open, R.id.txtScrip));
        assertEquals("5001", text(open, R.id.txtOrderNo));
        assertEquals("500", text(open, R.id.txtNetQty));
        assertEquals(log.getResources().getColor(R.color.buy), colour(open.findViewById(R.id.layoutHeader)));

        // Choosing the second account makes a new log request, so it runs inside load.
        load(() -> ((Spinner) log.findViewById(R.id.spinnerAccount)).setSelection(1));
        assertEquals("1 of 1 Records.", footer(log));
        View sell = row(log, 0);
        assertEquals("NRBL", text(sell, R.id.txtScrip));
        assertEquals(log.getResources().getColor(R.color.sell), colour(sell.findViewById(R.id.layoutHeader)));
    }

    @Test
    public void consolidatedLogsAddUpEachScripPerSide() {
        Broker b = Broker.get();
        b.addOrder("demo", 0, "BUY", "REG", "LIMIT", "CRBL", 100, 250, "A1001").status = "FILLED";
        b.addOrder("demo", 0, "BUY", "REG", "LIMIT", "KSRC", 300, 140, "A1001");
        b.addOrder("demo", 0, "SELL", "REG", "LIMIT", "KSRC", 50, 150, "A1001");
        // The expected CRBL value is summed over every CRBL order the broker holds, the seeded one
        // and the one added here.
        double crbl = b.orders.values().stream().filter(o -> o.scrip.equals("CRBL")).mapToDouble(o -> o.price * o.volume).sum();

        LogListActivity trades = open("ConsolidatedTradeLog").get();
        // CRBL is the only filled scrip, so it is the only consolidated trade: the seeded 200 plus
        // the added 100 give 300.
        assertEquals("1 of 1 Records.", footer(trades));
        View row = row(trades, 0);
        assertEquals("CRBL", text(row, R.id.txtScrip));
        assertEquals("300", text(row, R.id.txtTotalVolume));
        assertEquals(String.format("%,.2f", crbl), text(row, R.id.txtTotalValue));

        Intent intent = new Intent(trades, LogListActivity.class).putExtra("logname", "ConsolidatedOutstandingLog");
        LogListActivity[] open = new LogListActivity[1];
        load(() -> open[0] = Robolectric.buildActivity(LogListActivity.class, intent).setup().get());
        // Outstanding totals per scrip and side: the open KSRC buy of 500 plus the new 300 give
        // 800, and the new sell gives 50 in the sell colour.
        assertEquals("2 of 2 Records.", footer(open[0]));
        View buy = row(open[0], 0), sell = row(open[0], 1);
        assertEquals("800", text(buy, R.id.txtTotalVolume));
        assertEquals("50", text(sell, R.id.txtTotalVolume));
        assertEquals(open[0].getResources().getColor(R.color.sell), colour(sell.findViewById(R.id.layoutHeader)));
    }

    @Test
    public void cancellingFromTheOutstandingLogRemovesTheOrder() {
        ActivityController<LogListActivity> controller = open("OutstandingLog");
        LogListActivity log = controller.get();
        assertEquals("1 of 1 Records.", footer(log));
        // The row's cancel button starts CancelActivity with the order number as an extra; the
        // activity is then built from that captured intent.
        row(log, 0).findViewById(R.id.btnCancel).performClick();
        Intent intent = shadowOf(log).getNextStartedActivity();
        assertEquals("5001", intent.getStringExtra("OrderNumber"));

        CancelActivity cancel = Robolectric.buildActivity(CancelActivity.class, intent).setup().get();
        waitUntil(() -> text(cancel.getWindow().getDecorView(), R.id.txtScrip).equals("KSRC"));
        assertEquals("A1001", text(cancel.getWindow().getDecorView(), R.id.txtAccount));
        cancel.findViewById(R.id.btnCancel).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Cancel request for order 5001 accepted", toast());

        // Pausing and resuming the log screen makes it reload, which load waits for; afterwards
        // only the footer row remains.
        load(() -> controller.pause().resume());
        assertEquals("0 Record.", footer(log));
        assertEquals(0, list(log).getAdapter().getCount() - 1);

        // the trade log shows it cancelled: nothing filled, nothing remaining
        LogListActivity[] trades = new LogListActivity[1];
        load(() -> trades[0] = Robolectric.buildActivity(LogListActivity.class, new Intent().putExtra("logname", "TradeLog")).setup().get());
        View cancelled = row(trades[0], 1);
        assertEquals("5001", text(cancelled, R.id.txtOrderNo));
        assertEquals("0", text(cancelled, R.id.txtVolume));
        assertEquals("0", text(cancelled, R.id.txtNetQty));
    }

    @Test
    public void cancellingAnOrderNoLongerOpenShowsTheServersAnswer() {
        signIn();
        // A filled order is found by status, so its number is not fixed in the test; cancelling it
        // must show the broker's answer.
        long filled = Broker.get().orders.values().stream().filter(o -> o.status.equals("FILLED")).findFirst().get().no;
        Intent intent = new Intent().putExtra("OrderNumber", "" + filled);
        CancelActivity cancel = Robolectric.buildActivity(CancelActivity.class, intent).setup().get();
        waitUntil(() -> text(cancel.getWindow().getDecorView(), R.id.txtScrip).equals("CRBL"));
        cancel.findViewById(R.id.btnCancel).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Order " + filled + " is already filled", toast());
    }

    @Test
    public void anEmptyLogSaysSo() {
        Broker.get().orders.clear();
        LogListActivity log = open("TradeLog").get();
        assertEquals("0 Record.", footer(log));
        // The single item is the footer row.
        assertEquals(1, list(log).getAdapter().getCount());
    }

    @Test
    public void aLongLogLoadsPageByPageWhileItsEndIsInView() {
        // Twenty more orders make 22, more than the 15 records per page in the request, so a
        // second page must be fetched; row 20 being CRBL puts the 20 new NRBL orders ahead of the
        // two seeded ones.
        for (int i = 0; i < 20; i++) Broker.get().addOrder("demo", 0, "SELL", "REG", "LIMIT", "NRBL", 10, 170, "A1001");
        LogListActivity log = open("TradeLog").get();
        waitUntil(() -> footer(log).equals("22 of 22 Records."));
        assertTrue(Broker.get().calls.stream().anyMatch(c -> c.contains("&logname=TradeLog&pageNo=2&recordSize=15")));
        assertEquals("CRBL", text(row(log, 20), R.id.txtScrip));
    }
}
