/*
 * Checks two screens: a signature drawn with synthetic touch events on SignatureActivity reaches
 * the test server as a Base64 JPEG inside a Status=Signature message, and a row inserted into
 * ChatDataProvider shows up in a ChatActivity list that is already open. touch() builds each
 * MotionEvent with the current uptime and hands it to the view as a real touch would arrive.
 */
package de.fennorel.caremanorder;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue "missing own classes": the signature screen and the chat list. */
@RunWith(RobolectricTestRunner.class)
public class SignatureAndChatTest extends ServerTest {

    @Test
    public void drawnSignatureIsSentAsJpeg() throws Exception {
        Intent intent = new Intent(TestSupport.context(), SignatureActivity.class)
                .putExtra("ORDERNUMBER", "1").putExtra("FROM", "Wohnung Mustermann").putExtra("TO", "Klinikum Musterstadt");
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();

        View drawing = activity.findViewById(R.id.activity_signature_drawingview);
        // Down, move and up together make one stroke on the drawing view.
        touch(drawing, MotionEvent.ACTION_DOWN, 10, 10);
        touch(drawing, MotionEvent.ACTION_MOVE, 60, 40);
        touch(drawing, MotionEvent.ACTION_UP, 120, 30);
        activity.findViewById(R.id.activity_signature_bOk).performClick();

        String message = TestSupport.awaitMessage(server, "Status=Signature");
        assertTrue(message, message.contains("JOB=1;"));
        // Takes the Data value: it starts six characters after ";Data=" and ends at the next
        // semicolon, or at the end of the message.
        String data = message.substring(message.indexOf(";Data=") + 6).split(";")[0];
        byte[] jpeg = Base64.decode(data, Base64.DEFAULT);
        assertTrue(jpeg.length > 3);
        // Any JPEG file starts with the start-of-image marker FF D8, followed by FF opening the
        // next marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals((byte) 0xFF, jpeg[2]);
        // Checked right after the message arrived: the screen must already be closing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageFromServerAppearsInOpenChat() throws Exception {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ChatMessagesFragment fragment = (ChatMessagesFragment) activity.getFragmentManager().findFragmentById(R.id.chat_messages_fragment);
        final ListView list = fragment.getListView();
        // The list starts empty, so the one row counted later is the inserted message.
        assertEquals(0, list.getAdapter().getCount());

        ContentValues values = new ContentValues();
        values.put(ChatDataProvider.COL_MSG, "Bitte Wache anfahren");
        values.put(ChatDataProvider.COL_SENT, "server");
        activity.getContentResolver().insert(ChatDataProvider.CONTENT_URI_MESSAGES, values);

        // The row is inserted through the resolver without touching the list, so the open list
        // must pick up the change itself; the count is polled.
        TestSupport.await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bitte Wache anfahren", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // For a message whose source is "server", the second line starts with "Leitstelle, ".
        assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().startsWith("Leitstelle, "));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // recycle hands the event back to the MotionEvent pool once it has been dispatched.
        event.recycle();
    }
}
