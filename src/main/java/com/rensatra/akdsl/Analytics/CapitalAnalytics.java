/*
 * Shows a fixed HTML disclaimer and, when the button is tapped, asks the server for a per-user
 * address and opens it with whatever app handles that URI. onCreate builds one reusable message
 * dialog and wires the button to serverCall, which shows a modal spinner and starts HttpCall with
 * a serverResponse callback. onCallCompleted sends transport status words to showDialog and any
 * other reply to serverFinalResponse, which splits a pipe-delimited answer. The AlertDialog and
 * the pDialog spinner are the shared state: the dialog is reused by swapping its message, and the
 * spinner is cleared before any dialog or viewer appears.
 */
package com.rensatra.akdsl.Analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensatra.akdsl.Component.HttpCall;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.CallReturn;
import com.rensatra.akdsl.Util.Logs;
import com.rensatra.akdsl.Util.Utilities;

import java.net.URLEncoder;

public class CapitalAnalytics extends Activity {

    /**
     * Receives the rendered disclaimer once in onCreate and is not changed afterwards.
     */
    private TextView txtContent;
    private Button btnAnalytics;

    /**
     * Created once in onCreate and reused for every message, so showDialog depends on onCreate
     * having run before any response arrives.
     */
    private AlertDialog dialog;
    /**
     * Null whenever no spinner exists; dismissProgressDialog resets it to null, so calling that
     * method twice, or before any spinner was shown, does nothing.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capital_analytics);
        // On API levels above Gingerbread the main thread's StrictMode policy is replaced with one
        // that permits every operation, so blocking work started from this thread raises no
        // StrictMode penalty.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        txtContent = (TextView) findViewById(R.id.txtContent);
        btnAnalytics = (Button) findViewById(R.id.btnAnalytics);

        // The message starts empty because showDialog sets the real text just before each show.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                CapitalAnalytics.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage("").setTitle("Message").setIcon(R.drawable.message);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        // Not cancelable, so back or an outside touch leaves it open and only the Ok button
        // dismisses it.
        dialog.setCancelable(false);

        // Each tap starts a new request; serverCall dismisses any spinner from an earlier tap
        // before making a new one.
        btnAnalytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverCall();
            }
        });

        String message = getDisclaimer();
        // API 24 and later use the overload that takes flags; older releases only have the
        // single-argument form, and both produce a Spanned with entities such as &amp;nbsp;
        // decoded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtContent.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtContent.setText(Html.fromHtml(message));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.capital_analytics, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action, so selecting it does nothing.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent  event) {
        // Only the first event of a held back key (repeat count 0) is forwarded to onBackPressed;
        // every key, back included, then still reaches the superclass handler.
        if(keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0){
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Removing the spinner here keeps its window from staying attached to an activity that is
        // being destroyed.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * The body is empty and does not call super, so back presses from either path never finish
     * this activity.
     */
    @Override
    public void onBackPressed() {

    }

    private void serverCall(){
        try{
            // Clearing first means a second tap replaces the spinner instead of leaving the
            // earlier one on screen with no reference to dismiss it.
            dismissProgressDialog();
            showProgressDialog();

            // The user name is form-encoded as UTF-8 before it enters the query string, so for
            // example a b becomes a+b and reserved characters such as &amp; become percent
            // escapes.
            String username = URLEncoder.encode(Logs.Username,"UTF-8");
            String urlString = AppConfig.baseURL+ "CapitalAnalyticsServlet?userID=" + username;
            // The application context is passed rather than the activity; the reply comes back
            // through serverResponse.onCallCompleted, which is where the spinner is taken down.
            new HttpCall(getApplicationContext(), new serverResponse()).execute(urlString);
        }catch(Exception e){
            // Any failure from encoding or starting the call goes to Utilities.handleException,
            // and no dialog is shown here.
            Utilities.handleException(e);
        }
    }

    /* Response Handling */

    private class serverResponse implements CallReturn {
        /**
         * Sorts the raw reply into one of five status words, each matched without regard to case
         * and passed unchanged to showDialog for translation, or a server payload for
         * serverFinalResponse; every branch returns null.
         */
        @Override
        public String onCallCompleted(String resStatus) {
            // A reply can arrive after the activity is gone, and showing a dialog on a destroyed
            // activity would fail, so the callback stops there.
            if (isDestroyed()) {
                return null;
            }
            if (resStatus.equalsIgnoreCase("NoInterNet")) {
                showDialog(resStatus);
            } else if (resStatus.equalsIgnoreCase("ClientProtocolException")) {
                showDialog(resStatus);
            } else if (resStatus.equalsIgnoreCase("IOException")) {
                showDialog(resStatus);
            } else if (resStatus.equalsIgnoreCase("Exception")) {
                showDialog(resStatus);
            } else if (resStatus.equalsIgnoreCase("ENDUP")) {
                showDialog(resStatus);
            } else {
                // Anything not equal to a status word, the empty string included, is treated as a
                // server payload.
                serverFinalResponse(resStatus);
            }
            return null;
        }
    }

    private void serverFinalResponse(String response) {
        // The spinner is cleared first, so it is gone even when the reply matches none of the
        // three markers below and nothing else is shown.
        dismissProgressDialog();
        // The markers are tested with contains in the order success, error, exception, so a marker
        // anywhere in the text counts and the first test that matches decides the branch.
        if (response.contains("success|")) {
            // A limit of -1 keeps trailing empty fields, so success|X gives [success, X] and the
            // URI is X, while error| gives [error, ""] and an empty message is shown.
            String[] values = response.split("\\|", -1);
            String url = values[1];
            // ACTION_VIEW with the parsed URI lets the system choose which installed app shows the
            // address.
            Intent inAnalytics = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
            startActivity(inAnalytics);
        } else if (response.contains("error|")) {
            // For both the error and exception forms the field after the first pipe is shown as it
            // is, which reaches the final else in showDialog unless it equals a status word.
            showDialog(response.split("\\|", -1)[1]);
        } else if (response.contains("exception|")) {
            showDialog(response.split("\\|", -1)[1]);
        }
    }

    /**
     * Turns the five status words into fixed user-facing sentences and shows any other text
     * verbatim, always on the single shared dialog.
     */
    private void showDialog(String msg) {
        // Clearing the spinner here is what lets status-word branches of onCallCompleted skip
        // serverFinalResponse and still leave no spinner on screen.
        dismissProgressDialog();
        if (msg.equalsIgnoreCase("NoInterNet")) {
            msg = "You are not connected to Internet. Please try again later !";
            dialog.setMessage(msg);
        } else if (msg.equalsIgnoreCase("ClientProtocolException")) {
            msg = "Some error occurred. Please try again later !";
            dialog.setMessage(msg);
        } else if (msg.equalsIgnoreCase("IOException")) {
            msg = "Server is not responding. Please try again later !";
            dialog.setMessage(msg);
        } else if (msg.equalsIgnoreCase("Exception")) {
            msg = "Some exception occurred. Please try again later !";
            dialog.setMessage(msg);
        } else if (msg.equalsIgnoreCase("ENDUP")) {
            msg = "You are disconnected from server. Please re-login the App !";
            dialog.setMessage(msg);
        } else {
            dialog.setMessage(msg);
        }
        // The same AlertDialog instance is shown each time, so only its latest message is visible.
        dialog.show();
    }

    private void dismissProgressDialog() {
        if (pDialog != null) {
            // Checking isShowing avoids dismissing a spinner that has already left the screen, and
            // the reference is dropped either way.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            pDialog = null;
        }
    }

    /**
     * The spinner is not cancelable, so only the response path or onDestroy removes it. Both
     * serverFinalResponse and showDialog dismiss it first, which means every branch of
     * onCallCompleted clears it.
     */
    private void showProgressDialog() {
        // A new spinner is built on each call, so callers must clear any existing one first, as
        // serverCall does, or the older one loses its only reference.
        pDialog = new ProgressDialog(CapitalAnalytics.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        pDialog.setCancelable(false);
        pDialog.setMessage("Please wait...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();
    }

    /**
     * Returns the fixed HTML disclaimer rendered at startup. Entities such as
     * &lsquo; and &nbsp; are decoded by Html.fromHtml.
     */
    private String getDisclaimer(){
        // The text is a fixed literal with no runtime values; it uses paragraph, bold, list and
        // anchor tags, which Html.fromHtml turns into spans on the TextView.
        return "<p><strong>SECP Research Entity Notification Number: </strong><strong>REP-040 </strong></p><p><strong>Analyst Certification </strong></p><p>The research analyst(s), if any, denoted by AC on the cover of this report, who exclusively reports to the research department head, primarily involved in the preparation, writing and publication of this report, certifies that (1) the views expressed in this report are unbiased and inde-pendent opinions of the Research Analyst which accurately reflect his/her personal views about all of the subject companies/securities and (2) no part of his/her compensation was, is or will be directly or indirectly related to the specific recommendations or views expressed in this report.</p><p>The research analyst or any of its close relatives do not have a financial interest in the securities of the subject company aggregating more than 1% of the value of the company and the research analyst or its close relative have neither served as a director/officer in the past 3 years nor received any compensation from the subject company in the past 12 months. The Research analyst or its close relatives have not traded in the subject security in the past 7 days and will not trade in next 5 days.</p><p><strong>Disclaimer </strong></p><p>This report has been prepared by NORTHWIND CAPITAL CO (hereinafter referred as NWC) and is provided for information purposes only. Under no circumstances is to be used or considered as an offer to sell or solicitation of any offer to buy. While all reasonable care has been taken to ensure that the information contained therein is not untrue or misleading at the time of publication, we make no representation as to its accuracy or completeness and it should not be relied upon as such. This report is provided solely for the information of professional advisers who are expected to make their own investment decisions without undue reliance on this report. Statements regarding future prospects may not be realized while all such information and opinions are subject to change without notice. NWC recommends investors to inde-pendently evaluate particular investments and strategies and it encourages investors to seek the advice of a financial advisor.</p><p>Investments in capital markets are subject to market risk and NWC accepts no responsibility whatsoever for any direct or indirect consequen-tial loss arising from any use of this report or its contents. In particular, the report takes no account of the investment objectives, financial situation and particular need of individuals, who should seek further advice before making any investment or rely upon their own judgment and acumen before making any investment. The views expressed in this document are those of the NWC Research Department and do not necessarily reflect those of NWC or its directors.</p><p>NWC may, to the extent permissible by applicable law or regulation, use the above material, conclusions, research or analysis in which they are based before the material is disseminated to their customers.</p><p>NWC, as a full-service firm, has/intends to have business relationships, including investment-banking relationships, with the companies in this report. Investors should be aware of that the NWC may have a conflict of interest that could affect the objectivity of the report. Investors should consider this report as only a single factor in making their investment decision.</p><p>NWC claims responsibility for Research or other publication disseminating ONLY through its official channels (email address, NWC Web etc.) and DOES NOT take ownership/responsibility for report(s) circulated through other sources (social media, website, blogs etc.) under the name of the organization. NWC Management reserves the right to take action against unauthorized reproduction, distribution or publication of its re-ports.</p><p>&nbsp;</p><p>&nbsp;</p><p><strong>Disclosure of Financial Interest </strong></p><p>NWC or any of its officers and directors does not have a significant financial interest (above 1% of the value of the securities of the subject company) in the securities of the subject company. However, NBP and BOK, being associates of NWC, may trade or have significant financial interest, under normal course of business, in the subject company from time to time. Under normal course of business, NWC, their respective directors, officers, representatives, employees and/or related persons may have a long or short position in any of the securities or other fi-nancial instruments mentioned or issues described herein at any time and may make a purchase and/or sale, or offer to make a purchase and/or sale of any such securities or other financial instruments from time to time in the open market or otherwise. NWC or its employees may trade contrary to the recommendation given by NWC Research through this report or any other. NWC may be providing, or have provided within the previous twelve months, significant advice or brokerage services to the subject company. NWC may have, within the past twelve months, served as manager or co-manager of a public offering of securities for, or currently may make a primary market in issues of, any or all, the entities mentioned in this report or received compensation for corporate advisory services, brokerage services or underwriting ser-vices from the subject company. NWC or any other of its officers and directors have neither served as a director/officer in any company under NWC research coverage in the past 3 years nor received any compensation from the subject company in the past 12 months.</p><p><strong>NWC Research Dissemination Policy </strong></p><p>NORTHWIND CAPITAL CO. endeavors to make all reasonable efforts to disseminate research to all eligible clients in a timely manner through ei-ther physical or electronic distribution such as mail, fax and/or email. Nevertheless, not all clients may receive the material at the same time.</p><p><strong>NWC Stock Rating System </strong></p><p>NWC employs a 3-tier rating mechanism i.e &lsquo;BUY&rsquo;, &lsquo;HOLD&rsquo; and &lsquo;SELL&rsquo;, which is based upon the level of expected return for a specific stock. When total return (capital gain + dividends) exceeds 16%, a &rsquo;BUY&rsquo; rating is assigned. A &lsquo;SELL&rsquo; rating is issued whenever total return is less than -6% and for return in between the 2 ranges, &lsquo;HOLD&rsquo; rating is meted out. Different securities firms use a variety of rating terms/systems to describe their recommendations. Similar rating terms used by other securities companies may not be equivalent to NWC rating system.</p><p>Time horizon is usually the annual financial reporting period of the company (unless otherwise mentioned in the report). Ratings are updat-ed daily and can therefore change daily. They can change because of a move in the stock's price, a change in the analyst's estimate of the stock's fair value, a change in the analyst's assessment of a company's business risk, or a combination of any of these factors. In addition, research reports contain information carrying the analyst&rsquo;s views and investors should carefully read the entire research report and not infer its contents from the rating ascribed by the analyst. In any case, ratings or research should not be used or relied upon as investment advice. An investor&rsquo;s decision to buy, sell or hold a stock should depend on individual circumstances (such as the investors existing holdings or in-vestment objectives) and other considerations.</p><p><strong>Target price risk disclosures </strong></p><p>Any inability to compete successfully in the markets may harm the business. This could be a result of many factors which may include (but not limited to) geographic mix and introduction of improved products or service offerings by competitors. The results of operations may be materially affected by global economic conditions generally, including conditions in financial markets. The company is exposed to market risks, such as changes in interest rates, foreign exchange rates and input prices. From time to time, the company may enter into transactions, including transactions in derivative instruments, to manage/offset certain of these exposures.</p><p><strong>Valuation Methodology </strong></p><p>To arrive at our period end target prices, NWC uses different valuation methodologies including</p><ul><li>Discounted cash flow (DCF, DDM)</li><li>Relative Valuation (P/E, P/B, P/S etc.)</li><li>Equity &amp; Asset return based methodologies (EVA, Residual Income etc.)</li></ul><p><strong>SECP JamaPunji Portal link: </strong><a href='http://www.JamaPunji.pk'>www.JamaPunji.pk</a></p><p><strong>Frequently Used Acronyms </strong></p><p><strong>TP </strong>Target Price <strong>DCF </strong>Discounted Cash Flows <strong>FCF </strong>Free Cash Flows</p><p><strong>FCFE </strong>Free Cash Flows to Equity <strong>FCFF </strong>Free Cash Flows to Firm <strong>DDM </strong>Dividend Discount Model</p><p><strong>SOTP </strong>Sum of the Parts <strong>P/E </strong>Price to Earnings ratio <strong>P/Bv </strong>Price to Book ratio</p><p><strong>P/S </strong>Price to Sales <strong>EVA </strong>Economic Valued Added <strong>BVPS </strong>Book Value per Share</p><p><strong>EPS </strong>Earnings per Share <strong>DPS </strong>Dividend per Share <strong>DY </strong>Dividend Yield</p><p><strong>ROE </strong>Return on Equity <strong>ROA </strong>Return on Assets</p>";
    }
}
