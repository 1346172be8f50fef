/*
 * Fills each row of a list of past locations from a pastItem, reusing rows through a ViewHolder
 * kept in the row's tag. getView writes the id, designations, street, country prefix, postcode,
 * place and district, turning nulls into empty text and adding prefixes where a value exists. It
 * then colours the row: green when the item is edited and transported, red when edited but not
 * transported, otherwise the app background colour. The remark line appears only for a non-empty
 * BEMERKUNG.
 */
package de.fennorel.caremanorder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.fennorel.caremanorder.rest.items.order.pastItem;

import java.util.List;

public class PastAdapter extends ArrayAdapter<pastItem> {
    private final Context context;
    private final List<pastItem> itemsArrayList;


    /**
     * The list given here is the one getView reads by position.
     */
    public PastAdapter(Context context, List<pastItem> itemsArrayList) {
        super(context, R.layout.row_linie, itemsArrayList);
        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Reuse convertView or inflate a new rowView
        View rowView = convertView;

        ViewHolder holder;

        // Only a new row is inflated and searched; a recycled row gets its views back from the tag
        // set at the end of this branch.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.row_linie, parent, false);

            holder = new ViewHolder();

            holder.PastID = rowView.findViewById(R.id.row_linie_id);
            holder.Bezeichnung1 = rowView.findViewById(R.id.row_linie_bezeichnung1);
            holder.Bezeichnung2 = rowView.findViewById(R.id.row_linie_bezeichnung2);
            holder.Bemerkung = rowView.findViewById(R.id.row_linie_bemerkung);

            holder.Strasse = rowView.findViewById(R.id.row_linie_strasse);
            holder.Land = rowView.findViewById(R.id.row_linie_land);
            holder.PLZ = rowView.findViewById(R.id.row_linie_plz);
            holder.Ort = rowView.findViewById(R.id.row_linie_ort);
            holder.Ortsteil = rowView.findViewById(R.id.row_linie_ortsteil);

            holder.Layout = rowView.findViewById(R.id.row_linie_layout);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.PastID.setText(itemsArrayList.get(position).PASTID);

        holder.Bezeichnung1.setText(checkStringForNull(itemsArrayList.get(position).BEZEICHNUNG1));

        holder.Bezeichnung2.setText(checkStringForNull(itemsArrayList.get(position).BEZEICHNUNG2));

        holder.Strasse.setText(checkStringForNull(itemsArrayList.get(position).STRASSE));


        // The country is shown with a trailing dash so it reads as a prefix to the postcode view:
        // LAND "DE" gives "DE-".
        if (itemsArrayList.get(position).LAND != null) {
            holder.Land.setText(itemsArrayList.get(position).LAND + "-");
        } else {
            holder.Land.setText("");
        }

        holder.PLZ.setText(checkStringForNull(itemsArrayList.get(position).PLZ));

        holder.Ort.setText(checkStringForNull(itemsArrayList.get(position).ORT));

        // ORTSTEIL "Mitte" is shown as "OT Mitte"; null gives empty text.
        if (itemsArrayList.get(position).ORTSTEIL != null) {
            holder.Ortsteil.setText("OT " + itemsArrayList.get(position).ORTSTEIL);
        } else {
            holder.Ortsteil.setText("");
        }

        // The remark view is hidden and the background reset on each call, because a recycled row
        // may still carry the state of the item it showed before. INVISIBLE keeps the view's space
        // in the layout.
        holder.Bemerkung.setVisibility(View.INVISIBLE);

        holder.Layout.setBackgroundColor(
                context.getResources().getColor(R.color.colorBackground));

        // EDITED is compared case-insensitively and must be non-null here, as must TRANSPORTED
        // whenever EDITED is "j". A TRANSPORTED value other than "j" or "n" keeps the default
        // background.
        if(itemsArrayList.get(position).EDITED.equalsIgnoreCase("j") && itemsArrayList.get(position).TRANSPORTED.equalsIgnoreCase("J"))
        {
            holder.Layout.setBackgroundColor(Color.GREEN);
        } else if(itemsArrayList.get(position).EDITED.equalsIgnoreCase("j") && itemsArrayList.get(position).TRANSPORTED.equalsIgnoreCase("N"))
        {
            holder.Layout.setBackgroundColor(Color.RED);
        }

        // Only a non-null, non-empty remark is shown, prefixed with "Bemerkung: ".
        if(itemsArrayList.get(position).BEMERKUNG != null && itemsArrayList.get(position).BEMERKUNG.equalsIgnoreCase("") == false)
        {
            holder.Bemerkung.setText("Bemerkung: " + itemsArrayList.get(position).BEMERKUNG);
            holder.Bemerkung.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    static class ViewHolder {
        public TextView PastID;
        public TextView Bezeichnung1;
        public TextView Bezeichnung2;
        public TextView Strasse;
        public TextView Land;
        public TextView PLZ;
        public TextView Ort;
        public TextView Ortsteil;
        public TextView Bemerkung;
        public RelativeLayout Layout;
    }

    /**
     * Returns "" for null and the string unchanged otherwise, so setText never receives null.
     */
    private String checkStringForNull(String str)
    {
        if(str == null)
        {
            return "";
        }
        return str;
    }
}
