/*
 * Opens screens through MainActivity's options menu and taps preference rows the way a user would,
 * then checks what the settings set off: the extra-address table in DataviewActivity, the start of
 * ServerService and NetworkService and the end of NetworkService's timer thread, the device id
 * sent as PIN on shift logout, and the toast for a failed registration. Each test gets a freshly
 * set-up MainActivity; tearDown stops both services before destroying it, so nothing started by
 * one test runs on into the next. chooseMenu, clickPreference and shownFragment find entries by
 * title, key and the main_container fragment, and idle the main looper so fragment transactions
 * and clicks have taken effect before the test goes on.
 */
package de.fennorel.caremanorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import de.fennorel.caremanorder.dataview.DataviewActivity;
import de.fennorel.caremanorder.services.NetworkService;
import de.fennorel.caremanorder.services.ServerService;

import java.util.Set;

/** Issue "Settings: device ID never stored, eight data tables unreachable, IP reporting never started". */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // setup() runs the activity through create, start and resume, so its menu and fragments
        // can be used right away.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Both services are stopped explicitly because
        // appServerSwitchStartsServerAndNetworkService starts them, and destroying the activity
        // alone is not relied on to end them.
        activity.stopService(new Intent(activity, NetworkService.class));
        activity.stopService(new Intent(activity, ServerService.class));
        controller.pause().stop().destroy();
    }

    @Test
    public void zusatzadressenEntryOpensTableWithOrt() throws Exception {
        TestSupport.loadCoreData();
        chooseMenu("Einstellungen");
        clickPreference(getString(R.string.settings_database_zusatzadressen_key));

        // The click is expected to start DataviewActivity; its intent is then replayed into a real
        // DataviewActivity to check the rows it shows.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DataviewActivity.class.getName(), started.getComponent().getClassName());
        DataviewActivity dataview = Robolectric.buildActivity(DataviewActivity.class, started).setup().get();
        ListView list = (ListView) dataview.findViewById(R.id.lvDatabaseView);
        // populateItems makes the ListView build its child rows, which text() needs for
        // getChildAt.
        shadowOf(list).populateItems();
        // Three rows, matching the extra addresses in the core data loaded above.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Klinikum Musterstadt", text(list, 0, R.id.databaseview_zusatzadressen_nachname));
        assertEquals("Musterstadt", text(list, 0, R.id.databaseview_zusatzadressen_ort));
        assertEquals("Beispielheim", text(list, 1, R.id.databaseview_zusatzadressen_ort));
    }

    @Test
    public void appServerSwitchStartsServerAndNetworkService() throws Exception {
        chooseMenu("Netzwerk");
        // the user flips the switch some time after the screen was opened
        System.gc();
        clickPreference(getString(R.string.settings_network_app_server_key));

        Application application = RuntimeEnvironment.getApplication();
        // Started services are recorded in order, so the first intent must name ServerService and
        // the second NetworkService.
        Intent first = shadowOf(application).getNextStartedService();
        Intent second = shadowOf(application).getNextStartedService();
        assertNotNull("no service started", first);
        assertEquals(ServerService.class.getName(), first.getComponent().getClassName());
        assertNotNull("NetworkService not started", second);
        assertEquals(NetworkService.class.getName(), second.getComponent().getClassName());

        // closed with Back, the screen no longer answers setting changes
        activity.getFragmentManager().popBackStackImmediate();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("serverVersion", "17").commit();

        // switched off, the IP reports stop with the service
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // A NetworkService created on its own; its onCreate is expected to start a
        // java.util.Timer, whose thread names begin with "Timer".
        ServiceController<NetworkService> network = Robolectric.buildService(NetworkService.class).create();
        // The thread set taken before creation is subtracted to find the new timer thread; if none
        // appeared, get() throws and the test fails.
        Thread timer = Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && t.getName().startsWith("Timer")).findFirst().get();
        network.destroy();
        // Waits at most five seconds; a timer that destroy() did not cancel keeps its thread alive
        // and fails the next assertion.
        timer.join(5000);
        assertFalse("IP reports go on", timer.isAlive());
    }

    @Test
    public void deviceIdFromSettingsIsSentAsPin() throws Exception {
        chooseMenu("Einstellungen");
        // Tapping the "imei" row opens the EditTextPreference dialog, whose editor is filled
        // below.
        clickPreference("imei");
        EditTextPreference imei = (EditTextPreference) ((PreferenceFragment) shownFragment()).findPreference("imei");
        imei.getEditText().setText("0815");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's save be handled before the screen is left.
        shadowOf(Looper.getMainLooper()).idle();

        // The settings screen is closed first, so the logout entry is chosen from the main
        // screen's menu.
        activity.getFragmentManager().popBackStackImmediate();
        chooseMenu("Schicht abmelden");
        String message = TestSupport.awaitMessage(server, "STATUS=ABMELDUNG");
        // The semicolons on both sides make sure the PIN is exactly the entered id, not a longer
        // value that merely contains it.
        assertTrue(message, message.contains(";PIN=0815;"));
    }

    /** An error status from the registration server is told as an unknown error. */
    @Test
    public void registrationErrorStatusIsShown() throws Exception {
        chooseMenu("Einstellungen");
        HttpServer failing = TestSupport.failingServer(false);
        // the fixed registration host is reached through a proxy that answers 500
        System.setProperty("http.proxyHost", "127.0.0.1");
        // http.proxyHost and http.proxyPort are the standard JVM properties HttpURLConnection
        // reads, so requests to any plain-HTTP host end at the failing server.
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        // The finally block clears the proxy properties even when the await times out, so later
        // tests in the same JVM are not routed through it.
        try {
            ((SettingsFragment) shownFragment()).sendRegID();
            TestSupport.await(() -> "Unbekannter Fehler..".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            failing.stop(0);
        }
    }

    private void chooseMenu(String title) {
        RoboMenu menu = new RoboMenu(activity);
        // The menu is filled through onPrepareOptionsMenu, and an entry is matched by its visible
        // title; the first match is selected.
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                activity.onOptionsItemSelected(menu.getItem(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no entry had that title.
        fail("no menu entry " + title);
    }

    /** Taps the preference's row on the shown preference screen, as the user would. */
    private void clickPreference(String key) {
        // android.R.id.list is the ListView a PreferenceFragment shows its rows in.
        ListView list = (ListView) shownFragment().getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The adapter also holds items that are not preferences, so the type is checked before
            // the key is compared.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                shadowOf(list).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no preference " + key);
    }

    private Fragment shownFragment() {
        // The fragment now in main_container, that is, the screen opened by the last menu choice.
        return activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    private String getString(int id) {
        return activity.getString(id);
    }

    private static String text(ListView list, int row, int id) {
        // Rows must have been built with populateItems first, or getChildAt returns null.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
