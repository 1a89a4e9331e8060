package com.rensatra.akdsl.Scrip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.rensatra.akdsl.Adapter.MarketCustomBaseAdapter;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.Logs;

import java.util.ArrayList;
import java.util.Collections;

/**
 * List screen of the "Market" tab: the markets of the loaded scrips (keys of Logs.marketScrip) in
 * alphabetical order. Tapping a market pushes a MarketSub fragment on top of this one, as
 * SectorActivity does with SectorSub. The tab bar stays, so the other tabs remain at hand.
 */
public class MarketActivity extends ListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_market, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		Logs.globalContext = this.getContext();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Read on every start, so the list follows a refresh of the scrips.
		ArrayList<String> markets = new ArrayList<String>(Logs.marketScrip.keySet());
		Collections.sort(markets);
		setListAdapter(new MarketCustomBaseAdapter(getActivity(), markets));

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MarketSub fragMarket = new MarketSub();
				Bundle bundle = new Bundle();
				bundle.putString("market", (String) parent.getItemAtPosition(position));
				fragMarket.setArguments(bundle);

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_left);
				ft.add(R.id.realtabcontent, fragMarket, "MarketSub");
				ft.addToBackStack("MarketSub");
				ft.commit();
			}
		});
	}
}
