/*
 * Tests the order form. Each test loads core data first, fills a new or stored order, presses
 * send, then checks what the stub server received and whether the form finished. A new order must
 * send its filled fields plus the spinners' first entries; an edited order sends only the changed
 * fields with its order number. An unknown driver, a server error and a missing stored order each
 * keep or close the form as asserted.
 */
package de.fennorel.caremanorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;
import org.robolectric.android.controller.ActivityController;
import org.simpleframework.xml.core.Persister;

import de.fennorel.caremanorder.rest.items.order.orderItem;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EditOrderActivityTest extends ServerTest {

    /**
     * Core data is loaded before each test; the driver check (101 accepted, 999 rejected) and the
     * spinner values asserted below depend on it.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.loadCoreData();
    }

    /**
     * Opens the form for a new order through the NEWORDER extra and fills the date, driver and
     * patient surname that the send assertions look for; the driver number decides whether the
     * form accepts the order.
     */
    private EditOrderActivity newOrderForm(String fahrer) {
        Intent intent = new Intent(TestSupport.context(), EditOrderActivity.class).putExtra("NEWORDER", true);
        EditOrderActivity activity = Robolectric.buildActivity(EditOrderActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.fragment_edit_basic_etDatum)).setText("20.01.2027");
        ((EditText) activity.findViewById(R.id.fragment_edit_basic_etFahrer)).setText(fahrer);
        ((EditText) activity.findViewById(R.id.fragment_edit_patient_etNachname)).setText("Musterfrau");
        return activity;
    }

    @Test
    public void newOrderIsSentAndClosesOnOk() throws Exception {
        final EditOrderActivity activity = newOrderForm("101");
        activity.findViewById(R.id.edit_order_send).performClick();

        String sent = TestSupport.awaitMessage(server, "NEUERAUFTRAG");
        assertTrue(sent, sent.contains("STATUS=NEUERAUFTRAG"));
        assertTrue(sent, sent.contains("DATUM=20.01.2027"));
        assertTrue(sent, sent.contains("FAHRER=101"));
        assertTrue(sent, sent.contains("PATIENT.NACHNAME=Musterfrau"));
        // the spinners' shown (first) entries, whether or not their tab was opened
        assertTrue(sent, Arrays.asList(sent.split(";")).containsAll(Arrays.asList(
                "BELEGART=1", "TARIFZONE=11", "WACHE=1", "FAHRZEUG=1", "TRANSPORTART=1", "PATIENT.VERSSTATUS=1")));
        // The form finishes only after the send is answered, so finishing is polled rather than
        // checked once.
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void unknownDriverKeepsTheForm() throws Exception {
        EditOrderActivity activity = newOrderForm("999");
        activity.findViewById(R.id.edit_order_send).performClick();
        // Nothing is expected to be sent, so there is no message to wait for; a short sleep plus a
        // looper idle lets any posted work run before the form is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // The rejected driver is marked by an error on its field, and the server must have
        // received nothing.
        assertNotNull(((EditText) activity.findViewById(R.id.fragment_edit_basic_etFahrer)).getError());
        assertTrue(server.messages().isEmpty());
    }

    @Test
    public void errorStatusIsReportedAndKeepsTheForm() throws Exception {
        // The failing server runs while the send happens; its error must show as the toast text,
        // and the form stays open.
        HttpServer failing = TestSupport.failingServer(false);
        EditOrderActivity activity = newOrderForm("101");
        activity.findViewById(R.id.edit_order_send).performClick();
        TestSupport.await(() -> "Fehler bei der Übertragung".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        failing.stop(0);
    }

    /** An edited order sends only its changed fields with the stored order number; an unknown order closes the form. */
    @Test
    public void editedOrderSendsChangedFields() throws Exception {
        // storeOrder stores order 1 and returns its row id; the server's messages are then
        // cleared, so only those caused by the edit remain.
        long id = TestSupport.storeOrder(1);
        server.clearMessages();
        Intent intent = new Intent(TestSupport.context(), EditOrderActivity.class).putExtra("NEWORDER", false).putExtra("ORDERID", id);
        final EditOrderActivity activity = Robolectric.buildActivity(EditOrderActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.fragment_edit_basic_etDatum)).setText("21.01.2027");
        activity.findViewById(R.id.edit_order_send).performClick();

        // With its semicolon, STATUS=AUFTRAG; cannot match a STATUS=NEUERAUFTRAG message.
        String sent = TestSupport.awaitMessage(server, "STATUS=AUFTRAG;");
        assertTrue(sent, sent.contains("AUFTRAGSNUMMER=1;"));
        assertTrue(sent, sent.contains("DATUM=21.01.2027"));
        // The leading semicolon matches the FAHRER key itself; the unchanged driver and every
        // spinner field must be left out.
        assertFalse(sent, sent.contains(";FAHRER="));
        for (String field : new String[] {"BELEGART=", "TARIFZONE=", "WACHE=", "FAHRZEUG=", "TRANSPORTART=", "VERSSTATUS="}) {
            assertFalse(sent, sent.contains(field));
        }
        TestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        // An id 100 past the stored row names no order; create alone must already finish such a
        // form.
        intent.putExtra("ORDERID", id + 100);
        assertTrue(Robolectric.buildActivity(EditOrderActivity.class, intent).create().get().isFinishing());
    }

    /** An order stored without alarm value opens; when the order is deleted meanwhile, the rebuilt form closes. */
    @Test
    public void orderWithoutAlarmOpensAndMissingOrderClosesForm() throws Exception {
        // Reads order 1 from the test data with Simple XML and clears ALARM, so the stored order
        // has no alarm value.
        orderItem item = new Persister().read(orderItem.class, new File(TestSupport.DATA, "orders/1.xml"));
        item.ALARM = null;
        CareManDataSource ds = new CareManDataSource(TestSupport.context());
        ds.open();
        // createOrder stores the item directly, without the server; the row id is then found
        // through order number 1.
        ds.createOrder(TestSupport.context(), item, false);
        long id = ds.getOrderByOrdernumber("1").getID();
        Intent intent = new Intent(TestSupport.context(), EditOrderActivity.class).putExtra("ORDERID", id);
        ActivityController<EditOrderActivity> form = Robolectric.buildActivity(EditOrderActivity.class, intent).setup();
        // A missing alarm value shows as an unchecked alarm box.
        assertFalse(((CheckBox) form.get().findViewById(R.id.fragment_edit_basic_switchAlarm)).isChecked());

        ds.deleteOrderByID(id);
        ds.close();
        // Recreating after the row was deleted makes the rebuilt form look up an order that is
        // gone, so it must finish.
        form.recreate();
        assertTrue(form.get().isFinishing());
        // Driving the controller to destroy ends the activity's lifecycle inside the test.
        form.pause().stop().destroy();
    }
}
