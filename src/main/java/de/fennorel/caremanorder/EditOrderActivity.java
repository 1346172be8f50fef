/*
 * Builds an order form from four tab fragments and sends the entered data to the server. For an
 * edit, the stored order is loaded only to read its order number, and the form closes if the id
 * matches nothing. Send first has every tab write its fields. It then flattens the current order
 * item by reflection into one NAME=value string and posts it as a new or an edited order. After
 * that it listens on the bus until a success or failure event arrives. Fragments replace the order
 * object through onDataPass or setOrder before send reads it.
 */
package de.fennorel.caremanorder;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import org.simpleframework.xml.Element;

import de.fennorel.caremanorder.bus.BusEvent;
import de.fennorel.caremanorder.bus.BusProvider;
import de.fennorel.caremanorder.datamodel.Order;
import de.fennorel.caremanorder.rest.RestCommunicator;

import java.lang.reflect.Field;

/**
 * Form for a new or an edited order: four tabs (Einsatz, Patient, Von/Nach, Zusatz) that stay added,
 * and Senden, which sends the changed fields to the server.
 */
public class EditOrderActivity extends AppCompatActivity implements EditOrderBasicFragment.OnDataPass {

    private Order m_Order, m_OldOrder;
    private boolean m_isNewOrder, m_waiting;
    private String m_auftragNr;
    private EditOrderBasicFragment m_Basic;
    private EditOrderPatientFragment m_Patient;
    private EditOrderMissionFragment m_Mission;
    private EditOrderAdditionalFragment m_Additional;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_isNewOrder = getIntent().getBooleanExtra("NEWORDER", false);
        // The id defaults to 0 when the extra is missing. It goes to all four tabs either way,
        // also for a new order.
        long id = getIntent().getLongExtra("ORDERID", 0);
        if (!m_isNewOrder) {
            CareManDataSource dataSource = new CareManDataSource(this);
            dataSource.open();
            Order stored = dataSource.getSingleOrderByID(id);
            dataSource.close();
            // An edit whose id matches no stored order ends the activity before any view is set.
            if (stored == null) {
                finish();
                return;
            }
            m_auftragNr = stored.getOrderItem().AUFTRAGNR;
        }
        setContentView(R.layout.activity_edit_order);
        setTitle(m_isNewOrder ? "Neuer Auftrag" : "Auftrag bearbeiten");

        m_Order = new Order();
        m_Order.init();
        m_OldOrder = new Order();
        m_OldOrder.init();

        Bundle args = new Bundle();
        args.putBoolean("NEWORDER", m_isNewOrder);
        args.putLong("ORDERID", id);
        m_Basic = new EditOrderBasicFragment();
        m_Patient = new EditOrderPatientFragment();
        m_Mission = new EditOrderMissionFragment();
        m_Additional = new EditOrderAdditionalFragment();
        // All four tabs are added to the same container in one transaction and are only hidden or
        // shown afterwards. Each tab therefore keeps its views and entries when another tab is
        // picked.
        final Fragment[] tabs = {m_Basic, m_Patient, m_Mission, m_Additional};
        int[] buttons = {R.id.edit_order_tabEinsatz, R.id.edit_order_tabPatient, R.id.edit_order_tabVonNach, R.id.edit_order_tabZusatz};
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setArguments(args);
            transaction.add(R.id.edit_order_container, tabs[i]);
            // Only the first tab, Basic, starts out visible.
            if (i > 0) {
                transaction.hide(tabs[i]);
            }
            final Fragment shown = tabs[i];
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction switchTab = getFragmentManager().beginTransaction();
                    // Shows the clicked tab and hides the other three, so exactly one is visible.
                    for (Fragment tab : tabs) {
                        if (tab == shown) {
                            switchTab.show(tab);
                        } else {
                            switchTab.hide(tab);
                        }
                    }
                    switchTab.commit();
                }
            });
        }
        transaction.commit();

        findViewById(R.id.edit_order_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Every tab writes its fields before the error check, but only errors of the Basic and
        // Additional tabs stop the send.
        m_Basic.saveOrder();
        m_Patient.saveOrder();
        m_Mission.saveOrder(this);
        m_Additional.saveOrder();
        if (m_Basic.isError() || m_Additional.isError()) {
            return;
        }
        StringBuilder content = new StringBuilder();
        appendFields(m_Order.getOrderItem(), "", content);

        // Registers for bus events only once per pending send. A second tap while waiting sends
        // again without registering twice, and handleBusEvent or onDestroy undoes the
        // registration.
        if (!m_waiting) {
            BusProvider.getInstance().register(this);
            m_waiting = true;
        }
        RestCommunicator communicator = new RestCommunicator(this);
        if (m_isNewOrder) {
            communicator.sendNewOrder(this, content.toString());
        } else {
            communicator.sendEditedOrder(this, content.toString(), m_auftragNr);
        }
    }

    /**
     * Adds each non-null field as NAME=value, NAME being its XML element name; a nested block's
     * fields are prefixed with the block's name (VON.STRASSE, PATIENT.NACHNAME).
     */
    private static void appendFields(Object item, String prefix, StringBuilder content) {
        // Prefixes do not stack. At top level a block VON sets the prefix "VON.", and a block
        // STANDORT inside it keeps "VON.", so its STRASSE is written as VON.STRASSE. Entries
        // follow the order of getFields, which Java does not promise to match declaration order.
        for (Field field : item.getClass().getFields()) {
            Element element = field.getAnnotation(Element.class);
            Object value;
            try {
                value = field.get(item);
            } catch (IllegalAccessException e) {
                continue;
            }
            // Fields without @Element, static constants among them, and fields holding null are
            // skipped. A ';' goes only between entries, as in A=1;B=2.
            if (element == null || value == null) {
                continue;
            }
            if (value instanceof String) {
                if (content.length() > 0) {
                    content.append(';');
                }
                content.append(prefix).append(element.name()).append('=').append(value);
            } else {
                // Any value that is not a String is treated as a block and walked with the same
                // rules.
                appendFields(value, prefix.isEmpty() ? element.name() + "." : prefix, content);
            }
        }
    }

    @Subscribe
    public void handleBusEvent(BusEvent e) {
        // Events 5 and 6 end the wait and close the form, and the toast tells 6 apart from 5.
        // Event -1 ends the wait but keeps the form open for another try. Any other id is ignored,
        // and the activity stays registered.
        if (e.m_ID == 5 || e.m_ID == 6) {
            BusProvider.getInstance().unregister(this);
            m_waiting = false;
            Toast.makeText(this, e.m_ID == 6 ? "Auftrag angelegt" : "Auftrag geändert", Toast.LENGTH_SHORT).show();
            finish();
        } else if (e.m_ID == -1) {
            BusProvider.getInstance().unregister(this);
            m_waiting = false;
            Toast.makeText(this, "Fehler bei der Übertragung", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters only while a send is pending, matching the register call in send.
        if (m_waiting) {
            BusProvider.getInstance().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onDataPass(Order order) {
        // Whatever order was passed here last is the one send flattens.
        m_Order = order;
    }

    public Order getOrder() {
        return m_Order;
    }

    public void setOrder(Order order) {
        m_Order = order;
    }

    public Order getOldOrder() {
        return m_OldOrder;
    }

    public void setOldOrder(Order order) {
        m_OldOrder = order;
    }
}
