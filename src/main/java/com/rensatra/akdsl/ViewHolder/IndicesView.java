/*
 * Groups the widgets that show one index: its name, its figure in an AutoResizeTextView, change
 * and percent change, value, volume, high and low with their own changes and percentages, and an
 * ImageView for a high/low arrow. It has no logic, so callers fill every field.
 */
package com.rensatra.akdsl.ViewHolder;

import android.widget.ImageView;
import android.widget.TextView;

import com.rensatra.akdsl.Component.AutoResizeTextView;

public class IndicesView {

	public TextView mainIndexName;
	public AutoResizeTextView mainIndex;
	public TextView mainIndexChange;
	public TextView mainIndexChangePercentage;
	public TextView mainValue;
	public TextView mainVolume;
	public TextView mainHigh;
	public TextView mainLow;
	public TextView mainHighChange;
	public TextView mainLowChange;
	public TextView mainHighChangePercentage;
	public TextView mainLowChangePercentage;
	public ImageView highLowArrow;

}
