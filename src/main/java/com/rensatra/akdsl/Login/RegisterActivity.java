package com.rensatra.akdsl.Login;

import android.app.Activity;

public class RegisterActivity extends Activity {
}
