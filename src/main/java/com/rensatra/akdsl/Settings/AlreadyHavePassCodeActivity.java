/*
 * Collects a passcode, a new PIN and its confirmation, checks them on the UI thread, then sends
 * them to the server's CreatePin endpoint on a background task and shows the outcome in a dialog.
 * The submit handler fills passCode, newPIN and confirmPIN, which ProcessRequest reads later, and
 * the task stores the reply in responseCreatePin for onPostExecute to classify. A reply containing
 * "ENDUP" opens the login screen and fires a server logout call whose callback writes the
 * subscribed scrip list to the local database. It then finishes this screen. The on-screen back
 * arrow returns to GetPassCodeActivity, carrying order details when the screen was opened from the
 * order window.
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

public class AlreadyHavePassCodeActivity extends Activity {

	private Utilities utilities = new Utilities();
	
	ImageButton havePassCodeBack;
	NxGEditText havePassCode,havePassCodeNewPIN,havePassCodeConPIN;
	private Button btnSubmit;
	TextView havePassCodeComment;
	
	/**
	 * Copied from the three inputs on each submit; ProcessRequest reads them on its background
	 * thread, so they must be set before execute() is called.
	 */
	String passCode, newPIN, confirmPIN;
	
	/**
	 * Raw server reply; stays null if the request throws, which sends onPostExecute to the generic
	 * error dialog.
	 */
	String responseCreatePin;
	
	ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_already_have_pass_code);
		
		havePassCodeBack = (ImageButton) findViewById(R.id.havePassCodeBack);
		havePassCode = (NxGEditText)findViewById(R.id.havePassCode); 
		havePassCodeNewPIN = (NxGEditText)findViewById(R.id.havePassCodeNewPIN);
		havePassCodeConPIN = (NxGEditText)findViewById(R.id.havePassCodeConPIN);
		havePassCodeComment = (TextView) findViewById(R.id.havePassCodeComment);
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		
		TextView Version= (TextView) findViewById(R.id.Version);
		Version.setText("1.0");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Logs.globalContext is set on every resume so shared helpers use whichever screen is in
		// front.
		Logs.globalContext = AlreadyHavePassCodeActivity.this;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Listeners are attached in onStart, so they are set again each time the screen becomes
		// visible; each call replaces the previous listener.
		havePassCodeBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					Intent intent = getIntent();
					
					// The launching intent must carry an "id" extra; without it getStringExtra
					// returns null, the exception is caught below, and the screen stays open.
					if(intent.getStringExtra("id").equalsIgnoreCase("OrderWindow"))
					{
						Intent i = new Intent(AlreadyHavePassCodeActivity.this,GetPassCodeActivity.class);
						// Scrip and Market are forwarded so the passcode screen can return to the
						// same order.
						i.putExtra("id", "OrderWindow");
						i.putExtra("Scrip", intent.getStringExtra("Scrip"));
						i.putExtra("Market", intent.getStringExtra("Market"));
						startActivity(i);
						finish();
					}
					else
					{
						Intent i = new Intent(AlreadyHavePassCodeActivity.this,GetPassCodeActivity.class);
						i.putExtra("id", "AlreadyHavePass");
						startActivity(i);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				try {
					passCode = havePassCode.getText().toString();
					newPIN = havePassCodeNewPIN.getText().toString();
					confirmPIN = havePassCodeConPIN.getText().toString();

					// Checks run in order and stop at the first failure; the failing field gets
					// setError and the other two are reset, so at most one field shows an error.
					if(isEditTextEmpty(havePassCode)) {
						havePassCode.setError();
						havePassCodeNewPIN.setDefault();
						havePassCodeConPIN.setDefault();
						havePassCodeComment.setText("Please enter passcode!");
						havePassCodeComment.setTextColor(getResources().getColor(R.color.red));
					}
					// PINs must be exactly 4 characters long
					else if(isEditTextEmpty(havePassCodeNewPIN) || newPIN.length() > 4 || newPIN.length() < 4) {
						havePassCodeNewPIN.setError();
						havePassCode.setDefault();
						havePassCodeConPIN.setDefault();
						havePassCodeComment.setText("Please enter new PIN!");
						havePassCodeComment.setTextColor(getResources().getColor(R.color.red));
					}else if(isEditTextEmpty(havePassCodeConPIN)  || confirmPIN.length() <4 || confirmPIN.length() >4) {
						havePassCodeConPIN.setError();
						havePassCode.setDefault();
						havePassCodeNewPIN.setDefault();
						havePassCodeComment.setText("Please enter confirm PIN!");
						havePassCodeComment.setTextColor(getResources().getColor(R.color.red));
					}else {
						havePassCode.setDefault();
						havePassCodeNewPIN.setDefault();
						havePassCodeConPIN.setDefault();
						havePassCodeComment.setText("");
						 
						new ProcessRequest().execute();
					}
				} catch (Exception e) {
					Utilities.handleException(e);
				}
			}
		});
		
	}
	
	/**
	 * Trims before measuring, so "   " counts as empty and " 1 " does not.
	 */
	public boolean isEditTextEmpty(EditText editText){
		boolean result=true;
		String text=editText.getText().toString();
		if(text.trim().length()==0){
			result=true;
		}else{
			result=false;
		}
		return result;
	}
	
	public class ProcessRequest extends AsyncTask<Void, Void, Void> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pDialog != null) { 
				pDialog = null;
			}
			// Cleared so a reply from an earlier submit cannot be shown for this one.
			responseCreatePin = null;

			pDialog = new ProgressDialog(AlreadyHavePassCodeActivity.this);
			// A non-cancelable dialog blocks input until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.setMessage("Please wait...");
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				  Thread.currentThread().setName("Already have pass code");
				  HttpClientClass client = new HttpClientClass();
				  // Every value goes into the query string, so each is URL-encoded; the date is
				  // the device clock's Date.toString() text.
				  String _date = URLEncoder.encode(Calendar.getInstance()
							.getTime().toString(), "UTF-8");
				  String _loginID = URLEncoder.encode(Logs.Username, "UTF-8");
				  String _PassCode = URLEncoder.encode(passCode, "UTF-8");
				  String _newPIN =  URLEncoder.encode(newPIN, "UTF-8");
				  String _confPIN = URLEncoder.encode(confirmPIN, "UTF-8");
				  String sessionId = URLEncoder.encode(Logs.FeedSessionID,"UTF-8");
				  
				  String _from = URLEncoder.encode("AlreadyHavePassCode","UTF-8");
				  
				  // All parameters travel in the URL of the POST; the response body is kept as-is
				  // for onPostExecute.
				  responseCreatePin = HttpClientClass.executeHttpPost(AppConfig.serverURL+ "CreatePin?FromActivity="+_from+"&userName=" + _loginID + "&date=" + _date + "&passcode=" + _PassCode + "&newpin=" + _newPIN + "&confirmpin=" + _confPIN + "&SESSION_ID=" +sessionId);

				  Utilities.println(responseCreatePin);
				 
			} catch (Exception e) {
				Utilities.handleException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (pDialog.isShowing()) { 
				pDialog.dismiss(); 
			}
			
			// Three outcomes: a non-empty reply without "ENDUP" goes to responseHandler, any reply
			// containing "ENDUP" logs out, and null or empty shows the generic error through
			// responseHandler("").
			if(responseCreatePin != null && responseCreatePin.length()>0 && !responseCreatePin.contains("ENDUP")){
				responseHandler(responseCreatePin); 
			} else if(responseCreatePin != null && responseCreatePin.contains("ENDUP")){
				logout();
			} else {
				responseHandler("");
			}
		}
	}
	
	/**
	 * Picks a fixed message by substring, tested in order: "Expire", then "Pass Code Not Matched",
	 * then "Changed". Any other text, including "", gives the generic error; the reply itself is
	 * never displayed.
	 */
	public void responseHandler( String msg ){
		AlertDialog.Builder b = new AlertDialog.Builder( AlreadyHavePassCodeActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		b.setMessage("").setTitle("Message").setIcon(R.drawable.message);
		b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int id ){
				dialog.dismiss();
			}
		});
		AlertDialog alert = b.create();
		if( msg.contains("Expire") ){ 
			alert.setMessage("Your Pass Code has expired! Please fetch it again.");
			alert.show();
		}
		else if( msg.contains("Pass Code Not Matched") ){
			alert.setMessage("Please enter correct Pass Code!");
			alert.show();
		}
		else if( msg.contains("Changed") ){
			alert.setMessage("Your PIN has been created!");
			alert.show();
		}else{
			alert.setMessage("Some Error occurred in creating PIN!");
			alert.show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// A first press of the back key goes to onBackPressed, which is empty, so the key does not
    	// close this screen; only havePassCodeBack navigates away.
    	if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){   
    		onBackPressed(); 
    	}
        return super.onKeyDown(keyCode, event);
    }
    
    private void logout(){
		  // The login screen is started before the logout request and the toast.
		  Intent i = new Intent(AlreadyHavePassCodeActivity.this, LoginActivity.class);
		  startActivity(i);
			
		  logoutFromServer();
			
		  // logout runs from onPostExecute on the UI thread, so this runnable executes at once;
		  // finish() closes the screen after the toast is queued.
		  runOnUiThread(new Runnable() {
				
			@Override
			public void run() {
				LayoutInflater inflater = getLayoutInflater();
				// Uses a custom warning layout so the toast shows the session message in the app's
				// own style.
				View layout = inflater.inflate(R.layout.toast_warning,(ViewGroup) findViewById(R.id.toast_layout_root));
			    TextView text = (TextView) layout.findViewById(R.id.toastText);
			    text.setText("Your Session has been expired!");
			    Toast toast = new Toast(AlreadyHavePassCodeActivity.this);
			    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			    toast.setDuration( Toast.LENGTH_SHORT);
			    toast.setView(layout);
				toast.show();
				
				finish();
			}
		});
			
	}
    
    private void logoutFromServer(){
		 Utilities.println("Logout -> logoutFromServer");
		 HttpCall httpCall = new HttpCall(AlreadyHavePassCodeActivity.this,new LogoutCallResultProcess());
		 try {
			String _date = URLEncoder.encode(Calendar.getInstance().getTime().toString(),"UTF-8"); 
			// Only the date is URL-encoded here; the username and session ID are appended as
			// stored.
			String _URL = AppConfig.serverURL + 
				   							   "LogOut" +
				   							   "?date=" + _date +
				   							   "&userid=" + Logs.Username +
				   							   "&SESSION_ID=" + Logs.FeedSessionID;
		
			// The thread pool executor lets this call run alongside other AsyncTasks instead of
			// waiting behind them on the default serial executor.
			httpCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,_URL);
	
		 } catch (Exception e) {
			 Utilities.handleException(e);
		 }
			
	}
    
    // Saves the user's subscribed scrips once the logout call returns
    private class LogoutCallResultProcess implements CallReturn{
		
		@Override
		public String onCallCompleted(String data) {
			try {

				DatabaseHandler db = new DatabaseHandler(getApplicationContext());


				// The list is stored as its toString() text; an empty list stores "" instead.
				if(Logs.userSubscribeList.size() > 0)
					db.scripHandler(Logs.Username, Logs.userSubscribeList.toString());
				else
					db.scripHandler(Logs.Username, "");

			} catch (Exception e) {
				Utilities.handleException(e);
			}
			return null;
		}
		
	}
    /**
     * Back presses are ignored; leaving the screen goes through havePassCodeBack or a finished
     * logout.
     */
    @Override
    public void onBackPressed() {

    }
}
