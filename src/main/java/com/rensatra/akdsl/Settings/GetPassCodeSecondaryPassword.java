/*
 * Collects a password, e-mail address and mobile number from the user and asks the server to
 * generate a secondary-password pass code for the logged-in user. onGetPassCodeClick validates the
 * three fields in a fixed order and, once all pass, starts ProcessRequest. ProcessRequest posts
 * the values in the background and stores the reply in responseCreatePin, which onPostExecute
 * hands to responseHandler or, on a session-end marker, to logout. The typeValue field is shared
 * between the first request and a confirmed resubmit, and the session-wide Logs values supply the
 * user name and session id.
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
import android.view.View.OnClickListener;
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
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetPassCodeSecondaryPassword extends Activity{

	private Button btnGetPassCode;
	private NxGEditText getPassUsername, getPassPassword, getPassEmail, getPassMobileNumber; 
	private TextView getPassDisplay;
	/**
	 * typeValue starts as "GenerateSecondaryPasscode" and becomes "SecondaryMust" only when the
	 * user answers Yes in the resubmit dialog; responseCreatePin holds the latest server reply and
	 * is read by ProcessRequest.onPostExecute.
	 */
	private String responseCreatePin, password, email, mobileNumber, typeValue = "GenerateSecondaryPasscode";
	private ProgressDialog pDialog;
	private ImageButton getPassCodeBack;
	private Button btnAlreadyHave;
	private Utilities utilities = new Utilities();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_pass_code_secondary_password);
		
		btnGetPassCode = (Button) findViewById(R.id.btnSubmit);
		btnAlreadyHave = (Button) findViewById(R.id.btnAlreadyHave);
		getPassCodeBack = (ImageButton) findViewById(R.id.getPassCodeBack);
		getPassUsername = (NxGEditText) findViewById(R.id.getPassUsername);
		getPassPassword = (NxGEditText) findViewById(R.id.getPassPassword);
		getPassEmail = (NxGEditText) findViewById(R.id.getPassEmail);
		getPassMobileNumber = (NxGEditText) findViewById(R.id.getPassMobileNumber);
		getPassDisplay = (TextView) findViewById(R.id.getPassDisplay);

		TextView version = (TextView) findViewById(R.id.Version);
		version.setText("1.0");

		// The field is filled from the session user name, but the request itself sends
		// Logs.Username rather than this field's text.
		getPassUsername.setText(Logs.Username);
		getPassCodeBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// The launching intent must carry an "id" extra. "OrderWindow" (any case) returns
				// to OrderActivity with the Scrip and Market extras passed through unchanged; any
				// other value goes back to CreateSecondaryPassword.
				if(intent.getStringExtra("id").equalsIgnoreCase("OrderWindow")){
					Intent orderIntent = new Intent(GetPassCodeSecondaryPassword.this, OrderActivity.class);
					orderIntent.putExtra("Scrip", intent.getStringExtra("Scrip"));
					orderIntent.putExtra("Market", intent.getStringExtra("Market"));
					startActivity(orderIntent);
					finish();
				}
				else{
					Intent backIntent = new Intent(GetPassCodeSecondaryPassword.this, CreateSecondaryPassword.class);
					startActivity(backIntent);
					finish();
				}
			}
		});
		
		btnAlreadyHave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// Same routing rule as the back button. The next screen receives "id" =
				// "OrderWindow" plus Scrip and Market when this screen was opened from the order
				// window, otherwise "id" = "GetPassCode" with no instrument extras.
				if(intent.getStringExtra("id").equalsIgnoreCase("OrderWindow")){
					Intent orderIntent = new Intent(GetPassCodeSecondaryPassword.this, AlreadyHavePassCodeSecondaryPassword.class);
					orderIntent.putExtra("id", "OrderWindow");
					orderIntent.putExtra("Scrip", intent.getStringExtra("Scrip"));
					orderIntent.putExtra("Market", intent.getStringExtra("Market"));
					startActivity(orderIntent);
					finish();
				}
				else{
					Intent alreadyHaveIntent = new Intent(GetPassCodeSecondaryPassword.this, AlreadyHavePassCodeSecondaryPassword.class);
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
		// Refreshed on each resume so the shared Logs.globalContext refers to this activity while
		// it is in the foreground.
		Logs.globalContext = this;
	}

	/**
	 * The text is trimmed first, so input made only of spaces counts as empty: "   " gives true
	 * and " a " gives false.
	 */
	public boolean isEditTextEmpty(EditText editTextField){
		boolean flag = false;

		if(editTextField.getText().toString().trim().length()==0){
			flag = true;
		}
		else{
			flag = false;
		}
		return flag;
	}

	public boolean isEmailValid(String email){
		boolean flag = false;

		Pattern pattern;
		Matcher matcher;

		String emailAddressPattern = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		pattern = Pattern.compile(emailAddressPattern, Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(email);
		flag = matcher.matches();

		return flag;
	}

	public void onGetPassCodeClick(View view){
		try {
			password = getPassPassword.getText().toString();
			email = getPassEmail.getText().toString();
			mobileNumber = getPassMobileNumber.getText().toString();
			// Fields are checked in the order password, e-mail, mobile, and only the first failing
			// field is marked. The other two are reset to default, so an error mark left by an
			// earlier attempt is cleared.
			if(isEditTextEmpty(getPassPassword)){
				getPassPassword.setError();
				getPassEmail.setDefault();
				getPassMobileNumber.setDefault();
				getPassDisplay.setText("Please enter valid Password!");
				getPassDisplay.setTextColor(getResources().getColor(R.color.red));
			}
			else if(isEditTextEmpty(getPassEmail) || !isEmailValid(email.trim())){
				getPassEmail.setError();
				getPassPassword.setDefault();
				getPassMobileNumber.setDefault();
				getPassDisplay.setText("Please enter valid Email!");
				getPassDisplay.setTextColor(getResources().getColor(R.color.red));
			}
			else if(isEditTextEmpty(getPassMobileNumber) || mobileNumber.length() < 8){
				getPassMobileNumber.setError();
				getPassPassword.setDefault();
				getPassEmail.setDefault();
				getPassDisplay.setText("Please enter valid Mobile Number!");
				getPassDisplay.setTextColor(getResources().getColor(R.color.red));
			}
			else{
				getPassPassword.setDefault();
				getPassEmail.setDefault();
				getPassMobileNumber.setDefault();
				getPassDisplay.setText("");
				// Reset here because an earlier Yes in the resubmit dialog may have left typeValue
				// at "SecondaryMust".
				typeValue = "GenerateSecondaryPasscode";
				new ProcessRequest().execute();
			}
		} catch (Exception ex) {
			utilities.handleException(ex);
		}
	}

	/**
	 * Background task that sends the pass-code request. The reply goes into the shared
	 * responseCreatePin field rather than through the AsyncTask result type.
	 */
	public class ProcessRequest extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(pDialog!=null){
				pDialog=null;
			}
			// Cleared so that a failed request cannot leave an earlier run's reply for
			// onPostExecute to act on.
			responseCreatePin = null;
			pDialog = new ProgressDialog(GetPassCodeSecondaryPassword.this);
			// Not cancelable, so the user cannot interact with the screen until onPostExecute
			// dismisses it.
			pDialog.setCancelable(false);
			pDialog.setMessage("Please wait...");
			pDialog.show();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				Thread.currentThread().setName("Get Secondary Password Pass Code");

				HttpClientClass utility = new HttpClientClass();
				String date = null, userID = null, pwd = null, email_address = null, mobile_number = null, type = null;

				Calendar cal = Calendar.getInstance();
				Date dateTime;
				dateTime = cal.getTime();
				// The timestamp is the text form of the current device time, URL-encoded like
				// every other parameter of this request.
				date = dateTime.toString();
				date = URLEncoder.encode(date, "UTF-8");

				userID = URLEncoder.encode(Logs.Username, "UTF-8");
				pwd = URLEncoder.encode(password, "UTF-8");
				email_address = URLEncoder.encode(email, "UTF-8");
				mobile_number = URLEncoder.encode(mobileNumber, "UTF-8");
				type = URLEncoder.encode(typeValue, "UTF-8");
				
				String feedSessionID = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
				String fromActivity = URLEncoder.encode("GetPassCodeSecondaryPassword", "UTF-8");

				// All values go in the query string of the POST. The user id comes from
				// Logs.Username, and the session id from Logs.FeedSessionID.
				responseCreatePin = utility.executeHttpPost(AppConfig.serverURL + "SecondaryPassword?FromActivity="+fromActivity+"&userID=" + userID + "&password=" + pwd + 
						"&mobileNo=" + mobile_number + "&email=" + email_address + "&type=" + type + "&SESSION_ID="+feedSessionID+"&date=" + date);

				Utilities.println(responseCreatePin);
			}	  
			catch (Exception e) {
				// Any failure is only reported here. responseCreatePin then stays null and
				// onPostExecute shows nothing.
				Utilities.handleException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			if(pDialog.isShowing()){
				pDialog.dismiss();
			}
			// A null or empty reply does nothing. A reply containing "ENDUP" anywhere ends the
			// session; every other reply is interpreted by responseHandler.
			if(responseCreatePin != null && responseCreatePin.length()>0){
				if(!responseCreatePin.contains("ENDUP")){
					responseHandler(responseCreatePin);
				} else {
					logout();
				}
			}
		}
	}

	/**
	 * Builds two dialogs: one with only Ok, and one with Yes/No for a pending earlier request. It
	 * then shows at most one of them, based on phrases found in the reply. A reply that contains
	 * none of the known phrases shows no dialog.
	 */
	public void responseHandler(String response){
		//Single Submit
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setMessage("")
		.setTitle("Message")
		.setIcon(R.drawable.message);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog dialog = builder.create();
		//End Single Submit

		//Multiple Submit
		AlertDialog.Builder multipleRequestbuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		multipleRequestbuilder.setMessage("")
		.setTitle("Message")
		.setIcon(R.drawable.message);
		multipleRequestbuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming resubmits the same entered values with type "SecondaryMust", and the
				// reply goes through this handler again.
				typeValue = "SecondaryMust";
				new ProcessRequest().execute();
				dialog.dismiss();
			}
		});
		multipleRequestbuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog multipleSubmitDialog = multipleRequestbuilder.create();
		//End Multiple Submit
		
		if(response.contains("Last Request Not Expire")){
			multipleSubmitDialog.setMessage("Your Pass Code generation request is in process, do you want to submit another request?");
			multipleSubmitDialog.show();
		}
		else if(response.contains("ALL Correct")){
			dialog.setMessage("You will shortly receive a Pass Code!");
			dialog.show();
		}
		else if(response.contains("Mobile is wrong")){
			dialog.setMessage("Please enter correct Mobile Number!");
			dialog.show();
		}
		else if(response.contains("Email is wrong")){
			dialog.setMessage("Please enter correct E-mail Address!");
			dialog.show();
		}
		else if(response.contains("Password is wrong")){
			dialog.setMessage("Please enter correct Password!");
			dialog.show();
		}
		else if(response.contains("Demo User")){
			dialog.setMessage("Sorry, Demo User cannot receive Pass Code!");
			dialog.show();
		}
		else if(response.contains("Account Not Allocated")){
			dialog.setMessage("Sorry, no Account Allocated!");
			dialog.show();
		}
		else if(response.contains("Error")){
			dialog.setMessage("Error in Generating Pass Code, Please contact Administrator for further help!");
			dialog.show();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is passed to onBackPressed, which is empty, so the hardware back key leaves
		// this screen in place. Navigation away happens only through the on-screen buttons.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))  {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed(){

	}
	/**
	 * The server logout is started asynchronously and is not awaited. The toast and the switch to
	 * LoginActivity are posted to the UI thread, and this activity is finished.
	 */
	private void logout(){
		logoutFromServer();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast_warning,(ViewGroup) findViewById(R.id.toast_layout_root));

				TextView textView = (TextView) layout.findViewById(R.id.toastText);
				textView.setText("Your Session has been expired!");

				Toast toast = new Toast(GetPassCodeSecondaryPassword.this);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
				toast.show();

				Intent loginIntent = new Intent(GetPassCodeSecondaryPassword.this, LoginActivity.class);
				startActivity(loginIntent);
				finish();
			}
		});
	}

	private void logoutFromServer(){
		Utilities.println("Logout -> logoutFromServer");
		HttpCall _call = new HttpCall(this, new LogoutCallResultProcess());
		try{
			Calendar cal = Calendar.getInstance();
			Date dateTime = cal.getTime();
			String date = dateTime.toString();
			date = URLEncoder.encode(date, "UTF-8");

			// Only the date is URL-encoded in this address; the user id and session id are
			// appended as they are.
			String address = AppConfig.serverURL + "LogOut?date=" + date + "&userid=" + Logs.Username + "&SESSION_ID="+Logs.FeedSessionID;
			// Run on the shared thread pool, so it does not wait behind other tasks on the default
			// serial executor.
			_call.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, address);
		}
		catch(Exception e){
			Utilities.handleException(e);
		}
	}

	/**
	 * Runs when the logout call completes and saves the user's subscribed scrip list to the local
	 * database under the current user name. It returns null in every case.
	 */
	private class LogoutCallResultProcess implements CallReturn {
		public LogoutCallResultProcess() {
		}

		@Override
		public String onCallCompleted(String result){
			try{
				DatabaseHandler handler = new DatabaseHandler(getApplicationContext());

				// The list is stored in its toString form, and an empty list is stored as "".
				if(Logs.userSubscribeList.size() > 0 ){
					handler.scripHandler(Logs.Username, Logs.userSubscribeList.toString());
				}
				else{
					handler.scripHandler(Logs.Username, "");
				}
			}
			catch(Exception e){
				Utilities.handleException(e);
			}
			return null;
		}
	}

}
