/*
 * Calls FCMMessageHandler directly with hand-built RemoteMessage objects and checks what each push
 * leads to: orders fetched or not, rows in ChatDataProvider, posted notifications, an SMS recorded
 * by the SmsManager shadow, and the messages the test server from ServerTest received. A fresh
 * service is created before each test, and push wraps a body string as the data entry "body".
 * Effects that depend on a server round trip are polled with TestSupport.await or awaitMessage;
 * the chat and token checks read their results at once, so those tests expect them to be written
 * while onMessageReceived or onNewToken runs.
 */
package de.fennorel.caremanorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import de.fennorel.caremanorder.services.FCMMessageHandler;

/** Messages from the dispatch by push: FCMMessageHandler as the push service calls it. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends ServerTest {

    private FCMMessageHandler handler;

    @Before
    public void setUp() throws Exception {
        // create() runs the service's onCreate, so the handler is fully set up before any message
        // is delivered to it.
        handler = Robolectric.buildService(FCMMessageHandler.class).create().get();
    }

    private void push(String body) {
        // Only the data map is filled here; the third argument stays null, unlike
        // notificationPayloadIsHandledOnce, which passes text there.
        handler.onMessageReceived(new RemoteMessage("dispatch", Collections.singletonMap("body", body), null));
    }

    /** The licence stand-in refuses and there was never a good licence contact: the order is not fetched. */
    @Test
    public void newJobIsNotFetchedWithoutLicence() throws Exception {
        TestSupport.loadCoreData(); // AUTHDAYS 30
        push("STATUS=NEWJOB;ID=1");
        // Waiting for the refusal toast first matters: checking the order table before it could
        // pass only because the fetch had not happened yet.
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Gerät nicht lizensiert".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        CareManDataSource ds = new CareManDataSource(TestSupport.context());
        ds.open();
        assertTrue(ds.getAllOrders().isEmpty());
        ds.close();
        // Every message the server received is checked, so neither a NEWJOB request nor a
        // STATUS=78 reply may have gone out before the refusal.
        for (String m : server.messages()) {
            assertFalse(m, m.contains("NEWJOB") || m.contains("STATUS=78"));
        }
    }

    @Test
    public void freeTextIsStoredAsChatMessageAndNotified() throws Exception {
        push("STATUS=FREITEXT;TEXT=Bitte Wache anfahren");
        Cursor c = TestSupport.context().getContentResolver().query(ChatDataProvider.CONTENT_URI_MESSAGES, null, null, null, null);
        // moveToLast takes the newest chat row, the one this push created.
        assertTrue(c.moveToLast());
        assertEquals("Bitte Wache anfahren", c.getString(c.getColumnIndex("MESSAGE")));
        // SOURCE "server" marks the row as coming from the dispatch and not from the user.
        assertEquals("server", c.getString(c.getColumnIndex("SOURCE")));
        c.close();
        NotificationManager nm = (NotificationManager) TestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is checked; it must carry the pushed text under the
        // fixed title.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Neue Nachricht", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bitte Wache anfahren", n.extras.getString(Notification.EXTRA_TEXT));
    }

    /** A notification payload is handled with its own text, and not once more beside a data payload. */
    @Test
    public void notificationPayloadIsHandledOnce() throws Exception {
        // No data map at all, only notification text: the message must still be stored, from that
        // text alone.
        handler.onMessageReceived(new RemoteMessage("dispatch", null, "STATUS=FREITEXT;TEXT=Wache anfahren"));
        String body = "STATUS=FREITEXT;TEXT=Bitte melden";
        // The same body arrives as data and as notification; the count of 2 below shows that this
        // message was stored once and not once per payload.
        handler.onMessageReceived(new RemoteMessage("dispatch", Collections.singletonMap("body", body), body));
        Cursor c = TestSupport.context().getContentResolver().query(ChatDataProvider.CONTENT_URI_MESSAGES, null, null, null, null);
        assertEquals(2, c.getCount());
        assertTrue(c.moveToFirst());
        // The first row is the earlier, notification-only push, so its text came from the
        // notification payload.
        assertEquals("Wache anfahren", c.getString(c.getColumnIndex("MESSAGE")));
        c.close();
    }

    /** Words such as "Idee" or "STATUS" inside the text are no keys of the message. */
    @Test
    public void freeTextWithKeyLettersIsStoredWhole() throws Exception {
        push("STATUS=FREITEXT;TEXT=Idee: erst STATUS 4 senden");
        // The whole text after TEXT=, with colon, spaces and digit, must come through unchanged.
        TestSupport.assertLastChatMessage("Idee: erst STATUS 4 senden");
    }

    @Test
    public void smsTextFromServerIsSentToItsNumber() throws Exception {
        // The push carries neither a number nor a text, so the destination and text asserted below
        // are not taken from the push body.
        push("STATUS=SMS");
        assertTrue(TestSupport.awaitMessage(server, "STATUS=SMS").contains("STATUS=SMS"));
        // The SMS only goes out after the server exchange, so the shadow is polled until it has
        // recorded a send.
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null;
            }
        });
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+4915100000001", sms.getDestinationAddress());
        // The line break inside the text is kept as it is.
        assertEquals("Bitte Leitstelle zurückrufen.\nDanke!", sms.getText());
    }

    @Test
    public void newTokenIsStoredAndRegisteredOnServer() throws Exception {
        handler.onNewToken("token-0815");
        // Read straight after the call, so the token must already be stored in the default
        // preferences under "regid".
        assertEquals("token-0815", PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).getString("regid", null));
        String registration = TestSupport.awaitMessage(server, "token-0815");
        // The registration message carries the device id next to the new token.
        assertTrue(registration, registration.contains("DEVICEID=4711"));
    }
}
