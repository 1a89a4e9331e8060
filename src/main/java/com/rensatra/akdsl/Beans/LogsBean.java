/*
 * Holds one order log entry as public text fields, from scrip and market through fill and
 * remaining volume to the client order number.
 */
package com.rensatra.akdsl.Beans;

public class LogsBean {

	public String scrip;
	public String market;
	public String orderNo;
	public String time;
	public String type;
	public String price;
	public String value;
	public String fill;
	public String totalVolume;
	public String remaining;
	public String client_order_no;

	/**
	 * Every field starts as an empty string, so toString prints blanks rather than null for fields
	 * left untouched.
	 */
	public LogsBean() {
		super();
		scrip = "";
		market = "";
		orderNo = "";
		time = "";
		type = "";
		price = "";
		value = "";
		fill = "";
		totalVolume = "";
		remaining = "";
		client_order_no = "";
	}

	@Override
	public String toString() {
		return "scrip = " + scrip + " ,  market = " + market + " ,  orderNo = " + orderNo + " ,  time = " + time
				+ " ,  type = " + type + " ,  price = " + price + " ,  value = " + value + " ,  fill = " + fill
				+ " ,  totalVolume = " + totalVolume + " ,  remaining = " + remaining + " ,  client_order_no = "
				+ client_order_no;
	}

}
