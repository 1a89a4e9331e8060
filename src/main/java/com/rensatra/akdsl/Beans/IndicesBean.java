/*
 * Holds one index snapshot as nine text fields: name, level, high, low, their changes, market
 * volume and value. Instances come from the full constructor, the copy constructor, or the empty
 * one followed by setters; nothing is parsed or checked.
 */
package com.rensatra.akdsl.Beans;

public class IndicesBean {
	String IndexName;
	String Index;
	String IndexChange;
	String High;
	String HighChange;
	String Low;
	String LowChange;
	String MarketVolume;
	String Value;

	/**
	 * Copies the nine field references from another instance; since strings are immutable, later
	 * setter calls on either object leave the other unchanged. A null argument throws
	 * NullPointerException.
	 */
	public IndicesBean(IndicesBean indicesBean) {
		super();
		this.IndexName = indicesBean.getIndexName();
		this.Index = indicesBean.getIndex();
		this.IndexChange = indicesBean.getIndexChange();
		this.High = indicesBean.getHigh();
		this.HighChange = indicesBean.getHighChange();
		this.Low = indicesBean.getLow();
		this.LowChange = indicesBean.getLowChange();
		this.MarketVolume = indicesBean.getMarketVolume();
		this.Value = indicesBean.getValue();
	}

	/**
	 * Takes values in field order and stores them as given, null included.
	 */
	public IndicesBean(String indexName, String index, String indexChange, String high, String highChange, String low,
			String lowChange, String marketVolume, String value) {
		super();
		IndexName = indexName;
		Index = index;
		IndexChange = indexChange;
		High = high;
		HighChange = highChange;
		Low = low;
		LowChange = lowChange;
		MarketVolume = marketVolume;
		Value = value;
	}

	/**
	 * Leaves every field null until its setter is called.
	 */
	public IndicesBean() {
		super();
	}

	public String getIndexName() {
		return IndexName;
	}

	public void setIndexName(String indexName) {
		IndexName = indexName;
	}

	public String getIndex() {
		return Index;
	}

	public void setIndex(String index) {
		Index = index;
	}

	public String getIndexChange() {
		return IndexChange;
	}

	public void setIndexChange(String indexChange) {
		IndexChange = indexChange;
	}

	public String getHigh() {
		return High;
	}

	public void setHigh(String high) {
		High = high;
	}

	public String getHighChange() {
		return HighChange;
	}

	public void setHighChange(String highChange) {
		HighChange = highChange;
	}

	public String getLow() {
		return Low;
	}

	public void setLow(String low) {
		Low = low;
	}

	public String getLowChange() {
		return LowChange;
	}

	public void setLowChange(String lowChange) {
		LowChange = lowChange;
	}

	public String getMarketVolume() {
		return MarketVolume;
	}

	public void setMarketVolume(String marketVolume) {
		MarketVolume = marketVolume;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		Value = value;
	}

}
