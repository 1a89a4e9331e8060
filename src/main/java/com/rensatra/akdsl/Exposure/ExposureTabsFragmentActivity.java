package com.rensatra.akdsl.Exposure;

import androidx.fragment.app.FragmentActivity;

public class ExposureTabsFragmentActivity extends FragmentActivity {
}
