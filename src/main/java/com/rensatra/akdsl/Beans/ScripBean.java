/*
 * Identifies a scrip in a market, with an optional name and sector, and builds the scrip:market
 * key.
 */
package com.rensatra.akdsl.Beans;

public class ScripBean {
	private String scrip;
	private String scripName;
	private String market;
	private String sectorName;

	public ScripBean() {
		super();
	}

	/**
	 * Sets only scrip and market; name and sector stay null until set.
	 */
	public ScripBean(String scrip, String market) {
		super();
		this.scrip = scrip;
		this.market = market;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public String getScrip() {
		return scrip;
	}

	public void setScrip(String scrip) {
		this.scrip = scrip;
	}

	public String getScripName() {
		return scripName;
	}

	public void setScripName(String scripName) {
		this.scripName = scripName;
	}

	public String getSectorName() {
		return sectorName;
	}

	public void setSectorName(String sectorName) {
		this.sectorName = sectorName;
	}

	/**
	 * Uses the same colon format as MarketFeedBean.getKey; after the empty constructor with no
	 * setters called, it yields "null:null".
	 */
	public String getKey() {
		return scrip + ":" + market;
	}

	/**
	 * Joins the fields with spaces; unset fields print as null.
	 */
	public String toString() {

		return getScrip() + " " + getMarket() + " " + getScripName() + " " + getSectorName();
	}
}
