/*
 * Backs an open-positions list view. The owner hands a whole list of OpenPositionBean rows to
 * refill, which replaces the adapter's private copy and tells the list to redraw. getView then
 * binds each row's thirteen text fields to the TextViews of an open_position_cell layout. The bean
 * values are set as text unchanged, so any number formatting happens before refill.
 */
package com.rensatra.akdsl.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensatra.akdsl.Beans.OpenPositionBean;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.ViewHolder.OpenPositionView;

import java.util.ArrayList;

/**
 * Adapter that shows OpenPositionBean rows in a list. It keeps its own list of rows, which only
 * refill changes.
 */
public class OpenPositionCustomBaseAdapter extends BaseAdapter {

    /**
     * The adapter's own copy. getCount, getItem and getView read only this list, so changes to the
     * caller's list show only after the next refill.
     */
    private ArrayList<OpenPositionBean> rows = new ArrayList<OpenPositionBean>();
    private LayoutInflater mInflater = null;

    public OpenPositionCustomBaseAdapter(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int i) {
        return rows.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so a row's id changes when a refill moves it to
        // another position.
        return i;
    }

    /** A reused cell keeps its TextView lookups in its tag; every field is set again. */
    @Override
    public View getView(int position, View view, ViewGroup paramViewGroup) {
        OpenPositionView holder;
        // Lookups run only here, for a newly inflated cell. The else branch assumes any recycled
        // view came from this adapter and carries an OpenPositionView tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.open_position_cell, null);
            holder = new OpenPositionView();
            holder.scrip = ((TextView) view.findViewById(R.id.txtScrip));
            holder.netQty = ((TextView) view.findViewById(R.id.txtNetQty));
            holder.buyTotal = ((TextView) view.findViewById(R.id.txtBuyTotal));
            holder.buyAverage = ((TextView) view.findViewById(R.id.txtBuyAverage));
            holder.buyPending = ((TextView) view.findViewById(R.id.txtBuyPending));
            holder.sellTotal = ((TextView) view.findViewById(R.id.txtSellTotal));
            holder.sellAverage = ((TextView) view.findViewById(R.id.txtSellAverage));
            holder.sellPending = ((TextView) view.findViewById(R.id.txtSellPending));
            holder.transactionAmount = ((TextView) view.findViewById(R.id.txtTransactionAmount));
            holder.MTM_Price = ((TextView) view.findViewById(R.id.txtMTMPrice));
            holder.MTM_Amount = ((TextView) view.findViewById(R.id.txtMTMAmount));
            holder.settledProfitLoss = ((TextView) view.findViewById(R.id.txtSettledProfitLoss));
            holder.unsettledProfitLoss = ((TextView) view.findViewById(R.id.txtUnsettledProfitLoss));
            view.setTag(holder);
        } else {
            holder = (OpenPositionView) view.getTag();
        }

        // Position must lie within rows; a position past the end throws IndexOutOfBoundsException
        // from the list.
        OpenPositionBean rowData = rows.get(position);
        holder.scrip.setText(rowData.scrip);
        holder.netQty.setText(rowData.netQty);
        holder.buyTotal.setText(rowData.buyTotal);
        holder.buyAverage.setText(rowData.buyAverage);
        holder.buyPending.setText(rowData.buyPending);
        holder.sellTotal.setText(rowData.sellTotal);
        holder.sellAverage.setText(rowData.sellAverage);
        holder.sellPending.setText(rowData.sellPending);
        holder.transactionAmount.setText(rowData.transactionAmount);
        holder.MTM_Price.setText(rowData.MTM_Price);
        holder.MTM_Amount.setText(rowData.MTM_Amount);
        holder.settledProfitLoss.setText(rowData.settledProfitLoss);
        holder.unsettledProfitLoss.setText(rowData.unsettledProfitLoss);
        return view;
    }

    /** Copies the given rows into the adapter's own list and redraws. */
    public synchronized void refill(ArrayList<OpenPositionBean> data) {
        // Clearing first means refill replaces rather than appends, so it must be given the full
        // list to show, not just new rows. A null argument throws in addAll after the old rows are
        // already gone.
        rows.clear();
        rows.addAll(data);
        notifyDataSetChanged();
    }
}
