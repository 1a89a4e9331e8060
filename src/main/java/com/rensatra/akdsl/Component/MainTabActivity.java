/*
 * Builds the app's main tabbed screen. onCreate sets the layout and starts LoadTabs on the thread
 * pool. LoadTabs fetches the TabHost, stores the screen size in static fields, builds one
 * intent-backed tab spec per screen, then posts the addTab calls to the UI thread. Which tabs
 * appear depends on the AppConfig flags as read at that moment. Both static fields stay null until
 * the background task has run, so code reading them must not run earlier.
 */
package com.rensatra.akdsl.Component;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.Toast;

import com.rensatra.akdsl.Analytics.CapitalAnalytics;
import com.rensatra.akdsl.Exposure.ExposureTabsFragmentActivity;
import com.rensatra.akdsl.Indices.IndicesActivity;
import com.rensatra.akdsl.Logout.LogoutActivity;
import com.rensatra.akdsl.Logs.LogsActivity;
import com.rensatra.akdsl.Mbo.MboActivity;
import com.rensatra.akdsl.Mbp.MbpActivity;
import com.rensatra.akdsl.Message.MessageWindowActivity;
import com.rensatra.akdsl.Profile.HomeActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.Utilities;
import com.rensatra.akdsl.Watches.TopMoverActivity;

public class MainTabActivity extends TabActivity {

	/**
	 * Static so other code can reach the tab host through the class. It is assigned in
	 * LoadTabs.doInBackground, not in onCreate.
	 */
	public static TabHost mTabHost;
	/**
	 * Display size in pixels as reported by the default display, filled in by the background task;
	 * null until that task runs.
	 */
	public static Point size;
    Toast toast;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        // Tab setup runs off the calling thread, so onCreate returns before any tab exists.
        new LoadTabs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed here with no further action; every other item falls
        // through to the default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Creates the tab specs on a worker thread and hands only the addTab calls to the UI thread.
     */
    private class LoadTabs extends AsyncTask<Void,Void,Void>{
		
    	@Override
		protected Void doInBackground(Void... params) {
    		Thread.currentThread().setName("Main Tab Loading Tabs");
    		
			mTabHost=getTabHost();
	    	mTabHost.setup();
	    	
	        size = new Point();
	        WindowManager w = getWindowManager();
	        w.getDefaultDisplay().getSize(size);
	        
	        // Each tab hosts a whole activity: the intent names the activity class that the
	        // TabHost launches as that tab's content.
	        Intent homeIntent = new Intent().setClass(MainTabActivity.this,HomeActivity.class);
	        Intent indicesIntent = new Intent().setClass(MainTabActivity.this,IndicesActivity.class);
	        Intent logoutIntent = new Intent().setClass(MainTabActivity.this,LogoutActivity.class);
	        Intent watchesIntent = new Intent().setClass(MainTabActivity.this,TopMoverActivity.class);
	        Intent logsIntent = new Intent().setClass(MainTabActivity.this,LogsActivity.class);
	        
	        Intent exposureIntent = new Intent().setClass(MainTabActivity.this,ExposureTabsFragmentActivity.class);
	        Intent messageIntent = new Intent().setClass(MainTabActivity.this,MessageWindowActivity.class);
	        Intent mboIntent = new Intent().setClass(MainTabActivity.this,MboActivity.class);
	        Intent mbpIntent = new Intent().setClass(MainTabActivity.this,MbpActivity.class);
	        Intent analyticalIntent = new Intent().setClass(MainTabActivity.this,CapitalAnalytics.class);
	        
	        // Each spec uses the same text as its tag and its label. The specs are final so the
	        // UI-thread runnable below can capture them.
	        final TabHost.TabSpec tabHome = mTabHost.newTabSpec("Home").setIndicator("Home").setContent(homeIntent);
	        final TabHost.TabSpec tabWatches = mTabHost.newTabSpec("Watches").setIndicator("Watches").setContent(watchesIntent);
	        final TabHost.TabSpec tabIndices = mTabHost.newTabSpec("Indices").setIndicator("Indices").setContent(indicesIntent);
	        final TabHost.TabSpec tabLogs = mTabHost.newTabSpec("Logs").setIndicator("Logs").setContent(logsIntent);
	        final TabHost.TabSpec tabExposure = mTabHost.newTabSpec("Exposure").setIndicator("Exposure").setContent(exposureIntent);
	        final TabHost.TabSpec tabMessages = mTabHost.newTabSpec("Messages").setIndicator("Messages").setContent(messageIntent);
	        final TabHost.TabSpec tabLogout = mTabHost.newTabSpec("Logout").setIndicator("Logout").setContent(logoutIntent);
	        final TabHost.TabSpec tabMbo = mTabHost.newTabSpec("MBO").setIndicator("MBO").setContent(mboIntent);
	        final TabHost.TabSpec tabMbp = mTabHost.newTabSpec("MBP").setIndicator("MBP").setContent(mbpIntent);
	        final TabHost.TabSpec tabAnalytics= mTabHost.newTabSpec("Analytics").setIndicator("Analytics").setContent(analyticalIntent);
	        
	        try{
	        	// Tabs must be added on the UI thread
		        runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// The order of the addTab calls is the order of the tabs, and the
							// first one added, Home, is shown first. With both flags set there are
							// ten tabs; with both cleared there are seven.
							mTabHost.addTab(tabHome);
							mTabHost.addTab(tabWatches);
							mTabHost.addTab(tabExposure);
							mTabHost.addTab(tabLogs);
							
							
							mTabHost.addTab(tabIndices);
							// MBO and MBP are added or skipped together under one flag.
							if(AppConfig.isAllowMboMbp){
								mTabHost.addTab(tabMbo);
		          				mTabHost.addTab(tabMbp);
							}
							if(AppConfig.isAllowCapitalAnalytics){
								mTabHost.addTab(tabAnalytics);
							}
							mTabHost.addTab(tabMessages);
							mTabHost.addTab(tabLogout);
		        		}
					});
	        }
	        catch(Exception exception){
	        	Utilities.handleException(exception);
	        }
			return null;
    	}
    }
    
}
