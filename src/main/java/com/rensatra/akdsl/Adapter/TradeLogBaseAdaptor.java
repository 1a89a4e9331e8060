/*
 * Backs the trade log list. refill replaces the adapter's private list of LogsBean rows and
 * redraws. For each position, getView inflates a trade_log_cell, fills order number, scrip,
 * market, time, price, total volume, value, fill and remaining quantity, and colours the header
 * row by side.
 */
package com.rensatra.akdsl.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.rensatra.akdsl.Beans.LogsBean;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.ViewHolder.TradeLogView;

import java.util.ArrayList;

/**
 * Adapter for trade log rows. Each row's header is tinted by its buy or sell side.
 */
public class TradeLogBaseAdaptor extends BaseAdapter {

	private ArrayList<LogsBean> rows = new ArrayList<LogsBean>();
	private Context context = null;
	private LayoutInflater mInflater = null;
	private TradeLogView holder = new TradeLogView();

	public TradeLogBaseAdaptor(Context context){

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
	public View getView(int position, View paramView, ViewGroup paramViewGroup) {

		try {
			// Each call inflates a fresh cell and ignores the passed-in paramView, then points the
			// holder at that cell's views before filling them.
			paramView = mInflater.inflate(R.layout.trade_log_cell, null);

			holder.header = (TableRow) paramView.findViewById(R.id.layoutHeader);
			holder.orderNo = (TextView) paramView.findViewById(R.id.txtOrderNo);
			holder.scrip = (TextView) paramView.findViewById(R.id.txtScrip);
			holder.market = (TextView) paramView.findViewById(R.id.txtMarket);
			holder.time = (TextView) paramView.findViewById(R.id.txtTime);
			holder.price = (TextView) paramView.findViewById(R.id.txtPrice);
			holder.volume = (TextView) paramView.findViewById(R.id.txtTotalVolume);
			holder.value = (TextView) paramView.findViewById(R.id.txtTotalValue);
			holder.fill = (TextView) paramView.findViewById(R.id.txtVolume);
			holder.remaining = (TextView) paramView.findViewById(R.id.txtNetQty);
			holder.separator = (RelativeLayout) paramView.findViewById(R.id.layoutSeparator);

			LogsBean rowData = rows.get(position);
			holder.orderNo.setText(rowData.orderNo);
			holder.scrip.setText(rowData.scrip);
			holder.market.setText(rowData.market);
			holder.time.setText(rowData.time);
			holder.price.setText(rowData.price);
			// totalVolume goes to txtTotalVolume while fill goes to txtVolume; the view ids do not
			// line up with the bean names.
			holder.volume.setText(rowData.totalVolume);
			holder.value.setText(rowData.value);
			holder.fill.setText(rowData.fill);
			holder.remaining.setText(rowData.remaining);

			// Only a type equal to "Buy", ignoring case, gets the buy colour; every other value
			// gets the sell colour.
			if (rowData.type.equalsIgnoreCase("Buy")) {
				holder.header.setBackgroundColor(paramView.getResources().getColor(R.color.buy));
			}else{
				holder.header.setBackgroundColor(paramView.getResources().getColor(R.color.sell));
			}

		} catch (Exception e) {
			// Any failure while binding, such as a null type or a missing view, is printed, and
			// the partly filled cell is still returned.
			e.printStackTrace();
		}

		return paramView;
	}

	/**
	 * Copies the rows into the adapter's own list; an empty list clears the view.
	 */
	public synchronized void refill(ArrayList<LogsBean> data) {

		// The caller's list is copied, so later changes to it do not appear until refill is called
		// again.
		rows.clear();
		rows.addAll(data);
		notifyDataSetChanged();
	}
}
