/*
 * Shows a market-by-order book for one scrip picked from an autocomplete list: ten buy and ten
 * sell rows, total volumes, volume-weighted average prices, and lower lock and upper cap values.
 * Picking a "scrip:market" suggestion sends a one-off singlefeed request for the lock and cap
 * values. When the pair changes, it also clears the screen and sends a subscribe request, and a
 * successful subscribe starts the poll loop. In that loop MboRunnable requests queued feeds,
 * MboCallResultProcess hands them to resultProcess, and MBO feeds are stored in
 * Logs.MboFeedStaticVar and drawn by updateFeed. Each response reposts the runnable on mboHandler,
 * while onPause removes it and clears isActivityResumed so late responses stop the loop. A
 * "logout" reply from any request opens LoginActivity and finishes this screen.
 */
package com.rensatra.akdsl.Mbo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatra.akdsl.Beans.ScripBean;
import com.rensatra.akdsl.Component.HttpCall;
import com.rensatra.akdsl.Login.LoginActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.CallReturn;
import com.rensatra.akdsl.Util.Logout;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.ReloginResult;
import com.rensatra.akdsl.Util.Utilities;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * Implements ReloginResult so re-login outcomes appear in the shared dialog, and Logout so every
 * handler can leave through the same logout method.
 */
public class MboActivity extends Activity implements ReloginResult,Logout{

	private AutoCompleteTextView autoCompleteScrip;
	private TextView marketName,txtBuyTotalVolume,txtBuyAveragePrice,txtSellTotalVolume,txtSellAveragePrice,txtCompanyName,txtLastUpdateTime,txtLowerLock,txtUpperCap;
	private Toast toast;
	private AlertDialog dialog;
	/**
	 * Holds the last subscribed pair as "scrip:market", the same form as a suggestion; it starts
	 * empty, so the first pick always subscribes.
	 */
	private String lastScripAndMarketAdded = "";
	private ProgressDialog pDialog;
	/**
	 * Set true in onResume and false in onPause; response handlers check it before reposting the
	 * runnable, so polling stops while the screen is paused.
	 */
	private boolean isActivityResumed = false;
	/**
	 * Sorted and without duplicates; filled once by setScripAutoFill to back the suggestion list.
	 */
	private TreeSet<String> scripAndMarketSet = new TreeSet<String>();
	private ScripBean bean = new ScripBean();
	
	private Handler mboHandler;
	MboRunnable mboRunnable;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.activity_mbo);
	    
		// Created during onCreate on the main thread, so this handler runs MboRunnable there; run
		// itself only starts an HttpCall on the AsyncTask thread pool.
		mboHandler = new Handler();
		mboRunnable = new MboRunnable();
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			// permitAll turns off every StrictMode check on this thread, so disk or network work
			// done here is not flagged.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
				
		 autoCompleteScrip=(AutoCompleteTextView) findViewById(R.id.autoCompleteScrip);
		 marketName=(TextView) findViewById(R.id.txtMarket);
		 
		 txtBuyTotalVolume=(TextView) findViewById(R.id.txtBuyTotalVolume);
		 txtBuyAveragePrice=(TextView) findViewById(R.id.txtBuyAveragePrice);
		 
		 txtSellTotalVolume=(TextView) findViewById(R.id.txtSellTotalVolume);
		 txtSellAveragePrice=(TextView) findViewById(R.id.txtSellAveragePrice);
		 
		 txtCompanyName=(TextView) findViewById(R.id.txtCompanyName);
		 txtLastUpdateTime=(TextView) findViewById(R.id.txtLastUpdateTime);
		 
		 txtLowerLock=(TextView) findViewById(R.id.txtLowerLock);
		 txtUpperCap=(TextView) findViewById(R.id.txtUpperCap);
		 
		 
		  // Suggestions appear after the first typed character, and the input type asks the
		  // keyboard for capital letters.
		  autoCompleteScrip.setThreshold(1);
		  autoCompleteScrip.setFocusable(true);
		  autoCompleteScrip.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		   	
		   		autoCompleteScrip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		 		            @Override
		 		            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					            // Suggestions are shown as "scrip:market"
					            String previousText=autoCompleteScrip.getText().toString();
					            // A limit of -1 keeps a trailing empty field, so "ABC:" still
					            // yields parts[1]. A suggestion without ':' has no parts[1].
					            String[] parts=autoCompleteScrip.getText().toString().split("\\:",-1);
					            // Splits the field so the scrip stays in the text box and the
					            // market goes to its own label; "ABC:KSE" becomes "ABC" and "KSE".
					            autoCompleteScrip.setText(parts[0]);
					            marketName.setText(parts[1]);

		 		            	bean = new ScripBean();
		 		            	bean.setScrip(parts[0]);
		 		            	bean.setMarket(parts[1]);

		 		            	String scripName = parts[0];
		 						// A known scrip replaces the new bean with the stored one and
		 						// shows its scrip name; an unknown one shows the bare code.
		 						if(Logs.allScripBean.containsKey(bean.getKey())){
		 							bean = Logs.allScripBean.get(bean.getKey());
		 							scripName = bean.getScripName();
		 						}
					            
					            txtCompanyName.setText(scripName);
					            // Runs on every pick, even of the same pair, so lock and cap
					            // values are fetched again each time.
					            singleFeedCall();
		 		           
					            
					            // Only a different "scrip:market" clears the screen and
					            // resubscribes. The spinner shown here stays up until the next
					            // poll response, a failed subscribe or onStop dismisses it.
					            if (!previousText.equalsIgnoreCase(lastScripAndMarketAdded)) {
					            	
					            	
									txtBuyTotalVolume.setText("");
									txtBuyAveragePrice.setText("");
									txtSellTotalVolume.setText("");
									txtSellAveragePrice.setText("");
									txtLowerLock.setText("");
									txtUpperCap.setText("");
									
									// Rebuilt in the same form as previousText, so picking
									// "ABC:KSE" twice skips the clear and resubscribe the second
									// time; the compare ignores case.
									lastScripAndMarketAdded=autoCompleteScrip.getText().toString()+":"+marketName.getText().toString();
			            			showProgressDialog();
			            			
			            			emptyGrid();
			            			subscribeCall();
			            		}
					            
					            hideSoftKeyboard();
		 		            }		 			       
	 		        });
		 		
		 		// Built once here and reused by showDialog, which only swaps its message before
		 		// showing it again.
		 		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
				builder.setMessage("");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                    dialog.dismiss();
	                }
				});
				dialog = builder.create();
	}
	
	// Clears the ten buy and ten sell rows of the order book grid
	private void emptyGrid(){
		
	// Row views are looked up by name, txtBF0 to txtBF9 and so on; getIdentifier returns 0 for a
	// missing name, so the layout must define all sixty ids or setText fails on a null view.
	for(int i=0;i<10;i++){
		String bfName = "txtBF"+i;
		String bvName = "txtBV"+i;
		String bpName = "txtBP"+i;
		
		int bfId = getResources().getIdentifier(bfName, "id", this.getPackageName());
		int bvId = getResources().getIdentifier(bvName, "id", this.getPackageName());
		int bpId = getResources().getIdentifier(bpName, "id", this.getPackageName());
		
		TextView txtBF = (TextView)findViewById(bfId);
		TextView txtBV = (TextView)findViewById(bvId);
		TextView txtBP = (TextView)findViewById(bpId);
		
		txtBP.setText("");
		txtBV.setText("");
		txtBF.setText("");
		
		
		
	}
	
	for(int i=0;i<10;i++){
		String sfName = "txtSF"+i;
		String svName = "txtSV"+i;
		String spName = "txtSP"+i;
		
		int sfId = getResources().getIdentifier(sfName, "id", this.getPackageName());
		int svId = getResources().getIdentifier(svName, "id", this.getPackageName());
		int spId = getResources().getIdentifier(spName, "id", this.getPackageName());
		
		TextView txtSF = (TextView)findViewById(sfId);
		TextView txtSV = (TextView)findViewById(svId);
		TextView txtSP = (TextView)findViewById(spId);
		
		txtSP.setText("");
		txtSV.setText("");
		txtSF.setText("");
		
	}
	
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mbo, menu);
		// Returning true makes the inflated menu show.
		return true;
		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
		
	@Override
	protected void onPause() {
		super.onPause();
		isActivityResumed = false;
		// Removing the pending poll here, together with the flag, keeps the loop from running
		// while the screen is in the background.
		mboHandler.removeCallbacks(mboRunnable);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Points the shared Logs.globalContext at this screen each time it returns to the front.
		Logs.globalContext = MboActivity.this;
		isActivityResumed = true;
		
		setScripAutoFill();
		
		// Polling restarts only if a scrip was picked before; an empty box leaves the loop off
		// until a subscribe succeeds.
		if(autoCompleteScrip.getText().toString().length() > 0){
			
			// Removing before posting keeps at most one poll pending on the handler; the same
			// pattern is used at every repost.
			mboHandler.removeCallbacks(mboRunnable);
			mboHandler.postDelayed(mboRunnable, AppConfig.mboMinimumTimer);
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		dismissProgressDialog();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		    onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	// Splits the received batch into feeds and refreshes the grid, then schedules the next poll
	private void resultProcess(String result){
	
		// A batch such as "MBO-FEED*...%MBP-FEED*...%" is split on '%'; a non-empty batch with no
		// '%' is ignored, yet the next poll is still scheduled below.
		if(result.length() > 0){
			
			if(result.contains("%")){
				String[] feed = result.split("\\%");
				for(int i=0;i<feed.length;i++){
					
					String mboReceivedScrip = autoCompleteScrip.getText().toString();
					String mboReceivedMarket = marketName.getText().toString();
					
					// For scrip ABC on market KSE the key is "MBO-FEED*ABC;KSE", built again for
					// each piece from what is on screen.
					String selectedKey = "MBO-FEED*"+mboReceivedScrip+";"+mboReceivedMarket;
					
					// MBO feeds are stored and drawn at once, MBP feeds are stored only, and MKT
					// feeds are passed over.
					if(feed[i].contains("MBO-FEED") || feed[i].contains("MBP-FEED") || feed[i].contains("MKT-FEED")){
						if(feed[i].contains("MBO-FEED")){
							Logs.MboFeedStaticVar = feed[i];
							updateFeed();
						}
						if(feed[i].contains("MBP-FEED")){
							Logs.MbpFeedStaticVar = feed[i];
						}
						
					}else{						
						
						// Any other piece redraws the stored MBO feed, but only when it starts
						// with the key of the scrip on screen.
						if(Logs.MboFeedStaticVar.indexOf(selectedKey) == 0){
							updateFeed();
						}
					}
				}
			}
		}
		// Polls after a data response wait the longer mboMaximumTimer; only the first poll after
		// subscribe or resume uses mboMinimumTimer.
		if(isActivityResumed){
			mboHandler.removeCallbacks(mboRunnable);
			mboHandler.postDelayed(mboRunnable, AppConfig.mboMaximumTimer);
		}
		
	}

	
	
	private void updateFeed(){

		// Clearing first means rows missing from a shorter feed do not keep values from the last
		// draw.
		emptyGrid();
		// These fifty nulls stay in place if the parse below throws, so both loops skip every row
		// and the totals show 0 and 0.00.
		String[] buyFeed = new String[50];
		String[] sellFeed = new String[50];
		
		// Feed layout: KEY*scrip;market;time;buyRows;sellRows|... with rows separated by '$'
		String feedArray[]=Logs.MboFeedStaticVar.split("\\*");
		// Sits outside the try, so a stored feed with no '*' throws here to the caller.
		String beanContentArray[]=feedArray[1].split("\\|");
		String mboFeed= beanContentArray[0];
		
		String mboFeedValues[]= mboFeed.split("\\;");
		
		try{
			
		String scripName = mboFeedValues[0];
		String marketNameS = mboFeedValues[1];
		String time = mboFeedValues[2];
		// Buy and sell rows are the fourth and fifth ';' fields, each holding '$'-separated rows.
		buyFeed=mboFeedValues[3].split("\\$");
		sellFeed = mboFeedValues[4].split("\\$");
		
		}catch(Exception e){
			Utilities.handleException(e);
		}
		
		double sumOfTotalVolumeBuy = 0;
		double sumOfTotalPriceMultiplyVolumeBuy = 0;
			
		// At most ten rows are drawn, because the layout has only rows 0 to 9.
		for(int i=0;i<buyFeed.length && i<10;i++){
			
			String bfName = "txtBF"+i;
			String bvName = "txtBV"+i;
			String bpName = "txtBP"+i;
			
			int bfId = getResources().getIdentifier(bfName, "id", this.getPackageName());
			int bvId = getResources().getIdentifier(bvName, "id", this.getPackageName());
			int bpId = getResources().getIdentifier(bpName, "id", this.getPackageName());
			
			TextView txtBF = (TextView)findViewById(bfId);
			TextView txtBV = (TextView)findViewById(bvId);
			TextView txtBP = (TextView)findViewById(bpId);
			
			// Row i goes into txtBPi, txtBVi and txtBFi; only rows 0 to 9 exist, so later rows are
			// not drawn. A row must have four comma-separated fields, since fields[3] is read.
			if(buyFeed[i] != null && buyFeed[i].contains(",")){
				// Row: price,volume,flag,name
				String fields[]=buyFeed[i].split("\\,");
				
				
				txtBP.setText(fields[0]);
				txtBV.setText(Logs.volumeFormat.format(Double.parseDouble(fields[1])));
				txtBF.setText(fields[2]);
				String name = fields[3];
				

				// This is a volume-weighted average. Rows 10 x 200 and 11 x 100 give a volume of
				// 300 and an average of 3100 / 300 = 10.33. With no rows it shows 0.00.
				sumOfTotalVolumeBuy = sumOfTotalVolumeBuy + Double.parseDouble(fields[1]);
				sumOfTotalPriceMultiplyVolumeBuy = sumOfTotalPriceMultiplyVolumeBuy + (Double.parseDouble(fields[0]) * Double.parseDouble(fields[1]));
				
								
			}		
			
		}	
		txtBuyTotalVolume.setText(Logs.volumeFormat.format((sumOfTotalVolumeBuy)));
		// A side with no volume shows 0.00 instead of dividing by zero.
		txtBuyAveragePrice.setText((String.format("%.2f", sumOfTotalVolumeBuy == 0 ? 0 : sumOfTotalPriceMultiplyVolumeBuy/sumOfTotalVolumeBuy))+"");
								
		double sumOfTotalVolumeSell = 0;
		double sumOfTotalPriceMultiplyVolumeSell = 0;
		
		// Same steps as the buy side: at most ten rows, four comma fields each, volume summed and
		// price weighted by volume; rows 5 x 100 and 6 x 300 give 400 and 2300 / 400 = 5.75.
		for(int j=0;j<sellFeed.length && j<10;j++){
			
			String sfName = "txtSF"+j;
			String svName = "txtSV"+j;
			String spName = "txtSP"+j;
			
			int sfId = getResources().getIdentifier(sfName, "id", this.getPackageName());
			int svId = getResources().getIdentifier(svName, "id", this.getPackageName());
			int spId = getResources().getIdentifier(spName, "id", this.getPackageName());
			
			TextView txtSF = (TextView)findViewById(sfId);
			TextView txtSV = (TextView)findViewById(svId);
			TextView txtSP = (TextView)findViewById(spId);
			
			if(sellFeed[j] != null && sellFeed[j].contains(",")){
				String fields[]=sellFeed[j].split("\\,");
								
				txtSP.setText(fields[0]);
				txtSV.setText(Logs.volumeFormat.format(Double.parseDouble(fields[1])));
				txtSF.setText(fields[2]);
				String name = fields[3];
				
			
				sumOfTotalVolumeSell = sumOfTotalVolumeSell + Double.parseDouble(fields[1]);
				sumOfTotalPriceMultiplyVolumeSell = sumOfTotalPriceMultiplyVolumeSell + (Double.parseDouble(fields[0]) * Double.parseDouble(fields[1]));
								
			}				
			
		}	
		txtSellTotalVolume.setText(Logs.volumeFormat.format((sumOfTotalVolumeSell)));
		txtSellAveragePrice.setText((String.format("%.2f", sumOfTotalVolumeSell == 0 ? 0 : sumOfTotalPriceMultiplyVolumeSell/sumOfTotalVolumeSell))+"");

		// The label gets the device time of this redraw, not the time field from the feed.
		String date = DateFormat.getDateTimeInstance().format(new Date());
		txtLastUpdateTime.setText(date);
	}

	// Polls the server for queued feed updates
	private class MboRunnable implements Runnable{

		@Override
		public void run() {
			Thread.currentThread().setName("Mbo Runnable");
			Utilities.println("Mbo MboRunnable");
			try{
				// Session id and the current date are URL-encoded; the date gives the query a
				// value that changes between polls.
				String sessionId = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
				Date d = Calendar.getInstance().getTime();
				String abc = URLEncoder.encode(d.toString(), "UTF-8");
				HttpCall httpCall = new HttpCall(getApplicationContext(), new MboCallResultProcess());
				// A Recieve request with an empty Action, asking the server for feeds queued for
				// this session.
				String urlStr = AppConfig.serverURL+"feed?FromActivity=MboActivity&SESSION_ID="+sessionId+"&userid="+Logs.Username+"&usercode="+Logs.UserCode+"&Type=Recieve&Action=&abc="+abc+"";
		        httpCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,urlStr);
			}catch (Exception e) {
				Utilities.handleException(e);
			}
		}		
	}

	private class MboCallResultProcess implements CallReturn{

		@Override
		public String onCallCompleted(String result) {
			try{
				dismissProgressDialog();
				// These five strings are the error results; any of them reposts the poll after the
				// longer delay, so a failed poll is retried and not dropped.
				if(result.equalsIgnoreCase("NoInterNet") || result.equalsIgnoreCase("ClientProtocolException") || result.equalsIgnoreCase("IOException") || result.equalsIgnoreCase("Exception") || result.equalsIgnoreCase("ENDUP")){
					Utilities.println("MboCallResultProcess in Mbo Activity Some Error");
					
					if(isActivityResumed){
						
						mboHandler.removeCallbacks(mboRunnable);
						mboHandler.postDelayed(mboRunnable, AppConfig.mboMaximumTimer);
						
					}
					
				}else if(result.equalsIgnoreCase("logout")){
					Utilities.println("MboCallResultProcess in Mbo Activity logout");
					logout();
				}else{
					
					// An exception thrown while drawing a feed skips the repost inside
					// resultProcess, so the catch below reposts the poll.
					resultProcess(result);
				}
			}catch (Exception e) {
				Utilities.handleException(e);
				if(isActivityResumed){
					mboHandler.removeCallbacks(mboRunnable);
					mboHandler.postDelayed(mboRunnable, AppConfig.mboMaximumTimer);
				}
			}		
			return null;
		}
	}

	private void dismissProgressDialog(){
		if (pDialog != null) {
			// Setting pDialog to null makes repeated calls do nothing; a response arriving after
			// onStop finds nothing to dismiss.
			if(pDialog.isShowing())
				pDialog.dismiss();
			pDialog = null;
		}
	}

	private void showProgressDialog(){
		// A new dialog is made on each call, and the cancel setting below stops the user from
		// closing it; it stays until dismissProgressDialog runs.
		pDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		pDialog.setMessage("Please wait ...");
		pDialog.setCancelable(false);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.show();
	}

	@Override
	public void logout() {
		Utilities.println("MBO Activity Logout");
		Intent intent = new Intent(this, LoginActivity.class);
		// Finishing removes this screen, so Back from the login screen does not return here.
		startActivity(intent);
		finish();
	}
	   
	@Override
	public void onBackPressed() {
	}

	private void setScripAutoFill(){
		// Fills only while the set is empty, so the adapter is built once per screen; if both
		// shared lists are empty it tries again on the next resume.
		if(scripAndMarketSet.isEmpty()){
			scripAndMarketSet.addAll(Logs.allScripAndMarket);
			scripAndMarketSet.addAll(Logs.allContractAndMarket);
			
			
			ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.my_auto_search_list_item,new ArrayList<String>(scripAndMarketSet));
			autoCompleteScrip.setAdapter(adapter);
			
			
		}
	}

public void hideSoftKeyboard() {
    // Does nothing when no view has focus, since a window token is needed to hide the keyboard.
    if(getCurrentFocus()!=null) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
}

    public void showSoftKeyboard(View view) {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Focus is requested first so the keyboard attaches to the given view.
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

	public void subscribeCall(){
		HttpCall httpCall = new HttpCall(getApplicationContext(), new SubscribeResultProcess());		
		try{
			Date d = Calendar.getInstance().getTime();
			String scripAndMarket = autoCompleteScrip.getText().toString()+":"+marketName.getText().toString()+";";
			
			// For ABC on KSE the action is "MBO-FEED|ABC:KSE;", URL-encoded below.
			String action = "MBO-FEED|"+scripAndMarket;
			String encodedAction= URLEncoder.encode(action, "UTF-8");
			String abc = URLEncoder.encode(d.toString(), "UTF-8");
			String sessionId = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
			String fromActivity = URLEncoder.encode("MboActivitySubscribe", "UTF-8");
						
			// The reply goes to SubscribeResultProcess, which starts polling on success.
			String urlStr = AppConfig.serverURL+"feed?FromActivity=" +fromActivity+"&SESSION_ID="+sessionId+"&userid="+Logs.Username+"&usercode="+Logs.UserCode+"&Type=Subscribe&Action="+encodedAction+"&abc="+abc+"";
		    	
		    	httpCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,urlStr);
		}catch (Exception e) {
			Utilities.handleException(e);			
		}		
	}
	
public void singleFeedCall(){
	HttpCall httpCall = new HttpCall(getApplicationContext(), new SingleFeedResultProcess());		
	try{
		Date d = Calendar.getInstance().getTime();
		// The symbol list ends with '|', so ABC on KSE is sent as "ABC:KSE|".
		String scripAndMarket = autoCompleteScrip.getText().toString()+":"+marketName.getText().toString()+"|";
		String abc = URLEncoder.encode(d.toString(), "UTF-8");
		String sessionId = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
		String fromActivity = URLEncoder.encode("MboActivitySubscribe", "UTF-8");
		
		scripAndMarket = URLEncoder.encode(scripAndMarket, "UTF-8");
		
		String urlStr = AppConfig.serverURL+"singlefeed?FromActivity=" +fromActivity+"&SESSION_ID="+sessionId+"&symbollist="+scripAndMarket+"&abc="+abc+"";
	    httpCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,urlStr);
	}catch (Exception e) {
		Utilities.handleException(e);		
	}		
}

private class SingleFeedResultProcess implements CallReturn{

	@Override
	public String onCallCompleted(String result) {
		if(result.equalsIgnoreCase("NoInterNet") || result.equalsIgnoreCase("ClientProtocolException") || result.equalsIgnoreCase("IOException") || result.equalsIgnoreCase("Exception") || result.equalsIgnoreCase("ENDUP")){
			Utilities.println("SingleFeedResultProcess in Mbo Activity Some Exception");
		}else if(result.equalsIgnoreCase("logout")){
			Utilities.println("SingleFeedResultProcess in Top Mover Watch Activity logout");
			logout();
		}else{
			try{
				// The reply is JSON whose capObject field is itself JSON text, so it is parsed a
				// second time.
				JSONObject object = new JSONObject(result);
				
				String feed = object.getString("feedString");
				String capText = object.getString("capObject");
				JSONObject capObject = new JSONObject(capText);
				
				// An empty cap object shows 0 for both lock and cap.
				if(capObject.length() == 0 || capObject.toString().equalsIgnoreCase("{}")){
					txtLowerLock.setText("0");
					txtUpperCap.setText("0");
				}else{
					// Contracts shown under PMEX have no lock/cap values
					if(AppConfig.isShowPMEX && Logs.allContract.contains(autoCompleteScrip.getText().toString())){
						txtLowerLock.setText("");
						txtUpperCap.setText("");
					}else{
						// getString throws if either key is missing; the catch below reports it,
						// and the fields keep what was set before.
						txtLowerLock.setText(capObject.getString("lowerLocked"));
						txtUpperCap.setText(capObject.getString("upperCapped"));
					}
				}
			}catch (Exception e) {
				Utilities.handleException(e);
			}
		}
		

		return null;
	}
	
}

	private class SubscribeResultProcess implements CallReturn{
		
		@Override
		public String onCallCompleted(String result) {
			if(result.equalsIgnoreCase("NoInterNet") || result.equalsIgnoreCase("ClientProtocolException") || result.equalsIgnoreCase("IOException") || result.equalsIgnoreCase("Exception") || result.equalsIgnoreCase("ENDUP")){
				
				Utilities.println("SubscribeResultProcess in Mbo Activity Some Exception");
				// The spinner closes and the scrip counts as not subscribed, so picking it again
				// subscribes again.
				dismissProgressDialog();
				// Clearing the last pair means picking the same scrip again resubscribes.
				lastScripAndMarketAdded = "";
				
			}else if(result.equalsIgnoreCase("logout")){
				Utilities.println("SubscribeResultProcess in Top Mover Watch Activity logout");
				logout();
			}else{
				// A successful subscribe starts the poll after the short mboMinimumTimer.
				if(isActivityResumed){
					mboHandler.removeCallbacks(mboRunnable);
					mboHandler.postDelayed(mboRunnable, AppConfig.mboMinimumTimer);
				}
				
			}
			return null;
		}

	}

	@Override
	public void reloginResult(String result) {
		Utilities.println("Re-Login Result: "+result);
		dismissProgressDialog();
		// Any spinner is closed first so the message dialog is not left behind it.
		showDialog(result);
	}

	private void showDialog(String result){
		// The dialog from onCreate is reused; it is dismissed before its message is changed and
		// shown again.
		if(dialog!=null)
			dialog.dismiss();

	// Order matters: "ClientProtocolException" and "IOException" match their exact branches first,
	// while any other text holding "Exception", such as "SocketException", gets the general
	// message, and that check is case-sensitive.
	if(result.equalsIgnoreCase("NoInterNet")) {
	    dialog.setMessage("You are not connected to Internet. Please try again later !");
	}else if(result.equalsIgnoreCase("ClientProtocolException")) {
	    dialog.setMessage("Some error occurred. Please try again later !");
	}else if(result.equalsIgnoreCase("IOException")) {
	    dialog.setMessage("Server is not responding. Please try again later !");
	}else if(result.contains("Exception")) {
	    dialog.setMessage("Some exception occurred. Please try again later !");
	}else if(result.equalsIgnoreCase("ENDUP")) {
	    dialog.setMessage("You are disconnected from server. Please re-login the App !");
	}else if(result.equalsIgnoreCase("success")) {
		dialog.setMessage("Your session has been established successfully !");
	}else if(result.equalsIgnoreCase("result is empty")) {
		dialog.setMessage("No result from server, Please try again later !");
	}else if(result.equalsIgnoreCase("already logged in")) {
		dialog.setMessage("Your connection is already established !");
	}else{
	    // Unknown results, including server text, are shown as they are.
	    dialog.setMessage(result);
	}
	dialog.show();
	}
}
