/*
 * Runs one remote command per received intent on the IntentService worker thread. It reads the
 * command id and widget name from the extras, announces the send with a toast, loads the server
 * address, login, password and credential id from preferences, logs in for a session GUID, then
 * calls RunGlobalCommand and toasts the outcome. The BlockCommandSingleton flag is false while
 * work runs and is set true in the finally block, so it is restored even if an exception escapes.
 */
package pl.renrevan.mctreader.soap;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

import pl.renrevan.mctreader.BlockCommandSingleton;
import pl.renrevan.mctreader.DisplayToast;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.settings;

public class RunGlobalCommandService extends IntentService {

    public RunGlobalCommandService() {
        super("RunGlobalCommandService");
    }

    String settingsIP;
    String settingsPort;
    String settingsLogin;
    String settingsPassword;
    String settingsCredentialID;
    /**
     * Created when the service object is built, which Android does on the main thread, so
     * DisplayToast runnables posted here run there rather than on the worker thread.
     */
    Handler handler = new Handler();

    BasicHttpBinding_ICommunicationService communicationService;
    LoginWebService loginWebService;

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.e("Command service started", "Service started");

        // Marks work in progress for code that reads the shared flag.
        BlockCommandSingleton.setServiceFinishedWork(false);
        try {

        // With no extras these stay empty, and Integer.parseInt("") later throws
        // NumberFormatException, which the inner catch turns into the communication error toast.
        String commandID = "";
        String widgetName = "";
        if (intent.getExtras() != null) {
            commandID = intent.getStringExtra("commandID");
            widgetName = intent.getStringExtra("widgetName");
        }

        handler.post(new DisplayToast(RunGlobalCommandService.this, getApplicationContext().getResources().getString(R.string.servercommandsendpre) + widgetName+ getApplicationContext().getResources().getString(R.string.servercommandsend)));

        settingsIP = settings.getPref("prefintegrationserverip", getApplicationContext());
        settingsPort = settings.getPref("prefintegrationserverport", getApplicationContext());
        settingsLogin = settings.getPref("prefintegrationserverlogin", getApplicationContext());
        settingsPassword = settings.getPref("prefintegrationserverpassword", getApplicationContext());
        settingsCredentialID = settings.getPref("prefintegrationservercredential", getApplicationContext());

        communicationService = new BasicHttpBinding_ICommunicationService(null, "http://" + settingsIP + ":" + settingsPort + "/Communication", Utils.getTimeOut());

        loginWebService = new LoginWebService();
        // The login result is stored globally; a null GUID sends control to the login failure
        // toast.
        Utils.setGUID(loginWebService.loginWithString(settingsLogin, settingsPassword, getApplicationContext()));

        if (Utils.getGUID() != null) {
            try {
                if (communicationService != null) {

                    // Parsing the command id, the credential id or the GUID can throw, and so can
                    // the call itself; all such exceptions land in the catch below.
                    int commandResult = communicationService.RunGlobalCommand(Integer.parseInt(commandID), Integer.valueOf(settingsCredentialID), UUID.fromString(Utils.getGUID()));

                    BlockCommandSingleton.setServiceFinishedWork(true);

                    // Negative results count as failure; zero and positive results count as
                    // success.
                    if (commandResult < 0) {
                        Log.w("Command failed", getApplicationContext().getResources().getString(R.string.servercommandnok));
                        handler.post(new DisplayToast(this, getApplicationContext().getResources().getString(R.string.servercommandnok)));
                    } else {
                        Log.w("Command success", getApplicationContext().getResources().getString(R.string.servercommandok));
                        handler.post(new DisplayToast(this, getApplicationContext().getResources().getString(R.string.servercommandok)));
                    }

                } else {
                    Log.w("Command communication error", getApplicationContext().getResources().getString(R.string.communicationServiceNullError));
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(new DisplayToast(this, getApplicationContext().getResources().getString(R.string.communicationServiceNullError)));
            }
        } else {
            handler.post(new DisplayToast(this, getApplicationContext().getResources().getString(R.string.loginActionFailed)));
        }
        } finally {
            BlockCommandSingleton.setServiceFinishedWork(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Destroy command service", "Service destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
