package com.rensatra.akdsl.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.rensatra.akdsl.Beans.ScripBean;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.ViewHolder.ScripView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Scrip list adapter with text filtering and fast-scroll sections keyed by the upper-case first
 * letter of each scrip. The shown rows are a copy of the given list, so a reload of the shared
 * lists does not change them under the list view.
 */
public class ScripCustomBaseAdapter extends BaseAdapter implements Filterable, SectionIndexer {
    List<ScripBean> allItems = new ArrayList<ScripBean>();
    List<ScripBean> result = new ArrayList<ScripBean>();
    LayoutInflater mInflater = null;
    String sector;

    ArrayList<Integer> sectionForPosition = new ArrayList<Integer>();
    ArrayList<Integer> positionForSection = new ArrayList<Integer>();
    ArrayList<String> sectionsList = new ArrayList<String>();

    /**
     * A null data list (a sector or market with no scrips) shows no rows. The type ("Scrip",
     * "Sector", "Market", "All") names the caller only.
     */
    public ScripCustomBaseAdapter(Context context, List<ScripBean> data, String type) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (data != null) {
            allItems = data;
            result = new ArrayList<ScripBean>(data);
        }
        initSectionIndexer();
    }

    /**
     * From then on the filter searches the scrips of this sector in Logs.sectorScrip.
     */
    public void setSector(String sector) {
        this.sector = sector;
    }

    /**
     * Sections in first-seen order, each position's section and each section's first position,
     * over the rows shown.
     */
    private void initSectionIndexer() {
        HashMap<String, Integer> sectionsMap = new HashMap<String, Integer>();
        sectionsList.clear();
        sectionForPosition.clear();
        positionForSection.clear();
        for (int i = 0; i < result.size(); i++) {
            String scrip = String.valueOf(result.get(i).getScrip());
            String letter = scrip.length() > 0 ? scrip.substring(0, 1).toUpperCase() : "";
            if (!sectionsMap.containsKey(letter)) {
                sectionsMap.put(letter, sectionsList.size());
                sectionsList.add(letter);
                positionForSection.add(i);
            }
            sectionForPosition.add(sectionsMap.get(letter));
        }
    }

    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public Object getItem(int position) {
        return result.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ScripView holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.listitem_scrip, null);
            holder = new ScripView();
            holder.scripTextView = (TextView) view.findViewById(R.id.symbol);
            holder.marketTextView = (TextView) view.findViewById(R.id.market);
            holder.scripNameTextView = (TextView) view.findViewById(R.id.symbol_name);
            holder.sectorNameTextView = (TextView) view.findViewById(R.id.sector_name);
            view.setTag(holder);
        } else {
            holder = (ScripView) view.getTag();
        }
        ScripBean rowItem = result.get(position);
        holder.scripTextView.setText(rowItem.getScrip());
        holder.marketTextView.setText(rowItem.getMarket());
        holder.scripNameTextView.setText(rowItem.getScripName());
        holder.sectorNameTextView.setText(rowItem.getSectorName());
        return view;
    }

    /**
     * An item matches when the constraint appears anywhere in its toString (symbol, market, name
     * and sector), ignoring case.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                result = (List<ScripBean>) results.values;
                initSectionIndexer();
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<ScripBean> source = sector != null ? Logs.sectorScrip.get(sector) : allItems;
                ArrayList<ScripBean> filtered = new ArrayList<ScripBean>();
                String text = constraint == null ? "" : constraint.toString().toUpperCase();
                if (source != null) {
                    for (ScripBean bean : new ArrayList<ScripBean>(source)) {
                        if (bean.toString().toUpperCase().contains(text)) {
                            filtered.add(bean);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.count = filtered.size();
                results.values = filtered;
                return results;
            }
        };
    }

    @Override
    public Object[] getSections() {
        return sectionsList.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        return section < positionForSection.size() ? positionForSection.get(section) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return position < sectionForPosition.size() ? sectionForPosition.get(position) : 0;
    }
}
