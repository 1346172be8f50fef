/*
 * Turns each mitarbeiterItem of a list into one AdapterView row, showing its Nummer, Nachname and
 * Vorname in three text views. The list passed to the constructor also goes to ArrayAdapter, which
 * gives the row count, and getView builds each row from the entry at its position.
 */
package de.fennorel.caremanorder.dataview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.rest.items.coredata.mitarbeiterItem;

import java.util.List;

public class MitarbeiterAdapter extends ArrayAdapter<mitarbeiterItem> {
	private final Context context;
	private final List<mitarbeiterItem> itemsArrayList;

	public MitarbeiterAdapter(Context context, List<mitarbeiterItem> itemsArrayList) {
		super(context, R.layout.databaseview_mitarbeiter_row, itemsArrayList);
		this.context = context;
		this.itemsArrayList = itemsArrayList;
	}

	/**
	 * A new row is inflated on every call and convertView is not reused, so view lookups repeat
	 * for each row displayed. attachToRoot false lets the inflated row take the parent's layout
	 * params while the AdapterView adds it itself.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 1. Create inflater
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 2. Get rowView from inflater
		View rowView = inflater.inflate(R.layout.databaseview_mitarbeiter_row,
				parent, false);

		// 3. Get the text views from the rowView
		TextView Nummer = (TextView) rowView
				.findViewById(R.id.databaseview_mitarbeiter_nummer);
		TextView Nachname = (TextView) rowView
				.findViewById(R.id.databaseview_mitarbeiter_nachname);
		TextView Vorname = (TextView) rowView
				.findViewById(R.id.databaseview_mitarbeiter_vorname);

		// 4. Set the text for textView

		Nummer.setText(itemsArrayList.get(position).Nummer);
		// position must lie within the list's bounds; each get fetches the same entry again for
		// each field.
		Nachname.setText(itemsArrayList.get(position).Nachname);
		Vorname.setText(itemsArrayList.get(position).Vorname);

		// 5. return rowView
		return rowView;
	}
}
