/*
 * Covers the login screen from the settings check through sign-in, refusals and failures, using
 * the Broker singleton to script replies and record each request. Tests open the screen with
 * openLogin or signIn from AppTest and trigger a login. They then poll with waitUntil for an
 * alert, a dialog error or the closing of the progress spinner, since these results are not there
 * right after the click. spinnerShowing is shared by the two failure tests to prove no
 * ProgressDialog is left open.
 */
package com.rensatra.akdsl.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.rensatra.akdsl.AppTest;
import com.rensatra.akdsl.Component.MainTabActivity;
import com.rensatra.akdsl.Profile.HomeActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.Logs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import broker.Broker;

public class LoginTest extends AppTest {

    @Test
    public void settingsReplyEnablesLogin() {
        openLogin();
        // The first recorded call is the settings check, which carries the app version in its
        // query.
        assertTrue(Broker.get().calls.get(0).startsWith("CheckSettingsServlet?AppVersion=9"));
    }

    @Test
    public void withNoNetworkTheScreenSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen report that there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup();
        waitUntil(() -> alertMessage() != null);
        assertEquals("You are not connected to Internet. Please try again later !", alertMessage());
    }

    @Test
    public void signInLoadsAccountsScripsAndContractsThenOpensTheTabs() {
        MainTabActivity main = signIn();
        // The scripted user has two accounts. Each servlet name is searched for after a newline,
        // so it only matches at the start of a recorded call other than the first.
        assertEquals(2, Logs.accountList.size());
        assertFalse(Logs.scripListAll.isEmpty());
        assertFalse(Logs.contractListAll.isEmpty());
        String calls = String.join("\n", Broker.get().calls);
        for (String servlet : new String[] {"AndroidLoginServlet", "GetAccount", "ValidateSecondaryPasswordOTServlet", "ScripServlet", "PMEXContract"})
            assertTrue(servlet, calls.contains("\n" + servlet));
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
        assertEquals(10, MainTabActivity.mTabHost.getTabWidget().getTabCount());
        // Comparing the printed list with "[]" makes a failure show every recorded URL query.
        assertEquals("passwords and session ids go in the body", "[]", Broker.get().urlQueries.toString());
    }

    @Test
    public void emptyUserNameIsRefusedWithoutARequest() {
        LoginActivity login = openLogin();
        login(login, "", PASSWORD);
        assertEquals("Please enter valid user name!", ShadowToast.getTextOfLatestToast());
        // Only the settings call made by openLogin is recorded, so the empty name was refused
        // before any login request.
        assertEquals(1, Broker.get().calls.size());
    }

    @Test
    public void wrongPasswordAndLockedUserAreTold() {
        LoginActivity login = openLogin();
        login(login, USER, "wrong");
        waitUntil(() -> alertMessage() != null);
        assertEquals("Invalid login credentials!", alertMessage());
        // The user named locked has its own refusal; the wait looks for the word locked because
        // the earlier alert is still non-null.
        login(login, "locked", "test1234");
        waitUntil(() -> alertMessage().contains("locked"));
        assertEquals("Your account has been locked. Please contact administrator!", alertMessage());
    }

    @Test
    public void wrongSecondaryPasswordAndFetchNow() {
        LoginActivity login = openLogin();
        login(login, USER, PASSWORD);
        AlertDialog dialog = secondaryPasswordDialog();
        ((EditText) dialog.findViewById(R.id.txtPasswordInput)).setText("Wrong1234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(dialog.getWindow().getDecorView(), R.id.txtError).length() > 0);
        assertEquals("Incorrect secondary password!", text(dialog.getWindow().getDecorView(), R.id.txtError));
        // Fetch now requests a new secondary password, and its reply replaces the error text, so
        // the wait looks for text starting with New.
        dialog.findViewById(R.id.btn_fetch_now).performClick();
        waitUntil(() -> text(dialog.getWindow().getDecorView(), R.id.txtError).startsWith("New"));
        assertEquals("New Secondary password sent to you!", text(dialog.getWindow().getDecorView(), R.id.txtError));
    }

    /**
     * True while any ProgressDialog that was shown is still showing.
     */
    private static boolean spinnerShowing() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void aMalformedLoginReplyIsToldAndTheSpinnerCloses() {
        LoginActivity login = openLogin();
        // Sending the login to the settings servlet's address gives a reply the login step cannot
        // use, which must end in the support alert with no spinner left.
        AppConfig.serverURL += "CheckSettingsServlet?"; // its reply is not the login JSON
        login(login, USER, PASSWORD);
        waitUntil(() -> alertMessage() != null);
        assertEquals("There is an error! Please contact to support.", alertMessage());
        assertFalse(spinnerShowing());
    }

    @Test
    public void anIOErrorLoadingAccountsScripsOrContractsClosesTheSpinner() {
        // Each pass marks one servlet as down on a fresh Broker. GetAccount fails before the
        // secondary password step, so only the later steps answer that dialog with the one-time
        // password.
        String[] servlets = {"GetAccount", "ScripServlet", "PMEXContract"};
        for (int step = 0; step < servlets.length; step++) {
            Broker.reset();
            Broker.get().down.add(servlets[step]);
            LoginActivity login = openLogin();
            login(login, USER, PASSWORD);
            if (step > 0) {
                AlertDialog dialog = secondaryPasswordDialog();
                ((EditText) dialog.findViewById(R.id.txtPasswordInput)).setText(Broker.get().oneTimeSecondaryPassword(USER));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            String servlet = servlets[step];
            // The pass ends once the failing servlet was called and no spinner remains; a spinner
            // left open keeps this wait from ending.
            waitUntil(() -> Broker.get().calls.stream().anyMatch(c -> c.startsWith(servlet)) && !spinnerShowing());
        }
    }
}
