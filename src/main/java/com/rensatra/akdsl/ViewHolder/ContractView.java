/*
 * Holds four TextView references for a contract row: exchange, contract, contract name and date.
 */
package com.rensatra.akdsl.ViewHolder;

import android.widget.TextView;

public class ContractView {
	public TextView txtExchange;
	public TextView txtContract;
	public TextView txtContractName;
	public TextView txtDate;
}
