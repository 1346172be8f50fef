/*
 * Opens DataviewActivity the way the settings screen does and checks two of its tables. One is the
 * employee list filled from the core data. The other is the outstanding-message counter, whose
 * delete-all button must empty both the counter and the stored table.
 */
package de.fennorel.caremanorder.dataview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.fennorel.caremanorder.CareManDataSource;
import de.fennorel.caremanorder.MainActivity;
import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.TestSupport;
import de.fennorel.caremanorder.rest.items.OutstandingMessage;

/** The table views opened from the entries of the "Einstellungen" screen. */
@RunWith(RobolectricTestRunner.class)
public class DataviewActivityTest {

    /** Clicks the settings entry as a user would and opens the screen it starts. */
    private static DataviewActivity openFromSettings(String key) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu item 5 puts the settings PreferenceFragment into main_container. The idle lets that
        // fragment transaction run before findFragmentById looks it up.
        shadowOf(main).clickMenuItem(5);
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment settings = (PreferenceFragment) main.getFragmentManager().findFragmentById(R.id.main_container);
        // Clicking the preference fires its intent, which Robolectric only records. The activity
        // is then built by hand from that same intent, so it gets exactly the extras the settings
        // entry set.
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DataviewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DataviewActivity.class, started).setup().get();
    }

    @Test
    public void tableListsStoredRows() throws Exception {
        // loadCoreData stores stammdaten.xml through CareManDataSource. The assertions below
        // expect that file to yield four employees, with Brandt in the first row.
        TestSupport.loadCoreData();
        DataviewActivity view = openFromSettings("mitarbeiter");
        assertEquals("Mitarbeiter", ((TextView) view.findViewById(R.id.dataview_header)).getText().toString());
        ListView list = (ListView) view.findViewById(R.id.lvDatabaseView);
        // populateItems lays out the adapter's rows, so getChildAt(0) returns a real row view.
        shadowOf(list).populateItems();
        assertEquals(4, list.getAdapter().getCount());
        TextView name = (TextView) list.getChildAt(0).findViewById(R.id.databaseview_mitarbeiter_nachname);
        assertEquals("Brandt", name.getText().toString());
    }

    @Test
    public void outstandingMessagesAreCountedAndDeleted() throws Exception {
        CareManDataSource ds = new CareManDataSource(TestSupport.context());
        ds.open();
        // Two messages are queued straight into the database, so the counter must read 2 before
        // deletion.
        ds.InsertOutstandingMessage(TestSupport.context(), new OutstandingMessage("Content=Status=Signature;JOB=1;Data=A"));
        ds.InsertOutstandingMessage(TestSupport.context(), new OutstandingMessage("Content=Status=Signature;JOB=2;Data=B"));
        ds.close();

        DataviewActivity view = openFromSettings("outstandingmessages");
        assertEquals("2", ((TextView) view.findViewById(R.id.databaseview_outstanding_counter_tvCounter)).getText().toString());
        view.findViewById(R.id.databaseview_outstanding_counter_btnDeleteAll).performClick();
        assertEquals("0", ((TextView) view.findViewById(R.id.databaseview_outstanding_counter_tvCounter)).getText().toString());

        // Reopening the data source confirms that the delete reached the stored table, not only
        // the counter text.
        ds.open();
        assertTrue(ds.getAllOutstandingMessages().isEmpty());
        ds.close();
    }
}
