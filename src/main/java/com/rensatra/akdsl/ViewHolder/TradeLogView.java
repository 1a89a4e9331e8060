/*
 * Holds one trade log row's widgets: a header TableRow, the order number, scrip, market, time,
 * price, volume, value, fill and remaining texts, and a RelativeLayout separator.
 */
package com.rensatra.akdsl.ViewHolder;

import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class TradeLogView {
	public TableRow header;
	public TextView orderNo;
	public TextView scrip;
	public TextView market;
	public TextView time;
	public TextView price;
	public TextView volume;
	public TextView value;
	public TextView fill;
	public TextView remaining;
	public RelativeLayout separator;

}
