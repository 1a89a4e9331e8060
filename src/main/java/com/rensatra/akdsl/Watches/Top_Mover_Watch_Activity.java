/*
 * Shows the top-moving scrips of the category passed in the "moverName" extra and keeps their
 * prices live. onStart runs MoversSymbolProcessRequest, whose reply goes to
 * MoversSymbolResultProcess. That callback fills userSubscribeList and watchesMarketFeedBeanMap
 * and calls subscribeCall to subscribe those keys to the market feed. While the activity is
 * resumed, WatchRunnable polls the feed. WatchResultProcess parses each reply into the same map
 * and posts the next poll. WatchesSubCustomBaseAdaptor draws one row per listed key from the map,
 * and tapping a row queues that scrip in the shared Logs.tempUserList.
 */
package com.rensatra.akdsl.Watches;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatra.akdsl.Beans.MarketFeedBean;
import com.rensatra.akdsl.Beans.ScripBean;
import com.rensatra.akdsl.Component.AutoResizeTextView;
import com.rensatra.akdsl.Component.HttpCall;
import com.rensatra.akdsl.Login.LoginActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.CallReturn;
import com.rensatra.akdsl.Util.ChangeStatus;
import com.rensatra.akdsl.Util.DatabaseHandler;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.Utilities;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Top_Mover_Watch_Activity extends Activity{

	ListView listView;
	ImageButton watchesSubBack,watchesRefresh;
	TextView watchesSubTitle;
	/**
	 * Set in onResume and cleared in onPause. Every callback that would post the next poll checks
	 * it first, so a reply that arrives after onPause ends the polling chain instead of restarting
	 * it.
	 */
	private boolean isActivityResumed;
	/**
	 * One holder is shared by all rows. getView reassigns it, from the row's tag or from a fresh
	 * inflation, before writing to it, so it is only meaningful inside a single getView call.
	 */
	ViewHolder holder;
	String subscribeResponse;
	/**
	 * Replaced on each movers load. onPreExecute dismisses any earlier dialog before creating the
	 * new one, so two dialogs never stack.
	 */
	ProgressDialog pDialog;

	// toString joins the keys with ";" for the subscribe request
	public ArrayList < String > userSubscribeList = new ArrayList < String > () {
		@Override
		public String toString() {
			// Example: keys "A:X" and "B:Y" give "A:X;B:Y;", always with a trailing separator
			// after the last key.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < this.size(); i++) {
				sb.append(this.get( i ) );
				sb.append( ";" );
			}
			return sb.toString();
		};
	};

	/**
	 * Shared by the movers load, the feed replies and the adapter, and keyed by
	 * MarketFeedBean.getKey. Each key holds the latest bean, and the previous one is read before
	 * it is replaced to work out the price direction.
	 */
	Map < String, MarketFeedBean > 
	watchesMarketFeedBeanMap = new HashMap < String, MarketFeedBean > ();

	/**
	 * Built over userSubscribeList itself rather than a copy, so additions and clears of that list
	 * show up in the rows once notifyDataSetChanged is called.
	 */
	WatchesSubCustomBaseAdaptor adaptor;

	// ===== Timer part ======
	private Utilities utilities = new Utilities();

	/**
	 * Created when the activity is constructed on the main thread, so posted runs of WatchRunnable
	 * execute there and may touch views directly.
	 */
	private Handler watchHandler = new Handler();

	/**
	 * A single instance, so removeCallbacks on it cancels whichever poll is pending.
	 */
	WatchRunnable watchRunnable = new WatchRunnable();

	Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_mover_watch);

		// The layout must contain a ListView with the platform list id.
		listView = (ListView) findViewById(android.R.id.list);

		adaptor = new WatchesSubCustomBaseAdaptor(this , userSubscribeList);
		
		Intent intent = getIntent();
		// Shown as the title here and sent, with spaces removed, as the type in
		// MoversSymbolProcessRequest. If the extra is missing, the replaceAll there throws and
		// that request's catch swallows it, so nothing loads.
		String moverName = intent.getStringExtra("moverName");
		
		TextView subTitle = (TextView) findViewById(R.id.watchesSubTitle);
		subTitle.setText(moverName);
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including a return from another screen, so the movers are reloaded
		// and the progress dialog is shown again each time.
		new MoversSymbolProcessRequest().execute();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped row view is passed on, and addingItemToProfile reads the scrip back
				// from its txtScrip text.
				addingItemToProfile(view);
			}
		});
	}


	// ===== Timer part ======
	@Override
	protected void onResume() {
		super.onResume();
		Logs.globalContext = this;
		isActivityResumed = true;

		// The first poll waits the minimum delay. Every later poll is posted from
		// WatchResultProcess with the maximum delay.
		watchHandler.postDelayed( watchRunnable , AppConfig.marketFeedMinimumTimer );
	}

	// ===== Timer part ======
	@Override
	protected void onPause() {
		super.onPause();
		isActivityResumed = false;
		// Cancels only a pending poll. A request already sent can still reply, but its callback
		// will not repost because isActivityResumed is now false.
		watchHandler.removeCallbacks( watchRunnable );
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.top__mover__watch_, menu);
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
	
	@Override
	public boolean onKeyDown(int keyCode , KeyEvent event) {
		// Only the first press reaches onBackPressed, which is empty. Because of that, the
		// hardware back key does not leave this screen, and bnBtnBackClick is what finishes it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			onBackPressed();
		}	
		return super.onKeyDown(keyCode , event);
	}
	
	public void bnBtnBackClick(View view) {
		finish();
	}
	
	@Override
	public void onBackPressed() {}
	
	// refresh button onclick action
	public void onBtnRefreshClick( View view ) {
		try {
			// The old keys are dropped so only the reloaded movers are subscribed. The bean map is
			// kept, so price direction still compares with the earlier values. The adapter shows
			// this list, so it is told at once.
			userSubscribeList.clear();
			adaptor.notifyDataSetChanged();
			new MoversSymbolProcessRequest().execute();
		} catch (Exception e) {
			e.printStackTrace();
			Utilities.handleException(e);
		}
	}
	
	public void addingItemToProfile( View view ) {
		// The 50 cap counts Logs.userSubscribeList and Logs.tempUserList. A duplicate is detected
		// either as a "scrip:market" string there or as a ScripBean in Logs.tempUserList.
		if (Logs.userSubscribeList.size() + Logs.tempUserList.size() < 50) {
			try {
				AutoResizeTextView item = (AutoResizeTextView) view.findViewById(R.id.txtScrip);

				// The key is whatever getView wrote into txtScrip, trimmed. A blank row from a key
				// that has no bean yields an empty scrip.
				String scripKey = item.getText().toString().trim();
				String marketKey = Utilities.GetMarketFromSymbol(scripKey);
				ScripBean scrip = new ScripBean(scripKey, marketKey);
				Utilities.println("Market = "+marketKey);
				if (Logs.userSubscribeList.contains(scripKey + ":" + marketKey)
						|| Logs.tempUserList.contains(scrip)) {
					
					// Every outcome inflates the same toast_warning layout and only changes its
					// message.
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.toast_warning, (ViewGroup) findViewById(R.id.toast_layout_root));
					 // set a message
				    TextView text = (TextView) layout.findViewById(R.id.toastText);
				    text.setText(scripKey + " already exists in Profile!");
				 
				    // Toast...
				    Toast toast = new Toast(this);
				    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				    toast.setDuration(Toast.LENGTH_SHORT);
				    toast.setView(layout);
				    toast.show();
					
				} else {
					// Only the pending list changes here; Logs.userSubscribeList is left as it is.
					Logs.tempUserList.add(scrip);
					
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.toast_warning, (ViewGroup) findViewById(R.id.toast_layout_root));
					 
					 // set a message
				    TextView text = (TextView) layout.findViewById(R.id.toastText);
				    text.setText(scripKey + " added to your Profile!");
				 
				    // Toast...
				    Toast toast = new Toast(this);
				    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				    toast.setDuration(Toast.LENGTH_SHORT);
				    toast.setView(layout);
				    toast.show();
					
				}
			} catch (Exception e) {
				// Any failure while reading the row or building the bean ends here, and a generic
				// failure toast is shown instead of adding the scrip.
				Utilities.handleException(e);
				
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast_warning, (ViewGroup) findViewById(R.id.toast_layout_root));
				 
				 // set a message
			    TextView text = (TextView) layout.findViewById(R.id.toastText);
			    text.setText("Unable to add scrip to the profile!");
			 
			    // Toast...
			    Toast toast = new Toast(this);
			    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			    toast.setDuration(Toast.LENGTH_SHORT);
			    toast.setView(layout);
			    toast.show();
			}
		} else {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_warning, (ViewGroup) findViewById(R.id.toast_layout_root));
			 // set a message
		    TextView text = (TextView) layout.findViewById(R.id.toastText);
		    text.setText("You can't add more than 50 scrips!");
		 
		    // Toast...
		    Toast toast = new Toast(this);
		    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		    toast.setDuration(Toast.LENGTH_SHORT);
		    toast.setView(layout);
		    toast.show();
		}
		
	}

	/**
	 * Subscribes every key currently in userSubscribeList with one MKT-FEED action, and the reply
	 * goes to SubscribeResultProcess. Example: keys A:X and B:Y give the action MKT-FEED|A:X;B:Y;
	 * before URL encoding.
	 */
	public void subscribeCall() {
		HttpCall hc = new HttpCall(getApplicationContext() , new SubscribeResultProcess() );
		try {
			Calendar c = Calendar.getInstance();
			Date d = c.getTime();
			// Creating URL
			String action = "MKT-FEED|" + userSubscribeList.toString();
			action = URLEncoder.encode(action , "UTF-8");
			String abc = (d.toString());
			abc = URLEncoder.encode(abc , "UTF-8");
			String sessionId = Logs.FeedSessionID;
			sessionId = URLEncoder.encode(sessionId , "UTF-8");
			String fromActivity = "TopMoverWatchSubscribe";
			fromActivity = URLEncoder.encode(fromActivity, "UTF-8");
			String url = (AppConfig.serverURL + "feed?" + "FromActivity=" + fromActivity + "&SESSION_ID=" + sessionId + "&userid=" + Logs.Username + "&usercode=" + Logs.UserCode + "&Type=Subscribe&Action=" + action + "&abc=" + abc );
			hc.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR , url );
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}

	/**
	 * Shows the toast field if one has been set, then starts LoginActivity in a new task that
	 * clears the old one, and finishes this screen. Every callback here that receives "logout"
	 * ends up here.
	 */
	private void logout(){
		if (toast != null) {
			toast.show();
		}
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void logoutFromServer() {
		Utilities.println("Logout -> logoutFromServer");
		HttpCall hc = new HttpCall(this, new LogoutCallResultProcess());
		try {
			String date = URLEncoder.encode(Calendar.getInstance().getTime().toString(), "UTF-8");
			String url = AppConfig.serverURL + "LogOut?date=" + date + "&userid=" + Logs.Username + "&SESSION_ID="
					+ Logs.FeedSessionID;
			hc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}

	/**
	 * Makes one poll of the market feed. The reply goes to WatchResultProcess, and the run does
	 * not reschedule itself; the next run is posted only from that callback.
	 */
	private class WatchRunnable implements Runnable {

		@Override
		public void run() {
			HttpCall hc = new HttpCall(getApplicationContext() , new WatchResultProcess());
			try {

				Calendar c = Calendar.getInstance();
				Date d = c.getTime();
				// Creating URL
				String abc = (d.toString());
				abc = URLEncoder.encode(abc , "UTF-8");
				String sessionId = Logs.FeedSessionID;
				sessionId = URLEncoder.encode(sessionId , "UTF-8");
				String fromActivity = "TopMoverWatchMarketFeed";
				fromActivity = URLEncoder.encode(fromActivity, "UTF-8");
				String url = (AppConfig.serverURL + "feed?" + "FromActivity=" + fromActivity + "&SESSION_ID=" + sessionId + "&userid=" + Logs.Username + "&usercode=" + Logs.UserCode + "&Type=Recieve&Action=&abc=" + abc );
				Utilities.println("Top Movers Watch Activity WatchRunnable");
				hc.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR , url );
			} catch (Exception e) {
				Utilities.handleException(e);
			}
			// The Handler already runs this on the main thread, so the block runs at once. It
			// redraws from the map as it stands, without waiting for this poll's reply, so that
			// reply's values appear on a later redraw.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Skipped while no movers are loaded, so an empty list is never reset.
					if (userSubscribeList.size() > 0) {
						adaptor.notifyDataSetChanged();
						int index = listView.getFirstVisiblePosition();
						View v = listView.getChildAt(0);
						int top = (v == null) ? 0 : v.getTop();
						// Setting the adapter again rebuilds every row, so the first visible
						// position and its pixel offset are read first and restored after.
						// Example: row 3 whose top sits at -12 px is put back at -12 px.
						listView.setAdapter(adaptor);
						listView.setSelectionFromTop(index, top);
					}
					Utilities.println("Top Movers Watch timer is called!");
				}
			});
		}
	}

	/**
	 * Parses a feed reply into watchesMarketFeedBeanMap and keeps the polling chain alive. Every
	 * path except "logout" posts the next poll after the maximum delay while the activity is
	 * resumed.
	 */
	private class WatchResultProcess implements CallReturn {

		@Override
		public String onCallCompleted(String result) {
			// A poll already scheduled by onResume while this request was out is dropped, so only
			// the repost below keeps one chain going.
			watchHandler.removeCallbacks( watchRunnable );
			try {
				// The five error markers, ENDUP among them, are handled alike: each logs and
				// retries later. "logout" posts nothing, so polling stops there.
				if (result.equalsIgnoreCase("NoInterNet")) {
					utilities.println( "WatchResultProcess in Top Mover Watch Activity Some Error" );
					if (isActivityResumed) {
						watchHandler.postDelayed( watchRunnable , AppConfig.marketFeedMaximumTimer );
					}
					return null;
				} else if (result.equalsIgnoreCase("ClientProtocolException")) {
					utilities.println( "WatchResultProcess in Top Mover Watch Activity Some Error" );
					if (isActivityResumed) {
						watchHandler.postDelayed( watchRunnable , AppConfig.marketFeedMaximumTimer );
					}
					return null;
				} else if (result.equalsIgnoreCase("IOException")) {
					utilities.println( "WatchResultProcess in Top Mover Watch Activity Some Error" );
					if (isActivityResumed) {
						watchHandler.postDelayed( watchRunnable , AppConfig.marketFeedMaximumTimer );
					}
					return null;
				} else if (result.equalsIgnoreCase("Exception")) {
					utilities.println( "WatchResultProcess in Top Mover Watch Activity Some Error" );
					if (isActivityResumed) {
						watchHandler.postDelayed( watchRunnable , AppConfig.marketFeedMaximumTimer );
					}
					return null;
				} else if (result.equalsIgnoreCase("ENDUP")) {
					utilities.println( "WatchResultProcess in Top Mover Watch Activity Some Error" );
					if (isActivityResumed) {
						watchHandler.postDelayed( watchRunnable , AppConfig.marketFeedMaximumTimer );
					}
					return null;
				} else if (result.equalsIgnoreCase("logout")) {
					utilities.println( "WatchResultProcess in Top Mover Watch Activity logout" );
					logout();
					return null;
				} else if (result.length() > 0 && result.contains("MKT-FEED")) {
					// Groups are split on %, and only the first one is read. Within it, the text
					// after the first * (up to a second * if any) holds records separated by ||. A
					// group without * makes feedParts[1] throw, and the outer catch turns that
					// into a plain repost.
					String[] feeds = result.split("\\%");

					if (feeds.length > 0) {
						String[] feedParts = feeds[0].split("\\*");
						String[] records = feedParts[1].split("\\|\\|");
						for (int j = 0; j < records.length; j++) {
							// Scrip is fields[0] and market is fields[1]. The string fields 0, 1,
							// 6, 7, 9 and 11 are read outside any try, so a record with fewer than
							// 12 fields throws to the outer catch, which drops it and every later
							// record.
							String[] fields = records[j].split(";");
							MarketFeedBean beanValue = new MarketFeedBean();
							String key = fields[0] + ":" + fields[1];
							
							if (Logs.allScripBean.get(key) != null) {
								// The name comes from the shared scrip table when the scrip:market
								// key is known; otherwise this bean gets no name.
								beanValue.setScripName(Logs.allScripBean.get(key).getScripName());
							}
							beanValue.setScrip(fields[0]);
							beanValue.setMarket(fields[1]);
							// Each numeric field is parsed in its own try. A blank, malformed or
							// missing number leaves that setter uncalled, and the rest of the
							// record still loads.
							try {
								beanValue.setBuyVolume(Long.parseLong(fields[2]));
							} catch (Exception e) {
								Utilities.handleException(e);
							}
							try {
								beanValue.setBuy(Double.parseDouble(fields[3]));
							} catch (Exception e) {
								Utilities.handleException(e);
							}
							try {
								beanValue.setSell(Double.parseDouble(fields[4]));
							} catch (Exception e) {
								Utilities.handleException(e);
							}
							try {
								beanValue.setSellVolume(Long.parseLong(fields[5]));
							} catch (Exception e) {
								Utilities.handleException(e);
							}
							beanValue.setState(fields[6]);
							beanValue.setDirection(fields[7]);
							try {
								beanValue.setChange(Double.parseDouble(fields[8]));
							} catch (Exception e) {
								Utilities.handleException(e);
							}
							beanValue.setLastTradeTime(fields[9]);
							try {
								beanValue.setLastTradePrice(Double.parseDouble(fields[10]));
							} catch (Exception e) {
								Utilities.handleException(e);
							}
							beanValue.setFlag(fields[11]);
							try {
								beanValue.setAverage(Double.parseDouble(fields[12]));
							} catch (Exception e) {
								Utilities.handleException(e);
							}
							try {
								beanValue.setHigh(Double.parseDouble(fields[13]));
							} catch (Exception e) {
								Utilities.handleException(e);
							}
							try {
								beanValue.setLow(Double.parseDouble(fields[14]));
							} catch (Exception e) {
								Utilities.handleException(e);
							}
							try {
								beanValue.setTotalTrade(Long.parseLong(fields[15]));
							} catch (Exception e) {
								Utilities.handleException(e);
							}
							try {
								beanValue.setTotalTradeVolume(Long.parseLong(fields[16]));
							} catch (Exception e) {
								Utilities.handleException(e);
							}
							try {
								beanValue.setLastTradeVolume(Long.parseLong(fields[17]));
							} catch (Exception e) {
								Utilities.handleException(e);
							}
							try {
								beanValue.setClosePrice(Double.parseDouble(fields[18]));
							} catch (Exception e) {
								Utilities.handleException(e);
							}
							try {
								beanValue.setOpenPrice(Double.parseDouble(fields[19]));
							} catch (Exception e) {
								Utilities.handleException(e);
							}

							// These beans are going to use in High low calculation
							key = beanValue.getKey();
							
							// Compares against the bean stored by the previous reply or by the
							// movers load. Example: 10.00 then 10.50 gives HIGH, and 10.50 then
							// 10.20 gives LOW; a key seen for the first time is UNCHANGED.
							if (watchesMarketFeedBeanMap.get(key) != null) {
								MarketFeedBean oldBean = watchesMarketFeedBeanMap.get(key);
								if (oldBean.getLastTradePrice() < beanValue.getLastTradePrice()) {
									beanValue.isLastTradePriceGain = ChangeStatus.HIGH;
								} else if (oldBean.getLastTradePrice() > beanValue.getLastTradePrice()) {
									beanValue.isLastTradePriceGain = ChangeStatus.LOW;
								} else if (oldBean.getLastTradePrice() == beanValue.getLastTradePrice()) {
									beanValue.isLastTradePriceGain = ChangeStatus.UNCHANGED;
								}

							} else {
								beanValue.isLastTradePriceGain = ChangeStatus.UNCHANGED;
							}
							// Keys the reply carries that are not in userSubscribeList are stored
							// too. They are not shown, because the adapter only looks up the
							// listed keys.
							watchesMarketFeedBeanMap.put( key , beanValue );
						}
					}
				}
				// Polling continues only through this repost, or the one in the catch when the
				// parsing above throws.
				if (isActivityResumed) {
					watchHandler.postDelayed( watchRunnable , AppConfig.marketFeedMaximumTimer );
				}
			} catch (Exception e) {
				Utilities.handleException(e);
				if (isActivityResumed) {
					watchHandler.postDelayed( watchRunnable , AppConfig.marketFeedMaximumTimer );
				}
			}
			return null;
		}
	}

	/**
	 * Error markers and ENDUP are only logged and never retried, so a failed subscription stays
	 * that way until the next movers load calls subscribeCall again.
	 */
	private class SubscribeResultProcess implements CallReturn {

		@Override
		public String onCallCompleted(String result) {
			if (result.equalsIgnoreCase("NoInterNet")) {
				utilities.println( "SubscribeResultProcess in Top Mover Watch Activity NoInterNet" );
				return null;
			} else if (result.equalsIgnoreCase("ClientProtocolException")) {
				utilities.println( "SubscribeResultProcess in Top Mover Watch Activity ClientProtocolException" );
				return null;
			} else if (result.equalsIgnoreCase("IOException")) {
				utilities.println( "SubscribeResultProcess in Top Mover Watch Activity IOException" );
				return null;
			} else if (result.equalsIgnoreCase("Exception")) {
				utilities.println( "SubscribeResultProcess in Top Mover Watch Activity Exception" );
				return null;
			} else if (result.equalsIgnoreCase("ENDUP")) {
				utilities.println( "SubscribeResultProcess in Top Mover Watch Activity ENDUP" );
				return null;
			} else if (result.equalsIgnoreCase("logout")) {
				utilities.println( "SubscribeResultProcess in Top Mover Watch Activity logout" );
				logout();
				return null;
			}
			subscribeResponse = result ;
			return null;
		}
	}

	private class LogoutCallResultProcess implements CallReturn {

		@Override
		public String onCallCompleted(String result) {
			try {
				DatabaseHandler databaseHandler = new DatabaseHandler( getApplicationContext() );

				if (Logs.userSubscribeList.size() > 0) {
					databaseHandler.scripHandler(Logs.Username , Logs.userSubscribeList.toString());
				} else {
					databaseHandler.scripHandler(Logs.Username , "" );
				}
			} catch (Exception e) {
				Utilities.handleException(e);
			}
			return null;
		}
	}
	
	/**
	 * Turns the TopMoversServlet reply into beans, adds their keys to userSubscribeList,
	 * subscribes them and redraws the list. Error markers are only logged, and "logout" leaves the
	 * screen.
	 */
	private class MoversSymbolResultProcess implements CallReturn {

		@Override
		public String onCallCompleted(String result) {			
			try {
				if (result.equalsIgnoreCase("NoInterNet")) {
					utilities.println( "MoversSymbolResultProcess in Top Mover Watch Activity NoInterNet" );
				} else if (result.equalsIgnoreCase("ClientProtocolException")) {
					utilities.println( "MoversSymbolResultProcess in Top Mover Watch Activity ClientProtocolException" );
				} else if (result.equalsIgnoreCase("IOException")) {
					utilities.println( "MoversSymbolResultProcess in Top Mover Watch Activity IOException" );
				} else if (result.equalsIgnoreCase("Exception")) {
					utilities.println( "MoversSymbolResultProcess in Top Mover Watch Activity Exception" );
				} else if (result.equalsIgnoreCase("ENDUP")) {
					utilities.println( "MoversSymbolResultProcess in Top Mover Watch Activity ENDUP" );
				} else if (result.equalsIgnoreCase("logout")) {
					utilities.println( "MoversSymbolResultProcess in Top Mover Watch Activity logout" );
					logout();
				} else if (result.trim().length() > 0) {					
					// Records are split on |, and fields on ; with limit -1 so trailing empty
					// fields are kept. Example: ABC;1,234.50;-5.25;2,500,000;1,000 gives price
					// 1234.5, change -5.25, total volume 2500000 and last volume 1000 once commas
					// are removed.
					String[] response = result.split("\\|");
					if (response.length > 0) {
						for (int i = 0; i < response.length; i++) {
							String[] dataArray = response[i].split("\\;", -1);

							MarketFeedBean bean = new MarketFeedBean();
							bean.setScrip(dataArray[0]);
							// An unparsable or empty number throws to the outer catch. Records
							// already read stay, the rest are dropped, and subscribeCall and the
							// redraw below are skipped.
							bean.setLastTradePrice( Double.parseDouble(dataArray[1].replace(",", "")) );
							bean.setChange( Double.parseDouble(dataArray[2].replace(",", "")) );
							bean.setTotalTradeVolume( Long.parseLong(dataArray[3].replace(",", "")) );
							bean.setLastTradeVolume( Long.parseLong(dataArray[4].replace(",", "")) );
							bean.setMarket(Utilities.GetMarketFromSymbol(bean.getScrip()));
							String key = bean.getScrip() + ":" + bean.getMarket();
							if (Logs.allScripBean.get(key) != null) {
								bean.setScripName(Logs.allScripBean.get(key).getScripName());
							} else {
								// Keys missing from the shared scrip table get this placeholder
								// name.
								bean.setScripName("Invalid Scrip");
							}
							// These beans are going to use in
							// High low calculation
							key = bean.getKey();
							if (watchesMarketFeedBeanMap.get(key) != null) {
								MarketFeedBean oldBean = watchesMarketFeedBeanMap.get(key);
								if (oldBean.getLastTradePrice() < bean.getLastTradePrice()) {
									bean.isLastTradePriceGain = ChangeStatus.HIGH;
								} else if (oldBean.getLastTradePrice() > bean .getLastTradePrice()) {
									bean.isLastTradePriceGain = ChangeStatus.LOW;
								} else if (oldBean.getLastTradePrice() == bean .getLastTradePrice()) {
									bean.isLastTradePriceGain = ChangeStatus.UNCHANGED;
								}
							} else {
								bean.isLastTradePriceGain = ChangeStatus.UNCHANGED;
							}
							// Keeps the list free of duplicates, so a mover listed twice is
							// subscribed and shown once, with the bean from its later record.
							if( !userSubscribeList.contains( key ) ) {
								userSubscribeList.add( key );
							}
							watchesMarketFeedBeanMap.put( key , bean );
						}
					}
					
					if (userSubscribeList.size() > 0) {
						// The subscription goes out before the redraw and includes every key now
						// in the list.
						subscribeCall();
						adaptor.notifyDataSetChanged();
						int index = listView.getFirstVisiblePosition();
						View v = listView.getChildAt(0);
						int top = (v == null) ? 0 : v.getTop();
						listView.setAdapter(adaptor);
						listView.setSelectionFromTop(index, top);
					}
				}
			} catch (Exception e) {
				Utilities.handleException(e);
			}

			Utilities.println("before onPostExecute = "+userSubscribeList.size());
			return null;
		}
	}

	/**
	 * One row per key in the shared list, with each row's values looked up in
	 * watchesMarketFeedBeanMap. A key that has no bean draws as a blank row showing 0.00.
	 */
	private class WatchesSubCustomBaseAdaptor extends BaseAdapter {
																	
		Context context;
		ArrayList<String> keys = new ArrayList<String>();
		LayoutInflater mInflater = null;

		public WatchesSubCustomBaseAdaptor(Context context,
				ArrayList<String> keys) {
			super();
			this.context = context;
			this.keys = keys;
			// getSystemService here is the enclosing activity's, since this is an inner class.
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return keys.size();
		}

		@Override
		public Object getItem(int position) {
			return keys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row keeps its holder in the tag, so findViewById runs only when a row is
			// first inflated.
			if (convertView == null) {
				v = mInflater.inflate(R.layout.top_mover_cell, null);
				holder = new ViewHolder();
				holder.watchScrip = (AutoResizeTextView) v
						.findViewById(R.id.txtScrip);
				holder.watchVolumeValue = (TextView) v
						.findViewById(R.id.txtVolume);
				holder.watchScripName = (AutoResizeTextView) v
						.findViewById(R.id.watchScripName);
				holder.watchLastTradePrice = (AutoResizeTextView) v
						.findViewById(R.id.txtLastTradePrice);
				holder.watchChange = (AutoResizeTextView) v
						.findViewById(R.id.txtChange);

				holder.watchChangeLayout = (RelativeLayout) v
						.findViewById(R.id.layout_market_change);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			MarketFeedBean marketFeedBean = watchesMarketFeedBeanMap
					.get(keys.get(position));

			// Two decimals and at least one digit before the point: 2.5 becomes 2.50, and 0.123
			// becomes 0.12.
			DecimalFormat df = new DecimalFormat("##0.00");

			String changePercent = "0.00";
			if (marketFeedBean != null) {
				holder.watchScrip.setText(marketFeedBean.getScrip());
				holder.watchScripName.setText(marketFeedBean.getScripName());
				String volumeShare = "";
				// share of the ALLSHR market volume, in percent
				if (Logs.indicesBeanMap.get("ALLSHR") != null
						&& !Logs.indicesBeanMap.get("ALLSHR").getMarketVolume()
								.equals("")) {

					// Each row's share of the ALLSHR market volume, in percent. The volume is
					// divided into millions as a double, and the index volume loses its "m" suffix
					// before parsing. Example: 2,500,000 gives 2.5, and "250m" gives 250, so the
					// share is 2.5 / 250 * 100 = 1, shown as 1.00%.
					volumeShare = String
							.valueOf((Double.parseDouble(String
									.valueOf(Utilities.round(
											marketFeedBean
													.getTotalTradeVolume() / 1000000.0,
											2))) / (Double.parseDouble(Logs.indicesBeanMap
									.get("ALLSHR").getMarketVolume()
									.replace("m", ""))))
									* 100);
				} else {
					// With no ALLSHR index or a blank index volume, the share shows as 0.00%.
					volumeShare = "0.00";
				}

				// Volumes with more than 5 digits, so 100,000 and up, show millions plus the
				// share; smaller ones show the grouped count. Example: 2,500,000 shows 2.50m
				// (1.00%) against an index volume of 250m, and 45000 shows 45,000.
				if (String.valueOf(marketFeedBean.getTotalTradeVolume()).length() > 5) {
					String volumeText = df
							.format(Utilities
									.round(Double
											.valueOf((Double.parseDouble(String
													.valueOf(marketFeedBean
															.getTotalTradeVolume())) / 1000000)),
											2))
							+ "m  ("
							+ df.format(Utilities.round(Double.parseDouble(volumeShare),
									2)) + "%)";
					holder.watchVolumeValue.setText(volumeText);

				} else {
					DecimalFormat formatter = new DecimalFormat("###,###");
					holder.watchVolumeValue.setText(formatter
							.format((marketFeedBean.getTotalTradeVolume())));
				}

				// The percent is measured against the previous price, which is the last price
				// minus the change. Example: price 105 with change 5 gives 5 / 100 * 100 = 5.00. A
				// zero change keeps 0.00.
				if (marketFeedBean.getChange() != 0) {
					changePercent = df.format(Utilities.round(marketFeedBean.getChange()
							/ (marketFeedBean.getLastTradePrice() - marketFeedBean
									.getChange()) * 100, 2));
				}

				// The background follows the sign of the day's change, except for HIGH, which is
				// always green. The price colour follows the last tick: yellow for a drop, green
				// for a rise, white when unchanged.
				if (marketFeedBean.isLastTradePriceGain
						.equals(ChangeStatus.LOW)) {
					if (String.valueOf(marketFeedBean.getChange()).contains(
							"-")) {

						holder.watchChangeLayout
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.top_mover_red));

					} else {

						holder.watchChangeLayout
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.top_mover_green));
					}
					holder.watchLastTradePrice.setTextColor( getResources().getColor( R.color.yellow ) );
					// In this branch, minus signs are stripped from the price, the change and the
					// percent, so only the colours show the direction.
					holder.watchLastTradePrice.setText(df.format(marketFeedBean
							.getLastTradePrice()).replace("-", ""));
					holder.watchChange.setText(df.format(
							marketFeedBean.getChange()).replace("-", "")
							+ " (" + changePercent.replace("-", "") + "%)");
				} else if (marketFeedBean.isLastTradePriceGain
						.equals(ChangeStatus.HIGH)) {
					holder.watchChangeLayout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.top_mover_green));

					holder.watchLastTradePrice.setTextColor( getResources().getColor( R.color.green ) );
					holder.watchLastTradePrice.setText(df.format(marketFeedBean
							.getLastTradePrice()).replace("-", ""));

					// Unlike the other two branches, the change keeps its sign here, and only the
					// percent is stripped.
					holder.watchChange.setText(df.format(marketFeedBean
							.getChange()) + " (" + changePercent.replace("-", "") + "%)");

				} else if (marketFeedBean.isLastTradePriceGain
						.equals(ChangeStatus.UNCHANGED)) {

					if (String.valueOf(marketFeedBean.getChange()).contains(
							"-")) {
						holder.watchChangeLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.top_mover_red));

					} else {

						holder.watchChangeLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.top_mover_green));
					}
					holder.watchLastTradePrice.setTextColor( getResources().getColor( R.color.white ) );

					holder.watchLastTradePrice.setText(df.format(marketFeedBean
							.getLastTradePrice()).replace("-", ""));
					holder.watchChange.setText(df.format(
							marketFeedBean.getChange()).replace("-", "")
	 						+ " (" + changePercent.replace("-", "") + "%)");
				}
			} else {
				// Blanks every field of a possibly recycled row, so it cannot keep showing another
				// scrip's values.
				holder.watchChangeLayout.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.top_mover_green));

				holder.watchScrip.setText("");
				holder.watchVolumeValue.setText("");
				holder.watchScripName.setText("");
				holder.watchLastTradePrice.setText("0.00");
				holder.watchChange.setText("0.00");

				holder.watchLastTradePrice.setTextColor( getResources().getColor( R.color.white ) );
			}

			return v;
		}
	}// end CustomBaseAdaptor

	private class ViewHolder {
		AutoResizeTextView watchScrip, watchScripName, watchChange;
		TextView watchVolumeValue, watchLastTradePrice;
		RelativeLayout watchChangeLayout;
	}// end ViewHolder
	
	/**
	 * Loads the movers list. It shows a blocking dialog, builds the TopMoversServlet URL off the
	 * main thread and hands it to HttpCall, whose reply goes to MoversSymbolResultProcess.
	 * onPostExecute dismisses the dialog once doInBackground has handed the URL over.
	 */
	private class MoversSymbolProcessRequest extends AsyncTask < Void , Void , Void > {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pDialog != null) {
				pDialog.dismiss();
			}
			pDialog = new ProgressDialog( Top_Mover_Watch_Activity.this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK );
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.setMessage("Please wait...");
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... result) {
			Thread.currentThread().setName("Loading Top Movers");
			HttpCall hc = new HttpCall(getApplicationContext() ,new MoversSymbolResultProcess());
			try {
				String url = "";// Creating URL
				String query = "";
				String abc = "";
				String sessionId = "";
				Calendar c;
				Date d = null;

				c = Calendar.getInstance();
				d = c.getTime();
				abc = (d.toString());
				abc = URLEncoder.encode(abc, "UTF-8");

				sessionId = Logs.FeedSessionID;
				sessionId = URLEncoder.encode(sessionId, "UTF-8");

				String fromActivity = "TopMoverWatchTopMoversServlet";
				fromActivity = URLEncoder.encode(fromActivity, "UTF-8");

				Intent intent = getIntent();
				String moverName = intent.getStringExtra("moverName");

				// Asks for 10 entries of the type named by moverName with its spaces removed; for
				// example, "Top Gainers" is sent as TopGainers.
				query = "?FromActivity=" + fromActivity + "&SESSION_ID=" + sessionId + 
						"&identifier=TopMoversForm&count=10" + "&type=" + moverName.replaceAll(" ", "") + "&date=" + abc;

				url = AppConfig.serverURL + "TopMoversServlet" + query;
				hc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
			} catch (Exception e) {
				Utilities.handleException(e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utilities.println("onPostExecute = "+userSubscribeList.size());
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}
	}
}
