/*
 * Shows the sector names held as keys of Logs.sectorScrip as a sorted, fast-scrolling list and, on
 * a tap, stacks a SectorSub fragment for that sector over the tab content. The tab widget is
 * hidden while this list is created, and SectorSub makes it visible again. The name array and
 * adapter are rebuilt on every start, so the list follows the map's current keys.
 */
package com.rensatra.akdsl.Scrip;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.Logs;

import java.util.Arrays;
import java.util.Set;

public class SectorActivity extends ListFragment {
	
	ListView listView;
	/**
	 * One holder shared by all rows; getView reassigns it on each call, so it only refers to the
	 * row being bound at that moment.
	 */
	ViewHolder holder;
	String [] sectors;
	SectorCustomBaseAdaptor baseAdapter;

		
	private class ViewHolder{
		TextView sectorName;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    // Inflate the layout for this fragment
	    View view = inflater.inflate(R.layout.activity_sector, container, false);
		// Hides the host's tabs while sector names are shown; the static mTabHost must already be
		// set up when this fragment creates its view.
		ScripTabsFragmentActivity.mTabHost.getTabWidget().setVisibility(View.GONE);

	    return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Logs.globalContext = this.getContext();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		listView = getListView();
		listView.setFastScrollEnabled(true);
		Set<String> keys = Logs.sectorScrip.keySet();
		// Dropping the empty-string key before the copy keeps a blank row out of the list.
		keys.remove("");
		Object [] names = keys.toArray();
		// A String array is needed so Arrays.sort uses String natural order, which is
		// case-sensitive: "Banks" and "Cement" sort before "agro".
		sectors = Arrays.copyOf(names, names.length, String[].class);
		Arrays.sort(sectors);
		baseAdapter = new SectorCustomBaseAdaptor(getActivity(), sectors);
		setListAdapter(baseAdapter);
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				String sector = (String) parent.getItemAtPosition(position);
				// The name reaches SectorSub under the "sector" argument key, which SectorSub
				// reads in onCreateView.
				if(sector.length() != 0){
					FragmentTransaction ft = getFragmentManager().beginTransaction(); 
					ft.setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_left);
					SectorSub fragSector = new SectorSub(); 

					final Bundle bundle = new Bundle();
					bundle.putString("sector", sector);
					fragSector.setArguments(bundle);

					// Adding rather than replacing keeps this list under SectorSub, and the back
					// stack entry pops back to it.
					ft.add(R.id.realtabcontent,fragSector,"SectorSub");
		            ft.addToBackStack("SectorSub"); 
		            ft.commit(); 	
													
				}
			}
		
		});
		

	}
	
	
	private class SectorCustomBaseAdaptor extends BaseAdapter{
		Context context;
		String[] sectors;
		
		public SectorCustomBaseAdaptor(Context context,String[] sectors) {
			this.context = context;
			this.sectors = sectors;
		}

		@Override
		public int getCount() {
			return sectors.length;
		}

		@Override
		public Object getItem(int position) {
			return sectors[position];
		}

		@Override
		public long getItemId(int position) {
			return sectors[position].indexOf(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	
            // A row is inflated only when no recycled view is passed in; recycled rows reuse the
            // holder stored in their tag and skip findViewById.
            if(convertView == null){                                
                convertView = inflater.inflate(R.layout.listitem_sector, null);
                holder = new ViewHolder();
                holder.sectorName = (TextView) convertView.findViewById(R.id.sectorName);
                
                convertView.setTag(holder);
            }else {
            	
                holder = (ViewHolder) convertView.getTag();
            }  
            
            holder.sectorName.setText(sectors[position]);
        
	        return convertView;
		}
	
	}
	
	
	

		
}
