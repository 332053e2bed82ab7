/*
 * Holds the terminal configuration in static fields, some volatile. parsesettings loads CONFIGFILE
 * as a Java properties file and overwrites these fields and many EPSOcontainer statics, and any
 * key that is absent or can't be read keeps its current value. The num and bool helpers do the
 * parsing with defaults. The rest wraps the default SharedPreferences: typed getters that give ""
 * or false on a null context or a wrong-typed value, setters that apply asynchronously, and
 * DefaultPref, which resets all keys but a few kept ones.
 */
package pl.renrevan.mctreader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;

import pl.renrevan.mctreader.Utils.UtilsStringHelper;

/**
 * Terminal configuration (filled from /data/prfs/rcsname.txt by parsesettings) and the helpers on the
 * default SharedPreferences.
 */
public class settings {

    /**
     * Not final, so parsesettings reads whatever path the field holds when it is called.
     */
    public static String CONFIGFILE = "/data/prfs/rcsname.txt";

    // RS485 / UDP link
    public static volatile boolean UDPactive = false;
    public static byte rs485id = 1;
    /**
     * Text form of the RS485 id; parsesettings resets it to match rs485id unless the file sets it.
     */
    public static String rs485idS = "1";
    public static int rs485baud = 115200;
    public static int rs485delaycom = 10;
    /**
     * The volatile fields here are link state that other threads read and write.
     */
    public static volatile int currentdelaycom = 0;
    public static volatile boolean isconnection = false;
    public static volatile boolean connectionsignal = false;
    public static volatile boolean resetmachineEPSO = false;
    public static int UDP_PORT = 4000;
    public static boolean mctsendlock = false;

    // HTTP server logins and state
    public static volatile boolean PhotoLogin = false;
    public static volatile boolean VCRlogin = false;
    public static volatile boolean servicestate = false;

    // photos
    public static boolean savingphoto = false;
    public static boolean savephoto = false;
    public static int delayphoto = 0;
    public static String photodirectory = "/Photo";
    /**
     * Built once at class load from photodirectory's first value; later changes to photodirectory
     * do not update it.
     */
    public static String fullphotodirectory = Environment.getExternalStorageDirectory().getPath() + photodirectory;
    public static int photomax = 5000;

    public static String versionname = "";
    public static boolean keypadsound = false;

    // object descriptions
    public static String devdescription = "";
    public static String cdidescription = "";
    public static String kbddescription = "";
    public static String lcd1description = "";
    public static String lcd2description = "";
    public static String lcd3description = "";
    public static String lcd4description = "";
    public static String lcd5description = "";
    public static String lcd6description = "";
    public static String rtcdescription = "";
    public static String cardtype = "00000000";
    public static String qrkey = "FFFFFFFFFFFFFFFF";
    public static String settMD5 = "";

    // crash report mail
    public static String mailhost = "localhost";
    public static int mailport = 25;
    public static String reportpassword = "";

    /** Reads the terminal configuration; a missing file or key keeps the default. */
    public static void parsesettings() {
        Properties p = new Properties();
        // If the file is missing or unreadable, the method returns before touching any field, so
        // every value stays as it was.
        try (InputStream in = new FileInputStream(CONFIGFILE)) {
            p.load(in);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        UDPactive = bool(p, "UDPactive", UDPactive);
        // Cast to byte, so a value above 127 wraps: 200 becomes -56.
        rs485id = (byte) num(p, "rs485id", rs485id);
        // The default is the id just parsed, so "rs485id=0x10" without rs485idS gives "16".
        rs485idS = p.getProperty("rs485idS", String.valueOf(rs485id));
        rs485baud = num(p, "rs485baud", rs485baud);
        rs485delaycom = num(p, "rs485delaycom", rs485delaycom);
        // UDP.sendUdp reads UDP_PORT on each send, so a new port takes effect on the next frame.
        UDP_PORT = num(p, "UDP_PORT", UDP_PORT);
        mctsendlock = bool(p, "mctsendlock", mctsendlock);
        savingphoto = bool(p, "savingphoto", savingphoto);
        devdescription = p.getProperty("devdescription", devdescription);
        cdidescription = p.getProperty("cdidescription", cdidescription);
        kbddescription = p.getProperty("kbddescription", kbddescription);
        lcd1description = p.getProperty("lcd1description", lcd1description);
        lcd2description = p.getProperty("lcd2description", lcd2description);
        lcd3description = p.getProperty("lcd3description", lcd3description);
        lcd4description = p.getProperty("lcd4description", lcd4description);
        lcd5description = p.getProperty("lcd5description", lcd5description);
        lcd6description = p.getProperty("lcd6description", lcd6description);
        rtcdescription = p.getProperty("rtcdescription", rtcdescription);
        cardtype = p.getProperty("cardtype", cardtype);
        qrkey = p.getProperty("qrkey", qrkey);
        settMD5 = p.getProperty("settMD5", settMD5);
        mailhost = p.getProperty("mailhost", mailhost);
        mailport = num(p, "mailport", mailport);
        reportpassword = p.getProperty("reportpassword", reportpassword);

        // From here on the file also configures EPSOcontainer, using its current values as
        // defaults.
        EPSOcontainer.konfver = num(p, "konfver", EPSOcontainer.konfver);
        EPSOcontainer.comvcrport = p.getProperty("comvcrport", EPSOcontainer.comvcrport);
        EPSOcontainer.comvcrpassword = p.getProperty("comvcrpassword", EPSOcontainer.comvcrpassword);
        EPSOcontainer.comvsdvpassword = p.getProperty("comvsdvpassword", EPSOcontainer.comvsdvpassword);
        EPSOcontainer.comvcrportbroadcast = p.getProperty("comvcrportbroadcast", EPSOcontainer.comvcrportbroadcast);
        EPSOcontainer.com485pass = p.getProperty("com485pass", EPSOcontainer.com485pass);
        EPSOcontainer.com485passenable = bool(p, "com485passenable", EPSOcontainer.com485passenable);
        EPSOcontainer.cdikbdminl = num(p, "cdikbdminl", EPSOcontainer.cdikbdminl);
        EPSOcontainer.cdikbdmaxl = num(p, "cdikbdmaxl", EPSOcontainer.cdikbdmaxl);
        EPSOcontainer.cdikbdtimeout = num(p, "cdikbdtimeout", EPSOcontainer.cdikbdtimeout);
        EPSOcontainer.cditimeout = num(p, "cditimeout", EPSOcontainer.cditimeout);
        EPSOcontainer.kbdsinglekey = bool(p, "kbdsinglekey", EPSOcontainer.kbdsinglekey);
        EPSOcontainer.cdipinstarbegin = bool(p, "cdipinstarbegin", EPSOcontainer.cdipinstarbegin);
        EPSOcontainer.lcd6lines = num(p, "lcd6lines", EPSOcontainer.lcd6lines);
        EPSOcontainer.led1objnr = p.getProperty("led1objnr", EPSOcontainer.led1objnr);
        EPSOcontainer.led2objnr = p.getProperty("led2objnr", EPSOcontainer.led2objnr);
        EPSOcontainer.led3objnr = p.getProperty("led3objnr", EPSOcontainer.led3objnr);
        EPSOcontainer.led4objnr = p.getProperty("led4objnr", EPSOcontainer.led4objnr);
        EPSOcontainer.cdiobjnr = p.getProperty("cdiobjnr", EPSOcontainer.cdiobjnr);
        EPSOcontainer.QRClassDefinition = p.getProperty("QRClassDefinition", EPSOcontainer.QRClassDefinition);
        EPSOcontainer.SDVCommunicationTimeOut = num(p, "SDVCommunicationTimeOut", EPSOcontainer.SDVCommunicationTimeOut);
        // Looped over F_enable's length, so F_desc must have at least as many entries, or this
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < EPSOcontainer.F_enable.length; i++) {
            EPSOcontainer.F_enable[i] = bool(p, "F_enable" + i, EPSOcontainer.F_enable[i]);
            EPSOcontainer.F_desc[i] = p.getProperty("F_desc" + i, EPSOcontainer.F_desc[i]);
        }
        // comments of inputs 1..32 (objects 2..33) and outputs 1..32 (objects 35..66)
        for (int i = 1; i <= EPSOcontainer.inputmax; i++) {
            // Only keys that are present call the setters, so an absent comment keeps its current
            // text.
            if (p.getProperty("incomment" + i) != null) EPSOcontainer.setInputComment(i, p.getProperty("incomment" + i));
            if (p.getProperty("outcomment" + i) != null) EPSOcontainer.setOutputComment(i, p.getProperty("outcomment" + i));
        }
    }

    private static int num(Properties p, String key, int def) {
        try {
            // Integer.decode reads decimal, "0x1F" or "#1F" as hex and a leading 0 as octal, so
            // "017" gives 15. A missing key (""), bad text or an overflowing value throws
            // NumberFormatException and returns def.
            return Integer.decode(p.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean bool(Properties p, String key, boolean def) {
        String v = p.getProperty(key);
        // "1" or "true" in any case gives true; any other present value, such as "yes", gives
        // false; a missing key gives def.
        return v == null ? def : (v.trim().equals("1") || Boolean.parseBoolean(v.trim()));
    }

    /** true stops the polling on the reader-module port. */
    public static boolean mctlock() {
        // Always false, so polling is never stopped this way.
        return false;
    }

    public static boolean isEmptyString(String text) {
        return UtilsStringHelper.isEmptyString(text);
    }

    private static SharedPreferences prefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static String getPref(String key, Context ctx) {
        if (ctx == null) return "";
        try {
            // A key stored as another type makes getString throw ClassCastException, and that
            // returns "".
            return prefs(ctx).getString(key, "");
        } catch (ClassCastException e) {
            return "";
        }
    }

    public static void putPref(String key, String value, Context ctx) {
        // apply writes asynchronously; a read right after still sees the new value in memory.
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static boolean getBoolPref(String key, Context ctx) {
        if (ctx == null) return false;
        try {
            return prefs(ctx).getBoolean(key, false);
        } catch (ClassCastException e) {
            return false;
        }
    }

    public static void putBoolPref(String key, boolean value, Context ctx) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    public static Set<String> getSetStringPref(String key, Context ctx) {
        // An absent key gives an immutable empty set.
        return prefs(ctx).getStringSet(key, Collections.<String>emptySet());
    }

    /** General preferences back to the XML defaults; password, widget slots and credential stay. */
    public static void DefaultPref(Context ctx) {
        SharedPreferences.Editor editor = prefs(ctx).edit();
        for (String key : prefs(ctx).getAll().keySet()) {
            // Keeps "password", "credentialName" and every key starting with "settwid"; all others
            // are queued for removal.
            if (!key.equals("password") && !key.startsWith("settwid") && !key.equals("credentialName")) editor.remove(key);
        }
        // The removals are committed first because setDefaultValues only fills keys that are
        // missing. Passing true makes it read the XML defaults again even if it did so before.
        editor.commit();
        PreferenceManager.setDefaultValues(ctx, R.xml.terminalgeneralpreferences, true);
    }
}
