/*
 * Plain holder of twelve public TextView references for one collateral row: scrip, buy and sell
 * averages, quantities, pending sell, marginized value, percent, MTM values and profit or loss,
 * with no logic of its own.
 */
package com.rensatra.akdsl.ViewHolder;

import android.widget.TextView;

public class CollateralView {
	public TextView scrip;
	public TextView avgBuyRate;
	public TextView avgSellRate;
	public TextView totalQuantity;
	public TextView soldQuantity;
	public TextView pendingSell;
	public TextView marginizedValue;
	public TextView percent;
	public TextView MTM_Price;
	public TextView MTM_Amount;
	public TextView settledProfitLoss;
	public TextView unsettledProfitLoss;
}
