/*
 * Takes a user name plus an e-mail address or mobile number, checks them on screen, and posts them
 * to the ForgotPassword endpoint in a background task. onSendClick validates the input and starts
 * ProcessRequest. That task shows a blocking progress dialog, stores the raw reply in
 * responseForgot, and on the UI thread passes it to responseHandler, which picks a message by
 * looking for known phrases. A null reply becomes an empty string, which matches none of the
 * phrases and so shows the time-out message.
 */
package com.rensatra.akdsl.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rensatra.akdsl.Component.HttpClientClass;
import com.rensatra.akdsl.Component.NxGEditText;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.Utilities;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Asks the server for a new password, sent to the e-mail address or mobile number on file. Opened
 * from the login screen: there is no session, and AppConfig.serverURL comes from the settings reply.
 */
public class ForgotPasswordActivity extends Activity {

	/**
	 * Each send calls setDefault on all three before any setError, so only the fields that fail
	 * this attempt get setError.
	 */
	private NxGEditText txtUname, txtEmail, txtMobile;
	private TextView comment;
	/**
	 * Trimmed copies are taken on click and read later by the background task; responseForgot is
	 * reset to null before each request, so an earlier reply is never shown again.
	 */
	private String userName, email, mobileNumber, responseForgot;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);

		txtUname = (NxGEditText) findViewById(R.id.txtUname);
		txtEmail = (NxGEditText) findViewById(R.id.txtEmail);
		txtMobile = (NxGEditText) findViewById(R.id.txtMobile);
		comment = (TextView) findViewById(R.id.comment);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSendClick();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logs.globalContext = this;
	}

	/**
	 * True for text that is empty or only whitespace, e.g. "   " counts as empty.
	 */
	public boolean isEditTextEmpty(EditText edtTxt) {
		return edtTxt.getText().toString().trim().length() == 0;
	}

	private void onSendClick() {
		userName = txtUname.getText().toString().trim();
		email = txtEmail.getText().toString().trim();
		mobileNumber = txtMobile.getText().toString().trim();
		txtUname.setDefault();
		txtEmail.setDefault();
		txtMobile.setDefault();
		// Red is set before the checks so any message below shows in red; the success path clears
		// the text instead.
		comment.setTextColor(getResources().getColor(R.color.red));

		if (isEditTextEmpty(txtUname)) {
			txtUname.setError();
			comment.setText("Please enter valid User Name!");
		} else if (isEditTextEmpty(txtEmail) && isEditTextEmpty(txtMobile)) {
			txtEmail.setError();
			txtMobile.setError();
			comment.setText("Please enter your Email or Mobile Number!");
		} else if (!isEditTextEmpty(txtEmail) && !Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE).matcher(email).matches()) {
			txtEmail.setError();
			comment.setText("Please enter valid Email!");
		} else if (!isEditTextEmpty(txtMobile) && mobileNumber.length() < 8) {
			txtMobile.setError();
			comment.setText("Please enter valid Mobile Number!");
		} else {
			comment.setText("");
			// A new task starts on each valid click; the non-cancelable progress dialog from
			// onPreExecute blocks further clicks until the reply arrives.
			new ProcessRequest().execute();
		}
	}

	public void responseHandler(String str) {
		// The alert is built with an empty message and filled in below once the reply has been
		// matched.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ForgotPasswordActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		alertDialog.setMessage("").setTitle("Message").setIcon(R.drawable.message);
		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = alertDialog.create();

		// The checks run in this order with contains, so a reply holding several phrases gets the
		// message of the first match.
		if (str.contains("ALL Correct Email")) {
			alert.setMessage("You will shortly receive an Email containing your new Password!");
		} else if (str.contains("ALL Correct SMS")) {
			alert.setMessage("You will shortly receive a SMS containing your new Password!");
		} else if (str.contains("ALL Correct Both")) {
			alert.setMessage("You will shortly receive an Email and SMS containing your new Password!");
		} else if (str.contains("User not exist")) {
			alert.setMessage("Please enter correct User Name!");
		} else if (str.contains("Mobile is wrong")) {
			alert.setMessage("Please enter correct Mobile Number!");
		} else if (str.contains("Email is wrong")) {
			alert.setMessage("Please enter correct E-mail Address!");
		} else {
			// Anything unmatched, including the empty string used for a null reply, is shown as a
			// connection time-out.
			alert.setMessage("Request time out. Please check your Internet Connection and Try again later!");
		}
		alert.show();
	}

	private class ProcessRequest extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			responseForgot = null;
			pDialog = new ProgressDialog(ForgotPasswordActivity.this);
			pDialog.setCancelable(false);
			pDialog.setMessage("Please wait...");
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				Thread.currentThread().setName("Forgot Password");

				// The current time is sent as date; every field is URL-encoded before it goes into
				// the query string.
				String date = URLEncoder.encode(Calendar.getInstance().getTime().toString(), "UTF-8");
				String userID = URLEncoder.encode(userName, "UTF-8");
				String email_ID = URLEncoder.encode(email, "UTF-8");
				String mobileNo = URLEncoder.encode(mobileNumber, "UTF-8");
				String fromActivity = URLEncoder.encode("ForgotPassword", "UTF-8");

				// Blocking call made on the background thread; if it or the encoding throws,
				// responseForgot stays null.
				responseForgot = HttpClientClass.executeHttpPost(AppConfig.serverURL + "ForgotPassword?FromActivity=" + fromActivity
						+ "&userID=" + userID + "&email=" + email_ID + "&mobileNo=" + mobileNo + "&date=" + date);
				Utilities.println(responseForgot);
			} catch (Exception e) {
				Utilities.handleException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void Result) {
			super.onPostExecute(Result);
			// Dismissed before the alert is shown, so the two dialogs do not stack.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			responseHandler(responseForgot == null ? "" : responseForgot);
		}
	}
}
