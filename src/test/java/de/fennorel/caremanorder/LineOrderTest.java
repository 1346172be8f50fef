/*
 * Tests the stops of a line order. Order 2 is stored and opened from the main list, its two stops
 * are listed, and confirming a stop's dialog reports it to the stub server as transported. A stop
 * counts as done only when the server accepts it: then the adapter item, the stored row and the
 * row colour change. An empty answer over HTTPS leaves the stop open. The controller is kept in a
 * field so tearDown can destroy the activity.
 */
package de.fennorel.caremanorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import de.fennorel.caremanorder.rest.items.order.pastItem;

/** Issue "Stops of a line order are never shown or reported". */
@RunWith(RobolectricTestRunner.class)
public class LineOrderTest extends ServerTest {

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // The field stays null when the test failed before building the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void stopsAreShownAndReportedAsTransported() throws Exception {
        long orderId = TestSupport.storeOrder(2);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView orders = (ListView) activity.findViewById(R.id.lvOrders);
        // populateItems creates the row views that performItemClick and getChildAt work on; idling
        // the looper lets the order screen open.
        shadowOf(orders).populateItems();
        shadowOf(orders).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        final ListView stops = (ListView) activity.findViewById(R.id.fragment_order_final_pastlist);
        shadowOf(stops).populateItems();
        assertEquals(2, stops.getAdapter().getCount());
        assertEquals("Seniorenresidenz Am Park", ((TextView) stops.getChildAt(0).findViewById(R.id.row_linie_bezeichnung1)).getText().toString());
        assertEquals("Wohnung Hartmann", ((TextView) stops.getChildAt(1).findViewById(R.id.row_linie_bezeichnung1)).getText().toString());

        shadowOf(stops).performItemClick(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Stop 0 is reported as ID=1 of JOB=2 with TRANSPORTSTATUS=J.
        String message = TestSupport.awaitMessage(server, "Status=Zielort");
        assertTrue(message, message.contains(";JOB=2;ID=1;TRANSPORTSTATUS=J;"));
        // The adapter item changes only after the answer arrives, so it is polled.
        TestSupport.await(() -> "j".equals(((pastItem) stops.getAdapter().getItem(0)).EDITED));

        CareManDataSource ds = new CareManDataSource(activity);
        ds.open();
        // The stored stop is read back to show the change was saved, not only shown.
        pastItem first = ds.getPastItemsByOrder(String.valueOf(orderId)).get(0);
        ds.close();
        assertEquals("1", first.PASTID);
        assertEquals("j", first.EDITED);
        assertEquals("J", first.TRANSPORTED);

        shadowOf(stops).populateItems();
        // The rows are rebuilt so the first row's background, now green, is read fresh.
        assertEquals(Color.GREEN, ((ColorDrawable) stops.getChildAt(0).findViewById(R.id.row_linie_layout).getBackground()).getColor());

        // an empty answer over HTTPS is a refusal: the second stop stays open
        server.setAnswer("");
        // From here requests go over HTTPS to the same stub server, which answers with empty text.
        TestSupport.pointAtHttps("https://127.0.0.1:" + server.getHttpsPort());
        shadowOf(stops).performItemClick(1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the second stop's report arrives no change is expected, so nothing can be polled;
        // a fixed sleep and a looper idle give the handling of the answer time to run.
        TestSupport.awaitMessage(server, ";ID=2;TRANSPORTSTATUS=J;");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("j", ((pastItem) stops.getAdapter().getItem(1)).EDITED);
    }
}
