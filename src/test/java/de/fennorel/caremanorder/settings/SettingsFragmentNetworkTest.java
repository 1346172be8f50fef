/*
 * Opens the network settings screen through MainActivity's menu and drives three of its
 * preferences. These are sending the stored RegID, switching the server address between http and
 * https, and the licence check. Every test first stores regid REG-42. Each then waits for the
 * server to receive a message or for the expected text in the latest toast.
 */
package de.fennorel.caremanorder.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.fennorel.caremanorder.MainActivity;
import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.TestSupport;
import de.fennorel.caremanorder.rest.RestCommunicator;
import de.fennorel.caremanorder.ServerTest;
import stubserver.StubServer;

/** The "Netzwerk" screen of the main menu: server address, RegID registration, licence check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentNetworkTest extends ServerTest {

    /**
     * The fragment shown in main_container after menu item 6 is chosen. It is set anew by setUp
     * for each test.
     */
    private SettingsFragmentNetwork screen;
    /**
     * The default shared preferences, the same store TestSupport.pointAt writes the server
     * settings into.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = PreferenceManager.getDefaultSharedPreferences(TestSupport.context());
        prefs.edit().putString("regid", "REG-42").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The idle lets the fragment transaction run, so findFragmentById finds the network
        // screen.
        shadowOf(main).clickMenuItem(6);
        shadowOf(Looper.getMainLooper()).idle();
        screen = (SettingsFragmentNetwork) main.getFragmentManager().findFragmentById(R.id.main_container);
    }

    private void click(String key) {
        // Clicks a preference by key as a user would, which runs its click handling.
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
    }

    @Test
    public void sendRegIdRegistersDevice() throws Exception {
        click("sendRegid");
        // DEVICEID=4711 is the imei from TestSupport.pointAt. The message must also carry the
        // RegID stored in setUp, and a toast starting with "Erfolgreich" must follow.
        String message = TestSupport.awaitMessage(server, "DEVICEID=4711");
        assertTrue(message, message.contains("REGID=REG-42"));
        TestSupport.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Erfolgreich"));
    }

    @Test
    public void httpsAddressSwitchesToPinnedTls() throws Exception {
        EditTextPreference address = (EditTextPreference) screen.findPreference("serverAdress");
        // Once the main looper has processed the change, an https address must be stored as typed.
        // It must also turn on the encoded flag, seen both by RestCommunicator and on the
        // checkbox.
        address.setText("https://127.0.0.1:" + server.getHttpsPort());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(address.getText(), prefs.getString("serverAdress", null));
        assertTrue(new RestCommunicator(TestSupport.context()).isEncoded());
        assertTrue(((CheckBoxPreference) screen.findPreference("encoded")).isChecked());

        // only the HTTPS port is configured, so the message can reach the stand-in only over TLS
        click("sendRegid");
        TestSupport.awaitMessage(server, "DEVICEID=4711");
        TestSupport.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Erfolgreich"));

        // Switching back to an http address must clear the encoded flag again.
        address.setText("http://127.0.0.1:" + server.getHttpPort());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new RestCommunicator(TestSupport.context()).isEncoded());
    }

    @Test
    public void authenticationIsRefusedByLicenceServer() throws Exception {
        click("authentification");
        // The toast must equal the licence server's fixed refusal text. After that refusal,
        // neither the last-contact entry nor the check flag may be stored.
        TestSupport.await(() -> StubServer.LICENCE_ANSWER.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs.contains("authentificationLastContact"));
        assertFalse(prefs.getBoolean("authentificationCheck", false));
    }
}
