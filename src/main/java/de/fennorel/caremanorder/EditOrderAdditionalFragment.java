/*
 * Shows and edits the additional fields of one order: free-text fields, a date field filled from a
 * date picker, a Kostentraeger number checked against the local database or chosen in a search
 * activity, a J/N checkbox and five UDF checkboxes whose labels come from core data. onCreateView
 * reads the NEWORDER and ORDERID arguments, loads the stored order when it is not new, fills the
 * widgets, and then enables or disables each widget from the new-order or edit-order options. The
 * public isError and saveOrder methods work on the host, cast to EditOrderActivity. saveOrder
 * writes the widget values into two orders the activity holds: one that keeps only changed values
 * and one that keeps every value as shown. Flags are stored as the strings J and N throughout.
 */
package de.fennorel.caremanorder;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.fennorel.caremanorder.datamodel.Order;
import de.fennorel.caremanorder.rest.items.coredata.coredataItem;
import de.fennorel.caremanorder.rest.items.coredata.fieldListSingleItemEditOrder;
import de.fennorel.caremanorder.rest.items.coredata.fieldListSingleItemNewOrder;
import de.fennorel.caremanorder.search.SearchActivityKostentraeger;
import de.fennorel.caremanorder.search.SearchCode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Fragment mit den Zusatzangaben eines Auftrags (Bemerkung, BSNR, Kostentraeger, UDFs).
 */
public class EditOrderAdditionalFragment extends Fragment {

    /**
     * Stored order as loaded in onCreateView, set only for an existing order and left null for a
     * new one. saveOrder uses it as the baseline for change detection, and initUDF and the
     * populate block read it without a null check, which relies on the early returns in
     * onCreateView.
     */
    private Order m_Order;

    /**
     * Taken from the NEWORDER argument. Every method that reads or writes order data branches on
     * it.
     */
    private boolean m_isNewOrder;
    //Layout
    private EditText m_etBSNR,m_etBemerkung,m_etVArztNr,m_etDatumVerordnung,m_etKostentraeger;
    private CheckBox m_cbVerordnungVorhanden;

    private CheckBox m_cbUDF1,m_cbUDF2,m_cbUDF3,m_cbUDF4,m_cbUDF5;

    private ImageView m_ivKostentraeger;

    /**
     * Holds the date shown in the picker. It starts at the current time and is not parsed from the
     * stored date text, so the picker opens on today until the user picks a date.
     */
    private Calendar m_Calendar;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. The data
     * arrives through the argument bundle instead.
     */
    public EditOrderAdditionalFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_order_additional, container, false);

        // The fragment must be created with an argument bundle, or this line throws. If NEWORDER
        // is missing the fragment treats the order as existing and needs ORDERID, whose getLong
        // default is 0.
        m_isNewOrder = this.getArguments().getBoolean("NEWORDER", false);

        // Order anhand der orderID abfragen
        if(!m_isNewOrder) {
            // If the lookup fails or returns null, finish() only schedules the activity's end,
            // so the view is returned at once, before the populate block below calls
            // m_Order.getOrderItem().
            try{
                // An exception anywhere in the lookup is only logged and leaves m_Order null, so
                // the null check below also covers a failed database access.
                CareManDataSource dbSource = new CareManDataSource(getContext());
                dbSource.open();
                m_Order = dbSource.getSingleOrderByID(this.getArguments().getLong("ORDERID"));
                dbSource.close();
            }catch (Exception e){
                Timber.e(e);
            }

            // Wenn der Order nicht gefunden wurde aktivity finish
            if(m_Order == null) {
                getActivity().finish();
                return view;
            }else{
                // Wenn der Auftrag korrupt is einfach aus der Activity springen
                if (m_Order.getOrderItem() == null) {
                    getActivity().finish();
                    return view;
                }
            }
        }

        // Created only after the early returns, so a finishing activity never reaches the widget
        // setup.
        m_Calendar = Calendar.getInstance();

        m_etBemerkung = (EditText)view.findViewById(R.id.fragment_edit_additional_etBemerkung);
        m_etBSNR = (EditText)view.findViewById(R.id.fragment_edit_additional_etBSNR);
        m_etVArztNr = (EditText)view.findViewById(R.id.fragment_edit_additional_etVArztNr);
        m_etDatumVerordnung = (EditText)view.findViewById(R.id.fragment_edit_additional_etDatumVerordnung);
        m_etKostentraeger = (EditText)view.findViewById(R.id.fragment_edit_additional_etKostentraeger);
        // Pressing search, done, next, go or Enter validates the Kostentraeger text. Returning
        // true consumes the action, so the keyboard's default handling, such as moving focus on
        // next, does not run.
        m_etKostentraeger.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        (event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    checkKostentraeger();

                    return true;
                }
                return false;
            }
        });
        m_ivKostentraeger = (ImageView)view.findViewById(R.id.fragment_edit_additional_ivKostentraeger);

        m_cbVerordnungVorhanden = (CheckBox)view.findViewById(R.id.fragment_edit_additional_cbVerordnungVorhanden);

        m_cbUDF1 = (CheckBox)view.findViewById(R.id.fragment_edit_additional_udf1);
        m_cbUDF2 = (CheckBox)view.findViewById(R.id.fragment_edit_additional_udf2);
        m_cbUDF3 = (CheckBox)view.findViewById(R.id.fragment_edit_additional_udf3);
        m_cbUDF4 = (CheckBox)view.findViewById(R.id.fragment_edit_additional_udf4);
        m_cbUDF5 = (CheckBox)view.findViewById(R.id.fragment_edit_additional_udf5);

        // Wenn der Auftrag nicht neu ist Textfelder mit Daten belegen
        if(!m_isNewOrder){
            // getSafeString turns null columns into empty text, so the fields never show the word
            // null.
            m_etBemerkung.setText(getSafeString(m_Order.getOrderItem().BEMERKUNG));
            m_etBSNR.setText(getSafeString(m_Order.getOrderItem().BSNR));
            m_etVArztNr.setText(getSafeString(m_Order.getOrderItem().VARZTNR));
            m_etDatumVerordnung.setText(getSafeString(m_Order.getOrderItem().DATUMVERORDNUNG));
            m_etKostentraeger.setText(getSafeString(m_Order.getOrderItem().KOSTENTRAEGER));

            // Checkbox befuellen
            boolean isChecked = getSafeString(m_Order.getOrderItem().VERORDNUNGVORHANDEN).equalsIgnoreCase("J");
            // Only J, in any letter case, checks the box. A null, empty or N value leaves it
            // unchecked.
            m_cbVerordnungVorhanden.setChecked(isChecked);
        }

        // udf laden
        initUDF();

        // DatePicker abfragen
        m_etDatumVerordnung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar and DatePicker both count months from zero, so the month passes through
                // unchanged. The chosen date comes back through the date listener field.
                new DatePickerDialog(getActivity(), date, m_Calendar
                        .get(Calendar.YEAR), m_Calendar.get(Calendar.MONTH),
                        m_Calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        // The request code is sent both as an extra and as the request code. The result returns to
        // onActivityResult on this fragment, not on the activity.
        m_ivKostentraeger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Suchenfenster oeffenen
                Intent intent = new Intent(getActivity(), SearchActivityKostentraeger.class);
                intent.putExtra("requestCode", SearchCode.REQUEST_CODE_SEARCH_KOSTENTRAEGER);
                startActivityForResult(intent, SearchCode.REQUEST_CODE_SEARCH_KOSTENTRAEGER);
            }
        });

        // Editoderoptions abfragen!
        checkEditOrderOptions();

        return view;
    }

    /**
     * Nothing is written unless the returned extras carry Success=true, and resultCode is not
     * examined. If the search closes without an intent or extras, the exception is caught below
     * and only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if(data.getExtras().getBoolean("Success",false)){
                switch (requestCode)
                {
                    case SearchCode.REQUEST_CODE_SEARCH_KOSTENTRAEGER:{
                        try {
                            // A number picked in the search is taken as valid, so the error marker
                            // is cleared without a database lookup.
                            m_etKostentraeger.setText(data.getExtras().getString("Nummer"));
                            m_etKostentraeger.setError(null);

                        } catch (Exception e) {
                            Timber.e(e);
                        }

                    } break;
                    default: {}
                }
            }
        }catch(Exception e){
            Timber.e(e.getMessage());
        }
        // The super call runs after the handling, whether or not the handling threw.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Labels for the five UDF checkboxes come from the first core data row. If the list is empty,
     * the checkboxes keep their layout text and stay unchecked even for an existing order. For an
     * existing order, the check state comes from the matching UDF_CLIC field. getCoreData must not
     * return null.
     */
    private void initUDF(){
        CareManDataSource dbSource = new CareManDataSource(getActivity());
        dbSource.open();
        List<coredataItem> coreDataItems = dbSource.getCoreData();
        coredataItem coreDataItem = null;
        if(coreDataItems.size() > 0)
            coreDataItem = coreDataItems.get(0);

        if(coreDataItem != null)
        {
            m_cbUDF1.setText(getSafeString(coreDataItem.UdfClic1));
            m_cbUDF2.setText(getSafeString(coreDataItem.UdfClic2));
            m_cbUDF3.setText(getSafeString(coreDataItem.UdfClic3));
            m_cbUDF4.setText(getSafeString(coreDataItem.UdfClic4));
            m_cbUDF5.setText(getSafeString(coreDataItem.UdfClic5));

            // Wenn kein neuer Auftrag
            if(!m_isNewOrder){
                // Each value passes through getSafeString first, because isUdfChecked cannot take
                // null. A null column therefore shows as unchecked.
                m_cbUDF1.setChecked(isUdfChecked(getSafeString(m_Order.getOrderItem().UDF_CLIC_1)));
                m_cbUDF2.setChecked(isUdfChecked((getSafeString(m_Order.getOrderItem().UDF_CLIC_2))));
                m_cbUDF3.setChecked(isUdfChecked(getSafeString(m_Order.getOrderItem().UDF_CLIC_3)));
                m_cbUDF4.setChecked(isUdfChecked(getSafeString(m_Order.getOrderItem().UDF_CLIC_4)));
                m_cbUDF5.setChecked(isUdfChecked(getSafeString(m_Order.getOrderItem().UDF_CLIC_5)));
            }
        }
        dbSource.close();

    }

    /**
     * Picks the options set by m_isNewOrder and enables each widget when validateOption accepts
     * its option. If no options object exists, every widget keeps the enabled state from the
     * layout. On an exception, widgets already handled keep their new state and the rest stay
     * unchanged. The finally block closes the data source in every case.
     */
    private void checkEditOrderOptions(){
        CareManDataSource dbSource = new CareManDataSource(getContext());
        try{
            dbSource.open();
            if(m_isNewOrder){
                fieldListSingleItemNewOrder options = dbSource.getNewOrderOptions();

                if(options != null){
                    m_etBemerkung.setEnabled(validateOption(options.Zusatz.Bemerkung));
                    m_etBSNR.setEnabled(validateOption(options.Zusatz.BSNR));
                    m_etVArztNr.setEnabled(validateOption(options.Zusatz.VArztNr));
                    m_etDatumVerordnung.setEnabled(validateOption(options.Zusatz.DatumVerordnung));
                    m_etKostentraeger.setEnabled(validateOption(options.Zusatz.Kostentraeger));
                    // The search icon uses the same option as the text field, so a disabled
                    // Kostentraeger cannot be filled through the search either.
                    m_ivKostentraeger.setEnabled(validateOption(options.Zusatz.Kostentraeger));
                    m_cbVerordnungVorhanden.setEnabled(validateOption(options.Zusatz.VerordnungVorhanden));
                    m_cbUDF1.setEnabled(validateOption(options.Zusatz.UDF_CLIC_1));
                    m_cbUDF2.setEnabled(validateOption(options.Zusatz.UDF_CLIC_2));
                    m_cbUDF3.setEnabled(validateOption(options.Zusatz.UDF_CLIC_3));
                    m_cbUDF4.setEnabled(validateOption(options.Zusatz.UDF_CLIC_4));
                    m_cbUDF5.setEnabled(validateOption(options.Zusatz.UDF_CLIC_5));

                }
            } else {
                fieldListSingleItemEditOrder options = dbSource.getEditOrderOptions();

                if(options != null){
                    m_etBemerkung.setEnabled(validateOption(options.Zusatz.Bemerkung));
                    m_etBSNR.setEnabled(validateOption(options.Zusatz.BSNR));
                    m_etVArztNr.setEnabled(validateOption(options.Zusatz.VArztNr));
                    m_etDatumVerordnung.setEnabled(validateOption(options.Zusatz.DatumVerordnung));
                    m_etKostentraeger.setEnabled(validateOption(options.Zusatz.Kostentraeger));
                    m_ivKostentraeger.setEnabled(validateOption(options.Zusatz.Kostentraeger));
                    m_cbVerordnungVorhanden.setEnabled(validateOption(options.Zusatz.VerordnungVorhanden));
                    m_cbUDF1.setEnabled(validateOption(options.Zusatz.UDF_CLIC_1));
                    m_cbUDF2.setEnabled(validateOption(options.Zusatz.UDF_CLIC_2));
                    m_cbUDF3.setEnabled(validateOption(options.Zusatz.UDF_CLIC_3));
                    m_cbUDF4.setEnabled(validateOption(options.Zusatz.UDF_CLIC_4));
                    m_cbUDF5.setEnabled(validateOption(options.Zusatz.UDF_CLIC_5));

                }
            }

        }
        catch(Exception e){
            Timber.e(e);
        }
        finally {
            dbSource.close();
        }

    }

    /**
     * For an existing order, getChangedStringOrNull compares each stored value with the screen
     * value. An unchanged field becomes null in the order the activity holds for sending. For
     * example, stored BSNR 123 with field 123 gives null, and field 456 gives 456. The UDF fields
     * skip this check and are always set to J or N.
     */
    public void saveOrder(){
        // Wenn kein neuer Order
        if(!m_isNewOrder){
            // Neuen Order laden
            Order newOrder = ((EditOrderActivity)getActivity()).getOrder();
            // Felder pruefen und ob veraendert
            newOrder.getOrderItem().BEMERKUNG = getChangedStringOrNull(m_Order.getOrderItem().BEMERKUNG,m_etBemerkung.getText().toString());
            newOrder.getOrderItem().BSNR = getChangedStringOrNull(m_Order.getOrderItem().BSNR,m_etBSNR.getText().toString());
            newOrder.getOrderItem().VARZTNR = getChangedStringOrNull(m_Order.getOrderItem().VARZTNR,m_etVArztNr.getText().toString());
            newOrder.getOrderItem().DATUMVERORDNUNG = getChangedStringOrNull(m_Order.getOrderItem().DATUMVERORDNUNG,m_etDatumVerordnung.getText().toString());
            // A stored null KOSTENTRAEGER with an empty field gives null. The same null with text
            // gives that text.
            newOrder.getOrderItem().KOSTENTRAEGER = getChangedStringOrNull(m_Order.getOrderItem().KOSTENTRAEGER,m_etKostentraeger.getText().toString());
            // Checkbox Verordnung
            newOrder.getOrderItem().VERORDNUNGVORHANDEN = getChangedStringOrNull(m_Order.getOrderItem().VERORDNUNGVORHANDEN,
                    m_cbVerordnungVorhanden.isChecked() ? "J" : "N");
            //UDFs
            newOrder.getOrderItem().UDF_CLIC_1 = (m_cbUDF1.isChecked()? "J":"N");
            newOrder.getOrderItem().UDF_CLIC_2 = (m_cbUDF2.isChecked()? "J":"N");
            newOrder.getOrderItem().UDF_CLIC_3 = (m_cbUDF3.isChecked()? "J":"N");
            newOrder.getOrderItem().UDF_CLIC_4 = (m_cbUDF4.isChecked()? "J":"N");
            newOrder.getOrderItem().UDF_CLIC_5 = (m_cbUDF5.isChecked()? "J":"N");
            //Neuen Order wieder setzen bei activy fuer senden
            ((EditOrderActivity)getActivity()).setOrder(newOrder);

            // Alten Order laden wie innerhalb der offline Datenbank
            Order dbOrder = ((EditOrderActivity)getActivity()).getOldOrder();
            // Felder uebernehmen
            dbOrder.getOrderItem().BEMERKUNG = m_etBemerkung.getText().toString();
            // The old order is updated with every value as shown, empty strings included, so it
            // mirrors the screen rather than the differences.
            dbOrder.getOrderItem().BSNR = m_etBSNR.getText().toString();
            dbOrder.getOrderItem().VARZTNR = m_etVArztNr.getText().toString();
            dbOrder.getOrderItem().DATUMVERORDNUNG = m_etDatumVerordnung.getText().toString();
            dbOrder.getOrderItem().KOSTENTRAEGER = m_etKostentraeger.getText().toString();
            // Checkbox Verordnung
            dbOrder.getOrderItem().VERORDNUNGVORHANDEN = m_cbVerordnungVorhanden.isChecked() ? "J" : "N";
            //UDFs
            dbOrder.getOrderItem().UDF_CLIC_1 = (m_cbUDF1.isChecked()? "J":"N");
            dbOrder.getOrderItem().UDF_CLIC_2 = (m_cbUDF2.isChecked()? "J":"N");
            dbOrder.getOrderItem().UDF_CLIC_3 = (m_cbUDF3.isChecked()? "J":"N");
            dbOrder.getOrderItem().UDF_CLIC_4 = (m_cbUDF4.isChecked()? "J":"N");
            dbOrder.getOrderItem().UDF_CLIC_5 = (m_cbUDF5.isChecked()? "J":"N");
            //Alten Order wieder setzen bei activity
            ((EditOrderActivity)getActivity()).setOldOrder(dbOrder);
        } else {
            // A new order has no stored baseline, so an empty string stands in as the old value.
            // Empty fields become null and any text is kept. VERORDNUNGVORHANDEN is always J or N
            // here, so it is never null.
            Order newOrder = ((EditOrderActivity)getActivity()).getOrder();
            // Felder pruefen und ob veraendert
            newOrder.getOrderItem().BEMERKUNG = getChangedStringOrNull("",m_etBemerkung.getText().toString());
            newOrder.getOrderItem().BSNR = getChangedStringOrNull( "",m_etBSNR.getText().toString());
            newOrder.getOrderItem().VARZTNR = getChangedStringOrNull("",m_etVArztNr.getText().toString());
            newOrder.getOrderItem().DATUMVERORDNUNG = getChangedStringOrNull("",m_etDatumVerordnung.getText().toString());
            newOrder.getOrderItem().KOSTENTRAEGER = getChangedStringOrNull("",m_etKostentraeger.getText().toString());
            // Checkbox Verordnung
            newOrder.getOrderItem().VERORDNUNGVORHANDEN = getChangedStringOrNull("",
                    m_cbVerordnungVorhanden.isChecked() ? "J" : "N");
            //UDFs
            newOrder.getOrderItem().UDF_CLIC_1 = (m_cbUDF1.isChecked()? "J":"N");
            newOrder.getOrderItem().UDF_CLIC_2 = (m_cbUDF2.isChecked()? "J":"N");
            newOrder.getOrderItem().UDF_CLIC_3 = (m_cbUDF3.isChecked()? "J":"N");
            newOrder.getOrderItem().UDF_CLIC_4 = (m_cbUDF4.isChecked()? "J":"N");
            newOrder.getOrderItem().UDF_CLIC_5 = (m_cbUDF5.isChecked()? "J":"N");
            //Neuen Order wieder setzen bei activy fuer senden
            ((EditOrderActivity)getActivity()).setOrder(newOrder);

            // Alten Order laden wie innerhalb der offline Datenbank
            Order dbOrder = ((EditOrderActivity)getActivity()).getOldOrder();
            // Felder uebernehmen
            dbOrder.getOrderItem().BEMERKUNG = m_etBemerkung.getText().toString();
            dbOrder.getOrderItem().BSNR = m_etBSNR.getText().toString();
            dbOrder.getOrderItem().VARZTNR = m_etVArztNr.getText().toString();
            dbOrder.getOrderItem().DATUMVERORDNUNG = m_etDatumVerordnung.getText().toString();
            dbOrder.getOrderItem().KOSTENTRAEGER = m_etKostentraeger.getText().toString();
            // Checkbox Verordnung
            dbOrder.getOrderItem().VERORDNUNGVORHANDEN = m_cbVerordnungVorhanden.isChecked() ? "J" : "N";
            //UDFs
            dbOrder.getOrderItem().UDF_CLIC_1 = (m_cbUDF1.isChecked()? "J":"N");
            dbOrder.getOrderItem().UDF_CLIC_2 = (m_cbUDF2.isChecked()? "J":"N");
            dbOrder.getOrderItem().UDF_CLIC_3 = (m_cbUDF3.isChecked()? "J":"N");
            dbOrder.getOrderItem().UDF_CLIC_4 = (m_cbUDF4.isChecked()? "J":"N");
            dbOrder.getOrderItem().UDF_CLIC_5 = (m_cbUDF5.isChecked()? "J":"N");
            //Alten Order wieder setzen bei activity
            ((EditOrderActivity)getActivity()).setOldOrder(dbOrder);

        }
    }

    /**
     * Built when the fragment is constructed but touches m_Calendar only in onDateSet. That runs
     * only after the click handler set up in onCreateView has opened the dialog.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Storing the pick in m_Calendar makes the next dialog open on the date last chosen.
            // The time-of-day part is kept but not shown.
            m_Calendar.set(Calendar.YEAR, year);
            m_Calendar.set(Calendar.MONTH, monthOfYear);
            m_Calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateViewDatum();
        }

    };

    /**
     * An empty field counts as valid. Otherwise the exact text is looked up and an error marker is
     * set when no row matches. If the lookup throws, the exception is logged and the previous
     * error state stays.
     */
    private void checkKostentraeger(){
        CareManDataSource dbDireckt = new CareManDataSource(getActivity());
        try {
            dbDireckt.open();

            String searchNumber = m_etKostentraeger.getText().toString();

            if((dbDireckt.getKostentraegerByNummer(searchNumber)) != null || m_etKostentraeger.getText().toString().isEmpty()){
                m_etKostentraeger.setError(null);
            } else {
                m_etKostentraeger.setError("Kostentr\u00e4ger nicht gefunden!");
            }

        }catch (Exception e){
            Timber.e(e.getMessage());
        } finally {
            dbDireckt.close();
        }
    }

    /**
     * A missing option enables the widget. For example, null and j give true, while N and an empty
     * string give false.
     */
    private boolean validateOption(String option){
        if(option == null)
            return true;
        else
            return (option.equalsIgnoreCase("J") ? true : false);
    }

    /**
     * Returns null when both sides are null, when the old value is null and the new one is empty,
     * or when the two are equal. Otherwise it returns the new string. For example, old null with
     * new empty gives null, and old ABC with new empty gives the empty string. Every caller passes
     * non-null screen text as the new value.
     */
    private String getChangedStringOrNull(String oldString, String newString){
        // Wenn beide Null zurueck NULL
        if(oldString == null && newString == null)
            return null;
        else if (oldString == null){
            if(newString.equals(""))
                return null;
            else
                return newString;
        } else {
            if(oldString.equals(newString))
                return null;
            else
                return newString;
        }
    }

    /**
     * Expects a non-null value, which callers provide through getSafeString. Any value other than
     * J, in any letter case, means unchecked.
     */
    private boolean isUdfChecked(String udf){
        return (udf.equalsIgnoreCase("J") ? true : false);
    }

    private void updateViewDatum(){
        // The text uses two-digit day and month and a four-digit year. For example, day 5 of the
        // third month gives 05.03 followed by the year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy",Locale.GERMANY);
        m_etDatumVerordnung.setText(sdf.format(m_Calendar.getTime()));
    }

    public boolean isError(){
        // Runs the lookup again so the result reflects the current text and not an older marker.
        // It returns true only while the error marker is set.
        checkKostentraeger();
        return (m_etKostentraeger.getError() != null);
    }

    /**
     * Maps null to an empty string and returns any other value unchanged. This lets the display
     * code call setText and equalsIgnoreCase without null checks.
     */
    private String getSafeString(String nullableString){
        if(nullableString == null)
            return "";
        else
            return nullableString;
    }
}
