/*
 * Collects a shift login made of a driver number, an optional co-driver number, a car and, when
 * the first core data row asks for it, a kilometer reading. It checks employee numbers against the
 * local CareManDataSource and shows the found name beside each field. Pressing OK validates the
 * fields again, applies the fixed default car or driver from core data, and posts a
 * semicolon-separated login text to the server address and path stored in default shared
 * preferences. Only a successful reply starting with "ok" stores the selection in preferences,
 * sets the logged-in flag, optionally sends status "2", and finishes the screen. The selection
 * lives in the shared fields m_driver, m_coDriver and m_car, which several listeners overwrite.
 * getDefaults also sets m_defaultValue, so that field is read right after calling it.
 */
package de.fennorel.caremanorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.fennorel.caremanorder.rest.RestCommunicator;
import de.fennorel.caremanorder.rest.items.coredata.coredataItem;
import de.fennorel.caremanorder.rest.items.coredata.fahrzeugeItem;
import de.fennorel.caremanorder.rest.items.coredata.mitarbeiterItem;
import de.fennorel.caremanorder.rest.registerAPI;
import de.fennorel.caremanorder.search.SearchActivityMitarbeiter;
import de.fennorel.caremanorder.settings.SettingsIPUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

import timber.log.Timber;

/**
 * <h1>activity_shift Activity</h1>
 * Activity in which the user defines a shift (driver, co-driver, car) to log in.
 */
public class ShiftActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Employee number inputs. Their text is looked up when focus leaves them, again in the OK
     * handler, and they are filled in when a search result returns.
     */
    private EditText m_etDriver;
    private EditText m_etKM;
    private EditText m_etCoDriver;

    /**
     * Show "Mitarbeiter: Nachname, Vorname" after a hit, or only the label after a miss.
     */
    private TextView m_preview_Driver;
    private TextView m_preview_CoDriver;

    /**
     * Label shown and hidden together with m_etKM, depending on the KMAbfrage flag in core data.
     */
    private TextView m_tvKM;

    private Button m_ButtonOK;

    private Spinner m_spinnerCar;

    /**
     * Filled in loadContent, which runs in onCreate and again in every onResume.
     */
    private List<mitarbeiterItem> m_ListDriver;
    /**
     * When no car default is active, row i of the spinner is built from m_ListCars.get(i), so
     * onItemSelected can index this list by spinner position.
     */
    private List<fahrzeugeItem> m_ListCars;

    /**
     * Selection sent in the login text and saved on success. m_driver and m_coDriver are written
     * by setContentOfEditText, the focus and editor listeners, onActivityResult and the OK
     * handler. m_car is written by the spinner or by the car default.
     */
    private mitarbeiterItem m_driver;
    private mitarbeiterItem m_coDriver;
    private fahrzeugeItem m_car;

    private ImageView m_ivDriver;
    private ImageView m_ivCoDriver;

    /**
     * True only when the first core data row has KMAbfrage "J". The OK handler then calls
     * sendShiftLoginWithKM instead of sendShiftLogin.
     */
    private boolean m_SendKM;

    // Standard Settings

    private enum m_default {
        /**
         * Result of getDefaults: Car for Satzart "0", Driver for Satzart "1", Nothing for any
         * other value or when there is no core data row.
         */
        Car,
        Driver,
        Nothing
    }

    /**
     * Reset to null and then possibly filled on every getDefaults call, from StdFahrzeug or
     * StdFahrer. It stays null when no default applies.
     */
    private String m_defaultValue;

    // Consts
    private final static int C_DRIVER_SEARCH_ID = 10;
    /**
     * Each code is both the startActivityForResult request code and the "requestCode" extra.
     * onActivityResult compares it to decide which field receives the picked number.
     */
    private final static int C_CO_DRIVER_SEARCH_ID = 11;

    /**
     * load in this case just the fields and the buttons
     *
     * @see Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift);

        // getSupportActionBar() returns null when the theme has no action bar. The empty catch
        // lets the rest of the setup run in that case.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception ignored) {
        }

        m_etDriver = (EditText) findViewById(R.id.shift_edittext_driver);
        m_preview_Driver = (TextView) findViewById(R.id.shift_textview_driver_preview);

        // Validates the driver number when the user leaves the field, so errors and the name
        // preview show up before OK is pressed.
        m_etDriver.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Acting only on focus loss avoids a database lookup for every focus gain.
                if (!hasFocus) {
                    try {
                        // A known number or an empty field makes setContentOfEditText return true
                        // and the driver is looked up again. A non-empty unknown number returns
                        // false and clears m_driver.
                        if (setContentOfEditText(m_etDriver.getText().toString(), m_etDriver, m_preview_Driver, true)) {
                            CareManDataSource ds = new CareManDataSource(getApplicationContext());
                            ds.open();
                            m_driver = ds.getMitarbeiterItemByNumber(m_etDriver.getText().toString());
                            ds.close();
                        } else {
                            m_driver = null;
                        }
                    } catch (Exception ex) {
                        // Failures are only logged; m_driver keeps whatever setContentOfEditText
                        // left in it.
                        Timber.e(ex.getMessage());
                    }
                }
            }
        });

        m_etCoDriver = (EditText) findViewById(R.id.shift_edittext_coDriver);
        m_preview_CoDriver = (TextView) findViewById(R.id.shift_textview_coDriver_preview);

        // Same validation as the driver field, but with isDriver false, so only m_coDriver and the
        // co-driver preview are touched.
        m_etCoDriver.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    try {
                        if (setContentOfEditText(m_etCoDriver.getText().toString(), m_etCoDriver, m_preview_CoDriver, false)) {
                            CareManDataSource ds = new CareManDataSource(getApplicationContext());
                            ds.open();
                            m_coDriver = ds.getMitarbeiterItemByNumber(m_etCoDriver.getText().toString());
                            ds.close();
                        } else {
                            m_coDriver = null;
                        }
                    } catch (Exception ex) {
                        Timber.e(ex.getMessage());
                    }
                }
            }
        });

        // Treats the keyboard actions search, done, next and go, or a hardware Enter key-down, as
        // the end of typing. Returning true consumes the action, so the default behaviour such as
        // moving focus on next does not take place.
        m_etCoDriver.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    Timber.i("USER STOPPED TYPING");

                    try {

                        if (setContentOfEditText(m_etCoDriver.getText().toString(), m_etCoDriver, m_preview_CoDriver, false)) {
                            CareManDataSource ds = new CareManDataSource(getApplicationContext());
                            ds.open();
                            m_coDriver = ds.getMitarbeiterItemByNumber(m_etCoDriver.getText().toString());
                            ds.close();
                            // The soft keyboard is hidden only after a valid number, so after an
                            // error it stays open for correction.
                            View view = getCurrentFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        } else {
                            m_coDriver = null;
                        }
                    } catch (Exception ex) {
                        Timber.e(ex.getMessage());
                    }
                    return true;
                }

                return false; // pass on to other listeners.
            }
        });

        m_spinnerCar = (Spinner) findViewById(R.id.shift_spinner_car);
        // Spinner selections arrive in onItemSelected below, which ignores them while a car
        // default is active.
        m_spinnerCar.setOnItemSelectedListener(this);

        m_tvKM = (TextView) findViewById(R.id.shift_textview_km);
        m_etKM = (EditText) findViewById(R.id.shift_textedit_km);

        m_ivDriver = (ImageView) findViewById(R.id.shift_imageview_search_driver);
        // Opens the employee search. The picked number comes back through onActivityResult with
        // request code C_DRIVER_SEARCH_ID.
        m_ivDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SearchActivityMitarbeiter.class);
                intent.putExtra("requestCode", C_DRIVER_SEARCH_ID);
                startActivityForResult(intent, C_DRIVER_SEARCH_ID);
            }
        });

        m_ivCoDriver = (ImageView) findViewById(R.id.shift_imageview_search_coDriver);
        // Same as the driver search, but the result is routed to the co-driver field through
        // C_CO_DRIVER_SEARCH_ID.
        m_ivCoDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SearchActivityMitarbeiter.class);
                intent.putExtra("requestCode", C_CO_DRIVER_SEARCH_ID);
                startActivityForResult(intent, C_CO_DRIVER_SEARCH_ID);
            }
        });

        // Only the first core data row is used. With no row the kilometer views are hidden. With a
        // row whose KMAbfrage is not "J", the views keep the visibility set in the layout and
        // m_SendKM keeps its default of false.
        CareManDataSource ds = new CareManDataSource(this);
        ds.open();
        List<coredataItem> aList = ds.getCoreData();
        coredataItem aItem = null;
        if (aList.size() > 0) {
            aItem = aList.get(0);
        }

        if (aItem != null) {
            if (aItem.KMAbfrage.equalsIgnoreCase("J")) {
                m_tvKM.setVisibility(View.VISIBLE);
                m_etKM.setVisibility(View.VISIBLE);

                m_SendKM = true;
            }
        } else {
            m_tvKM.setVisibility(View.GONE);
            m_etKM.setVisibility(View.GONE);
            m_SendKM = false;
        }
        ds.close();

        m_ButtonOK = (Button) findViewById(R.id.shift_button_ok);
        // Order matters here: re-check the co-driver, apply the defaults, validate both numbers,
        // then send. Each step can overwrite the shared selection fields.
        m_ButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Runs the co-driver check again because the field may still hold focus, in
                    // which case its focus listener has not run yet.
                    if (setContentOfEditText(m_etCoDriver.getText().toString(), m_etCoDriver, m_preview_CoDriver, false)) {
                        CareManDataSource ds = new CareManDataSource(getApplicationContext());
                        ds.open();
                        m_coDriver = ds.getMitarbeiterItemByNumber(m_etCoDriver.getText().toString());
                        ds.close();
                    } else {
                        m_coDriver = null;
                    }
                } catch (Exception ex) {
                    Timber.e(ex.getMessage());
                }

                try {

                    // getDefaults re-reads core data and refreshes m_defaultValue. For Car, the
                    // default number is used as both Nummer and Bezeichnung, because the spinner
                    // row is not a real fahrzeugeItem. A null default gives empty strings. For
                    // Nothing, m_car stays as the spinner set it.
                    switch (getDefaults()) {

                        case Car:
                            if (m_defaultValue != null) {
                                m_car = new fahrzeugeItem();
                                m_car.Nummer = m_defaultValue;
                                m_car.Bezeichnung = m_defaultValue;
                            } else {

                                m_car = new fahrzeugeItem();
                                m_car.Nummer = "";
                                m_car.Bezeichnung = "";
                            }
                            break;
                        case Driver:
                            // With a driver default, the driver is looked up by the default
                            // number. The check below still reads m_etDriver, which loadContent
                            // prefilled with that same number and locked.
                            if (m_defaultValue != null) {
                                CareManDataSource ds = new CareManDataSource(getApplicationContext());
                                ds.open();
                                m_driver = ds.getMitarbeiterItemByNumber(m_defaultValue);
                                ds.close();
                            } else {
                                m_driver = null;
                            }
                            break;
                    }

                    // The conditions short-circuit, so the co-driver is checked only after the
                    // driver passes. An empty driver field returns true but leaves m_driver null,
                    // so the third condition fails and the toast appears. Example: driver "",
                    // co-driver "" gives true, then null, so the result is false.
                    if (setContentOfEditText(m_etDriver.getText().toString(), m_etDriver, m_preview_Driver, true)
                            && setContentOfEditText(m_etCoDriver.getText().toString(), m_etCoDriver, m_preview_CoDriver, false)
                            && m_driver != null) {

                        // An empty co-driver is allowed. This placeholder with Nummer "" makes the
                        // login text carry "BEIFAHRER=" with no value.
                        if (m_coDriver == null) {
                            m_coDriver = new mitarbeiterItem();
                            m_coDriver.Nummer = "";
                        }

                        if (m_SendKM) {
                            sendShiftLoginWithKM(m_etKM.getText().toString());
                        } else {
                            sendShiftLogin();
                        }
                    } else {
                        // Shown when the driver is missing or unknown, or the co-driver is
                        // unknown.
                        Toast.makeText(getApplicationContext(), "Bitte Eingaben prüfen!", Toast.LENGTH_LONG).show();
                    }

                    // Debug logging of the chosen numbers. It runs whether or not a login was
                    // sent, and any exception here is caught and logged by the catch below.
                    if (m_coDriver == null) {
                        Timber.i("DRIVER NULL");
                    }

                    if (m_driver.Nummer != null)
                        Timber.i("Driver   Nr: %s", m_driver.Nummer);
                    else {
                        Timber.i("Driver is null");
                    }

                    if (m_coDriver == null) {
                        Timber.i("CODRIVER NULL");
                    }
                    if (m_coDriver.Nummer != null)
                        Timber.i("coDriver Nr: %s", m_coDriver.Nummer);
                    else {
                        Timber.i("coDriver is null");
                    }

                } catch (Exception ex) {
                    Timber.e(ex.getMessage());
                }
            }
        });

        // onResume calls loadContent as well, so on first start the lists and spinner adapter are
        // built twice.
        loadContent();
    }

    /**
     * @see Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * @see Activity#onResume()
     */
    @Override
    protected void onResume() {
        // Reloading on resume picks up changed master data or defaults, including on return from
        // the employee search.
        super.onResume();
        loadContent();
    }

    /**
     * Expects the extras "Success" and "Nummer" from the search screen. The number is looked up
     * locally, written to the matching field, and validated so that the preview and selection
     * field update. Any exception while reading the result or looking it up is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Boolean ok = data.getExtras().getBoolean("Success", false);

            if (ok) {
                if (requestCode == C_DRIVER_SEARCH_ID) {
                    CareManDataSource ds = new CareManDataSource(this);
                    ds.open();
                    m_driver = ds.getMitarbeiterItemByNumber(data.getExtras().getString("Nummer"));
                    ds.close();

                    try {
                        // Also sets the field text and the preview. m_etDriver.setText below
                        // writes the same number again.
                        setContentOfEditText(m_driver.Nummer, m_etDriver, m_preview_Driver, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_etDriver.setText(m_driver.Nummer);
                } else if (requestCode == C_CO_DRIVER_SEARCH_ID) {
                    CareManDataSource ds = new CareManDataSource(this);
                    ds.open();
                    m_coDriver = ds.getMitarbeiterItemByNumber(data.getExtras().getString("Nummer"));
                    ds.close();

                    try {
                        setContentOfEditText(m_coDriver.Nummer, m_etCoDriver, m_preview_CoDriver, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    m_etCoDriver.setText(m_coDriver.Nummer);
                }
            }
        } catch (Exception ex) {
            Timber.e(ex.getMessage());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // With a fixed car the spinner's single row is not from m_ListCars; the OK button builds
        // m_car from the default then.
        if (parent.getId() == R.id.shift_spinner_car && getDefaults() != m_default.Car) {
            m_car = m_ListCars.get(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * load drivers and cars and fill the car spinner
     */
    private void loadContent() {

        // Must run before the car list is built: it sets m_defaultValue, which the driver and car
        // branches below read.
        m_default    dt      = getDefaults();
        CareManDataSource datasource;
        datasource = new CareManDataSource(this);
        datasource.open();

        m_ListDriver = datasource.getAllMitarbeiter();
        m_ListCars   = datasource.getAllFahrzeuge();

        datasource.close();

        List<String> listDrivers = new ArrayList<String>();

        // With a driver default the number is shown and validated, then the field and its search
        // icon are disabled. The finally block locks them even when the lookup throws. A Driver
        // default whose value is null changes nothing.
        if (dt == m_default.Driver && m_defaultValue != null) {
            listDrivers.add(m_defaultValue);

            try {
                setContentOfEditText(m_defaultValue, m_etDriver, m_preview_Driver, true);
            } catch (Exception ex) {
                Timber.e(ex.getMessage());
            } finally {
                m_etDriver.setEnabled(false);
                m_ivDriver.setEnabled(false);
            }
        }


        List<String> listCars = new ArrayList<String>();
        // With a car default, the spinner holds only that value and is disabled; a null default
        // leaves it empty. Otherwise each row is "Nummer | Bezeichnung", for example Nummer "12"
        // and Bezeichnung "Van" give "12 | Van", in m_ListCars order.
        if (dt == m_default.Car) {
            if (m_defaultValue != null) {
                listCars.add(m_defaultValue);

                m_spinnerCar.setEnabled(false);
            }
        } else {
            for (int i = 0; i < (m_ListCars.size()); i++) {
                listCars.add(m_ListCars.get(i).Nummer + " | " + m_ListCars.get(i).Bezeichnung);
            }
        }

        // Setting a new adapter may make the spinner report the first row again through
        // onItemSelected, which then sets m_car.
        ArrayAdapter<String> adapterCars = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, listCars);
        adapterCars.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        m_spinnerCar.setAdapter(adapterCars);
    }

    /**
     * Looks the number up and shows the name in tv; returns true if the employee exists or if
     * Nummer is empty, false only for a non-empty unknown number. On success it also sets m_driver
     * or m_coDriver, on a miss it clears that field, and on a non-empty miss it sets an error on et.
     */
    private boolean setContentOfEditText(String Nummer, EditText et, TextView tv, boolean isDriver) throws Exception {
        CareManDataSource datasource;

        // Opens and closes its own data source on each call, so callers need no open connection.
        datasource = new CareManDataSource(this);
        datasource.open();

        mitarbeiterItem item = datasource.getMitarbeiterItemByNumber(Nummer);

        datasource.close();

        if (item != null) {
            tv.setText("Mitarbeiter: " + item.Nachname + ", " + item.Vorname);
            // Rewrites the field, which matters when the number comes from a search result or a
            // default rather than from typing.
            et.setText(Nummer);
            et.setError(null);
            if (isDriver) {
                m_driver = item;
            } else {
                m_coDriver = item;
            }
            return true;
        } else {
            tv.setText("Mitarbeiter:");
        }

        // Chooses the error message by role; it is only shown when the number is non-empty.
        String errorText = "";
        if (isDriver) {
            errorText = "Fahrer nicht gefunden";
        } else {
            errorText = "Beifahrer nicht gefunden";
        }

        // Only the exact empty string counts as empty. A field holding just spaces is a non-empty
        // unknown number, so it gets the error and returns false.
        if (!Nummer.equalsIgnoreCase("")) {
            showError(et, errorText);
            if (isDriver) {
                m_driver = null;
            } else {
                m_coDriver = null;
            }

            return false;
        } else {
            if (isDriver) {
                m_driver = null;
            } else {
                m_coDriver = null;
            }
            return true;
        }

    }

    /**
     * setError shows the message as the field's error indicator. setContentOfEditText clears it
     * again with null on the next hit.
     */
    private void showError(EditText et, String errorMessage) {
        et.setError(errorMessage);
    }

    /**
     * Reads the first core data row on every call, with no caching. Satzart "0" gives Car with
     * StdFahrzeug, "1" gives Driver with StdFahrer. Because m_defaultValue is reset first, a
     * missing row or another Satzart leaves it null.
     */
    private m_default getDefaults() {
        m_defaultValue = null;
        m_default  dt   = m_default.Nothing;

        coredataItem     item = null;
        CareManDataSource ds   = new CareManDataSource(this);

        ds.open();

        List<coredataItem> aList = ds.getCoreData();

        if (aList.size() > 0)
        {
            item = aList.get(0);
        }

        if (item != null) {
            if (item.Satzart.equalsIgnoreCase("0")) {
                // Wenn Fahrzeug
                dt = m_default.Car;
                m_defaultValue = item.StdFahrzeug;
            }

            if (item.Satzart.equalsIgnoreCase("1")) {
                // Wenn Fahrer
                dt = m_default.Driver;
                m_defaultValue = item.StdFahrer;
            }
        }

        ds.close();

        return dt;
    }

    /**
     * Called only from the success callback of sendShiftLogin. It reads m_driver, m_coDriver and
     * m_car, which the OK handler and the spinner or car default set before sending. Each key is
     * written with its own apply.
     */
    private void saveData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        prefs.edit().putString(getResources().getString(R.string.shift_driver_key), m_driver.Nummer).apply();
        prefs.edit().putString(getResources().getString(R.string.shift_coDriver_key), m_coDriver.Nummer).apply();
        prefs.edit().putString(getResources().getString(R.string.shift_car_key), m_car.Nummer).apply();

        prefs.edit().putString(getResources().getString(R.string.shift_driverName_key), m_driver.Nachname).apply();
        prefs.edit().putString(getResources().getString(R.string.shift_carName_key), m_car.Bezeichnung).apply();
    }

    /**
     * Like saveData, plus the kilometer text. That text is read from the field at save time, not
     * taken from the KM value that was sent.
     */
    private void saveDataAndKilometers() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        prefs.edit().putString(getResources().getString(R.string.shift_driver_key), m_driver.Nummer).apply();
        prefs.edit().putString(getResources().getString(R.string.shift_coDriver_key), m_coDriver.Nummer).apply();
        prefs.edit().putString(getResources().getString(R.string.shift_car_key), m_car.Nummer).apply();

        prefs.edit().putString(getResources().getString(R.string.shift_driverName_key), m_driver.Nachname).apply();
        prefs.edit().putString(getResources().getString(R.string.shift_carName_key), m_car.Bezeichnung).apply();
        prefs.edit().putString(getResources().getString(R.string.shift_kilometers_key), m_etKM.getText().toString()).apply();
    }

    /**
     * Missing preferences fall back to "ERROR". The request goes to address plus path, while
     * Retrofit is built with the address alone as base URL. Date and time use the locale's default
     * DateFormat styles, unlike sendShiftLogin, which uses fixed patterns.
     */
    public void sendShiftLoginWithKM(String KM) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Calendar         c = Calendar.getInstance();
        String           IMEI = sp.getString("imei", "ERROR");
        String           m_URLToSendTo = sp.getString("serverAdress", "ERROR");
        String           m_PathToSentTo = sp.getString("serverPath", "ERROR");

        String _url = m_URLToSendTo + m_PathToSentTo;

        // Example: PIN "X", car "7", driver "101", empty co-driver and KM "1234" give
        // CONTENT=STATUS=ANMELDUNG;PIN=X;FAHRZEUG=7;FAHRER=101;BEIFAHRER=;Datum=...;Zeit=...;KM=1234.
        String _content = "CONTENT=STATUS=ANMELDUNG" + ";PIN=" + IMEI + ";" +
                "FAHRZEUG=" + m_car.Nummer + ";" +
                "FAHRER=" + m_driver.Nummer + ";" +
                "BEIFAHRER=" + m_coDriver.Nummer + ";" +
                "Datum=" + DateFormat.getDateInstance().format(c.getTime()) + ";" +
                "Zeit=" + DateFormat.getTimeInstance().format(c.getTime()) + ";"
                + "KM=" + KM;

        // When the helper returns a value, it is appended right after the KM value; no separator
        // is added here.
        String IPBase64orNull = SettingsIPUtil.GetIPBase64orNull();
        if (IPBase64orNull != null) {
            _content += IPBase64orNull;
        }

        registerAPI service = null;


        try {
            // Any exception while building the client or queuing the call shows the same failure
            // alert as a failed request.
            service = new RestCommunicator(this).getRetrofitWithStringFactory(this, m_URLToSendTo).create(registerAPI.class);

            Call<String> call = service.sendTextMessage(_url, _content);

            // Asynchronously execute HTTP request
            call.enqueue(new retrofit.Callback<String>() {

                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();
                    // Only successful HTTP responses are examined. Any other response shows no
                    // alert and leaves the screen open.
                    if (response.isSuccess()) {

                        try {
                            String Status;
                            // Compares the first two characters of the body without regard to
                            // case, so "OK" and "ok..." both count. A body shorter than two
                            // characters throws and shows the alert. Any other prefix does
                            // nothing.
                            Status = response.body().substring(0, 2);

                            if (Status.equalsIgnoreCase("ok")) {
                                // Saves first, then sets the logged-in flag, then optionally sends
                                // the status, and finishes last, so the stored shift is in place
                                // before the screen closes.
                                saveDataAndKilometers();

                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                sp.edit().putBoolean(getApplicationContext().getResources().getString(R.string.shift_loggedIn_key), true).apply();

                                CareManDataSource ds;

                                ds = new CareManDataSource(getApplicationContext());
                                ds.open();

                                coredataItem aCore = null;
                                List<coredataItem> aList = ds.getCoreData();

                                if (aList.size() > 0) {
                                    aCore = aList.get(0);
                                }

                                if (aCore != null) {
                                    // When SchichtSenden is "J", a separate status "2" message
                                    // with coordinates "0" is fired before finishing.
                                    if (aCore.SchichtSenden.equalsIgnoreCase("J")) {
                                        sendStatus("2","0","0");
                                    }
                                }

                                ds.close();

                                ShiftActivity.this.finish();
                            }

                        } catch (Exception ex) {
                            showAlert("Fehler", "Anmeldung nicht erfolgreich. Bitte wiederholen.");
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Covers network and transport errors; the user can press OK again to retry.
                    showAlert("Fehler", "Anmeldung nicht erfolgreich. Bitte wiederholen.");
                }
            });
        } catch (Exception ex) {
            showAlert("Fehler", "Anmeldung nicht erfolgreich. Bitte wiederholen.");
        }
    }

    /**
     * Same flow as sendShiftLoginWithKM, but with a fixed "KM=0", date and time from getDate and
     * getTime, and saveData, which stores no kilometers.
     */
    public void sendShiftLogin() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String           IMEI = sp.getString("imei", "ERROR");
        String           m_URLToSendTo = sp.getString("serverAdress", "ERROR");
        String           m_PathToSentTo = sp.getString("serverPath", "ERROR");

        String _url = m_URLToSendTo + m_PathToSentTo;

        // For example, PIN "X", car "7", driver "101" and co-driver "" give
        // CONTENT=STATUS=ANMELDUNG;PIN=X;FAHRZEUG=7;FAHRER=101;BEIFAHRER=;Datum=<dd.MM.yyyy>;Zeit=<HH:mm:ss>;KM=0.
        String _content = "CONTENT=STATUS=ANMELDUNG" + ";PIN=" + IMEI + ";" +
                "FAHRZEUG=" + m_car.Nummer + ";" +
                "FAHRER=" + m_driver.Nummer + ";" +
                "BEIFAHRER=" + m_coDriver.Nummer + ";" +
                "Datum=" + getDate() + ";" +
                "Zeit=" + getTime() + ";"
                + "KM=0";

        String IPBase64orNull = SettingsIPUtil.GetIPBase64orNull();

        if (IPBase64orNull != null) {
            _content += IPBase64orNull;
        }

        registerAPI service = null;


        try {
            service = new RestCommunicator(this).getRetrofitWithStringFactory(this, m_URLToSendTo).create(registerAPI.class);

            Call<String> call = service.sendTextMessage(_url, _content);

            // Asynchronously execute HTTP request
            call.enqueue(new retrofit.Callback<String>() {

                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();
                    if (response.isSuccess()) {

                        try {
                            String Status;
                            Status = response.body().substring(0, 2);
                            if (Status.equalsIgnoreCase("ok")) {
                                saveData();

                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                                sp.edit().putBoolean(getApplicationContext().getResources().getString(R.string.shift_loggedIn_key), true).apply();

                                CareManDataSource ds;

                                ds = new CareManDataSource(getApplicationContext());
                                ds.open();

                                coredataItem aCore = null;
                                List<coredataItem> aList = ds.getCoreData();

                                if (aList.size() > 0) {
                                    aCore = aList.get(0);
                                }

                                if (aCore != null) {
                                    if (aCore.SchichtSenden.equalsIgnoreCase("J")) {
                                        sendStatus("2","0","0");
                                    }
                                }

                                ds.close();

                                ShiftActivity.this.finish();
                            }

                        } catch (Exception ex) {
                            showAlert("Fehler", "Anmeldung nicht erfolgreich. Bitte wiederholen.");
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    showAlert("Fehler", "Anmeldung nicht erfolgreich. Bitte wiederholen.");
                }
            });
        } catch (Exception ex) {
            showAlert("Fehler", "Anmeldung nicht erfolgreich. Bitte wiederholen.");
        }
    }

    /**
     * Sends a status message and ignores the outcome: the response and failure callbacks do
     * nothing, and setup exceptions are swallowed, so the caller never learns whether it arrived.
     * Note the parameter order: longitude before latitude.
     */
    public void sendStatus(String status, String longitude, String latitude) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        Calendar.getInstance();
        String IMEI = sp.getString("imei", "ERROR");
        String m_URLToSendTo = sp.getString("serverAdress", "ERROR");
        String m_PathToSentTo = sp.getString("serverPath", "ERROR");

        String _url = m_URLToSendTo + m_PathToSentTo;

        // With the arguments "2", "0", "0" the text is
        // Content=Status=2;PIN=X;Datum=...;Zeit=...;latitude=0;longitude=0. Unlike the login text,
        // the keys here start with "Content" and "Status".
        String _content =   "Content=" +
                "Status=" + status + ";" +
                "PIN=" + IMEI + ";" +
                "Datum=" + getDate() + ";" +
                "Zeit=" + getTime() + ";" +
                "latitude=" +latitude +";" +
                "longitude="+ longitude;

        String IPBase64orNull = SettingsIPUtil.GetIPBase64orNull();

        if (IPBase64orNull != null) {
            _content += IPBase64orNull;
        }

        registerAPI service = null;

        try {
            // Uses the same address, path and client setup as the login methods, but calls the
            // sendStatus endpoint method.
            service = new RestCommunicator(this).getRetrofitWithStringFactory(this, m_URLToSendTo).create(registerAPI.class);

            // Asynchronously execute HTTP request
            Call<String> call = service.sendStatus(_url, _content);

            call.enqueue(new retrofit.Callback<String>() {

                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {

                    try {
                        retrofit.baseUrl();
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * A dialog that cannot be cancelled, with an OK button that only closes it. If building or
     * showing the dialog throws, a toast is shown instead.
     */
    private void showAlert(String Title, String Message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(Message)
                    .setTitle(Title)
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }
                    );

            AlertDialog alert = builder.create();

            alert.show();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Fehler bei der Übertragung.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 24-hour time with zero-padded hours, minutes and seconds, for example 14:05:09, taken from
     * the device clock and default time zone.
     */
    private String getTime() {
        Calendar cal;
        SimpleDateFormat sdf;

        cal = Calendar.getInstance();
        sdf = new SimpleDateFormat();
        sdf.applyPattern("HH:mm:ss");

        return sdf.format(cal.getTime());
    }

    /**
     * Day and month zero-padded to two digits and a four-digit year, joined by dots, in the
     * device's default time zone.
     */
    private String getDate() {
        Calendar cal;
        SimpleDateFormat sdf;

        cal = Calendar.getInstance();
        sdf = new SimpleDateFormat();
        sdf.applyPattern("dd.MM.yyyy");

        return sdf.format(cal.getTime());
    }

}
