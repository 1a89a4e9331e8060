/*
 * Lists the user's trading accounts and lets the user pick one as the preferred default. The list
 * lives in the shared Logs.accountList: onStart shows it directly when it is non-empty, otherwise
 * LoadAllAccountRequest fetches it from the server and then installs the adapter. Tapping a row
 * saves that account through DatabaseHandler and updates Logs.DefaultAccountNumber/Name, and the
 * adapter shows a check on the matching row. A server reply with the "ENDUP" marker triggers
 * logout back to LoginActivity.
 */
package com.rensatra.akdsl.Settings;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensatra.akdsl.Beans.AccountBean;
import com.rensatra.akdsl.Component.HttpCall;
import com.rensatra.akdsl.Component.HttpClientClass;
import com.rensatra.akdsl.Login.LoginActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.CallReturn;
import com.rensatra.akdsl.Util.DatabaseHandler;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.Utilities;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPreferredAccountActivity extends ListActivity{

	ListView listView;
	ImageButton btnBack;
	AccountCustomBaseAdaptor baseAdapter;
	DatabaseHandler databaseHandler;
	/**
	 * A single holder shared across the activity. getView only uses it between fetching and
	 * filling one row; each row keeps its own holder in its tag.
	 */
	ViewHolder holder;
	/**
	 * Built once in onStart with the session-expired text and only shown by logout.
	 */
	Toast toast;
	ProgressDialog pDialog;
	private Utilities utilities = new Utilities();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_preferred_account);
		listView =(ListView) findViewById(android.R.id.list);
		btnBack = (ImageButton) findViewById(R.id.preferredBack);
		listView.setFastScrollEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logs.globalContext = this;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Accounts already cached in the shared list are shown without a request. Otherwise a load
		// starts unless the progress dialog is already showing, so onStart running again during a
		// load does not start a second one.
		if(Logs.accountList.size() > 0){
			baseAdapter = new AccountCustomBaseAdaptor(getApplicationContext(), Logs.accountList);
			this.setListAdapter(baseAdapter);
		}
		else if(pDialog == null || !pDialog.isShowing()){
			new LoadAllAccountRequest().execute();
		}

		databaseHandler = new DatabaseHandler(getApplicationContext());
		// The current default is read back from the database for this user, so the check mark
		// reflects the stored choice even before any tap.
		Logs.DefaultAccountNumber = databaseHandler.getAccount(Logs.Username).getAccountNo();
		Logs.DefaultAccountName = databaseHandler.getAccount(Logs.Username).getAccountName();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter was built over Logs.accountList, so the same position picks the same
				// account from both.
				AccountBean accBean = (AccountBean)baseAdapter.getItem(position);
				databaseHandler.accountHandler(Logs.accountList.get(position), Logs.Username);
				databaseHandler.printAllAccounts(Logs.Username);

				Logs.DefaultAccountNumber = accBean.getAccountNo();
				Logs.DefaultAccountName = accBean.getAccountName();
				// Redraws all rows so the check moves to the new Logs.DefaultAccountNumber.
				baseAdapter.notifyDataSetChanged();
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_warning,(ViewGroup) findViewById(R.id.toast_layout_root));

		TextView textView = (TextView) layout.findViewById(R.id.toastText);
		textView.setText("Your Session has been expired!");

		toast = new Toast(this);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))  {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed(){

	}
	/**
	 * Called on the UI thread from onPostExecute. The server logout runs asynchronously while the
	 * activity immediately switches to LoginActivity and finishes.
	 */
	private void logout(){
		toast.show();
		logoutFromServer();
		Intent loginIntent = new Intent(SetPreferredAccountActivity.this, LoginActivity.class);
		startActivity(loginIntent);
		finish();
	}

	private void logoutFromServer(){
		Utilities.println("Logout -> logoutFromServer");
		HttpCall _call = new HttpCall(this, new LogoutCallResultProcess());
		try{
			Calendar cal = Calendar.getInstance();
			Date dateTime = cal.getTime();
			String date = dateTime.toString();
			date = URLEncoder.encode(date, "UTF-8");

			String address = AppConfig.serverURL + "LogOut?date=" + date + "&userid=" + Logs.Username + "&SESSION_ID="+Logs.FeedSessionID;
			_call.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, address);
		}
		catch(Exception e){
			Utilities.handleException(e);
		}
	}

	private class LogoutCallResultProcess implements CallReturn {
		public LogoutCallResultProcess() {
		}

		@Override
		public String onCallCompleted(String result){
			try{
				DatabaseHandler handler = new DatabaseHandler(getApplicationContext());

				if(Logs.userSubscribeList.size() > 0 ){
					handler.scripHandler(Logs.Username, Logs.userSubscribeList.toString());
				}
				else{
					handler.scripHandler(Logs.Username, "");
				}
			}
			catch(Exception e){
				Utilities.handleException(e);
			}
			return null;
		}
	}

	//Load Account List-Start
	private class LoadAllAccountRequest extends AsyncTask<Void, Void, Void>{
		/**
		 * Reply from the GetAccount request. It is read in onPostExecute to detect the session-end
		 * marker.
		 */
		String responseLoadAllAccount;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(pDialog!=null){
				pDialog = null;
			}
			pDialog = new ProgressDialog(SetPreferredAccountActivity.this);
			pDialog.setCancelable(false);
			pDialog.setMessage("Loading Accounts!");
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Thread.currentThread().setName("Loading All Account");
			HttpClientClass utility = new HttpClientClass();
			try{
				String userID = URLEncoder.encode(Logs.Username, "UTF-8");
				String feedSessionID = URLEncoder.encode(Logs.FeedSessionID, "UTF-8");
				String fromActivity = URLEncoder.encode("SetPreferredAccount", "UTF-8");

				responseLoadAllAccount = utility.executeHttpPost(AppConfig.serverURL + "GetAccount?FromActivity="+fromActivity+"&userid=" + userID + "&SESSION_ID="+feedSessionID+"&account=android");

				// A reply without "ENDUP" is expected to be a JSON array of objects with "account"
				// and "name" strings, for example [{"account":"A1","name":"Main"}].
				if(!responseLoadAllAccount.contains("ENDUP")){
					JSONArray jsonArr = new JSONArray(responseLoadAllAccount);
					for ( int i = 0; i <  jsonArr.length(); i++ ) {
						JSONObject jsonObj = jsonArr.getJSONObject(i);

						AccountBean accBean = new AccountBean();
						accBean.setAccountNo(jsonObj.getString("account"));
						accBean.setAccountName(jsonObj.getString("name"));

						// Accounts are appended to the shared list without clearing it first. If
						// parsing fails partway, the entries added before the failure remain.
						Logs.accountList.add(accBean);
					}
				}
			}
			catch(JSONException e){
				Utilities.handleException(e);
			}
			catch (Exception e) {
				Utilities.handleException(e);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(pDialog.isShowing()){
				pDialog.dismiss();
			}
			// The adapter below is still installed after a logout, over whatever accounts were
			// added.
			if(responseLoadAllAccount != null && responseLoadAllAccount.contains("ENDUP")){
				logout();
			}
			baseAdapter = new AccountCustomBaseAdaptor(getApplicationContext(), Logs.accountList);
			SetPreferredAccountActivity.this.setListAdapter(baseAdapter);
		}
	}
	//Load Account List-End

	public class AccountCustomBaseAdaptor extends BaseAdapter{
		Context context;
		List<AccountBean> accList;
		/**
		 * Keeps a reference to the given list, so adds made to Logs.accountList are visible after
		 * notifyDataSetChanged.
		 */
		public AccountCustomBaseAdaptor(Context context, List<AccountBean> data){
			this.context = context;
			this.accList = data;
		}
		@Override
		public int getCount() {
			return accList.size();
		}
		@Override
		public Object getItem(int position) {
			return accList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}
		@Override
		public View getView(final int position, View row, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) SetPreferredAccountActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled row already holds its ViewHolder in its tag, so the inflation and view
			// lookups happen only for new rows.
			if(row==null){
				row = inflater.inflate(R.layout.listitem_account, null);
				holder = new ViewHolder();
				holder.accountNumber = (TextView)row.findViewById(R.id.accNo);
				holder.accountName = (TextView)row.findViewById(R.id.accName);
				holder.check = (ImageView)row.findViewById(R.id.check);
				row.setTag(holder);
			}
			else{
				holder= (ViewHolder)row.getTag();
			}
			// Matching ignores case. INVISIBLE, rather than GONE, keeps the check's space so
			// unchecked rows line up with the checked one.
			if(accList.get(position).getAccountNo().equalsIgnoreCase(Logs.DefaultAccountNumber)){
				holder.check.setVisibility(View.VISIBLE);
			}
			else{
				holder.check.setVisibility(View.INVISIBLE);
			}
			holder.accountNumber.setText(accList.get(position).getAccountNo());
			holder.accountName.setText(accList.get(position).getAccountName());

			return row;
		}
	}
	/**
	 * Caches a row's views so getView can fill a recycled row without looking them up again.
	 */
	private class ViewHolder{
		TextView accountNumber, accountName;
		ImageView check;
	}
}
