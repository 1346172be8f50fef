/*
 * Builds AdapterView rows for p302TartItem entries, showing Bezeichnung and Nummer. getView
 * inflates a row only if the AdapterView hands no row back, saves the row's two text views in a
 * ViewHolder attached as tag, and on later calls for that row just fetches the holder and sets new
 * texts. ArrayAdapter counts the same list passed here.
 */
package de.fennorel.caremanorder.dataview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.rest.items.coredata.p302TartItem;

import java.util.List;

public class P302TartenAdapter extends ArrayAdapter<p302TartItem> {
	private final Context context;
	private final List<p302TartItem> itemsArrayList;

	public P302TartenAdapter(Context context, List<p302TartItem> itemsArrayList) {
		super(context, R.layout.databaseview_p302tarten_row, itemsArrayList);
		this.context = context;
		this.itemsArrayList = itemsArrayList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 1. Create inflater
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;
		// Null means a row must be inflated; otherwise the row was made by an earlier call and
		// carries a ViewHolder tag.
		if (convertView == null) {

			// 2. Get convertView from inflater

			convertView = inflater.inflate(R.layout.databaseview_p302tarten_row,
					parent, false);

			// 3. Get the text views from the convertView

			holder = new ViewHolder();

			holder.Bezeichnung = (TextView) convertView
					.findViewById(R.id.databaseview_p302tarten_bezeichnung);
			holder.Nummer = (TextView) convertView
					.findViewById(R.id.databaseview_p302tarten_nummer);

			// 4. Reuse views

			convertView.setTag(holder);

		} else {

			// Holds because every row leaves this method tagged with its ViewHolder.
			holder = (ViewHolder) convertView.getTag();

		}

		// 4. Set the text for textView

		holder.Bezeichnung.setText(itemsArrayList.get(position).Bezeichnung);
		// Set on every call; a reused row still holds the text of the entry it showed before.
		holder.Nummer.setText(itemsArrayList.get(position).Nummer);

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

	}
}
