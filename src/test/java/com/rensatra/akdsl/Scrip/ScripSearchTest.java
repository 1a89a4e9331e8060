/*
 * Robolectric tests for the scrip search screen: its all, market, sector and contract tabs, its
 * refresh button, and typing or leaving before the lists load. Before each test the user signs in,
 * presses the home screen's search button, and builds ScripTabsFragmentActivity from the intent
 * that button started. Helpers switch tabs through the static mTabHost, tap the first row whose
 * text starts with a given prefix and return the toast, and type a search then wait for the list
 * to narrow. A scrip that is accepted lands in Logs.tempUserList, and refusals are checked against
 * Logs.userSubscribeList and the 50-scrip limit.
 */
package com.rensatra.akdsl.Scrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.rensatra.akdsl.AppTest;
import com.rensatra.akdsl.Beans.ScripBean;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.Logs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import broker.Broker;

public class ScripSearchTest extends AppTest {
    /**
     * The screen under test; typingOrLeavingBeforeTheListsLoadDoesNotCrash replaces it with a
     * second instance.
     */
    ScripTabsFragmentActivity screen;

    @Before
    public void openSearch() {
        Activity home = signIn().getLocalActivityManager().getCurrentActivity();
        home.findViewById(R.id.srch).performClick();
        screen = Robolectric.buildActivity(ScripTabsFragmentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    Fragment tab(String tag) {
        // mTabHost is static, so it switches tabs on whichever screen set it last.
        ScripTabsFragmentActivity.mTabHost.setCurrentTabByTag(tag);
        // Idling runs the pending fragment transaction so findFragmentByTag can find the new tab.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the row holding text (first match) and returns the toast's message. */
    static String tap(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (a.getItem(i).toString().startsWith(text)) {
                // A row view is built with getView so the click handler gets a real view for
                // position i.
                list.performItemClick(a.getView(i, null, list), i, a.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                // Reads the custom toast view's text; this expects the tap to have shown a toast.
                return text(ShadowToast.getLatestToast().getView(), R.id.toastText);
            }
        throw new AssertionError(text + " not listed");
    }

    /** Types into the search box and waits for the list to narrow to n rows. */
    static void search(View root, int id, String text, ListView list, int n) {
        ((EditText) root.findViewById(id)).setText(text);
        // The count must equal n exactly.
        waitUntil(() -> list.getAdapter().getCount() == n);
    }

    static int count(String market) {
        int n = 0;
        // Counts scrips of one market in the full list, used to show that a reload adds no
        // duplicates.
        for (ScripBean b : Logs.scripListAll) if (b.getMarket().equals(market)) n++;
        return n;
    }

    @Test
    public void allTabSearchesEveryScripAndTapAddsToTheProfile() {
        ListView list = screen.findViewById(android.R.id.list);
        // The adapter is set only after the scrip list loads.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(Logs.scripListAll.size(), list.getAdapter().getCount());
        assertTrue(list.isFastScrollEnabled());
        // Lowercase "thrg" matches THRG, and the two rows left are its entries for two markets.
        search(screen.getWindow().getDecorView(), R.id.search, "thrg", list, 2);
        assertEquals("THRG added to your Profile!", tap(list, "THRG ODL"));
        // A tap stores the key as scrip:market in tempUserList.
        assertEquals("THRG:ODL", Logs.tempUserList.get(0).getKey());
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void scripAlreadyInTheProfileOrAFullProfileIsNotAdded() {
        ListView list = screen.findViewById(android.R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        // Putting THRG:REG into the subscribed list makes that row a duplicate.
        Logs.userSubscribeList.add("THRG:REG");
        assertEquals("THRG already exists in Profile!", tap(list, "THRG REG"));
        assertEquals("SLTR added to your Profile!", tap(list, "SLTR REG"));
        // The second SLTR tap is refused because the first tap already added it.
        assertEquals("SLTR already exists in Profile!", tap(list, "SLTR REG"));
        while (Logs.userSubscribeList.size() < 50) Logs.userSubscribeList.add("X" + Logs.userSubscribeList.size() + ":REG");
        // With 50 keys the limit applies before KRGE is checked, and in the end only SLTR was
        // added.
        assertEquals("You can't add more than 50 scrips!", tap(list, "KRGE REG"));
        assertEquals(1, Logs.tempUserList.size());
    }

    @Test
    public void marketTabListsMarketsAndDrillsDownToSearchableScrips() {
        ListView markets = ((MarketActivity) tab("Tab2")).getListView();
        // Markets are listed in alphabetical order.
        assertEquals("[FUT, IPO, ODL, REG, SIF]", items(markets));
        // Position 1 is IPO, and the click opens the MarketSub fragment listing that market's two
        // scrips.
        markets.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View sub = screen.getSupportFragmentManager().findFragmentByTag("MarketSub").getView();
        ListView list = sub.findViewById(R.id.generalList);
        assertEquals(2, list.getAdapter().getCount());
        // "zmrd" narrows the IPO list to one row, stored with the IPO market.
        search(sub, R.id.generalSearch, "zmrd", list, 1);
        assertEquals("ZMRD-PRO added to your Profile!", tap(list, "ZMRD-PRO"));
        assertEquals("ZMRD-PRO:IPO", Logs.tempUserList.get(0).getKey());
    }

    static String items(ListView list) {
        StringBuilder s = new StringBuilder();
        // Joins items like List.toString, such as "[FUT, IPO]", so the result can be compared as
        // one string.
        for (int i = 0; i < list.getAdapter().getCount(); i++) s.append(i == 0 ? "" : ", ").append(list.getAdapter().getItem(i));
        return "[" + s + "]";
    }

    @Test
    public void sectorTabDrillsDownToSearchableScrips() {
        tab("Tab3");
        ListView sectors = screen.findViewById(android.R.id.list);
        int i = 0;
        while (!sectors.getAdapter().getItem(i).equals("FERTILIZER")) i++;
        // Finds FERTILIZER's position first; if it were missing the loop would run past the end of
        // the adapter.
        sectors.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        View sub = screen.getSupportFragmentManager().findFragmentByTag("SectorSub").getView();
        ListView list = sub.findViewById(R.id.sectorList);
        waitUntil(() -> list.getAdapter() != null);
        // The drill-down lists every scrip mapped to FERTILIZER in Logs.sectorScrip.
        assertEquals(Logs.sectorScrip.get("FERTILIZER").size(), list.getAdapter().getCount());
        // "KSNF" leaves two rows, its REG and ODL entries.
        search(sub, R.id.sectorSearch, "KSNF", list, 2);
        assertEquals("KSNF added to your Profile!", tap(list, "KSNF REG"));
        assertEquals("KSNF:REG", Logs.tempUserList.get(0).getKey());
    }

    @Test
    public void typingOrLeavingBeforeTheListsLoadDoesNotCrash() {
        PausedExecutorService background = new PausedExecutorService();
        // A paused executor holds every AsyncTask load until runAll, so the screen exists with no
        // data.
        ShadowPausedAsyncTask.overrideExecutor(background); // the loads wait until runAll
        // A second screen built with no intent, which the tests below use through screen and tab.
        ActivityController<ScripTabsFragmentActivity> second = Robolectric.buildActivity(ScripTabsFragmentActivity.class).setup();
        screen = second.get();
        ((SectorActivity) tab("Tab3")).getListView().performItemClick(null, 0, 0);
        // Opens the first sector and types into its search before anything has loaded.
        shadowOf(Looper.getMainLooper()).idle();
        View sub = screen.getSupportFragmentManager().findFragmentByTag("SectorSub").getView();
        ((EditText) sub.findViewById(R.id.sectorSearch)).setText("K");
        // The screen is destroyed before the held loads run, so their results come after the
        // screen is gone.
        second.pause().stop().destroy();
        background.runAll();
        // Idling runs the loads' main-thread callbacks, and the test passes as long as nothing
        // throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contractTabSearchesContractsAndAddsThemUnderFut() {
        ListView list = ((ContractActivity) tab("Tab4")).getListView();
        // The contract tab lists every entry in Logs.contractListAll.
        assertEquals(Logs.contractListAll.size(), list.getAdapter().getCount());
        search(screen.getWindow().getDecorView(), R.id.generalSearch, "silver", list, 1);
        String contract = Logs.contractListAll.get(1).getContract();
        // The contract at index 1 is the one "silver" narrows to, and it is added under FUT.
        assertEquals(contract + " added to your Profile!", tap(list, contract));
        assertEquals(contract + ":FUT", Logs.tempUserList.get(0).getKey());
    }

    @Test
    public void refreshReloadsScripsAndContractsWithoutDuplicates() {
        // Counts taken before refresh, to be compared after it.
        int reg = count("REG"), contracts = Logs.contractListAll.size();
        screen.findViewById(R.id.refresh).performClick();
        // Splitting the joined log on "PMEXContract" with limit -1 gives three pieces when the
        // text appears exactly twice, once from the first load and once from the refresh: "a
        // PMEXContract b PMEXContract c" splits into 3.
        waitUntil(() -> String.join("\n", Broker.get().calls).split("PMEXContract", -1).length == 3
                && !ShadowDialog.getLatestDialog().isShowing());
        // The refresh request carries IsReLoad=true.
        assertTrue(String.join("\n", Broker.get().calls).contains("IsReLoad=true"));
        // Equal counts mean the reload replaced the lists rather than appending to them.
        assertEquals(reg, count("REG"));
        assertEquals(reg, Logs.marketScrip.get("REG").size());
        assertEquals(4, Logs.sectorScrip.get("FERTILIZER").size()); // ZRKF and KSNF, each REG and ODL
        assertEquals(contracts, Logs.contractListAll.size());
        ListView markets = ((MarketActivity) tab("Tab2")).getListView();
        assertEquals("[FUT, IPO, ODL, REG, SIF]", items(markets));
        // After the reload, the all tab again lists exactly the full scrip list.
        ListView all = ((ScripActivity) tab("Tab1")).getListView();
        waitUntil(() -> all.getAdapter() != null);
        assertEquals(Logs.scripListAll.size(), all.getAdapter().getCount());
    }

    @Test
    public void aFailedContractReloadClosesTheReloadDialog() {
        // With no active network the device looks offline, so the contract reload fails.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.refresh).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The reload request still went out, so the closed dialog comes from the failure path and
        // not from a refresh that never began.
        assertTrue(String.join("\n", Broker.get().calls).contains("IsReLoad=true"));
    }
}
