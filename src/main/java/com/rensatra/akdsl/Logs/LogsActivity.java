package com.rensatra.akdsl.Logs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.Logs;

/**
 * The Logs tab: four entries, each opening LogListActivity for the logname in its tag.
 */
public class LogsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logs);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logs.globalContext = this;
	}

	/**
	 * A log entry of activity_logs was pressed; its tag is the logname.
	 */
	public void onLogClick(View view) {
		Intent intent = new Intent(this, LogListActivity.class);
		intent.putExtra("logname", (String) view.getTag());
		startActivity(intent);
	}
}
