/*
 * Runs one poll cycle on the handler. While the app is in the foreground or visible, it builds the
 * pingPong URL from the Logs session fields and runs an HttpCall whose reply goes to a new
 * PingPongCallResultProcess, which then schedules the next cycle; otherwise it only reposts itself
 * after the minimum timer. An exception inside the try is only logged, and then no next cycle is
 * scheduled from here.
 */
package com.rensatra.akdsl.Util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.rensatra.akdsl.Component.HttpCall;

import java.net.URLEncoder;
import java.util.Calendar;

public class PingPongRunnable implements Runnable {

	private Context context;
	private Handler handler;
	private Logout logout;
	
	public PingPongRunnable(Context context,Logout logout,Handler pingPongHandler){
		
		this.context = context;
		this.logout = logout;
		this.handler = pingPongHandler;
		
	}
	
	@Override
	public void run() {
		
		Thread.currentThread().setName("Ping Pong Runnable");
		String FromActivity = "PingPongRunnable";
		String FromPage = "order";

		HttpCall httpCall;

		// The HTTP call gets the application context, while the result processor gets the original
		// context, because it needs the HomeActivity views.
		httpCall = new HttpCall(context.getApplicationContext(),new PingPongCallResultProcess(context,logout,handler));

		try {

			// The current time is encoded into the "abc" parameter, so each request URL is
			// different.
			if(MyLifecycleHandler.isApplicationInForeground() || MyLifecycleHandler.isApplicationVisible()){

				//check messages from server
				String URL = AppConfig.serverURL + "pingPong?FromActivity="+URLEncoder.encode(FromActivity,"UTF-8")+"&abc="+URLEncoder.encode(Calendar.getInstance().getTime().toString(),"UTF-8");

				URL = URL + "&frompage="+FromPage+"&userid="+Logs.Username+"&usercode="+Logs.UserCode;

				URL = URL + "&SESSION_ID="+URLEncoder.encode(Logs.FeedSessionID,"UTF-8");

				httpCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,URL);
				
			}else {
				
				// While the app is in the background, no request is sent and the check simply
				// repeats after the shorter timer.
				handler.postDelayed(new PingPongRunnable(context,logout,handler),AppConfig.pingPongMinimumTimer);
				
			}

		} catch (Exception e) {

			Utilities.handleException(e);

		}
		
	}

}
