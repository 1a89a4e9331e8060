/*
 * Static helpers for rounding, symbol classification, debug logging, login time stamps and
 * username checks, plus the re-login flow. LoginProcessor sends the stored credentials to
 * ReloginServlet; LoginResultProcess gets the reply and passes transport codes straight to the
 * ReloginResult, or else hands the body to LoginValidation. LoginValidation parses the JSON in the
 * background, updates the Logs session fields and reports a status string through reloginResult on
 * the UI thread.
 */
package com.rensatra.akdsl.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.rensatra.akdsl.Component.HttpCall;
import com.rensatra.akdsl.Login.LoginActivity;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Utilities {

	Handler handler = new Handler();

	/**
	 * Rounds half up by scaling: round(3.14159, 2) gives 314.159, then 314, then 3.14; negative
	 * places throw.
	 */
	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();

	    long factor = (long) Math.pow(10, places);
	    value = value * factor;
	    long tmp = Math.round(value);
	    return (double) tmp / factor;
	}
	
	public static String GetMarketFromSymbol (final String Symbol) {
		String Market = "REG";

		final String SymbolU = Symbol.toUpperCase();
		String[] months = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"}; 
		String[] indices = {"KSE100", "KSE30", "KMI30", "ALLSHR"};

		// Only a dash at index 2 or later counts: for "KSE30-JAN" the symbol part is an index, so
		// the result is SIF; "ABC-FEB" gives FUT, "ABC-PRO" gives IPO, and anything else stays
		// REG.
		if (SymbolU.indexOf("-") > 1){
			String[] SymbolAry = SymbolU.split("\\-",-1);
			if (SymbolAry[1].equalsIgnoreCase("PRO"))
				Market = "IPO";
			else{
				for (int month = 0; month<12;month++){
					// contains allows text around the month name; the loop stops at the first
					// month found.
					if (SymbolAry[1].contains(months[month])){
						for (int index = 0; index<4;index++){
							if (indices[index].equals(SymbolAry[0]))
									Market = "SIF";
						}

						if (!Market.equals("SIF"))
							Market = "FUT";

						break; //Future
					}
				}

			}

		}		

		return Market;
	}

	/**
	 * Prints only when AppConfig.isDebug is set, to both logcat with an empty tag and standard
	 * error; a null argument throws on toString.
	 */
	public static void println(Object object){

		if(AppConfig.isDebug){

			Log.e("",object.toString());
			System.err.println(object);

		}
	}

	/**
	 * Each part is padded to two digits, so 9:05:03 gives "09:05:03" in Logs.LoginTime.
	 */
	public static void setLoginDateTime(){

		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		Logs.LoginDateTime = Calendar.getInstance().getTime();

		String seconds = String.valueOf(second);
		String minutes = String.valueOf(minute);
		String hours = String.valueOf(hour);

		if(seconds.length() == 1){

			seconds = "0" + seconds;

		}

		if(minutes.length() == 1){

			minutes = "0" + minutes;

		}

		if(hours.length() == 1){

			hours = "0" + hours;

		}			

		Logs.LoginTime = hours + ":" + minutes + ":" + seconds;

	}

	/**
	 * Returns at once; the result comes back later through reloginResult, either directly for
	 * transport codes or after LoginValidation has parsed the JSON.
	 */
	public void LoginProcessor(Context ActivityContext, Logout logout, ReloginResult reloginResult){

		String URL;
		HttpCall httpCall;

		httpCall = new HttpCall(ActivityContext, new LoginResultProcess(ActivityContext, logout, reloginResult));

		try {

			String sClientVersion = "1.0";
			String sOSType = "android";

			String sFromActivity = "UtilitiesClassReloginServlet";

			String sUserID = URLEncoder.encode(Logs.Username,	"UTF-8");
			String sPassword = URLEncoder.encode(Logs.Password,"UTF-8");
			String sDeviceUserAgent = URLEncoder.encode(Logs.DeviceUserAgent,"UTF-8");

			URL = AppConfig.serverURL + "ReloginServlet?FromActivity="+sFromActivity+"&userid=" + sUserID + "&password=" + sPassword + "&OSType=" + sOSType + "&ClientVersion=" + sClientVersion + "&deviceuseragent="+sDeviceUserAgent+"&isReLogin=true";

			httpCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,URL);

		} catch (Exception e) {
			// An encoding failure is printed only in debug builds, and then no request is sent and
			// reloginResult is never called.
			println(e);
		}

	}

	//Utility function
	public static void handleException(Exception e){

			e.printStackTrace();

	}

	private class LoginValidation extends AsyncTask<String, Void, String> {

		Logout logout;
		Context ActivityContext;
		ReloginResult reloginResult;

		public LoginValidation(Context ActivityContext, Logout logoutExtended, ReloginResult reloginResult) { 

			this.ActivityContext = ActivityContext;
			this.logout = logoutExtended;
			this.reloginResult = reloginResult;

		}

		@Override 
		protected void onPreExecute(){
			super.onPreExecute();

		}

		/**
		 * Returns "result is empty" for {}, "already logged in" after the required fields are
		 * read, and "success" when FeedSessionID is not empty; a missing key or bad number throws
		 * JSONException, which is caught here, so the method returns whatever sReturn held at that
		 * point.
		 */
		@Override 
		protected String doInBackground(String... params) {

			String sReturn = "";

			Thread.currentThread().setName("Login Validation"); 

			Utilities.println("Login Validation = "  + params[0]);
			JSONObject jsonObject;

			try { 

				jsonObject = new JSONObject(params[0]);
				Utilities.println(jsonObject);

				if(jsonObject.length() == 0){

					return "result is empty";

				}

				//login servlet json response start

				Logs.Username = jsonObject.getString("userID");

				Logs.UserCode = jsonObject.getString("userCode");

				Logs.Identifier = Integer.parseInt(jsonObject.getString("identifier"));		

				try {

					// A bad maxOrder is caught here and does not change the result.
					Long.parseLong(jsonObject.getString("maxOrder"));

				} catch (Exception e) {

					Utilities.handleException(e);

				}

				sReturn = "already logged in";
				
				String FeedSessionID =	jsonObject.getString("FeedSessionID");
				if (!FeedSessionID.equals(""))
				{
					Logs.FeedSessionID =FeedSessionID;
					Logs.isLoggedOutFromServer = false;
					sReturn = "success";

				}
				Logs.CheckPriceLimit = jsonObject.getString("checkPriceLimit");

				// The values are not used, but getString throws when a key is missing, so these
				// calls decide whether the method gets past this point.
				jsonObject.getString("account");
				jsonObject.getString("versionDetails");
				jsonObject.getString("positionTitles");
				
				Logs.CustomErrorMessage = jsonObject.getString("customErrorMessage");
				jsonObject.getString("serverVersion");

				// A nonzero identifier sends the user back to LoginActivity, even after a
				// "success" result.
				if(Logs.Identifier != 0){

					if(!Logs.isLogoutSecondWindow){

						Intent loginIntent = new Intent(ActivityContext,LoginActivity.class);
						loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ActivityContext.startActivity(loginIntent);
						((Activity) ActivityContext).finish();

					}


				}

				//login servlet json response end

			} 
			catch (Exception e) { 

				handleException(e);

			}

			return sReturn; 

		}

		@Override 
		protected void onPostExecute(String strFromDoInBg) {
			super.onPostExecute(strFromDoInBg); 

			//Make a call back 
			reloginResult.reloginResult(strFromDoInBg);

		} 

	}


	/**
	 * Requires at least one letter or underscore and at least one digit, using only those
	 * characters: "abc1" and "_1" pass, while "abc", "123" and "" fail.
	 */
	public static boolean alphaNumeric(String str) {

		Pattern pattern = Pattern.compile("^(?=.*[a-zA-Z_])(?=.*\\d)[a-zA-Z_\\d]+$");
		Matcher matcher = pattern.matcher(str);

		if (matcher.matches()) {

			return true;
		} else {

			return false; 
		}

	}

	private class LoginResultProcess implements CallReturn{

		Logout logout;
		Context ActivityContext;
		ReloginResult reloginResult;

		public LoginResultProcess(Context ActivityContext, Logout logoutExtended, ReloginResult reloginResult) { 

			this.ActivityContext = ActivityContext;
			this.logout = logoutExtended;
			this.reloginResult = reloginResult;

		}

		/**
		 * Clears the in-progress flag first, so the expiry dialog can be shown again; it returns
		 * the reply unchanged.
		 */
		@Override
		public String onCallCompleted(String result) {

			Logs.isReLoginInProgress = false;

			if(result.equalsIgnoreCase("NoInterNet")){

				reloginResult.reloginResult(result);

			} else if(result.equalsIgnoreCase("ClientProtocolException")){

				reloginResult.reloginResult(result);

			} else if(result.equalsIgnoreCase("IOException")){
				
				reloginResult.reloginResult(result);

			} else if(result.equalsIgnoreCase("Exception")){

				reloginResult.reloginResult(result);

			} else if(result.equalsIgnoreCase("ENDUP")){
				
				// Only an exact ENDUP reply marks the session as logged out from the server;
				// LoginValidation sets the flag back to false on success.
				Logs.isLoggedOutFromServer = true;
				reloginResult.reloginResult(result);

			} else if(result.equalsIgnoreCase("logout")){

				reloginResult.reloginResult(result);

			} else {

				// Any other reply is treated as a JSON body and parsed in the background.
				LoginValidation loginValidation = new LoginValidation(ActivityContext, logout, reloginResult);
				loginValidation.execute(result);

			}

			return result;

		}

	}

}
