/*
 * Start activity that swaps the order list, a single order and the settings screens in one
 * container, each with a back-stack entry. The menu is rebuilt for whichever fragment is shown.
 * The order actions (edit, photo, signature) look up the shown order again through the id held by
 * the application object. A photo is written by the camera app to a file whose path survives
 * recreation and is then handed to the upload screen. On each creation a login dialog appears when
 * the core data asks for one. The activity reacts to bus events only while it is started.
 */
package de.fennorel.caremanorder;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;

import de.fennorel.caremanorder.bus.BusEvent;
import de.fennorel.caremanorder.bus.BusProvider;
import de.fennorel.caremanorder.datamodel.Order;
import de.fennorel.caremanorder.rest.RestCommunicator;
import de.fennorel.caremanorder.rest.items.coredata.coredataItem;
import de.fennorel.caremanorder.settings.SettingsFragmentNetwork;
import de.fennorel.caremanorder.utility.StorageUtil;

import java.io.File;
import java.util.List;

/**
 * Start screen: hosts the order list and the single order view in one container, and opens the
 * other screens from its menu.
 */
public class MainActivity extends AppCompatActivity implements OrderFragment.Communicator {

    /**
     * These are the item ids for the menu built in onPrepareOptionsMenu; onOptionsItemSelected
     * tells them apart in two switches.
     */
    private static final int MENU_SCHICHT = 1, MENU_ABMELDEN = 2, MENU_STATUS = 3, MENU_CHAT = 4, MENU_EINSTELLUNGEN = 5,
            MENU_NETZWERK = 6, MENU_UEBER = 7, MENU_BEARBEITEN = 8, MENU_FOTO = 9, MENU_UNTERSCHRIFT = 10;
    private static final int REQUEST_FOTO = 1;

    private Button m_fabNewOrder;
    /**
     * Both fields are kept in the saved state, since the activity can be recreated while the
     * camera app runs, and onActivityResult needs both to start the upload.
     */
    private String m_fotoPath, m_fotoOrdernumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        m_fabNewOrder = (Button) findViewById(R.id.main_fabNewOrder);
        m_fabNewOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, EditOrderActivity.class);
                intent.putExtra("NEWORDER", true);
                startActivity(intent);
            }
        });

        // The list is added only on first creation. After recreation the fragment manager restores
        // the shown fragment itself, and adding another OrderFragment would put a second one in
        // the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.main_container, new OrderFragment()).commit();
        } else {
            m_fotoPath = savedInstanceState.getString("filePath");
            m_fotoOrdernumber = savedInstanceState.getString("ordernumber");
        }
        // Runs on every creation, recreation included. askForLogin returns at once when no login
        // is needed or one already succeeded.
        askForLogin();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filePath", m_fotoPath);
        outState.putString("ordernumber", m_fotoOrdernumber);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The activity receives bus events only between onStart and onStop.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * With the button shown the Up arrow is hidden, and the other way round. invalidateOptionsMenu
     * makes onPrepareOptionsMenu rebuild the menu for the new screen.
     */
    public void setActionBarTitleAndFab(String title, boolean showFab) {
        setTitle(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(!showFab);
        }
        m_fabNewOrder.setVisibility(showFab ? View.VISIBLE : View.GONE);
        invalidateOptionsMenu();
    }

    @Override
    public void sendID(long item) {
        SingleOrderFragment fragment = new SingleOrderFragment();
        // The fragment gets the application context and the order id before it is attached.
        fragment.setContent(getApplicationContext(), item);
        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        // Each replaced screen goes on the back stack, so Back and the Up arrow both return to the
        // previous one.
        getFragmentManager().beginTransaction().replace(R.id.main_container, fragment).addToBackStack(null).commit();
    }

    private Fragment getShownFragment() {
        return getFragmentManager().findFragmentById(R.id.main_container);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch on each call, so items do not pile up across repeated
        // invalidateOptionsMenu calls.
        menu.clear();
        // A single order gets order actions; every other screen, settings included, gets the
        // general entries.
        if (getShownFragment() instanceof SingleOrderFragment) {
            menu.add(0, MENU_BEARBEITEN, 0, "Bearbeiten");
            menu.add(0, MENU_FOTO, 0, "Foto");
            menu.add(0, MENU_UNTERSCHRIFT, 0, "Unterschrift");
        } else {
            menu.add(0, MENU_SCHICHT, 0, "Schicht");
            menu.add(0, MENU_ABMELDEN, 0, "Schicht abmelden");
            menu.add(0, MENU_STATUS, 0, "Status");
            menu.add(0, MENU_CHAT, 0, "Chat");
            menu.add(0, MENU_EINSTELLUNGEN, 0, "Einstellungen");
            menu.add(0, MENU_NETZWERK, 0, "Netzwerk");
            menu.add(0, MENU_UEBER, 0, "Über");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This switch handles the items that need no order; Up pops one back-stack entry.
        switch (item.getItemId()) {
            case android.R.id.home:
                getFragmentManager().popBackStack();
                return true;
            case MENU_SCHICHT:
                startActivity(new Intent(this, ShiftActivity.class));
                return true;
            case MENU_ABMELDEN:
                new RestCommunicator(this).sendShiftLogoff(this);
                return true;
            case MENU_STATUS:
                startActivity(new Intent(this, StatusActivity.class));
                return true;
            case MENU_CHAT:
                startActivity(new Intent(this, ChatActivity.class));
                return true;
            case MENU_EINSTELLUNGEN:
                showFragment(new SettingsFragment());
                return true;
            case MENU_NETZWERK:
                showFragment(new SettingsFragmentNetwork());
                return true;
            case MENU_UEBER:
                startActivity(new Intent(this, HistoryActivity.class));
                return true;
        }
        // Any other item needs the order being shown, which is looked up in the database on each
        // selection. If no order is found, the item goes to the default handling.
        Order order = getShownOrder();
        if (order == null) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case MENU_BEARBEITEN:
                Intent edit = new Intent(this, EditOrderActivity.class);
                edit.putExtra("NEWORDER", false);
                edit.putExtra("ORDERID", order.getID());
                startActivity(edit);
                return true;
            case MENU_FOTO:
                // The file gets a name such as foto_<current millis>.jpg in the media folder. The
                // camera writes to it through EXTRA_OUTPUT, and the path and order number stay in
                // fields because the result intent is not read for them.
                File foto = new File(StorageUtil.getMediaFolder(), "foto_" + System.currentTimeMillis() + ".jpg");
                m_fotoPath = foto.getAbsolutePath();
                m_fotoOrdernumber = order.getOrderItem().AUFTRAGNR;
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(foto));
                startActivityForResult(camera, REQUEST_FOTO);
                return true;
            case MENU_UNTERSCHRIFT:
                Intent signature = new Intent(this, SignatureActivity.class);
                signature.putExtra("ORDERNUMBER", order.getOrderItem().AUFTRAGNR);
                signature.putExtra("FROM", address(order.getOrderItem().VON.STANDORT));
                signature.putExtra("TO", address(order.getOrderItem().NACH.STANDORT));
                startActivity(signature);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static String address(de.fennorel.caremanorder.rest.items.order.standortItem standort) {
        // Puts the name, the street, and the postcode with the town on three lines. String
        // concatenation writes a null part as the text null.
        return standort.BEZEICHNUNG1 + "\n" + standort.STRASSE + "\n" + standort.PLZ + " " + standort.ORT;
    }

    private Order getShownOrder() {
        CareManDataSource dataSource = new CareManDataSource(this);
        dataSource.open();
        Order order = dataSource.getSingleOrderByID(((CareManApplication) getApplicationContext()).getSingleOrderFragmentOrderID());
        dataSource.close();
        return order;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture starts no upload, and the fields keep their values until the next
        // photo.
        if (requestCode == REQUEST_FOTO && resultCode == RESULT_OK) {
            Intent upload = new Intent(this, FotoUploadActivity.class);
            upload.putExtra("filePath", m_fotoPath);
            upload.putExtra("ordernumber", m_fotoOrdernumber);
            startActivity(upload);
        }
    }

    private void askForLogin() {
        CareManDataSource dataSource = new CareManDataSource(this);
        dataSource.open();
        List<coredataItem> cds = dataSource.getCoreData();
        dataSource.close();
        // No dialog is shown when there is no core data, when the first core data entry's
        // LoginRequired is not exactly "J" (null included), or when the application already counts
        // as logged in.
        if (cds.isEmpty() || !"J".equals(cds.get(0).LoginRequired) || ((CareManApplication) getApplicationContext()).isLoggedIn()) {
            return;
        }
        final EditText user = new EditText(this);
        user.setHint("Benutzername");
        final EditText password = new EditText(this);
        password.setHint("Passwort");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(user);
        layout.addView(password);
        // The dialog cannot be cancelled, so OK is the only way out. OK only sends the
        // credentials; the logged-in flag is set later, when bus event 7 arrives.
        new AlertDialog.Builder(this)
                .setTitle("Anmeldung")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new RestCommunicator(getApplicationContext()).SendLoginData(getApplicationContext(),
                                user.getText().toString(), password.getText().toString());
                    }
                })
                .show();
    }

    @Subscribe
    public void handleBusEvent(BusEvent e) {
        // Event 0 refreshes the order list only while the list is the shown fragment; event 7
        // marks the login as done.
        if (e.m_ID == 0 && getShownFragment() instanceof OrderFragment) {
            ((OrderFragment) getShownFragment()).updateView();
        } else if (e.m_ID == 7) {
            ((CareManApplication) getApplicationContext()).setLoggedIn(true);
        }
    }
}
