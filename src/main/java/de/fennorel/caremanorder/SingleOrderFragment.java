/*
 * Shows one order with patient, pickup and destination details, offers action buttons for it,
 * lists its intermediate stops, and applies changes that arrive on the event bus. The order id is
 * parked in the application object by setContent and read back in onActivityCreated, which loads
 * the order from the local database, binds the views, fills them and builds the buttons. A status
 * button or "Auftrag übernehmen" sends the requested status through RestCommunicator and keeps it
 * in m_targetStatus. Only when bus event 1 arrives is that status written to the database and
 * shown, and the buttons are rebuilt. The bus registration lasts from onStart to onStop.
 */
package de.fennorel.caremanorder;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.fennorel.caremanorder.bus.BusEvent;
import de.fennorel.caremanorder.bus.BusProvider;
import de.fennorel.caremanorder.datamodel.Order;
import de.fennorel.caremanorder.rest.RestCommunicator;
import de.fennorel.caremanorder.rest.items.coredata.fmsItem;
import de.fennorel.caremanorder.rest.items.order.pastItem;

import java.util.List;

/**
 * Acts as the click listener only for the status buttons built from getAllowedFMS, whose view id
 * carries the status number; every other button has its own anonymous listener.
 */
public class SingleOrderFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Action button container; setButtons empties and refills it on every call.
	 */
	private                 LinearLayout    m_Layout;
    private ListView        m_lvPast;
	private Order           m_Order;
    private CareManDataSource m_dataSource;
    /**
     * m_actualStatus is "0" for an order not yet taken, which selects the accept/delete buttons;
     * m_targetStatus holds a requested status until bus event 1 makes it the actual one.
     */
    private String            m_actualStatus, m_targetStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		 // attachToRoot is false because the fragment framework adds the returned view to the
		 // container itself.
		 return  inflater.inflate(R.layout.fragment_order_final, container, false); //layout of the fragment
    }

    /**
     * The cast is applied to ctx itself, so callers must pass the CareManApplication instance (for
     * example getApplicationContext()), not an activity.
     */
    public void setContent(Context ctx,long id)
    {
        //set ID to static application variable, so if context has been dropped the id will not be lost
        ((CareManApplication) ctx).setSingleOrderFragmentOrderID(id);
    }

    /**
     * Opens a fresh data source for a single read and closes it again; the result may be null,
     * which onActivityCreated treats as "nothing to show".
     */
    private void setOrder(Context ctx, long id) {
        m_dataSource = new CareManDataSource(ctx);
        m_dataSource.open();
        m_Order =	m_dataSource.getSingleOrderByID(id);
        m_dataSource.close();
    }

    private TextView    	m_Name;
    private TextView    	m_Belegart;
    private TextView    	m_Abholtermin;
    private TextView    	m_Datum;
    private TextView    	m_Von_Bezeichnung1;
    private TextView    	m_Von_Strasse;
    private TextView    	m_Von_PLZOrt;
    private TextView    	m_Uebergabe;
    private TextView    	m_Datum2;
    private TextView    	m_Nach_Bezeichnung1;
    private TextView    	m_Nach_Strasse;
    private TextView    	m_Nach_PLZOrt;
    private TextView    	m_Alarm;
    private TextView    	m_Transportart;
    private TextView    	m_Auftragsnummer;
    private TextView    	m_Status;

	/**
	 * Rebuilds all action buttons for m_actualStatus, which must be set first: allowed-status
	 * buttons, or accept and delete when the status is "0", then the two navigation buttons in
	 * every case. Any exception ends the build, leaving only the buttons added before it.
	 */
	private void setButtons(Context ctx) {
        try
        {
            // Needed because this runs again after every status change; without it the old buttons
            // would stay and new ones would be appended below them.
            m_Layout.removeAllViews();
            if (!m_actualStatus.equals("0"))
            {
                m_dataSource = new CareManDataSource(ctx);
                m_dataSource.open();
                List<fmsItem> items = m_dataSource.getAllowedFMS(m_actualStatus);
                m_dataSource.close();
                for (int i = 0; i < items.size(); i++) {
                    Button button = new Button(ctx);
                    button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    button.setText(items.get(i).Bezeichnung);
                    // The status number becomes the view id, and onClick reads it back; for
                    // example Nummer "4" gives id 4 and a target status of "4". A Nummer that is
                    // not an integer throws and ends the build here.
                    button.setId(Integer.parseInt(items.get(i).Nummer));
                    button.setOnClickListener(this);
                    m_Layout.addView(button);
                }
            } else
            {
                Button button = new Button(ctx);
                button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Taking over the order sends status "3" through acceptOrder rather than through
                // the shared onClick.
                button.setText("Auftrag übernehmen");
                button.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        acceptOrder();
                    }
                });
                m_Layout.addView(button);

               Button button2 = new Button(ctx);
                button2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Deleting only removes the local row and leaves the screen; no request goes to
                // the server.
                button2.setText("Löschen");
                button2.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOrder();
                    }
                });
                m_Layout.addView(button2);
            }
            // The two navigation buttons are appended after either button set, so they are always
            // last.
            Button button = new Button(ctx);
            button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            button.setText("Navigation zur Startadresse");
            button.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToStart();
                }
            });
            m_Layout.addView(button);

            Button button3 = new Button(ctx);
            button3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            button3.setText("Navigation zur Zieladresse");
            button3.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToTarget();
                }
            });
            m_Layout.addView(button3);
        }catch (Exception e)
        {
        }

    }

    /**
     * Copies the order into the views, filling each field only when its source value is non-null
     * so that a missing value keeps the layout's text. It then applies the bold rules, derives
     * m_actualStatus and builds the buttons, so views must be bound and m_Order non-null before
     * the call.
     */
    private void setContentOfView()
    {
        Resources r = getActivity().getResources();

        // The name is shown only when both parts exist, as "Nachname, Vorname".
        if (m_Order.getOrderItem().PATIENT.NACHNAME != null && m_Order.getOrderItem().PATIENT.VORNAME != null)
        {
            m_Name.setText(m_Order.getOrderItem().PATIENT.NACHNAME + ", " +  m_Order.getOrderItem().PATIENT.VORNAME);
        }


        // Unlike the other fields, BELEGART is set without a null check.
        m_Belegart.setText(m_Order.getOrderItem().BELEGART);

         if (m_Order.getOrderItem().ABHOLTERMIN != null)
        {
            // Labelled fields go through a string resource that takes the value as its format
            // argument.
            m_Abholtermin.setText(r.getString(R.string.orders_row_final_abholtermin, m_Order.getOrderItem().ABHOLTERMIN));
        }

        if (m_Order.getOrderItem().DATUM != null)
        {
            m_Datum.setText(m_Order.getOrderItem().DATUM);
        }


        if (m_Order.getOrderItem().VON.STANDORT.BEZEICHNUNG1 != null)
        {
            m_Von_Bezeichnung1.setText(m_Order.getOrderItem().VON.STANDORT.BEZEICHNUNG1);
        }

        if (m_Order.getOrderItem().VON.STANDORT.STRASSE != null)
        {
            m_Von_Strasse.setText(m_Order.getOrderItem().VON.STANDORT.STRASSE);
        }


        // Postal code and town are joined with one space and shown only when both are present.
        if (m_Order.getOrderItem().VON.STANDORT.PLZ != null && m_Order.getOrderItem().VON.STANDORT.ORT != null)
        {
            m_Von_PLZOrt.setText(m_Order.getOrderItem().VON.STANDORT.PLZ +" " +  m_Order.getOrderItem().VON.STANDORT.ORT);
        }

        if (m_Order.getOrderItem().UEBERGABE != null)
        {
            m_Uebergabe.setText(r.getString(R.string.orders_row_final_Uebergabe, m_Order.getOrderItem().UEBERGABE));
        }


        // The second date field shows the same DATUM as the first one.
        if (m_Order.getOrderItem().DATUM != null)
        {
            m_Datum2.setText(m_Order.getOrderItem().DATUM);
        }


        if (m_Order.getOrderItem().NACH.STANDORT.BEZEICHNUNG1 != null)
        {
            m_Nach_Bezeichnung1.setText(m_Order.getOrderItem().NACH.STANDORT.BEZEICHNUNG1);
        }

        if (m_Order.getOrderItem().NACH.STANDORT.STRASSE != null)
        {
            m_Nach_Strasse.setText(m_Order.getOrderItem().NACH.STANDORT.STRASSE);
        }


        if (m_Order.getOrderItem().NACH.STANDORT.PLZ != null && m_Order.getOrderItem().NACH.STANDORT.ORT != null)
        {
            m_Nach_PLZOrt.setText(m_Order.getOrderItem().NACH.STANDORT.PLZ + " " +  m_Order.getOrderItem().NACH.STANDORT.ORT);
        }


        if (m_Order.getOrderItem().ALARM != null)
        {
            m_Alarm.setText(r.getString(R.string.orders_row_final_Alarm, m_Order.getOrderItem().ALARM));
        }

        if (m_Order.getOrderItem().TRANSPORTART != null)
        {
            m_Transportart.setText(r.getString(R.string.orders_row_final_Transportart, m_Order.getOrderItem().TRANSPORTART));
        }


        if (m_Order.getOrderItem().AUFTRAGNR != null)
        {
            m_Auftragsnummer.setText(m_Order.getOrderItem().AUFTRAGNR);
        }


        if (m_Order.getOrderItem().STATUS != null)
        {
            // toString() on STATUS means it is an object (the later == 0 comparison unboxes it); a
            // null STATUS leaves the text unchanged here.
            m_Status.setText(m_Order.getOrderItem().STATUS.toString());
        }

        // TERMINART "0" bolds the pickup time and date; TERMINART "1" below bolds the handover
        // time and second date instead.
        if (m_Order.getOrderItem().TERMINART != null)
        {
            if (m_Order.getOrderItem().TERMINART.equals("0"))
            {
                m_Abholtermin.setTypeface(null, Typeface.BOLD);
                m_Datum.setTypeface(null, Typeface.BOLD);
            }
        }

        // "".equals(null) is false, so the inner null check is what keeps a missing remark from
        // bolding; any non-empty remark bolds the whole pickup address.
        if (!"".equals(m_Order.getOrderItem().VON.STANDORT.BEMERKUNG))
            if (m_Order.getOrderItem().VON.STANDORT.BEMERKUNG != null)
            {
                m_Von_Bezeichnung1.setTypeface(null, Typeface.BOLD);
                m_Von_Strasse.setTypeface(null, Typeface.BOLD);
                m_Von_PLZOrt.setTypeface(null, Typeface.BOLD);
            }
        if (m_Order.getOrderItem().TERMINART != null && m_Order.getOrderItem().TERMINART.equals("1")) {
            m_Uebergabe.setTypeface(null, Typeface.BOLD);
            m_Datum2.setTypeface(null, Typeface.BOLD);
        }

        // The destination address is bolded by the same rule using the destination's remark.
        if (!"".equals(m_Order.getOrderItem().NACH.STANDORT.BEMERKUNG))
            if (m_Order.getOrderItem().NACH.STANDORT.BEMERKUNG != null)
            {
                m_Nach_Bezeichnung1.setTypeface(null, Typeface.BOLD);
                m_Nach_Strasse.setTypeface(null, Typeface.BOLD);
                m_Nach_PLZOrt.setTypeface(null, Typeface.BOLD);
            }

        // Status 0 becomes "0" with an empty status text; any other value becomes its decimal
        // string, for example 5 gives "5". This must happen before setButtons, which branches on
        // it.
        if (m_Order.getOrderItem().STATUS == 0)
        {
            m_actualStatus = "0";
            m_Status.setText("");
        }
        else m_actualStatus = String.valueOf(m_Order.getOrderItem().STATUS);
        setButtons(getActivity());

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);


        m_Name = (TextView)getActivity().findViewById(R.id.fragment_order_final_tvName);
        m_Belegart = (TextView)getActivity().findViewById(R.id.fragment_order_final_tvBelegart);
        m_Abholtermin = (TextView)getActivity().findViewById(R.id.fragment_order_final_tvAbholtermin);
        m_Datum = (TextView)getActivity().findViewById(R.id.fragment_order_final_tvDatum);
        m_Von_Bezeichnung1 = (TextView)getActivity().findViewById(R.id.fragment_order_final_tvVonBezeichnung1);
        m_Von_Strasse = (TextView)getActivity().findViewById(R.id.fragment_order_final_tvVonStrasse);
        m_Von_PLZOrt = (TextView)getActivity().findViewById(R.id.fragment_order_final_tvVonPLZOrt);
        m_Uebergabe = (TextView)getActivity().findViewById(R.id.fragment_order_final_tvUebergabe);
        m_Datum2 = (TextView)getActivity().findViewById(R.id.fragment_order_final_tvDatum2);
        m_Nach_Bezeichnung1 = (TextView)getActivity().findViewById(R.id.fragment_order_final_tvNachBezeichnung1);
        m_Nach_Strasse = (TextView)getActivity().findViewById(R.id.fragment_order_final_tvNachStrasse);
        m_Nach_PLZOrt = (TextView)getActivity().findViewById(R.id.fragment_order_final_tvNachPLZOrt);
        m_Alarm = (TextView)getActivity().findViewById(R.id.fragment_order_final_tvAlarm);
        m_Transportart = (TextView)getActivity().findViewById(R.id.fragment_order_final_tvTransportart);
        m_Auftragsnummer = (TextView)getActivity().findViewById(R.id.fragment_order_final_tvAuftragsnummer);
        m_Status = (TextView)getActivity().findViewById(R.id.fragment_order_final_tvStatus);
        m_Layout = (LinearLayout)getActivity().findViewById(R.id.fragment_order_final_actionlayout);
        m_lvPast = (ListView)getActivity().findViewById(R.id.fragment_order_final_pastlist);

        ((MainActivity)getActivity()).setActionBarTitleAndFab("Auftrag", false);
         //read id from static application variable, so if context has been dropped the id will not be lost
        setOrder(getActivity(), ((CareManApplication)getActivity().getApplicationContext()).getSingleOrderFragmentOrderID());

        // Both the content and the stop list read from m_Order, so neither runs when no order was
        // found for the id.
        if (m_Order != null)    {setContentOfView(); showPastItems();}
    }

    /**
     * Lists the stops of a line order; tapping one asks whether the patient was transported and
     * reports it, and the stop is stored on the confirmation (bus event 3).
     */
    private void showPastItems()
    {
        // Without stops the method returns early and leaves any adapter already on the list
        // untouched.
        if (m_Order.getOrderItem().UEBER == null) return;
        m_lvPast.setAdapter(new PastAdapter(getActivity(), m_Order.getOrderItem().UEBER));
        m_lvPast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes UEBER directly, so the adapter's rows must follow the
                // list's order one to one.
                final pastItem past = m_Order.getOrderItem().UEBER.get(position);
                DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // "Ja" sends "J" and "Nein" sends "N"; the local stop is not changed here
                        // but when bus event 3 arrives.
                        new RestCommunicator(getActivity()).SendPastSTatus(getActivity(), m_Order.getOrderItem().AUFTRAGNR, past.PASTID,
                                which == DialogInterface.BUTTON_POSITIVE ? "J" : "N", "0", "0");
                    }
                };
                new AlertDialog.Builder(getActivity()).setMessage("Wurde der Patient transportiert?")
                        .setPositiveButton("Ja", answer).setNegativeButton("Nein", answer).show();
            }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registered after the order is loaded, so that no bus event arrives before it; the catch
        // hides repeated registration.
        try {BusProvider.getInstance().register(this);}catch  (Exception e) {}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved here; the order id survives in the application object instead.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop()
    {
        // Unregistering happens before super.onStop(); the catch hides the exception when this
        // fragment was not registered.
        try {BusProvider.getInstance().unregister(this);} catch  (Exception e) {}
        super.onStop();
    }

  @Subscribe
    public void handleBusEvent(BusEvent e)
    {
        // Event 1 adopts the last requested status: for example, after a click on button id 4, "4"
        // is stored in the database, the in-memory order and the status text, and the buttons for
        // status 4 are built.
        if (e.m_ID == 1)
        {
            m_actualStatus = m_targetStatus;

            m_dataSource = new CareManDataSource(getActivity());
            m_dataSource.open();
            m_dataSource.updateOrderStatus(m_Order.getID(), Integer.parseInt(m_actualStatus));
            m_dataSource.close();

            m_Order.getOrderItem().STATUS = Integer.parseInt(m_actualStatus);
            // Status 0 is shown as an empty text, matching setContentOfView.
            m_Status.setText(m_Order.getOrderItem().STATUS == 0 ? "" : m_actualStatus);
            setButtons(getActivity());
        }
        else if (e.m_ID == 3)
        {
            m_dataSource = new CareManDataSource(getActivity());
            m_dataSource.open();
            // The stop is stored with "j" and the transported flag carried by the event; the order
            // is then reloaded so the rebuilt list shows the database state.
            m_dataSource.updatePast(e.m_pastID, "j", e.m_pastTransported);
            m_dataSource.close();
            setOrder(getActivity(), m_Order.getID());
            showPastItems();
        }
   }

    // Button has been clicked --> handle Buttonclick
    @Override
    public void onClick(View v) {
        // The clicked button's view id is the status number set in setButtons.
        m_targetStatus  =  String.valueOf(v.getId());
        RestCommunicator helper = new RestCommunicator(getActivity());
        helper.SendOrderStatus(getActivity(), m_targetStatus, m_Order.getOrderItem().AUFTRAGNR, "0", "0");
    }

    public void navigateToTarget()
    {
        // Builds a geo URI such as "geo:52.5,13.4" from the destination coordinates; startActivity
        // throws ActivityNotFoundException when no installed app handles it.
        String map = "geo:"+ m_Order.getOrderItem().NACH.STANDORT.LATITUDE + ","+m_Order.getOrderItem().NACH.STANDORT.LONGITUDE;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(map)));
    }

    public void navigateToStart()
    {
        // Same as navigateToTarget, using the pickup location's coordinates.
        String map = "geo:"+ m_Order.getOrderItem().VON.STANDORT.LATITUDE + ","+m_Order.getOrderItem().VON.STANDORT.LONGITUDE;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(map)));
    }

    public void acceptOrder()
    {
        // Like a status button, the requested "3" becomes the actual status only when bus event 1
        // arrives.
        m_targetStatus  =   "3";
        RestCommunicator helper = new RestCommunicator(getActivity());
        helper.SendOrderStatus(getActivity(), m_targetStatus, m_Order.getOrderItem().AUFTRAGNR, "0", "0");
    }

    /**
     * Removes the order from the local database only, then pops the back stack to leave this
     * fragment.
     */
    public void deleteOrder()
    {
        m_dataSource = new CareManDataSource(getActivity());
        m_dataSource.open();
        m_dataSource.deleteOrderByID(m_Order.getID());
        m_dataSource.close();
        getFragmentManager().popBackStack();
    }
}
