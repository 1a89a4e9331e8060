/*
 * Shows a settings menu. Each button opens one change or create screen, passing Tag 1 so that
 * screen shows its back button. The on-screen back control closes this menu, while the device back
 * key does nothing here.
 */
package com.rensatra.akdsl.Settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.Logs;

public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.settingback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each call binds one button to launching one screen class; adding a menu entry needs only
        // another call.
        open(R.id.btnPass, ChangePassword.class);
        open(R.id.btnPIN, ChangePIN.class);
        open(R.id.btnSecPass, ChangeSecondaryPassword.class);
        open(R.id.btnCreatePIN, CreatePINActivity.class);
        open(R.id.btnCreateSecPass, CreateSecondaryPassword.class);
        open(R.id.btnSetAcc, SetPreferredAccountActivity.class);
        open(R.id.btnAbtApp, AboutActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume points Logs.globalContext back at this menu, for example after returning
        // from a screen opened here.
        Logs.globalContext = this;
    }

    // The change screens get Tag 1: opened from here they have a back button (the login screen uses 2)
    private void open(int buttonId, final Class<?> screen) {
        // The class is captured as final so each listener starts its own screen.
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, screen);
                intent.putExtra("Tag", 1);
                startActivity(intent);
            }
        });
    }

    //To handle the devices default button keys
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    //Back press is ignored in this activity
    @Override
    public void onBackPressed() {

    }
}
