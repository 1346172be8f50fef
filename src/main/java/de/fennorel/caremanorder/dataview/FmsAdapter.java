/*
 * Fills AdapterView rows from fmsItem entries, four text views per row, and reuses rows the
 * AdapterView hands back. The first time a row is made, getView inflates the layout, looks up its
 * text views once and stores them in a ViewHolder set as the row's tag. A later call with a
 * recycled row takes the holder from the tag and only rewrites the texts.
 */
package de.fennorel.caremanorder.dataview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.rest.items.coredata.fmsItem;

import java.util.List;

public class FmsAdapter extends ArrayAdapter<fmsItem> {
	private final Context context;
	private final List<fmsItem> itemsArrayList;

	public FmsAdapter(Context context, List<fmsItem> itemsArrayList) {
		super(context, R.layout.databaseview_fms_row, itemsArrayList);
		this.context = context;
		this.itemsArrayList = itemsArrayList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 1. Create inflater
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;
		// convertView is null when the AdapterView has no spare row; otherwise it is a row built
		// earlier by this getView, as the adapter has a single view type.
		if (convertView == null) {

			// 2. Get convertView from inflater

			convertView = inflater.inflate(R.layout.databaseview_fms_row,
					parent, false);

			// 3. Get the text views from the convertView

			holder = new ViewHolder();

			holder.Bezeichnung = (TextView) convertView
					.findViewById(R.id.databaseview_fms_bezeichnung);
			holder.Nummer = (TextView) convertView
					.findViewById(R.id.databaseview_fms_nummer);
			holder.Folge = (TextView) convertView
					.findViewById(R.id.databaseview_fms_folge);
			holder.Folgestati = (TextView) convertView
					.findViewById(R.id.databaseview_fms_folgestatus);

			// 4. Reuse views

			convertView.setTag(holder);

		} else {

			// The tag was set when this row was inflated, so the cast holds for any row this
			// adapter produced.
			holder = (ViewHolder) convertView.getTag();

		}

		// 4. Set the text for textView

		holder.Bezeichnung.setText(itemsArrayList.get(position).Bezeichnung);
		holder.Nummer.setText(itemsArrayList.get(position).Nummer);
		// Every text is set on each call because a recycled row still shows the previous entry's
		// values. The Folge view gets the item's Erledigung, and the Folgestati view gets its
		// Folge.
		holder.Folge.setText(itemsArrayList.get(position).Erledigung);
		holder.Folgestati.setText(itemsArrayList.get(position).Folge);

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
		public TextView Folge;
		public TextView Folgestati;

	}
}
