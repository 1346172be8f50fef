package de.fennorel.caremanorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.fennorel.caremanorder.rest.items.OutstandingMessage;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.List;

/** A signature the server does not take is kept and sent again the next time the app talks to the server. */
@RunWith(RobolectricTestRunner.class)
public class OutstandingMessageTest extends ServerTest {

    private static List<OutstandingMessage> stored() {
        CareManDataSource ds = new CareManDataSource(TestSupport.context());
        ds.open();
        List<OutstandingMessage> messages = ds.getAllOutstandingMessages();
        ds.close();
        return messages;
    }

    private static void sign(String orderNumber) {
        Intent sign = new Intent(TestSupport.context(), SignatureActivity.class)
                .putExtra("ORDERNUMBER", orderNumber).putExtra("FROM", "Klinikum").putExtra("TO", "Wohnung");
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class, sign).setup().get();
        activity.findViewById(R.id.activity_signature_bOk).performClick();
    }

    @Test
    public void unsentSignaturesAreStoredAndSentAgain() throws Exception {
        // no server reachable: the signature is kept
        ServerSocket free = new ServerSocket(0);
        free.close();
        TestSupport.pointAt("http://127.0.0.1:" + free.getLocalPort());
        sign("4711-1");
        TestSupport.await(() -> stored().size() == 1);
        assertTrue(stored().get(0).getContent().contains("Status=Signature;JOB=4711-1;Data="));

        // server answers "nok": the new signature is kept, and the stored one, sent again, stays too
        TestSupport.pointAt("http://127.0.0.1:" + server.getHttpPort());
        server.setAnswer("nok");
        sign("4711-2");
        String refused = TestSupport.awaitMessage(server, "JOB=4711-2");
        TestSupport.await(() -> stored().size() == 2);

        // server answers "ok": the next message ("Schicht abmelden" from the main menu) takes both along
        server.setAnswer(null);
        server.clearMessages();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(2);
        TestSupport.awaitMessage(server, "JOB=4711-1");
        assertEquals(refused, TestSupport.awaitMessage(server, "JOB=4711-2"));
        TestSupport.await(() -> stored().isEmpty());
    }

    @Test
    public void signatureAnsweredWithErrorStatusIsStored() throws Exception {
        for (boolean https : new boolean[] {false, true}) {
            HttpServer failing = TestSupport.failingServer(https);
            sign(https ? "4711-2" : "4711-1");
            TestSupport.await(() -> stored().size() == (https ? 2 : 1));
            failing.stop(0);
        }
    }
}
