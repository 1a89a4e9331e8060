package com.rensatra.akdsl.Scrip;

import androidx.fragment.app.Fragment;

public class ContractActivity extends Fragment {
}
