/*
 * Shows zusatzadresseItem records as rows of ID, two names and an address. The constructor hands
 * the list and layout to ArrayAdapter. getView inflates a row and caches its seven TextViews in a
 * ViewHolder tag only when no recycled view is given, then fills them from the item at the given
 * position, with Name1 and Name2 going to the two Bezeichnung views.
 */
package de.fennorel.caremanorder.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.rest.items.coredata.zusatzadresseItem;

import java.util.List;

public class SearchAdapterStandort extends ArrayAdapter<zusatzadresseItem> {
	private final Context context;
	/**
	 * getView indexes this list directly, so position has to stay within its size.
	 */
	private final List<zusatzadresseItem> itemsArrayList;

	public SearchAdapterStandort(Context context, List<zusatzadresseItem> itemsArrayList) {
		super(context, R.layout.row_search_standort, itemsArrayList);
		this.context = context;
		this.itemsArrayList = itemsArrayList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;
		// No recycled view is available here, so the row is inflated with attachToRoot false and
		// the AdapterView attaches it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_search_standort, parent, false);

			holder = new ViewHolder();
			holder.ID = (TextView) convertView.findViewById(R.id.search_adapter_standort_id);
			holder.Bezeichnung1 = (TextView) convertView.findViewById(R.id.search_adapter_standort_bezeichnung1);
			holder.Bezeichnung2 = (TextView) convertView.findViewById(R.id.search_adapter_standort_bezeichnung2);
			holder.Strasse = (TextView) convertView.findViewById(R.id.search_adapter_standort_strasse);
			holder.PLZ = (TextView) convertView.findViewById(R.id.search_adapter_standort_plz);
			holder.Ort = (TextView) convertView.findViewById(R.id.search_adapter_standort_ort);
			holder.Ortsteil = (TextView) convertView.findViewById(R.id.search_adapter_standort_ortsteil);

			// The holder stored as the tag lets later calls for this row skip all seven
			// findViewById lookups.
			convertView.setTag(holder);
		} else {
			// A recycled row must carry a holder from this method, or the cast fails.
			holder = (ViewHolder) convertView.getTag();
		}

		// ID is passed as the item's own field with no conversion, unlike the patient id, which is
		// converted with String.valueOf.
		holder.ID.setText(itemsArrayList.get(position).ID);
		// The item's Name1 and Name2 fill the views named Bezeichnung1 and Bezeichnung2.
		holder.Bezeichnung1.setText(itemsArrayList.get(position).Name1);
		holder.Bezeichnung2.setText(itemsArrayList.get(position).Name2);
		holder.Strasse.setText(itemsArrayList.get(position).Strasse);
		holder.PLZ.setText(itemsArrayList.get(position).PLZ);
		holder.Ort.setText(itemsArrayList.get(position).Ort);
		// Each field is set on every call, so reused rows never show stale values.
		holder.Ortsteil.setText(itemsArrayList.get(position).Ortsteil);
		return convertView;
	}

	static class ViewHolder {
		public TextView ID;
		public TextView Bezeichnung1;
		public TextView Bezeichnung2;
		public TextView Strasse;
		public TextView PLZ;
		public TextView Ort;
		public TextView Ortsteil;
	}
}
