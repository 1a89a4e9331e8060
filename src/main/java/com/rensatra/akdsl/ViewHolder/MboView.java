/*
 * Holds six TextView references for one row: buy and sell price, volume and flag, buy side beside
 * sell side.
 */
package com.rensatra.akdsl.ViewHolder;

import android.widget.TextView;

public class MboView {
	public TextView buyPrice;
	public TextView buyVolume;
	public TextView sellPrice;
	public TextView sellVolume;
	public TextView buyFlag;
	public TextView sellFlag;
}
