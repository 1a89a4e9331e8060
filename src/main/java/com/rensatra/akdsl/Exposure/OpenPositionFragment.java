/*
 * Keeps an accumulated list of open positions for the spinner's account and fetches more on
 * demand. Scrolling to the footer calls getData, which works out the next page from the rows
 * already held and sends one request at a time. OpenPositionResultProcess reads the total, parses
 * and formats each row, appends it to allData and calls setDataToAdapter. That method hands the
 * whole list to the adapter and updates the footer count on the UI thread. A spinner selection or
 * Refresh clears everything, and paging starts again from page 1.
 */
package com.rensatra.akdsl.Exposure;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rensatra.akdsl.Adapter.OpenPositionCustomBaseAdapter;
import com.rensatra.akdsl.Beans.AccountBean;
import com.rensatra.akdsl.Beans.OpenPositionBean;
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
 * Pages the open positions of the selected account from the server, 15 per request, and appends
 * them as the list is scrolled to its footer. The column titles come from Logs.PositionTitles
 * (';'-separated, in the row's column order) when the login reply gives them.
 */
public class OpenPositionFragment extends Fragment implements AbsListView.OnScrollListener {

	private Spinner spinnerAccount;
	private ArrayAdapter<String> dataAdapterAccount;
	private ListView listView;

	private Context context;
	private DatabaseHandler databaseHandler;
	private AlertDialog dialog;
	private ProgressDialog progressDialog;

	/**
	 * Holds firstVisibleItem + visibleItemCount from the last onScroll that fired a load.
	 * onClickRefresh resets it to 0 so the same bottom position can load again.
	 */
	private int preLast;
	private OpenPositionCustomBaseAdapter baseAdapter;
	/**
	 * All rows fetched so far for the current account, in arrival order; its size decides the next
	 * page number.
	 */
	private ArrayList<OpenPositionBean> allData = new ArrayList<OpenPositionBean>();

	/** Total row count reported by the server; an upper bound until a reply arrives. */
	private double allRowsCount = 10000;
	private RecordCountView holderRecordCount = new RecordCountView();
	/**
	 * True from sending a request until its reply is handled, so getData sends no second request
	 * while one is open.
	 */
	private boolean isInProgress = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_open_position, container, false);
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		context = this.getView().getContext();

		spinnerAccount = (Spinner) this.getView().findViewById(R.id.spinnerAccount);
		listView = (ListView) this.getView().findViewById(R.id.listView);
		databaseHandler = new DatabaseHandler(getActivity());

		// Titles fill the header's children by index, and the loop stops at the shorter of the
		// two, so extra titles or extra columns are left alone. Each child must be a TextView.
		if (Logs.PositionTitles.length() > 0) {
			String[] titles = Logs.PositionTitles.split(";");
			ViewGroup header = (ViewGroup) this.getView().findViewById(R.id.layoutHeader);
			for (int i = 0; i < titles.length && i < header.getChildCount(); i++) {
				((TextView) header.getChildAt(i)).setText(titles[i].trim());
			}
		}

		List<String> listAccount = new ArrayList<String>();
		for (AccountBean accountBean : Logs.accountList) {
			listAccount.add(accountBean.getAccountNo());
		}
		dataAdapterAccount = new ArrayAdapter<String>(context, R.layout.my_spinner_default, listAccount);
		dataAdapterAccount.setDropDownViewResource(R.layout.my_spinner_dropdown);
		spinnerAccount.setAdapter(dataAdapterAccount);

		// The footer counts in totalItemCount, which onScroll compares against to load more.
		View footerView = LayoutInflater.from(context).inflate(R.layout.record_count, null, false);
		holderRecordCount.textView = (TextView) footerView.findViewById(R.id.txtRecordCount);
		holderRecordCount.textView.setText("");
		footerView.setTag(holderRecordCount);
		// Added before setAdapter, the footer sits after the rows and holds the record-count text.
		listView.addFooterView(footerView);

		baseAdapter = new OpenPositionCustomBaseAdapter(context);
		listView.setAdapter(baseAdapter);
		listView.setOnScrollListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setMessage("");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog = builder.create();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logs.globalContext = context;

		// -1 means the stored account is not in the spinner, so the first account is used.
		int spinnerPositionAccount = dataAdapterAccount.getPosition(databaseHandler.getAccount(Logs.Username).getAccountNo());
		spinnerAccount.setSelection(spinnerPositionAccount == -1 ? 0 : spinnerPositionAccount);

		// The listener is attached after setSelection, again on each resume. Each selection it
		// reports reloads the list from page 1 for the chosen account.
		spinnerAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				onClickRefresh(null);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/** Clears the list; with only the footer left, onScroll requests page 1 again. */
	public void onClickRefresh(View view) {
		allData.clear();
		allRowsCount = 1000;
		preLast = 0;
		// setDataToAdapter then shows "0 Record." and an empty list, leaving the footer as the
		// only item.
		setDataToAdapter();
	}

	private void showDialog(String string) {
		dialog.dismiss();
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

	private void setDataToAdapter() {
		// Posted to the UI thread so it can be called from the reply handler as well as from
		// onClickRefresh.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				baseAdapter.refill(allData);
				if (allData.size() > 0) {
					// Reads "<held> of <total> Records.", with both numbers formatted by
					// Logs.volumeFormat. allRowsCount shows the bound until a reply replaces it.
					holderRecordCount.textView.setText(Logs.volumeFormat.format(allData.size()) + " of " + Logs.volumeFormat.format(allRowsCount) + " Records.");
				} else {
					holderRecordCount.textView.setText("0 Record.");
				}
			}
		});
	}

	private synchronized void getData() {
		try {
			// Pages hold 15 rows. With a total of 42, toPage is ceil(42/15)=3; with 30 rows held,
			// fromPage is ceil(30/15)+1=3, so page 3 is requested. Once 42 rows are held, fromPage
			// is 4 and nothing more is asked for.
			int toPage = (int) Math.ceil(allRowsCount / 15.0);
			int fromPage = (int) Math.ceil(allData.size() / 15.0) + 1;

			// Past the last page, or with a request still open, the call does nothing.
			if (toPage >= fromPage && !isInProgress) {
				closeProgressDialog();
				progressDialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
				progressDialog.setMessage("Please wait...");
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();

				String encodedUserId = URLEncoder.encode(Logs.Username, "UTF-8");
				String encodedAccount = URLEncoder.encode(spinnerAccount.getSelectedItem().toString(), "UTF-8");
				String encoded_Session_ID = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
				String encodedFromActivity = URLEncoder.encode("OpenPositionFragment", "UTF-8");
				HttpCall httpCall = new HttpCall(context, new OpenPositionResultProcess());
				String serverUrl = AppConfig.serverURL + "LogsServletAndroid?FromActivity=" + encodedFromActivity + "&SESSION_ID=" + encoded_Session_ID + "&userid=" + encodedUserId + "&acc=" + encodedAccount + "&logname=OpenPosition&pageNo=" + fromPage + "&recordSize=15";
				isInProgress = true;
				httpCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serverUrl);
			}
		} catch (Exception exception) {
			// On a failure before or while sending, the progress dialog is closed and the
			// exception goes to Utilities.handleException.
			closeProgressDialog();
			Utilities.handleException(exception);
		}
	}

	/** Reply: ^total^ then '|'-separated rows of 13 ';'-separated columns; a bad row is dropped. */
	private class OpenPositionResultProcess implements CallReturn {
		@Override
		public String onCallCompleted(String result) {
			// Cleared first, whatever the reply, so the next scroll to the footer can load again.
			isInProgress = false;
			closeProgressDialog();
			// These codes stand for a failed call rather than data. The dialog explains them and
			// no rows are added.
			if (result.equalsIgnoreCase("NoInterNet") || result.equalsIgnoreCase("ClientProtocolException")
					|| result.equalsIgnoreCase("IOException") || result.equalsIgnoreCase("Exception")
					|| result.equalsIgnoreCase("ENDUP")) {
				showDialog(result);
				return null;
			}
			if (result.indexOf("^") >= 0) {
				try {
					// The total is the text after the first caret up to the next, with quotes
					// removed; a reply starting ^"42"^ gives 42. If it cannot be parsed, the
					// previous total is kept.
					allRowsCount = Double.parseDouble(result.split("\\^")[1].replaceAll("\"", "").trim());
				} catch (Exception exception) {
					Utilities.handleException(exception);
				}
			}
			// The reply is split on '|', and only pieces containing ';' are parsed as rows; other
			// pieces, such as empty ones, are skipped.
			for (String rowData : result.split("\\|", -1)) {
				if (rowData.indexOf(";") >= 0) {
					try {
						// Columns 1 to 12 must parse as numbers. Counts go through volumeFormat
						// and prices or amounts through priceFormat. Fewer than 13 columns throws
						// before the bean is added.
						String[] colData = rowData.split(";", -1);
						OpenPositionBean bean = new OpenPositionBean();
						bean.scrip = colData[0];
						bean.netQty = Logs.volumeFormat.format(Double.parseDouble(colData[1]));
						bean.buyTotal = Logs.volumeFormat.format(Double.parseDouble(colData[2]));
						bean.buyAverage = Logs.priceFormat.format(Double.parseDouble(colData[3]));
						bean.buyPending = Logs.volumeFormat.format(Double.parseDouble(colData[4]));
						bean.sellTotal = Logs.volumeFormat.format(Double.parseDouble(colData[5]));
						bean.sellAverage = Logs.priceFormat.format(Double.parseDouble(colData[6]));
						bean.sellPending = Logs.volumeFormat.format(Double.parseDouble(colData[7]));
						bean.transactionAmount = Logs.priceFormat.format(Double.parseDouble(colData[8]));
						bean.MTM_Price = Logs.priceFormat.format(Double.parseDouble(colData[9]));
						bean.MTM_Amount = Logs.priceFormat.format(Double.parseDouble(colData[10]));
						bean.settledProfitLoss = Logs.priceFormat.format(Double.parseDouble(colData[11]));
						bean.unsettledProfitLoss = Logs.priceFormat.format(Double.parseDouble(colData[12]));
						allData.add(bean);
					} catch (Exception exception) {
						Utilities.handleException(exception);
					}
				}
			}
			// Shows all rows held so far, not just this page, since refill replaces the adapter's
			// list.
			setDataToAdapter();
			return null;
		}
	}

	private void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// preLast keeps the same bottom from firing getData twice.
		final int lastItem = firstVisibleItem + visibleItemCount;
		// totalItemCount includes the footer. With an empty list it is 1, so a visible footer
		// gives lastItem 1, which starts the first load.
		if (lastItem == totalItemCount && preLast != lastItem) {
			preLast = lastItem;
			getData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
