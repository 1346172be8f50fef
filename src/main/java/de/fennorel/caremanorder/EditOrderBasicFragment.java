/*
 * Edits the basic fields of a transport order: alarm flag, date, requested time, order number,
 * driver, co-driver, and five lookup codes chosen through spinners. For an existing order,
 * onCreateView loads the stored order by the ORDERID argument and fills the form, while a new
 * order (NEWORDER argument) starts empty. Each spinner shows labels, and a hidden TextView beside
 * it holds the matching number. Selecting an item looks that number up, and changing the Belegart
 * rebuilds the tariff zone list. On each onStop while the activity is not finishing, saveOrder
 * writes the form into the host EditOrderActivity's two orders, so the host must be that activity
 * and must also implement OnDataPass.
 */
package de.fennorel.caremanorder;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import de.fennorel.caremanorder.bus.BusProvider;
import de.fennorel.caremanorder.datamodel.Order;
import de.fennorel.caremanorder.rest.items.coredata.belegartItem;
import de.fennorel.caremanorder.rest.items.coredata.fahrzeugeItem;
import de.fennorel.caremanorder.rest.items.coredata.fieldListSingleItemEditOrder;
import de.fennorel.caremanorder.rest.items.coredata.fieldListSingleItemNewOrder;
import de.fennorel.caremanorder.rest.items.coredata.mitarbeiterItem;
import de.fennorel.caremanorder.rest.items.coredata.tarifzoneItem;
import de.fennorel.caremanorder.rest.items.coredata.transportartItem;
import de.fennorel.caremanorder.rest.items.coredata.wacheItem;
import de.fennorel.caremanorder.search.SearchActivityMitarbeiter;
import de.fennorel.caremanorder.search.SearchCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class EditOrderBasicFragment extends Fragment
{

	// Member
	private EditText m_etDatum;
	private EditText m_etWunschzeit;
	private EditText m_etAuftragsnummer;
	private EditText m_etFahrer;
	private EditText m_etBeifahrer;

	private ImageView m_ivFahrer;
	private ImageView m_ivBeifahrer;

	/**
	 * Hidden ID views hold the number of the item currently chosen in the matching spinner;
	 * saveOrder reads these numbers, never the spinner labels, so every path that changes a
	 * spinner must also update its ID view.
	 */
	private TextView m_tvBelegartID;
	private TextView m_tvTarifzoneID;
	private TextView m_tvWacheID;
	private TextView m_tvTransportartID;
	private TextView m_tvFahrzeugID;

	/**
	 * The spinners display labels (Bezeichnung, or Kennzeichen for vehicles); the number behind a
	 * label is found again through the data source when the user selects it.
	 */
	private Spinner m_sBelegart;
	private Spinner m_sTarifzone;
	private Spinner m_sWache;
	private Spinner m_sFahrzeug;
	private Spinner m_sTransportart;

	/**
	 * Starts at the current time, so the date picker opens on today until a date has been picked;
	 * afterwards it reopens on the picked date.
	 */
	private Calendar m_Calendar;
	/**
	 * Stored order loaded in onCreateView for an existing order; it stays null for a new order and
	 * serves as the baseline that saveOrder compares the form against.
	 */
	private Order m_Order;

	private CheckBox m_switchAlarm;

	/**
	 * Read from the NEWORDER argument; it decides whether the form is filled from m_Order, which
	 * spinner item is preselected and which options record checkOptions uses.
	 */
	private boolean m_isNewOrder;

	private boolean m_Error = false;

	// Interface
	OnDataPass dataPasser;

	/**
	 * Re-runs both lookups first so the error state matches the current text, not the state from
	 * the last editor action; an empty field never counts as an error.
	 */
	public boolean isError()
	{
		checkFahrer();
		checkBeifahrer();

		if (m_etFahrer.getError() != null || m_etBeifahrer.getError() != null)
		{
			return true;
		}

		return false;
	}

	/**
	 * The host activity implements this; onAttach casts the attaching context to it.
	 */
	public interface OnDataPass
	{
		public void onDataPass(Order order);
	}

	/**
	 * Uebergibt den Auftrag an die Activity
	 * 
	 * @param order
	 *            Auftrag der Fahrt
	 * 
	 */
	public void passData(Order order)
	{
		// dataPasser is only set in onAttach, so this must not be called before the fragment is
		// attached.
		dataPasser.onDataPass(order);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_edit_order_basic, container, false);

		// getArguments() must not be null here; a missing NEWORDER flag is treated as editing an
		// existing order.
		m_isNewOrder = this.getArguments().getBoolean("NEWORDER", false);

		if (m_isNewOrder == false)
		{
			try
			{
				// Auftrag aus der Datenbank lesen
				CareManDataSource dataSource = new CareManDataSource(getContext());
				dataSource.open();
				// getLong returns 0 when ORDERID is absent; a failed lookup leaves m_Order null
				// and is handled by the checks below.
				this.m_Order = dataSource.getSingleOrderByID(this.getArguments().getLong("ORDERID"));
				dataSource.close();
			}
			catch (Exception ex)
			{
				Timber.e(ex);
			}

			if (this.m_Order == null)
			{
				// Without a stored order or its item there is nothing to edit, so the host
				// activity is closed and the form is not filled.
				getActivity().finish();
				return view;
			}
			else if (this.m_Order.getOrderItem() == null)
			{
				getActivity().finish();
				return view;
			}
		}

		// Only the date picker uses this calendar; the requested time picker has its own fixed
		// start time.
		m_Calendar = Calendar.getInstance();

		m_switchAlarm = (CheckBox) view.findViewById(R.id.fragment_edit_basic_switchAlarm);
		m_etDatum = (EditText) view.findViewById(R.id.fragment_edit_basic_etDatum);
		m_etWunschzeit = (EditText) view.findViewById(R.id.fragment_edit_basic_etWunschzeit);
		m_etAuftragsnummer = (EditText) view.findViewById(R.id.fragment_edit_basic_etAuftragsnummer);
		m_etFahrer = (EditText) view.findViewById(R.id.fragment_edit_basic_etFahrer);

		// Any of the listed IME actions, or an Enter key press, validates the driver number at
		// once; returning true marks the action as handled, so the keyboard's default step for it
		// is not performed.
		m_etFahrer.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
				{
					checkFahrer();
					return true;
				}

				return false;
			}
		});

		m_etBeifahrer = (EditText) view.findViewById(R.id.fragment_edit_basic_etBeifahrer);

		// Same handling as the driver field, but it validates the co-driver number.
		m_etBeifahrer.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
				{
					checkBeifahrer();
					return true;
				}

				return false;
			}
		});

		m_tvBelegartID = (TextView) view.findViewById(R.id.fragment_edit_basic_tvBelegartID);
		m_tvTarifzoneID = (TextView) view.findViewById(R.id.fragment_edit_basic_tvTarifzoneID);
		m_tvWacheID = (TextView) view.findViewById(R.id.fragment_edit_basic_tvWacheID);
		m_tvTransportartID = (TextView) view.findViewById(R.id.fragment_edit_basic_tvTransportartID);
		m_tvFahrzeugID = (TextView) view.findViewById(R.id.fragment_edit_basic_tvFahrzeugID);

		m_sBelegart = (Spinner) view.findViewById(R.id.fragment_edit_basic_sBelegart);
		m_sTarifzone = (Spinner) view.findViewById(R.id.fragment_edit_basic_sTarifzone);
		m_sWache = (Spinner) view.findViewById(R.id.fragment_edit_basic_sWache);
		m_sFahrzeug = (Spinner) view.findViewById(R.id.fragment_edit_basic_sFahrzeug);
		m_sTransportart = (Spinner) view.findViewById(R.id.fragment_edit_basic_sTransportart);

		m_ivFahrer = (ImageView) view.findViewById(R.id.fragment_edit_basic_ivFahrer);
		m_ivBeifahrer = (ImageView) view.findViewById(R.id.fragment_edit_basic_ivBeifahrer);

		// The request code is sent both as an extra and as the result code key, so
		// onActivityResult can tell whether the picked employee belongs in the driver or the
		// co-driver field.
		m_ivFahrer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent searchIntent = new Intent(getActivity(), SearchActivityMitarbeiter.class);
				searchIntent.putExtra("requestCode", SearchCode.REQUEST_CODE__SEARCH_DRIVER);
				startActivityForResult(searchIntent, SearchCode.REQUEST_CODE__SEARCH_DRIVER);
			}
		});

		m_ivBeifahrer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent searchIntent = new Intent(getActivity(), SearchActivityMitarbeiter.class);
				searchIntent.putExtra("requestCode", SearchCode.REQUEST_CODE__SEARCH_CODRIVER);
				startActivityForResult(searchIntent, SearchCode.REQUEST_CODE__SEARCH_CODRIVER);
			}
		});

		// UI mit dem Order fuellen
		if (this.m_isNewOrder == false)
		{
			// Alarm
			if (getSafeString(m_Order.getOrderItem().ALARM).equalsIgnoreCase("J"))
			{
				// The alarm box is checked only when the stored value is "J" in any letter case;
				// null, "N" or any other text leaves it unchecked.
				m_switchAlarm.setChecked(true);
			}
			else
			{
				m_switchAlarm.setChecked(false);
			}

			// getSafeString turns null fields into empty text, so the form never shows the word
			// null and saveOrder compares against real text.
			m_etDatum.setText(getSafeString(m_Order.getOrderItem().DATUM));
			m_etWunschzeit.setText(getSafeString(m_Order.getOrderItem().WUNSCHZEIT));
			m_etAuftragsnummer.setText(getSafeString(m_Order.getOrderItem().AUFTRAGNR));
			m_etFahrer.setText(getSafeString(m_Order.getOrderItem().FAHRER));
			m_etBeifahrer.setText(getSafeString(m_Order.getOrderItem().BEIFAHRER));
		}

		m_etDatum.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The month passed is the calendar's zero-based month, which is what
				// DatePickerDialog expects; the pick arrives in the date listener below.
				new DatePickerDialog(getActivity(), date, m_Calendar.get(Calendar.YEAR), m_Calendar.get(Calendar.MONTH), m_Calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		m_etWunschzeit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The picker always opens at 08:00 in 24-hour mode, whatever the field currently
				// holds.
				new TimePickerDialog(getActivity(), time, 8, 0, true).show();
			}
		});

		// Order matters: loadSpinnerBelegart must run before loadSpinnerTarifzone, because the
		// tariff zones are filtered by the Belegart number it writes into m_tvBelegartID.
		loadSpinnerBelegart();
		loadSpinnerTarifzone();
		loadSpinnerWache();
		loadSpinnerFahrzeug();
		loadSpinnerTransportart();

		// Runs after all widgets are filled, so the enable flags apply to the final state of the
		// form.
		checkOptions();

		return view;
	}

	@Override
	public void onAttach(Context context)
	{
		// The cast below throws a ClassCastException when the host does not implement OnDataPass,
		// so the fragment can only live in such an activity.
		super.onAttach(context);

		// Initialize the data passer
		dataPasser = (OnDataPass) context;
	}

	@Override
	public void onDetach()
 	{ 
		super.onDetach(); 
 	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Paired with register in onStart, so the fragment is only on the bus while it is started.
		BusProvider.getInstance().unregister(this);

		// Saving on every stop means leaving the screen or switching tabs always pushes the
		// current field values into the activity's orders; a closing form, also one whose order
		// could not be loaded, has nothing to save.
		if (!getActivity().isFinishing())
			saveOrder();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Registration starts here and ends in onStop, keeping bus events limited to the started
		// phase.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		try
		{
			// Whether a pick succeeded comes from the Success extra, not from resultCode; a null
			// intent or missing extras throws here and is logged by the outer catch, leaving both
			// fields unchanged.
			boolean bSuccess = intent.getExtras().getBoolean("Success", false);

			if (bSuccess == true)
			{
				if (requestCode == SearchCode.REQUEST_CODE__SEARCH_DRIVER)
				{
					try
					{
						final CareManDataSource dataSource = new CareManDataSource(getActivity());
						dataSource.open();
						// The employee is read again by the returned number; if none is found,
						// mitItem is null and the exception is logged, so the field keeps its old
						// text.
						mitarbeiterItem mitItem = dataSource.getMitarbeiterItemByNumber(intent.getExtras().getString("Nummer"));
						dataSource.close();

						m_etFahrer.setText(mitItem.Nummer);
						// A number chosen from the search list is taken as valid, so any earlier
						// not-found error is cleared.
						m_etFahrer.setError(null);
					}
					catch (Exception ex)
					{
						Timber.e(ex);
					}
				}
				else if (requestCode == SearchCode.REQUEST_CODE__SEARCH_CODRIVER)
				{
					try
					{
						final CareManDataSource dataSource = new CareManDataSource(getActivity());
						dataSource.open();
						mitarbeiterItem mitItem = dataSource.getMitarbeiterItemByNumber(intent.getExtras().getString("Nummer"));
						dataSource.close();

						// Same path as the driver branch, but for the co-driver field.
						m_etBeifahrer.setText(mitItem.Nummer);
						m_etBeifahrer.setError(null);
					}
					catch (Exception ex)
					{
						Timber.e(ex);
					}
				}
			}
		}
		catch (Exception ex)
		{
			Timber.e(ex.getMessage());
		}

		// The base call comes after this fragment's own handling and is reached even when that
		// handling threw.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Uebergibt die Aenderungen am Auftrag an die Activity
	 * 
	 */
	public void saveOrder()
	{
		// Neu?
		if (m_isNewOrder)
		{
			// For a new order there is no stored baseline, so each value is compared against empty
			// text: an empty field gives null and any text is kept, e.g. requested time "08:30" is
			// passed on as "08:30".
			Order o = ((EditOrderActivity) getActivity()).getOrder();

			o.getOrderItem().ALARM = m_switchAlarm.isChecked() ? "J" : "N";
			o.getOrderItem().DATUM = getChangedStringOrNull("", m_etDatum.getText().toString());
			o.getOrderItem().WUNSCHZEIT = getChangedStringOrNull("", m_etWunschzeit.getText().toString());
			// A new order never passes on an order number, whatever the field holds.
			o.getOrderItem().AUFTRAGNR = null;
			o.getOrderItem().FAHRER = getChangedStringOrNull("", m_etFahrer.getText().toString());
			o.getOrderItem().BEIFAHRER = getChangedStringOrNull("", m_etBeifahrer.getText().toString());

			// Besonderheiten
			o.getOrderItem().BELEGART = getChangedStringOrNull("", m_tvBelegartID.getText().toString());
			o.getOrderItem().TARIFZONE = getChangedStringOrNull("", m_tvTarifzoneID.getText().toString());
			o.getOrderItem().FAHRZEUG = getChangedStringOrNull("", m_tvFahrzeugID.getText().toString());
			o.getOrderItem().TRANSPORTART = getChangedStringOrNull("", m_tvTransportartID.getText().toString());
			o.getOrderItem().WACHE = getChangedStringOrNull("", m_tvWacheID.getText().toString());

			((EditOrderActivity) getActivity()).setOrder(o);

			// The second order always receives the raw text of every field, empty strings
			// included, so it mirrors the form exactly rather than just the changes.
			Order oo = ((EditOrderActivity) getActivity()).getOldOrder();

			oo.getOrderItem().ALARM = m_switchAlarm.isChecked() ? "J" : "N";
			oo.getOrderItem().DATUM = m_etDatum.getText().toString();
			oo.getOrderItem().WUNSCHZEIT = m_etWunschzeit.getText().toString();
			oo.getOrderItem().AUFTRAGNR = m_etAuftragsnummer.getText().toString();
			oo.getOrderItem().FAHRER = m_etFahrer.getText().toString();
			oo.getOrderItem().BEIFAHRER = m_etBeifahrer.getText().toString();

			// Besonderheiten
			oo.getOrderItem().BELEGART = m_tvBelegartID.getText().toString();
			oo.getOrderItem().TARIFZONE = m_tvTarifzoneID.getText().toString();
			oo.getOrderItem().FAHRZEUG = m_tvFahrzeugID.getText().toString();
			oo.getOrderItem().TRANSPORTART = m_tvTransportartID.getText().toString();
			oo.getOrderItem().WACHE = m_tvWacheID.getText().toString();

			((EditOrderActivity) getActivity()).setOldOrder(oo);
		}
		else
		{
			// Nur geaenderte Felder uebernehmen
			Order o = ((EditOrderActivity) getActivity()).getOrder();

			// ALARM is always written as "J" or "N", even when it did not change, unlike the
			// fields below.
			o.getOrderItem().ALARM = m_switchAlarm.isChecked() ? "J" : "N";
			// Each field is compared with the stored order: stored FAHRER "17" with text "17"
			// gives null, text "23" gives "23", and a stored value cleared to "" gives "", so a
			// deletion still reaches the activity.
			o.getOrderItem().DATUM = getChangedStringOrNull(m_Order.getOrderItem().DATUM, m_etDatum.getText().toString());
			o.getOrderItem().WUNSCHZEIT = getChangedStringOrNull(m_Order.getOrderItem().WUNSCHZEIT, m_etWunschzeit.getText().toString());
			// The order number is copied as typed, without change detection.
			o.getOrderItem().AUFTRAGNR = m_etAuftragsnummer.getText().toString();
			o.getOrderItem().FAHRER = getChangedStringOrNull(m_Order.getOrderItem().FAHRER, m_etFahrer.getText().toString());
			o.getOrderItem().BEIFAHRER = getChangedStringOrNull(m_Order.getOrderItem().BEIFAHRER, m_etBeifahrer.getText().toString());

			// Besonderheiten
			o.getOrderItem().BELEGART = getChangedStringOrNull(m_Order.getOrderItem().BELEGART, m_tvBelegartID.getText().toString());
			o.getOrderItem().TARIFZONE = getChangedStringOrNull(m_Order.getOrderItem().TARIFZONE, m_tvTarifzoneID.getText().toString());
			// These log lines trace how the vehicle number passes from the stored order through
			// the ID view into the changed order.
			Timber.i("m_Order.FAHRZEUG = " + m_Order.getOrderItem().FAHRZEUG);
			Timber.i("m_tvFahrzeugID = " + m_tvFahrzeugID.getText().toString());
			o.getOrderItem().FAHRZEUG = getChangedStringOrNull(m_Order.getOrderItem().FAHRZEUG, m_tvFahrzeugID.getText().toString());
			Timber.i("o.FAHRZEUG = " + o.getOrderItem().FAHRZEUG);
			o.getOrderItem().TRANSPORTART = getChangedStringOrNull(m_Order.getOrderItem().TRANSPORTART, m_tvTransportartID.getText().toString());
			o.getOrderItem().WACHE = getChangedStringOrNull(m_Order.getOrderItem().WACHE, m_tvWacheID.getText().toString());

			((EditOrderActivity) getActivity()).setOrder(o);

			// As in the new-order branch, the second order receives the unfiltered form values.
			Order oo = ((EditOrderActivity) getActivity()).getOldOrder();

			oo.getOrderItem().ALARM = m_switchAlarm.isChecked() ? "J" : "N";
			oo.getOrderItem().DATUM = m_etDatum.getText().toString();
			oo.getOrderItem().WUNSCHZEIT = m_etWunschzeit.getText().toString();
			oo.getOrderItem().AUFTRAGNR = m_etAuftragsnummer.getText().toString();
			oo.getOrderItem().FAHRER = m_etFahrer.getText().toString();
			oo.getOrderItem().BEIFAHRER = m_etBeifahrer.getText().toString();

			// Besonderheiten
			oo.getOrderItem().BELEGART = m_tvBelegartID.getText().toString();
			oo.getOrderItem().TARIFZONE = m_tvTarifzoneID.getText().toString();
			oo.getOrderItem().FAHRZEUG = m_tvFahrzeugID.getText().toString();
			oo.getOrderItem().TRANSPORTART = m_tvTransportartID.getText().toString();
			oo.getOrderItem().WACHE = m_tvWacheID.getText().toString();

			((EditOrderActivity) getActivity()).setOldOrder(oo);
		}
	}

	/**
	 * Ermitteln, ob sich Neu und Alt "String" unterscheiden
	 * 
	 * @param Alt
	 *            München
	 * @param Neu
	 *            Frankfurt
	 * @return null, oder "Frankfurt"
	 */
	private String getChangedStringOrNull(String Alt, String Neu)
	{

		// Beide Strings null?
		if (Alt == null && Neu == null)
		{
			// Reached only when both are null; the callers in this class never pass a null Neu,
			// because getText().toString() never returns null.
			return null;
		}

		// Alt null?
		if (Alt == null)
		{
			// Neu ist hier nicht null
			// Neu leer?
			if (Neu.equals(""))
			{
				// With no old value, empty text counts as "no change", so "" becomes null.
				return null;
			}

			return Neu;
		}

		// Alt ungleich Neu?
		if (Alt.equals(Neu) == false)
		{
			// With an old value, any difference is passed on: "München" to "Frankfurt" gives
			// "Frankfurt", "München" to "" gives "", and "München" to "München" falls through to
			// null.
			return Neu;
		}

		return null;
	}

	/**
	 * Laedt die Spinner Belegart mit Daten
	 * 
	 */
	private void loadSpinnerBelegart()
	{
		// One data source serves the whole fill and is closed in finally even when a query throws;
		// the selection listener opens its own instance later.
		final CareManDataSource dataSource = new CareManDataSource(getActivity());

		try
		{
			dataSource.open();

			// List fuer Spinner anlegen
			List<String> belegartList = new ArrayList<String>();
			List<belegartItem> items = dataSource.getAllBelegarten();
			// Index of the item matching the stored Belegart, or -1 when none matches or the order
			// is new.
			int s = -1;

			for (int i = 0; i < items.size(); i++)
			{
				belegartList.add(getSafeString(items.get(i).Bezeichnung));

				// For an existing order, the ID view only takes the stored Belegart number. For a
				// new order it takes the first item's number, which the spinner shows.
				if (m_isNewOrder == false)
				{
					if (items.get(i).Nummer.equals(m_Order.getOrderItem().BELEGART))
					{
						m_tvBelegartID.setText(items.get(i).Nummer);
						s = i;
					}
				}
				else if (i == 0)
				{
					m_tvBelegartID.setText(items.get(i).Nummer);
				}
			}

			// Spinner Belegart fuellen
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, belegartList);
			// The dropdown rows use the platform single-choice layout, while the closed spinner
			// uses the simple item layout.
			adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			m_sBelegart.setAdapter(adapter);

			if (s != -1)
			{
				// The stored item is selected before the listener is attached; with no match, the
				// spinner stays on its first item.
				m_sBelegart.setSelection(s, false);
			}

			m_sBelegart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					String item = parent.getItemAtPosition(position).toString();

					// Daten laden
					final CareManDataSource dataSource = new CareManDataSource(getActivity());

					try
					{
						dataSource.open();
						// The number is looked up from the shown label, not from the position; a
						// null result becomes empty text, which makes the following
						// loadSpinnerTarifzone show an empty tariff list.
						m_tvBelegartID.setText(getSafeString(dataSource.getBelegartNummerByBezeichnung(item)));

					}
					catch (Exception ex)
					{
						Timber.e(ex);
					}
					finally
					{
						dataSource.close();
					}

					// Tarifzonen rebuilden
					loadSpinnerTarifzone();
				}

				public void onNothingSelected(AdapterView<?> parent)
				{
					// Do nothing.
				}
			});
		}
		catch (Exception ex)
		{
			Timber.e(ex);
		}
		finally
		{
			dataSource.close();
		}
	}

	/**
	 * Laedt die Spinner Tarifzone mit Daten
	 * 
	 */
	private void loadSpinnerTarifzone()
	{
		// Created before the branch but only opened in the else path; closing it in the empty path
		// touches a source that was never opened.
		final CareManDataSource dataSource = new CareManDataSource(getActivity());

		String belegartID = m_tvBelegartID.getText().toString();

		// getText().toString() never returns null, so only the empty case applies. There the
		// spinner gets an empty adapter, and m_tvTarifzoneID keeps whatever it held before.
		if (belegartID == null || belegartID.isEmpty())
		{
			// Spinner Tarifzone leeren
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item);
			adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
			m_sTarifzone.setAdapter(adapter);
		}
		else
		{
			try
			{
				dataSource.open();

				// List fuer Spinner anlegen
				List<String> tarifzoneList = new ArrayList<String>();
				// Zones are loaded for the current Belegart only, so this runs again on each
				// Belegart selection; an existing order's stored zone is preselected again
				// whenever it belongs to the newly chosen Belegart.
				List<tarifzoneItem> items = dataSource.getTarifzonenByBelegart(belegartID);
				int s = -1;
				// Cleared first so that a Belegart without zones leaves no zone number from the
				// previous Belegart in the ID view.
				m_tvTarifzoneID.setText("");

				for (int i = 0; i < items.size(); i++)
				{
					tarifzoneList.add(getSafeString(items.get(i).Bezeichnung));
					// The ID view takes the first item's number, which the spinner shows unless the
					// stored one is selected below.
					if (i == 0) m_tvTarifzoneID.setText(items.get(i).Nummer);

					if (m_isNewOrder == false)
					{
						// getSafeString keeps a null item number from throwing; a null stored
						// TARIFZONE never matches, because "".equals(null) is false.
						if (getSafeString(items.get(i).Nummer).equals(m_Order.getOrderItem().TARIFZONE))
						{
							s = i;
						}
					}
				}

				// Spinner Tarifzone fuellen
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, tarifzoneList);
				adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
				m_sTarifzone.setAdapter(adapter);

				if (s != -1)
				{
					m_sTarifzone.setSelection(s, false);
					// The stored zone's number replaces the first item's number written by the
					// loop.
					m_tvTarifzoneID.setText(items.get(s).Nummer);
				}

				m_sTarifzone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{

					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						String item = parent.getItemAtPosition(position).toString();

						// Daten laden
						final CareManDataSource dataSource = new CareManDataSource(getActivity());

						try
						{
							dataSource.open();
							// The listener is replaced on every rebuild, so only one listener is
							// ever active on this spinner.
							m_tvTarifzoneID.setText(getSafeString(dataSource.getTarifzoneNummerByBezeichnung(item)));

						}
						catch (Exception ex)
						{
							Timber.e(ex);
						}
						finally
						{
							dataSource.close();
						}
					}

					public void onNothingSelected(AdapterView<?> parent)
					{
						// Do nothing.
					}
				});
			}
			catch (Exception ex)
			{
				Timber.e(ex);
			}
			finally
			{
				dataSource.close();
			}
		}
	}

	/**
	 * Laedt die Spinner Wache mit Daten
	 * 
	 */
	private void loadSpinnerWache()
	{
		final CareManDataSource dataSource = new CareManDataSource(getActivity());

		try
		{
			dataSource.open();

			// List fuer Spinner anlegen
			List<String> wacheList = new ArrayList<String>();
			// Stations are not filtered by any other field, so this list is loaded only once per
			// view.
			List<wacheItem> items = dataSource.getAllWachen();
			int s = -1;

			for (int i = 0; i < items.size(); i++)
			{
				wacheList.add(getSafeString(items.get(i).Bezeichnung));
				// As with the tariff zone, the ID view takes the first item's number.
				if (i == 0) m_tvWacheID.setText(items.get(i).Nummer);

				if (m_isNewOrder == false)
				{
					if (getSafeString(items.get(i).Nummer).equals(m_Order.getOrderItem().WACHE))
					{
						s = i;
					}
				}
			}

			// Spinner Wache fuellen
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, wacheList);
			adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			m_sWache.setAdapter(adapter);

			if (s != -1)
			{
				m_sWache.setSelection(s, false);
				// The selected station's number replaces the first item's number written by the
				// loop.
				m_tvWacheID.setText(items.get(s).Nummer);
			}

			m_sWache.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					String item = parent.getItemAtPosition(position).toString();

					// Daten laden
					final CareManDataSource dataSource = new CareManDataSource(getActivity());

					try
					{
						dataSource.open();
						// A label with no match gives null, which is shown as empty text and saved
						// as an empty station number.
						m_tvWacheID.setText(getSafeString(dataSource.getWacheNummerByBezeichnung(item)));

					}
					catch (Exception ex)
					{
						Timber.e(ex);
					}
					finally
					{
						dataSource.close();
					}
				}

				public void onNothingSelected(AdapterView<?> parent)
				{
					// Do nothing.
				}
			});
		}
		catch (Exception ex)
		{
			Timber.e(ex);
		}
		finally
		{
			dataSource.close();
		}
	}

	/**
	 * Laedt die Spinner Fahrzeuge mit Daten
	 * 
	 */
	private void loadSpinnerFahrzeug()
	{
		final CareManDataSource dataSource = new CareManDataSource(getActivity());

		try
		{
			dataSource.open();

			// List fuer Spinner anlegen
			List<String> fahrzeugList = new ArrayList<String>();
			// Vehicles are listed by licence plate text (Kennzeichen), and the plate is also the
			// lookup key used on selection.
			List<fahrzeugeItem> items = dataSource.getAllFahrzeuge();
			int s = -1;

			for (int i = 0; i < items.size(); i++)
			{
				fahrzeugList.add(getSafeString(items.get(i).Kennzeichen));
				if (i == 0) m_tvFahrzeugID.setText(items.get(i).Nummer);

				if (m_isNewOrder == false)
				{
					if (getSafeString(items.get(i).Nummer).equals(m_Order.getOrderItem().FAHRZEUG))
					{
						s = i;
					}
				}
			}

			// Spinner Fahrzeug fuellen
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, fahrzeugList);
			adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			m_sFahrzeug.setAdapter(adapter);

			if (s != -1)
			{
				m_sFahrzeug.setSelection(s, false);
				// The selected item's number replaces the first item's number written by the loop.
				m_tvFahrzeugID.setText(items.get(s).Nummer);
			}

			m_sFahrzeug.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					String item = parent.getItemAtPosition(position).toString();

					// Daten laden
					final CareManDataSource dataSource = new CareManDataSource(getActivity());

					try
					{
						dataSource.open();
						// The vehicle number is looked up by its plate, so two vehicles with the
						// same plate resolve to whatever the data source returns for it.
						m_tvFahrzeugID.setText(getSafeString(dataSource.getFahrzeugNummerByKennzeichen(item)));

					}
					catch (Exception ex)
					{
						Timber.e(ex);
					}
					finally
					{
						dataSource.close();
					}
				}

				public void onNothingSelected(AdapterView<?> parent)
				{
					// Do nothing.
				}
			});
		}
		catch (Exception ex)
		{
			Timber.e(ex);
		}
		finally
		{
			dataSource.close();
		}
	}

	/**
	 * Laedt die Spinner Transportart mit Daten
	 * 
	 */
	private void loadSpinnerTransportart()
	{
		final CareManDataSource dataSource = new CareManDataSource(getActivity());

		try
		{
			dataSource.open();

			// List fuer Spinner anlegen
			List<String> transportartList = new ArrayList<String>();
			// Transport types are not filtered by any other field, so this list is loaded only
			// once per view.
			List<transportartItem> transportartItems = dataSource.getAllTransportarten();
			int s = -1;

			for (int i = 0; i < transportartItems.size(); i++)
			{
				transportartList.add(getSafeString(transportartItems.get(i).Bezeichnung));
				// As with the tariff zone, the ID view takes the first item's number.
				if (i == 0) m_tvTransportartID.setText(transportartItems.get(i).Nummer);

				if (m_isNewOrder == false)
				{
					if (getSafeString(transportartItems.get(i).Nummer).equals(m_Order.getOrderItem().TRANSPORTART))
					{
						s = i;
					}
				}
			}

			// Spinner Transportart fuellen
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, transportartList);
			adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			m_sTransportart.setAdapter(adapter);

			if (s != -1)
			{
				m_sTransportart.setSelection(s, false);
				// The selected type's number replaces the first item's number written by the loop.
				m_tvTransportartID.setText(transportartItems.get(s).Nummer);
			}

			m_sTransportart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					String item = parent.getItemAtPosition(position).toString();

					// Daten laden
					final CareManDataSource dataSource = new CareManDataSource(getActivity());

					try
					{
						dataSource.open();
						// The number is looked up by the shown label, as in the other spinners.
						m_tvTransportartID.setText(getSafeString(dataSource.getTransportartNummerByBezeichnung(item)));

					}
					catch (Exception ex)
					{
						Timber.e(ex);
					}
					finally
					{
						dataSource.close();
					}
				}

				public void onNothingSelected(AdapterView<?> parent)
				{
					// Do nothing.
				}
			});
		}
		catch (Exception ex)
		{
			Timber.e(ex);
		}
		finally
		{
			dataSource.close();
		}
	}

	/**
	 * Reads the options record for new or edited orders and enables or disables each widget from
	 * it; when no record exists, or the read throws, every widget keeps the enabled state from the
	 * layout.
	 */
	private void checkOptions()
	{

		final CareManDataSource dataSource = new CareManDataSource(getContext());

		try
		{
			dataSource.open();

			if (this.m_isNewOrder == true)
			{
				// Neuen Auftrag erfassen - Optionen laden
				fieldListSingleItemNewOrder item = dataSource.getNewOrderOptions();

				if (item != null)
				{
					// Via validateOption, "J" or "j" enables a widget, null also enables it, and
					// "N", "" or any other text disables it. The driver option governs both the
					// text field and its search icon.
					m_etAuftragsnummer.setEnabled(validateOption(item.Einsatz.AuftragNr));
					m_etDatum.setEnabled(validateOption(item.Einsatz.Datum));
					m_etWunschzeit.setEnabled(validateOption(item.Einsatz.Wunschzeit));
					m_etFahrer.setEnabled(validateOption(item.Einsatz.Fahrer));
					m_ivFahrer.setEnabled(validateOption(item.Einsatz.Fahrer));
					m_etBeifahrer.setEnabled(validateOption(item.Einsatz.Beifahrer));
					m_ivBeifahrer.setEnabled(validateOption(item.Einsatz.Beifahrer));
					m_sBelegart.setEnabled(validateOption(item.Einsatz.Belegart));
					m_sTarifzone.setEnabled(validateOption(item.Einsatz.Tarifzone));
					m_sWache.setEnabled(validateOption(item.Einsatz.Wache));
					m_sFahrzeug.setEnabled(validateOption(item.Einsatz.Fahrzeug));
					m_sTransportart.setEnabled(validateOption(item.Einsatz.Transportart));
					m_switchAlarm.setEnabled(validateOption(item.Einsatz.Alarm));
				}
			}
			else
			{
				fieldListSingleItemEditOrder item = dataSource.getEditOrderOptions();

				if (item != null)
				{
					// This uses the same widget-to-option mapping as the new-order branch, but
					// reads from the edit-order record.
					m_etAuftragsnummer.setEnabled(validateOption(item.Einsatz.AuftragNr));
					m_etDatum.setEnabled(validateOption(item.Einsatz.Datum));
					m_etWunschzeit.setEnabled(validateOption(item.Einsatz.Wunschzeit));
					m_etFahrer.setEnabled(validateOption(item.Einsatz.Fahrer));
					m_ivFahrer.setEnabled(validateOption(item.Einsatz.Fahrer));
					m_etBeifahrer.setEnabled(validateOption(item.Einsatz.Beifahrer));
					m_ivBeifahrer.setEnabled(validateOption(item.Einsatz.Beifahrer));
					m_sBelegart.setEnabled(validateOption(item.Einsatz.Belegart));
					m_sTarifzone.setEnabled(validateOption(item.Einsatz.Tarifzone));
					m_sWache.setEnabled(validateOption(item.Einsatz.Wache));
					m_sFahrzeug.setEnabled(validateOption(item.Einsatz.Fahrzeug));
					m_sTransportart.setEnabled(validateOption(item.Einsatz.Transportart));
					m_switchAlarm.setEnabled(validateOption(item.Einsatz.Alarm));
				}
			}
		}
		catch (Exception ex)
		{
			Timber.e(ex);
		}
		finally
		{
			dataSource.close();
		}
	}

	/**
	 * Looks the typed number up; the not-found error is set only when the text is non-empty and
	 * unknown, so clearing the field also clears the error. When the lookup throws, the message is
	 * logged and the previous error state stays.
	 */
	private void checkFahrer()
	{
		final CareManDataSource dataSource = new CareManDataSource(getActivity());

		try
		{
			dataSource.open();
			mitarbeiterItem mitItem = dataSource.getMitarbeiterItemByNumber(m_etFahrer.getText().toString());

			if (mitItem == null && m_etFahrer.getText().toString().isEmpty() == false)
			{
				m_etFahrer.setError("Fahrer nicht gefunden!");
			}
			else
			{
				m_etFahrer.setError(null);
			}
		}
		catch (Exception ex)
		{
			Timber.e(ex.getMessage());
		}
		finally
		{
			dataSource.close();
		}
	}

	private void checkBeifahrer()
	{
		final CareManDataSource dataSource = new CareManDataSource(getActivity());

		try
		{
			dataSource.open();
			mitarbeiterItem mitItem = dataSource.getMitarbeiterItemByNumber(m_etBeifahrer.getText().toString());

			if (mitItem == null && m_etBeifahrer.getText().toString().isEmpty() == false)
			{
				// The co-driver field uses the same error text as the driver field.
				m_etBeifahrer.setError("Fahrer nicht gefunden!");
			}
			else
			{
				m_etBeifahrer.setError(null);
			}
		}
		catch (Exception ex)
		{
			Timber.e(ex.getMessage());
		}
		finally
		{
			dataSource.close();
		}
	}

	/**
	 * A missing option means the field stays editable, while any present value other than "J" in
	 * any letter case locks it.
	 */
	private boolean validateOption(String Options)
	{
		if (Options == null)
		{
			return true;
		}

		return Options.equalsIgnoreCase("J");
	}

	// Datum ueber Listener einstellen
	DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// The picker's month is zero-based like Calendar.MONTH, so it is stored without
			// shifting; the time of day in the calendar is left unchanged.
			m_Calendar.set(Calendar.YEAR, year);
			m_Calendar.set(Calendar.MONTH, monthOfYear);
			m_Calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateViewDatum();
		}
	};

	// Uhrzeit ueber Listener einstellen
	TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener()
	{
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			// Hour and minute are zero-padded in 24-hour form, e.g. hour 8 and minute 5 give
			// "08:05".
			m_etWunschzeit.setText(String.format("%02d:%02d", hourOfDay, minute));
		}
	};

	// Datumsfeld setzen
	private void updateViewDatum()
	{
		// Writes day and month with two digits and a four-digit year, separated by dots; the month
		// index from the calendar is shown as index plus one.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
		m_etDatum.setText(sdf.format(m_Calendar.getTime()));
	}

	/**
	 * Maps null to empty text so callers can call equals and setText without null checks; any
	 * other value, including "", is returned unchanged.
	 */
	private String getSafeString(String value)
	{
		if (value == null)
		{
			return "";
		}

		return value;
	}
}
