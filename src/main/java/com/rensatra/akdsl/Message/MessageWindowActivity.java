/*
 * Shows the entries held in the shared Logs.messageMap as a list, reloading them each time the
 * screen resumes and whenever the refresh button is pressed. getData rebuilds allData from the
 * map's values, and setDataToAdapter hands that list to the adapter on the UI thread. The same
 * allData instance is cleared and refilled on every reload and passed to the adapter each time.
 */
package com.rensatra.akdsl.Message;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.rensatra.akdsl.Adapter.MessageCustomBaseAdaptor;
import com.rensatra.akdsl.Beans.MessageBean;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.Utilities;

import java.util.ArrayList;

public class MessageWindowActivity extends Activity{
	private ListView listView;
	private MessageCustomBaseAdaptor baseAdapter;
	private ArrayList<MessageBean> allData = new ArrayList<MessageBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_window);
		
		listView = (ListView)findViewById(R.id.listView);
		baseAdapter = new MessageCustomBaseAdaptor(getApplicationContext());
		listView.setAdapter(baseAdapter);

		final ImageButton btnRefresh = (ImageButton)findViewById(R.id.refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			 
            @Override
            public void onClick(View v) {
            	Utilities.println("Refresh Button of Messages is Pressed!");
            	getData();

            }
        });
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Records this activity as the current context in the shared Logs state before the reload
		// runs.
		Logs.globalContext = this;
		getData();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.message_window, menu);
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
	
	private void setDataToAdapter(final ArrayList<MessageBean> data) {
		// runOnUiThread runs the refill directly when called on the UI thread, and otherwise posts
		// it there so the adapter is only touched from that thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				baseAdapter.refill(data);
			}
		});
	}
	
	private void getData() {
		try {
			// Clearing first stops repeated refreshes from stacking duplicate entries.
			allData.clear();
			for (Object key : Logs.messageMap.keySet()) {
				// Inserting at index 0 reverses the map's key iteration order: keys visited as a,
				// b, c give the list c, b, a.
				allData.add(0, Logs.messageMap.get(key));				
			}
			System.out.println("allData is: "+allData);
			setDataToAdapter(allData);
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}
}
