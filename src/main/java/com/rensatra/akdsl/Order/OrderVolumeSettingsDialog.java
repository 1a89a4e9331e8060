/*
 * Lets the user edit two stored order defaults, a volume and a volume increment, and saves them to
 * shared preferences when OK is pressed. onCreateDialog fills both fields from the preferences
 * file, falling back to 100 and 1. It also wires four plus/minus buttons that adjust the fields in
 * place. The host activity, attached as NoticeDialogListener in onAttach, is told of OK or Cancel.
 * OK also parses both fields and commits them under DEFAULT_VOLUME and DEFAULT_VOLUME_INCREMENT.
 */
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

public class OrderVolumeSettingsDialog extends DialogFragment {

	public EditText txtVolumeInput, txtVolumeIncrementInput;
	Button btnVolumeMinus, btnVolumePlus, btnVolumeIncrementMinus,
			btnVolumeIncrementPlus;
	/**
	 * The step used by all four plus/minus handlers. It is never changed here, so the buttons
	 * always move a field by one, not by the increment value.
	 */
	private int volumeUpDown = 1;
	NoticeDialogListener mListener;
	/**
	 * Opened in onCreateDialog and reused by the OK handler to write the new values.
	 */
	SharedPreferences settings;

	public OrderVolumeSettingsDialog(NoticeDialogListener mListener) {
		super();
		this.mListener = mListener;
	}

	/**
	 * The no-argument constructor lets the framework re-create the fragment; onAttach then
	 * supplies the listener.
	 */
	public OrderVolumeSettingsDialog() {
		super();
	}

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

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.order_volume_settings, null);
		builder.setView(view);

		txtVolumeInput = (EditText) view.findViewById(R.id.txtScripInput);
		txtVolumeIncrementInput = (EditText) view
				.findViewById(R.id.txtVolumeIncrementInput);
		btnVolumeMinus = (Button) view.findViewById(R.id.btnVolumeMinus);
		btnVolumePlus = (Button) view.findViewById(R.id.btnVolumePlus);
		btnVolumeIncrementMinus = (Button) view
				.findViewById(R.id.btnVolumeIncrementMinus);
		btnVolumeIncrementPlus = (Button) view
				.findViewById(R.id.btnVolumeIncrementPlus);

		// These texts stay as fallbacks if reading the preferences throws.
		txtVolumeInput.setText("100");
		txtVolumeIncrementInput.setText("1");

		try {
			settings = getActivity().getSharedPreferences("iTick_STORAGE_FILE_NAME", Context.MODE_PRIVATE);

			// Get data from shared preferences file
			long defaultVolume = settings.getLong("DEFAULT_VOLUME", 100);
			txtVolumeInput.setText(defaultVolume + "");

			long defaultVolumeIncrement = settings.getLong("DEFAULT_VOLUME_INCREMENT", 1);
			txtVolumeIncrementInput.setText(defaultVolumeIncrement + "");
		} catch (Exception e) {
			Utilities.handleException(e);
		}

		builder.setMessage(R.string.order_volume_setting_title)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// The host is notified before the save runs, so at that point the
								// preferences still hold the previous values while the public text
								// fields already hold the new ones.
								mListener
										.onDialogPositiveClick(OrderVolumeSettingsDialog.this);
								try {
									SharedPreferences.Editor editor = settings.edit();
									// Commas are stripped before parsing, so "1,000" is saved as
									// 1000. If either field fails to parse, commit is skipped and
									// neither value is saved.
									long volume = Long.parseLong(txtVolumeInput.getText().toString().replaceAll("\\,", ""));
									editor.putLong("DEFAULT_VOLUME", volume);
									long volumeIncrement = Long.parseLong(txtVolumeIncrementInput.getText().toString().replaceAll("\\,", ""));
									editor.putLong("DEFAULT_VOLUME_INCREMENT", volumeIncrement);
									editor.commit();
								} catch (Exception e) {
									Utilities.handleException(e);
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								mListener
										.onDialogNegativeClick(OrderVolumeSettingsDialog.this);
							}
						});

		btnVolumeMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onVolumeMinusClick(view);
			}
		});

		btnVolumePlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onVolumePlusClick(view);
			}
		});

		btnVolumeIncrementMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onVolumeIncrementMinusClick(view);
			}
		});

		btnVolumeIncrementPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onVolumeIncrementPlusClick(view);
			}
		});

		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Request focus and show soft keyboard

		txtVolumeInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(txtVolumeInput,
				InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Parses the field as an int and adds volumeUpDown. Non-numeric text, including comma-grouped
	 * text such as "1,000", makes parseInt throw, and the field is left unchanged.
	 */
	public void onVolumePlusClick(View v) {
		try {
			int volume = Integer.parseInt(txtVolumeInput.getText().toString());
			volume += volumeUpDown;
			txtVolumeInput.setText(volume + "");
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}

	public void onVolumeMinusClick(View v) {
		try {
			int volume = Integer.parseInt(txtVolumeInput.getText().toString());
			// Decrements only from a positive value: 1 becomes 0, and further clicks at 0 change
			// nothing.
			if (volume > 0) {
				volume -= volumeUpDown;
				txtVolumeInput.setText(volume + "");
			}
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}

	/**
	 * Same step-by-one behavior as onVolumePlusClick, applied to the increment field.
	 */
	public void onVolumeIncrementPlusClick(View v) {
		try {
			int volumeIncrement = Integer.parseInt(txtVolumeIncrementInput
					.getText().toString());
			volumeIncrement += volumeUpDown;
			txtVolumeIncrementInput.setText(volumeIncrement + "");
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}

	public void onVolumeIncrementMinusClick(View v) {
		try {
			int volumeIncrement = Integer.parseInt(txtVolumeIncrementInput
					.getText().toString());
			// As with the volume, the increment stops at 0: from 1 it goes to 0, and this button
			// takes it no lower.
			if (volumeIncrement > 0) {
				volumeIncrement -= volumeUpDown;
				txtVolumeIncrementInput.setText(volumeIncrement + "");
			}
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}
}
