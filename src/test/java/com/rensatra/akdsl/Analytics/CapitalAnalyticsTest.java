/*
 * Checks the Capital Analytics button. When the user's analytics address is set, it opens that
 * address in an ACTION_VIEW intent. When the address is null, the server's message appears in an
 * alert. A reply that arrives after the activity has been recreated must show no alert and leave
 * no progress dialog showing.
 */
package com.rensatra.akdsl.Analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.rensatra.akdsl.AppTest;
import com.rensatra.akdsl.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import broker.Broker;

public class CapitalAnalyticsTest extends AppTest {

    @Test
    public void buttonOpensTheReturnedAddressOrShowsTheError() {
        CapitalAnalytics analytics = showTab(signIn(), "Analytics");
        analytics.findViewById(R.id.btnAnalytics).performClick();
        // The button's request runs in the background, so the looper is run until an intent has
        // been started.
        waitUntil(() -> shadowOf(analytics).peekNextStartedActivity() != null);
        Intent view = shadowOf(analytics).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://analytics.broker.example/report?u=demo", view.getDataString());

        // Clearing the address changes the broker's next reply for this user into the
        // not-available error.
        Broker.get().user(USER).analyticsUrl = null;
        analytics.findViewById(R.id.btnAnalytics).performClick();
        waitUntil(() -> alertMessage() != null);
        assertEquals("Capital analytics is not available for this account", alertMessage());
    }

    @Test
    public void aReplyAfterTheScreenIsRecreatedShowsNothingAndNoSpinnerIsLeft() {
        signIn();
        Broker.get().user(USER).analyticsUrl = null;
        ActivityController<CapitalAnalytics> analytics = Robolectric.buildActivity(CapitalAnalytics.class).setup();
        // The click and the recreation both happen while this thread holds the Broker object's
        // lock, so any broker code that synchronizes on it waits until after the screen has been
        // rebuilt.
        synchronized (Broker.get()) {
            analytics.get().findViewById(R.id.btnAnalytics).performClick();
            // The call appears in the broker's log once the request has reached it, so the
            // recreation happens while that request is in flight.
            waitUntil(() -> Broker.get().calls.stream().anyMatch(c -> c.startsWith("CapitalAnalyticsServlet")));
            analytics.recreate();
        }
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        // About 1.5 seconds of real time pass while the looper keeps running, giving the late
        // reply time to land before the check that no alert is showing.
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(alertMessage());
    }
}
