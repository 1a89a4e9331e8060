package com.rensatra.akdsl.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatra.akdsl.AppTest;
import com.rensatra.akdsl.Component.MainTabActivity;
import com.rensatra.akdsl.Login.LoginActivity;
import com.rensatra.akdsl.Order.OrderActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Settings.SettingsActivity;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.Logs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import broker.Broker;

public class HomeTest extends AppTest {

    @Before
    public void reload() throws Exception {
        newProcess();
    }

    /** A fresh process: the watch list is read from the database again at the next sign-in. */
    public static void newProcess() throws Exception {
        java.lang.reflect.Field f = HomeActivity.class.getDeclaredField("isLoadFormDB");
        f.setAccessible(true);
        f.set(null, false);
    }

    /** Signs in and waits until the new user's default watch list is subscribed. */
    public static MainTabActivity main() {
        MainTabActivity main = signIn();
        waitUntil(() -> mkt().size() == 3);
        return main;
    }

    public static HomeActivity home() {
        return (HomeActivity) main().getLocalActivityManager().getCurrentActivity();
    }

    public static void tick(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        TextView v = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.toastText);
        return v == null ? "" : v.getText().toString();
    }

    static void click(HomeActivity home, String text) {
        type(home, R.id.autoCompleteSearch, text);
        home.findViewById(R.id.watchAdd).performClick();
    }

    /** Adds through the search box and waits until the stand-in has the longer subscription. */
    static void add(HomeActivity home, String text) {
        int n = Logs.userSubscribeList.size();
        click(home, text);
        waitUntil(() -> mkt().size() == n + 1);
    }

    public static List<String> mkt() {
        return Broker.get().session(Logs.FeedSessionID).mkt;
    }

    static View row(HomeActivity home, int i) {
        return ((ListView) home.findViewById(android.R.id.list)).getChildAt(i);
    }

    static int color(Activity a, int id) {
        return a.getResources().getColor(id);
    }

    @Test
    public void newUserGetsTheFirstThreeVolumeLeadersSubscribed() {
        HomeActivity home = home();
        List<String> leaders = new ArrayList<>();
        for (Broker.Quote q : Broker.get().movers("VolumeLeaders", 3)) leaders.add(q.key());
        assertEquals(leaders, Logs.userSubscribeList);
        String calls = String.join("\n", Broker.get().calls);
        assertTrue(calls.contains("TopMoversServlet?FromActivity=HomeActivityTopMoversServlet&SESSION_ID=" + Logs.FeedSessionID
                + "&identifier=TopMoversForm&count=10&type=VolumeLeaders&date="));
        assertEquals(leaders, mkt());
        assertEquals(3, ((ListView) home.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void indicesBarFollowsTheSpinnerAndTheMarketStatus() {
        Broker b = Broker.get();
        b.marketStatus = "Closed";
        HomeActivity home = home();
        tick(AppConfig.indicesMinimumTimer);
        waitUntil(() -> Logs.indicesBeanMap.size() == 4 && text(home.getWindow().getDecorView(), R.id.marketStatus).equals("Closed"));
        assertEquals(color(home, R.color.pink), ((TextView) home.findViewById(R.id.marketStatus)).getCurrentTextColor());
        long volume = 0;
        for (Broker.Quote q : b.indices.get(3).members) volume += q.volume;
        Spinner spinner = home.findViewById(R.id.spinnerIndex);
        for (int i = 0; i < 4; i++) {
            spinner.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            Broker.Index x = b.indices.get(i);
            double change = x.value() - x.base;
            View v = home.getWindow().getDecorView();
            assertEquals(String.format(Locale.US, "%,.2f", x.value()), text(v, R.id.indexValue));
            assertEquals(String.format(Locale.US, "%.2f", Math.abs(change)), text(v, R.id.indexChange));
            assertEquals(color(home, change < 0 ? R.color.pink : R.color.green), ((TextView) v.findViewById(R.id.indexChange)).getCurrentTextColor());
            assertEquals(Math.round(volume / 1e4) / 100.0 + "m", text(v, R.id.marketVolume));
        }
    }

    @Test
    public void rowsShowTheFeedAndColourMovesBetweenPolls() {
        HomeActivity home = home();
        tick(AppConfig.marketFeedMinimumTimer);
        waitUntil(() -> Logs.marketFeedBeanMap.size() == 3 && row(home, 0) != null && !text(row(home, 0), R.id.homeBuy).equals("0"));
        String key = Logs.userSubscribeList.get(0);
        assertEquals(key.split(":")[0], text(row(home, 0), R.id.homeScrip));
        double bid = Double.parseDouble(text(row(home, 0), R.id.homeBuy).replace(",", ""));
        String vol = text(row(home, 0), R.id.homeTotalTradeVol);
        tick(AppConfig.marketFeedMaximumTimer);
        waitUntil(() -> !text(row(home, 0), R.id.homeTotalTradeVol).equals(vol));
        double now = Double.parseDouble(text(row(home, 0), R.id.homeBuy).replace(",", ""));
        assertEquals(String.format(Locale.US, "%,.2f", Broker.get().quote(key).bid), text(row(home, 0), R.id.homeBuy));
        int expected = color(home, now > bid ? R.color.green : now < bid ? R.color.yellow : R.color.light_blue);
        assertEquals(expected, ((TextView) row(home, 0).findViewById(R.id.homeBuy)).getCurrentTextColor());
        assertEquals("Open", text(home.getWindow().getDecorView(), R.id.marketStatus));
    }

    @Test
    public void searchAddsScripsRemovesOneAndTheListComesBackAfterTheNextSignIn() throws Exception {
        HomeActivity home = home();
        String contract = Logs.allContract.first();
        @SuppressWarnings("unchecked") ArrayAdapter<String> words = (ArrayAdapter<String>) ((AutoCompleteTextView) home.findViewById(R.id.autoCompleteSearch)).getAdapter();
        assertTrue(words.getPosition("KSRC:REG") >= 0 && words.getPosition(contract + ":FUT") >= 0);
        add(home, "KSRC:ODL");
        assertEquals("KSRC added to your Profile!", toast());
        add(home, "PNCL");
        add(home, contract);
        assertEquals(List.of("KSRC:ODL", "PNCL:REG", contract + ":FUT"), mkt().subList(3, 6));
        shadowOf(Looper.getMainLooper()).idle();
        row(home, 0).findViewById(R.id.homeCross).performClick();
        waitUntil(() -> mkt().size() == 5 && !ShadowDialog.getLatestDialog().isShowing());
        List<String> saved = new ArrayList<>(Logs.userSubscribeList);
        newProcess();
        Logs.userSubscribeList.clear();
        Broker.get().newOtPassword(Broker.get().user(USER));
        signIn();
        waitUntil(() -> Logs.userSubscribeList.size() == 5);
        assertEquals(saved, Logs.userSubscribeList);
    }

    @Test
    public void duplicateAndFiftyFirstScripAreRefused() {
        HomeActivity home = home();
        String first = Logs.userSubscribeList.get(0);
        click(home, first);
        waitUntil(() -> toast().endsWith("already exists in Profile!"));
        assertEquals(first.split(":")[0] + " already exists in Profile!", toast());
        for (int i = 4; i <= 50; i++) add(home, "S" + i + ":REG");
        click(home, "KSRC:ODL");
        assertEquals("You can't add more than 50 scrips!", toast());
        assertEquals(50, Logs.userSubscribeList.size());
    }

    @Test
    public void orderAndSettingsButtonsOpenTheirScreens() {
        HomeActivity home = home();
        tick(AppConfig.marketFeedMinimumTimer);
        waitUntil(() -> row(home, 0) != null);
        String key = Logs.userSubscribeList.get(0);
        ((ViewGroup) row(home, 0).findViewById(R.id.homeCross).getParent()).getChildAt(0).performClick();
        Intent order = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(key, order.getStringExtra("Scrip") + ":" + order.getStringExtra("Market"));
        assertTrue(HomeActivity.progressDialogOrderActivity.isShowing());
        HomeActivity.progressDialogOrderActivity.dismiss();
        home.onSettingBtnClick(null);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void queuedMessagesComeBackAsToastsOneAtATime() {
        home();
        Broker.get().message(USER, "FIL", "Order 5001 filled");
        tick(AppConfig.pingPongMaximumTimer);
        waitUntil(() -> Logs.messageMap.size() == 2);
        waitUntil(() -> Logs.messageList.size() == 1 && toast().equals("Order 5001 filled"));
        waitUntil(() -> Logs.messageList.isEmpty() && toast().startsWith("Welcome"));
    }

    @Test
    public void anEndedSessionIsReEstablished() {
        HomeActivity home = home();
        String old = Logs.FeedSessionID;
        Broker.get().endSession(old);
        tick(AppConfig.pingPongMaximumTimer);
        waitUntil(() -> "Your session has been re-established successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(old.equals(Logs.FeedSessionID));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Logs.userSubscribeList, Broker.get().session(Logs.FeedSessionID).mkt);
        assertEquals("ONLINE", text(home.getWindow().getDecorView(), R.id.internetStatus));
    }

    @Test
    public void aFailedReLoginClosesItsSpinner() {
        home();
        Broker.get().endSession(Logs.FeedSessionID);
        tick(AppConfig.pingPongMaximumTimer);
        while (Broker.get().calls.stream().noneMatch(c -> c.startsWith("pingPong"))) Thread.yield();
        AppConfig.serverURL = AppConfig.serverURL + "^";
        waitUntil(() -> "Some exception occurred. Please try again later!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logoutFromTheServerReturnsToLogin() {
        HomeActivity home = home();
        Broker.get().kick(Logs.FeedSessionID);
        tick(AppConfig.marketFeedMinimumTimer);
        waitUntil(home::isFinishing);
        assertEquals("Your Session has been expired.", toast());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        waitUntil(() -> Broker.get().calls.stream().anyMatch(c -> c.startsWith("LogOut?")));
    }
}
