/*
 * Brings the device up as a started background service: it loads sounds, creates the log and photo
 * folders, pulses a reset line through a sysfs file, installs a crash handler that writes a report
 * and may email it, reads settings and trims old photos on a separate thread. When the stored
 * configuration is valid and a marker file under /data/prfs exists, it opens the serial links or
 * launches an external communication app, shows an ongoing notification, opens the screens picked
 * by further marker files and starts an HTTP server once a LAN or Wi-Fi address string is
 * non-empty. A local receiver on the "autostartwidget" action then routes widget updates, sounds,
 * a screen wake-up and camera ticks to the methods below. Static members such as apContext, the
 * sound ids and server are filled in by onCreate, so the static playSound methods need onCreate to
 * have built the sound pool helper first.
 */
package pl.renrevan.mctreader;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import pl.renrevan.mctreader.SDVwidget.SDVRGBwidget;
import pl.renrevan.mctreader.SDVwidget.SDVenvironmentalwidget;
import pl.renrevan.mctreader.SDVwidget.SDVinputwidget;
import pl.renrevan.mctreader.SDVwidget.SDVinputwidgetlarge;
import pl.renrevan.mctreader.SDVwidget.SDVoutputwidget;
import pl.renrevan.mctreader.SDVwidget.SDVoutputwidgetlarge;
import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.Utils.UtilsNetworkHelper;
import pl.renrevan.mctreader.Utils.UtilsSoundPoolHelper;
import pl.renrevan.mctreader.Utils.UtilsStringHelper;
import pl.renrevan.mctreader.Widget.lcdwidget;
import pl.renrevan.mctreader.Widget.lcdwidget78;
import pl.renrevan.mctreader.Widget.lcdwidget79;
import pl.renrevan.mctreader.Widget.outputwidget;
import pl.renrevan.mctreader.Widget.outputwidgetlarge;
import pl.renrevan.mctreader.server.BoundRunner;
import pl.renrevan.mctreader.server.MyServer;

/**
 *
 * Po wystartowaniu konsoli wlacza usluge
 *
 * dodany lokalny nasluch z intentfilter "autostartwidget" do obslugi widgetow
 *
 */

public class AutoStartUp extends Service{

    /**
     * Null until onCreate assigns it; PhotoDelThread and getwifiIpAddress read it instead of
     * taking a context of their own.
     */
    public static Context apContext;

    /**
     * Created in onCreate with a limit of one stream; every playSound overload goes through this
     * helper.
     */
    static UtilsSoundPoolHelper mSoundPoolHelper;

    /**
     * Ids returned by the helper's load calls in onCreate; playSound(String) maps the names
     * "beep", "ok", "deny", "error" and "continue" onto these five.
     */
    static int mSoundBeep;
    static int mSoundOk;
    static int mSoundDeny;
    static int mSoundError;
    static int mSoundContinue;

    /**
     * Ids for the pt_ sound resources; playSound(String, float, int) maps the keys "01", "05",
     * "15", "55" and "FF" onto the first five of these.
     */
    static int mSoundPT_01;
    static int mSoundPT_05;
    static int mSoundPT_15;
    static int mSoundPT_55;
    static int mSoundPT_FF;
    static int mSoundPT_FF_1;
    static int mSoundPT_FF_2;
    static int mSoundPT_FF_3;
    static int mSoundPT_FF_4;
    static int mSoundPT_FF_5;



    /**
     * Both paths are built in the constructor from the external storage root; onCreate creates the
     * folders when they are missing.
     */
    private File mFolderPhoto;
    private File mLogFolder;


    private static final int MSG_SHOW_TOAST = 1;


    /**
     * Created and started in onCreate before the settings are parsed; its standalone mode is set a
     * few steps later.
     */
    private SecondTickTimer mSecondTickTimer;


    //DISPLAY START
    private OnScreenOffReceiver onScreenOffReceiver;
    /**
     * Built lazily by getWakeLock and handed back on every later call.
     */
    private PowerManager.WakeLock wakeLock;
    //DISPLAY STOP


    private int second;
    /**
     * Read once in onCreate for the lcdwidget class; the local receiver looks the ids up again
     * each time it refreshes that widget.
     */
    static int[] lcdwidgetIds;

    public static String broadcastcommand = "";
    public static String broadcastvalue = "";


    /**
     * Only builds the folder paths; Environment calls need no context, so this works before
     * onCreate, and the folders themselves are made there.
     */
    public AutoStartUp(){


        mFolderPhoto = new File(Environment.getExternalStorageDirectory().getPath()+ settings.photodirectory);
        mLogFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/LOG");



    }

    /**
     * cameraTick treats the device as having this camera only when Camera.getNumberOfCameras() is
     * greater than this id; the back-facing constant is 0, so one camera is enough.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    Camera camera = null;

    /**
     * Przechowuje instancje kamery
     */
    Camera mServiceCamera = null;
    /** The camera could not be opened at the last try: logged once until it opens again. */
    boolean mCameraRefused = false;



    /**
     * Assigned only in the branch for a valid configuration; sound() starts the service with it,
     * so it must not run before that assignment.
     */
    Intent playbackServiceIntent;



    private IntentFilter filter;
    /**
     * The receiver for daydream start and stop, registered at the end of onCreate.
     */
    private BroadcastReceiver receiver;

    MyAsyncTask myAsyncTask;
    /**
     * Opens the second serial port off the main thread so onCreate isn't blocked, and sets the
     * connection flags only after openSerialPort2 has returned.
     */
    class MyAsyncTask extends AsyncTask<Void, Integer, Void> {



        @Override
        protected Void doInBackground(Void... arg0) {


            // Written on the background thread; closeSerials reads this field, so it needs this
            // task to have run.
            mSerialPortAPI2 = new SerialPortAPI2();
            mSerialPortAPI2.openSerialPort2();


            // Both flags are set whatever openSerialPort2 did, since its outcome isn't checked
            // here.
            settings.isconnection = true;  //potwierdzenie komunikacji na wejsciu com2
            settings.connectionsignal = true;


            return null;
        }
    }

    MyAsyncTask485 myAsyncTask485;
    /**
     * Opens the first serial port after a one-second pause; with AsyncTask's default serial
     * executor it finishes before MyAsyncTask, which onCreate starts later, begins.
     */
    class MyAsyncTask485 extends AsyncTask<Void, Integer, Void> {


        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                // If the pause is interrupted the exception is only printed and the port opens
                // anyway.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mSerialPortAPI = new SerialPortAPI();
            mSerialPortAPI.openSerialPort();


            return null;
        }
    }




    /**
     * Deletes photos above the limit stored in "prefdebugmaxphoto". Files are taken in name order,
     * so the ones whose names sort first go first. Example: 5200 files with a limit of 5000
     * removes the first 200. A missing photo directory counts as no photos.
     */
    public static class PhotoDelThread extends Thread{

        @Override
        public void run() {


            // Raised for the whole run and lowered at its end, so code reading
            // Utils.photodelprogress can tell that a trim is under way.
            Utils.photodelprogress = true;

            File directory = new File( settings.fullphotodirectory );
            // listFiles returns null when the path is not a directory or cannot be read; the next
            // line turns that into zero photos, so no deletion runs.
            File[] files = directory.listFiles();

            int usedPhoto = files == null ? 0 : files.length;

            UtilsStringHelper.isEmptyString(settings.getPref("prefdebugfreespace", apContext));


            // An empty preference is written back as 5000 as well as used, so later runs read the
            // stored value; Integer.parseInt throws NumberFormatException on non-numeric text,
            // which ends this thread.
            String s = settings.getPref("prefdebugmaxphoto", apContext);
            if(UtilsStringHelper.isEmptyString(s)){
                settings.putPref("prefdebugmaxphoto", "5000", apContext);
                s = "5000";
            }


            Log.e(">>>>>>>>>>>>>>>", s);

            settings.photomax = Integer.parseInt(s);


            // Free space in MiB, bytes divided by 1024 twice: 3221225472 bytes gives 3072. It is
            // only logged.
            long free = Environment.getExternalStorageDirectory().getFreeSpace() /1024/1024;


            if(usedPhoto > settings.photomax){
                //jesli przekroczony limit zdjec

                long t1 = SystemClock.uptimeMillis() /1000;

                // Example: 6010 files against a limit of 6000 gives 10 deletions.
                int todel = usedPhoto - settings.photomax;

                Logger.LogRoger("#FILEM old photos to del.: " + String.valueOf(todel));
                Logger.LogRoger("#FILEM buffor sett.: " + String.valueOf(s));
                Logger.LogRoger("#FILEM actual free space: " + String.valueOf(free));

                // File compares by path, and all entries share one directory, so this sorts by
                // file name; names of the form yyyyMMdd_HHmmss.jpg, as cameraTick writes them, put
                // the oldest first.
                Arrays.sort(files);

                // The result of delete is ignored, so a file that cannot be removed still counts
                // toward todel and the total may stay above the limit.
                for(int i=0;i<todel;i++){

                    Log.e(">>>>>>>>>>>>>>>", String.valueOf(i) + "/" + String.valueOf(todel));
                    files[i].delete();
                }


                // Both stamps are whole seconds of uptime, so the logged duration is truncated; a
                // trim of under a second can log 0 or 1.
                long t2 = SystemClock.uptimeMillis() /1000;

                long t3 = t2 - t1;


                Logger.LogRoger("#FILEM " + String.valueOf(t3));

            }

            Utils.photodelprogress = false;

        }
    }

    /**
     * With an existing server it stops and starts that same object, keeping the async runner
     * onCreate gave it; Integer.parseInt throws NumberFormatException for a non-numeric port,
     * which is not caught here.
     */
    public static void restartserver(){

        if(server != null) {

            Logger.LogRoger(">>>>> http server: restart");

            server.stop();

            try {
                server.start();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }else{

            try {
                server = new MyServer(Integer.parseInt(EPSOcontainer.comvcrport));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by onCreate, restartserver and onDestroy; a second onCreate replaces the reference
     * with a new server.
     */
    private static MyServer server;


    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }

    /**
     * Everything runs on the main thread in a fixed order: sounds, folders, reset pulse, crash
     * handler, flag files, timer, settings, photo trim, then the configuration check that decides
     * whether the serial links, notification, screens, HTTP server and receivers are set up.
     */
    @Override
    public void onCreate(){
        super.onCreate();


        //SOUND START
        mSoundPoolHelper = new UtilsSoundPoolHelper(1, this); //kilka uruchomien play nie ciagnie sie, tylko ostatnie

        // The ids are taken at start; widgets added later are not in this array.
        lcdwidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), lcdwidget.class));

        mSoundBeep = mSoundPoolHelper.load(this, R.raw.beep_1x_50ms, 1);
        mSoundOk = mSoundPoolHelper.load(this, R.raw.beep_3x_50ms_ok, 1);
        mSoundDeny = mSoundPoolHelper.load(this, R.raw.beep_2x_750ms_deny, 1);
        mSoundError = mSoundPoolHelper.load(this, R.raw.beep_2x_2s_error, 1);
        mSoundContinue = mSoundPoolHelper.load(this, R.raw.beep_2x_50ms_continue, 1);

        mSoundPT_01 = mSoundPoolHelper.load(this, R.raw.pt_01, 1);
        mSoundPT_05 = mSoundPoolHelper.load(this, R.raw.pt_05, 1);
        mSoundPT_15 = mSoundPoolHelper.load(this, R.raw.pt_15, 1);
        mSoundPT_55 = mSoundPoolHelper.load(this, R.raw.pt_55, 1);
        mSoundPT_FF = mSoundPoolHelper.load(this, R.raw.pt_ff, 1);

        //SOUND STOP

        boolean screenoffenable = false;

        // ScreenService is started only when the "settdisplayscreenoff" preference is on and
        // isMyServiceRunning finds no running instance, so a restart of this service does not
        // start a second one.
        screenoffenable = settings.getBoolPref("settdisplayscreenoff", this);


        if(isMyServiceRunning(ScreenService.class) == false && screenoffenable == true) {
            startService(new Intent(this, ScreenService.class));
            Logger.LogRoger("AutoStartUp.Oncreate Start ScreenService service");
        }



        // mkdir makes only the last level and its result is ignored; a photo directory whose
        // parent is missing is not created here.
        if(!mLogFolder.exists()) {
            mLogFolder.mkdir();

        }

        if(!mFolderPhoto.exists()) {
            mFolderPhoto.mkdir();

        }


        second = Calendar.getInstance().get(Calendar.SECOND);


        // The kiosk screen-off receiver is registered only for the device model and build-ID
        // prefixes tested here.
        if(Build.MODEL.startsWith("MD70") && (Build.ID.startsWith("1.0") || Build.ID.startsWith("1.1"))) {
            registerKioskModeScreenOffReceiver();
        }


        // Waits 150 ms, writes "0" to the reset line, holds it 250 ms, writes "1", then waits 350
        // ms; these sleeps block the main thread for 750 ms in all.
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mctrst("0");
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mctrst("1");
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(Utils.debug==true)Log.w("################### Autostart", "poszedl ressssssssssset");



        // The default of 30000 applies only here and is not saved. PhotoDelThread, started
        // further down, saves 5000 when the preference is empty and overwrites settings.photomax
        // with it.
        String maxphoto = settings.getPref("prefdebugmaxphoto", getApplicationContext());
        if(UtilsStringHelper.isEmptyString(maxphoto)){
            maxphoto = "30000";
        }

        settings.photomax = Integer.parseInt(maxphoto);



        //LOGOWANIE BLEDU

        final Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // Replaces the default handler for every thread in the process; the previous handler is
        // kept and called last, so the usual crash handling still follows the report.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread paramThread, Throwable paramThrowable) {



                // The name carries the time to the second, so two crashes in the same second share
                // one file and the later one overwrites it.
                String name = "RACSPoint_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_crashlog.txt";
                final File crashfile = new File(Environment.getExternalStorageDirectory().getPath() + "/LOG", name);

                // createNewFile needs the LOG folder, which onCreate made earlier; a failure is
                // only printed and writing is still tried below.
                if (!crashfile.exists()){
                    try {
                        crashfile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                //Przeniesienie obecnego pliku adblogfile.log do adblogfile_crash_("nazwa pliku crash do ktorego pasuje"):
                String cmd = "mv " + Environment.getExternalStorageDirectory() + "/LOG/adblogfile.log " + Environment.getExternalStorageDirectory() + "/LOG/adblogfile_crash_" + name + ".log";

                try {
                    Runtime.getRuntime().exec(cmd);
                } catch (IOException e) {
                    e.printStackTrace();
                }




                String stacktrace = "";

                // One frame per line, in the throwable's own order.
                for (int i1 = 0; i1 < paramThrowable.getStackTrace().length; i1++) {
                    stacktrace = stacktrace + paramThrowable.getStackTrace()[i1].toString() + "\n";
                }


                Throwable cause = paramThrowable;
                int deep = 0;
                int maxDeep = 5;
                // getCause is called before deep++ is tested, so at most five causes are appended:
                // deep passes 0 to 4, and at 5 the loop stops even though a sixth cause was
                // fetched.
                while(((cause = cause.getCause()) != null) && (deep++ < maxDeep)){
                    stacktrace = stacktrace + "Caused by:\n";

                    for (int ii = 0; ii < cause.getStackTrace().length; ii++) {
                        stacktrace = stacktrace + cause.getStackTrace()[ii].toString() + "\n";
                    }
                }



                try {
                    // FileOutputStream without append truncates the file; all lines end in CRLF.
                    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(crashfile), "UTF-8");

                    osw.write("######################################## System info ########################################################################\r\n");
                    osw.write("\r\n");
                    osw.write(Build.MODEL + "; " + Build.VERSION.INCREMENTAL + "; " + Build.ID + "; " + Build.SERIAL + "\r\n");
                    osw.write("Device active time: " + new SimpleDateFormat("HH:mm:ss").format(SystemClock.elapsedRealtime()) + "\r\n");
                    osw.write("RACS Point: v" + settings.versionname + "\r\n");

                    String ownerid = settings.getPref("ownerid", getApplicationContext());

                    osw.write("Owner ID: " + ownerid + "\r\n");
                    osw.write("\r\n");
                    osw.write("######################################## Exception localization #############################################################\r\n");
                    osw.write("\r\n");
                    osw.write("class: " + paramThrowable.getStackTrace()[0].getClassName() +"\r\n");
                    osw.write("line: " + paramThrowable.getStackTrace()[0].getLineNumber() +"\r\n");
                    osw.write("method: " + paramThrowable.getStackTrace()[0].getMethodName() +"\r\n");
                    osw.write("full info: " + paramThrowable.getStackTrace()[0].toString() +"\r\n");
                    osw.write("stack trace:" + "\r\n" + stacktrace + "\r\n");

                    osw.write("\r\n");
                    osw.write("######################################## Exception ##########################################################################\r\n");
                    osw.write("\r\n" + paramThread + "\r\n" + "Throws exception:" + "\r\n" + paramThrowable);
                    osw.write("\r\n" + "\r\n");
                    osw.write("######################################## Main log ###########################################################################\r\n");
                    osw.write("\r\n");

                    // Writes the log table from slot 0 up to the slot before
                    // Logger.getCurrentpos(); when the position equals Logger.max() minus one,
                    // that last slot is added too, so with a max of 100 and position 99 all 100
                    // slots appear.
                    for (int lop=0; lop < Logger.getCurrentpos(); lop++){
                        osw.write(Logger.LogTable[lop] + "\r\n");
                    }

                    if(Logger.getCurrentpos() == Logger.max()-1){
                        osw.write(Logger.LogTable[Logger.getCurrentpos()] + "\r\n");
                    }

                    osw.write("\r\n");
                    osw.write("######################################## Running application list ############################################################\r\n");
                    osw.write("\r\n");

                    ActivityManager activityManager=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> procList=activityManager.getRunningAppProcesses();

                    // Sums the PSS, in kilobytes, of every listed process; getPss is looked up
                    // again for the sum, and a process that has ended meanwhile adds -1.
                    int totalpss =0;

                    for(int i =0; i<procList.size(); i++){
                        osw.write("Name:               " + procList.get(i).processName + "\r\n");
                        String pss = String.valueOf(getPss(procList.get(i).processName));
                        totalpss += getPss(procList.get(i).processName);
                        osw.write("Memory usage:       " + pss + "\r\n");
                        osw.write("\r\n");
                    }

                    osw.write("Total memory usage: " + String.valueOf(totalpss) + "\r\n");

                    osw.write("\r\n");
                    osw.write("######################################## All application list ###############################################################\r\n");
                    osw.write("\r\n");


                    // Four lookups are made once: launcher activities, installed applications with
                    // metadata, installed packages, and installed packages with their requested
                    // permissions; each package below is matched against them by package name.
                    final android.content.pm.PackageManager pm = getPackageManager();
                    getPackageManager();
                    Intent mainintent = new Intent(Intent.ACTION_MAIN, null);
                    mainintent.addCategory(Intent.CATEGORY_LAUNCHER);
                    List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainintent, 0);
                    List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                    List<PackageInfo> pkinfo = getPackageManager().getInstalledPackages(0);
                    List<PackageInfo> packages1 = pm.getInstalledPackages( PackageManager.GET_PERMISSIONS);



                    // For each installed package it writes name, version, source directory,
                    // launcher activity class names, first install time, last update time and
                    // requested permissions, then a blank line.
                    for (PackageInfo packageInfo : pkinfo) {

                        String nameString = packageInfo.packageName;

                        osw.write("Name:                " + packageInfo.packageName + "\r\n");
                        Log.w("ll", packageInfo.packageName);
                        osw.write("Version:             " + packageInfo.versionName + "\r\n");

                        for (ApplicationInfo packageinfo : packages) {
                            if(packageinfo.packageName.equals(nameString)){
                                osw.write("Source dir:          " + packageinfo.sourceDir + "\r\n");
                            }
                        }

                        for (ResolveInfo resolveinfo : pkgAppsList) {
                            if(resolveinfo.activityInfo.packageName.equals(nameString)){
                                osw.write("Class name:          " + resolveinfo.activityInfo.name + "\r\n");
                            }
                        }

                        Log.d("", String.valueOf((packageInfo.activities)));


                        android.text.format.DateFormat df1 = new android.text.format.DateFormat();
                        CharSequence ft = DateFormat.format("yyyy-MM-dd_HH:mm:ss", new Date());

                        Date d1 = new Date(packageInfo.firstInstallTime);
                        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");

                        // The install time uses the pattern yyyy-MM-dd_HH:mm:ss, while the update
                        // time on the next write uses Date.toString.
                        osw.write("First install time:  " + df2.format(d1) + "\r\n");

                        android.text.format.DateFormat df = new android.text.format.DateFormat();
                        CharSequence ft3 = DateFormat.format("yyyy-MM-dd_HH:mm:ss", new Date());
                        Date d = new Date(packageInfo.lastUpdateTime);

                        osw.write("Last update time:    " + d + "\r\n");

                        osw.write("Permissions:         " + "\r\n");
                        for (PackageInfo packageinfo : packages1) {
                            if(packageinfo.packageName.equals(nameString)){
                                String[] permissions = packageinfo.requestedPermissions;//This Array contain all permssion.

                                // "NONE" has no line break of its own; the CRLF written after the
                                // permission loop ends that line.
                                if(permissions == null){
                                    osw.write("                     " + "NONE");
                                }

                                if (permissions != null) {
                                    for (int i = 0; i < permissions.length; i++) {
                                        osw.write("                     " + permissions[i] + "\r\n");
                                    }
                                }
                            }
                        }

                        osw.write("\r\n");

                    }


                    osw.write("######################################## End of file ########################################################################\r\n");

                    osw.flush();
                    osw.close();

                } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
                    localUnsupportedEncodingException.printStackTrace();
                } catch (FileNotFoundException localFileNotFoundException) {
                    localFileNotFoundException.printStackTrace();
                } catch (IOException localIOException) {
                    localIOException.printStackTrace();
                }


                //WYSYLANIE MAILA
                if(settings.getBoolPref("sendcrash", getApplicationContext()) == true){

                    String reportpassword;
                    String emails;

                    reportpassword = Utils.ReportPassword();
                    emails = "crash-reports@mail.example";

                    List<String> recipientList = Arrays.asList(emails.split("\\s*,\\s*"));

                    SendMailTask task = new SendMailTask(AutoStartUp.this);

                    String crashlogtext = "";
                    try {
                        // The report just written is read back as the mail body; if reading fails
                        // the body stays empty and the mail is still sent.
                        crashlogtext = Utils.loadFileAsString(String.valueOf(crashfile));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    try {
                        // get blocks the crashing thread for at most 30 seconds; a timeout or any
                        // failure is caught and printed, so the previous handler below is always
                        // reached.
                        task.execute("crash-reports@mail.example", reportpassword ,recipientList, "MD70 Crash Report", crashlogtext).get(30, TimeUnit.SECONDS);       //username,password, to, topic, message
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Hands over to the handler that was in place before; without this call the normal
                // crash handling after the report would not happen.
                defaultExceptionHandler.uncaughtException(paramThread, paramThrowable);


            }

        });



        // Colons are removed from the Ethernet MAC, so "00:11:22:33:44:55" becomes "001122334455".
        EPSOcontainer.EPSO_MAC = UtilsNetworkHelper.getETHMacAddress().replace(":","");

        try {
            // Mode 644 lets the owner read and write and everyone else read; the chmod process is
            // not waited for and its result is not checked.
            Runtime.getRuntime().exec (new String[]{"chmod", "644", "/data/prfs/rcsname.txt"});
        } catch (IOException e) {
            e.printStackTrace();
        }



        //sprawdzenie pliku racspointact.dat
        File fileact = new File("/data/prfs/racspointact.dat");
        // The file is created here and deleted in onDestroy, so it exists from this point until
        // the service is destroyed.
        if(!fileact.exists()){
            try {

                fileact.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }

        }



        final File testmode = new File(Environment.getExternalStorageDirectory() + "/demo.txt");

        // The presence of demo.txt on external storage switches demo mode on; nothing here
        // switches it off.
        if (testmode.exists()){
            Utils.demoMode = true;
        }



        final File maketestlog = new File(Environment.getExternalStorageDirectory() + "/makelog.log");

        // makelog.log switches debug logging on and starts logcat writing into LOG/adblogfile.log,
        // after an existing log is renamed with a timestamp.
        if (maketestlog.exists()){
            Utils.debug = true;
            try {

                File f = new File(Environment.getExternalStorageDirectory() + "/LOG/adblogfile.log");



                if(f.exists()){

                    String name = "";

                    name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                    String cmd2 = "mv " + Environment.getExternalStorageDirectory() + "/LOG/adblogfile.log " + Environment.getExternalStorageDirectory() + "/LOG/adblogfile" + name + ".log";

                    Runtime.getRuntime().exec(cmd2);

                }

                f.delete();
                f.createNewFile();


                // Runtime.exec splits the command on whitespace, so the trailing newline adds no
                // argument; the logcat process is not waited for and keeps writing after onCreate
                // returns.
                String cmd1 = "logcat -f " + f.getAbsolutePath() + "\n";

                Runtime.getRuntime().exec(cmd1);


            } catch (IOException e) {
                e.printStackTrace();
            }

        }


        mSecondTickTimer = new SecondTickTimer();
        mSecondTickTimer.GeneralStart();



        // apContext is static and is read by PhotoDelThread and getwifiIpAddress. It has to be
        // set before either of them runs.
        apContext = getApplicationContext();

        // inicjalizacja obluga wejsc wyjsc i sdv
        EPSOcontainer.InitIO();
        EPSOcontainer.PreinitSDV();
        // odczyt settings
        settings.parsesettings();

        //ustawienie eventadderu
        Utils.AddClass = settings.getBoolPref("prefsettQRaddclass_prefix", getApplicationContext());

        // Reads "standalonemode" through apContext, which has to be set before this line.
        SecondTickTimer.setStandaloneMode(settings.getBoolPref("standalonemode", apContext));



        // Only logs the comment, description and change flag of each input from 0 to inputmax
        // minus one, and only with debug on.
        for(int i=0;i<EPSOcontainer.inputmax;i++){

            Inputs input = EPSOcontainer.GetInput(i);

            String forlogreg =  "C:" + input.Comment() + ";" + "D:" + input.Description() + input.Ischange();

            if(Utils.debug==true)Log.w("========", forlogreg);



        }


        // The trim runs in parallel with the rest of onCreate and, with an empty preference,
        // overwrites settings.photomax.
        PhotoDelThread photodelthread = new PhotoDelThread();
        photodelthread.start();



        // With an invalid configuration version the user gets a toast and the error activity, and
        // none of the serial links, notification, server or receivers below are set up.
        if(Utils.isconfvervalid(EPSOcontainer.konfver) == false){

            Toast.makeText(AutoStartUp.this, R.string.servicekonffail, Toast.LENGTH_LONG).show();
            Intent konferror = new Intent(AutoStartUp.this, dialogkonferror.class);
            konferror.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(konferror);

        }else {

            playbackServiceIntent = new Intent(this, BackgroundAudioService.class);

            File file = new File("/data/prfs/service.dat");
            File ffile = new File("/data/prfs/fullscreen.dat");

            if (Utils.debug == true) Log.w("################### \u00c4utoStart.class: ", "check");
            // Either marker file enables the full start; without both, only the receivers below
            // are registered.
            if (file.exists() || ffile.exists()) {

                if (Utils.debug == true) Log.w("################### \u00c4utoStart.class: ", "service start");

                settings.servicestate = true;



                // The keypad sound flag is only ever raised here, never lowered.
                if(settings.getBoolPref("settkeypadsound", getApplicationContext()) == true){
                    settings.keypadsound = true;
                }

                apContext = getApplicationContext();


                // BackgroundAudioService is started here once; the receiver below sets
                // EPSOcontainer.soundplay before each further call.
                sound();


                // Resets every placed output widget with the action "0".
                int[] widgetIds =  AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), outputwidget.class));
                outputwidget outputwidget1 = new outputwidget();
                outputwidget1.set(this, AppWidgetManager.getInstance(this), widgetIds, "0");


                try
                {
                    settings.versionname = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }

                EPSOcontainer.incremental = Build.VERSION.INCREMENTAL;
                EPSOcontainer.serial = Build.SERIAL;

                EPSOenc.e3DefinePASSSHIFT(EPSOcontainer.com485pass);


                /**
                 * USLUGA RS485 start
                 */

                if(settings.UDPactive == false){
                    // The RS485 task runs only when UDP is off; the success line is logged right
                    // after execute, before the port has actually opened.
                    myAsyncTask485 = new MyAsyncTask485();
                    myAsyncTask485.execute();

                    Logger.LogRoger("AutoStartUP.mSerialPortAPI success");
                }else{
                    if (Utils.debug == true) Log.w("################### AutostartUp ", "UDPactive");
                    // Looks through launcher activities for the communication server package; if
                    // it has several, the last one found is used, and if none, the empty class
                    // name makes startActivity throw, which is caught below.
                    final PackageManager pm = getPackageManager();
                    //get a list of launcher activities.
                    Intent intent = new Intent(Intent.ACTION_MAIN, null);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);

                    String activityname = "";

                    List<ResolveInfo> packages = pm.queryIntentActivities(intent, 0);
                    for (ResolveInfo resolveInfo : packages) {
                        if(resolveInfo.activityInfo.packageName.equals("pl.renrevan.RACSCommunicationServer")){
                            if (Utils.debug == true) Log.v("################### AutostartUp" ,"package and activity name = " + resolveInfo.activityInfo.packageName + "    " + resolveInfo.activityInfo.name);

                            activityname = resolveInfo.activityInfo.name;
                        }

                    }

                    try{

                        Intent in = new Intent();
                        in.setComponent(new ComponentName("pl.renrevan.RACSCommunicationServer", activityname));
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(in);

                    }catch(Exception e) {
                        e.printStackTrace();
                    }

                }




                // The second serial port is opened in both the RS485 and UDP cases.
                myAsyncTask = new MyAsyncTask();
                myAsyncTask.execute();


                Toast.makeText(AutoStartUp.this, R.string.servicestart, Toast.LENGTH_LONG).show();




                String appname = getString(R.string.notification_title);//appname = application name
                String notification_text = getString(R.string.notification_message);

                // Prepare intent which is triggered if the
                // notification is selected

                Intent intentnotification = new Intent(this, AutoStartUp.class);
                // Tapping the notification starts this service again rather than opening an
                // activity.
                PendingIntent pIntent = PendingIntent.getService(this, 0, intentnotification, 0);

                // Build notification
                int notificationColor = 86168;




                // Ongoing and not auto-cancelled, so the user cannot swipe it away; posting it
                // with id 0 replaces any earlier notification with that id.
                Notification noti = new Notification.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setColor(notificationColor)
                        .setContentTitle(appname)
                        .setContentText(notification_text)
                        .setOngoing(true)
                        .setAutoCancel(false)
                        .setContentIntent(pIntent)
                        .build();


                NotificationManager NM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NM.notify(0, noti);



                Logger.LogRoger("AutoStartUP.Oncreate success; device active time: " + new SimpleDateFormat("HH:mm:ss").format(SystemClock.elapsedRealtime()));

                PackageInfo version = null;
                try {
                    version = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if(version != null){
                    String appv = "App version: " + version.versionName + "; MAC: " + UtilsNetworkHelper.getETHMacAddress();
                    Logger.LogRoger(appv);
                }



                // Each marker file opens its own activity, so all three can open one after
                // another; fullscreen.dat also enables this whole branch.
                if(startfullscreen() == true){

                    if(Utils.debug==true)Log.w("################### \u00c4utoStart.class: ", "fullscreen turn on");

                    Intent allscreen = new Intent(AutoStartUp.this, SplashActivity.class);
                    allscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(allscreen);
                }

                if(startlcdscreen() == true){

                    Intent lcdscreen = new Intent(AutoStartUp.this, LcdActivity.class);
                    lcdscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(lcdscreen);
                }

                if(startwebscreen() == true){

                    Intent webscreen = new Intent(AutoStartUp.this, WebActivity.class);
                    webscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(webscreen);
                }



                String lanadress = "", wifiadress = "";

                // getwifiIpAddress returns the text "null" when it cannot build an address, which
                // is not empty and so still passes the check below.
                lanadress = UtilsNetworkHelper.getlanIPAddress();
                wifiadress = UtilsNetworkHelper.getwifiIpAddress(apContext);

                if(Utils.isEmptyString(lanadress) == false || Utils.isEmptyString(wifiadress) == false){



                    try {

                        server = new MyServer(Integer.parseInt(EPSOcontainer.comvcrport));
                        // Requests are handed to a fixed pool of ten threads through BoundRunner.
                        server.setAsyncRunner(new BoundRunner(Executors.newFixedThreadPool(10)));
                        server.start();

                        Logger.LogRoger(">>>>> http server: autostartup start OK");

                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.LogRoger(">>>>> http server: autostartup start NOK");
                    }
                }




            }

            // Set in every case where the configuration is valid, whether or not the marker files
            // exist.
            EPSOcontainer.rtc_ischange = true;

            // Turns lcd1enable off while the system daydream runs and back on when it stops.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if(intent.getAction().equals(Intent.ACTION_DREAMING_STOPPED)){

                        if(Utils.debug==true)Log.w("################### AutoStartUP:", "ACTION_DREAMING_STOPPED");
                        EPSOcontainer.lcd1enable = true;

                    }

                    if(intent.getAction().equals(Intent.ACTION_DREAMING_STARTED)){

                        if(Utils.debug==true)Log.w("################### AutoStartUP:", "ACTION_DREAMING_STARTED");
                        EPSOcontainer.lcd1enable = false;

                    }

                }
            };

            filter = new IntentFilter(Intent.ACTION_DREAMING_STOPPED);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_DREAMING_STOPPED);
            intentFilter.addAction(Intent.ACTION_DREAMING_STARTED);
            super.registerReceiver(receiver, intentFilter);




            // Only senders in this process reach a LocalBroadcastManager receiver, and it runs on
            // the main thread. One intent may carry several extras; each is checked on its own, in
            // the order lcdnr, generic, output, SDVinput, SDVoutput, SDVenvironmental, SDVrgb.
            LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {



                @Override
                public void onReceive(Context context, Intent intent) {


                    //############################# lcd.SetBackground
                    String msgLcdlnr = intent.getStringExtra("lcdnr");
                    // "3", "4" and "5" select the lcdwidget, lcdwidget78 and lcdwidget79 classes;
                    // any other value refreshes nothing.
                    if(Utils.isEmptyString(msgLcdlnr) == false) {

                        if (msgLcdlnr.equals("3")) {

                            int[] widgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), lcdwidget.class));
                            lcdwidget lcdwidget = new lcdwidget();
                            lcdwidget.set(AutoStartUp.this, AppWidgetManager.getInstance(AutoStartUp.this), widgetIds);

                        }

                        if (msgLcdlnr.equals("4")) {

                            int[] widgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), lcdwidget78.class));
                            lcdwidget78 lcdwidget = new lcdwidget78();
                            lcdwidget.set(AutoStartUp.this, AppWidgetManager.getInstance(AutoStartUp.this), widgetIds);

                        }

                        if (msgLcdlnr.equals("5")) {

                            int[] widgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), lcdwidget79.class));
                            lcdwidget79 lcdwidget = new lcdwidget79();
                            lcdwidget.set(AutoStartUp.this, AppWidgetManager.getInstance(AutoStartUp.this), widgetIds);
                        }
                    }

                    String msggeneric = intent.getStringExtra("generic");
                    if(Utils.isEmptyString(msggeneric) == false){
                        if(msggeneric.equals("cdi")){


                            // With ACQUIRE_CAUSES_WAKEUP, taking the lock turns the screen on; it
                            // is released at once, leaving the normal screen timeout in charge.
                            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                            final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, ":TAG");
                            wakeLock.acquire();
                            wakeLock.release();

                        }


                        // Each name is stored in EPSOcontainer.soundplay before sound() starts the
                        // audio service; "ok" is not routed here.
                        if(msggeneric.equals("beep")){

                            EPSOcontainer.soundplay = "beep";
                            sound();
                        }

                        if(msggeneric.equals("deny")){

                            EPSOcontainer.soundplay = "deny";
                            sound();
                        }


                        if(msggeneric.equals("error")){

                            EPSOcontainer.soundplay = "error";
                            sound();
                        }

                        if(msggeneric.equals("continue")){

                            EPSOcontainer.soundplay = "continue";
                            sound();
                        }

                        // Sent by the one-second timer while a photo is due or an HTTP client plays.
                        if(msggeneric.equals("camera")){
                            cameraTick();
                        }




                    }


                    //############################# output.UpdateInterface
                    String msgOutput = intent.getStringExtra("output");
                    // Non-empty values are passed unchanged to the widget updater methods below.
                    if(Utils.isEmptyString(msgOutput) == false) {
                        setout(msgOutput);
                    }

                    //############################# output.UpdateInterface
                    String msgSDVinput = intent.getStringExtra("SDVinput");
                    if(Utils.isEmptyString(msgSDVinput) == false) {
                        SDVsetin(msgSDVinput);
                    }

                    //############################# output.UpdateInterface
                    String msgSDVoutput = intent.getStringExtra("SDVoutput");
                    if(Utils.isEmptyString(msgSDVoutput) == false) {
                        SDVsetout(msgSDVoutput);
                    }

                    //############################# output.UpdateInterface
                    String msgSDVenvironmental = intent.getStringExtra("SDVenvironmental");
                    if(Utils.isEmptyString(msgSDVenvironmental) == false) {
                        SDVsetEnvironmental(msgSDVenvironmental);
                    }

                    //############################# output.UpdateInterface
                    String msgSDVrgb = intent.getStringExtra("SDVrgb");
                    if(Utils.isEmptyString(msgSDVrgb) == false) {
                        SDVsetRGB(msgSDVrgb);
                    }

                }
            }, new IntentFilter("autostartwidget"));


        } // testkonf else

    } //onCreate

    /**
     * Opens the service's camera when it is not open and asks it for one preview frame, and
     * releases it when neither a photo is due nor a client plays. A camera that cannot be opened
     * is skipped; the photo stays due while the device has the camera (another screen holds it).
     */
    void cameraTick(){

        // With no photo due and no client playing, the camera is released and no frame is asked
        // for.
        if(!settings.savephoto && !settings.VCRlogin){
            releaseServiceCamera();
            return;
        }

        if(mServiceCamera == null){
            // Example: a device with one camera reports 1, which is greater than the back-facing
            // id 0.
            boolean hascamera = Camera.getNumberOfCameras() > mCameraId;
            try {
                // Thrown so that a missing camera goes through the same failure handling as a
                // failed open.
                if(!hascamera) throw new RuntimeException("no camera " + mCameraId);
                mServiceCamera = Camera.open(mCameraId);
                mServiceCamera.setPreviewTexture(new SurfaceTexture(0)); // frames without a screen
                mServiceCamera.startPreview();
                mCameraRefused = false;
            } catch (Exception e) {
                // Logged only on the first failure in a row; a successful open clears the flag, so
                // the next failure is logged again.
                if(!mCameraRefused) Logger.LogRoger("AutoStartUp.camera: cannot open the camera: " + e.getMessage());
                mCameraRefused = true;
                releaseServiceCamera();
                Utils.cameraon = false;
                // Clearing savephoto only when the camera does not exist stops retries for good;
                // any other failure leaves the photo due for the next tick.
                if(!hascamera) settings.savephoto = false;
                return;
            }
        }

        // A one-shot callback fires for a single frame, so each tick asks for one new frame.
        mServiceCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {

                // NV21: the brightness plane, then V and U interleaved, one pair for each 2x2 block.
                Camera.Size size = camera.getParameters().getPreviewSize();
                int w = size.width;
                int[] pixels = new int[w * size.height];
                for(int i = 0; i < pixels.length; i++){
                    // The chroma plane starts after the w*h brightness bytes; each chroma row
                    // covers two pixel rows and the column is rounded down to even. Example with
                    // w=4, h=2: pixel 7 gives 8 + 7/4/2*4 + (3 & ~1) = 8 + 0 + 2 = 10, so V is at
                    // 10 and U at 11.
                    int vu = pixels.length + i / w / 2 * w + (i % w & ~1);
                    // Bytes are read unsigned, and the chroma values are centred on zero by taking
                    // away 128.
                    float y = data[i] & 0xFF, v = (data[vu] & 0xFF) - 128, u = (data[vu + 1] & 0xFF) - 128;
                    // Uses the full-range YCbCr to RGB factors 1.402, 0.344, 0.714 and 1.772;
                    // example: y=100 and v=40 give red 100 + 56.08, rounded to 156.
                    pixels[i] = Color.rgb(colour(y + 1.402f * v), colour(y - 0.344f * u - 0.714f * v), colour(y + 1.772f * u));
                }
                // The decoded frame is kept in EPSOcontainer.currentphoto and replaces the
                // previous one.
                EPSOcontainer.currentphoto = Bitmap.createBitmap(pixels, w, size.height, Bitmap.Config.ARGB_8888);
                Utils.cameraon = true;

                // The name is the time getpicture looks up.
                if(settings.savephoto){
                    // Cleared before the write, so a failed write does not cause another attempt;
                    // two photos in the same second share a name and the later one overwrites the
                    // earlier.
                    settings.savephoto = false;
                    String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
                    try {
                        FileOutputStream out = new FileOutputStream(new File(settings.fullphotodirectory, name));
                        // JPEG quality 90 on a 0 to 100 scale.
                        EPSOcontainer.currentphoto.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Kept open only while a client plays, so that the QR screen can open it.
                if(!settings.VCRlogin) releaseServiceCamera();
            }
        });
    }

    /**
     * Stops the preview before release and nulls the field so that the next tick opens the camera
     * afresh.
     */
    private void releaseServiceCamera(){
        if(mServiceCamera != null){
            mServiceCamera.stopPreview();
            mServiceCamera.release();
            mServiceCamera = null;
        }
    }

    /**
     * Rounds half up and clamps to 0 to 255: 300.4 gives 255, -3.2 gives 0 and 127.5 gives 128.
     */
    private static int colour(float c){
        return Math.max(0, Math.min(255, Math.round(c)));
    }

    /*
     * Na potrzeby zrzutu bledu pobiera wartosc PSS danego procesu
     *
     * @param processName nazwa procesu
     * @return PSS procesu lub -1, gdy procesu nie znaleziono
     */
    private int getPss (String processName) {

        ActivityManager mActivityManager=(ActivityManager)getSystemService(ACTIVITY_SERVICE);

        // The first process with a matching name wins; its total PSS is in kilobytes.
        for (ActivityManager.RunningAppProcessInfo process : mActivityManager.getRunningAppProcesses()) {
            if (process.processName.equals(processName)) {
                int pid = process.pid;

                android.os.Debug.MemoryInfo memoryInfo[] = mActivityManager.getProcessMemoryInfo(new int[] { pid });

                return memoryInfo[0].getTotalPss();
            }
        }
        return -1;
    }

    //WIFI
    public static String getwifiIpAddress(Context context) {

        // The context argument is not used; the Wi-Fi manager comes from apContext, so onCreate
        // must have set it.
        WifiManager wifiManager = (WifiManager) apContext.getSystemService(WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();

        // Convert little-endian to big-endian if needed
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ip = Integer.reverseBytes(ip);
        }

        // A negative int such as 0xC0A80105 gives four two's-complement bytes C0 A8 01 05; an
        // address of 0 gives a single byte, which getByAddress rejects, so "null" is returned.
        byte[] ipByteArray = BigInteger.valueOf(ip).toByteArray();

        String ipAddressString;
        try {
            ipAddressString = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException ex) {
            if (Utils.debug ==true) Log.e("WIFIIP", "Unable to get host address.");
            ipAddressString = "null";
        }

        return ipAddressString;
    }


    /**
     * A null array gives an empty string; otherwise each frame is followed by a newline, including
     * the last.
     */
    public static String toString(StackTraceElement[] stackTrace)
    {
        if (stackTrace == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : stackTrace)
        {
            sb.append(element.toString());
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Forwards the action to both the normal and the large output widget updaters with the ids
     * looked up here.
     */
    public void setout(String action){

        int[] widgetIds =  AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), outputwidget.class));
        outputwidget outputwidget = new outputwidget();
        outputwidget.set(this, AppWidgetManager.getInstance(this), widgetIds, action);


        //large
        outputwidgetlarge outputwidgetlarge = new outputwidgetlarge();
        outputwidgetlarge.set(this, AppWidgetManager.getInstance(this), widgetIds, action);




    }

    /**
     * Forwards the action to both the normal and the large SDV input widget updaters.
     */
    public void SDVsetin(String action) {

        int[] widgetIds =  AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), SDVinputwidget.class));
        SDVinputwidget inputwidget = new SDVinputwidget();
        inputwidget.set(this, AppWidgetManager.getInstance(this), widgetIds, action);


        //large
        SDVinputwidgetlarge SDVinputwidgetlarge = new SDVinputwidgetlarge();
        SDVinputwidgetlarge.set(this, AppWidgetManager.getInstance(this), widgetIds, action);



    }

    /**
     * Forwards the action to both the normal and the large SDV output widget updaters.
     */
    public void SDVsetout(String action){

        int[] widgetIds =  AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), SDVoutputwidget.class));
        SDVoutputwidget outputwidget = new SDVoutputwidget();
        outputwidget.set(this, AppWidgetManager.getInstance(this), widgetIds, action);


        //large
        SDVoutputwidgetlarge outputwidgetlarge = new SDVoutputwidgetlarge();
        outputwidgetlarge.set(this, AppWidgetManager.getInstance(this), widgetIds, action);



    }

    /**
     * Refreshes every placed SDV environmental widget with the given action.
     */
    public void SDVsetEnvironmental(String action){

        int[] widgetIds =  AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), SDVenvironmentalwidget.class));
        SDVenvironmentalwidget environmentalwidget = new SDVenvironmentalwidget();
        environmentalwidget.set(this, AppWidgetManager.getInstance(this), widgetIds, action);

    }

    /**
     * Refreshes every placed SDV RGB widget with the given action.
     */
    void SDVsetRGB(String action){
        int[] widgetIds =  AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), SDVRGBwidget.class));
        SDVRGBwidget rgbwidget = new SDVRGBwidget();
        rgbwidget.set(this, AppWidgetManager.getInstance(this), widgetIds, action);
    }



    public static void playSound(int soundId) {
        mSoundPoolHelper.play(soundId);
    }

    /**
     * The helper takes loop before volume, which is the reverse of this method's parameter order.
     */
    public static void playSound(int soundId, float volume, int loop) {
        mSoundPoolHelper.play(soundId, loop, volume);

    }



    /**
     * Names other than the five listed play nothing; a null name throws NullPointerException in
     * the switch.
     */
    public static void playSound(String sound) {
        switch (sound) {
            case "beep":
                playSound(mSoundBeep);
                break;
            case "ok":
                playSound(mSoundOk);
                break;
            case "deny":
                playSound(mSoundDeny);
                break;
            case "error":
                playSound(mSoundError);
                break;
            case "continue":
                playSound(mSoundContinue);
                break;



        }
    }

    /**
     * Keys other than "01", "05", "15", "55" and "FF" play nothing; volume and loop are passed on
     * unchanged.
     */
    public static void playSound(String sound, float volume, int loop) {
        switch (sound) {
            case "01":
                playSound(mSoundPT_01, volume, loop);
                break;
            case "05":
                playSound(mSoundPT_05, volume, loop);
                break;
            case "15":
                playSound(mSoundPT_15, volume, loop);
                break;
            case "55":
                playSound(mSoundPT_55, volume, loop);
                break;
            case "FF":
                playSound(mSoundPT_FF, volume, loop);


        }
    }



    /**
     * If the audio service is already running, startService delivers another start command to that
     * same instance instead of creating a new one.
     */
    public void sound(){
        startService(playbackServiceIntent);

    }



    /**
     * Deletes the marker file created in onCreate and stops the HTTP server if one was built.
     */
    @Override
    public void onDestroy() {

        File fileact = new File("/data/prfs/racspointact.dat");
        if(fileact.exists()){
            fileact.delete();
        }

        if(server != null) server.stop();

    }

    /**
     * True when fullscreen.dat exists; since that file also enables the full start, the splash
     * activity then always opens.
     */
    private static boolean startfullscreen(){
        File ffile = new File("/data/prfs/fullscreen.dat");

        Boolean result = false;

        if(Utils.debug==true)Log.w("################### AutoStart.class: ", "fullscreen checking");

        if(ffile.exists()){
            result = true;
        }

        return result;

    }
    /**
     * True when racslcd.dat exists under /data/prfs.
     */
    private static boolean startlcdscreen(){
        File ffile = new File("/data/prfs/racslcd.dat");

        Boolean result = false;

        if(ffile.exists()){
            result = true;
        }

        return result;

    }
    /**
     * True when racsweb.dat exists under /data/prfs.
     */
    private static boolean startwebscreen(){
        File ffile = new File("/data/prfs/racsweb.dat");

        Boolean result = false;

        if(ffile.exists()) result = true;

        return result;

    }


    private SerialPortAPI mSerialPortAPI;
    private SerialPortAPI2 mSerialPortAPI2;
    UDP mUDP = new UDP();
    private boolean test = false;
    /**
     * Needs both serial tasks to have assigned their port objects before it is called.
     */
    public void closeSerials(){
        mSerialPortAPI.closeSerial();
        mSerialPortAPI2.closeSerial();

    }


    /**
     * Writes the given text, "0" or "1" in onCreate, to the GPIO value file; a missing or
     * unwritable file is only printed and the call returns normally.
     */
    public static void mctrst(String action){

        String MCTrstfile ="/sys/class/gpio/gpio141/value";
        File f2 = new File(MCTrstfile);

        try
        {

            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(f2), "UTF-8");


            osw.write(action);


            osw.flush();
            osw.close();

        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException)
        {
            localUnsupportedEncodingException.printStackTrace();
        }
        catch (FileNotFoundException localFileNotFoundException)
        {
            localFileNotFoundException.printStackTrace();
        }
        catch (IOException localIOException)
        {
            localIOException.printStackTrace();


        }




    }

    /**
     * Registered on this service's context for screen-off broadcasts.
     */
    private void registerKioskModeScreenOffReceiver() {
        // REGISTER RECEIVER THAT HANDLES SCREEN OFF LOGIC
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        onScreenOffReceiver = new OnScreenOffReceiver();
        registerReceiver(onScreenOffReceiver, filter);
    }

    /**
     * Creates the lock on the first call and returns the same object afterwards; it is not
     * acquired here.
     */
    public PowerManager.WakeLock getWakeLock() {
        if (wakeLock == null) {



            Log.v("AppContext", "PowerManager.WakeLock getWakeLock()");
            PowerManager powermanager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powermanager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "wakeup");

        }

        return wakeLock;
    }

    /**
     * Compares full class names; on newer Android versions getRunningServices lists only the
     * caller's own services, which is enough for checking ScreenService.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }




}
