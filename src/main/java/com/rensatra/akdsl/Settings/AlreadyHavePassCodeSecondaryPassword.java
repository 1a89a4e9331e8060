/*
 * Lets the user set a secondary password with a passcode they already hold. The user enters the
 * passcode, a new password and a confirmation, and the click handler checks them in that order.
 * Only when all three pass does it start ProcessRequest, which sends them to the server's
 * SecondaryPassword endpoint in the background. The reply text then picks the message shown in a
 * dialog; a reply containing "ENDUP" instead triggers logout. The entered values and the reply
 * live in fields that the UI thread and the background task share.
 */
package com.rensatra.akdsl.Settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatra.akdsl.Component.HttpCall;
import com.rensatra.akdsl.Component.HttpClientClass;
import com.rensatra.akdsl.Component.NxGEditText;
import com.rensatra.akdsl.Login.LoginActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.CallReturn;
import com.rensatra.akdsl.Util.DatabaseHandler;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.Utilities;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlreadyHavePassCodeSecondaryPassword extends Activity {

	ImageButton havePassCodeBack;
	NxGEditText havePassCode;
	NxGEditText havePassCodeNewPassword, havePassCodeConfirmPassword;
	TextView havePassCodeComment;
	private Button btnSubmit;
	String passCode, newPassword, confirmPassword, responseCreatePin;
	ProgressDialog pDialog;
	private Utilities utilities = new Utilities();

	/**
	 * Accepts only letters, digits and underscores, and needs at least one letter-or-underscore
	 * and at least one digit. For example "pass1234" matches, "password" fails for lack of a
	 * digit, and "pass-123" fails on the hyphen.
	 */
	public boolean alphaNumeric(String string) {
		Pattern pattern = Pattern
				.compile("^(?=.*[a-zA-Z_])(?=.*\\d)[a-zA-Z_\\d]+$");
		Matcher matcher = pattern.matcher(string);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_already_have_pass_code_secondary_password);
		havePassCodeBack = (ImageButton) findViewById(R.id.havePassCodeBack);
		havePassCode = (NxGEditText) findViewById(R.id.havePassCode);
		havePassCodeNewPassword = (NxGEditText) findViewById(R.id.havePassCodeNewPIN);
		havePassCodeConfirmPassword = (NxGEditText) findViewById(R.id.havePassCodeConPIN);
		havePassCodeComment = (TextView) findViewById(R.id.havePassCodeComment);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		TextView version = (TextView) findViewById(R.id.Version);
		version.setText("1.0");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset on every resume so the shared static context points at this screen while it is in
		// front.
		Logs.globalContext = AlreadyHavePassCodeSecondaryPassword.this;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Listeners are attached in onStart, so they are set again each time the screen becomes
		// visible; they rely on the views found in onCreate.
		havePassCodeBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				try {
					Intent idIntent = getIntent();
					// Back always returns to GetPassCodeSecondaryPassword. An "OrderWindow" launch
					// passes its Scrip and Market extras through; any other id returns with id
					// "AlreadyHavePass".
					if (idIntent.getStringExtra("id").equalsIgnoreCase(
							"OrderWindow")) {
						Intent orderWindow = new Intent(AlreadyHavePassCodeSecondaryPassword.this,
								GetPassCodeSecondaryPassword.class);
						orderWindow.putExtra("id", "OrderWindow");
						orderWindow.putExtra("Scrip",
								idIntent.getStringExtra("Scrip"));
						orderWindow.putExtra("Market",
								idIntent.getStringExtra("Market"));
						startActivity(orderWindow);
						finish();
					} else {
						Intent backIntent = new Intent(AlreadyHavePassCodeSecondaryPassword.this,
								GetPassCodeSecondaryPassword.class);
						backIntent.putExtra("id", "AlreadyHavePass");
						startActivity(backIntent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// Captured into fields before validation because ProcessRequest later reads
					// passCode and confirmPassword from them on its worker thread.
					passCode = havePassCode.getText().toString();
					newPassword = havePassCodeNewPassword.getText().toString();
					confirmPassword = havePassCodeConfirmPassword.getText()
							.toString();
					// Only the first failing field is marked with setError and the other two are
					// reset, so at most one error shows at a time.
					if (isEditTextEmpty(havePassCode)) {
						havePassCode.setError();
						havePassCodeNewPassword.setDefault();
						havePassCodeConfirmPassword.setDefault();
						havePassCodeComment.setText("Please enter passcode!");
						havePassCodeComment.setTextColor(getResources()
								.getColor(R.color.red));
					} else {
						// The new password must be non-empty, pass alphaNumeric and be 8 to 12
						// characters inclusive; "ab12" passes the pattern but fails on length.
						if (isEditTextEmpty(havePassCodeNewPassword)
								|| !(alphaNumeric(newPassword))
								|| newPassword.length() < 8
								|| newPassword.length() > 12) {
							havePassCodeNewPassword.setError();
							havePassCode.setDefault();
							havePassCodeConfirmPassword.setDefault();
							havePassCodeComment
									.setText("Please enter correct new password!");
							havePassCodeComment.setTextColor(getResources()
									.getColor(R.color.red));
						} else {
							// The confirmation gets the same checks plus a case-sensitive exact
							// match with the new password.
							if (isEditTextEmpty(havePassCodeConfirmPassword)
									|| !(alphaNumeric(confirmPassword))
									|| confirmPassword.length() < 8
									|| confirmPassword.length() > 12
									|| !confirmPassword.equals(newPassword)) {
								havePassCodeConfirmPassword.setError();
								havePassCode.setDefault();
								havePassCodeNewPassword.setDefault();
								havePassCodeComment
										.setText("Please enter correct confirm password!");
								havePassCodeComment.setTextColor(getResources()
										.getColor(R.color.red));
							} else {
								havePassCode.setDefault();
								havePassCodeNewPassword.setDefault();
								havePassCodeConfirmPassword.setDefault();
								havePassCodeComment.setText("");
								(new ProcessRequest()).execute();
							}
						}
					}
				} catch (Exception e) {
					Utilities.handleException(e);
				}
			}
		});
	}

	/**
	 * Trims first, so a field holding only spaces counts as empty.
	 */
	public boolean isEditTextEmpty(EditText editText) {
		return (editText.getText().toString().trim().length() == 0);
	}

	public class ProcessRequest extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pDialog != null)
				pDialog = null;
			// Cleared before each request, so a failed call cannot reuse the reply from an earlier
			// submit.
			responseCreatePin = null;

			pDialog = new ProgressDialog(AlreadyHavePassCodeSecondaryPassword.this);
			pDialog.setCancelable(false);
			pDialog.setMessage("Please wait...");
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.currentThread().setName("Already have secondary pass code");
				HttpClientClass request = new HttpClientClass();

				// Every query value is URL-encoded as UTF-8. The date is the device's current time
				// in Date.toString form.
				String date = URLEncoder.encode(Calendar.getInstance()
						.getTime().toString(), "UTF-8");
				String userId = URLEncoder.encode(Logs.Username, "UTF-8");
				String encodedPassCode = URLEncoder.encode(passCode, "UTF-8");
				// The confirmation is sent as the password; validation has already made it equal
				// to newPassword.
				String password = URLEncoder.encode(confirmPassword, "UTF-8");
				String type = "SetSecondaryPassword";
				type = URLEncoder.encode(type, "UTF-8");
				String sessionID = URLEncoder.encode(Logs.FeedSessionID,
						"UTF-8");
				String fromActivity = "AlreadyHavePassCodeSecPass";
				fromActivity = URLEncoder.encode(fromActivity, "UTF-8");
				// All parameters travel in the query string of the POST URL. If an exception is
				// thrown before this assignment, responseCreatePin stays null.
				responseCreatePin = request.executeHttpPost(AppConfig.serverURL
						+ "SecondaryPassword?FromActivity=" + fromActivity
						+ "&userID=" + userId + "&password=" + password
						+ "&type=" + type + "&passcode=" + encodedPassCode + "&date="
						+ date + "&SESSION_ID=" + sessionID);

				Utilities.println(responseCreatePin);
			} catch (Exception e) {
				Utilities.handleException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing())
				pDialog.dismiss();

			// A null or empty reply goes to responseHandler with "", which falls through to the
			// generic error message.
			if (responseCreatePin != null && responseCreatePin.length() > 0) {
				if(!responseCreatePin.contains("ENDUP")){
					responseHandler(responseCreatePin);
				} else {
					logout();
				}
			} else {
				responseHandler("");
			}
		}
	}

	/**
	 * Chooses the dialog text by substring, tested in order "Expire", "Pass Code Not Matched",
	 * "Changed", and the first match wins. So "Pass Code Expired" shows the expiry message. Ok
	 * only closes the dialog, and the screen stays open in every case.
	 */
	public void responseHandler(String responseString) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				AlreadyHavePassCodeSecondaryPassword.this,
				AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		alertDialogBuilder.setMessage("").setTitle("Message")
				.setIcon(R.drawable.message);

		alertDialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();

		if (responseString.contains("Expire")) {
			alertDialog
					.setMessage("Your Pass Code has expired! Please fetch it again.");
			alertDialog.show();
		} else if (responseString.contains("Pass Code Not Matched")) {
			alertDialog.setMessage("Please enter correct Pass Code!");
			alertDialog.show();
		} else if (responseString.contains("Changed")) {
			alertDialog.setMessage("Your Password has been created!");
			alertDialog.show();
		} else {
			alertDialog.setMessage("Some Error occurred in creating Password!");
			alertDialog.show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// onBackPressed is empty, so the hardware back key does not close this screen; leaving
		// goes through the havePassCodeBack button.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onBackPressed() {
		// Do Nothing
	}
	
	/**
	 * Opens LoginActivity and starts the server logout, then shows the session-expired toast and
	 * finishes this screen. It is reached from onPostExecute, already on the UI thread, so the
	 * runnable runs at once.
	 */
	private void logout() {
		Intent loginIntent = new Intent(AlreadyHavePassCodeSecondaryPassword.this, LoginActivity.class);
		startActivity(loginIntent);
		logoutFromServer();
		runOnUiThread(new Runnable() {
			public void run() {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast_warning,
						(ViewGroup) findViewById(R.id.toast_layout_root));
				TextView text = (TextView) layout
						.findViewById(R.id.toastText);

				text.setText("Your Session has been expired!");
				Toast toast = new Toast(
						AlreadyHavePassCodeSecondaryPassword.this);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
				toast.show();
				finish();
			}
		});
	}
	
	/**
	 * Only the date is URL-encoded here; the user id and session id are appended as they are. The
	 * call runs on the thread-pool executor and hands its result to LogoutCallResultProcess.
	 */
	private void logoutFromServer() {
		Utilities.println("Logout -> logoutFromServer");
		HttpCall logoutCall = new HttpCall(
				AlreadyHavePassCodeSecondaryPassword.this,
				new LogoutCallResultProcess());
		try {
			String date = Calendar.getInstance().getTime().toString();

			date = java.net.URLEncoder.encode(date, "UTF-8");

			String urlString = AppConfig.serverURL + "LogOut?date=" + date
					+ "&userid=" + Logs.Username + "&SESSION_ID="
					+ Logs.FeedSessionID;

			logoutCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { urlString });
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}

	private class LogoutCallResultProcess implements CallReturn {

		@Override
		public String onCallCompleted(String result) {
			try {
				DatabaseHandler dh = new DatabaseHandler(
						getApplicationContext());
				if (Logs.userSubscribeList.size() > 0) {
					dh.scripHandler(Logs.Username,
							Logs.userSubscribeList.toString());
				} else {
					dh.scripHandler(Logs.Username, "");
				}
			} catch (Exception e) {
				Utilities.handleException(e);
			}
			return null;
		}

	}

}
