/*
 * Shows the end-of-session summary and returns to the login screen. onStart fills in the login
 * time from Logs.LoginTime, the current clock time as the logout time, and the elapsed time since
 * Logs.LoginDateTime. diffInMilliSec stays at zero until the first computation, so later onStart
 * calls keep the first logout time and duration. OK starts LoginActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and the extra Login=1, then finishes the current activity.
 */
package com.rensatra.akdsl.Logout;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rensatra.akdsl.Login.LoginActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.Logs;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class LogoutFragmentTwo extends Fragment {
    private TextView logoutTextView, duration, loginTime, logoutTime;
    private ImageView logo;
    private Button btnOk;
    private View rootView;
    /**
     * Stays 0 until the first onStart computes the duration; a non-zero value skips the
     * recomputation.
     */
    private long diffInMilliSec = 0L;

    public LogoutFragmentTwo() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        rootView = inflater.inflate(R.layout.logout_fragment_two, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the shared Logs state to show that the second logout screen has been reached; this
        // is set on every onStart.
        Logs.isLogoutSecondWindow = true;
        logoutTextView = (TextView) rootView.findViewById(R.id.textLogout);
        loginTime = (TextView) rootView.findViewById(R.id.label1Value);
        logoutTime = (TextView) rootView.findViewById(R.id.label2Value);
        duration = (TextView) rootView.findViewById(R.id.label3Value);
        btnOk = (Button) rootView.findViewById(R.id.btnLogoutOk);
        logo = (ImageView) rootView.findViewById(R.id.houseImageTwo);

        logo.setImageResource(R.drawable.house_logo);
        logoutTextView.setText(Html.fromHtml("Thank you for using <i><font color=\"" + getResources().getColor(R.color.orange) + "\">Tick  </i></font> 1.0"));
        loginTime.setText(Logs.LoginTime);

        if (diffInMilliSec == 0L) {
            Calendar calendar = Calendar.getInstance();
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int minutes = calendar.get(Calendar.MINUTE);
            int seconds = calendar.get(Calendar.SECOND);
            String sec = String.valueOf(seconds);
            String min = String.valueOf(minutes);
            String hrs = String.valueOf(hours);

            // Pads single-digit fields to two digits, for example 9:5:3 becomes "09:05:03".
            if (sec.length() == 1)
                sec = "0" + sec;
            if (min.length() == 1)
                min = "0" + min;
            if (hrs.length() == 1)
                hrs = "0" + hrs;

            logoutTime.setText(hrs + ":" + min + ":" + sec);
            // Elapsed time since login, measured against the stored login Date.
            diffInMilliSec = System.currentTimeMillis() - (Logs.LoginDateTime.getTime());

            // For example, 3,725,000 ms is 3725 s, giving 5 s, 62 min, then 2 min and 1 h, so the
            // display is "01:02:05". Hours do not wrap at 24, so 100 hours shows as "100".
            long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(diffInMilliSec);
            long durationSec = diffInSeconds % 60;
            long diffInMinutes = diffInSeconds / 60;
            long durationMin = diffInMinutes % 60;
            long durationHrs = diffInMinutes / 60;
            String st = String.valueOf(durationSec);
            String mt = String.valueOf(durationMin);
            String ht = String.valueOf(durationHrs);

            if (st.length() == 1)
                st = "0" + st;
            if (mt.length() == 1)
                mt = "0" + mt;
            if (ht.length() == 1)
                ht = "0" + ht;

            duration.setText(ht + ":" + mt + ":" + st);

        }

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logout();

            }
        });

    }

    private void logout() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // With CLEAR_TOP, an existing LoginActivity in the task is brought forward and the
        // activities above it are closed; finish() then removes the current activity as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Login", 1);
        startActivity(intent);
        getActivity().finish();
    }

}
