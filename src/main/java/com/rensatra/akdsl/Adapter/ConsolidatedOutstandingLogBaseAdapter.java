/*
 * Shows consolidated outstanding-log rows, each with market, scrip, average, total volume and
 * total value under a header tinted by trade side. refill swaps in new rows and notifies the list
 * view. getView then builds every cell anew from consolidate_outstanding_log_cell, ignoring any
 * recycled view, and fills it through one holder shared by the whole adapter. Failures during
 * binding are printed, and the cell is returned as far as it got.
 */
package com.rensatra.akdsl.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import com.rensatra.akdsl.Beans.ConsolidateLogBean;
import com.rensatra.akdsl.Component.AutoResizeTextView;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.ViewHolder.ConsolidateOutstandingLogView;

import java.util.ArrayList;

public class ConsolidatedOutstandingLogBaseAdapter extends BaseAdapter {

	private ArrayList<ConsolidateLogBean> rows = new ArrayList<ConsolidateLogBean>();
	private Context context = null;
	private LayoutInflater mInflater = null;
	/**
	 * Single holder for the whole adapter: each getView call points it at the cell it just
	 * inflated, and it is never stored in a tag.
	 */
	private ConsolidateOutstandingLogView holder = new ConsolidateOutstandingLogView();
	
	public ConsolidatedOutstandingLogBaseAdapter(Context context){
		
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View paramView, ViewGroup parent) {
		
		
		try {
			// The recycled view passed in is overwritten, so every call pays for a full inflate
			// and lookup.
			paramView = mInflater.inflate(R.layout.consolidate_outstanding_log_cell, null);

			holder.txtMarket = ((TextView) paramView.findViewById(R.id.txtMarket));
			holder.txtSymbol = ((AutoResizeTextView) paramView.findViewById(R.id.txtScrip));
			holder.txtAverage = ((AutoResizeTextView) paramView.findViewById(R.id.txtAverage));
			holder.txtTotalVolume = ((AutoResizeTextView) paramView.findViewById(R.id.txtTotalVolume));
			holder.txtTotalValue = ((AutoResizeTextView) paramView.findViewById(R.id.txtTotalValue));
			holder.header=(TableRow) paramView.findViewById(R.id.layoutHeader);

			ConsolidateLogBean rowData = rows.get(position);
			holder.txtSymbol.setText(rowData.scrip);
			holder.txtMarket.setText(rowData.market);
			holder.txtAverage.setText(rowData.average);
			holder.txtTotalVolume.setText(rowData.totalVolume);
			holder.txtTotalValue.setText(rowData.totalValue);

			// Case-insensitive, so "BUY" and "buy" both get the buy color; any other type, "Sell"
			// or empty included, gets the sell color. A null type throws, and the header keeps its
			// layout color.
			if (rowData.type.equalsIgnoreCase("Buy")) {

				int color=paramView.getResources().getColor(R.color.buy);
				holder.header.setBackgroundColor(color);
			}else{
				int color=paramView.getResources().getColor(R.color.sell);
				holder.header.setBackgroundColor(color);
			}

		} catch (Exception e) {
			
			// If inflate itself fails, the returned view is whatever the list passed in, possibly
			// null.
			e.printStackTrace();
		}
		
		return paramView;
	}

	public synchronized void refill(ArrayList<ConsolidateLogBean> data) {
		
		// clear then addAll copies the rows, so a null list throws after the old rows are gone.
		rows.clear();
		rows.addAll(data);
		notifyDataSetChanged();
	}
}
