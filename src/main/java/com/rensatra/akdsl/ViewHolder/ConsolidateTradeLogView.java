/*
 * Has the same fields as the consolidated outstanding holder: a header TableRow and the symbol,
 * market, average, volume and value texts.
 */
package com.rensatra.akdsl.ViewHolder;

import android.widget.TableRow;
import android.widget.TextView;

public class ConsolidateTradeLogView {

	public TextView txtSymbol;
	public TextView txtMarket;
	public TableRow header;
	public TextView txtAverage;
	public TextView txtTotalVolume;
	public TextView txtTotalValue;
}
