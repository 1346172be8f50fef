/*
 * Shows patientItem records in the layout that the Standort results use, filling its seven views.
 * The constructor passes the list and that layout to ArrayAdapter. getView inflates a row and tags
 * it with a ViewHolder only when nothing is recycled, then writes the item's id, names and address
 * into it. Nachname goes to the first name slot of the layout and Vorname to the second.
 */
package de.fennorel.caremanorder.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.rest.items.coredata.patientItem;

import java.util.List;

public class SearchAdapterPatient extends ArrayAdapter<patientItem> {
	private final Context context;
	private final List<patientItem> itemsArrayList;

	public SearchAdapterPatient(Context context, List<patientItem> itemsArrayList) {
		// The row layout is shared with the Standort adapter, so the view IDs below are that
		// layout's IDs.
		super(context, R.layout.row_search_standort, itemsArrayList);
		this.context = context;
		this.itemsArrayList = itemsArrayList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;
		// With no recycled row, a new one is inflated without attaching it to parent, and the
		// seven views are looked up once and kept in the holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_search_standort, parent, false);

			holder = new ViewHolder();
			holder.ID = (TextView) convertView.findViewById(R.id.search_adapter_standort_id);
			// Nachname is shown in the layout's bezeichnung1 view and Vorname in bezeichnung2, so
			// the last name comes first.
			holder.Nachname = (TextView) convertView.findViewById(R.id.search_adapter_standort_bezeichnung1);
			holder.Vorname = (TextView) convertView.findViewById(R.id.search_adapter_standort_bezeichnung2);
			holder.Strasse = (TextView) convertView.findViewById(R.id.search_adapter_standort_strasse);
			holder.PLZ = (TextView) convertView.findViewById(R.id.search_adapter_standort_plz);
			holder.Ort = (TextView) convertView.findViewById(R.id.search_adapter_standort_ort);
			holder.Ortsteil = (TextView) convertView.findViewById(R.id.search_adapter_standort_ortsteil);

			convertView.setTag(holder);
		} else {
			// A reused row returns the holder from its tag, so the lookups above run once per
			// inflated row.
			holder = (ViewHolder) convertView.getTag();
		}

		// String.valueOf turns the numeric id into text, so 42 becomes "42". Passing an int
		// straight to setText would pick the resource-id overload instead.
		holder.ID.setText(String.valueOf(itemsArrayList.get(position).id));
		holder.Nachname.setText(itemsArrayList.get(position).Nachname);
		holder.Vorname.setText(itemsArrayList.get(position).Vorname);
		holder.Strasse.setText(itemsArrayList.get(position).Strasse);
		holder.PLZ.setText(itemsArrayList.get(position).PLZ);
		holder.Ort.setText(itemsArrayList.get(position).Ort);
		holder.Ortsteil.setText(itemsArrayList.get(position).Ortsteil);
		return convertView;
	}

	static class ViewHolder {
		public TextView ID;
		public TextView Nachname;
		public TextView Vorname;
		public TextView Strasse;
		public TextView PLZ;
		public TextView Ort;
		public TextView Ortsteil;
	}
}
