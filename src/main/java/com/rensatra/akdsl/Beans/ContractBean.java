/*
 * Holds the six string fields of one contract as set through its setters. toString joins contract,
 * exchange and date for display and search.
 */
package com.rensatra.akdsl.Beans;

/**
 * One PMEX contract of the PMEXContract reply.
 */
public class ContractBean {
	private String contract;
	private String type;
	private String exchange;
	private String maturityMY;
	private String maturityDate;
	private String date;

	public ContractBean() {
		super();
	}

	public String getContract() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public String getMaturityMY() {
		return maturityMY;
	}

	public void setMaturityMY(String maturityMY) {
		this.maturityMY = maturityMY;
	}

	public String getMaturityDate() {
		return maturityDate;
	}

	public void setMaturityDate(String maturityDate) {
		this.maturityDate = maturityDate;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Starts with the contract, which the contract list's sections and filter read.
	 */
	public String toString() {
		// Fields are joined with single spaces, and unset ones print as "null"; for example,
		// contract X on exchange PMEX with no date gives "X PMEX null".
		return getContract() + " " + getExchange() + " " + getDate();
	}
}
