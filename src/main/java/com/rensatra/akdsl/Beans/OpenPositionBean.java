/*
 * Holds one open position as public text fields: net quantity, buy and sell averages, pending
 * amounts and totals, MTM figures and profit or loss.
 */
package com.rensatra.akdsl.Beans;

public class OpenPositionBean {
	public String scrip;
	public String netQty;
	public String buyAverage;	
	public String buyPending;
	public String buyTotal;
	public String sellAverage;
	public String sellPending;
	public String sellTotal;
	public String transactionAmount;
	public String MTM_Price;
	public String MTM_Amount;
	public String settledProfitLoss;
	public String unsettledProfitLoss;
}
