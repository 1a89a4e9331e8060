/*
 * Holds a single public TextView reference, with no other state or behavior.
 */
package com.rensatra.akdsl.ViewHolder;

import android.widget.TextView;

public class RecordCountView {
public TextView textView;
}
