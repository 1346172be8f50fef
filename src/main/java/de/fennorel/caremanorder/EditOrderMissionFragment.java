/*
 * Lets the user edit the start location (the order item's VON side) and the destination location
 * (its NACH side) of a new or an existing order, seven text fields each. When the view is created,
 * the stored order is loaded for an existing order, and the loaded values are shown. Each field is
 * then enabled or disabled from an options table. Two search buttons open a location search, and
 * its result fills the name, street, postcode and place fields of one side. While the fragment is
 * started it is registered on the shared bus. When it stops, unless the host is finishing, the
 * field texts are written back into the host activity's current order and old order.
 */
package de.fennorel.caremanorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import de.fennorel.caremanorder.bus.BusProvider;
import de.fennorel.caremanorder.datamodel.Order;
import de.fennorel.caremanorder.rest.items.coredata.fieldListSingleItemEditOrder;
import de.fennorel.caremanorder.rest.items.coredata.fieldListSingleItemNewOrder;
import de.fennorel.caremanorder.search.SearchActivityStandort;
import de.fennorel.caremanorder.search.SearchCode;

import timber.log.Timber;

/**
 * Must be created with an arguments bundle holding "NEWORDER" and, for an existing order,
 * "ORDERID". It must be hosted by EditOrderActivity, because saveOrder and onStop cast the host to
 * that type.
 */
public class EditOrderMissionFragment extends Fragment {

    /**
     * Order loaded from the data source at view creation, used as the baseline for change
     * detection in saveOrder; stays null for a new order.
     */
    private Order m_Order;
    /**
     * Read from the "NEWORDER" argument in onCreateView; it picks the baseline in saveOrder and
     * the options table in checkEditOrderOptions.
     */
    private boolean m_isNewOrder;

    private Button m_btnEinsatzortSuchen;
    private Button m_btnZielortSuchen;

    /**
     * Start-location fields, filled from and written to the VON STANDORT part of the order item.
     */
    private EditText m_etEinsatzortBezeichnung1;
    private EditText m_etEinsatzortBezeichnung2;
    private EditText m_etEinsatzortStrasse;
    private EditText m_etEinsatzortPLZ;
    private EditText m_etEinsatzortOrt;
    private EditText m_etEinsatzortOrtsteil;
    private EditText m_etEinsatzortBemerkung;

    /**
     * Destination fields, filled from and written to the NACH STANDORT part of the order item.
     */
    private EditText m_etZielortBezeichnung1;
    private EditText m_etZielortBezeichnung2;
    private EditText m_etZielortStrasse;
    private EditText m_etZielortPLZ;
    private EditText m_etZielortOrt;
    private EditText m_etZielortOrtsteil;
    private EditText m_etZielortBemerkung;

    /**
     * Mandatory
     */
    public EditOrderMissionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_order_mission, container, false);

        // getArguments() must not be null here. A missing flag defaults to false, which means edit
        // mode and requires an "ORDERID".
        m_isNewOrder = getArguments().getBoolean("NEWORDER", false);

        if (!m_isNewOrder) {
            // Any failure while loading is only logged, so m_Order stays null and the check below
            // finishes the activity.
            try {
                CareManDataSource datasource = new CareManDataSource(getContext());
                datasource.open();
                m_Order = datasource.getSingleOrderByID(getArguments().getLong("ORDERID"));
                datasource.close();
            } catch (Exception ex) {
                Timber.e(ex);
            }
            // Finishing the activity does not stop this method: the view is still built. The first
            // use of m_Order further down then throws inside the try block and is only logged.
            if (m_Order == null) {
                getActivity().finish();
            } else {
                if (m_Order.getOrderItem() == null) {
                    getActivity().finish();
                }
            }
        }

        // All view binding and filling shares one catch. A failure part way leaves the remaining
        // fields unbound or unfilled, and they stay null, which later uses in saveOrder and
        // checkEditOrderOptions do not check for.
        try {
            m_btnEinsatzortSuchen = (Button) v.findViewById(R.id.fragment_edit_mission_btnEinsatzortSuchen);
            m_btnZielortSuchen = (Button) v.findViewById(R.id.fragment_edit_mission_btnZielortSuchen);

            // Each button starts the location search for its own side, and the result comes back
            // through onActivityResult.
            m_btnEinsatzortSuchen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchEinsatzort();
                }
            });

            m_btnZielortSuchen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchZielort();
                }
            });

            m_etEinsatzortBezeichnung1 = (EditText) v.findViewById(R.id.fragment_edit_mission_etEinsatzortBezeichnung1);
            m_etEinsatzortBezeichnung2 = (EditText) v.findViewById(R.id.fragment_edit_mission_etEinsatzortBezeichnung2);
            m_etEinsatzortStrasse = (EditText) v.findViewById(R.id.fragment_edit_mission_etEinsatzortStrasse);
            m_etEinsatzortPLZ = (EditText) v.findViewById(R.id.fragment_edit_mission_etEinsatzortPLZ);
            m_etEinsatzortOrt = (EditText) v.findViewById(R.id.fragment_edit_mission_etEinsatzortOrt);
            m_etEinsatzortOrtsteil = (EditText) v.findViewById(R.id.fragment_edit_mission_etEinsatzortOrtsteil);
            m_etEinsatzortBemerkung = (EditText) v.findViewById(R.id.fragment_edit_mission_meEinsatzortBemerkung);


            m_etZielortBezeichnung1 = (EditText) v.findViewById(R.id.fragment_edit_mission_etZielortBezeichnung1);
            m_etZielortBezeichnung2 = (EditText) v.findViewById(R.id.fragment_edit_mission_etZielortBezeichnung2);
            m_etZielortStrasse = (EditText) v.findViewById(R.id.fragment_edit_mission_etZielortStrasse);
            m_etZielortPLZ = (EditText) v.findViewById(R.id.fragment_edit_mission_etZielortPLZ);
            m_etZielortOrt = (EditText) v.findViewById(R.id.fragment_edit_mission_etZielortOrt);
            m_etZielortOrtsteil = (EditText) v.findViewById(R.id.fragment_edit_mission_etZielortOrtsteil);
            m_etZielortBemerkung = (EditText) v.findViewById(R.id.fragment_edit_mission_meZielortBemerkung);

            // getSafeString turns null into "", so an empty field later compares equal to a stored
            // null in getChangedStringOrNull and counts as unchanged.
            if (!m_isNewOrder) {
                m_etEinsatzortBezeichnung1.setText(getSafeString(m_Order.getOrderItem().VON.STANDORT.BEZEICHNUNG1));
                m_etEinsatzortBezeichnung2.setText(getSafeString(m_Order.getOrderItem().VON.STANDORT.BEZEICHNUNG2));
                m_etEinsatzortStrasse.setText(getSafeString(m_Order.getOrderItem().VON.STANDORT.STRASSE));
                m_etEinsatzortPLZ.setText(getSafeString(m_Order.getOrderItem().VON.STANDORT.PLZ));
                m_etEinsatzortOrt.setText(getSafeString(m_Order.getOrderItem().VON.STANDORT.ORT));
                m_etEinsatzortOrtsteil.setText(getSafeString(m_Order.getOrderItem().VON.STANDORT.ORTSTEIL));
                m_etEinsatzortBemerkung.setText(getSafeString(m_Order.getOrderItem().VON.STANDORT.BEMERKUNG));

                m_etZielortBezeichnung1.setText(getSafeString(m_Order.getOrderItem().NACH.STANDORT.BEZEICHNUNG1));
                m_etZielortBezeichnung2.setText(getSafeString(m_Order.getOrderItem().NACH.STANDORT.BEZEICHNUNG2));
                m_etZielortStrasse.setText(getSafeString(m_Order.getOrderItem().NACH.STANDORT.STRASSE));
                m_etZielortPLZ.setText(getSafeString(m_Order.getOrderItem().NACH.STANDORT.PLZ));
                m_etZielortOrt.setText(getSafeString(m_Order.getOrderItem().NACH.STANDORT.ORT));
                m_etZielortOrtsteil.setText(getSafeString(m_Order.getOrderItem().NACH.STANDORT.ORTSTEIL));
                m_etZielortBemerkung.setText(getSafeString(m_Order.getOrderItem().NACH.STANDORT.BEMERKUNG));
            }

        } catch (Exception ex) {
            Timber.e(ex);
        }

        // Must run after the fields are bound, since it calls setEnabled on every one of them.
        checkEditOrderOptions();

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Paired with onStart, so the fragment is on the bus only while it is started.
     */
    @Override
    public void onStop(){
        super.onStop();
        BusProvider.getInstance().unregister(this);
        // The cast assumes this fragment is only hosted by EditOrderActivity; any other host
        // throws a ClassCastException here. A closing form, also one whose order could not be
        // loaded, has nothing to save.
        EditOrderActivity activity = (EditOrderActivity) getActivity();
        if (!activity.isFinishing())
            saveOrder(activity);
    }

    /**
     * Registers on the bus each time the fragment becomes visible; onStop undoes it.
     */
    @Override
    public void onStart(){
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    /**
     * Copies the form into two objects held by the activity. Into the current order go only the
     * values that differ from a baseline, with null for unchanged ones; into the old order go the
     * raw field texts. The activity must already hold both orders, each with an order item that
     * has VON and NACH STANDORT parts.
     */
    public void saveOrder(EditOrderActivity activity){
        // A new order has no stored values, so the baseline for every field is "": any non-empty
        // text is kept, and an empty field becomes null.
        if (m_isNewOrder){
            Order order = activity.getOrder();
            // Example: an empty field gives getChangedStringOrNull("", "") = null, while
            // "Hauptstr. 5" gives getChangedStringOrNull("", "Hauptstr. 5") = "Hauptstr. 5".
            order.getOrderItem().VON.STANDORT.BEZEICHNUNG1 = getChangedStringOrNull("",m_etEinsatzortBezeichnung1.getText().toString());
            order.getOrderItem().VON.STANDORT.BEZEICHNUNG2 = getChangedStringOrNull("",m_etEinsatzortBezeichnung2.getText().toString());
            order.getOrderItem().VON.STANDORT.STRASSE = getChangedStringOrNull("",m_etEinsatzortStrasse.getText().toString());
            order.getOrderItem().VON.STANDORT.PLZ = getChangedStringOrNull("",m_etEinsatzortPLZ.getText().toString());
            order.getOrderItem().VON.STANDORT.ORT = getChangedStringOrNull("",m_etEinsatzortOrt.getText().toString());
            order.getOrderItem().VON.STANDORT.ORTSTEIL = getChangedStringOrNull("",m_etEinsatzortOrtsteil.getText().toString());
            order.getOrderItem().VON.STANDORT.BEMERKUNG = getChangedStringOrNull("",m_etEinsatzortBemerkung.getText().toString());
            order.getOrderItem().NACH.STANDORT.BEZEICHNUNG1 = getChangedStringOrNull("",m_etZielortBezeichnung1.getText().toString());
            order.getOrderItem().NACH.STANDORT.BEZEICHNUNG2 = getChangedStringOrNull("",m_etZielortBezeichnung2.getText().toString());
            order.getOrderItem().NACH.STANDORT.STRASSE = getChangedStringOrNull("",m_etZielortStrasse.getText().toString());
            order.getOrderItem().NACH.STANDORT.PLZ = getChangedStringOrNull("",m_etZielortPLZ.getText().toString());
            order.getOrderItem().NACH.STANDORT.ORT = getChangedStringOrNull("",m_etZielortOrt.getText().toString());
            order.getOrderItem().NACH.STANDORT.ORTSTEIL = getChangedStringOrNull("",m_etZielortOrtsteil.getText().toString());
            order.getOrderItem().NACH.STANDORT.BEMERKUNG = getChangedStringOrNull("",m_etZielortBemerkung.getText().toString());
            ((EditOrderActivity) getActivity()).setOrder(order);
            // OldOrder speichern für detection of change
            Order oldOrder = activity.getOldOrder();
            // The old order receives the plain text, with "" rather than null for empty fields, so
            // it holds what the form showed at this save.
            oldOrder.getOrderItem().VON.STANDORT.BEZEICHNUNG1 = m_etEinsatzortBezeichnung1.getText().toString();
            oldOrder.getOrderItem().VON.STANDORT.BEZEICHNUNG2 = m_etEinsatzortBezeichnung2.getText().toString();
            oldOrder.getOrderItem().VON.STANDORT.STRASSE = m_etEinsatzortStrasse.getText().toString();
            oldOrder.getOrderItem().VON.STANDORT.PLZ = m_etEinsatzortPLZ.getText().toString();
            oldOrder.getOrderItem().VON.STANDORT.ORT = m_etEinsatzortOrt.getText().toString();
            oldOrder.getOrderItem().VON.STANDORT.ORTSTEIL = m_etEinsatzortOrtsteil.getText().toString();
            oldOrder.getOrderItem().VON.STANDORT.BEMERKUNG = m_etEinsatzortBemerkung.getText().toString();
            oldOrder.getOrderItem().NACH.STANDORT.BEZEICHNUNG1 = m_etZielortBezeichnung1.getText().toString();
            oldOrder.getOrderItem().NACH.STANDORT.BEZEICHNUNG2 = m_etZielortBezeichnung2.getText().toString();
            oldOrder.getOrderItem().NACH.STANDORT.STRASSE = m_etZielortStrasse.getText().toString();
            oldOrder.getOrderItem().NACH.STANDORT.PLZ = m_etZielortPLZ.getText().toString();
            oldOrder.getOrderItem().NACH.STANDORT.ORT = m_etZielortOrt.getText().toString();
            oldOrder.getOrderItem().NACH.STANDORT.ORTSTEIL = m_etZielortOrtsteil.getText().toString();
            oldOrder.getOrderItem().NACH.STANDORT.BEMERKUNG = m_etZielortBemerkung.getText().toString();
            ((EditOrderActivity) getActivity()).setOldOrder(oldOrder);

        } else {
            // For an existing order, the baseline is the m_Order loaded in onCreateView, not the
            // old order kept by the activity. A field edited and saved once therefore still counts
            // as changed on every later save.
            Order order = activity.getOrder();
            // Example: stored "Hauptstr. 5" with unchanged text gives null. Changed to "Hauptstr.
            // 7", it gives "Hauptstr. 7". A cleared field gives "", which stays distinct from the
            // null for unchanged.
            order.getOrderItem().VON.STANDORT.BEZEICHNUNG1 = getChangedStringOrNull(m_Order.getOrderItem().VON.STANDORT.BEZEICHNUNG1,m_etEinsatzortBezeichnung1.getText().toString());
            order.getOrderItem().VON.STANDORT.BEZEICHNUNG2 = getChangedStringOrNull(m_Order.getOrderItem().VON.STANDORT.BEZEICHNUNG2,m_etEinsatzortBezeichnung2.getText().toString());
            order.getOrderItem().VON.STANDORT.STRASSE = getChangedStringOrNull(m_Order.getOrderItem().VON.STANDORT.STRASSE,m_etEinsatzortStrasse.getText().toString());
            order.getOrderItem().VON.STANDORT.PLZ = getChangedStringOrNull(m_Order.getOrderItem().VON.STANDORT.PLZ,m_etEinsatzortPLZ.getText().toString());
            order.getOrderItem().VON.STANDORT.ORT = getChangedStringOrNull(m_Order.getOrderItem().VON.STANDORT.ORT,m_etEinsatzortOrt.getText().toString());
            order.getOrderItem().VON.STANDORT.ORTSTEIL = getChangedStringOrNull(m_Order.getOrderItem().VON.STANDORT.ORTSTEIL,m_etEinsatzortOrtsteil.getText().toString());
            order.getOrderItem().VON.STANDORT.BEMERKUNG = getChangedStringOrNull(m_Order.getOrderItem().VON.STANDORT.BEMERKUNG,m_etEinsatzortBemerkung.getText().toString());
            order.getOrderItem().NACH.STANDORT.BEZEICHNUNG1 = getChangedStringOrNull(m_Order.getOrderItem().NACH.STANDORT.BEZEICHNUNG1,m_etZielortBezeichnung1.getText().toString());
            order.getOrderItem().NACH.STANDORT.BEZEICHNUNG2 = getChangedStringOrNull(m_Order.getOrderItem().NACH.STANDORT.BEZEICHNUNG2,m_etZielortBezeichnung2.getText().toString());
            order.getOrderItem().NACH.STANDORT.STRASSE = getChangedStringOrNull(m_Order.getOrderItem().NACH.STANDORT.STRASSE,m_etZielortStrasse.getText().toString());
            order.getOrderItem().NACH.STANDORT.PLZ = getChangedStringOrNull(m_Order.getOrderItem().NACH.STANDORT.PLZ,m_etZielortPLZ.getText().toString());
            order.getOrderItem().NACH.STANDORT.ORT = getChangedStringOrNull(m_Order.getOrderItem().NACH.STANDORT.ORT,m_etZielortOrt.getText().toString());
            order.getOrderItem().NACH.STANDORT.ORTSTEIL = getChangedStringOrNull(m_Order.getOrderItem().NACH.STANDORT.ORTSTEIL,m_etZielortOrtsteil.getText().toString());
            order.getOrderItem().NACH.STANDORT.BEMERKUNG = getChangedStringOrNull(m_Order.getOrderItem().NACH.STANDORT.BEMERKUNG,m_etZielortBemerkung.getText().toString());
            ((EditOrderActivity) getActivity()).setOrder(order);
            // OldOrder speichern für detection of change
            Order oldOrder = activity.getOldOrder();
            oldOrder.getOrderItem().VON.STANDORT.BEZEICHNUNG1 = m_etEinsatzortBezeichnung1.getText().toString();
            oldOrder.getOrderItem().VON.STANDORT.BEZEICHNUNG2 = m_etEinsatzortBezeichnung2.getText().toString();
            oldOrder.getOrderItem().VON.STANDORT.STRASSE = m_etEinsatzortStrasse.getText().toString();
            oldOrder.getOrderItem().VON.STANDORT.PLZ = m_etEinsatzortPLZ.getText().toString();
            oldOrder.getOrderItem().VON.STANDORT.ORT = m_etEinsatzortOrt.getText().toString();
            oldOrder.getOrderItem().VON.STANDORT.ORTSTEIL = m_etEinsatzortOrtsteil.getText().toString();
            oldOrder.getOrderItem().VON.STANDORT.BEMERKUNG = m_etEinsatzortBemerkung.getText().toString();
            oldOrder.getOrderItem().NACH.STANDORT.BEZEICHNUNG1 = m_etZielortBezeichnung1.getText().toString();
            oldOrder.getOrderItem().NACH.STANDORT.BEZEICHNUNG2 = m_etZielortBezeichnung2.getText().toString();
            oldOrder.getOrderItem().NACH.STANDORT.STRASSE = m_etZielortStrasse.getText().toString();
            oldOrder.getOrderItem().NACH.STANDORT.PLZ = m_etZielortPLZ.getText().toString();
            oldOrder.getOrderItem().NACH.STANDORT.ORT = m_etZielortOrt.getText().toString();
            oldOrder.getOrderItem().NACH.STANDORT.ORTSTEIL = m_etZielortOrtsteil.getText().toString();
            oldOrder.getOrderItem().NACH.STANDORT.BEMERKUNG = m_etZielortBemerkung.getText().toString();
            ((EditOrderActivity) getActivity()).setOldOrder(oldOrder);
        }
    }

    /**
     * Returns newValue only when it counts as a change, and null otherwise. Both null gives null.
     * With a null oldValue, only non-empty text counts, so (null, "") gives null and (null, "A")
     * gives "A". With a non-null oldValue, any difference counts, so ("A", "A") gives null, ("A",
     * "B") gives "B" and ("A", "") gives "". A null newValue with a non-null oldValue also gives
     * null.
     */
    private String getChangedStringOrNull(String oldValue, String newValue){
        String ret = null;
        if (oldValue == null && newValue == null)
            return ret;
        // newValue must not be null in this branch, but every caller passes getText().toString(),
        // which is never null.
        if (oldValue == null){
            if (!newValue.equals(""))
                ret = newValue;
        } else if (!oldValue.equals(newValue))
            ret= newValue;
        return ret;
    }

    /**
     * Takes the search result for one side and copies its six address extras into that side's
     * fields. The remark field is never touched by a search result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A result without data, as when the search is left without choosing, throws a
            // NullPointerException here. It is caught below, so the fields keep their text. The
            // result code is not checked; only the "Success" extra decides.
            if (data.getExtras().getBoolean("Success", false)) {
                // Request code 0 = Einsatzort, 1 = Zielort
                if (requestCode == SearchCode.REQUEST_CODE_SEARCH_EINSATZORT) {
                    // A key missing from the extras gives null, and setText(null) empties that
                    // field.
                    m_etEinsatzortBezeichnung1.setText(data.getExtras().getString("Name1"));
                    m_etEinsatzortBezeichnung2.setText(data.getExtras().getString("Name2"));
                    m_etEinsatzortStrasse.setText(data.getExtras().getString("Strasse"));
                    m_etEinsatzortOrt.setText(data.getExtras().getString("Ort"));
                    m_etEinsatzortOrtsteil.setText(data.getExtras().getString("Ortsteil"));
                    m_etEinsatzortPLZ.setText(data.getExtras().getString("PLZ"));
                } else if (requestCode == SearchCode.REQUEST_CODE_SEARCH_ZIELORT) {
                    m_etZielortBezeichnung1.setText(data.getExtras().getString("Name1"));
                    m_etZielortBezeichnung2.setText(data.getExtras().getString("Name2"));
                    m_etZielortStrasse.setText(data.getExtras().getString("Strasse"));
                    m_etZielortOrt.setText(data.getExtras().getString("Ort"));
                    m_etZielortOrtsteil.setText(data.getExtras().getString("Ortsteil"));
                    m_etZielortPLZ.setText(data.getExtras().getString("PLZ"));
                }
            }
        } catch (Exception ex) {
            // Only the message is logged, not the stack trace, unlike the other catch blocks in
            // this class.
            Timber.e(ex.getMessage());
        }
        // Called after handling, whether the copy succeeded or failed.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The request code is sent both as the result code and as the "requestCode" extra.
     * onActivityResult uses it to pick the side to fill.
     */
    private void searchEinsatzort() {
        Intent i = new Intent(getActivity(), SearchActivityStandort.class);
        i.putExtra("requestCode", SearchCode.REQUEST_CODE_SEARCH_EINSATZORT);
        startActivityForResult(i, SearchCode.REQUEST_CODE_SEARCH_EINSATZORT);
    }

    /**
     * Same as searchEinsatzort, but the result fills the destination fields.
     */
    private void searchZielort() {
        Intent i = new Intent(getActivity(), SearchActivityStandort.class);
        i.putExtra("requestCode", SearchCode.REQUEST_CODE_SEARCH_ZIELORT);
        startActivityForResult(i, SearchCode.REQUEST_CODE_SEARCH_ZIELORT);
    }

    /**
     * Enables or disables each location field from the options table, which has one set of options
     * for new orders and one for editing. A field whose option is missing stays enabled.
     */
    private void checkEditOrderOptions() {
        CareManDataSource datasource = new CareManDataSource(getContext());
        try {
            datasource.open();

            // Optionen-Tabelle prüfen um Details enabled zu schalten
            if (m_isNewOrder) {
                // A null options object leaves every field in the enabled state it has from the
                // layout.
                fieldListSingleItemNewOrder optionsitem = datasource.getNewOrderOptions();
                if (optionsitem != null) {
                    m_etEinsatzortBezeichnung1.setEnabled(validateOption(optionsitem.Von.Bezeichnung1));
                    m_etEinsatzortBezeichnung2.setEnabled(validateOption(optionsitem.Von.Bezeichnung2));
                    m_etEinsatzortStrasse.setEnabled(validateOption(optionsitem.Von.Strasse));
                    m_etEinsatzortPLZ.setEnabled(validateOption(optionsitem.Von.PLZ));
                    m_etEinsatzortOrt.setEnabled(validateOption(optionsitem.Von.Ort));
                    m_etEinsatzortOrtsteil.setEnabled(validateOption(optionsitem.Von.Ortsteil));
                    m_etEinsatzortBemerkung.setEnabled(validateOption(optionsitem.Von.Bemerkung));

                    m_etZielortBezeichnung1.setEnabled(validateOption(optionsitem.Nach.Bezeichnung1));
                    m_etZielortBezeichnung2.setEnabled(validateOption(optionsitem.Nach.Bezeichnung2));
                    m_etZielortStrasse.setEnabled(validateOption(optionsitem.Nach.Strasse));
                    m_etZielortPLZ.setEnabled(validateOption(optionsitem.Nach.PLZ));
                    m_etZielortOrt.setEnabled(validateOption(optionsitem.Nach.Ort));
                    m_etZielortOrtsteil.setEnabled(validateOption(optionsitem.Nach.Ortsteil));
                    m_etZielortBemerkung.setEnabled(validateOption(optionsitem.Nach.Bemerkung));


                }
            } else {
                // Same mapping as the new-order branch, but read from the edit-order options.
                fieldListSingleItemEditOrder optionsitem = datasource.getEditOrderOptions();
                if (optionsitem != null) {
                    m_etEinsatzortBezeichnung1.setEnabled(validateOption(optionsitem.Von.Bezeichnung1));
                    m_etEinsatzortBezeichnung2.setEnabled(validateOption(optionsitem.Von.Bezeichnung2));
                    m_etEinsatzortStrasse.setEnabled(validateOption(optionsitem.Von.Strasse));
                    m_etEinsatzortPLZ.setEnabled(validateOption(optionsitem.Von.PLZ));
                    m_etEinsatzortOrt.setEnabled(validateOption(optionsitem.Von.Ort));
                    m_etEinsatzortOrtsteil.setEnabled(validateOption(optionsitem.Von.Ortsteil));
                    m_etEinsatzortBemerkung.setEnabled(validateOption(optionsitem.Von.Bemerkung));

                    m_etZielortBezeichnung1.setEnabled(validateOption(optionsitem.Nach.Bezeichnung1));
                    m_etZielortBezeichnung2.setEnabled(validateOption(optionsitem.Nach.Bezeichnung2));
                    m_etZielortStrasse.setEnabled(validateOption(optionsitem.Nach.Strasse));
                    m_etZielortPLZ.setEnabled(validateOption(optionsitem.Nach.PLZ));
                    m_etZielortOrt.setEnabled(validateOption(optionsitem.Nach.Ort));
                    m_etZielortOrtsteil.setEnabled(validateOption(optionsitem.Nach.Ortsteil));
                    m_etZielortBemerkung.setEnabled(validateOption(optionsitem.Nach.Bemerkung));
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
        } finally {
            datasource.close();
        }
    }

    /**
     * A missing option enables the field, and so does exactly "J" in either case. Any other value
     * disables it: "j" gives true, "N" gives false and "" gives false.
     */
    private boolean validateOption(String optionValue) {
        if (optionValue == null)
            return true;
        else
            return optionValue.equalsIgnoreCase("J");
    }

    /**
     * Makes sure setText gets "" for a missing value, never null.
     */
    private String getSafeString(String value){
        if (value == null)
            return "";
        else
            return value;

    }
}
