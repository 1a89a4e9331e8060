/*
 * Checks the Indices tab. Advancing the main looper's clock by the app's timer steps makes its
 * polls run. After each poll the four rows must show their own index's name, value and volume.
 * Once the feed session is replaced, a poll must send the tab to the login screen and finish it.
 */
package com.rensatra.akdsl.Indices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.rensatra.akdsl.AppTest;
import com.rensatra.akdsl.Beans.IndicesBean;
import com.rensatra.akdsl.Component.MainTabActivity;
import com.rensatra.akdsl.Login.LoginActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.Logs;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import broker.Broker;

public class IndicesTest extends AppTest {

    /** Moves the clock step ms at a time (the app's timers fire) until cond holds. */
    public static void pollUntil(long step, BooleanSupplier cond) {
        // Each waitUntil round moves the looper clock forward by step and then tests cond, so
        // timers fire while real time also passes for the background calls.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            return cond.getAsBoolean();
        });
    }

    /** A screen tall enough for the four rows. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void rowsFollowEachPollEachWithItsOwnIndex() {
        MainTabActivity main = signIn();
        IndicesActivity indices = showTab(main, "Indices");
        ListView list = indices.findViewById(R.id.listView);
        // Stepping by the shortest timer until four rows exist gives the first poll's reply time
        // to fill the list.
        pollUntil(AppConfig.indicesMinimumTimer, () -> list.getChildCount() == 4);
        assertRows(list);
        assertTrue(String.join("\n", Broker.get().calls).contains("ExStatsFeed?FromActivity=IndicesActivityExStatsFeed"));

        Object first = list.getAdapter().getItem(0);
        // A different object at row 0 means a later poll has refilled the adapter. The step is the
        // longest timer, so at least one poll is due in each round.
        pollUntil(AppConfig.indicesMaximumTimer, () -> list.getAdapter().getItem(0) != first);
        // A short extra idle lets the rows rebind to the new beans before they are checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertRows(list);
    }

    @Test
    public void aReplacedSessionSendsTheTabToTheLoginScreen() {
        IndicesActivity indices = showTab(signIn(), "Indices");
        // After the feed session is replaced, the next poll's reply makes the tab start
        // LoginActivity and finish itself.
        Broker.get().kick(Logs.FeedSessionID);
        pollUntil(AppConfig.indicesMinimumTimer, () -> shadowOf(indices).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(indices).getNextStartedActivity().getComponent().getClassName());
        assertTrue(indices.isFinishing());
    }

    private static void assertRows(ListView list) {
        // The adapter must hold the indices in this fixed order.
        String[] names = {"KSE100", "KSE30", "KMI30", "ALLSHR"};
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(i);
            IndicesBean bean = (IndicesBean) list.getAdapter().getItem(i);
            assertEquals(names[i], text(row, R.id.mainIndexName));
            assertEquals(bean.getIndex(), text(row, R.id.mainIndex));
            assertEquals(bean.getMarketVolume(), text(row, R.id.mainVolume));
        }
    }
}
