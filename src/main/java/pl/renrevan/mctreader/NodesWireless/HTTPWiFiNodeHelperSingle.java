/*
 * Queries WiFi nodes over HTTP through one shared instance. ConfigureWiFiNode sends a node a
 * target address, port and password, and GetWifiObjects fetches the node's object list and turns
 * it into SDVWireless records. Each method runs its GET on a new thread but waits for that thread
 * to end, so the caller sees a synchronous call. The caller and the worker exchange results
 * through the fields _response, sdv and _running, which each call resets first, so overlapping
 * calls share and overwrite the same state.
 */
package pl.renrevan.mctreader.NodesWireless;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.Utils.Utils;

/**
 * Łaczenie się WiFi z węzłami SPOZ
 */
public class HTTPWiFiNodeHelperSingle {

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static HTTPWiFiNodeHelperSingle ourInstance = new HTTPWiFiNodeHelperSingle();

    public static HTTPWiFiNodeHelperSingle getInstance() {
        return ourInstance;
    }

    private HTTPWiFiNodeHelperSingle() {
    }

    /**
     * Holds the first line of the last reply, or the exception message if the request threw; it is
     * null when the body is empty.
     */
    String _response = "";
    /**
     * The worker in GetWifiObjects replaces this field with a freshly built list rather than
     * adding to it.
     */
    ArrayList<SDVWireless> sdv = new ArrayList<>();
    volatile boolean _running = false;

    /**
     * Konfiguruje węzęł WiFi Aby połączył się z SPOZC
     * @param ip adres IP węzłą sieci WiFi
     * @return true kiedy odebrano odpowiedzi z poprawnymi danymi
     */
    public boolean ConfigureWiFiNode(String ip,String WiFiIP, String port) {
        // Cleared so that a reply left over from an earlier call cannot pass the check at the end.
        _response = "";

        Thread t = new Thread(new Runnable() {
            private volatile boolean rett = false;

            @Override
            public void run() {
                _running = true;

                // The parts are concatenated without URL encoding, so a character that is illegal
                // in a URI makes new URI throw, and _response then holds that exception's message.
                String url = "http://" + ip + "/conf?url=" + WiFiIP + ":" + port + "&pass=" + EPSOcontainer.comvsdvpassword;
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    HttpGet httpget = new HttpGet();
                    httpget.setURI(new URI(url));
                    HttpResponse response = httpclient.execute(httpget);
                    HttpEntity entity = response.getEntity();
                    InputStream instream = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                    // Only the first line of the body is kept, and the result check looks only at
                    // its start.
                    _response = reader.readLine();
                    instream.close();

                } catch (URISyntaxException e1) {
                    e1.printStackTrace();
                    _response = e1.getMessage();
                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                    _response = e1.getMessage();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    _response = e1.getMessage();
                }

                ArrayList<SDVWireless> sdv = new ArrayList<>();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

            }
        });
        t.start();
        try {
            // join blocks the caller until the worker has stored _response, whether the request
            // succeeded or failed.
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Succeeds only when the node's first reply line begins with "url Argument"; a null or
        // empty response gives false.
        return (_response != null && _response.length() > 0 && _response.startsWith("url Argument"));
    }

    /**
     * Zwraca listę obiektów na węźle WiFi
     * @param ip adres IP węzła
     * @param MAC MAC adres węzła
     */
    public ArrayList<SDVWireless> GetWifiObjects(String ip,int sdvNumber,String MAC) {
        // This clears the list returned by the previous call, so a caller still holding that
        // result sees it emptied.
        sdv.clear();
        _response = "";
        _running = false;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                _running = true;

                String url = "http://" + ip + NodesConst.WifiNodeURLWhoAmi;
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    HttpGet httpget = new HttpGet();
                    httpget.setURI(new URI(url));
                    HttpResponse response = httpclient.execute(httpget);
                    HttpEntity entity = response.getEntity();
                    InputStream instream = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                    // The whole object list must arrive on this first line, because nothing after
                    // it is read.
                    _response = reader.readLine();


                    instream.close();

                } catch (URISyntaxException e1) {
                    e1.printStackTrace();
                    _response = e1.getMessage();
                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                    _response = e1.getMessage();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    _response = e1.getMessage();
                }

                ArrayList<SDVWireless> sdv = new ArrayList<>();

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                // Parsing runs only for a non-null reply that starts with
                // NodesConst.Nodeinfoprefix; any other reply leaves the new list empty.
                if (_response != null && _response.length() > 0) if (_response.startsWith(NodesConst.Nodeinfoprefix)) {
                    // Records are separated by '#' and fields by ';'. Each segment with exactly
                    // seven fields whose first field passes Utils.tryParseInt becomes one
                    // SDVWireless, and the seventh field is not stored. Every record gets an
                    // object count of segments minus 2, so a reply split into 5 segments gives 3.
                    String[] lines = _response.split("#");
                    if (lines.length > 1)
                        for (String line : lines) {
                            String[] fields = line.split(";");
                            if (fields.length == 7) {
                                if (Utils.tryParseInt(fields[0]))
                                sdv.add(new SDVWireless(sdvNumber,//mSdvNumber
                                        lines.length - 2,//mObjectCount
                                        "WiFi", //mType
                                        Integer.parseInt(fields[0]), //mId
                                        fields[1],//mName
                                        fields[2],//mDescription
                                        fields[3],//mDefaultFunction
                                        fields[4],//mObjectType
                                        fields[5],//mComment
                                        "",//mStatusValue
                                        true,//mSVWrite
                                        MAC,//mMAC
                                        false,//mIsChange
                                        "RE:",
                                        false));
                            }
                        }
                }
                // Publishes the new list in the field that the method returns after join.
                HTTPWiFiNodeHelperSingle.this.sdv = sdv;

                _running = false;
            }
        });
        t.start();

        // Spins only while the worker reports itself busy. If the worker has not yet set _running,
        // the loop ends at once and join does the waiting.
        while (_running) {

        }
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return sdv;
    }
}
