/*
 * Runs the home market-watch screen. It restores the user's saved "scrip:market" list from the
 * local database, or seeds it from a volume-leaders request when nothing usable is saved, and
 * sends that list to the server in a subscribe request. It then polls two endpoints through
 * Handler-posted runnables: one for index statistics and one for market feed quotes. Each HTTP
 * reply reaches a CallReturn inner class. Error strings repost the poll with the maximum delay,
 * "logout" runs logout, and anything else goes to a parser that fills the shared Logs maps and
 * refreshes the list and header views on the UI thread. Logs.userSubscribeList backs the list
 * rows, the database copy and every subscribe request. onResume starts the polls and the message
 * timer, and onPause and onStop remove the pending runnables.
 */
package com.rensatra.akdsl.Profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.InputType;
import android.text.method.TextKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatra.akdsl.Adapter.MarketWatchCustomBaseAdapter;
import com.rensatra.akdsl.Beans.AccountBean;
import com.rensatra.akdsl.Beans.IndicesBean;
import com.rensatra.akdsl.Beans.MarketFeedBean;
import com.rensatra.akdsl.Beans.MessageBean;
import com.rensatra.akdsl.Beans.ScripBean;
import com.rensatra.akdsl.Component.AutoResizeTextView;
import com.rensatra.akdsl.Component.HttpCall;
import com.rensatra.akdsl.Component.MainTabActivity;
import com.rensatra.akdsl.Login.LoginActivity;
import com.rensatra.akdsl.Order.OrderActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Scrip.ScripTabsFragmentActivity;
import com.rensatra.akdsl.Settings.SettingsActivity;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.CallReturn;
import com.rensatra.akdsl.Util.ChangeStatus;
import com.rensatra.akdsl.Util.DatabaseHandler;
import com.rensatra.akdsl.Util.Logout;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.PingPongRunnable;
import com.rensatra.akdsl.Util.Utilities;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

public class HomeActivity extends Activity implements Logout {
    /**
     * Public and static, so this dialog can be reached without an instance of this activity.
     * initOrderProgressDialog dismisses any earlier dialog before replacing it, so two spinners
     * never stack.
     */
    public static ProgressDialog progressDialogOrderActivity;
    /**
     * Static, so it outlives this activity instance for the rest of the process. It turns true
     * after the first LoadUserScrip finishes, and later onStart calls then refill the list from
     * Logs.userSubscribeList instead of reading the database again.
     */
    private static boolean isLoadFormDB = false;
    private static final String EXTRA_EVENT_ID = "Tick";
    /**
     * Base context saved in onCreate. logout starts the login screen from it, which is why that
     * intent needs FLAG_ACTIVITY_NEW_TASK.
     */
    public Context context;
    private DatabaseHandler databaseHandler;
    private TextView indexText, indexChangeText, marketVolumeText,
            internetStatusCheck, toastText;
    private AutoResizeTextView marketStatusText;
    private ListView listView;
    private AutoCompleteTextView autoCompleteSearch;
    private TextView txtUserName;
    private ImageView btnScripActivity, upDown;
    private Activity homeActivity;
    private Toast toast;
    private Spinner spinnerIndex;
    private MarketWatchCustomBaseAdapter marketWatchCustomBaseAdaptor;
    private ProgressDialog progressDialog;
    /**
     * Holds the '$'-separated blocks of the most recent index reply. parseIndices overwrites it on
     * every reply.
     */
    private String[] strIndicesArr;
    /**
     * Bean for the index chosen in the spinner. UpdateIndex replaces it on each call, and it is
     * null whenever the map has no entry for the key looked up.
     */
    private IndicesBean indicesBeanObjCurrent = new IndicesBean();
    /**
     * A cancelled java.util.Timer cannot schedule again, so onResume cancels this one and assigns
     * a fresh Timer each time.
     */
    private Timer timerMessageDisplay = new Timer();
    /**
     * These Handlers are created while the activity is constructed, on the main thread, so
     * runnables posted to them run on the main thread. They only build URLs and start HttpCall
     * tasks.
     */
    private Handler pingPongHandler = new Handler();
    private Handler indicesHandler = new Handler();
    private Handler marketFeedHandler = new Handler();
    /**
     * One instance of each runnable is kept, so that removeCallbacks finds the pending post by
     * identity. Without this, a repost could queue a second poll cycle next to the first.
     */
    IndicesRunnable indicesRunnable = new IndicesRunnable();
    MarketFeedRunnable marketFeedRunnable = new MarketFeedRunnable();

    /**
     * Builds the views and the single warning toast that every later message reuses, then shows a
     * one-time connectivity label. Unless Logs.isLoggedOutFromServer is already set, it posts a
     * PingPongRunnable after AppConfig.pingPongMaximumTimer and prepares the order progress
     * dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.println("Home Activity onCreate()");
        setContentView(R.layout.activity_home);
        marketWatchCustomBaseAdaptor = new MarketWatchCustomBaseAdapter(this);
        // On API levels above 9, this relaxes the main thread's StrictMode policy to permitAll, so
        // disk or network work done on the main thread is not flagged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        homeActivity = this;
        context = getBaseContext();
        LayoutInflater inflater = getLayoutInflater();
        // The toast layout is inflated once. Later code only changes toastText before calling
        // toast.show, so each message replaces the previous text on the same Toast object.
        View warningLayout = inflater.inflate(R.layout.toast_warning,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        toastText = (TextView) warningLayout.findViewById(R.id.toastText);
        toastText.setText("Your Session has been expired!");
        toast = new Toast(this);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(warningLayout);
        addItemsOnSpinnerIndex();
        internetStatusCheck = (TextView) findViewById(R.id.internetStatus);
        // Connectivity is checked only here. The label keeps this first reading for the life of
        // the activity.
        if (isOnline()) {
            internetStatusCheck.setText("ONLINE");
            internetStatusCheck.setTextColor(this.getResources().getColor(
                    R.color.green));
        } else {
            internetStatusCheck.setText("OFFLINE");
            internetStatusCheck.setTextColor(this.getResources().getColor(
                    R.color.red));
        }
        txtUserName = (TextView) findViewById(R.id.name);
        indexText = (TextView) findViewById(R.id.indexValue);
        indexChangeText = (TextView) findViewById(R.id.indexChange);
        marketVolumeText = (TextView) findViewById(R.id.marketVolume);
        marketStatusText = (AutoResizeTextView) findViewById(R.id.marketStatus);
        btnScripActivity = (ImageView) findViewById(R.id.srch);
        upDown = (ImageView) findViewById(R.id.upDown);
        autoCompleteSearch = (AutoCompleteTextView) findViewById(R.id.autoCompleteSearch);
        listView = (ListView) findViewById(android.R.id.list);
        // A threshold of 1 shows suggestions as soon as one character is typed.
        autoCompleteSearch.setThreshold(1);
        autoCompleteSearch.setFocusable(true);
        // Asks the keyboard for capital letters, so typed symbols are entered in upper case.
        autoCompleteSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        // database handler
        databaseHandler = new DatabaseHandler(getApplicationContext());
        txtUserName.setText(Logs.Username);

        Logs.isPingPongToCall = true;
        // The keepalive runnable is posted only while the session is not marked as logged out on
        // the server side.
        if (!Logs.isLoggedOutFromServer) {
            pingPongHandler.postDelayed(
                    new PingPongRunnable(this, this, pingPongHandler),
                    AppConfig.pingPongMaximumTimer);
        }

        initOrderProgressDialog();

        // Records the current date as month/day/year with slashes in Logs.firstLoginDate. The
        // value is set on every onCreate, not only on the first login.
        String currentDateTimeString = new SimpleDateFormat("MM/dd/yyyy").format(Calendar.getInstance().getTime());
        Logs.firstLoginDate=currentDateTimeString;
    }

    /**
     * Must run before progressDialogOrderActivity.show. A dialog that is still showing is
     * dismissed first, because once the field is overwritten that old dialog can no longer be
     * reached. The new dialog is not cancelable, so only an explicit dismiss closes it.
     */
    private void initOrderProgressDialog() {
        if (progressDialogOrderActivity != null) {
            if (progressDialogOrderActivity.isShowing()) {
                progressDialogOrderActivity.dismiss();
            }
            progressDialogOrderActivity = null;
        }
        progressDialogOrderActivity = new ProgressDialog(this,
                ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        progressDialogOrderActivity.setMessage("Please wait...");
        progressDialogOrderActivity
                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialogOrderActivity.setCancelable(false);
    }

    /**
     * Returns true only when an active network exists and reports itself connected. When there is
     * no active network, getActiveNetworkInfo returns null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Attaches the search-icon click, then fills the list. On the first start in the process,
     * LoadUserScrip runs; on later starts, the adapter is reattached and refilled from memory. Any
     * entries waiting in Logs.tempUserList are then added one by one.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Utilities.println("Home Activity onStart()");

        btnScripActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,
                        ScripTabsFragmentActivity.class);
                startActivity(intent);
            }
        });


        // isLoadFormDB is static, so a recreated activity in the same process takes the else
        // branch and never rereads the database.
        if (!isLoadFormDB) {
            new LoadUserScrip().execute();
            Utilities.println("User Profile loading from DB");
        } else {
            setAdaptor();
            marketWatchCustomBaseAdaptor.refill(Logs.userSubscribeList);
        }

        // Each addScrip starts its own AsyncTask holding copies of the scrip and market strings.
        // Clearing tempUserList right after queuing the tasks does not affect those tasks. With
        // two pending beans, two AddUserScrip tasks run and each one sends its own subscribe
        // request.
        if(Logs.tempUserList.size()>0)
        {
            for (ScripBean scripBean : Logs.tempUserList)
            {
                addScrip(scripBean.getScrip(),scripBean.getMarket());
            }
            Logs.tempUserList.clear();
        }

    }

    /**
     * Removes any pending index and feed posts, so no new poll request starts while the screen is
     * not in front. onResume posts both runnables again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Utilities.println("Home Activity onPause()");
        indicesHandler.removeCallbacks(indicesRunnable);
        marketFeedHandler.removeCallbacks(marketFeedRunnable);
    }

    /**
     * A TreeSet merges the scrip and contract suggestion lists, drops exact duplicates and sorts
     * them in natural String order. If "XYZ:FUT" is in both lists, it appears once.
     */
    private void setScripAutoFill() {
        TreeSet<String> allAutoFillSet = new TreeSet<String>();
        allAutoFillSet.addAll(Logs.allScripAndMarket);
        allAutoFillSet.addAll(Logs.allContractAndMarket);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.my_auto_search_list_item, new ArrayList<String>(allAutoFillSet));
        autoCompleteSearch.setAdapter(adapter);
    }

    /**
     * Repeats onPause's removal. removeCallbacks on a runnable that is not pending does nothing,
     * so calling it twice does no harm.
     */
    @Override
    protected void onStop() {
        super.onStop();
        indicesHandler.removeCallbacks(indicesRunnable);
        marketFeedHandler.removeCallbacks(marketFeedRunnable);
    }

    /**
     * Makes the tab bar visible, points Logs.globalContext at this activity and rebuilds the
     * autocomplete list. It restarts the message timer, resubscribes, and starts both polls with
     * their minimum delays. Finally it paints the market status label from Logs.marketStatus.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MainTabActivity.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
        Utilities.println("Home Activity  onResume()");

        Logs.globalContext = this;
        setScripAutoFill();
        closeMessageDisplayTimer();

        // A delay of 0 makes the first message check run immediately. Later checks run every
        // AppConfig.messageDisplayMinimumTimer milliseconds on the Timer's own thread.
        timerMessageDisplay = new Timer();
        timerMessageDisplay.scheduleAtFixedRate(
                new MessageDisplayTimer(), 0,
                AppConfig.messageDisplayMinimumTimer);

        Utilities.println("Home Activity  onResume()  Subscribe call");

        subscribeCall();


        // Removing before posting keeps at most one pending indices poll, even when onResume runs
        // again while an earlier post is still queued.
        indicesHandler.removeCallbacks(indicesRunnable);
        indicesHandler.postDelayed(indicesRunnable,
                AppConfig.indicesMinimumTimer);

        marketFeedHandler.removeCallbacks(marketFeedRunnable);
        marketFeedHandler.postDelayed(marketFeedRunnable,
                AppConfig.marketFeedMinimumTimer);

        // The order of these tests matters: "Pre-Open" contains "Open", so it must be tested
        // before "Open", or a pre-open market would be labelled "Open". "RDY" is shown as Closed.
        // Any other status text is shown as it stands, in white.
        if (Logs.marketStatus.contains("Closed")) {
            marketStatusText.setText("Closed");
            marketStatusText.setTextColor(this.getResources().getColor(
                    R.color.pink));
        } else if (Logs.marketStatus.contains("Pre-Open")) {
            marketStatusText.setText("Pre-Open");
            marketStatusText.setTextColor(this.getResources().getColor(
                    R.color.green));
        } else if (Logs.marketStatus.contains("Open")) {
            marketStatusText.setText("Open");
            marketStatusText.setTextColor(this.getResources().getColor(
                    R.color.green));
        } else if (Logs.marketStatus.contains("OHO")) {
            marketStatusText.setText("OHO");
            marketStatusText.setTextColor(this.getResources().getColor(
                    R.color.green));
        } else if (Logs.marketStatus.contains("OHP")) {
            marketStatusText.setText("OHP");
            marketStatusText.setTextColor(this.getResources().getColor(
                    R.color.green));
        } else if (Logs.marketStatus.contains("RDY")) {
            marketStatusText.setText("Closed");
            marketStatusText.setTextColor(this.getResources().getColor(
                    R.color.pink));
        } else {
            marketStatusText.setText(Logs.marketStatus);
            marketStatusText.setTextColor(this.getResources().getColor(
                    R.color.white));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Utilities.println("Home Activity onCreateOptionsMenu()");
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    /**
     * The settings item is consumed and does nothing. Settings are opened through
     * onSettingBtnClick instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The first press of back calls the empty onBackPressed, and the event is then passed to
     * super. Since the default back handling also ends in onBackPressed, the back key never closes
     * this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Removal runs on the thread pool. The clicked view is passed along so that RemoveScrip can
     * turn it into a row position.
     */
    public void onCrossClick(View view) {
        Utilities.println("This is Cross Click Event!!!");
        new RemoveScrip(view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * The row position is resolved from the clicked view, and the entry at that position is split
     * on ':'. "ABC:REG" gives Scrip "ABC" and Market "REG". With a limit of -1, "ABC:" gives an
     * empty market. An entry without ':' throws at index 1, so control goes to the catch before
     * startActivity is reached.
     */
    public void onOrderClick(View view) {
        try {
            Utilities.println("This is Order Click Event!!!");
            // The dialog is recreated and shown before the order screen starts, so it is visible
            // while that screen loads.
            initOrderProgressDialog();
            progressDialogOrderActivity.show();
            Intent intent = new Intent(HomeActivity.this, OrderActivity.class);
            int clickPosition = listView.getPositionForView(view);
            String scrip = Logs.userSubscribeList.get(clickPosition);
            intent.putExtra("Scrip", scrip.split("\\:", -1)[0]);
            intent.putExtra("Market", scrip.split("\\:", -1)[1]);
            startActivity(intent);
        } catch (Exception e) {
            Utilities.handleException(e);
        }
    }

    /**
     * Trims the search text and does nothing when it is empty. "ABC:REG:X" is split into scrip
     * "ABC" and market "REG", and the remaining part is ignored. A bare symbol is treated as a
     * contract (market FUT) if it is in Logs.allContract; otherwise its market comes from
     * Utilities.GetMarketFromSymbol. The "added" toast is shown before the background task runs.
     */
    public void onAddScripButtonClick(View view) {
        String searchScrip = autoCompleteSearch.getText().toString().trim();
        if (searchScrip.length() > 0) {
            // The 50-entry limit is checked here and again inside AddUserScrip, because the list
            // can change before the queued task runs.
            if (Logs.userSubscribeList.size() < 50) {
                if (searchScrip.contains(":")) {
                    String scripAndMarket[] = searchScrip.split("\\:", -1);
                    String scrip = scripAndMarket[0];
                    addScrip(scrip, scripAndMarket[1]);
                    toastText.setText(scrip + " added to your Profile!");
                    toast.show();

                } else {
                    if (Logs.allContract.contains(searchScrip)) {
                        addScrip(searchScrip, "FUT");
                    } else {
                        addScrip(searchScrip,
                                Utilities.GetMarketFromSymbol(searchScrip));
                    }
                    toastText.setText(searchScrip + " added to your Profile!");
                    toast.show();
                }
            } else {
                toastText
                        .setText("You can't add more than 50 scrips!");
                toast.show();
            }
            // TextKeyListener.clear empties the Editable and resets its key-meta state, so the
            // next search starts blank.
            if (autoCompleteSearch.length() > 0) {
                TextKeyListener.clear(autoCompleteSearch.getText());
            }
        }
    }

    /**
     * cancel stops future runs, and purge drops the cancelled tasks from the timer's queue.
     * Nulling the field makes repeated calls harmless and lets onResume assign a fresh Timer. Any
     * exception is passed to Utilities.handleException rather than thrown.
     */
    private void closeMessageDisplayTimer() {
        try {
            Utilities.println("closeMessageDisplayTimer");
            if (timerMessageDisplay != null) {
                timerMessageDisplay.cancel();
                timerMessageDisplay.purge();
                timerMessageDisplay = null;
            }
        } catch (Exception e) {
            Utilities.handleException(e);
        }
    }

    public void onSettingBtnClick(View view) {
        Intent intent = new Intent(this,
                SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Sends the whole subscription list in one request as "MKT-FEED|" followed by the list's
     * toString, for example "MKT-FEED|ABC:REG;XYZ:FUT;", URL-encoded.
     */
    private void subscribeCall() {
        try {
            // The reply goes to SubscribeCallResultProcess, which only updates Logs.marketStatus
            // or logs. A failed subscribe request is not retried here.
            HttpCall subscribeCallTask = new HttpCall(getApplicationContext(),
                    new SubscribeCallResultProcess());
            Date date = Calendar.getInstance().getTime();
            // An empty list is still sent, as "MKT-FEED|ABC:REG" (see Logs.userSubscribeList).
            String Action = "MKT-FEED|" + Logs.userSubscribeList.toString();
            // The current time, URL-encoded, is added as the abc parameter. URLs built in
            // different seconds therefore differ.
            String abc = URLEncoder.encode(date.toString(), "UTF-8");
            String SESSION_ID = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
            String FromActivity = URLEncoder.encode("HomeActivitySubscribeFeed",
                    "UTF-8");
            String uri = AppConfig.serverURL + "feed?FromActivity="
                    + FromActivity + "&SESSION_ID=" + SESSION_ID + "&userid="
                    + Logs.Username + "&usercode=" + Logs.UserCode
                    + "&Type=Subscribe&Action=" + URLEncoder.encode(Action, "UTF-8")
                    + "&abc=" + abc;
            subscribeCallTask
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
            Utilities.println("Subscribe Call : Home Activity: ");
        } catch (Exception e) {
            Utilities.handleException(e);
        }
    }

    /**
     * Fills the index spinner with four labels. UpdateIndex compares the selected label to these
     * same strings, so renaming a label here also requires changing it there. Spinner fires
     * onItemSelected for the initial selection too, so UpdateIndex runs once when the screen is
     * first laid out, often before any index data has arrived.
     */
    public void addItemsOnSpinnerIndex() {
        spinnerIndex = (Spinner) findViewById(R.id.spinnerIndex);
        List<String> list = new ArrayList<String>();
        list.add("KSE 100");
        list.add("KSE 30");
        list.add("KMI 30");
        list.add("ALL SHR");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerIndex.setAdapter(dataAdapter);
        spinnerIndex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    ((TextView) parent.getChildAt(0)).setTextColor(HomeActivity.this.getResources()
                            .getColor(R.color.orange));
                    UpdateIndex();
                } catch (Exception e) {
                    Utilities.handleException(e);
                }
            } // to close the onItemSelected

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Runs on the UI thread, from the spinner listener or from indicesProcess. With an empty index
     * map it shows placeholder zeros. Otherwise it turns the label into a map key by removing the
     * space ("KSE 100" becomes "KSE100"). A change containing '-' gets a down arrow, pink text and
     * the sign removed, so "-12.50" is shown as "12.50"; any other change gets an up arrow and
     * green text.
     */
    private void UpdateIndex() {

        String indexName = spinnerIndex.getSelectedItem().toString();
        // A default taken before the size check. If the label matches none of the four branches,
        // this bean still supplies the index value shown below.
        indicesBeanObjCurrent = Logs.indicesBeanMap.get("KSE100");
        if (Logs.indicesBeanMap.size() > 0) {
            if (indexName.equalsIgnoreCase("KSE 100")) {
                indicesBeanObjCurrent = Logs.indicesBeanMap.get("KSE100");
                if (indicesBeanObjCurrent.getIndexChange().contains("-")) {
                    upDown.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.downward));
                    indexChangeText.setTextColor(this.getResources().getColor(
                            R.color.pink));
                    indexChangeText.setText(indicesBeanObjCurrent.getIndexChange()
                            .replace("-", ""));
                } else {
                    upDown.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.upward));
                    indexChangeText.setTextColor(this.getResources().getColor(
                            R.color.green));
                    indexChangeText.setText(indicesBeanObjCurrent.getIndexChange());
                }

            } else if (indexName.equalsIgnoreCase("KSE 30")) {
                indicesBeanObjCurrent = Logs.indicesBeanMap.get("KSE30");
                if (indicesBeanObjCurrent.getIndexChange().contains("-")) {
                    upDown.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.downward));
                    indexChangeText.setTextColor(this.getResources().getColor(
                            R.color.pink));
                    indexChangeText.setText(indicesBeanObjCurrent.getIndexChange()
                            .replace("-", ""));
                } else {
                    upDown.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.upward));
                    indexChangeText.setTextColor(this.getResources().getColor(
                            R.color.green));
                    indexChangeText.setText(indicesBeanObjCurrent.getIndexChange());
                }

            } else if (indexName.equalsIgnoreCase("KMI 30")) {
                indicesBeanObjCurrent = Logs.indicesBeanMap.get("KMI30");
                if (indicesBeanObjCurrent.getIndexChange().contains("-")) {
                    upDown.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.downward));
                    indexChangeText.setTextColor(this.getResources().getColor(
                            R.color.pink));
                    indexChangeText.setText(indicesBeanObjCurrent.getIndexChange()
                            .replace("-", ""));
                } else {
                    upDown.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.upward));
                    indexChangeText.setTextColor(this.getResources().getColor(
                            R.color.green));
                    indexChangeText.setText(indicesBeanObjCurrent.getIndexChange());
                }

            } else if (indexName.equalsIgnoreCase("ALL SHR")) {
                indicesBeanObjCurrent = Logs.indicesBeanMap.get("ALLSHR");
                if (indicesBeanObjCurrent.getIndexChange().contains("-")) {
                    upDown.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.downward));
                    indexChangeText.setTextColor(this.getResources().getColor(
                            R.color.pink));
                    indexChangeText.setText(indicesBeanObjCurrent.getIndexChange()
                            .replace("-", ""));
                } else {
                    upDown.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.upward));
                    indexChangeText.setTextColor(this.getResources().getColor(
                            R.color.green));
                    indexChangeText.setText(indicesBeanObjCurrent.getIndexChange());
                }

            }
            // The volume label always comes from the "ALLSHR" entry, whichever index is selected.
            indexText.setText(indicesBeanObjCurrent.getIndex());
            marketVolumeText.setText(Logs.indicesBeanMap.get(
                    "ALLSHR").getMarketVolume());
        } else {
            indexText.setText("0.00");
            indexChangeText.setText("0.00");
            marketVolumeText.setText("0.00m");

        }
    }

    /**
     * Scales by 10 to the power of places, rounds with Math.round (halves go up), then scales
     * back. round(12.3456, 2) gives 1234.56, then 1235, then 12.35. Binary doubles can shift a
     * half: 1.005 times 100 is 100.49999999999999, so round(1.005, 2) returns 1.0. A negative
     * places value throws IllegalArgumentException.
     */
    public double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        double val = value * factor;
        long tmp = Math.round(val);
        return (double) tmp / factor;
    }

    /**
     * Wraps the call in runOnUiThread so that it can be made from background threads, such as
     * LoadUserScrip's doInBackground.
     */
    private void setAdaptor() {
        runOnUiThread(new Runnable() {
            public void run() {
                listView.setAdapter(marketWatchCustomBaseAdaptor);
            }
        });
    }

    /**
     * Each call starts a separate AsyncTask on the thread pool, so several adds can run at the
     * same time against Logs.userSubscribeList.
     */
    private void addScrip(String scrip, String market) {
        new AddUserScrip(scrip, market).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Sets Logs.marketStatus from the first keyword found in the subscribe reply. As in onResume,
     * "Pre-Open" is tested before "Open". A reply matching none of the keywords leaves the status
     * unchanged. Nothing is redrawn here: the label changes on the next marketFeedProcess or
     * onResume.
     */
    private void subscribeProcess(String response) {
        if (response.contains("ENDUP")) {
            Utilities.println("subscribeProcess Logout");
        } else {
            if (response.contains("Closed")) {
                Logs.marketStatus = "Closed";
            } else if (response.contains("Pre-Open")) {
                Logs.marketStatus = "Pre-Open";
            } else if (response.contains("Open")) {
                Logs.marketStatus = "Open";
            } else if (response.contains("OHO")) {
                Logs.marketStatus = "OHO";
            } else if (response.contains("OHP")) {
                Logs.marketStatus = "OHP";
            } else if (response.contains("RDY")) {
                // closed with ready state are same means closed for today.
                Logs.marketStatus = "Closed";
            }
        }
    }

    /**
     * A reply containing "ENDUP" is only logged and nothing is reposted, so index polling stops
     * until onResume posts it again. Otherwise it parses the reply, queues the next poll with the
     * longer indicesMaximumTimer delay, and redraws the index header on the UI thread.
     */
    private void indicesProcess(String response) {
        if (response.contains("ENDUP")) {
            Utilities.println("indicesProcess Logout");
        } else {
            parseIndices(response);
            indicesHandler.removeCallbacks(indicesRunnable);
            indicesHandler.postDelayed(indicesRunnable,
                    AppConfig.indicesMaximumTimer);
            runOnUiThread(new Runnable() {
                public void run() {
                    UpdateIndex();
                }
            });
        }
    }

    /**
     * Parses an ExStatsFeed reply into Logs.indicesBeanMap; the Indices tab parses its replies
     * here too.
     */
    public void parseIndices(String response) {
        // The payload holds one block per index, separated by '$'. Each block is
        // "<x>^<fields>", and fields are ';' separated: [0] index name, [1] index value,
        // [2..6] passed through, [10] volume, [11] value. Exactly four blocks are read. Fewer
        // throws here, and the exception skips indicesProcess's reschedule.
        strIndicesArr = response.split("\\$");

        // String.split drops trailing empty strings. Only a reply made of nothing but '$'
        // characters yields an empty array, and then nothing is parsed.
        if (strIndicesArr.length > 0) {
            String[] values = strIndicesArr[0].split("\\^");
            String[] data = values[1].split(";");
            // Volume and value are scaled to millions and rounded to two places. A volume of
            // 12345678 becomes 12.345678, then 12.35, and is stored as "12.35m". String.valueOf
            // adds no padding or grouping, so 12.3 becomes "12.3m" and 1234.5 becomes "1234.5m".
            double marketVolume = Double.parseDouble(data[10]) / 1000000;
            double marketValue = Double.parseDouble(data[11]) / 1000000;
            marketVolume = round(marketVolume, 2);
            String volume = String.valueOf(marketVolume) + "m";
            marketValue = round(marketValue, 2);
            String value = String.valueOf(marketValue);
            // Value goes through "#,##0.00" and the index value through "##,##0.00", which group
            // digits identically. In an English locale, a value of 1234567890 becomes 1234.57 and
            // then "1,234.57m", and an index of 45123.4 becomes "45,123.40".
            DecimalFormat df = new DecimalFormat("##,##0.00");
            DecimalFormat mDecimalFormat = new DecimalFormat("#,##0.00");
            value = mDecimalFormat.format(Double.parseDouble(value)) + "m";
            String index = df.format(Double.parseDouble(data[1]));
            IndicesBean indicesBeanObj = new IndicesBean(data[0], index,
                    data[2], data[3], data[4], data[5], data[6], volume,
                    value);
            // Each bean is stored under its own index name, replacing the previous bean for that
            // name. UpdateIndex reads the keys "KSE100", "KSE30", "KMI30" and "ALLSHR", so the
            // names carried in field [0] must match those spellings.
            Logs.indicesBeanMap.put(indicesBeanObj.getIndexName(),
                    indicesBeanObj);

            String[] values2 = strIndicesArr[1].split("\\^");
            String[] data2 = values2[1].split(";");
            double marketVolume2 = Double.parseDouble(data2[10]) / 1000000;
            double marketValue2 = Double.parseDouble(data2[11]) / 1000000;
            marketVolume2 = round(marketVolume2, 2);
            String volume2 = String.valueOf(marketVolume2) + "m";
            marketValue2 = round(marketValue2, 2);
            String value2 = String.valueOf(marketValue2);
            DecimalFormat df2 = new DecimalFormat("##,##0.00");
            DecimalFormat mDecimalFormat2 = new DecimalFormat("#,##0.00");
            value2 = mDecimalFormat2.format(Double.parseDouble(value2)) + "m";
            String index2 = df2.format(Double.parseDouble(data2[1]));
            IndicesBean indicesBeanObj2 = new IndicesBean(data2[0], index2,
                    data2[2], data2[3], data2[4], data2[5], data2[6],
                    volume2, value2);
            Logs.indicesBeanMap.put(indicesBeanObj2.getIndexName(),
                    indicesBeanObj2);

            String[] values3 = strIndicesArr[2].split("\\^");
            String[] data3 = values3[1].split(";");
            double marketVolume3 = Double.parseDouble(data3[10]) / 1000000;
            // This block divides value by a million inside the round call rather than before it.
            // The resulting figure is the same as in the other three blocks.
            double marketValue3 = Double.parseDouble(data3[11]);
            marketVolume3 = round(marketVolume3, 2);
            String volume3 = String.valueOf(marketVolume3) + "m";
            marketValue3 = round(marketValue3 / 1000000, 2);
            String value3 = String.valueOf(marketValue3);
            DecimalFormat df3 = new DecimalFormat("##,##0.00");
            DecimalFormat mDecimalFormat3 = new DecimalFormat("#,##0.00");
            String index3 = df3.format(Double.parseDouble(data3[1]));
            value3 = mDecimalFormat3.format(Double.parseDouble(value3)) + "m";
            IndicesBean indicesBeanObj3 = new IndicesBean(data3[0], index3,
                    data3[2], data3[3], data3[4], data3[5], data3[6],
                    volume3, value3);
            Logs.indicesBeanMap.put(indicesBeanObj3.getIndexName(),
                    indicesBeanObj3);

            String[] values4 = strIndicesArr[3].split("\\^");
            String[] data4 = values4[1].split(";");
            double marketVolume4 = Double.parseDouble(data4[10]) / 1000000;
            double marketValue4 = Double.parseDouble(data4[11]) / 1000000;
            marketVolume4 = round(marketVolume4, 2);
            String volume4 = String.valueOf(marketVolume4) + "m";
            marketValue4 = round(marketValue4, 2);
            String value4 = String.valueOf(marketValue4);
            DecimalFormat df4 = new DecimalFormat("##,##0.00");
            DecimalFormat mDecimalFormat4 = new DecimalFormat("#,##0.00");
            value4 = mDecimalFormat4.format(Double.parseDouble(value4)) + "m";
            String index4 = df4.format(Double.parseDouble(data4[1]));
            IndicesBean indicesBeanObj4 = new IndicesBean(data4[0], index4,
                    data4[2], data4[3], data4[4], data4[5], data4[6],
                    volume4, value4);
            Logs.indicesBeanMap.put(indicesBeanObj4.getIndexName(),
                    indicesBeanObj4);
        }
    }

    /**
     * Synchronized because each feed reply is parsed on a new thread started by
     * MarketFeedCallResultProcess. Two overlapping replies therefore update Logs.marketFeedBeanMap
     * one after the other. After the status and rows are parsed, the next feed poll is queued. The
     * UI block at the end runs on every path, including ENDUP and exceptions.
     */
    private synchronized void marketFeedProcess(String response) {
        try {
            if (response.contains("ENDUP")) {
                Utilities.println("marketFeedProcess ENDUP");
            } else {
                if (response.length() > 0 && response.contains("MKT-FEED")) {
                    // The payload is "<feed>%<market status>". A response with no '%' gives a
                    // one-element array, so feedAndStatus[1] throws; the outer catch then reschedules.
                    String[] feedAndStatus = response.split("\\%");
                    if (feedAndStatus.length > 0) {
                        if (feedAndStatus[1].contains("Closed")) {
                            Logs.marketStatus = "Closed";
                        } else if (feedAndStatus[1].contains("Pre-Open")) {
                            Logs.marketStatus = "Pre-Open";
                        } else if (feedAndStatus[1].contains("Open")) {
                            Logs.marketStatus = "Open";
                        } else if (feedAndStatus[1].contains("OHO")) {
                            Logs.marketStatus = "OHO";
                        } else if (feedAndStatus[1].contains("OHP")) {
                            Logs.marketStatus = "OHP";
                        } else if (feedAndStatus[1].contains("RDY")) {
                            // closed with ready state are same means closed for today.
                            Logs.marketStatus = "Closed";
                        }
                        // The rows are taken from the text between the first and second '*' of the
                        // feed part, and split on "||". For example, "MKT-FEED*row1||row2%Open"
                        // yields the rows "row1" and "row2". When the feed part has no '*', index
                        // 1 throws, and the outer catch reschedules the poll.
                        String[] marketWatchArr = feedAndStatus[0].split("\\*");
                        marketWatchArr = marketWatchArr[1].split("\\|\\|");
                        for (int index = 0; index < marketWatchArr.length; index++) {
                            // Each row is ';'-separated: [0] scrip, [1] market, [2] buy volume,
                            // [3] buy, [4] sell, [5] sell volume, [6] state, [7] direction, [8]
                            // change, [9] last trade time, [10] last trade price, [11] flag, [12]
                            // average, [13] high, [14] low, [15] total trades, [16] total volume,
                            // [17] last trade volume, [18] close and [19] open.
                            String[] values = marketWatchArr[index].split(";");
                            MarketFeedBean marketFeedBeanObj = new MarketFeedBean();
                            MarketFeedBean previousMarketFeedBeanObj = new MarketFeedBean();
                            String key = values[0] + ":" + values[1];
                            // A known "scrip:market" pair takes its name from Logs.allScripBean. A
                            // symbol found only in the contract list is forced to market FUT with
                            // a blank name. Anything else is marked "Invalid Scrip", so the row
                            // still shows.
                            if (Logs.allScripBean.get(key) != null) {
                                marketFeedBeanObj.setMarket(values[1]);
                                marketFeedBeanObj.setScripName(Logs.allScripBean.get(key).getScripName());
                            } else if (Logs.allContract.contains(values[0])) {
                                marketFeedBeanObj.setScripName("");
                                marketFeedBeanObj.setMarket("FUT");

                            } else {
                                marketFeedBeanObj.setMarket(values[1]);
                                marketFeedBeanObj.setScripName("Invalid Scrip");
                            }
                            marketFeedBeanObj.setScrip(values[0]);

                            // Each numeric field is parsed in its own try, so one bad number is
                            // logged and the rest of the row is still filled. The text fields [6],
                            // [7], [9] and [11] have no such guard: a short row throws at them
                            // into the outer catch. That abandons the remaining rows and skips the
                            // refill.
                            try {
                                marketFeedBeanObj.setBuyVolume(Long.parseLong(values[2]));
                            } catch (Exception exception) {
                                Utilities.handleException(exception);
                            }

                            try {
                                marketFeedBeanObj.setBuy(Double.parseDouble(values[3]));
                            } catch (Exception exception) {
                                Utilities.handleException(exception);
                            }

                            try {
                                marketFeedBeanObj.setSell(Double.parseDouble(values[4]));
                            } catch (Exception exception) {
                                Utilities.handleException(exception);
                            }

                            try {
                                // A blank sell volume is skipped instead of being parsed, so a row
                                // with nothing in [5] does not log an exception.
                                if (values[5].trim().length() > 0) {
                                    marketFeedBeanObj.setSellVolume(Long.parseLong(values[5]));
                                }
                            } catch (Exception exception) {
                                Utilities.handleException(exception);
                            }

                            marketFeedBeanObj.setState(values[6]);

                            marketFeedBeanObj.setDirection(values[7]);

                            try {
                                marketFeedBeanObj.setChange(Double.parseDouble(values[8]));
                            } catch (Exception exception) {
                                Utilities.handleException(exception);
                            }
                            marketFeedBeanObj.setLastTradeTime(values[9]);

                            try {
                                marketFeedBeanObj.setLastTradePrice(Double.parseDouble(values[10]));
                            } catch (Exception exception) {
                                Utilities.handleException(exception);
                            }

                            marketFeedBeanObj.setFlag(values[11]);


                            try {
                                marketFeedBeanObj.setAverage(Double.parseDouble(values[12]));
                            } catch (Exception exception) {
                                Utilities.handleException(exception);
                            }

                            try {
                                marketFeedBeanObj.setHigh(Double.parseDouble(values[13]));
                            } catch (Exception exception) {
                                Utilities.handleException(exception);
                            }

                            try {
                                marketFeedBeanObj.setLow(Double.parseDouble(values[14]));
                            } catch (Exception exception) {
                                Utilities.handleException(exception);
                            }

                            try {
                                marketFeedBeanObj.setTotalTrade(Long.parseLong(values[15]));
                            } catch (Exception exception) {
                                Utilities.handleException(exception);
                            }

                            try {
                                marketFeedBeanObj.setTotalTradeVolume(Long.parseLong(values[16]));
                            } catch (Exception exception) {
                                Utilities.handleException(exception);
                            }

                            try {
                                marketFeedBeanObj.setLastTradeVolume(Long.parseLong(values[17]));
                            } catch (Exception exception) {
                                Utilities.handleException(exception);
                            }

                            try {
                                marketFeedBeanObj.setClosePrice(Double.parseDouble(values[18]));
                            } catch (Exception exception) {
                                Utilities.handleException(exception);
                            }

                            try {
                                marketFeedBeanObj.setOpenPrice(Double.parseDouble(values[19]));
                            } catch (Exception exception) {
                                Utilities.handleException(exception);
                            }

                            // The key is read back from the bean, because the market may have been
                            // replaced by FUT above. That replacement changes which earlier entry
                            // the new bean is compared with and which one it replaces.
                            key = marketFeedBeanObj.getKey();
                            if (Logs.marketFeedBeanMap.get(key) != null) {

                                previousMarketFeedBeanObj = Logs.marketFeedBeanMap.get(key);

                                // Each of buy, sell, buy volume and sell volume is compared with
                                // the previous bean under the same key. For example, a buy going
                                // from 10.50 to 10.75 gives HIGH, and an equal value gives
                                // UNCHANGED. A key seen for the first time gets UNCHANGED for all
                                // four.
                                if (previousMarketFeedBeanObj.getBuy() < marketFeedBeanObj.getBuy()) {
                                    marketFeedBeanObj.isBuyGain = ChangeStatus.HIGH;
                                } else if (previousMarketFeedBeanObj.getBuy() > marketFeedBeanObj.getBuy()) {
                                    marketFeedBeanObj.isBuyGain = ChangeStatus.LOW;
                                } else if (previousMarketFeedBeanObj.getBuy() == marketFeedBeanObj.getBuy()) {
                                    marketFeedBeanObj.isBuyGain = ChangeStatus.UNCHANGED;
                                }

                                if (previousMarketFeedBeanObj.getSell() < marketFeedBeanObj.getSell()) {
                                    marketFeedBeanObj.isSellGain = ChangeStatus.HIGH;
                                } else if (previousMarketFeedBeanObj.getSell() > marketFeedBeanObj.getSell()) {
                                    marketFeedBeanObj.isSellGain = ChangeStatus.LOW;
                                } else if (previousMarketFeedBeanObj.getSell() == marketFeedBeanObj.getSell()) {
                                    marketFeedBeanObj.isSellGain = ChangeStatus.UNCHANGED;
                                }

                                if (previousMarketFeedBeanObj.getBuyVolume() < marketFeedBeanObj.getBuyVolume()) {
                                    marketFeedBeanObj.isBuyVolumeGain = ChangeStatus.HIGH;
                                } else if (previousMarketFeedBeanObj.getBuyVolume() > marketFeedBeanObj.getBuyVolume()) {
                                    marketFeedBeanObj.isBuyVolumeGain = ChangeStatus.LOW;
                                } else if (previousMarketFeedBeanObj.getBuyVolume() == marketFeedBeanObj.getBuyVolume()) {
                                    marketFeedBeanObj.isBuyVolumeGain = ChangeStatus.UNCHANGED;
                                }

                                if (previousMarketFeedBeanObj.getSellVolume() < marketFeedBeanObj.getSellVolume()) {
                                    marketFeedBeanObj.isSellVolumeGain = ChangeStatus.HIGH;
                                } else if (previousMarketFeedBeanObj.getSellVolume() > marketFeedBeanObj.getSellVolume()) {
                                    marketFeedBeanObj.isSellVolumeGain = ChangeStatus.LOW;
                                } else if (previousMarketFeedBeanObj.getSellVolume() == marketFeedBeanObj.getSellVolume()) {
                                    marketFeedBeanObj.isSellVolumeGain = ChangeStatus.UNCHANGED;
                                }

                            } else {
                                marketFeedBeanObj.isBuyGain = ChangeStatus.UNCHANGED;
                                marketFeedBeanObj.isSellGain = ChangeStatus.UNCHANGED;
                                marketFeedBeanObj.isBuyVolumeGain = ChangeStatus.UNCHANGED;
                                marketFeedBeanObj.isSellVolumeGain = ChangeStatus.UNCHANGED;
                            }

                            Logs.marketFeedBeanMap.put(key, marketFeedBeanObj);
                        }
                        // The adapter is refilled once, after every row is stored, and on the UI
                        // thread because this method runs on a worker thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                marketWatchCustomBaseAdaptor.refill(Logs.userSubscribeList);
                            }
                        });
                    }
                }
                // Also reached when the reply lacks "MKT-FEED" and nothing was parsed. The poll
                // keeps running at the maximum delay in that case too.
                marketFeedHandler.removeCallbacks(marketFeedRunnable);
                marketFeedHandler.postDelayed(marketFeedRunnable, AppConfig.marketFeedMaximumTimer);
            }
        } catch (Exception exception) {
            Utilities.handleException(exception);
            marketFeedHandler.removeCallbacks(marketFeedRunnable);
            marketFeedHandler.postDelayed(marketFeedRunnable, AppConfig.marketFeedMaximumTimer);
        }

        runOnUiThread(new Runnable() {
            public void run() {
                // Saves the first visible row and its pixel offset, then restores them, so the
                // refreshed list does not jump to the top.
                int index = listView.getFirstVisiblePosition();
                View v = listView.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop();
                // here we get the current scroll position
                listView.setSelectionFromTop(index, top);
                // The same keyword order as in onResume. "Pre-Open" must be tested before "Open",
                // because the shorter word matches inside it.
                if (Logs.marketStatus.contains("Closed")) {
                    marketStatusText.setText("Closed");
                    marketStatusText.setTextColor(HomeActivity.this
                            .getResources().getColor(R.color.pink));
                } else if (Logs.marketStatus.contains("Pre-Open")) {
                    marketStatusText.setText("Pre-Open");
                    marketStatusText.setTextColor(HomeActivity.this
                            .getResources().getColor(R.color.green));
                } else if (Logs.marketStatus.contains("Open")) {
                    marketStatusText.setText("Open");
                    marketStatusText.setTextColor(HomeActivity.this
                            .getResources().getColor(R.color.green));
                } else if (Logs.marketStatus.contains("OHO")) {
                    marketStatusText.setText("OHO");
                    marketStatusText.setTextColor(HomeActivity.this
                            .getResources().getColor(R.color.green));
                } else if (Logs.marketStatus.contains("OHP")) {
                    marketStatusText.setText("OHP");
                    marketStatusText.setTextColor(HomeActivity.this
                            .getResources().getColor(R.color.green));
                } else if (Logs.marketStatus.contains("RDY")) {
                    marketStatusText.setText("Closed");
                    marketStatusText.setTextColor(HomeActivity.this
                            .getResources().getColor(R.color.pink));
                } else {
                    marketStatusText.setText(Logs.marketStatus);
                    marketStatusText.setTextColor(HomeActivity.this
                            .getResources().getColor(R.color.white));
                }
            }
        });
    }

    /**
     * Only the message timer is closed here. The Handler posts are removed in onPause and onStop.
     */
    private void closeAllTimer() {
        Utilities.println("Home Activity -> closeAllTimer()");
        closeMessageDisplayTimer();
    }

    /**
     * Closes the message timer, shows the expiry toast, and sends the server logout request
     * without waiting for its reply. It then opens the login screen and finishes this activity.
     * FLAG_ACTIVITY_NEW_TASK is required because context is a base context, not an Activity.
     */
    @Override
    public void logout() {
        closeAllTimer();
        Utilities.println("Home Activity Logout");
        toastText.setText("Your Session has been expired.");
        toast.show();
        logoutFromServer();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        homeActivity.finish();
    }

    /**
     * Whatever the server returns, LogoutCallResultProcess then saves the current list to the
     * database. A failure while building the URL is passed to Utilities.handleException, and no
     * request is sent.
     */
    private void logoutFromServer() {
        Utilities.println("Logout -> logoutFromServer");
        HttpCall httpCall = new HttpCall(this,
                new LogoutCallResultProcess());
        String url = "";
        try {
            Date date = Calendar.getInstance().getTime();
            String abc = URLEncoder.encode(date.toString(), "UTF-8");
            url = AppConfig.serverURL + "LogOut?date=" + abc + "&userid="
                    + Logs.Username + "&SESSION_ID=" + Logs.FeedSessionID;
            httpCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } catch (Exception e) {
            Utilities.handleException(e);
        }

    }


    /**
     * Removes one list entry. onPreExecute shows a non-cancelable dialog on the UI thread.
     * doInBackground removes the entry, saves the list and resubscribes. onPostExecute dismisses
     * the dialog and refills the list.
     */
    private class RemoveScrip extends AsyncTask<Void, Void, Void> {

        private View view;

        private RemoveScrip(View view) {
            super();
            this.view = view;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(HomeActivity.this,
                    ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setName("Remove Scrip on Cross click");
            try {
                // ListView returns INVALID_POSITION (-1) for a view that is no longer in the list,
                // and remove(-1) then throws into the catch. In that case nothing is removed or
                // saved.
                int index = listView.getPositionForView(view);
                Logs.userSubscribeList.remove(index);
                // An empty list is saved as "" rather than as the list's string form, so
                // LoadUserScrip finds no ';' next time and fetches defaults.
                if (Logs.userSubscribeList.size() > 0) {
                    databaseHandler.scripHandler(Logs.Username,
                            Logs.userSubscribeList.toString());
                } else {
                    databaseHandler.scripHandler(Logs.Username, "");
                }

                Utilities.println("subscribeCall -> RemoveScrip");
                subscribeCall();
            } catch (Exception e) {
                Utilities.handleException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            // progressDialog is a shared field that is nulled after dismissal, so a late second
            // onPostExecute does not dismiss the dialog twice.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // onPostExecute already runs on the UI thread, and runOnUiThread runs the block
            // immediately in that case.
            runOnUiThread(new Runnable() {
                public void run() {
                    marketWatchCustomBaseAdaptor.refill(Logs.userSubscribeList);
                    int index = listView.getFirstVisiblePosition();
                    View v = listView.getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();
                    // here we get the current scroll position
                    listView.setSelectionFromTop(index, top);
                }
            });
        }

    }

    /**
     * Loads the saved list once per process. It attaches the adapter while keeping the scroll
     * position, and fills the default account number and name if either is missing. It then reads
     * the user's saved scrips. onPostExecute sets isLoadFormDB even if doInBackground hit an
     * exception.
     */
    private class LoadUserScrip extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                Thread.currentThread().setName("Loading User Scrip From Database");
                runOnUiThread(new Runnable() {
                    public void run() {
                        int index = listView.getFirstVisiblePosition();
                        View v = listView.getChildAt(0);
                        int top = (v == null) ? 0 : v.getTop();
                        // here we get the current scroll position
                        setAdaptor();
                        listView.setSelectionFromTop(index, top);
                    }
                });

                // The account lookup runs only when one of the two default values is still null,
                // so a value set elsewhere is not overwritten.
                if (Logs.DefaultAccountNumber == null
                        || Logs.DefaultAccountName == null) {
                    AccountBean accountBean = databaseHandler
                            .getAccount(Logs.Username);
                    Logs.DefaultAccountNumber = accountBean.getAccountNo();
                    Logs.DefaultAccountName = accountBean.getAccountName();
                }

                String scrip = databaseHandler.getAllScrip(Logs.Username);

                // Any stored text without ';' takes this branch, including a single entry with no
                // separator.
                if (!scrip.contains(";")) {

                    // a user with no saved scrips gets the first volume leaders as default
                    HttpCall hc = new HttpCall(getApplicationContext(),
                            new DefaultScripCallResultProcess());

                    String abc = URLEncoder.encode(Calendar.getInstance().getTime().toString(), "UTF-8");
                    String SESSION_ID = URLEncoder.encode(Logs.FeedSessionID,
                            "UTF-8");
                    String FromActivity = URLEncoder.encode(
                            "HomeActivityTopMoversServlet", "UTF-8");
                    // Asks for ten volume leaders. DefaultScripCallResultProcess keeps at most the
                    // first three of them.
                    String Action = "&identifier=TopMoversForm&count=10&type=VolumeLeaders&date="
                            + abc;
                    String serverURL = AppConfig.serverURL;
                    hc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serverURL + "TopMoversServlet?FromActivity="
                            + FromActivity + "&SESSION_ID=" + SESSION_ID + Action);

                } else {
                    // split drops trailing empty strings, so "ABC:REG;XYZ:FUT;" yields exactly two
                    // entries. Entries already present in memory, such as ones added before the
                    // load, are not added twice.
                    String savedScrips[] = scrip.split(";");
                    for (int i = 0; i < savedScrips.length; i++) {
                        if (!Logs.userSubscribeList.contains(savedScrips[i])) {
                            Logs.userSubscribeList.add(savedScrips[i]);
                        }
                    }
                    Utilities.println("This is the database retrieval of the scrip: " + Logs.userSubscribeList.toString());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            marketWatchCustomBaseAdaptor
                                    .refill(Logs.userSubscribeList);
                        }
                    });
                    // The subscribe request is sent only when at least one entry was restored.
                    if (Logs.userSubscribeList.size() > 0) {
                        Utilities.println("subscribeCall -> LoadUserScrip");
                        subscribeCall();
                    }
                }
            } catch (Exception e) {
                Utilities.handleException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            isLoadFormDB = true;
        }
    }

    /**
     * Handles each index poll reply. Any of the five error strings, matched ignoring case, reposts
     * the poll at the maximum delay. "logout" runs logout and posts nothing. Any other text goes
     * to indicesProcess, which queues the next poll itself after a successful parse.
     */
    private class IndicesCallResultProcess implements CallReturn {
        @Override
        public String onCallCompleted(String result) {
            Utilities.println("Indices:: " + result);

            try {
                if (result.equalsIgnoreCase("NoInterNet")) {
                    Utilities.println("IndicesCallResultProcess in Home Activity Some Error");
                    indicesHandler.removeCallbacks(indicesRunnable);
                    indicesHandler.postDelayed(indicesRunnable,
                            AppConfig.indicesMaximumTimer);
                } else if (result.equalsIgnoreCase("ClientProtocolException")) {
                    Utilities.println("IndicesCallResultProcess in Home Activity Some Error");
                    indicesHandler.removeCallbacks(indicesRunnable);
                    indicesHandler.postDelayed(indicesRunnable,
                            AppConfig.indicesMaximumTimer);
                } else if (result.equalsIgnoreCase("IOException")) {
                    Utilities.println("IndicesCallResultProcess in Home Activity Some Error");
                    indicesHandler.removeCallbacks(indicesRunnable);
                    indicesHandler.postDelayed(indicesRunnable,
                            AppConfig.indicesMaximumTimer);
                } else if (result.equalsIgnoreCase("Exception")) {
                    Utilities.println("IndicesCallResultProcess in Home Activity Some Error");
                    indicesHandler.removeCallbacks(indicesRunnable);
                    indicesHandler.postDelayed(indicesRunnable,
                            AppConfig.indicesMaximumTimer);
                } else if (result.equalsIgnoreCase("ENDUP")) {
                    Utilities.println("IndicesCallResultProcess in Home Activity Some Error");
                    indicesHandler.removeCallbacks(indicesRunnable);
                    indicesHandler.postDelayed(indicesRunnable,
                            AppConfig.indicesMaximumTimer);
                } else if (result.equalsIgnoreCase("logout")) {
                    Utilities.println("IndicesCallResultProcess in Home Activity logout");
                    logout();
                } else {
                    indicesProcess(result);
                }
            } catch (Exception e) {
                Utilities.handleException(e);
            }
            return null;
        }
    }

    /**
     * Handles each feed poll reply in the same way as the indices handler, except that a normal
     * reply is parsed on a new Thread. Slow parsing therefore stays off the thread this callback
     * runs on. result is final so that the anonymous Runnable can capture it.
     */
    private class MarketFeedCallResultProcess implements CallReturn {
        @Override
        public String onCallCompleted(final String result) {
            Utilities.println("Feed:: " + result);

            try {
                if (result.equalsIgnoreCase("NoInterNet")) {
                    Utilities.println("MarketFeedCallResultProcess in Home Activity Some Error");
                    marketFeedHandler.removeCallbacks(marketFeedRunnable);
                    marketFeedHandler.postDelayed(marketFeedRunnable,
                            AppConfig.marketFeedMaximumTimer);
                } else if (result.equalsIgnoreCase("ClientProtocolException")) {
                    Utilities.println("MarketFeedCallResultProcess in Home Activity Some Error");
                    marketFeedHandler.removeCallbacks(marketFeedRunnable);
                    marketFeedHandler.postDelayed(marketFeedRunnable,
                            AppConfig.marketFeedMaximumTimer);
                } else if (result.equalsIgnoreCase("IOException")) {
                    Utilities.println("MarketFeedCallResultProcess in Home Activity Some Error");
                    marketFeedHandler.removeCallbacks(marketFeedRunnable);
                    marketFeedHandler.postDelayed(marketFeedRunnable,
                            AppConfig.marketFeedMaximumTimer);
                } else if (result.equalsIgnoreCase("Exception")) {
                    Utilities.println("MarketFeedCallResultProcess in Home Activity Some Error");
                    marketFeedHandler.removeCallbacks(marketFeedRunnable);
                    marketFeedHandler.postDelayed(marketFeedRunnable,
                            AppConfig.marketFeedMaximumTimer);
                } else if (result.equalsIgnoreCase("ENDUP")) {
                    Utilities.println("MarketFeedCallResultProcess in Home Activity Some Error");
                    marketFeedHandler.removeCallbacks(marketFeedRunnable);
                    marketFeedHandler.postDelayed(marketFeedRunnable,
                            AppConfig.marketFeedMaximumTimer);
                } else if (result.equalsIgnoreCase("logout")) {
                    Utilities.println("MarketFeedCallResultProcess in Home Activity logout");
                    logout();
                } else {
                    // Each normal reply gets its own thread. The synchronized marketFeedProcess
                    // keeps overlapping replies from interleaving.
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            marketFeedProcess(result);
                        }
                    });
                    t.start();

                }
            } catch (Exception e) {
                Utilities.handleException(e);
            }
            return null;
        }
    }

    /**
     * Runs on the main thread through indicesHandler and only starts the request. The reply
     * handler reposts this same instance, so the cycle is post, request, reply, post. Only
     * onPause, onStop, a "logout" reply, an ENDUP or a failed parse stop it.
     */
    private class IndicesRunnable implements Runnable {
        public void run() {
            Thread.currentThread().setName("Indices Runnable");
            Utilities.println("Home Activity IndicesRunnable");
            HttpCall hc = new HttpCall(getApplicationContext(),
                    new IndicesCallResultProcess());
            try {
                String SESSION_ID = URLEncoder.encode(Logs.FeedSessionID,
                        "UTF-8");
                String abc = URLEncoder.encode(Calendar.getInstance().getTime().toString(), "UTF-8");
                String FromActivity = URLEncoder.encode("HomeActivityExStatsFeed", "UTF-8");
                String uri = AppConfig.serverURL + "ExStatsFeed?FromActivity=" + FromActivity + "&SESSION_ID=" + SESSION_ID + "&abc=" + abc;
                hc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
            } catch (Exception e) {
                Utilities.handleException(e);
            }
        }
    }

    /**
     * Requests the current quotes with Type=Recieve and an empty Action. The list of scrips is not
     * sent here; it only goes out through subscribeCall. The reply loops back through
     * MarketFeedCallResultProcess, which reposts this instance.
     */
    private class MarketFeedRunnable implements Runnable {
        public void run() {
            Thread.currentThread().setName("Market Watch Task");
            Utilities.println("Home Activity Market Watch Task");
            HttpCall hc = new HttpCall(getApplicationContext(),
                    new MarketFeedCallResultProcess());
            try {
                String abc = URLEncoder.encode(Calendar.getInstance().getTime().toString(), "UTF-8");
                String SESSION_ID = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
                String FromActivity = URLEncoder.encode("HomeActivityMarketFeed", "UTF-8");
                Utilities.println("Home Activity MarketWatchTimer()");
                String uri = AppConfig.serverURL + "feed?FromActivity="
                        + FromActivity + "&SESSION_ID=" + SESSION_ID + "&userid="
                        + Logs.Username + "&usercode=" + Logs.UserCode
                        + "&Type=Recieve&Action=&abc=" + abc;
                hc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
                Utilities.println("Market Feed Runnable : Home Activity: ");
            } catch (Exception e) {
                Utilities.handleException(e);
            }
        }
    }

    /**
     * Runs on the Timer's thread, once per period. Each tick removes and shows at most one
     * message, always taking the last one in Logs.messageList, so the newest-added message appears
     * first. The UI update is posted with runOnUiThread, and msgObj is final so that the posted
     * Runnable can use it.
     */
    private class MessageDisplayTimer extends TimerTask {
        public void run() {
            try {
                Thread.currentThread().setName("Message Display Timer Task");
                if (Logs.messageList.size() > 0) {
                    final MessageBean msgObj = Logs.messageList
                            .remove(Logs.messageList.size() - 1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toastText.setText(msgObj.getMessage());
                            toast.show();
                        }
                    });

                }
            } catch (Exception e) {
                Utilities.handleException(e);
            }
        }

    }

    /**
     * Adds one entry. doInBackground checks the 50 limit and duplicates against "scrip:market",
     * appends the entry, and stores a placeholder MarketFeedBean so the row has a name before any
     * feed arrives. It then saves the list. The Boolean result tells onPostExecute whether to
     * refill the list and resubscribe.
     */
    private class AddUserScrip extends AsyncTask<Void, Void, Boolean> {

        String scrip = "";
        String market = "";

        private AddUserScrip(String scrip, String market) {
            super();
            this.scrip = scrip;
            this.market = market;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Thread.currentThread().setName("Add User Scrip = " + scrip + " , Market = " + market);
            Utilities.println("Add User Scrip = " + scrip + " , Market = " + market);
            boolean isInserted = false;
            if (Logs.userSubscribeList.size() < 50) {

                // Duplicates are detected by the exact "scrip:market" string, so the same symbol
                // under two different markets counts as two entries.
                if (!Logs.userSubscribeList.contains(scrip + ":" + market)) {
                    Logs.userSubscribeList.add(scrip + ":" + market);

                    // The placeholder gets its name by the same three-way lookup as
                    // marketFeedProcess, so a new row shows the same name before and after its
                    // first quote.
                    MarketFeedBean marketFeedBeanObj = new MarketFeedBean();
                    marketFeedBeanObj.setScrip(scrip);
                    String key = scrip + ":" + market;
                    if (Logs.allScripBean.get(key) != null) {
                        marketFeedBeanObj.setMarket(market);
                        marketFeedBeanObj.setScripName(Logs.allScripBean.get(key).getScripName());
                    } else if (Logs.allContract.contains(scrip)) {
                        marketFeedBeanObj.setScripName("");
                        marketFeedBeanObj.setMarket("FUT");

                    } else {
                        marketFeedBeanObj.setMarket(market);
                        marketFeedBeanObj.setScripName("Invalid Scrip");
                    }
                    if (Logs.userSubscribeList.size() > 0) {
                        databaseHandler.scripHandler(Logs.Username,
                                Logs.userSubscribeList.toString());
                    } else {
                        databaseHandler.scripHandler(Logs.Username, "");
                    }

                    // A bean stored under an existing key replaces the earlier one, which resets
                    // any up or down marks for that row until the next feed.
                    Logs.marketFeedBeanMap.put(marketFeedBeanObj.getKey(), marketFeedBeanObj);
                    isInserted = true;
                } else {
                    // For an existing entry, scroll the list to its row instead of adding it
                    // again; the toast is changed on the UI thread, after the click's own toast.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // indexOf gives the existing row position. setSelection scrolls the
                            // list so that row is at the top.
                            listView.setSelection(Logs.userSubscribeList.indexOf(scrip + ":" + market));
                            toastText.setText(scrip + " already exists in Profile!");
                            toast.show();
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        toastText
                                .setText("You can't add more than 50 scrips!");
                        toast.show();
                    }
                });
            }
            return isInserted;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // doInBackground returns an autoboxed boolean, and boxing true yields the cached
            // Boolean.TRUE, so this identity test is equivalent to checking true.
            if (result == Boolean.TRUE) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        marketWatchCustomBaseAdaptor
                                .refill(Logs.userSubscribeList);
                        marketWatchCustomBaseAdaptor.notifyDataSetChanged();
                        int index = listView.getFirstVisiblePosition();
                        View v = listView.getChildAt(0);
                        int top = (v == null) ? 0 : v.getTop();
                        // Restores the first visible row and its offset after the refill, so
                        // adding a row does not move the view.
                        listView.setSelectionFromTop(index, top);
                    }
                });
                Utilities.println("Home Activity  AddUserScrip()  Subscribe call");
                // Every successful add resubscribes with the whole list, not only the new entry.
                subscribeCall();
                Utilities.println("subscribeCall -> LoadUserScrip");
            }

        }


    }

    /**
     * Subscribe errors are only logged; nothing is retried or rescheduled. "logout" runs logout,
     * and any other reply updates the market status through subscribeProcess.
     */
    private class SubscribeCallResultProcess implements CallReturn {
        @Override
        public String onCallCompleted(String result) {
            Utilities.println("SubscribeCallResultProcess:: " + result);
            if (result.equalsIgnoreCase("NoInterNet")) {
                Utilities.println("SubscribeCallResultProcess NoInterNet");
            } else if (result.equalsIgnoreCase("ClientProtocolException")) {
                Utilities.println("SubscribeCallResultProcess ClientProtocolException");
            } else if (result.equalsIgnoreCase("IOException")) {
                Utilities.println("SubscribeCallResultProcess IOException");
            } else if (result.equalsIgnoreCase("Exception")) {
                Utilities.println("SubscribeCallResultProcess Exception");
            } else if (result.equalsIgnoreCase("ENDUP")) {
                Utilities.println("SubscribeCallResultProcess ENDUP");
            } else if (result.equalsIgnoreCase("logout")) {
                logout();
            } else {
                subscribeProcess(result);
            }
            return null;
        }
    }

    /**
     * Ignores the reply text and always saves the current list, storing "" when the list is empty.
     * The user's scrips survive the logout even if the request itself failed.
     */
    private class LogoutCallResultProcess implements CallReturn {
        @Override
        public String onCallCompleted(String result) {
            try {
                if (Logs.userSubscribeList.size() > 0) {
                    databaseHandler.scripHandler(Logs.Username,
                            Logs.userSubscribeList.toString());
                } else {
                    databaseHandler.scripHandler(Logs.Username, "");
                }
            } catch (Exception e) {
                Utilities.handleException(e);
            }
            return null;
        }
    }

    /**
     * Runs only when the reply contains '|' after its first character. Each of the first three
     * entries that has a ';' after its first character contributes its leading field as a symbol.
     * The market for that symbol comes from Utilities.GetMarketFromSymbol. For example, "ABC;..."
     * becomes "ABC:" followed by the market returned for "ABC".
     */
    private class DefaultScripCallResultProcess implements CallReturn {
        @Override
        public String onCallCompleted(String result) {

            // takes the symbols of the first three entries
            if (result.indexOf("|") > 0) {
                String entries[] = result.split("\\|", -1);
                String symbol = "";
                for (int i = 0; i < entries.length; i++) {
                    if (i > 2) {
                        break;
                    }
                    if (entries[i].indexOf(";") > 0) {
                        symbol = entries[i].split("\\;", -1)[0];
                        String scripKey = symbol + ":" + Utilities.GetMarketFromSymbol(symbol);
                        // Symbols already subscribed are not added twice.
                        if (!Logs.userSubscribeList.contains(scripKey)) {
                            Logs.userSubscribeList.add(scripKey);
                        }
                    }
                }
                // One subscribe call after the loop carries the whole list.
                marketWatchCustomBaseAdaptor.refill(Logs.userSubscribeList);
                // When no entry qualified and the list is still empty, no subscribe request is
                // sent.
                if (Logs.userSubscribeList.size() > 0) {
                    Utilities.println("subscribeCall -> DefaultScripCallResultProcess");
                    subscribeCall();
                }
            }
            return null;
        }
    }

}
