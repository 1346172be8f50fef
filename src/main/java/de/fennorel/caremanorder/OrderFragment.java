/*
 * Lists all orders from CareManDataSource, sorted by date, and reports a tapped order's ID to the
 * host activity. onActivityCreated looks up the list and empty-text views in the activity's
 * layout, registers itself as click listener and casts the activity to Communicator and
 * MainActivity, so the host must be both. onResume then reloads the list each time the fragment
 * becomes visible, relying on those views already being set. A tap reads the ID from the row's
 * text view rather than from the adapter.
 */
package de.fennorel.caremanorder;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.fennorel.caremanorder.datamodel.Order;

import java.util.List;

public class OrderFragment extends Fragment implements AdapterView.OnItemClickListener {

    private TextView m_emptyText;
    private ListView m_lvOrders;
    private CareManDataSource m_dataSource;
    private OrdersAdapter m_adapter;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView lOrderID = (TextView) view.findViewById(R.id.orders_row_final_tvID);
        // The row's ID text must be a plain number; anything else makes Long.valueOf throw
        // NumberFormatException.
        long selectedItem = Long.valueOf(lOrderID.getText().toString());
        communicate(selectedItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }
    /**
     * Opens a new data source on every call and closes it after reading; the adapter is rebuilt
     * from scratch, and setEmptyView shows m_emptyText whenever the list has no rows.
     */
    public void updateView()
    {
        m_dataSource = new CareManDataSource(getActivity());
        m_dataSource.open();

        List<Order> order = m_dataSource.getAllOrdersSortByDate();

        m_adapter = new OrdersAdapter(getActivity(), order);
        m_lvOrders.setAdapter(m_adapter);
        m_lvOrders.setEmptyView(m_emptyText);
        m_dataSource.close();
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
    }

    public OrderFragment(){

    }

    private Communicator m_Callback;
    private void communicate(long orderID){
        m_Callback.sendID(orderID);
    }
    public interface Communicator {
        public void sendID(long item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_orders, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Looked up through the activity, not the fragment's own view, so these ids must be unique
        // in the activity's whole layout.
        m_emptyText = (TextView) getActivity().findViewById(R.id.orders_lvempty);
        m_lvOrders = (ListView) getActivity().findViewById(R.id.lvOrders);

        m_lvOrders.setOnItemClickListener(this);

        try {
            m_Callback = (Communicator) getActivity();
        } catch(ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement Communicator!");
        }

        //Set Actionbar title and fab
        MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.setActionBarTitleAndFab("Aufträge", true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
