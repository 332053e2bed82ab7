/*
 * Serves HTTP requests with NanoHTTPD and answers each one by building a small request object and
 * calling its Execute method. Requests to the root path carry a "command" query parameter, which
 * RequestFactory maps to an IRequest. Requests whose path starts with "/macsdv" resolve a MAC
 * value to an SDV number through EPSOcontainer, and RequestSDVFactory picks the IRequestSDV. Login
 * state is shared across requests: settings.PhotoLogin is a global flag, and loginip holds the
 * client address from the last good "connect"; picture and playback commands compare both. For SDV
 * reads, the factory writes the SDVValue field and the SDVValue response then returns that field.
 */
package pl.renrevan.mctreader.server;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import fi.iki.elonen.NanoHTTPD;

import pl.renrevan.mctreader.AES;
import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.Logger;
import pl.renrevan.mctreader.SecondTickTimer;
import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.settings;

/**
 * Handler classes are inner classes so their Execute methods can call NanoHTTPD's
 * newFixedLengthResponse and read the loginip and SDVValue fields of this server instance.
 */
public class MyServer extends NanoHTTPD {
    /**
     * Maps a URI to a CGI handler; entries are added only through registerCGI.
     */
    private HashMap<String, CommonGatewayInterface> cgiEntries = new HashMap<String, MyServer.CommonGatewayInterface>();

    /**
     * Result string of the latest SDV read, set in RequestSDVFactory.Create and returned by the
     * SDVValue handler. It is one field shared by every request on this server.
     */
    private String SDVValue;
    /**
     * Remote address of the client that last connected with the right password. It starts empty,
     * so no real IP matches it until a "connect" succeeds.
     */
    private String loginip = "";
    /**
     * Turns the root path's command, timestamp and pass parameters into an IRequest.
     */
    private IRequestFactory mIRequestFactory = new RequestFactory();
    /**
     * Turns the SDV number and the mode, obj, atr, val and dir parameters into an IRequestSDV.
     */
    private IRequestSDVFactory mIRequestSDVFactory = new RequestSDVFactory();

    /**
     * Passes the listening port to NanoHTTPD; the IOException is left to the caller.
     */
    public MyServer(final int port) throws IOException
    {
        super(port);
    }

    /**
     * Routes on the URI: exactly "/" goes to the command handlers, a "/macsdv" prefix goes to the
     * SDV handlers, and any other path is logged and answered with a NOK body.
     */
    @Override
    public Response serve(IHTTPSession session) {

        if(session.getUri().equals("/")){

            String command = "";
            String timestamp = "";
            String pass = "";
            Map<String,String> parms;
                // serve adds the client's remote address under "ip" so handlers can compare it
                // with loginip. Because put replaces a value, an "ip" query parameter sent by the
                // client is overwritten.
                parms = session.getParms();
            if(parms != null) {
                parms.put("ip", session.getRemoteIpAddress());
                command = parms.get("command");
                timestamp = parms.get("timestamp");
                pass = parms.get("pass");

                // A missing or empty pass becomes a single space, so Connect gets a non-empty
                // string to decrypt.
                if (Utils.isEmptyString(pass)) {
                    pass = " ";
                }
            }

            // command can be null when the parameter is absent. RequestFactory then picks Def, and
            // the client gets a NOK page.
            return mIRequestFactory.Create(command, timestamp, pass).Execute(parms);
        }
        // get sdv by mac
        else if(session.getUri().startsWith("/macsdv"))
        {
            Map<String,String> parms = session.getParms();
            // mode and dir are read without defaults; RequestSDVFactory calls equals on them when
            // the SDV exists.
            String sdvmode = parms.get("mode");
            String mac = parms.get("mac");
            // A missing mac parameter becomes empty, so the MAC taken from the path is used
            // instead.
            if(mac==null)
                mac="";
            String obj = parms.get("obj");
            String attribute = parms.get("atr");
            String value = parms.get("val");
            String direction = parms.get("dir");
            int sdv = 0;
            String url = session.getUri();
            // With mac_length 12, the check below (length > 12 - 8) accepts any MAC value of 5 or
            // more characters.
            int mac_length = 12;
            String mac_from_url="";
            if (url.length() > 10)
                mac_from_url = url.substring(7,url.length()-1);

            // A non-empty mac query parameter takes priority over the value cut from the path.
            String mac_value = mac.length() > 0 ? mac : mac_from_url;
            if(mac_value.length() > (mac_length - 8))
            {
                // A result above zero is treated as a known SDV; zero or less is still passed to
                // the factory below.
                sdv = EPSOcontainer.SDVnumberByMAC(mac_value);

                if(sdv > 0)
                {
                    // The SDV timer is reset only for a positive number; both branches then build
                    // the response from the same arguments.
                    SecondTickTimer.ResetSDV(sdv);
                    return mIRequestSDVFactory.Create(sdv, sdvmode, obj, attribute, value, direction).Execute(parms);
                }
                else
                {
                    return mIRequestSDVFactory.Create(sdv, sdvmode, obj, attribute, value, direction).Execute(parms);
                }
            }
            // Reached when the MAC value has 4 or fewer characters; serve returns null instead of
            // a Response.
            return null;
        }
        else
        {
            Logger.LogRoger(">>>>> http server: serve: " + session.getUri());
            // Any path other than "/" or "/macsdv..." gets this fixed NOK body.
            return newFixedLengthResponse("<body>NOK</body></html>\n");
        }
    }

    /**
     * A null handler is ignored; registering the same uri again replaces the earlier handler.
     */
    public void registerCGI(String uri, CommonGatewayInterface cgi) {
        if (cgi != null) {
            cgiEntries.put(uri, cgi);
        }
    }


    /**
     * A CGI handler gets the request parameters as Properties and returns either a text result
     * (run) or a stream (streaming).
     */
    public static interface CommonGatewayInterface {
        public String run(Properties parms);

        public InputStream streaming(Properties parms);
    }

    /**
     * Fallback for a missing or unknown command.
     */
    class Def implements IRequest
    {

        @Override
        public Response Execute(Map<String,String> parms) {
            return newFixedLengthResponse("<html><body>NOK</body></html>\n");
        }
    }

    /**
     * Returned when EPSOcontainer.FromSDV reports that an "epso" write failed.
     */
    class NOK implements IRequestSDV
    {

        @Override
        public Response Execute(Map<String,String> parms) {
            return newFixedLengthResponse("<html><body>NOK</body></html>\n");
        }
    }

    /**
     * Returned when an "epso" write to the SDV succeeds.
     */
    class OK implements IRequestSDV
    {

        @Override
        public Response Execute(Map<String,String> parms) {
            return newFixedLengthResponse("<html><body>OK</body></html>\n");
        }
    }

    /**
     * Returned whenever EPSOcontainer.ExistSDV is false for the resolved number, including numbers
     * of zero or less.
     */
    class SDVDeleteConfig implements IRequestSDV
    {
        @Override
        public Response Execute(Map<String,String> parms) {
            return newFixedLengthResponse("xxx");
        }
    }

    /**
     * Answers with the plain text "Logout" and ignores the parameters.
     */
    class Loginrequest implements IRequestSDV
    {
        @Override
        public Response Execute(Map<String,String> parms) {
            return newFixedLengthResponse("Logout");
        }

    }

    /**
     * Answer for "heartbit" mode, and for "epso" mode when dir is neither "write" nor "read".
     */
    class HeartOK implements IRequestSDV
    {
        @Override
        public Response Execute(Map<String,String> parms) {
            return newFixedLengthResponse("<html><body>HeartOK</body></html>\n");
        }

    }

    /**
     * Inside Execute the identifier SDVValue resolves to the outer String field, not to this
     * class. The value is the one RequestSDVFactory stored just before creating this handler.
     */
    class SDVValue implements IRequestSDV
    {
        @Override
        public Response Execute(Map<String,String> parms) {
            // Because the field is shared, another SDV read running at the same time can replace
            // the value before it is sent.
            return newFixedLengthResponse(SDVValue);
        }

    }

    /**
     * Used instead of SDVValue when SDVReturn returned true for an SDV that was lost; the value
     * read into the field is not sent in that case.
     */
    class SDVValueGiveAll implements IRequestSDV
    {
        @Override
        public Response Execute(Map<String,String> parms) {
            return newFixedLengthResponse("GiveMeAll");
        }

    }

    /**
     * Answers with a fixed body holding "1" and ignores the parameters.
     */
    class SDVValue2 implements IRequestSDV
    {
        @Override
        public Response Execute(Map<String,String> parms) {
            return newFixedLengthResponse("<html><body>1</body></html>\n");
        }

    }

    /**
     * Handles "connect". It decrypts the pass in the constructor, during RequestFactory.Create,
     * and compares the result with EPSOcontainer.comvcrpassword in Execute.
     */
    class Connect implements IRequest
    {

        public Connect(String hasloenc) {
            Logger.LogRoger(">>>>> http server: Connect start");
            if (Utils.debug) Log.w("################### Connect", "password received");
            this.hasloenc=hasloenc;

            if (Utils.debug) Log.w("###############RACSPoint", "decryptor pre-start");
            // decryptdata returns null when decryption throws or yields an empty string, so
            // Execute reports a wrong password in those cases.
            haslo=decryptdata(hasloenc);

        }

        private String hasloenc = "";
        private String haslo = "";

        @Override
        public Response Execute(Map<String,String> parms) {


            // A null or empty decrypted value leaves PhotoLogin unchanged; only a non-empty
            // mismatch clears it below.
            if(!Utils.isEmptyString(haslo))
            {

                if (haslo.equals(EPSOcontainer.comvcrpassword)) {
                    // Stores the caller's address, so later gated commands must come from this
                    // same IP.
                    loginip = parms.get("ip");
                    settings.PhotoLogin = true;
                    // Resets the photo timer to zero; Logout instead pushes it to mPhotoTimermax +
                    // 10.
                    SecondTickTimer.mPhotoTimer = 0;

                    if (Utils.debug) Log.w("################### Connect ", "photo $ VCR");
                    Logger.LogRoger(">>>>> http server: Connect OK");
                    return newFixedLengthResponse("<html><body>OK</body></html>\n");
                } else {
                    // PhotoLogin is a static flag, so a wrong non-empty password from any client
                    // also ends the session of the client that is logged in.
                    settings.PhotoLogin = false;
                    Logger.LogRoger(">>>>> http server: Connect WRONG PASS");
                    return newFixedLengthResponse("<html><body>WRONG PASSWORD</body></html>\n");
                }
            }
            else
            {
                Logger.LogRoger(">>>>> http server: Connect WRONG PASS");
                return newFixedLengthResponse("<html><body>WRONG PASSWORD</body></html>\n");
            }
        }

        /**
         * Returns the decrypted text, or null on any exception or an empty result.
         */
        private String decryptdata(String input)
        {
            String test=null;
            try {
                // Checked exceptions from creating AES or encrypting here are only printed, so the
                // decryption step below still runs.
                AES testaes = new AES();

                if (Utils.debug) Log.w("###############RACSPoint", "encrypt dupa=gh");
                test = testaes.encrypt("");

                if (Utils.debug) Log.w("###############RACSPoint", "encrypt dupa=" + test);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }


            try {

                if (Utils.debug) Log.w("###############RACSPoint", "decryptor start");
                AES aes = new AES();
                // The decrypted text replaces whatever test held from the encrypt step above.
                test = aes.decrypt(input);

                if (Utils.debug) Log.w("###############RACSPoint", "decryptor : done");

                if (Utils.isEmptyString(test)) {
                    test = null;
                }
            } catch (Exception e) {
                test = null;
                e.printStackTrace();
            }

            return test;
        }
    }

    /**
     * Requires PhotoLogin and a request from loginip. It then sets VCRlogin and resets the VCR
     * timer to zero.
     */
    class StartPlay implements IRequest
    {

        @Override
        public Response Execute(Map<String,String> parms) {

                if(settings.PhotoLogin && loginip.equals(parms.get("ip"))){
                    settings.VCRlogin = true;
                    SecondTickTimer.mVCRTimer = 0;
                    return newFixedLengthResponse("<html><body>OK</body></html>\n");
                }
                else
                {
                    return newFixedLengthResponse("<html><body>NOT AUTHORIZED </body></html>\n");
                }

        }
    }

    /**
     * Has no login or IP check: any client can clear VCRlogin. The timer is set to mVCRTimermax +
     * 10, which puts it above its maximum.
     */
    class StopPlay implements IRequest
    {

        @Override
        public Response Execute(Map<String,String> parms) {
            settings.VCRlogin = false;
            SecondTickTimer.mVCRTimer = SecondTickTimer.mVCRTimermax + 10;
            return newFixedLengthResponse("<html><body>OK</body></html>\n");
        }
    }

    /**
     * Has no IP check, so any client clears the global PhotoLogin flag. The photo timer is pushed
     * 10 above its maximum.
     */
    class Logout implements IRequest
    {

        @Override
        public Response Execute(Map<String,String> parms) {
            settings.PhotoLogin=false;
            SecondTickTimer.mPhotoTimer = SecondTickTimer.mPhotoTimermax + 10;
            return newFixedLengthResponse("<html><body>OK</body></html>\n");
        }
    }

    /**
     * The body is a fixed version string, a semicolon, then settings.devdescription.
     */
    class Deviceinfo implements IRequest
    {

        @Override
        public Response Execute(Map<String,String> parms) {
            return newFixedLengthResponse("<html><body>RACSPoint v1.2.2.104;" + settings.devdescription + "</body></html>\n");
        }
    }

    /**
     * Checks authorization first, so an unauthorized client gets NOT AUTHORIZED even when the
     * camera is on; after that, Utils.cameraon picks OK or NOT AVAILABLE.
     */
    class Liveavailable implements IRequest
    {

        @Override
        public Response Execute(Map<String,String> parms) {
            if(!settings.PhotoLogin || !loginip.equals(parms.get("ip"))) {
                return newFixedLengthResponse("<html><body>NOT AUTHORIZED </body></html>\n");
            }else if (Utils.cameraon) {
                return newFixedLengthResponse("<html><body>OK</body></html>\n");
            } else {
                return newFixedLengthResponse("<html><body>NOT AVAILABLE</body></html>\n");
            }
        }
    }

    class GetPictureCommand implements IRequest
    {
        /**
         * File name of the requested picture without the ".jpg" extension, expected in the
         * yyyyMMdd_HHmmss form used by changetime.
         */
        String ts = "";
        public GetPictureCommand(String timestamp)
        {
            Logger.LogRoger(">>>>> http server: GetPictureCommand start");
            // getName keeps only the last path segment, so "x/y/name" becomes "name". A null
            // timestamp becomes the string "null" through String.valueOf.
            ts = new File(String.valueOf(timestamp)).getName();
            if (Utils.debug) Log.w("################### GetPictureCommand: timestamp", ts);
        }

        /**
         * Parses yyyyMMdd_HHmmss, adds offset seconds through Calendar and formats the result
         * back. Calendar carries the change across minutes, hours and days, so 23:59:59 plus 1
         * gives 00:00:00 on the next day.
         */
        private String changetime(String timestamp, int offset) throws ParseException {
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            Date date = dateformat.parse(timestamp);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.SECOND, offset);
            return dateformat.format(cal.getTime());
        }

        @Override
        public Response Execute(Map<String,String> parms) {

            if (settings.PhotoLogin && loginip.equals(parms.get("ip"))) {
                String ts1 = "";
                String ts1m = "";

                String ts2 = "";
                String ts2m = "";

                String ts3 = "";
                String ts3m = "";

                String ts4 = "";
                String ts4m = "";

                // If ts does not parse, the first call throws and every neighbour name stays "",
                // so those candidates all point at "/Photo/.jpg".
                try {
                    ts1=changetime(ts,1);
                    ts1m=changetime(ts,-1);
                    ts2=changetime(ts,2);
                    ts2m=changetime(ts,-2);
                    ts3=changetime(ts,3);
                    ts3m=changetime(ts,-3);
                    ts4=changetime(ts,4);
                    ts4m=changetime(ts,-4);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (Utils.debug) Log.w("################### GetPictureCommand: timestamp2", ts);

                // The candidates are the exact name and the names up to 4 seconds either side. The
                // chain below checks them nearest first, with +n before -n: ts, +1, -1, +2, -2,
                // +3, -3, +4, -4. The first file that exists is sent.
                File file = new File(Environment.getExternalStorageDirectory() + "/Photo/" + ts +".jpg");
                File file1 = new File(Environment.getExternalStorageDirectory() + "/Photo/" + ts1 +".jpg");
                File file1m = new File(Environment.getExternalStorageDirectory() + "/Photo/" + ts1m +".jpg");
                File file2 = new File(Environment.getExternalStorageDirectory() + "/Photo/" + ts2 +".jpg");
                File file2m = new File(Environment.getExternalStorageDirectory() + "/Photo/" + ts2m +".jpg");
                File file3 = new File(Environment.getExternalStorageDirectory() + "/Photo/" + ts3 +".jpg");
                File file3m = new File(Environment.getExternalStorageDirectory() + "/Photo/" + ts3m +".jpg");
                File file4 = new File(Environment.getExternalStorageDirectory() + "/Photo/" + ts4 +".jpg");
                File file4m = new File(Environment.getExternalStorageDirectory() + "/Photo/" + ts4m +".jpg");

                    /////file have to be JPG!!!
                    if (file.exists()) {
                        InputStream fStream = null;
                        try {
                            // The stream is passed to NanoHTTPD, which reads it to send the body;
                            // it is not closed here.
                            fStream = new FileInputStream(file);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        Logger.LogRoger(">>>>> http server: GetPictureCommand response");
                        // The Content-Length comes from file.length(). The content type is
                        // image/jpeg whatever the file holds.
                        return newFixedLengthResponse(Response.Status.OK, "image/jpeg", fStream, file.length());
                    } else if (file1.exists()) {
                        InputStream fStream = null;
                        try {
                            fStream = new FileInputStream(file1);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        Logger.LogRoger(">>>>> http server: GetPictureCommand response");
                        return newFixedLengthResponse(Response.Status.OK, "image/jpeg", fStream, file1.length());
                    } else if (file1m.exists()) {
                        InputStream fStream = null;
                        try {
                            fStream = new FileInputStream(file1m);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        Logger.LogRoger(">>>>> http server: GetPictureCommand response");
                        return newFixedLengthResponse(Response.Status.OK, "image/jpeg", fStream, file1m.length());
                    } else if (file2.exists()) {
                        InputStream fStream = null;
                        try {
                            fStream = new FileInputStream(file2);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        Logger.LogRoger(">>>>> http server: GetPictureCommand response");
                        return newFixedLengthResponse(Response.Status.OK, "image/jpeg", fStream, file2.length());
                    } else if (file2m.exists()) {
                        InputStream fStream = null;
                        try {
                            fStream = new FileInputStream(file2m);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        Logger.LogRoger(">>>>> http server: GetPictureCommand response");
                        return newFixedLengthResponse(Response.Status.OK, "image/jpeg", fStream, file2m.length());
                    } else if (file3.exists()) {
                        InputStream fStream = null;
                        try {
                            fStream = new FileInputStream(file3);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        Logger.LogRoger(">>>>> http server: GetPictureCommand response");
                        return newFixedLengthResponse(Response.Status.OK, "image/jpeg", fStream, file3.length());
                    } else if (file3m.exists()) {
                        InputStream fStream = null;
                        try {
                            fStream = new FileInputStream(file3m);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        Logger.LogRoger(">>>>> http server: GetPictureCommand response");
                        return newFixedLengthResponse(Response.Status.OK, "image/jpeg", fStream, file3m.length());
                    } else if (file4.exists()) {
                        InputStream fStream = null;
                        try {
                            fStream = new FileInputStream(file4);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        Logger.LogRoger(">>>>> http server: GetPictureCommand response");
                        return newFixedLengthResponse(Response.Status.OK, "image/jpeg", fStream, file4.length());
                    } else if (file4m.exists()) {
                        InputStream fStream = null;
                        try {
                            fStream = new FileInputStream(file4m);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        Logger.LogRoger(">>>>> http server: GetPictureCommand response");
                        return newFixedLengthResponse(Response.Status.OK, "image/jpeg", fStream, file4m.length());
                    } else {
                        //not found
                        InputStream fStream = new ByteArrayInputStream(new byte[0]);
                        Logger.LogRoger(">>>>> http server: GetPictureCommand response");
                        // When no candidate exists, the reply is still 200 OK with type image/jpeg
                        // and an empty body of length 0.
                        return newFixedLengthResponse(Response.Status.OK, "image/jpeg", fStream, 0);
                    }
                }
                else
                {
                    Logger.LogRoger(">>>>> http server: GetPictureCommand response not auth");
                    // Returned when PhotoLogin is false or the request came from an address other
                    // than loginip.
                    return newFixedLengthResponse("<html><body>NOT AUTHORIZED </body></html>\n");
                }
        }

    }

    /**
     * Deletes the first picture found with the same nearest-first search as GetPictureCommand,
     * using ts, then ±1 to ±4 seconds.
     */
    class DelPictureCommand implements IRequest
    {
        String ts="";
        public DelPictureCommand(String timestamp)
        {
            // As in GetPictureCommand, only the last path segment of the timestamp is kept, so
            // deletion stays inside the Photo directory.
            ts=new File(String.valueOf(timestamp)).getName();
            if (Utils.debug) Log.w("################### DelPictureCommand: timestamp", ts);
        }

        private String changetime(String timestamp, int offset) throws ParseException {
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            Date date = dateformat.parse(timestamp);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.SECOND, offset);
            return dateformat.format(cal.getTime());
        }

        @Override
        public Response Execute(Map<String,String> parms) {
            // Authorization is checked before any names are computed, so an unauthorized request
            // touches no files.
            if (!settings.PhotoLogin || !loginip.equals(parms.get("ip"))) {
                return newFixedLengthResponse("<html><body>NOT AUTHORIZED </body></html>\n");
            }

            String ts1="";
            String ts1m="";

            String ts2="";
            String ts2m="";

            String ts3="";
            String ts3m="";

            String ts4="";
            String ts4m="";

            // A timestamp that does not parse leaves every neighbour name empty, so the search
            // then uses the exact name and "/Photo/.jpg".
            try {
                ts1=changetime(ts,1);
                ts1m=changetime(ts,-1);
                ts2=changetime(ts,2);
                ts2m=changetime(ts,-2);
                ts3=changetime(ts,3);
                ts3m=changetime(ts,-3);
                ts4=changetime(ts,4);
                ts4m=changetime(ts,-4);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (Utils.debug) Log.w("################### GetPictureCommand: timestamp2", ts);

            File file =  new File(Environment.getExternalStorageDirectory() + "/Photo/" +ts+".jpg");
            File file1 =  new File(Environment.getExternalStorageDirectory() + "/Photo/" +ts1+".jpg");
            File file1m =  new File(Environment.getExternalStorageDirectory() + "/Photo/" +ts1m+".jpg");
            File file2 =  new File(Environment.getExternalStorageDirectory() + "/Photo/" +ts2+".jpg");
            File file2m =  new File(Environment.getExternalStorageDirectory() + "/Photo/" +ts2m+".jpg");
            File file3 =  new File(Environment.getExternalStorageDirectory() + "/Photo/" +ts3+".jpg");
            File file3m =  new File(Environment.getExternalStorageDirectory() + "/Photo/" +ts3m+".jpg");
            File file4 =  new File(Environment.getExternalStorageDirectory() + "/Photo/" +ts4+".jpg");
            File file4m =  new File(Environment.getExternalStorageDirectory() + "/Photo/" +ts4m+".jpg");

            /////file have to be JPG!!!
            if(file.exists())
            {
                InputStream fStream = null;
                try {
                    fStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // The response is OK whatever delete() returns.
                file.delete();
                return newFixedLengthResponse("<html><body>OK</body></html>\n");
            }
            else if(file1.exists()) {
                InputStream fStream = null;
                try {
                    fStream = new FileInputStream(file1);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                file1.delete();
                return newFixedLengthResponse("<html><body>OK</body></html>\n");
            }
            else if(file1m.exists()) {
                InputStream fStream = null;
                try {
                    fStream = new FileInputStream(file1m);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                file1m.delete();
                return newFixedLengthResponse("<html><body>OK</body></html>\n");
            }
            else if(file2.exists()) {
                InputStream fStream = null;
                try {
                    fStream = new FileInputStream(file2);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                file2.delete();
                return newFixedLengthResponse("<html><body>OK</body></html>\n");
            }
            else if(file2m.exists()) {
                InputStream fStream = null;
                try {
                    fStream = new FileInputStream(file2m);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                file2m.delete();
                return newFixedLengthResponse("<html><body>OK</body></html>\n");
            }
            else if(file3.exists()) {
                InputStream fStream = null;
                try {
                    fStream = new FileInputStream(file3);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                file3.delete();
                return newFixedLengthResponse("<html><body>OK</body></html>\n");
            }
            else if(file3m.exists()) {
                InputStream fStream = null;
                try {
                    fStream = new FileInputStream(file3m);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                file3m.delete();
                return newFixedLengthResponse("<html><body>OK</body></html>\n");
            }
            else if(file4.exists()) {
                InputStream fStream = null;
                try {
                    fStream = new FileInputStream(file4);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                file4.delete();
                return newFixedLengthResponse("<html><body>OK</body></html>\n");
            }
            else if(file4m.exists()) {
                InputStream fStream = null;
                try {
                    fStream = new FileInputStream(file4m);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                file4m.delete();
                return newFixedLengthResponse("<html><body>OK</body></html>\n");
            }
            else {
                //not found
                if (Utils.debug) Log.w("################### DelPictureCommand: no file", "");
                // Returned when none of the nine candidate files exists; nothing is deleted.
                return newFixedLengthResponse("<html><body>FILE_NOT_FOUND</body></html>\n");
            }

        }

    }

    /**
     * Sends the photo held in EPSOcontainer.currentphoto as a JPEG, encoded when the request
     * arrives.
     */
    class GetCurrentPictureCommand implements IRequest
    {
        public GetCurrentPictureCommand()
        {
        }



        @Override
        public Response Execute(Map<String,String> parms) {

            // Reading the shared photo once into a local keeps one Bitmap reference for the check
            // and the encode below.
            Bitmap photo = EPSOcontainer.currentphoto;
            if (!settings.PhotoLogin || !loginip.equals(parms.get("ip"))) {
                return newFixedLengthResponse("<html><body>NOT AUTHORIZED </body></html>\n");
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Encodes at JPEG quality 90 into memory. With no current photo the buffer stays
            // empty, and the reply is image/jpeg with length 0.
            if (photo != null) photo.compress(Bitmap.CompressFormat.JPEG, 90, baos);

            byte[] array = baos.toByteArray();

            ByteArrayInputStream bais = new ByteArrayInputStream(array);

            // The length comes from the encoded byte array, so the Content-Length matches the body
            // exactly.
            return newFixedLengthResponse(Response.Status.OK, "image/jpeg", bais, array.length);
        }

    }

    /**
     * Maps the root path's command, timestamp and pass to the handler that builds the response.
     */
    interface IRequestFactory
    {
        public IRequest Create(String command, String timestamp, String pass);
    }

    class RequestFactory implements IRequestFactory
    {
        @Override
        public IRequest Create(String command, String timestamp, String pass)
        {
            // A switch on a null String throws NullPointerException, so a missing command is
            // mapped to "", which falls to the default branch.
            switch (command == null ? "" : command)
            {
                case "connect":
                    // Decryption happens in this constructor, during Create, before Execute runs.
                    return new Connect(pass);

                case "logout":
                    return new Logout();

                case "startplay":
                    return new StartPlay();

                case "stopplay":
                    return new StopPlay();

                case "deviceinfo":
                    return new Deviceinfo();

                // Both spellings are accepted here; every other command must match its lowercase
                // form exactly.
                case "islivestreamavailable":
                case "IsLiveStreamAvailable":
                    return new Liveavailable();

                case "getcurrentpicture":

                    return new GetCurrentPictureCommand();

                case "getpicture":
                    // timestamp may be null here; the constructor turns it into the name "null",
                    // which matches no picture.
                    return new GetPictureCommand(timestamp);

                case "delpicture":
                    return new DelPictureCommand(timestamp);

                default:
                   return new Def();
            }
        }
    }

    /**
     * Chooses an SDV handler from the resolved SDV number and the request parameters.
     */
    interface IRequestSDVFactory
    {
        public IRequestSDV Create(int sdvnumber, String mode, String obj, String atr, String val, String dir);
    }

    class RequestSDVFactory implements IRequestSDVFactory
    {
        @Override
        public IRequestSDV Create(int sdvnumber, String mode, String obj, String atr, String val, String dir)
        {

                // An unknown number, including zero or a negative one from serve, always gets
                // SDVDeleteConfig.
                if(EPSOcontainer.ExistSDV(sdvnumber))
                {
                    boolean sdvreturn = false;
                    // SDVReturn is called only for an SDV reported lost. Its result decides below
                    // whether a read answers with the value or with SDVValueGiveAll.
                    if (EPSOcontainer.SDVIsLost(sdvnumber)) {
                        sdvreturn = EPSOcontainer.SDVReturn(sdvnumber);
                    }
                    // mode, and dir inside the "epso" branch, must be non-null because equals is
                    // called on them.
                    if (mode.equals("epso")) {
                        if (dir.equals("write")) {
                            // A non-numeric obj is written as object 0; val is passed through
                            // unchanged with false as the last argument.
                            if (EPSOcontainer.FromSDV(sdvnumber, Utils.tryParseInt(obj) ? Integer.parseInt(obj) : 0, val, false))
                                return new OK();
                            else
                                return new NOK();
                        } else if (dir.equals("read")) {
                            int objid = 0;
                            if (Utils.tryParseInt(obj))
                                objid = Integer.parseInt(obj);
                            // A positive object id reads that one object; 0 or an unparsable obj
                            // reads through the one-argument FromSDVGetValue overload.
                            if (objid > 0) {
                                // Stores the value in the shared field before the handler is
                                // returned, because SDVValue.Execute reads the field and not this
                                // call's result.
                                SDVValue = EPSOcontainer.FromSDVGetValue(sdvnumber, objid);
                                if (sdvreturn) {
                                    return new SDVValueGiveAll();
                                }
                                else {
                                    return new SDVValue();
                                }
                            } else {
                                SDVValue = EPSOcontainer.FromSDVGetValue(sdvnumber);
                                if (sdvreturn) {
                                    return new SDVValueGiveAll();
                                }
                                else {
                                    return new SDVValue();
                                }
                            }
                        } else {
                            // Under "epso", any dir other than "write" or "read" is answered like
                            // a heartbeat.
                            return new HeartOK();
                        }
                    } else if (mode.equals("heartbit")) {
                        return new HeartOK();
                    }
                }
                else
                {
                    return new SDVDeleteConfig();
                }


            // Reached when the SDV exists but mode is neither "epso" nor "heartbit"; serve calls
            // Execute directly on the value returned here.
            return null;
        }
    }

    /**
     * Handler for a root-path command. parms holds the query parameters plus the "ip" entry added
     * by serve.
     */
    interface IRequest
    {
        public Response Execute(Map<String,String> parms);

    }

    /**
     * Handler for a "/macsdv" request; it has the same Execute signature as IRequest but is a
     * separate type, so the two factories cannot mix their handlers.
     */
    interface IRequestSDV
    {
        public Response Execute(Map<String,String> parms);

    }
}
