/*
 * Lists the scrips of one sector, named by the "sector" argument, and lets the user queue a tapped
 * scrip for their profile. Each start runs LoadSector, which shows a spinner, builds a
 * ScripCustomBaseAdapter from Logs.sectorScrip off the UI thread and posts it to the list. The
 * search bar filters that adapter once it exists. A tap reads the symbol and market back from the
 * row's text views and adds a ScripBean to Logs.tempUserList, subject to a combined cap of 50 and
 * a duplicate check.
 */
package com.rensatra.akdsl.Scrip;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.rensatra.akdsl.Adapter.ScripCustomBaseAdapter;
import com.rensatra.akdsl.Beans.ScripBean;
import com.rensatra.akdsl.Component.NxGEditText;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.Utilities;

import java.util.ArrayList;

public class SectorSub extends Fragment{
	
	ListView listView;
	NxGEditText searchBar;
	ArrayList<ScripBean> tempList = new ArrayList<ScripBean>();
	ScripCustomBaseAdapter adapter;
	View view;
	Bundle bundle;
	String sector;
	private ProgressDialog pDialog;
	/**
	 * Kept so the next onStart can remove the listener it added before attaching a new one.
	 */
	private TextWatcher watcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		        Bundle savedInstanceState) {
	 		// The saved state is kept only to pass to getLayoutInflater when toasts are built.
	 		this.bundle = savedInstanceState;
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.sector_list, container, false);
            // Needs the arguments Bundle set by the caller; with no arguments getArguments()
            // returns null and this call throws.
            sector = getArguments().getString("sector");
    		// Shows the tab widget again after the sector list hid it.
    		ScripTabsFragmentActivity.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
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
		listView = (ListView) view.findViewById(R.id.sectorList);
        listView.setFastScrollEnabled(true);
		searchBar = (NxGEditText) view.findViewById(R.id.sectorSearch);
		searchBar.setDefault();
		
		// A new task on each start, since an AsyncTask instance can run only once.
		LoadSector loadSector = new LoadSector();
		loadSector.execute();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				addingItemToProfile(view);
			}
	    });			
		
		// The watcher added on an earlier start of the same view is removed first.
		searchBar.removeTextChangedListener(watcher);
		searchBar.addTextChangedListener(watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            	// The sector is passed to the adapter before every filter call, so the search
            	// stays inside this sector's scrips. Until the load has built the adapter there is
            	// nothing to filter.
            	if (adapter != null) {
            		adapter.setSector(sector);
            		adapter.getFilter().filter(s);
            	}
            }
        });
	}
			


	
	public void addingItemToProfile(View view){

		// Example: with 30 subscribed and 19 queued, 49 < 50, so the tap is handled and the queue
		// grows to 20; the next tap sees 50 and gets the limit toast.
		String symbolCode,market;
        
        // Scrips already in Logs.userSubscribeList and items queued in tempUserList count toward
        // the 50 limit.
        if(Logs.userSubscribeList.size() + Logs.tempUserList.size() < 50){
			
        	// The tapped row must contain TextViews with the ids symbol and market; their trimmed
        	// text forms the key checked below.
        	TextView symbol = (TextView) view.findViewById(R.id.symbol);
        	TextView exchangeMarket = (TextView) view.findViewById(R.id.market);
        	
			symbolCode = symbol.getText().toString().trim();
        	market = exchangeMarket.getText().toString().trim();
        	ScripBean scripBean = new ScripBean(symbolCode, market);
        	
        	Utilities.println("Market = " + market);
			
        	// Subscribed scrips are stored as "symbol:market" strings, so the same key is built
        	// here, while queued items are compared as ScripBean objects.
        	if(!Logs.userSubscribeList.contains(symbolCode + ":" + market) && !Logs.tempUserList.contains(scripBean) ){
        		Logs.tempUserList.add(scripBean);
        		final LayoutInflater inflate = getLayoutInflater(bundle);
        		final View toastRoot = inflate.inflate(R.layout.toast_warning,
        		(ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
        		TextView text = (TextView) toastRoot.findViewById(R.id.toastText);
        		text.setText(symbolCode +" added to your Profile!");
        		Toast toast = new Toast(getActivity());
        		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        		toast.setDuration(Toast.LENGTH_SHORT);
        		toast.setView(toastRoot);
        		toast.show();
			}else{
				final LayoutInflater inflate = getLayoutInflater(bundle);
				final View toastRoot = inflate.inflate(R.layout.toast_warning,
				(ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
				TextView text = (TextView) toastRoot.findViewById(R.id.toastText);
				text.setText(symbolCode +" already exists in Profile!");
				Toast toast = new Toast(getActivity());
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(toastRoot);
				toast.show();
			}
		}else{
			// This branch takes its inflater from the tapped row's context, while the branches
			// above use getLayoutInflater.
			LayoutInflater inflater = LayoutInflater.from(view.getContext());
			View toastView = inflater.inflate(R.layout.toast_warning, (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
			TextView textView = (TextView)toastView.findViewById(R.id.toastText);
			textView.setText("You can't add more than 50 scrips!");
			Toast toast = new Toast(getActivity());
			toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
			// The limit message stays up longer than the added and duplicate messages, which use
			// LENGTH_SHORT.
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(toastView);
			toast.show(); 
			
		}
        
	}
	
	private class LoadSector extends AsyncTask<String, Void, Void> {

    	@Override
		protected void onPreExecute() {
    		super.onPreExecute();
    		// A dialog left from an earlier load is dismissed before the reference is replaced.
    		if (pDialog != null) 
    			pDialog.dismiss();

            pDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
            // Not cancelable, so it stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.setMessage("Please wait!");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
            
         // show it
            pDialog.show();

    	}
		@Override
		protected Void doInBackground(String... params) {

			Thread.currentThread().setName("Loading Sector");
			// Null once the fragment has left its activity; there is then no list to fill.
			final Activity activity = getActivity();
			if (activity == null)
				return null;
			
			// While the full scrip list is empty no adapter is built, and the list gets whatever
			// the field already holds, null on a first load, which also keeps search filtering
			// off.
			if(!Logs.scripListAll.isEmpty())
				adapter = new ScripCustomBaseAdapter(activity, Logs.sectorScrip.get(sector),"Sector");
			
			// setAdapter must run on the UI thread, so it is posted from the worker thread.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					listView.setAdapter(adapter);
				}
			});
			
			return null;

		}

		@Override 
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
    		// Runs on the UI thread after doInBackground returns, including the early return when
    		// there was no activity.
    		if (pDialog.isShowing()) 
    			pDialog.dismiss();
		}

    }
}
