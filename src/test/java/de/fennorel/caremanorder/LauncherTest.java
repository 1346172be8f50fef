package de.fennorel.caremanorder;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** The manifest's launcher entry starts the order list. */
    @Test
    public void launcherShowsOrderList() throws Exception {
        Intent launch = TestSupport.context().getPackageManager().getLaunchIntentForPackage("de.fennorel.caremanorder");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertNotNull(activity.findViewById(R.id.lvOrders));
        assertEquals(((ListView) activity.findViewById(R.id.lvOrders)).getEmptyView(), activity.findViewById(R.id.orders_lvempty));
    }
}
