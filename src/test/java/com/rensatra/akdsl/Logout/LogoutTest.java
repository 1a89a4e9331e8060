/*
 * Checks the logout tab after signIn: No returns to Home, while Yes ends the broker session, hides
 * the tab bar and shows the login time and two further times, after which OK starts the login
 * screen and finishes the logout activity.
 */
package com.rensatra.akdsl.Logout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.rensatra.akdsl.AppTest;
import com.rensatra.akdsl.Component.MainTabActivity;
import com.rensatra.akdsl.Login.LoginActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.Logs;

import org.junit.Test;

import broker.Broker;

public class LogoutTest extends AppTest {

    @Test
    public void noGoesHomeAndYesEndsTheSessionShowsTheTimesThenOkGoesToLogin() {
        MainTabActivity main = signIn();
        LogoutActivity logout = showTab(main, "Logout");
        logout.findViewById(R.id.btnNo).performClick();
        assertEquals("Home", MainTabActivity.mTabHost.getCurrentTabTag());

        // The session id is saved before Yes, because both the logout request and the broker's
        // refusal of that session are checked against it.
        String session = Logs.FeedSessionID;
        showTab(main, "Logout");
        logout.findViewById(R.id.btnYes).performClick();
        waitUntil(() -> logout.findViewById(R.id.btnLogoutOk) != null);
        assertEquals(View.INVISIBLE, MainTabActivity.mTabHost.getTabWidget().getVisibility());
        // The logout request must name the activity first and end with the user id and the saved
        // session id.
        assertTrue(Broker.get().calls.stream().anyMatch(c -> c.startsWith("LogOut?FromActivity=LogoutActivity&") && c.endsWith("&userid=demo&SESSION_ID=" + session)));
        assertEquals("ENDUP", Broker.get().refusal(session));
        View times = logout.findViewById(R.id.fragment_place);
        // The login time only needs one or more digits per part and must equal the label, while
        // the other two labels must show two-digit hours, minutes and seconds.
        assertTrue(Logs.LoginTime.matches("\\d+:\\d+:\\d+") && Logs.LoginTime.equals(text(times, R.id.label1Value)));
        assertTrue(text(times, R.id.label2Value).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(times, R.id.label3Value).matches("\\d\\d:\\d\\d:\\d\\d"));

        logout.findViewById(R.id.btnLogoutOk).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(logout).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logout.isFinishing());
    }
}
