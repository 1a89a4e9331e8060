/*
 * Shows one log for the chosen account, loading it page by page from LogsServletAndroid. onCreate
 * picks the layout and adapter from the logname extra; onResume selects the account and calls
 * onClickRefresh, which empties the rows and refills the adapter. With only the footer left,
 * onScroll sees the last item on screen and calls getData, which works out the next page from the
 * rows held and the server's total and keeps a single request open. LogResultProcess reads the
 * total after a caret, turns each row into a bean and refills the adapter, so reaching the footer
 * again fetches the next page.
 */
package com.rensatra.akdsl.Logs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensatra.akdsl.Adapter.ConsolidatedOutstandingLogBaseAdapter;
import com.rensatra.akdsl.Adapter.ConsolidatedTradeLogBaseAdaptor;
import com.rensatra.akdsl.Adapter.OutstandingLogBaseAdapter;
import com.rensatra.akdsl.Adapter.TradeLogBaseAdaptor;
import com.rensatra.akdsl.Beans.AccountBean;
import com.rensatra.akdsl.Beans.ConsolidateLogBean;
import com.rensatra.akdsl.Beans.LogsBean;
import com.rensatra.akdsl.Component.HttpCall;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.CallReturn;
import com.rensatra.akdsl.Util.DatabaseHandler;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.Utilities;
import com.rensatra.akdsl.ViewHolder.RecordCountView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * One log of the selected account, named by the "logname" extra (TradeLog, OutstandingLog,
 * ConsolidatedTradeLog or ConsolidatedOutstandingLog). Pages rows from the server, 15 per
 * request, as the list is scrolled to its footer, like CollateralFragment.
 */
public class LogListActivity extends Activity implements AbsListView.OnScrollListener {

	/**
	 * The adapter type chosen from this in onCreate also decides how reply rows are parsed.
	 */
	private String logname;
	private Spinner spinnerAccount;
	private ArrayAdapter<String> dataAdapterAccount;
	private ListView listView;
	private BaseAdapter baseAdapter;
	private AlertDialog dialog;
	private ProgressDialog progressDialog;

	/**
	 * Item count at which a fetch was last triggered; onScroll fetches again only when the count
	 * at the bottom differs, so repeated scroll events at the same end do not resend the request.
	 */
	private int preLast;
	/** Rows of the trade and outstanding logs; the consolidated logs use consolidateData. */
	private ArrayList<LogsBean> logsData = new ArrayList<LogsBean>();
	private ArrayList<ConsolidateLogBean> consolidateData = new ArrayList<ConsolidateLogBean>();
	/**
	 * Total row count reported by the server, which bounds the last page; each refresh sets it to
	 * 1000 until a reply gives the real total.
	 */
	private double allRowsCount = 10000;
	private RecordCountView holderRecordCount = new RecordCountView();
	/**
	 * Set just before a request is sent and cleared when its reply arrives, so at most one page
	 * request is open.
	 */
	private boolean isInProgress = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logname = getIntent().getStringExtra("logname");
		// The extra must be set; any value other than the three named here opens the trade log.
		if (logname.equals("OutstandingLog")) {
			setContentView(R.layout.activity_outstanding_log);
			baseAdapter = new OutstandingLogBaseAdapter(this);
		} else if (logname.equals("ConsolidatedTradeLog")) {
			setContentView(R.layout.activity_consolidate_trade_log);
			baseAdapter = new ConsolidatedTradeLogBaseAdaptor(this);
		} else if (logname.equals("ConsolidatedOutstandingLog")) {
			setContentView(R.layout.activity_consolidate_outstanding_log);
			baseAdapter = new ConsolidatedOutstandingLogBaseAdapter(this);
		} else {
			setContentView(R.layout.activity_trade_log);
			baseAdapter = new TradeLogBaseAdaptor(this);
		}

		spinnerAccount = (Spinner) findViewById(R.id.spinnerAccount);
		listView = (ListView) findViewById(R.id.listView);

		// Spinner entries are the account numbers, in Logs.accountList order.
		List<String> listAccount = new ArrayList<String>();
		for (AccountBean accountBean : Logs.accountList) {
			listAccount.add(accountBean.getAccountNo());
		}
		dataAdapterAccount = new ArrayAdapter<String>(this, R.layout.my_spinner_default, listAccount);
		dataAdapterAccount.setDropDownViewResource(R.layout.my_spinner_dropdown);
		spinnerAccount.setAdapter(dataAdapterAccount);

		// The footer is always the list's last item, which is what onScroll watches for.
		View footerView = getLayoutInflater().inflate(R.layout.record_count, null, false);
		holderRecordCount.textView = (TextView) footerView.findViewById(R.id.txtRecordCount);
		holderRecordCount.textView.setText("");
		footerView.setTag(holderRecordCount);
		listView.addFooterView(footerView);
		listView.setAdapter(baseAdapter);
		listView.setOnScrollListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setMessage("");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog = builder.create();
	}

	/**
	 * Selects the stored default account (else the first) and reloads the log, so an order
	 * cancelled meanwhile is gone from it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Logs.globalContext = this;

		// Default account stored locally for the logged-in user; when it is not in the spinner,
		// getPosition returns -1 and the first account is used.
		String account = new DatabaseHandler(this).getAccount(Logs.Username).getAccountNo();
		int spinnerPositionAccount = dataAdapterAccount.getPosition(account);
		spinnerAccount.setSelection(spinnerPositionAccount == -1 ? 0 : spinnerPositionAccount);
		// Each account change restarts paging for the newly selected account.
		spinnerAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				onClickRefresh(null);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Also refreshes directly, so the log reloads on every resume even when the selection does
		// not change.
		onClickRefresh(null);
	}

	/**
	 * Resets paging; the footer left alone in the list makes onScroll request page 1.
	 */
	public void onClickRefresh(View view) {
		// Both lists are emptied whatever the log type; only one of them is ever filled.
		logsData.clear();
		consolidateData.clear();
		allRowsCount = 1000;
		// Reset so that the next onScroll, which sees the footer as the last item, is not taken
		// for a repeat and requests page 1.
		preLast = 0;
		setDataToAdapter();
	}

	/**
	 * Sum of both lists; since one of them stays empty, this is the row count of the current log.
	 */
	private int rowCount() {
		return logsData.size() + consolidateData.size();
	}

	private void setDataToAdapter() {
		// Hands the list that matches the adapter type to that adapter's refill method.
		if (baseAdapter instanceof TradeLogBaseAdaptor)
			((TradeLogBaseAdaptor) baseAdapter).refill(logsData);
		else if (baseAdapter instanceof OutstandingLogBaseAdapter)
			((OutstandingLogBaseAdapter) baseAdapter).refill(logsData);
		else if (baseAdapter instanceof ConsolidatedTradeLogBaseAdaptor)
			((ConsolidatedTradeLogBaseAdaptor) baseAdapter).refill(consolidateData);
		else
			((ConsolidatedOutstandingLogBaseAdapter) baseAdapter).refill(consolidateData);

		if (rowCount() > 0) {
			// Example: 30 rows with a total of 47 show "30 of 47 Records.", both numbers formatted
			// by Logs.volumeFormat.
			holderRecordCount.textView.setText(Logs.volumeFormat.format(rowCount()) + " of " + Logs.volumeFormat.format(allRowsCount) + " Records.");
		} else {
			holderRecordCount.textView.setText("0 Record.");
		}
	}

	/**
	 * Maps a failure marker to a message for the shared OK dialog built in onCreate.
	 */
	private void showDialog(String string) {
		if (string.equalsIgnoreCase("NoInterNet")) {
			dialog.setMessage("You are not connected to Internet. Please try again later !");
		} else if (string.equalsIgnoreCase("ClientProtocolException")) {
			dialog.setMessage("Some error occurred. Please try again later !");
		} else if (string.equalsIgnoreCase("IOException")) {
			dialog.setMessage("Server is not responding. Please try again later !");
		} else if (string.equalsIgnoreCase("ENDUP")) {
			dialog.setMessage("You are disconnected from server. Please re-login the App !");
		} else {
			dialog.setMessage("Some exception occurred. Please try again later !");
		}
		dialog.show();
	}

	private synchronized void getData() {
		try {
			// Pages hold 15 rows: a total of 47 gives toPage 4 (ceil of 3.13), and with 30 rows
			// held fromPage is 3 (ceil of 2, plus 1). Dividing by a Double keeps the fraction, so
			// ceil can round up.
			int toPage = (int) Math.ceil(allRowsCount / new Double(15));
			int fromPage = (int) Math.ceil(rowCount() / new Double(15)) + 1;

			// No request once the rows held cover the total (fromPage past toPage), while one is
			// pending, or when no account is selected.
			if (toPage >= fromPage && !isInProgress && spinnerAccount.getSelectedItem() != null) {
				// Any earlier dialog is closed first, so only one progress dialog is tracked.
				closeProgressDialog();
				progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
				progressDialog.setMessage("Please wait...");
				progressDialog.setCancelable(false);
				progressDialog.show();

				String encodedUserId = URLEncoder.encode(Logs.Username, "UTF-8");
				String encodedAccount = URLEncoder.encode(spinnerAccount.getSelectedItem().toString(), "UTF-8");
				String encoded_Session_ID = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
				String encodedFromActivity = URLEncoder.encode("LogListActivity", "UTF-8");
				HttpCall httpCall = new HttpCall(this, new LogResultProcess());
				String serverUrl = AppConfig.serverURL + "LogsServletAndroid?FromActivity=" + encodedFromActivity + "&SESSION_ID=" + encoded_Session_ID + "&userid=" + encodedUserId + "&acc=" + encodedAccount + "&logname=" + logname + "&pageNo=" + fromPage + "&recordSize=15";
				// Set only after the URL is built, so an exception while encoding leaves no
				// request marked as open.
				isInProgress = true;
				httpCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serverUrl);
			}
		} catch (Exception exception) {
			closeProgressDialog();
			Utilities.handleException(exception);
		}
	}

	private class LogResultProcess implements CallReturn {
		@Override
		public String onCallCompleted(String result) {
			// Cleared first, for failures too, so the next scroll can request again.
			isInProgress = false;
			closeProgressDialog();
			// Failure markers show a message and leave the rows and the total unchanged.
			if (result.equalsIgnoreCase("NoInterNet") || result.equalsIgnoreCase("ClientProtocolException")
					|| result.equalsIgnoreCase("IOException") || result.equalsIgnoreCase("Exception")
					|| result.equalsIgnoreCase("ENDUP")) {
				showDialog(result);
				return null;
			}
			// The total is the text after the first caret with double quotes removed, e.g. a piece
			// "\"47\"" after the caret sets allRowsCount to 47; a bad number is reported and the
			// old total kept.
			if (result.indexOf("^") >= 0) {
				try {
					allRowsCount = Double.parseDouble(result.split("\\^")[1].replaceAll("\"", "").trim());
				} catch (Exception exception) {
					Utilities.handleException(exception);
				}
			}
			// Rows are split on '|' and columns on ';'; a bad row is dropped alone.
			for (String rowData : result.split("\\|", -1)) {
				// Pieces without a semicolon are not rows and are skipped.
				if (rowData.indexOf(";") >= 0) {
					try {
						// The -1 limit keeps trailing empty columns, so an empty last field still
						// has its index.
						String[] colData = rowData.split(";", -1);
						// Trade and outstanding rows have ten columns: scrip, market, order
						// number, time and type, then price, value, fill, total volume and
						// remaining, the numeric ones reformatted for display.
						if (baseAdapter instanceof TradeLogBaseAdaptor || baseAdapter instanceof OutstandingLogBaseAdapter) {
							LogsBean logsBean = new LogsBean();
							logsBean.scrip = colData[0];
							logsBean.market = colData[1];
							logsBean.orderNo = colData[2];
							logsBean.time = colData[3];
							logsBean.type = colData[4];
							logsBean.price = Logs.priceFormat.format(Double.parseDouble(colData[5]));
							logsBean.value = Logs.priceFormat.format(Double.parseDouble(colData[6]));
							logsBean.fill = Logs.volumeFormat.format(Double.parseDouble(colData[7]));
							logsBean.totalVolume = Logs.volumeFormat.format(Double.parseDouble(colData[8]));
							logsBean.remaining = Logs.volumeFormat.format(Double.parseDouble(colData[9]));
							logsData.add(logsBean);
						} else {
							// Consolidated rows have six columns: market, scrip, average, total
							// volume, total value and type; here the market comes before the
							// scrip.
							ConsolidateLogBean consolidateLogBean = new ConsolidateLogBean();
							consolidateLogBean.market = colData[0];
							consolidateLogBean.scrip = colData[1];
							consolidateLogBean.average = Logs.priceFormat.format(Double.parseDouble(colData[2]));
							consolidateLogBean.totalVolume = Logs.volumeFormat.format(Double.parseDouble(colData[3]));
							consolidateLogBean.totalValue = Logs.priceFormat.format(Double.parseDouble(colData[4]));
							consolidateLogBean.type = colData[5];
							consolidateData.add(consolidateLogBean);
						}
					} catch (Exception exception) {
						Utilities.handleException(exception);
					}
				}
			}
			// Also updates the footer count; a page that added rows moves the footer down, so the
			// next scroll to it fetches more.
			setDataToAdapter();
			return null;
		}
	}

	private void closeProgressDialog() {
		// Does nothing when no dialog is open; the field is set to null so the same dialog is not
		// dismissed twice.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Position just past the last visible item; it equals totalItemCount when the footer is on
		// screen.
		final int lastItem = firstVisibleItem + visibleItemCount;
		// Example: 15 rows plus the footer make 16 items; when the footer shows, lastItem is 16,
		// which differs from preLast, so one fetch starts and preLast becomes 16.
		if (lastItem == totalItemCount && preLast != lastItem) {
			preLast = lastItem;
			getData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
