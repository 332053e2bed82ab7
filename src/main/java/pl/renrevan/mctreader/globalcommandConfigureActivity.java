/*
 * Lets the user set up a home-screen command widget. It reads the server connection settings and
 * runs a background task that logs in and fetches the global commands from a SOAP configuration
 * service. The commands fill a spinner whose choice supplies the widget's label and command ID,
 * while two image spinners pick an icon and a background color by position. Pressing the add
 * button stores these under keys suffixed with the widget ID, redraws the widget and returns
 * RESULT_OK; backing out leaves the RESULT_CANCELED set at start. The static save, load and delete
 * helpers share one preferences file and key scheme.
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

/**
 * The configuration screen for the {@link globalcommandwidget globalcommandwidget} AppWidget.
 */
public class globalcommandConfigureActivity extends Activity {

    /**
     * All widget settings live in this one preferences file, and every key below is followed by
     * the widget ID, so widget 42 gets appwidget_42 for its title and appwidget_commandid42 for
     * its command; the title key adds only digits to the prefix, so it cannot match the longer
     * keys.
     */
    private static final String PREFS_NAME = "pl.renrevan.mctreader.globalcommandwidget";
    private static final String PREF_PREFIX_KEY = "appwidget_";
    private static final String PREF_PREFIX_KEY_COMMANDID = "appwidget_commandid";
    private static final String PREF_PREFIX_KEY_COMMANDCOL = "appwidget_commandcol";
    private static final String PREF_PREFIX_KEY_COMMANDICO = "appwidget_comamndico";
    /**
     * Static, so the lists outlive one activity instance; index i in spinnercommandlist and
     * commidlist refers to the same command because both are built from the service list in the
     * same order.
     */
    public static String[] spinnercommandlist = new String[0];
    public static String[] commidlist = new String[0];
    ArrayOfGlobalCommandData arrayOfCommandsFromService;
    Handler handler;
    LoginWebService loginWebService;
    EditText mAppWidgetText;
    Spinner spinner;
    /**
     * Only its length matters to the icon adapter: the 16 entries set the row count, and each row
     * position indexes total_images, which also has 16 entries.
     */
    String[] spinnerValues = {"Blur", "NFS", "GTA IV", "Racing", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16"};
    /**
     * Nine entries, one per drawable in total_colors; the rows draw only an image, so the text
     * itself is never shown.
     */
    String[] spinnerValuesColors = {"Blur", "NFS", "GTA IV", "Racing", "Blur", "NFS", "GTA IV", "Racing", ""};
    int[] total_images = {R.drawable.w1b, R.drawable.w2b, R.drawable.w3b, R.drawable.w4b, R.drawable.w5b
            , R.drawable.w6b, R.drawable.w7b, R.drawable.w8b, R.drawable.w9b, R.drawable.w10b,
            R.drawable.w11b, R.drawable.w12b, R.drawable.w13b, R.drawable.w14b, R.drawable.w15b,
            R.drawable.w16b};
    /**
     * Icon choice as a decimal position string, e.g. "3" for the fourth image, stored as-is by the
     * click handler.
     */
    String choose_icon = "0";
    int[] total_colors = {R.drawable.viso_transparent, R.drawable.viso_white, R.drawable.viso_orange
            , R.drawable.viso_pink, R.drawable.viso_red, R.drawable.viso_green, R.drawable.viso_turquoise, R.drawable.viso_blue, R.drawable.viso_darkblue};
    String choose_color = "0";
    /**
     * Replaced by the ID from the launching intent; if none arrives it stays invalid and onCreate
     * finishes the activity.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    String settingsLogin = "";
    String settingsPassword = "";
    // integration
    String settingsIP = "";
    String settingsCredentialID = "";
    String settingsPort = "";
    BasicHttpBinding_IConfigurationQueryService configurationService = new BasicHttpBinding_IConfigurationQueryService();
    String commandName = "";
    String commandID = "";
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final Context context = globalcommandConfigureActivity.this;

            // Whatever is in the text field wins, so a user edit overrides the command name copied
            // in by commentupdate.
            String commentText = mAppWidgetText.getText().toString();
            saveTitlePref(context, mAppWidgetId, commentText);
            saveCommandIDPref(context, mAppWidgetId, commandID);
            // the spinners' adapters set these while drawing any row; the selection is what was chosen
            choose_icon = String.valueOf(((Spinner) findViewById(R.id.spinner_show)).getSelectedItemPosition());
            choose_color = String.valueOf(((Spinner) findViewById(R.id.spinner_color)).getSelectedItemPosition());
            saveCommandIcoPref(context, mAppWidgetId, choose_icon);
            saveCommandColPref(context, mAppWidgetId, choose_color);

            // It is the responsibility of the configuration activity to update the app widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Comes after all four saves, since apply updates the in-memory preferences at once
            // and the redraw can then see the new values.
            globalcommandwidget.updateAppWidget(context, appWidgetManager, mAppWidgetId);

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            // The widget host matches the result to the widget by this extra, so it must be the
            // same ID received in onCreate.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };

    /**
     * Copies the selected command name into the label field, posted to the UI thread so callers on
     * any thread may use it.
     */
    private void commentupdate() {
        runOnUiThread(new Runnable() {
            public void run() {

                mAppWidgetText.setText(commandName);
            }
        });
    }

    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Connection settings are read once here; the task re-reads only login and password before
        // logging in.
        settingsIP = pl.renrevan.mctreader.settings.getPref(
                "prefintegrationserverip", getApplicationContext());
        settingsPort = settings.getPref(
                "prefintegrationserverport", getApplicationContext());
        // get preferences for login and password
        settingsLogin = settings.getPref(
                "prefintegrationserverlogin", getApplicationContext());
        settingsPassword = settings.getPref(
                "prefintegrationserverpassword", getApplicationContext());
        // get preferences for credential id
        settingsCredentialID = settings.getPref(
                "prefintegrationservercredential", getApplicationContext());
        // Joins the scheme, host, a colon, the port and the /ConfigurationQuery path; an empty
        // host or port still yields a URL, and failures surface only when the task calls the
        // service.
        configurationService = new BasicHttpBinding_IConfigurationQueryService(null, "http://" + settingsIP + ":" + settingsPort + "/ConfigurationQuery", Utils.getTimeOut());
        loginWebService = new LoginWebService();
        arrayOfCommandsFromService = new ArrayOfGlobalCommandData();
        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        // An empty stored skin counts as Light; an unknown name sets no theme here. setTheme must
        // run before setContentView to affect the inflated views.
        String skintype = settings.getPref("skintype", getApplicationContext());
        if (settings.isEmptyString(skintype)) {
            skintype = "Light";
        }
        if (skintype.equals("Dark"))
            setTheme(R.style.RACSDialog_dark);
        if (skintype.equals("Light"))
            setTheme(R.style.RACSDialog);
        if (skintype.equals("Blue"))
            setTheme(R.style.RACSDialog_blue);
        if (skintype.equals("Green"))
            setTheme(R.style.RACSDialog_green);

        setContentView(R.layout.globalwidget_configure);
        mAppWidgetText = (EditText) findViewById(R.id.appwidget_text);
        findViewById(R.id.add_button).setOnClickListener(mOnClickListener);
        spinner = (Spinner) findViewById(R.id.spinneroutputlist);
        Spinner spinner_icon = (Spinner) findViewById(R.id.spinner_show);
        Spinner spinner_color = (Spinner) findViewById(R.id.spinner_color);

        // Both image spinners reuse one row layout; their adapters draw a picture per position
        // instead of the label text.
        MyAdapter adapter = new MyAdapter(globalcommandConfigureActivity.this, R.layout.spinner_image_style, spinnerValues);
        spinner_icon.setAdapter(adapter);
        MyAdapterColor adapter2 = new MyAdapterColor(globalcommandConfigureActivity.this, R.layout.spinner_image_style, spinnerValuesColors);
        spinner_color.setAdapter(adapter2);

        // The command spinner stays empty until the task's onPostExecute fills it on the UI
        // thread.
        LoadCommandsTask task = new LoadCommandsTask(globalcommandConfigureActivity.this);
        task.execute();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // For an ArrayAdapter the row id equals the position, so selecting the third row
                // reads index 2 of both the ID and name arrays.
                commandID = String.valueOf((commidlist[(int) id]));
                commandName = spinnercommandlist[(int) id];
                commentupdate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // With no selection the first command is used, which relies on both arrays holding
                // at least one entry.
                commandID = String.valueOf((commidlist[0]));
                commandName = spinnercommandlist[0];
            }

        });

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Finishing here leaves the CANCELED result set earlier, so the host drops the widget.
            finish();
            return;
        }

        // At this point commandName is usually still empty, as the command list loads
        // asynchronously; the selection listener fills the field later.
        commentupdate();

    }

    /**
     * Called from onPostExecute, so it runs on the UI thread and may set the adapter directly.
     */
    public void populatingSpinner() {
        handler = new Handler();


        // Without commands the previous list and adapter stay in place and only a long toast is
        // shown.
        if (!arrayOfCommandsFromService.isEmpty()) {
            String[] commandNames = new String[arrayOfCommandsFromService.size()];
            for (int i = 0; i < arrayOfCommandsFromService.size(); i++) {
                commandNames[i] = ((GlobalCommandData) arrayOfCommandsFromService.get(i)).Name;
            }
            spinnercommandlist = commandNames;
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_style, spinnercommandlist);
            spinner.setAdapter(adapter);
        } else {
            // The application context is captured so the toast does not depend on the activity
            // view.
            final Context cont = getApplicationContext();
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(cont, R.string.commandsNotAvailable, Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * Must run on the same list as populatingSpinner so IDs line up with names; an empty service
     * list leaves commidlist unchanged.
     */
    public void getListOfCommandIDs() {
        if (!arrayOfCommandsFromService.isEmpty()) {
            String[] commandIDs = new String[arrayOfCommandsFromService.size()];
            for (int i = 0; i < arrayOfCommandsFromService.size(); i++) {
                commandIDs[i] = String.valueOf(((GlobalCommandData) arrayOfCommandsFromService.get(i)).ID);
            }
            commidlist = commandIDs;
        }

    }

    // Write the prefix to the SharedPreferences object for this widget
    static void saveTitlePref(Context context, int appWidgetId, String text) {
        // Mode 0 is MODE_PRIVATE; apply writes to disk in the background but takes effect in
        // memory immediately.
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY + appWidgetId, text);
        prefs.apply();
    }

    static void saveCommandIDPref(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs2 = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs2.putString(PREF_PREFIX_KEY_COMMANDID + appWidgetId, text);
        prefs2.apply();
    }

    static void saveCommandIcoPref(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs2 = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs2.putString(PREF_PREFIX_KEY_COMMANDICO + appWidgetId, text);
        prefs2.apply();
    }

    /**
     * The value is the color position string, e.g. "0" for the transparent background, and is
     * logged only when Utils.debug is set.
     */
    static void saveCommandColPref(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs2 = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs2.putString(PREF_PREFIX_KEY_COMMANDCOL + appWidgetId, text);
        prefs2.apply();
        if (Utils.debug)
            Log.w("command widget color", String.valueOf(text));
    }

    // Read the prefix from the SharedPreferences object for this widget.
    // If there is no preference saved, get the default from a resource
    static String loadTitlePref(Context context, int appWidgetId) {
        // Null marks a missing key, so a saved empty title is returned as empty rather than
        // replaced by the default resource.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        String prefix = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
        if (prefix != null) {
            return prefix;
        } else {
            return context.getString(R.string.appwidget_text);
        }
    }

    /**
     * Each delete helper removes just one key for the given widget and leaves other widgets' keys
     * untouched.
     */
    static void deleteTitlePref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(PREF_PREFIX_KEY + appWidgetId);
        prefs.apply();
    }

    static void deleteCommandIDPref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs2 = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs2.remove(PREF_PREFIX_KEY_COMMANDID + appWidgetId);
        prefs2.apply();
    }

    static void deleteCommandIcoPref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs2 = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs2.remove(PREF_PREFIX_KEY_COMMANDICO + appWidgetId);
        prefs2.apply();
    }

    // HELPERS, CLASSES

    public class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context context, int textViewResourceId,
                         String[] objects) {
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
         * Inflates a fresh row on every call and ignores the recycled view; position runs from 0
         * to 15 because the row count comes from spinnerValues.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner_image_style, parent, false);

            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.left_pic);


            left_icon.setImageResource(total_images[position]);
            choose_icon = String.valueOf(position);
            if (Utils.debug)
                Log.w("globalwidget conf icon", String.valueOf(position));
            return mySpinner;
        }
    }


    public class MyAdapterColor extends ArrayAdapter<String> {

        public MyAdapterColor(Context context, int textViewResourceId,
                              String[] objects) {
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
         * Same drawing as the icon adapter, but positions 0 to 8 index total_colors, matching the
         * nine spinnerValuesColors entries.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinnerColor = inflater.inflate(R.layout.spinner_image_style, parent, false);

            ImageView left_color = (ImageView) mySpinnerColor.findViewById(R.id.left_pic);


            left_color.setImageResource(total_colors[position]);
            choose_color = String.valueOf(position);
            return mySpinnerColor;
        }
    }

    //Task loading commands from backend
    private class LoadCommandsTask extends AsyncTask<Void, String, Void> {

        private ProgressDialog progressDialog;
        private globalcommandConfigureActivity activity;

        /**
         * Constructed in onCreate on the UI thread, so the dialog is bound to the activity window.
         */
        public LoadCommandsTask(globalcommandConfigureActivity activity) {
            this.activity = activity;
            progressDialog = new ProgressDialog(activity);
        }

        /**
         * Runs on the UI thread after doInBackground, including after a caught failure; the dialog
         * is shown again for one second while the spinner and ID list are rebuilt from whatever
         * the list now holds.
         */
        protected void onPostExecute(Void result) {
            progressDialog.show();
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                }
            }, 1000);
            populatingSpinner();
            getListOfCommandIDs();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Every branch reports its outcome through publishProgress, which swaps the dialog
            // message on the UI thread.
            try {

                if (Utils.IPserverAvailable(getApplicationContext())) {

                    // get preferences for login and password
                    settingsLogin = settings.getPref(
                            "prefintegrationserverlogin", getApplicationContext());
                    settingsPassword = settings.getPref(
                            "prefintegrationserverpassword", getApplicationContext());
                    // The session GUID is kept in Utils, so a login from another screen is reused
                    // and no new login request is made.
                    if (!Utils.isLoggedIn()) {

                        publishProgress(getApplicationContext().getResources().getString(R.string.logging));
                        Utils.setGUID(loginWebService.loginWithString(settingsLogin, settingsPassword, getApplicationContext()));
                    }

                    // check if login is succesfull
                    if (Utils.getGUID() != null) {

                        // Reached only with a GUID, whether reused or just obtained; a null GUID
                        // after login shows the login failure message instead.
                        publishProgress(getApplicationContext().getResources().getString(R.string.loadingCommandsInProgress));
                        getCommandsFromServer();


                    } else

                        publishProgress(getApplicationContext().getResources().getString(R.string.loginActionFailed));

                } else {
                    publishProgress(getApplicationContext().getResources().getString(R.string.noResponseFromServer));
                }
            } catch (Exception e) {
                // Exceptions are printed and swallowed; null is still returned so onPostExecute
                // runs and shows the not-available toast when no commands arrived.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot dismiss the dialog while the network work is in
            // progress.
            progressDialog.setMessage(getApplicationContext().getResources().getString(R.string.connectingProgressDialogMessage));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);
            // Only the first published string is used; each call publishes exactly one.
            progressDialog.setMessage(text[0]);
        }

        public void getCommandsFromServer() {
            try {
                // The GUID string is parsed as a UUID; a malformed value throws and is caught
                // below, leaving the list from onCreate in place.
                arrayOfCommandsFromService = configurationService.GetGlobalCommands(UUID.fromString(Utils.getGUID()));
                // Sizes the name array to the result; populatingSpinner replaces it with filled
                // names on the UI thread.
                spinnercommandlist = new String[arrayOfCommandsFromService.size()];
            } catch (final Exception ex) {
                runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });


            }
        }

    }


}
