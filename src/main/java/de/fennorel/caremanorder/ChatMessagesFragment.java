/*
 * Shows every row of the chat message table in a two-line list, ordered by ascending id, and keeps
 * it current. A content observer on the messages URI and its descendants answers each change with
 * a fresh query and hands the new cursor to the adapter. The observer is registered only after the
 * adapter exists, and it is unregistered, with the cursor released, when the view is destroyed.
 */
package de.fennorel.caremanorder;

import android.app.ListFragment;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Lists the chat messages of ChatDataProvider, newest last, and shows new ones as they are
 * inserted.
 */
public class ChatMessagesFragment extends ListFragment {

    public interface OnFragmentInteractionListener {
        String getProfileEmail();
    }

    private SimpleCursorAdapter m_Adapter;

    /**
     * The handler runs onChange on the main thread, where the list reads the adapter; changeCursor
     * also closes the previous cursor.
     */
    private final ContentObserver m_Observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            m_Adapter.changeCursor(query());
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        m_Adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, query(),
                new String[]{ChatDataProvider.COL_MSG, ChatDataProvider.COL_AT},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        m_Adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int column) {
                // Only text2 gets custom text; returning false lets the adapter bind text1 from
                // the message column as usual.
                if (view.getId() != android.R.id.text2) {
                    return false;
                }
                String source = cursor.getString(cursor.getColumnIndex(ChatDataProvider.COL_SENT));
                ((TextView) view).setText(("server".equals(source) ? "Leitstelle" : "Gerät") + ", " + cursor.getString(column));
                return true;
            }
        });
        setListAdapter(m_Adapter);
        getActivity().getContentResolver().registerContentObserver(ChatDataProvider.CONTENT_URI_MESSAGES, true, m_Observer);
    }

    @Override
    public void onDestroyView() {
        getActivity().getContentResolver().unregisterContentObserver(m_Observer);
        m_Adapter.changeCursor(null);
        super.onDestroyView();
    }

    private Cursor query() {
        return getActivity().getContentResolver().query(ChatDataProvider.CONTENT_URI_MESSAGES, null, null, null,
                ChatDataProvider.COL_ID + " ASC");
    }
}
