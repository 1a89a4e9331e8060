/*
 * Drives the Watches tab's top-mover lists against the shared Broker stub. open() taps a type on
 * the Watches tab, takes the intent that tap starts, and builds Top_Mover_Watch_Activity from it.
 * The tests compare its rows with Broker.movers, advance the poll timers with tick, and read
 * toasts, colours and Logs' static maps. Broker state set before main() decides what the app
 * loads.
 */
package com.rensatra.akdsl.Watches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.rensatra.akdsl.Profile.HomeTest.*;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.rensatra.akdsl.AppTest;
import com.rensatra.akdsl.Component.MainTabActivity;
import com.rensatra.akdsl.Beans.MarketFeedBean;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.ChangeStatus;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.Logs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

import broker.Broker;

public class WatchesTest extends AppTest {

    /**
     * Order matches the rows of the Watches list; expected() drops the spaces, so "Gainers by
     * Price" asks Broker for "GainersbyPrice".
     */
    static final String[] TYPES = {"Volume Leaders", "Gainers by Price", "Gainers by Percentage", "Losers by Price", "Losers by Percentage"};

    static ListView list(Activity a) {
        // Runs pending main-looper work so the list is laid out before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(android.R.id.list);
    }

    /** Taps the type on the Watches tab, opens the list it starts. */
    static Top_Mover_Watch_Activity open(MainTabActivity main, int type) {
        TopMoverActivity watches = showTab(main, "Watches");
        // Scrolls the row into view; a ListView only has children for visible rows.
        list(watches).setSelection(type);
        ListView types = list(watches);
        // Child index is relative to the first visible row, e.g. type 4 with first visible 2 is
        // child 2.
        types.performItemClick(types.getChildAt(type - types.getFirstVisiblePosition()), type, type);
        var intent = shadowOf(watches).getNextStartedActivity();
        var movers = Robolectric.buildActivity(Top_Mover_Watch_Activity.class, intent).setup().get();
        // The movers load asynchronously; waiting for a first row means the list has data.
        waitUntil(() -> list(movers).getChildAt(0) != null);
        return movers;
    }

    static String cell(Activity movers, int row, int id) {
        // The row index counts visible children, not adapter positions.
        return text(list(movers).getChildAt(row), id);
    }

    static List<String> expected(int type) {
        // Keys of the broker's top ten for the type, in broker order.
        return Broker.get().movers(TYPES[type].replace(" ", ""), 10).stream().map(Broker.Quote::key).collect(Collectors.toList());
    }

    @Test
    public void eachOfTheFiveTypesListsItsTopTen() {
        MainTabActivity main = main(3);
        for (int type = 0; type < 5; type++) {
            Top_Mover_Watch_Activity movers = open(main, type);
            assertEquals(TYPES[type], text(movers.getWindow().getDecorView(), R.id.watchesSubTitle));
            assertEquals(expected(type), movers.userSubscribeList);
            // Back finishes the movers activity, returning to the Watches tab for the next type.
            movers.findViewById(R.id.btnBack).performClick();
            assertTrue(movers.isFinishing());
        }
    }

    @Test
    public void aPollUpdatesTheLastPriceAndItsColour() {
        Top_Mover_Watch_Activity movers = open(main(3), 1);
        String key = movers.userSubscribeList.get(0), before = cell(movers, 0, R.id.txtLastTradePrice);
        // The feed poll only covers the movers once mkt() reports the same list.
        waitUntil(() -> mkt().equals(movers.userSubscribeList));
        tick(AppConfig.marketFeedMinimumTimer);
        // A positive buy price shows the first poll has reached the activity's map.
        waitUntil(() -> movers.watchesMarketFeedBeanMap.get(key).getBuy() > 0);
        MarketFeedBean first = movers.watchesMarketFeedBeanMap.get(key);
        tick(AppConfig.marketFeedMaximumTimer);
        // the row shows a polled price (this poll's or, if it came before the redraw, the next one's),
        // coloured by its move since the poll before it
        waitUntil(() -> !cell(movers, 0, R.id.txtLastTradePrice).equals(before));
        String shown = cell(movers, 0, R.id.txtLastTradePrice);
        // The row may show the first poll's price or a later one; pick whichever bean matches the
        // text.
        MarketFeedBean bean = shown.equals(String.format("%.2f", first.getLastTradePrice())) ? first : movers.watchesMarketFeedBeanMap.get(key);
        assertEquals(String.format("%.2f", bean.getLastTradePrice()), shown);
        boolean rose = bean.isLastTradePriceGain == ChangeStatus.HIGH;
        assertEquals(movers.getColor(rose ? R.color.green : R.color.yellow), color(list(movers).getChildAt(0), R.id.txtLastTradePrice));
        // a rise is green; otherwise the change's sign picks green or red
        assertEquals(rose || bean.getChange() >= 0 ? R.drawable.top_mover_green : R.drawable.top_mover_red,
                shadowOf(list(movers).getChildAt(0).findViewById(R.id.layout_market_change).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aShortFeedRecordDoesNotStopThePolling() {
        Top_Mover_Watch_Activity movers = open(main(3), 1);
        waitUntil(() -> mkt().equals(movers.userSubscribeList));
        // Cuts the first quote's feed record to 10 fields.
        Broker.get().quote(movers.userSubscribeList.get(0)).fields = 10;
        tick(AppConfig.marketFeedMinimumTimer);
        waitUntil(() -> polls() == 1);
        // Each check ticks another maximum interval, so the wait retries until a second poll
        // arrives.
        waitUntil(() -> {
            tick(AppConfig.marketFeedMaximumTimer);
            return polls() == 2;
        });
    }

    static long polls() {
        // Counts the broker calls that carry the movers screen's FromActivity marker.
        return Broker.get().calls.stream().filter(c -> c.contains("FromActivity=TopMoverWatchMarketFeed")).count();
    }

    @Test
    public void aTapAddsTheScripToTheProfileOnce() {
        MainTabActivity main = main(3);
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        Top_Mover_Watch_Activity movers = open(main, 4);
        // The scrip is the key's part before ':', e.g. "RHCM" from "RHCM:REG".
        String key = movers.userSubscribeList.get(0), scrip = key.split(":")[0];
        ListView rows = list(movers);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(scrip + " added to your Profile!", toast());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(scrip + " already exists in Profile!", toast());
        movers.findViewById(R.id.btnBack).performClick();
        ReflectionHelpers.callInstanceMethod(home, "onStart"); // the tabs come back to the front
        waitUntil(() -> mkt().size() == 4);
        // The tapped key is appended as the fourth entry.
        assertEquals(key, Logs.userSubscribeList.get(3));
    }

    @Test
    public void volumeShareUnderAndOverAMillionThenRefresh() {
        Broker b = Broker.get();
        b.marketStatus = "Closed";
        // Only the three set volumes count, so the market total is 247m + 2.5m + 0.5m = 250m.
        for (Broker.Quote q : b.regular()) q.volume = 0;
        b.quote("RHCM:REG").volume = 247_000_000;
        b.quote("KSRC:REG").volume = 2_500_000;
        b.quote("PNCL:REG").volume = 500_000;
        MainTabActivity main = main(3);
        tick(AppConfig.indicesMinimumTimer); // the Home tab reads the market volume
        waitUntil(() -> Logs.indicesBeanMap.size() == 4);
        Top_Mover_Watch_Activity movers = open(main, 0);
        // 2.5m of 250m is 1.00%; row 0 holds the 247m scrip.
        assertEquals("2.50m  (1.00%)", cell(movers, 1, R.id.txtVolume));
        assertEquals("0.50m  (0.20%)", cell(movers, 2, R.id.txtVolume));
        String last = movers.userSubscribeList.get(9);
        // 300m puts the former tenth entry first once refreshed.
        b.quote(last).volume = 300_000_000;
        movers.findViewById(R.id.btnRefresh).performClick();
        ((ListView) movers.findViewById(android.R.id.list)).scrollListBy(300); // while the movers reload
        waitUntil(() -> list(movers).getChildAt(0) != null && cell(movers, 0, R.id.txtScrip).equals(last.split(":")[0]));
        assertEquals(expected(0), movers.userSubscribeList);
    }
}
