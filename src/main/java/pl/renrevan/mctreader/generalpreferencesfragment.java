/*
 * Builds the terminal's general preference screen, keeps each preference's summary in step with
 * its stored value, and lets the user pick an integration-server credential from a list fetched
 * over SOAP. onCreate loads the XML screen and collects environmental sensors into two static
 * arrays that feed the logger-object multi-select. It also wires the click and change listeners.
 * Clicking the credential preference opens a dialog and starts LoadCredentialsTask, which checks
 * the server, logs in when needed and fetches credentials in the background, then fills the
 * dialog's list on the UI thread. Shared failure counters let getCredentialsList decide whether to
 * retry once or show a message.
 */
package pl.renrevan.mctreader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import pl.renrevan.mctreader.NodesWireless.SDVWireless;
import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.Utils.UtilsIPPreferencesHelper;
import pl.renrevan.mctreader.soap.ArrayOfCredentialData;
import pl.renrevan.mctreader.soap.BasicHttpBinding_IConfigurationQueryService;
import pl.renrevan.mctreader.soap.CredentialData;
import pl.renrevan.mctreader.soap.LoginWebService;

public class generalpreferencesfragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    String settingsLogin = "";
    String settingsPassword = "";
    String settingsIP = "";
    String settingsPort = "";
    Preference credentialListPreference;
    /**
     * Failure counters written by LoadCredentialsTask.doInBackground and read by
     * getCredentialsList to decide whether an empty credential list should start another load or
     * show a message.
     */
    int serverCounter = 0;
    int loginCounter = 0;
    int socketExceptionCounter = 0;
    EditText preferenceIP;
    UtilsIPPreferencesHelper ipAddressPreference;
    /**
     * Credential names shown in the dialog. They are set in onPostExecute and indexed by list
     * position when an item is clicked, so they must line up with the adapter's data.
     */
    String[] credentialsList;
    /**
     * Latest credentials returned by the service. doInBackground replaces this with an empty list
     * before each fetch, so a failed fetch leaves it empty.
     */
    ArrayOfCredentialData arrayOfCredentialsFromService;
    CredentialAdapter credentialAdapter;
    ListView credentialsListView;
    EditTextPreference rgbCorrectionPreference;
    LoginWebService mLoginWebService;
    BasicHttpBinding_IConfigurationQueryService configurationService;
    /**
     * Parallel arrays built by getEnvironmentalObjects: display labels and the matching object
     * numbers at the same index. Both stay null when no sensor matches.
     */
    static String[] envinputlist;
    static String[] inlist;
    /**
     * Order matters here: the XML must be added before findPreference and initSummary run, and the
     * sensor arrays must be filled before setListPreferenceData reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceScreen();
        addPreferencesFromResource(R.xml.terminalgeneralpreferences);
        getEnvironmentalObjects();
        initSummary(getPreferenceScreen());

        preferenceIP = ((EditTextPreference) findPreference("prefintegrationserverip")).getEditText();
        settingsIP = settings.getPref("prefintegrationserverip", getActivity().getApplicationContext());
        settingsPort = settings.getPref("prefintegrationserverport", getActivity().getApplicationContext());
        mLoginWebService = new LoginWebService();
        arrayOfCredentialsFromService = new ArrayOfCredentialData();
        configurationService = new BasicHttpBinding_IConfigurationQueryService(null,"http://" + settingsIP + ":" + settingsPort + "/ConfigurationQuery", Utils.getTimeOut());
        ipAddressPreference = new UtilsIPPreferencesHelper(getActivity(), preferenceIP);

        credentialListPreference = findPreference("prefintegrationservercredential");
        credentialListPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                showCredentialsDialog();
                return true;
            }
        });



        final MultiSelectListPreference multilistPreference = (MultiSelectListPreference) findPreference("prefloggerobj");
        if(multilistPreference !=null){
            // Entries are set again on every click so the dialog reflects the current contents of
            // the static sensor arrays.
            setListPreferenceData(multilistPreference);
            multilistPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    if(multilistPreference!=null)
                        setListPreferenceData(multilistPreference);

                    // Returning false lets the framework carry on and open the multi-select
                    // dialog.
                    return false;
                }
            });
        }
        final CheckBoxPreference loggerenable = (CheckBoxPreference) findPreference("prefenvironmentallogger");
        if(loggerenable !=null){
            // The multi-select appears under the automation category only while the logger
            // checkbox is ticked.
            updateMultilistPreferenceState(loggerenable.isChecked(), multilistPreference);
            getPreferenceScreen().removePreference(multilistPreference);
            loggerenable.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    // By the time this listener runs, the checkbox has already toggled, so
                    // isChecked gives the new state.
                    updateMultilistPreferenceState(loggerenable.isChecked(), multilistPreference);
                    return false;
                }
            });
        }

        rgbCorrectionPreference = (EditTextPreference) findPreference("prefSettRGBCorrection");
        if (rgbCorrectionPreference != null) {
            rgbCorrectionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    String pref = settings.getPref("prefSettRGBCorrection", getActivity());
                    EditText editText = rgbCorrectionPreference.getEditText();
                    editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // The filter limits the box to hex digits. The stored value is then reloaded
                    // with the cursor placed at its end.
                    editText.setFilters(new InputFilter[]{hexFilter()});
                    editText.setText(pref);
                    editText.setSelection(pref.length());
                    return false;
                }
            });

            // This listener always returns false, so the framework never persists the raw text
            // itself. Instead the value is normalised, written through settings.putPref, and the
            // summary is updated by hand.
            rgbCorrectionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    String newValue = (String) o;

                    if(newValue.isEmpty()){
                        Toast.makeText(getActivity(), getResources().getString(R.string.value_cannot_be_empty_message), Toast.LENGTH_LONG).show();
                    } else {
                        // check if hex format
                        if (Utils.IsHex(newValue)) {
                            // Examples: "0" and "00" store "00"; "5" parses to 5 and is padded to
                            // "05"; "A" fails Integer.parseInt and becomes "0A"; two-character
                            // values such as "7F" are stored unchanged.
                            if (newValue.equals("0") || newValue.equals("00")) {
                                newValue = String.format(Locale.getDefault(), "%02d", 0);
                                settings.putPref("prefSettRGBCorrection", newValue, getActivity());
                            } else {
                                if (newValue.length() == 1) {
                                    try {
                                        newValue = String.format(Locale.getDefault(), "%02d", Integer.parseInt(newValue));
                                        settings.putPref("prefSettRGBCorrection", newValue, getActivity());
                                    } catch (Exception e) {
                                        newValue = "0" + newValue;
                                        settings.putPref("prefSettRGBCorrection", newValue, getActivity());
                                    }
                                } else {
                                    settings.putPref("prefSettRGBCorrection", newValue, getActivity());
                                }
                            }
                            rgbCorrectionPreference.setSummary(newValue);
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.format_not_valid_message), Toast.LENGTH_LONG).show();
                        }
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Adds the multi-select to the automation category or removes it. When disabling, its
     * selection is cleared first so no logger objects stay selected while it is hidden.
     */
    protected void updateMultilistPreferenceState(boolean enabled, MultiSelectListPreference multilistPreference){
        if (enabled) {
            PreferenceGroup category = (PreferenceGroup) findPreference("prefcategoryautomation");
            category.addPreference(multilistPreference);

        } else{
            multilistPreference.setValues(Collections.<String>emptySet());
            PreferenceGroup category = (PreferenceGroup) findPreference("prefcategoryautomation");
            category.removePreference(multilistPreference);
        }
    }
    //=========LIST PREFERENCES========
    protected static void setListPreferenceData(MultiSelectListPreference lp) {
        // Copies the static sensor labels and numbers into the preference. It does nothing when no
        // sensor matched, which leaves any earlier entries in place.
        if(envinputlist != null){
            CharSequence[] entries= new CharSequence[envinputlist.length];
            for(int i =0; i<envinputlist.length;i++){
                entries[i] = envinputlist[i];
            }
            lp.setEntries(envinputlist);
            lp.setEntryValues(inlist);
        }

    }

    /**
     * Scans every wireless SDV from EPSOcontainer and keeps those whose name starts with one of
     * five prefixes. For each, it appends "Description Comment" to the label array and a number to
     * the value array. Both arrays are reset first, so a rebuild never keeps stale entries.
     */
    static void getEnvironmentalObjects(){
        List<SDVWireless> sdvList = EPSOcontainer.SDVList();
        envinputlist = null;
        inlist = null;

        for(SDVWireless sdvWireless: sdvList){
            if(sdvWireless.Name().startsWith("TEM") || sdvWireless.Name().startsWith("HIG") || sdvWireless.Name().startsWith("PRS") || sdvWireless.Name().startsWith("LUX") || sdvWireless.Name().startsWith("GST")){
                int sdvnumber = 0;
                if(envinputlist!= null){
                    envinputlist = EPSOcomm.joinStringarray(envinputlist, new String[]{sdvWireless.Description() + " " + sdvWireless.Comment()});
                    // The value is the one-based position in the full SDV list offset by
                    // MainObjectLast: a sensor at index 3 with MainObjectLast 40 yields "44".
                    // indexOf returns the first equal element, so equal entries share a number.
                    sdvnumber = sdvList.indexOf(sdvWireless) + 1;
                    inlist = EPSOcomm.joinStringarray(inlist, new String[]{String.valueOf(sdvnumber+EPSOcontainer.MainObjectLast)});
                }else{
                    sdvnumber = sdvList.indexOf(sdvWireless) + 1;
                    envinputlist = new String[]{sdvWireless.Description() + " " + sdvWireless.Comment()};
                    inlist = new String[1];
                    inlist[0] = String.valueOf(sdvnumber+EPSOcontainer.MainObjectLast);
                }
            }
        }
    }


    /**
     * The listener is registered only while the screen is visible, matching the unregister in
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }



    /**
     * Refreshes the changed preference's summary. When the camera-off-image setting has just been
     * switched off, it also deletes stored pictures in /data/prfs whose names contain
     * "racspointcam.". The file work runs only when AutoStartUp.apContext is set.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference pref = findPreference(key);
        updatePrefSummary(pref);
        Context context = AutoStartUp.apContext;
        if(context!=null){
            if(key.toString().equals("settcameraoffimage")){
                settings.getBoolPref("settcameraoffimage", context);
            }
            if(key.toString().equals("settcameraoffimage") && !settings.getBoolPref("settcameraoffimage", context)){
                File file = new File("/data/prfs");
                File[] fileList = file.listFiles();
                if (fileList == null) return; // folder missing or unreadable: no picture to delete
                for(File item:fileList){
                    String tempitem = item.getName();
                    if(tempitem.contains("racspointcam.")){
                        File mainitem = new File(file.toString()+"/"+ tempitem);
                        if(mainitem.exists()){
                            mainitem.delete();
                        }
                    }
                }
            }

        }

    }

    /**
     * Walks the preference tree depth-first, recursing into groups and updating the summary of
     * each leaf.
     */
    private void initSummary(Preference p)
    {
        if (p instanceof PreferenceGroup)
        {
            PreferenceGroup pGrp = (PreferenceGroup) p;
            for (int i = 0; i < pGrp.getPreferenceCount(); i++)
            {
                initSummary(pGrp.getPreference(i));
            }
        }
        else
        {
            updatePrefSummary(p);
        }

    }

    /**
     * Sets a summary from the preference's current value using independent type checks. The
     * credential key check comes after them, so for that key it overrides any summary set above.
     */
    private void updatePrefSummary(Preference p)
    {
        if (p instanceof ListPreference)
        {
            ListPreference listPref = (ListPreference) p;
            p.setSummary(listPref.getEntry());
        }
        if (p instanceof EditTextPreference)
        {
            EditTextPreference editTextPref = (EditTextPreference) p;
            // Any text preference whose title contains "assword" shows six asterisks instead of
            // its text.
            if (p.getTitle().toString().contains("assword"))
            {
                p.setSummary("******");
            }
            else
            {
                p.setSummary(editTextPref.getText());
            }
        }
        if (p instanceof MultiSelectListPreference)
        {
            MultiSelectListPreference multiSelectPref = (MultiSelectListPreference) p;
            multiSelectPref.getValues();
            String[] tempList = multiSelectPref.getValues().toArray(new String[]{});
            String finalval = "";
            // Values are joined with "; " and the trailing separator is cut: {"12","15"} gives
            // "12; 15; " and then "12; 15". The set's iteration order decides the order shown.
            for(String tempval:tempList){
                finalval = finalval+tempval+"; ";
            }
            if(finalval.endsWith("; ")){
                finalval = finalval.substring(0,finalval.length()-2);
            }
            p.setSummary(finalval);
        }

        // The null check is needed because findPreference returns null for keys not on this
        // screen. The summary shows the stored credential name rather than the stored ID.
        if (p != null && p.getKey().equals("prefintegrationservercredential")) {
            if(Utils.getSettingsCredentialName()!=null){
                SharedPreferences prefs;
                prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String credential = prefs.getString("credentialName", "");
                p.setSummary(credential);
            }else{
                p.setSummary("");
            }
        }
        if (p instanceof CheckBoxPreference)
        {
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) p;
        }

    }

    /**
     * Maps the fetched credentials to names. When none were fetched, it uses the failure counters
     * instead: the first unreachable server or first exception starts another LoadCredentialsTask,
     * and the first login failure shows a message. Trace: an unreachable server sets serverCounter
     * to 1, so a retry runs; if that also fails, the counter reaches 2 and resets to 0, so no
     * third try follows. socketExceptionCounter is never reset, so only its first exception
     * retries. The returned array is empty in all these cases.
     */
    public String[] getCredentialsList() {
        String[] arrayOfCredentials = new String[arrayOfCredentialsFromService.size()];

        if(!arrayOfCredentialsFromService.isEmpty()){
            for (int i = 0; i < arrayOfCredentialsFromService.size(); i++) {
                arrayOfCredentials[i] = arrayOfCredentialsFromService.get(i).Name;
            }
        } else{
            if(serverCounter ==1){
                new LoadCredentialsTask().execute();
            } else if(loginCounter == 1){
                Toast.makeText(getActivity().getApplicationContext(),R.string.credentialsNotAvailable,Toast.LENGTH_LONG).show();
            } else if(socketExceptionCounter == 1){
                new LoadCredentialsTask().execute();
            }
        }
        return arrayOfCredentials;
    }

    /**
     * Builds a dialog holding a 240-pixel-high list, shows it, then starts LoadCredentialsTask,
     * whose onPostExecute sets the adapter; the list stays empty until then. Choosing an item
     * stores the name under credentialName for the summary and its ID under the credential
     * preference.
     */
    public void showCredentialsDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.credentials);
        credentialsListView = new ListView(getActivity());

        final ColorDrawable d = new ColorDrawable(ContextCompat.getColor(getActivity().getApplicationContext(),R.color.colorPrimary));
        credentialsListView.setDivider(d);
        credentialsListView.setDividerHeight(1);
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 240);
        lp.setMargins(5, 0, 5, 0);
        credentialsListView.setLayoutParams(lp);

        LinearLayout ll = new LinearLayout(getActivity());
        ll.setVerticalScrollBarEnabled(true);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(credentialsListView);
        ll.setPadding(20, 20, 20, 20);

        alertDialog.setView(ll);
        alertDialog.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        final AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        credentialsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences prefs;
                prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("credentialName", String.valueOf(credentialsList[position]));
                editor.apply();

                settings.putPref("prefintegrationservercredential", String.valueOf(getCredentialIDByName(credentialsList[position])), getActivity().getApplicationContext());
                credentialListPreference.setSummary(credentialsList[position]);
                dialog.dismiss();
            }
        });

        // AlertDialog buttons only exist after show, hence this listener is attached after the
        // show call.
        dialog.getButton(dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        new LoadCredentialsTask().execute();
    }

    /**
     * Linear search over the fetched credentials. With duplicate names the last match wins, and
     * null is returned when no name matches.
     */
    public Integer getCredentialIDByName(String name) {
        Integer id = null;
        for (CredentialData c : arrayOfCredentialsFromService) {
            if (c.Name.equals(name)) {
                id = c.ID;
            }
        }
        return id;
    }

    /**
     * Input filter for the RGB correction box. Once the field already holds two characters, every
     * further insertion is rejected; otherwise the inserted text must consist only of hex digits
     * and is uppercased. Returning "" drops the whole inserted chunk: typing f gives F, while
     * pasting 1G inserts nothing.
     */
    public InputFilter hexFilter(){
        return new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                if(dest.length() == 2){
                    return "";
                }else {
                    Pattern pattern = Pattern.compile("^\\p{XDigit}+$");
                    StringBuilder builder = new StringBuilder();

                    for (int i = start; i < end; i++) {
                        char character = source.charAt(i);
                        if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i))) {
                            return "";
                        }
                        if (!pattern.matcher(String.valueOf(character)).matches()) {
                            return "";
                        }
                        builder.append(source.charAt(i));
                    }
                    return builder.toString().toUpperCase();
                }
            }
        };
    }

    /**
     * Background credential load used by the dialog and by retries. The progress dialog is created
     * along with the task object, so the fragment must be attached to an activity at that point.
     */
    private class LoadCredentialsTask extends AsyncTask<Void, String, Void> {

        private ProgressDialog progressDialog = new ProgressDialog(getActivity());

        /**
         * Runs on the UI thread after doInBackground. The progress dialog shown in onPreExecute is
         * dismissed only by the delayed runnable here, one second after the result arrives.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.show();
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 1000); //milis
            // A null GUID is replaced with an empty string so the equals call below cannot throw.
            if(Utils.GUID ==null){
                Utils.setGUID("");
            }
            // The list is filled only when the GUID differs from the constant doInBackground
            // assigns before logging in. Otherwise credentialsList is emptied and the adapter is
            // left as is.
            if (Utils.GUID.equals("00000000-0000-0000-0000-000000000000")) {
                credentialsList = new String[0];
            } else {
                credentialsList = getCredentialsList();
                credentialAdapter = new CredentialAdapter(getActivity(),R.layout.credential_item,credentialsList);
                credentialsListView.setAdapter(credentialAdapter);
            }
        }

        /**
         * Re-reads login, password, IP and port, rebuilds both services and clears the stored
         * credentials, so each run uses the current settings. It logs in only when
         * Utils.isLoggedIn reports false, then fetches on success. Each failure path bumps its own
         * counter for getCredentialsList, and any exception is swallowed after counting.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (Utils.IPserverAvailable(getActivity().getApplicationContext())) {
                    settingsLogin = settings.getPref("prefintegrationserverlogin", getActivity().getApplicationContext());
                    settingsPassword = settings.getPref("prefintegrationserverpassword", getActivity().getApplicationContext());
                    Utils.GUID = "00000000-0000-0000-0000-000000000000";
                    settingsIP = settings.getPref("prefintegrationserverip", getActivity().getApplicationContext());
                    settingsPort = settings.getPref("prefintegrationserverport", getActivity().getApplicationContext());
                    mLoginWebService = new LoginWebService();
                    arrayOfCredentialsFromService = new ArrayOfCredentialData();
                    configurationService = new BasicHttpBinding_IConfigurationQueryService(null, "http://" + settingsIP + ":" + settingsPort + "/ConfigurationQuery", Utils.getTimeOut());

                    if (!Utils.isLoggedIn()) {
                        publishProgress(getActivity().getApplicationContext().getResources().getString(R.string.logging));
                        Utils.setGUID(mLoginWebService.loginWithString(settingsLogin, settingsPassword,getActivity().getApplicationContext()));
                    }
                    if (Utils.isLoggedIn()) {
                        publishProgress(getActivity().getApplicationContext().getResources().getString(R.string.loadingCredentialsInProgress));
                        getCredentialsFromServer();
                    } else {
                        loginCounter++;
                        publishProgress(getActivity().getApplicationContext().getResources().getString(R.string.loginActionFailed));

                    }
                } else {
                    serverCounter++;
                    publishProgress(getActivity().getApplicationContext().getResources().getString(R.string.noResponseFromServer));
                    // Across failed runs the counter cycles between 1 and 0, so a retry follows
                    // only every other server failure.
                    if(serverCounter ==2){
                        serverCounter=0;
                    }
                }

            } catch (Exception e) {
                socketExceptionCounter++;

            }
            return null;
        }

        /**
         * Shows a non-cancelable progress dialog before the background work starts.
         */
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getActivity().getApplicationContext().getResources().getString(R.string.connectingProgressDialogMessage));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Shows the latest stage message passed to publishProgress.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progressDialog.setMessage(values[0]);

        }

        /**
         * UUID.fromString throws on a malformed GUID. That error and any service error are caught
         * and printed, leaving the empty list set in doInBackground.
         */
        public void getCredentialsFromServer() throws SocketException {
            try {
                arrayOfCredentialsFromService = configurationService.GetCredentialsBySession(UUID.fromString(Utils.getGUID()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
