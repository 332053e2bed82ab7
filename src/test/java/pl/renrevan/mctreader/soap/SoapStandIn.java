/*
 * Starts the SoapServer program as a child JVM, reads its first output line to learn the port,
 * then copies every later line into a queue on a daemon thread so tests can wait for a given log
 * line with next. Static helpers write the integration-server preferences and find a port with no
 * listener.
 */
package pl.renrevan.mctreader.soap;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import pl.renrevan.mctreader.settings;

/** Runs stubs/hosts/soapserver on a free loopback port (stops by itself after 180 s) and collects its lines. */
public class SoapStandIn {
    public final int port;
    private final Process process;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

    public SoapStandIn() throws IOException {
        // Uses the running JVM's java binary; --port 0 lets the server pick a free port and
        // --seconds 180 ends it even if stop is never called. Error output is merged into the same
        // stream, so it also lands in lines.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/hosts/soapserver/SoapServer.java", "--port", "0", "--seconds", "180")
                .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String first = out.readLine();
        // The first line ends in ":<port>", so the port is whatever follows the last ':'; if the
        // process exits before printing, readLine gives null and this throws.
        port = Integer.parseInt(first.substring(first.lastIndexOf(':') + 1));
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    for (String line; (line = out.readLine()) != null; ) lines.add(line);
                } catch (IOException ignored) {
                }
            }
        });
        // A daemon thread, so it cannot keep the test JVM alive after the process ends.
        reader.setDaemon(true);
        reader.start();
    }

    /** The next printed line starting with prefix (others are skipped), or null after 10 s. */
    public String next(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // poll waits only for the time left before the 10 s deadline; after it, lines already
        // queued are still returned but nothing more is waited for, so null comes once the queue
        // is empty. Skipped lines are consumed.
        for (String line; (line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (line.startsWith(prefix)) return line;
        }
        return null;
    }

    public void stop() {
        process.destroy();
    }

    /** Points the integration-server preferences at port on this machine. */
    public static void prefs(Context ctx, int port, String password) {
        settings.putPref("prefintegrationserverip", "127.0.0.1", ctx);
        settings.putPref("prefintegrationserverport", String.valueOf(port), ctx);
        settings.putPref("prefintegrationserverlogin", "operator", ctx);
        settings.putPref("prefintegrationserverpassword", password, ctx);
        settings.putPref("prefintegrationservercredential", "10", ctx);
    }

    /** A loopback port nothing listens on. */
    public static int closedPort() throws IOException {
        // The port belonged to a socket that is now closed, so connections to it are refused
        // unless something has bound it since.
        ServerSocket s = new ServerSocket(0);
        s.close();
        return s.getLocalPort();
    }
}
