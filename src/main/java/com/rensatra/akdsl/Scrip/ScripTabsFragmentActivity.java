/*
 * Hosts the scrip screens as tabs, swaps their fragments on tab change, and reloads the shared
 * scrip and contract data on demand. initialiseTabHost builds the All, Market and Sector tabs,
 * plus Contract when AppConfig.isShowPMEX is set, and registers each TabInfo in mapTabInfo by tag.
 * onTabChanged detaches the previous fragment and adds or reattaches the selected one. The refresh
 * button runs LoadAllScrip, which rebuilds the Logs scrip collections and the scrip table from
 * ScripServlet. With PMEX enabled it then requests PMEXContract, and ContractLoadResultProcess
 * hands the reply to LoadAllContract for parsing. One pDialog spans both reloads.
 */
package com.rensatra.akdsl.Scrip;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.rensatra.akdsl.Adapter.ScripCustomBaseAdapter;
import com.rensatra.akdsl.Beans.ContractBean;
import com.rensatra.akdsl.Beans.ScripBean;
import com.rensatra.akdsl.Component.HttpCall;
import com.rensatra.akdsl.Component.HttpClientClass;
import com.rensatra.akdsl.Component.TabFactory;
import com.rensatra.akdsl.Component.TabInfo;
import com.rensatra.akdsl.Login.LoginActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.CallReturn;
import com.rensatra.akdsl.Util.DatabaseHandler;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.Utilities;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScripTabsFragmentActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
    /**
     * Raw map from tab tag to TabInfo, so every lookup needs a cast. The tags must match those
     * given to newTabSpec, because onTabChanged receives the TabHost's tag.
     */
    HashMap mapTabInfo = new HashMap();
    /**
     * Tab whose fragment is currently attached; it is null until the first onTabChanged.
     */
    TabInfo mLastTab = null;
    public static TabHost mTabHost;
    ScripCustomBaseAdapter adapter;
    ProgressDialog pDialog;
    /**
     * Built once in onCreate and shown by logout.
     */
    Toast toast;

    /**
     * After a restore the fragment manager may still hold a tab's fragment under its tag.
     * Detaching it here, and applying the detach at once with executePendingTransactions, leaves
     * only the selected tab's fragment visible.
     */
    private void addTab(ScripTabsFragmentActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo info) {
        // Attach a Tab view factory to the spec
        tabSpec.setContent(new TabFactory(activity));
        String tag = tabSpec.getTag();
        // Check to see if we already have a tabInfo fragment instantiated and stored
        info.fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (info.fragment != null && !info.fragment.isDetached()) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.detach(info.fragment);
            ft.commit();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
        tabHost.addTab(tabSpec);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackPressed is empty in this class, so neither this call nor the back handling in
        // super leaves the screen. The back button's finish() is the way out.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrip_tabs_fragment);
        this.initialiseTabHost(savedInstanceState);
        // Applied after initialiseTabHost has already selected Tab1. The listener is installed by
        // then, so this switch detaches Tab1 and shows the restored tab.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        ImageButton btnBack = (ImageButton) findViewById(R.id.back);
        ImageButton btnRefresh = (ImageButton) findViewById(R.id.refresh);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new LoadAllScrip().execute();
            }
        });
        // toast message & gravity
        toast = Toast
                .makeText(this, "Your Session has been expired!", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current tab's tag, which onCreate restores with setCurrentTabByTag.
        outState.putString("tab", mTabHost.getCurrentTabTag()); //save the tab selected
        super.onSaveInstanceState(outState);
    }

    private void initialiseTabHost(Bundle args) {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        // The PMEX layout adds a fourth Contract tab and sets every tab title to 9 sp. The
        // three-tab layout leaves the title size as it is.
        if(AppConfig.isShowPMEX) {
            TabInfo tabInfo = null;
            // tabInfo is assigned inside the argument list, so the same object that addTab fills
            // is then registered under its tag.
            addTab(this, mTabHost, mTabHost.newTabSpec("Tab1").setIndicator("All"), (tabInfo = new TabInfo("Tab1", ScripActivity.class, args)));
            this.mapTabInfo.put(tabInfo.tag, tabInfo);

            addTab(this, mTabHost, mTabHost.newTabSpec("Tab2").setIndicator("Market"), (tabInfo = new TabInfo("Tab2", MarketActivity.class, args)));
            this.mapTabInfo.put(tabInfo.tag, tabInfo);

            addTab(this, mTabHost, mTabHost.newTabSpec("Tab3").setIndicator("Sector"), (tabInfo = new TabInfo("Tab3", SectorActivity.class, args)));
            this.mapTabInfo.put(tabInfo.tag, tabInfo);

            addTab(this, mTabHost, mTabHost.newTabSpec("Tab4").setIndicator("Contract"), (tabInfo = new TabInfo("Tab4", ContractActivity.class, args)));
            this.mapTabInfo.put(tabInfo.tag, tabInfo);

            for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); ++i) {
                TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                tv.setTextSize(9);
            }
        }else {
            TabInfo tabInfo = null;
            addTab(this, mTabHost, mTabHost.newTabSpec("Tab1").setIndicator("All"), (tabInfo = new TabInfo("Tab1", ScripActivity.class, args)));
            this.mapTabInfo.put(tabInfo.tag, tabInfo);

            addTab(this, mTabHost, mTabHost.newTabSpec("Tab2").setIndicator("Market"), (tabInfo = new TabInfo("Tab2", MarketActivity.class, args)));
            this.mapTabInfo.put(tabInfo.tag, tabInfo);

            addTab(this, mTabHost, mTabHost.newTabSpec("Tab3").setIndicator("Sector"), (tabInfo = new TabInfo("Tab3", SectorActivity.class, args)));
            this.mapTabInfo.put(tabInfo.tag, tabInfo);
        }

        // Called directly before the listener is set, so the first tab's fragment is added exactly
        // once and mLastTab is set.
        this.onTabChanged("Tab1");
        mTabHost.setOnTabChangedListener(this);

        // Only tab indicators that contain a title view get the selector background.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            View view = mTabHost.getTabWidget().getChildAt(i);
            TextView tv = (TextView) view.findViewById(android.R.id.title);
            if (tv == null)
                continue;
            else
                view.setBackgroundResource(R.drawable.tab_selector);
        }
    }

    @Override
    public void onTabChanged(String tag) {
        try {
            Utilities.println(tag);
            TabInfo newTab = (TabInfo) this.mapTabInfo.get(tag);
            // Reselecting the current tab does nothing.
            if(mLastTab != newTab) {
                FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
                if(mLastTab != null) {
                    if(mLastTab.fragment != null) {
                        ft.detach(mLastTab.fragment);
                    }
                }
                if(newTab != null) {
                    // A tab's fragment is created on its first selection, with the saved-state
                    // bundle passed to initialiseTabHost as its arguments. Later selections
                    // reattach the same instance.
                    if(newTab.fragment == null) {
                        newTab.fragment = Fragment.instantiate(this,
                                newTab.clss.getName(), newTab.args);
                        ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
                    } else {
                        ft.attach(newTab.fragment);
                    }
                }
                mLastTab = newTab;
                ft.commit();
                // Applies the transaction at once, so the new fragment is attached when this
                // method returns.
                this.getSupportFragmentManager().executePendingTransactions();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty, so the system back action does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Shows the expiry toast, starts the server logout asynchronously, then opens LoginActivity
     * and finishes without waiting for the reply.
     */
    private void logout() {
        toast.show();
        logoutFromServer();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void logoutFromServer() {
        Utilities.println("Logout -> logoutFromServer");
        HttpCall call = new HttpCall(this, new LogoutCallResultProcess());
        try {
            // The current time as Date.toString text, URL-encoded, is sent as the date parameter
            // together with the username and feed session id from Logs.
            String dateString  = Calendar.getInstance().getTime().toString();
            String encodeDateString    = URLEncoder.encode(dateString, "UTF-8");
            String strURL = AppConfig.serverURL + "LogOut?" +"date="+encodeDateString +"&userid="+ Logs.Username +"&SESSION_ID="+Logs.FeedSessionID;
            call.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strURL);
        } catch (Exception ex) {
            Utilities.handleException(ex);
        }
    }

    /**
     * Ignores the server reply. It stores the subscribe list's string form under the username, or
     * an empty string when the list has no entries. It uses the application context, so it can run
     * after the activity has finished.
     */
    private class LogoutCallResultProcess implements CallReturn {
        @Override
        public String onCallCompleted(String result) {
            try {
                DatabaseHandler dbHandler = new DatabaseHandler(getApplicationContext());
                if (Logs.userSubscribeList.size() > 0) {
                    dbHandler.scripHandler(Logs.Username, Logs.userSubscribeList.toString());
                } else {
                    dbHandler.scripHandler(Logs.Username, "");
                }
            } catch (Exception e) {
                Utilities.handleException(e);
            }
            return null;
        }
    }

    /**
     * Receives the PMEXContract reply and either starts parsing it or closes the shared reload
     * dialog.
     */
    private class ContractLoadResultProcess implements CallReturn {
        @Override
        public String onCallCompleted(String result) {
            // These strings are failure markers returned in place of data. Any other result is
            // treated as the contract payload; on a marker the reload dialog is closed here.
            if (!result.equalsIgnoreCase("NoInterNet") && !result.equalsIgnoreCase("ClientProtocolException") && !result.equalsIgnoreCase("IOException") && !result.equalsIgnoreCase("Exception") && !result.equalsIgnoreCase("ENDUP")) {
                new LoadAllContract().execute(result);
            } else if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            return null;
        }
    }

    /**
     * Parses a contract payload of records separated by '|' with fields separated by ';'. Each
     * record needs six fields: token, security id, name, market name, status and last traded. For
     * example, A;B;C;D;E;F becomes a bean with contract A, type B, exchange C, maturity month-year
     * D, maturity date E and date F.
     */
    private class LoadAllContract extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            Thread.currentThread().setName("Contract Loading");
            try {
                final String contractData = params[0];
                final DatabaseHandler dbHandler = new DatabaseHandler(getApplicationContext());

                // The shared lists and the contract table are emptied before parsing. A payload
                // without '|' therefore leaves them all empty and leaves the load date unchanged.
                Logs.contractListAll.clear();
                Logs.allContract.clear();
                Logs.allContractAndMarket.clear();

                dbHandler.truncateTableContractData();
                if (contractData.contains("|")) {
                    // The -1 limit keeps trailing empty strings, so an empty last field still
                    // gives six entries. A record with fewer fields throws, and the outer catch
                    // ends the parse at that record.
                    String[] records = contractData.split("\\|", -1);
                    for (int i = 0; i < records.length; i++) {
                        String record = records[i];
                        if (record.contains(";")) {
                            String[] splitData = record.split("\\;", -1);
                            final ContractBean bean = new ContractBean();
                            String token       = splitData[0];
                            String securityID  = splitData[1];
                            String name        = splitData[2];
                            String marketName  = splitData[3];
                            String status      = splitData[4];
                            String lastTraded  = splitData[5];

                            bean.setContract(token);
                            bean.setType(securityID);
                            bean.setExchange(name);
                            bean.setMaturityMY(marketName);
                            bean.setMaturityDate(status);
                            bean.setDate(lastTraded);

                            dbHandler.saveAllContractData(token, securityID, name, marketName, status,lastTraded);
                            Logs.allContract.add(bean.getContract());
                            // Every contract is recorded with the fixed market FUT, so token A is
                            // stored as A:FUT.
                            Logs.allContractAndMarket.add(bean.getContract() + ":" + "FUT");
                            Logs.contractListAll.add(bean);
                        }
                    }
                    // The load date is written as dd/MM/yyyy, and only when the payload contained
                    // at least one '|'.
                    dbHandler.updateTableLoadDateContract(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
                }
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
        }
    }
    private class LoadAllScrip extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pDialog != null) {
                // The old dialog reference is dropped here without being dismissed.
                pDialog = null;
            }
            pDialog = new ProgressDialog(ScripTabsFragmentActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
            pDialog.setCancelable(false);
            pDialog.setMessage("Reloading Scrip...");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... param) {
            Thread.currentThread().setName("Loading All Scrip if not loaded");
            HttpClientClass httpClientClass = new HttpClientClass();
            try {
                final DatabaseHandler dbHandler = new DatabaseHandler(getApplicationContext());
                String reply = "";
                String datedb = "";
                // Gets the last scrip load time from the database. If it is empty,
                // setTABLE_LOAD_DATE is called and the value is read again before it is
                // URL-encoded into the request.
                datedb = dbHandler.getTABLE_LOAD_DATE("scrip");

                if (datedb.isEmpty()) {
                    dbHandler.setTABLE_LOAD_DATE();
                    datedb = dbHandler.getTABLE_LOAD_DATE("scrip");
                }

                datedb = URLEncoder.encode(datedb, "UTF-8");
                String scripLoadBeanURL = AppConfig.serverURL + "ScripServlet?ScripLoadDateTime=" + datedb + "&IsReLoad=" + "true";

                reply = HttpClientClass.executeHttpPost(scripLoadBeanURL);
                // A reply containing ENDUP leaves every collection and the table untouched.
                // Otherwise the JSON is parsed before anything is cleared, so a reply that fails
                // to parse throws and keeps the old data.
                if (!reply.contains("ENDUP")) {
                    JSONArray jsonarray = new JSONArray(reply);
                    JSONObject jsonobject = null;
                    Logs.allScrip.clear();
                    Logs.allScripAndMarket.clear();
                    Logs.scripListAll.clear();
                    Logs.allScripBean.clear();
                    Logs.marketScrip.clear();
                    Logs.sectorScrip.clear();
                    dbHandler.truncateTableScripData();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        jsonobject = jsonarray.getJSONObject(i);
                        String market  = jsonobject.getString("market");
                        String symbol = jsonobject.getString("symbol");
                        String symbolName = jsonobject.getString("symbolName");
                        String sectorName = jsonobject.getString("sectorName");

                        // Rows whose market is ODL are skipped. A REG row is stored twice, once
                        // under REG and once under ODL in the block below. So REG ABC adds ABC:REG
                        // and ABC:ODL, puts ABC in allScrip twice, and adds two beans to the same
                        // sector list.
                        if(!market.equalsIgnoreCase("ODL")) {
                            final ScripBean bean = new ScripBean();
                            bean.setMarket(market);
                            bean.setScrip(symbol);
                            bean.setScripName(symbolName);
                            bean.setSectorName(sectorName);
                            dbHandler.saveAllScripData(market, symbol, symbolName, sectorName);
                            Logs.scripListAll.add(bean);
                            Logs.allScrip.add(bean.getScrip());
                            Logs.allScripAndMarket.add(bean.getScrip() + ":" + bean.getMarket());
                            if (Logs.marketScrip.containsKey(bean.getMarket())) {
                                Logs.marketScrip.get(bean.getMarket()).add(bean);
                            } else {
                                ArrayList<ScripBean> beans = new ArrayList<ScripBean>();
                                beans.add(bean);
                                Logs.marketScrip.put(bean.getMarket(), beans);
                            }
                            if (Logs.sectorScrip.containsKey(bean.getSectorName())) {
                                Logs.sectorScrip.get(bean.getSectorName()).add(bean);
                            } else {
                                ArrayList<ScripBean> beans = new ArrayList<ScripBean>();
                                beans.add(bean);
                                Logs.sectorScrip.put(bean.getSectorName(), beans);
                            }
                            // A later bean whose getKey matches an earlier one replaces it in
                            // allScripBean, while the lists keep both.
                            Logs.allScripBean.put(bean.getKey(), bean);
                        }
                        // every REG scrip is also listed under the ODL market
                        if(market.equalsIgnoreCase("REG")) {
                            final ScripBean bean = new ScripBean();
                            bean.setMarket("ODL");
                            bean.setScrip(symbol);
                            bean.setScripName(symbolName);
                            bean.setSectorName(sectorName);
                            dbHandler.saveAllScripData("ODL", symbol, symbolName, sectorName);
                            Logs.scripListAll.add(bean);
                            Logs.allScrip.add(bean.getScrip());
                            Logs.allScripAndMarket.add(bean.getScrip() + ":" + bean.getMarket());
                            if (Logs.marketScrip.containsKey(bean.getMarket())) {
                                Logs.marketScrip.get(bean.getMarket()).add(bean);
                            } else {
                                ArrayList<ScripBean> beans = new ArrayList<ScripBean>();
                                beans.add(bean);

                                Logs.marketScrip.put(bean.getMarket(), beans);
                            }
                            if (Logs.sectorScrip.containsKey(bean.getSectorName())) {
                                Logs.sectorScrip.get(bean.getSectorName()).add(bean);
                            } else {
                                ArrayList<ScripBean> beans = new ArrayList<ScripBean>();
                                beans.add(bean);
                                Logs.sectorScrip.put(bean.getSectorName(), beans);
                            }
                            Logs.allScripBean.put(bean.getKey(), bean);
                        }
                    }
                    // The timestamp is saved in yyyy-MM-dd HH:mm:ss.SSS form for the next
                    // ScripLoadDateTime request.
                    dbHandler.updateTableLoadDateTimeScrip(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
                }
            } catch (Exception ex) {
                Utilities.handleException(ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // The same dialog is shown again for the contract reload. LoadAllContract dismisses it
            // when parsing ends, ContractLoadResultProcess when the request fails.
            if(AppConfig.isShowPMEX) {
                // The spinner just dismissed is reused for the contract reload. The scrip reload
                // does not wait on it.
                pDialog.setMessage("Reloading Contract...");
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pDialog.show();
                HttpCall contractCall = new HttpCall(getApplicationContext(), new ContractLoadResultProcess());
                contractCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppConfig.serverURL + "PMEXContract");
            }

            // The new adapter over the refreshed list is stored in this activity's own field.
            // ScripActivity builds its own adapter on its next start.
            adapter = new ScripCustomBaseAdapter(ScripTabsFragmentActivity.this, Logs.scripListAll, "All");
            adapter.notifyDataSetChanged();
        }
    }
}
