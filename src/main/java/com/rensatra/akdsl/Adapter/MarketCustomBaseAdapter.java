/*
 * Shows a list of plain strings, one per row. Each row inflates the market list item layout and
 * puts the string at its position into the market name text view. Rows are recycled through a
 * MarketView holder stored as the view's tag, so findViewById runs only when a new row is
 * inflated.
 */
package com.rensatra.akdsl.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensatra.akdsl.R;
import com.rensatra.akdsl.ViewHolder.MarketView;

import java.util.ArrayList;

public class MarketCustomBaseAdapter extends BaseAdapter
{
    Context context;
    ArrayList<String> strArr;
    /**
     * This holder is replaced on every getView call, so it only points at the holder of the row
     * being bound at that moment.
     */
    MarketView holder = new MarketView();
    LayoutInflater mInflater = null;

    public MarketCustomBaseAdapter(Context context, ArrayList<String> strArr)
    {
        this.context = context;
        // The caller's list is kept by reference, not copied, so changes the caller makes to it
        // show up here the next time the list view redraws.
        this.strArr = strArr;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return strArr.size();
    }

    @Override
    public Object getItem(int position)
    {
        return strArr.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.listitem_market, null);
            // each row needs its own holder, otherwise recycled rows point at another row's view
            holder = new MarketView();
            holder.marketName = (TextView) convertView.findViewById(R.id.marketName);
            convertView.setTag(holder);
        }
        else
            holder = (MarketView) convertView.getTag();

        holder.marketName.setText(strArr.get(position));

        return convertView;
    }
}
