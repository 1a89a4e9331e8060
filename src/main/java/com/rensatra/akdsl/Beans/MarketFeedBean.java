/*
 * Holds the live quote for one scrip in one market: buy and sell price and volume, the last trade,
 * high, low, average, open, close and totals. Volumes and counts are longs and prices are doubles,
 * while names, state, direction, flag and trade time stay text. Five public ChangeStatus fields
 * sit beside the quote for callers to set. getKey gives a scrip:market key in the same format as
 * ScripBean's.
 */
package com.rensatra.akdsl.Beans;

import com.rensatra.akdsl.Util.ChangeStatus;

public class MarketFeedBean {

	String scripName;
	String scrip;
	String market;
	long buyVolume;
	double buy;
	long sellVolume;
	double sell;
	String state;
	String direction;
	double change;
	String lastTradeTime;
	double lastTradePrice;
	String flag;
	double average;
	double high;
	double low;
	long totalTrade;
	long totalTradeVolume;
	long lastTradeVolume;
	double closePrice;
	double openPrice;

	/**
	 * These are public and have no accessors; each starts as UNCHANGED, and the constructor sets
	 * it to UNCHANGED again.
	 */
	public ChangeStatus isBuyGain = ChangeStatus.UNCHANGED;
	public ChangeStatus isSellGain = ChangeStatus.UNCHANGED;
	public ChangeStatus isBuyVolumeGain = ChangeStatus.UNCHANGED;
	public ChangeStatus isSellVolumeGain = ChangeStatus.UNCHANGED;
	public ChangeStatus isLastTradePriceGain = ChangeStatus.UNCHANGED;

	/**
	 * Starts text fields as empty strings and numbers at zero, so toString prints no null for a
	 * fresh bean; setters can still store null later.
	 */
	public MarketFeedBean() {
		super();
		scripName = "";
		scrip = "";
		market = "";
		buyVolume = 0;
		buy = 0;
		sellVolume = 0;
		sell = 0;
		state = "";
		direction = "";
		change = 0;
		lastTradeTime = "";
		lastTradePrice = 0;
		flag = "";
		average = 0;
		high = 0;
		low = 0;
		totalTrade = 0;
		totalTradeVolume = 0;
		lastTradeVolume = 0;
		closePrice = 0;
		openPrice = 0;
		isBuyGain = ChangeStatus.UNCHANGED;
		isSellGain = ChangeStatus.UNCHANGED;
		isBuyVolumeGain = ChangeStatus.UNCHANGED;
		isSellVolumeGain = ChangeStatus.UNCHANGED;
		isLastTradePriceGain = ChangeStatus.UNCHANGED;
	}

	public String getScrip() {
		return scrip;
	}

	public void setScrip(String scrip) {
		this.scrip = scrip;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public long getBuyVolume() {
		return buyVolume;
	}

	public void setBuyVolume(long buyVolume) {
		this.buyVolume = buyVolume;
	}

	public double getBuy() {
		return buy;
	}

	public void setBuy(double buy) {
		this.buy = buy;
	}

	public long getSellVolume() {
		return sellVolume;
	}

	public void setSellVolume(long sellVolume) {
		this.sellVolume = sellVolume;
	}

	public double getSell() {
		return sell;
	}

	public void setSell(double sell) {
		this.sell = sell;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public double getChange() {
		return change;
	}

	public void setChange(double change) {
		this.change = change;
	}

	public String getLastTradeTime() {
		return lastTradeTime;
	}

	public void setLastTradeTime(String lastTradeTime) {
		this.lastTradeTime = lastTradeTime;
	}

	public double getLastTradePrice() {
		return lastTradePrice;
	}

	public void setLastTradePrice(double lastTradePrice) {
		this.lastTradePrice = lastTradePrice;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public double getAverage() {
		return average;
	}

	public void setAverage(double average) {
		this.average = average;
	}

	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public double getLow() {
		return low;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public long getTotalTrade() {
		return totalTrade;
	}

	public void setTotalTrade(long totalTrade) {
		this.totalTrade = totalTrade;
	}

	public long getTotalTradeVolume() {
		return totalTradeVolume;
	}

	public void setTotalTradeVolume(long totalTradeVolume) {
		this.totalTradeVolume = totalTradeVolume;
	}

	public long getLastTradeVolume() {
		return lastTradeVolume;
	}

	public void setLastTradeVolume(long lastTradeVolume) {
		this.lastTradeVolume = lastTradeVolume;
	}

	public double getClosePrice() {
		return closePrice;
	}

	public void setClosePrice(double closePrice) {
		this.closePrice = closePrice;
	}

	public double getOpenPrice() {
		return openPrice;
	}

	public void setOpenPrice(double openPrice) {
		this.openPrice = openPrice;
	}

	public String getScripName() {
		return scripName;
	}

	public void setScripName(String scripName) {
		this.scripName = scripName;
	}

	/**
	 * Joins scrip and market with a colon, so scrip "ABC" in market "X" gives "ABC:X".
	 * ScripBean.getKey uses the same format, so keys from both beans match for the same pair.
	 */
	public String getKey() {
		return getScrip() + ":" + getMarket();
	}

	/**
	 * Lists the 21 quote fields in declaration order, joined by " , ", and leaves out the
	 * ChangeStatus fields. Doubles print in Java's default form, so a price of 12 shows as 12.0.
	 */
	public String toString() {
		return scripName + " , " + scrip + " , " + market + " , " + buyVolume + " , " + buy + " , " + sellVolume + " , "
				+ sell + " , " + state + " , " + direction + " , " + change + " , " + lastTradeTime + " , "
				+ lastTradePrice + " , " + flag + " , " + average + " , " + high + " , " + low + " , " + totalTrade
				+ " , " + totalTradeVolume + " , " + lastTradeVolume + " , " + closePrice + " , " + openPrice;
	}

}
