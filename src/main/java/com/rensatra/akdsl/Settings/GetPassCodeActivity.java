/*
 * Collects a password, email and mobile number, checks them on the device, and sends them with the
 * stored username and session id to the server's CreatePin endpoint on a background task to
 * request a pass code. onGetPassCodeClick validates the fields in order and starts ProcessRequest
 * only when all three pass. ProcessRequest keeps the server reply in the shared responseCreatePin
 * field, and its onPostExecute either passes the reply to responseHandler to show a dialog, or
 * runs logout when the reply contains "ENDUP". The typeValue field is empty for a normal request
 * and is set to "must" when the user confirms a repeat request. The back and "already have"
 * buttons choose their target from the incoming intent's "id" extra and carry Scrip and Market
 * onward when it is "OrderWindow".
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
import com.rensatra.akdsl.Order.OrderActivity;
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

public class GetPassCodeActivity extends Activity {
	private ImageButton getPassCodeBack;
	private NxGEditText getPassUsername, getPassPassword, getPassEmail, 
	getPassMobileNumber;
	/**
	 * The first three are read from the fields on the UI thread and later read by doInBackground;
	 * responseCreatePin is written in the background and read in onPostExecute.
	 */
	private String password, email, mobileNumber, responseCreatePin;
	private TextView getPassDisplay;
	private Button btnGetPassCode, btnAlreadyHave;
	private ProgressDialog pDialog;
	/**
	 * Sent as the "type" parameter: empty for a fresh request, "must" after the user agrees to
	 * resubmit.
	 */
	private String typeValue = "";
	private Utilities utilities = new Utilities();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_pass_code);

		btnGetPassCode = (Button) findViewById(R.id.btnSubmit);
		btnAlreadyHave = (Button) findViewById(R.id.btnAlreadyHave);
		getPassCodeBack = (ImageButton) findViewById(R.id.getPassCodeBack);
		getPassUsername = (NxGEditText) findViewById(R.id.getPassUsername);
		getPassPassword = (NxGEditText) findViewById(R.id.getPassPassword);
		getPassEmail = (NxGEditText) findViewById(R.id.getPassEmail);
		getPassMobileNumber = (NxGEditText) findViewById(R.id.getPassMobileNumber);
		getPassDisplay = (TextView) findViewById(R.id.getPassDisplay);
		TextView Version = (TextView) findViewById(R.id.Version);
		Version.setText("1.0");

		// The field only displays the name; the request reads Logs.Username directly, so edits to
		// this field are not sent.
		getPassUsername.setText(Logs.Username);

		/*
		 * Back button
		 */
		getPassCodeBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The "id" extra must be present because equalsIgnoreCase is called on it.
				// "OrderWindow" returns to OrderActivity with the same Scrip and Market; any other
				// value goes to CreatePINActivity.
				Intent inIntent = getIntent();

				if (inIntent.getStringExtra("id")
						.equalsIgnoreCase("OrderWindow")) {
					Intent orderIntent = new Intent(GetPassCodeActivity.this,
							OrderActivity.class);
					orderIntent.putExtra("Scrip",
							inIntent.getStringExtra("Scrip"));
					orderIntent.putExtra("Market",
							inIntent.getStringExtra("Market"));
					startActivity(orderIntent);
					finish();
				} else {
					Intent backIntent = new Intent(GetPassCodeActivity.this,
							CreatePINActivity.class);
					startActivity(backIntent);
					finish();
				}
			}
		});

		/*
		 * Already have Pass Code button
		 */
		btnAlreadyHave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent inIntent = getIntent();

				if (inIntent.getStringExtra("id")
						.equalsIgnoreCase("OrderWindow")) {
					Intent orderIntent = new Intent(GetPassCodeActivity.this,
							AlreadyHavePassCodeActivity.class);
					// Passes "OrderWindow" on so the next screen gets the same routing tag; the
					// other branch tags it "GetPassCode" and carries no Scrip or Market.
					orderIntent.putExtra("id", "OrderWindow");
					orderIntent.putExtra("Scrip",
							inIntent.getStringExtra("Scrip"));
					orderIntent.putExtra("Market",
							inIntent.getStringExtra("Market"));
					startActivity(orderIntent);
					finish();
				} else {
					Intent alreadyHaveIntent = new Intent(GetPassCodeActivity.this,
							AlreadyHavePassCodeActivity.class);
					alreadyHaveIntent.putExtra("id", "GetPassCode");
					startActivity(alreadyHaveIntent);
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Points the shared Logs.globalContext at this activity each time it comes back to the
		// foreground.
		Logs.globalContext = this;
	}

	/**
	 * Text is trimmed first, so whitespace-only input such as "   " has length 0 and counts as
	 * empty.
	 */
	public boolean isEditTextEmpty(EditText edtTxt) {
		boolean result = false;
		if (edtTxt.getText().toString().trim().length() == 0) {
			result = true;
		}
		return result;
	}

	public boolean isEmailValid(String email) {
		Pattern pattern;
		Matcher matcher;
		boolean result = false;

		String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

		pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);

		matcher = pattern.matcher(email);
		result = matcher.matches();
		return result;
	}

	/*
	 * On click of Get Pass Code button
	 */
	public void onGetPassCodeClick(View view) {
		try {
			// Values are kept as typed; the email is validated on a trimmed copy, but the
			// untrimmed text is what gets sent.
			password = getPassPassword.getText().toString();
			email = getPassEmail.getText().toString();
			mobileNumber = getPassMobileNumber.getText().toString();

			// Checks run password, then email, then mobile. Only the first failing field gets
			// setError, the other two are reset with setDefault, and a single message is shown.
			if (isEditTextEmpty(getPassPassword)) {
				getPassPassword.setError();
				getPassEmail.setDefault();
				getPassMobileNumber.setDefault();
				getPassDisplay.setText("Please enter valid Password!");
				getPassDisplay.setTextColor(getResources().getColor(R.color.red));
			} else if (isEditTextEmpty(getPassEmail) || !(isEmailValid(email.trim()))) {
				getPassEmail.setError();
				getPassPassword.setDefault();
				getPassMobileNumber.setDefault();
				getPassDisplay.setText("Please enter valid Email!");
				getPassDisplay.setTextColor(getResources().getColor(R.color.red));
			} else if (isEditTextEmpty(getPassMobileNumber) || !(mobileNumber.length() >= 8)) {
				getPassMobileNumber.setError();
				getPassPassword.setDefault();
				getPassEmail.setDefault();
				getPassDisplay.setText("Please enter valid Mobile Number!");
				getPassDisplay.setTextColor(getResources().getColor(R.color.red));
			} else {
				getPassPassword.setDefault();
				getPassEmail.setDefault();
				getPassMobileNumber.setDefault();
				getPassDisplay.setText("");
				// Clearing typeValue keeps a fresh request from carrying the "must" set by an
				// earlier confirmation.
				typeValue = "";
				new ProcessRequest().execute();
			}
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}

	/*
	 * Response process
	 */
	public void responseHandler(String str) {

		// Two dialogs are built on each call, an Ok-only notice and a Yes/No confirmation, and at
		// most one of them is shown.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				GetPassCodeActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		alertDialog.setMessage("").setTitle("Message")
		.setIcon(R.drawable.message);

		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
		});

		final AlertDialog alert = alertDialog.create();

		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(
				GetPassCodeActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		confirmDialog.setMessage("").setTitle("Message")
		.setIcon(R.drawable.message);

		confirmDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Yes resends the same stored password, email and mobile number with type "must".
				typeValue = "must";
				ProcessRequest requestPin = new ProcessRequest();
				requestPin.execute();
				dialog.dismiss();
			}
		});

		confirmDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		final AlertDialog confirmAlert = confirmDialog.create();
		// Replies are matched by substring in this order, and the first match wins. A reply
		// containing both "Email is wrong" and "Error" shows the email message, and a reply that
		// matches nothing shows no dialog.
		if (str.contains("Last Request Not Expire")) {
			confirmAlert.setMessage("Your Pass Code generation request is in "
					+ "process, do you want to submit another request?");
			confirmAlert.show();
		} else if (str.contains("ALL Correct Email")) {
			alert.setMessage("You will shortly receive an Email "
					+ "containing Pass Code!");
			alert.show();
		} else if (str.contains("ALL Correct SMS")) {
			alert.setMessage("You will shortly receive a SMS "
					+ "containing Pass Code!");
			alert.show();
		} else if (str.contains("ALL Correct Both")) {
			alert.setMessage("You will shortly receive an Email "
					+ "and SMS containing Pass Code!");
			alert.show();
		} else if (str.contains("Mobile is wrong")) {
			alert.setMessage("Please enter correct Mobile Number!");
			alert.show();
		} else if (str.contains("Email is wrong")) {
			alert.setMessage("Please enter correct E-mail Address!");
			alert.show();
		} else if (str.contains("Password is wrong")) {
			alert.setMessage("Please enter correct Password!");
			alert.show();
		} else if (str.contains("Demo User")) {
			alert.setMessage("Sorry, Demo User cannot receive Pass Code!");
			alert.show();
		} else if (str.contains("Account Not Allocate")) {
			alert.setMessage("Sorry, no Account Allocated!");
			alert.show();
		} else if (str.contains("Error")) {
			alert.setMessage("Error in Generating Pass Code, Please contact"
					+ " Administrator for further help!");
			alert.show();
		}
	}

	/*
	 * The following code prevents the back option of Device
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press, where the repeat count is 0, calls onBackPressed, which does
		// nothing, so the device back key does not leave this screen; the on-screen buttons are
		// the way out.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		return;
	}

	/**
	 * Callback for the logout request. It saves the subscription list's toString under the
	 * username through scripHandler, or an empty string when the list is empty, and ignores the
	 * server result.
	 */
	private class LogoutCallResultProcess implements CallReturn {

		@SuppressWarnings("deprecation")
		@Override
		public String onCallCompleted(String result) {
			try {
				DatabaseHandler dbHandler = new DatabaseHandler(GetPassCodeActivity.this.getApplicationContext());
				if (Logs.userSubscribeList.size() > 0) {
					dbHandler.scripHandler(Logs.Username, Logs.userSubscribeList.toString());
				} else {
					dbHandler.scripHandler(Logs.Username, "");
				}

			} catch (Exception e) {
				Utilities.handleException(e);
			}
			return null;
		}
	};

	/**
	 * The server logout is started asynchronously, and the toast and move to LoginActivity happen
	 * without waiting for it. The callback therefore builds its DatabaseHandler from the
	 * application context rather than this activity.
	 */
	private void logout() {
		logoutFromServer();

		GetPassCodeActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast_warning,
						(ViewGroup) findViewById(R.id.toast_layout_root));

				TextView text = (TextView) layout
						.findViewById(R.id.toastText);
				text.setText("Your Session has been expired!");

				Toast toast = new Toast(GetPassCodeActivity.this);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
				toast.show();

				Intent loginIntent = new Intent(GetPassCodeActivity.this,
						LoginActivity.class);
				startActivity(loginIntent);
				finish();
			}
		});
	}

	private void logoutFromServer() {
		Utilities.println("Logout -> logoutFromServer");
		String url = "";
		HttpCall httpCall = new HttpCall(GetPassCodeActivity.this,
				new LogoutCallResultProcess());
		try {
			// The device's current time in Date.toString form, URL-encoded.
			String date = URLEncoder.encode(Calendar.getInstance().getTime()
					.toString(), "UTF-8");

			url = AppConfig.serverURL + "LogOut?" + "date=" + date
					+ "&userid=" + Logs.Username + "&SESSION_ID="
					+ Logs.FeedSessionID;
			// Runs on the thread pool executor, so it does not wait behind other AsyncTasks on the
			// default serial executor.
			httpCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}

	public class ProcessRequest extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Resetting responseCreatePin to null means a failed call leaves it null, so
			// onPostExecute shows nothing. A new non-cancelable progress dialog blocks input while
			// the request runs.
			if (pDialog != null) {
				pDialog = null;
			}
			responseCreatePin = null;
			pDialog = new ProgressDialog(GetPassCodeActivity.this);
			pDialog.setCancelable(false);
			pDialog.setMessage("Please wait...");
			pDialog.show();
		}

		@SuppressWarnings("static-access")
		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				Thread.currentThread().setName("Get Pass Code");

				HttpClientClass hClient = new HttpClientClass();

				String date = URLEncoder.encode(Calendar.getInstance().getTime().toString(),"UTF-8");
				String userName = URLEncoder.encode(Logs.Username, "UTF-8");
				String pasword = URLEncoder.encode(password, "UTF-8");
				String email_ID = URLEncoder.encode(email, "UTF-8");
				String mobileNo = URLEncoder.encode(mobileNumber, "UTF-8");
				String type = URLEncoder.encode(typeValue, "UTF-8");
				String sessionID = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
				String fromActivity = URLEncoder.encode("GetPassCodeActivity", "UTF-8");

				String calledURL = AppConfig.serverURL +
						"CreatePin?FromActivity=" + fromActivity + "&userName=" + userName +
						"&password=" + pasword + "&mobileno=" + mobileNo +
						"&email=" + email_ID + "&type=" + type +
						"&SESSION_ID=" + sessionID + "&date=" + date;

				// If the call throws, the exception is handled below and responseCreatePin stays
				// null.
				responseCreatePin = hClient.executeHttpPost(calledURL);
				Utilities.println(responseCreatePin);

			} catch (Exception e) {
				Utilities.handleException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void Result) {
			super.onPostExecute(Result);
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// There are three outcomes. A non-empty reply without "ENDUP" goes to responseHandler,
			// any reply containing "ENDUP" ends the session through logout, and a null or empty
			// reply does nothing.
			if (responseCreatePin != null && responseCreatePin.length() > 0
					&& !(responseCreatePin.contains("ENDUP"))) {
				responseHandler(responseCreatePin);
			} else if (responseCreatePin != null && responseCreatePin.contains("ENDUP")) {
				logout();
			}
		}
	}
}
