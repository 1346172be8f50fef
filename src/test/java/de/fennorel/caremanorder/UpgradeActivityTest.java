/*
 * Checks that UpgradeActivity, started with a URL extra, opens that URL in a view intent when its
 * button is clicked, and sends Status=100 with the PIN.
 */
package de.fennorel.caremanorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest extends ServerTest {

    /** The button acknowledges the upgrade (Status=100) and opens the given URL. */
    @Test
    public void buttonAcknowledgesAndOpensUrl() throws Exception {
        Intent intent = new Intent(TestSupport.context(), UpgradeActivity.class)
                .putExtra("URL", "http://127.0.0.1/caremanorder.apk");
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();

        activity.findViewById(R.id.upgrade_bStart).performClick();

        // Robolectric records started activities instead of launching them, so the next one is the
        // intent the click fired.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/caremanorder.apk", opened.getDataString());
        // The acknowledgement may reach the server after the click returns, so it is polled for
        // rather than read at once.
        String sent = TestSupport.awaitMessage(server, "Status=100;");
        assertTrue(sent, sent.contains("PIN=4711;"));
    }
}
