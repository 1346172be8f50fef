/*
 * Shows mitarbeiterItem records as rows holding Nummer, Vorname and Nachname. The constructor
 * hands the list and its own row layout to ArrayAdapter. getView builds a row and its ViewHolder
 * tag only when nothing is recycled, then fills the three views from the item at the given
 * position.
 */
package de.fennorel.caremanorder.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.rest.items.coredata.mitarbeiterItem;

import java.util.List;

public class SearchAdapterMitarbeiter extends ArrayAdapter<mitarbeiterItem> {
	private final Context context;
	private final List<mitarbeiterItem> itemsArrayList;

	public SearchAdapterMitarbeiter(Context context, List<mitarbeiterItem> itemsArrayList) {
		super(context, R.layout.row_search_mitarbeiter, itemsArrayList);
		this.context = context;
		this.itemsArrayList = itemsArrayList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder; 
		// There is no recycled row, so a new one is inflated without attaching it to parent, and
		// its three views are looked up once.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_search_mitarbeiter, parent, false);

			holder = new ViewHolder();
			holder.Nummer = (TextView) convertView.findViewById(R.id.search_adapter_mitarbeiter_nummer);
			holder.Vorname = (TextView) convertView.findViewById(R.id.search_adapter_mitarbeiter_vorname);
			holder.Nachname = (TextView) convertView.findViewById(R.id.search_adapter_mitarbeiter_nachname);

			convertView.setTag(holder);
		} else {
			// A reused row brings back the holder stored by setTag, so it must come from this
			// adapter's own inflation.
			holder = (ViewHolder) convertView.getTag();
		}

		// All three fields are overwritten each time, so a reused row shows only the current item.
		holder.Nummer.setText(itemsArrayList.get(position).Nummer);
		holder.Vorname.setText(itemsArrayList.get(position).Vorname);
		holder.Nachname.setText(itemsArrayList.get(position).Nachname);
		return convertView;
	}

	static class ViewHolder {
		public TextView Nummer;
		public TextView Vorname;
		public TextView Nachname;
	}
}
