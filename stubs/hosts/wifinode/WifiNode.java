/*
 * Host stand-in (not part of the app build): a Wi-Fi wireless node as the terminal's
 * NodesWireless/HTTPWiFiNodeHelperSingle and WirelessWiFiActivity talk to it.
 *
 *   GET /whoami                  first line: node prefix, then '#'-separated objects of 7 ';' fields
 *                                (id;name;description;default function;object type;comment;spare)
 *   GET /conf?url=HOST:PORT&pass=P
 *                                with the right password: "url Argument ..." and the node starts
 *                                sending its object values to http://HOST:PORT/macsdv (the app's
 *                                HTTP server) every --period seconds; otherwise "pass Argument wrong"
 *
 * Run: java stubs/hosts/wifinode/WifiNode.java [--port 80] [--mac AC:8A:CD:00:00:01]
 *          [--pass sdvpass] [--period 5] [--seconds 0] [--url HOST:PORT]
 * --port 0 takes a free port; the first line printed is "listening on 127.0.0.1:<port>".
 * --seconds N stops the node after N seconds (0 = until "quit" or end of input).
 * --url starts sending at once, as if /conf had been received.
 * Lines on standard input: "set <object 1..n> <value>" (e.g. "set 3 AL", "set 4 22.5") changes a
 * value and sends at once; "quit" stops.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WifiNode {

    static final String PREFIX = "RACSAir";

    // One node with four objects; the first one names the node itself ("SDV ...").
    static final String[][] OBJECTS = {
            {"0", "SDV 1", "SDV1", "0000", "NODE", "test node", "-"},
            {"1", "OUT 1", "OUT1", "0001", "OUT", "relay", "-"},
            {"2", "IN 1", "IN1", "0002", "IN", "door contact", "-"},
            {"3", "TEM 1", "TEM1", "0003", "TEM", "temperature", "-"},
    };
    static final String[] values = {"NO", "NO", "NO", "21.5"};

    static String mac = "AC:8A:CD:00:00:01";
    static String pass = "sdvpass";
    static volatile String target;

    public static void main(String[] args) throws Exception {
        int port = 80, period = 5, seconds = 0;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--mac": mac = args[i + 1]; break;
                case "--pass": pass = args[i + 1]; break;
                case "--period": period = Integer.parseInt(args[i + 1]); break;
                case "--seconds": seconds = Integer.parseInt(args[i + 1]); break;
                case "--url": target = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/whoami", ex -> {
            StringBuilder sb = new StringBuilder(PREFIX + " node " + mac);
            for (String[] o : OBJECTS) sb.append('#').append(String.join(";", o));
            System.out.println("whoami from " + ex.getRemoteAddress());
            reply(ex, sb + "\n");
        });
        server.createContext("/conf", ex -> {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (pass.equals(q.get("pass")) && q.get("url") != null) {
                target = q.get("url");
                System.out.println("configured: values go to http://" + target + "/macsdv");
                reply(ex, "url Argument: " + target + "\n");
            } else {
                System.out.println("conf refused: pass " + q.get("pass"));
                reply(ex, "pass Argument wrong\n");
            }
        });
        server.start();
        System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
        System.out.flush();

        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleAtFixedRate(WifiNode::send, period, period, TimeUnit.SECONDS);
        if (seconds > 0) timer.schedule(() -> System.exit(0), seconds, TimeUnit.SECONDS);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] p = line.trim().split("\\s+");
            if (p.length == 3 && p[0].equals("set")) {
                int n = Integer.parseInt(p[1]);
                if (n >= 1 && n <= values.length) {
                    synchronized (values) { values[n - 1] = p[2]; }
                    send();
                } else System.out.println("objects are 1.." + values.length);
            } else if (p[0].length() > 0) System.out.println("commands: set <object> <value> | quit");
        }
        if (seconds > 0 && line == null) Thread.sleep(seconds * 1000L);
        server.stop(0);
        System.exit(0);
    }

    /** Reports every object's value as "1=v1;2=v2;..." (objects numbered from 1, as the terminal stores them). */
    static void send() {
        String t = target;
        if (t == null) return;
        StringBuilder val = new StringBuilder();
        synchronized (values) {
            for (int i = 0; i < values.length; i++) val.append(i == 0 ? "" : ";").append(i + 1).append('=').append(values[i]);
        }
        try {
            URL url = new URL("http://" + t + "/macsdv?mac=" + URLEncoder.encode(mac, "UTF-8")
                    + "&mode=epso&dir=write&obj=0&val=" + URLEncoder.encode(val.toString(), "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            String answer;
            try (InputStream is = c.getInputStream()) {
                answer = new String(is.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
            System.out.println("sent " + val + " -> " + answer);
        } catch (Exception e) {
            System.out.println("send to " + t + " failed: " + e);
        }
        System.out.flush();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static void reply(HttpExchange ex, String body) throws java.io.IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }
}
