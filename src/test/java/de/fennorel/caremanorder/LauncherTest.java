/*
 * Resolves the app's launch intent through the package manager and builds whichever activity it
 * names, so the test follows the manifest instead of a fixed class. It then checks the order list
 * and its empty view. Finally it checks that an order stored while the activity is stopped is
 * listed once the activity comes back.
 */
package de.fennorel.caremanorder;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** The manifest's launcher entry starts the order list. */
    @Test
    public void launcherShowsOrderList() throws Exception {
        Intent launch = TestSupport.context().getPackageManager().getLaunchIntentForPackage("de.fennorel.caremanorder");
        // asSubclass throws ClassCastException if the launcher entry is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.lvOrders));
        // The list's empty view must be the orders_lvempty view, so that view is what an empty
        // list shows.
        assertEquals(((ListView) activity.findViewById(R.id.lvOrders)).getEmptyView(), activity.findViewById(R.id.orders_lvempty));

        // an order stored while the list is stopped is shown when it comes back
        controller.pause().stop();
        TestSupport.storeOrder(1);
        controller.restart().resume();
        assertEquals(1, ((ListView) activity.findViewById(R.id.lvOrders)).getAdapter().getCount());
    }
}
