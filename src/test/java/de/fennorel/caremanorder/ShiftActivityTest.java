/*
 * Exercises ShiftActivity's login form against the test server, with core data loaded from
 * TestSupport before each test. The tests fill the driver, co-driver, car and kilometre fields,
 * press OK, and then either wait for the ANMELDUNG message and the shift values stored in the
 * default preferences, or check that a failed input check keeps the screen open and sends nothing.
 * The last test writes an altered core data record before the activity is built, so the screen
 * starts from that record.
 */
package de.fennorel.caremanorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.simpleframework.xml.core.Persister;

import de.fennorel.caremanorder.rest.items.coredata.coredataItem;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShiftActivityTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // The driver and car lookups on the screen need the core data with its drivers and cars.
        TestSupport.loadCoreData();
    }

    /** Driver 102, car 2 and kilometres go out as ANMELDUNG; on "ok" the shift is stored, status 2 follows and the screen closes. */
    @Test
    public void loginSendsShiftStoresItAndCloses() throws Exception {
        ShiftActivity activity = Robolectric.buildActivity(ShiftActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.shift_edittext_driver)).setText("102");
        ((Spinner) activity.findViewById(R.id.shift_spinner_car)).setSelection(1);
        ((EditText) activity.findViewById(R.id.shift_textedit_km)).setText("12345");
        // Idling lets the spinner's selection change be handled before OK is pressed.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.shift_button_ok).performClick();

        String sent = TestSupport.awaitMessage(server, "STATUS=ANMELDUNG");
        // BEIFAHRER stays empty because the co-driver field is never filled.
        assertTrue(sent, sent.contains("PIN=4711;FAHRZEUG=2;FAHRER=102;BEIFAHRER=;"));
        assertTrue(sent, sent.contains("KM=12345"));
        // The screen only closes after the server's answer is handled, so it is polled rather than
        // checked at once.
        TestSupport.await(() -> activity.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("102", prefs.getString(activity.getString(R.string.shift_driver_key), null));
        // The driver name is not typed; it is looked up in the core data from driver number 102.
        assertEquals("Vogt", prefs.getString(activity.getString(R.string.shift_driverName_key), null));
        assertEquals("2", prefs.getString(activity.getString(R.string.shift_car_key), null));
        assertEquals("KTW 2", prefs.getString(activity.getString(R.string.shift_carName_key), null));
        assertEquals("12345", prefs.getString(activity.getString(R.string.shift_kilometers_key), null));
        assertTrue(prefs.getBoolean(activity.getString(R.string.shift_loggedIn_key), false));
        // the core data's SCHICHT26SENDEN=J sends status 2 right after the login
        assertTrue(TestSupport.awaitMessage(server, "Status=2;").contains("latitude=0;longitude=0"));
    }

    /** An unknown driver number is marked on the field and nothing is sent. */
    @Test
    public void unknownDriverShowsErrorAndSendsNothing() throws Exception {
        ShiftActivity activity = Robolectric.buildActivity(ShiftActivity.class).setup().get();
        EditText driver = (EditText) activity.findViewById(R.id.shift_edittext_driver);
        driver.setText("999");

        activity.findViewById(R.id.shift_button_ok).performClick();
        // Idling lets the click's toast and field error be shown before they are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Fahrer nicht gefunden", String.valueOf(driver.getError()));
        assertEquals("Bitte Eingaben prüfen!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The pause gives a send that should not happen time to reach the server, so an empty list
        // means nothing was sent, not just not yet.
        Thread.sleep(300);
        assertTrue(server.messages().toString(), server.messages().isEmpty());
    }

    /** A driver number cleared after it was accepted does not log the old driver in. */
    @Test
    public void clearedDriverSendsNothing() throws Exception {
        ShiftActivity activity = Robolectric.buildActivity(ShiftActivity.class).setup().get();
        EditText driver = (EditText) activity.findViewById(R.id.shift_edittext_driver);
        driver.requestFocus();
        driver.setText("102");
        // Moving focus away and back makes the field accept 102 before it is cleared.
        activity.findViewById(R.id.shift_edittext_coDriver).requestFocus();
        driver.requestFocus();
        driver.setText("");

        activity.findViewById(R.id.shift_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the toast is expected here; no field error is asserted for the cleared number.
        assertEquals("Bitte Eingaben prüfen!", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertTrue(server.messages().toString(), server.messages().isEmpty());
    }

    /** A car fixed by the core data (SATZART 0) goes out even with an empty car table. */
    @Test
    public void fixedCarWithoutCarTableIsSent() throws Exception {
        // The core data is read from the test data folder and changed in memory before it is
        // stored.
        coredataItem core = new Persister().read(coredataItem.class, new File(TestSupport.DATA, "stammdaten.xml"));
        core.Satzart = "0";
        core.Fahrzeuge = null;
        CareManDataSource ds = new CareManDataSource(TestSupport.context());
        ds.open();
        // The stored core data is deleted first, so only the changed record is in the database.
        ds.deleteCoredatabase();
        ds.createCoredata(TestSupport.context(), core);
        ds.close();
        ShiftActivity activity = Robolectric.buildActivity(ShiftActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.shift_edittext_driver)).setText("102");

        activity.findViewById(R.id.shift_button_ok).performClick();

        String sent = TestSupport.awaitMessage(server, "STATUS=ANMELDUNG");
        // No car was picked from a spinner, so the car number in the message comes from the core
        // data record.
        assertTrue(sent, sent.contains("FAHRZEUG=1;FAHRER=102;"));
    }
}
