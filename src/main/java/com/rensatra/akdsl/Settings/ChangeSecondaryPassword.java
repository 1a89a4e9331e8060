/*
 * Lets a signed-in user change a secondary password. A button click copies the three fields into
 * curr_PWD, new_PWD and c_new_PWD, and validate checks them in order, marking the first bad field.
 * Only when every check passes does ProcessRequest run. It sends the user name, both passwords and
 * the session id held in Logs to the server, and stores the reply in response. onPostExecute
 * passes a non-empty reply to responseHandler, which turns known server phrases into a dialog
 * message. onBackPressed is left empty, so only changePasswordBack, which calls finish, leaves the
 * screen.
 */
package com.rensatra.akdsl.Settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensatra.akdsl.Component.HttpClientClass;
import com.rensatra.akdsl.Component.NxGEditText;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.Utilities;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeSecondaryPassword extends Activity {

    private NxGEditText currentPwd;
    private NxGEditText newPwd;
    private NxGEditText cNewPwd;
    private Button btnOk;
    /**
     * These are raw field values captured on each click. response holds the server reply and is
     * reset to null before every request, so a failed request reads as an empty reply.
     */
    private String curr_PWD,new_PWD,c_new_PWD,response;
    private TextView display;
    /**
     * This is the fallback dialog for an empty reply. It is created once and shown again on later
     * failures.
     */
    private AlertDialog dialog;
    private boolean check;
    private ProgressDialog pDialog;

    /**
     * Returns true only when the whole string is made of letters, underscores and digits and holds
     * at least one letter or underscore plus at least one digit. The two lookaheads enforce that
     * mix. For example "abc12345" matches, "abcdefgh" fails for lack of a digit, and "abc-1234"
     * fails on the hyphen. Length is checked in validate, not here.
     */
    public boolean alphaNumeric(String a)
    {
        Pattern p = Pattern.compile("^(?=.*[a-zA-Z_])(?=.*\\d)[a-zA-Z_\\d]+$");
        Matcher m = p.matcher(a);
        if(m.matches())
        {
            return true;
        }else{
            return false;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_secondary_password_back_btn);
        Utilities.println("This is the Change Secondary Password Title Bar with BTN");
        // On API levels above Gingerbread this allows all operations, including network access, on
        // the main thread for this activity.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
          StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
          StrictMode.setThreadPolicy(policy);
        }
        currentPwd=(NxGEditText)findViewById(R.id.currentpwd);
        newPwd=(NxGEditText)findViewById(R.id.newpwd);
        cNewPwd=(NxGEditText)findViewById(R.id.cnewped);
        btnOk=(Button)findViewById(R.id.btnOk);
        display=(TextView)findViewById(R.id.display);
        TextView hint=(TextView)findViewById(R.id.hint);
        TextView Version=(TextView)findViewById(R.id.Version);
        Version.setText("1.0");
        // The hint matches the 8 to 12 character limit that validate enforces on the new password.
        hint.setText("New Password must contain 8 - 12 alpha numeric characters.");

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The current password is kept untrimmed while the new and confirm values are
                // trimmed. Spaces around the current password therefore count toward its length
                // and are sent to the server.
                curr_PWD = currentPwd.getText().toString();
                new_PWD  = newPwd.getText().toString().trim();
                c_new_PWD = cNewPwd.getText().toString().trim();

                // validate reads the values captured just above, so they must be set before this
                // call.
                check = validate();
                if(check)
                {
                    ProcessRequest request = new ProcessRequest();
                    request.execute();

                }

            }
        });
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Publishes this activity as the shared context in Logs each time it returns to the
        // foreground.
        Logs.globalContext =this;
    }

    public void changePasswordBack(View v)
    {
        finish();
    }

    /**
     * Chooses the message by case-sensitive substring search in the reply, tested in this order:
     * success, wrong old password, unknown user. Any other non-empty reply is shown as a timeout
     * message.
     */
    public void responseHandler(String result)
    {
        // Use AlertDialog.Builder class
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeSecondaryPassword.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setMessage(""); // actual message is set below depending on the response
        builder.setTitle("Message");
        builder.setIcon(R.drawable.message);

        builder.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        // One dialog is built up front and each branch only sets its message, so every path shows
        // it.
        final AlertDialog alert = builder.create();

        if(result.contains("Password changed successfully"))
        {
            alert.setMessage("Password Changed Successfully!");
            alert.show();
        }
        else if(result.contains("Invalid old password"))
        {
            alert.setMessage("Invalid Old Password!");
            alert.show();
        }
        else if(result.contains("User not exist"))
        {
            alert.setMessage("User not Exist!");
            alert.show();
        }
        else {
            alert.setMessage("Request time out. Please check your Internet Connection and Try again later!");
            alert.show();
        }
    }

    /**
     * A field holding only whitespace counts as empty.
     */
    public  boolean isEditTextEmpty(EditText etText)
    {return etText.getText().toString().trim().length() == 0;}

    /**
     * Clears error styling on all three fields first, then stops at the first failing check. A
     * failure writes a message to display, marks that field and focuses it. For example, a new
     * password "abcd1234" with confirm "abcd1235" passes the second check but fails the third on
     * equals.
     */
    public boolean validate()
    {
        currentPwd.setDefault();
        newPwd.setDefault();
        cNewPwd.setDefault();

        // The current password gets only a length check of 8 to 12, so it may contain symbols.
        if(!isEditTextEmpty(currentPwd) && curr_PWD.length()>=8 && curr_PWD.length()<=12)
        {   }
        else
        {   display.setText("Please enter correct current password!");
            currentPwd.setError();
            currentPwd.requestFocus();
            return false;
        }

        if(!isEditTextEmpty(newPwd) && alphaNumeric(new_PWD) && new_PWD.length()>=8 && new_PWD.length()<=12)
        {   }
        else
        {   display.setText("Please enter correct new password!");
            newPwd.setError();
            newPwd.requestFocus();
            return false;
        }

        // The confirm value must pass the same rules as the new password and also equal it
        // exactly.
        if(isEditTextEmpty(cNewPwd) || !alphaNumeric(c_new_PWD) || c_new_PWD.length()<8 || c_new_PWD.length()>12 || !c_new_PWD.equals(new_PWD))
        {
            display.setText("Please enter correct confirm password!");
            cNewPwd.setError();
            cNewPwd.requestFocus();
            return false;
        }
       else { display.setText("");
       return true;
          }
   }

    //To handle the devices default button keys
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Only the first press of a held back key calls onBackPressed, which does nothing. The
        // event then continues to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    //Back press is ignored in this activity
    @Override
    public void onBackPressed() {

    }

    /**
     * Runs the change request off the main thread, with a modal progress dialog before it and a
     * result dialog after. It exchanges data through the activity fields response and pDialog
     * rather than its own result type.
     */
    private class ProcessRequest extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Cleared so that a reply from an earlier request cannot be shown if this one fails.
            response = null;
            if (pDialog != null)
            {

                pDialog = null;
            }
            pDialog = new ProgressDialog(ChangeSecondaryPassword.this);
            //Disable Cancel By Back Button
            pDialog.setCancelable(false);
            pDialog.setMessage("Please Wait!");
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            Thread.currentThread().setName("Change Secondary password");
            try
                {
                String Username,new_password,old_password,SessionId,typeEncoder,from_activity;
                // Every value is URL-encoded as UTF-8 so characters such as & or = in a password
                // cannot break the query string. A null Logs.Username or Logs.FeedSessionID makes
                // encode throw, which lands in the catch below.
                Username = URLEncoder.encode(Logs.Username, "UTF-8");
                new_password = URLEncoder.encode(new_PWD, "UTF-8");
                old_password = URLEncoder.encode(curr_PWD, "UTF-8");
                SessionId = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
                typeEncoder = URLEncoder.encode("SecondaryChangePassword", "UTF-8");
                from_activity=URLEncoder.encode("ChangeSecondaryPassword", "UTF-8");

                // All parameters, including both passwords, go in the query string of the URL
                // passed to executeHttpPost. The reply is kept for onPostExecute.
                response=HttpClientClass.executeHttpPost(AppConfig.serverURL+"SecondaryPassword?FromActivity="+from_activity+"&userID="+Username+"&oldPassword="+old_password+"&newPassword="+new_password+"&type="+typeEncoder+"&SESSION_ID="+SessionId);
                Utilities.println(response);
            }
            catch (final Exception e)
            {
                // Views may only be changed on the main thread, so the error text is posted there.
                // response stays null, so onPostExecute also shows the timeout dialog.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        display.setText(e.getMessage());
                    }
                });

            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // The progress dialog is closed before either result dialog appears.
            if(pDialog.isShowing())
            {
                pDialog.dismiss();
            }
            // A null or empty reply skips responseHandler and gets the shorter timeout message
            // instead.
            if(response != null && response.length()>0)
            {
                responseHandler(response);
            }
            else {
                // The dialog is created once and reused; each failure only resets its message.
                if (dialog == null) {
                    dialog = new AlertDialog.Builder(ChangeSecondaryPassword.this).create();
                }
                dialog.setMessage("Request time out. Try again later!");
                dialog.show();
            }
        }
    }
}
