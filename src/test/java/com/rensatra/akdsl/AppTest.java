package com.rensatra.akdsl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rensatra.akdsl.Component.MainTabActivity;
import com.rensatra.akdsl.Login.LoginActivity;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.Logs;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import broker.Broker;
import broker.BrokerServer;

/**
 * Base of the app's tests: the stand-in broker runs in this JVM on port 80, and the broker's host
 * name points at this machine through the JVM's hosts file (see the surefire argLine).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String USER = "demo", PASSWORD = "demo1234", SECONDARY = "Secret123";

    @BeforeClass
    public static void startBroker() {
        BrokerServer.start(80);
    }

    @Before
    public void resetState() {
        Broker.reset();
        Logs.setStaticVariablesEmpty();
        Logs.tempUserList.clear();
        Logs.userSubscribeList.clear();
        Logs.allContract.clear();
        Logs.allContractAndMarket.clear();
        Logs.allScripAndMarket.clear();
        Logs.contractListAll.clear();
        Logs.messageMap.clear();
        Logs.messageList.clear();
        AppConfig.serverURL = "";
    }

    /**
     * Lets replies still on their way land before Robolectric clears the main looper, so that no
     * poll they would post lives on into the next test.
     */
    @After
    public void letRepliesLand() throws InterruptedException {
        Thread.sleep(300);
    }

    /** Runs the main looper, with real time passing for background calls, until cond holds. */
    public static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The login screen, once the settings reply has enabled its Login button. */
    public static LoginActivity openLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(() -> login.findViewById(R.id.btnLogin).isEnabled());
        return login;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types the credentials and taps Login. */
    public static void login(LoginActivity login, String user, String password) {
        type(login, R.id.txtUserName, user);
        type(login, R.id.txtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** The secondary-password dialog that follows the accounts after a good login. */
    public static AlertDialog secondaryPasswordDialog() {
        waitUntil(() -> dialogWith(R.id.txtPasswordInput) != null);
        return dialogWith(R.id.txtPasswordInput);
    }

    public static AlertDialog dialogWith(int viewId) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof AlertDialog && d.findViewById(viewId) != null) return (AlertDialog) d;
        return null;
    }

    /** The message of the newest alert dialog on screen (progress dialogs aside), or null. */
    public static String alertMessage() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog))
                return String.valueOf(shadowOf((AlertDialog) d).getMessage());
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Signs the demo user in and returns the main tabs, the Home tab shown. */
    public static MainTabActivity signIn() {
        return signIn(USER, PASSWORD);
    }

    public static MainTabActivity signIn(String user, String password) {
        LoginActivity login = openLogin();
        login(login, user, password);
        AlertDialog dialog = secondaryPasswordDialog();
        ((EditText) dialog.findViewById(R.id.txtPasswordInput)).setText(Broker.get().oneTimeSecondaryPassword(user));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        waitUntil(() -> main.getLocalActivityManager().getCurrentActivity() != null);
        return main;
    }

    /** Switches the main tabs to the tab with this tag and returns its activity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T showTab(MainTabActivity main, String tag) {
        MainTabActivity.mTabHost.setCurrentTabByTag(tag);
        shadowOf(Looper.getMainLooper()).idle();
        return (T) main.getLocalActivityManager().getActivity(tag);
    }
}
