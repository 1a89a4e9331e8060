/*
 * Each button press builds a brand-new fragment, so switching tabs drops the data the previous
 * fragment had loaded. The selected state of the two buttons follows whichever was pressed last.
 */
package com.rensatra.akdsl.Exposure;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rensatra.akdsl.R;

/**
 * Exposure tab: the Collateral and Open Positions buttons switch the fragment shown in
 * R.id.realtabcontent; Refresh reloads the fragment shown.
 */
public class ExposureTabsFragmentActivity extends FragmentActivity {

    private View btnCollateral, btnOpenPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exposure_tab_fragment);
        btnCollateral = findViewById(R.id.btnCollateral);
        btnOpenPosition = findViewById(R.id.btnOpenPosition);
        btnCollateral.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showFragment(new CollateralFragment(), btnCollateral);
            }
        });
        btnOpenPosition.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showFragment(new OpenPositionFragment(), btnOpenPosition);
            }
        });
        findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The fragment is found by container id, so only one placed by showFragment is
                // seen; any other type is ignored.
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
                if (shown instanceof CollateralFragment) {
                    ((CollateralFragment) shown).onClickRefresh(v);
                } else if (shown instanceof OpenPositionFragment) {
                    ((OpenPositionFragment) shown).onClickRefresh(v);
                }
            }
        });
        // Collateral is put in the container on every create, and replace swaps out whatever
        // fragment is already there.
        showFragment(new CollateralFragment(), btnCollateral);
    }

    /** Replaces the fragment shown and marks its button as the selected one. */
    private void showFragment(Fragment fragment, View button) {
        btnCollateral.setSelected(button == btnCollateral);
        btnOpenPosition.setSelected(button == btnOpenPosition);
        getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, fragment).commit();
        // The replace runs now instead of later, so a Refresh right after a switch reaches the new
        // fragment rather than the old one.
        getSupportFragmentManager().executePendingTransactions();
    }
}
