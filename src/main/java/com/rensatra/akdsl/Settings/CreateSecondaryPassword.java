/*
 * Explains how to obtain a pass code for setting an 8 to 12 character alphanumeric secondary
 * password, then forwards the user to GetPassCodeSecondaryPassword. Views are found in onCreate,
 * while the step text and click handlers are set in onStart, so they are refreshed each time the
 * screen becomes visible. onBackPressed is empty, so only the on-screen back button, which calls
 * finish, closes the screen.
 */
package com.rensatra.akdsl.Settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.Logs;

public class CreateSecondaryPassword extends Activity {

    ImageButton btnBack;
    Button getPassCode;
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_secondary_password);

        // The view ids createPinBack, getPassCode and createPinContent are looked up in this
        // screen's own layout.
        btnBack=(ImageButton)findViewById(R.id.createPinBack);
        getPassCode=(Button)findViewById(R.id.getPassCode);
        textView=(TextView)findViewById(R.id.createPinContent);

    }
    @Override
    protected void onResume(){
        super.onResume();
        Logs.globalContext =this;
    }
    @Override
    protected void onStart() {
        super.onStart();
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateSecondaryPassword.this.finish();
            }
        });

        String stepDescription="";
        String Ul="&#8226";
        String s1=" Use 'Get Pass Code' button below.\n";
        String s2=" Input correct password, email address and mobile number.\n";
        String s3=" Press the button 'Get Pass Code'.\n";
        String s4=" 12-digit numeric Pass Code will be send via SMS or email.\n";
        String s5=" This Pass Code will be valid for 30 minutes.\n";
        String s6=" Within this time, go to 'Get Password' section.\n";
        String s7=" Use this Pass Code to create your desired 8-12 alpha numeric Secondary Password.";
        // Html.fromHtml(Ul) is converted to text and placed before each step. The \n endings put
        // each step on its own line.
        stepDescription=Html.fromHtml(Ul)+s1+Html.fromHtml(Ul)+s2+Html.fromHtml(Ul)+s3+Html.fromHtml(Ul)+s4+Html.fromHtml(Ul)+s5+Html.fromHtml(Ul)+s6+Html.fromHtml(Ul)+s7;
        textView.setText(stepDescription);
        getPassCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the id extra "CreateSecondaryPassword" to GetPassCodeSecondaryPassword.
                // This screen then finishes, so it is not kept beneath the next one.
                Intent intent = new Intent(CreateSecondaryPassword.this,GetPassCodeSecondaryPassword.class);
                intent.putExtra("id","CreateSecondaryPassword");
                startActivity(intent);
                finish();
            }
        });
    }


    //To handle the devices default button keys
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Only the first press of a held back key reaches the empty onBackPressed. The event then
        // continues to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    //Back press is ignored in this activity
    @Override
    public void onBackPressed() {

    }
}
