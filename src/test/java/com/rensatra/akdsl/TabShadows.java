/*
 * Gives the framework's tab classes pass-through shadows and a replacement for
 * LocalActivityManager that runs tab activities itself. TabActivityManager keeps one controller
 * per tab id plus the one in front: switching tabs pauses the front activity, then either builds
 * the target through resume or resumes its existing controller.
 */
package com.rensatra.akdsl;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets the framework's TabActivity and TabHost run under Robolectric (its own shadows only record
 * tabs), and starts each tab's activity with Robolectric, since LocalActivityManager can't.
 */
public class TabShadows {

    @Implements(TabActivity.class)
    public static class PassTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class PassTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PassTabSpec {
    }

    @Implements(LocalActivityManager.class)
    public static class TabActivityManager {
        /**
         * Keyed by tab id; each id's activity is built once and reused on later switches.
         */
        private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
        private ActivityController<? extends Activity> current;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> controller = started.get(id);
            // Reselecting the front tab returns its window without a pause/resume cycle.
            if (controller == current && current != null) return current.get().getWindow();
            // The outgoing tab is paused before the incoming one resumes, as on a real tab switch.
            if (current != null) current.pause();
            if (controller == null) {
                // asSubclass throws if the intent's component is not an Activity.
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
                started.put(id, controller);
            } else {
                // An already started tab is only resumed, so its state survives switching away and
                // back.
                controller.resume();
            }
            current = controller;
            return controller.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            // Null until the first startActivity call.
            return current == null ? null : current.get();
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> c = started.get(id);
            // Null for an id that was never started.
            return c == null ? null : c.get();
        }
    }
}
