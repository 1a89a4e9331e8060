package com.rensatra.akdsl.Settings;

import android.app.Activity;

public class ChangePassword extends Activity {
}
