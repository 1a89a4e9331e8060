/*
 * Drives the login screen through a fixed chain of server calls. On creation it fetches settings,
 * which fill the static AppConfig feature flags and AppConfig.serverURL, and it keeps the login
 * button disabled until that reply allows login. A login click sends the credentials, and the JSON
 * reply is copied into static Logs fields; Logs.Identifier then picks the next step in
 * handleLoginResponse. On success the chain runs in this order: accounts, then either the
 * secondary password dialog or the scrip list, then contracts when PMEX is shown, and finally
 * MainTabActivity. Every stage shares one pDialog spinner and one OK message dialog.
 */
package com.rensatra.akdsl.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatra.akdsl.Beans.AccountBean;
import com.rensatra.akdsl.Beans.ContractBean;
import com.rensatra.akdsl.Beans.ScripBean;
import com.rensatra.akdsl.Component.HttpCall;
import com.rensatra.akdsl.Component.MainTabActivity;
import com.rensatra.akdsl.Component.NxGEditText;
import com.rensatra.akdsl.Profile.HomeActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Settings.ChangePIN;
import com.rensatra.akdsl.Settings.ChangePassword;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.CallReturn;
import com.rensatra.akdsl.Util.DatabaseHandler;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.NoticeDialogListener;
import com.rensatra.akdsl.Util.Utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The NoticeDialogListener callbacks at the end of the class receive the result of the secondary
 * password dialog: a positive click continues to the scrip load and a negative click disables the
 * login button.
 */
public class LoginActivity extends Activity implements NoticeDialogListener{
	
	/**
	 * When true, StrictMode policies are set before super.onCreate. On SDK levels above
	 * GINGERBREAD, the thread policy set here is then replaced by the permit-all policy further
	 * down.
	 */
	boolean DEVELOPER_MODE = false;
	/**
	 * The single progress spinner used by every stage. It is either replaced with a new instance
	 * or reused with a new message, and it is null right after dismissProgressDialog runs.
	 */
	private ProgressDialog pDialog;
    
	private Button btnLogin, btnRegister, btnForgotPassword;

	private NxGEditText txtUserName, txtPassword;
	private ImageView houseLogo;
	private TableRow rowForgot;
	/**
	 * dialog is a plain OK message box whose text is set just before each show. The other three
	 * add an action to their OK button: open the store page, open ChangePassword, or open
	 * ChangePIN.
	 */
	private AlertDialog dialog, dialog_updateApp, dialog_changePWD,
	dialog_changePIN;

	/**
	 * Filled from the login JSON "serverVersion" key; the code shown here only writes it and never
	 * reads it.
	 */
	private String serverVersion;
	
	private Button digitalAccountOpening;
	/**
	 * Used to build the store URLs in the update dialog.
	 */
	private String appPackageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (DEVELOPER_MODE) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		    .detectDiskReads()
		    .detectDiskWrites()
		    .detectNetwork()
		    .penaltyLog()
		    .build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
			    .detectLeakedSqlLiteObjects()
			    .detectLeakedClosableObjects()
			    .penaltyLog()
			    .penaltyDeath()
			    .build());
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// Allows network calls on the main thread
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		// baseURL is needed only for the settings request. The servlet URL used for login and the
		// later loads is AppConfig.serverURL, which comes from the settings response.
		AppConfig.baseURL = "http://ticker.broker.example/pero/";
		AppConfig.houseURL = "http://www.broker.example/";
		
		appPackageName = getPackageName();
		
		// Runs before any request from this screen, so whatever static state it empties is cleared
		// before the settings call begins.
		Logs.setStaticVariablesEmpty();

		
		houseLogo 		  = (ImageView) findViewById(R.id.imageLogin);
		btnLogin 		  = (Button) findViewById(R.id.btnLogin);
		txtUserName 	  = (NxGEditText) findViewById(R.id.txtUserName);
		txtPassword 	  = (NxGEditText) findViewById(R.id.txtPassword);
		btnRegister 	  = (Button) findViewById(R.id.btnRegister);
		btnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);
		rowForgot  		  = (TableRow) findViewById(R.id.rowForgot);
		
		// The label shows a fixed string. It is separate from the AppVersion value sent with the
		// settings request and the ClientVersion sent with login.
		String versionName = "1.0";
		((TextView) findViewById(R.id.Version)).setText(versionName);

		// Both fields start empty on every creation of the activity.
		txtUserName.setText("");
		txtPassword.setText("");

		houseLogo.setImageResource(R.drawable.house_logo);

		digitalAccountOpening = (Button) findViewById(R.id.digitalAccOpening);
		  // The button is only hidden, and its listener is still attached below.
		  if (!AppConfig.isAllowDigitalAccountOpening)
		   {
			  digitalAccountOpening.setVisibility(View.GONE);
		  }
		  digitalAccountOpening.setOnClickListener(new View.OnClickListener() 
		  {
		            @Override
		            public void onClick(View v) 
		            {
		            	Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://accounts.broker.example"));
	            	    LoginActivity.this.startActivity(Intent.createChooser(intent, ""));
			           }
		  });
		  
		// When the register button is hidden, the forgot-password row gets a 20 pixel right
		// margin. Any exception thrown here is printed and layout continues.
		if (!AppConfig.isShowRegisterButton) {
			btnRegister.setVisibility(View.GONE);
			try {
				TableRow.LayoutParams params = new TableRow.LayoutParams();
		        params.setMargins(
			            0,
			            0,
			            20,
			            0
			    );
		        rowForgot.setLayoutParams(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Built once with an empty message; each caller sets the message text and then shows it.
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setMessage("").setTitle("Message").setIcon(R.drawable.message);
        
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});
		dialog = builder.create();
		// Not cancelable, so only the Ok button closes it. dialog_updateApp is set up the same way
		// below.
		dialog.setCancelable(false);
	
		AlertDialog.Builder update_app_builder = new AlertDialog.Builder(LoginActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		update_app_builder.setMessage("").setTitle("Message").setIcon(R.drawable.message);
        
		// Ok tries the https store page first. If no activity can handle that intent, it falls
		// back to the market: scheme for the same package.
		update_app_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				} 
				catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				}				
			}
		});
		dialog_updateApp = update_app_builder.create();
		dialog_updateApp.setCancelable(false);
	
		AlertDialog.Builder change_pwd_builder = new AlertDialog.Builder(LoginActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		change_pwd_builder.setMessage("").setTitle("Message").setIcon(R.drawable.message);
        
		// Ok opens ChangePassword with Tag 2 and finishes this activity. Login cases 3, 4, 10, 11
		// and 12 all end here, including the two whose message mentions the PIN.
		change_pwd_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
				Intent i = new Intent(LoginActivity.this, ChangePassword.class);
				i.putExtra("Tag", 2);
				startActivity(i);
				finish();
			}
		});
		dialog_changePWD = change_pwd_builder.create();

		AlertDialog.Builder change_pin_builder = new AlertDialog.Builder(LoginActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		change_pin_builder.setMessage("").setTitle("Message").setIcon(R.drawable.message);
        
		// Ok opens ChangePIN with Tag 2 and finishes this activity; this path is reached only from
		// login case 9.
		change_pin_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
				Intent i = new Intent(LoginActivity.this, ChangePIN.class);
				i.putExtra("Tag", 2);
				startActivity(i);
				finish();
			}
		});
		dialog_changePIN = change_pin_builder.create();

		AlertDialog.Builder home_builder = new AlertDialog.Builder(LoginActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		home_builder.setMessage("").setTitle("Message").setIcon(R.drawable.message);
        
		home_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
				Intent i = new Intent(LoginActivity.this, HomeActivity.class);
				startActivity(i);
				finish();
			}
		});
		
		// Login stays disabled until getSettingsFromServerValidation receives a settings reply
		// that is neither an update request nor ServerOutDated.
		disable_login_button();
		
		// Starts the chain. The reply is handled by getSettingsFromServerResultProcess.
		getSettingsFromServer();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Points Logs.globalContext at this activity on every resume, including the first one
		// after onCreate.
		Logs.globalContext = this;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{         
		// Only the first back press of a held key is handled; that press finishes the activity,
		// and the event still goes on to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			onBackPressed();
			}
		return super.onKeyDown(keyCode, event); 
	}
	
	@Override
	public void onBackPressed() {
		// Finishes directly without calling super.
		finish();
	}
	
	/**
	 * Greys the button out as well as disabling it. The settings success branch applies the
	 * white-on-button_bg style again.
	 */
	private void disable_login_button(){
		btnLogin.setEnabled(false);
		btnLogin.setTextColor(getResources().getColor(R.color.black));
		btnLogin.setBackgroundResource(R.drawable.button_grey_bg);
	}
	
	public void onHouseLogoClick(View v) {
		// Opens AppConfig.houseURL through a chooser with an empty title.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(AppConfig.houseURL));
	    this.startActivity(Intent.createChooser(intent, ""));
	}

	public void onCatalystLogoClick(View v) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/"));
	    this.startActivity(Intent.createChooser(intent, ""));
	}

    public void onForgotPassword(View v) {
    	startActivity(new Intent(this, ForgotPasswordActivity.class));
    }
    
    public void onRegisterForFreeClick(View v) {
    	startActivity(new Intent(this, RegisterActivity.class));
    }
    
	/**
	 * Clears any existing spinner and shows "Connecting to Server..." for the settings call.
	 * Encoding failures go to Utilities.handleException.
	 */
	private void getSettingsFromServer() {
		try {
			dismissProgressDialog();
			pDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            pDialog.setCancelable(false);
			pDialog.setMessage("Connecting to Server...");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
                  
            // The AppVersion parameter is a fixed value and is not read from the package.
            String version = URLEncoder.encode(String.valueOf(9), "UTF-8");
            String osType_msg = URLEncoder.encode("android", "UTF-8");
            
            // With the current settings this gives baseURL +
            // "CheckSettingsServlet?AppVersion=9&OSType=android".
            String settings_url = AppConfig.baseURL + "CheckSettingsServlet?AppVersion="+version+"&OSType="+osType_msg; 
            // Runs on HttpCall's default executor, unlike the later calls, which use
            // THREAD_POOL_EXECUTOR.
            new HttpCall(getApplicationContext(), new getSettingsFromServerResultProcess()).execute(settings_url);
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}

	/**
	 * Checks the trimmed username and password, shows a spinner, and sends the login request.
	 * Logs.Password keeps the trimmed value, but the URL encodes the raw field text, so
	 * surrounding spaces are still sent.
	 */
	public void onLoginClick(View v) 
    {
    	String userName = txtUserName.getText().toString().trim();
    	Logs.Password   = txtPassword.getText().toString().trim();
    	
        // Clears any earlier error highlight before validating again.
        txtUserName.setDefault();
        txtPassword.setDefault();
        	
    	// A blank or all-space username fails first; the password is checked only when the
    	// username is present. Each failure highlights its field, moves focus to it, and shows a
    	// toast.
    	if (userName.length() <= 0) {
    		txtUserName.setError();
            txtUserName.requestFocus();
            Toast.makeText(getApplicationContext(), "Please enter valid user name!", Toast.LENGTH_SHORT).show();
    	}
    	else if (Logs.Password.length() <= 0) {
    		txtPassword.setError();
            txtPassword.requestFocus();
            Toast.makeText(getApplicationContext(), "Please enter valid password!", Toast.LENGTH_SHORT).show();
    	}
     	else{ 
    			try {
    				// Dismisses and drops any old spinner so that only one is ever showing.
    				if (pDialog != null) {
    					pDialog.dismiss();
    					pDialog = null;
    				}

    				pDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        			pDialog.setCancelable(false);
                	pDialog.setMessage("Please wait...");
                	pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                	pDialog.show();
                    
                	String userName_msg = URLEncoder.encode(txtUserName.getText().toString(), "UTF-8");
                    String password_msg = URLEncoder.encode(txtPassword.getText().toString(), "UTF-8");
                    String FromActivity_msg = URLEncoder.encode("LoginActivityLoginCall", "UTF-8");

                    // Uses AppConfig.serverURL, which the settings reply sets before login is
                    // enabled. Example query:
                    // AndroidLoginServlet?FromActivity=LoginActivityLoginCall&userid=u&password=p&versionNo=…&OSType=android&ClientVersion=1.0&isReLogin=false.
                    String login_url = AppConfig.serverURL + "AndroidLoginServlet?FromActivity="+FromActivity_msg+"&userid="+userName_msg+"&password="+password_msg+ "&versionNo="+Logs.VersionNo+ "&deviceuseragent="+Logs.DeviceUserAgent+ "&OSType=android"+ "&ClientVersion="+ "1.0" + "&isReLogin=false" ; 
                    
                    // The password is masked before the URL is logged
                    Utilities.println(login_url.replace("&password=" + password_msg, "&password=****"));
                    // The reply goes to LoginResultProcess, which filters HttpCall's error strings
                    // before any JSON parsing.
                    new HttpCall(getApplicationContext(), new LoginResultProcess()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, login_url);                                                     
                   
    			} 
    			catch (UnsupportedEncodingException e) {
    				Utilities.handleException(e);
    			}
    	}
    }
	
	/**
	 * Runs on the UI thread after LoginValidation has set Logs.Identifier. Case 0 starts the
	 * account load, 3, 4, 10, 11 and 12 open the change-password dialog, 9 opens the change-PIN
	 * dialog, 99 shows the server's customMessage, and the rest show fixed messages. A value with
	 * no case leaves every dialog as it is.
	 */
	public void handleLoginResponse() 
	{
		
	    switch (Logs.Identifier) 
		{
			// Every branch dismisses the spinner before showing its message, because the message
			// dialog would otherwise appear behind a spinner that cannot be cancelled.
			case -1:
				if (pDialog.isShowing())
					pDialog.dismiss();
				dialog.setMessage("Unable to authenticate. Please try again later!");
				dialog.show();
				break;
			case 0:
				// Cases 0, 3, 4, 9, 10, 11 and 12 record the login time; the cases that only show
				// an error do not.
				Utilities.setLoginDateTime();
				try {
					// The same spinner object is reused: it is dismissed, given a new message, and
					// shown again, so pDialog stays non-null for the account stage.
					if (pDialog.isShowing())
						pDialog.dismiss();
					pDialog.setMessage("Loading accounts...");
		        	pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        	pDialog.show();
                      
					// Logs.Username and Logs.FeedSessionID come from the login JSON, not from the
					// text fields.
					String username = URLEncoder.encode(Logs.Username,"UTF-8");
					
					System.out.println("Debug : " + username); 
					
					String FeedSessionID_msg = URLEncoder.encode(Logs.FeedSessionID,"UTF-8");
                    String FromActivity_msg = URLEncoder.encode("LoginActivityAccountCall", "UTF-8");

					// Example:
					// GetAccount?FromActivity=LoginActivityAccountCall&userid=u&SESSION_ID=s&account=android.
					// The reply goes to AccountLoadResultProcess.
					String account_url = AppConfig.serverURL + "GetAccount?FromActivity="+FromActivity_msg+"&userid="+username+"&SESSION_ID="+ FeedSessionID_msg +"&account=android"; 
					new HttpCall(getApplicationContext(), new AccountLoadResultProcess()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, account_url);							
					
				} catch (Exception e) {
					// Any failure while building or starting the request replaces the spinner with
					// an error message, and the chain stops here.
					Utilities.handleException(e);
					if (pDialog.isShowing())
						pDialog.dismiss();
					if (dialog.isShowing())
						dialog.dismiss();
					dialog.setMessage("Error in loading accounts!");
					dialog.show();
				}
				break;
			case 1:
				if (pDialog.isShowing())
					pDialog.dismiss();
				dialog.setMessage("Your account has been locked. Please contact administrator!");
				dialog.show();
				break;
			case 2:
				if (pDialog.isShowing())
					pDialog.dismiss();
				dialog.setMessage("Your account has been inactive. Please contact administrator!");
				dialog.show();
				break;
			case 3:
				Utilities.setLoginDateTime();
				if (pDialog.isShowing())
					pDialog.dismiss();
				dialog_changePWD.setMessage("Your password has been expired. Please change your password!");
				dialog_changePWD.show();				
				break;
			case 4:
				Utilities.setLoginDateTime();
				if (pDialog.isShowing())
					pDialog.dismiss();
				dialog_changePWD.setMessage("Please change your password!");
				dialog_changePWD.show();
				break;
			case 5:
				if (pDialog.isShowing())
					pDialog.dismiss();
				dialog.setMessage("Your account has been suspended. Please contact administrator!");
				dialog.show();
				break;
			case 6:
				if (pDialog.isShowing())
					pDialog.dismiss();
				dialog.setMessage("Invalid login credentials!");
				dialog.show();
				break;
			case 7:
				if (pDialog.isShowing())
					pDialog.dismiss();
				dialog.setMessage("Server is offline. Please try again later!");
				dialog.show();
				break;
			case 8:
				if (pDialog.isShowing())
					pDialog.dismiss();
				// Case 8 covers both a session that has not expired yet and an existing login; the
				// user is asked to retry after a few seconds.
				dialog.setMessage("Either your previous session is not expired yet (re-try after few seconds) or you are already logged in!");
				dialog.show();
				break;
			case 9:
				Utilities.setLoginDateTime();
				if (pDialog.isShowing())
					pDialog.dismiss();
				dialog_changePIN.setMessage("Please change your PIN!");
				dialog_changePIN.show();				
				break;
			case 10:
				Utilities.setLoginDateTime();
				if (pDialog.isShowing())
					pDialog.dismiss();
				dialog_changePWD.setMessage("Please change your password and PIN!");
				dialog_changePWD.show();				
				break;
			case 11:
				Utilities.setLoginDateTime();
				if (pDialog.isShowing())
					pDialog.dismiss();
				dialog_changePWD.setMessage("Please change your password!");
				dialog_changePWD.show();				
				break;
			case 12:
				Utilities.setLoginDateTime();
				if (pDialog.isShowing())
					pDialog.dismiss();
				dialog_changePWD.setMessage("Please change your password and PIN!");
				dialog_changePWD.show();				
				break;
			case 99:
				if (pDialog.isShowing())
					pDialog.dismiss();
				// The message text comes directly from the login reply's customMessage key.
				dialog.setMessage(Logs.CustomMessage);
				dialog.show();
				break;
		}
	}
        
    /**
     * The last step of every successful chain. The activity finishes so that back does not return
     * to the login screen.
     */
    private void loadMainTabActivity() {
    	startActivity(new Intent(this, MainTabActivity.class));
		finish();
	}
    
    /**
     * Expects pDialog to be non-null. Both callers, the account stage and the positive dialog
     * callback, run after case 0 has set the spinner up.
     */
    private void load_scrip_procedure() {
    	
    	if (pDialog.isShowing())
			pDialog.dismiss();
		pDialog.setMessage("Loading Scrip...");
    	pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	pDialog.show();
		
    	String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    	DatabaseHandler database = new DatabaseHandler(getApplicationContext());
    	// The stored scrip load date is sent to the server, which can reply with an empty body;
    	// LoadAllScrip then reads scrips from the local database instead.
    	String scripLoadDate = database.getTABLE_LOAD_DATE("scrip");
		
		// With no stored date, the load dates are initialised first and read again, so the request
		// always carries the value the handler now holds.
		if (scripLoadDate.isEmpty()) {
			database.setTABLE_LOAD_DATE();
			scripLoadDate = database.getTABLE_LOAD_DATE("scrip");
		}
		
		try {
			// The reply goes to ScripLoadResultProcess. Encoding failures are passed to
			// Utilities.handleException and leave the spinner in its current state.
			String scrip_url = AppConfig.serverURL + "ScripServlet?ScripLoadDateTime=" + URLEncoder.encode(scripLoadDate,"UTF-8") + "&IsReLoad=false";
			
			new HttpCall(getApplicationContext(), new ScripLoadResultProcess()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, scrip_url);
		} catch (Exception e) {
			Utilities.handleException(e);
		}
    }
    
    /**
     * The dialog cannot be cancelled, so the user must click positive or negative. This activity
     * is passed in as the listener that receives the click.
     */
    private void open_secondary_password_dialog() {
    	FragmentManager manager = this.getFragmentManager();
		SecPassOTDialog secPassOTDialog = new SecPassOTDialog(this);
		secPassOTDialog.setCancelable(false);		
		secPassOTDialog.show(manager, "secondary_password_ot");
    }

    /**
     * HttpCall reports failures as the fixed strings NoInterNet, ClientProtocolException,
     * IOException, Exception and ENDUP. Each of these is shown with showDialog; any other string
     * is passed to LoginValidation as JSON.
     */
    private class LoginResultProcess implements CallReturn {
		public String onCallCompleted(String result) {
			if (result.equalsIgnoreCase("NoInterNet")) {
				showDialog(result);
			} else if (result.equalsIgnoreCase("ClientProtocolException")) {
				showDialog(result);
			} else if (result.equalsIgnoreCase("IOException")) {
				showDialog(result);
			} else if (result.equalsIgnoreCase("Exception")) {
				showDialog(result);
			} else if (result.equalsIgnoreCase("ENDUP")) {
				showDialog(result);
			} else {
				new LoginValidation().execute(result);
			}
			return null;
		}
	}
    
	/**
	 * onPreExecute replaces the spinner. doInBackground parses the JSON into the static Logs
	 * fields and then posts handleLoginResponse, or an error message, to the UI thread.
	 */
	private class LoginValidation extends AsyncTask<String, Void, Void> {

		/** Swaps the spinner for the message dialog; doInBackground posts it to the UI thread. */
		private final Runnable showMessage = new Runnable() {
			public void run() {
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				dialog.show();
			}
		};

        /**
         * Replaces any existing spinner with a fresh "Please wait..." spinner.
         */
        protected void onPreExecute() {
        	
        	super.onPreExecute();        	
    		if (pDialog != null) {
				pDialog.dismiss();
				pDialog = null;
			}
			
			pDialog = new ProgressDialog(LoginActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			pDialog.setCancelable(false);
        	pDialog.setMessage("Please wait...");
        	pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	pDialog.show();
        }

        protected Void doInBackground(String... data) {

        	// Names the worker thread so that it can be identified in thread dumps.
        	Thread.currentThread().setName("Login Validation");
        	
        	Utilities.println("Login Validation = " + data[0]);
        	
            try {

            	String result = data[0];

            	// Closes any earlier message so that the branches below start from a hidden
            	// dialog.
            	if (dialog.isShowing())
            		dialog.dismiss();
                
            	if (result.equalsIgnoreCase("NoInterNet")) {
                	dialog.setMessage("Request time out. Please check your internet connection and try again later!");
                	dialog.show();
                } else if (result.equalsIgnoreCase("ClientProtocolException")) {
                	dialog.setMessage("There is an error, Please contact to support.");
                	dialog.show();
                } else if (result.equalsIgnoreCase("IOException")) {
                	dialog.setMessage("There is an error. Please contact to support.");
                	dialog.show();
                } else if (result.equalsIgnoreCase("Exception")) {
                	dialog.setMessage("There is an error! Please contact to support.");
                	dialog.show();
                } else {
                	// Every getString call throws JSONException when its key is missing, and that
                	// exception is caught below as a generic error. A non-numeric identifier
                	// throws NumberFormatException, which the second catch handles.
                	JSONObject json = new JSONObject(result);
                	Utilities.println(json);
                	// An empty JSON object is treated as a server that is offline.
                	if (json.length() != 0) {
                		Logs.Username               = json.getString("userID");
                		Logs.UserCode               = json.getString("userCode");
                		Logs.Identifier             = Integer.parseInt(json.getString("identifier"));
                		// A maxOrder value that does not parse is only reported, and the remaining
                		// keys are still read.
                		try {
                			Logs.MaxOrder           = Long.parseLong(json.getString("maxOrder"));
                		} catch (Exception e) {
                			Utilities.handleException(e);
                		}
                		Logs.FeedSessionID          = json.getString("FeedSessionID");
                		Logs.CheckPriceLimit        = json.getString("checkPriceLimit");
                		Logs.Account            	= json.getString("account");
                		Logs.VersionDetails         = json.getString("versionDetails");
                		Logs.PositionTitles         = json.getString("positionTitles");
                		Logs.CustomErrorMessage     = json.getString("customErrorMessage");
                		serverVersion         		= json.getString("serverVersion");
                		Logs.CustomMessage     		= json.getString("customMessage");
                	}
                	else {
                		dialog.setMessage("Server is offline. Please try again later!");
                    	runOnUiThread(showMessage);
                	}
                }
               
                // The check runs after every branch above, including the error strings and the
                // empty object, using whatever Logs.Identifier holds at that point. Only -10 goes
                // to the time-out message; any other value is passed to handleLoginResponse.
                if (Logs.Identifier != -10) {
					runOnUiThread(new Runnable() {
						public void run() 
						{
							handleLoginResponse();
						}
					});
				}
                else {
    				dialog.setMessage("Request time out. Please check your internet connection and try again later!");
                	runOnUiThread(showMessage);
                }

            } catch (JSONException e) {
            	Utilities.handleException(e);
            	dialog.setMessage("There is an error! Please contact to support.");
            	runOnUiThread(showMessage);
            } catch (Exception e) {
            	Utilities.handleException(e);
            	dialog.setMessage("There is an error! Please contact to support.");
            	runOnUiThread(showMessage);
            }
            return null;
        }

        protected void onPostExecute(Void result) {
        	super.onPostExecute(result);
            }
        }

    /**
     * For the account stage, HttpCall's error strings only close the dialogs through logout(), and
     * ENDUP does nothing. Any other text is parsed by LoadAllAccountRequest.
     */
    private class AccountLoadResultProcess implements CallReturn {
	public String onCallCompleted(String result) {
		if (result.equalsIgnoreCase("NoInterNet"))
			logout();
		else if (result.equalsIgnoreCase("ClientProtocolException"))
			logout();
		else if (result.equalsIgnoreCase("IOException"))
			logout();
		else if (result.equalsIgnoreCase("Exception"))
			logout();
		else if (result.equalsIgnoreCase("ENDUP"))
			;
		else
			new LoadAllAccountRequest().execute(result);
		return null;
	 }
	}
	
    /**
     * Expects a JSON array of arrays in which element 0 is the account number and element 1 is the
     * name. For example, [["101","A"],["102","B"]] gives two AccountBeans. A reply containing
     * ENDUP leaves Logs.accountList untouched.
     */
    private class LoadAllAccountRequest extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			
			Thread.currentThread().setName("Loading All Account");
			
			try {
				String result = params[0];
				if (!result.contains("ENDUP")) {
					JSONArray jsonArray = new JSONArray(result);
					// Cleared only after the outer array has parsed. A bad inner entry stops the
					// loop, so the list keeps only the accounts read before that entry.
					Logs.accountList.clear();
					for (int i=0; i<jsonArray.length(); i++) {
						String accountString = jsonArray.getString(i);
						JSONArray subJsonArray = new JSONArray(accountString);
						AccountBean accountBean = new AccountBean();
					    accountBean.setAccountNo(subJsonArray.getString(0));
					    accountBean.setAccountName(subJsonArray.getString(1));
						Logs.accountList.add(accountBean);
					}
				}
			} catch (JSONException e) {
				Utilities.handleException(e);
			} catch (Exception e) {
				Utilities.handleException(e);
			}
			return null;
		}
		
		/**
		 * Runs whether or not parsing succeeded, and moves the chain on to either the secondary
		 * password dialog or the scrip load.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing())
				pDialog.dismiss();
			if (AppConfig.isSecondaryPasswordOT)
				open_secondary_password_dialog();
			else
				load_scrip_procedure();
		}					
	}
	
    /**
     * Handled the same way as accounts: error strings call logout(), ENDUP is ignored, and
     * anything else goes to LoadAllScrip.
     */
    private class ScripLoadResultProcess implements CallReturn {
		public String onCallCompleted(String result) {
			System.out.println(result + "+++++++++++++++++++++++");
			if (result.equalsIgnoreCase("NoInterNet"))
				logout();
			else if (result.equalsIgnoreCase("ClientProtocolException"))
				logout();
			else if (result.equalsIgnoreCase("IOException"))
				logout();
			else if (result.equalsIgnoreCase("Exception"))
				logout();
			else if (result.equalsIgnoreCase("ENDUP"))
				;
			else
				new LoadAllScrip().execute(result);
			return null;
		 }
	}
	
	/**
	 * Skips all loading when Logs.scripListAll already holds entries. An empty reply loads scrips
	 * from the local database; otherwise the JSON objects with market, symbol, symbolName and
	 * sectorName keys rebuild both the in-memory collections and the scrip table. onPostExecute
	 * always continues with checkPMEX.
	 */
	private class LoadAllScrip extends AsyncTask<String, Void, Void> {
		
		@Override
		protected Void doInBackground(String... params) 
        {	
        	Thread.currentThread().setName("Scrip Loading");
        	
        	try 
        	{
        	  if (Logs.scripListAll.isEmpty())
        	  {
        		String result = params[0];

    		
            	if (result.equalsIgnoreCase("NoInterNet")) 
            	{
                	dialog.setMessage("Request time out. Please check your internet connection and try again later!");
                	dialog.show();
                } 
            	else if (result.equalsIgnoreCase("ClientProtocolException")) 
            	{
                	dialog.setMessage("There is an error, Please contact to support.");
                	dialog.show();
                } 
            	else if (result.equalsIgnoreCase("IOException")) 
            	{
                	dialog.setMessage("There is an error. Please contact to support.");
                	dialog.show();
                } 
            	else if (result.equalsIgnoreCase("Exception")) 
            	{
                	dialog.setMessage("There is an error! Please contact to support.");
                	dialog.show();
                } 
            	else if (result.contains("ENDUP")) 
            	{
                	
                } 
            	else 
            	{
            		// An empty body means the server has nothing newer than the load date that was
            		// sent, so the local copy is used.
            		if (result.equalsIgnoreCase(""))
            		{
            			DatabaseHandler database = new DatabaseHandler(getApplicationContext());
           				database.getScripDataFromLocalDB();
            		}
            		else
            		{
						JSONArray jsonArray = new JSONArray(result);

						DatabaseHandler database = new DatabaseHandler(getApplicationContext());

						// The four collections are cleared and the table truncated before
						// inserting, so the stored data matches this reply exactly.
						// Logs.marketScrip and Logs.sectorScrip are not cleared here.
						Logs.allScrip.clear();
						Logs.allScripAndMarket.clear();
						Logs.scripListAll.clear();
						Logs.allScripBean.clear();
						database.truncateTableScripData();

						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							String market = jsonObject.getString("market");
							String scrip = jsonObject.getString("symbol");
							String scripName = jsonObject.getString("symbolName");
							String sectorName = jsonObject.getString("sectorName");

							// Entries whose market is ODL are not stored as sent. ODL entries are
							// built only from REG rows in the next block.
							if (!market.equalsIgnoreCase("ODL")) {
								ScripBean scripBean = new ScripBean();
								scripBean.setMarket(market);
								scripBean.setScrip(scrip);
								scripBean.setScripName(scripName);
								scripBean.setSectorName(sectorName);

								// The database and the memory structures receive the same rows in
								// the same order.
								database.saveAllScripData(market, scrip, scripName, sectorName);

								Logs.scripListAll.add(scripBean);

								Logs.allScrip.add(scripBean.getScrip());
								Logs.allScripAndMarket.add(scripBean.getScrip()
										+ ":" + scripBean.getMarket());

								// Groups beans by market name and creates each market's list on
								// first use.
								if (Logs.marketScrip
										.containsKey(scripBean.getMarket())) {
									Logs.marketScrip.get(scripBean.getMarket())
											.add(scripBean);
								} else {
									ArrayList<ScripBean> list = new ArrayList<ScripBean>();
									list.add(scripBean);

									Logs.marketScrip.put(scripBean.getMarket(),
											list);
								}

								if (Logs.sectorScrip
										.containsKey(scripBean.getSectorName())) {
									Logs.sectorScrip.get(
											scripBean.getSectorName()).add(
											scripBean);
								} else {
									ArrayList<ScripBean> list = new ArrayList<ScripBean>();
									list.add(scripBean);

									Logs.sectorScrip.put(
											scripBean.getSectorName(), list);
								}

								// Keyed by the bean's own key, so a later bean with the same key
								// replaces the earlier one in this map only.
								Logs.allScripBean.put(scripBean.getKey(),
										scripBean);
							}

							// For example, {"market":"REG","symbol":"X",…} yields two beans, REG:X
							// and ODL:X, in every collection and in the table.
							if (market.equalsIgnoreCase("REG"))
							{
								ScripBean scripBean = new ScripBean();
								// REG scrips are also added under the ODL market
								scripBean.setMarket("ODL");
								scripBean.setScrip(scrip);
								scripBean.setScripName(scripName);
								scripBean.setSectorName(sectorName);

								database.saveAllScripData("ODL", scrip, scripName,
										sectorName);

								Logs.scripListAll.add(scripBean);

								Logs.allScrip.add(scripBean.getScrip());
								Logs.allScripAndMarket.add(scripBean.getScrip()
										+ ":" + scripBean.getMarket());

								if (Logs.marketScrip.containsKey(scripBean
										.getMarket())) {
									Logs.marketScrip.get(scripBean.getMarket())
											.add(scripBean);
								} else {
									ArrayList<ScripBean> list = new ArrayList<ScripBean>();
									list.add(scripBean);

									Logs.marketScrip.put(scripBean.getMarket(),
											list);
								}

								if (Logs.sectorScrip.containsKey(scripBean
										.getSectorName())) {
									Logs.sectorScrip.get(scripBean.getSectorName())
											.add(scripBean);
								} else {
									ArrayList<ScripBean> list = new ArrayList<ScripBean>();
									list.add(scripBean);

									Logs.sectorScrip.put(scripBean.getSectorName(),
											list);
								}

								Logs.allScripBean.put(scripBean.getKey(),
										scripBean);
							}
              		}

            		// The timestamp is written only after a non-empty reply has been stored, and
            		// it is sent as ScripLoadDateTime on the next login.
            		database.updateTableLoadDateTimeScrip(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
					}                    
                              
            	}
        	  }
        	}
			catch (JSONException e) 
			{
				Utilities.handleException(e);
			} 
			catch (Exception e) 
			{
				Utilities.handleException(e);
			}
        	
            return null;
        }
		
		/**
		 * Continues with checkPMEX even when parsing failed or loading was skipped.
		 */
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			checkPMEX();
		}					
	}
	
	/**
	 * Same routing as the scrip stage; any other text goes to LoadAllContract.
	 */
	private class ContractLoadResultProcess implements CallReturn {
		public String onCallCompleted(String result) {
			if (result.equalsIgnoreCase("NoInterNet"))
				logout();
			else if (result.equalsIgnoreCase("ClientProtocolException"))
				logout();
			else if (result.equalsIgnoreCase("IOException"))
				logout();
			else if (result.equalsIgnoreCase("Exception"))
				logout();
			else if (result.equalsIgnoreCase("ENDUP"))
				;
			else
				new LoadAllContract().execute(result);
			return null;
		 }
	}
	
	/**
	 * Parses a pipe-separated list of records, each of the form
	 * contract;type;exchange;maturityMY;maturityDate;date. For example, "C1;F;E;M;D;T|C2;…" gives
	 * one ContractBean per record. This runs only when Logs.contractListAll is empty, and
	 * onPostExecute always opens MainTabActivity.
	 */
	private class LoadAllContract extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) 
		{	
			Thread.currentThread().setName("Contract Loading");
			
			try 
			{
				if (Logs.contractListAll.isEmpty())
				{
					
					String result = params[0];
					
					DatabaseHandler database = new DatabaseHandler(getApplicationContext());
					
					// Memory and table are cleared before the "|" check, so a reply without a pipe
					// leaves no contracts and does not update the load date.
					Logs.contractListAll.clear();
	 				Logs.allContract.clear();
					Logs.allContractAndMarket.clear();
	 				database.truncateTableContractData();
	 				
	 				if (result.contains("|"))
	 				{
	 					// The pipe is escaped because split takes a regex. The -1 limit keeps
	 					// trailing empty fields, so a trailing "|" yields an empty record, which
	 					// the ";" check skips.
	 					String contractArray[] = result.split("\\"+"|", -1);
	 					
	 					for (int i = 0; i < contractArray.length; i++) 
	 					{
	 						if (contractArray[i].contains(";")) 
	 						{
	 							
	 							// A record with fewer than six fields throws
	 							// ArrayIndexOutOfBoundsException, which the outer catch handles,
	 							// and that stops parsing of all later records.
	 							String []contract = contractArray[i].split("\\"+";", -1);
	 							
	 							ContractBean contractDetailBean = new ContractBean();
	 							contractDetailBean.setContract(contract[0]);
	 							contractDetailBean.setType(contract[1]);
	 							contractDetailBean.setExchange(contract[2]);
	 							contractDetailBean.setMaturityMY(contract[3]);
	 							contractDetailBean.setMaturityDate(contract[4]);
	 							contractDetailBean.setDate(contract[5]);
	 							
	 							database.saveAllContractData(
	 											contractDetailBean.getContract(),
	 											contractDetailBean.getType(),
	 											contractDetailBean.getExchange(),
	 											contractDetailBean.getMaturityMY(),
	 											contractDetailBean.getMaturityDate(),
	 											contractDetailBean.getDate());
	 							
	 							Logs.allContract.add(contractDetailBean.getContract());
								// Every contract is listed under the fixed market label FUT.
								Logs.allContractAndMarket.add(contractDetailBean.getContract()
										+ ":" + "FUT");
								
								Logs.contractListAll.add(contractDetailBean);
	 							
	 						}
	 					}
	 					
	 		        	// Stored as dd/MM/yyyy because checkPMEX compares it to today's date in
	 		        	// the same format.
	 		        	String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	 					database.updateTableLoadDateContract(today);
	 				}
	 			}
			} catch (Exception e) {
				Utilities.handleException(e);
			}
			return null;
		}
		
		/**
		 * Opens the main screen whether or not the contracts parsed.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing())
				pDialog.dismiss();
			
			loadMainTabActivity();
		}					
	}
	
	/**
	 * Expects pDialog to be non-null. When isShowPMEX is false, the app goes straight to the main
	 * screen. Otherwise contracts come from the local database if they were loaded today and the
	 * table has rows, and from the PMEXContract servlet in every other case.
	 */
	private void checkPMEX() {

		if (pDialog.isShowing())
			pDialog.dismiss();
		
		if (AppConfig.isShowPMEX) {			
				
				pDialog.setMessage("Loading Contract...");
				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    	pDialog.show();
		    	
                String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
				
				DatabaseHandler database = new DatabaseHandler(getApplicationContext());
				String contractLoadDate = database.getTABLE_LOAD_DATE("contract");
				
				// The local variable is not read again after initialising, so an empty date always
				// leads to the network fetch below.
				if (contractLoadDate.isEmpty())
					database.setTABLE_LOAD_DATE();

				// Contracts already loaded today are read from the local database
				if (contractLoadDate.equals(today) && !contractLoadDate.isEmpty() && database.getCountContractDataTable() > 0) 
				{
					database.getContractDataFromLocalDB();
					
					if (pDialog.isShowing())
						pDialog.dismiss();
					
					loadMainTabActivity();
				} 
				else 
				{
					new HttpCall(getApplicationContext(), new ContractLoadResultProcess())
			   				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
			   						AppConfig.serverURL+ "PMEXContract");
				}
		}
		else
			loadMainTabActivity();
}
	
	/**
	 * Safe to call with no spinner present. It always leaves pDialog null, so any later use needs
	 * a new ProgressDialog.
	 */
	private void dismissProgressDialog() {
		if (pDialog != null) {
			if (pDialog.isShowing())
				pDialog.dismiss();
			pDialog = null;
		}
	}

	/**
	 * Turns HttpCall's status strings into user messages. The exact IOException and
	 * ClientProtocolException checks come before the contains("Exception") test, because both of
	 * those names contain that word. Strings that match nothing are shown as they are.
	 */
	private void showDialog(String result) {
		dismissProgressDialog();
		
		if (dialog != null)
			dialog.dismiss();
		if (result.equalsIgnoreCase("NoInterNet")) 
			dialog.setMessage("You are not connected to Internet. Please try again later !");
		else if (result.equalsIgnoreCase("ClientProtocolException"))
			dialog.setMessage("Some error occurred. Please try again later !");
		else if (result.equalsIgnoreCase("IOException"))
			dialog.setMessage("Server is not responding. Please try again later !");
		else if (result.contains("Exception"))
			dialog.setMessage("Some exception occurred. Please try again later !");
		else if (result.equalsIgnoreCase("ENDUP"))
			dialog.setMessage("You are disconnected from server. Please re-login the App !");
		else if (result.equalsIgnoreCase("success"))
			dialog.setMessage("Your session has been established successfully !");
		else if (result.equalsIgnoreCase("result is empty"))
			dialog.setMessage("No result from server, Please try again later !");
		else if (result.equalsIgnoreCase("already logged in"))
			dialog.setMessage("Your connection is already established !");
		else
			dialog.setMessage(result);

		dialog.show();
	}
	
	/**
	 * Only closes the spinner and the message dialog; nothing else happens in this method.
	 */
	private void logout() {
		if (pDialog != null)
			if (pDialog.isShowing())
				pDialog.dismiss();

    	if (dialog != null)   	
			if (dialog.isShowing())
				dialog.dismiss();
	}

	      /**
	       * The five error strings are shown through showDialog, which also removes the
	       * "Connecting to Server..." spinner. Any other reply is passed to
	       * getSettingsFromServerValidation.
	       */
	      private class getSettingsFromServerResultProcess implements CallReturn {
        	public String onCallCompleted(String result) {
        		if (result.equalsIgnoreCase("NoInterNet") || result.equalsIgnoreCase("ClientProtocolException") || result.equalsIgnoreCase("IOException") || result.equalsIgnoreCase("Exception") || result.equalsIgnoreCase("ENDUP")) 
    			{
        			showDialog(result);
    			}
    			else {
    				new getSettingsFromServerValidation().execute(result);
    			}
    			return null;
    		 }
    	 }
    	
         /**
          * Reads the pipe-separated settings reply, sets AppConfig.serverURL and the feature
          * flags, and then shows the update dialog, shows the outdated-server message, or enables
          * login.
          */
         private class getSettingsFromServerValidation extends AsyncTask<String, Void, Void> {

             /**
              * Shows a new spinner; each outcome branch inside the posted runnable dismisses it.
              */
             protected void onPreExecute() {
        	
         	super.onPreExecute();
         	
         	dismissProgressDialog();
			pDialog = new ProgressDialog(LoginActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
			pDialog.setCancelable(false);
         	pDialog.setMessage("Connecting to Server...");
         	pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         	pDialog.show();
         }

        protected Void doInBackground(final String... data) {
         	
         	// The worker thread only posts this runnable, so all parsing and dialog updates run on
         	// the UI thread.
         	LoginActivity.this.runOnUiThread(new Runnable() {
 				public void run() {
         	
             try {

             	String result = data[0];

             	if (dialog.isShowing())
             		dialog.dismiss();
                 
             	if (result.equalsIgnoreCase("NoInterNet")) {
                 	dialog.setMessage("Please check your internet connection and try again later!");
                 	dialog.show();
                 } else if (result.equalsIgnoreCase("ClientProtocolException")) {
                 	dialog.setMessage("There is an error, Please contact to support.");
                 	dialog.show();
                 } else if (result.equalsIgnoreCase("IOException")) {
                 	dialog.setMessage("Server is not available. Please contact to support.");
                 	dialog.show();
                 } else if (result.equalsIgnoreCase("Exception")) {
                 	dialog.setMessage("There is an error! Please contact to support.");
                 	dialog.show();
                 } else {
                 	// A reply without a pipe is treated as a server that is offline, and login
                 	// stays disabled.
                 	if (result.contains("|")) {
                     	String resultArray[] = result.split("\\"+"|", -1);

                     	// Expects at least eleven fields: status, server URL, update status, then
                     	// eight feature tokens. For example, "ok|U|No|isAllowShortSellYes|x|…"
                     	// sets serverURL to U, turns on short sell only, and enables login. With
                     	// fewer fields the index throws, the exception is caught below, and login
                     	// stays disabled.
                     	String status = resultArray[0];
                     	AppConfig.serverURL = resultArray[1];
                     	String updateStatus = resultArray[2];
                     	String shortSell = resultArray[3];
                     	String lbBuy = resultArray[4];
                    	String lbSell = resultArray[5];
                    	String pmex = resultArray[6];
                    	String fok = resultArray[7];
                    	String mit = resultArray[8];
                    	String isAllowMBOMBP = resultArray[9];
                    	String isAllowCapitalAnalytics = resultArray[10];
                    	               
    					// Every flag is reset before the tokens are checked, so a flag turns on
    					// only when its exact token (compared case-insensitively) is present in
    					// this reply.
    					AppConfig.isAllowShortSell = false;
    					AppConfig.isAllowLBBuy = false;
    					AppConfig.isAllowLBSell = false;
    					AppConfig.isShowPMEX = false;
    					AppConfig.isAllowFOK = false;
    					AppConfig.isAllowMIT = false;
    					AppConfig.isAllowMboMbp = false;
    					AppConfig.isAllowCapitalAnalytics = false;
    					
    					if (shortSell.equalsIgnoreCase("isAllowShortSellYes"))
    						AppConfig.isAllowShortSell = true;
    					if (lbBuy.equalsIgnoreCase("isAllowLBBuyYes"))
    						AppConfig.isAllowLBBuy = true;
    					if (lbSell.equalsIgnoreCase("isAllowLBSellYes"))
    						AppConfig.isAllowLBSell = true;
    					if (pmex.equalsIgnoreCase("isAllowPMEXYes"))
    						AppConfig.isShowPMEX = true;
    					if (fok.equalsIgnoreCase("isAllowFOKYes"))
    						AppConfig.isAllowFOK = true;
    					if (mit.equalsIgnoreCase("isAllowMITYes"))
    						AppConfig.isAllowMIT = true;
    					if (isAllowMBOMBP.equalsIgnoreCase("isAllowMBOMBPYes"))
    						AppConfig.isAllowMboMbp = true;
						
    					if (isAllowCapitalAnalytics.equalsIgnoreCase("isAllowCapitalAnalyticsYes"))
    						AppConfig.isAllowCapitalAnalytics = true;
    					
    					// "Yes" asks for an app update, and "ServerOutDated" reports an outdated
    					// server. Any other value is the only path that enables the login button.
    					if (updateStatus.equalsIgnoreCase("Yes")) {
    						dismissProgressDialog();
    						dialog_updateApp.setMessage("Please update your application!");
    						dialog_updateApp.show();
                     	}
                     	else if (updateStatus
                     			.equalsIgnoreCase("ServerOutDated")) {
    						dismissProgressDialog();
                     		dialog.setMessage("Server is out dated. Please contact Administrator!");
                         	dialog.show();
                     	}
                     	else {
    						dismissProgressDialog();
                         	btnLogin.setEnabled(true);
                     		btnLogin.setTextColor(getResources().getColor(R.color.white));
                     		btnLogin.setBackgroundResource(R.drawable.button_bg);
                     	}                 		
                 	}
                 	else {
                 		dialog.setMessage("Server is offline. Please try again later!");
                     	dialog.show();
                 	}
                 }                
             } catch (Exception e) {
            	 Utilities.handleException(e);
             	}
      	}	
         	});
             return null;
         }
            
         
         /**
          * Removes the spinner once the task finishes, for branches such as the error messages
          * that do not dismiss it themselves.
          */
         protected void onPostExecute(Void result) {
         	super.onPostExecute(result);
         	dismissProgressDialog();
               }
             }

	/**
	 * A negative click on the secondary password dialog stops the chain and leaves login disabled
	 * until the screen is created again.
	 */
	@Override
	public void onDialogNegativeClick(DialogFragment dialog) 
	{
		disable_login_button();
	}

	/**
	 * A positive click continues the chain with the scrip load, the same step taken when no
	 * secondary password is required.
	 */
	@Override
	public void onDialogPositiveClick(DialogFragment dialog) 
	{
		load_scrip_procedure();
	}

}
