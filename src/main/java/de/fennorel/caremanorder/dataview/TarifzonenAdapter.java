/*
 * Shows tarifzoneItem entries as AdapterView rows with three text views: Bezeichnung, Nummer and
 * Belegart. getView inflates the row layout only when the AdapterView has no row to recycle, looks
 * up the three views once and keeps them in a ViewHolder stored as the row's tag. For a recycled
 * row it takes the holder from the tag and only rewrites the three texts. The list passed in is
 * the one ArrayAdapter counts.
 */
package de.fennorel.caremanorder.dataview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.rest.items.coredata.tarifzoneItem;

import java.util.List;

public class TarifzonenAdapter extends ArrayAdapter<tarifzoneItem> {
	private final Context context;
	private final List<tarifzoneItem> itemsArrayList;

	public TarifzonenAdapter(Context context, List<tarifzoneItem> itemsArrayList) {
		super(context, R.layout.databaseview_tarifzonen_row, itemsArrayList);
		this.context = context;
		this.itemsArrayList = itemsArrayList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 1. Create inflater
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;
		// A null convertView needs a new row; a non-null one is a row this method built and
		// tagged.
		if (convertView == null) {

			// 2. Get convertView from inflater

			convertView = inflater.inflate(R.layout.databaseview_tarifzonen_row,
					parent, false);

			// 3. Get the text views from the convertView

			holder = new ViewHolder();

			holder.Bezeichnung = (TextView) convertView
					.findViewById(R.id.databaseview_tarifzonen_bezeichnung);
			holder.Nummer = (TextView) convertView
					.findViewById(R.id.databaseview_tarifzonen_nummer);
			holder.Belegart = (TextView) convertView
					.findViewById(R.id.databaseview_tarifzonen_belegart);

			// 4. Reuse views

			convertView.setTag(holder);

		} else {

			// The cast holds because each inflated row gets its ViewHolder tag before it is
			// returned.
			holder = (ViewHolder) convertView.getTag();

		}

		// 4. Set the text for textView

		holder.Bezeichnung.setText(itemsArrayList.get(position).Bezeichnung);
		holder.Nummer.setText(itemsArrayList.get(position).Nummer);
		// All three texts are set on each call; any left out would keep the value of the entry the
		// recycled row showed before.
		holder.Belegart.setText(itemsArrayList.get(position).Belegart);

		// 5. return convertView
		return convertView;
	}

	/**
	 * 
	 * holder will be used to keep all widgets of list item
	 */
	static class ViewHolder {
		public TextView Bezeichnung;
		public TextView Nummer;
		public TextView Belegart;

	}
}
