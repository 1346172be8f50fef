/*
 * Tests the start screen: listing stored orders and opening one, the new-order button, the login
 * prompt when core data demands it, and the single order's menu. That menu starts the edit form,
 * the signature screen, and the camera followed by the photo upload. This class does not extend
 * ServerTest; the login test starts its own StubServer and stops it in finally. MediaProvider,
 * registered under the authority media, answers the provider call made while the camera step runs.
 */
package de.fennorel.caremanorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.simpleframework.xml.core.Persister;

import de.fennorel.caremanorder.rest.items.coredata.coredataItem;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsOrdersOpensOneAndStartsNewOrder() throws Exception {
        TestSupport.loadCoreData();
        TestSupport.storeOrder(1);
        TestSupport.storeOrder(2);
        // Both orders are stored before the activity is built, so the list shows them on creation.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView list = (ListView) activity.findViewById(R.id.lvOrders);
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());

        // Row 1 opens one of the orders; either number is accepted because the test does not fix
        // the list's order.
        shadowOf(list).performItemClick(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView number = (TextView) activity.findViewById(R.id.fragment_order_final_tvAuftragsnummer);
        String shown = number.getText().toString();
        assertTrue(shown.equals("1") || shown.equals("2"));
        assertEquals("Auftrag", activity.getTitle().toString());

        // Popping the order fragment returns to the list before the new-order button is pressed;
        // the started intent must carry NEWORDER true.
        activity.getFragmentManager().popBackStackImmediate();
        activity.findViewById(R.id.main_fabNewOrder).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditOrderActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("NEWORDER", false));
    }

    @Test
    public void asksForLoginWhenCoreDataRequiresIt() throws Exception {
        // Without an inherited server, one is started here and stopped in finally even when an
        // assertion fails.
        StubServer server = TestSupport.startServer();
        try {
            TestSupport.pointAt("https://127.0.0.1:" + server.getHttpsPort());
            // Encoded networking is switched on in the settings before the activity is built.
            PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit()
                    .putBoolean(TestSupport.context().getString(R.string.settings_network_encoded_key), true).commit();
            // Core data from the test files is stored with LoginRequired set to J, which must make
            // the screen ask for a login on start.
            coredataItem core = new Persister().read(coredataItem.class, new File(TestSupport.DATA, "stammdaten.xml"));
            core.LoginRequired = "J";
            CareManDataSource ds = new CareManDataSource(TestSupport.context());
            ds.open();
            ds.createCoredata(TestSupport.context(), core);
            ds.close();

            Robolectric.buildActivity(MainActivity.class).setup();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // The login dialog's view holds the user name field first and the password field
            // second.
            LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
            ((EditText) fields.getChildAt(0)).setText("fahrer1");
            ((EditText) fields.getChildAt(1)).setText("geheim");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // The login goes out as Status=Login with Username and Password as its next fields;
            // the application's logged-in state is polled because the answer arrives later.
            String sent = TestSupport.awaitMessage(server, "Status=Login");
            assertTrue(sent, sent.contains("Username=fahrer1;Password=geheim"));
            TestSupport.await(new Callable<Boolean>() {
                public Boolean call() {
                    return ((CareManApplication) TestSupport.context()).isLoggedIn();
                }
            });
        } finally {
            server.stop();
        }
    }

    /** The single order's menu opens the edit form, the camera (then the upload) and the signature for that order. */
    @Test
    public void singleOrderMenuOpensEditPhotoAndSignature() throws Exception {
        long id = TestSupport.storeOrder(1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.lvOrders);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Item 8 must start the edit form for the stored order, with NEWORDER false and its row id
        // as ORDERID.
        shadowOf(activity).clickMenuItem(8);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditOrderActivity.class.getName(), edit.getComponent().getClassName());
        assertFalse(edit.getBooleanExtra("NEWORDER", true));
        assertEquals(id, edit.getLongExtra("ORDERID", 0));

        // Item 10 must start the signature screen with order number 1 and the pickup and
        // destination addresses in its extras.
        shadowOf(activity).clickMenuItem(10);
        Intent signature = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", signature.getStringExtra("ORDERNUMBER"));
        assertTrue(signature.getStringExtra("FROM").contains("Lindenallee 12"));
        assertTrue(signature.getStringExtra("TO").contains("Klinikstraße 1"));

        // MediaProvider is registered under the media authority before item 9 starts the camera.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        shadowOf(activity).clickMenuItem(9);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the start screen is rebuilt while the camera is in front
        activity = controller.recreate().get();
        // The camera result goes to the rebuilt activity, which must still start the upload for
        // order 1 with a file inside a CareManOrder folder.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(FotoUploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("1", upload.getStringExtra("ordernumber"));
        assertTrue(new File(upload.getStringExtra("filePath")).getParent().endsWith("CareManOrder"));
    }

    /** The device's media provider, which the platform asks to register the camera's output file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Answers every call, whatever its method or arguments, with a Bundle holding one fixed
         * content URI under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * The remaining provider methods are stubs: query, getType and insert return null, and
         * delete and update report zero rows.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
