package com.rensatra.akdsl.Logout;

import androidx.fragment.app.FragmentActivity;

public class LogoutActivity extends FragmentActivity {
}
