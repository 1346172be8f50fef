package de.fennorel.caremanorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import com.sun.net.httpserver.HttpServer;
import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import de.fennorel.caremanorder.rest.items.order.orderItem;
import de.fennorel.caremanorder.services.ServerService;

/**
 * Messages from the dispatch to the app's own HTTP server. ServerService is started as the settings
 * switch "appServer" does, so that setting is on (and with it the code skips the licence call).
 */
@RunWith(RobolectricTestRunner.class)
public class AppServerMessageTest extends ServerTest {

    private ServiceController<ServerService> service;

    @Before
    public void setUp() throws Exception {
        // The setting must be on before the service is created, because the start path depends on
        // it.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit().putBoolean("appServer", true).commit();
        service = Robolectric.buildService(ServerService.class).create();
        // Start id 1; the test for a second start uses id 2.
        service.get().onStartCommand(new Intent(TestSupport.context(), ServerService.class), 0, 1);
        awaitServer(); // so that tearDown never stops a server before its thread has started it
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /** Waits, for at most 10 s, until the server thread listens on 127.0.0.1:8080. */
    private static void awaitServer() throws Exception {
        // Polls every 50 ms for at most 10 s; only a refused connection is retried, and other IO
        // errors fail at once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                new Socket("127.0.0.1", 8080).close();
                return;
            } catch (ConnectException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(50);
            }
        }
    }

    /** Sends the message to http://127.0.0.1:8080/?msg=..., waiting for the server thread to listen. */
    private void send(String msg) throws Exception {
        awaitServer();
        // The message is URL-encoded, so its ';', '=' and spaces reach the server unchanged as the
        // msg parameter.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/?msg=" + URLEncoder.encode(msg, "UTF-8")).openConnection();
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    private static int orderCount() {
        CareManDataSource ds = new CareManDataSource(TestSupport.context());
        ds.open();
        int n = ds.getAllOrders().size();
        ds.close();
        return n;
    }

    /** The app's own server skips the licence call: the order is fetched, stored, confirmed and listed. */
    @Test
    public void newJobIsFetchedStoredConfirmedAndListed() throws Exception {
        TestSupport.loadCoreData();
        send("STATUS=NEWJOB;ID=1");
        // The order is stored after send returns, so the count is waited for rather than checked
        // once.
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return orderCount() == 1;
            }
        });
        assertTrue(TestSupport.awaitMessage(server, "STATUS=NEWJOB").contains("ID=1"));
        assertTrue(TestSupport.awaitMessage(server, "STATUS=78").contains("PIN=4711;JOB=1;"));
        // The activity is built only after the order is stored, so its list already holds the
        // order. populateItems makes the list create its rows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lvOrders);
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
    }

    /** An order that cannot be stored (no destination section) is neither confirmed nor announced as new. */
    @Test
    public void orderThatCannotBeStoredIsNotConfirmed() throws Exception {
        orderItem item = new Persister().read(orderItem.class, new File(TestSupport.DATA, "orders/1.xml"));
        // Without a NACH section the order cannot be stored.
        item.NACH = null;
        // Cleared first, so any message seen below could only come from createOrder.
        server.clearMessages();
        CareManDataSource ds = new CareManDataSource(TestSupport.context());
        ds.open();
        ds.createOrder(TestSupport.context(), item, true);
        ds.close();
        NotificationManager nm = (NotificationManager) TestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Fehler", shadowOf(nm).getNotification(2).extras.getString(Notification.EXTRA_TITLE));
        // The wait gives a late confirmation time to arrive; without it, the empty check could
        // pass before anything was sent.
        Thread.sleep(300);
        assertTrue(server.messages().toString(), server.messages().isEmpty());
        assertEquals(0, orderCount());
    }

    @Test
    public void deleteJobRemovesOrderAndSendsStatus79() throws Exception {
        TestSupport.storeOrder(1);
        TestSupport.storeOrder(2);
        server.clearMessages();
        send("STATUS=DELETEJOB;ID=1");
        CareManDataSource ds = new CareManDataSource(TestSupport.context());
        ds.open();
        assertNull(ds.getOrderByOrdernumber("1"));
        assertNotNull(ds.getOrderByOrdernumber("2"));
        ds.close();
        assertTrue(TestSupport.awaitMessage(server, "Status=79").contains("PIN=4711;JOB=1;"));

        // several orders at once
        TestSupport.storeOrder(1);
        server.clearMessages();
        send("STATUS=DELETEJOB;IDS=1|2");
        assertEquals(0, orderCount());
        assertTrue(TestSupport.awaitMessage(server, "Status=79").contains("PIN=4711;JOB=1|2;"));
    }

    /** A second start command replaces server and locks: once the service ends, nothing listens and no lock is held. */
    @Test
    public void secondStartLeavesNoServerOrLockBehind() throws Exception {
        send("STATUS=SETDBVERSION;DATA=17");
        // The lock of the first start, taken before the second start replaces it.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        service.get().onStartCommand(new Intent(TestSupport.context(), ServerService.class), 0, 2);
        send("STATUS=SETDBVERSION;DATA=17");
        service.destroy();
        // Neither the first wake lock nor any Wi-Fi lock may survive the end of the service.
        assertFalse(first.isHeld());
        assertEquals(0, shadowOf((WifiManager) TestSupport.context().getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
        try {
            new Socket("127.0.0.1", 8080).close();
            fail("a server still listens on 8080");
        } catch (ConnectException e) {
            // expected
        }
        // tearDown destroys the service, so a running one is needed again.
        setUp(); // a running service again for tearDown
    }

    /** Words such as "Ida" or "STATUS" inside the text are no keys of the message. */
    @Test
    public void freeTextWithKeyLettersIsStoredWhole() throws Exception {
        send("STATUS=FREITEXT;TEXT=Frau Ida Krause wartet, dann STATUS 4");
        TestSupport.assertLastChatMessage("Frau Ida Krause wartet, dann STATUS 4");
    }

    @Test
    public void upgradeStartsUpgradeActivityWithItsUrl() throws Exception {
        // The URL follows a second '='; everything after it is passed on as the URL extra.
        send("STATUS=UPGRADE=http://127.0.0.1/careman.apk");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/careman.apk", started.getStringExtra("URL"));
    }

    /** A core data import the server answers with an error status keeps the stored core data, over HTTP and HTTPS. */
    @Test
    public void failedCoreDataImportKeepsCoreData() throws Exception {
        TestSupport.loadCoreData();
        // One failing server per round, stopped at its end, so each scheme is tested against its
        // own server.
        for (boolean https : new boolean[] {false, true}) {
            HttpServer failing = TestSupport.failingServer(https);
            send("STATUS=STAMMDATEN");
            // The sleep lets the import run, and idle then runs whatever it posted to the main
            // looper before the core data is checked.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            CareManDataSource ds = new CareManDataSource(TestSupport.context());
            ds.open();
            assertEquals(1, ds.getCoreData().size());
            ds.close();
            failing.stop(0);
        }
    }

    @Test
    public void setDbVersionChangesServerVersion() throws Exception {
        send("STATUS=SETDBVERSION;DATA=17");
        assertEquals("17", PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).getString("serverVersion", null));
    }
}
