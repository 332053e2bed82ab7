/*
 * Lets the user configure a home-screen widget by choosing a global command, an icon and a
 * background color, then saves those choices per widget ID. onCreate reads the server settings,
 * applies the skin theme, and starts LoadCommandsTask. That task logs in when needed, fetches the
 * command list over SOAP, and on the UI thread fills the command spinner and the parallel ID list.
 * A spinner selection copies the matching name and ID into fields, and the add button writes
 * title, command ID, icon index and color index to SharedPreferences. It then refreshes the widget
 * and returns RESULT_OK with the widget ID. The static load and delete helpers read and remove the
 * same per-widget keys.
 */
package pl.renrevan.mctreader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.UUID;

import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.soap.ArrayOfGlobalCommandData;
import pl.renrevan.mctreader.soap.BasicHttpBinding_IConfigurationQueryService;
import pl.renrevan.mctreader.soap.GlobalCommandData;
import pl.renrevan.mctreader.soap.LoginWebService;

public class globalcommandlargeConfigureActivity extends Activity {


    /**
     * Every stored key is one of these prefixes followed by the widget ID, so widget 42 gets
     * "appwidget_42" for its title and "appwidget_commandid42" for its command.
     */
    private static final String PREFS_NAME = "pl.renrevan.mctreader.globalcommandwidget";
    private static final String PREF_PREFIX_KEY = "appwidget_";
    private static final String PREF_PREFIX_KEY_COMMANDID = "appwidget_commandid";
    private static final String PREF_PREFIX_KEY_COMMANDICO = "appwidget_comamndico";
    private static final String PREF_PREFIX_KEY_COMMANDCOL = "appwidget_commandcol";
    Spinner spinner;

    /**
     * Static, so they outlive this activity instance; both arrays are filled from the same service
     * list in the same order, and the selection listener reads both at one index.
     */
    public static String[] spinnercommandlist = new String[0];
    public static String[] commidlist = new String[0];
    /**
     * Starts as an empty list in onCreate and is replaced only when the background fetch succeeds;
     * populatingSpinner and getListOfCommandIDs both read it after the task ends.
     */
    ArrayOfGlobalCommandData arrayOfCommandsFromService;
    LoginWebService loginWebService;
    Handler handler;

    /**
     * Only the entry count matters to the icon spinner, because getCustomView draws just
     * total_images[position]; the 16 entries here must stay in step with the 16 drawables below.
     */
    String[] spinnerValues = {"Blur", "NFS", "GTA IV", "Racing", "5", "6", "7","8","9","10","11","12","13","14","15","16"};
    /**
     * Nine entries, matching the nine drawables in total_colors that MyAdapterColor indexes by
     * position.
     */
    String[] spinnerValuesColors = {"Blur", "NFS", "GTA IV", "Racing", "Blur", "NFS", "GTA IV", "Racing", ""};

    int[] total_images = {R.drawable.w1b, R.drawable.w2b, R.drawable.w3b, R.drawable.w4b,R.drawable.w5b, R.drawable.w6b, R.drawable.w7b,
            R.drawable.w8b, R.drawable.w9b, R.drawable.w10b, R.drawable.w11b,R.drawable.w12b, R.drawable.w13b, R.drawable.w14b,
            R.drawable.w15b, R.drawable.w16b
    };

    /**
     * Holds a row position as text; it is saved as the icon index when the add button is clicked.
     */
    String choose_icon = "0";

    int[] total_colors = {R.drawable.viso_transparent, R.drawable.viso_white, R.drawable.viso_orange, R.drawable.viso_pink,
            R.drawable.viso_red, R.drawable.viso_green, R.drawable.viso_turquoise, R.drawable.viso_blue, R.drawable.viso_darkblue

    };
    String choose_color = "0";

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID, in which
     * case onCreate finishes at once.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    EditText mAppWidgetText;
    String settingsLogin = "";
    String settingsPassword = "";
    String settingsIP = "";
    String settingsCredentialID = "";
    String settingsPort = "";
    /**
     * This default instance is replaced in onCreate by one pointing at the configured server.
     */
    BasicHttpBinding_IConfigurationQueryService configurationService = new BasicHttpBinding_IConfigurationQueryService();
    String commandName = "";
    String commandID = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Host, port and credentials come from the app settings each time the activity is created.
        settingsIP = settings.getPref("prefintegrationserverip", getApplicationContext());
        settingsPort = settings.getPref("prefintegrationserverport", getApplicationContext());
        settingsLogin = settings.getPref("prefintegrationserverlogin", getApplicationContext());
        settingsPassword = settings.getPref("prefintegrationserverpassword", getApplicationContext());
        settingsCredentialID = settings.getPref("prefintegrationservercredential", getApplicationContext());

        configurationService = new BasicHttpBinding_IConfigurationQueryService(null, "http://" + settingsIP + ":" + settingsPort + "/ConfigurationQuery", Utils.getTimeOut());
        loginWebService = new LoginWebService();
        arrayOfCommandsFromService = new ArrayOfGlobalCommandData();

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);

        // The theme has to be applied before setContentView so the inflated views use it; an
        // unknown skin name sets no theme here, and an empty one is treated as Light.
        String skinType = settings.getPref("skintype", getApplicationContext());

        if (settings.isEmptyString(skinType))
            skinType = "Light";
        if (skinType.equals("Dark"))
            setTheme(R.style.RACSDialog_dark);
        if (skinType.equals("Light"))
            setTheme(R.style.RACSDialog);
        if (skinType.equals("Blue"))
            setTheme(R.style.RACSDialog_blue);
        if (skinType.equals("Green"))
            setTheme(R.style.RACSDialog_green);

        setContentView(R.layout.globalwidget_configure);
        mAppWidgetText = (EditText) findViewById(R.id.appwidget_text);
        findViewById(R.id.add_button).setOnClickListener(mOnClickListener);


        spinner = (Spinner) findViewById(R.id.spinneroutputlist);
        Spinner sp_show = (Spinner) findViewById(R.id.spinner_show);
        Spinner sp_color = (Spinner) findViewById(R.id.spinner_color);

        // Both spinners inflate spinner_image_style, so each row shows an image chosen by its
        // position.
        sp_show.setAdapter(new MyAdapter(this, R.layout.spinner_image_style, spinnerValues));
        sp_color.setAdapter(new MyAdapterColor(this, R.layout.spinner_image_style, spinnerValuesColors));

        // Runs the network fetch off the UI thread; the command spinner stays empty until
        // onPostExecute fills it.
        new globalcommandlargeConfigureActivity.LoadCommandsTask(this).execute();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // ArrayAdapter reports the position as the item ID, so id indexes both parallel
                // arrays directly.
                commandID = String.valueOf(commidlist[(int) id]);
                commandName = spinnercommandlist[(int) id];
                commentupdate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to the first command when the spinner reports no selection.
                commandID = String.valueOf(commidlist[0]);
                commandName = spinnercommandlist[0];
            }
        });

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Missing extras, or extras without the key, both leave the ID invalid.
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Shows the current command name in the text box.
        commentupdate();
    }

    /**
     * Builds the spinner labels from each command's Name in list order; if the fetch produced
     * nothing, it shows a toast and leaves the spinner as it was.
     */
    public void populatingSpinner() {
        handler = new Handler();
        if (!arrayOfCommandsFromService.isEmpty()) {
            String[] arrOfStr = new String[arrayOfCommandsFromService.size()];

            for (int y = 0; y < arrayOfCommandsFromService.size(); y++) {
                arrOfStr[y] = ((GlobalCommandData) arrayOfCommandsFromService.get(y)).Name;
            }
            spinnercommandlist = arrOfStr;
            ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, R.layout.spinner_style, spinnercommandlist);
            spinner.setAdapter(spinnerArrayAdapter);

        } else {
            final Context cntxt = getApplicationContext();

            // Called from onPostExecute on the UI thread, so runOnUiThread runs the toast at once.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(cntxt, R.string.commandsNotAvailable, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Converts each command's ID to text at the same index as its name, so position N in the
     * spinner maps to commidlist[N].
     */
    public void getListOfCommandIDs() {

        if (!arrayOfCommandsFromService.isEmpty()) {

            String[] arrOfStrID = new String[arrayOfCommandsFromService.size()];
            for (int y = 0; y < arrayOfCommandsFromService.size(); y++) {
                arrOfStrID[y] = String.valueOf(((GlobalCommandData) arrayOfCommandsFromService.get(y)).ID);
            }

            // With an empty list this assignment is skipped and commidlist keeps whatever an
            // earlier run stored.
            commidlist = arrOfStrID;

        }
    }

    /**
     * Posts the text change to the UI thread, so it is valid from any thread.
     */
    private void commentupdate() {
        runOnUiThread(new Runnable() {
            public void run() {
                mAppWidgetText.setText(commandName);
            }
        });
    }

    /**
     * Reads the current text box and selections at click time, so whatever the user edited last is
     * what gets stored.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final Context context = globalcommandlargeConfigureActivity.this;

            // When the button is clicked, save the string in our prefs and return that they
            // clicked OK.
            String titleString = mAppWidgetText.getText().toString();
            saveTitlePref(context, mAppWidgetId, titleString);
            saveCommandIDPref(context, mAppWidgetId, commandID);
            // the spinners' adapters set these while drawing any row; the selection is what was chosen
            choose_icon = String.valueOf(((Spinner) findViewById(R.id.spinner_show)).getSelectedItemPosition());
            choose_color = String.valueOf(((Spinner) findViewById(R.id.spinner_color)).getSelectedItemPosition());
            saveCommandIcoPref(context, mAppWidgetId, choose_icon);
            // apply updates the in-memory preferences immediately, so the widget update below
            // reads the new values even before they reach disk.
            saveCommandColPref(context, mAppWidgetId, choose_color);

            // Push widget update to surface with newly set prefix
            globalcommandwidgetlarge.updateAppWidget(context, AppWidgetManager.getInstance(context),
                    mAppWidgetId);

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            // The widget host matches the result to the placement by this ID; the earlier
            // RESULT_CANCELED is overridden here.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };

    // Write the prefix to the SharedPreferences object for this widget
    static void saveTitlePref(Context context, int appWidgetId, String text) {
        // Mode 0 is MODE_PRIVATE; every helper opens the same named file.
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY + appWidgetId, text);
        prefs.apply();
    }

    // Write the command ID to the SharedPreferences object for this widget
    static void saveCommandIDPref(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY_COMMANDID + appWidgetId, text);
        prefs.apply();
    }

    // Write the icon index to the SharedPreferences object for this widget
    static void saveCommandIcoPref(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY_COMMANDICO + appWidgetId, text);
        prefs.apply();
    }

    // Write the color index to the SharedPreferences object for this widget
    static void saveCommandColPref(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY_COMMANDCOL + appWidgetId, text);
        prefs.apply();
        // Logs the saved color index only when the app's debug flag is set.
        if (Utils.debug)
            Log.w("command widget color", String.valueOf(text));
    }

    // Read the prefix from the SharedPreferences object for this widget.
    // If there is no preference saved, get the default from a resource
    static String loadTitlePref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        // A null default distinguishes a missing key from a stored value, so only a missing title
        // falls back to the resource string.
        String prefix = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
        if (prefix != null) {
            return prefix;
        } else {
            return context.getString(R.string.appwidget_text);
        }
    }

    /**
     * Removes the title key for one widget; other widgets' keys are untouched because each key
     * ends with its own ID.
     */
    static void deleteTitlePref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(PREF_PREFIX_KEY + appWidgetId);
        prefs.apply();
    }

    // Remove the command ID from the SharedPreferences object for this widget
    static void deleteCommandIDPref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(PREF_PREFIX_KEY_COMMANDID + appWidgetId);
        prefs.apply();
    }

    // Remove the icon index from the SharedPreferences object for this widget
    static void deleteCommandIcoPref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(PREF_PREFIX_KEY_COMMANDICO + appWidgetId);
        prefs.apply();
    }

    /**
     * Draws each icon spinner row, both closed and in the dropdown, through getCustomView.
     */
    public class MyAdapter extends ArrayAdapter<String> {
        public MyAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        /**
         * Inflates a fresh row each call and sets its image from total_images by position; a
         * position outside 0 to 15 would throw ArrayIndexOutOfBoundsException.
         */
        public View getCustomView(final int pos, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner_image_style, prnt, false);

            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.left_pic);
            left_icon.setImageResource(total_images[pos]);
            // Runs for every row drawn, including dropdown rows, so this field follows drawing,
            // not selection.
            choose_icon = String.valueOf(pos);
            if (Utils.debug)
                Log.w("globalwidget conf icon", String.valueOf(pos));

            return mySpinner;
        }
    }

    /**
     * Same scheme as MyAdapter, but indexing the nine background drawables in total_colors.
     */
    public class MyAdapterColor extends ArrayAdapter<String> {
        public MyAdapterColor(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(final int pos, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner_image_style, prnt, false);

            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.left_pic);
            // Position 0 maps to the transparent background; the saved color index refers to this
            // order.
            left_icon.setImageResource(total_colors[pos]);
            choose_color = String.valueOf(pos);

            return mySpinner;
        }
    }

    // A private async class to hold a progress dialog box while the commands are loaded
    private class LoadCommandsTask extends AsyncTask<Void, String, Void> {

        /**
         * The dialog is built from the activity, not the application context, because a dialog
         * needs a window-bearing context.
         */
        private globalcommandlargeConfigureActivity activity;
        private ProgressDialog progressDialog;

        public LoadCommandsTask(globalcommandlargeConfigureActivity activity) {
            this.activity = activity;
            progressDialog = new ProgressDialog(activity);

        }

        /**
         * Runs on the UI thread after doInBackground returns, so touching the spinner and the
         * static arrays here needs no extra synchronization.
         */
        @Override
        protected void onPostExecute(Void result) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The Handler binds to the UI thread's looper, so the dialog is closed there one
            // second (1000 ms) later.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                }
            }, 1000);
            // The labels are filled before the IDs; both come from the same list, so their indexes
            // match.
            populatingSpinner();
            getListOfCommandIDs();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // If the server does not respond, the task skips login and fetch, so the list
                // stays as it was and populatingSpinner shows the toast.
                if (Utils.IPserverAvailable(getApplicationContext())) {

                    // The credentials are read again here, so changes made after onCreate are
                    // used.
                    settingsLogin = settings.getPref("prefintegrationserverlogin", getApplicationContext());
                    settingsPassword = settings.getPref("prefintegrationserverpassword", getApplicationContext());

                    // Logs in only when no session exists; the returned GUID is stored and reused
                    // by later tasks.
                    if (!Utils.isLoggedIn()) {
                        publishProgress(getApplicationContext().getResources().getString(R.string.logging));
                        Utils.setGUID(loginWebService.loginWithString(settingsLogin, settingsPassword, getApplicationContext()));

                    }

                    // A null GUID means login failed; the fetch is skipped and the dialog shows
                    // the failure message.
                    if (Utils.getGUID() != null) {
                        publishProgress(getApplicationContext().getResources().getString(R.string.loadingCommandsInProgress));
                        getCommandsFromServer();
                    } else {
                        publishProgress(getApplicationContext().getResources().getString(R.string.loginActionFailed));
                    }
                } else {
                    publishProgress(getApplicationContext().getResources().getString(R.string.noResponseFromServer));
                }
            } catch (Exception e) {
                // The stack trace is the only trace of a failure; the user sees just whichever
                // progress message was set last.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Shows a blocking dialog before the background work starts, so the user cannot interact
         * until it is dismissed.
         */
        @Override
        protected void onPreExecute() {

            progressDialog.setMessage(getApplicationContext().getResources().getString(R.string.connectingProgressDialogMessage));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Each publishProgress call sends one string; its first value replaces the dialog message.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            progressDialog.setMessage(values[0]);
        }

        /**
         * Replaces the shared command list with the server's global commands for the current
         * session.
         */
        public void getCommandsFromServer() {
            try {
                // UUID.fromString throws on a malformed GUID; the catch below then leaves the list
                // unchanged, and the spinner shows the not-available toast.
                arrayOfCommandsFromService = configurationService.GetGlobalCommands(UUID.fromString(Utils.getGUID()));
                spinnercommandlist = new String[arrayOfCommandsFromService.size()];

            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

}
