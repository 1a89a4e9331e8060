/*
 * Holds four TextView references for one scrip entry: scrip, market, scrip name and sector name.
 */
package com.rensatra.akdsl.ViewHolder;

import android.widget.TextView;

public class ScripView {

	public TextView scripTextView;
	public TextView marketTextView;
	public TextView scripNameTextView;
	public TextView sectorNameTextView;

}
