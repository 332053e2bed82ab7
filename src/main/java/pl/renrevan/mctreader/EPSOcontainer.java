/*
 * Keeps the terminal's I/O state in static fields and lists: 32 local inputs and outputs, the
 * wireless SDV objects loaded from the database, and the keypad, CDI, LCD and tamper values. The
 * From*, Set* and CDIadd* methods take in new data, update these lists, raise per-object change
 * flags and send local broadcasts to the widget (action "autostartwidget") and, through
 * BroadcastSender, under the "getsv" name. epsochangelist reports the flags by object number, and
 * disablechange and disablechangelist clear them. PreinitSDV must run before InitSDV, ReinitSDV,
 * SDVDel or addNodesWiFi, because it creates the database helper they read. Output states survive
 * a restart as marker files under /data/prfs.
 */
package pl.renrevan.mctreader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import pl.renrevan.mctreader.NodesWireless.HTTPWiFiNodeHelperSingle;
import pl.renrevan.mctreader.NodesWireless.NodeWifi;
import pl.renrevan.mctreader.NodesWireless.SDVWireless;
import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.Utils.UtilsNetworkHelper;
import pl.renrevan.mctreader.Utils.UtilsStringHelper;
import pl.renrevan.mctreader.database.DBHelper;
import pl.renrevan.mctreader.server.UtilsScreenHelper;

public class EPSOcontainer {

    /**
     * Action for local broadcasts aimed at the terminal screen rather than the widget; the extras
     * below carry keypad and output events under it.
     */
    static final String BROADCAST_ACTION =
            "SerialapiBroadcast";
    static final String EXTRA_KEYPAD =
            "extra_keypad";
    static final String EXTRA_OUT =
            "extra_out";
    public static String EPSO_MAC = "";
    /**
     * Offset between object numbers and SDVList indexes: the widget number of list index i is i +
     * 1 + 80, so index 0 is object 81, and epsochangelist stores that object's flag at i + 80.
     */
    public static int MainObjectLast = 80;
    static final String EXTRA_INP =
            "extra_inp";
    public static Bitmap currentphoto;
    /**
     * Count of local inputs and outputs; both lists are built with this many entries, numbered
     * 1..32 and stored at list indexes 0..31.
     */
    static final int inputmax = 32;
    static DBHelper mydb;
    /**
     * Filled only by InitInputs; every 1-based getter and setter below reads index number - 1 from
     * it.
     */
    private static ArrayList<Inputs> InputList = new ArrayList<Inputs>();
    private static ArrayList<Outputs> OutputsList = new ArrayList<Outputs>();
    private static ArrayList<SDVWireless> SDVList = new ArrayList<SDVWireless>();
    public static int SDVdevicescount = 0;
    private static boolean mInputAfterInit = false;
    private static boolean mOutputAfterInit = false;
    private static boolean mSDVAfterInit = false;
    /**
     * One flag per wireless device, indexed by device number - 1, so devices 1..64 fit; InitSDV
     * sets all to true, SDVLost sets one, SDVReturn clears it.
     */
    private static boolean[] mLostSDV = new boolean[64];
    public static int SDVCommunicationTimeOut = 60;
    public static String soundplay = "restart";
    public static String led1objnr = "9";
    public static String led2objnr = "A";
    public static String led3objnr = "B";
    public static String led4objnr = "C";
    public static String cdiobjnr = "11";
    /**
     * Keypad digit layout; CDIaddPIN shuffles this array in place when keypad shuffling is on,
     * then tells the screen to redraw it.
     */
    public static byte[] kbdorder = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x00};
    public static String QRClassDefinition = "0001/8120";
    public static String kbdval = "";
    public static String kbdbuf = "";
    public static String cdikbdval = "NO:";
    public static String cdimfval = "NO:";
    public static String cdiqrval = "NO:";
    public static String cdival = "NO:"; // aktualny status CDI
    public static int cdikbdminl = 4; // PIN min len
    public static int cdikbdmaxl = 16; // PIN max len
    public static boolean kbdsinglekey = true;
    public static boolean cdipinstarbegin = false;
    public static  int cdikbdtimeout = 10;
    public static int cditimeout = 10;
    public static boolean cdi_ischange = false;
    /**
     * Set by KBDadd, reported at position 72 by epsochangelist and cleared by disablechange(73) or
     * disablechangelist.
     */
    private static boolean kbd_ischange = false;
    public static boolean rtc_ischange = false;
    public static int rtclasthour = 10;
    public static int rtclastminute = 1;


    /**
     * Last level read from the tamper GPIO file; tamper_lastvalue holds the level of the previous
     * transition, and tamper_valueS keeps a newest-first history such as "AL/NO".
     */
    private static boolean tamper_value = false;
    public static boolean tamper_ischange = false ;
    public static boolean tamper_lastvalue = false;
    public static String tamper_valueS = "NO";

    public static String led1frame = null;
    public static String led2frame = null;
    public static String led3frame = null;
    public static String led4frame = null;
    public static byte[] led1framesend = null;
    public static byte[] led2framesend = null;
    public static byte[] led3framesend = null;
    public static byte[] led4framesend = null;
    public static boolean led1tosend = false;
    public static boolean led2tosend = false;
    public static boolean led3tosend = false;
    public static boolean led4tosend = false;

    public static boolean lcd1seton = false;
    public static String lcd1text = "";
    public static boolean lcd2seton = false;
    public static String lcd2text = "";
    public static boolean lcd3seton = false;
    public static String lcd3text = "";
    public static boolean lcd4seton = false;
    public static String lcd4text = "";
    public static boolean lcd5seton = false;
    public static String lcd5text = "";

    public static String lcd2r1 = "";
    public static String lcd2r2 = "";
    public static String lcd2r3 = "";
    public static String lcd2r4 = "";
    public static String lcd3r1 = "";
    public static String lcd3r2 = "";
    public static String lcd3r3 = "";
    public static String lcd3r4 = "";
    public static String lcd4r1 = "";
    public static String lcd4r2 = "";
    public static String lcd4r3 = "";
    public static String lcd4r4 = "";
    public static String lcd4r5 = "";
    public static String lcd4r6 = "";

    public static String lcd6r1 = "";
    public static String lcd6r2 = "";
    public static String lcd6r3 = "";
    public static String lcd6r4 = "";
    public static String lcd6r5 = "";
    public static String lcd6r6 = "";
    public static String lcd6r7 = "";
    public static String lcd6r8 = "";

    public static boolean lcdwidgetenable = false;

    public static boolean lcd1enable = true;
    public static boolean lcd2enable = false;
    public static boolean lcd6enable = false;
    public static int lcd6lines = 1;
    public static boolean lcd6seton = false;
    public static String lcd6text = "";
    public static String DEV_RE = "RE:";
    public static String DEV_FA = "FA:";
    public static String DEV_NO = "NO:";
    public static String DEV_OF = "OF:";

    public static String incremental = "";
    public static String serial = "";

    private EPSOContainerUpdate mEPSOContainerUpdate;

    /**
     * Sysfs GPIO value file polled by EPSOContainerCheckUpdate; a content of "1" means the tamper
     * input is active.
     */
    private static File tamper = new File("/sys/class/gpio/gpio140/value");
    public static boolean F_enable[] = new boolean[256];
    public static String F_desc[] = new String[256];
    public static boolean F1 = true;
    public static boolean F2 = true;
    public static boolean F3 = true;
    public static boolean F4 = true;
    public static boolean F5 = true;
    public static boolean F6 = true;
    public static boolean F7 = true;
    public static boolean F8 = true;
    public static boolean F9 = true;
    public static boolean F10 = true;
    public static boolean F11 = true;
    public static boolean F12 = true;
    public static boolean F13 = true;
    public static boolean F14 = true;
    public static boolean F15 = true;
    public static boolean F16 = true;

    public static String F1desc = "";
    public static String F2desc = "";
    public static String F3desc = "";
    public static String F4desc = "";
    public static String F5desc = "";
    public static String F6desc = "";
    public static String F7desc = "";
    public static String F8desc = "";
    public static String F9desc = "";
    public static String F10desc = "";
    public static String F11desc = "";
    public static String F12desc = "";
    public static String F13desc = "";
    public static String F14desc = "";
    public static String F15desc = "";
    public static String F16desc = "";

    public static String comvcrpassword = "";
    public static String comvsdvpassword = "<SDV_PASSWORD>";
    public static String comvcrportbroadcast = "";
    public static String comvcrport = "8080";  // port wifi
    public static boolean com485passenable = false;
    public static String com485pass = "";
    /**
     * Running sum built by widconf from widget preferences.
     */
    static int v4 = 0;

    public static String UDPwhoamiQuestion = "whoareyou";
    /**
     * Reply text for the UDP discovery question above: a fixed prefix with the app version, then
     * ";" and the RS485 id from settings.
     */
    public static String UDPwhoamiAnswer()
    {
        return  "racspoint v" + settings.versionname + ";" + settings.rs485idS;
    }

    public static String TCPcurrentphoto = "getcurrentphoto";
    public static String TCPphoto = "photo";

    public static int konfver = 0;
    public static boolean wakeup = false;


    /**
     * Creates the 32 input entries and, only within two minutes after 02:09, restores which inputs
     * were in alarm from a snapshot file. The flag that stops InitIO from calling this again is
     * set only when no history file for the current minute exists.
     */
    public static void InitInputs() {
        // tu zacząć od jedynki a nie od zera
        for (int i = 1; i < inputmax + 1; i++) {
            InputList.add(new Inputs(i, "", "INP " + String.valueOf(i), "INP " + String.valueOf(i), (byte) (0x00), "OF","NO",false));
        }

        // jezeli wejscie bylo aktywne zanim sie zrestartowal program, to je ustaw jako aktywne
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        int min = c.get(Calendar.MINUTE);
        // Calendar.HOUR_OF_DAY is the 24-hour field, so this matches 02:10-02:11 only.
        int hour = c.get(Calendar.HOUR_OF_DAY);

        // Outside this window the snapshot is ignored and every input starts with the values
        // passed to its constructor.
        if (hour == 2 && (min == 10 || min == 11)) {


        // The snapshot name is today's date in yyyyMMdd form followed by "_0209", read from the
        // root of external storage with a .dat suffix.
        String historytoday =  new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_0209";

        //sprawdz czy plik istnieje
            File FILE = new File(Environment.getExternalStorageDirectory().getPath(), historytoday + ".dat");


            if (FILE.exists()) {


                BufferedReader myReader = null;
                try {
                    myReader = new BufferedReader(new FileReader(FILE));
                    String aDataRow = null;
                    aDataRow = myReader.readLine();
                    if (aDataRow != null) {
                        // The first line must hold exactly one character per input; any other
                        // length, or an empty file, leaves all inputs unchanged.
                        if (aDataRow.length() == inputmax) {
                            for (int i = 0; i < inputmax; i++) {
                                // Character i describes input i + 1; only "1" matters, and it sets
                                // that input's value to "AL".
                                if (aDataRow.substring(i, i + 1).equals("1")) {
                                    Inputs in = InputList.get(i);

                                    in.Value("AL");
                                    InputList.set(i, in);

                                }
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }


        // Name of the history file for the current minute, yyyyMMdd_HHmm.dat on external storage;
        // its absence is what marks input setup as done.
        SimpleDateFormat dfhist = new SimpleDateFormat("yyyyMMdd_HHmm");
        String historicalevents = dfhist.format(new Date());
        boolean exists = (new File(Environment.getExternalStorageDirectory().getPath(), historicalevents + ".dat")).exists();
        if(!exists)
        {
            mInputAfterInit = true;
        }

    }


    /**
     * Lazy setup entry used by SetInputStatus and SetOutputStatus; each part runs only while its
     * done flag is still false.
     */
    public static void InitIO() {
        if (!mInputAfterInit) InitInputs();
        if (!mOutputAfterInit) InitOutputs();
    }

    /**
     * Creates the 32 output entries, taking each output's starting status from the presence of a
     * marker file that SetOutputStatus maintains.
     */
    public static void InitOutputs() {
        // tu zacząć od jedynki a nie od zera

        for (int i = 1; i < inputmax + 1; i++) {

            // stan wyjscia zapamietany w pliku
            if(new File("/data/prfs/out"+String.valueOf(i)+".dat").exists())
            {
                OutputsList.add(new Outputs(i, "","OUT " + String.valueOf(i), "OUT " + String.valueOf(i), (byte) (0x00), "NO", false, false));
            } else
                {
                OutputsList.add(new Outputs(i, "","OUT " + String.valueOf(i), "OUT " + String.valueOf(i), (byte) (0x00), "OF", false, false));
                }

        }
        mOutputAfterInit = true;
    }

    /**
     * Must be the first SDV call: it opens the database helper from the app context that every
     * later database read and write uses, then loads the list.
     */
    public static void PreinitSDV() {
        mydb = new DBHelper(AutoStartUp.apContext);
        InitSDV();
    }

    /**
     * Renumbers the database rows before reloading, so SDVList and SDVdevicescount reflect the new
     * names.
     */
    public static void ReinitSDV() {
        RecalcObjectsNumbers();
        InitSDV();
    }

    /**
     * Rebuilds SDVList from every database row and counts the devices. All devices start marked
     * lost, so the first SDVReturn for each device takes the lost branch.
     */
    static void InitSDV() {
        for (int i = 0; i < 64; i++) {
            mLostSDV[i] = true;
        }


        // Clearing first means objects deleted from the database disappear from the list; indexes
        // held by callers are no longer valid after this.
        SDVList.clear();
        int last = 0;
        for (Integer cn : mydb.getAllIdsInt()) {
            ArrayList<String> valSDV = mydb.getSDVValues(cn);

            // Column 10 holds the flag as text; any value other than exactly "false", including an
            // empty string, becomes true.
            String ADE = valSDV.get(10);

            boolean adebool = false;

            if (!ADE.equals("false")) adebool = true;


            SDVWireless s = new SDVWireless(Integer.parseInt(valSDV.get(1)), 0, valSDV.get(2), Integer.parseInt(valSDV.get(3)), valSDV.get(4), valSDV.get(5), valSDV.get(6), valSDV.get(7), valSDV.get(8), valSDV.get(9), adebool, valSDV.get(11), false, "FA:", false);
            SDVList.add(s);
        }
        // Objects named "SDV n" give the device count by parsing the text from position 4, so "SDV
        // 12" gives 12; the value from the last such entry in list order wins, not the largest.
        for (SDVWireless w : SDVList) {
            if (w.Name().startsWith("SDV")) {
                last = Integer.parseInt(w.Name().substring(4));
            }
        }

        SDVdevicescount = last;
        mSDVAfterInit = true;


    }

    /**
     * Rewrites the stored names of all rows so each kind is numbered without gaps, then recomputes
     * device-related columns and per-node object numbers in three further passes over the
     * database.
     */
    static void RecalcObjectsNumbers() {

        ArrayList<Integer> idsSDV = mydb.getAllIdsInt();
        ArrayList<Integer> SDVnumerki = new ArrayList<Integer>();
        ArrayList<String> SDVNodeNames = new ArrayList<String>();

        // Starting numbers per kind: outputs from 38, inputs from 34, LCD 7, KBD and CDI 2, all
        // others from 1. For example, the first two OUT rows become "OUT 38" and "OUT 39", with
        // stored second names "OUT38" and "OUT39".
        int objoutput = 38;
        int objinp = 34;
        int objlcd = 7;
        int objkbd = 2;
        int objcdi = 2;
        int objsdv = 1;
        int objtem = 1;
        int objhig = 1;
        int objprs = 1;
        int objlux = 1;

        boolean chg = false;
        // The checks are separate ifs, but a renamed value keeps its prefix, so at most one kind
        // matches per row.
        for (Integer idobj : idsSDV) {
            ArrayList<String> valSDV = mydb.getSDVValues(idobj);

            String namesvd = valSDV.get(4);
            String NADEnamesvd = valSDV.get(5);

            if (namesvd.startsWith("OUT")) {
                namesvd = "OUT " + String.valueOf(objoutput);
                NADEnamesvd = "OUT" + String.valueOf(objoutput);
                objoutput++;
                chg = true;
            }
            if (namesvd.startsWith("SDV")) {
                namesvd = "SDV " + String.valueOf(objsdv);
                NADEnamesvd = "SDV" + String.valueOf(objsdv);
                objsdv++;
                chg = true;
            }
            if (namesvd.startsWith("IN")) {
                namesvd = "INP " + String.valueOf(objinp);
                NADEnamesvd = "IN" + String.valueOf(objinp);
                objinp++;
                chg = true;
            }
            if (namesvd.startsWith("LCD")) {
                namesvd = "LCD " + String.valueOf(objlcd);
                NADEnamesvd = "LCD" + String.valueOf(objlcd);
                objlcd++;
                chg = true;
            }
            if (namesvd.startsWith("KBD")) {
                namesvd = "KBD " + String.valueOf(objkbd);
                NADEnamesvd = "KBD" + String.valueOf(objkbd);
                objkbd++;
                chg = true;
            }
            if (namesvd.startsWith("CDI")) {
                namesvd = "CDI " + String.valueOf(objcdi);
                NADEnamesvd = "CDI" + String.valueOf(objcdi);
                objcdi++;
                chg = true;
            }
            if (namesvd.startsWith("TEM")) {
                namesvd = "TEM " + String.valueOf(objtem);
                NADEnamesvd = "TEM" + String.valueOf(objtem);
                objtem++;
                chg = true;
            }
            if (namesvd.startsWith("HIG")) {
                namesvd = "HIG " + String.valueOf(objhig);
                NADEnamesvd = "HIG" + String.valueOf(objhig);
                objhig++;
                chg = true;
            }
            if (namesvd.startsWith("PRS")) {
                namesvd = "PRS " + String.valueOf(objprs);
                NADEnamesvd = "PRS" + String.valueOf(objprs);
                objprs++;
                chg = true;
            }
            if (namesvd.startsWith("LUX")) {
                namesvd = "LUX " + String.valueOf(objlux);
                NADEnamesvd = "LUX" + String.valueOf(objlux);
                objlux++;
                chg = true;
            }

            // The last argument is the number of the SDV renamed most recently in this pass
            // (objsdv - 1), so a row read before any SDV row gets "0".
            if (chg) {

                //update
                mydb.updateSDVNADE(Integer.parseInt(valSDV.get(0)), namesvd, NADEnamesvd, String.valueOf(objsdv - 1));
                chg = false;
            }
        }


        // prepare grouping nodes only
        for (Integer idobj : idsSDV) {
            ArrayList<String> valSDV = mydb.getSDVValues(idobj);
            String namesvd = valSDV.get(4);
            String namenode = valSDV.get(11);
            if (namesvd.startsWith("SDV")) {
                //grupuj
                SDVnumerki.add(Integer.parseInt(namesvd.substring(4)));
                SDVNodeNames.add(namenode);
            }


        }

        // For each row whose column 11 matches a collected node name, column 6 keeps its first
        // four characters and gets a suffix built from that node's SDV number plus 15 in hex;
        // column 6 must be at least four characters long or substring throws.
        if (SDVnumerki.size() > 0 && SDVNodeNames.size() > 0) {

            String lastsdvname = "";

            for (Integer idobj : idsSDV) {
                ArrayList<String> valSDV = mydb.getSDVValues(idobj);
                if (SDVNodeNames.contains(valSDV.get(11))) {
                    for (int i = 0; i < SDVNodeNames.size(); i++) {
                        if (SDVNodeNames.get(i).equals(valSDV.get(11))) {
                            //znajdz numer sdv dla grupy
                            lastsdvname = Utils.decimal2hex(SDVnumerki.get(i) + 15);
                        }
                        mydb.getSDVValues(SDVnumerki.get(i));
                        String tt = valSDV.get(6).substring(0, 4);
                        if (SDVNodeNames.get(i).equals(valSDV.get(11))) {
                            lastsdvname = UtilsStringHelper.StringLeftTrim(lastsdvname, 4);
                            mydb.updateSDV_ID_DF(idobj, SDVnumerki.get(i), tt + lastsdvname);
                        }
                    }

                }


            }
        }


        // numeruj obiekty kolejno w obrebie kazdego noda
        for (int i = 0; i < SDVNodeNames.size(); i++) {
            int objnumb = 1;

            for (Integer idobj : mydb.getAllIdsWithMAC(SDVNodeNames.get(i))) {
                mydb.updateSDV_ObjectID(idobj, objnumb);
                objnumb++;
            }


        }

    }

    /**
     * Returns the shared list itself, so callers see later updates and their changes affect it.
     */
    public static List<SDVWireless> SDVList() {

        return SDVList;
    }

    /**
     * Deleting a row triggers a full renumber and reload, so every SDV index may shift after this
     * call.
     */
    public static void SDVDel(String s) {
        mydb.delSDV(s);
        ReinitSDV();

    }

    public static SDVWireless GetSDV(int n) {
        return SDVList.get(n);
    }

    /**
     * Stores a value reported for object id of device wsk. Binary objects keep a short
     * newest-first history while a change is pending; environmental objects keep only the latest
     * number. It also moves the device status toward "NO" and tells the widget. The device/object
     * pair must exist, because a missing pair gives index -1 and get(-1) throws.
     */
    public static boolean FromSDVSingle(int wsk, int id, String wir, boolean battery) {
        int indx = getIndexSdvObjectByNumber(wsk, id);
        // Drops a leading slash so a value sent as "/AL" is stored as "AL".
        if (wir.startsWith("/")) wir = wir.substring(1);

        SDVWireless temp = SDVList.get(indx);

        boolean environment = EPSOhelper.IsEnvironmental(temp.Description());
        if (!environment)
        {
            // While an earlier change is still unreported, the new value is prepended rather than
            // replacing it. It is skipped only when both the old and new value start with "NO" or
            // both with "ON"; for example "AL" then "NO" gives "NO/AL".
            if (temp.IsChange()) {
                String sv = temp.StatusValue();
                if (sv.length() > 0) {

                    if (!((sv.startsWith("NO") && wir.startsWith("NO")) || (sv.startsWith("ON") && wir.startsWith("ON"))))   //jezeli nie sa rowne
                    {
                        temp.StatusValue(wir + "/" + sv);   //dodaj nowy
                    }
                } else {
                    temp.StatusValue(wir);
                }
                sv = temp.StatusValue();
                // Caps the history at 14 characters by dropping the oldest 3-character step:
                // "NO/AL/NO/AL/NO" plus "AL" would be 17 characters and is cut back to
                // "AL/NO/AL/NO/AL".
                if (sv.length() > 14) {
                    temp.StatusValue(sv.substring(0, sv.length() - 3));
                }
            } else {
                //porownaj
                if (!temp.StatusValue().equals(wir)) {
                    temp.StatusValue(wir);
                    temp.IsChange(true);
                }


            }
        } else {
            // Environmental values are parsed as numbers. If the stored value is not numeric, such
            // as "---", the exception fires before the new value is parsed, both stay 0.0 and no
            // change is flagged.
            int i = SDVList.indexOf(temp);
            String val1 = SDVList.get(i).StatusValue();
            double nowa = 0.0;
            double biezaca = 0.0;
            try {
                biezaca = Double.parseDouble(val1);
                nowa = Double.parseDouble(wir);
            } catch (Exception e) {
                e.printStackTrace();
            }


            temp.StatusValue(wir);
            // Only a change of the integer part counts: 21.4 to 21.9 stores the new value quietly,
            // while 21.9 to 22.1 raises the flag.
            if ((int) (biezaca) != (int) (nowa)) temp.IsChange(true);
        }

        temp.StatusValue().equals(wir);

        // RE is checked before FA so that a failed object needs two reports to reach NO: the first
        // moves FA to RE, the next moves RE to NO.
        if (temp.Status().equals(DEV_RE)) temp.Status(DEV_NO);
        if (temp.Status().equals(DEV_FA)) temp.Status(DEV_RE);

        // Sends the input number with spaces removed, so a description "IN 5" sends "5"; "OUT 3"
        // below likewise sends "3".
        if (temp.Description().startsWith("IN")) {
            String degitinp2 = temp.Description().substring(2);
            degitinp2 = degitinp2.replace(" ", "");

            Intent intent2 = new Intent("autostartwidget");
            intent2.putExtra("SDVinput", degitinp2);
            LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent2);
        }
        if (temp.Description().startsWith("OUT")) {
            String degitinp2 = temp.Description().substring(3);
            degitinp2 = degitinp2.replace(" ", "");
            Intent intent2 = new Intent("autostartwidget");
            intent2.putExtra("SDVoutput", degitinp2);
            LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent2);
        }

        if (environment) {
            int i = SDVList.indexOf(temp);
            // Widget number is list index + 1 + MainObjectLast, for example index 0 gives 81, the
            // reverse of the lookup in GetSDVRGBOutputValue.
            int w = i + 1 + MainObjectLast;
            Intent intent4 = new Intent("autostartwidget");
            intent4.putExtra("SDVenvironmental", String.valueOf(w));
            LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent4);
        }

        SDVList.set(indx, temp);

        return true;
    }

    /**
     * An id above 0 means one value; id 0 means a list such as "3=AL;4=NO", which stores "AL" for
     * object 3 and "NO" for object 4. Entries whose key is not an integer, or that have no "=",
     * are skipped. The result is always true.
     */
    public static boolean FromSDV(int wsk, int id, String wir, boolean battery) {
        // id == 0: wir zawiera liste "id=SV" rozdzielona srednikami
        if (id > 0) {
            FromSDVSingle(wsk, id, wir, battery);
        } else {
            String[] SDVdata = wir.split(";");
            for (String InnerSDVData : SDVdata) {
                String[] SDV2 = InnerSDVData.split("=");
                if (Utils.tryParseInt(SDV2[0])) {
                    if (SDV2.length > 1)
                        FromSDVSingle(wsk, Integer.parseInt(SDV2[0]), SDV2[1], battery);
                }
            }

        }
        return true;
    }

    /**
     * True if any IN object whose description holds number i has a value starting "AL".
     * Descriptions whose number part does not parse are ignored, and false is returned when
     * nothing matches.
     */
    public static boolean GetSDVInputValue(int i) {

        boolean ret = false;
        //tu pobiera z wejscia
        for (SDVWireless obj : SDVList) {
            String desc = obj.Description();

            if (desc.startsWith("IN")) {
                String degitinp2 = obj.Description().substring(2);
                degitinp2 = degitinp2.replace(" ", "");

                if (Utils.tryParseInt(degitinp2)) {
                    if (Integer.parseInt(degitinp2) == i) {
                        if (obj.StatusValue().startsWith("AL"))
                            ret = true;
                    }
                }

            }
        }

        return ret;
    }

    /**
     * Result codes: 0 off, 1 for "AL" or "ON", 2 for a "PT" colour value. If several OUT objects
     * carry number i, the last one in the list decides.
     */
    public static int GetSDVOutputValue(int i) {
        //tu pobiera z wyjscia
        int ret = 0;


        for (SDVWireless obj : SDVList) {
            String desc = obj.Description();

            if (desc.startsWith("OUT")) {
                String degitout2 = obj.Description().substring(3);
                degitout2 = degitout2.replace(" ", "");

                if (Utils.tryParseInt(degitout2)) {
                    if (Integer.parseInt(degitout2) == i) {
                        if (obj.StatusValue().startsWith("AL") || obj.StatusValue().startsWith("ON"))
                            ret = 1;

                        if (obj.StatusValue().startsWith("PT"))
                            ret = 2;
                    }
                }

            }
        }
        return ret;
    }


    /**
     * i is a widget object number; 81 maps to list index 0. There is no range check here, so a
     * number outside the list throws.
     */
    public static String GetSDVRGBOutputStatusValue(int i) {
        //tu pobiera z wyjscia
        return EPSOcontainer.SDVList.get(i - 1 - EPSOcontainer.MainObjectLast).StatusValue();

    }


    public static int GetSDVRGBOutputValue(int i) {
        //tu pobiera z wyjscia
        int ret = 0;

        // Returns 0 when the list is too short: for i = 82 the list needs at least 2 entries.
        if (EPSOcontainer.SDVList.size() < i - EPSOcontainer.MainObjectLast) return 0;

        SDVWireless r = EPSOcontainer.SDVList.get(i - 1 - EPSOcontainer.MainObjectLast);

        if (r.StatusValue().startsWith("AL") || r.StatusValue().startsWith("ON")) ret = 1;
        if (r.StatusValue().startsWith("PT")) ret = 2;

        return ret;
    }

    /**
     * Stores a widget colour on the SDV object with widget number i, but only when it differs from
     * the stored value. The widget is told before the value changes.
     */
    public static void SetSDVRGBOutputValue(int i, String color) {
        if (EPSOcontainer.SDVList.size() < i - EPSOcontainer.MainObjectLast) return;

        SDVWireless r = EPSOcontainer.SDVList.get(i - 1 - EPSOcontainer.MainObjectLast);

        if (!color.equals(r.StatusValue())) {
            Intent intent4 = new Intent("autostartwidget");
            intent4.putExtra("SDVrgb", String.valueOf(i));
            LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent4);


            {
                // Black, with or without an alpha byte, switches the object off as "NO"; any other
                // colour is stored without its "#", so "#FF8800" becomes "PT=FF8800". The change
                // flag is raised in both cases.
                if (color.equals("#000000") || color.equals("#00000000")) {
                    r.StatusValue("NO");
                } else {
                    r.StatusValue("PT=" + color.substring(1));
                }

                r.IsChange(true);
                EPSOcontainer.SDVList.set(i - EPSOcontainer.MainObjectLast - 1, r);
            }


        }

    }

    /**
     * Sets every OUT object numbered i to "NO" for value 0 or "AL" for value 1; other values
     * change nothing. The change flag is not raised here.
     */
    public static void SetSDVOutputValue(int i, int value) {
        int ind = -1;
        SDVWireless saveobj = null;

        for (SDVWireless obj : SDVList) {
            String desc = obj.Description();

            if (desc.startsWith("OUT")) {
                String degitout2 = obj.Description().substring(3);
                degitout2 = degitout2.replace(" ", "");

                if (Utils.tryParseInt(degitout2)) {
                    if (Integer.parseInt(degitout2) == i) {
                        if (value == 0) {
                            ind = SDVList.indexOf(obj);
                            obj.StatusValue("NO");
                            saveobj = obj;
                        }
                        if (value == 1) {
                            ind = SDVList.indexOf(obj);
                            obj.StatusValue("AL");
                            saveobj = obj;
                        }
                    }
                }
            }
        }
        if (saveobj != null) {
            if (ind >= 0) SDVList.set(ind, saveobj);
        }
    }

    /**
     * Returns the stored value of one object and, as a side effect, moves a failed object to RE.
     * The pair must exist, or index -1 makes get throw.
     */
    public static String FromSDVGetValue(int dev, int sv) {
        int wsk = getIndexSdvObjectByNumber(dev, sv);

        SDVWireless temp = SDVList.get(wsk);
        if (temp.Status().equals(DEV_FA)) temp.Status(DEV_RE);

        SDVList.set(wsk, temp);
        return temp.StatusValue();

    }

    /**
     * Joins the values of all objects of device dev with ";", for example "AL;NO;21.5". The
     * trailing separator is removed, and a device with no objects gives an empty string.
     */
    public static String FromSDVGetValue(int dev) {

        String warunki = "";


        for (int a = 0; a < SDVList.size(); a++) {
            SDVWireless temp = SDVList.get(a);
            if (temp.SdvNumber() == dev) {
                warunki += temp.StatusValue() + ";";
            }
        }
        if (warunki.endsWith(";")) warunki = warunki.substring(0, warunki.length() - 1);
        return warunki;

    }

    /**
     * wsk is a 0-based list index; only an object in RE moves to NO, and indexes past the end are
     * ignored.
     */
    public static void SDVObjNO(int wsk) {


        if (wsk < SDVList.size()) {
            SDVWireless temp = SDVList.get(wsk);
            if (temp.Status().equals(DEV_RE)) {
                temp.Status(DEV_NO);
                SDVList.set(wsk, temp);
                Log.w("", ":");
            }
        }
    }


    /**
     * Marks every object of device dev as failed, shows "---" for environmental ones and raises
     * their change flags. Objects already in FA are skipped, so repeated calls send no further
     * widget updates. dev must be 1..64 for the lost-flag array.
     */
    public static void SDVLost(int dev) {
        if(Utils.debug) Log.w("###############RACSPoint", "SDVLost" + String.valueOf(SDVList.size()));

        for (int a = 0; a < SDVList.size(); a++) {
            SDVWireless temp = SDVList.get(a);
            if (temp.SdvNumber() == dev) {
                if (!temp.Status().equals(DEV_FA)) {
                    temp.Status(DEV_FA);

                    boolean environment = EPSOhelper.IsEnvironmental(temp.Description());

                    if (environment) {
                        temp.StatusValue("---");
                        int i = SDVList.indexOf(temp);
                        int w = i + 1 + MainObjectLast;
                        Intent intent4 = new Intent("autostartwidget");
                        intent4.putExtra("SDVenvironmental", String.valueOf(w));
                        LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent4);
                    }


                    temp.IsChange(true);
                    SDVList.set(a, temp);
                    mLostSDV[dev - 1] = true;
                }
            }
        }

        if(Utils.debug) Log.w("###############RACSPoint", "SDVLost" + String.valueOf(SDVList.size()));
    }

    /**
     * dev must be 1..64; InitSDV leaves every device reported lost until SDVReturn clears it.
     */
    public static boolean SDVIsLost(int dev) {
        return mLostSDV[dev - 1];
    }

    /**
     * Returns the device number of the last object with this MAC, or 0 when none matches.
     */
    public static int SDVnumberByMAC(String actSDVMAC) {
        int sdvnumber = 0;


        for (SDVWireless temp : SDVList) {

            if (temp.Mac().equals(actSDVMAC)) {
                sdvnumber = temp.SdvNumber();
            }
        }
        return sdvnumber;
    }

    /**
     * Acts only on a device flagged lost: its FA objects go back to RE with their change flags
     * raised, and the flag is cleared. It returns true only if at least one object actually
     * changed, so a second call returns false.
     */
    public static boolean SDVReturn(int dev) {
        boolean sdvReverno = false;
        if (mLostSDV[dev - 1]) {
            for (int a = 0; a < SDVList.size(); a++) {
                SDVWireless temp = SDVList.get(a);
                if (temp.SdvNumber() == dev) {
                    if (temp.Status().equals(DEV_FA)) {
                        temp.Status(DEV_RE);
                        sdvReverno = true;
                        temp.IsChange(true);
                        SDVList.set(a, temp);
                    }

                }
            }
            mLostSDV[dev - 1] = false;
        }
        return sdvReverno;

    }

    /**
     * Same lookup as FromSDVSingle, so an unknown pair throws instead of returning false.
     */
    public static boolean FromGetSDVIsChange(int wsk, int id) {


        int indx = getIndexSdvObjectByNumber(wsk, id);

        SDVWireless temp = SDVList.get(indx);

        return (temp.IsChange());


    }

    /**
     * Linear search for the first object whose device number and id both match; -1 means no match
     * and makes the callers' get(indx) throw.
     */
    private static int getIndexSdvObjectByNumber(int dev, int obj) {

        int indx = -1;

        for (SDVWireless a : SDVList) {
            int i, d;

            i = a.SdvNumber();
            d = a.Id();

            if ((i == dev) && (d == obj))
                return SDVList.indexOf(a);

        }
        return indx;
    }

    public static boolean ExistSDV(int idsdv) {

        boolean exist = false;
        for (SDVWireless a : SDVList) {
            int i;
            i = a.SdvNumber();

            if (i == idsdv) {
                exist = true;

            }
        }
        return exist;
    }

    /**
     * True if any object of the device has its login flag set; SDVsetLogin below sets or clears
     * that flag on every object of the device at once.
     */
    public static boolean SDVisLogin(int idsdv) {

        boolean login = false;
        for (SDVWireless a : SDVList) {
            int i;
            i = a.SdvNumber();

            if (i == idsdv && a.IsLogin()) {
                login = true;

            }
        }
        return login;
    }

    public static void SDVsetLogin(int idsdv, boolean loginx) {
        for (int i = 0; i < SDVList.size(); i++) {
            if (SDVList.get(i).SdvNumber() == idsdv) {

                SDVWireless objk = SDVList.get(i);
                objk.IsLogin(loginx);
                SDVList.set(i, objk);
            }
        }
    }

    /**
     * index is 0-based. Any write clears FA or RE back to NO, and "1" and "0" become "AL" and
     * "NO". The value is stored only on objects whose SVWrite is true, but the widget broadcast is
     * sent either way.
     */
    public static void SetSDV_Value(int index, String val) {

        SDVWireless obj = SDVList.get(index);

        if (obj.Status().equals(DEV_FA) || obj.Status().equals(DEV_RE))
            obj.Status(DEV_NO);

        if (val.equals("1")) val = "AL";
        if (val.equals("0")) val = "NO";

        if (obj.SVWrite()) {
            obj.StatusValue(val);
            SDVList.set(index, obj);

        }
        // OUT objects whose default function starts with "0010" are treated as RGB and notified by
        // widget number (index + 1 + 80); other OUT objects send only their output number.
        if (obj.Description().startsWith("OUT") && (!obj.DefaultFunction().startsWith("0010"))) {

            String degitout2 = obj.Description().substring(3);
            degitout2 = degitout2.replace(" ", "");

            Intent intent4 = new Intent("autostartwidget");
            intent4.putExtra("SDVoutput", degitout2);
            LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent4);
        }
        if (obj.Description().startsWith("OUT") && (obj.DefaultFunction().startsWith("0010"))) {
            //dla rgb
            int i = SDVList.indexOf(obj);
            int w = i + 1 + MainObjectLast;
            Intent intent4 = new Intent("autostartwidget");
            intent4.putExtra("SDVrgb", String.valueOf(w));
            LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent4);

        }

    }

    /**
     * wsk is 1-based here, unlike SDVObjNO and SetSDV_Value, so 1 clears the flag of list index 0.
     */
    public static void disablechangeSDV(int wsk) {

        SDVWireless w = SDVList.get(wsk - 1);
        w.IsChange(false);
        SDVList.set(wsk - 1, w);
    }

    public static int SDVcount() {

        int cn = 0;
        if (!SDVList.isEmpty()) cn = SDVList.size();
        return cn;
    }

    public static boolean SDVwritableSV(int index) {


        return SDVList.get(index).SVWrite();
    }

    public static int SDVobjectCount() {

        return SDVList.size();
    }

    public static boolean SDVMACExists(String mac) {
        boolean macexist = false;
        for (SDVWireless a : SDVList) {
            String sdvmac;
            sdvmac = a.Mac();

            if (sdvmac.equals(mac)) {
                macexist = true;

            }
        }
        return macexist;

    }


    /**
     * Unlike the getters below, this takes a 0-based list index.
     */
    public static Inputs GetInput(int indx) {

        return InputList.get(indx);
    }

    /**
     * These accessors take the 1-based input number, so 0 or a number above 32 throws.
     */
    public static String GetInputComment(int indx) {
        return InputList.get(indx - 1).Comment();

    }

    public static String GetInputDescription(int indx) {
        return InputList.get(indx - 1).Description();

    }

    public static String GetInputStatus(int indx) {
        return InputList.get(indx - 1).Status();

    }

    public static String GetInputValue(int indx) {
        return InputList.get(indx - 1).Value();

    }

    public static boolean GetInputChange(int indx) {
        return InputList.get(indx - 1).Ischange();

    }

    /**
     * Triggers lazy setup on first use. The status is written only once input setup counts as
     * done, otherwise the call is silently ignored.
     */
    public static void SetInputStatus(int indx, String val) {

        if (!mInputAfterInit) InitIO();
        if (mInputAfterInit) {

            Inputs in = InputList.get(indx - 1);
            in.Status(val);
            InputList.set(indx - 1, in);

        }

    }

    public static void setInputComment(int numerwej, String comment) {
        Inputs in = InputList.get(numerwej - 1);

        in.Comment(comment);
        InputList.set(numerwej - 1, in);
    }


    public static void SetInputValue(int numerwej, String value) {
        Inputs in = InputList.get(numerwej - 1);

        in.Value(value);
        InputList.set(numerwej - 1, in);
    }


    public static void SetInputChange(int indx, boolean val) {

        Inputs in = InputList.get(indx - 1);
        in.Ischange(val);
        InputList.set(indx - 1, in);

    }


    /**
     * 0-based like GetInput; the output getters below use 1-based numbers.
     */
    public static Outputs GetOutput(int indx) {

        return OutputsList.get(indx);
    }

    public static String GetOutputComment(int indx) {
        return OutputsList.get(indx - 1).Comment();

    }

    public static String GetOutputDescription(int indx) {
        return OutputsList.get(indx - 1).Description();

    }

    public static String GetOutputStatus(int indx) {
        return OutputsList.get(indx - 1).Status();

    }

    public static boolean GetOutputValue(int indx) {
        return OutputsList.get(indx - 1).Value();

    }

    /**
     * Writes the status and mirrors it on disk, so InitOutputs can restore it after a restart.
     */
    public static void SetOutputStatus(int indx, String val) {
        if (!mOutputAfterInit) InitIO();
        if (mOutputAfterInit) {
            Outputs out = OutputsList.get(indx - 1);
            out.Status(val);
            OutputsList.set(indx - 1, out);

            // "NO" creates the marker file if it is missing and "OF" deletes it; any other status
            // leaves the file as it is.
            File fout = new File("/data/prfs/out"+String.valueOf(indx)+".dat");

            if(val.equals("NO")) {
                if(!fout.exists()) {
                    try {
                        fout.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            if((val.equals("OF")) && fout.exists())
            {
                //tu skasuj
                fout.delete();
            }

        }

    }
    /**
     * LCD 1 shows the text as a long toast at 1.5 times size in the configured LCD colour, posted
     * to the main looper because a toast must be built on the UI thread. LCDs 3 to 5 only
     * broadcast their number without the text. Other numbers do nothing.
     */
    public static void setLCDValue(int number, final String lcdtext) {

        if (number == 1) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    SpannableStringBuilder text    = new SpannableStringBuilder(lcdtext);
                    RelativeSizeSpan bigSizeText   = new RelativeSizeSpan(1.5f);
                    text.setSpan(bigSizeText, 0, lcdtext.length(), 0);

                    Toast toast = Toast.makeText(AutoStartUp.apContext, text, Toast.LENGTH_LONG);
                    TextView textdw = (TextView) toast.getView().findViewById(android.R.id.message);
                    textdw.setTextColor(AutoStartUp.apContext.getResources().getColor(R.color.RACSlcdtextcolor));
                    toast.show();
                }
            });


        }

        if (number == 3  ) {

            Intent intent3 = new Intent("autostartwidget");
            intent3.putExtra("lcdnr", "3");
            LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent3);


        }
        if (number == 4  ) {

            Intent intent3 = new Intent("autostartwidget");
            intent3.putExtra("lcdnr", "4");
            LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent3);


        }

        if (number == 5  ) {

            Intent intent3 = new Intent("autostartwidget");
            intent3.putExtra("lcdnr", "5");
            LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent3);


        }
    }


    /**
     * numerwyj is 1-based. The widget is always told; the terminal screen broadcast is sent only
     * while TerminalActivity has a context.
     */
    public static void SetOutputValue(int numerwyj, boolean Value) {
        {
            Outputs out = OutputsList.get(numerwyj - 1);

            out.Value(Value);
            OutputsList.set(numerwyj - 1, out);

            Intent intent = new Intent("autostartwidget");
            intent.putExtra("output", String.valueOf(numerwyj));
            LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent);
            if (TerminalActivity.appContext != null) {
                Intent intent2 = new Intent(BROADCAST_ACTION);
                intent2.putExtra(EXTRA_OUT, String.valueOf(numerwyj));
                LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent2);
            }


        }

    }

    public static void setOutputComment(int numerwyj, String comment) {
        {
            Outputs out = OutputsList.get(numerwyj - 1);

            out.Comment(comment);
            OutputsList.set(numerwyj - 1, out);
        }

    }



    /**
     * For each node, fetches its objects over HTTP, numbering from the last stored SDV, then
     * configures the node with this device's Wi-Fi address and port. The objects are saved only if
     * configuration succeeds. This blocks the calling thread at least 200 ms per node, and SDVList
     * is rebuilt only by a later ReinitSDV.
     */
    public static void addNodesWiFi(ArrayList<NodeWifi> wifinodes)
    {
        for (NodeWifi n:wifinodes)
        {
              int last = mydb.getLastSDV();

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            ArrayList<SDVWireless> sdvsWifi = HTTPWiFiNodeHelperSingle.getInstance().GetWifiObjects(n.CurrentIP(),last,n.MACaddress());

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            boolean success = HTTPWiFiNodeHelperSingle.getInstance().ConfigureWiFiNode(n.CurrentIP(), UtilsNetworkHelper.getwifiIpAddress(AutoStartUp.apContext),comvcrport);


                            if (success) {
                                mydb.addSVDWireless(sdvsWifi);
                            }

        }
    }


    /**
     * Returns the MD5 string kept in settings unchanged.
     */
    public static String getconfigcode()
    {
        int znak1 = settings.rs485delaycom;
        byte znak2 = settings.rs485id;
        String retmd5 = settings.settMD5;



        return retmd5;
    }

    // dolicza konfiguracje widgetu do sumy v4
    static void widconf(String indx)
    {
        // Adds to v4 only for an active widget: 1, plus the character codes of its text and type,
        // plus those of its input number for type "0" or its output number for type "1". For
        // example, text "AB", type "0" and input "5" add 1 + 65 + 66 + 48 + 53 = 233.
        boolean widget = settings.getBoolPref("settwidact" + indx, AutoStartUp.apContext);

        if(widget) {
            v4++;
            String name = settings.getPref("settwidtext" + indx, AutoStartUp.apContext);
            for (int ii = 0; ii < name.length(); ii++) {
                char c = name.charAt(ii);
                v4 += (int) c;
            }
            String type = settings.getPref("settwidtype" + indx, AutoStartUp.apContext);
            for (int ii = 0; ii < type.length(); ii++) {
                char c = type.charAt(ii);
                v4 += (int) c;
            }
            if (type.equals("0")) {
                String inpnumber = settings.getPref("settwidinpnumber" + indx, AutoStartUp.apContext);
                for (int ii = 0; ii < inpnumber.length(); ii++) {
                    char c = inpnumber.charAt(ii);
                    v4 += (int) c;
                }
            }
            if (type.equals("1")) {
                String outnumber = settings.getPref("settwidoutnumber" + indx, AutoStartUp.apContext);
                for (int ii = 0; ii < outnumber.length(); ii++) {
                    char c = outnumber.charAt(ii);
                    v4 += (int) c;
                }
            }


        }
    }

    /**
     * Keeps only the last 16 keys: adding one key to a 16-character buffer drops the oldest
     * character. The whole buffer is sent each time under code "073", and the keypad change flag
     * is raised.
     */
    public static void KBDadd(String value) {
        kbdval +=  value;
        if(kbdval.length()>16)
        {
           kbdval = kbdval.substring(1,kbdval.length());
        }

        if(Utils.debug) Log.w("################### EPSOcontainer. KBDadd: ",value);
        if(Utils.debug) Log.w("################### EPSOcontainer. KBDadd: ",EPSOcontainer.kbdval);
        BroadcastSender broadcastSender = new BroadcastSender();
        broadcastSender.SendBroadcast("getsv", "073" + ";" + kbdval);
        kbd_ischange = true;

    }

    /**
     * Accepts a typed PIN, keeping only its last cdikbdmaxl characters; a 20-digit entry with the
     * limit at 16 keeps the last 16. The change flag is raised even if the PIN turns out too
     * short.
     */
    public static void CDIaddPIN(String value) {


        cdi_ischange = true;
        if (value.length() > cdikbdmaxl) {
            value = value.substring(value.length() - cdikbdmaxl);
        }

        int min = cdikbdminl;
        // Needs at least cdikbdminl characters, and a minimum of 0 disables PIN entry. PIN "1234"
        // gives "NO:1000/0080/1234/N", sent under code "067".
        if ((value.length() > min - 1) && (min != 0)) {
            cdikbdval = "NO:" + "1000" + "/" + "0080" + "/" + value + "/N";
            cdival = cdikbdval;
            Logger.LogRoger("read PIN");
            BroadcastSender broadcastSender = new BroadcastSender();
            broadcastSender.SendBroadcast("getsv", "067" + ";" + cdival);

            if (settings.savingphoto) settings.savephoto = true;


            Intent intent2 = new Intent("autostartwidget");
            intent2.putExtra("generic", "cdi");
            LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent2);



            if(AutoStartUp.apContext!=null)
            {
                // When shuffling is on, the key order is reshuffled after every accepted PIN, the
                // screen is told to redraw, and the CDI timer restarts; without shuffling the
                // timer is not reset here.
                if (Utils.ShuffleKeyPad(AutoStartUp.apContext)) {
                    kbdorder = shuffleArray(kbdorder);

                    Intent intent = new Intent(BROADCAST_ACTION);
                    intent.putExtra(EXTRA_KEYPAD, "cx");
                    LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent);
                    SecondTickTimer.mCDITimer = 0;
                }
            }

        }
    }

    /**
     * Shuffles the given array in place through a boxed list and returns the same array, not a
     * copy.
     */
    public static byte[] shuffleArray(byte[] ar)
    {
        List<Byte> aList = new ArrayList<Byte>();
        for (byte x : ar)
        {
            aList.add(x);
        }
        Collections.shuffle(aList);
        for(int i = 0; i < aList.size(); i++)
        {
            ar[i] = aList.get(i);
        }
        return ar;
    }


    /**
     * Only codes starting "4000/8120" are used; anything else is ignored without raising a flag.
     */
    public static void CDIaddqr(String value) {



        if (value.startsWith("4000/8120")) {
            Intent intent2 = new Intent("autostartwidget");
            intent2.putExtra("generic", "cdi");
            LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent2);

            cdi_ischange = true;

            // powtorzony kod oznacz jako /R
            if (cdival.endsWith("/R") || cdival.endsWith("/N")) {
                // Takes the previous code between the first ":" and the 2-character suffix.
                // Reading "4000/8120/X" while cdival is "NO:4000/8120/X/N" gives
                // "NO:4000/8120/X/R"; a different code gives "/N".
                String cdinie = cdival.substring(cdival.indexOf(':') + 1, cdival.length() - 2);
                if (cdinie.equals(value)) {
                    cdival = "NO:" + value + "/R";
                } else {
                    cdival = "NO:" + value + "/N";
                }
            } else {
                cdival = "NO:" + value + "/N";
            }
            Logger.LogRoger("read QRCode");
            BroadcastSender broadcastSender = new BroadcastSender();
            broadcastSender.SendBroadcast("getsv", "067" + ";" + cdival);
            if (settings.savingphoto) settings.delayphoto = 2;


            SecondTickTimer.mCDITimer = 0;
        }


    }

    /**
     * Stores a card value as given, with no prefix or suffix added, sends it under "067", beeps,
     * and resets the CDI and touch timers and the screen brightness.
     */
    public static void CDIaddmf(String value) {


        if(Utils.debug) Log.w("################### EPSOcontainer. CDIaddmf: ",value);
        if(Utils.debug) Log.w("################### EPSOcontainer. CDIaddmf: ",String.valueOf(value.charAt(value.length() - 1)));

        cdi_ischange = true;
        cdimfval = value;
        cdival = cdimfval;

        Logger.LogRoger("read MF Card");
        AutoStartUp.playSound("beep");
        Intent intent2 = new Intent("autostartwidget");
        intent2.putExtra("generic", "cdi");
        LocalBroadcastManager.getInstance(AutoStartUp.apContext).sendBroadcast(intent2);


        BroadcastSender broadcastSender = new BroadcastSender();
        broadcastSender.SendBroadcast("getsv", "067" + ";" + cdival);

        if (settings.savingphoto) settings.savephoto = true;
        SecondTickTimer.mCDITimer = 0;
        wakeup = true;
        UtilsScreenHelper.setdefBrightness(AutoStartUp.apContext);
        SecondTickTimer.mTouchTimer = 0;

    }

    /**
     * Polls the tamper GPIO and acts only on a level change: it prepends "AL" or "NO" to the
     * history, sends it under code "034" and raises the tamper change flag. Reading the same level
     * again does nothing.
     */
    public static void EPSOContainerCheckUpdate() {

        String readsysclass = String.valueOf(readfileline(tamper));


        // Anything other than exactly "1", including the empty text left by a failed read, counts
        // as inactive.
        if(readsysclass.equals("1")) tamper_value = true; else
        tamper_value = false;


        // From "NO", a rise gives "AL", a fall then gives "NO/AL", and a second rise gives
        // "AL/NO/AL". A fall while the history is exactly "NO" leaves it unchanged.
        if (tamper_lastvalue != tamper_value) {
            if (tamper_value)  {
                tamper_lastvalue = tamper_value;
                //stan ma przejsc w alarm
                if(tamper_valueS.equals("NO"))
                {
                    if(Utils.debug) Log.w("################### eos tamper= ","AL");

                    tamper_valueS = "AL";
                } else
                {
                    tamper_valueS = "AL" + "/" + tamper_valueS;
                }

            }
            if (!tamper_value) {
                tamper_lastvalue = tamper_value;
                if (tamper_valueS.equals("NO"))

                    tamper_valueS = "NO";
                else

                    tamper_valueS = "NO" + "/" + tamper_valueS;

            }
            // Caps the history at 24 characters by dropping the oldest 3-character step.
            if (tamper_valueS.length() > 24) {
                tamper_valueS = tamper_valueS.substring(0, tamper_valueS.length() - 3);
            }

            if(Utils.debug) Log.w("################### EPSOcontainer.class tamper", tamper_valueS);
            BroadcastSender broadcastSender = new BroadcastSender();
            broadcastSender.SendBroadcast("getsv", "034" + ";" + tamper_valueS);
            tamper_ischange = true;

        }

    }

    /**
     * Joins every line of the tamper file without separators; on an IOException it returns what
     * was read so far, which may be empty.
     */
    private static StringBuilder readfileline(File file)
    {
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(tamper));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return text;
    }


    /**
     * Builds one change flag per object number: inputs 1..32 at their own numbers, tamper at 33,
     * CDI at 66, keypad at 72, the clock flag at 75, and SDV object j at 80 + j. The array has 80
     * plus the SDV object count entries, and every other slot stays false.
     */
    public static boolean[] epsochangelist() {
        boolean[] bool = new boolean[MainObjectLast + EPSOcontainer.SDVobjectCount()];



        //wejscia
        bool[33] = EPSOcontainer.tamper_ischange;

        for (int i=1;i<33;i++) {
            bool[i] = EPSOcontainer.GetInputChange(i);
        }

        // Clearing 34..72 must come before the CDI and keypad flags are set, since both lie inside
        // that range.
        for (int i=34;i<73;i++){
            bool[i] = false;
        }

        bool[66] = EPSOcontainer.cdi_ischange;
        bool[72] = EPSOcontainer.kbd_ischange;
        bool[75] = EPSOcontainer.rtc_ischange;


        for (int j=0;j<EPSOcontainer.SDVList.size();j++) {
            bool[j+80] = EPSOcontainer.SDVList.get(j).IsChange();
        }

        return bool;

    }


    /**
     * Resets the CDI value and, through disablechange, the flags and values of all inputs and the
     * tamper and keypad flags.
     */
    public static void defaultvalues() {

        EPSOcontainer.cdival = "";
        for (int i=2;i<35;i++) {
            disablechange(i);
        }

        disablechange(37);
        disablechange(73);
    }

    /**
     * Clears the tamper, input, CDI and keypad flags in one step; the clock flag and SDV flags are
     * left untouched.
     */
    public static void disablechangelist() {
        tamper_ischange = false;

        for (int i=1;i<33;i++) {
                EPSOcontainer.SetInputChange(i,false);
            }

        EPSOcontainer.cdi_ischange = false;
        EPSOcontainer.kbd_ischange = false;

    }

    /**
     * Numbers here are one above the positions in epsochangelist: 2..33 map to inputs 1..32, 34 to
     * tamper, 67 to CDI and 73 to keypad. Other numbers do nothing.
     */
    public static void disablechange(int indx)
    {
        if(indx>1 && indx<34) {
            EPSOcontainer.SetInputChange(indx-1,false);
            // Besides clearing the flag, this collapses the value history to its newest state:
            // "AL/NO/AL" becomes "AL", and any value not starting "AL" becomes "NO".
            if ((GetInputValue(indx-1)).startsWith("AL"))
                SetInputValue(indx-1, "AL");
            else
                SetInputValue(indx-1, "NO");
        }
        if  (indx==34) {
            // The tamper history is likewise cut back to its current level, so the next transition
            // starts a fresh history.
            if (EPSOcontainer.tamper_value) {
                EPSOcontainer.tamper_valueS = "AL";
            } else {
                EPSOcontainer.tamper_valueS = "NO";
            }
            EPSOcontainer.tamper_ischange = false;
        }

        if  (indx==73) {
            EPSOcontainer.kbd_ischange = false;
        }
        if  (indx==67) {
            EPSOcontainer.cdi_ischange = false;
        }

    }



    /**
     * Polling loop that calls EPSOContainerCheckUpdate every 500 ms until the thread is
     * interrupted.
     */
    private class EPSOContainerUpdate extends Thread {
        @Override
        public void run() {
            super.run();

            while (!isInterrupted()) {
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                EPSOContainerCheckUpdate();
            }
        }

    }

}
