/*
 * Shows a dialog that asks for a secondary password, checks it with the server, and can also ask
 * the server to send the user a new one. onCreateDialog builds the view, and its show listener
 * replaces the default Validate and Exit handlers so that a failed check keeps the dialog open.
 * Validate trims the input, checks that it is not empty, then runs ProcessRequest. ProcessRequest
 * stores the reply in a field and reads it back on the UI thread to either close the dialog and
 * notify the listener or show an error. The fetch button runs FetchNowProcessRequest the same way,
 * using its own reply field, and both tasks share the one progress dialog field.
 */
package com.rensatra.akdsl.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensatra.akdsl.Component.HttpClientClass;
import com.rensatra.akdsl.Component.NxGEditText;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.NoticeDialogListener;
import com.rensatra.akdsl.Util.Utilities;

import java.net.URLEncoder;

public class SecPassOTDialog extends DialogFragment {
    /**
     * Receives the positive and negative results; it comes from the constructor or, failing that,
     * from the host activity in onAttach.
     */
    private NoticeDialogListener mListener;
    private AlertDialog dialog;
    private String password, response, response_new;
    /**
     * Shared by both request tasks; each task replaces it with a new progress dialog before its
     * request starts.
     */
    private ProgressDialog pDialog = null;
    public Button btn_fetch_now;
    public NxGEditText txtPassword;
    public TextView txtError;
    /**
     * Set when the dialog is shown, and used later to dismiss it from the Exit handler and after a
     * successful validation.
     */
    private DialogInterface dialogInterface;

    public SecPassOTDialog(NoticeDialogListener dialogListener) {
        mListener = dialogListener;
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment; with it, the
     * listener comes from the host activity.
     */
    public SecPassOTDialog() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Unless one was handed in, the host is the NoticeDialogListener that gets the events
            if (mListener == null) mListener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    // The system calls this only when creating the layout in a dialog.
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.secondary_password_ot, null);
        builder.setView(layout);
        // The view fields are set here, and onStart, validate and both tasks rely on them, so they
        // are only valid after onCreateDialog has run.
        txtPassword = (NxGEditText) layout.findViewById(R.id.txtPasswordInput);
        btn_fetch_now = (Button) layout.findViewById(R.id.btn_fetch_now);
        txtError = (TextView) layout.findViewById(R.id.txtError);
        btn_fetch_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any error state on the field before requesting a new password.
                txtPassword.setDefault();
                fetch_now();
            }
        });
        txtPassword.setFocusable(true);
        builder.setMessage(R.string.secondary_password_ot);
        // The button must be declared so that it exists, but its real handler is attached in
        // onShow; getButton returns null until the dialog is shown.
        builder.setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Handled in setOnShowListener event
            }
        });
        builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setCancelable(true);
        dialog = builder.create();
        // Listeners added directly to the button views replace the builder's handlers, which would
        // otherwise dismiss the dialog on every click, even after an empty or wrong password.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInt) {
                dialogInterface = dialogInt;
                AlertDialog dialog = (AlertDialog) dialogInt;
                Button buttonValidate = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button buttonExit = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                buttonValidate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The value is copied into the field before the task starts because
                        // doInBackground reads password on another thread.
                        password = txtPassword.getText().toString().trim();
                        if (validate()) new ProcessRequest().execute();
                        else {
                            txtPassword.setError();
                            txtPassword.requestFocus();
                        }
                    }
                });
                buttonExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogInterface.dismiss();
                        // The dialog is dismissed before the listener is told of the negative
                        // choice.
                        mListener.onDialogNegativeClick(SecPassOTDialog.this);
                    }
                });
            }
        });
        return dialog;
    }


    /**
     * DialogFragment calls onCreateDialog before onStart, so txtPassword is already set when focus
     * is requested and the soft keyboard is shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        txtPassword.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(txtPassword, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * True for empty or whitespace-only text, for example "   " trims to length 0.
     */
    public boolean isEditTextEmpty(EditText editText) {
        return !(editText.getText().toString().trim().length() > 0);
    }

    public void fetch_now() {
        new FetchNowProcessRequest().execute();
    }

    /**
     * Returns false and marks the field when the trimmed input is empty; otherwise it clears the
     * message and returns true, without contacting the server.
     */
    public boolean validate() {
        boolean result = false;
        txtPassword.setDefault();
        if (isEditTextEmpty(txtPassword)) {
            txtError.setTextColor(getResources().getColor(R.color.red));
            txtError.setText("Please enter password!");
            txtPassword.setError();
            txtPassword.requestFocus();
            result = false;
        } else {
            txtError.setTextColor(getResources().getColor(R.color.red));
            txtError.setText("");
            result = true;
        }
        return result;
    }

    /**
     * Asks the server to issue a new secondary password and reports the outcome in txtError
     * without closing the dialog.
     */
    private class FetchNowProcessRequest extends AsyncTask<Void, Void, Void> {

        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pDialog != null) pDialog = null;
            pDialog = new ProgressDialog(getActivity());
            pDialog.setCancelable(false);
            pDialog.setMessage("Please Wait!");
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setName("Set New Secondary Password OT Dialog");
            try {
                // request method is POST
                String userID = URLEncoder.encode(Logs.Username, "UTF-8");
                String sessionID = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
                String fromActivity = URLEncoder.encode("NewSecPassOTDialog", "UTF-8");
                // Each parameter value is URL-encoded so that characters such as spaces or '&' in
                // the user ID or session ID cannot break the query string.
                String urlSetNewOT = AppConfig.serverURL + "SetNewSecondaryPasswordOTServlet?FromActivity=" + fromActivity + "&UserID=" + userID + "&OSType=android&ClientVersion=1.0&SESSION_ID=" + sessionID;
                response_new = HttpClientClass.executeHttpPost(urlSetNewOT);
                Utilities.println(response_new);
            } catch (Exception e) {
                // A null reply is what onPostExecute treats as a timeout.
                response_new = null;
                Utilities.println("Exception From Secondary Password OT: " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            super.onPostExecute(args);
            if (pDialog.isShowing()) pDialog.dismiss();
            // The checks run in order, so a reply containing both "true" and "false" counts as
            // success. A reply with none of the three words leaves the message unchanged.
            if (response_new != null && response_new.length() > 0) {
                if (response_new.contains("true")) {
                    txtError.setText("New Secondary password sent to you!");
                    txtError.setTextColor(getResources().getColor(R.color.green));
                } else if (response_new.contains("false")) {
                    txtError.setTextColor(getResources().getColor(R.color.red));
                    txtError.setText("Unable to send Secondary Password!");
                } else if (response_new.contains("Error")) {
                    txtError.setTextColor(getResources().getColor(R.color.red));
                    txtError.setText("Some error occured!");
                }
            } else {
                // A null or empty reply puts the timeout text into the dialog's message area
                // instead of txtError.
                dialog.setMessage("Request time out. Try again later!");
                dialog.show();
            }
        }
    }

    /**
     * Sends the entered secondary password for validation; only a "Valid" reply closes the dialog
     * and reports a positive result.
     */
    private class ProcessRequest extends AsyncTask<Void, Void, Void> {

        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pDialog != null) pDialog = null;
            pDialog = new ProgressDialog(getActivity());
            pDialog.setCancelable(false);
            pDialog.setMessage("Please Wait!");
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setName("Secondary Password OT Dialog");
            try {
                // request method is POST
                String userID = URLEncoder.encode(Logs.Username, "UTF-8");
                String sndPassword = URLEncoder.encode(password, "UTF-8");
                String sessionID = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
                String fromActivity = URLEncoder.encode("SecPassOTDialog", "UTF-8");
                String urlValOT = AppConfig.serverURL + "ValidateSecondaryPasswordOTServlet?FromActivity=" + fromActivity + "&UserID=" + userID + "&SecondaryPassword=" + sndPassword + "&OSType=android&ClientVersion=1.0&SESSION_ID=" + sessionID;
                response = HttpClientClass.executeHttpPost(urlValOT);
                Utilities.println(response);
            } catch (Exception e) {
                response = null;
                Utilities.println("Exception From Secondary Password OT: " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            super.onPostExecute(args);
            if (pDialog.isShowing()) pDialog.dismiss();
            if (response != null && response.length() > 0) {
                // contains is case-sensitive, so the reply "Invalid" does not match "Valid" and
                // falls through to the next branch.
                if (response.contains("Valid")) {
                    txtError.setTextColor(getResources().getColor(R.color.red));
                    txtError.setText("");
                    // The dialog is dismissed before the listener gets the positive result.
                    dialogInterface.dismiss();
                    mListener.onDialogPositiveClick(SecPassOTDialog.this);
                } else if (response.contains("Invalid")) {
                    txtError.setTextColor(getResources().getColor(R.color.red));
                    txtError.setText("Incorrect secondary password!");
                } else if (response.contains("Error")) {
                    txtError.setTextColor(getResources().getColor(R.color.red));
                    txtError.setText("Some error occured!");
                }
            } else {
                dialog.setMessage("Request time out. Try again later!");
                dialog.show();
            }
        }
    }
}
