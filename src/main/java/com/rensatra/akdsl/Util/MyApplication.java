/*
 * Application subclass that registers a MyLifecycleHandler for activity lifecycle callbacks when
 * the application is created.
 */
package com.rensatra.akdsl.Util;

import android.app.Application;

public class MyApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
    }

}
