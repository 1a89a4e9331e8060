/*
 * Holds thirteen TextView references for one open position row: scrip, net quantity, buy and sell
 * totals, averages and pending amounts, transaction amount, MTM price and amount, and settled and
 * unsettled profit or loss.
 */
package com.rensatra.akdsl.ViewHolder;

import android.widget.TextView;

public class OpenPositionView {
	public TextView scrip;
	public TextView netQty;
	public TextView buyTotal;
	public TextView buyAverage;
	public TextView buyPending;
	public TextView sellTotal;
	public TextView sellAverage;
	public TextView sellPending;
	public TextView transactionAmount;
	public TextView MTM_Price;
	public TextView MTM_Amount;
	public TextView settledProfitLoss;
	public TextView unsettledProfitLoss;
	
}
