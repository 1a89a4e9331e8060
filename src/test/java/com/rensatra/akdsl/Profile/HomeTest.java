/*
 * Robolectric tests for the home watch-list screen, run against the Broker object, which records
 * each request in calls and holds sessions, quotes, indices, messages and market status. The
 * helpers at the top sign in and wait for the feed session's subscription list (mkt) to reach a
 * given size. They also advance the paused main looper by a set time so the screen's timers fire,
 * and read the latest toast, the first list row and text colours. Most tests set broker state,
 * call home() to sign in with the default three scrips, tick past an AppConfig timer, then
 * waitUntil the screen or the broker shows the change. Static state in Logs (userSubscribeList,
 * FeedSessionID, messageList, indicesBeanMap) is read and changed directly.
 */
package com.rensatra.akdsl.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import broker.Broker;

public class HomeTest extends AppTest {

    /** Signs in as a new process (watch list read from the database); waits for n scrips subscribed. */
    public static MainTabActivity main(int n) {
        // Clearing the static isLoadFormDB flag before signIn keeps a value left by an earlier
        // sign-in in the same run from skipping the load described above.
        ReflectionHelpers.setStaticField(HomeActivity.class, "isLoadFormDB", false);
        MainTabActivity main = signIn();
        // Blocks until the broker's subscription list for the feed session has exactly n keys, so
        // the screen has finished subscribing before the test goes on.
        waitUntil(() -> mkt().size() == n);
        return main;
    }

    static HomeActivity home() {
        // Three is the number of scrips a new user starts with (see
        // newUserGetsTheFirstThreeVolumeLeaders), and the tab host's current local activity is the
        // home screen.
        return (HomeActivity) main(3).getLocalActivityManager().getCurrentActivity();
    }

    public static List<String> mkt() {
        // The broker's record of what the feed session subscribed to, compared with the app's own
        // Logs.userSubscribeList.
        return Broker.get().session(Logs.FeedSessionID).mkt;
    }

    public static void tick(long ms) {
        // idleFor moves the paused main looper's clock forward by ms and runs every task due by
        // then, so postDelayed polls fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Yields "" when there is no toast or it has no custom view, so callers can compare with
        // equals and need no null checks.
        TextView v = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.toastText);
        return v == null ? "" : v.getText().toString();
    }

    static void click(HomeActivity home, String text) {
        // Fills the autocomplete box and presses watchAdd without waiting, which suits refusals
        // where the subscription never grows.
        type(home, R.id.autoCompleteSearch, text);
        home.findViewById(R.id.watchAdd).performClick();
    }

    /** Waits until the stand-in has the longer subscription. */
    static void add(HomeActivity home, String text) {
        // The size is taken before the click, and the wait expects the broker list to be one
        // longer, so the two lists must have the same length beforehand.
        int n = Logs.userSubscribeList.size();
        click(home, text);
        waitUntil(() -> mkt().size() == n + 1);
    }

    static View row(HomeActivity home) {
        // getChildAt(0) is the first laid-out row and is null until the list has drawn, which is
        // why callers wait for a non-null row.
        return ((ListView) home.findViewById(android.R.id.list)).getChildAt(0);
    }

    public static int color(View v, int id) {
        return ((TextView) v.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void newUserGetsTheFirstThreeVolumeLeaders() {
        home();
        List<String> leaders = new ArrayList<>();
        // Expected keys are the broker's top three volume leaders in their ranked order, and mkt
        // must match that order exactly.
        for (Broker.Quote q : Broker.get().movers("VolumeLeaders", 3)) leaders.add(q.key());
        assertEquals(leaders, mkt());
        // The request asks for count=10 although only three are subscribed, and the date parameter
        // is left open because it changes from run to run.
        assertTrue(Broker.get().calls.stream().anyMatch(c -> c.startsWith("TopMoversServlet?FromActivity=HomeActivityTopMoversServlet&SESSION_ID="
                + Logs.FeedSessionID + "&identifier=TopMoversForm&count=10&type=VolumeLeaders&date=")));
    }

    @Test
    public void indicesBarFollowsTheSpinnerAndTheMarketStatus() {
        Broker b = Broker.get();
        // Set before signing in so the first status reply the screen reads is already Closed.
        b.marketStatus = "Closed";
        HomeActivity home = home();
        View v = home.getWindow().getDecorView();
        // Advancing by the indices timer makes the first indices poll run, and the wait then needs
        // all four indices and the status text.
        tick(AppConfig.indicesMinimumTimer);
        waitUntil(() -> Logs.indicesBeanMap.size() == 4 && text(v, R.id.marketStatus).equals("Closed"));
        // Summed from index 3's members only, so the expected market volume is the same for every
        // spinner position.
        long volume = b.indices.get(3).members.stream().mapToLong(q -> q.volume).sum();
        for (int i = 0; i < 4; i++) {
            ((Spinner) home.findViewById(R.id.spinnerIndex)).setSelection(i);
            // Idling runs the spinner's selection callback so the bar shows index i before it is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            Broker.Index x = b.indices.get(i);
            // A negative change selects pink text and the downward arrow, while zero or positive
            // selects green and upward, and the shown change is its absolute value.
            double change = x.value() - x.base;
            assertEquals(String.format("%,.2f", x.value()), text(v, R.id.indexValue));
            assertEquals(String.format("%.2f", Math.abs(change)), text(v, R.id.indexChange));
            assertEquals(home.getColor(change < 0 ? R.color.pink : R.color.green), color(v, R.id.indexChange));
            assertEquals(change < 0 ? R.drawable.downward : R.drawable.upward, shadowOf(home.findViewById(R.id.upDown).getBackground()).getCreatedFromResId());
            // Volume is shown in millions to two decimals: 12,345,678 / 1e4 = 1234.5678, rounded
            // to 1235, / 100 = 12.35, shown as "12.35m".
            assertEquals(Math.round(volume / 1e4) / 100.0 + "m", text(v, R.id.marketVolume));
        }
    }

    @Test
    public void rowsShowTheFeedAndColourMovesBetweenPolls() {
        HomeActivity home = home();
        tick(AppConfig.marketFeedMinimumTimer);
        // Waits for a first row whose bid is no longer "0", so the first feed reply has been
        // drawn.
        waitUntil(() -> row(home) != null && !text(row(home), R.id.homeBuy).equals("0"));
        // The volume text is kept so the next wait can tell when a second poll has changed the
        // row.
        String key = Logs.userSubscribeList.get(0), vol = text(row(home), R.id.homeTotalTradeVol);
        assertEquals(key.split(":")[0], text(row(home), R.id.homeScrip));
        double bid = Double.parseDouble(text(row(home), R.id.homeBuy).replace(",", ""));
        // Advancing by the maximum feed interval makes sure the second poll has run.
        tick(AppConfig.marketFeedMaximumTimer);
        waitUntil(() -> !text(row(home), R.id.homeTotalTradeVol).equals(vol));
        double now = Broker.get().quote(key).bid;
        assertEquals(String.format("%,.2f", now), text(row(home), R.id.homeBuy));
        // The bid colour compares this poll with the last one: a rise from 10.00 to 10.50 is
        // green, a fall is yellow and no change is light blue.
        assertEquals(home.getColor(now > bid ? R.color.green : now < bid ? R.color.yellow : R.color.light_blue), color(row(home), R.id.homeBuy));
    }

    @Test
    public void searchAddsScripsRemovesOneAndTheListComesBackAfterTheNextSignIn() {
        HomeActivity home = home();
        String contract = Logs.allContract.first();
        // The suggestion list holds every scrip-and-market entry plus every contract-and-market
        // entry.
        int words = ((AutoCompleteTextView) home.findViewById(R.id.autoCompleteSearch)).getAdapter().getCount();
        assertEquals(Logs.allScripAndMarket.size() + Logs.allContractAndMarket.size(), words);
        add(home, "KSRC:ODL");
        assertEquals("KSRC added to your Profile!", toast());
        // A bare scrip name is stored under REG, and the contract typed at 143 is stored under
        // FUT, as the assertion below shows.
        add(home, "PNCL");
        add(home, contract);
        // New scrips are added after the three defaults, at positions 3 to 5, in the order they
        // were added.
        assertEquals(List.of("KSRC:ODL", "PNCL:REG", contract + ":FUT"), mkt().subList(3, 6));
        // The cross on the first row removes that default scrip, and the wait also needs the
        // progress dialog to close.
        row(home).findViewById(R.id.homeCross).performClick();
        waitUntil(() -> mkt().size() == 5 && !ShadowDialog.getLatestDialog().isShowing());
        List<String> saved = new ArrayList<>(Logs.userSubscribeList);
        // Emptying the in-memory list means the five keys seen after the next sign-in must come
        // from what was saved.
        Logs.userSubscribeList.clear();
        // Gives the user a new one-time password before main(5) signs in again.
        Broker.get().newOtPassword(Broker.get().user(USER));
        main(5);
        assertEquals(saved, Logs.userSubscribeList);
    }

    @Test
    public void duplicateAndFiftyFirstScripAreRefused() {
        HomeActivity home = home();
        String first = Logs.userSubscribeList.get(0);
        click(home, first);
        // The duplicate message names only the scrip, the part before the colon.
        waitUntil(() -> toast().equals(first.split(":")[0] + " already exists in Profile!"));
        // Adds S4 to S50, 47 keys, which with the three defaults fills the list to 50.
        for (int i = 4; i <= 50; i++) add(home, "S" + i + ":REG");
        click(home, "KSRC:ODL");
        assertEquals("You can't add more than 50 scrips!", toast());
        // The fifty-first add is refused and the list stays at 50.
        assertEquals(50, Logs.userSubscribeList.size());
    }

    @Test
    public void theSavedListLoadsWhileTheListIsOnScreen() {
        HomeActivity home = home();
        add(home, "KSRC:ODL");
        List<String> saved = new ArrayList<>(Logs.userSubscribeList);
        Logs.userSubscribeList.clear();
        ReflectionHelpers.setStaticField(HomeActivity.class, "isLoadFormDB", false);
        // With the list emptied and the flag cleared, calling onStart directly runs the load again
        // while the activity stays on screen, and the wait expects the 4 saved rows back.
        ReflectionHelpers.callInstanceMethod(home, "onStart");
        waitUntil(() -> Logs.userSubscribeList.equals(saved) && home.<ListView>findViewById(android.R.id.list).getCount() == 4);
    }

    @Test
    public void aFeedReplyWithoutTheMarketStatusKeepsThePollsGoing() {
        home();
        // An empty status makes each feed reply come back without a market status.
        Broker.get().marketStatus = "";
        waitUntil(() -> {
            // Each try advances the maximum feed interval, and two or more feed requests prove
            // polling went on after such a reply.
            tick(AppConfig.marketFeedMaximumTimer);
            return Broker.get().calls.stream().filter(c -> c.startsWith("feed?FromActivity=HomeActivityMarketFeed")).count() >= 2;
        });
    }

    @Test
    public void orderAndSettingsButtonsOpenTheirScreens() {
        HomeActivity home = home();
        // Waits for the first row; the first child of its cross button's parent is the order
        // button clicked next.
        waitUntil(() -> row(home) != null);
        ((ViewGroup) row(home).findViewById(R.id.homeCross).getParent()).getChildAt(0).performClick();
        var order = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // The Scrip and Market extras joined with a colon rebuild the first watch-list key.
        assertEquals(Logs.userSubscribeList.get(0), order.getStringExtra("Scrip") + ":" + order.getStringExtra("Market"));
        // The static progress dialog is shown when the order screen opens, and the test closes it
        // itself.
        assertTrue(HomeActivity.progressDialogOrderActivity.isShowing());
        HomeActivity.progressDialogOrderActivity.dismiss();
        ArrayList<View> settings = new ArrayList<>();
        // Settings is found by its label text rather than by an id.
        home.getWindow().getDecorView().findViewsWithText(settings, home.getString(R.string.settings), View.FIND_VIEWS_WITH_TEXT);
        settings.get(0).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void queuedMessagesComeBackAsToastsOneAtATime() {
        home();
        // Queues a message of type FIL for the user, which the pingPong poll brings back.
        Broker.get().message(USER, "FIL", "Order 5001 filled");
        tick(AppConfig.pingPongMaximumTimer);
        // The first toast shows the message while it is still listed, and the next wait needs the
        // list empty with a later toast, so messages come out one at a time.
        waitUntil(() -> Logs.messageList.size() == 1 && toast().equals("Order 5001 filled"));
        waitUntil(() -> Logs.messageList.isEmpty() && toast().startsWith("Welcome"));
    }

    @Test
    public void anEndedSessionIsReEstablishedAndAFailedTryClosesItsSpinner() {
        home();
        String old = Logs.FeedSessionID;
        // Ending the feed session makes the next pingPong start a re-login.
        Broker.get().endSession(old);
        Broker.get().down.add("ReloginServlet"); // the first re-login gets no reply
        tick(AppConfig.pingPongMaximumTimer);
        waitUntil(() -> "Server is not responding. Please try again later!".equals(ShadowToast.getTextOfLatestToast()));
        // After the re-login that got no reply, the error toast is shown and the spinner dialog
        // must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the re-login servlet answering again, the next pingPong can set up a new session.
        Broker.get().down.clear();
        tick(AppConfig.pingPongMaximumTimer);
        waitUntil(() -> "Your session has been re-established successfully!".equals(ShadowToast.getTextOfLatestToast()));
        // A new FeedSessionID and a closed dialog show the session was re-established.
        assertFalse(old.equals(Logs.FeedSessionID) || ShadowDialog.getLatestDialog().isShowing());
        // The new session is subscribed to the same watch list as before.
        assertEquals(Logs.userSubscribeList, mkt());
    }

    @Test
    public void logoutFromTheServerReturnsToLogin() {
        HomeActivity home = home();
        // Kicking the feed session makes the next feed reply a logout.
        Broker.get().kick(Logs.FeedSessionID);
        tick(AppConfig.marketFeedMinimumTimer);
        waitUntil(home::isFinishing);
        assertEquals("Your Session has been expired.", toast());
        // The login screen is started from the application context, not from the finishing home
        // screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        waitUntil(() -> Broker.get().calls.stream().anyMatch(c -> c.startsWith("LogOut?")));
    }
}
