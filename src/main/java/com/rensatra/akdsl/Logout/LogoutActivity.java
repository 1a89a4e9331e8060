package com.rensatra.akdsl.Logout;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.Logs;

/**
 * The Logout tab: LogoutFragmentOne asks to close the app, LogoutFragmentTwo (added by it to
 * fragment_place) shows the session times.
 */
public class LogoutActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logout);
		// A recreated activity gets its fragments back from the saved state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_place, new LogoutFragmentOne()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logs.globalContext = this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.logout, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
