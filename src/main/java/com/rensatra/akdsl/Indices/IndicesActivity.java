/*
 * Shows the four market indices and keeps them current by polling ExStatsFeed while the screen is
 * resumed. onResume fills the list from the shared Logs.indicesBeanMap and posts the first poll
 * after the minimum timer. Each data reply goes to the Home tab's parser, which updates that map,
 * and the list is then rebuilt from it. The reply handler posts the next poll at the maximum timer
 * only while isActivityResumed is true, and onPause removes any pending poll, so polling stops
 * when the tab is left.
 */
package com.rensatra.akdsl.Indices;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.rensatra.akdsl.Adapter.IndicesCustomBaseAdapter;
import com.rensatra.akdsl.Beans.IndicesBean;
import com.rensatra.akdsl.Component.HttpCall;
import com.rensatra.akdsl.Component.MainTabActivity;
import com.rensatra.akdsl.Login.LoginActivity;
import com.rensatra.akdsl.Profile.HomeActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.CallReturn;
import com.rensatra.akdsl.Util.Logout;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.Utilities;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists KSE100, KSE30, KMI30 and ALLSHR. HomeActivity stops its indices poll when paused, so this
 * tab polls ExStatsFeed itself while shown; HomeActivity.parseIndices parses each reply into
 * Logs.indicesBeanMap.
 */
public class IndicesActivity extends Activity implements Logout {

	/**
	 * Fixed display order of the rows; updateList walks it and skips any name the map has no entry
	 * for yet, so the list can hold fewer than four rows.
	 */
	private static final String[] INDEX_NAMES = { "KSE100", "KSE30", "KMI30", "ALLSHR" };

	private ArrayList<IndicesBean> indicesList = new ArrayList<IndicesBean>();
	private IndicesCustomBaseAdapter adapter;
	/**
	 * Set in onResume and cleared in onPause; a reply that arrives after the pause sees false and
	 * posts no further poll, which ends the chain.
	 */
	private boolean isActivityResumed = false;

	/**
	 * Created on the main thread, so posted polls and the list updates they lead to run on the UI
	 * thread.
	 */
	private Handler indicesHandler = new Handler();
	/**
	 * One instance is reused for every post, so removeCallbacks can cancel whatever poll is
	 * pending before a new one is posted.
	 */
	IndicesRunnable indicesRunnable = new IndicesRunnable();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indices);

		// The adapter keeps this list, so it is refilled in place.
		adapter = new IndicesCustomBaseAdapter(this, indicesList);
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.indices, menu);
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
	protected void onResume() {
		super.onResume();
		Logs.globalContext = this;
		isActivityResumed = true;
		// Shows what Home received last until the first poll answers.
		updateList();
		// Removing first keeps a single poll scheduled, even when onResume runs while an earlier
		// post is still pending.
		indicesHandler.removeCallbacks(indicesRunnable);
		indicesHandler.postDelayed(indicesRunnable, AppConfig.indicesMinimumTimer);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActivityResumed = false;
		indicesHandler.removeCallbacks(indicesRunnable);
	}

	private void updateList() {
		// Rebuilt from the shared map on each call in INDEX_NAMES order; an index the map lacks
		// simply gets no row.
		indicesList.clear();
		for (String name : INDEX_NAMES) {
			if (Logs.indicesBeanMap.containsKey(name)) {
				indicesList.add(Logs.indicesBeanMap.get(name));
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** The Home tab's activity, whose parseIndices parses the reply. */
	private HomeActivity homeActivity() {
		// The cast assumes the tab host's context is a MainTabActivity, and the lookup uses the
		// tab id "Home".
		MainTabActivity main = (MainTabActivity) MainTabActivity.mTabHost.getContext();
		return (HomeActivity) main.getLocalActivityManager().getActivity("Home");
	}

	@Override
	public void logout() {
		Utilities.println("Indices Activity Logout");
		// finish removes this screen, so the back stack does not lead back to it from the login
		// screen.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * One poll; the reply goes to IndicesCallResultProcess, which schedules the next one.
	 */
	private class IndicesRunnable implements Runnable {
		public void run() {
			Thread.currentThread().setName("Indices Runnable");
			Utilities.println("Indices Activity IndicesRunnable");
			HttpCall hc = new HttpCall(getApplicationContext(), new IndicesCallResultProcess());
			try {
				// abc carries the current time, so no two poll URLs are identical; every parameter
				// is URL-encoded.
				String SESSION_ID = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
				String abc = URLEncoder.encode(Calendar.getInstance().getTime().toString(), "UTF-8");
				String FromActivity = URLEncoder.encode("IndicesActivityExStatsFeed", "UTF-8");
				String uri = AppConfig.serverURL + "ExStatsFeed?FromActivity=" + FromActivity + "&SESSION_ID=" + SESSION_ID + "&abc=" + abc;
				// Uses the shared thread pool instead of the default serial executor, so a poll
				// does not wait behind other AsyncTasks.
				hc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
			} catch (Exception e) {
				Utilities.handleException(e);
			}
		}
	}

	/**
	 * Error words retry at the maximum timer, "logout" goes to the login screen, anything else is
	 * parsed and shown, then the next poll follows at the maximum timer.
	 */
	private class IndicesCallResultProcess implements CallReturn {
		@Override
		public String onCallCompleted(String result) {
			Utilities.println("Indices:: " + result);
			try {
				// These five strings are treated as failure markers: they are only logged, and
				// control falls through to reschedule, so a failed poll is retried at the maximum
				// timer.
				if (result.equalsIgnoreCase("NoInterNet") || result.equalsIgnoreCase("ClientProtocolException") || result.equalsIgnoreCase("IOException") || result.equalsIgnoreCase("Exception") || result.equalsIgnoreCase("ENDUP")) {
					Utilities.println("IndicesCallResultProcess in Indices Activity Some Error");
				} else if (result.equalsIgnoreCase("logout")) {
					Utilities.println("IndicesCallResultProcess in Indices Activity logout");
					// Returns before the rescheduling step, so no poll follows a logout.
					logout();
					return null;
				} else {
					// Home writes the parsed values into Logs.indicesBeanMap; updateList then
					// reads them back.
					homeActivity().parseIndices(result);
					updateList();
				}
				// An exception thrown above goes to the catch and skips this step, so no further
				// poll is posted until the next onResume.
				if (isActivityResumed) {
					indicesHandler.removeCallbacks(indicesRunnable);
					indicesHandler.postDelayed(indicesRunnable, AppConfig.indicesMaximumTimer);
				}
			} catch (Exception e) {
				Utilities.handleException(e);
			}
			return null;
		}
	}
}
