/*
 * Checks in Robolectric that clicking the "Frei auf Wache" button of StatusActivity sends a status
 * message to the server that carries the device PIN and the last known GPS position. It also
 * checks that the status then shows as the action bar's subtitle.
 */
package de.fennorel.caremanorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest extends ServerTest {

    /** "Frei auf Wache" sends status 2 with the last known position and becomes the subtitle. */
    @Test
    public void statusButtonSendsStatusWithLastLocation() throws Exception {
        // Both location permissions are granted first. The position is set as the GPS provider's
        // last known location, which the shadow LocationManager hands back when the app asks for
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(51.5);
        location.setLongitude(7.25);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        StatusActivity activity = Robolectric.buildActivity(StatusActivity.class).setup().get();
        activity.findViewById(R.id.status_btn_freeguard).performClick();

        // awaitMessage runs the main looper and polls for up to ten seconds until a message
        // containing Status=2; reaches the server, so the send may finish after the click returns.
        String sent = TestSupport.awaitMessage(server, "Status=2;");
        // 4711 is the imei that TestSupport.pointAt writes into the preferences.
        assertTrue(sent, sent.contains("PIN=4711;"));
        assertTrue(sent, sent.contains("latitude=51.5;longitude=7.25"));
        // String.valueOf turns a null subtitle into "null", so the poll keeps returning false
        // rather than throwing until the text appears.
        TestSupport.await(() -> "Letzter Status: Frei auf Wache".equals(String.valueOf(activity.getActionBar().getSubtitle())));
    }
}
