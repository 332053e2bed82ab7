/*
 * Sends an HTTP GET to a given URL on a background thread and stores the reply's first line in
 * serverResponse. If the request throws, it stores the exception's message there instead. The
 * caller is not blocked, so serverResponse is filled in only after the thread finishes.
 */
package pl.renrevan.mctreader.NodesWireless;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Łaczenie się WiFi z węzłami SPOZ
 */
public class HttpWiFiNodeHelper {
    String ip;
    /**
     * This field is written from the worker thread after NodeSend has returned, so a read made
     * soon after the call can still see the earlier value.
     */
    String serverResponse;

    private void NodeSend(String url){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpClient httpclient = new DefaultHttpClient();
                try {
                    HttpGet httpget = new HttpGet();
                    httpget.setURI(new URI(url));
                    HttpResponse response = httpclient.execute(httpget);
                    HttpEntity entity = response.getEntity();
                    InputStream instream = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                    serverResponse = reader.readLine();

                    instream.close();

                } catch (URISyntaxException e1) {
                    e1.printStackTrace();
                    serverResponse = e1.getMessage();
                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                    serverResponse = e1.getMessage();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    serverResponse = e1.getMessage();
                }
            }
        });
        // There is no join, so NodeSend returns as soon as the thread starts.
        t.start();
    }

}
