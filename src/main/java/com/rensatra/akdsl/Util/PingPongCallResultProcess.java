/*
 * Handles each reply of the periodic server poll and schedules the next poll. onCallCompleted
 * sorts the reply: transport error codes mark the HomeActivity status label offline, "logout" is
 * handed to the supplied Logout, a reply containing "ENDUP" starts session recovery, and anything
 * else is parsed as "<>"-separated messages into Logs.messageMap and Logs.messageList. Recovery
 * goes through reLogin, which shows a spinner and asks Utilities.LoginProcessor to log in again;
 * the outcome comes back through reloginResult, which removes the spinner and shows a toast.
 * Static flags and counters in Logs carry the attempt count, dialog state and last parsed message
 * from one poll reply to the next.
 */
package com.rensatra.akdsl.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatra.akdsl.Beans.MessageBean;
import com.rensatra.akdsl.Login.LoginActivity;
import com.rensatra.akdsl.Profile.HomeActivity;
import com.rensatra.akdsl.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PingPongCallResultProcess implements CallReturn,ReloginResult,Logout {

	private Context context;
	private Handler pingPongHandler;
	private Logout logout;
	/**
	 * Owned by this instance: reLogin replaces it and dismissProgressDialog dismisses it and sets
	 * it back to null.
	 */
	private ProgressDialog progressDialog;
	private Utilities utilities = new Utilities();
	private AlertDialog dialog;
	
	/**
	 * The context must be a HomeActivity, because updateOnline and updateOffline cast it to find
	 * the status label, and the logout paths also cast it to Activity.
	 */
	public PingPongCallResultProcess(Context context,Logout logout,Handler pingPongHandler){
		
		this.context = context;
		this.logout = logout;
		this.pingPongHandler = pingPongHandler;
		
		
	}
	
	/**
	 * Sets the status label to red OFFLINE text; a context that is not a HomeActivity throws
	 * ClassCastException here.
	 */
	public void updateOffline(){
		
		//mark the connection status as offline
		TextView internetStatus = (TextView)((HomeActivity) context).findViewById(R.id.internetStatus);
		internetStatus.setText("OFFLINE");
		internetStatus.setTextColor(context.getResources().getColor(R.color.red));
		
		
	}
	public void updateOnline(){
		
		TextView internetStatus = (TextView)((HomeActivity) context).findViewById(R.id.internetStatus);
		internetStatus.setText("ONLINE");
		internetStatus.setTextColor(context.getResources().getColor(R.color.green));
		
		
	}
	
	/**
	 * Always returns null; the useful effects are the UI updates, the changes to Logs state and
	 * the scheduling of the next poll at the end.
	 */
	@Override
	public String onCallCompleted(String result) {
		
		Utilities.println("PingPong Result:: "+ result);
		// The label is marked online first, and each error branch below sets it back to offline,
		// so the label ends up matching this reply.
		updateOnline();
		// The four error codes must match the whole reply, ignoring case, while ENDUP only has to
		// appear somewhere in it.
		if(result.equalsIgnoreCase("NoInterNet")){
			
			Utilities.println("PingPongCallResultProcess NoInterNet");
			updateOffline();
			
		} else if(result.equalsIgnoreCase("ClientProtocolException")){
			
			Utilities.println("PingPongCallResultProcess ClientProtocolException");
			updateOffline();
			
		} else if(result.equalsIgnoreCase("IOException")){
			
			Utilities.println("PingPongCallResultProcess IOException");
			updateOffline();
			
		} else if(result.equalsIgnoreCase("Exception")){
			
			Utilities.println("PingPongCallResultProcess Exception");
			updateOffline();
			
		} else if(result.contains("ENDUP")) {
			
			Utilities.println("PingPongCallResultProcess ENDUP");
			// The date uses the same MM/dd/yyyy text that Logs.firstLoginDate is compared against,
			// so recovery only runs on the same calendar day as the first login.
			String currentDate = new SimpleDateFormat("MM/dd/yyyy").format(Calendar.getInstance().getTime());
			
			//check current date with login date. if login and current dates are same then re-login 5 times and then ask user to re-login again.
			
			//then check if login and current dates are same
			if(Logs.firstLoginDate.equals(currentDate)){
				//check if logout is not initialized from server or from the mobile itself
				if(!Logs.isLogoutSecondWindow){
					
					// reLogin increments the count, so counts 0 to 4 give five automatic attempts;
					// the sixth ENDUP reply shows the dialog instead.
					if(Logs.reLoginAttemptsCount < 5){
						
						reLogin();
						updateOnline();
						
					} else {
						
						//show dialog to either re-login manually or logout.
						
						if(Logs.isAlertDialogToShow && !Logs.isReLoginInProgress){
			     			
			     			// The dialog and the spinner use Logs.globalContext rather than this
			     			// instance's context.
			     			AlertDialog.Builder alertbox = new AlertDialog.Builder(Logs.globalContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
					        alertbox.setMessage("");
					        alertbox.setTitle("Message");
					        alertbox.setIcon(R.drawable.message);
					        	        
					        
					        // alert box buttons click event tracker
					        alertbox.setPositiveButton("Re-Login", new DialogInterface.OnClickListener() {

					            @Override
					            public void onClick(DialogInterface dialogInterface, int which) {
					            	
					            	// Resetting the count to 0 gives the user five more automatic
					            	// attempts after this manual one, and the in-progress flag
					            	// keeps the dialog from appearing again until
					            	// LoginResultProcess clears it.
					            	Logs.isAlertDialogToShow = true;
					            	Logs.isReLoginInProgress = true;
					            	Logs.reLoginAttemptsCount = 0;
					            	dialogInterface.dismiss();
					            	reLogin();					            	
					            	
					            }
					        });
					        
					        
					        alertbox.setNegativeButton("Logout", new DialogInterface.OnClickListener() {

					            @Override
					            public void onClick(DialogInterface dialogInterface, int which) {
					               
					            	Logs.isAlertDialogToShow = true;
					                dialogInterface.dismiss();
					                
					                // The flag is checked again because it may have changed while
					                // the dialog was open.
					                if(!Logs.isLogoutSecondWindow){
					    				Intent loginIntent = new Intent(context,LoginActivity.class);
										loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(loginIntent);
										((Activity) context).finish();
					                }
					                
					                
					            }
					        });	 
					        					        
							// The dialog cannot be cancelled, so it closes only through one of its
							// two buttons; clearing isAlertDialogToShow after show stops later
							// ENDUP replies from stacking more dialogs until a button sets it
							// back.
							alertbox.setCancelable(false);
							dialog = alertbox.create();
							dialog.setMessage("Your session has been expired!");
							dialog.show();
							Logs.isAlertDialogToShow = false;
							
						}
						
					}
					
				}
				
			}else{
				
				// On a different day no re-login is tried; the user is sent straight to
				// LoginActivity and this activity finishes.
				if(!Logs.isLogoutSecondWindow){
					
    				Intent loginIntent = new Intent(context,LoginActivity.class);
					loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(loginIntent);
					((Activity) context).finish();
					
				}
				
			}
			
			
		} else if(result.equalsIgnoreCase("logout")){
			
			// The next poll is still scheduled below if Logs.isPingPongToCall allows it.
			logout.logout();
		
		} else {
			
			//split the message string from the server
			String[] strs = result.split("<>");
			
			// For example, "a<>b" gives two parts, each handled on its own; a failure in one part
			// is caught and the loop moves on to the next.
			for (int i = 0; i < strs.length; i++) {
				
				try {
					
					// Only the most recent part is remembered, so an identical part is skipped
					// only when it comes right after the same one; storeMessage removes other
					// duplicates by key.
					if(!Logs.LastMessage.equalsIgnoreCase(strs[i])){
			
						if(strs[i].contains("PMEX_ORDER_EXE")){
							
							if(strs[i].contains("|")){
								
								// The limit -1 keeps empty trailing fields, so the field positions
								// stay fixed; for "a|b|msg|c|BUY$x", message is "msg" and type is
								// "BUY".
								String[] Fields=strs[i].split("\\|",-1);
								
								String message = Fields[2];
								String type = "";
								// The type stays empty when field 4 has no "$"; a part with fewer
								// than five fields throws, which skips the LastMessage update for
								// that part.
								if(Fields[4].contains("$")){
									String[] typeParts = Fields[4].split("\\$",-1);
									type = typeParts[0];
								}
								
								MessageBean messageBean = new MessageBean();
							    messageBean.setTime("");
							    messageBean.setType(type);
							    messageBean.setMessage(message);   

							    //check if message is already added in message list
							    storeMessage(messageBean);
							    
								
							}
							
						} else if(strs[i].contains("``")){
						
							// For "t``k``m" the fields are time "t", type "k" and message "m",
							// each trimmed; parts with fewer than three fields are ignored.
							String[] Fields = strs[i].split("\\``",-1);
							
							if(Fields.length >= 3){
								
								MessageBean messageBean = new MessageBean();
							    messageBean.setTime(Fields[0].trim());
							    messageBean.setType(Fields[1].trim());
							    messageBean.setMessage(Fields[2].trim());   
							    
							    //check if message is already added in message list
							    storeMessage(messageBean);
								
							}
							
						}
						
						//then assign this message to last message to remove parsing again and again
						Logs.LastMessage = strs[i];
						
					}
					
				} catch (Exception e) {
	
					Utilities.handleException(e);
					
				}
	
			}
			
		}
		
		// Every branch reaches this point, so each reply schedules exactly one new
		// PingPongRunnable after the maximum timer, unless polling is turned off.
		if(Logs.isPingPongToCall){
			pingPongHandler.postDelayed(new PingPongRunnable(context,logout,pingPongHandler),AppConfig.pingPongMaximumTimer);
		}
		
		return null;
	}

	/**
	 * This method is used to store message in a list after checking if message is already in the list.
	 * @param messageBean message to store
	 */
	private void storeMessage(MessageBean messageBean){
		
		//check if message is already added in message list
		if(!Logs.messageMap.containsKey(messageBean.getKey())){
			
			Logs.messageMap.put(messageBean.getKey(), messageBean);
			Logs.messageList.add(messageBean);
			
		}
		
	}
	
	/**
	 * Safe to call when no spinner exists; after it runs, progressDialog is null, so a second call
	 * does nothing.
	 */
	private void dismissProgressDialog(){
		
		if (progressDialog != null) {

			if (progressDialog.isShowing()) {

				progressDialog.dismiss();

			}

			progressDialog = null;

		}		
		
	}
	
	/**
	 * Any earlier spinner is dismissed before a new one is made, so at most one belongs to this
	 * instance; the request runs asynchronously and its result arrives later in reloginResult.
	 */
	private void reLogin(){
		
		updateOnline();
		dismissProgressDialog();
		progressDialog = new ProgressDialog(Logs.globalContext,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		progressDialog.setMessage("Re-establishing the session...");
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
				
		
		// The count rises when the request is sent, not when it succeeds, so failed attempts still
		// count toward the limit of five.
		Logs.reLoginAttemptsCount = Logs.reLoginAttemptsCount + 1;
		
		//call login servlet for re-login. And then call utilities for result
		utilities.LoginProcessor(context, this, this);
		
		
	}
	
	@Override
	public void logout() {
		
	}

	/**
	 * Called with either a transport code or the string produced by Utilities.LoginValidation; the
	 * spinner is removed before the toast is shown.
	 */
	@Override
	public void reloginResult(String result) {
		
		//handle re-login result
		updateOnline();
		Utilities.println("Re-Login Result: "+ result);
		dismissProgressDialog();
		//client protocol exception, ioexception, exception, no internet specific message to show on screen.
		showToast(result);
		
	}

	/**
	 * Turns known result codes into user text and shows anything else unchanged;
	 * ClientProtocolException and IOException are checked before the case-sensitive
	 * contains("Exception") test, otherwise they would get the generic message.
	 */
	private void showToast(String result){
		
		if(result.equalsIgnoreCase("NoInterNet")){
			
			result = "Please check your internet connection!";
			
		} else if(result.equalsIgnoreCase("ClientProtocolException")){
			
			result = "Some error occurred. Please try again later!";
			
		} else if(result.equalsIgnoreCase("IOException")){
			
			result = "Server is not responding. Please try again later!";
			
		} else if(result.contains("Exception")){
			
			result = "Some exception occurred. Please try again later!";
			
		} else if (result.equalsIgnoreCase("ENDUP")) {
			
			result = "You are disconnected from server!";
			
		} else if(result.equalsIgnoreCase("success")){
			
			updateOnline();
			result = "Your session has been re-established successfully!";
			
		} else if(result.equalsIgnoreCase("result is empty")){
			
			result = "No result from server!";
			
		} else if(result.equalsIgnoreCase("already logged in")){
			
			result = "Your connection is already established!";
			
		} 
		
		Toast toast = Toast.makeText(context, result, Toast.LENGTH_SHORT);
		toast.show();
		
	}		
	
}
