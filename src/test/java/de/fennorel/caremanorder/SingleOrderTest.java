/*
 * Stores order 1 with the core data, opens MainActivity, and works the order detail fragment
 * through its action buttons, checking what goes to the test server, which status the database
 * keeps and which buttons are shown. openOrder taps the first row of the order list, buttons() and
 * button() read the fragment's action layout by visible text, and storedStatus reads the saved
 * order by the id storeOrder returned. The answer set on the server with setAnswer decides whether
 * a status change is kept or refused.
 */
package de.fennorel.caremanorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.fennorel.caremanorder.rest.items.order.orderItem;

import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue "Order status in the single order view never advances; Löschen does nothing". */
@RunWith(RobolectricTestRunner.class)
public class SingleOrderTest extends ServerTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Database id of order 1, used by storedStatus and by the delete check.
     */
    private long orderId;

    @Before
    public void setUp() throws Exception {
        TestSupport.loadCoreData();
        orderId = TestSupport.storeOrder(1);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Takes the activity through pause, stop and destroy after each test.
        controller.pause().stop().destroy();
    }

    @Test
    public void acceptingOrderSendsStatus3AndShowsFollowingStatuses() throws Exception {
        openOrder();
        // A new order offers accept, delete and both navigation buttons, in this order.
        assertEquals(Arrays.asList("Auftrag übernehmen", "Löschen", "Navigation zur Startadresse", "Navigation zur Zieladresse"), buttons());

        button("Auftrag übernehmen").performClick();
        String message = TestSupport.awaitMessage(server, "Status=3;");
        assertTrue(message, message.contains("JOB=1;"));
        // The buttons are only checked once status 3 is stored, as they are rebuilt from the
        // stored status.
        TestSupport.await(() -> storedStatus() == 3);
        // FOLGE of status 3 in the core data is "4" (Am Abholort)
        List<String> afterAccept = Arrays.asList("Am Abholort", "Navigation zur Startadresse", "Navigation zur Zieladresse");
        assertEquals(afterAccept, buttons());
        assertEquals("3", ((TextView) activity.findViewById(R.id.fragment_order_final_tvStatus)).getText().toString());

        // Leaving and reopening the order shows the new status and buttons come from storage, not
        // only from the open view.
        activity.getFragmentManager().popBackStackImmediate();
        openOrder();
        assertEquals(afterAccept, buttons());
        assertEquals("3", ((TextView) activity.findViewById(R.id.fragment_order_final_tvStatus)).getText().toString());

        // a status button sends its FMS number and advances the same way
        button("Am Abholort").performClick();
        assertTrue(TestSupport.awaitMessage(server, "Status=4;").contains("JOB=1;"));
        TestSupport.await(() -> storedStatus() == 4);
        // After status 4 the next follow-up status leads the button row.
        assertEquals("Patient aufgenommen", buttons().get(0));
    }

    @Test
    public void navigationOpensMapAtLatitudeThenLongitude() {
        openOrder();
        button("Navigation zur Startadresse").performClick();
        // The geo URI gives latitude before longitude, each with four decimals.
        assertEquals("geo:51.0500,13.7400", shadowOf(activity).getNextStartedActivity().getDataString());
        button("Navigation zur Zieladresse").performClick();
        assertEquals("geo:51.0550,13.7500", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void refusedStatusIsNotStored() throws Exception {
        // "ERROR" is not "ok", so the status change must be refused.
        server.setAnswer("ERROR");
        openOrder();
        button("Auftrag übernehmen").performClick();
        TestSupport.awaitMessage(server, "Status=3;");
        // the app logs the refusal when the answer has been handled
        TestSupport.await(() -> {
            // Waiting for the log entry ensures the answer was handled; otherwise the status 0
            // below could be read before the answer even arrived.
            CareManDataSource ds = new CareManDataSource(activity);
            ds.open();
            boolean logged = !ds.getAllLogEntrys().isEmpty();
            ds.close();
            return logged;
        });
        // 0 is the stored status of an order never accepted.
        assertEquals(0, storedStatus());
        assertTrue(buttons().contains("Auftrag übernehmen"));
    }

    /** An empty answer is a refusal too, over HTTP and HTTPS. */
    @Test
    public void emptyAnswerIsARefusal() throws Exception {
        server.setAnswer("");
        openOrder();
        for (boolean https : new boolean[] {false, true}) {
            // The second pass switches the app to the HTTPS port of the same server.
            if (https) TestSupport.pointAtHttps("https://127.0.0.1:" + server.getHttpsPort());
            // Cleared so awaitMessage finds this pass's message and not the one from the pass
            // before.
            server.clearMessages();
            button("Auftrag übernehmen").performClick();
            TestSupport.awaitMessage(server, "Status=3;");
            // Sleeping and idling let the empty answer be handled before the next pass or the
            // final checks.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, storedStatus());
        assertTrue(buttons().contains("Auftrag übernehmen"));
    }

    @Test
    public void deletingNewOrderRemovesItFromList() throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.lvOrders);
        shadowOf(list).populateItems();
        // A new order has no status text in its list row.
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.orders_row_final_tvStatus)).getText().toString());

        openOrder();
        button("Löschen").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The list is looked up again after the delete, as the view shown may have been replaced.
        list = (ListView) activity.findViewById(R.id.lvOrders);
        assertEquals(0, list.getAdapter().getCount());
        CareManDataSource ds = new CareManDataSource(activity);
        ds.open();
        assertNull(ds.getSingleOrderByID(orderId));
        assertTrue(ds.getAllOrders().isEmpty());
        ds.close();
    }

    @Test
    public void orderWithoutPickupTimeAndTerminartIsListedFirstAndOpens() throws Exception {
        // Order 2 from the test data is loaded, stripped of pickup time and Terminart, and given
        // number 3.
        orderItem item = new Persister().read(orderItem.class, new File(TestSupport.DATA, "orders/2.xml"));
        item.ABHOLTERMIN = null;
        item.TERMINART = null;
        item.AUFTRAGNR = "3";
        CareManDataSource ds = new CareManDataSource(activity);
        ds.open();
        ds.createOrder(activity, item, false);
        ds.close();
        // Pausing and resuming makes the main screen reload its list with the new order.
        controller.pause().resume();

        ListView list = (ListView) activity.findViewById(R.id.lvOrders);
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        // The order without a pickup time is listed first, before order 1.
        assertEquals("3", ((TextView) list.getChildAt(0).findViewById(R.id.orders_row_final_tvAuftragsnummer)).getText().toString());
        assertEquals("1", ((TextView) list.getChildAt(1).findViewById(R.id.orders_row_final_tvAuftragsnummer)).getText().toString());

        // openOrder taps the first row, so this opens order 3.
        openOrder();
        assertEquals("3", ((TextView) activity.findViewById(R.id.fragment_order_final_tvAuftragsnummer)).getText().toString());
    }

    private void openOrder() {
        ListView list = (ListView) activity.findViewById(R.id.lvOrders);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> buttons() {
        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.fragment_order_final_actionlayout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            texts.add(((Button) layout.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private Button button(String text) {
        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.fragment_order_final_actionlayout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (((Button) layout.getChildAt(i)).getText().toString().equals(text)) {
                return (Button) layout.getChildAt(i);
            }
        }
        // The message lists the buttons actually shown, to make a failing lookup easy to read.
        throw new AssertionError("no button " + text + " in " + buttons());
    }

    private int storedStatus() {
        CareManDataSource ds = new CareManDataSource(activity);
        ds.open();
        // Reads the status from the order as stored now, not from anything shown on screen.
        int status = ds.getSingleOrderByID(orderId).getOrderItem().STATUS;
        ds.close();
        return status;
    }
}
