/*
 * Asks the user to confirm closing the app, and on confirmation sends a logout request to the
 * server and then shows LogoutFragmentTwo. Yes hides the tab bar, enlarges the tab content to
 * MainTabActivity.size, clears Logs.isPingPongToCall, and starts the request through HttpCall.
 * LogoutResultProcess receives the reply and adds the next fragment into R.id.fragment_place. No
 * switches the tab host back to tab 0.
 */
package com.rensatra.akdsl.Logout;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rensatra.akdsl.Component.HttpCall;
import com.rensatra.akdsl.Component.MainTabActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.CallReturn;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.Utilities;

import java.net.URLEncoder;
import java.util.Calendar;

public class LogoutFragmentOne extends Fragment {

    private ImageView logo;
    private TextView logoutTextView;
    private Button btnYes, btnNo;
    private View rootView;

    public LogoutFragmentOne() {

    }

    /**
     * param1 and param2 are not stored; the fragment gets an empty arguments bundle.
     */
    public static LogoutFragmentOne newInstance(String param1, String param2) {
        LogoutFragmentOne fragment = new LogoutFragmentOne();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // On API levels above Gingerbread, replaces the current thread's StrictMode policy with
        // one that permits all operations.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        rootView = inflater.inflate(R.layout.logout_fragment_one, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views are looked up and listeners attached in onStart, so this repeats each time the
        // fragment becomes visible again.
        logo = (ImageView) rootView.findViewById(R.id.houseImage);
        logoutTextView = (TextView) rootView.findViewById(R.id.text);
        logoutTextView.setText(Html.fromHtml("Do you want to close <i><font color=\"" + getResources().getColor(R.color.orange) + "\">Tick  </i></font> 1.0?"));
        btnYes = (Button) rootView.findViewById(R.id.btnYes);
        btnNo = (Button) rootView.findViewById(R.id.btnNo);

        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling the button stops further taps from sending more logout requests while
                // the first one is pending.
                v.setEnabled(false);
                MainTabActivity.mTabHost.getTabWidget().setVisibility(View.INVISIBLE);
                // With the tab bar hidden, the content area is resized to the full
                // MainTabActivity.size so the logout screens fill the space.
                MainTabActivity.mTabHost.getTabContentView().setLayoutParams(new RelativeLayout.LayoutParams(MainTabActivity.size.x, MainTabActivity.size.y));
                Logs.isPingPongToCall = false;
                logout();

            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainTabActivity.mTabHost.setCurrentTab(0);
            }
        });

        logo.setImageResource(R.drawable.house_logo);
    }

    private void logout() {

        logoutFromServer();

    }

    private void logoutFromServer() {
        Utilities.println("Logout -> logoutFromServer");
        HttpCall hc = new HttpCall(getActivity(), new LogoutResultProcess());
        try {
            // The date parameter is the current time as Date.toString(), URL-encoded like the
            // other values.
            String currentDate = URLEncoder.encode(Calendar.getInstance().getTime().toString(), "UTF-8");
            String sessionID = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
            String fromActivity = URLEncoder.encode("LogoutActivity", "UTF-8");
            String userID = URLEncoder.encode(Logs.Username, "UTF-8");

            String url = AppConfig.serverURL + "LogOut?" + "FromActivity=" + fromActivity + "&" + "date=" + currentDate + "&" + "userid=" + userID + "&" + "SESSION_ID=" + sessionID;

            // THREAD_POOL_EXECUTOR lets the request run in parallel instead of waiting behind
            // other AsyncTasks on the default serial executor.
            hc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } catch (Exception e) {
            Utilities.handleException(e);
        }
    }

    private class LogoutResultProcess implements CallReturn {

        @Override
        public String onCallCompleted(String response) {
            try {
                LogoutFragmentTwo fragment2 = new LogoutFragmentTwo();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_up, 0, 0, R.anim.slide_out_down);
                // add places the summary fragment over the current one rather than replacing it,
                // and commitAllowingStateLoss lets the commit go ahead even if the activity state
                // has already been saved.
                transaction.add(R.id.fragment_place, fragment2);
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                Utilities.handleException(e);
            }
            return null;

        }

    }
}
