package com.rensatra.akdsl.Order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.rensatra.akdsl.Beans.ScripBean;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.NoticeDialogListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Lets the user pick a market and type a scrip, with suggestions drawn from that market's scrips.
 */
public class OrderScripSettingsDialog extends DialogFragment {
	public AutoCompleteTextView txtScrip;
	public Spinner spinnerMarket;
	private NoticeDialogListener mListener;
	String scrip;
	String market;

	public OrderScripSettingsDialog(NoticeDialogListener callBack,String scrip,String market) {
		this.mListener = callBack;
		Bundle args = new Bundle();
		args.putString("scrip", scrip);
		args.putString("market", market);
		setArguments(args);
	}

	public OrderScripSettingsDialog() {
	}

	// Override the Fragment.onAttach() method to instantiate the
	// NoticeDialogListener
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the NoticeDialogListener so we can send events to the
			// host
			mListener = (NoticeDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View v = inflater.inflate(R.layout.order_scrip_settings, null);
		builder.setView(v);
		txtScrip = (AutoCompleteTextView) v.findViewById(R.id.txtScripInput);
		spinnerMarket = (Spinner) v.findViewById(R.id.spinnerMarket);

		// Suggestions appear from the first typed character. Input is capitalised to match the
		// scrip names.
		txtScrip.setThreshold(1); // will start working from first character
		txtScrip.setFocusable(true);
		txtScrip.setInputType(InputType.TYPE_CLASS_TEXT	| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		scrip = getArguments().getString("scrip");
		market = getArguments().getString("market");
		txtScrip.setText(scrip);
		
		addItemsOnSpinnerMarket();

		builder.setMessage(R.string.order_change_scrip)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Send the positive button event back to the host
								mListener
										.onDialogPositiveClick(OrderScripSettingsDialog.this);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Send the negative button event back to the host
								mListener
										.onDialogNegativeClick(OrderScripSettingsDialog.this);
							}
						});
		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		txtScrip.requestFocus();
		InputMethodManager mgr = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(txtScrip, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * market must be a key of Logs.marketScrip; otherwise scrips is null and the loop throws. The
	 * spinner offers only those keys.
	 */
	private void setScripAutoFill(String market) {
		// The TreeSet removes duplicates and sorts the suggestions alphabetically. This matters
		// for FUT, where contracts and scrips may overlap.
		TreeSet<String> suggestions = new TreeSet<String>();
		ArrayList<ScripBean> scrips = Logs.marketScrip.get(market);
		if (market.equalsIgnoreCase("FUT")) {
			suggestions.addAll(Logs.allContract);
		}
		System.out.print(scrips);
		for (int i = 0; i < scrips.size(); i++) {
			suggestions.add(scrips.get(i).getScrip());
		}
		// Detaches the previous market's suggestions before the new adapter is attached.
		txtScrip.setAdapter(null);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.my_auto_search_list_item, new ArrayList<String>(suggestions));
		txtScrip.setAdapter(adapter);
	}

	/**
	 * Add spinnerMarket items
	 */
	private void addItemsOnSpinnerMarket() {
		// The listener is set before the adapter and the selection, so the initial selection also
		// fills the scrip suggestions.
		spinnerMarket
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						String marketName = (String) parent
								.getItemAtPosition(position);
						setScripAutoFill(marketName);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		List<String> list = new ArrayList<String>();
		list.addAll(Logs.marketScrip.keySet());

		ArrayAdapter<String> adapters = new ArrayAdapter<String>(getActivity(),
				R.layout.my_spinner_default, list);
		adapters.setDropDownViewResource(R.layout.my_spinner_dropdown);
		spinnerMarket.setAdapter(adapters);
		// The preset market should be one of the marketScrip keys for the spinner to open on it.
		spinnerMarket.setSelection(adapters.getPosition(market));
	}
	
	
}
