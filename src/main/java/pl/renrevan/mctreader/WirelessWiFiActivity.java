/*
 * Lets the user probe a range of IPv4 addresses on the current Wi-Fi subnet for devices, check
 * some of the found ones in a list and hand them to EPSOcontainer. onCreate applies the skin and
 * prefills the range from the device's own address. It also attaches an input filter to both
 * fields. The scan button validates the range and stores scanFrom, scanTo and scansub in fields,
 * then runScan starts AsyncTaskScanWiFi, which reads those fields, fills mNodesList and calls
 * updatelist to show it. The accept button sends the checked rows to EPSOcontainer and sets
 * mAdded, so the back path runs ReinitDB before finishing instead of finishing at once.
 */
package pl.renrevan.mctreader;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import pl.renrevan.mctreader.NodesWireless.NodeWifi;
import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.Utils.UtilsNetworkHelper;

public class WirelessWiFiActivity extends AppCompatActivity {

    EditText mIPRange1;
    EditText mIPRange2;
    Button mbutton_wifiscan;
    Button mbutton_wifiaccept;
    ListView mList;
    ListView mListview;

    /**
     * Wi-Fi address of the device, read once in onCreate; when it is empty no range is prefilled
     * and the scan task probes nothing, so a scan ends with an empty list.
     */
    private String wip = "";
    /**
     * Last-octet bounds of the scan, both inclusive, set by the scan button only when scanFrom is
     * strictly less than scanTo, and read by the background task.
     */
    int scanFrom;
    int scanTo;
    String scansub;
    /**
     * First line of the most recent /whoami reply, or "" when the request failed or the body was
     * empty.
     */
    String serverResponse;

    /**
     * Colours chosen by SetSkin for the active skin; a skin name that matches no branch leaves
     * them at zero.
     */
    int cRACStitletextcolor, ctextColorSecondary, ccolorAccent;
    ActionBar actionBar;

    AsyncTaskScanWiFi mAsyncTaskScanWiFi;
    ReinitDB mReinitDB;
    /**
     * Nodes found by the latest scan, in the order they were found; row i of mList shows element
     * i, which is how the accept button maps checked rows back to nodes.
     */
    ArrayList<NodeWifi> mNodesList = new ArrayList<NodeWifi>();
    /**
     * Updated on every row click with the number of checked rows and the clicked position.
     */
    int listViewItemsCounter, positionOnListView;
    /**
     * True once the accept button has handed nodes over; onBackPressed uses it to choose between
     * reinitialising through ReinitDB and a plain finish.
     */
    boolean mAdded=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because setTheme only affects views inflated after it is
        // called.
        SetSkin();
        mAdded=false;
        setContentView(R.layout.activity_wireless_wi_fi);

        mIPRange1 = (EditText) findViewById(R.id.IPRange1);
        mIPRange2 = (EditText) findViewById(R.id.IPRange2);

        mbutton_wifiscan = (Button) findViewById(R.id.button_wifiscan);
        mbutton_wifiscan.setOnClickListener(mbutton_wifiscanOnClickListener);

        mbutton_wifiaccept = (Button) findViewById(R.id.button_wifiaccept);
        mbutton_wifiaccept.setOnClickListener(mbutton_wifiacceptOnClickListener);

        mList = (ListView) findViewById(R.id.IPList);

        mList.setClickable(true);
        // Multiple choice lets each row toggle on its own, so the accept button can collect any
        // number of checked rows.
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);


        mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // Highlight the checked rows
                listViewItemsCounter = mList.getCheckedItemCount();
                positionOnListView = position;

                // Repaints every row on screen, not just the clicked one, so unchecking a row also
                // clears its highlight. Child i shows the row at the first visible position plus i.
                for (int i = 0; i < l.getChildCount(); i++) {
                    if (mList.isItemChecked(l.getFirstVisiblePosition() + i))
                        l.getChildAt(i).setBackgroundResource(R.color.AliceBlue);
                    else
                        l.getChildAt(i).setBackgroundResource(R.color.zxing_transparent);

                }
            }
        });

        wip = UtilsNetworkHelper.getwifiIpAddress(getApplicationContext());

        if (!Utils.isEmptyString(wip)) {
            String[] octets = wip.split("\\.");
            String wsub = octets[0] + "." + octets[1] + "." + octets[2] + ".";

            mIPRange1.setText(wsub + "1");
            mIPRange2.setText(wsub + "255");

        }

        // Accepts only (partial) IPv4 addresses with octets up to 255
        InputFilter[] filters = new InputFilter[1];
        // Rebuilds the text the edit would produce and rejects the edit by returning "" when that
        // text is not a prefix of a dotted quad or holds an octet above 255; returning null keeps
        // the edit as typed. E.g. with "192.16" typing "8" gives "192.168" and passes, while "25"
        // followed by "9" gives "259" and is refused.
        filters[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Deletions have an empty source (end equals start), so they always pass and the
                // user can clear the field freely.
                if (end > start) {
                    String destTxt = dest.toString();
                    String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
                    // One to four groups of one to three digits, and a trailing dot is allowed, so
                    // "10." and "10.0.0." are accepted while typing.
                    if (!resultingTxt.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                        return "";
                    } else {
                        // split drops the trailing empty piece, so "10." yields just ["10"] and
                        // Integer.valueOf never sees an empty string.
                        String[] splits = resultingTxt.split("\\.");
                        for (int i = 0; i < splits.length; i++) {
                            if (Integer.valueOf(splits[i]) > 255) {
                                return "";
                            }
                        }
                    }
                }
                return null;
            }

        };

        mIPRange1.setFilters(filters);
        mIPRange2.setFilters(filters);
    }

    /**
     * Collects the checked rows and hands them over, then leaves through the same path as the back
     * button.
     */
    View.OnClickListener mbutton_wifiacceptOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            ArrayList<NodeWifi> mNodes = new ArrayList<NodeWifi>();

            // The row count comes from the adapter set in updatelist; before any scan the list has
            // no rows, so an empty list is passed on.
            for (int i=0;i<mList.getCount();i++){
                if (mList.isItemChecked(i))
                mNodes.add(mNodesList.get(i));
            }


            // Set before onBackPressed is called, so that call takes the ReinitDB path.
            mAdded=true;
            EPSOcontainer.addNodesWiFi(mNodes);

            onBackPressed();
        }
    };

    /**
     * Validates the two fields and starts a scan only when both hold full addresses in one /24
     * subnet with the first below the second; other input returns without scanning.
     */
    View.OnClickListener mbutton_wifiscanOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            String mip1 = String.valueOf(mIPRange1.getText());
            String mip2 = String.valueOf(mIPRange2.getText());

            // An empty field ends the click silently.
            if (Utils.isEmptyString(mip1) || Utils.isEmptyString(mip2))
                return;

            String[] fromOctets = mip1.split("\\.");
            String[] toOctets = mip2.split("\\.");

            // The filter allows partial addresses, so "192.168.1" or "192.168.1." split into three
            // pieces and stop here without a message.
            if (fromOctets.length < 4 || toOctets.length < 4)
                return;

            if ((fromOctets[0].equals(toOctets[0])) && (fromOctets[1].equals(toOctets[1])) && (fromOctets[2].equals(toOctets[2]))) {
                int from, to;
                from = Integer.valueOf(fromOctets[3]);
                to = Integer.valueOf(toOctets[3]);

                // Equal or reversed bounds are rejected with the toast, so a single-address scan
                // is not possible.
                if (from < to) {
                    scanFrom = from;
                    scanTo = to;
                } else {
                    Toast.makeText(WirelessWiFiActivity.this, R.string.scanwifi_wrongrange, Toast.LENGTH_LONG).show();
                    return;
                }

                // Stored in the field because the background task reads it from there.
                scansub = fromOctets[0] + "." + fromOctets[1] + "." + fromOctets[2] + ".";
                runScan();

            }
        }
    };
    /**
     * Picks the theme from the "skintype" preference, defaulting to "Dark" when it is empty; each
     * branch sets the theme, the action bar background, the title colour via a span over the whole
     * title, and the accent colour. A value matching no branch changes nothing here.
     */
    private void SetSkin() {
        String prefSkin = settings.getPref("skintype", getApplicationContext());
        if (settings.isEmptyString(prefSkin)) prefSkin = "Dark";

        if (prefSkin.equals("Dark")) {
            setTheme(R.style.AppTheme_Dark);
            cRACStitletextcolor = getResources().getColor(R.color.RACStitletextcolordark);
            ctextColorSecondary = getResources().getColor(R.color.RACStitletextcolorlight);
            actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.RACSbackroundtitledark)));
            Spannable text = new SpannableString(actionBar.getTitle());
            text.setSpan(new ForegroundColorSpan(cRACStitletextcolor), 0, text.length(), 0);
            actionBar.setTitle(text);

            ccolorAccent = getResources().getColor(R.color.colorAccentdark);
        }

        if (prefSkin.equals("Light")) {
            setTheme(R.style.AppTheme);
            cRACStitletextcolor = getResources().getColor(R.color.RACStitletextcolorlight);
            ctextColorSecondary = getResources().getColor(R.color.RACStitletextcolordark);
            actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.RACSbackroundtitlelight)));
            Spannable text = new SpannableString(actionBar.getTitle());
            text.setSpan(new ForegroundColorSpan(cRACStitletextcolor), 0, text.length(), 0);
            actionBar.setTitle(text);

            ccolorAccent = getResources().getColor(R.color.colorAccentlight);

        }
        if (prefSkin.equals("Blue")) {
            setTheme(R.style.AppTheme_Blue);
            cRACStitletextcolor = getResources().getColor(R.color.RACStitletextcolorblue);
            ctextColorSecondary = getResources().getColor(R.color.RACStitletextcolorsecondaryblue);
            actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.RACSbackroundtitleblue)));
            Spannable text = new SpannableString(actionBar.getTitle());
            text.setSpan(new ForegroundColorSpan(cRACStitletextcolor), 0, text.length(), 0);
            actionBar.setTitle(text);

            ccolorAccent = getResources().getColor(R.color.colorAccentblue);
        }
        if (prefSkin.equals("Green")) {
            setTheme(R.style.AppTheme_Green);
            cRACStitletextcolor = getResources().getColor(R.color.RACStitletextcolorgreen);
            ctextColorSecondary = getResources().getColor(R.color.RACStitletextcolorsecondarygreen);
            actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.RACSbackroundtitlegreen)));
            Spannable text = new SpannableString(actionBar.getTitle());
            text.setSpan(new ForegroundColorSpan(cRACStitletextcolor), 0, text.length(), 0);
            actionBar.setTitle(text);


            ccolorAccent = getResources().getColor(R.color.colorAccentgreen);
        }
        if (prefSkin.equals("LightBlue")) {
            setTheme(R.style.AppThemeLightBlue);
            cRACStitletextcolor = getResources().getColor(R.color.RACStitletextcolorlightblue);
            ctextColorSecondary = getResources().getColor(R.color.RACStitletextcolordark);
            actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.RACSbackroundtitlelightblue)));
            Spannable text = new SpannableString(actionBar.getTitle());
            text.setSpan(new ForegroundColorSpan(cRACStitletextcolor), 0, text.length(), 0);
            actionBar.setTitle(text);
            ccolorAccent = getResources().getColor(R.color.colorAccentlight);
        }
    }


    /**
     * Replaces the adapter with one over the current mNodesList, so the rows always reflect the
     * list filled by the latest finished scan.
     */
    void updatelist(){

         WifiNodesAdapter mAdapter = new WifiNodesAdapter(this, mNodesList);
        mList.setAdapter(mAdapter);

    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Keeps the soft keyboard hidden each time the screen comes back.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_wireless_wi_fi, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed but starts no action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Swaps in a fresh list before starting the task, so results from an earlier scan are never
     * mixed into the new one.
     */
    void runScan()
    {
        mNodesList = new ArrayList<NodeWifi>(); // each scan fills its own list; the shown one stays as it is until the scan ends
        mAsyncTaskScanWiFi = new AsyncTaskScanWiFi(this);
        mAsyncTaskScanWiFi.execute();
    }

    @Override
    public void onBackPressed()
    {
        // After an accept, finishing is left to ReinitDB's onPostExecute; otherwise the activity
        // closes at once.
        if (mAdded){
            mReinitDB = new ReinitDB(this);
            mReinitDB.execute();

        }
        else finish();
    }


    /**
     * Probes each address of the chosen range in the background behind a non-cancelable progress
     * dialog, adds matching devices to mNodesList, then shows them through updatelist.
     */
    class AsyncTaskScanWiFi extends AsyncTask<Void, String, Void>{

        private WirelessWiFiActivity activity;
        private ProgressDialog progressDialog;

        public AsyncTaskScanWiFi(WirelessWiFiActivity activity) {
            this.activity = activity;
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getApplicationContext().getResources().getString(R.string.connectingProgressDialogMessage));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected void onProgressUpdate(String... arr) {
            super.onProgressUpdate(arr);
            // Shows the message passed to publishProgress, which doInBackground uses to report the
            // address being pinged or checked.
            progressDialog.setMessage(arr[0]);
        }
        @Override
        protected Void doInBackground(Void... arg0) {

            if (!Utils.isEmptyString(wip)) {
                // A local copy of the field set by the scan button; it shadows the field for the
                // rest of the loop.
                String scansub=WirelessWiFiActivity.this.scansub;


                int from = scanFrom;
                int to = scanTo;
                int i;

                // The upper bound is inclusive, so scanFrom 10 and scanTo 20 probe eleven
                // addresses.
                for (i = from; i < to + 1; i++) {
                    String ip = scansub + String.valueOf(i);

                    publishProgress(getApplicationContext().getResources().getString(R.string.scanwifi_scan) + " " + ip);
                    if (Utils.debug) Log.w("###############RACSPoint", "PING" + ip);

                    // Hosts that do not answer are skipped before any hardware-address lookup or
                    // HTTP request.
                    if (UtilsNetworkHelper.isReachable(scansub + String.valueOf(i) )){

                        // Upper-cased so the prefix test below does not depend on letter case.
                        String hardwareaddress = UtilsNetworkHelper.getHardwareAddress(ip).toUpperCase();

                        // Only hosts whose hardware address starts with this prefix get the HTTP
                        // check; all others are ignored.
                        if (hardwareaddress.startsWith("AC:8A:CD")) {

                            publishProgress(getApplicationContext().getResources().getString(R.string.scanwifi_check) + " " + ip);

                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            String url = "http://"+ scansub + String.valueOf(i) + "/whoami";
                            HttpParams httpParameters = new BasicHttpParams();
                            // Connect and read timeouts of 5000 ms each bound how long one silent
                            // device can hold up the scan.
                            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
                            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                            HttpClient httpclient = new DefaultHttpClient(httpParameters);

                            try {
                                HttpGet httpget = new HttpGet();
                                httpget.setURI(new URI(url));
                                HttpResponse response = httpclient.execute(httpget);

                                HttpEntity entity = response.getEntity();
                                InputStream is = entity.getContent();

                                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                                // Only the first line of the reply is used.
                                serverResponse = reader.readLine();
                                is.close();

                            } catch (Exception e) {
                                // Any failure of the request or the read counts as an empty reply,
                                // so the host is skipped below.
                                serverResponse = "";
                            }

                            // readLine returns null on an empty body; this keeps the startsWith
                            // call below from failing.
                            if (serverResponse == null) serverResponse = "";

                            // The reply must start with "RACSAir"; the part after the first '#' is
                            // split on ';', and a node is kept only when there are at least six
                            // fields and field 1 starts with "SDV". E.g.
                            // "RACSAir#a;SDV1;b;c;d;Hall" gives type "SDV1" and comment "Hall".
                            if (serverResponse.startsWith("RACSAir")) {

                                String[] records = serverResponse.split("#");

                                // When EPSOcontainer reports this hardware address as existing,
                                // the loop moves straight to the next address and the host is not
                                // offered.
                                if (EPSOcontainer.SDVMACExists(hardwareaddress)==true) continue;

                                String[] fields = records[1].split(";");

                                if (fields.length>5) {
                                    if (fields[1].startsWith("SDV")) {

                                        // Only the address and hardware address come from the
                                        // scan; comment and type are set from the reply fields
                                        // just below.
                                        NodeWifi Node = new NodeWifi(-1,null,null,ip ,hardwareaddress,0,0);
                                        Node.Comment(fields[5]);
                                        Node.Type(fields[1]);
                                        mNodesList.add(Node);
                                    }
                                }

                            }
                        }
                    }
                }
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so it can rebuild the list; the dialog is closed one second
            // after the list is shown.
            progressDialog.show();
            updatelist();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();

                }
            }, 1000);
        }

    }


    /**
     * Runs EPSOcontainer.ReinitSDV off the UI thread behind a non-cancelable dialog, then closes
     * the dialog and finishes the activity 100 ms after it completes.
     */
    class ReinitDB extends AsyncTask<Void, String, Void>{

        private WirelessWiFiActivity activity;
        private ProgressDialog progressDialog;

        public ReinitDB(WirelessWiFiActivity activity) {
            this.activity = activity;
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getApplicationContext().getResources().getString(R.string.ProgressDialogMessageRefreshDB));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected void onProgressUpdate(String... arr) {
            super.onProgressUpdate(arr);
            progressDialog.setMessage(arr[0]);

        }
        @Override
        protected Void doInBackground(Void... arg0) {

            EPSOcontainer.ReinitSDV();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();

                    // The activity closes only after the reinitialisation has run, so the caller
                    // sees the updated state.
                    finish();

                }
            }, 100);
        }

    }
}
