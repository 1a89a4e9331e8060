package com.rensatra.akdsl.Scrip;

import androidx.fragment.app.Fragment;

public class MarketActivity extends Fragment {
}
