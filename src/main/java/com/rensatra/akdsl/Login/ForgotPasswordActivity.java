package com.rensatra.akdsl.Login;

import android.app.Activity;

public class ForgotPasswordActivity extends Activity {
}
