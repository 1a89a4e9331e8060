/*
 * Backs the outstanding-orders list. refill replaces the adapter's private list of LogsBean rows.
 * For each position, getView fills order number, scrip, market, time, price and remaining
 * quantity, colours the separator by side, and wires the cancel button to start CancelActivity
 * with that row's order number as the OrderNumber extra.
 */
package com.rensatra.akdsl.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensatra.akdsl.Beans.LogsBean;
import com.rensatra.akdsl.Component.AutoResizeTextView;
import com.rensatra.akdsl.Order.CancelActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.ViewHolder.OutstandingView;

import java.util.ArrayList;

/**
 * Adapter for outstanding order rows. Each row's side strip is tinted by its buy or sell side, and
 * its cancel button opens CancelActivity for that order.
 */
public class OutstandingLogBaseAdapter extends BaseAdapter {

	private ArrayList<LogsBean> rows = new ArrayList<LogsBean>();
	/**
	 * The constructor's context is the one each row's cancel button calls startActivity on.
	 */
	private Context context = null;
	private LayoutInflater mInflater = null;
	private OutstandingView holder = new OutstandingView();

	public OutstandingLogBaseAdapter(Context context){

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
			// A new cell is inflated on every call and the passed-in paramView is not used, so
			// nothing from an earlier row carries over.
			paramView = mInflater.inflate(R.layout.outstanding_log_cell, null);

			holder.orderNo = (TextView) paramView.findViewById(R.id.txtOrderNo);
			holder.scrip = (AutoResizeTextView) paramView.findViewById(R.id.txtScrip);
			holder.market = (TextView) paramView.findViewById(R.id.txtMarket);
			holder.time = (TextView) paramView.findViewById(R.id.txtTime);
			holder.price = (TextView) paramView.findViewById(R.id.txtPrice);
			holder.remaining = (TextView) paramView.findViewById(R.id.txtNetQty);
			holder.btnCancel = (ImageButton) paramView.findViewById(R.id.btnCancel);
			holder.separator = (RelativeLayout) paramView.findViewById(R.id.layoutSeparator);

			final LogsBean rowData = rows.get(position);
			holder.orderNo.setText(rowData.orderNo);
			holder.scrip.setText(rowData.scrip);
			holder.market.setText(rowData.market);
			holder.time.setText(rowData.time);
			holder.price.setText(rowData.price);
			holder.remaining.setText(rowData.remaining);

			// Any type other than "Buy" (case ignored) gets the sell colour. A null type throws
			// and is caught below, leaving the cell uncoloured and its cancel button unwired.
			if (rowData.type.equalsIgnoreCase("Buy")) {
				holder.separator.setBackgroundColor(paramView.getResources().getColor(R.color.buy));
			}else{
				holder.separator.setBackgroundColor(paramView.getResources().getColor(R.color.sell));
			}

			holder.btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CancelActivity.class);
					// rowData is final, so the listener keeps this row's order number from bind
					// time; the cell bound to order 1234 always sends 1234.
					intent.putExtra("OrderNumber", rowData.orderNo);
					context.startActivity(intent);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return paramView;
	}

	/**
	 * Copies the rows into the adapter's own list; an empty list clears the view.
	 */
	public synchronized void refill(ArrayList<LogsBean> data) {

		rows.clear();
		rows.addAll(data);
		notifyDataSetChanged();
	}
}
