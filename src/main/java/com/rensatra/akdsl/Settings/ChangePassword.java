/*
 * Lets the user change the login password. Tapping OK copies the three inputs into shared fields
 * and checks them with validate; only if that passes does ProcessRequest post them to the server's
 * ChangePassword address on a background thread. The reply is left in response, and
 * responseHandler picks a dialog message by phrase. The same fields link the click handler,
 * validate, the task and the handler, so the inputs must be copied before validate runs and before
 * the task reads them. On success Logs.Password takes the new value. With Tag 2 the Ok button then
 * moves on to the next screen.
 */
package com.rensatra.akdsl.Settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensatra.akdsl.Component.HttpClientClass;
import com.rensatra.akdsl.Component.NxGEditText;
import com.rensatra.akdsl.Login.LoginActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.Utilities;

import java.net.URLEncoder;

/**
 * Changes the login password. Tag 2 is the change the login reply forces: no back button, and the
 * end goes on to ChangePIN (identifiers 10 and 12) or back to the login screen.
 */
public class ChangePassword extends Activity {

    private NxGEditText currentPwd;
    private NxGEditText newPwd;
    private NxGEditText cNewPwd;
    private Button btnOk;
    /**
     * The click handler writes the three passwords and validate and doInBackground read them;
     * doInBackground writes response and onPostExecute reads it on the UI thread.
     */
    private String curr_PWD,new_PWD,c_new_PWD,response;
    private TextView display;
    private AlertDialog dialog;
    private ProgressDialog pDialog;
    private int tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getIntent().getIntExtra("Tag", 0);
        // A missing extra gives tag 0, so any tag other than 2 (0 or the settings screen's 1) gets
        // the layout with a back button.
        setContentView(tag == 2 ? R.layout.activity_change_password : R.layout.activity_change_password_back_btn);

        currentPwd=(NxGEditText)findViewById(R.id.currentpwd);
        newPwd=(NxGEditText)findViewById(R.id.newpwd);
        cNewPwd=(NxGEditText)findViewById(R.id.cnewped);
        btnOk=(Button)findViewById(R.id.btnOk);
        display=(TextView)findViewById(R.id.display);
        TextView hint=(TextView)findViewById(R.id.hint);
        TextView Version=(TextView)findViewById(R.id.Version);
        Version.setText("1.0");
        hint.setText("New Password must contain 8 - 12 alpha numeric characters.");

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The current password is kept as typed while the new and confirm values are
                // trimmed, so "abc12345 " counts as 9 characters for the current field but 8 for
                // the new one.
                curr_PWD = currentPwd.getText().toString();
                new_PWD  = newPwd.getText().toString().trim();
                c_new_PWD = cNewPwd.getText().toString().trim();

                if(validate())
                {
                    new ProcessRequest().execute();
                }
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        Logs.globalContext =this;
    }

    public void changePasswordBack(View v)
    {
        finish();
    }

    public void responseHandler(String result)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePassword.this, 4);
        builder.setMessage("");
        builder.setTitle("Message");
        builder.setIcon(R.drawable.message);
        // Each case is a substring test on the raw reply. The checks run in order, so a reply
        // holding both the success phrase and an error phrase counts as a success.
        final boolean changed = result.contains("Password changed successfully");

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // From settings (tag 1) a success only closes the dialog and keeps this screen;
                // only the forced flow moves on, and finish() takes this screen off the back
                // stack.
                if(changed && tag == 2)
                {
                    Intent next;
                    if(Logs.Identifier == 10 || Logs.Identifier == 12)
                    {
                        next = new Intent(ChangePassword.this, ChangePIN.class);
                        next.putExtra("Tag", 2);
                    }
                    else
                    {
                        next = new Intent(ChangePassword.this, LoginActivity.class);
                    }
                    startActivity(next);
                    finish();
                }
            }
        });
        final AlertDialog alert = builder.create();

        if(changed)
        {
            // The re-login after a lost session sends Logs.Password
            Logs.Password = new_PWD;
            alert.setMessage("Password Changed Successfully!");
        }
        else if(result.contains("Invalid old password"))
        {
            alert.setMessage("Invalid Old Password!");
        }
        else if(result.contains("User not exist"))
        {
            alert.setMessage("User not Exist!");
        }
        else {
            // Any non-empty reply that matches none of the three phrases lands here, including
            // server error text.
            alert.setMessage("Request time out. Please check your Internet Connection and Try again later!");
        }
        alert.show();
    }

    public  boolean isEditTextEmpty(EditText etText)
    {return etText.getText().toString().trim().length() == 0;}

    public boolean validate()
    {
        // Clearing all three error marks on every run means only the first field that fails stays
        // marked.
        currentPwd.setDefault();
        newPwd.setDefault();
        cNewPwd.setDefault();

        // The empty check trims, but the length check uses the untrimmed value: 7 characters fail,
        // 8 to 12 pass, 13 fail.
        if(isEditTextEmpty(currentPwd) || curr_PWD.length()<8 || curr_PWD.length()>12)
        {   display.setText("Please enter correct current password!");
            currentPwd.setError();
            currentPwd.requestFocus();
            return false;
        }

        // Utilities.alphaNumeric must return true for the trimmed new password, and its length
        // must also fall between 8 and 12.
        if(isEditTextEmpty(newPwd) || !Utilities.alphaNumeric(new_PWD) || new_PWD.length()<8 || new_PWD.length()>12)
        {   display.setText("Please enter correct new password!");
            newPwd.setError();
            newPwd.requestFocus();
            return false;
        }

        // Both values are trimmed, so a confirm of "abc12345 " matches a new password of
        // "abc12345".
        if(isEditTextEmpty(cNewPwd) || !c_new_PWD.equals(new_PWD))
        {
            display.setText("Please enter correct confirm password!");
            cNewPwd.setError();
            cNewPwd.requestFocus();
            return false;
        }
        display.setText("");
        return true;
    }

    //To handle the devices default button keys
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    //Back press is ignored in this activity
    @Override
    public void onBackPressed() {

    }

    private class ProcessRequest extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Clearing the last reply means an exception in doInBackground leaves response null,
            // which leads to the timeout dialog and not to an earlier reply's message.
            response = null;
            pDialog = new ProgressDialog(ChangePassword.this);
            pDialog.setCancelable(false);
            pDialog.setMessage("Please Wait!");
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            Thread.currentThread().setName("Change password");
            try
            {
                String Username,new_password,old_password,SessionId,typeEncoder,from_activity;
                Username = URLEncoder.encode(Logs.Username, "UTF-8");
                new_password = URLEncoder.encode(new_PWD, "UTF-8");
                old_password = URLEncoder.encode(curr_PWD, "UTF-8");
                SessionId = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
                typeEncoder = URLEncoder.encode("ChangePassword", "UTF-8");
                from_activity=URLEncoder.encode("ChangePassword", "UTF-8");

                // Each value is URL-encoded as UTF-8, so an & or a space in a password cannot
                // split the query string.
                response=HttpClientClass.executeHttpPost(AppConfig.serverURL+"ChangePassword?FromActivity="+from_activity+"&userID="+Username+"&oldPassword="+old_password+"&newPassword="+new_password+"&type="+typeEncoder+"&SESSION_ID="+SessionId);
                Utilities.println(response);
            }
            catch (Exception e)
            {
                // Nothing is assigned when the call throws, so response stays at the null set in
                // onPreExecute.
                Utilities.handleException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if(pDialog.isShowing())
            {
                pDialog.dismiss();
            }
            // A null or empty reply skips responseHandler and shows a generic timeout.
            if(response != null && response.length()>0)
            {
                responseHandler(response);
            }
            else {
                // One dialog is created the first time and reused, so repeated failures update a
                // single dialog.
                if (dialog == null) {
                    dialog = new AlertDialog.Builder(ChangePassword.this).create();
                }
                dialog.setMessage("Request time out. Try again later!");
                dialog.show();
            }
        }
    }
}
