/*
 * Shows a fixed list of five top-mover categories and opens Top_Mover_Watch_Activity for the one
 * tapped, passing its label as the "moverName" extra. onCreate builds the list from a string array
 * through WatchesCustomBaseAdaptor, onResume points Logs.globalContext at this activity, and
 * onBackPressed is overridden with an empty body.
 */
package com.rensatra.akdsl.Watches;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensatra.akdsl.Adapter.WatchesCustomBaseAdaptor;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.Logs;

public class TopMoverActivity extends ListActivity {

	/**
	 * Built once in onCreate and null until then.
	 */
	WatchesCustomBaseAdaptor adaptor = null;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch);

		listView = (ListView) findViewById(android.R.id.list);

		// Labels appear in this order, and each label is also what the next screen receives as
		// moverName, so renaming one changes that value.
		String moverName[] = new String[] { "Volume Leaders", "Gainers by Price",
				"Gainers by Percentage", "Losers by Price", "Losers by Percentage" };

		adaptor = new WatchesCustomBaseAdaptor(this, moverName);

		listView.setAdapter(adaptor);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The extra is read from the text in the row's marketName view, not from position.
				// If the adaptor shows the array as given, tapping the third row sends "Gainers by
				// Percentage".
				String moverName = ((TextView) view.findViewById(R.id.marketName)).getText().toString();
				Intent intent = new Intent(TopMoverActivity.this, Top_Mover_Watch_Activity.class);
				intent.putExtra("moverName", moverName);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is set on every resume, not only at creation, so the static field refers to this
		// activity again after returning from the watch screen.
		Logs.globalContext=TopMoverActivity.this;
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.watch, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action; other items go to the default
			// handling.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first event of a held back key reaches onBackPressed; repeats are skipped.
			if (event.getRepeatCount() == 0) {
				onBackPressed();
			}
			break;

		default:
			break;
		}

		// Every key, back included, is still passed to the default handler afterwards.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Because super is not called, the default back handling does not run from this method.
	 */
	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen.
	}
}
