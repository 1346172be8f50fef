package de.fennorel.caremanorder.dataview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.rest.items.OutstandingMessage;

import java.util.List;

/**
 * Shows the text content of each outstanding message, one per row.
 */
public class OutstandingMessagesAdapter extends ArrayAdapter<OutstandingMessage> {
    private final Context context;
    private final List<OutstandingMessage> itemsArrayList;

    public OutstandingMessagesAdapter(Context context, List<OutstandingMessage> itemsArrayList) {
        super(context, R.layout.databaseview_outstandingmessages_row, itemsArrayList);
        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    /**
     * Inflates a new row on every call and ignores convertView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.databaseview_outstandingmessages_row,
                parent, false);
        // 3. Get the content view from the rowView
        TextView Content = (TextView) rowView
                .findViewById(R.id.databaseview_outstandingmessages_content);

        // 4. Set the text for textView

        Content.setText(itemsArrayList.get(position).getContent());

        // 5. return rowView
        return rowView;
    }
}
