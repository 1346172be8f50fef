/*
 * Displays zusatzadresseItem entries as AdapterView rows with four text views: Nummer, Nachname,
 * Vorname and Ort. When no row is offered for reuse, getView inflates the layout, looks up the
 * four views once and stores them in a ViewHolder as the row's tag. On a recycled row it fetches
 * the holder from the tag and only updates the texts. ArrayAdapter counts the same list getView
 * reads.
 */
package de.fennorel.caremanorder.dataview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.rest.items.coredata.zusatzadresseItem;

import java.util.List;

public class ZusatzadressenAdapter extends ArrayAdapter<zusatzadresseItem> {
	private final Context context;
	private final List<zusatzadresseItem> itemsArrayList;

	public ZusatzadressenAdapter(Context context, List<zusatzadresseItem> itemsArrayList) {
		super(context, R.layout.databaseview_zusatzadressen_row, itemsArrayList);
		this.context = context;
		this.itemsArrayList = itemsArrayList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 1. Create inflater
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;
		// A null convertView requires inflating a row; a non-null one was made by this method and
		// already has its holder.
		if (convertView == null) {

			// 2. Get convertView from inflater

			convertView = inflater.inflate(R.layout.databaseview_zusatzadressen_row,
					parent, false);

			// 3. Get the text views from the convertView

			holder = new ViewHolder();

			holder.Nachname = (TextView) convertView
					.findViewById(R.id.databaseview_zusatzadressen_nachname);
			holder.Nummer = (TextView) convertView
					.findViewById(R.id.databaseview_zusatzadressen_nummer);
			holder.Vorname = (TextView) convertView
					.findViewById(R.id.databaseview_zusatzadressen_vorname);
			holder.Ort = (TextView) convertView
					.findViewById(R.id.databaseview_zusatzadressen_ort);

			// 4. Reuse views

			convertView.setTag(holder);

		} else {

			// The holder set as tag at inflation makes this cast hold for rows from this adapter.
			holder = (ViewHolder) convertView.getTag();

		}

		// 4. Set the text for textView

		holder.Nummer.setText(itemsArrayList.get(position).Nummer);
		// The Nachname view shows the item's Name1 and the Vorname view its Name2.
		holder.Nachname.setText(itemsArrayList.get(position).Name1);
		holder.Vorname.setText(itemsArrayList.get(position).Name2);
		// All four texts are set every call, since a recycled row still holds the values of its
		// previous entry.
		holder.Ort.setText(itemsArrayList.get(position).Ort);

		// 5. return convertView
		return convertView;
	}

	/**
	 * 
	 * holder will be used to keep all widgets of list item
	 */
	static class ViewHolder {
		public TextView Nachname;
		public TextView Nummer;
		public TextView Vorname;
		public TextView Ort;

	}
}
