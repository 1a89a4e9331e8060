/*
 * Shows a password prompt that checks a secondary password with the server before the host
 * continues with an order. onCreateDialog builds an AlertDialog whose OK button is rewired in
 * onShow. A click first runs validate and, only if the local format rules pass, starts
 * ProcessRequest. That task posts the user name, password and feed session id from Logs to the
 * SecondaryPassword endpoint on a background thread and stores the reply in the response field.
 * onPostExecute reads that field on the UI thread and either dismisses the prompt and notifies the
 * host listener, or shows an error.
 */
package com.rensatra.akdsl.Order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensatra.akdsl.Component.HttpClientClass;
import com.rensatra.akdsl.Component.NxGEditText;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.NoticeDialogListener;
import com.rensatra.akdsl.Util.Utilities;

import java.net.URLEncoder;
import java.util.regex.Pattern;

public class OrderSecPassDialog extends DialogFragment {

	public NxGEditText txtPassword;
	public TextView txtError;
	public Button btnForgotPassword;
	private String password;
	/**
	 * Host callback; onAttach replaces whatever the constructor passed with the attached activity,
	 * or throws if the activity does not implement NoticeDialogListener.
	 */
	private NoticeDialogListener mListener;
	/**
	 * Created in onCreateDialog; onPostExecute reuses it to show the time-out message.
	 */
	private AlertDialog dialog;
	/**
	 * The shown dialog, captured in onShow; both the Cancel handler and a successful password
	 * check dismiss through it.
	 */
	private DialogInterface dialogInterface;
	/**
	 * Written by doInBackground and read by onPostExecute; it is set to an empty string when the
	 * request throws, which the UI treats as a time-out.
	 */
	private String response;
	private ProgressDialog pDialog;

	public OrderSecPassDialog(NoticeDialogListener mListener) {
		super();
		this.mListener = mListener;
	}
	
	/**
	 * The no-argument constructor lets the framework re-create the fragment; the listener then
	 * comes from onAttach.
	 */
	public OrderSecPassDialog() {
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
		View view = inflater
				.inflate(R.layout.order_secondary_password, null);
		builder.setView(view);

		txtPassword = (NxGEditText) view.findViewById(R.id.txtPasswordInput);
		btnForgotPassword = (Button) view
				.findViewById(R.id.btnForgotPassword);
		txtError = (TextView) view.findViewById(R.id.txtError);
		txtPassword.setFocusable(true);

		builder.setMessage(R.string.order_secondary_password);

		// The empty handlers only make the builder create the OK and Cancel buttons, which onShow
		// then rewires.
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.setCancelable(true);

		dialog = builder.create();

		// Replace the default button handlers so the dialog stays open until the password is verified
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				dialogInterface = dialog;

				AlertDialog alertDialog = (AlertDialog) dialog;

				Button btnOk = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				Button btnCancel = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The trimmed value is what validate checks and what ProcessRequest later
						// sends.
						password = txtPassword.getText().toString().trim();

						if (validate()) {
							// A new task is created on each click because an AsyncTask instance
							// can be executed only once.
							new ProcessRequest().execute();
						} else {
							txtPassword.setError();
							txtPassword.requestFocus();
						}
					}
				});

				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialogInterface.dismiss();
					}
				});
			}
		});
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Request focus and show soft keyboard

		txtPassword.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(txtPassword,
				InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Runs the server check off the UI thread and shows a non-cancelable progress dialog
	 * meanwhile; doInBackground fills response and onPostExecute acts on it.
	 */
	private class ProcessRequest extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pDialog != null) {
				pDialog = null;
			}

			pDialog = new ProgressDialog(getActivity());

			pDialog.setCancelable(false);
			pDialog.setMessage("Please Wait!");
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Thread.currentThread().setName("Order Secondary Password Dialog");
			// Each value is URL-encoded as UTF-8 before it goes into the query string, so
			// characters such as & or spaces cannot split the parameters.
			try {
				String EncodedUsername = URLEncoder.encode(Logs.Username,
						"UTF-8");
				String passwordEncoded = URLEncoder.encode(OrderSecPassDialog.this.password,
						"UTF-8");
				String SESSION_ID = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
				String type = URLEncoder.encode("MatchSecondaryPassword", "UTF-8");
				String fromActivity = URLEncoder.encode("OrderSecPassDialog", "UTF-8");
				response = HttpClientClass.executeHttpPost(AppConfig.serverURL
						+ "SecondaryPassword?FromActivity=" + fromActivity + "&userID=" + EncodedUsername 
						+ "&password=" + passwordEncoded + "&type=" + type + "&SESSION_ID="
						+ SESSION_ID);
				Utilities.println(response);
			} catch (Exception e) {
				// Any failure, whether in encoding or in the network call, leaves response empty,
				// so onPostExecute shows the time-out message.
				response = "";
				Utilities.println("Exception From Order Secondary Password: " + e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// "true" is tested before "false", so a reply containing both counts as a match. A
			// non-empty reply containing neither leaves the prompt open with no change.
			if (response.length() > 0) {
				if (response.contains("true")) {
					txtError.setText("");
					// Only a matching password closes the prompt and calls the host's positive
					// callback.
					dialogInterface.dismiss();
					mListener.onDialogPositiveClick(OrderSecPassDialog.this);
				} else if (response.contains("false")) {
					txtError.setText("Incorrect secondary password!");
				}
			} else {
				// Only an empty response reaches here; the dialog is shown again with the time-out
				// text in place of its original message.
				dialog.setMessage("Request time out. Try again later!");
				dialog.show();
			}
		}
	}

	/**
	 * Returns true when the field's text is empty after trimming; for example, "   " counts as
	 * empty.
	 */
	public boolean isEditTextEmpty(EditText etText) {
		if (etText.getText().toString().trim().length() > 0)
			return false;
		else
			return true;
	}

	/**
	 * Accepts only letters, digits and underscore, and needs at least one letter or underscore
	 * plus at least one digit. For example, "abc12345" matches, while "12345678" and "abcdefgh" do
	 * not.
	 */
	public boolean alphaNumeric(String password) {
		if (Pattern
				.compile(
						"^(?=.*[a-zA-Z_])(?=.*\\d)[a-zA-Z_\\d]+$")
				.matcher(password).matches())
			return true;
		else
			return false;
	}

	/**
	 * Resets the field's error look, then checks the format and the length. On failure it shows
	 * the message, marks and focuses the field and returns false; on success it clears the
	 * message.
	 */
	public boolean validate() {

		txtPassword.setDefault();

		// The length bounds are inclusive: 8 and 12 characters pass, while 7 and 13 fail.
		if (isEditTextEmpty(txtPassword)
				|| !alphaNumeric(txtPassword.getText()
						.toString().trim())
				|| txtPassword.length() < 8
				|| txtPassword.length() > 12) {

			txtError.setText("Please enter 8 - 12 alpha numeric characters!");
			txtPassword.setError();
			txtPassword.requestFocus();
			return false;
		}
		txtError.setText("");

		return true;
	}
}
