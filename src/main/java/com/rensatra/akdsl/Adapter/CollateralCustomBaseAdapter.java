/*
 * Backs a list of collateral rows. refill replaces the adapter's own row list and notifies the
 * list view, after which getCount, getItem and getView all read that list. getView inflates
 * collateral_cell only for a new cell, keeps its twelve TextViews in a CollateralView stored as
 * the cell's tag, and on reuse takes that holder back from the tag before copying the row's string
 * fields into it. Item ids are the positions.
 */
package com.rensatra.akdsl.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensatra.akdsl.Beans.CollateralBean;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.ViewHolder.CollateralView;

import java.util.ArrayList;

public class CollateralCustomBaseAdapter extends BaseAdapter {

    private Context context = null;
    private ArrayList<CollateralBean> rows = new ArrayList<CollateralBean>();
    private LayoutInflater mInflater = null;

    public CollateralCustomBaseAdapter(Context context) {
        this.context = context;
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
        return i;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The fresh holder is kept only when a new cell is inflated; for a recycled cell it is
        // replaced by the holder saved in that cell's tag.
        CollateralView holder = new CollateralView();
        if (view == null) {
            view = mInflater.inflate(R.layout.collateral_cell, null);

            // Binding below goes by holder field, so which column shows which value is fixed
            // entirely by the holder-to-id pairs set here.
            holder.scrip = ((TextView) view.findViewById(R.id.txtScrip));
            holder.pendingSell = ((TextView) view.findViewById(R.id.txtNetQty));

            holder.totalQuantity = ((TextView) view.findViewById(R.id.txtBuyTotal));
            holder.soldQuantity = ((TextView) view.findViewById(R.id.txtBuyAverage));
            holder.avgSellRate = ((TextView) view.findViewById(R.id.txtSellAverage));
            holder.avgBuyRate = ((TextView) view.findViewById(R.id.txtSellTotal));
            holder.percent = ((TextView) view.findViewById(R.id.txtMTMPrice));
            holder.marginizedValue = ((TextView) view.findViewById(R.id.txtMTMAmount));
            holder.MTM_Price = ((TextView) view.findViewById(R.id.txtTransactionAmount));
            holder.MTM_Amount = ((TextView) view.findViewById(R.id.txtMTM_Amount));
            holder.settledProfitLoss = ((TextView) view.findViewById(R.id.txtSettledProfitLoss));
            holder.unsettledProfitLoss = ((TextView) view.findViewById(R.id.txtUnsettledProfitLoss));

            // Storing the holder as the tag is what lets the recycled-cell branch skip the
            // findViewById lookups.
            view.setTag(holder);

        } else {
            holder = (CollateralView) view.getTag();
        }

        CollateralBean rowData = rows.get(position);

        holder.scrip.setText(rowData.scrip);
        holder.pendingSell.setText(rowData.pendingSell);
        holder.totalQuantity.setText(rowData.totalQuantity);
        holder.soldQuantity.setText(rowData.soldQuantity);
        holder.avgSellRate.setText(rowData.avgSellRate);
        holder.avgBuyRate.setText(rowData.avgBuyRate);
        holder.percent.setText(rowData.percent);
        holder.marginizedValue.setText(rowData.marginizedValue);
        holder.MTM_Price.setText(rowData.MTM_Price);
        holder.MTM_Amount.setText(rowData.MTM_Amount);
        holder.settledProfitLoss.setText(rowData.settledProfitLoss);
        holder.unsettledProfitLoss.setText(rowData.unsettledProfitLoss);

        return view;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list don't
     * show until the next refill; a null argument throws from addAll after rows is already
     * cleared.
     */
    public synchronized void refill(ArrayList<CollateralBean> data) {
        rows.clear();
        rows.addAll(data);
        notifyDataSetChanged();
    }


}
