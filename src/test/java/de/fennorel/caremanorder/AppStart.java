/*
 * Starts a local server on three ports with a data folder and points the app's network settings at
 * its HTTP URL. It then builds the package's launch activity under Robolectric and prints its
 * title, its menu entries, and either its orders or the empty-list text. The server is stopped in
 * finally, also when a step throws.
 */
package de.fennorel.caremanorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import de.fennorel.caremanorder.datamodel.Order;

import java.nio.file.Paths;

import stubserver.StubServer;

/**
 * The README's start command: starts the stand-in dispatch server, points the app's network
 * settings at it and starts the launcher activity under Robolectric, printing its first screen.
 * Not part of the test suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(8090, 8443, 8091, Paths.get("stubs/server/data"));
        try {
            // One trailing slash is removed from the URL before it goes to pointAt; a URL without
            // one passes unchanged.
            TestSupport.pointAt(server.getHttpUrl().replaceAll("/$", ""));
            Intent launch = TestSupport.context().getPackageManager().getLaunchIntentForPackage("de.fennorel.caremanorder");
            // The activity is found through the launch intent and loaded by class name, so
            // whichever activity is declared as the launcher runs. asSubclass throws if that class
            // is not an Activity.
            Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

            System.out.println("== " + activity.getTitle());
            Menu menu = new RoboMenu(activity);
            // onPrepareOptionsMenu is called directly on a RoboMenu, so the printed entries are
            // exactly those the activity adds there.
            activity.onPrepareOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) {
                System.out.println("Menü: " + menu.getItem(i).getTitle());
            }
            ListView list = (ListView) activity.findViewById(R.id.lvOrders);
            shadowOf(list).populateItems();
            if (list.getAdapter().getCount() == 0) {
                System.out.println(((TextView) activity.findViewById(R.id.orders_lvempty)).getText());
            }
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // The adapter items are cast to Order, so this loop expects the order list's
                // adapter behind lvOrders.
                Order order = (Order) list.getAdapter().getItem(i);
                System.out.println("Auftrag " + order.getOrderItem().AUFTRAGNR + ": " + order.getOrderItem().PATIENT.NACHNAME);
            }
        } finally {
            server.stop();
        }
    }
}
