/*
 * Shows kennzeichenItem entries as list rows with a Name and a Nummer text view. getView inflates
 * a row only when the AdapterView offers none to recycle, keeps the row's two text views in a
 * ViewHolder stored as the row's tag, and on later calls reads that holder back so only setText
 * runs.
 */
package de.fennorel.caremanorder.dataview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.rest.items.coredata.kennzeichenItem;

import java.util.List;

public class KennzeichenAdapter extends ArrayAdapter<kennzeichenItem> {
	private final Context context;
	private final List<kennzeichenItem> itemsArrayList;

	public KennzeichenAdapter(Context context, List<kennzeichenItem> itemsArrayList) {
		super(context, R.layout.databaseview_kennzeichen_row, itemsArrayList);
		this.context = context;
		this.itemsArrayList = itemsArrayList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 1. Create inflater
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;
		// A null convertView means a new row must be inflated; a non-null one was built by this
		// method before.
		if (convertView == null) {

			// 2. Get convertView from inflater

			convertView = inflater.inflate(R.layout.databaseview_kennzeichen_row,
					parent, false);

			// 3. Get the text views from the convertView

			holder = new ViewHolder();

			holder.Name = (TextView) convertView
					.findViewById(R.id.databaseview_kennzeichen_name);
			holder.Nummer = (TextView) convertView
					.findViewById(R.id.databaseview_kennzeichen_nummer);

			// 4. Reuse views

			convertView.setTag(holder);

		} else {

			// Works because every row this adapter inflates gets its ViewHolder as tag before it
			// is returned.
			holder = (ViewHolder) convertView.getTag();

		}

		// 4. Set the text for textView

		holder.Name.setText(itemsArrayList.get(position).Name);
		// Both texts are overwritten on each call; a recycled row otherwise keeps the old entry's
		// Name and Nummer.
		holder.Nummer.setText(itemsArrayList.get(position).Nummer);

		// 5. return convertView
		return convertView;
	}

	/**
	 * 
	 * holder will be used to keep all widgets of list item
	 */
	static class ViewHolder {
		public TextView Name;
		public TextView Nummer;

	}
}
