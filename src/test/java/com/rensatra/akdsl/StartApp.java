package com.rensatra.akdsl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensatra.akdsl.Component.MainTabActivity;
import com.rensatra.akdsl.Login.LoginActivity;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.Logs;

import org.junit.Test;

import java.time.Duration;

/**
 * The README's start command: the stand-in broker, then the launcher activity under Robolectric,
 * printing what the screen shows; it signs in with -Duser and -Dpassword (the demo user if not
 * given) and prints the main tabs.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        String user = property("user", USER), password = property("password", PASSWORD);
        LoginActivity login = openLogin();
        System.out.println("== Login screen\n" + screen(login.getWindow().getDecorView()));
        MainTabActivity main = signIn(user, password);
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < MainTabActivity.mTabHost.getTabWidget().getTabCount(); i++)
            tabs.append(screen(MainTabActivity.mTabHost.getTabWidget().getChildTabViewAt(i)).trim()).append(" | ");
        System.out.println("== Signed in as " + user + "; main tabs: " + tabs);
        // the first market feed and indices polls
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(AppConfig.marketFeedMinimumTimer, AppConfig.indicesMinimumTimer)));
        waitUntil(() -> !Logs.indicesBeanMap.isEmpty() && Logs.marketFeedBeanMap.values().stream().anyMatch(b -> b.getBuy() > 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View home = main.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
        System.out.println("== Home tab\n" + screen(home));
        assertTrue(tabs.toString().startsWith("Home"));
    }

    private static String property(String name, String fallback) {
        String v = System.getProperty(name);
        return v == null || v.isEmpty() || v.startsWith("${") ? fallback : v;
    }

    /** The texts of the visible views, one a line. */
    static String screen(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(screen(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }
}
