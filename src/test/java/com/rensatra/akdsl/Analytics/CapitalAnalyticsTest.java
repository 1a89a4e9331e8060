package com.rensatra.akdsl.Analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rensatra.akdsl.AppTest;
import com.rensatra.akdsl.R;

import org.junit.Test;

import broker.Broker;

public class CapitalAnalyticsTest extends AppTest {

    @Test
    public void buttonOpensTheReturnedAddressOrShowsTheError() {
        CapitalAnalytics analytics = showTab(signIn(), "Analytics");
        analytics.findViewById(R.id.btnAnalytics).performClick();
        waitUntil(() -> shadowOf(analytics).peekNextStartedActivity() != null);
        Intent view = shadowOf(analytics).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://analytics.broker.example/report?u=demo", view.getDataString());

        Broker.get().user(USER).analyticsUrl = null;
        analytics.findViewById(R.id.btnAnalytics).performClick();
        waitUntil(() -> alertMessage() != null);
        assertEquals("Capital analytics is not available for this account", alertMessage());
    }
}
