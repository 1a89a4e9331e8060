/*
 * Holds an account number and name as text, set through the two-argument constructor or the
 * setters.
 */
package com.rensatra.akdsl.Beans;

public class AccountBean {
	String AccountNo;
	String AccountName;

	public AccountBean() {
		super();
	}

	public AccountBean(String accountNo, String accountName) {
		super();
		AccountNo = accountNo;
		AccountName = accountName;
	}

	public String getAccountNo() {
		return AccountNo;
	}

	public void setAccountNo(String accountNo) {
		AccountNo = accountNo;
	}

	public String getAccountName() {
		return AccountName;
	}

	public void setAccountName(String accountName) {
		AccountName = accountName;
	}

	/**
	 * Joins number and name with " , ", so "1001" and "Main" give "1001 , Main"; unset fields
	 * print as null.
	 */
	public String toString() {
		return AccountNo + " , " + AccountName;
	}

}
