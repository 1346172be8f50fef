/*
 * Feeds dispatch messages to HandleMessageJob as the job dispatcher would, as the
 * messageJobContent extra of its JobParameters. Each message is a semicolon-separated list of
 * KEY=value pairs led by STATUS. The tests then check the effects: stored core data, orders and
 * chat text, changed settings, and messages sent back to the stub server.
 */
package de.fennorel.caremanorder;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.firebase.jobdispatcher.JobParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import de.fennorel.caremanorder.jobs.HandleMessageJob;

/** Messages from the dispatch handed to the message job: HandleMessageJob as the job dispatcher calls it. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobTest extends ServerTest {

    /**
     * Creates a fresh service for each message and starts the job with the message in its extras;
     * the tests check results by waiting or polling because the handling may finish later.
     */
    private void runJob(String message) {
        Bundle extras = new Bundle();
        extras.putString("messageJobContent", message);
        HandleMessageJob job = Robolectric.buildService(HandleMessageJob.class).create().get();
        job.onStartJob(new JobParameters(extras));
    }

    @Test
    public void coreDataIsReplacedByTheServers() throws Exception {
        TestSupport.loadCoreData();
        CareManDataSource ds = new CareManDataSource(TestSupport.context());
        ds.open();
        // The staff count from before the update is kept to show that the server's core data
        // leaves it unchanged.
        int staff = ds.getAllMitarbeiter().size();
        runJob("STATUS=STAMMDATEN");
        // The job requests the core data from the server with DATEI=4711; a successful save ends
        // in the toast polled below.
        assertTrue(TestSupport.awaitMessage(server, "STATUS=STAMMDATEN").contains("DATEI=4711"));
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Speichern erfolgreich..".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Exactly one core data record remains, holding the server's AuthDays value of 30.
        assertEquals(1, ds.getCoreData().size());
        assertEquals("30", ds.getCoreData().get(0).AuthDays);
        assertEquals(staff, ds.getAllMitarbeiter().size());
        ds.close();
    }

    @Test
    public void jobListSendsStoredOrdersWithStatus() throws Exception {
        TestSupport.storeOrder(1);
        TestSupport.storeOrder(2);
        server.clearMessages();
        runJob("STATUS=JOBLIST");
        // Each stored order appears as number:status, the pairs joined by |; both orders report 0
        // here.
        assertEquals("Content=Status=Joblist;Data=1:0|2:0", TestSupport.awaitMessage(server, "Joblist"));
    }

    /** Words such as "Idee" or "STATUS" inside the text are no keys of the message. */
    @Test
    public void freeTextWithKeyLettersIsStoredWhole() throws Exception {
        runJob("STATUS=FREITEXT;TEXT=Idee: erst STATUS 4 senden");
        TestSupport.assertLastChatMessage("Idee: erst STATUS 4 senden");
    }

    /** The new address is stored and the message is echoed to the server found there. */
    @Test
    public void careManUrlIsStoredInSettings() throws Exception {
        String address = "http://127.0.0.1:" + server.getHttpPort();
        // The old address points at port 1, not at the stub server, so the echo reaching the stub
        // server shows the new address was used.
        TestSupport.pointAt("http://127.0.0.1:1");
        String message = "STATUS=CAREMANURL;IP=" + address + ";PATH=/caremanorder/";
        runJob(message);
        assertEquals(address, PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).getString("serverAdress", null));
        assertEquals("/caremanorder/", PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).getString("serverPath", null));
        assertEquals(message, TestSupport.awaitMessage(server, "CAREMANURL"));
    }

    /** With the app's own server switched on the licence call is skipped, as for NEWJOB. */
    @Test
    public void stapelJobFetchesEveryOrder() throws Exception {
        // With appServer set, the job fetches each order number listed in STAPELJOBS, here 1 and 2
        // separated by |, until both are stored.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit().putBoolean("appServer", true).commit();
        runJob("STATUS=STAPELJOB;STAPELJOBS=1|2");
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                // A new data source is opened and closed on each poll, so each check reads the
                // rows as stored at that moment.
                CareManDataSource ds = new CareManDataSource(TestSupport.context());
                ds.open();
                int n = ds.getAllOrders().size();
                ds.close();
                return n == 2;
            }
        });
    }
}
