/*
 * Holds one consolidated log row as public text fields.
 */
package com.rensatra.akdsl.Beans;

public class ConsolidateLogBean {
	public String market;
	public String scrip;
	public String average;
	public String totalVolume;
	public String totalValue;
	public String type;

	/**
	 * Starts every field as an empty string rather than null.
	 */
	public ConsolidateLogBean() {
		super();
		market = "";
		scrip = "";
		average = "";
		totalVolume = "";
		totalValue = "";
		type = "";
	}

}
