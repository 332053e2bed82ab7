/*
 * Appends timestamped readings of selected objects to per-object, per-day text files in DATA_LOG
 * on external storage. The single instance is created when the class loads, and its constructor
 * makes the folder if it is absent. DataLogFactory reads the chosen object numbers from the
 * prefloggerobj preference, takes each one's StatusValue from EPSOcontainer and hands it to
 * AddData. It returns true if AddData ran at least once.
 */
package pl.renrevan.mctreader;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.Utils.UtilsStringHelper;

public class DataLogger {

    private File mLogFolder;

    public static DataLogger getInstance() {
        return ourInstance;
    }

    private static DataLogger ourInstance = new DataLogger();

    private DataLogger() {
        mLogFolder = new File(Environment.getExternalStorageDirectory().getPath()+"/DATA_LOG");
        if(!mLogFolder.exists()) mLogFolder.mkdir();
    }

    public boolean DataLogFactory() {
        Context context = AutoStartUp.apContext;
        // Without AutoStartUp.apContext the set stays empty, so nothing is logged and the result
        // is false.
        Set<String> PrefToLog= Collections.<String>emptySet();
        if(context!=null)PrefToLog = settings.getSetStringPref("prefloggerobj", context);
        if(Utils.debug) {
            Log.w("###############RACSPoint", String.valueOf(PrefToLog));
        }
        boolean any = false;
        int objcount = EPSOcontainer.SDVobjectCount();
        for(String id : PrefToLog) {
            int id_int = Integer.parseInt(id);
            // Numbers are offset past EPSOcontainer.MainObjectLast, so object MainObjectLast + 1
            // maps to SDV index 0. A non-numeric entry makes parseInt throw.
            int i = id_int - EPSOcontainer.MainObjectLast - 1;
            if(i < objcount) {
                //log this object
                String value = EPSOcontainer.GetSDV(i).StatusValue();
                AddData(id_int, value);
                any = true;
            }
        }
        return any;
    }

    public void AddData(int obj_nr, String value) {
        String plik =  UtilsStringHelper.StringLeftTrim(String.valueOf(obj_nr),3) +"_"+ SecondTickTimer.datestamp +".txt";
        File targetLocation = new File(mLogFolder, plik);
        if (targetLocation.exists()==false){
            try {
                targetLocation.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileWriter fileWriter = null;
        try {
            plik = mLogFolder + "/" + plik;
            // Append mode adds to the day's file, one "yyyyMMdd_HHmm;value" line per call, which
            // is the format ChartLineActivity parses. Two calls within one minute give two lines
            // with the same stamp. Failures are only printed.
            fileWriter = new FileWriter(plik,true);
            SimpleDateFormat ft_datetime = new SimpleDateFormat ("yyyyMMdd_HHmm");
            String date = ft_datetime.format(new Date());
            fileWriter.write(date + ";"+value + "\n");
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
