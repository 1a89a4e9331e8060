/*
 * Holds the widgets of one outstanding order row: order number, scrip in an AutoResizeTextView,
 * market, time, price and remaining texts, a cancel ImageButton and a RelativeLayout separator.
 */
package com.rensatra.akdsl.ViewHolder;

import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensatra.akdsl.Component.AutoResizeTextView;

public class OutstandingView {
	public TextView orderNo;
	public AutoResizeTextView scrip;
	public TextView market;
	public TextView time;
	public TextView price;
	public TextView remaining;
	public ImageButton btnCancel;
	public RelativeLayout separator;

}
