package com.rensatra.akdsl.Watches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.rensatra.akdsl.AppTest;
import com.rensatra.akdsl.Component.MainTabActivity;
import com.rensatra.akdsl.Profile.HomeActivity;
import com.rensatra.akdsl.Profile.HomeTest;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.Logs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import broker.Broker;

public class WatchesTest extends AppTest {

    static final String[] TYPES = {"Volume Leaders", "Gainers by Price", "Gainers by Percentage", "Losers by Price", "Losers by Percentage"};

    @Before
    public void reload() throws Exception {
        HomeTest.newProcess();
    }

    static ListView list(android.app.Activity a) {
        ListView l = a.findViewById(android.R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        return l;
    }

    /** Taps the type on the Watches tab and opens the list the tap starts. */
    static Top_Mover_Watch_Activity open(MainTabActivity main, int type) {
        TopMoverActivity watches = showTab(main, "Watches");
        ListView types = list(watches);
        types.setSelection(type);
        types = list(watches);
        types.performItemClick(types.getChildAt(type - types.getFirstVisiblePosition()), type, type);
        Intent intent = shadowOf(watches).getNextStartedActivity();
        assertEquals(TYPES[type], intent.getStringExtra("moverName"));
        Top_Mover_Watch_Activity movers = Robolectric.buildActivity(Top_Mover_Watch_Activity.class, intent).setup().get();
        waitUntil(() -> list(movers).getAdapter() != null && list(movers).getChildAt(0) != null);
        return movers;
    }

    static List<String> keys(Top_Mover_Watch_Activity movers) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < list(movers).getAdapter().getCount(); i++) keys.add((String) list(movers).getAdapter().getItem(i));
        return keys;
    }

    static List<String> expected(int type) {
        List<String> keys = new ArrayList<>();
        for (Broker.Quote q : Broker.get().movers(TYPES[type].replace(" ", ""), 10)) keys.add(q.key());
        return keys;
    }

    @Test
    public void eachOfTheFiveTypesListsItsTopTen() {
        MainTabActivity main = HomeTest.main();
        for (int type = 0; type < 5; type++) {
            Top_Mover_Watch_Activity movers = open(main, type);
            assertEquals(TYPES[type], text(movers.getWindow().getDecorView(), R.id.watchesSubTitle));
            assertEquals(expected(type), keys(movers));
            movers.findViewById(R.id.btnBack).performClick();
            assertTrue(movers.isFinishing());
        }
        assertEquals(10, expected(0).size());
    }

    @Test
    public void aPollUpdatesTheLastPriceAndItsColour() {
        MainTabActivity main = HomeTest.main();
        Top_Mover_Watch_Activity movers = open(main, 1);
        String key = keys(movers).get(0);
        waitUntil(() -> HomeTest.mkt().equals(keys(movers)));
        double before = Double.parseDouble(text(list(movers).getChildAt(0), R.id.txtLastTradePrice).replace(",", ""));
        HomeTest.tick(AppConfig.marketFeedMinimumTimer);
        waitUntil(() -> movers.watchesMarketFeedBeanMap.get(key).getBuy() > 0);
        double ltp = Broker.get().quote(key).ltp;
        HomeTest.tick(AppConfig.marketFeedMaximumTimer);
        waitUntil(() -> !text(list(movers).getChildAt(0), R.id.txtLastTradePrice).equals(String.format("%.2f", before)));
        TextView price = list(movers).getChildAt(0).findViewById(R.id.txtLastTradePrice);
        assertEquals(String.format("%.2f", ltp), price.getText().toString());
        assertEquals(movers.getResources().getColor(ltp > before ? R.color.green : R.color.yellow), price.getCurrentTextColor());
    }

    @Test
    public void aTapAddsTheScripToTheProfileOnce() {
        MainTabActivity main = HomeTest.main();
        HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
        Top_Mover_Watch_Activity movers = open(main, 4);
        String key = keys(movers).get(0);
        ListView rows = list(movers);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(key.split(":")[0] + " added to your Profile!", HomeTest.toast());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(key.split(":")[0] + " already exists in Profile!", HomeTest.toast());
        while (Logs.userSubscribeList.size() < 50) Logs.userSubscribeList.add("S" + Logs.userSubscribeList.size() + ":REG");
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals("You can't add more than 50 scrips!", HomeTest.toast());
        Logs.userSubscribeList.subList(3, 50).clear();
        movers.findViewById(R.id.btnBack).performClick();
        // the main tabs come back to the front when the list closes
        ReflectionHelpers.callInstanceMethod(home, "onStart");
        waitUntil(() -> Logs.userSubscribeList.size() == 4);
        assertEquals(key, Logs.userSubscribeList.get(3));
    }

    @Test
    public void refreshReloadsTheList() {
        MainTabActivity main = HomeTest.main();
        Top_Mover_Watch_Activity movers = open(main, 0);
        String last = keys(movers).get(9);
        Broker.get().quote(last).volume += 10_000_000;
        movers.findViewById(R.id.btnRefresh).performClick();
        waitUntil(() -> keys(movers).get(0).equals(last));
        assertEquals(expected(0), keys(movers));
    }

    @Test
    public void theVolumeShowsItsShareOfTheMarketUnderAndOverAMillion() {
        Broker b = Broker.get();
        b.marketStatus = "Closed";
        for (Broker.Quote q : b.regular()) q.volume = 0;
        b.quote("RHCM:REG").volume = 247_000_000;
        b.quote("KSRC:REG").volume = 2_500_000;
        b.quote("PNCL:REG").volume = 500_000;
        MainTabActivity main = HomeTest.main();
        HomeTest.tick(AppConfig.indicesMinimumTimer);
        waitUntil(() -> Logs.indicesBeanMap.size() == 4);
        assertEquals("250.0m", Logs.indicesBeanMap.get("ALLSHR").getMarketVolume());
        Top_Mover_Watch_Activity movers = open(main, 0);
        assertEquals("2.50m  (1.00%)", text(list(movers).getChildAt(1), R.id.txtVolume));
        assertEquals("0.50m  (0.20%)", text(list(movers).getChildAt(2), R.id.txtVolume));
    }
}
