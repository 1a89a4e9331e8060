/*
 * Checks the Exposure tab against the broker's seeded data. One test covers collateral paging with
 * 15 records per page, a change of account and a refresh. Another shows that a load on an ended
 * session gives the disconnect message with no progress dialog left showing. A third shows that a
 * page asked for before the account changes, or before the screen is destroyed, is dropped. The
 * last checks that open positions are built from the account's orders. The helpers poll the
 * record-count footer and read row cells once the list has laid them out.
 */
package com.rensatra.akdsl.Exposure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensatra.akdsl.AppTest;
import com.rensatra.akdsl.Beans.CollateralBean;
import com.rensatra.akdsl.Component.MainTabActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.Logs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import broker.Broker;

public class ExposureTest extends AppTest {

    /** The main tabs of the signed-in demo user, on a phone's touch screen (lists keep no selected row). */
    private static MainTabActivity touchSignIn() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        return signIn();
    }

    /**
     * The footer is looked up through the list, so its text counts the records loaded against the
     * account's total.
     */
    private static void waitForFooter(ListView list, String count) {
        waitUntil(() -> text(list, R.id.txtRecordCount).equals(count));
    }

    /** The text of a view in the list's row shown at that place, once laid out. */
    private static String cell(ListView list, int row, int id) {
        // Rows exist only after layout, so the check waits until the child at that place is
        // present.
        waitUntil(() -> list.getChildCount() > row);
        return text(list.getChildAt(row), id);
    }

    @Test
    public void collateralPagesOnScrollFollowsTheAccountAndRefreshes() {
        ExposureTabsFragmentActivity tab = showTab(touchSignIn(), "Exposure");
        ListView list = tab.findViewById(R.id.listView);
        // The first page holds 15 of the account's 20 holdings.
        waitForFooter(list, "15 of 20 Records.");
        Broker.Holding first = Broker.get().holdings.get("A1001").get(0);
        assertEquals(first.scrip, cell(list, 0, R.id.txtScrip));
        assertEquals(Logs.volumeFormat.format(first.total), cell(list, 0, R.id.txtBuyTotal));

        // Scrolling to position 15, one past the first page, makes the app ask for page 2 with
        // recordSize 15, which brings the footer to 20 of 20.
        list.setSelection(15);
        waitForFooter(list, "20 of 20 Records.");
        assertTrue(Broker.get().calls.stream().anyMatch(c -> c.endsWith("acc=A1001&logname=Collateral&pageNo=2&recordSize=15")));

        ((Spinner) tab.findViewById(R.id.spinnerAccount)).setSelection(1);
        waitForFooter(list, "3 of 3 Records.");
        assertEquals(Broker.get().holdings.get("A1002").get(0).scrip, ((CollateralBean) list.getItemAtPosition(0)).scrip);

        tab.findViewById(R.id.btnRefresh).performClick();
        // A count of 2 page-1 calls for A1002 means the first load after the account change plus
        // the refresh.
        waitUntil(() -> Broker.get().calls.stream().filter(c -> c.contains("acc=A1002&logname=Collateral&pageNo=1&")).count() == 2);
        waitForFooter(list, "3 of 3 Records.");
    }

    @Test
    public void aFailedLoadLeavesNoPleaseWait() {
        MainTabActivity main = signIn();
        // Ending the feed session before the tab opens makes its first load fail.
        Broker.get().endSession(Logs.FeedSessionID);
        showTab(main, "Exposure");
        waitUntil(() -> alertMessage() != null);
        assertEquals("You are disconnected from server. Please re-login the App !", alertMessage());
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof ProgressDialog && d.isShowing());
    }

    private static boolean asked(String account, int times) {
        // The count must equal times exactly, so an extra request fails the wait.
        return Broker.get().calls.stream().filter(c -> c.contains("acc=" + account + "&logname=Collateral&pageNo=1&")).count() == times;
    }

    @Test
    public void aPageAskedForBeforeTheAccountChangesOrTheScreenIsLeftIsDropped() {
        touchSignIn();
        ActivityController<ExposureTabsFragmentActivity> c;
        // While the lock is held, the A1001 request has been sent and the account then switches to
        // A1002. The list must end up showing A1002's 3 records and not the older page.
        synchronized (Broker.get()) {
            c = Robolectric.buildActivity(ExposureTabsFragmentActivity.class).setup();
            waitUntil(() -> asked("A1001", 1));
            ((Spinner) c.get().findViewById(R.id.spinnerAccount)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = c.get().findViewById(R.id.listView);
        waitForFooter(list, "3 of 3 Records.");
        assertEquals(Broker.get().holdings.get("A1002").get(0).scrip, ((CollateralBean) list.getItemAtPosition(0)).scrip);

        synchronized (Broker.get()) {
            c.get().findViewById(R.id.btnRefresh).performClick();
            waitUntil(() -> asked("A1002", 2));
            // The screen is torn down while the refresh is still unanswered. The 1.5-second wait
            // that follows lets that reply land, and no progress dialog may still be showing.
            c.pause().stop().destroy();
        }
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void openPositionsOfTheAccountFromItsTrades() {
        ExposureTabsFragmentActivity tab = showTab(touchSignIn(), "Exposure");
        Broker b = Broker.get();
        Broker.Order bought = b.orders.values().stream().filter(o -> o.status.equals("FILLED")).findFirst().get();
        // A filled sell of 50 at 2 above the buy price is added to the same scrip and account, so
        // the settled profit is 50 × 2 = 100.00.
        b.addOrder(USER, 0, "SELL", "REG", "LIMIT", bought.scrip, 50, bought.price + 2, "A1001").status = "FILLED";
        waitForFooter(tab.findViewById(R.id.listView), "15 of 20 Records.");
        tab.findViewById(R.id.btnOpenPosition).performClick();
        ListView list = tab.findViewById(R.id.listView);
        waitForFooter(list, "2 of 2 Records.");
        assertEquals("Symbol", ((TextView) ((ViewGroup) tab.findViewById(R.id.layoutHeader)).getChildAt(0)).getText().toString());
        // The seeded open buy order comes first: nothing traded, its volume pending.
        assertEquals("0", cell(list, 0, R.id.txtNetQty));
        assertEquals("500", cell(list, 0, R.id.txtBuyPending));
        assertEquals(bought.scrip, cell(list, 1, R.id.txtScrip));
        // After the 50 sold, 150 remain open, and only these are valued at the last traded price.
        assertEquals("150", cell(list, 1, R.id.txtNetQty));
        assertEquals("50", cell(list, 1, R.id.txtSellTotal));
        assertEquals("100.00", cell(list, 1, R.id.txtSettledProfitLoss));
        double ltp = b.quote(bought.scrip + ":REG").ltp;
        // The expected value is rounded to cents before formatting: 150 × (ltp − price),
        // multiplied by 100, rounded, then divided by 100.0.
        assertEquals(Logs.priceFormat.format(Math.round(150 * (ltp - bought.price) * 100) / 100.0), cell(list, 1, R.id.txtUnsettledProfitLoss));
    }
}
