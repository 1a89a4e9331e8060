/*
 * Robolectric tests for the settings screens: opening each entry, changing the password, PIN and
 * secondary password, creating a PIN or secondary password with a pass code, choosing a preferred
 * account, and being sent to login when the session ends. The helper next clicks a view, checks
 * which activity was started and builds it from that intent. The helper ok waits for an alert with
 * a given message and presses its positive button, and fill types values into fields in order.
 * Most tests sign in through settings() first, then check the result in the Broker user record, in
 * Logs, or in the next activity started.
 */
package com.rensatra.akdsl.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.rensatra.akdsl.AppTest;
import com.rensatra.akdsl.Component.HttpClientClass;
import com.rensatra.akdsl.Login.LoginActivity;
import com.rensatra.akdsl.Profile.HomeTest;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.DatabaseHandler;
import com.rensatra.akdsl.Util.Logs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

import broker.Broker;

public class SettingsTest extends AppTest {

    /** Clicks a view of a, then builds the screen it started. */
    public static <T extends Activity> T next(Activity a, int id, Class<T> expected) {
        a.findViewById(id).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The class is checked before building, so a wrong screen fails here with both names
        // shown.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits for the alert with this message, then taps its Ok. */
    public static void ok(String message) {
        // alertMessage reads the latest dialog's message; after the match, the positive button is
        // tapped and idling lets its handler run.
        waitUntil(() -> message.equals(alertMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void fill(Activity a, int[] ids, String... values) {
        // ids and values are paired by index, so values needs at least as many entries as ids.
        for (int i = 0; i < ids.length; i++) type(a, ids[i], values[i]);
    }

    /**
     * Current, new and confirm field ids; PWD is also used by ChangeSecondaryPassword.
     */
    static final int[] PWD = {R.id.currentpwd, R.id.newpwd, R.id.cnewped}, PIN = {R.id.currentpin, R.id.newpin, R.id.cnewpin};

    static SettingsActivity settings() {
        // Signing in first gives the settings screens a session to send their requests with.
        signIn();
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void eachEntryOpensItsScreen() {
        SettingsActivity s = settings();
        Object[][] entries = {{R.id.btnPass, ChangePassword.class}, {R.id.btnPIN, ChangePIN.class}, {R.id.btnSecPass, ChangeSecondaryPassword.class},
            {R.id.btnCreatePIN, CreatePINActivity.class}, {R.id.btnCreateSecPass, CreateSecondaryPassword.class},
            {R.id.btnSetAcc, SetPreferredAccountActivity.class}, {R.id.btnAbtApp, AboutActivity.class}};
        for (Object[] e : entries) {
            @SuppressWarnings("unchecked") Activity screen = next(s, (Integer) e[0], (Class<Activity>) e[1]);
            // Each screen must still be open right after setup.
            assertFalse(screen.isFinishing());
        }
        // ChangePassword is opened again to check that its back button closes it.
        ChangePassword pwd = next(s, R.id.btnPass, ChangePassword.class);
        pwd.findViewById(R.id.changePassBack).performClick();
        assertTrue(pwd.isFinishing());
        s.findViewById(R.id.settingback).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void passwordAndPinChangedThenTheNewPasswordSignsIn() {
        SettingsActivity s = settings();
        ChangePassword pwd = next(s, R.id.btnPass, ChangePassword.class);
        fill(pwd, PWD, PASSWORD, "Newpass99", "Newpass99");
        pwd.findViewById(R.id.btnOk).performClick();
        ok("Password Changed Successfully!");
        // A successful change also updates the password held in Logs.
        assertEquals("Newpass99", Logs.Password);
        // The change screen stays open after the success alert when it is opened from Settings.
        assertFalse(pwd.isFinishing());

        ChangePIN pin = next(s, R.id.btnPIN, ChangePIN.class);
        fill(pin, PIN, "1234", "5678", "5678");
        pin.findViewById(R.id.btnOkpin).performClick();
        ok("PIN Changed Successfully!");
        // The broker has stored the new PIN.
        assertEquals("5678", Broker.get().user(USER).pin);

        LoginActivity login = openLogin();
        login(login, USER, "Newpass99");
        // Signing in with the new password reaches the secondary password dialog.
        secondaryPasswordDialog();
    }

    @Test
    public void forcedPasswordAndPinChangeFromTheLoginScreen() {
        LoginActivity login = openLogin();
        // This user must change both password and PIN before going on.
        login(login, "mustboth", "test1234");
        ok("Please change your password and PIN!");
        Intent intent = shadowOf(login).getNextStartedActivity();
        // Tag 2 marks the forced change, and in that mode the back button is absent.
        assertEquals(2, intent.getIntExtra("Tag", 0));
        ChangePassword pwd = Robolectric.buildActivity(ChangePassword.class, intent).setup().get();
        assertNull(pwd.findViewById(R.id.changePassBack));
        fill(pwd, PWD, "test1234", "Forced123", "Forced123");
        pwd.findViewById(R.id.btnOk).performClick();
        ok("Password Changed Successfully!");
        // After the password change, ChangePassword starts ChangePIN and finishes itself.
        ChangePIN pin = Robolectric.buildActivity(ChangePIN.class, shadowOf(pwd).getNextStartedActivity()).setup().get();
        assertTrue(pwd.isFinishing());
        assertNull(pin.findViewById(R.id.changePassBack));
        fill(pin, PIN, "1234", "9876", "9876");
        pin.findViewById(R.id.btnOkpin).performClick();
        ok("PIN Changed Successfully!");
        // Finishing the forced PIN change returns to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());

        LoginActivity again = openLogin();
        login(again, "mustboth", "Forced123");
        secondaryPasswordDialog();
    }

    @Test
    public void brokenRulesAndWrongCurrentValuesAreRefused() {
        SettingsActivity s = settings();
        ChangePassword pwd = next(s, R.id.btnPass, ChangePassword.class);
        // A new password of letters only is refused on the screen itself.
        fill(pwd, PWD, PASSWORD, "abcdefgh", "abcdefgh");
        pwd.findViewById(R.id.btnOk).performClick();
        assertEquals("Please enter correct new password!", text(pwd.getWindow().getDecorView(), R.id.display));
        fill(pwd, PWD, PASSWORD, "Newpass99", "Newpass98");
        pwd.findViewById(R.id.btnOk).performClick();
        assertEquals("Please enter correct confirm password!", text(pwd.getWindow().getDecorView(), R.id.display));
        // Neither local refusal sent a ChangePassword request.
        assertFalse(String.join(" ", Broker.get().calls).contains("ChangePassword?"));
        // A wrong current password passes the local checks, is refused by the broker, and leaves
        // the stored password as it was.
        fill(pwd, PWD, "wrong1234", "Newpass99", "Newpass99");
        pwd.findViewById(R.id.btnOk).performClick();
        ok("Invalid Old Password!");
        assertEquals(PASSWORD, Broker.get().user(USER).password);

        ChangePIN pin = next(s, R.id.btnPIN, ChangePIN.class);
        // A three-digit new PIN is refused locally, while a wrong old PIN at 570 is refused by the
        // broker.
        fill(pin, PIN, "1234", "567", "567");
        pin.findViewById(R.id.btnOkpin).performClick();
        assertEquals("Please enter correct new PIN!", text(pin.getWindow().getDecorView(), R.id.display));
        fill(pin, PIN, "4321", "5678", "5678");
        pin.findViewById(R.id.btnOkpin).performClick();
        ok("Invalid Old PIN!");
        assertEquals("1234", Broker.get().user(USER).pin);
    }

    @Test
    public void secondaryPasswordChangedThenTheNewOneIsAccepted() throws Exception {
        SettingsActivity s = settings();
        ChangeSecondaryPassword sec = next(s, R.id.btnSecPass, ChangeSecondaryPassword.class);
        fill(sec, PWD, "Wrong1234", "Newsec77", "Newsec77");
        sec.findViewById(R.id.btnOk).performClick();
        ok("Invalid Old Password!");
        // The refused try left the secondary password unchanged.
        assertEquals(SECONDARY, Broker.get().user(USER).secondaryPassword);
        fill(sec, PWD, SECONDARY, "Newsec77", "Newsec77");
        sec.findViewById(R.id.btnOk).performClick();
        ok("Password Changed Successfully!");
        // the check that the order screen's secondary password dialog asks the broker for
        assertEquals("true", HttpClientClass.executeHttpPost(AppConfig.serverURL + "SecondaryPassword?type=MatchSecondaryPassword&userID="
                + USER + "&password=Newsec77&SESSION_ID=" + Logs.FeedSessionID));
    }

    /** From a Settings entry through Get Pass Code to Already Have Pass Code, a wrong code first, then the one the stand-in sent. */
    private static void createWithThePassCode(int entry, Class<? extends Activity> create, Class<? extends Activity> get, Class<? extends Activity> have,
            String sent, String value, Supplier<Broker.PassCode> code, String created) {
        // Goes from Settings to the create screen, then to the get-pass-code screen.
        Activity g = next(next(settings(), entry, create), R.id.getPassCode, get);
        fill(g, new int[] {R.id.getPassPassword, R.id.getPassEmail, R.id.getPassMobileNumber}, PASSWORD, "demo@mail.broker.test", "03001234567");
        g.findViewById(R.id.btnSubmit).performClick();
        ok(sent);
        Activity h = next(g, R.id.btnAlreadyHave, have);
        int[] ids = {R.id.havePassCode, R.id.havePassCodeNewPIN, R.id.havePassCodeConPIN};
        // A code other than the one issued is refused first.
        fill(h, ids, "000000000000", value, value);
        h.findViewById(R.id.btnSubmit).performClick();
        ok("Please enter correct Pass Code!");
        // The supplier is read only now, after submitting, so it returns the code the broker
        // issued for this request.
        fill(h, ids, code.get().code, value, value);
        h.findViewById(R.id.btnSubmit).performClick();
        ok(created);
    }

    @Test
    public void createPinWithThePassCode() {
        createWithThePassCode(R.id.btnCreatePIN, CreatePINActivity.class, GetPassCodeActivity.class, AlreadyHavePassCodeActivity.class,
                "You will shortly receive an Email and SMS containing Pass Code!", "2468", () -> Broker.get().user(USER).pinCode, "Your PIN has been created!");
        // The broker stored the PIN created with the pass code.
        assertEquals("2468", Broker.get().user(USER).pin);
    }

    @Test
    public void createSecondaryPasswordWithThePassCode() {
        createWithThePassCode(R.id.btnCreateSecPass, CreateSecondaryPassword.class, GetPassCodeSecondaryPassword.class, AlreadyHavePassCodeSecondaryPassword.class,
                "You will shortly receive a Pass Code!", "Created88", () -> Broker.get().user(USER).secondaryCode, "Your Password has been created!");
        // The broker stored the secondary password created with the pass code.
        assertEquals("Created88", Broker.get().user(USER).secondaryPassword);
    }

    @Test
    public void preferredAccountIsSavedAndTheWatchListKept() {
        SettingsActivity s = settings();
        DatabaseHandler db = new DatabaseHandler(s.getApplicationContext());
        // The watch list is saved first, so the test can show that choosing an account leaves it
        // unchanged.
        db.scripHandler(USER, "KSRC:REG;NRBL:REG");
        SetPreferredAccountActivity pref = next(s, R.id.btnSetAcc, SetPreferredAccountActivity.class);
        ListView list = pref.findViewById(android.R.id.list);
        // populateItems lays out the rows so the count and the item click work.
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1);
        // Tapping the second account saves A1002 in the database and in Logs.
        assertEquals("A1002", db.getAccount(USER).getAccountNo());
        assertEquals("A1002", Logs.DefaultAccountNumber);
        // Saving the account left the user's saved scrips unchanged.
        assertEquals("KSRC:REG;NRBL:REG", db.getAllScrip(USER));
    }

    @Test
    public void aPasswordThatEndsWithALetterIsAccepted() {
        ChangePassword pwd = next(settings(), R.id.btnPass, ChangePassword.class);
        // Digits in the middle and a letter at the end are accepted.
        fill(pwd, PWD, PASSWORD, "pass99word", "pass99word");
        pwd.findViewById(R.id.btnOk).performClick();
        ok("Password Changed Successfully!");
        assertEquals("pass99word", Broker.get().user(USER).password);
    }

    @Test
    public void anEndedSessionSendsThePassCodeAndAccountScreensToLogin() {
        signIn();
        // The account list is emptied, so the account screen starts with no accounts.
        Logs.accountList.clear();
        // With the session ended, each of the three screens below gets a reply that sends it to
        // login.
        Broker.get().endSession(Logs.FeedSessionID);
        Activity get = Robolectric.buildActivity(GetPassCodeActivity.class).setup().get();
        fill(get, new int[] {R.id.getPassPassword, R.id.getPassEmail, R.id.getPassMobileNumber}, PASSWORD, "demo@mail.broker.test", "03001234567");
        get.findViewById(R.id.btnSubmit).performClick();
        Activity have = Robolectric.buildActivity(AlreadyHavePassCodeActivity.class).setup().get();
        fill(have, new int[] {R.id.havePassCode, R.id.havePassCodeNewPIN, R.id.havePassCodeConPIN}, "000000000000", "2468", "2468");
        have.findViewById(R.id.btnSubmit).performClick();
        Activity pref = Robolectric.buildActivity(SetPreferredAccountActivity.class).setup().get();
        for (Activity a : new Activity[] {get, have, pref}) {
            // Each screen is checked in turn, waiting until it has started an activity.
            waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Home's pingPong finds the session ended; the re-login it starts is answered with logout. */
    @Test
    public void aReLoginAnsweredWithLogoutClosesItsSpinner() {
        HomeTest.main(3);
        String url = AppConfig.serverURL;
        Broker.get().endSession(Logs.FeedSessionID);
        // A second session is opened and then kicked, so replies for its id answer logout.
        String kicked = Broker.get().openSession(Broker.get().user(USER), null).id;
        Broker.get().kick(kicked);
        HomeTest.tick(AppConfig.pingPongMaximumTimer);
        // Spins on real time, up to 20 seconds, until the broker logs a pingPong request;
        // Thread.yield gives background threads a turn.
        for (long end = System.currentTimeMillis() + 20000; Broker.get().calls.stream().noneMatch(c -> c.startsWith("pingPong")); Thread.yield())
            assertTrue("no pingPong", System.currentTimeMillis() < end);
        // The rest of each request's path follows "to=", so the re-login reaches the pingPong
        // servlet with the kicked id and gets a logout.
        AppConfig.serverURL += "pingPong?SESSION_ID=" + kicked + "&to="; // the re-login reaches a servlet that answers logout
        waitUntil(() -> Broker.get().calls.stream().anyMatch(c -> c.contains("ReloginServlet")) && !ShadowDialog.getLatestDialog().isShowing());
        // serverURL is static, so it is put back for the requests that come after.
        AppConfig.serverURL = url;
    }
}
