/*
 * Checks that the about screen's text view shows the app version taken from resources and the
 * version history, with the HTML tags rendered away rather than shown as text.
 */
package de.fennorel.caremanorder;

import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /** The about screen shows the version and the history rendered from HTML. */
    @Test
    public void showsVersionAndHistory() {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();

        // getText().toString() drops the styling, so only the plain text on screen is compared.
        String shown = ((TextView) activity.findViewById(R.id.fragment_settings_history_text)).getText().toString();
        assertTrue(shown, shown.contains("Version " + activity.getString(R.string.app_version)));
        assertTrue(shown, shown.contains("Versionshistorie"));
        assertTrue(shown, shown.contains("Erste Version: Auftragsliste"));
        assertFalse(shown, shown.contains("<h3>"));
    }
}
