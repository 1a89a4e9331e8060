/*
 * Builds and sends one order for a scrip. onCreate wires the views, fills the side, type and
 * account spinners from AppConfig flags and Logs.accountList, loads volume and step defaults from
 * shared preferences, and calls setScrip, which shows the cached market rate and asks singlefeed
 * for the lower lock and upper cap. onTradeClick checks the input and stores it in fields;
 * confirming opens OrderSecPassDialog, whose positive click starts PlaceOrderProcessRequest with
 * the next number from Logs.MaxOrder. The settings dialogs report back through
 * onDialogPositiveClick, and logout or ENDUP replies return to the login screen.
 */
package com.rensatra.akdsl.Order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatra.akdsl.Beans.AccountBean;
import com.rensatra.akdsl.Beans.MarketFeedBean;
import com.rensatra.akdsl.Component.HttpCall;
import com.rensatra.akdsl.Login.LoginActivity;
import com.rensatra.akdsl.Profile.HomeActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Settings.GetPassCodeActivity;
import com.rensatra.akdsl.Settings.GetPassCodeSecondaryPassword;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.CallReturn;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.NoticeDialogListener;
import com.rensatra.akdsl.Util.Utilities;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Order entry for one scrip ("Scrip" and "Market" extras): shows its market rate, takes side, type,
 * volume, price, account and PIN, asks for confirmation and the secondary password, then sends the
 * order with the next client order number and shows the server's reply.
 */
public class OrderActivity extends Activity implements NoticeDialogListener {
	private TextView txtScrip, txtMarket, txtScripName, txtBuy, txtSell, txtBuyVolume,
			txtSellVolume, txtLastTradePrice, txtChange, txtLowerLock, txtUpperLock;
	private Spinner spinnerTrade, spinnerType, spinnerAccount;
	private EditText txtVolume, txtLimitPriceInput, txtPIN;
	private View layoutLimitPrice;
	/**
	 * Never null: setScrip maps missing extras to empty strings, and the scrip:market pair is the
	 * key into the Logs maps.
	 */
	private String scrip = "", market = "";
	// The order as confirmed, sent by PlaceOrderProcessRequest
	private String side, orderType, account, pin;
	private long volume;
	private double price;
	/**
	 * Steps for the plus and minus buttons; replaced from preferences in onCreate and from the
	 * settings dialogs.
	 */
	private long volumeIncrement = 1;
	private double priceIncrement = 0.01;
	// 0 while the scrip's limits are unknown; then no limit check is made
	private double lowerLock = 0, upperCap = 0;
	private ProgressDialog pDialog;
	private AlertDialog dialog;
	/**
	 * A single custom toast is reused for every warning; showToast only swaps its text.
	 */
	private Toast toast;
	private TextView toastText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		// Home shows this non-cancelable dialog just before starting the screen
		if (HomeActivity.progressDialogOrderActivity != null
				&& HomeActivity.progressDialogOrderActivity.isShowing()) {
			HomeActivity.progressDialogOrderActivity.dismiss();
		}

		txtScrip = (TextView) findViewById(R.id.txtScrip);
		txtMarket = (TextView) findViewById(R.id.txtMarket);
		txtScripName = (TextView) findViewById(R.id.txtScripName);
		txtBuy = (TextView) findViewById(R.id.txtBuy);
		txtSell = (TextView) findViewById(R.id.txtSell);
		txtBuyVolume = (TextView) findViewById(R.id.txtBuyVolume);
		txtSellVolume = (TextView) findViewById(R.id.txtSellVolume);
		txtLastTradePrice = (TextView) findViewById(R.id.txtLastTradePrice);
		txtChange = (TextView) findViewById(R.id.txtChange);
		txtLowerLock = (TextView) findViewById(R.id.txtLowerLock);
		txtUpperLock = (TextView) findViewById(R.id.txtUpperLock);
		spinnerTrade = (Spinner) findViewById(R.id.spinnerTrade);
		spinnerType = (Spinner) findViewById(R.id.spinnerType);
		spinnerAccount = (Spinner) findViewById(R.id.spinnerAccount);
		txtVolume = (EditText) findViewById(R.id.txtVolume);
		txtLimitPriceInput = (EditText) findViewById(R.id.txtLimitPriceInput);
		txtPIN = (EditText) findViewById(R.id.txtPIN);
		layoutLimitPrice = findViewById(R.id.layout_limitPrice);

		// Toast Message
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_warning,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		toastText = (TextView) layout.findViewById(R.id.toastText);
		toast = new Toast(OrderActivity.this);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);

		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setMessage("");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		dialog = builder.create();

		addItemsOnSpinners();

		// Volume default and the steps of the plus and minus buttons, as the settings dialogs save them
		SharedPreferences settings = getSharedPreferences(Logs.STORAGE_FILE_NAME, 0);
		// Stored volume default, 100 when none was ever saved.
		txtVolume.setText(settings.getLong("DEFAULT_VOLUME", 100) + "");
		volumeIncrement = settings.getLong("DEFAULT_VOLUME_INCREMENT", 1);
		// getFloat widens to double, so 0.01f becomes about 0.0099999998; stepPrice rounds each
		// sum to four places.
		priceIncrement = settings.getFloat("DEFAULT_PRICE_INCREMENT", 0.01f);

		// Runs after the spinners and defaults are set up, because setScrip fills the price box
		// and starts the cap request.
		setScrip(getIntent().getStringExtra("Scrip"), getIntent().getStringExtra("Market"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logs.globalContext = this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.order, menu);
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
	 * Sides and order types the server's settings allow, and the user's accounts with the default
	 * one selected.
	 */
	private void addItemsOnSpinners() {
		List<String> trades = new ArrayList<String>();
		trades.add("BUY");
		trades.add("SELL");
		// BUY and SELL are always offered; the other sides appear only when the server settings
		// allow them.
		if (AppConfig.isAllowShortSell)
			trades.add("SHORT SELL");
		if (AppConfig.isAllowLBBuy)
			trades.add("LB BUY");
		if (AppConfig.isAllowLBSell)
			trades.add("LB SELL");
		spinnerTrade.setAdapter(spinnerAdapter(trades));

		List<String> types = new ArrayList<String>();
		types.add("LIMIT");
		types.add("MARKET");
		if (AppConfig.isAllowFOK)
			types.add("FOK");
		if (AppConfig.isAllowMIT)
			types.add("MIT");
		spinnerType.setAdapter(spinnerAdapter(types));
		spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A market order takes no price
				layoutLimitPrice.setVisibility(isMarketOrder() ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		List<String> accounts = new ArrayList<String>();
		for (AccountBean accountBean : Logs.accountList) {
			accounts.add(accountBean.getAccountNo());
		}
		ArrayAdapter<String> accountAdapter = spinnerAdapter(accounts);
		spinnerAccount.setAdapter(accountAdapter);
		// Stays on the first account when the default account is not in the list.
		if (accountAdapter.getPosition(Logs.DefaultAccountNumber) >= 0)
			spinnerAccount.setSelection(accountAdapter.getPosition(Logs.DefaultAccountNumber));
	}

	private ArrayAdapter<String> spinnerAdapter(List<String> list) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.my_spinner_default, list);
		adapter.setDropDownViewResource(R.layout.my_spinner_dropdown);
		return adapter;
	}

	private boolean isMarketOrder() {
		// Compared with equals on the selected item, so it is false when nothing is selected.
		return "MARKET".equals(spinnerType.getSelectedItem());
	}

	/**
	 * Shows the scrip with its name and market rate, the rate as the price, and fetches its
	 * lower lock and upper cap.
	 */
	private void setScrip(String newScrip, String newMarket) {
		scrip = newScrip == null ? "" : newScrip;
		market = newMarket == null ? "" : newMarket;
		txtScrip.setText(scrip);
		txtMarket.setText(market);
		// For scrip S and market M the key is "S:M", used for the name, the rate and the feed
		// lookups.
		String key = scrip + ":" + market;
		txtScripName.setText(Logs.allScripBean.containsKey(key) ? Logs.allScripBean.get(key).getScripName() : "");

		// With no cached rate the rate fields and the price box are blanked, so the user must type
		// a price.
		MarketFeedBean bean = Logs.marketFeedBeanMap.get(key);
		NumberFormat format = priceFormat();
		if (bean != null) {
			txtBuy.setText(format.format(bean.getBuy()));
			txtSell.setText(format.format(bean.getSell()));
			txtBuyVolume.setText(Logs.volumeFormat.format(bean.getBuyVolume()));
			txtSellVolume.setText(Logs.volumeFormat.format(bean.getSellVolume()));
			txtLastTradePrice.setText(format.format(bean.getLastTradePrice()));
			txtChange.setText(format.format(bean.getChange()));
			txtLimitPriceInput.setText(format.format(bean.getLastTradePrice()));
		} else {
			txtBuy.setText("");
			txtSell.setText("");
			txtBuyVolume.setText("");
			txtSellVolume.setText("");
			txtLastTradePrice.setText("");
			txtChange.setText("");
			txtLimitPriceInput.setText("");
		}
		// Reset before the request so the limits of an earlier scrip never apply to this one;
		// while they stay 0, onTradeClick skips the range check.
		lowerLock = 0;
		upperCap = 0;
		txtLowerLock.setText("");
		txtUpperLock.setText("");
		singleFeedCall();
	}

	/**
	 * PMEX contracts are priced to 4 decimals
	 */
	private NumberFormat priceFormat() {
		if (Logs.allContract.contains(scrip))
			return Logs.getPriceFormat_pmex();
		return Logs.priceFormat;
	}

	public void onBtnBackClick(View v) {
		finish();
	}

	public void onScripClick(View v) {
		// The dialog reports through onDialogPositiveClick, which may switch this screen to
		// another scrip.
		new OrderScripSettingsDialog(this, scrip, market).show(getFragmentManager(), "order_scrip");
	}

	public void onVolumeSettingsClick(View v) {
		new OrderVolumeSettingsDialog(this).show(getFragmentManager(), "order_volume");
	}

	public void onPriceSettingsClick(View v) {
		new OrderPriceSettingsDialog(this).show(getFragmentManager(), "order_price");
	}

	public void onVolumePlusClick(View v) {
		stepVolume(volumeIncrement);
	}

	public void onVolumeMinusClick(View v) {
		stepVolume(-volumeIncrement);
	}

	public void onPricePlusClick(View v) {
		stepPrice(priceIncrement);
	}

	public void onPriceMinusClick(View v) {
		stepPrice(-priceIncrement);
	}

	private void stepVolume(long step) {
		try {
			// Blank text counts as 0 and a result below zero shows as 0, e.g. 50 minus a step of
			// 100 gives 0; non-numeric text throws and is only reported, leaving the box
			// unchanged.
			long value = parseVolume() + step;
			txtVolume.setText((value < 0 ? 0 : value) + "");
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}

	private void stepPrice(double step) {
		try {
			// Rounded to four places to drop float noise from the step, e.g. 10.25 plus
			// 0.0099999998 gives 10.26, then formatted with the scrip's price format.
			double value = Utilities.round(parsePrice() + step, 4);
			txtLimitPriceInput.setText(priceFormat().format(value < 0 ? 0 : value));
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}

	private long parseVolume() {
		// Commas are stripped so a formatted value such as 1,000 parses as 1000.
		String s = txtVolume.getText().toString().replaceAll("\\,", "").trim();
		return s.length() == 0 ? 0 : Long.parseLong(s);
	}

	private double parsePrice() {
		String s = txtLimitPriceInput.getText().toString().replaceAll("\\,", "").trim();
		return s.length() == 0 ? 0 : Double.parseDouble(s);
	}

	/**
	 * Forgot PIN: the pass code screens come back to a new order screen for this scrip
	 */
	public void onForgotPINClick(View v) {
		Intent intent = new Intent(this, GetPassCodeActivity.class);
		intent.putExtra("id", "OrderWindow");
		intent.putExtra("Scrip", scrip);
		intent.putExtra("Market", market);
		startActivity(intent);
		finish();
	}

	/**
	 * Checks the input, then asks to confirm the order
	 */
	public void onTradeClick(View v) {
		try {
			// Either parser may throw NumberFormatException, caught here with one message; a
			// market order skips the price box and carries price 0.
			volume = parseVolume();
			price = isMarketOrder() ? 0 : parsePrice();
		} catch (NumberFormatException e) {
			showToast("Please enter a valid volume and price!");
			return;
		}
		// The checks run in order and only the first failure is shown.
		if (volume <= 0) {
			showToast("Volume must be greater than zero!");
		} else if (!isMarketOrder() && price <= 0) {
			showToast("Price must be greater than zero!");
		} else if (!isMarketOrder() && Logs.CheckPriceLimit.equalsIgnoreCase("Y") && upperCap > 0
				&& (price < lowerLock || price > upperCap)) {
			showToast("Price must be between " + priceFormat().format(lowerLock) + " and "
					+ priceFormat().format(upperCap) + "!");
		} else if (spinnerAccount.getSelectedItem() == null) {
			showToast("No account to trade with!");
		} else if (txtPIN.getText().toString().trim().length() == 0) {
			showToast("Please enter your PIN!");
		} else {
			// Copied into fields because the request runs later, after two dialogs; edits made in
			// the meantime are not sent.
			side = spinnerTrade.getSelectedItem().toString();
			orderType = spinnerType.getSelectedItem().toString();
			account = spinnerAccount.getSelectedItem().toString();
			pin = txtPIN.getText().toString().trim();
			showConfirmation();
		}
	}

	private void showConfirmation() {
		View view = getLayoutInflater().inflate(R.layout.order_confirmation, null);
		((TextView) view.findViewById(R.id.textConfirmation)).setText(side
				+ " " + scrip + " (" + market + ")\nType: " + orderType
				+ "\nVolume: " + Logs.volumeFormat.format(volume)
				+ "\nPrice: " + (isMarketOrder() ? "Market" : priceFormat().format(price))
				+ "\nAccount: " + account);
		new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
				.setTitle(R.string.order_confirmation_title)
				.setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int id) {
						// Confirming leads to the secondary password; cancelling closes the dialog
						// and keeps the input.
						showSecondaryPasswordDialog();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void showSecondaryPasswordDialog() {
		FragmentManager manager = getFragmentManager();
		OrderSecPassDialog secPassDialog = new OrderSecPassDialog(this);
		secPassDialog.show(manager, "order_secondary_password");
		// Runs the show transaction at once, so the dialog is created before its btnForgotPassword
		// field is read below.
		manager.executePendingTransactions();
		secPassDialog.btnForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderActivity.this, GetPassCodeSecondaryPassword.class);
				intent.putExtra("id", "OrderWindow");
				intent.putExtra("Scrip", scrip);
				intent.putExtra("Market", market);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		try {
			if (dialog instanceof OrderSecPassDialog) {
				// The secondary password is verified
				new PlaceOrderProcessRequest().execute();
			} else if (dialog instanceof OrderScripSettingsDialog) {
				OrderScripSettingsDialog scripDialog = (OrderScripSettingsDialog) dialog;
				// Upper-cased and trimmed; an empty entry leaves the scrip unchanged, and when no
				// market is selected the current market is kept.
				String newScrip = scripDialog.txtScrip.getText().toString().trim().toUpperCase();
				Object newMarket = scripDialog.spinnerMarket.getSelectedItem();
				if (newScrip.length() > 0)
					setScrip(newScrip, newMarket == null ? market : newMarket.toString());
			} else if (dialog instanceof OrderVolumeSettingsDialog) {
				// The dialog saves its values after this call, so they are read from its fields
				OrderVolumeSettingsDialog volumeDialog = (OrderVolumeSettingsDialog) dialog;
				// Text that does not parse throws; the catch reports it and the rest of this
				// branch is skipped.
				volumeIncrement = Long.parseLong(volumeDialog.txtVolumeIncrementInput.getText()
						.toString().replaceAll("\\,", ""));
				txtVolume.setText(Long.parseLong(volumeDialog.txtVolumeInput.getText()
						.toString().replaceAll("\\,", "")) + "");
			} else if (dialog instanceof OrderPriceSettingsDialog) {
				// Only the price step is taken from this dialog.
				priceIncrement = Double.parseDouble(((OrderPriceSettingsDialog) dialog).txtPriceInput
						.getText().toString().replaceAll("\\,", ""));
			}
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		// Nothing changes on cancel
	}

	private void showToast(String message) {
		toastText.setText(message);
		toast.show();
	}

	private void showDialog(String message) {
		// Dismissed first so that a new message replaces the one on screen.
		if (dialog.isShowing())
			dialog.dismiss();
		dialog.setMessage(message);
		dialog.show();
	}

	/**
	 * Session ended or replaced. Go to login activity
	 */
	private void logout() {
		// Called for logout or ENDUP replies from both the feed request and the order request.
		showToast("Your Session has been expired.");
		Intent i = new Intent(OrderActivity.this, LoginActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Lower lock and upper cap of the scrip, as MboActivity reads them
	 */
	private void singleFeedCall() {
		HttpCall httpCall = new HttpCall(getApplicationContext(), new SingleFeedResultProcess());
		try {
			String abc = URLEncoder.encode(Calendar.getInstance().getTime().toString(), "UTF-8");
			String sessionId = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
			// A single symbol, written as scrip:market followed by a pipe.
			String symbolList = URLEncoder.encode(scrip + ":" + market + "|", "UTF-8");
			String urlStr = AppConfig.serverURL + "singlefeed?FromActivity=OrderActivitySingleFeed&SESSION_ID="
					+ sessionId + "&symbollist=" + symbolList + "&abc=" + abc;
			httpCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlStr);
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}

	private class SingleFeedResultProcess implements CallReturn {

		@Override
		public String onCallCompleted(String result) {
			// logout and ENDUP both end the session here; the other failure markers are only
			// logged, and the limits stay at 0.
			if (result.equalsIgnoreCase("logout") || result.equalsIgnoreCase("ENDUP")) {
				logout();
			} else if (result.equalsIgnoreCase("NoInterNet") || result.equalsIgnoreCase("ClientProtocolException")
					|| result.equalsIgnoreCase("IOException") || result.equalsIgnoreCase("Exception")) {
				Utilities.println("SingleFeedResultProcess in Order Activity Some Exception");
			} else {
				try {
					// capObject comes as a JSON string inside the reply object, so it is parsed a
					// second time; an empty object leaves the limits at 0.
					JSONObject capObject = new JSONObject(new JSONObject(result).getString("capObject"));
					// Contracts shown under PMEX have no lock/cap values
					if (capObject.length() > 0
							&& !(AppConfig.isShowPMEX && Logs.allContract.contains(scrip))) {
						// Commas are removed before parsing, e.g. "1,234.50" becomes 1234.5.
						lowerLock = Double.parseDouble(capObject.getString("lowerLocked").replaceAll("\\,", ""));
						upperCap = Double.parseDouble(capObject.getString("upperCapped").replaceAll("\\,", ""));
						txtLowerLock.setText(priceFormat().format(lowerLock));
						txtUpperLock.setText(priceFormat().format(upperCap));
					}
				} catch (Exception e) {
					Utilities.handleException(e);
				}
			}
			return null;
		}
	}

	private class PlaceOrderCallResultProcess implements CallReturn {

		@Override
		public String onCallCompleted(String res) {
			try {
				// The progress dialog from onPreExecute is closed first, whatever the reply.
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				if (res.equalsIgnoreCase("logout") || res.equalsIgnoreCase("ENDUP")) {
					logout();
				} else if (res.equalsIgnoreCase("NoInterNet")) {
					showDialog("You are not connected to Internet. Please try again later !");
				} else if (res.equalsIgnoreCase("IOException") || res.equalsIgnoreCase("ClientProtocolException")
						|| res.equalsIgnoreCase("Exception")) {
					showDialog("Server is not responding. Please try again later !");
				} else {
					// Any other reply is the server's own text about the order, shown as it is.
					showDialog(res);
				}
			} catch (Exception e) {
				Utilities.handleException(e);
			}
			return null;
		}
	}

	private class PlaceOrderProcessRequest extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(OrderActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
			pDialog.setCancelable(false);
			pDialog.setMessage("Placing order!");
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... v) {
			Utilities.println("Order Activity -> placeOrder");
			HttpCall hc = new HttpCall(getApplicationContext(), new PlaceOrderCallResultProcess());
			try {
				String sDate = URLEncoder.encode(Calendar.getInstance().getTime().toString(), "UTF-8");
				String sSessionId = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
				String sFormActivity = URLEncoder.encode("OrderActivityPlaceOrder", "UTF-8");

				// Logs.MaxOrder is read and then incremented, so each order sent takes the next
				// client order number, e.g. 57 goes out and 58 is used next; volume and price are
				// appended as plain numbers, price being 0 for a market order.
				String url = AppConfig.serverURL + "placeOrder?" + "FromActivity=" + sFormActivity
						+ "&abc=" + sDate + "&userid=" + Logs.Username + "&usercode=" + Logs.UserCode
						+ "&scrip=" + URLEncoder.encode(scrip, "UTF-8")
						+ "&market=" + URLEncoder.encode(market, "UTF-8")
						+ "&side=" + URLEncoder.encode(side, "UTF-8")
						+ "&ordertype=" + URLEncoder.encode(orderType, "UTF-8")
						+ "&volume=" + volume + "&price=" + price
						+ "&account=" + URLEncoder.encode(account, "UTF-8")
						+ "&orderno=" + (Logs.MaxOrder++)
						+ "&pin=" + URLEncoder.encode(pin, "UTF-8")
						+ "&SESSION_ID=" + sSessionId;

				hc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
			} catch (Exception e) {
				Utilities.handleException(e);
			}
			return null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses reach the empty onBackPressed; the screen is left with its Back button
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
	}
}
