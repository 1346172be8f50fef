package de.fennorel.caremanorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

import de.fennorel.caremanorder.rest.items.coredata.coredataItem;
import de.fennorel.caremanorder.rest.items.order.orderItem;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Shared steps of the tests: the stand-in servers, the app's network settings pointing at them,
 * and the stand-in's data stored through the app's own CareManDataSource.
 */
public class TestSupport {

    public static final File DATA = new File("stubs/server/data");

    public static StubServer startServer() throws Exception {
        StubServer server;
        try {
            server = StubServer.start(0, 0, 8091, Paths.get(DATA.getPath()));
        } catch (BindException e) {
            // another run serves the refusing licence stand-in on 8091 already
            server = StubServer.start(0, 0, 0, Paths.get(DATA.getPath()));
        }
        // The app's address is taken from the started server, so the tests never rely on a fixed
        // HTTP port.
        pointAt("http://127.0.0.1:" + server.getHttpPort());
        return server;
    }

    /**
     * Writes with commit(), not apply(), so the next read sees the values; the device ID 4711
     * shows up as PIN=4711 and DEVICEID=4711 in messages.
     */
    public static void pointAt(String serverAdress) {
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("serverAdress", serverAdress).putString("serverPath", "/").putString("imei", "4711").commit();
    }

    /** Points the app at the address over the pinned TLS. */
    public static void pointAtHttps(String serverAdress) {
        pointAt(serverAdress);
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("encoded", true).commit();
    }

    /** Starts a server that answers every request with HTTP 500 (over TLS with the stand-in's key) and points the app at it. */
    public static HttpServer failingServer(boolean https) throws Exception {
        // Port 0 lets the system choose a free port, which is read back below; backlog 0 means the
        // system default.
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
        HttpServer server = https ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
        if (https) {
            ((HttpsServer) server).setHttpsConfigurator(StubServer.httpsConfigurator(Paths.get(DATA.getPath())));
        }
        // The context "/" matches every request path.
        server.createContext("/", exchange -> {
            // The body is drained before answering, so the client's upload is not cut off.
            exchange.getRequestBody().readAllBytes();
            // Length -1 sends the 500 with no response body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        String url = "://127.0.0.1:" + server.getAddress().getPort();
        if (https) {
            pointAtHttps("https" + url);
        } else {
            pointAt("http" + url);
        }
        return server;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void loadCoreData() throws Exception {
        coredataItem core = new Persister().read(coredataItem.class, new File(DATA, "stammdaten.xml"));
        CareManDataSource ds = new CareManDataSource(context());
        ds.open();
        ds.createCoredata(context(), core);
        ds.close();
    }

    /** Stores order n of the stand-in's data and returns its local ID. */
    public static long storeOrder(int n) throws Exception {
        // File name from the number, e.g. n = 3 reads orders/3.xml.
        orderItem item = new Persister().read(orderItem.class, new File(DATA, "orders/" + n + ".xml"));
        CareManDataSource ds = new CareManDataSource(context());
        ds.open();
        ds.createOrder(context(), item, false);
        // The local ID is looked up again by the order number of the row just stored.
        long id = ds.getOrderByOrdernumber(item.AUFTRAGNR).getID();
        ds.close();
        return id;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Deadline by the wall clock; the check runs once per pass, about every 20 ms, and an
        // exception from the condition ends the wait.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs the queued main-thread tasks first, so results posted back from background work
            // are seen by the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Real time lets background threads, such as network calls, go on.
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Waits for the message to the dispatch stand-in that contains the text, and returns it. */
    public static String awaitMessage(final StubServer server, final String text) throws Exception {
        // One-element array, so the anonymous class can hand the match back.
        final String[] found = new String[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                // messages() is read again on each poll; the first message that contains the text
                // wins.
                for (String m : server.messages()) {
                    if (m.contains(text)) {
                        found[0] = m;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Checks that the text is the last message in the chat store, as stored by a FREITEXT from the dispatch. */
    public static void assertLastChatMessage(String text) {
        Cursor c = context().getContentResolver().query(ChatDataProvider.CONTENT_URI_MESSAGES, null, null, null, null);
        // An empty store fails here, before the text is compared.
        assertTrue(c.moveToLast());
        assertEquals(text, c.getString(c.getColumnIndex("MESSAGE")));
        c.close();
    }
}
