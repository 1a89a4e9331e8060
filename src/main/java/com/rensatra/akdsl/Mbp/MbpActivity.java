/*
 * Shows a market-by-price depth screen for one scrip and market picked from an autocomplete list.
 * Each pick fetches that scrip's lower and upper cap values once. When the pick differs from the
 * last subscribed one, it also subscribes on the server and shows a spinner. A successful
 * subscribe schedules MbpRunnable, whose poll answers pass through MbpCallResultProcess to
 * resultProcess and updateFeed, which fill ten buy and ten sell rows plus totals and average
 * prices. Each poll answer other than 'logout' schedules the next one on mbpHandler while the
 * activity is resumed; onPause removes it and onResume restarts it when the scrip field holds
 * text.
 */
package com.rensatra.akdsl.Mbp;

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
 * Implements ReloginResult so a re-login outcome is shown in the shared alert, and Logout so a
 * 'logout' answer from any request returns to the login screen.
 */
public class MbpActivity extends Activity implements ReloginResult, Logout {

	private AutoCompleteTextView autoCompleteScrip;
	private TextView marketName;
	private TextView txtBuyTotalVolume;
	private TextView txtBuyAveragePrice;
	private TextView txtSellTotalVolume;
	private TextView txtSellAveragePrice;
	private TextView txtCompanyName;
	private TextView txtLastUpdateTime;
	private TextView txtLowerLock;
	private TextView txtUpperCap;
	/**
	 * Raw 'SCRIP:MARKET' text of the last subscribed pick. A pick equal to it, ignoring case,
	 * skips the subscribe. Failures reset it to the empty string so the same pick subscribes
	 * again.
	 */
	private String lastScripAndMarketAdded = "";
	
	/**
	 * True only between onResume and onPause. Every rescheduling step checks it, so an answer that
	 * lands after onPause does not restart polling.
	 */
	private boolean isActivityResumed = false;

	/**
	 * One alert reused for all messages; showDialog swaps its text.
	 */
	private AlertDialog dialog;
	/**
	 * Sorted, duplicate-free suggestion list, filled once by setScripAutoFill.
	 */
	private TreeSet<String> scripAndMarketSet = new TreeSet<String>();

	private ScripBean bean = new ScripBean();
	private ProgressDialog pDialog;
	/**
	 * The poll task. Every post of it is preceded by removeCallbacks, so at most one poll waits on
	 * the handler at a time.
	 */
	MbpRunnable mbpRunnable = new MbpRunnable();
	/**
	 * Created while the activity is built on the main thread, so posted runnables run there;
	 * MbpRunnable only starts a background request.
	 */
	private Handler mbpHandler = new Handler();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mbp);
		
		// Above API level 9 this lets the main thread do network and disk work without StrictMode
		// flagging it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		autoCompleteScrip = (AutoCompleteTextView) findViewById(R.id.autoCompleteScrip);
		marketName = (TextView) findViewById(R.id.txtMarket);
		
		txtBuyTotalVolume = (TextView) findViewById(R.id.txtBuyTotalVolume);
		txtBuyAveragePrice = (TextView) findViewById(R.id.txtBuyAveragePrice);
		txtSellTotalVolume = (TextView) findViewById(R.id.txtSellTotalVolume);
		txtSellAveragePrice = (TextView) findViewById(R.id.txtSellAveragePrice);
		txtCompanyName = (TextView) findViewById(R.id.txtCompanyName);
		txtLastUpdateTime = (TextView) findViewById(R.id.txtLastUpdateTime);
		txtLowerLock = (TextView) findViewById(R.id.txtLowerLock);
		txtUpperCap = (TextView) findViewById(R.id.txtUpperCap);
		
		// Suggestions appear after one typed character, and the keyboard offers capital letters.
		autoCompleteScrip.setThreshold(1);
		autoCompleteScrip.setFocusable(true);
		autoCompleteScrip.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		autoCompleteScrip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String companyName = "";
				// Read before the split rewrites the field, so the comparison below sees the full
				// 'SCRIP:MARKET' suggestion.
				String previousText = autoCompleteScrip.getText().toString();
				
				// suggestion entries have the form "SCRIP:MARKET"
				String[] parts = autoCompleteScrip.getText().toString().split("\\:", -1);
				// Example: 'ABC:REG' leaves 'ABC' in the field and 'REG' as the market; the -1
				// limit keeps a trailing empty market as an empty string.
				autoCompleteScrip.setText(parts[0]);
				marketName.setText(parts[1]);

				bean = new ScripBean();
				bean.setScrip(parts[0]);
				bean.setMarket(parts[1]);
				
				// Uses the stored bean's name when the key is known; otherwise the scrip code is
				// shown as the company name.
				if (Logs.allScripBean.containsKey(bean.getKey())) {
					bean = Logs.allScripBean.get(bean.getKey());
					companyName = bean.getScripName();
				} else {
					companyName = parts[0];
				}
				
				txtCompanyName.setText(companyName);
				// Runs on every pick, even a repeat, so the cap values are fetched again each
				// time.
				singleFeedCall();
				
				// Example: picking 'ABC:REG' twice in a row clears the fields and subscribes only
				// the first time; the second pick only repeats the cap fetch.
				if(!previousText.equalsIgnoreCase(lastScripAndMarketAdded)) {
					txtBuyTotalVolume.setText("");
					txtBuyAveragePrice.setText("");
					txtSellTotalVolume.setText("");
					txtSellAveragePrice.setText("");
					txtLowerLock.setText("");
					txtUpperCap.setText("");
					
					lastScripAndMarketAdded = autoCompleteScrip.getText().toString() + ":" + marketName.getText().toString();
					// The spinner cannot be cancelled. It stays up until the first poll answer,
					// which comes only after a successful subscribe schedules it, or until the
					// subscribe fails.
					showProgressDialog();
					// Rows are cleared before subscribing so the previous scrip's depth is not
					// shown while the spinner waits.
					emptyGrid();
					subscribeCall();
				}
				// Closes the keyboard after every pick, new or repeated.
				hideSoftKeyboard();
			}
		});

		// Built once here and reused by showDialog; the Ok button only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setMessage("");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog = builder.create();
	}

	/**
	 * Blanks all twenty depth rows, resolving each view by its name: txtBF0 to txtBF9, txtBV and
	 * txtBP for buys, and txtSF, txtSV and txtSP for sells. The layout must define all sixty ids,
	 * since getIdentifier yields 0 for an unknown name and the lookup then finds no view.
	 */
	private void emptyGrid() {
		for(int i = 0; i < 10; i++) {
			String bfName = "txtBF" + i;
			String bvName = "txtBV" + i;
			String bpName = "txtBP" + i;
			
			int bfId = getResources().getIdentifier(bfName, "id", getPackageName());
			int bvId = getResources().getIdentifier(bvName, "id", getPackageName());
			int bpId = getResources().getIdentifier(bpName, "id", getPackageName());

			TextView txtBF = (TextView) findViewById(bfId);
			TextView txtBV = (TextView) findViewById(bvId);
			TextView txtBP = (TextView) findViewById(bpId);
			
			txtBP.setText("");
			txtBV.setText("");
			txtBF.setText("");
		}
		
		for(int i = 0; i < 10; i++) {
			String sfName = "txtSF" + i;
			String svName = "txtSV" + i;
			String spName = "txtSP" + i;
			
			int sfId = getResources().getIdentifier(sfName, "id", getPackageName());
			int svId = getResources().getIdentifier(svName, "id", getPackageName());
			int spId = getResources().getIdentifier(spName, "id", getPackageName());

			TextView txtSF = (TextView) findViewById(sfId);
			TextView txtSV = (TextView) findViewById(svId);
			TextView txtSP = (TextView) findViewById(spId);
			
			txtSP.setText("");
			txtSV.setText("");
			txtSF.setText("");
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mbp, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	
	/**
	 * Stops polling: the pending poll is removed, and the cleared flag stops any answer still in
	 * flight from posting a new one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isActivityResumed = false;
		mbpHandler.removeCallbacks(mbpRunnable);
		
	}

	/**
	 * Registers this activity as Logs.globalContext and fills suggestions if still empty. It
	 * restarts polling after the minimum delay when the scrip field holds any text, even text not
	 * picked from the list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Logs.globalContext = this;
		isActivityResumed = true;
		setScripAutoFill();
		if(autoCompleteScrip.getText().toString().length() > 0) {
			mbpHandler.removeCallbacks(mbpRunnable);
			mbpHandler.postDelayed(mbpRunnable, AppConfig.mbpMinimumTimer);
		}
	}

	/**
	 * Closes the spinner once the screen is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		dismissProgressDialog();
	}

	/**
	 * The back key never leaves this screen: onBackPressed is empty, so both the explicit call on
	 * the first press and the framework's own handling do nothing.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
			if (e.getRepeatCount() == 0) {
				onBackPressed();
			}
			break;
		}
		return super.onKeyDown(keycode, e);
	}

	@Override
	public void onBackPressed() {}

	/**
	 * Handles a poll answer. Only answers containing '%' are read, split on it. MBP-FEED segments
	 * are stored in Logs.MbpFeedStaticVar and drawn whatever their scrip, and MBO-FEED segments
	 * are stored. An untagged segment redraws the stored feed when that feed starts with the
	 * current key; for ABC on REG the key is 'MBP-FEED*ABC;REG'. Whatever the content, the next
	 * poll is scheduled after the maximum delay while resumed.
	 */
	private void resultProcess(String result) {

		if (result.length() > 0) {
			if (result.contains("%")) {
				String[] resultStrings = result.split("\\%");
				for (String resultString : resultStrings) {
					String selectedKey = "MBP-FEED*" + autoCompleteScrip.getText().toString() + ";" + marketName.getText().toString();
					if (!resultString.contains("MBP-FEED") && !resultString.contains("MBO-FEED") && !resultString.contains("MKT-FEED")) {
						if (Logs.MbpFeedStaticVar.indexOf(selectedKey) == 0) {
							updateFeed();
						}
					} else {
						if (resultString.contains("MBP-FEED")) {
							Logs.MbpFeedStaticVar = resultString;
							updateFeed();
						}
						
						if (resultString.contains("MBO-FEED")) {
							Logs.MboFeedStaticVar = resultString;
						}
					}
				}
			}
		}

		
		if(isActivityResumed) {
			mbpHandler.removeCallbacks(mbpRunnable);
			mbpHandler.postDelayed(mbpRunnable, AppConfig.mbpMaximumTimer);
		}
	}

	/**
	 * Draws Logs.MbpFeedStaticVar. The text after the first '*' is cut at the first '|' and split
	 * on ';'. Field 3 holds buy levels and field 4 sell levels, each a '$'-separated list of
	 * 'a,b,c' entries. These are shown in the F, V and P columns, with b as volume and c as price.
	 */
	private void updateFeed() {
		emptyGrid();
		String feedString = "";
		String[] feed = Logs.MbpFeedStaticVar.split("\\*");
		String str = feed[1];
		feed = str.split("\\|");
		feedString = feed[0]; 
		
		
		String[] listOfFeed = feedString.split("\\;");
		String flag = "";
		String symbol = "";
		String time = "";
		String bids = "";
		String sells = "";
		
		// Fifty nulls by default: if the fields cannot be read, the loops skip every row and the
		// totals stay 0.
		String[] bidsList = new String[50];
 		String[] sellsList = new String[50];
		
		try {
			flag = listOfFeed[0];
			symbol = listOfFeed[1];
			time = listOfFeed[2];
			bids = listOfFeed[3];
			bidsList = bids.split("\\$");
			sells = listOfFeed[4];
			sellsList = sells.split("\\$");
		} catch(Exception e) {
			Utilities.handleException(e);
		}
 		
 		double buyVolumn = 0;
 		double buyAmount = 0;
 		// Only the first ten levels are drawn and summed, so totals and averages cover just those,
 		// and entries without a comma are skipped. A non-numeric volume or price throws out of
 		// this method to the poll handler.
 		for(int i = 0; i < bidsList.length && i < 10; i++) {
 			
 			String bfName = "txtBF" + i;
			String bvName = "txtBV" + i;
			String bpName = "txtBP" + i;
			
			int bfId = getResources().getIdentifier(bfName, "id", getPackageName());
			int bvId = getResources().getIdentifier(bvName, "id", getPackageName());
			int bpId = getResources().getIdentifier(bpName, "id", getPackageName());

			TextView txtBF = (TextView) findViewById(bfId);
			TextView txtBV = (TextView) findViewById(bvId);
			TextView txtBP = (TextView) findViewById(bpId);
 			
			if (bidsList[i] != null) {
				if (bidsList[i].contains(",")) {
					String[] bidString = bidsList[i].split("\\,");
					txtBF.setText(bidString[0]); // Buy
					txtBV.setText(Logs.volumeFormat.format(Double.parseDouble(bidString[1])));
					txtBP.setText(bidString[2]);
					buyVolumn += Double.parseDouble(bidString[1]);
					buyAmount += Double.parseDouble(bidString[2]) * Double.parseDouble(bidString[1]);
				}
 			}
 		}
 		
 		txtBuyTotalVolume.setText(Logs.volumeFormat.format(buyVolumn));
 		// Volume-weighted average. Example: "1,100,10.50$2,200,10.00" gives 300 volume and 3050
 		// amount, shown as "10.17". With no levels it shows "0.00".
 		txtBuyAveragePrice.setText(String.valueOf(String.format("%.2f", buyVolumn == 0 ? 0 : buyAmount / buyVolumn)));
 		
 		
 		double sellVolumn = 0;
 		double sellAmount = 0;	
 		
 		// The sell side reads the same three positions as the buy side.
 		for(int i = 0; i < sellsList.length && i < 10; i++) {
 			String sfName = "txtSF" + i;
			String svName = "txtSV" + i;
			String spName = "txtSP" + i;
			
			int sfId = getResources().getIdentifier(sfName, "id", getPackageName());
			int svId = getResources().getIdentifier(svName, "id", getPackageName());
			int spId = getResources().getIdentifier(spName, "id", getPackageName());

			TextView txtSF = (TextView) findViewById(sfId);
			TextView txtSV = (TextView) findViewById(svId);
			TextView txtSP = (TextView) findViewById(spId);
 			
			if (sellsList[i] != null) {
				if (sellsList[i].contains(",")) {
					String[] sellString = sellsList[i].split("\\,");
					
					txtSF.setText(sellString[0]); // sell
					txtSV.setText(Logs.volumeFormat.format(Double.parseDouble(sellString[1])));
					txtSP.setText(sellString[2]);
					sellVolumn += Double.parseDouble(sellString[1]);
					sellAmount += Double.parseDouble(sellString[2]) * Double.parseDouble(sellString[1]);
				}
 			}
 		}
 		
 		txtSellTotalVolume.setText(Logs.volumeFormat.format(sellVolumn));
 		// Same volume-weighted average as the buy side; it shows '0.00' when there is no sell
 		// volume.
 		txtSellAveragePrice.setText(String.valueOf(String.format("%.2f", sellVolumn == 0 ? 0 : sellAmount / sellVolumn)));

 		// The time shown is the device clock at redraw, in its default date-time format, not a
 		// value from the feed.
 		String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
 		txtLastUpdateTime.setText(currentDateTimeString);
	}

	/**
	 * Nulling the field makes later calls no-ops until showProgressDialog creates a new spinner.
	 */
	private void dismissProgressDialog() {
		if (pDialog != null) {
			if(pDialog.isShowing()) {
				pDialog.dismiss();
			}
			pDialog = null;
		}
	}

	/**
	 * Creates a new spinner on each call. The user cannot cancel it, so only dismissProgressDialog
	 * closes it.
	 */
	private void showProgressDialog() {
		pDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		pDialog.setMessage("Please wait ...");
		pDialog.setCancelable(false);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.show();
	}

	/**
	 * Opens the login screen and finishes this one; onStop then closes any spinner.
	 */
	@Override
	public void logout() {
		Utilities.println("MBP Activity Logout");
		Intent intent = new Intent(MbpActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
	}
	
	/**
	 * Fills suggestions only while the set is empty, so entries added to Logs later are not shown.
	 * If both Logs lists are empty, the fill is tried again on the next resume.
	 */
	private void setScripAutoFill() {
		if(scripAndMarketSet.isEmpty()) {
			scripAndMarketSet.addAll(Logs.allScripAndMarket);
			scripAndMarketSet.addAll(Logs.allContractAndMarket);
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(MbpActivity.this, R.layout.my_auto_search_list_item, new ArrayList<String>(scripAndMarketSet));
			autoCompleteScrip.setAdapter(adapter);
		}
	}
	
	/**
	 * Uses the focused view's window token and does nothing when no view has focus.
	 */
	public void hideSoftKeyboard() {
	    if(getCurrentFocus() != null) {
	        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	    }
	}
	
	/**
	 * Requests focus first, since the input method shows only for the focused view.
	 */
	public void showSoftKeyboard(View view) {
	    InputMethodManager inputMethodManager = (InputMethodManager)
	    getSystemService(INPUT_METHOD_SERVICE);
	    view.requestFocus();
	    inputMethodManager.showSoftInput(view, 0);
	}		
	
	/**
	 * Subscribes the current pick for depth data. Example: ABC on REG sends Type=Subscribe with
	 * Action set to the encoded 'MBP-FEED|ABC:REG;', and abc carries the encoded current date. The
	 * request runs on the shared thread pool and its answer goes to SubscribeResultProcess.
	 */
	public void subscribeCall(){
		SubscribeResultProcess resultProcess = new SubscribeResultProcess();
		HttpCall httpCall = new HttpCall(getApplicationContext(), resultProcess);
		
		String resultString = "";
		try {
			Date curDate = Calendar.getInstance().getTime();
			
			String scripAndMarket = autoCompleteScrip.getText().toString() + ":" + marketName.getText().toString() + ";";
			String symbList = "MBP-FEED|" + scripAndMarket;
	
			String action = URLEncoder.encode(symbList, "UTF-8");
			String abc = URLEncoder.encode(curDate.toString(), "UTF-8");
			String sessionId = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
			String fromActivity = URLEncoder.encode("MbpActivitySubscribe", "UTF-8");

			resultString = "feed?FromActivity="+fromActivity+"&SESSION_ID=" + sessionId+"&userid="
					+Logs.Username+"&usercode="+Logs.UserCode+"&Type=Subscribe&Action="+action 
					+ "&abc=" + abc;

			httpCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { AppConfig.serverURL + resultString });
		}catch(Exception e) {
			// Any exception here goes to Utilities.handleException, and no answer callback
			// follows.
			Utilities.handleException(e);
		}
	}
	
	/**
	 * Fetches the snapshot whose cap values fill the lower and upper fields. Example: ABC on REG
	 * sends symbollist as the encoded 'ABC:REG|'. It carries no userid or usercode, and its
	 * FromActivity value is the subscribe label.
	 */
	public void singleFeedCall() {
		SingleFeedResultProcess resultProcess = new SingleFeedResultProcess();
		HttpCall httpCall = new HttpCall(getApplicationContext(), resultProcess);
		
		String resultString = "";
		try {
			Date curDate = Calendar.getInstance().getTime();

			String symbList = autoCompleteScrip.getText().toString() + ":" + marketName.getText().toString() + "|";
	
			String action = URLEncoder.encode(symbList, "UTF-8");
			String abc = URLEncoder.encode(curDate.toString(), "UTF-8");
			String sessionId = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
			String fromActivity = URLEncoder.encode("MbpActivitySubscribe", "UTF-8");
			
			resultString = "singlefeed?FromActivity="+fromActivity+"&SESSION_ID=" + sessionId+"&symbollist="+action 
					+ "&abc=" + abc;

			httpCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { AppConfig.serverURL + resultString });
		}catch(Exception e) {
			Utilities.handleException(e);
		}
	}
	
	
	/**
	 * Answer to subscribeCall. Any answer other than the five error words or 'logout' counts as
	 * success and schedules the first poll after the minimum delay while resumed. The spinner is
	 * left open for that poll's answer to close.
	 */
	private class SubscribeResultProcess implements CallReturn {
		@Override
		public String onCallCompleted(String result) {
			// Failures close the spinner and mark the scrip as not subscribed, so picking it again
			// subscribes again; polling does not start.
			if (result.equalsIgnoreCase("NoInterNet")) {
				Utilities.println("SubscribeResultProcess in Mbp Activity Some Exception");
				dismissProgressDialog();
				lastScripAndMarketAdded = "";
			} else if (result.equalsIgnoreCase("ClientProtocolException")) {
				Utilities.println("SubscribeResultProcess in Mbp Activity Some Exception");
				dismissProgressDialog();
				lastScripAndMarketAdded = "";
			} else if (result.equalsIgnoreCase("IOException")) {
				Utilities.println("SubscribeResultProcess in Mbp Activity Some Exception");
				dismissProgressDialog();
				lastScripAndMarketAdded = "";
			} else if (result.equalsIgnoreCase("Exception")) {
				Utilities.println("SubscribeResultProcess in Mbp Activity Some Exception");
				dismissProgressDialog();
				lastScripAndMarketAdded = "";
			} else if(result.equalsIgnoreCase("ENDUP")) {
				Utilities.println("SubscribeResultProcess in Mbp Activity Some Exception");
				dismissProgressDialog();
				lastScripAndMarketAdded = "";
			} else if (result.equalsIgnoreCase("logout")) {
				Utilities.println("SubscribeResultProcess in Top Mover Watch Activity logout");
				logout();
			} else {
				if(isActivityResumed) {
					mbpHandler.removeCallbacks(mbpRunnable);
					mbpHandler.postDelayed(mbpRunnable, AppConfig.mbpMinimumTimer);
				}
			}
			
			return null;
		}
	}
	
	/**
	 * Answer to each poll. It closes the spinner first, so the spinner from a new pick closes on
	 * the first answer of any kind. Error words reschedule after the maximum delay, and so does
	 * any exception thrown while parsing, such as a non-numeric level in updateFeed. Apart from
	 * onPause, only 'logout' ends polling here.
	 */
	private class MbpCallResultProcess implements CallReturn {
		@Override
		public String onCallCompleted(String result) {
			try {
				dismissProgressDialog();
				if (result.equalsIgnoreCase("NoInterNet")) {
					Utilities.println("MbpCallResultProcess in Mbp Activity Some Error");
					if(isActivityResumed) {
						mbpHandler.removeCallbacks(mbpRunnable);
						mbpHandler.postDelayed(mbpRunnable, AppConfig.mbpMaximumTimer);
					}
				} else if (result.equalsIgnoreCase("ClientProtocolException")) {
					Utilities.println("MbpCallResultProcess in Mbp Activity Some Error");
					if(isActivityResumed) {
						mbpHandler.removeCallbacks(mbpRunnable);
						mbpHandler.postDelayed(mbpRunnable, AppConfig.mbpMaximumTimer);
					}
				} else if (result.equalsIgnoreCase("IOException")) {
					Utilities.println("MbpCallResultProcess in Mbp Activity Some Error");
					if(isActivityResumed) {
						mbpHandler.removeCallbacks(mbpRunnable);
						mbpHandler.postDelayed(mbpRunnable, AppConfig.mbpMaximumTimer);
					}
				} else if (result.equalsIgnoreCase("Exception")) {
					Utilities.println("MbpCallResultProcess in Mbp Activity Some Error");
					if(isActivityResumed) {
						mbpHandler.removeCallbacks(mbpRunnable);
						mbpHandler.postDelayed(mbpRunnable, AppConfig.mbpMaximumTimer);
					}
				} else if(result.equalsIgnoreCase("ENDUP")) {
					Utilities.println("MbpCallResultProcess in Mbp Activity Some Error");
					if(isActivityResumed) {
						mbpHandler.removeCallbacks(mbpRunnable);
						mbpHandler.postDelayed(mbpRunnable, AppConfig.mbpMaximumTimer);
					}
				} else if (result.equalsIgnoreCase("logout")) {
					Utilities.println("MbpCallResultProcess in Mbp Activity logout");
					logout();
				}else {
					resultProcess(result);
				}
			} catch(Exception e) {
				Utilities.handleException(e);
				if(isActivityResumed) {
					mbpHandler.removeCallbacks(mbpRunnable);
					mbpHandler.postDelayed(mbpRunnable, AppConfig.mbpMaximumTimer);
				}
			}

			return null;
		}
	}
	
	/**
	 * Answer to singleFeedCall. Error words are only logged, leaving the cap fields as they were.
	 * Otherwise capObject is itself a JSON string. A non-empty object fills the fields from
	 * lowerLocked and upperCapped, but both are blanked when AppConfig.isShowPMEX is on and the
	 * scrip is in Logs.allContract. An empty '{}' shows 0 and 0, and a missing key throws and is
	 * only logged.
	 */
	private class SingleFeedResultProcess implements CallReturn {
		@Override
		public String onCallCompleted(String result) {
 			if (result.equalsIgnoreCase("NoInterNet")) {
 				Utilities.println("SingleFeedResultProcess in Mbp Activity Some Exception");
 			} else if (result.equalsIgnoreCase("ClientProtocolException")) {
 				Utilities.println("SingleFeedResultProcess in Mbp Activity Some Exception");
 			} else if (result.equalsIgnoreCase("IOException")) {
 				Utilities.println("SingleFeedResultProcess in Mbp Activity Some Exception");
 			} else if (result.equalsIgnoreCase("Exception")) {
 				Utilities.println("SingleFeedResultProcess in Mbp Activity Some Exception");
 			} else if(result.equalsIgnoreCase("ENDUP")) {
 				Utilities.println("SingleFeedResultProcess in Mbp Activity Some Exception");
 			} else if (result.equalsIgnoreCase("logout")) {
 				Utilities.println("SingleFeedResultProcess in Top Mover Watch Activity logout");
 				logout();
 			} else {
 				try {
 					JSONObject res = new JSONObject(result);
 					String feedString = res.getString("feedString");
	 				String capObject = res.getString("capObject");
	 				JSONObject cap = new JSONObject(capObject);
	 				if(cap.length() != 0 && cap.toString().equalsIgnoreCase("{}") == false) {
	 					if(AppConfig.isShowPMEX) {
	 						if(Logs.allContract.contains(autoCompleteScrip.getText().toString())) {
	 							txtLowerLock.setText("");
			 					txtUpperCap.setText("");
		 					}
	 						else {
	 							txtLowerLock.setText(cap.getString("lowerLocked"));
	 		 					txtUpperCap.setText(cap.getString("upperCapped"));
	 						}
	 					}
	 					else {
	 						txtLowerLock.setText(cap.getString("lowerLocked"));
		 					txtUpperCap.setText(cap.getString("upperCapped"));
	 					}
	 				} else {
	 					txtLowerLock.setText("0");
	 					txtUpperCap.setText("0");
	 				}	
 				} catch(Exception e) {
 					Utilities.handleException(e);
 				}
 			}
			
 			return null;
		}
	}
	
	/**
	 * Called with a re-login outcome; it closes any spinner and shows the matching message.
	 */
	@Override
	public void reloginResult(String result) {
		Utilities.println("Re-Login Result: " + result);
		dismissProgressDialog();
		showDialog(result);
	}
	
	/**
	 * Maps an answer word to a message and shows the shared alert again. 'ClientProtocolException'
	 * and 'IOException' match first; after them, any other text containing 'Exception'
	 * (case-sensitive) gets the generic line. Unknown text is shown as it is. Dismissing first
	 * lets the new message appear on a fresh show.
	 */
	private void showDialog(String result) {
		if (dialog != null) {
			dialog.dismiss();
		}
		
		if (result.equalsIgnoreCase("NoInterNet")) {
			dialog.setMessage("You are not connected to Internet. Please try again later !");
		} else if (result.equalsIgnoreCase("ClientProtocolException")) {
			dialog.setMessage("Some error occurred. Please try again later !");
		} else if (result.equalsIgnoreCase("IOException")) {
			dialog.setMessage("Server is not responding. Please try again later !");
		} else if (result.contains("Exception")) {
			dialog.setMessage("Some exception occurred. Please try again later !");
		} else if(result.equalsIgnoreCase("ENDUP")) {
			dialog.setMessage("You are disconnected from server. Please re-login the App !");
		} else if (result.equalsIgnoreCase("success")) {
			dialog.setMessage("Your session has been established successfully !");
		} else if (result.equalsIgnoreCase("result is empty")) {
			dialog.setMessage("No result from server, Please try again later !");
		} else if (result.equalsIgnoreCase("already logged in")) {
			dialog.setMessage("Your connection is already established !");
		} else {
			dialog.setMessage(result);
		}
		dialog.show();
	}

	/**
	 * Sends one poll request on the shared thread pool, and its answer goes to
	 * MbpCallResultProcess, which schedules the next run. The request names no scrip, and Action
	 * is always the encoded empty string because updatedTime is never set.
	 */
	private class MbpRunnable implements Runnable {
		@Override
		public void run() {
			Thread.currentThread().setName("Mbp Runnable");
			Utilities.println("Mbp MbpRunnable");
			try {
				String resultString = "";
				String updatedTime = "";
				String sessionId = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
				String abc = URLEncoder.encode(Calendar.getInstance().getTime().toString(), "UTF-8");
				String action = URLEncoder.encode(updatedTime, "UTF-8");
				String type = URLEncoder.encode("Recieve", "UTF-8");
				String fromActivity = "MbpActivity";
				
				MbpCallResultProcess mbpCallResultProcess = new MbpCallResultProcess();
				HttpCall httpCall = new HttpCall(getApplicationContext(), mbpCallResultProcess);

				resultString = "feed?FromActivity="+fromActivity+"&SESSION_ID="+sessionId+"&userid="+Logs.Username+"&usercode="+Logs.UserCode+"&Type="+type+"&Action="+action+"&abc="+abc;
				httpCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { AppConfig.serverURL+resultString });
			} catch(Exception e) {
				Utilities.handleException(e);
			}
		}
	}
}
