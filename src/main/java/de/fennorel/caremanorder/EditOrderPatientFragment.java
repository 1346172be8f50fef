/*
 * Shows and edits the patient part of one order. For an existing order, onCreateView loads the
 * order from CareManDataSource by the ORDERID argument and copies its PATIENT values into the
 * form; when the NEWORDER argument is true it starts empty. The VersStatus spinner is filled from
 * the p302Vstati entries, and fields are enabled or disabled by the new-order or edit-order
 * options. The user can fill the form from SearchActivityPatient or pick the Geburtstag in a
 * DatePickerDialog. On onStop, saveOrder writes the form into the two orders held by
 * EditOrderActivity: getOrder gets only changed values, with null meaning unchanged, and
 * getOldOrder gets the full current text.
 */
package de.fennorel.caremanorder;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.fennorel.caremanorder.bus.BusProvider;
import de.fennorel.caremanorder.datamodel.Order;
import de.fennorel.caremanorder.rest.items.coredata.fieldListSingleItemEditOrder;
import de.fennorel.caremanorder.rest.items.coredata.fieldListSingleItemNewOrder;
import de.fennorel.caremanorder.rest.items.coredata.p302VstatiItem;
import de.fennorel.caremanorder.search.SearchActivityPatient;
import de.fennorel.caremanorder.search.SearchCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Must be hosted by EditOrderActivity, because saveOrder casts getActivity() to it. It also needs
 * an arguments bundle, because onCreateView reads the arguments without a null check.
 */
public class EditOrderPatientFragment extends Fragment {

    /**
     * Stays null for a new order. For an existing order it is the baseline that saveOrder compares
     * each field against, and it is never written back to.
     */
    private Order m_Order = null;                               // Auftrag aus der DB
    /**
     * Set from the NEWORDER argument in onCreateView. It chooses the baseline in saveOrder, which
     * options are read in checkEditOrderOptions, and whether the spinner preselects a stored
     * value.
     */
    private boolean m_isNewOrder = false;                       // Neuer Auftrag
    private Button m_btnSearch;
    /**
     * Holds the Nummer of the chosen VersStatus entry rather than its shown Bezeichnung. saveOrder
     * stores this text as VERSSTATUS.
     */
    private TextView m_tvVersStatusID;
    private EditText m_etNummer;
    private EditText m_etNachname;
    private EditText m_etVorname;
    private EditText m_etStrasse;
    private EditText m_etPLZ;
    private EditText m_etOrt;
    private EditText m_etOrtsteil;
    private EditText m_etGeb;
    private EditText m_etVersNr;
    private CheckBox m_cbEigenanteil;
    private CheckBox m_cbEigenanteil_Bezahlt;

    /**
     * Starts at the current time. Each date picked in the dialog is stored here, so the picker
     * reopens on the last chosen date. It is never parsed from the text already in m_etGeb.
     */
    private Calendar m_Calendar;

    private Spinner m_sVersStatus;

    /**
     * Fragments are re-created by the framework through a public no-argument constructor, so it
     * must stay even though nothing in this class calls it.
     */
    @SuppressWarnings("unused")
    public EditOrderPatientFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_edit_order_patient, container, false);

        // A missing key counts as editing an existing order.
        m_isNewOrder = getArguments().getBoolean("NEWORDER", false);

        // Auftrag aus der DB ziehen
        if ( m_isNewOrder == false )
        {
            // Any failure while loading is logged, and m_Order then stays null.
            try {
                CareManDataSource dataSource;
                dataSource = new CareManDataSource(getContext());
                dataSource.open();
                // getLong returns 0 when ORDERID is absent.
                long ID = getArguments().getLong("ORDERID");
                m_Order = dataSource.getSingleOrderByID(ID);
                dataSource.close();
            } catch (Exception e){
                Timber.e(e);
            }

            // finish() only asks the activity to close, and this method goes on running. Once the
            // activity is finishing, the check in onStop keeps saveOrder from running for this
            // form.
            if ( m_Order == null )
            {
                getActivity().finish();
            } else if ( m_Order.getOrderItem() == null ) {
                getActivity().finish();
            }
        }

        m_Calendar = Calendar.getInstance();

        try {

            m_btnSearch = (Button) rootView.findViewById(R.id.fragment_edit_patient_btnSuchen);
            m_btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    search();
                }
            });

            m_etNummer = (EditText) rootView.findViewById(R.id.fragment_edit_patient_etNummer);
            m_etNachname = (EditText) rootView.findViewById(R.id.fragment_edit_patient_etNachname);
            m_etVorname = (EditText) rootView.findViewById(R.id.fragment_edit_patient_etVorname);
            m_etStrasse = (EditText) rootView.findViewById(R.id.fragment_edit_patient_etStrasse);
            m_etPLZ = (EditText) rootView.findViewById(R.id.fragment_edit_patient_etPLZ);
            m_etOrt = (EditText) rootView.findViewById(R.id.fragment_edit_patient_etOrt);
            m_etOrtsteil = (EditText) rootView.findViewById(R.id.fragment_edit_patient_etOrtsteil);
            m_etGeb = (EditText) rootView.findViewById(R.id.fragment_edit_patient_etGeburtstag);
            m_etVersNr = (EditText) rootView.findViewById(R.id.fragment_edit_patient_etVersNr);
            m_cbEigenanteil = (CheckBox) rootView.findViewById(R.id.fragment_edit_patient_cbEigenanteil);
            m_cbEigenanteil_Bezahlt = (CheckBox) rootView.findViewById(R.id.fragment_edit_patient_cbEigenanteil_bezahlt);
            m_tvVersStatusID = (TextView) rootView.findViewById(R.id.fragment_edit_patient_tvVersStatusID);

            m_sVersStatus = (Spinner) rootView.findViewById(R.id.fragment_edit_patient_sVersStatus);
            // Must run after m_tvVersStatusID is bound and after m_Order is loaded, because it
            // writes the label and reads the stored VERSSTATUS.
            loadSpinnerVersStatus();

            // getSafeString turns null fields into "", so a text field never shows the word null.
            if ( m_isNewOrder == false ) {
                m_etNummer.setText(getSafeString(m_Order.getOrderItem().PATIENT.NUMMER));
                m_etNachname.setText(getSafeString(m_Order.getOrderItem().PATIENT.NACHNAME));
                m_etVorname.setText(getSafeString(m_Order.getOrderItem().PATIENT.VORNAME));
                m_etStrasse.setText(getSafeString(m_Order.getOrderItem().PATIENT.STRASSE));
                m_etPLZ.setText(getSafeString(m_Order.getOrderItem().PATIENT.PLZ));
                m_etOrt.setText(getSafeString(m_Order.getOrderItem().PATIENT.ORT));
                m_etOrtsteil.setText(getSafeString(m_Order.getOrderItem().PATIENT.ORTSTEIL));
                m_etGeb.setText(getSafeString(m_Order.getOrderItem().PATIENT.GEBURTSTAG));
                m_etVersNr.setText(getSafeString(m_Order.getOrderItem().PATIENT.VERSNR));

                // Only "J" in any letter case checks a box. null becomes "" first, so it leaves
                // the box unchecked.
                m_cbEigenanteil_Bezahlt.setChecked(getSafeString(m_Order.getOrderItem().PATIENT.EIGENANTEIL_BEZAHLT).equalsIgnoreCase("J"));
                m_cbEigenanteil.setChecked(getSafeString(m_Order.getOrderItem().PATIENT.EIGENANTEIL).equalsIgnoreCase("J"));
            }

            // Geburtstag per DatePicker auswählen
            m_etGeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    // Opens on the date held in m_Calendar. The chosen date comes back through the
                    // date listener field below.
                    DatePickerDialog datePickerDialog = new DatePickerDialog( getActivity(), date, m_Calendar
                            .get(Calendar.YEAR), m_Calendar.get(Calendar.MONTH),
                            m_Calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
            });
        } catch ( Exception e ){
            // A failure while binding or prefilling is logged, and the partly filled view is still
            // returned.
            Timber.e(e);
        }

        // Runs after every widget is bound, because it calls setEnabled on them.
        checkEditOrderOptions();

        return rootView;
    }

    @Override
    public void onAttach( Context context ) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register call in onStart, so the fragment gets bus events only while it
        // is started.
        BusProvider.getInstance().unregister(this);

        // Save Order, unless the form is closing, also when its order could not be loaded
        if (!getActivity().isFinishing())
            saveOrder();
    }

    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    /**
     * Takes a result only when its extras carry Success=true and the request code matches the
     * patient search. A missing key becomes "". A null intent or null extras throws here, and that
     * is caught and logged. VersStatus and both checkboxes are left as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras;

        try {
            extras = data.getExtras();
            if (extras.getBoolean("Success", false)) {
                switch (requestCode) {
                    case SearchCode.REQUEST_CODE_SEARCH_PATIENT: {
                        m_etNummer.setText(getSafeString(data.getExtras().getString("Nummer")));
                        m_etNachname.setText(getSafeString(data.getExtras().getString("Nachname")));
                        m_etVorname.setText(getSafeString(data.getExtras().getString("Vorname")));
                        m_etStrasse.setText(getSafeString(data.getExtras().getString("Strasse")));
                        m_etPLZ.setText(getSafeString(data.getExtras().getString("PLZ")));
                        m_etOrt.setText(getSafeString(data.getExtras().getString("Ort")));
                        m_etOrtsteil.setText(getSafeString(data.getExtras().getString("Ortsteil")));
                        m_etGeb.setText(getSafeString(data.getExtras().getString("GEB")));
                        m_etVersNr.setText(getSafeString(data.getExtras().getString("VersNr")));
                        break;
                    }
                }
            }
        } catch ( Exception e ){
            Timber.e( e.getMessage());
        }
        super.onActivityResult( requestCode, resultCode, data );
    }


    /**
     * Fills the spinner with each entry's Bezeichnung and preselects the stored VERSSTATUS by
     * Nummer. Example: entries with Nummer 1, 2 and 3 and a stored VERSSTATUS of "2" give
     * selectedItem 1, so the second entry is selected and the label becomes "2". With no match, or
     * for a new order, nothing is preselected and the label keeps the first entry's Nummer.
     */
    private void loadSpinnerVersStatus() {
        CareManDataSource dataSource = new CareManDataSource(getActivity());
        int selectedItem = -1;
        try {
            dataSource.open();
            List<String> listOfSpinners = new ArrayList<>();
            List<p302VstatiItem> listOf302Vstati = dataSource.getAllP302Vstati();
            for (int i = 0; i < listOf302Vstati.size(); i++) {
                listOfSpinners.add(getSafeString(listOf302Vstati.get(i).Bezeichnung));
                // This holds the Nummer of the first list entry unless the stored one is selected
                // below; the selection listener overwrites it with the Nummer of the chosen entry.
                if (i == 0) m_tvVersStatusID.setText(listOf302Vstati.get(i).Nummer);
                // For a new order m_Order is null, so the comparison is skipped before it reaches
                // m_Order.
                if (m_isNewOrder == false && listOf302Vstati.get(i).Nummer.equals(m_Order.getOrderItem().PATIENT.VERSSTATUS))
                    selectedItem = i;
            }
            // The list holds only the Bezeichnung text, so a position maps back to a Nummer only
            // through listOf302Vstati or a database lookup by label.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.support_simple_spinner_dropdown_item, listOfSpinners);
            adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
            m_sVersStatus.setAdapter(adapter);
            if (selectedItem != -1) {
                // Passing false selects the entry without animation. The listener is attached only
                // after this call.
                m_sVersStatus.setSelection(selectedItem, false);
                m_tvVersStatusID.setText(listOf302Vstati.get(selectedItem).Nummer);
            }
            m_sVersStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                           long id) {

                    // The Nummer is found again by its label. Duplicate labels resolve to whatever
                    // getP302VstatiNummerByBezeichnung returns, and a null result becomes "".
                    String choosenVersStatus = parent.getItemAtPosition(pos).toString();
                    // Each selection opens its own data source and closes it in finally, because
                    // the outer one is already closed by the time the user picks an entry.
                    CareManDataSource dataSource1 = new CareManDataSource(getActivity());
                    try {
                        dataSource1.open();
                        m_tvVersStatusID.setText(getSafeString(dataSource1.getP302VstatiNummerByBezeichnung(choosenVersStatus)));
                    } catch (Exception e) {
                        Timber.e(e);
                    } finally {
                        dataSource1.close();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

        } catch (Exception e) {
            Timber.e(e);
        } finally {
            dataSource.close();
        }
    }

    /**
     * The request code is sent both as an extra and as the result code, and onActivityResult
     * matches it against REQUEST_CODE_SEARCH_PATIENT.
     */
    private void search() {
        Intent intent = new Intent(getActivity(), SearchActivityPatient.class);
        int requestCode = SearchCode.REQUEST_CODE_SEARCH_PATIENT;
        intent.putExtra("requestCode", requestCode);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Writes the form into both orders of EditOrderActivity. getOrder gets the value from
     * getChangedStringOrNull, and getOldOrder gets the raw text. Example for an existing order
     * whose stored NACHNAME is "abc": left unchanged, getOrder gets null and getOldOrder gets
     * "abc"; cleared, both get "". Both checkboxes are always written as "J" or "N", changed or
     * not.
     */
    public void saveOrder() {
        if ( m_isNewOrder ) {
            // Each order is fetched from the activity, changed in place and then passed back with
            // its setter.
            Order tempOrder = ((EditOrderActivity) getActivity()).getOrder();
            // A new order has no stored values, so "" is the baseline. An empty field gives null,
            // and any text is returned as typed.
            tempOrder.getOrderItem().PATIENT.NUMMER = getChangedStringOrNull( "", m_etNummer.getText().toString());
            tempOrder.getOrderItem().PATIENT.NACHNAME = getChangedStringOrNull("", m_etNachname.getText().toString());
            tempOrder.getOrderItem().PATIENT.VORNAME = getChangedStringOrNull("", m_etVorname.getText().toString());
            tempOrder.getOrderItem().PATIENT.STRASSE = getChangedStringOrNull("", m_etStrasse.getText().toString());
            tempOrder.getOrderItem().PATIENT.PLZ = getChangedStringOrNull("", m_etPLZ.getText().toString());
            tempOrder.getOrderItem().PATIENT.ORT = getChangedStringOrNull("", m_etOrt.getText().toString());
            tempOrder.getOrderItem().PATIENT.ORTSTEIL = getChangedStringOrNull("", m_etOrtsteil.getText().toString());
            tempOrder.getOrderItem().PATIENT.GEBURTSTAG = getChangedStringOrNull("", m_etGeb.getText().toString());
            tempOrder.getOrderItem().PATIENT.VERSNR = getChangedStringOrNull("", m_etVersNr.getText().toString());
            tempOrder.getOrderItem().PATIENT.VERSSTATUS = getChangedStringOrNull("", m_tvVersStatusID.getText().toString());
            tempOrder.getOrderItem().PATIENT.EIGENANTEIL_BEZAHLT = m_cbEigenanteil_Bezahlt.isChecked() ? "J" : "N";
            tempOrder.getOrderItem().PATIENT.EIGENANTEIL = m_cbEigenanteil.isChecked() ? "J" : "N";
            ((EditOrderActivity) getActivity()).setOrder( tempOrder );

            // The second order always gets the full current text, empty fields included, with no
            // change detection.
            tempOrder = ((EditOrderActivity) getActivity()).getOldOrder();
            tempOrder.getOrderItem().PATIENT.NUMMER = m_etNummer.getText().toString();
            tempOrder.getOrderItem().PATIENT.NACHNAME = m_etNachname.getText().toString();
            tempOrder.getOrderItem().PATIENT.VORNAME = m_etVorname.getText().toString();
            tempOrder.getOrderItem().PATIENT.STRASSE = m_etStrasse.getText().toString();
            tempOrder.getOrderItem().PATIENT.PLZ = m_etPLZ.getText().toString();
            tempOrder.getOrderItem().PATIENT.ORT = m_etOrt.getText().toString();
            tempOrder.getOrderItem().PATIENT.ORTSTEIL = m_etOrtsteil.getText().toString();
            tempOrder.getOrderItem().PATIENT.GEBURTSTAG = m_etGeb.getText().toString();
            tempOrder.getOrderItem().PATIENT.VERSNR = m_etVersNr.getText().toString();
            tempOrder.getOrderItem().PATIENT.VERSSTATUS = m_tvVersStatusID.getText().toString();
            tempOrder.getOrderItem().PATIENT.EIGENANTEIL_BEZAHLT = m_cbEigenanteil_Bezahlt.isChecked() ? "J" : "N";
            tempOrder.getOrderItem().PATIENT.EIGENANTEIL = m_cbEigenanteil.isChecked() ? "J" : "N";
            ((EditOrderActivity) getActivity()).setOldOrder( tempOrder );
        } else {
            // Existing orders compare against the values loaded into m_Order. A null stored value
            // and an empty field count as no change.
            Order tempOrder = ((EditOrderActivity) getActivity()).getOrder();
            tempOrder.getOrderItem().PATIENT.NUMMER = getChangedStringOrNull(m_Order.getOrderItem().PATIENT.NUMMER, m_etNummer.getText().toString());
            tempOrder.getOrderItem().PATIENT.NACHNAME = getChangedStringOrNull(m_Order.getOrderItem().PATIENT.NACHNAME, m_etNachname.getText().toString());
            tempOrder.getOrderItem().PATIENT.VORNAME = getChangedStringOrNull(m_Order.getOrderItem().PATIENT.VORNAME, m_etVorname.getText().toString());
            tempOrder.getOrderItem().PATIENT.STRASSE = getChangedStringOrNull(m_Order.getOrderItem().PATIENT.STRASSE, m_etStrasse.getText().toString());
            tempOrder.getOrderItem().PATIENT.PLZ = getChangedStringOrNull(m_Order.getOrderItem().PATIENT.PLZ, m_etPLZ.getText().toString());
            tempOrder.getOrderItem().PATIENT.ORT = getChangedStringOrNull(m_Order.getOrderItem().PATIENT.ORT, m_etOrt.getText().toString());
            tempOrder.getOrderItem().PATIENT.ORTSTEIL = getChangedStringOrNull(m_Order.getOrderItem().PATIENT.ORTSTEIL, m_etOrtsteil.getText().toString());
            tempOrder.getOrderItem().PATIENT.GEBURTSTAG = getChangedStringOrNull(m_Order.getOrderItem().PATIENT.GEBURTSTAG, m_etGeb.getText().toString());
            tempOrder.getOrderItem().PATIENT.VERSNR = getChangedStringOrNull(m_Order.getOrderItem().PATIENT.VERSNR, m_etVersNr.getText().toString());
            tempOrder.getOrderItem().PATIENT.VERSSTATUS = getChangedStringOrNull(m_Order.getOrderItem().PATIENT.VERSSTATUS, m_tvVersStatusID.getText().toString());
            tempOrder.getOrderItem().PATIENT.EIGENANTEIL_BEZAHLT = m_cbEigenanteil_Bezahlt.isChecked() ? "J" : "N";
            tempOrder.getOrderItem().PATIENT.EIGENANTEIL = m_cbEigenanteil.isChecked() ? "J" : "N";

            ((EditOrderActivity) getActivity()).setOrder(tempOrder);

            tempOrder = ((EditOrderActivity) getActivity()).getOldOrder();
            tempOrder.getOrderItem().PATIENT.NUMMER = m_etNummer.getText().toString();
            tempOrder.getOrderItem().PATIENT.NACHNAME = m_etNachname.getText().toString();
            tempOrder.getOrderItem().PATIENT.VORNAME = m_etVorname.getText().toString();
            tempOrder.getOrderItem().PATIENT.STRASSE = m_etStrasse.getText().toString();
            tempOrder.getOrderItem().PATIENT.PLZ = m_etPLZ.getText().toString();
            tempOrder.getOrderItem().PATIENT.ORT = m_etOrt.getText().toString();
            tempOrder.getOrderItem().PATIENT.ORTSTEIL = m_etOrtsteil.getText().toString();
            tempOrder.getOrderItem().PATIENT.GEBURTSTAG = m_etGeb.getText().toString();
            tempOrder.getOrderItem().PATIENT.VERSNR = m_etVersNr.getText().toString();
            tempOrder.getOrderItem().PATIENT.VERSSTATUS = m_tvVersStatusID.getText().toString();
            tempOrder.getOrderItem().PATIENT.EIGENANTEIL_BEZAHLT = m_cbEigenanteil_Bezahlt.isChecked() ? "J" : "N";
            tempOrder.getOrderItem().PATIENT.EIGENANTEIL = m_cbEigenanteil.isChecked() ? "J" : "N";
            ((EditOrderActivity) getActivity()).setOldOrder( tempOrder );
        }
    }

    /**
     * Enables or disables each field by the options for new or edited orders. If no options are
     * found, every field keeps the enabled state from the layout. m_etNummer and the search button
     * are not touched here.
     */
    private void checkEditOrderOptions() {
        CareManDataSource dataSource = new CareManDataSource(getContext());
        try {
            dataSource.open();

            if (m_isNewOrder == true) {
                fieldListSingleItemNewOrder mFieldListSingleItemOrder = dataSource.getNewOrderOptions();
                if (mFieldListSingleItemOrder != null) {
                    m_etNachname.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.Nachname));
                    m_etVorname.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.Vorname));
                    m_etStrasse.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.Strasse));
                    m_etPLZ.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.PLZ));
                    m_etOrt.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.Ort));
                    m_etOrtsteil.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.Ortsteil));
                    m_etGeb.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.Geburtstag));
                    m_etVersNr.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.VersNr));
                    m_sVersStatus.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.VersStatus));
                    m_cbEigenanteil.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.Eigenanteil));
                    m_cbEigenanteil_Bezahlt.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.Eigenanteil_bezahlt));
                }
            } else {
                fieldListSingleItemEditOrder mFieldListSingleItemOrder = dataSource.getEditOrderOptions();
                if (mFieldListSingleItemOrder != null) {
                    m_etNachname.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.Nachname));
                    m_etVorname.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.Vorname));
                    m_etStrasse.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.Strasse));
                    m_etPLZ.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.PLZ));
                    m_etOrt.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.Ort));
                    m_etOrtsteil.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.Ortsteil));
                    m_etGeb.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.Geburtstag));
                    m_etVersNr.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.VersNr));
                    m_sVersStatus.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.VersStatus));
                    m_cbEigenanteil.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.Eigenanteil));
                    m_cbEigenanteil_Bezahlt.setEnabled(validateOption(mFieldListSingleItemOrder.Patient.Eigenanteil_bezahlt));
                }
            }
        } catch(Exception e) {
            Timber.e(e);
        } finally {
            dataSource.close();
        }
    }

    /**
     * null counts as allowed. Otherwise only "J" in any letter case enables the field, so "N" or
     * "" disables it.
     */
    private boolean validateOption(String sOption) {
        if (sOption == null) {
            return true;
        } else {
            return sOption.equalsIgnoreCase("J");
        }
    }

    /**
     * Liefert NULL wenn keine Änderung, ansonsten den neuen String
     */
    private String getChangedStringOrNull( String sOld, String sNew ) {
        // Returns null for no change and otherwise the new text. Cases: old null and new "" gives
        // null; old null and new "x" gives "x"; old "x" and new "x" gives null; old "x" and new ""
        // gives "".
        if ( sOld == null && sNew == null)
            return null;
        else if ( sOld == null ) {
            if ( sNew.equals( "" ) )
                return null;
            else
                return sNew;
        } else {
            if (sOld.equals(sNew))
                return null;
            else
                return sNew;
        }
    }

    private void updateViewDatum()
    {
        // Example: 5 March 1990 is written as "05.03.1990". Locale.GERMANY fixes the locale used
        // for formatting.
        String myFormat = "dd.MM.yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.GERMANY);

        m_etGeb.setText(sdf.format(m_Calendar.getTime()));
    }

    /**
     * Package-private field, so the click listener in onCreateView can pass it to the dialog.
     * monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            m_Calendar.set(Calendar.YEAR, year);
            m_Calendar.set(Calendar.MONTH, monthOfYear);
            m_Calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            updateViewDatum();
        }
    };

    /**
     * Maps null to "" and returns any other string unchanged, so text fields and equalsIgnoreCase
     * checks never get null.
     */
    private String getSafeString(String orig) {
        if (orig == null) {
            return "";
        } else {
            return orig;
        }
    }

}
