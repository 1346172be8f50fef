/*
 * Binds DebugLog entries to list rows showing each entry's ID and message. getView reuses the
 * recycled convertView when one is given. It keeps the row's two TextViews in a ViewHolder stored
 * as the view's tag, so findViewById runs only when a row is first inflated.
 */
package de.fennorel.caremanorder.dataview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.datamodel.DebugLog;

import java.util.List;

public class DebugAdapter extends ArrayAdapter<DebugLog>
{

    private final Context context;
    private final List<DebugLog> itemsArrayList;
    static class ViewHolder
    {
        public TextView ID;
        public TextView Message;
    }

    public DebugAdapter(Context context, List<DebugLog> itemsArrayList)
    {

        super(context, R.layout.databaseview_zusatzadressen_row, itemsArrayList);

        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        View rowView = convertView;

        // reuse views
        if (rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.databaseview_debug, parent, false);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ID = (TextView) rowView.findViewById(R.id.databaseview_debug_id);
            viewHolder.Message = (TextView) rowView.findViewById(R.id.databaseview_debug_message);
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();

        // The int ID is converted to a String because setText(int) would treat it as a string
        // resource ID.
        holder.ID.setText(String.valueOf(itemsArrayList.get(position).getID()));
        holder.Message.setText(itemsArrayList.get(position).getMessage());

        return rowView;
    }
}
