/*
 * Drives the forgot-password, registration and link screens reached from the login screen under
 * Robolectric, checking both what the screens show and the state the Broker singleton keeps. Each
 * form test starts from openLogin and moves to the next activity with SettingsTest.next. It fills
 * that activity's text fields in the order of an id array, clicks Send, and reads the answer
 * either from the inline comment view or through SettingsTest.ok. Broker.get() then shows whether
 * a request changed the user's password or stored a registration. The link test instead inspects
 * the intents the login screen starts.
 */
package com.rensatra.akdsl.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rensatra.akdsl.AppTest;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Settings.SettingsTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import broker.Broker;

public class LoginExtrasTest extends AppTest {

    /**
     * Field ids in the order SettingsTest.fill assigns its values: FORGOT takes user name, email
     * and mobile, while REGISTER puts the confirm-email field third, so its fill calls pass four
     * values.
     */
    static final int[] FORGOT = {R.id.txtUname, R.id.txtEmail, R.id.txtMobile}, REGISTER = {R.id.txtUname, R.id.txtEmail, R.id.txtCEmail, R.id.txtMobile};

    @Test
    public void forgotPasswordSendsANewOneWhenTheDetailsMatch() {
        LoginActivity login = openLogin();
        ForgotPasswordActivity forgot = SettingsTest.next(login, R.id.btnForgotPassword, ForgotPasswordActivity.class);
        // With email and mobile both blank, the screen answers inline in its comment view rather
        // than with a dialog.
        SettingsTest.fill(forgot, FORGOT, USER, "", "");
        forgot.findViewById(R.id.btnSend).performClick();
        assertEquals("Please enter your Email or Mobile Number!", text(forgot.getWindow().getDecorView(), R.id.comment));
        // A mobile number that does not match the user's record is refused by dialog, and the
        // stored password must stay unchanged.
        SettingsTest.fill(forgot, FORGOT, USER, "", "03009999999");
        forgot.findViewById(R.id.btnSend).performClick();
        SettingsTest.ok("Please enter correct Mobile Number!");
        assertEquals(PASSWORD, Broker.get().user(USER).password);

        // A matching email resets the password; the new one is read back from the Broker, must
        // differ from the old one and must sign in as far as the secondary password dialog.
        SettingsTest.fill(forgot, FORGOT, USER, "demo@mail.broker.test", "");
        forgot.findViewById(R.id.btnSend).performClick();
        SettingsTest.ok("You will shortly receive an Email containing your new Password!");
        String fresh = Broker.get().user(USER).password;
        assertFalse(fresh.equals(PASSWORD));
        login(login, USER, fresh);
        secondaryPasswordDialog();
    }

    @Test
    public void registerSendsACompleteFormAndRefusesMismatchedEmails() {
        LoginActivity login = openLogin();
        RegisterActivity register = SettingsTest.next(login, R.id.btnRegister, RegisterActivity.class);
        // The confirm email differs from the email by a trailing suffix, so the form stops before
        // any request and the registration list stays empty.
        SettingsTest.fill(register, REGISTER, "Ali Khan", "ali@mail.test", "ali@mail.test.pk", "03211234567");
        register.findViewById(R.id.btnSend).performClick();
        assertEquals("Please enter correct confirm Email!", text(register.getWindow().getDecorView(), R.id.comment));
        assertEquals(0, Broker.get().registrations.size());
        SettingsTest.fill(register, REGISTER, "Ali Khan", "ali@mail.test", "ali@mail.test", "03211234567");
        register.findViewById(R.id.btnSend).performClick();
        SettingsTest.ok("Thank you for registering! We will contact you shortly.");
        // Index 1 of the stored registration holds the email, following the field order of
        // REGISTER.
        assertEquals("ali@mail.test", Broker.get().registrations.get(0)[1]);
    }

    @Test
    public void linksOpenTheirPages() {
        LoginActivity login = openLogin();
        // Each pair holds a view id, kept as a string so it fits in the String[][] next to its
        // URL, and the address the click should open.
        String[][] links = {{"" + R.id.imageLogin, "http://www.broker.example/"}, {"" + R.id.catalystLogo, "http://www.vendor.example/"},
            {"" + R.id.digitalAccOpening, "https://accounts.broker.example"}};
        for (String[] link : links) {
            login.findViewById(Integer.parseInt(link[0])).performClick();
            // Each click starts a chooser whose EXTRA_INTENT is the VIEW intent carrying the link,
            // so both layers are checked.
            Intent chooser = shadowOf(login).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
        }
        // Setting updateStatus makes a newly built login screen show the update dialog; the next
        // activity it starts is then a VIEW intent for the store page named by this package.
        Broker.get().updateStatus = "Yes";
        LoginActivity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SettingsTest.ok("Please update your application!");
        Intent store = shadowOf(old).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + old.getPackageName(), store.getDataString());
    }
}
