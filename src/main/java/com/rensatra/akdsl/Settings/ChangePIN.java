/*
 * Collects the current PIN and the new PIN twice, checks them locally, sends them in a background
 * request, and reports the server's reply in a dialog. The click handler copies the trimmed field
 * text into instance fields, which validate and the background task then read, so the copy must
 * happen before validate runs. The reply is stored in the response field, which is reset before
 * each request. onPostExecute passes a non-empty reply to responseHandler and shows a timeout
 * dialog otherwise. The "Tag" extra picks the layout, and when it is 2, a successful change
 * returns the user to LoginActivity.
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

/** Changes the 4-digit PIN. Tag 2 is the change the login reply forces: no back button, and the end returns to the login screen. */
public class ChangePIN extends Activity {

    private NxGEditText currentPin;
    private NxGEditText newPin;
    private NxGEditText cNewPin;
    private Button btnOk;
    /**
     * Trimmed text from the three fields, refreshed on each tap; response holds the raw server
     * reply, or null when none arrived.
     */
    private String curr_PIN,new_PIN,c_new_PIN,response;
    private TextView display;
    /**
     * Created on the first empty reply and reused for later ones.
     */
    private AlertDialog dialog;
    private ProgressDialog pDialog;
    private int tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is absent; only the value 2 changes behaviour.
        tag = getIntent().getIntExtra("Tag", 0);
        setContentView(tag == 2 ? R.layout.activity_change_pin : R.layout.activity_change_pin_back_btn);

        currentPin=(NxGEditText)findViewById(R.id.currentpin);
        newPin=(NxGEditText)findViewById(R.id.newpin);
        cNewPin=(NxGEditText)findViewById(R.id.cnewpin);
        btnOk=(Button)findViewById(R.id.btnOkpin);
        display=(TextView)findViewById(R.id.display);
        TextView hint=(TextView)findViewById(R.id.hintpin);
        TextView Version=(TextView)findViewById(R.id.Version);
        Version.setText("1.0");
        hint.setText("New PIN must contain 4 digits.");

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The task reads these fields rather than the views, so they must be copied before
                // validate and the request run.
                curr_PIN = currentPin.getText().toString().trim();
                new_PIN  = newPin.getText().toString().trim();
                c_new_PIN = cNewPin.getText().toString().trim();

                if(validate())
                {
                    // A new task is created on each tap, because an AsyncTask instance can run
                    // only once; its non-cancelable progress dialog stays up until the reply is
                    // handled.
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

    /**
     * Has the single View parameter of a click handler and only closes the screen.
     */
    public void changePINBack(View v)
    {
        finish();
    }

    public void responseHandler(String result)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePIN.this, 4);
        builder.setMessage("");
        builder.setTitle("Message");
        builder.setIcon(R.drawable.message);
        // Success is detected by a substring of the raw reply, and the later branches are also
        // substring tests in order, so a reply that matches none of them is shown as a timeout
        // message.
        final boolean changed = result.contains("PIN changed successfully");

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // Only a successful change under tag 2 goes to the login screen on Ok; every other
                // outcome stays here so the user can try again.
                if(changed && tag == 2)
                {
                    startActivity(new Intent(ChangePIN.this, LoginActivity.class));
                    finish();
                }
            }
        });
        // The builder's empty message is replaced on the created dialog before it is shown.
        final AlertDialog alert = builder.create();

        if(changed)
        {
            alert.setMessage("PIN Changed Successfully!");
        }
        else if(result.contains("Invalid old PIN"))
        {
            alert.setMessage("Invalid Old PIN!");
        }
        else if(result.contains("User not exist"))
        {
            alert.setMessage("User not Exist!");
        }
        else {
            alert.setMessage("Request time out. Please check your Internet Connection and Try again later!");
        }
        alert.show();
    }

    /**
     * Because of the trim, text made only of spaces also counts as empty.
     */
    public  boolean isEditTextEmpty(EditText etText)
    {return etText.getText().toString().trim().length() == 0;}

    // PINs must be exactly 4 digits
    public boolean validate()
    {
        // Error marks from an earlier attempt are cleared first, so at most one field is flagged
        // afterwards.
        currentPin.setDefault();
        newPin.setDefault();
        cNewPin.setDefault();

        // Checks stop at the first failure. For example, a current PIN of "12a4" fails the
        // four-digit match, and neither new PIN is examined.
        if(isEditTextEmpty(currentPin) || !curr_PIN.matches("\\d{4}"))
        {   display.setText("Please enter correct current PIN!");
            currentPin.setError();
            currentPin.requestFocus();
            return false;
        }

        if(isEditTextEmpty(newPin) || !new_PIN.matches("\\d{4}"))
        {   display.setText("Please enter correct new PIN!");
            newPin.setError();
            newPin.requestFocus();
            return false;
        }

        // The confirmation needs no pattern of its own, because it must equal new_PIN, which has
        // already passed the four-digit check.
        if(isEditTextEmpty(cNewPin) || !c_new_PIN.equals(new_PIN))
        {
            display.setText("Please enter correct confirm PIN!");
            cNewPin.setError();
            cNewPin.requestFocus();
            return false;
        }
        display.setText("");
        return true;
    }

    //To handle the devices default button keys
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Only the first press, not auto-repeats, is routed to the empty onBackPressed; the event
        // is still passed to the superclass afterwards.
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
            // Cleared so that a failed request is not mistaken for the previous reply.
            response = null;
            pDialog = new ProgressDialog(ChangePIN.this);
            pDialog.setCancelable(false);
            pDialog.setMessage("Please Wait!");
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            Thread.currentThread().setName("Change PIN");
            try
            {
                String Username,old_pin,new_pin,confirm_pin,SessionId,from_activity;
                // Every value is URL-encoded in UTF-8 because they are all joined into the query
                // string of the request URL.
                Username = URLEncoder.encode(Logs.Username, "UTF-8");
                old_pin = URLEncoder.encode(curr_PIN, "UTF-8");
                new_pin = URLEncoder.encode(new_PIN, "UTF-8");
                confirm_pin = URLEncoder.encode(c_new_PIN, "UTF-8");
                SessionId = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
                from_activity=URLEncoder.encode("ChangePIN", "UTF-8");

                response=HttpClientClass.executeHttpPost(AppConfig.serverURL+"ChangePin?FromActivity="+from_activity+"&userName="+Username+"&oldpin="+old_pin+"&newpin="+new_pin+"&confirmpin="+confirm_pin+"&SESSION_ID="+SessionId);
                Utilities.println(response);
            }
            catch (Exception e)
            {
                // After an exception, response stays null, which onPostExecute reports as a
                // timeout.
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
            // An empty reply is treated the same as no reply at all.
            if(response != null && response.length()>0)
            {
                responseHandler(response);
            }
            else {
                if (dialog == null) {
                    dialog = new AlertDialog.Builder(ChangePIN.this).create();
                }
                dialog.setMessage("Request time out. Try again later!");
                dialog.show();
            }
        }
    }
}
