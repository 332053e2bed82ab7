/*
 * Host stand-in (not part of the app build): the integration server the terminal's soap/ package
 * talks to, as SOAP 1.1 over HTTP POST on 127.0.0.1.
 *
 *   POST /Authentication      Login(login, password) -> LoginResult = new session GUID
 *                             (SOAPAction http://www.vendor.example/authentication/IAuthenticationService/Login)
 *   POST /ConfigurationQuery  GetGlobalCommands(sessionToken), GetCredentialsBySession(sessionToken)
 *                             (SOAPAction http://www.vendor.example/configuration/IConfigurationQueryService/<op>)
 *   POST /Communication       RunGlobalCommand(compositeCommandId, credentialId, sessionToken)
 *                             -> RunGlobalCommandResult 0, or -1 for an unknown command or credential
 *                             (SOAPAction http://www.vendor.example/communication/ICommunicationService/RunGlobalCommand)
 *
 * A wrong login, an unknown session, a wrong SOAPAction or a MESSAGE-TOKEN header that is not the
 * Base64 SHA-256 of the request body is answered with a SOAP Fault (HTTP 500).
 * Commands: 1 "Open all doors", 2 "Lock all doors", 3 "Reset alarms".
 * Credentials: 10 "Operator card", 11 "Service card".
 *
 * Run: java stubs/hosts/soapserver/SoapServer.java [--port 8090] [--user operator:secret]... [--seconds 0]
 * --port 0 takes a free port; the first line printed is "listening on 127.0.0.1:<port>".
 * Then one line per login and one per command run ("RUN command 1 ..." or "REFUSED command ...").
 * --seconds N stops after N seconds (0 = until "quit" or end of standard input).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapServer {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String DTO = "http://www.vendor.example/dto";

    static final Map<String, String> users = new LinkedHashMap<>();
    static final Map<Integer, String> commands = new LinkedHashMap<>();
    static final Map<Integer, String> credentials = new LinkedHashMap<>();
    static final Map<String, String> sessions = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        int port = 8090;
        int seconds = 0;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[++i]);
            else if (args[i].equals("--seconds")) seconds = Integer.parseInt(args[++i]);
            else if (args[i].equals("--user")) {
                String[] u = args[++i].split(":", 2);
                users.put(u[0], u[1]);
            }
        }
        if (users.isEmpty()) users.put("operator", "secret");
        commands.put(1, "Open all doors");
        commands.put(2, "Lock all doors");
        commands.put(3, "Reset alarms");
        credentials.put(10, "Operator card");
        credentials.put(11, "Service card");

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", SoapServer::handle);
        server.start();
        System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
        System.out.flush();

        if (seconds > 0) {
            Thread.sleep(seconds * 1000L);
        } else {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            }
        }
        server.stop(0);
    }

    static void handle(HttpExchange ex) {
        String answer;
        int status = 200;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String token = ex.getRequestHeaders().getFirst("MESSAGE-TOKEN");
            String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(body));
            if (!digest.equals(token)) throw new Fault("message token does not match the request");

            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element envelope = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body)).getDocumentElement();
            Element op = firstElement(child(envelope, "Body"));
            String ns = op.getNamespaceURI();
            String name = op.getLocalName();
            String path = ex.getRequestURI().getPath();
            String service = path.equals("/Authentication") ? "IAuthenticationService"
                    : path.equals("/ConfigurationQuery") ? "IConfigurationQueryService"
                    : path.equals("/Communication") ? "ICommunicationService" : null;
            String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
            if (service == null || !action.equals(ns + "/" + service + "/" + name)) {
                throw new Fault("unknown action " + action + " on " + path);
            }
            answer = "<" + name + "Response xmlns=\"" + ns + "\">" + operation(service, name, op) + "</" + name + "Response>";
        } catch (Fault e) {
            status = 500;
            answer = "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + escape(e.getMessage()) + "</faultstring></s:Fault>";
        } catch (Exception e) {
            status = 500;
            answer = "<s:Fault><faultcode>s:Server</faultcode><faultstring>" + escape(String.valueOf(e)) + "</faultstring></s:Fault>";
        }
        try {
            byte[] out = ("<s:Envelope xmlns:s=\"" + ENV + "\"><s:Body>" + answer + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String operation(String service, String name, Element op) throws Fault {
        if (service.equals("IAuthenticationService") && name.equals("Login")) {
            String login = text(op, "login");
            String password = text(op, "password");
            if (password == null || !password.equals(users.get(login))) {
                log("login " + login + " refused");
                throw new Fault("login refused");
            }
            String guid = UUID.randomUUID().toString();
            sessions.put(guid, login);
            log("login " + login + " -> session " + guid);
            return "<LoginResult>" + guid + "</LoginResult>";
        }
        String user = sessions.get(String.valueOf(text(op, "sessionToken")));
        if (user == null) throw new Fault("unknown session");
        if (name.equals("GetGlobalCommands")) {
            StringBuilder sb = new StringBuilder("<GetGlobalCommandsResult xmlns:a=\"" + DTO + "\">");
            for (Map.Entry<Integer, String> c : commands.entrySet()) {
                sb.append("<a:GlobalCommandData><a:ID>").append(c.getKey()).append("</a:ID><a:Name>")
                        .append(escape(c.getValue())).append("</a:Name></a:GlobalCommandData>");
            }
            return sb.append("</GetGlobalCommandsResult>").toString();
        }
        if (name.equals("GetCredentialsBySession")) {
            StringBuilder sb = new StringBuilder("<GetCredentialsBySessionResult xmlns:a=\"" + DTO
                    + "\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
            for (Map.Entry<Integer, String> c : credentials.entrySet()) {
                sb.append("<a:CredentialData><a:ActivationTime>2024-01-01T08:00:00.0000000+01:00</a:ActivationTime>")
                        .append("<a:Disable>0</a:Disable><a:ExpiryTime i:nil=\"true\"/>")
                        .append("<a:ID>").append(c.getKey()).append("</a:ID><a:MasterExemption>false</a:MasterExemption>")
                        .append("<a:Name>").append(escape(c.getValue())).append("</a:Name></a:CredentialData>");
            }
            return sb.append("</GetCredentialsBySessionResult>").toString();
        }
        if (name.equals("RunGlobalCommand")) {
            int command = Integer.parseInt(String.valueOf(text(op, "compositeCommandId")));
            int credential = Integer.parseInt(String.valueOf(text(op, "credentialId")));
            String what = "command " + command + " \"" + commands.get(command) + "\" with credential " + credential
                    + " \"" + credentials.get(credential) + "\" for " + user;
            boolean known = commands.containsKey(command) && credentials.containsKey(credential);
            log((known ? "RUN " : "REFUSED ") + what);
            return "<RunGlobalCommandResult>" + (known ? 0 : -1) + "</RunGlobalCommandResult>";
        }
        throw new Fault("unknown operation " + name);
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static Element child(Element parent, String localName) throws Fault {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) return (Element) n;
        }
        throw new Fault("missing " + localName);
    }

    static Element firstElement(Element parent) throws Fault {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        throw new Fault("empty " + parent.getLocalName());
    }

    static String text(Element parent, String localName) {
        try {
            return child(parent, localName).getTextContent();
        } catch (Fault e) {
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static class Fault extends Exception {
        Fault(String message) {
            super(message);
        }
    }
}
