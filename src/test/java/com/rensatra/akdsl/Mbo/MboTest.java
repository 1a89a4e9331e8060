/*
 * Tests the market-by-order screen and provides helpers that MbpTest reuses. pick types a
 * SCRIP:MARKET key, fires the suggestion click listener directly, then polls until the first buy
 * price and the lower lock are shown. cell finds a view by its id name, so grid cells can be named
 * by strings built in loops. failedSubscribeThenPickAgain cuts the network, picks a scrip, waits
 * for the spinner to close, restores the network and picks twice more.
 */
package com.rensatra.akdsl.Mbo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.AutoCompleteTextView;

import com.rensatra.akdsl.AppTest;
import com.rensatra.akdsl.Beans.ScripBean;
import com.rensatra.akdsl.Indices.IndicesTest;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.Logs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

import broker.Broker;

public class MboTest extends AppTest {

    /** Picks "SCRIP:MARKET" as the suggestion list would, then polls until the grid and the lock are drawn. */
    public static void pick(Activity screen, String key) {
        AutoCompleteTextView scrip = screen.findViewById(R.id.autoCompleteScrip);
        scrip.setText(key, false);
        // Calling the listener with null views and position 0 acts as a tap on the suggestion
        // without showing the dropdown.
        scrip.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Waits for both the first buy price and the lower lock, so no assertion runs against a
        // half-drawn screen.
        IndicesTest.pollUntil(AppConfig.mboMinimumTimer, () -> !cell(screen, "txtBP0").isEmpty() && !cell(screen, "txtLowerLock").isEmpty());
    }

    public static String cell(Activity screen, String name) {
        // getIdentifier turns a name such as txtBP0 into its R.id value, searched within the
        // content view.
        return text(screen.findViewById(android.R.id.content), screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
    }

    /**
     * Picks KSRC:REG with no network: the failed subscribe closes the spinner, and picking it again
     * subscribes. A pick of NRBL:REG after it leaves KSRC's entry of the scrip list as it was.
     */
    public static void failedSubscribeThenPickAgain(Activity screen) {
        ShadowConnectivityManager net = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        // The current network info is kept so it can be restored after the offline pick.
        NetworkInfo on = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        net.setActiveNetworkInfo(null);
        AutoCompleteTextView scrip = screen.findViewById(R.id.autoCompleteScrip);
        scrip.setText("KSRC:REG", false);
        scrip.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The latest dialog right after the offline pick is the spinner that pick opened.
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitUntil(() -> !spinner.isShowing());
        net.setActiveNetworkInfo(on);
        pick(screen, "KSRC:REG");
        pick(screen, "NRBL:REG");
        ScripBean ksrc = Logs.allScripBean.get("KSRC:REG");
        assertEquals("KSRC:REG", ksrc.getScrip() + ":" + ksrc.getMarket());
    }

    @Test
    public void aFailedSubscribeClosesTheSpinnerAndLaterPicksKeepTheScripList() {
        failedSubscribeThenPickAgain(showTab(signIn(), "MBO"));
    }

    @Test
    public void gridShowsTheScripsOrdersWithLockAndCap() {
        Broker b = Broker.get();
        b.marketStatus = "Closed"; // prices and the book stay still
        b.depthRows = 12; // more rows than the grid's ten
        MboActivity mbo = showTab(signIn(), "MBO");
        pick(mbo, "KSRC:REG");

        assertEquals("KSRC", cell(mbo, "autoCompleteScrip"));
        assertEquals("Kohsar Cement Ltd", cell(mbo, "txtCompanyName"));
        // Lock and cap are formatted with two decimals in the US locale, so the expected text does
        // not depend on the default locale.
        Broker.Quote q = b.quote("KSRC:REG");
        assertEquals(String.format(Locale.US, "%.2f", q.lower), cell(mbo, "txtLowerLock"));
        assertEquals(String.format(Locale.US, "%.2f", q.upper), cell(mbo, "txtUpperCap"));
        for (boolean buy : new boolean[] {true, false}) {
            // Totals and the average cover only the ten shown rows: the average is the sum of
            // price times volume over the summed volume, so rows of 10 at 100 and 20 at 130 give
            // 3600 over 30, which is 120.00.
            List<String[]> rows = b.book("KSRC:REG", buy);
            String s = buy ? "B" : "S";
            double volume = 0, amount = 0;
            for (int i = 0; i < 10; i++) {
                String[] r = rows.get(i);
                // Cell names join the side letter, the column letter and the row index, so txtSP3
                // is the fourth sell price.
                assertEquals(r[0], cell(mbo, "txt" + s + "P" + i));
                assertEquals(Logs.volumeFormat.format(Double.parseDouble(r[1])), cell(mbo, "txt" + s + "V" + i));
                assertEquals(r[2], cell(mbo, "txt" + s + "F" + i));
                volume += Double.parseDouble(r[1]);
                amount += Double.parseDouble(r[0]) * Double.parseDouble(r[1]);
            }
            assertEquals(Logs.volumeFormat.format(volume), cell(mbo, buy ? "txtBuyTotalVolume" : "txtSellTotalVolume"));
            assertEquals(String.format("%.2f", amount / volume), cell(mbo, buy ? "txtBuyAveragePrice" : "txtSellAveragePrice"));
        }
    }
}
