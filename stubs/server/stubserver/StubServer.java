/*
 * StubServer: a plain stand-in for the CareMan dispatch server and for the licence server, so that
 * CareMan Order can be run and tested on this machine. It is NOT the real CareMan server; it only
 * answers the requests the app makes with canned data from files and records what it was sent.
 *
 * Dispatch server (HTTP, default port 8090, and the same over HTTPS, default port 8443):
 *   The message is taken from the query parameter CONTENT (any case) or from the form field /
 *   multipart part of that name, at any path, and URL-decoded. It is a list of KEY=VALUE pairs
 *   joined by ';' (an inner "CONTENT=" prefix as the app sends it is skipped). By its STATUS key:
 *     NEWJOB;ID=n  -> the order XML data/orders/<n>.xml, or 404 "ERROR" if there is none
 *     STAMMDATEN   -> the core data XML data/stammdaten.xml
 *     SMS          -> the line in data/sms.txt ("NUMMER=<phone>;TEXT=<text>")
 *     anything else (status, shift, chat, picture, signature, orders, GPS, IP, login, ...) -> "ok"
 *       (setAnswer(String) lets a test answer something else, e.g. for "server not ok" cases).
 * Licence server (HTTP, default port 8091): the app's Authentificate / GetOrderAfterAuth calls
 *   (User, Pwd, IMEI, RegId, ...). The licence check stays in force: it ALWAYS refuses with
 *   "nicht lizensiert".
 *
 * Every message received is printed decoded, one per line (line breaks shown as \n), kept in
 * memory (messages(), licenceRequests()) and appended to messages.log next to the data dir
 * (stubs/server/messages.log by default). Licence requests are logged with the prefix "LIZENZ ".
 *
 * HTTPS key: stubs/server/keystore.p12 (PKCS12, alias stubserver, store and key password
 * "changeit", RSA 2048, CN=127.0.0.1, SAN ip:127.0.0.1,dns:localhost, valid 30 years), looked up
 * next to the data dir, else at stubs/server/keystore.p12 relative to the current directory.
 * Its certificate is the app's src/main/res/raw/certificate and certificate17use (PEM).
 * TLSv1.2 is offered (okhttp 2.5 does not speak TLSv1.3), TLSv1.3 as well for other clients.
 *
 * Only the JDK is used; it listens on 127.0.0.1 only. Run:
 *   java stubs/server/stubserver/StubServer.java [httpPort [httpsPort [licencePort [dataDir]]]]
 * In tests: StubServer s = StubServer.start(0, 0, 0, Path.of("stubs/server/data")); ... s.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public final class StubServer {

    public static final String KEYSTORE_PASSWORD = "changeit";
    public static final String LICENCE_ANSWER = "nicht lizensiert";

    private final Path dataDir;
    private final Path logFile;
    private final List<String> messages = new ArrayList<>();
    private final List<String> licenceRequests = new ArrayList<>();
    private volatile String answer = "ok";
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    private HttpServer http, licence;
    private HttpsServer https;

    private StubServer(Path dataDir) {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        this.logFile = this.dataDir.getParent().resolve("messages.log");
    }

    /** Starts all three listeners on 127.0.0.1; a port of 0 picks a free one. */
    public static StubServer start(int httpPort, int httpsPort, int licencePort, Path dataDir) throws Exception {
        StubServer s = new StubServer(dataDir);
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
            s.http.createContext("/", s::dispatch);
            s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
            s.https.setHttpsConfigurator(httpsConfigurator(s.dataDir));
            s.https.createContext("/", s::dispatch);
            s.licence = HttpServer.create(new InetSocketAddress("127.0.0.1", licencePort), 0);
            s.licence.createContext("/", s::licence);
            for (HttpServer server : List.of(s.http, s.https, s.licence)) {
                server.setExecutor(s.executor);
                server.start();
            }
        } catch (Exception e) {
            s.stop();
            throw e;
        }
        return s;
    }

    public void stop() {
        for (HttpServer server : new HttpServer[] {http, https, licence}) {
            if (server != null) server.stop(0);
        }
        executor.shutdownNow();
    }

    public int getHttpPort() { return http.getAddress().getPort(); }
    public int getHttpsPort() { return https.getAddress().getPort(); }
    public int getLicencePort() { return licence.getAddress().getPort(); }
    public String getHttpUrl() { return "http://127.0.0.1:" + getHttpPort() + "/"; }
    public String getHttpsUrl() { return "https://127.0.0.1:" + getHttpsPort() + "/"; }
    public String getLicenceUrl() { return "http://127.0.0.1:" + getLicencePort() + "/"; }
    public Path getDataDir() { return dataDir; }
    public Path getLogFile() { return logFile; }

    /** The dispatch messages received so far, decoded, oldest first. */
    public synchronized List<String> messages() { return new ArrayList<>(messages); }

    /** The licence requests received so far (decoded query and body). */
    public synchronized List<String> licenceRequests() { return new ArrayList<>(licenceRequests); }

    /** Forgets the dispatch messages and licence requests received so far (the log file stays). */
    public synchronized void clearMessages() {
        messages.clear();
        licenceRequests.clear();
    }

    /** What the dispatch server answers to all messages that ask for no data; null means "ok". */
    public void setAnswer(String answer) { this.answer = answer == null ? "ok" : answer; }

    // ---------------------------------------------------------------- dispatch server

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String message = content(ex);
            record(message, messages, "");
            String body = message;
            while (body.regionMatches(true, 0, "CONTENT=", 0, 8)) body = body.substring(8);
            String status = "", id = "";
            for (String pair : body.split(";")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                String key = pair.substring(0, eq).trim();
                if (key.equalsIgnoreCase("STATUS") && status.isEmpty()) status = pair.substring(eq + 1).trim();
                if (key.equalsIgnoreCase("ID") && id.isEmpty()) id = pair.substring(eq + 1).trim();
            }
            switch (status.toUpperCase(Locale.ROOT)) {
                case "NEWJOB":
                    sendFile(ex, id.matches("[A-Za-z0-9_-]+") ? dataDir.resolve("orders").resolve(id + ".xml") : null, "text/xml");
                    break;
                case "STAMMDATEN":
                    sendFile(ex, dataDir.resolve("stammdaten.xml"), "text/xml");
                    break;
                case "SMS":
                    Path sms = dataDir.resolve("sms.txt");
                    if (Files.isRegularFile(sms)) send(ex, 200, Files.readString(sms, StandardCharsets.UTF_8).trim(), "text/plain");
                    else send(ex, 404, "ERROR", "text/plain");
                    break;
                default:
                    send(ex, 200, answer, "text/plain");
            }
        } catch (Exception e) {
            System.err.println("StubServer: " + e);
            send(ex, 500, "ERROR", "text/plain");
        } finally {
            ex.close();
        }
    }

    /** The CONTENT parameter from query, form or multipart body; else the whole decoded request. */
    private static String content(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String found = param(query, "CONTENT");
        byte[] raw;
        try (InputStream in = ex.getRequestBody()) { raw = in.readAllBytes(); }
        if (found != null) return found;
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/") && boundary.find()) {
            String body = new String(raw, StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0 || !part.substring(0, end).toLowerCase(Locale.ROOT).matches("(?s).*name=\"content\".*")) continue;
                String value = part.substring(end + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                return new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            return decode(query == null ? "" : query);
        }
        String body = new String(raw, StandardCharsets.UTF_8);
        found = param(body, "CONTENT");
        if (found != null) return found;
        String all = (query == null ? "" : query) + (query != null && !body.isEmpty() ? "&" : "") + body;
        return decode(all);
    }

    /** Value of the named parameter (any case) in an &-separated, URL-encoded string; ';' is not a separator. */
    private static String param(String encoded, String name) {
        if (encoded == null) return null;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && decode(pair.substring(0, eq)).trim().equalsIgnoreCase(name)) return decode(pair.substring(eq + 1));
        }
        return null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- licence server

    private void licence(HttpExchange ex) throws IOException {
        try {
            String query = ex.getRequestURI().getRawQuery();
            byte[] raw;
            try (InputStream in = ex.getRequestBody()) { raw = in.readAllBytes(); }
            String body = new String(raw, StandardCharsets.UTF_8);
            String request = ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath()
                    + (query == null ? "" : "?" + decode(query)) + (body.isEmpty() ? "" : " " + decode(body));
            record(request, licenceRequests, "LIZENZ ");
            send(ex, 200, LICENCE_ANSWER, "text/plain");
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- helpers

    private synchronized void record(String message, List<String> list, String prefix) {
        list.add(message);
        String line = prefix + message.replace("\r", "\\r").replace("\n", "\\n");
        System.out.println(line.length() > 2000 ? line.substring(0, 2000) + "... (" + line.length() + " Zeichen)" : line);
        try {
            Files.writeString(logFile, line + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("StubServer: cannot write " + logFile + ": " + e);
        }
    }

    private static void sendFile(HttpExchange ex, Path file, String type) throws IOException {
        if (file == null || !Files.isRegularFile(file)) {
            send(ex, 404, "ERROR", "text/plain");
            return;
        }
        send(ex, 200, Files.readAllBytes(file), type);
    }

    private static void send(HttpExchange ex, int code, String text, String type) throws IOException {
        send(ex, code, text.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    public static HttpsConfigurator httpsConfigurator(Path dataDir) throws Exception {
        Path keystore = dataDir.getParent().resolve("keystore.p12");
        if (!Files.isRegularFile(keystore)) keystore = Path.of("stubs", "server", "keystore.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return new HttpsConfigurator(ctx) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                ssl.setProtocols(new String[] {"TLSv1.3", "TLSv1.2"});
                params.setSSLParameters(ssl);
            }
        };
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
        int licencePort = args.length > 2 ? Integer.parseInt(args[2]) : 8091;
        Path dataDir = Path.of(args.length > 3 ? args[3] : "stubs/server/data");
        StubServer s = start(httpPort, httpsPort, licencePort, dataDir);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("CareMan stand-in (not the real server), data " + s.getDataDir() + ", log " + s.getLogFile());
        System.out.println("  dispatch HTTP   " + s.getHttpUrl());
        System.out.println("  dispatch HTTPS  " + s.getHttpsUrl());
        System.out.println("  licence server  " + s.getLicenceUrl() + " (always refuses: " + LICENCE_ANSWER + ")");
    }
}
