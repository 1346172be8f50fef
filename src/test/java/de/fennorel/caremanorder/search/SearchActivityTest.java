/*
 * Drives the search pickers against core data that is stored before each test. pick() types a
 * filter, expects a given number of rows, clicks the first one, confirms the dialog and returns
 * the result intent. One test feeds that result back into EditOrderActivity to check the driver
 * field. The others check the extras each picker returns.
 */
package de.fennorel.caremanorder.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.fennorel.caremanorder.EditOrderActivity;
import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.TestSupport;

/** The pickers of the order form: typed text filters the stored rows, the confirmed row goes back. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        // Robolectric gives each test a fresh application, so the core data is stored again before
        // every test.
        TestSupport.loadCoreData();
    }

    /** Types the text, checks how many rows remain, picks the first one, confirms with "Ja"; returns the result. */
    private static Intent pick(Activity search, String text, int rows) {
        ((EditText) search.findViewById(R.id.search_mitarbeiter_text)).setText(text);
        // pick uses the search_mitarbeiter view ids for all four pickers, so each picker's layout
        // must contain views with these ids.
        ListView list = (ListView) search.findViewById(R.id.search_mitarbeiter_list);
        shadowOf(list).populateItems();
        assertEquals(rows, list.getAdapter().getCount());
        // Clicking a row opens a confirmation dialog. After its positive button is pressed and the
        // looper is idled, the picker must be finishing with Success=true in its result.
        shadowOf(list).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        assertTrue(result.getBooleanExtra("Success", false));
        return result;
    }

    @Test
    public void driverPickedInSearchFillsOrderForm() {
        // With NEWORDER=true the form opens empty. Clicking the driver icon starts the employee
        // picker, and its recorded request intent is used to build the picker.
        EditOrderActivity form = Robolectric.buildActivity(EditOrderActivity.class,
                new Intent().putExtra("NEWORDER", true)).setup().get();
        form.findViewById(R.id.fragment_edit_basic_ivFahrer).performClick();
        Intent request = shadowOf(form).getNextStartedActivity();
        Activity search = Robolectric.buildActivity(SearchActivityMitarbeiter.class, request).setup().get();

        // The filter Vogt leaves exactly one employee, whose number is 102.
        Intent result = pick(search, "Vogt", 1);
        assertEquals("102", result.getStringExtra("Nummer"));

        // receiveResult hands the picker's result code and intent to the form together with the
        // original request, as onActivityResult would get them. The driver field must then show
        // 102.
        shadowOf(form).receiveResult(request, shadowOf(search).getResultCode(), result);
        assertEquals("102", ((EditText) form.findViewById(R.id.fragment_edit_basic_etFahrer)).getText().toString());
    }

    @Test
    public void patientSearchReturnsPatient() {
        Activity search = Robolectric.buildActivity(SearchActivityPatient.class).setup().get();
        // The filter Beispielheim leaves one patient, whose number, surname and street come back
        // as extras.
        Intent result = pick(search, "Beispielheim", 1);
        assertEquals("5002", result.getStringExtra("Nummer"));
        assertEquals("Beispiel", result.getStringExtra("Nachname"));
        assertEquals("Birkenweg 3", result.getStringExtra("Strasse"));
    }

    @Test
    public void standortSearchReturnsAddress() {
        Activity search = Robolectric.buildActivity(SearchActivityStandort.class).setup().get();
        // The filter Dialyse leaves one location, returned with its name and street.
        Intent result = pick(search, "Dialyse", 1);
        assertEquals("Dialysezentrum Beispielheim", result.getStringExtra("Name1"));
        assertEquals("Nierenweg 5", result.getStringExtra("Strasse"));
    }

    @Test
    public void kostentraegerSearchReturnsNumber() {
        Activity search = Robolectric.buildActivity(SearchActivityKostentraeger.class).setup().get();
        // The filter Ersatz leaves one cost bearer, whose number is 100200.
        Intent result = pick(search, "Ersatz", 1);
        assertEquals("100200", result.getStringExtra("Nummer"));
    }
}
