/*
 * Binds a list of belegartItem records to list rows, showing each item's Nummer and Bezeichnung in
 * the two text views of databaseview_belegarten_row. ArrayAdapter handles the count and item
 * lookup from the list given to super, while getView reads rows from its own reference to that
 * same list.
 */
package de.fennorel.caremanorder.dataview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.rest.items.coredata.belegartItem;

import java.util.List;

public class BelegartenAdapter extends ArrayAdapter<belegartItem>
{
    private final Context context;
    private final List<belegartItem> itemsArrayList;

    public BelegartenAdapter(Context context, List<belegartItem> itemsArrayList)
    {
        super(context, R.layout.databaseview_belegarten_row, itemsArrayList);

        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates a new row on every call instead of reusing convertView. Passing false for
        // attachToRoot leaves adding the row to the ListView.
        View rowView = inflater.inflate(R.layout.databaseview_belegarten_row, parent, false);

        TextView vNummer = (TextView) rowView.findViewById(R.id.databaseview_belegarten_nummer);
        TextView vBezeichnung = (TextView) rowView.findViewById(R.id.databaseview_belegarten_bezeichnung);

        vNummer.setText(itemsArrayList.get(position).Nummer);
        vBezeichnung.setText(itemsArrayList.get(position).Bezeichnung);

        return rowView;
    }
}
