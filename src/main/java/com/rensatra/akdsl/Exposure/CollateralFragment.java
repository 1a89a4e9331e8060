/*
 * Shows a paged list of collateral rows for the account chosen in a spinner, fetched from the
 * server 15 records per page. Choosing an account clears the list; scrolling to the list end then
 * calls getData, which sends one HTTP request at a time. CollateralResultProcess parses each reply
 * into CollateralBean rows, appends them to allData and refills the adapter. allData,
 * allRowsCount, preLast and isInProgress are shared by the scroll callback, the request and its
 * result handler, and together they decide whether another page is requested. Error replies,
 * re-login results and expired sessions end in a dialog or a return to the login screen.
 */
package com.rensatra.akdsl.Exposure;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.rensatra.akdsl.Adapter.CollateralCustomBaseAdapter;
import com.rensatra.akdsl.Beans.AccountBean;
import com.rensatra.akdsl.Beans.CollateralBean;
import com.rensatra.akdsl.Component.HttpCall;
import com.rensatra.akdsl.Login.LoginActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.CallReturn;
import com.rensatra.akdsl.Util.DatabaseHandler;
import com.rensatra.akdsl.Util.Logout;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.ReloginResult;
import com.rensatra.akdsl.Util.Utilities;
import com.rensatra.akdsl.ViewHolder.RecordCountView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CollateralFragment extends Fragment implements AbsListView.OnScrollListener,ReloginResult,Logout{
	
	private Spinner spinnerAccount;
	private ArrayAdapter<String> dataAdapterAccount;
	private ListView listView;

	private Context context;
	private DatabaseHandler databaseHandler;
	private AlertDialog dialog;
	private ProgressDialog progressDialog;

	private Toast toast;
	private TextView toastText;
	
	/**
	 * Position of the last item for which a page load was triggered. It keeps onScroll from
	 * requesting the same page twice while the list end stays in view. Reset to 0 on refresh.
	 */
	private int preLast;
	private CollateralCustomBaseAdapter baseAdapter;
	/**
	 * Every row received so far for the current account, in arrival order. Its size determines the
	 * next page number.
	 */
	private ArrayList<CollateralBean> allData = new ArrayList<CollateralBean>();
	
	/**
	 * Total number of rows the server reports for the account; it caps the page count in getData.
	 * Until a reply carries a count, the value set here or in onClickRefresh is used.
	 */
	private double allRowsCount=10000;
	private RecordCountView holderRecordCount = new RecordCountView();
	/**
	 * True while a page request is out. It is set just before the request starts and cleared first
	 * thing in the result handler, so getData sends at most one request at a time.
	 */
	private boolean isInProgress = false;
	
	@Override
	public void onActivityCreated(Bundle bundle){
    	super.onActivityCreated(bundle);
    	
    	// getView is non-null here because onCreateView has already returned the inflated layout.
    	context = this.getView().getContext();
    	
    	spinnerAccount = (Spinner) this.getView().findViewById(R.id.spinnerAccount);
    	listView = (ListView) this.getView().findViewById(R.id.listView);
    	
    	
    	databaseHandler = new DatabaseHandler(getActivity());
    	
    	// The spinner entries are the account numbers from Logs.accountList, in that list's order.
    	List<String> listAccount = new ArrayList<String>(); 
    	for(AccountBean accountBean: Logs.accountList){
    		listAccount.add(accountBean.getAccountNo());
    	}
    	dataAdapterAccount = new ArrayAdapter<String>(context, R.layout.my_spinner_default,listAccount);
        dataAdapterAccount.setDropDownViewResource(R.layout.my_spinner_dropdown);
        spinnerAccount.setAdapter(dataAdapterAccount);
    	
    	//Set footer record count View
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer shows the record count. Because it is part of the list, it is counted in the
        // totalItemCount that onScroll sees.
        View footerView = inflater.inflate(R.layout.record_count, null, false);
        
        holderRecordCount.textView = (TextView)footerView.findViewById(R.id.txtRecordCount);
        holderRecordCount.textView.setText("");
        footerView.setTag(holderRecordCount);
        listView.addFooterView(footerView);
 
        baseAdapter = new CollateralCustomBaseAdapter(context);
        listView.setAdapter(baseAdapter);
        listView.setOnScrollListener(this);
    	
        // The toast view and the alert dialog are built once here and reused; showDialog and
        // logout only change their text.
        View layout = getActivity().getLayoutInflater().inflate(R.layout.toast_warning,
                (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
	    toastText = (TextView) layout.findViewById(R.id.toastText);
	    toastText.setText("Your Session has been expired!");
	    toast = new Toast(getActivity());
	    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	    toast.setDuration(Toast.LENGTH_SHORT);
	    toast.setView(layout);
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setMessage("");
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
    }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View rootView = inflater.inflate(R.layout.fragment_collateral, container,false);
		 return rootView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
       Logs.globalContext = context;
       
       // Preselects the account stored for the current user. If that number is not in the spinner,
       // the first entry is chosen instead.
       String account = databaseHandler.getAccount(Logs.Username).getAccountNo();

       
       int spinnerPositionAccount = dataAdapterAccount.getPosition(account);
       if(spinnerPositionAccount==-1){
       	spinnerAccount.setSelection(0);
       }
       else{
       	spinnerAccount.setSelection(spinnerPositionAccount);
       }
       
       // The listener is attached after the selection is set. From then on, each account choice
       // resets the list through onClickRefresh.
       setEvents();
	}
	
	
	private void setEvents(){
    	spinnerAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				onClickRefresh(null);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
    }
	
	/**
	 * Starts over for the selected account without sending a request itself. It empties the list
	 * and resets preLast, so the next onScroll that reaches the list end calls getData for page 1.
	 * Until a reply supplies the real total, the page cap is ceil(1000/15) = 67.
	 */
	public void onClickRefresh(View view){
    	allData.clear();
    	allRowsCount = 1000;
    	preLast=0;
    	setDataToAdapter(allData);
    }
	
	private void dismissProgressDialog(){
		 if (progressDialog != null) {
			 if(progressDialog.isShowing())
				 progressDialog.dismiss();
			progressDialog = null;
		 }
	}
	
	/**
	 * Maps a result code to a message and shows the shared dialog. ClientProtocolException and
	 * IOException are tested before the general contains-Exception case, so they get their own
	 * messages. Text that matches no case is shown as it is. On success, the pending page is
	 * fetched again.
	 */
	private void showDialog(String string){
    	if(dialog!=null)
			dialog.dismiss();
    	if (string.equalsIgnoreCase("NoInterNet")){
    		dialog.setMessage("You are not connected to Internet. Please try again later !");
    	}
    	else if (string.equalsIgnoreCase("ClientProtocolException")){
    		dialog.setMessage("Some error occurred. Please try again later !");
    	}
    	else if (string.equalsIgnoreCase("IOException")){
    		dialog.setMessage("Server is not responding. Please try again later !");
    	}
    	else if (string.contains("Exception")){
    		dialog.setMessage("Some exception occurred. Please try again later !");
    	}
    	else if (string.equalsIgnoreCase("ENDUP")){
    		dialog.setMessage("You are disconnected from server. Please re-login the App !");
    	}
    	else if (string.equalsIgnoreCase("logout")){
    		logout();
    	}
    	else if (string.equalsIgnoreCase("success")){
    		dialog.setMessage("Your session has been established successfully !");
    		getData();
    	}
    	else if (string.equalsIgnoreCase("result is empty")){
    		dialog.setMessage("No result from server, Please try again later !");
    	}
    	else if(string.equalsIgnoreCase("already logged in")){
    		dialog.setMessage("Your connection is already established !");
    	}
    	else{
    		dialog.setMessage(string);
    	}
    	dialog.show();
    }
	
	private void setDataToAdapter(ArrayList<CollateralBean> data){
 	   // Posted to the UI thread because adapter and view changes belong there; this way it works
 	   // from any calling thread.
 	   getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        baseAdapter.refill(data);
		        
		        if (allData.size() > 0){
					// Example: with 30 rows loaded and a reported total of 120, the footer reads
					// 30 of 120 Records., with both numbers formatted by Logs.volumeFormat.
					holderRecordCount.textView.setText(Logs.volumeFormat.format(data.size())+" of "+ Logs.volumeFormat.format(allRowsCount)+" Records.");
				}
				else{
					holderRecordCount.textView.setText("0 Record.");
				}
			}
		});
 }
	
	
	/**
	 * Pages are numbered from 1 and hold 15 rows each. Example: allRowsCount 100 with 30 rows
	 * loaded gives toPage = ceil(100/15) = 7 and fromPage = ceil(30/15)+1 = 3, so page 3 is
	 * requested. Once all rows are loaded, fromPage passes toPage and nothing is sent.
	 */
	private synchronized void getData(){
	    	try{
		    	int toPage = (int) Math.ceil(allRowsCount / new Double(15));
		     	int fromPage = (int) Math.ceil(allData.size() / new Double(15)) +1;
		     	

			     if (toPage >= fromPage){
			     	if (!isInProgress) {
			     		// Any earlier progress dialog is closed before a new one is built, so only
			     		// one is referenced at a time.
			     		closeProgressDialog();
			     		initProgressDialog();
						progressDialog.show(); 
						
						String encodedUserId = URLEncoder.encode(Logs.Username, "UTF-8");
			    		// The account is read from the spinner at request time.
			    		// CollateralResultProcess, created just below, captures the same value.
			    		String encodedAccount = URLEncoder.encode(spinnerAccount.getSelectedItem().toString(), "UTF-8");
			    		String encoded_Session_ID = URLEncoder.encode(Logs.FeedSessionID,"UTF-8");
			    		
			    		String encodedFromActivity = URLEncoder.encode("CollateralFragment","UTF-8");
			    		HttpCall httpCall = new HttpCall(context,new CollateralResultProcess());
			    		String serverUrl = AppConfig.serverURL+"LogsServletAndroid?FromActivity="+encodedFromActivity+"&SESSION_ID="+encoded_Session_ID+"&userid="+encodedUserId+"&acc="+encodedAccount+"&logname=Collateral&pageNo="+ fromPage+"&recordSize=15";
			     		// Set before execute so that a scroll event during the request cannot
			     		// start a second one.
			     		isInProgress = true;
						httpCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serverUrl);
			    	}
			    }
	    	}
	    	catch(Exception exception){
				closeProgressDialog();
				Utilities.handleException(exception);
			}
	    }
	
	private class CollateralResultProcess implements CallReturn {
		/**
		 * The account that was selected when the request was built; it is compared with the
		 * current selection when the reply arrives.
		 */
		private final String account = spinnerAccount.getSelectedItem().toString();

		@Override
		public String onCallCompleted(String result) {
			// Cleared before any early return so that a later getData can send a new request.
			isInProgress = false;
			// The fragment may have been detached while the request ran; in that case nothing is
			// touched.
			if(getActivity()==null){
				return null;
			}
			if(!account.equals(spinnerAccount.getSelectedItem().toString())){
				// Another account was selected after this page was asked for: its rows are
				// dropped and the first page of the selected account is asked for.
				getData();
				return null;
			}
			// Transport and disconnect codes end the page load with a dialog, and allData stays as
			// it was.
			if(result.equalsIgnoreCase("NoInterNet")||result.equalsIgnoreCase("ClientProtocolException")
					||result.equalsIgnoreCase("IOException")||result.equalsIgnoreCase("Exception")
					||result.equalsIgnoreCase("ENDUP") ){
				Utilities.println("Collateral Fragment Result Process Some Error");
				closeProgressDialog();
				showDialog(result);
			}
			else{
				System.out.println("Debug : "+result);
				// The text after the first ^, up to any further ^, is the total row count,
				// possibly in quotes. For example, a part of " 120" gives 120.0. If it does not
				// parse, the old count stays.
				if(result.indexOf("^")>=0){
					try{
						String replyAllRowPart = result.split("\\^")[1];
						String allRowsCountString = replyAllRowPart.replaceAll("\"", "");
						allRowsCountString = allRowsCountString.trim();
						allRowsCount = Double.parseDouble(allRowsCountString);
					}
					catch(Exception exception){
						Utilities.handleException(exception);
					}
					
				}
				
				if(result.indexOf("|")>=0){
					// Rows are separated by | and columns by ;, and segments without ; are
					// ignored. Each row needs 12 columns: the scrip, then eleven numbers. A row
					// with fewer columns or a non-numeric value fails inside the try and is
					// skipped without stopping the rest.
					String []dataPerRow = result.split("\\|", -1);
					
					for(int i=0;i<dataPerRow.length;i++){
						String rowData = dataPerRow[i];
						if(rowData.indexOf(";")>=0){
							try{
								String []colData = rowData.split(";", -1);
								CollateralBean collateralBean = new CollateralBean();
								collateralBean.scrip = colData[0];
								collateralBean.pendingSell = Logs.volumeFormat.format(Double.parseDouble(colData[1]));
								collateralBean.totalQuantity = Logs.volumeFormat.format(Double.parseDouble(colData[2]));
								collateralBean.soldQuantity = Logs.volumeFormat.format(Double.parseDouble(colData[3]));
								collateralBean.avgBuyRate = Logs.priceFormat.format(Double.parseDouble(colData[4]));
								collateralBean.avgSellRate = Logs.priceFormat.format(Double.parseDouble(colData[5]));
								collateralBean.percent = Logs.priceFormat.format(Double.parseDouble(colData[6]));
								collateralBean.marginizedValue = Logs.priceFormat.format(Double.parseDouble(colData[7]));
								collateralBean.MTM_Price = Logs.priceFormat.format(Double.parseDouble(colData[8]));
								collateralBean.MTM_Amount = Logs.priceFormat.format(Double.parseDouble(colData[9]));
								collateralBean.settledProfitLoss = Logs.priceFormat.format(Double.parseDouble(colData[10]));
								collateralBean.unsettledProfitLoss = Logs.priceFormat.format(Double.parseDouble(colData[11]));
								
								allData.add(collateralBean);
							}
							catch(Exception exception){
								Utilities.handleException(exception);
							}
						}
					}
				}
				// Refills the adapter with every row received so far, not just the new page.
				setDataToAdapter(allData);
				closeProgressDialog();
			}
			return null;
		}
	}
	
	@Override
	public void onDestroy(){
		// Closes the progress dialog so none outlives the fragment's window.
		closeProgressDialog();
		super.onDestroy();
	}

	private void closeProgressDialog(){
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void initProgressDialog(){
    	progressDialog = new ProgressDialog(context,ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
   	 	progressDialog.setMessage("Please wait...");
   	 	progressDialog.setCancelable(false);
   	 	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// lastItem is one past the last visible position; when it equals totalItemCount, footer
		// included, the list end is on screen. Example: an empty list holds only the footer, so
		// first 0 and visible 1 give lastItem 1, which equals the total of 1. Since preLast is 0,
		// a page is requested.
		final int lastItem = firstVisibleItem + visibleItemCount;

        if (lastItem == totalItemCount) {
            if (preLast != lastItem) {
                preLast = lastItem;
                getData();
            }
        }
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Shows the session-expired toast, opens the login screen and finishes the hosting activity,
	 * which takes this fragment with it.
	 */
	public void logout(){
		toastText.setText("Your Session has been expired.");
		toast.show();
		Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        getActivity().finish();
	}
	
	private class LogoutCallResultProcess implements CallReturn{

		@Override
		public String onCallCompleted(String result) {
			try {
				DatabaseHandler dbHandler = new DatabaseHandler(getActivity());

				if(Logs.userSubscribeList.size()>0){
					dbHandler.scripHandler(Logs.Username , Logs.userSubscribeList.toString());
				}
				else{
					dbHandler.scripHandler(Logs.Username , "");
				}
			}
			catch(Exception exception){
				Utilities.handleException(exception);
			}
			return null;
		}
	}
	
	private void logoutFromServer(){
		Utilities.println("Logout -> logoutFromServer");
		HttpCall call = new HttpCall(context,new LogoutCallResultProcess());
		
		try {
			
			Calendar cal = Calendar.getInstance();
			String date = cal.getTime().toString();
			
			String encoded_date = URLEncoder.encode(date,"UTF-8");
			String serverUrl = AppConfig.serverURL+"LogOut?date="+encoded_date+"&userid="+Logs.Username+"&SESSION_ID="+Logs.FeedSessionID;
			
			call.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serverUrl);
		} catch (Exception e) {
			Utilities.handleException(e);
		}
	}
	
	@Override
	public void reloginResult(String result) {
		Utilities.println("Re-Login Result: "+result);
		dismissProgressDialog();
		showDialog(result);
	}

}
