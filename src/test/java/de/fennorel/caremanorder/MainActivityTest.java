package de.fennorel.caremanorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsOrdersOpensOneAndStartsNewOrder() throws Exception {
        TestSupport.loadCoreData();
        TestSupport.storeOrder(1);
        TestSupport.storeOrder(2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView list = (ListView) activity.findViewById(R.id.lvOrders);
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView number = (TextView) activity.findViewById(R.id.fragment_order_final_tvAuftragsnummer);
        String shown = number.getText().toString();
        assertTrue(shown.equals("1") || shown.equals("2"));
        assertEquals("Auftrag", activity.getTitle().toString());

        activity.getFragmentManager().popBackStackImmediate();
        activity.findViewById(R.id.main_fabNewOrder).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditOrderActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("NEWORDER", false));
    }
}
