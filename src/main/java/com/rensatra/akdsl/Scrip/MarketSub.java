/*
 * Shows the scrips that Logs.marketScrip holds for the market named in the "market" argument,
 * filters them by the search box text, and queues a tapped scrip for the user's profile.
 * onCreateView must run before onStart, since it keeps the inflated view and reads the argument
 * that onStart uses. addingItemToProfile is static and shared with ContractActivity. It checks the
 * combined size of Logs.userSubscribeList and Logs.tempUserList and looks for the scrip in both
 * before adding it, then reports the outcome in a centred custom toast.
 */
package com.rensatra.akdsl.Scrip;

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

/**
 * Lists the scrips of one market, with a search box and tap-to-add into the user's profile.
 */
public class MarketSub extends Fragment {

	ListView listView;
	NxGEditText searchBar;
	ScripCustomBaseAdapter adapter;
	View view;
	String market;
	TextWatcher watcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_market_sub, container, false);
		// The arguments are expected to carry the "market" key, which MarketActivity sets when it
		// creates this fragment.
		market = getArguments().getString("market");
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logs.globalContext = this.getContext();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Views are looked up again on each start from the root kept by onCreateView.
		listView = (ListView) view.findViewById(R.id.generalList);
		listView.setFastScrollEnabled(true);
		searchBar = (NxGEditText) view.findViewById(R.id.generalSearch);
		searchBar.setDefault();

		// Rebuilt from the current map entry on every start, so a refreshed scrip list appears
		// when the fragment comes back.
		adapter = new ScripCustomBaseAdapter(getActivity(), Logs.marketScrip.get(market), "Market");
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Symbol and market are read from the tapped row's text views and trimmed, not
				// taken from the adapter item; this local market shadows the fragment's market
				// field.
				String symbol = ((TextView) view.findViewById(R.id.symbol)).getText().toString().trim();
				String market = ((TextView) view.findViewById(R.id.market)).getText().toString().trim();
				addingItemToProfile(MarketSub.this, symbol, market);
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
				adapter.getFilter().filter(s);
			}
		});
	}

	/**
	 * Queues symbol:market in Logs.tempUserList, as ScripActivity does, and says so in a
	 * toast_warning toast. Refused at 50 subscribed and queued scrips or when the scrip is already
	 * subscribed or queued.
	 */
	static void addingItemToProfile(Fragment fragment, String symbol, String market) {
		String message;
		ScripBean bean = new ScripBean(symbol, market);
		// Subscribed and queued scrips count together: 48 subscribed plus 2 queued makes 50, so
		// the add is refused, while 49 in total still allows one more.
		if (Logs.userSubscribeList.size() + Logs.tempUserList.size() >= 50) {
			message = "You can't add more than 50 scrips!";
		} else if (Logs.userSubscribeList.contains(symbol + ":" + market) || Logs.tempUserList.contains(bean)) {
			message = symbol + " already exists in Profile!";
		} else {
			Logs.tempUserList.add(bean);
			message = symbol + " added to your Profile!";
		}
		// The toast_warning layout is filled with the outcome message and becomes the whole view
		// of the toast.
		View toastView = fragment.getLayoutInflater().inflate(R.layout.toast_warning,
				(ViewGroup) fragment.getActivity().findViewById(R.id.toast_layout_root));
		((TextView) toastView.findViewById(R.id.toastText)).setText(message);
		Toast toast = new Toast(fragment.getActivity());
		// Centred vertically with no x or y offset.
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastView);
		toast.show();
	}
}
