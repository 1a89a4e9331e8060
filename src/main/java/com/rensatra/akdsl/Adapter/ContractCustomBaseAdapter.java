/*
 * Lists futures contracts with a text filter and a fast-scroll letter index. The constructor
 * adopts the given list as both the full list and the shown list, result, and builds the section
 * tables from it; getCount, getItem and getView read result. The filter searches
 * Logs.contractListAll and keeps entries whose upper-cased toString contains the upper-cased
 * query. On publish it replaces result and rebuilds the section tables to match the new positions.
 * Sections are the upper-cased first letters of each item's toString, numbered in order of first
 * appearance.
 */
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

import com.rensatra.akdsl.Beans.ContractBean;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.Utilities;
import com.rensatra.akdsl.ViewHolder.ContractView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContractCustomBaseAdapter extends BaseAdapter implements Filterable, SectionIndexer {
    Context context;
    List<ContractBean> allItems = new ArrayList<ContractBean>();
    List<ContractBean> result = new ArrayList<ContractBean>();
    LayoutInflater mInflater = null;
    String searchType;

    // this will map position in the list to the section it belongs in
    ArrayList<Integer> sectionForPosition = new ArrayList<Integer>();
    // this will map the section number to the position in the list that it
    // starts at
    ArrayList<Integer> positionForSection = new ArrayList<Integer>();

    // maps the upper-case first letter of an item to its section number
    HashMap<String, Integer> sectionsMap = new HashMap<String, Integer>();
    /**
     * Section letters in numbering order; getSections hands this to the fast-scroll index.
     */
    ArrayList<String> sectionsList = new ArrayList<String>();

    public ContractCustomBaseAdapter(Context context, List<ContractBean> data, String type) {
        this.context = context;
        this.searchType = type;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With null data both lists stay empty and no sections exist, so getCount is 0.
        if (data != null) {
            // The caller's list object itself is shared by allItems and result; no copy is made.
            allItems = data;
            result = data;
            initSectionIndexer(data);
        }
    }

    /**
     * Three passes: number each distinct upper-cased first letter of toString in order of first
     * appearance, record each position's section, then record each section's first position. Items
     * "Bx", "Ay", "Bz" give sections [B, A], sectionForPosition [0, 1, 0] and positionForSection
     * [0, 1].
     */
    private void initSectionIndexer(List<ContractBean> data) {
        // Items whose toString is empty fall into section 0.
        Integer indexSection = 0;
        String sectionName = "";
        sectionsMap.clear();
        sectionsList.clear();
        sectionForPosition.clear();
        positionForSection.clear();

        for (int i = 0; i < data.size(); i++) {
            sectionName = data.get(i).toString();
            if (sectionName.length() > 0) {
                sectionName = sectionName.substring(0, 1).toUpperCase();
                if (!sectionsMap.containsKey(sectionName)) {
                    // The map's size before the put is the next free section number.
                    sectionsMap.put(sectionName, sectionsMap.size());
                    sectionsList.add(sectionName);
                }
            }
        }

        for (int i = 0; i < data.size(); i++) {
            sectionName = data.get(i).toString();
            if (sectionName.length() > 0) {
                sectionName = sectionName.substring(0, 1).toUpperCase();
                if (sectionsMap.containsKey(sectionName))
                    sectionForPosition.add(sectionsMap.get(sectionName));
                else
                    sectionForPosition.add(indexSection);
            } else
                sectionForPosition.add(indexSection);
        }

        // positionForSection gets one entry per section, which stays 0 until the scan finds the
        // section's first position.
        for (int i = 0; i < sectionsMap.size(); i++) {
            positionForSection.add(indexSection);
            for (int j = 0; j < data.size(); j++) {
                // if the section for this position equals the section we
                // are looking for put it in the array
                if (sectionForPosition.get(j) == i) {
                    positionForSection.set(i, j);
                    break;
                }
            }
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
        ContractView holder = new ContractView();

        if (view == null) {
            view = mInflater.inflate(R.layout.listitem_contract, null);

            holder.txtContract = ((TextView) view
                    .findViewById(R.id.txtContract));
            holder.txtContractName = ((TextView) view
                    .findViewById(R.id.txtContractName));
            holder.txtDate = ((TextView) view
                    .findViewById(R.id.txtDate));
            holder.txtExchange = ((TextView) view
                    .findViewById(R.id.txtExchange));


            view.setTag(holder);

        } else {
            holder = (ContractView) view.getTag();
        }

        // Position indexes result, the filtered list, not the full list.
        ContractBean rowItem = (ContractBean) getItem(position);

        Utilities.println("Contract rowItem  = " + rowItem);

        holder.txtContract.setText(rowItem.getContract());
        holder.txtDate.setText(rowItem.getDate());
        // The name column always shows the literal "FUT", whatever the item.
        holder.txtContractName.setText("FUT");
        holder.txtExchange.setText(rowItem.getExchange());


        return view;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraints,
                                          FilterResults results) {
                for (int i = 0; i < ((List<ContractBean>) results.values).size(); i++) {
                    Utilities.println("publishResults = " + ((List<ContractBean>) results.values).get(i).toString());
                }
                // Positions change with the new list, so the section tables are rebuilt before
                // notifying, which keeps getSectionForPosition in step with getCount.
                result = (List<ContractBean>) results.values;
                initSectionIndexer(result);
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();

                ArrayList<ContractBean> filteredList = new ArrayList<ContractBean>();

                // Both query and item text are upper-cased, making the match case-insensitive. An
                // empty query matches every entry, and a null query throws here.
                constraint = constraint.toString().toUpperCase();

                // Searches the shared Logs.contractListAll, not allItems, so filtering can show
                // contracts the constructor never received.
                int count = Logs.contractListAll.size();

                for (int i = 0; i < count; i++) {
                    String itemText = Logs.contractListAll.get(i).toString();

                    Utilities.println("Logs.contractListAll.get(j).toString() = " + Logs.contractListAll.get(i).toString());

                    if (itemText.toUpperCase().contains(constraint.toString())) {
                        filteredList.add(Logs.contractListAll.get(i));
                    }
                }

                results.count = filteredList.size();
                results.values = filteredList;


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
        // An out-of-range section is reported through Utilities.handleException and mapped to
        // position 0.
        int position = 0;
        try {
            position = positionForSection.get(section);
        } catch (Exception e) {
            Utilities.handleException(e);
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        // No range check: a position past the current list throws IndexOutOfBoundsException.
        return sectionForPosition.get(position);
    }

}
