/*
 * Checks a name, an e-mail address with its confirmation and a mobile number, then posts name,
 * e-mail and mobile to the Register endpoint in a background task. The confirmation address is
 * only compared on screen and is never sent. ProcessRequest shows a blocking progress dialog,
 * keeps the raw reply in responseRegister and hands it to responseHandler on the UI thread, which
 * picks the message by matching known phrases. A null reply becomes an empty string and so gets
 * the time-out text.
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
 * Sends a free registration request (name, e-mail, mobile). Opened from the login screen: there is
 * no session, and AppConfig.serverURL comes from the settings reply.
 */
public class RegisterActivity extends Activity {

	private NxGEditText txtName, txtEmail, txtCEmail, txtMobile;
	private TextView comment;
	private String name, email, confirmEmail, mobileNumber, responseRegister;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		// The name field uses the txtUname id in this layout.
		txtName = (NxGEditText) findViewById(R.id.txtUname);
		txtEmail = (NxGEditText) findViewById(R.id.txtEmail);
		txtCEmail = (NxGEditText) findViewById(R.id.txtCEmail);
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

	public boolean isEditTextEmpty(EditText edtTxt) {
		return edtTxt.getText().toString().trim().length() == 0;
	}

	private void onSendClick() {
		name = txtName.getText().toString().trim();
		email = txtEmail.getText().toString().trim();
		confirmEmail = txtCEmail.getText().toString().trim();
		mobileNumber = txtMobile.getText().toString().trim();
		txtName.setDefault();
		txtEmail.setDefault();
		txtCEmail.setDefault();
		txtMobile.setDefault();
		comment.setTextColor(getResources().getColor(R.color.red));

		if (isEditTextEmpty(txtName)) {
			txtName.setError();
			comment.setText("Please enter your Name!");
		} else if (isEditTextEmpty(txtEmail) || !Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE).matcher(email).matches()) {
			txtEmail.setError();
			comment.setText("Please enter valid Email!");
		} else if (!confirmEmail.equalsIgnoreCase(email)) {
			txtCEmail.setError();
			comment.setText("Please enter correct confirm Email!");
		} else if (isEditTextEmpty(txtMobile) || mobileNumber.length() < 8) {
			txtMobile.setError();
			comment.setText("Please enter valid Mobile Number!");
		} else {
			comment.setText("");
			new ProcessRequest().execute();
		}
	}

	public void responseHandler(String str) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegisterActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		alertDialog.setMessage("").setTitle("Message").setIcon(R.drawable.message);
		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = alertDialog.create();

		// Checked in this order, so a reply containing both "Already Registered" and "Error" gets
		// the already-registered message.
		if (str.contains("Request Received")) {
			alert.setMessage("Thank you for registering! We will contact you shortly.");
		} else if (str.contains("Already Registered")) {
			alert.setMessage("This Email is already registered!");
		} else if (str.contains("Error")) {
			alert.setMessage("Please enter correct details!");
		} else {
			alert.setMessage("Request time out. Please check your Internet Connection and Try again later!");
		}
		alert.show();
	}

	private class ProcessRequest extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset so a request that fails leaves null rather than the previous reply.
			responseRegister = null;
			pDialog = new ProgressDialog(RegisterActivity.this);
			pDialog.setCancelable(false);
			pDialog.setMessage("Please wait...");
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				Thread.currentThread().setName("Register");

				String date = URLEncoder.encode(Calendar.getInstance().getTime().toString(), "UTF-8");
				String name_msg = URLEncoder.encode(name, "UTF-8");
				String email_ID = URLEncoder.encode(email, "UTF-8");
				String mobileNo = URLEncoder.encode(mobileNumber, "UTF-8");
				String fromActivity = URLEncoder.encode("Register", "UTF-8");

				// Only name, e-mail and mobile are sent; confirmEmail stays on the device. Any
				// exception leaves responseRegister null.
				responseRegister = HttpClientClass.executeHttpPost(AppConfig.serverURL + "Register?FromActivity=" + fromActivity
						+ "&name=" + name_msg + "&email=" + email_ID + "&mobileNo=" + mobileNo + "&date=" + date);
				Utilities.println(responseRegister);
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
			// Null is mapped to "" so the contains checks in responseHandler cannot throw, and the
			// reply falls through to the time-out text.
			responseHandler(responseRegister == null ? "" : responseRegister);
		}
	}
}
