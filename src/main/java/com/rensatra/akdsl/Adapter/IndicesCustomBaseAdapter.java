/*
 * Shows market indices, each with its current value, change and percentage, volume, value, and
 * high and low with their changes. The adapter holds the caller's list directly, so any change to
 * it appears once the list view refreshes. getView reuses cells through a holder kept in the tag
 * and parses the bean's string fields as doubles to work out percentages. It picks arrow and
 * colors by whether the change string contains a minus sign. Parse errors are not caught, so a
 * non-numeric field throws out of getView.
 */
package com.rensatra.akdsl.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatra.akdsl.Beans.IndicesBean;
import com.rensatra.akdsl.Component.AutoResizeTextView;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.ViewHolder.IndicesView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class IndicesCustomBaseAdapter extends BaseAdapter {
	Context context;
	ArrayList<IndicesBean> arrList;
	IndicesView holder = new IndicesView();

	public IndicesCustomBaseAdapter(Context context,
			ArrayList<IndicesBean> arrList) {
		this.context = context;
		this.arrList = arrList;
	}

	@Override
	public int getCount() {
		return arrList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Each inflated cell gets its own holder in its tag; for a reused cell the holder field is
	 * replaced by that cell's tag, so it always refers to the cell being bound.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The inflater is looked up on every call, though only needed when a new cell is inflated.
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (view == null) {
			view = mInflater.inflate(R.layout.listitem_indices, null);
			holder = new IndicesView();

			holder.mainIndexName = (TextView) view
					.findViewById(R.id.mainIndexName);
			holder.mainIndex = (AutoResizeTextView) view
					.findViewById(R.id.mainIndex);
			holder.mainIndexChange = (TextView) view
					.findViewById(R.id.mainIndexChange);
			holder.mainIndexChangePercentage=(TextView)view.findViewById(R.id.mainIndexChangePercentage);
			holder.mainVolume = (TextView) view.findViewById(R.id.mainVolume);
			holder.mainValue = (TextView) view.findViewById(R.id.mainValue);

			holder.mainHigh = (TextView) view.findViewById(R.id.mainHigh);
			holder.mainHighChange = (TextView) view
					.findViewById(R.id.mainHighChange);
			holder.mainHighChangePercentage=(TextView) view.findViewById(R.id.mainHighChangePercentage);
			holder.mainLow = (TextView) view.findViewById(R.id.mainLow);
			holder.mainLowChange = (TextView) view
					.findViewById(R.id.mainLowChange);
			holder.mainLowChangePercentage=(TextView) view.findViewById(R.id.mainLowChangePercentage);
			holder.highLowArrow = (ImageView) view
					.findViewById(R.id.highLowArrow);

			view.setTag(holder);
		} else {
			holder = (IndicesView) view.getTag();
		}

		holder.mainIndexName.setText(arrList.get(position).getIndexName());
		holder.mainIndex.setText(arrList.get(position).getIndex());

		// format gives two decimals with no grouping. groupedFormat adds grouping, so 12345.6 becomes
		// "12,345.60".
		DecimalFormat format=new DecimalFormat("##0.00");
		DecimalFormat groupedFormat=new DecimalFormat("##,##0.00");
		
		// Change divided by index, with commas removed from the index, times 100. Change "-25.5"
		// and index "1,020.00" give -2.5, shown as "(2.50%)" once format's "-2.50" loses its
		// minus. The change itself is parsed as-is, so it must hold no commas.
		Double indexChangePercent=(Double.parseDouble(arrList.get(position).getIndexChange())/Double.parseDouble(arrList.get(position).getIndex().replace(",", "")))*100;
		
		// Direction comes from whether the change text contains a minus anywhere; the arrow and
		// color then carry the sign that the displayed numbers drop.
		if (arrList.get(position).getIndexChange().contains("-")) {
			holder.highLowArrow.setBackgroundDrawable(context
					.getResources().getDrawable(
							R.drawable.downward));
			holder.mainIndexChange.setTextColor(context.getResources()
					.getColor(R.color.pink));
			holder.mainIndexChange.setText(arrList.get(position)
					.getIndexChange().replace("-", ""));
			holder.mainIndexChangePercentage.setTextColor(context.getResources()
					.getColor(R.color.pink));
			holder.mainIndexChangePercentage.setText("("+format.format(indexChangePercent).replace("-", "")+"%)");

		} else {
			holder.highLowArrow.setBackgroundDrawable(context
					.getResources().getDrawable(
							R.drawable.upward));
			holder.mainIndexChange.setTextColor(context.getResources()
					.getColor(R.color.green));
			holder.mainIndexChange.setText(arrList.get(position)
					.getIndexChange());
			holder.mainIndexChangePercentage.setTextColor(context.getResources()
					.getColor(R.color.green));
			holder.mainIndexChangePercentage.setText("("+format.format(indexChangePercent).replace("-", "")+"%)");
		}
		holder.mainVolume.setText(arrList.get(position).getMarketVolume());
		holder.mainValue.setText(arrList.get(position).getValue());

		// High is parsed unchanged, so it must be plain number text; groupedFormat then adds the
		// grouping for display.
		holder.mainHigh.setText(groupedFormat.format(Double.parseDouble(arrList.get(position).getHigh())));
		// The high change keeps its sign on screen, while its percentage below loses it.
		holder.mainHighChange.setText(format.format(Double.parseDouble(arrList.get(position).getHighChange())));
		Double highChangePercent=(Double.parseDouble(arrList.get(position).getHighChange())/Double.parseDouble(arrList.get(position).getHigh().replace(",", "")))*100;
		holder.mainHighChangePercentage.setText("("+format.format(highChangePercent).replace("-", "")+"%)");
		holder.mainLow.setText(groupedFormat.format(Double.parseDouble(arrList.get(position).getLow())));
		// The low change has its minus removed before parsing, so it shows as a magnitude, unlike
		// the high change above.
		holder.mainLowChange.setText(format.format(Double.parseDouble(arrList.get(position).getLowChange().replace("-", ""))));
		// The percentage uses the signed low change; the sign is stripped only from the formatted
		// text.
		Double lowChangePercent=(Double.parseDouble(arrList.get(position).getLowChange())/Double.parseDouble(arrList.get(position).getLow().replace(",", "")))*100;
		holder.mainLowChangePercentage.setText("("+format.format(lowChangePercent).replace("-", "")+"%)");
		
		return view;
	}

}
