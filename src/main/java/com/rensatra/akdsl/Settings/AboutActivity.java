package com.rensatra.akdsl.Settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.Logs;

public class AboutActivity extends Activity {
	TextView aboutContent1,aboutContent2;
	ImageButton btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		btnBack = (ImageButton) this.findViewById(R.id.aboutBack);
		
		aboutContent1 = (TextView) this.findViewById(R.id.aboutContent1);
		aboutContent2 = (TextView) this.findViewById(R.id.aboutContent2);
		
		TextView aboutVersion = (TextView) this.findViewById(R.id.Version);
		
		// The version label is a fixed string set in code, not read from package info.
		aboutVersion.setText("1.0");
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		aboutContent1.setClickable(true);
		
		String text = "This app is designed and developed by "
                + "<a href=\"http://www.vendor.example\">"
                + "Sample Software House" + "</a>" + " , and has been provided to Acme Brokerage under license for restricted use.";
        // Html.fromHtml turns the anchor into a link span; without the LinkMovementMethod set
        // next, taps on it would not open the link.
        aboutContent1.setText(Html.fromHtml(text));
        aboutContent1.setMovementMethod(LinkMovementMethod.getInstance());	
			
		
		aboutContent2.setText("The app is protected by copyright laws. Unauthorized reproduction, distribution, use or possession of this app, or any portion of it, " +
				"will result in severe civil and criminal penalties.");
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this activity as the shared context in Logs each time it comes to the front, as
		// the sector screens do in their onResume.
		Logs.globalContext = this;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first press is handled, not auto-repeats; it calls the empty onBackPressed, and
	    // the event still goes on to the superclass.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	onBackPressed();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	// Back navigation is intentionally ignored on this screen
	@Override
	public void onBackPressed() {
		
		return;
	}
	

}
