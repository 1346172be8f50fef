/*
 * Turns each fahrzeugeItem of a list into one row of an AdapterView, showing the entry's Nummer,
 * Bezeichnung and Kennzeichen in three text views. The constructor gives ArrayAdapter the same
 * list and row layout, so ArrayAdapter supplies the row count, and getView builds the row for a
 * given position on demand.
 */
package de.fennorel.caremanorder.dataview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.rest.items.coredata.fahrzeugeItem;

import java.util.List;

public class FahrzeugeAdapter extends ArrayAdapter<fahrzeugeItem> {
	private final Context context;
	/**
	 * The same list reference handed to super, so getView reads the entries that ArrayAdapter
	 * counts.
	 */
	private final List<fahrzeugeItem> itemsArrayList;

	public FahrzeugeAdapter(Context context, List<fahrzeugeItem> itemsArrayList) {
		super(context, R.layout.databaseview_fahrzeuge, itemsArrayList);
		this.context = context;
		this.itemsArrayList = itemsArrayList;
	}

	/**
	 * Inflates a fresh row on every call and ignores convertView, so the three findViewById
	 * lookups run for each row shown. Passing parent with attachToRoot false gives the row the
	 * parent's layout params but leaves adding it to the AdapterView, which does not accept
	 * addView calls from outside.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 1. Create inflater
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 2. Get rowView from inflater
		View rowView = inflater.inflate(R.layout.databaseview_fahrzeuge,
				parent, false);

		// 3. Get the text views from the rowView
		TextView Nummer = (TextView) rowView
				.findViewById(R.id.databaseview_fahrzeuge_nummer);
		TextView Bezeichnung = (TextView) rowView
				.findViewById(R.id.databaseview_fahrzeuge_bezeichnung);
		TextView Kennzeichen = (TextView) rowView
				.findViewById(R.id.databaseview_fahrzeuge_kennzeichen);

		// 4. Set the text for textView

		Nummer.setText(itemsArrayList.get(position).Nummer);
		// position runs from 0 to size minus one of the list; get throws IndexOutOfBoundsException
		// outside that range.
		Bezeichnung.setText(itemsArrayList.get(position).Bezeichnung);
		Kennzeichen.setText(itemsArrayList.get(position).Kennzeichen);

		// 5. return rowView
		return rowView;
	}
}
