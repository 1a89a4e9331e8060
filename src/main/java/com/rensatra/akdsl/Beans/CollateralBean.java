/*
 * Holds one collateral row; every field is public text, and with no constructor each stays null
 * until assigned.
 */
package com.rensatra.akdsl.Beans;

public class CollateralBean {
	public String scrip;
	public String totalQuantity;
	public String soldQuantity;
	public String MTM_Price;
	public String MTM_Amount; 
	public String settledProfitLoss; 
	public String unsettledProfitLoss;
	public String avgBuyRate;
	public String avgSellRate;
	public String pendingSell;
	public String marginizedValue;
	public String percent;
}
