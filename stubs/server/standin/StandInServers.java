/*
 * Stand-in for the railway servers the app calls (api.indianrails.in, enquiry.indianrail.gov.in,
 * www.trainspnrstatus.com, runningstatus.in, api.confirmtkt.com and the .example hosts): not the real
 * services. It listens on 127.0.0.1:80 and :443, where stubs/hosts sends the app's own host names,
 * and serves each of the app's URLs with an answer computed by Answers.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {

    private static final Pattern RUNNING = Pattern.compile("/status/(\\w+)-today");
    private static final Pattern AVAILABILITY = Pattern.compile("/api/trains/(\\w+)/availability");

    /**
     * Starts both servers once per JVM (a system property marks it, as each Robolectric sandbox loads
     * this class anew). They are started from a daemon thread, so their threads are daemons too and
     * never keep the JVM alive.
     * The https side uses the key in the javax.net.ssl.trustStore keystore, which the app trusts.
     */
    public static void start() {
        if (System.getProperties().putIfAbsent("standin.started", "true") != null) {
            return;
        }
        final Exception[] failure = new Exception[1];
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(tls()));
                    for (HttpServer server : new HttpServer[] {HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https}) {
                        server.createContext("/", StandInServers::handle);
                        server.start();
                    }
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            failure[0] = e;
        }
        if (failure[0] != null) {
            System.getProperties().remove("standin.started");
            throw new IllegalStateException("stand-in servers did not start", failure[0]);
        }
    }

    /** Conscrypt, as inside Robolectric, beside which SunJSSE fails to start (also when a @BeforeClass starts the servers, before Robolectric adds it). */
    private static SSLContext tls() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            body = answer(ex);
        } catch (Answers.Fail f) {
            status = f.status;
            body = "{\"error\":\"" + f.getMessage().replace("\"", "'") + "\"}";
        } catch (RuntimeException e) {
            status = 500;
            body = "{\"error\":\"" + e + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String answer(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase(Locale.ENGLISH);
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        Map<String, String> form = method.equals("POST") ? params(read(ex.getRequestBody())) : new HashMap<String, String>();
        boolean keyed = host.equals("api.indianrails.in") && path.startsWith("/v1/") || host.equals("seat-fallback.example");
        if (keyed && ex.getRequestHeaders().getFirst("Authorization") == null) {
            throw new Answers.Fail(401, "API key required");
        }
        switch (host + path) {
            case "api.indianrails.in/v1/newtrainschedule":
            case "api.indianrails.in/newtrainschedule":
            case "railinfo.example/api/newtrainschedule":
            case "newsatrainschedule.appspot.com/api/newtrainschedule":
                need(method, "GET");
                return Answers.schedule(q);
            case "train-search.example/api/findtrains":
            case "railapi.example/api/findtrains":
                need(method, "GET");
                return Answers.findTrains(q);
            case "api.indianrails.in/v1/newlivestatus":
                need(method, "GET");
                return Answers.liveStatus(q);
            case "api.indianrails.in/v1/seat":
            case "seat-fallback.example/api/seat":
                need(method, "GET");
                return Answers.seat(q);
            case "ticketprices.example/api/fare":
                need(method, "GET");
                return Answers.fare(q);
            case "www.trainspnrstatus.com/pnrformcheck.php":
                need(method, "POST");
                return Answers.pnr(form);
            case "enquiry.indianrail.gov.in/mntes/q":
                need(method, "POST");
                return Answers.mntes(q, form);
            default:
                break;
        }
        Matcher running = RUNNING.matcher(path);
        if (host.equals("runningstatus.in") && running.matches()) {
            need(method, "GET");
            return Answers.runningStatus(running.group(1));
        }
        Matcher availability = AVAILABILITY.matcher(path);
        if (host.equals("api.confirmtkt.com") && availability.matches()) {
            need(method, "GET");
            return Answers.confirmTkt(availability.group(1), q);
        }
        throw new Answers.Fail(404, "Not found: " + host + path);
    }

    private static void need(String method, String wanted) {
        if (!method.equals(wanted)) {
            throw new Answers.Fail(405, method + " not allowed");
        }
    }

    private static Map<String, String> params(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private StandInServers() {
    }
}
