/*
 * Holds one book row as two matching sides, buy and sell, each with a flag, a volume and a price
 * kept as text. The fields are private and reached only through the getters and setters; with no
 * constructor they all start null.
 */
package com.rensatra.akdsl.Beans;

public class MboBean {

	private String BuyFlag;
	private String BuyVolume;
	private String BuyPrice;
	private String SellFlag;
	private String SellVolume;
	private String SellPrice;

	public String getBuyFlag() {
		return BuyFlag;
	}

	public void setBuyFlag(String buyFlag) {
		BuyFlag = buyFlag;
	}

	public String getBuyVolume() {
		return BuyVolume;
	}

	public void setBuyVolume(String buyVolume) {
		BuyVolume = buyVolume;
	}

	public String getBuyPrice() {
		return BuyPrice;
	}

	public void setBuyPrice(String buyPrice) {
		BuyPrice = buyPrice;
	}

	public String getSellFlag() {
		return SellFlag;
	}

	public void setSellFlag(String sellFlag) {
		SellFlag = sellFlag;
	}

	public String getSellVolume() {
		return SellVolume;
	}

	public void setSellVolume(String sellVolume) {
		SellVolume = sellVolume;
	}

	public String getSellPrice() {
		return SellPrice;
	}

	public void setSellPrice(String sellPrice) {
		SellPrice = sellPrice;
	}

}
