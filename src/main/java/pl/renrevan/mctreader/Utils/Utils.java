/*
 * Static helpers shared across the terminal: process-wide flags and the integration-server session
 * GUID, string and hex conversions, icon and bitmap handling, and network, file and SOAP-token
 * helpers. Most helpers pass their work on to UtilsStringHelper, UtilsNetworkHelper or settings
 * preferences, and they catch their own exceptions, returning false, 0 or "" instead of throwing.
 * The session state is just the GUID field: setGUID stores it, and getGUID and isLoggedIn read it.
 */
package pl.renrevan.mctreader.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.renrevan.mctreader.AutoStartUp;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.settings;
import pl.renrevan.mctreader.soap.ExtendedSoapSerializationEnvelope;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlSerializer;

/**
 * Helpers and flags shared by the whole terminal.
 */
public class Utils {

    /**
     * These flags are volatile so that a write on one thread is seen by others without locking.
     */
    public static volatile boolean debug = false;
    public static volatile boolean demoMode = false;
    public static volatile boolean photodelprogress = false;
    public static volatile boolean AddClass = false;
    public static volatile boolean rogersettingenabled = false;
    public static volatile boolean BrightnessControl = false;
    public static int curBrightnessValue = 255;
    public static boolean cameraon = false;
    /**
     * Worked out once at class load from the device model.
     */
    public static boolean isMD70 = Build.MODEL != null && Build.MODEL.startsWith("MD70");
    public static final String ZEROGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * The session starts as ZEROGUID, which isLoggedIn treats as not logged in.
     */
    public static volatile String GUID = ZEROGUID;
    public static List<Bitmap> total_images = new ArrayList<Bitmap>();

    public static boolean isEmptyString(String text) {
        return UtilsStringHelper.isEmptyString(text);
    }

    public static boolean tryParseInt(String value) {
        try {
            // A null or non-numeric value makes parseInt throw NumberFormatException, so the
            // method returns false for it.
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String decimal2hex(int d) {
        // For example 255 gives "FF". A negative number gives its 32-bit two's-complement form, so
        // -1 gives "FFFFFFFF".
        return Integer.toHexString(d).toUpperCase();
    }

    /** One or two hex digits to at least two decimal digits: "18" gives "24", "5" gives "05". */
    public static String hexStringToDecStringX2(String hex) {
        return StringLeftTrim(String.valueOf(Integer.parseInt(hex.trim(), 16)), 2);
    }

    public static String StringLeftTrim(String s, int len) {
        return UtilsStringHelper.StringLeftTrim(s, len);
    }

    public static String StringRemoveChar(String s, int index) {
        // Drops the character at index, so "ABC" with 1 gives "AC". index must be in 0..length-1.
        return s.substring(0, index) + s.substring(index + 1);
    }

    public static boolean IsHex(String s) {
        // The + needs at least one digit, so "" is false, like null.
        return s != null && s.matches("[0-9A-Fa-f]+");
    }

    public static String getlanIPAddress() {
        return UtilsNetworkHelper.getlanIPAddress();
    }

    /** The "scramble PIN keypad" preference. */
    public static boolean ShuffleKeyPad(Context ctx) {
        return settings.getBoolPref("prefkeypadnum_scramble", ctx);
    }

    /** Shows FK<icon>.png of the icons folder; "on" is the pressed look (dimmed). */
    public static void setCustomIcon(String icon, String state, RemoteViews views, Context ctx, String size) {
        Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/RACSPointIcons/FK" + icon + ".png");
        // If the file is missing or can't be decoded, the views stay as they were.
        if (bitmap == null) return;
        // Size "L" scales the icon to 192 px square; any other size gives 96.
        int px = size.equals("L") ? 192 : 96;
        views.setImageViewBitmap(R.id.WidgetIcon, resizeBitmap(bitmap, px, px));
        if (state.equals("on")) views.setInt(R.id.WidgetIcon, "setImageAlpha", 128);
        // A state other than "on" or "off" keeps the current alpha.
        if (state.equals("off")) views.setInt(R.id.WidgetIcon, "setImageAlpha", 255);
    }

    public static void drawableToFile(Context ctx, String path, int drawableRes) {
        Drawable drawable = ctx.getResources().getDrawable(drawableRes);
        // The cast needs a bitmap drawable; a vector or shape resource throws ClassCastException
        // here.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sortFilesAlphabeticallyByName(File[] files) {
        if (files == null) return;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // compareTo is case-sensitive, so "B.png" sorts before "a.png".
                return a.getName().compareTo(b.getName());
            }
        });
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    public static String[] toArray(List<String> list) {
        return list.toArray(new String[list.size()]);
    }

    // integration server session

    public static void setGUID(String guid) {
        GUID = guid;
    }

    public static String getGUID() {
        // An empty, blank or "null" GUID comes back as null.
        return isEmptyString(GUID) ? null : GUID;
    }

    public static boolean isLoggedIn() {
        return !isEmptyString(GUID) && !GUID.equals(ZEROGUID);
    }

    public static boolean IPserverAvailable(Context ctx) {
        try (Socket socket = new Socket()) {
            // A missing or non-numeric port makes parseInt throw, and that lands in the catch like
            // a refused or timed-out connection, so the method returns false.
            socket.connect(new InetSocketAddress(settings.getPref("prefintegrationserverip", ctx),
                    Integer.parseInt(settings.getPref("prefintegrationserverport", ctx))), getTimeOut());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** MESSAGE-TOKEN header of a SOAP request: Base64 of the SHA-256 of the envelope as sent. */
    public String createAndEncryptRequestData(ExtendedSoapSerializationEnvelope envelope) {
        // Any failure in serializing or hashing returns "" rather than throwing.
        try {
            StringWriter request = new StringWriter();
            XmlSerializer writer = new KXmlSerializer();
            writer.setOutput(request);
            // Writes the envelope with the same serializer type used to send it, so the hash
            // covers the same XML text.
            envelope.write(writer);
            writer.flush();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(request.toString().getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** SOAP and server-check timeout in ms. */
    public static int getTimeOut() {
        return 5000;
    }

    public static String getSettingsCredentialName() {
        // If apContext is still null, getPref gives "", and that becomes null here.
        String name = settings.getPref("credentialName", AutoStartUp.apContext);
        return isEmptyString(name) ? null : name;
    }

    /** The first whole number in Downloads/index.txt, 0 when it can't be read. */
    public static int getVersionCodefromIndexTXT() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "index.txt");
        try {
            // Takes the first run of digits, so "build 12 of 13" gives 12. A file without digits,
            // or with a number too big for an int, gives 0.
            Matcher m = Pattern.compile("\\d+").matcher(loadFileAsString(file.getPath()));
            return m.find() ? Integer.parseInt(m.group()) : 0;
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isconfvervalid(int konfver) {
        // Every version number of 1 or more counts as valid; 0, which getVersionCodefromIndexTXT
        // returns on failure, does not.
        return konfver > 0;
    }

    public static String loadFileAsString(String path) throws IOException {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) text.append(line).append('\n');
        }
        return text.toString();
    }

    /** Password of the crash-report mail account, from the configuration file. */
    public static String ReportPassword() {
        return settings.reportpassword;
    }
}
