/*
 * Fills each row of an order list from the order item held by an Order. getView inflates a row or
 * reuses a recycled one, caching its text views in a ViewHolder stored as the row's tag. It then
 * swaps null strings in the item for empty ones, writes the patient, times, from and to locations,
 * alarm, transport type, order number and status, and sets the row's emphasis. Rows are reused, so
 * every typeface, visibility and colour that a later branch may change is first reset to a
 * default. Only then is it raised to bold, shown or turned red, according to the appointment type,
 * location remarks, a stored preference and the infection flag.
 */
package de.fennorel.caremanorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.fennorel.caremanorder.datamodel.Order;
import de.fennorel.caremanorder.rest.items.order.orderItem;

import java.util.List;

public class OrdersAdapter extends ArrayAdapter<Order>
{
    /**
     * Used for string resources, the layout inflater and the default shared preferences.
     */
    private final Context context;
    /**
     * The same list handed to the ArrayAdapter constructor; getView reads entries from it by
     * position and changes them in place through setOrderItem.
     */
    private final List<Order> itemsArrayList;


    public OrdersAdapter(Context context, List<Order> itemsArrayList)
    {
        // The layout id given to the superclass is also the one getView inflates itself, since
        // getView is overridden.
        super(context, R.layout.orders_row_final, itemsArrayList);
        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    /**
     * Builds one row in a fixed order: get or create the holder, clean the item, write all texts,
     * reset styles, then apply the conditional bold, visibility and colour rules.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // 1. Create inflater
        Resources res = context.getResources();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Reuse convertView or inflate a new rowView
        View rowView = convertView;

        ViewHolder holder;

        // Inflating and calling findViewById only when no recycled row is offered keeps the
        // lookups to once per row view.
        if (rowView == null)
        {
            rowView = inflater.inflate(R.layout.orders_row_final, parent, false);

            holder = new ViewHolder();

            holder.Name = rowView.findViewById(R.id.orders_row_final_tvName);
            holder.Belegart = rowView.findViewById(R.id.orders_row_final_tvBelegart);
            holder.Abholtermin = rowView.findViewById(R.id.orders_row_final_tvAbholtermin);
            holder.Datum = rowView.findViewById(R.id.orders_row_final_tvDatum);
            holder.Datum_Bezeichnung2 = rowView.findViewById(R.id.orders_row_final_tvDatum_Bezeichnung2);
            holder.Von_Bezeichnung1 = rowView.findViewById(R.id.orders_row_final_tvVonBezeichnung1);
            holder.Von_Bezeichnung2 = rowView.findViewById(R.id.orders_row_final_tvVonBezeichnung2);
            holder.Von_Strasse = rowView.findViewById(R.id.orders_row_final_tvVonStrasse);
            holder.Von_PLZOrt = rowView.findViewById(R.id.orders_row_final_tvVonPLZOrt);
            holder.Uebergabe = rowView.findViewById(R.id.orders_row_final_tvUebergabe);
            holder.Datum2 = rowView.findViewById(R.id.orders_row_final_tvDatum2);
            holder.Datum2_Bezeichnung2 = rowView.findViewById(R.id.orders_row_final_tvDatum2_Bezeichnung2);
            holder.Nach_Bezeichnung1 = rowView.findViewById(R.id.orders_row_final_tvNachBezeichnung1);
            holder.Nach_Bezeichnung2 = rowView.findViewById(R.id.orders_row_final_tvNachBezeichnung2);
            holder.Nach_Strasse = rowView.findViewById(R.id.orders_row_final_tvNachStrasse);
            holder.Nach_PLZOrt = rowView.findViewById(R.id.orders_row_final_tvNachPLZOrt);
            holder.Alarm = rowView.findViewById(R.id.orders_row_final_tvAlarm);
            holder.Transportart = rowView.findViewById(R.id.orders_row_final_tvTransportart);
            holder.Auftragsnummer = rowView.findViewById(R.id.orders_row_final_tvAuftragsnummer);
            holder.Status = rowView.findViewById(R.id.orders_row_final_tvStatus);
            holder.ID = rowView.findViewById(R.id.orders_row_final_tvID);

            // The tag is what lets the else branch recover the holder, so a convertView passed
            // back in must have been built by this method.
            rowView.setTag(holder);
        } else
        {
            holder = (ViewHolder) rowView.getTag();
        }

        // Cleaning must run before any text is built, because Java string concatenation turns null
        // into "null"; with NACHNAME null and VORNAME "Anna" the name reads ", Anna" instead of
        // "null, Anna". The cleaned item is written back into the Order, and repeating this on
        // each display changes nothing further.
        itemsArrayList.get(position).setOrderItem(checkItemForNullStrings(itemsArrayList.get(position).getOrderItem()));
        // String.valueOf hands setText a string whatever type getID returns, so a numeric id is
        // shown as text and not taken as a string resource id.
        holder.ID.setText(String.valueOf(itemsArrayList.get(position).getID()));

        // The resource string is formatted with one argument built as "NACHNAME, VORNAME".
        holder.Name.setText(res.getString(R.string.orders_row_final_name, itemsArrayList.get(position).getOrderItem().PATIENT.NACHNAME + ", " + itemsArrayList.get(position).getOrderItem().PATIENT.VORNAME));


        holder.Belegart.setText(itemsArrayList.get(position).getOrderItem().BELEGART);

        holder.Abholtermin.setText(res.getString(R.string.orders_row_final_abholtermin, itemsArrayList.get(position).getOrderItem().ABHOLTERMIN));


        // Datum and Datum_Bezeichnung2 get the same DATUM text; which one stays visible is decided
        // by the preference check near the end.
        holder.Datum.setText(itemsArrayList.get(position).getOrderItem().DATUM);

        //from datum to datum_bezeichnung2
        holder.Datum_Bezeichnung2.setText(itemsArrayList.get(position).getOrderItem().DATUM);

        // When VON is null these views are emptied, so a recycled row does not keep the text of
        // the order it showed before; STANDORT itself is assumed non-null.
        if (itemsArrayList.get(position).getOrderItem().VON != null)
        {
            holder.Von_Bezeichnung1.setText(itemsArrayList.get(position).getOrderItem().VON.STANDORT.BEZEICHNUNG1);

            holder.Von_Bezeichnung2.setText(itemsArrayList.get(position).getOrderItem().VON.STANDORT.BEZEICHNUNG2);

            holder.Von_Strasse.setText(itemsArrayList.get(position).getOrderItem().VON.STANDORT.STRASSE);

            // ZUSATZ is not cleaned by checkItemForNullStrings, so it is tested here; PLZ "12345",
            // ORT "Berlin", ZUSATZ "Haus B" gives "12345 Berlin / Haus B", while null or "" gives
            // "12345 Berlin".
            if (itemsArrayList.get(position).getOrderItem().VON.STANDORT.ZUSATZ != null && itemsArrayList.get(position).getOrderItem().VON.STANDORT.ZUSATZ.length() > 0)
            {
                holder.Von_PLZOrt.setText(itemsArrayList.get(position).getOrderItem().VON.STANDORT.PLZ + " " + itemsArrayList.get(position).getOrderItem().VON.STANDORT.ORT + " / " + itemsArrayList.get(position).getOrderItem().VON.STANDORT.ZUSATZ);
            } else
                {
                holder.Von_PLZOrt.setText(itemsArrayList.get(position).getOrderItem().VON.STANDORT.PLZ + " " + itemsArrayList.get(position).getOrderItem().VON.STANDORT.ORT);
            }
        } else
        {
            holder.Von_Bezeichnung1.setText("");
            holder.Von_Bezeichnung2.setText("");
            holder.Von_Strasse.setText("");
            holder.Von_PLZOrt.setText("");
        }


        holder.Uebergabe.setText(res.getString(R.string.orders_row_final_Uebergabe, itemsArrayList.get(position).getOrderItem().UEBERGABE));

        // Datum2 and Datum2_Bezeichnung2 show DATUM as well, the same value as the pickup-side
        // date views.
        holder.Datum2.setText(itemsArrayList.get(position).getOrderItem().DATUM);

        //from datum2 to datum2_bezeichnung2
        holder.Datum2_Bezeichnung2.setText(itemsArrayList.get(position).getOrderItem().DATUM);

        // Mirrors the from-location block, with the same ZUSATZ rule for the postcode line.
        if (itemsArrayList.get(position).getOrderItem().NACH != null)
        {
            try
            {
                holder.Nach_Bezeichnung1.setText(itemsArrayList.get(position).getOrderItem().NACH.STANDORT.BEZEICHNUNG1);

                holder.Nach_Bezeichnung2.setText(itemsArrayList.get(position).getOrderItem().NACH.STANDORT.BEZEICHNUNG2);

                holder.Nach_Strasse.setText(itemsArrayList.get(position).getOrderItem().NACH.STANDORT.STRASSE);

                if (itemsArrayList.get(position).getOrderItem().NACH.STANDORT.ZUSATZ != null && itemsArrayList.get(position).getOrderItem().NACH.STANDORT.ZUSATZ.length() > 0)
                {
                    holder.Nach_PLZOrt.setText(itemsArrayList.get(position).getOrderItem().NACH.STANDORT.PLZ + " " + itemsArrayList.get(position).getOrderItem().NACH.STANDORT.ORT + " / " + itemsArrayList.get(position).getOrderItem().NACH.STANDORT.ZUSATZ);
                } else
                {
                    holder.Nach_PLZOrt.setText(itemsArrayList.get(position).getOrderItem().NACH.STANDORT.PLZ + " " + itemsArrayList.get(position).getOrderItem().NACH.STANDORT.ORT);
                }
            } catch (Exception ex)
            {
                // ignored, the remaining fields are still filled
            }
        } else
        {
            holder.Nach_Bezeichnung1.setText("");
            holder.Nach_Bezeichnung2.setText("");
            holder.Nach_Strasse.setText("");
            holder.Nach_PLZOrt.setText("");
        }

        holder.Alarm.setText(res.getString(R.string.orders_row_final_Alarm, itemsArrayList.get(position).getOrderItem().ALARM));

        holder.Transportart.setText(res.getString(R.string.orders_row_final_Transportart, itemsArrayList.get(position).getOrderItem().TRANSPORTART));

        holder.Auftragsnummer.setText(itemsArrayList.get(position).getOrderItem().AUFTRAGNR);

        // findViewById gives null when the inflated layout has no view with that id, so Status is
        // written only when the view exists.
        if (holder.Status != null) {
            holder.Status.setText(String.valueOf(itemsArrayList.get(position).getOrderItem().STATUS));
        }

        // Name is never recoloured in this method, so its colours serve as the default that
        // Belegart is restored to before the infection check can turn it red.
        ColorStateList oldColors = holder.Name.getTextColors();

        // Resets all styles a previous order may have left on this recycled row: every emphasised
        // view back to normal, the second-designation variants hidden and the plain date views
        // shown.
        holder.Nach_Bezeichnung1.setTypeface(null, Typeface.NORMAL);
        holder.Nach_Strasse.setTypeface(null,  Typeface.NORMAL);
        holder.Nach_PLZOrt.setTypeface(null,  Typeface.NORMAL);
        holder.Abholtermin.setTypeface(null,  Typeface.NORMAL);
        holder.Datum.setTypeface(null,  Typeface.NORMAL);
        holder.Datum_Bezeichnung2.setTypeface(null,  Typeface.NORMAL);
        holder.Von_Bezeichnung1.setTypeface(null,  Typeface.NORMAL);
        holder.Von_Strasse.setTypeface(null,  Typeface.NORMAL);
        holder.Von_PLZOrt.setTypeface(null,  Typeface.NORMAL);
        holder.Uebergabe.setTypeface(null,  Typeface.NORMAL);
        holder.Datum2.setTypeface(null,  Typeface.NORMAL);
        holder.Datum2_Bezeichnung2.setTypeface(null,  Typeface.NORMAL);
        holder.Datum_Bezeichnung2.setVisibility(View.GONE);
        holder.Datum_Bezeichnung2.setTypeface(null,  Typeface.NORMAL);
        holder.Datum2_Bezeichnung2.setVisibility(View.GONE);
        holder.Datum2_Bezeichnung2.setTypeface(null,  Typeface.NORMAL);
        holder.Von_Bezeichnung2.setVisibility(View.GONE);
        holder.Von_Bezeichnung2.setTypeface(null,  Typeface.NORMAL);
        holder.Nach_Bezeichnung2.setVisibility(View.GONE);
        holder.Nach_Bezeichnung2.setTypeface(null,  Typeface.NORMAL);
        holder.Datum.setVisibility(View.VISIBLE);
        holder.Datum2.setVisibility(View.VISIBLE);

        holder.Belegart.setTextColor(oldColors);

        // TERMINART is compared as a string: "0" bolds the pickup time and pickup-side dates, "1"
        // bolds the handover time and handover-side dates, and null or any other value leaves both
        // sides normal.
        if (itemsArrayList.get(position).getOrderItem().TERMINART != null && itemsArrayList.get(position).getOrderItem().TERMINART.equals("0"))
        {
            holder.Abholtermin.setTypeface(null,  Typeface.BOLD);
            holder.Datum.setTypeface(null,  Typeface.BOLD);
            holder.Datum_Bezeichnung2.setTypeface(null,  Typeface.BOLD);
        }

        // A non-empty remark on the from location bolds its name, street and postcode line; the
        // remark text itself is not shown in this row. STANDORT must be non-null whenever VON is
        // set.
        if (itemsArrayList.get(position).getOrderItem().VON != null && itemsArrayList.get(position).getOrderItem().VON.STANDORT.BEMERKUNG != null && !"".equals(itemsArrayList.get(position).getOrderItem().VON.STANDORT.BEMERKUNG) && itemsArrayList.get(position).getOrderItem().VON.STANDORT.BEMERKUNG != null)
        {
            holder.Von_Bezeichnung1.setTypeface(null,  Typeface.BOLD);
            holder.Von_Strasse.setTypeface(null,  Typeface.BOLD);
            holder.Von_PLZOrt.setTypeface(null, Typeface.BOLD);
        }

        if (itemsArrayList.get(position).getOrderItem().TERMINART != null && itemsArrayList.get(position).getOrderItem().TERMINART.equals("1"))
        {
            holder.Uebergabe.setTypeface(null,  Typeface.BOLD);
            holder.Datum2.setTypeface(null,  Typeface.BOLD);
            holder.Datum2_Bezeichnung2.setTypeface(null,  Typeface.BOLD);
        }

        // Same rule for the to location: a non-empty BEMERKUNG bolds its name, street and postcode
        // line.
        if (itemsArrayList.get(position).getOrderItem().NACH != null && itemsArrayList.get(position).getOrderItem().NACH.STANDORT.BEMERKUNG != null && !"".equals(itemsArrayList.get(position).getOrderItem().NACH.STANDORT.BEMERKUNG) && itemsArrayList.get(position).getOrderItem().NACH.STANDORT.BEMERKUNG != null) {
            holder.Nach_Bezeichnung1.setTypeface(null,  Typeface.BOLD);
            holder.Nach_Strasse.setTypeface(null,  Typeface.BOLD);
            holder.Nach_PLZOrt.setTypeface(null, Typeface.BOLD);
        }

        // Preferences are read on every getView call, so a change to the setting shows up the next
        // time rows are drawn; the key comes from a string resource and defaults to false.
        final SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);

        boolean prefBezeichnung2 = SP.getBoolean(context.getResources().getString(R.string.settings_app_bezeichnung2_key), false);

        // Each side is handled on its own: with the setting on, a VON whose BEZEICHNUNG2 is
        // "Station 3" and a NACH whose BEZEICHNUNG2 is "" show Von_Bezeichnung2 and
        // Datum_Bezeichnung2 in place of Datum, while the to side keeps Datum2.
        if(prefBezeichnung2 == true)
        {
            if(itemsArrayList.get(position).getOrderItem().VON != null && itemsArrayList.get(position).getOrderItem().VON.STANDORT.BEZEICHNUNG2 != null && itemsArrayList.get(position).getOrderItem().VON.STANDORT.BEZEICHNUNG2.equalsIgnoreCase("") == false)
            {
                holder.Von_Bezeichnung2.setVisibility(View.VISIBLE);
                holder.Datum_Bezeichnung2.setVisibility(View.VISIBLE);
                holder.Datum.setVisibility(View.GONE);
            }
            if(itemsArrayList.get(position).getOrderItem().NACH != null && itemsArrayList.get(position).getOrderItem().NACH.STANDORT.BEZEICHNUNG2 != null && itemsArrayList.get(position).getOrderItem().NACH.STANDORT.BEZEICHNUNG2.equalsIgnoreCase("") == false)
            {
                holder.Nach_Bezeichnung2.setVisibility(View.VISIBLE);
                holder.Datum2_Bezeichnung2.setVisibility(View.VISIBLE);
                holder.Datum2.setVisibility(View.GONE);
            }
        }

        // STATUS is compared with the boxed integer 0; on a match the text written above is
        // cleared, so a zero status shows blank.
        if (holder.Status != null && itemsArrayList.get(position).getOrderItem().STATUS != null && itemsArrayList.get(position).getOrderItem().STATUS.equals(0))
        {
            holder.Status.setText("");
        }

        // INFEKTION "j" or "J" turns the document type red; otherwise the colour restored from
        // Name stays.
        if(itemsArrayList.get(position).getOrderItem().INFEKTION != null && itemsArrayList.get(position).getOrderItem().INFEKTION.equalsIgnoreCase("j"))
        {
            holder.Belegart.setTextColor(Color.RED);
        }



        return rowView;
    }

    /**
     * One instance per inflated row, holding its views so a recycled row needs no new lookups;
     * Status may be null if the layout lacks that view.
     */
    static class ViewHolder
    {

        public TextView Name;
        public TextView Belegart;
        public TextView Abholtermin;
        public TextView Datum;
        public TextView Datum_Bezeichnung2;
        public TextView Von_Bezeichnung1;
        public TextView Von_Bezeichnung2;
        public TextView Von_Strasse;
        public TextView Von_PLZOrt;
        public TextView Uebergabe;
        public TextView Datum2;
        public TextView Datum2_Bezeichnung2;
        public TextView Nach_Bezeichnung1;
        public TextView Nach_Bezeichnung2;
        public TextView Nach_Strasse;
        public TextView Nach_PLZOrt;
        public TextView Alarm;
        public TextView Transportart;
        public TextView Auftragsnummer;
        public TextView Status;
        public TextView ID;
    }

    /**
     * Replaces null with "" in the fields getView concatenates or shows without its own check,
     * mutating and returning the same item. item and PATIENT must be non-null, as must STANDORT
     * when VON or NACH is set. ZUSATZ, BEMERKUNG, TERMINART and INFEKTION are left untouched and
     * are null-checked where getView reads them.
     */
    private orderItem checkItemForNullStrings(orderItem item)
    {
        if(item.PATIENT.NACHNAME == null)
        {
            item.PATIENT.NACHNAME = "";
        }
        if(item.PATIENT.VORNAME == null)
        {
            item.PATIENT.VORNAME = "";
        }
        if(item.BELEGART == null)
        {
            item.BELEGART = "";
        }
        if(item.ABHOLTERMIN == null)
        {
            item.ABHOLTERMIN = "";
        }
        if(item.DATUM == null)
        {
            item.DATUM = "";
        }
        if(item.UEBERGABE == null)
        {
            item.UEBERGABE = "";
        }
        if(item.ALARM == null)
        {
            item.ALARM = "";
        }
        if(item.TRANSPORTART == null)
        {
            item.TRANSPORTART = "";
        }
        if(item.AUFTRAGNR == null)
        {
            item.AUFTRAGNR = "";
        }
        // VON and NACH may each be null; only their location fields are cleaned, not the STANDORT
        // reference itself.
        if(item.VON != null)
        {
            if(item.VON.STANDORT.BEZEICHNUNG1 == null)
            {
                item.VON.STANDORT.BEZEICHNUNG1 = "";
            }
            if(item.VON.STANDORT.BEZEICHNUNG2 == null)
            {
                item.VON.STANDORT.BEZEICHNUNG2 = "";
            }
            if(item.VON.STANDORT.STRASSE == null)
            {
                item.VON.STANDORT.STRASSE = "";
            }
            if(item.VON.STANDORT.PLZ == null)
            {
                item.VON.STANDORT.PLZ = "";
            }
            if(item.VON.STANDORT.ORT == null)
            {
                item.VON.STANDORT.ORT = "";
            }
        }
        if(item.NACH != null)
        {
            if(item.NACH.STANDORT.BEZEICHNUNG1 == null)
            {
                item.NACH.STANDORT.BEZEICHNUNG1 = "";
            }
            if(item.NACH.STANDORT.BEZEICHNUNG2 == null)
            {
                item.NACH.STANDORT.BEZEICHNUNG2 = "";
            }
            if(item.NACH.STANDORT.STRASSE == null)
            {
                item.NACH.STANDORT.STRASSE = "";
            }
            if(item.NACH.STANDORT.PLZ == null)
            {
                item.NACH.STANDORT.PLZ = "";
            }
            if(item.NACH.STANDORT.ORT == null)
            {
                item.NACH.STANDORT.ORT = "";
            }
        }
        return item;
    }
}
