/*
 * Shows the contracts in Logs.contractListAll in a list, filters them through the adapter's filter
 * as the user types in the search bar, and passes a tapped contract to
 * MarketSub.addingItemToProfile with the market "FUT". The adapter and both listeners are rebuilt
 * on every start. The text watcher is kept in a field so the one from a previous start can be
 * detached before the new one is added.
 */
package com.rensatra.akdsl.Scrip;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.ListFragment;

import com.rensatra.akdsl.Adapter.ContractCustomBaseAdapter;
import com.rensatra.akdsl.Beans.ContractBean;
import com.rensatra.akdsl.Component.NxGEditText;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.Logs;

/**
 * List fragment for the "Contract" tab: the PMEX contracts, searchable; a tapped contract is
 * queued for the user's profile under the market FUT.
 */
public class ContractActivity extends ListFragment {
	/**
	 * Replaced on every onStart, and the watcher reads this field, so typing always filters the
	 * adapter that is currently on the list.
	 */
	private ContractCustomBaseAdapter adapter;
	/**
	 * Null until the first onStart, then the watcher added most recently.
	 */
	private TextWatcher watcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_contract, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Overwritten on every resume, so Logs.globalContext holds the context of the screen
		// resumed last.
		Logs.globalContext = this.getContext();
	}

	@Override
	public void onStart() {
		super.onStart();
		NxGEditText searchBar = (NxGEditText) getView().findViewById(R.id.generalSearch);
		searchBar.setDefault();
		adapter = new ContractCustomBaseAdapter(getActivity(), Logs.contractListAll, "Contract");
		setListAdapter(adapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContractBean bean = (ContractBean) parent.getItemAtPosition(position);
				// The market is always "FUT" for a contract; the 50-scrip limit and the duplicate
				// check are applied in addingItemToProfile.
				MarketSub.addingItemToProfile(ContractActivity.this, bean.getContract(), "FUT");
			}
		});

		// The watcher added on an earlier start of the same view is removed first.
		searchBar.removeTextChangedListener(watcher);
		searchBar.addTextChangedListener(watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit, including one that empties the box, is handed to the adapter's filter
				// as it stands.
				adapter.getFilter().filter(s);
			}
		});
	}
}
