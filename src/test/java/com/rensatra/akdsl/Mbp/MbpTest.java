/*
 * Checks the market-by-price grid, which groups the order book into price levels, reusing
 * MboTest.pick and cell. The expected levels are built from the broker's order rows in their given
 * order, counting orders and summing volume per price. The first ten levels and the side's total
 * volume are compared with the grid cells, and the first buy price must equal the quote's bid.
 */
package com.rensatra.akdsl.Mbp;

import static com.rensatra.akdsl.Mbo.MboTest.cell;
import static org.junit.Assert.assertEquals;

import com.rensatra.akdsl.AppTest;
import com.rensatra.akdsl.Mbo.MboTest;
import com.rensatra.akdsl.Util.Logs;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import broker.Broker;

public class MbpTest extends AppTest {

    @Test
    public void gridShowsTheScripsPriceLevelsWithLockAndCap() {
        Broker b = Broker.get();
        b.marketStatus = "Closed"; // prices and the book stay still
        Broker.Quote q = b.quote("NRBL:REG");
        b.depthRows = 12; // the user's orders at the limits make an eleventh level past the grid's ten
        for (boolean buy : new boolean[] {true, false})
            b.addOrder(USER, 0, buy ? "BUY" : "SELL", "REG", "LIMIT", "NRBL", 100, buy ? q.lower : q.upper, "A1002");
        MbpActivity mbp = showTab(signIn(), "MBP");
        MboTest.pick(mbp, "NRBL:REG");

        assertEquals("Northern Bank Ltd", cell(mbp, "txtCompanyName"));
        assertEquals(String.format(Locale.US, "%.2f", q.lower), cell(mbp, "txtLowerLock"));
        assertEquals(String.format(Locale.US, "%.2f", q.upper), cell(mbp, "txtUpperCap"));
        for (boolean buy : new boolean[] {true, false}) {
            // price -> {orders, volume}, best price first
            Map<String, long[]> levels = new LinkedHashMap<>();
            for (String[] r : b.book("NRBL:REG", buy)) {
                // LinkedHashMap keeps the order in which prices are first seen, and a repeated
                // price adds one order and its volume to the same level.
                long[] l = levels.computeIfAbsent(r[0], k -> new long[2]);
                l[0]++;
                l[1] += Long.parseLong(r[1]);
            }
            String s = buy ? "B" : "S";
            int i = 0;
            long volume = 0;
            for (Map.Entry<String, long[]> level : levels.entrySet()) {
                // Levels past the tenth are left out of both the cell checks and the total volume.
                if (i == 10) break;
                assertEquals(level.getKey(), cell(mbp, "txt" + s + "P" + i));
                assertEquals("" + level.getValue()[0], cell(mbp, "txt" + s + "F" + i));
                assertEquals(Logs.volumeFormat.format(level.getValue()[1]), cell(mbp, "txt" + s + "V" + i++));
                volume += level.getValue()[1];
            }
            assertEquals(Logs.volumeFormat.format(volume), cell(mbp, buy ? "txtBuyTotalVolume" : "txtSellTotalVolume"));
        }
        // The first buy price cell must equal the quote's bid.
        assertEquals(String.format(Locale.US, "%.2f", q.bid), cell(mbp, "txtBP0"));
    }

    @Test
    public void aFailedSubscribeClosesTheSpinnerAndLaterPicksKeepTheScripList() {
        MboTest.failedSubscribeThenPickAgain(showTab(signIn(), "MBP"));
    }
}
