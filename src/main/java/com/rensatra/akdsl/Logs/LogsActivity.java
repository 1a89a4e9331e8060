package com.rensatra.akdsl.Logs;

import android.app.Activity;

public class LogsActivity extends Activity {
}
