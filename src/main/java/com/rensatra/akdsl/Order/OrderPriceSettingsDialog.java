package com.rensatra.akdsl.Order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.NoticeDialogListener;
import com.rensatra.akdsl.Util.Utilities;

/**
 * Lets the user edit the stored default price step, and nudge it up or down by 0.01.
 */
public class OrderPriceSettingsDialog extends DialogFragment {
	public EditText txtPriceInput;
	private Button btnPricePlus, btnPriceMinus;
	private NoticeDialogListener mListener;
	SharedPreferences settings;
	/**
	 * Step used by the plus and minus buttons.
	 */
	private double priceUpDown = 0.01;

	public OrderPriceSettingsDialog(NoticeDialogListener callBack) {
		this.mListener = callBack;
	}

	public OrderPriceSettingsDialog() {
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
		View v = inflater.inflate(R.layout.order_price_settings, null);
		builder.setView(v);
		txtPriceInput = (EditText) v.findViewById(R.id.txtPriceInput);
		btnPricePlus = (Button) v.findViewById(R.id.btnPricePlus);
		btnPriceMinus = (Button) v.findViewById(R.id.btnPriceMinus);

		// Shown only if reading preferences fails; otherwise the stored value replaces it, with
		// 0.01 used when none is stored.
		txtPriceInput.setText("0.99");
		try {
			settings = getActivity().getSharedPreferences(
					"iTick_STORAGE_FILE_NAME", Context.MODE_PRIVATE);
			float price = settings.getFloat("DEFAULT_PRICE_INCREMENT", 0.01f);
			txtPriceInput.setText(price + "");
		} catch (Exception e) {
			Utilities.handleException(e);
		}

		builder.setMessage(R.string.order_price_setting_title)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// Send the positive button event back to
								// the host
								mListener
										.onDialogPositiveClick(OrderPriceSettingsDialog.this);
								try {
									SharedPreferences.Editor editor = settings
											.edit();
									// Commas are stripped because parseFloat rejects grouping
									// separators. For example, "1,250.5" becomes 1250.5.
									// Unparseable text is not saved.
									float price = Float
											.parseFloat(txtPriceInput.getText()
													.toString().replaceAll("\\,",
															""));
									editor.putFloat("DEFAULT_PRICE_INCREMENT",
											price);
									editor.commit();
								} catch (Exception e) {
									Utilities.handleException(e);
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// Send the negative button event back to
								// the host
								mListener
										.onDialogNegativeClick(OrderPriceSettingsDialog.this);
							}
						});
		btnPricePlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPricePlusClick(v);
			}
		});

		btnPriceMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPriceMinusClick(v);
			}
		});
		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The window will be present when this is called.
		txtPriceInput.requestFocus();
		InputMethodManager mgr = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(txtPriceInput, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Increment price value
	 * 
	 * @param v
	 */
	public void onPricePlusClick(View v) {
		try {
			double price = Double.parseDouble(txtPriceInput.getText()
					.toString().replaceAll("\\,", ""));
			// For example, 1.25 plus 0.01 gives 1.26 after Utilities.round(…, 2).
			price += priceUpDown;
			txtPriceInput.setText("" + Utilities.round(price, 2));
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}

	/**
	 * Decrement price value
	 * 
	 * @param v
	 */
	public void onPriceMinusClick(View v) {
		try {
			double price = Double.parseDouble(txtPriceInput.getText()
					.toString().replaceAll("\\,", ""));
			// Only values above zero are decremented.
			if (price > 0) {
				price -= priceUpDown;
				txtPriceInput.setText("" + Utilities.round(price, 2));
			}
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}
}
