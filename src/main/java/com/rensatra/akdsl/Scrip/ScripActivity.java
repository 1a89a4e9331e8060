/*
 * Shows the shared scrip list from Logs.scripListAll in a fast-scroll list, filters it live from
 * the host activity's search bar, and lets a tap queue the row's scrip in Logs.tempUserList. Each
 * onStart gets the list, resets the search bar, starts LoadData, and attaches the click listener
 * and a fresh text watcher. LoadData shows a spinner, builds the adapter off the UI thread, and
 * posts setAdapter back to the UI thread. The dialog is closed in onPostExecute. Shared state
 * lives in static Logs fields: scripListAll is read, and userSubscribeList and tempUserList are
 * read for the limit and duplicate checks.
 */
package com.rensatra.akdsl.Scrip;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.rensatra.akdsl.Adapter.ScripCustomBaseAdapter;
import com.rensatra.akdsl.Beans.ScripBean;
import com.rensatra.akdsl.Component.NxGEditText;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.Utilities;

public class ScripActivity extends ListFragment {
    private ProgressDialog pDialog;
    private ScripCustomBaseAdapter adapter;
    private ListView listView;
    private NxGEditText searchBar;
    /**
     * Saved state captured in onCreateView; it may be null on first creation. It is used only as
     * the argument to getLayoutInflater when the toasts are built.
     */
    private Bundle bundle;
    /**
     * The listener most recently added to the host's search bar, kept so that the next onStart can
     * remove exactly that instance.
     */
    private TextWatcher watcher;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        bundle=savedInstanceState;
        return inflater.inflate(R.layout.activity_scrip, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Points the static Logs.globalContext at this fragment's context on every resume,
        // replacing whatever another screen stored there.
        Logs.globalContext = this.getContext();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is this fragment's own: another tab's list may still be in the host's layout.
        // This runs on every start, so the list is rebuilt each time the fragment becomes visible
        // again.
        listView = getListView();

        listView.setFastScrollEnabled(true);
        listView.setFastScrollAlwaysVisible(true);

        // Looked up in the host activity rather than in this fragment's layout, and reset with
        // setDefault on every start.
        searchBar = (NxGEditText) getActivity().findViewById(R.id.search);
        searchBar.setDefault();

        // Runs on every start, so the adapter field is rebuilt from whatever Logs.scripListAll
        // holds at that moment.
        new LoadData().execute();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addingItemToProfile(view);
            }
        });

        // The search bar is the host's and outlives this fragment's view, so the watcher added on
        // the previous start is removed first.
        searchBar.removeTextChangedListener(watcher);
        searchBar.addTextChangedListener(watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // the adapter is only created when scrips have been loaded
                if (adapter != null) {
                    // Android's Filter runs the filtering on a worker thread and publishes the
                    // results later, so the list updates after this call returns.
                    adapter.getFilter().filter(editable);
                }
            }
        });
    }

    /**
     * Queues the tapped row's scrip in Logs.tempUserList and reports the outcome in a custom
     * toast. The limit of 50 counts Logs.userSubscribeList and the beans already queued in
     * tempUserList.
     */
    public void addingItemToProfile(View view){
        // With 49 subscribed or queued, one more can be queued. At 50, every tap shows the limit
        // message.
        if(Logs.userSubscribeList.size() + Logs.tempUserList.size()<50) {
            // Symbol and market come from the tapped row's displayed text, trimmed, not from the
            // adapter's beans.
            TextView scripview = (TextView) view.findViewById(R.id.symbol);
            TextView marketview = (TextView) view.findViewById(R.id.market);
            String scripString = scripview.getText().toString().trim();
            String market = marketview.getText().toString().trim();
            ScripBean bean = new ScripBean(scripString, market);
            Utilities.println("Market = " + market);
            // Subscriptions are checked as a symbol:market string, so symbol ABC in market REG is
            // looked up as ABC:REG. Queued entries are checked as a new bean, so that match
            // depends on ScripBean's equals.
            if (!Logs.userSubscribeList.contains(scripString + ":" + market) && !Logs.tempUserList.contains(bean)) {
                Logs.tempUserList.add(bean);

                // All three branches inflate the same toast_warning layout; only the message text
                // differs.
                LayoutInflater inflater = getLayoutInflater(bundle);
                View toastView = inflater.inflate(R.layout.toast_warning, (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
                TextView tv = (TextView) toastView.findViewById(R.id.toastText);
                tv.setText(scripString + " added to your Profile!");

                Toast toast = new Toast(getActivity());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toastView);
                toast.show();
            } else {
                LayoutInflater inflater = getLayoutInflater(bundle);
                View toastView = inflater.inflate(R.layout.toast_warning, (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
                TextView tv = (TextView) toastView.findViewById(R.id.toastText);
                tv.setText(scripString + " already exists in Profile!");

                Toast toast = new Toast(getActivity());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toastView);
                toast.show();
            }
        }else {
            LayoutInflater inflater = getLayoutInflater(bundle);
            View toastView = inflater.inflate(R.layout.toast_warning, (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
            TextView tv = (TextView) toastView.findViewById(R.id.toastText);
            tv.setText("You can't add more than 50 scrips!");

            Toast toast = new Toast(getActivity());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastView);
            toast.show();
        }
    }

    private class LoadData extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Closes any dialog left from an earlier start before creating a new one, so repeated
            // starts don't stack spinners.
            if (pDialog != null) {
                pDialog.dismiss();
            }
            pDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
            pDialog.setCancelable(false);
            pDialog.setMessage("Please wait!");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... param) {
            Thread.currentThread().setName("Loading all scrip");
            // Null once the fragment has left its activity; there is then no list to fill.
            final Activity activity = getActivity();
            if (activity == null) {
                return null;
            }
            // With an empty shared list the adapter keeps its previous value. On a first load that
            // value is null, the list gets no rows, and the search watcher ignores input.
            if (!Logs.scripListAll.isEmpty()) {
                adapter = new ScripCustomBaseAdapter(activity, Logs.scripListAll, "Scrip");
            }
            // doInBackground runs off the UI thread, so attaching the adapter to the ListView must
            // be posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.setAdapter(adapter);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
             // Runs on the UI thread after doInBackground returns, including the early return when
             // the fragment has no activity.
             if (pDialog.isShowing()){
                 pDialog.dismiss();
             }
        }
    }
}
