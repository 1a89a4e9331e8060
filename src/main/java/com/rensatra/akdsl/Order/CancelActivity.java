/*
 * Shows the details of the order named by the OrderNumber intent extra and lets the user send a
 * cancel request for it. onCreate builds a reusable warning toast and calls getOrderInfo, which
 * sends a cancelorderinfo request through HttpCall. OrderInfoCallResultProcess either logs out on
 * an error marker or fills the fields from a pipe-separated reply. The cancel button runs
 * CancelOrderProcessRequest, which shows a progress dialog, sends cancelOrder and waits for it,
 * while OrderCancelCallResultProcess shows the server's reply in the toast. Both requests take the
 * session ID, user name and user code from Logs.
 */
package com.rensatra.akdsl.Order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatra.akdsl.Component.HttpCall;
import com.rensatra.akdsl.Login.LoginActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.CallReturn;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.Utilities;

import java.net.URLEncoder;
import java.util.Calendar;

public class CancelActivity extends Activity {
	private EditText txtOrderNo, txtBuySell, txtMarket, txtOrderType, txtScrip,
			txtVolume, txtPrice, txtAccount;
	/**
	 * Replaced by the OrderNumber extra in onCreate; if that extra is absent it becomes null, and
	 * URL-encoding it in either request throws into the surrounding catch.
	 */
	private String orderNo = "";
	// Progress Dialog
	private ProgressDialog pDialog;

	// Utilities Object
	private Utilities utilities = new Utilities();
	/**
	 * One toast serves both the session-expired warning and the cancel reply, so its text is set
	 * again before each show.
	 */
	private Toast toast;
	private TextView toastText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel);

		txtOrderNo = (EditText) findViewById(R.id.txtOrderNo);
		txtBuySell = (EditText) findViewById(R.id.txtBuySell);
		txtMarket = (EditText) findViewById(R.id.txtMarket);
		txtOrderType = (EditText) findViewById(R.id.txtOrderType);
		txtScrip = (EditText) findViewById(R.id.txtScrip);
		txtVolume = (EditText) findViewById(R.id.txtVolume);
		txtPrice = (EditText) findViewById(R.id.txtPrice);
		txtAccount = (EditText) findViewById(R.id.txtAccount);
		orderNo = getIntent().getStringExtra("OrderNumber");
		txtOrderNo.setText(orderNo);

		// Toast Message
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater
				.inflate(R.layout.toast_warning,
						(ViewGroup) findViewById(R.id.toast_layout_root));
		toastText = (TextView) layout.findViewById(R.id.toastText);
		// set custom text
		toastText.setText("Your Session has been expired!");
		// set custom layout
		toast = new Toast(CancelActivity.this);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		// end of toast message

		getOrderInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this activity as the current context in the shared Logs state.
		Logs.globalContext = this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cancel, menu);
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

	/**
	 * Order Cancel Activity Back Button Click
	 * 
	 * @param v
	 */
	public void onBtnBackClick(View v) {
		// Besides logout, this button is the way off the screen, since onBackPressed does nothing.
		finish();
	}

	/**
	 * Order Cancel Activity Cancel Button Click
	 * 
	 * @param v
	 */
	public void onBtnCancelClick(View v) {
		// A new task is made for each click because an AsyncTask can run only once; its
		// non-cancelable dialog covers the screen until the request returns.
		new CancelOrderProcessRequest().execute();
	}

	/**
	 * Get Order Info
	 */
	private void getOrderInfo() {
		Utilities.println("Cancel Order Activity -> getOrderInfo");
		HttpCall hc = new HttpCall(getApplicationContext(),
				new OrderInfoCallResultProcess());
		try {
			// The current time as Date.toString text, URL-encoded like the other values.
			String sDate = URLEncoder.encode(Calendar.getInstance().getTime()
					.toString(), "UTF-8");
			String sSessionId = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
			String sFormActivity = URLEncoder.encode(
					"CancelActivityCancelOrderInfo", "UTF-8");

			String url = AppConfig.serverURL + "cancelorderinfo?" + "FromActivity="
					+ sFormActivity + "&date=" + sDate + "&orderNo="
					+ URLEncoder.encode(orderNo, "UTF-8") + "&userid=" + URLEncoder.encode(Logs.Username, "UTF-8") + "&usercode="
					+ Logs.UserCode + "&SESSION_ID=" + sSessionId;

			// Runs on the thread pool rather than AsyncTask's serial default and is not waited on;
			// the reply reaches OrderInfoCallResultProcess.
			hc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}

	/**
	 * Session Expired. Go to login activity
	 */
	private void logout() {
		// Set again because orderCancelProcess may have replaced the toast text with a server
		// reply.
		toastText.setText("Your Session has been expired.");
		toast.show();
		Intent i = new Intent(CancelActivity.this, LoginActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Order Info Call Result Process
	 * 
	 * @param res
	 */
	private void orderInfoProcess(String res) {
		// Needs a pipe after position 0, so a reply with no pipe or starting with one leaves the
		// fields unchanged.
		if (res.indexOf("|") > 0) {
			// The -1 limit keeps trailing empty fields. A reply such as
			// B|NORMAL|LIMIT|ABC|1000|12.5|ACC1|42 gives eight fields, indexes 0 to 7. Fewer
			// fields throw an index error, which the catch in onCallCompleted handles.
			String[] data = res.split("\\|", -1);
			txtBuySell.setText(data[0]);
			txtMarket.setText(data[1]);
			txtOrderType.setText(data[2]);
			txtScrip.setText(data[3]);
			try {
				// A volume or price that fails to parse leaves its field as it was, and the
				// remaining fields are still filled.
				txtVolume.setText(Logs.volumeFormat.format(Long
						.parseLong(data[4])));
			} catch (Exception e) {
				Utilities.handleException(e);
			}
			try {
				txtPrice.setText(Logs.priceFormat.format(Double
						.parseDouble(data[5])));
			} catch (Exception e) {
				Utilities.handleException(e);
			}
			txtAccount.setText(data[6]);
			txtOrderNo.setText(data[7]);
		}
	}

	/**
	 * Order Cancel Call Result Process
	 * 
	 * @param res
	 */
	private void orderCancelProcess(String res) {
		toastText.setText(res);
		toast.show();
	}

	private class OrderInfoCallResultProcess implements CallReturn {

		@Override
		public String onCallCompleted(String res) {
			try {
				// Markers must match the whole reply, ignoring case. NoInterNet,
				// ClientProtocolException and Exception log out, IOException is ignored, and any
				// reply containing ENDUP is skipped. Anything else is parsed as order info.
				if (res.equalsIgnoreCase("NoInterNet")) {
					logout();
				} else if (res.equalsIgnoreCase("ClientProtocolException")) {
					logout();
				} else if (res.equalsIgnoreCase("IOException")) {
					// ignored
				} else if (res.equalsIgnoreCase("Exception")) {
					logout();
				} else if (res.indexOf("ENDUP") >= 0) {
					// nothing to show
				} else {
					orderInfoProcess(res);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utilities.handleException(e);
			}
			return null;
		}

	}

	private class OrderCancelCallResultProcess implements CallReturn {

		@Override
		public String onCallCompleted(String res) {
			try {
				// Same marker handling as the info call; contains matches ENDUP anywhere, like
				// indexOf >= 0 there.
				if (res.equalsIgnoreCase("NoInterNet")) {
					logout();
				} else if (res.equalsIgnoreCase("ClientProtocolException")) {
					logout();
				} else if (res.equalsIgnoreCase("IOException")) {
					// ignored
				} else if (res.equalsIgnoreCase("Exception")) {
					logout();
				} else if (res.contains("ENDUP")) {
					// nothing to show
				} else {
					orderCancelProcess(res);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utilities.handleException(e);
			}
			return null;
		}

	}

	private class CancelOrderProcessRequest extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pDialog != null)
				pDialog = null;
			pDialog = new ProgressDialog(CancelActivity.this,
					ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
			// Not cancelable, so the dialog stays until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.setMessage("Canceling order!");
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... v) {
			Utilities.println("Cancel Order Activity -> orderCancel");
			HttpCall hc = new HttpCall(getApplicationContext(),
					new OrderCancelCallResultProcess());
			try {
				String sDate = URLEncoder.encode(Calendar.getInstance()
						.getTime().toString(), "UTF-8");
				String sSessionId = URLEncoder.encode(Logs.FeedSessionID,
						"UTF-8");
				String sFormActivity = URLEncoder.encode(
						"CancelActivityCancelOrder", "UTF-8");

				// MaxOrder++ sends the current value and then increments the shared counter: 100
				// goes in the URL and 101 is left for the next request. The counter is consumed
				// even if the call later fails.
				String url = AppConfig.serverURL + "cancelOrder?" + "FromActivity="
						+ sFormActivity + "&abc=" + sDate + "&userid="
						+ URLEncoder.encode(Logs.Username, "UTF-8") + "&usercode=" + Logs.UserCode
						+ "&origorderno=" + URLEncoder.encode(orderNo, "UTF-8") + "&orderno="
						+ (Logs.MaxOrder++) + "&pin=" + "&SESSION_ID="
						+ sSessionId;

				// Waits for the call, so onPostExecute dismisses the dialog only once the server
				// has replied.
				hc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url).get();
			} catch (Exception e) {
				Utilities.handleException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread after doInBackground returns, including after a
			// caught exception, so the dialog is dismissed either way.
			if (pDialog.isShowing())
				pDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Calls the empty onBackPressed for the first press; super.onKeyDown then follows the
		// default key handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// The back key is ignored on this screen.
	}
}
