/*
 * Shows a list of kostentraegerItem records as rows in an AdapterView, using the row layout that
 * the Standort results also use. The constructor hands the list and layout to ArrayAdapter.
 * getView inflates a new row only when no recycled view is offered, and keeps the row's seven
 * TextViews in a ViewHolder stored as the view's tag. Every call then copies seven fields of the
 * item at that position into those views.
 */
package de.fennorel.caremanorder.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.rest.items.coredata.kostentraegerItem;

import java.util.List;

public class SearchAdapterKostentraeger extends ArrayAdapter<kostentraegerItem> {
	private final Context context;
	/**
	 * getView reads items from this reference, not through getItem, so position must be below this
	 * list's size.
	 */
	private final List<kostentraegerItem> itemsArrayList;

	public SearchAdapterKostentraeger(Context context, List<kostentraegerItem> itemsArrayList) {
		super(context, R.layout.row_search_standort, itemsArrayList);
		this.context = context;
		this.itemsArrayList = itemsArrayList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder; 
		// A null convertView means there is no recycled row to reuse. Inflating with attachToRoot
		// false applies the parent's layout params, and the AdapterView then adds the returned row
		// itself.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_search_standort, parent, false);

			holder = new ViewHolder();
			holder.Nummer = (TextView) convertView.findViewById(R.id.search_adapter_standort_id);
			holder.Name1 = (TextView) convertView.findViewById(R.id.search_adapter_standort_bezeichnung1);
			holder.Name2 = (TextView) convertView.findViewById(R.id.search_adapter_standort_bezeichnung2);
			holder.Strasse = (TextView) convertView.findViewById(R.id.search_adapter_standort_strasse);
			holder.PLZ = (TextView) convertView.findViewById(R.id.search_adapter_standort_plz);
			holder.Ort = (TextView) convertView.findViewById(R.id.search_adapter_standort_ort);
			holder.Ortsteil = (TextView) convertView.findViewById(R.id.search_adapter_standort_ortsteil);

			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder set below, so the findViewById lookups are
			// skipped. This relies on every row handed back having been built by this method.
			holder = (ViewHolder) convertView.getTag();
		}

		// All fields are written on every call, so a recycled row never keeps text from the
		// position it showed before.
		holder.Nummer.setText(itemsArrayList.get(position).Nummer);
		holder.Name1.setText(itemsArrayList.get(position).Name1);
		holder.Name2.setText(itemsArrayList.get(position).Name2);
		holder.Strasse.setText(itemsArrayList.get(position).Strasse);
		holder.PLZ.setText(itemsArrayList.get(position).PLZ);
		holder.Ort.setText(itemsArrayList.get(position).Ort);
		holder.Ortsteil.setText(itemsArrayList.get(position).Ortsteil);
		return convertView;
	}

	/**
	 * Caches the looked-up views for one row so that reuse costs no view searches.
	 */
	static class ViewHolder {
		public TextView Nummer;
		public TextView Name1;
		public TextView Name2;
		public TextView Strasse;
		public TextView PLZ;
		public TextView Ort;
		public TextView Ortsteil;
	}
}
