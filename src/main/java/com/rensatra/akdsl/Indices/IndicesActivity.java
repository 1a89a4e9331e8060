package com.rensatra.akdsl.Indices;

import android.app.Activity;

public class IndicesActivity extends Activity {
}
