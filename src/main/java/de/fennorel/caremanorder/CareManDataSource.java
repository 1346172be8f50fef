/*
 * Keeps the app's local SQLite copy of transport orders with their patients, pickup and drop-off
 * locations, co-driver data and intermediate stops, along with server-supplied master data, FMS
 * status codes, debug log lines and a queue of outstanding messages. createOrder splits each
 * incoming orderItem from the REST layer across several tables. cursorToOrder joins those rows
 * back into an Order, and every order reader here goes through it. All methods share the one
 * SQLiteDatabase handle that open() sets, so open() must run before any query and close() ends its
 * use. Order and master-data imports also post a system notification, and order imports post a bus
 * event and call RestCommunicator.ConfirmOrder for a stored order.
 */
package de.fennorel.caremanorder;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;

import de.fennorel.caremanorder.bus.BusEvent;
import de.fennorel.caremanorder.bus.BusProvider;
import de.fennorel.caremanorder.datamodel.ChatMessage;
import de.fennorel.caremanorder.datamodel.DebugLog;
import de.fennorel.caremanorder.datamodel.Location;
import de.fennorel.caremanorder.datamodel.Order;
import de.fennorel.caremanorder.datamodel.Past;
import de.fennorel.caremanorder.datamodel.Patient;
import de.fennorel.caremanorder.rest.RestCommunicator;
import de.fennorel.caremanorder.rest.items.OutstandingMessage;
import de.fennorel.caremanorder.rest.items.coredata.belegartItem;
import de.fennorel.caremanorder.rest.items.coredata.coredataItem;
import de.fennorel.caremanorder.rest.items.coredata.fahrzeugeItem;
import de.fennorel.caremanorder.rest.items.coredata.fieldListSingleItemEditOrder;
import de.fennorel.caremanorder.rest.items.coredata.fieldListSingleItemNewOrder;
import de.fennorel.caremanorder.rest.items.coredata.fmsItem;
import de.fennorel.caremanorder.rest.items.coredata.gpsItem;
import de.fennorel.caremanorder.rest.items.coredata.kennzeichenItem;
import de.fennorel.caremanorder.rest.items.coredata.kostentraegerItem;
import de.fennorel.caremanorder.rest.items.coredata.mitarbeiterItem;
import de.fennorel.caremanorder.rest.items.coredata.optionsEinsatzItem;
import de.fennorel.caremanorder.rest.items.coredata.optionsNachItem;
import de.fennorel.caremanorder.rest.items.coredata.optionsPatientItem;
import de.fennorel.caremanorder.rest.items.coredata.optionsVonItem;
import de.fennorel.caremanorder.rest.items.coredata.optionsZusatzItem;
import de.fennorel.caremanorder.rest.items.coredata.p302AusprggItem;
import de.fennorel.caremanorder.rest.items.coredata.p302GenehmArtItem;
import de.fennorel.caremanorder.rest.items.coredata.p302TartItem;
import de.fennorel.caremanorder.rest.items.coredata.p302VstatiItem;
import de.fennorel.caremanorder.rest.items.coredata.tarifzoneItem;
import de.fennorel.caremanorder.rest.items.coredata.transportartItem;
import de.fennorel.caremanorder.rest.items.coredata.wacheItem;
import de.fennorel.caremanorder.rest.items.coredata.zusatzadresseItem;
import de.fennorel.caremanorder.rest.items.order.beifahrerItem;
import de.fennorel.caremanorder.rest.items.order.nachItem;
import de.fennorel.caremanorder.rest.items.order.orderItem;
import de.fennorel.caremanorder.rest.items.order.pastItem;
import de.fennorel.caremanorder.rest.items.order.patientItem;
import de.fennorel.caremanorder.rest.items.order.standortItem;
import de.fennorel.caremanorder.rest.items.order.vonItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * One instance wraps one CareManDBHelper and one open database handle. The String arrays below are
 * the projections that the cursorTo methods read back by column name.
 */
public class CareManDataSource
{
	private class COrderIdentifyer
	{
		long m_OrderID = -1;
		long m_PatientID = -1;
		long m_FromID = -1;
		long m_ToID = -1;
	}

	//Tag for log inputs
	private static final String LOG_TAG = "DB";
	// Database fields
	private SQLiteDatabase database;
	/**
	 * Creates and closes the database. open() takes the writable handle from it, and the delete
	 * methods hand that same handle back to it.
	 */
	private CareManDBHelper dbHelper;
	/**
	 * Projection for ORDERS reads. cursorToOrder looks up every column by name, so a column it
	 * reads but this array lacks makes getColumnIndex return -1, and the read then throws.
	 */
	private String[] ORDER_COLUMNS = { "ID",
			"REHA", "LINIE",
			"HINFAHRT", "AUFTRAGNR",
			"EINSATZNR", "BEARBEITEN",
			"TARIFZONE", "FAHRZEUG",
			"FAHRER", "BEIFAHRER",
			"TRANSPORTART", "WACHE",
			"KOSTENTRAEGER", "BELEGART",
			"ALARM", "VERORDNUNGVORHANDEN",
			"DATUMVERORDNUNG", "BSNR",
			"VARZTNR", "INFEKTION",
			"INFEKTIONBEMERKUNG", "UDFCLIC1",
			"UDFCLIC2", "UDFCLIC3",
			"UDFCLIC4", "UDFCLIC5",
			"PATIENT", "DATUM",
			"TERMINART", "WUNSCHZEIT",
			"ABHOLTERMIN", "ANKUNFT",
			"AUSRUECKEN", "AUSR",
			"UEBERGABE", "BEMERKUNG",
			"VON", "NACH",
			"BEIFAHRERDATEN", "STATUS"
	};
	/**
	 * Projection used when cursorToOrder loads the single PATIENT row that an order's PATIENT
	 * column points to.
	 */
	private String[] PATIENT_COLUMNS = { "ID",
			"NUMMER", "NACHNAME",
			"VORNAME", "STRASSE",
			"PLZ", "ORT",
			"ORTSTEIL", "ZUSATZ",
			"TELEFON", "EIGENANTEIL",
			"EIGENANTEILBEZAHLT",
			"GEBURTSTAG", "VERSNR",
			"VERSSTATUS", "LONGITUDE",
			"LATITUDE"
	};
	/**
	 * Shared by the VON and NACH lookups. Both locations of an order live in the same LOCATION
	 * table and differ only by ID.
	 */
	private String[] LOCATION_COLUMNS = { "ID",
			"BEMERKUNG",
			"BEZEICHNUNG1",
			"BEZEICHNUNG2", "STRASSE",
			"PLZ", "ORT",
			"ORTSTEIL", "ZUSATZ",
			"LONGITUDE", "LATITUDE"
	};
	/**
	 * ORDERNUMBER holds the local ORDERS.ID of the owning order, not its AUFTRAGNR. PASTID is the
	 * value copied from the imported pastItem, and updatePast matches on it.
	 */
	private String[] PAST_COLUMNS = { "ID",
			"PASTID", "BEZEICHNUNG1",
			"BEZEICHNUNG2", "BEMERKUNG",
			"STRASSE", "PLZ",
			"ORT", "ORTSTEIL",
			"LAND", "ZEIT",
			"LONGITUDE", "LATITUDE",
			"SORT", "EDITED",
			"TRANSPORTED", "ORDERNUMBER"
	};
	/**
	 * The coordinate columns are spelled LONGITUTE and LATITUTE here and in both createOrder and
	 * cursorToCodriver. ABGEHOLT, ABGELIEFERT, BRING and GET are local flags that a first import
	 * sets to N.
	 */
	private String[] CODRIVER_COLUMNS = { "ID",
			"ABGEHOLT", "ABGELIEFERT",
			"NACHNAME", "VORNAME",
			"STRASSE", "PLZ",
			"ORT", "ORTSTEIL",
			"LONGITUTE", "LATITUTE",
			"ABHOLEN", "ABLIEFERN",
			"BRING", "GET"};
	private String[] FAHRZEUGE_COLUMNS = { "ID",
			"NUMMER", "BEZEICHNUNG",
			"KENNZEICHEN"
	};
	private String[] MITARBEITERDATEN_COLUMNS = { "ID",
			"NUMMER",
			"VORNAME",
			"NACHNAME"
	};
	private String[] TRANSPORTARTEN_COLUMNS = { "ID",
			"NUMMER", "BEZEICHNUNG"
	};
	private String[] P302TARTEN_COLUMNS = { "ID",
			"NUMMER", "BEZEICHNUNG"
	};
	private String[] P302AUSPRGGEN_COLUMNS = { "ID",
			"NUMMER", "BEZEICHNUNG"
	};
	private String[] P302VSTATI_COLUMNS = { "ID",
			"NUMMER", "BEZEICHNUNG"
	};
	private String[] P302GENEHMARTEN_COLUMNS = { "ID",
			"NUMMER",
			"BEZEICHNUNG"
	};
	private String[] LINIESTATUSKENNZEICHEN_COLUMNS = { "ID",
			"NUMMER",
			"NAME"
	};
	/**
	 * FOLGE holds the comma-separated follow-up numbers that getAllowedFMS expands. ERLEDIGUNG is
	 * the flag that isFMSEndingItem tests.
	 */
	private String[] FMSDATEN_COLUMNS = { "ID",
			"NUMMER", "BEZEICHNUNG",
			"FOLGE", "ERLEDIGUNG",
			"STARTWZ", "ENDEWZ"
	};
	private String[] WACHEN_COLUMNS = { "ID",
			"NUMMER", "BEZEICHNUNG"
	};
	private String[] ZUSATZADRESSEN_COLUMNS = { "ID",
			"NUMMER", "NAME1",
			"NAME2", "STRASSE",
			"PLZ", "ORT",
			"ORTSTEIL"
	};
	private String[] PATIENTENCORE_COLUMNS = { "ID",
			"NUMMER", "NACHNAME",
			"VORNAME", "STRASSE",
			"PLZ", "ORT",
			"ORTSTEIL", "GEBTAG",
			"GESCHLECHT", "VSTATUS",
			"VERSNR", "EAVERPFL",
			"EABEFREITBISZUM"
	};
	private String[] KOSTENTRAEGER_COLUMNS = { "ID",
			"NUMMER", "NAME1",
			"NAME2", "STRASSE",
			"PLZ", "ORT",
			"ORTSTEIL"
	};
	/**
	 * Has no ID column. getGPS returns every stored row, so nothing here picks a single one.
	 */
	private String[] GPS_COLUMNS = { "SENDEN",
			"DATENSCHUTZOPTION", "WAP",
			"MINORIENTATION", "MAXORIENTATION",
			"MINDISTANCE", "MAXDISTANCE",
			"MINTIMEINMILLIS", "MAXTIMEINMILLIS",
			"ABSOLUTETIMEINMILLIS", "MAXACCOURACYMETERS",
			"DISTANCEACCOURACYFAKTOR",
			"LOCATIONPROVIDERINTERVAL",
			"LOCATIONPROVIDERCRITERIA",
			"HTTPCONNECTIONTIMEOUT", "HTTPDATATIMEOUT"
	};
	private String[] BELEGARTEN_COLUMNS = { "ID",
			"NUMMER", "BEZEICHNUNG"
	};
	/**
	 * BELEGART links each tariff zone to the Nummer of the belegart it was imported under.
	 * getTarifzonenByBelegart filters on it.
	 */
	private String[] TARIFZONEN_COLUMNS = { "ID", "BELEGART",
			"NUMMER", "BEZEICHNUNG"
	};
	/**
	 * Same column list as NEWORDER_OPTIONS_COLUMNS. The two option sets differ only in the table
	 * they are read from.
	 */
	private String[] EDITORDER_OPTIONS_COLUMNS = { "TARNR",
			"TZNR", "TANR",
			"PLANEINSATZDAT", "WUNSCHZEIT",
			"KFZNR", "FAHRERNR",
			"PERNR", "WACHNR",
			"PLANAUFNR", "PLANFGNAME1",
			"PLANFGNAME2", "PLANFGSTRASSE",
			"PLANFGPLZ", "PLANFGORT",
			"PLANFGORTSTEIL", "PLANFGGEBURTSTAG",
			"PLANFGVERSNR", "PLANP302VSTATUS",
			"EIGENANTEIL", "EIGENANTEIL_BEZAHLT",
			"PLANVONNAME1", "PLANVONNAME2",
			"PLANORTVON", "PLANVONPLZ",
			"PLANVONORT", "PLANVONORTSTEIL",
			"PLANBEM1", "PLANNACHNAME1",
			"PLANNACHNAME2", "PLANORTNACH",
			"PLANNACHPLZ", "PLANNACHORT",
			"PLANNACHORTSTEIL", "PLANBEM2",
			"KTRNR", "PLANTRAPO",
			"PLANDATVO", "PLANBSNRMANUELL",
			"PLANVARZTNRMANUELL", "PLANMEMO1",
			"UDFCLIC1", "UDFCLIC2",
			"UDFCLIC3", "UDFCLIC4",
			"UDFCLIC5"
	};
	private String[] NEWORDER_OPTIONS_COLUMNS = { "TARNR",
			"TZNR", "TANR",
			"PLANEINSATZDAT", "WUNSCHZEIT",
			"KFZNR", "FAHRERNR",
			"PERNR", "WACHNR",
			"PLANAUFNR", "PLANFGNAME1",
			"PLANFGNAME2", "PLANFGSTRASSE",
			"PLANFGPLZ", "PLANFGORT",
			"PLANFGORTSTEIL", "PLANFGGEBURTSTAG",
			"PLANFGVERSNR", "PLANP302VSTATUS",
			"EIGENANTEIL", "EIGENANTEIL_BEZAHLT",
			"PLANVONNAME1", "PLANVONNAME2",
			"PLANORTVON", "PLANVONPLZ",
			"PLANVONORT", "PLANVONORTSTEIL",
			"PLANBEM1", "PLANNACHNAME1",
			"PLANNACHNAME2", "PLANORTNACH",
			"PLANNACHPLZ", "PLANNACHORT",
			"PLANNACHORTSTEIL", "PLANBEM2",
			"KTRNR", "PLANTRAPO",
			"PLANDATVO", "PLANBSNRMANUELL",
			"PLANVARZTNRMANUELL", "PLANMEMO1",
			"UDFCLIC1", "UDFCLIC2",
			"UDFCLIC3", "UDFCLIC4",
			"UDFCLIC5"
	};
	/**
	 * SIGNATURE_INFO is stored as received and Base64-decoded only when read, in cursorToCoreData.
	 */
	private String[] COREDATA_COLUMNS = { "URL",
			"SCHICHT", "SCHICHTSENDEN",
			"SATZART", "STDFAHRZEUG",
			"STDFAHRER", "STATUSFRAGE",
			"STATUSQUITTUNG", "KMABFRAGE",
			"BEARBEITEN", "LIZENZ",
			"PASSWORT", "LOGIN_REQUIRED",
			"UDF_CLIC_1", "UDF_CLIC_2",
			"UDF_CLIC_3", "UDF_CLIC_4",
			"UDF_CLIC_5", "SIGNATURE_INFO",
			"AUTH_SERVER", "AUTH_DAYS"
	};
	private String[] CHAT_COLUMNS = { "_id",
			"AT", "SOURCE",
			"MESSAGE"
	};
	private String[] MESSAGES_COLUMNS = { "SOURCE",
			"MESSAGE", "AT",
			"_id"
	};
	private String[] DEBUG_COLUMNS = { "_id",
			"MESSAGE"
	};
	/**
	 * ID identifies a queued row for deleteOutstandingMessageByID, and CONTENT carries the message
	 * text.
	 */
	private String[] OUTSTANDING_MESSAGES_COLUMNS = { "ID",
			"CONTENT"
	};

	/**
	 * Only builds the helper. No database is opened until open() is called.
	 */
	public CareManDataSource(Context context)
	{
		dbHelper = new CareManDBHelper(context);
	}

	/**
	 * Methods that touch database need this call first, because before it the field is null.
	 */
	public void open()
	{
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes through the helper while the database field keeps its reference, so open() has to be
	 * called again before further queries.
	 */
	public void close()
	{
		dbHelper.close();
	}

	/**
	 * Passes the open handle to the helper's deleteData. Nothing is recreated here.
	 */
	public void deleteAll()
	{
		dbHelper.deleteData(database);
	}

	/**
	 * The create step follows the delete on the same handle, so order reads and createOrder can
	 * run straight after this call.
	 */
	public void deleteOrderTables()
	{
		dbHelper.deleteOrderTables(database);
		dbHelper.createOrderTables(database);
	}

	/**
	 * Same delete-then-create pairing as deleteOrderTables, for the master-data tables that
	 * createCoredata fills.
	 */
	public void deleteCoredatabase()
	{
		dbHelper.deleteCoreTables(database);
		dbHelper.createCoredataTables(database);
	}

	/**
	 * Same delete-then-create pairing for the chat tables.
	 */
	public void deleteChatDatabase()
	{
		dbHelper.deleteChatTables(database);
		dbHelper.createChatTables(database);
	}

	/**
	 * Stores an incoming order, or rewrites the stored one that has the same AUFTRAGNR. Patient,
	 * both locations and the co-driver are written first because the ORDERS row stores their row
	 * IDs, and the stops are written last because they need the local order ID. An update reuses
	 * the existing child IDs and keeps the stored STATUS, while a new order starts at STATUS 0.
	 * Failures are caught, logged and shown as a notification, and the caller gets no result.
	 */
	public void createOrder(Context _context, orderItem order, boolean _displayNotification)
	{
		// Becomes true only when getOrderByOrdernumber finds the number. That method returns null
		// for an unknown number, and any exception from it is swallowed here, so the import then
		// proceeds as an insert.
		Boolean _updateactive = false ;
		Order tempOrder = null;
		// Set only after every write has succeeded. The finally block uses it to decide whether to
		// confirm the order and announce it.
		boolean stored = false;

		try
		{
			tempOrder = getOrderByOrdernumber(order.AUFTRAGNR);
			if (tempOrder != null)
				_updateactive = true;
		}
		catch (Exception e) {}
		finally
		{
		}


		try
		{
			// Each table gets its own ContentValues. pastValues is reused for every stop, which
			// works because each loop pass puts the same full set of keys again.
			ContentValues orderValues = new ContentValues();
			ContentValues pastValues = new ContentValues();
			// These hold the row IDs that end up as foreign keys in the ORDERS row. orderID stays
			// -1 on the update path.
			long patientID, vonID, nachID, codriverID, orderID;
			ContentValues patientValues = new ContentValues();
			ContentValues vonValues = new ContentValues();
			ContentValues nachValues = new ContentValues();
			ContentValues codriverValues = new ContentValues();

			// Patientdata
			patientValues.put("NACHNAME", order.PATIENT.NACHNAME);
			patientValues.put("NUMMER", order.PATIENT.NUMMER);
			patientValues.put("VORNAME", order.PATIENT.VORNAME);
			patientValues.put("STRASSE", order.PATIENT.STRASSE);
			patientValues.put("PLZ", order.PATIENT.PLZ);
			patientValues.put("ORT", order.PATIENT.ORT);
			patientValues.put("ORTSTEIL", order.PATIENT.ORTSTEIL);
			patientValues.put("ZUSATZ", order.PATIENT.ZUSATZ);
			patientValues.put("TELEFON", order.PATIENT.TELEFON);
			patientValues.put("EIGENANTEIL", order.PATIENT.EIGENANTEIL);
			patientValues.put("EIGENANTEILBEZAHLT", order.PATIENT.EIGENANTEIL_BEZAHLT);
			patientValues.put("GEBURTSTAG", order.PATIENT.GEBURTSTAG);
			patientValues.put("VERSNR", order.PATIENT.VERSNR);
			patientValues.put("VERSSTATUS", order.PATIENT.VERSSTATUS);
			patientValues.put("LONGITUDE", order.PATIENT.LONGITUDE);
			patientValues.put("LATITUDE", order.PATIENT.LATITUDE);

			// Update path: the existing patient row is rewritten in place and its ID is kept, so
			// the ORDERS row still points to it. Without a stored patient ID a new row is inserted
			// instead; SQLiteDatabase.insert returns -1 if that insert fails.
			if(_updateactive && tempOrder.getOrderItem().PATIENT.m_ID != null)
			{
				database.update("PATIENT", patientValues, "ID=?", new String[]{tempOrder.getOrderItem().PATIENT.m_ID.toString()});
				patientID = tempOrder.getOrderItem().PATIENT.m_ID;
			}
			else
				patientID = database.insert("PATIENT", null, patientValues);

			// von als standort
			vonValues.put("BEZEICHNUNG1", order.VON.STANDORT.BEZEICHNUNG1);
			vonValues.put("BEZEICHNUNG2", order.VON.STANDORT.BEZEICHNUNG2);
			vonValues.put("BEMERKUNG", order.VON.STANDORT.BEMERKUNG);
			vonValues.put("STRASSE", order.VON.STANDORT.STRASSE);
			vonValues.put("PLZ", order.VON.STANDORT.PLZ);
			vonValues.put("ORT", order.VON.STANDORT.ORT);
			vonValues.put("ORTSTEIL", order.VON.STANDORT.ORTSTEIL);
			vonValues.put("ZUSATZ", order.VON.STANDORT.ZUSATZ);
			vonValues.put("LONGITUDE", order.VON.STANDORT.LONGITUDE);
			vonValues.put("LATITUDE", order.VON.STANDORT.LATITUDE);

			// Same rule as for the patient: the stored VON location ID is reused when one exists.
			// Putting the ID into the values leaves it unchanged, because the WHERE clause matches
			// that same ID.
			if(_updateactive && tempOrder.getOrderItem().VON.STANDORT.m_ID != null)
			{
				vonValues.put("ID", tempOrder.getOrderItem().VON.STANDORT.m_ID);
				database.update("LOCATION", vonValues, "ID=?", new String[]{tempOrder.getOrderItem().VON.STANDORT.m_ID.toString()});
				vonID = tempOrder.getOrderItem().VON.STANDORT.m_ID;
			}
			else
			{
				vonID = database.insert("LOCATION", null, vonValues);
			}

			// nach als standort
			nachValues.put("BEZEICHNUNG1", order.NACH.STANDORT.BEZEICHNUNG1);
			nachValues.put("BEZEICHNUNG2", order.NACH.STANDORT.BEZEICHNUNG2);
			nachValues.put("BEMERKUNG", order.NACH.STANDORT.BEMERKUNG);
			nachValues.put("STRASSE", order.NACH.STANDORT.STRASSE);
			nachValues.put("PLZ", order.NACH.STANDORT.PLZ);
			nachValues.put("ORT", order.NACH.STANDORT.ORT);
			nachValues.put("ORTSTEIL", order.NACH.STANDORT.ORTSTEIL);
			nachValues.put("ZUSATZ", order.NACH.STANDORT.ZUSATZ);
			nachValues.put("LONGITUDE", order.NACH.STANDORT.LONGITUDE);
			nachValues.put("LATITUDE", order.NACH.STANDORT.LATITUDE);

			// Mirror of the VON branch for the NACH location, which shares the LOCATION table.
			if(_updateactive && tempOrder.getOrderItem().NACH.STANDORT.m_ID != null)
			{
				nachValues.put("ID", tempOrder.getOrderItem().NACH.STANDORT.m_ID);
				database.update("LOCATION", nachValues, "ID=?", new String[]{tempOrder.getOrderItem().NACH.STANDORT.m_ID.toString()});
				nachID = tempOrder.getOrderItem().NACH.STANDORT.m_ID;
			}
			else
			{
				nachID = database.insert("LOCATION", null, nachValues);
			}

			// beifahrerdaten
			if (order.BEIFAHRERDATEN != null)
			{
				codriverValues.put("NACHNAME", order.BEIFAHRERDATEN.NACHNAME);
				codriverValues.put("VORNAME", order.BEIFAHRERDATEN.VORNAME);
				codriverValues.put("STRASSE", order.BEIFAHRERDATEN.STRASSE);
				codriverValues.put("PLZ", order.BEIFAHRERDATEN.PLZ);
				codriverValues.put("ORT", order.BEIFAHRERDATEN.ORT);
				codriverValues.put("ORTSTEIL", order.BEIFAHRERDATEN.ORTSTEIL);
				codriverValues.put("ABHOLEN", order.BEIFAHRERDATEN.ABHOLEN);
				codriverValues.put("ABLIEFERN", order.BEIFAHRERDATEN.ABLIEFERN);
				codriverValues.put("LONGITUTE", order.BEIFAHRERDATEN.LONGITUDE);
				codriverValues.put("LATITUTE", order.BEIFAHRERDATEN.LATITUDE);

				// On update the four flag columns are not in codriverValues, so the pickup,
				// drop-off and show flags already stored are kept. Only a newly inserted co-driver
				// row starts with all four set to N.
				if(_updateactive && tempOrder.getOrderItem().BEIFAHRERDATEN.m_ID != null)
				{
					codriverValues.put("ID", tempOrder.getOrderItem().BEIFAHRERDATEN.m_ID);
					database.update("CODRIVER", codriverValues, "ID=?", new String[]{tempOrder.getOrderItem().BEIFAHRERDATEN.m_ID.toString()});
					codriverID = tempOrder.getOrderItem().BEIFAHRERDATEN.m_ID;
				}
				else
				{
					codriverValues.put("ABGEHOLT", "N");
					codriverValues.put("ABGELIEFERT", "N");
					codriverValues.put("BRING", "N");
					codriverValues.put("GET", "N");
					codriverID = database.insert("CODRIVER", null, codriverValues);
				}
			}
			else
			{
				codriverID = -1;
			}

			// Plain fields are copied from the incoming order. PATIENT, VON, NACH and
			// BEIFAHRERDATEN receive the row IDs obtained above.
			orderValues.put("REHA", order.REHA);
			orderValues.put("LINIE", order.LINIE);
			orderValues.put("HINFAHRT", order.HINFAHRT);
			orderValues.put("AUFTRAGNR", order.AUFTRAGNR);
			orderValues.put("EINSATZNR", order.EINSATZNR);
			orderValues.put("BEARBEITEN", order.BEARBEITEN);
			orderValues.put("TARIFZONE", order.TARIFZONE);
			orderValues.put("FAHRZEUG", order.FAHRZEUG);
			orderValues.put("FAHRER", order.FAHRER);
			orderValues.put("BEIFAHRER", order.BEIFAHRER);
			orderValues.put("TRANSPORTART", order.TRANSPORTART);
			orderValues.put("WACHE", order.WACHE);
			orderValues.put("KOSTENTRAEGER", order.KOSTENTRAEGER);
			orderValues.put("BELEGART", order.BELEGART);
			orderValues.put("ALARM", order.ALARM);
			orderValues.put("VERORDNUNGVORHANDEN", order.VERORDNUNGVORHANDEN);
			orderValues.put("DATUMVERORDNUNG", order.DATUMVERORDNUNG);
			orderValues.put("BSNR", order.BSNR);
			orderValues.put("VARZTNR", order.VARZTNR);
			orderValues.put("INFEKTION", order.INFEKTION);
			orderValues.put("INFEKTIONBEMERKUNG", order.INFEKTION_BEMERKUNG);
			orderValues.put("UDFCLIC1", order.UDF_CLIC_1);
			orderValues.put("UDFCLIC2", order.UDF_CLIC_2);
			orderValues.put("UDFCLIC3", order.UDF_CLIC_3);
			orderValues.put("UDFCLIC4", order.UDF_CLIC_4);
			orderValues.put("UDFCLIC5", order.UDF_CLIC_5);
			orderValues.put("PATIENT", patientID);
			orderValues.put("DATUM", order.DATUM);
			orderValues.put("TERMINART", order.TERMINART);
			orderValues.put("WUNSCHZEIT", order.WUNSCHZEIT);
			orderValues.put("ABHOLTERMIN", order.ABHOLTERMIN);
			orderValues.put("ANKUNFT", order.ANKUNFT);
			orderValues.put("AUSRUECKEN", order.AUSRUECKEN);
			orderValues.put("AUSR", order.AUSR);
			orderValues.put("UEBERGABE", order.UEBERGABE);
			orderValues.put("BEMERKUNG", order.BEMERKUNG);
			orderValues.put("BEIFAHRERDATEN", codriverID);
			orderValues.put("VON", vonID);
			orderValues.put("NACH", nachID);


			// An update writes back the STATUS already stored locally, so a re-sent order does not
			// reset it. The WHERE clause uses the local ID, and orderID is set to -1 because the
			// stops below take tempOrder.getID() instead.
			if(_updateactive)
			{
				orderValues.put("STATUS", tempOrder.getOrderItem().STATUS);
				database.update("ORDERS", orderValues, "ID=" + tempOrder.getID(), null);
				orderID = -1l;
			}
			else
			{
				// New orders start at STATUS 0. updateOrderStatus is the method in this class that
				// changes it afterwards.
				orderValues.put("STATUS", 0);
				orderID = database.insert("ORDERS", null, orderValues);
			}


			// When UEBER is null the stops are left alone, so an update without UEBER keeps the
			// old PAST rows of that order.
			if (order.UEBER != null)
			{
				Timber.d("Update wird ausgeführt. UEBER vorhanden");

				// Delete old UEBER
				if(_updateactive)
				{
					// Old stops are removed by local order ID before the new list is inserted.
					// Without this step each update would add a second copy of every stop.
					deletePastItemsByOrder(String.valueOf(tempOrder.getID()));

				}


				for (int i = 0; i < order.UEBER.size(); i++)
				{
					pastItem temp = order.UEBER.get(i);
					pastValues.put("PASTID", temp.PASTID);
					pastValues.put("BEZEICHNUNG1", temp.BEZEICHNUNG1);
					pastValues.put("BEZEICHNUNG2", temp.BEZEICHNUNG2);
					pastValues.put("BEMERKUNG", temp.BEMERKUNG);
					pastValues.put("STRASSE", temp.STRASSE);
					pastValues.put("PLZ", temp.PLZ);
					pastValues.put("ORT", temp.ORT);
					pastValues.put("ORTSTEIL", temp.ORTSTEIL);
					pastValues.put("LAND", temp.LAND);
					pastValues.put("ZEIT", temp.ZEIT);
					pastValues.put("LONGITUDE", temp.LONGITUDE);
					pastValues.put("LATITUDE", temp.LATITUDE);
					pastValues.put("SORT", temp.SORT);

					// Every imported stop starts as not edited and not transported.
					// existActivePastItemsForOrder, updatePast and resetPastItemsByOrder read or
					// change these two flags.
					pastValues.put("EDITED", "n");
					pastValues.put("TRANSPORTED", "n");
					// ORDERNUMBER must hold the local ORDERS.ID, because getPastItemsByOrder,
					// deletePastItemsByOrder and deleteOrderByID all match against it.
					if(_updateactive)
						pastValues.put("ORDERNUMBER", tempOrder.getID());
					else pastValues.put("ORDERNUMBER", (int) orderID);

					database.insert("PAST", null, pastValues);
					Timber.i("UBER eingefügt..");
				}

			}
			stored = true;

		}
		catch (Exception ex)
		{
			// showNotification always posts under the same notification ID, so this error message
			// replaces any earlier notification from this class.
			showNotification("Fehler bei Auftagsimport", "Fehler",_context);
			Timber.e( ex.getMessage());
			Timber.e( ex.toString());
		}
		finally
		{
			// This block runs whether or not the import succeeded and notifies subscribers with
			// ID 0; only a stored order is confirmed to the server and announced by the "new
			// order" notification, which uses the same ID as the error notification.
			RestCommunicator rc = new RestCommunicator(_context);
			if(stored)
				rc.ConfirmOrder(_context, order.AUFTRAGNR);
			BusEvent busEvent = new BusEvent();
			busEvent.m_ID = 0;
			BusProvider.getInstance().post(busEvent);

			if(_displayNotification && stored)
				showNotification("Sie haben einen neuen Auftrag empfangen!", "Neuer Auftrag",_context);
		}

	}

	/**
	 * Builds an Order from the current ORDERS row, then runs one query each for its patient, the
	 * VON and NACH locations and the co-driver, plus the stops when LINIE is set. The caller must
	 * already have moved the cursor onto a row. On an empty cursor the first getLong throws, and
	 * that is how the single-order getters come to return null.
	 */
	private Order cursorToOrder(Cursor cursor)
	{
		Order order = new Order();
		orderItem orderItem = new orderItem();
		order.setID(cursor.getLong(cursor.getColumnIndex("ID")));
		orderItem.STATUS = cursor.getInt(cursor.getColumnIndex("STATUS"));
		orderItem.REHA = cursor.getString(cursor.getColumnIndex("REHA"));
		orderItem.LINIE = cursor.getString(cursor.getColumnIndex("LINIE"));
		orderItem.HINFAHRT = cursor.getString(cursor.getColumnIndex("HINFAHRT"));
		orderItem.AUFTRAGNR = cursor.getString(cursor.getColumnIndex("AUFTRAGNR"));
		orderItem.EINSATZNR = cursor.getString(cursor.getColumnIndex("EINSATZNR"));
		orderItem.BEARBEITEN = cursor.getString(cursor.getColumnIndex("BEARBEITEN"));
		orderItem.TARIFZONE = cursor.getString(cursor.getColumnIndex("TARIFZONE"));
		orderItem.FAHRZEUG = cursor.getString(cursor.getColumnIndex("FAHRZEUG"));
		orderItem.FAHRER = cursor.getString(cursor.getColumnIndex("FAHRER"));
		orderItem.BEIFAHRER = cursor.getString(cursor.getColumnIndex("BEIFAHRER"));
		orderItem.TRANSPORTART = cursor.getString(cursor.getColumnIndex("TRANSPORTART"));
		orderItem.WACHE = cursor.getString(cursor.getColumnIndex("WACHE"));
		orderItem.KOSTENTRAEGER = cursor.getString(cursor.getColumnIndex("KOSTENTRAEGER"));
		orderItem.BELEGART = cursor.getString(cursor.getColumnIndex("BELEGART"));
		orderItem.ALARM = cursor.getString(cursor.getColumnIndex("ALARM"));
		orderItem.VERORDNUNGVORHANDEN = cursor.getString(cursor.getColumnIndex("VERORDNUNGVORHANDEN"));
		orderItem.DATUMVERORDNUNG = cursor.getString(cursor.getColumnIndex("DATUMVERORDNUNG"));
		orderItem.BSNR = cursor.getString(cursor.getColumnIndex("BSNR"));
		orderItem.VARZTNR = cursor.getString(cursor.getColumnIndex("VARZTNR"));
		orderItem.INFEKTION = cursor.getString(cursor.getColumnIndex("INFEKTION"));
		orderItem.INFEKTION_BEMERKUNG = cursor.getString(cursor.getColumnIndex("INFEKTIONBEMERKUNG"));
		orderItem.UDF_CLIC_1 = cursor.getString(cursor.getColumnIndex("UDFCLIC1"));
		orderItem.UDF_CLIC_2 = cursor.getString(cursor.getColumnIndex("UDFCLIC2"));
		orderItem.UDF_CLIC_3 = cursor.getString(cursor.getColumnIndex("UDFCLIC3"));
		orderItem.UDF_CLIC_4 = cursor.getString(cursor.getColumnIndex("UDFCLIC4"));
		orderItem.UDF_CLIC_5 = cursor.getString(cursor.getColumnIndex("UDFCLIC5"));
		orderItem.DATUM = cursor.getString(cursor.getColumnIndex("DATUM"));
		orderItem.TERMINART = cursor.getString(cursor.getColumnIndex("TERMINART"));
		orderItem.WUNSCHZEIT = cursor.getString(cursor.getColumnIndex("WUNSCHZEIT"));
		orderItem.ABHOLTERMIN = cursor.getString(cursor.getColumnIndex("ABHOLTERMIN"));
		orderItem.ANKUNFT = cursor.getString(cursor.getColumnIndex("ANKUNFT"));
		orderItem.AUSRUECKEN = cursor.getString(cursor.getColumnIndex("AUSRUECKEN"));
		orderItem.AUSR = cursor.getString(cursor.getColumnIndex("AUSR"));
		orderItem.UEBERGABE = cursor.getString(cursor.getColumnIndex("UEBERGABE"));
		orderItem.BEMERKUNG = cursor.getString(cursor.getColumnIndex("BEMERKUNG"));

		// The child queries put the ID straight into the WHERE text. The values are longs read
		// from the ORDERS row.
		Cursor pcursor = database.query("PATIENT", PATIENT_COLUMNS, "ID="
				+ cursor.getLong(cursor.getColumnIndex("PATIENT")), null, null, null, null);
		// cursorToPatient neither moves nor checks the cursor, so a missing patient row makes it
		// throw and the whole order read fails.
		pcursor.moveToFirst();

		orderItem.PATIENT = cursorToPatient(pcursor).getPatientItem();
		pcursor.close();

		Cursor vcursor = database.query("LOCATION", LOCATION_COLUMNS,
				"ID=" + cursor.getLong(cursor.getColumnIndex("VON")),
				null, null, null, null);
		// cursorToLocation moves to the first row itself. When the row is missing, it returns a
		// Location on which setStandortItem was never called.
		vcursor.moveToFirst();
		orderItem.VON = new vonItem();
		orderItem.VON.STANDORT = cursorToLocation(vcursor).getStandortItem();
		vcursor.close();

		Cursor ncursor = database.query("LOCATION", LOCATION_COLUMNS,
				"ID=" + cursor.getLong(cursor.getColumnIndex("NACH")),
				null, null, null, null);
		ncursor.moveToFirst();
		orderItem.NACH = new nachItem();
		orderItem.NACH.STANDORT = cursorToLocation(ncursor).getStandortItem();

		ncursor.moveToFirst();
		ncursor.close();
		Cursor ccursor = database.query("CODRIVER", CODRIVER_COLUMNS, "ID"
				+ "=" + cursor.getLong(cursor.getColumnIndex("BEIFAHRERDATEN")), null, null, null,
				null);
		ccursor.moveToFirst();
		orderItem.BEIFAHRERDATEN = cursorToCodriver(ccursor);
		ccursor.close();

		// Stops are attached only when LINIE equals J, ignoring case. For any other order UEBER is
		// not filled here, even if PAST rows exist for it.
		if (orderItem.LINIE != null && orderItem.LINIE.equalsIgnoreCase("J"))
		{
			// The local ID is passed as text, which matches how createOrder fills
			// PAST.ORDERNUMBER.
			orderItem.UEBER = getPastItemsByOrder(String.valueOf(order.getID()));
		}

		order.setOrderItem(orderItem);
		return order;
	}

	/**
	 * Reads the current row without moving the cursor. The ID goes into the Patient wrapper and
	 * also into patientItem.m_ID, which createOrder uses to update that row in place on re-import.
	 */
	private Patient cursorToPatient(Cursor cursor)
	{
		Patient patient = new Patient();
		patientItem patientItem = new patientItem();
		patient.setID(cursor.getLong(cursor.getColumnIndex("ID")));
		patientItem.m_ID = cursor.getLong(cursor.getColumnIndex("ID"));
		patientItem.NUMMER = cursor.getString(cursor.getColumnIndex("NUMMER"));
		patientItem.NACHNAME = cursor.getString(cursor.getColumnIndex("NACHNAME"));
		patientItem.VORNAME = cursor.getString(cursor.getColumnIndex("VORNAME"));
		patientItem.STRASSE = cursor.getString(cursor.getColumnIndex("STRASSE"));
		patientItem.PLZ = cursor.getString(cursor.getColumnIndex("PLZ"));
		patientItem.ORT = cursor.getString(cursor.getColumnIndex("ORT"));
		patientItem.ORTSTEIL = cursor.getString(cursor.getColumnIndex("ORTSTEIL"));
		patientItem.ZUSATZ = cursor.getString(cursor.getColumnIndex("ZUSATZ"));
		patientItem.TELEFON = cursor.getString(cursor.getColumnIndex("TELEFON"));
		patientItem.EIGENANTEIL = cursor.getString(cursor.getColumnIndex("EIGENANTEIL"));
		patientItem.EIGENANTEIL_BEZAHLT = cursor.getString(cursor.getColumnIndex("EIGENANTEILBEZAHLT"));
		patientItem.GEBURTSTAG = cursor.getString(cursor.getColumnIndex("GEBURTSTAG"));
		patientItem.VERSNR = cursor.getString(cursor.getColumnIndex("VERSNR"));
		patientItem.VERSSTATUS = cursor.getString(cursor.getColumnIndex("VERSSTATUS"));
		patientItem.LONGITUDE = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
		patientItem.LATITUDE = cursor.getString(cursor.getColumnIndex("LATITUDE"));

		patient.setPatientItem(patientItem);
		return patient;
	}

	/**
	 * Unlike cursorToPatient, this moves the cursor to its first row, so only the first row of the
	 * given cursor is read. standortItem.m_ID is what createOrder later reuses to update the
	 * location in place.
	 */
	private Location cursorToLocation(Cursor cursor)
	{
		Location location = new Location();
		standortItem standortItem = new standortItem();

		if ((cursor != null) && (cursor.moveToFirst()))
		{
			location.setID(cursor.getLong(cursor.getColumnIndex("ID")));
			standortItem.m_ID = cursor.getLong(cursor.getColumnIndex("ID"));
			standortItem.BEMERKUNG = cursor.getString(cursor.getColumnIndex("BEMERKUNG"));
			standortItem.BEZEICHNUNG1 = cursor.getString(cursor.getColumnIndex("BEZEICHNUNG1"));
			standortItem.BEZEICHNUNG2 = cursor.getString(cursor.getColumnIndex("BEZEICHNUNG2"));
			standortItem.STRASSE = cursor.getString(cursor.getColumnIndex("STRASSE"));
			standortItem.PLZ = cursor.getString(cursor.getColumnIndex("PLZ"));
			standortItem.ORT = cursor.getString(cursor.getColumnIndex("ORT"));
			standortItem.ORTSTEIL = cursor.getString(cursor.getColumnIndex("ORTSTEIL"));
			standortItem.ZUSATZ = cursor.getString(cursor.getColumnIndex("ZUSATZ"));
			standortItem.LONGITUDE = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
			standortItem.LATITUDE = cursor.getString(cursor.getColumnIndex("LATITUDE"));

			location.setStandortItem(standortItem);
		}
		return location;
	}

	/**
	 * Follows the same pattern as cursorToLocation: with no row, the returned item has nothing set
	 * from the database. m_Show_Bring and m_Show_Get come from BRING and GET, which
	 * updateCodriverShow writes.
	 */
	private beifahrerItem cursorToCodriver(Cursor cursor)
	{

		beifahrerItem codriver = new beifahrerItem();
		if ((cursor != null) && (cursor.moveToFirst()))
		{
			codriver.m_ID = cursor.getLong(cursor.getColumnIndex("ID"));
			codriver.NACHNAME = cursor.getString(cursor.getColumnIndex("NACHNAME"));
			codriver.VORNAME = cursor.getString(cursor.getColumnIndex("VORNAME"));
			codriver.ABHOLEN = cursor.getString(cursor.getColumnIndex("ABHOLEN"));
			codriver.STRASSE = cursor.getString(cursor.getColumnIndex("STRASSE"));
			codriver.PLZ = cursor.getString(cursor.getColumnIndex("PLZ"));
			codriver.ORT = cursor.getString(cursor.getColumnIndex("ORT"));
			codriver.ORTSTEIL = cursor.getString(cursor.getColumnIndex("ORTSTEIL"));
			codriver.ABLIEFERN = cursor.getString(cursor.getColumnIndex("ABLIEFERN"));
			codriver.LONGITUDE = cursor.getString(cursor.getColumnIndex("LONGITUTE"));
			codriver.LATITUDE = cursor.getString(cursor.getColumnIndex("LATITUTE"));

			codriver.m_Abgeholt = cursor.getString(cursor.getColumnIndex("ABGEHOLT"));
			codriver.m_Abgeliefert = cursor.getString(cursor.getColumnIndex("ABGELIEFERT"));
			codriver.m_Show_Bring  = cursor.getString(cursor.getColumnIndex("BRING"));
			codriver.m_Show_Get  = cursor.getString(cursor.getColumnIndex("GET"));
		}
		return codriver;
	}

	/**
	 * Sets the pickup and drop-off flags of one CODRIVER row. A first import sets them to N, and a
	 * re-import keeps them. An ID with no row changes nothing.
	 */
	public void updateCodriver(long _id, String _abgeholt, String _abgeliefert)
	{
		ContentValues cValues = new ContentValues();
		cValues.put("ABGEHOLT", _abgeholt);
		cValues.put("ABGELIEFERT", _abgeliefert);
		database.update("CODRIVER", cValues, "ID='" + _id + "'", null);
	}

	/**
	 * Writes the BRING and GET display flags that cursorToCodriver reads back as m_Show_Bring and
	 * m_Show_Get. An unknown ID matches no row and changes nothing.
	 */
	public void updateCodriverShow(long _id, String _showbring, String _showget)
	{
		ContentValues cValues = new ContentValues();
		cValues.put("BRING", _showbring);
		cValues.put("GET" , _showget);
		database.update("CODRIVER", cValues, "ID='" + _id + "'", null);
	}


	/**
	 * Reads the whole PAST table and keeps the rows whose ORDERNUMBER text equals _orderNumber,
	 * ignoring case, in the order the cursor returns them. SORT is read but not used to order the
	 * list. Example: the stops of local order 7 are found by passing "7".
	 */
	public List<pastItem> getPastItemsByOrder(String _orderNumber)
	{
		List<pastItem> tempItems = new ArrayList<pastItem>();

		Cursor cursor = database.query("PAST", PAST_COLUMNS, null, null, null, null, null);
		cursor.moveToFirst();

		while (cursor.isAfterLast() == false)
		{
			Past temp = cursorToPast(cursor);
			if(temp.getPastItem().ORDER.equalsIgnoreCase(_orderNumber))
				tempItems.add(temp.getPastItem());
			cursor.moveToNext();
		}

		// Make sure to close the cursor
		cursor.close();
		return tempItems;
	}

	/**
	 * Returns true when at least one stop of the order still has EDITED set to n. The scan still
	 * runs to the end of the table, and an order without stops gives false.
	 */
	public boolean existActivePastItemsForOrder(String _orderNumber)
	{
		boolean result = false;
		Cursor cursor = database.query("PAST", PAST_COLUMNS, null, null, null, null, null);
		cursor.moveToFirst();

		while (cursor.isAfterLast() == false)
		{
			Past temp = cursorToPast(cursor);
			if(temp.getPastItem().ORDER.equalsIgnoreCase(_orderNumber))
			{
				if(temp.getPastItem().EDITED.equalsIgnoreCase("n"))
				{
					result = true;
				}
			}
			cursor.moveToNext();
		}

		// Make sure to close the cursor
		cursor.close();
		return result;
	}

	/**
	 * Matches on PASTID, the value taken from the imported pastItem, not on the local ID or on the
	 * order. Every row with that PASTID is changed.
	 */
	public void updatePast(String _id, String _edited, String _transported)
	{
		ContentValues pValues = new ContentValues();
		pValues.put("EDITED", _edited);
		pValues.put("TRANSPORTED", _transported);
		database.update("PAST", pValues, "PASTID=?", new String[] { String.valueOf(_id) });
	}

	/**
	 * Expects the local order ID as text, which is the value createOrder writes to ORDERNUMBER.
	 */
	public void deletePastItemsByOrder(String _orderNumber)
	{
		Log.d("Del UBER OrderNumber %s", _orderNumber);
		database.delete("PAST", "ORDERNUMBER"
				+ "=?", new String[] { String.valueOf(_orderNumber) });
	}

	/**
	 * Puts every stop of the order back to EDITED n and TRANSPORTED n, the state a fresh import
	 * gives, without deleting or re-reading the stops.
	 */
	public void resetPastItemsByOrder(String _orderNumber)
	{
		ContentValues pValues = new ContentValues();
		pValues.put("EDITED", "n");
		pValues.put("TRANSPORTED", "n");
		database.update("PAST", pValues, "ORDERNUMBER=?", new String[] { String.valueOf(_orderNumber) });
	}

	/**
	 * Reads the current row without moving the cursor, because the callers step through the cursor
	 * themselves. The null check covers only a null cursor, not an empty one.
	 */
	private Past cursorToPast(Cursor cursor)
	{

		Past temp = new Past();
		pastItem pastItem = new pastItem();
		if (cursor != null)
		{
			temp.setID(cursor.getLong(cursor.getColumnIndex("ID")));
			pastItem.m_ID = cursor.getLong(cursor.getColumnIndex("ID"));
			pastItem.BEZEICHNUNG1 = cursor.getString(cursor.getColumnIndex("BEZEICHNUNG1"));
			pastItem.BEZEICHNUNG2 = cursor.getString(cursor.getColumnIndex("BEZEICHNUNG2"));
			pastItem.BEMERKUNG = cursor.getString(cursor.getColumnIndex("BEMERKUNG"));
			pastItem.STRASSE = cursor.getString(cursor.getColumnIndex("STRASSE"));
			pastItem.PLZ = cursor.getString(cursor.getColumnIndex("PLZ"));
			pastItem.ORT = cursor.getString(cursor.getColumnIndex("ORT"));
			pastItem.ORTSTEIL = cursor.getString(cursor.getColumnIndex("ORTSTEIL"));
			pastItem.ZEIT = cursor.getString(cursor.getColumnIndex("ZEIT"));
			pastItem.LAND = cursor.getString(cursor.getColumnIndex("LAND"));
			pastItem.LONGITUDE = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
			pastItem.LATITUDE = cursor.getString(cursor.getColumnIndex("LATITUDE"));
			pastItem.SORT = cursor.getString(cursor.getColumnIndex("SORT"));
			pastItem.ORDER = cursor.getString(cursor.getColumnIndex("ORDERNUMBER"));
			pastItem.EDITED = cursor.getString(cursor.getColumnIndex("EDITED"));
			pastItem.TRANSPORTED = cursor.getString(cursor.getColumnIndex("TRANSPORTED"));
			pastItem.PASTID = cursor.getString(cursor.getColumnIndex("PASTID"));

			temp.setPastItem(pastItem);
		}
		return temp;
	}

	/**
	 * Returns every order fully loaded through cursorToOrder, in no defined order, and each order
	 * costs several further queries. Null text fields are left as read, unlike in
	 * getAllOrdersSortByDate.
	 */
	public List<Order> getAllOrders()
	{

		List<Order> orders = new ArrayList<Order>();

		Cursor cursor = database.query("ORDERS", ORDER_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			Order order = cursorToOrder(cursor);
			orders.add(order);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return orders;
	}

	/**
	 * ORDER BY sorts DATUM and ABHOLTERMIN as text, which is not chronological for day-first
	 * dates: a day of 02 in a later month sorts before a day of 15 in an earlier one. The list is
	 * therefore sorted again below by parsed date and time. Collections.sort is stable, so entries
	 * that compare equal keep their SQL order.
	 */
	public List<Order> getAllOrdersSortByDate()
	{

		List<Order> orders = new ArrayList<Order>();

		Cursor cursor = database.query("ORDERS", ORDER_COLUMNS, null, null, null, null, "DATUM ASC, ABHOLTERMIN ASC");

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			// CheckOrder turns null DATUM and ABHOLTERMIN into empty strings, and
			// StringsToCalendar maps empty strings to null, which sends those orders to the front.
			Order order = CheckOrder(cursorToOrder(cursor));
			orders.add(order);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();

		Collections.sort(orders, new Comparator<Order>()
		{
			@Override
			public int compare(Order lhs, Order rhs)
			{
				// StringsToCalendar returns null for an empty date or time; such orders come first.
				Calendar lDate = StringsToCalendar(lhs.getOrderItem().DATUM, lhs.getOrderItem().ABHOLTERMIN);
				Calendar rDate = StringsToCalendar(rhs.getOrderItem().DATUM, rhs.getOrderItem().ABHOLTERMIN);
				if (lDate == null || rDate == null)
					return (lDate == null ? 0 : 1) - (rDate == null ? 0 : 1);
				// StringsToCalendar sets only the year through to the minute, so the seconds and
				// milliseconds are those of the moment each Calendar was created.
				return lDate.compareTo(rDate);
			}
		});

		return orders;
	}

	/**
	 * Replaces null with "" in the listed orderItem text fields of the same object and returns the
	 * same Order. AUFTRAGNR, BEARBEITEN, WACHE, KOSTENTRAEGER, VERORDNUNGVORHANDEN,
	 * DATUMVERORDNUNG, BSNR, VARZTNR and BEMERKUNG are not touched and can stay null.
	 */
	private Order CheckOrder(Order temp)
	{
		orderItem order = temp.getOrderItem();
		if (order.REHA == null)	order.REHA = "";
		if (order.LINIE == null) order.LINIE = "";
		if (order.HINFAHRT == null) order.HINFAHRT = "";
		if (order.EINSATZNR == null) order.EINSATZNR = "";
		if (order.BELEGART == null) order.BELEGART = "";
		if (order.TARIFZONE == null) order.TARIFZONE = "";
		if (order.FAHRZEUG == null) order.FAHRZEUG = "";
		if (order.FAHRER == null) order.FAHRER = "";
		if (order.BEIFAHRER == null) order.BEIFAHRER = "";
		if (order.TRANSPORTART == null) order.TRANSPORTART = "";
		if (order.ALARM == null) order.ALARM = "";
		if (order.INFEKTION == null) order.INFEKTION = "";
		if (order.INFEKTION_BEMERKUNG == null) order.INFEKTION_BEMERKUNG = "";
		if (order.UDF_CLIC_1 == null) order.UDF_CLIC_1 = "";
		if (order.UDF_CLIC_2 == null) order.UDF_CLIC_2 = "";
		if (order.UDF_CLIC_3 == null) order.UDF_CLIC_3 = "";
		if (order.UDF_CLIC_4 == null) order.UDF_CLIC_4 = "";
		if (order.UDF_CLIC_5 == null) order.UDF_CLIC_5 = "";
		if (order.DATUM == null) order.DATUM = "";
		if (order.TERMINART == null) order.TERMINART = "";
		if (order.WUNSCHZEIT == null) order.WUNSCHZEIT = "";
		if (order.ABHOLTERMIN == null) order.ABHOLTERMIN = "";
		if (order.ANKUNFT == null) order.ANKUNFT = "";
		if (order.AUSRUECKEN == null) order.AUSRUECKEN = "";
		if (order.AUSR == null) order.AUSR = "";
		if (order.UEBERGABE == null) order.UEBERGABE = "";

		return temp;
	}

	/**
	 * Returns the first row with that AUFTRAGNR, or null when there is none or loading its linked
	 * rows throws. createOrder relies on this null to tell a new order from an update.
	 */
	public Order getOrderByOrdernumber(String _ordernumber)
	{
		Order order = null;
		Cursor cursor = database.query("ORDERS", ORDER_COLUMNS,
				"AUFTRAGNR=?", new String[]{_ordernumber}, null, null, null);

		cursor.moveToFirst();

		try
		{
			order = cursorToOrder(cursor);
		}
		catch (Exception e)
		{
			order = null;
		}
		finally
		{
		}

		// Make sure to close the cursor
		cursor.close();
		return order;
	}

	/**
	 * Works like getOrderByOrdernumber but is keyed by the local ORDERS.ID, with the same null
	 * result on a missing row or a failing child lookup.
	 */
	public Order getSingleOrderByID(long _id)
	{
		Order order = null;
		Cursor cursor = database.query("ORDERS", ORDER_COLUMNS,
				"ID=?", new String[] { String.valueOf(_id) }, null, null, null);

		cursor.moveToFirst();

		try
		{
			order = cursorToOrder(cursor);
		}
		catch (Exception e)
		{
			order = null;
		}
		finally
		{
		}

		// Make sure to close the cursor
		cursor.close();
		return order;
	}

	/**
	 * Looks the order up by AUFTRAGNR and deletes it together with its linked rows. For an unknown
	 * number it writes a DEBUG row instead, through a second CareManDataSource that it opens and
	 * closes on the given context.
	 */
	public void deleteOrderByOrdernumber(String _orderNumber, Context context)
	{
		Order toDelete = getOrderByOrdernumber(_orderNumber);
		if(toDelete != null)
		{
			deleteOrderByID(toDelete.getID());
		}
		else
		{
			try
			{
				DebugLog tempEntry = new DebugLog();
				tempEntry.setMessage("Tryed delete not existing job. ID = " +_orderNumber);
				CareManDataSource ds = new CareManDataSource(context);
				ds.open();
				ds.CreateLogEntry(context, tempEntry);
				ds.close();
			}
			catch (Exception ex)
			{
				Timber.e( ex);
			}
		}
	}

	/**
	 * Loads the order first to learn the row IDs of its patient, locations and co-driver, then
	 * deletes those rows, its stops and the order itself. If loading fails, the child deletes run
	 * with empty strings as their ID, while the PAST and ORDERS deletes still use _id.
	 */
	public void deleteOrderByID(long _id)
	{

		// Search for the objects which had to be deleted for this ID
		Order toDelete = null;
		String patientID = "";
		String vonID = "";
		String nachID = "";
		String codriverID = "";
		String orderID = "";

		Cursor cursor = database.query("ORDERS", ORDER_COLUMNS,
					"ID=?", new String[]	{String.valueOf(_id)}, null, null, null);

			cursor.moveToFirst();

			try
			{
				toDelete = cursorToOrder(cursor);
				patientID = String.valueOf(toDelete.getOrderItem().PATIENT.m_ID);
				vonID = String.valueOf(toDelete.getOrderItem().VON.STANDORT.m_ID);
				nachID = String.valueOf(toDelete.getOrderItem().NACH.STANDORT.m_ID);
				codriverID = String.valueOf(toDelete.getOrderItem().BEIFAHRERDATEN.m_ID);
				orderID = toDelete.getOrderItem().AUFTRAGNR;

			}
			catch (Exception e)
			{
				toDelete = null;
			}
			finally
			{

			}
			// Make sure to close the cursor
			cursor.close();


		// Delete all elements
		database.delete("PATIENT", "ID=?", new String[] { patientID });
		database.delete("LOCATION", "ID=?", new String[] { vonID });
		database.delete("LOCATION", "ID=?", new String[] { nachID });
		database.delete("CODRIVER", "ID=?", new String[] { codriverID });
		// PAST.ORDERNUMBER holds the local order ID (see createOrder).
		database.delete("PAST", "ORDERNUMBER=?", new String[] { String.valueOf(_id) });
		database.delete("ORDERS", "ID=?", new String[] { String.valueOf(_id) });
	}

	/**
	 * Overwrites the STATUS of one order, found by local ID. createOrder keeps this value when the
	 * same order is imported again.
	 */
	public void updateOrderStatus(long _id, int _status)
	{
		ContentValues values = new ContentValues();
		values.put("STATUS", _status);
		database.update("ORDERS", values, "ID=" + _id, null);
	}

	/**
	 * Writes one coredataItem into the master-data tables list by list, then adds one COREDATA
	 * row. It only inserts and removes no existing rows. No transaction is used, so an exception
	 * stops the import midway, the rows already written stay, and the failure notification is
	 * shown.
	 */
	public void createCoredata(Context context, coredataItem core)
	{
		belegartItem belegart = null;
		mitarbeiterItem mitarbeiter = null;
		fahrzeugeItem fahrzeug = null;
		transportartItem transportart = null;
		fmsItem fms = null;
		kennzeichenItem kennzeichen = null;
		p302TartItem p302Tart = null;
		p302AusprggItem p302Ausprgg = null;
		p302VstatiItem p302Vstati = null;
		p302GenehmArtItem p302GenehmArt = null;
		zusatzadresseItem zusatzadresse = null;
		// Fully qualified because patientItem from the order package is imported under the same
		// simple name.
		de.fennorel.caremanorder.rest.items.coredata.patientItem patient = null;
		kostentraegerItem kostentraeger = null;
		gpsItem gps = null;
		fieldListSingleItemEditOrder editOrder = null;
		fieldListSingleItemNewOrder newOrder = null;
		wacheItem wache = null;
		tarifzoneItem tarifzone = null;

		ContentValues belegartValues = new ContentValues();
		ContentValues mitarbeiterValues = new ContentValues();
		ContentValues fahrzeugeValues = new ContentValues();
		ContentValues transportartenValues = new ContentValues();
		ContentValues fmsValues = new ContentValues();
		ContentValues kennzeichenValues = new ContentValues();
		ContentValues p302tartenValues = new ContentValues();
		ContentValues p302ausprggValues = new ContentValues();
		ContentValues p302vstatiValues = new ContentValues();
		ContentValues p302genehmartenValues = new ContentValues();
		ContentValues zusatzadressenValues = new ContentValues();
		ContentValues patientenCores = new ContentValues();
		ContentValues KostentraegerValues = new ContentValues();
		ContentValues GpsValues = new ContentValues();
		ContentValues CoredataValues = new ContentValues();
		ContentValues EditOrderOptionsValues = new ContentValues();
		ContentValues NewOrderOptionsValues = new ContentValues();
		ContentValues wachenValues = new ContentValues();
		ContentValues tarifzonenValues = new ContentValues();
		boolean imported = false;

		try
		{
			if (core.Belegarten != null)
			{
				// Each belegart is inserted and then followed by its tariff zones, with BELEGART
				// set to the belegart's Nummer; getTarifzonenByBelegart filters on that link.
				for (int i = 0; i < core.Belegarten.size(); i++)
				{
					belegart = core.Belegarten.get(i);
					// belegartValues is reused, and each pass overwrites both keys, so every
					// insert carries only the current item.
					belegartValues.put("NUMMER", belegart.Nummer);
					belegartValues.put("BEZEICHNUNG", belegart.Bezeichnung);
					database.insert("BELEGARTEN", null, belegartValues);

					if (belegart.Tarifzonen!= null)
					{
						for (int j = 0; j < belegart.Tarifzonen.size(); j++)
						{
							tarifzone = belegart.Tarifzonen.get(j);
							// This also writes the link into the caller's tarifzoneItem object,
							// not only into the row.
							tarifzone.Belegart = belegart.Nummer;
							tarifzonenValues.put("NUMMER", tarifzone.Nummer);
							tarifzonenValues.put("BEZEICHNUNG", tarifzone.Bezeichnung);
							tarifzonenValues.put("BELEGART", tarifzone.Belegart);
							database.insert("TARIFZONEN", null, tarifzonenValues);
						}
					}
				}
			}

			// Employees go to MITARBEITERDATEN, which getMitarbeiterByString searches by number
			// and names.
			if (core.Mitarbeiterdaten != null)
			{
				for (int i = 0; i < core.Mitarbeiterdaten.size(); i++)
				{
					mitarbeiter = core.Mitarbeiterdaten.get(i);
					mitarbeiterValues.put("NACHNAME", mitarbeiter.Nachname);
					mitarbeiterValues.put("NUMMER", mitarbeiter.Nummer);
					mitarbeiterValues.put("VORNAME", mitarbeiter.Vorname);
					database.insert("MITARBEITERDATEN", null, mitarbeiterValues);
				}
			}

			// Vehicles carry a Kennzeichen, which getFahrzeugNummerByKennzeichen maps back to the
			// vehicle Nummer.
			if (core.Fahrzeuge != null)
			{
				for (int i = 0; i < core.Fahrzeuge.size(); i++)
				{
					fahrzeug = core.Fahrzeuge.get(i);
					fahrzeugeValues.put("NUMMER", fahrzeug.Nummer);
					fahrzeugeValues.put("BEZEICHNUNG", fahrzeug.Bezeichnung);
					fahrzeugeValues.put("KENNZEICHEN", fahrzeug.Kennzeichen);
					database.insert("FAHRZEUGE", null, fahrzeugeValues);
				}
			}

			if (core.Transportarten != null)
			{
				for (int i = 0; i < core.Transportarten.size(); i++)
				{
					transportart = core.Transportarten.get(i);
					transportartenValues.put("NUMMER", transportart.Nummer);
					transportartenValues.put("BEZEICHNUNG", transportart.Bezeichnung);
					database.insert("TRANSPORTARTEN", null, transportartenValues);
				}
			}

			// FOLGE and ERLEDIGUNG are stored as received. getAllowedFMS splits FOLGE at commas,
			// and isFMSEndingItem compares ERLEDIGUNG with j.
			if (core.FMSDaten != null)
			{
				for (int i = 0; i < core.FMSDaten.size(); i++)
				{
					fms = core.FMSDaten.get(i);
					fmsValues.put("NUMMER", fms.Nummer);
					fmsValues.put("BEZEICHNUNG", fms.Bezeichnung);
					fmsValues.put("FOLGE", fms.Folge);
					fmsValues.put("ERLEDIGUNG", fms.Erledigung);
					fmsValues.put("STARTWZ", fms.StartWz);
					fmsValues.put("ENDEWZ", fms.EndeWz);
					database.insert("FMSDATEN", null, fmsValues);
				}
			}

			if (core.P302Tarten != null)
			{
				for (int i = 0; i < core.P302Tarten.size(); i++)
				{
					p302Tart = core.P302Tarten.get(i);
					p302tartenValues.put("NUMMER", p302Tart.Nummer);
					p302tartenValues.put("BEZEICHNUNG", p302Tart.Bezeichnung);
					database.insert("P302TARTEN", null, p302tartenValues);
				}
			}

			if (core.P302Ausprggen != null)
			{
				for (int i = 0; i < core.P302Ausprggen.size(); i++)
				{
					p302Ausprgg = core.P302Ausprggen.get(i);
					p302ausprggValues.put("NUMMER", p302Ausprgg.Nummer);
					p302ausprggValues.put("BEZEICHNUNG", p302Ausprgg.Bezeichnung);
					database.insert("P302AUSPRGGEN", null, p302ausprggValues);
				}
			}

			if (core.P302Vstati != null)
			{
				for (int i = 0; i < core.P302Vstati.size(); i++)
				{
					p302Vstati = core.P302Vstati.get(i);
					p302vstatiValues.put("NUMMER", p302Vstati.Nummer);
					p302vstatiValues.put("BEZEICHNUNG", p302Vstati.Bezeichnung);
					database.insert("P302VSTATI", null, p302vstatiValues);
				}
			}

			if (core.P302GenehmArten != null)
			{
				for (int i = 0; i < core.P302GenehmArten.size(); i++)
				{
					p302GenehmArt = core.P302GenehmArten.get(i);
					p302genehmartenValues.put("NUMMER", p302GenehmArt.Nummer);
					p302genehmartenValues.put("BEZEICHNUNG", p302GenehmArt.Bezeichnung);
					database.insert("P302GENEHMARTEN", null, p302genehmartenValues);
				}
			}

			// The LinieStatuskennzeichen entries use a NAME column in place of BEZEICHNUNG.
			if (core.LinieStatuskennzeichen != null)
			{
				for (int i = 0; i < core.LinieStatuskennzeichen.size(); i++)
				{
					kennzeichen = core.LinieStatuskennzeichen.get(i);
					kennzeichenValues.put("NUMMER", kennzeichen.Nummer);
					kennzeichenValues.put("NAME", kennzeichen.Name);
					database.insert("LINIESTATUSKENNZEICHEN", null, kennzeichenValues);
				}
			}

			// Additional addresses get their local row ID from the table; getZusatzadresseByID
			// looks them up by it.
			if (core.Zusatzadressen != null)
			{
				for (int i = 0; i < core.Zusatzadressen.size(); i++)
				{
					zusatzadresse = core.Zusatzadressen.get(i);
					zusatzadressenValues.put("NUMMER", zusatzadresse.Nummer);
					zusatzadressenValues.put("NAME1", zusatzadresse.Name1);
					zusatzadressenValues.put("NAME2", zusatzadresse.Name2);
					zusatzadressenValues.put("STRASSE", zusatzadresse.Strasse);
					zusatzadressenValues.put("PLZ", zusatzadresse.PLZ);
					zusatzadressenValues.put("ORT", zusatzadresse.Ort);
					zusatzadressenValues.put("ORTSTEIL", zusatzadresse.Ortsteil);
					database.insert("ZUSATZADRESSEN", null, zusatzadressenValues);
				}
			}

			if (core.Wachen != null)
			{
				for (int i = 0; i < core.Wachen.size(); i++)
				{
					wache = core.Wachen.get(i);
					wachenValues.put("NUMMER", wache.Nummer);
					wachenValues.put("BEZEICHNUNG", wache.Bezeichnung);
					database.insert("WACHEN", null, wachenValues);
				}
			}

			// These rows go to PATIENTENCORE, the master patient list searched by
			// getPatientByString. They are separate from the PATIENT rows that belong to orders.
			if (core.Patienten != null)
			{
				for (int i = 0; i < core.Patienten.size(); i++)
				{
					patient = core.Patienten.get(i);
					patientenCores.put("NUMMER", patient.Nummer);
					patientenCores.put("NACHNAME", patient.Nachname);
					patientenCores.put("VORNAME", patient.Vorname);
					patientenCores.put("STRASSE", patient.Strasse);
					patientenCores.put("PLZ", patient.PLZ);
					patientenCores.put("ORT", patient.Ort);
					patientenCores.put("ORTSTEIL", patient.Ortsteil);
					patientenCores.put("GEBTAG", patient.Gebtag);
					patientenCores.put("GESCHLECHT", patient.Geschlecht);
					patientenCores.put("VSTATUS", patient.Vstatus);
					patientenCores.put("VERSNR", patient.VersNr);
					patientenCores.put("EAVERPFL", patient.EAVerpfl);
					patientenCores.put("EABEFREITBISZUM", patient.EABefreitBisZum);
					database.insert("PATIENTENCORE", null, patientenCores);
				}
			}

			// Cost carriers are later searched over six columns by getKostentraegerByString.
			if (core.Kostentraeger != null)
			{
				for (int i = 0; i < core.Kostentraeger.size(); i++)
				{
					kostentraeger = core.Kostentraeger.get(i);
					KostentraegerValues.put("NUMMER", kostentraeger.Nummer);
					KostentraegerValues.put("NAME1", kostentraeger.Name1);
					KostentraegerValues.put("NAME2", kostentraeger.Name2);
					KostentraegerValues.put("STRASSE", kostentraeger.Strasse);
					KostentraegerValues.put("PLZ", kostentraeger.PLZ);
					KostentraegerValues.put("ORT", kostentraeger.Ort);
					KostentraegerValues.put("ORTSTEIL", kostentraeger.Ortsteil);
					database.insert("KOSTENTRAEGER", null, KostentraegerValues);
				}
			}

			// One GPS row is added per import, and getGPS returns all of them, so repeated imports
			// without clearing leave several rows.
			if (core.GPS != null)
			{
				gps = core.GPS;
				GpsValues.put("SENDEN", gps.Senden);
				GpsValues.put("DATENSCHUTZOPTION", gps.Datenschutzoption);
				GpsValues.put("WAP", gps.WAP);
				GpsValues.put("MINORIENTATION", gps.MinOrientation);
				GpsValues.put("MAXORIENTATION", gps.MaxOrientation);
				GpsValues.put("MINDISTANCE", gps.MinDistance);
				GpsValues.put("MAXDISTANCE", gps.MaxDistance);
				GpsValues.put("MINTIMEINMILLIS", gps.MinTimeInMillis);
				GpsValues.put("MAXTIMEINMILLIS", gps.MaxTimeInMillis);
				GpsValues.put("ABSOLUTETIMEINMILLIS", gps.AbsoluteTimeInMillis);
				GpsValues.put("MAXACCOURACYMETERS", gps.MaxAccuracyMeters);
				GpsValues.put("DISTANCEACCOURACYFAKTOR", gps.DistanceAccuracyFactor);
				GpsValues.put("LOCATIONPROVIDERINTERVAL", gps.LocationProviderInterval);
				GpsValues.put("LOCATIONPROVIDERCRITERIA", gps.LocationProviderCriteria);
				GpsValues.put("HTTPCONNECTIONTIMEOUT", gps.HttpConnectionTimeout);
				GpsValues.put("HTTPDATATIMEOUT", gps.HttpDataTimeout);
				database.insert("GPS", null, GpsValues);
			}

			// Each option set is built as one row. A section that is null leaves its columns
			// unset, while cursorToEditOrderOptions and cursorToNewOrderOptions still create all
			// five section objects when reading back.
			if (core.FieldList != null)
			{
				if (core.FieldList.Edit != null)
				{
					editOrder = core.FieldList.Edit;
					if (core.FieldList.Edit.Einsatz != null)
					{
						EditOrderOptionsValues.put("TARNR", editOrder.Einsatz.Belegart);
						EditOrderOptionsValues.put("TZNR", editOrder.Einsatz.Tarifzone);
						EditOrderOptionsValues.put("TANR", editOrder.Einsatz.Transportart);
						EditOrderOptionsValues.put("PLANEINSATZDAT", editOrder.Einsatz.Datum);
						EditOrderOptionsValues.put("WUNSCHZEIT", editOrder.Einsatz.Wunschzeit);
						EditOrderOptionsValues.put("KFZNR", editOrder.Einsatz.Fahrzeug);
						EditOrderOptionsValues.put("FAHRERNR", editOrder.Einsatz.Fahrer);
						EditOrderOptionsValues.put("PERNR", editOrder.Einsatz.Beifahrer);
						EditOrderOptionsValues.put("WACHNR", editOrder.Einsatz.Wache);
						EditOrderOptionsValues.put("PLANAUFNR", editOrder.Einsatz.AuftragNr);
					}

					if (core.FieldList.Edit.Patient != null)
					{
						EditOrderOptionsValues.put("PLANFGNAME1", editOrder.Patient.Nachname);
						EditOrderOptionsValues.put("PLANFGNAME2", editOrder.Patient.Vorname);
						EditOrderOptionsValues.put("PLANFGSTRASSE", editOrder.Patient.Strasse);
						EditOrderOptionsValues.put("PLANFGPLZ", editOrder.Patient.PLZ);
						EditOrderOptionsValues.put("PLANFGORT", editOrder.Patient.Ort);
						EditOrderOptionsValues.put("PLANFGORTSTEIL", editOrder.Patient.Ortsteil);
						EditOrderOptionsValues.put("PLANFGGEBURTSTAG", editOrder.Patient.Geburtstag);
						EditOrderOptionsValues.put("PLANFGVERSNR", editOrder.Patient.VersNr);
						EditOrderOptionsValues.put("PLANP302VSTATUS", editOrder.Patient.VersStatus);
						EditOrderOptionsValues.put("EIGENANTEIL", editOrder.Patient.Eigenanteil);
						EditOrderOptionsValues
								.put("EIGENANTEIL_BEZAHLT", editOrder.Patient.Eigenanteil_bezahlt);
					}

					if (core.FieldList.Edit.Von != null)
					{
						EditOrderOptionsValues.put("PLANVONNAME1", editOrder.Von.Bezeichnung1);
						EditOrderOptionsValues.put("PLANVONNAME2", editOrder.Von.Bezeichnung2);
						EditOrderOptionsValues.put("PLANORTVON", editOrder.Von.Strasse);
						EditOrderOptionsValues.put("PLANVONPLZ", editOrder.Von.PLZ);
						EditOrderOptionsValues.put("PLANVONORT", editOrder.Von.Ort);
						EditOrderOptionsValues.put("PLANVONORTSTEIL", editOrder.Von.Ortsteil);
						EditOrderOptionsValues.put("PLANBEM1", editOrder.Von.Bemerkung);
					}

					if (core.FieldList.Edit.Nach != null)
					{
						EditOrderOptionsValues.put("PLANNACHNAME1", editOrder.Nach.Bezeichnung1);
						EditOrderOptionsValues.put("PLANNACHNAME2", editOrder.Nach.Bezeichnung2);
						EditOrderOptionsValues.put("PLANORTNACH", editOrder.Nach.Strasse);
						EditOrderOptionsValues.put("PLANNACHPLZ", editOrder.Nach.PLZ);
						EditOrderOptionsValues.put("PLANNACHORT", editOrder.Nach.Ort);
						EditOrderOptionsValues.put("PLANNACHORTSTEIL", editOrder.Nach.Ortsteil);
						EditOrderOptionsValues.put("PLANBEM2", editOrder.Nach.Bemerkung);
					}

					if (core.FieldList.Edit.Zusatz != null)
					{
						EditOrderOptionsValues.put("KTRNR", editOrder.Zusatz.Kostentraeger);
						EditOrderOptionsValues.put("PLANTRAPO", editOrder.Zusatz.VerordnungVorhanden);
						EditOrderOptionsValues.put("PLANDATVO", editOrder.Zusatz.DatumVerordnung);
						EditOrderOptionsValues.put("PLANBSNRMANUELL", editOrder.Zusatz.BSNR);
						EditOrderOptionsValues.put("PLANVARZTNRMANUELL", editOrder.Zusatz.VArztNr);
						EditOrderOptionsValues.put("PLANMEMO1", editOrder.Zusatz.Bemerkung);
						EditOrderOptionsValues.put("UDFCLIC1", editOrder.Zusatz.UDF_CLIC_1);
						EditOrderOptionsValues.put("UDFCLIC2", editOrder.Zusatz.UDF_CLIC_2);
						EditOrderOptionsValues.put("UDFCLIC3", editOrder.Zusatz.UDF_CLIC_3);
						EditOrderOptionsValues.put("UDFCLIC4", editOrder.Zusatz.UDF_CLIC_4);
						EditOrderOptionsValues.put("UDFCLIC5", editOrder.Zusatz.UDF_CLIC_5);
					}

					database.insert("EDITORDEROPTIONS", null, EditOrderOptionsValues);
				}

				if (core.FieldList.New != null)
				{
					newOrder = core.FieldList.New;
					if (core.FieldList.New.Einsatz != null)
					{
						NewOrderOptionsValues.put("TARNR", newOrder.Einsatz.Belegart);
						NewOrderOptionsValues.put("TZNR", newOrder.Einsatz.Tarifzone);
						NewOrderOptionsValues.put("TANR", newOrder.Einsatz.Transportart);
						NewOrderOptionsValues.put("PLANEINSATZDAT", newOrder.Einsatz.Datum);
						NewOrderOptionsValues.put("WUNSCHZEIT", newOrder.Einsatz.Wunschzeit);
						NewOrderOptionsValues.put("KFZNR", newOrder.Einsatz.Fahrzeug);
						NewOrderOptionsValues.put("FAHRERNR", newOrder.Einsatz.Fahrer);
						NewOrderOptionsValues.put("PERNR", newOrder.Einsatz.Beifahrer);
						NewOrderOptionsValues.put("WACHNR", newOrder.Einsatz.Wache);
						NewOrderOptionsValues.put("PLANAUFNR", newOrder.Einsatz.AuftragNr);
					}

					if (core.FieldList.New.Patient != null)
					{
						NewOrderOptionsValues.put("PLANFGNAME1", newOrder.Patient.Nachname);
						NewOrderOptionsValues.put("PLANFGNAME2", newOrder.Patient.Vorname);
						NewOrderOptionsValues.put("PLANFGSTRASSE", newOrder.Patient.Strasse);
						NewOrderOptionsValues.put("PLANFGPLZ", newOrder.Patient.PLZ);
						NewOrderOptionsValues.put("PLANFGORT", newOrder.Patient.Ort);
						NewOrderOptionsValues.put("PLANFGORTSTEIL", newOrder.Patient.Ortsteil);
						NewOrderOptionsValues.put("PLANFGGEBURTSTAG", newOrder.Patient.Geburtstag);
						NewOrderOptionsValues.put("PLANFGVERSNR", newOrder.Patient.VersNr);
						NewOrderOptionsValues.put("PLANP302VSTATUS", newOrder.Patient.VersStatus);
						NewOrderOptionsValues.put("EIGENANTEIL", newOrder.Patient.Eigenanteil);
						NewOrderOptionsValues
								.put("EIGENANTEIL_BEZAHLT", newOrder.Patient.Eigenanteil_bezahlt);
					}

					if (core.FieldList.New.Von != null)
					{
						NewOrderOptionsValues.put("PLANVONNAME1", newOrder.Von.Bezeichnung1);
						NewOrderOptionsValues.put("PLANVONNAME2", newOrder.Von.Bezeichnung2);
						NewOrderOptionsValues.put("PLANORTVON", newOrder.Von.Strasse);
						NewOrderOptionsValues.put("PLANVONPLZ", newOrder.Von.PLZ);
						NewOrderOptionsValues.put("PLANVONORT", newOrder.Von.Ort);
						NewOrderOptionsValues.put("PLANVONORTSTEIL", newOrder.Von.Ortsteil);
						NewOrderOptionsValues.put("PLANBEM1", newOrder.Von.Bemerkung);
					}

					if (core.FieldList.New.Nach != null)
					{
						NewOrderOptionsValues.put("PLANNACHNAME1", newOrder.Nach.Bezeichnung1);
						NewOrderOptionsValues.put("PLANNACHNAME2", newOrder.Nach.Bezeichnung2);
						NewOrderOptionsValues.put("PLANORTNACH", newOrder.Nach.Strasse);
						NewOrderOptionsValues.put("PLANNACHPLZ", newOrder.Nach.PLZ);
						NewOrderOptionsValues.put("PLANNACHORT", newOrder.Nach.Ort);
						NewOrderOptionsValues.put("PLANNACHORTSTEIL", newOrder.Nach.Ortsteil);
						NewOrderOptionsValues.put("PLANBEM2", newOrder.Nach.Bemerkung);
					}

					if (core.FieldList.New.Zusatz != null)
					{
						NewOrderOptionsValues.put("KTRNR", newOrder.Zusatz.Kostentraeger);
						NewOrderOptionsValues.put("PLANTRAPO", newOrder.Zusatz.VerordnungVorhanden);
						NewOrderOptionsValues.put("PLANDATVO", newOrder.Zusatz.DatumVerordnung);
						NewOrderOptionsValues.put("PLANBSNRMANUELL", newOrder.Zusatz.BSNR);
						NewOrderOptionsValues.put("PLANVARZTNRMANUELL", newOrder.Zusatz.VArztNr);
						NewOrderOptionsValues.put("PLANMEMO1", newOrder.Zusatz.Bemerkung);
						NewOrderOptionsValues.put("UDFCLIC1", newOrder.Zusatz.UDF_CLIC_1);
						NewOrderOptionsValues.put("UDFCLIC2", newOrder.Zusatz.UDF_CLIC_2);
						NewOrderOptionsValues.put("UDFCLIC3", newOrder.Zusatz.UDF_CLIC_3);
						NewOrderOptionsValues.put("UDFCLIC4", newOrder.Zusatz.UDF_CLIC_4);
						NewOrderOptionsValues.put("UDFCLIC5", newOrder.Zusatz.UDF_CLIC_5);
					}

					database.insert("NEWORDEROPTIONS", null, NewOrderOptionsValues);
				}
			}

			// COREDATA is written after all the lists, so a failure in any list above leaves no
			// COREDATA row from this import.
			CoredataValues.put("URL", core.URL);
			CoredataValues.put("SCHICHT", core.Schicht);
			CoredataValues.put("SCHICHTSENDEN", core.SchichtSenden);
			CoredataValues.put("SATZART", core.Satzart);
			CoredataValues.put("STDFAHRER", core.StdFahrer);
			CoredataValues.put("STDFAHRZEUG", core.StdFahrzeug);
			CoredataValues.put("STATUSFRAGE", core.Statusfrage);
			CoredataValues.put("STATUSQUITTUNG", core.Statusquittung);
			CoredataValues.put("KMABFRAGE", core.KMAbfrage);
			CoredataValues.put("BEARBEITEN", core.Bearbeiten);
			CoredataValues.put("LIZENZ", core.Lizenz);
			CoredataValues.put("PASSWORT", core.Passwort);
			CoredataValues.put("LOGIN_REQUIRED", core.LoginRequired);
			CoredataValues.put("UDF_CLIC_1", core.UdfClic1);
			CoredataValues.put("UDF_CLIC_2", core.UdfClic2);
			CoredataValues.put("UDF_CLIC_3", core.UdfClic3);
			CoredataValues.put("UDF_CLIC_4", core.UdfClic4);
			CoredataValues.put("UDF_CLIC_5", core.UdfClic5);
			CoredataValues.put("SIGNATURE_INFO", core.SignatureInfo);
			CoredataValues.put("AUTH_SERVER", core.AuthServer);
			CoredataValues.put("AUTH_DAYS", core.AuthDays);
			new Date(System.currentTimeMillis());

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The authentication server is also copied into the default shared preferences, but
			// only when the import carries a non-empty value; otherwise the stored preference is
			// kept.
			if(core.AuthServer != null && !core.AuthServer.isEmpty())
			settings.edit().putString(context.getResources().getString(R.string.settings_network_authentificationServer_key), core.AuthServer).apply();


			database.insert("COREDATA", null, CoredataValues);
			imported = true;
		}
		catch (Exception ex)
		{
			// The finally block below shows "import finished" under the same notification ID only
			// after a complete import, so this failure message stays.
			showNotification("Stammdaten Import fehlgeschlagen", "Fehler",context);
		}
		finally
		{
			if (imported)
				showNotification("Stammdaten Import abgeschlossen", "Import",context);
		}

	}

	/**
	 * Every BELEGARTEN row as Nummer and Bezeichnung, in no set order. The local ID is not read.
	 */
	public List<belegartItem> getAllBelegarten()
	{

		List<belegartItem> belegarten = new ArrayList<belegartItem>();

		Cursor cursor = database
				.query("BELEGARTEN", BELEGARTEN_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			belegartItem belegart = cursorToBelegart(cursor);
			belegarten.add(belegart);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return belegarten;
	}

	/**
	 * Exact, case-sensitive match on BEZEICHNUNG. It returns the Nummer of the first matching row,
	 * or null when none matches, because cursorToBelegart throws on the empty cursor.
	 */
	public String getBelegartNummerByBezeichnung(String _bezeichnung)
	{
		String result = null;
		Cursor cursor = database.rawQuery("SELECT * FROM BELEGARTEN WHERE "
				+ "BEZEICHNUNG = ?", new String[] { _bezeichnung });

		cursor.moveToFirst();

		try
		{
			belegartItem temp = cursorToBelegart(cursor);
			result = temp.Nummer;
		}
		catch (Exception e)
		{
			result = null;
		}
		finally
		{
		}
		// Make sure to close the cursor
		cursor.close();

		return result;
	}

	/**
	 * Reads the current row without moving the cursor. The ID column is in the projection but is
	 * not read.
	 */
	private belegartItem cursorToBelegart(Cursor cursor)
	{
		belegartItem belegart = new belegartItem();
		belegart.Nummer = cursor.getString(cursor.getColumnIndex("NUMMER"));
		belegart.Bezeichnung = cursor.getString(cursor.getColumnIndex("BEZEICHNUNG"));
		return belegart;
	}

	/**
	 * Every tariff zone, each carrying the belegart Nummer it was imported under.
	 */
	public List<tarifzoneItem> getAllTarifzonen()
	{

		List<tarifzoneItem> tarifzonen = new ArrayList<tarifzoneItem>();

		Cursor cursor = database
				.query("TARIFZONEN", TARIFZONEN_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			tarifzoneItem tarifzone = cursorToTarifzone(cursor);
			tarifzonen.add(tarifzone);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return tarifzonen;
	}

	/**
	 * _belegart must be a belegart Nummer, the value createCoredata writes into BELEGART, not its
	 * Bezeichnung.
	 */
	public List<tarifzoneItem> getTarifzonenByBelegart(String _belegart)
	{

		List<tarifzoneItem> tarifzonen = new ArrayList<tarifzoneItem>();

		Cursor cursor = database.rawQuery("SELECT * FROM TARIFZONEN WHERE "
				+ "BELEGART = ?", new String[] {_belegart});

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			tarifzoneItem tarifzone = cursorToTarifzone(cursor);
			tarifzonen.add(tarifzone);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return tarifzonen;
	}


	/**
	 * Follows the same first-match-or-null rule as getBelegartNummerByBezeichnung. A Bezeichnung
	 * that appears under several belegarten returns whichever row comes first.
	 */
	public String getTarifzoneNummerByBezeichnung(String _bezeichnung)
	{
		String result = null;
		Cursor cursor = database.rawQuery("SELECT * FROM TARIFZONEN WHERE "
				+ "BEZEICHNUNG = ?", new String[] { _bezeichnung });

		cursor.moveToFirst();

		try
		{
			tarifzoneItem temp = cursorToTarifzone(cursor);
			result = temp.Nummer;
		}
		catch (Exception e)
		{
			result = null;
		}
		finally
		{
		}
		// Make sure to close the cursor
		cursor.close();

		return result;
	}

	/**
	 * Reads NUMMER, BEZEICHNUNG and the BELEGART link from the current row without moving the
	 * cursor.
	 */
	private tarifzoneItem cursorToTarifzone(Cursor cursor)
	{
		tarifzoneItem tarifzone = new tarifzoneItem();
		tarifzone.Nummer = cursor.getString(cursor.getColumnIndex("NUMMER"));
		tarifzone.Bezeichnung = cursor.getString(cursor.getColumnIndex("BEZEICHNUNG"));
		tarifzone.Belegart = cursor.getString(cursor.getColumnIndex("BELEGART"));
		return tarifzone;
	}

	/**
	 * Every employee row as Nummer and names, in no set order.
	 */
	public List<mitarbeiterItem> getAllMitarbeiter()
	{

		List<mitarbeiterItem> mitarbeiter = new ArrayList<mitarbeiterItem>();

		Cursor cursor = database.query("MITARBEITERDATEN", MITARBEITERDATEN_COLUMNS, null, null, null, null,
				null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			mitarbeiterItem temp = cursorToMitarbeiter(cursor);
			mitarbeiter.add(temp);
			cursor.moveToNext();
		}

		cursor.close();
		return mitarbeiter;
	}

	/**
	 * Substring search: the term is wrapped in % on both sides and matched with LIKE against
	 * number, last name and first name. SQLite's LIKE ignores case for ASCII letters, an empty
	 * term matches every row, and % or _ inside the term act as wildcards.
	 */
	public List<mitarbeiterItem> getMitarbeiterByString(String _search)
	{

		List<mitarbeiterItem> mitarbeiter = new ArrayList<mitarbeiterItem>();

		// Eigene Query speziell raus
		String query = "SELECT * FROM MITARBEITERDATEN WHERE "
				+ "NUMMER LIKE ? OR "
				+ "NACHNAME LIKE ? OR "
				+ "VORNAME LIKE ?";

		Cursor cursor = database.rawQuery(query, new String[] { "%" + _search + "%", "%" + _search + "%",
				"%" + _search + "%" });

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			mitarbeiterItem temp = cursorToMitarbeiter(cursor);
			mitarbeiter.add(temp);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return mitarbeiter;
	}
	/**
	 * Returns the first employee with exactly that NUMMER, or null when the empty cursor makes
	 * cursorToMitarbeiter throw.
	 */
	public mitarbeiterItem getMitarbeiterItemByNumber(String _nummer)
	{
		mitarbeiterItem returnValue = null;

		Cursor cursor = database.query("MITARBEITERDATEN", MITARBEITERDATEN_COLUMNS,
				"NUMMER=?", new String[]	{ _nummer }, null, null, null);

		cursor.moveToFirst();

		try
		{
			returnValue = cursorToMitarbeiter(cursor);
		}
		catch (Exception e)
		{
			returnValue = null;
		}
		finally
		{

		}

		// Make sure to close the cursor
		cursor.close();
		return returnValue;
	}

	/**
	 * Reads the current row without moving the cursor. The local ID is not part of the item.
	 */
	private mitarbeiterItem cursorToMitarbeiter(Cursor cursor)
	{
		mitarbeiterItem mitarbeiter = new mitarbeiterItem();
		mitarbeiter.Nummer = cursor.getString(cursor.getColumnIndex("NUMMER"));
		mitarbeiter.Nachname = cursor.getString(cursor.getColumnIndex("NACHNAME"));
		mitarbeiter.Vorname = cursor.getString(cursor.getColumnIndex("VORNAME"));
		return mitarbeiter;
	}

	/**
	 * Every vehicle with Nummer, Bezeichnung and Kennzeichen, in no set order.
	 */
	public List<fahrzeugeItem> getAllFahrzeuge()
	{

		List<fahrzeugeItem> fahrzeuge = new ArrayList<fahrzeugeItem>();

		Cursor cursor = database.query("FAHRZEUGE", FAHRZEUGE_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();

		while (cursor.isAfterLast() == false)
		{
			fahrzeugeItem fahrzeug = cursorToFahrzeug(cursor);
			fahrzeuge.add(fahrzeug);
			cursor.moveToNext();
		}

		cursor.close();
		return fahrzeuge;
	}

	/**
	 * Maps a Kennzeichen to the vehicle Nummer by exact match, or returns null when no vehicle has
	 * it.
	 */
	public String getFahrzeugNummerByKennzeichen(String _kennzeichen)
	{
		String result = null;
		Cursor cursor = database.rawQuery("SELECT * FROM FAHRZEUGE WHERE "
				+ "KENNZEICHEN = ?", new String[] { _kennzeichen });

		cursor.moveToFirst();

		try
		{
			fahrzeugeItem temp = cursorToFahrzeug(cursor);
			result = temp.Nummer;
		}
		catch (Exception e)
		{
			result = null;
		}
		finally
		{

		}

		// Make sure to close the cursor
		cursor.close();

		return result;
	}

	/**
	 * Reads the current row without moving the cursor. The ID column is fetched but not read.
	 */
	private fahrzeugeItem cursorToFahrzeug(Cursor cursor)
	{
		fahrzeugeItem fahrzeug = new fahrzeugeItem();
		fahrzeug.Nummer = cursor.getString(cursor.getColumnIndex("NUMMER"));
		fahrzeug.Bezeichnung = cursor.getString(cursor.getColumnIndex("BEZEICHNUNG"));
		fahrzeug.Kennzeichen = cursor.getString(cursor.getColumnIndex("KENNZEICHEN"));
		return fahrzeug;
	}

	/**
	 * Every TRANSPORTARTEN row as Nummer and Bezeichnung.
	 */
	public List<transportartItem> getAllTransportarten()
	{

		List<transportartItem> transportarten = new ArrayList<transportartItem>();

		Cursor cursor = database
				.query("TRANSPORTARTEN", TRANSPORTARTEN_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			transportartItem transportart = cursorToTransportart(cursor);
			transportarten.add(transportart);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return transportarten;
	}

	/**
	 * Exact BEZEICHNUNG lookup that returns the Nummer of the first match, or null when none
	 * exists.
	 */
	public String getTransportartNummerByBezeichnung(String _bezeichnung)
	{
		String result = null;
		Cursor cursor = database.rawQuery("SELECT * FROM TRANSPORTARTEN WHERE "
				+ "BEZEICHNUNG = ?", new String[] { _bezeichnung });

		cursor.moveToFirst();

		try
		{
			transportartItem temp = cursorToTransportart(cursor);
			result = temp.Nummer;
		}
		catch (Exception e)
		{
			result = null;
		}
		finally
		{
		}
		// Make sure to close the cursor
		cursor.close();

		return result;
	}

	private transportartItem cursorToTransportart(Cursor cursor)
	{
		transportartItem transportart = new transportartItem();
		transportart.Nummer = cursor.getString(cursor.getColumnIndex("NUMMER"));
		transportart.Bezeichnung = cursor.getString(cursor.getColumnIndex("BEZEICHNUNG"));
		return transportart;
	}

	/**
	 * All FMS rows, including the FOLGE lists and ERLEDIGUNG flags, in no set order.
	 */
	public List<fmsItem> getAllFMSDaten()
	{

		List<fmsItem> fmsdaten = new ArrayList<fmsItem>();

		Cursor cursor = database.query("FMSDATEN", FMSDATEN_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			fmsItem FMSDATA = cursorToFMSData(cursor);
			fmsdaten.add(FMSDATA);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return fmsdaten;
	}

	/**
	 * All six fields are read as text, including FOLGE, which stays an unsplit comma-separated
	 * string.
	 */
	private fmsItem cursorToFMSData(Cursor cursor)
	{
		fmsItem fmsItem = new fmsItem();
		fmsItem.Nummer = cursor.getString(cursor.getColumnIndex("NUMMER"));
		fmsItem.Bezeichnung = cursor.getString(cursor.getColumnIndex("BEZEICHNUNG"));
		fmsItem.Folge = cursor.getString(cursor.getColumnIndex("FOLGE"));
		fmsItem.Erledigung = cursor.getString(cursor.getColumnIndex("ERLEDIGUNG"));
		fmsItem.StartWz = cursor.getString(cursor.getColumnIndex("STARTWZ"));
		fmsItem.EndeWz = cursor.getString(cursor.getColumnIndex("ENDEWZ"));
		return fmsItem;
	}

	/**
	 * Every P302TARTEN row as Nummer and Bezeichnung.
	 */
	public List<p302TartItem> getAllP302Tarten()
	{

		List<p302TartItem> p302taren = new ArrayList<p302TartItem>();

		Cursor cursor = database.query("P302TARTEN", P302TARTEN_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			p302TartItem p302tart = cursorToP302Tart(cursor);
			p302taren.add(p302tart);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return p302taren;
	}

	private p302TartItem cursorToP302Tart(Cursor cursor)
	{
		p302TartItem p302Tart = new p302TartItem();
		p302Tart.Nummer = cursor.getString(cursor.getColumnIndex("NUMMER"));
		p302Tart.Bezeichnung = cursor.getString(cursor.getColumnIndex("BEZEICHNUNG"));
		return p302Tart;
	}

	/**
	 * Every P302AUSPRGGEN row as Nummer and Bezeichnung.
	 */
	public List<p302AusprggItem> getAllP302Ausprggen()
	{

		List<p302AusprggItem> p302ausprggen = new ArrayList<p302AusprggItem>();

		Cursor cursor = database.query("P302AUSPRGGEN", P302AUSPRGGEN_COLUMNS, null, null, null, null,
				null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			p302AusprggItem p302ausprgg = cursorToP302Ausprgg(cursor);
			p302ausprggen.add(p302ausprgg);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return p302ausprggen;
	}

	private p302AusprggItem cursorToP302Ausprgg(Cursor cursor)
	{
		p302AusprggItem p302Ausprgg = new p302AusprggItem();
		p302Ausprgg.Nummer = cursor.getString(cursor.getColumnIndex("NUMMER"));
		p302Ausprgg.Bezeichnung = cursor.getString(cursor.getColumnIndex("BEZEICHNUNG"));
		return p302Ausprgg;
	}

	/**
	 * Every P302VSTATI row as Nummer and Bezeichnung.
	 */
	public List<p302VstatiItem> getAllP302Vstati()
	{

		List<p302VstatiItem> p302vstati = new ArrayList<p302VstatiItem>();

		Cursor cursor = database.query("P302VSTATI", P302VSTATI_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			p302VstatiItem p302vstati1 = cursorToP302Vstati(cursor);
			p302vstati.add(p302vstati1);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return p302vstati;
	}

	/**
	 * Exact BEZEICHNUNG lookup in P302VSTATI that returns the first Nummer, or null when nothing
	 * matches.
	 */
	public String getP302VstatiNummerByBezeichnung(String _bezeichnung)
	{
		String result = null;
		Cursor cursor = database.rawQuery("SELECT * FROM P302VSTATI WHERE "
				+ "BEZEICHNUNG = ?", new String[] { _bezeichnung });

		cursor.moveToFirst();

		try
		{
			p302VstatiItem temp = cursorToP302Vstati(cursor);
			result = temp.Nummer;
		}
		catch (Exception e)
		{
			result = null;
		}
		finally
		{
		}
		// Make sure to close the cursor
		cursor.close();

		return result;
	}

	private p302VstatiItem cursorToP302Vstati(Cursor cursor)
	{
		p302VstatiItem p302Vstati = new p302VstatiItem();
		p302Vstati.Nummer = cursor.getString(cursor.getColumnIndex("NUMMER"));
		p302Vstati.Bezeichnung = cursor.getString(cursor.getColumnIndex("BEZEICHNUNG"));
		return p302Vstati;
	}

	/**
	 * Every P302GENEHMARTEN row as Nummer and Bezeichnung.
	 */
	public List<p302GenehmArtItem> getAllP302GenehmArten()
	{

		List<p302GenehmArtItem> p302genehmarten = new ArrayList<p302GenehmArtItem>();

		Cursor cursor = database.query("P302GENEHMARTEN", P302GENEHMARTEN_COLUMNS, null, null, null, null,
				null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			p302GenehmArtItem p302genehmart = cursorToP302GenehmArt(cursor);
			p302genehmarten.add(p302genehmart);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return p302genehmarten;
	}

	private p302GenehmArtItem cursorToP302GenehmArt(Cursor cursor)
	{
		p302GenehmArtItem p302GenehmArt = new p302GenehmArtItem();
		p302GenehmArt.Nummer = cursor.getString(cursor.getColumnIndex("NUMMER"));
		p302GenehmArt.Bezeichnung = cursor.getString(cursor.getColumnIndex("BEZEICHNUNG"));
		return p302GenehmArt;
	}

	/**
	 * Reads LINIESTATUSKENNZEICHEN, whose entries carry NAME instead of BEZEICHNUNG.
	 */
	public List<kennzeichenItem> getAllKennzeichen()
	{

		List<kennzeichenItem> kennzeichen = new ArrayList<kennzeichenItem>();

		Cursor cursor = database.query("LINIESTATUSKENNZEICHEN", LINIESTATUSKENNZEICHEN_COLUMNS, null, null,
				null, null, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			kennzeichenItem kennzeichen1 = cursorToKennzeichen(cursor);
			kennzeichen.add(kennzeichen1);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return kennzeichen;
	}

	private kennzeichenItem cursorToKennzeichen(Cursor cursor)
	{
		kennzeichenItem kennzeichen = new kennzeichenItem();
		kennzeichen.Nummer = cursor.getString(cursor.getColumnIndex("NUMMER"));
		kennzeichen.Name = cursor.getString(cursor.getColumnIndex("NAME"));
		return kennzeichen;
	}

	/**
	 * Every additional address, each with its local ID as text.
	 */
	public List<zusatzadresseItem> getAllZusatzadressen()
	{

		List<zusatzadresseItem> zusatzadressen = new ArrayList<zusatzadresseItem>();

		Cursor cursor = database.query("ZUSATZADRESSEN", ZUSATZADRESSEN_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			zusatzadresseItem zusatzadresse1 = cursorToZusatzadresse(cursor);
			zusatzadressen.add(zusatzadresse1);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return zusatzadressen;
	}

	/**
	 * Keyed by the local row ID, which cursorToZusatzadresse returns as text in the ID field.
	 * Returns null when no row has that ID.
	 */
	public zusatzadresseItem getZusatzadresseByID(long _id)
	{

		zusatzadresseItem zusatzadresse = null;

		Cursor cursor = database.query("ZUSATZADRESSEN", ZUSATZADRESSEN_COLUMNS,
				"ID=?", new String[] { String.valueOf(_id) }, null, null, null);

		cursor.moveToFirst();

		try
		{
			zusatzadresse = cursorToZusatzadresse(cursor);
		}
		catch (Exception e)
		{
			zusatzadresse = null;
		}
		finally
		{

		}

		// Make sure to close the cursor
		cursor.close();

		return zusatzadresse;
	}

	/**
	 * Substring search over both names, place, district and street, with the same % wrapping and
	 * LIKE rules as getMitarbeiterByString. NUMMER is not searched.
	 */
	public List<zusatzadresseItem> getZusatzadresseByString(String _search)
	{

		List<zusatzadresseItem> zusatzadressen = new ArrayList<zusatzadresseItem>();

		// Eigene Query speziell raus
		String query = "SELECT * FROM ZUSATZADRESSEN WHERE "
				+ "NAME1 LIKE ? OR "
				+ "NAME2 LIKE ? OR "
				+ "ORT LIKE ? OR "
				+ "ORTSTEIL LIKE ? OR "
				+ "STRASSE LIKE ?";

		Cursor cursor = database.rawQuery(query, new String[] { "%" + _search + "%", "%" + _search + "%",
				"%" + _search + "%", "%" + _search + "%", "%" + _search + "%" });

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			zusatzadresseItem temp = cursorToZusatzadresse(cursor);
			zusatzadressen.add(temp);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return zusatzadressen;
	}

	/**
	 * Unlike the other master-data readers, this one also returns the local ID, read as a string.
	 */
	private zusatzadresseItem cursorToZusatzadresse(Cursor cursor)
	{
		zusatzadresseItem zusatzadresse = new zusatzadresseItem();
		zusatzadresse.ID = cursor.getString(cursor.getColumnIndex("ID"));
		zusatzadresse.Nummer = cursor.getString(cursor.getColumnIndex("NUMMER"));
		zusatzadresse.Name1 = cursor.getString(cursor.getColumnIndex("NAME1"));
		zusatzadresse.Name2 = cursor.getString(cursor.getColumnIndex("NAME2"));
		zusatzadresse.Strasse = cursor.getString(cursor.getColumnIndex("STRASSE"));
		zusatzadresse.PLZ = cursor.getString(cursor.getColumnIndex("PLZ"));
		zusatzadresse.Ort = cursor.getString(cursor.getColumnIndex("ORT"));
		zusatzadresse.Ortsteil = cursor.getString(cursor.getColumnIndex("ORTSTEIL"));
		return zusatzadresse;
	}

	/**
	 * The ID column is in the projection but not read, so items from this method carry no local
	 * ID.
	 */
	private kostentraegerItem cursorToKostentraeger(Cursor cursor)
	{
		kostentraegerItem kostentraeger1 = new kostentraegerItem();
		kostentraeger1.Nummer = cursor.getString(cursor.getColumnIndex("NUMMER"));
		kostentraeger1.Name1 = cursor.getString(cursor.getColumnIndex("NAME1"));
		kostentraeger1.Name2 = cursor.getString(cursor.getColumnIndex("NAME2"));
		kostentraeger1.Strasse = cursor.getString(cursor.getColumnIndex("STRASSE"));
		kostentraeger1.PLZ = cursor.getString(cursor.getColumnIndex("PLZ"));
		kostentraeger1.Ort = cursor.getString(cursor.getColumnIndex("ORT"));
		kostentraeger1.Ortsteil = cursor.getString(cursor.getColumnIndex("ORTSTEIL"));

		return kostentraeger1;
	}

	/**
	 * Any failure in the read, including a query error, is rethrown as a bare Exception without
	 * message or cause, so callers learn only that it failed.
	 */
	public List<kostentraegerItem> getAllKostentraeger() throws Exception
	{

		try
		{
			List<kostentraegerItem> kostentraeger = new ArrayList<kostentraegerItem>();

			Cursor cursor = database.query("KOSTENTRAEGER", KOSTENTRAEGER_COLUMNS, null, null, null, null, null);

			cursor.moveToFirst();
			while (cursor.isAfterLast() == false)
			{
				kostentraegerItem kostentraeger1 = cursorToKostentraeger(cursor);
				kostentraeger.add(kostentraeger1);
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
			return kostentraeger;
		}
		catch (Exception e)
		{
			throw new Exception();
		}
	}

	/**
	 * Searches six columns, including NUMMER, so a number fragment can also match names or streets
	 * that contain the same characters.
	 */
	public List<kostentraegerItem> getKostentraegerByString(String _search)
	{

		List<kostentraegerItem> kostentraeger = new ArrayList<kostentraegerItem>();

		// Eigene Query speziell raus
		String query = "SELECT * FROM KOSTENTRAEGER WHERE "
				+ "NAME1 LIKE ? OR "
				+ "NAME2 LIKE ? OR "
				+ "STRASSE LIKE ? OR "
				+ "NUMMER LIKE ? OR "
				+ "ORT LIKE ? OR "
				+ "ORTSTEIL LIKE ?"
				;

		Cursor cursor = database.rawQuery(query, new String[] { "%" + _search + "%",
				"%" + _search + "%", "%" + _search + "%", "%" + _search + "%", "%" + _search + "%", "%" + _search + "%" });

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			kostentraegerItem tempKostentraeger = cursorToKostentraeger(cursor);
			kostentraeger.add(tempKostentraeger);
			cursor.moveToNext();
		}

		cursor.close();
		return kostentraeger;
	}

	/**
	 * Returns the first cost carrier with exactly that NUMMER, or null when there is none.
	 */
	public kostentraegerItem getKostentraegerByNummer(String _nummer)
	{
		kostentraegerItem kostentraeger = null;

		Cursor cursor = database.query("KOSTENTRAEGER", KOSTENTRAEGER_COLUMNS,
				"NUMMER=?", new String[] { _nummer }, null, null, null);

		cursor.moveToFirst();

		try
		{
			kostentraeger = cursorToKostentraeger(cursor);
		}
		catch (Exception e)
		{
			kostentraeger = null;
		}
		finally
		{

		}

		// Make sure to close the cursor
		cursor.close();

		return kostentraeger;
	}

	/**
	 * Every WACHEN row as Nummer and Bezeichnung.
	 */
	public List<wacheItem> getAllWachen()
	{

		List<wacheItem> wachen = new ArrayList<wacheItem>();

		Cursor cursor = database.query("WACHEN", WACHEN_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			wacheItem wache = cursorToWache(cursor);
			wachen.add(wache);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return wachen;
	}

	/**
	 * Exact BEZEICHNUNG lookup in WACHEN that returns the first Nummer, or null when nothing
	 * matches.
	 */
	public String getWacheNummerByBezeichnung(String _bezeichnung)
	{
		String result = null;
		Cursor cursor = database.rawQuery("SELECT * FROM WACHEN WHERE "
				+ "BEZEICHNUNG = ?", new String[] { _bezeichnung });

		cursor.moveToFirst();

		try
		{
			wacheItem temp = cursorToWache(cursor);
			result = temp.Nummer;
		}
		catch (Exception e)
		{
			result = null;
		}
		finally
		{
		}
		// Make sure to close the cursor
		cursor.close();

		return result;
	}

	private wacheItem cursorToWache(Cursor cursor)
	{
		wacheItem wache = new wacheItem();
		wache.Nummer = cursor.getString(cursor.getColumnIndex("NUMMER"));
		wache.Bezeichnung = cursor.getString(cursor.getColumnIndex("BEZEICHNUNG"));
		return wache;
	}

	/**
	 * Reads PATIENTENCORE, the master list filled by createCoredata, not the PATIENT rows attached
	 * to orders.
	 */
	public List<de.fennorel.caremanorder.rest.items.coredata.patientItem> getAllPatientCore()
	{

		List<de.fennorel.caremanorder.rest.items.coredata.patientItem> patienten = new ArrayList<de.fennorel.caremanorder.rest.items.coredata.patientItem>();

		Cursor cursor = database.query("PATIENTENCORE", PATIENTENCORE_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			de.fennorel.caremanorder.rest.items.coredata.patientItem patient = cursorToPatientCore(cursor);
			patienten.add(patient);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return patienten;
	}

	/**
	 * Looks up PATIENTENCORE by local row ID, the value cursorToPatientCore stores in patient.id.
	 * Returns null when no row has it.
	 */
	public de.fennorel.caremanorder.rest.items.coredata.patientItem getPatientByID(long _id)
	{

		de.fennorel.caremanorder.rest.items.coredata.patientItem patient = null;

		Cursor cursor = database.query("PATIENTENCORE", PATIENTENCORE_COLUMNS,
				"ID=?", new String[] { String.valueOf(_id) }, null, null, null);

		cursor.moveToFirst();

		try
		{
			patient = cursorToPatientCore(cursor);
		}
		catch (Exception e)
		{
			patient = null;
		}
		finally
		{

		}

		// Make sure to close the cursor
		cursor.close();

		return patient;
	}

	/**
	 * Searches last name, first name, street, place and district, but not NUMMER or VERSNR, with
	 * the same % wrapping as the other searches.
	 */
	public List<de.fennorel.caremanorder.rest.items.coredata.patientItem> getPatientByString(String _search)
	{

		List<de.fennorel.caremanorder.rest.items.coredata.patientItem> patienten = new ArrayList<de.fennorel.caremanorder.rest.items.coredata.patientItem>();

		// Eigene Query speziell raus
		String query = "SELECT * FROM PATIENTENCORE WHERE "
				+ "NACHNAME LIKE ? OR "
				+ "VORNAME LIKE ? OR "
				+ "STRASSE LIKE ? OR "
				+ "ORT LIKE ? OR "
				+ "ORTSTEIL LIKE ?";

		Cursor cursor = database.rawQuery(query, new String	[] {
				"%" + _search + "%",
				"%" + _search + "%", "%" + _search + "%",
				"%" + _search + "%", "%" + _search + "%"});

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			de.fennorel.caremanorder.rest.items.coredata.patientItem temp = cursorToPatientCore(cursor);
			patienten.add(temp);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return patienten;
	}

	/**
	 * The ID is read with getInt and is therefore narrowed to an int.
	 */
	private de.fennorel.caremanorder.rest.items.coredata.patientItem cursorToPatientCore(Cursor cursor)
	{
		de.fennorel.caremanorder.rest.items.coredata.patientItem patient = new de.fennorel.caremanorder.rest.items.coredata.patientItem();
		patient.id = cursor.getInt(cursor.getColumnIndex("ID"));
		patient.Nummer = cursor.getString(cursor.getColumnIndex("NUMMER"));
		patient.Nachname = cursor.getString(cursor.getColumnIndex("NACHNAME"));
		patient.Vorname = cursor.getString(cursor.getColumnIndex("VORNAME"));
		patient.Strasse = cursor.getString(cursor.getColumnIndex("STRASSE"));
		patient.PLZ = cursor.getString(cursor.getColumnIndex("PLZ"));
		patient.Ort = cursor.getString(cursor.getColumnIndex("ORT"));
		patient.Ortsteil = cursor.getString(cursor.getColumnIndex("ORTSTEIL"));
		patient.Gebtag = cursor.getString(cursor.getColumnIndex("GEBTAG"));
		patient.Geschlecht = cursor.getString(cursor.getColumnIndex("GESCHLECHT"));
		patient.Vstatus = cursor.getString(cursor.getColumnIndex("VSTATUS"));
		patient.VersNr = cursor.getString(cursor.getColumnIndex("VERSNR"));
		patient.EAVerpfl = cursor.getString(cursor.getColumnIndex("EAVERPFL"));
		patient.EABefreitBisZum = cursor.getString(cursor.getColumnIndex("EABEFREITBISZUM"));

		return patient;
	}

	/**
	 * Returns one item per stored GPS row. Every value, timeouts and distances included, comes
	 * back as text.
	 */
	public List<gpsItem> getGPS()
	{

		List<gpsItem> GpsData = new ArrayList<gpsItem>();

		Cursor cursor = database.query("GPS", GPS_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			gpsItem gps = cursorToGPS(cursor);
			GpsData.add(gps);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return GpsData;
	}

	/**
	 * Maps each GPS column onto the gpsItem field of the same meaning, without converting any
	 * value.
	 */
	private gpsItem cursorToGPS(Cursor cursor)
	{
		gpsItem gps = new gpsItem();
		gps.Senden = cursor.getString(cursor.getColumnIndex("SENDEN"));
		gps.Datenschutzoption = cursor.getString(cursor.getColumnIndex("DATENSCHUTZOPTION"));
		gps.WAP = cursor.getString(cursor.getColumnIndex("WAP"));
		gps.MinOrientation = cursor.getString(cursor.getColumnIndex("MINORIENTATION"));
		gps.MaxOrientation = cursor.getString(cursor.getColumnIndex("MAXORIENTATION"));
		gps.MinDistance = cursor.getString(cursor.getColumnIndex("MINDISTANCE"));
		gps.MaxDistance = cursor.getString(cursor.getColumnIndex("MAXDISTANCE"));
		gps.MinTimeInMillis = cursor.getString(cursor.getColumnIndex("MINTIMEINMILLIS"));
		gps.MaxTimeInMillis = cursor.getString(cursor.getColumnIndex("MAXTIMEINMILLIS"));
		gps.AbsoluteTimeInMillis = cursor.getString(cursor.getColumnIndex("ABSOLUTETIMEINMILLIS"));
		gps.MaxAccuracyMeters = cursor.getString(cursor.getColumnIndex("MAXACCOURACYMETERS"));
		gps.DistanceAccuracyFactor = cursor.getString(cursor.getColumnIndex("DISTANCEACCOURACYFAKTOR"));
		gps.LocationProviderInterval = cursor.getString(cursor.getColumnIndex("LOCATIONPROVIDERINTERVAL"));
		gps.LocationProviderCriteria = cursor.getString(cursor.getColumnIndex("LOCATIONPROVIDERCRITERIA"));
		gps.HttpConnectionTimeout = cursor.getString(cursor.getColumnIndex("HTTPCONNECTIONTIMEOUT"));
		gps.HttpDataTimeout = cursor.getString(cursor.getColumnIndex("HTTPDATATIMEOUT"));
		return gps;
	}

	/**
	 * Removes every MESSAGES row and ignores any failure.
	 */
	public void DeleteChatHistoryAll()
	{
		try
		{
			database.delete("MESSAGES", null, null);
		}
		catch (Exception ex)
		{}
	}

	/**
	 * Deletes messages whose AT is at or before the given time. SQLite's Datetime must be able to
	 * parse the argument; text it cannot read yields NULL, the comparison is then not true and
	 * nothing is deleted. The comparison is textual, so AT has to be stored in the format that
	 * Datetime returns.
	 */
	public void DeleteChatHistoryFromDate(String _datetime)
	{
		try
		{
			database.delete("MESSAGES", "AT<= Datetime(?)", new String[]{ _datetime });
		}
		catch (Exception ex)
		{
			Timber.e( ex);
		}
	}

	/**
	 * Maps the _id, SOURCE, MESSAGE and AT columns of the current row onto a ChatMessage without
	 * moving the cursor.
	 */
	private ChatMessage cursorToChatMessage(Cursor cursor)
	{
		ChatMessage entry = new ChatMessage();
		entry.Id = cursor.getInt(cursor.getColumnIndex("_id"));
		entry.From = cursor.getString(cursor.getColumnIndex("SOURCE"));
		entry.Text = cursor.getString(cursor.getColumnIndex("MESSAGE"));
		entry.At = cursor.getString(cursor.getColumnIndex("AT"));
		return entry;
	}

	/**
	 * Walks all rows and keeps the last one the cursor returns, so after repeated imports without
	 * clearing only one row is used. Returns null when the table is empty.
	 */
	public fieldListSingleItemEditOrder getEditOrderOptions()
	{
		fieldListSingleItemEditOrder value = null;
		Cursor cursor = database
				.query("EDITORDEROPTIONS", EDITORDER_OPTIONS_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			value = cursorToEditOrderOptions(cursor);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return value;
	}

	/**
	 * All five sections are created whatever the row holds, so callers can reach any sub-field
	 * without checking the sections for null; the field values themselves can still be null.
	 */
	private fieldListSingleItemEditOrder cursorToEditOrderOptions(Cursor cursor)
	{
		fieldListSingleItemEditOrder value = new fieldListSingleItemEditOrder();
		value.Einsatz = new optionsEinsatzItem();
		value.Patient = new optionsPatientItem();
		value.Von = new optionsVonItem();
		value.Nach = new optionsNachItem();
		value.Zusatz = new optionsZusatzItem();
		value.Einsatz.Belegart = cursor.getString(cursor.getColumnIndex("TARNR"));
		value.Einsatz.Tarifzone = cursor.getString(cursor.getColumnIndex("TZNR"));
		value.Einsatz.Transportart = cursor.getString(cursor.getColumnIndex("TANR"));
		value.Einsatz.Datum = cursor.getString(cursor.getColumnIndex("PLANEINSATZDAT"));
		value.Einsatz.Wunschzeit = cursor.getString(cursor.getColumnIndex("WUNSCHZEIT"));
		value.Einsatz.Fahrzeug = cursor.getString(cursor.getColumnIndex("KFZNR"));
		value.Einsatz.Fahrer = cursor.getString(cursor.getColumnIndex("FAHRERNR"));
		value.Einsatz.Beifahrer = cursor.getString(cursor.getColumnIndex("PERNR"));
		value.Einsatz.Wache = cursor.getString(cursor.getColumnIndex("WACHNR"));
		value.Einsatz.AuftragNr = cursor.getString(cursor.getColumnIndex("PLANAUFNR"));

		value.Patient.Nachname = cursor.getString(cursor.getColumnIndex("PLANFGNAME1"));
		value.Patient.Vorname = cursor.getString(cursor.getColumnIndex("PLANFGNAME2"));
		value.Patient.Strasse = cursor.getString(cursor.getColumnIndex("PLANFGSTRASSE"));
		value.Patient.PLZ = cursor.getString(cursor.getColumnIndex("PLANFGPLZ"));
		value.Patient.Ort = cursor.getString(cursor.getColumnIndex("PLANFGORT"));
		value.Patient.Ortsteil = cursor.getString(cursor.getColumnIndex("PLANFGORTSTEIL"));
		value.Patient.Geburtstag = cursor.getString(cursor.getColumnIndex("PLANFGGEBURTSTAG"));
		value.Patient.VersNr = cursor.getString(cursor.getColumnIndex("PLANFGVERSNR"));
		value.Patient.VersStatus = cursor.getString(cursor.getColumnIndex("PLANP302VSTATUS"));
		value.Patient.Eigenanteil = cursor.getString(cursor.getColumnIndex("EIGENANTEIL"));
		value.Patient.Eigenanteil_bezahlt = cursor
				.getString(cursor.getColumnIndex("EIGENANTEIL_BEZAHLT"));

		value.Von.Bezeichnung1 = cursor.getString(cursor.getColumnIndex("PLANVONNAME1"));
		value.Von.Bezeichnung2 = cursor.getString(cursor.getColumnIndex("PLANVONNAME2"));
		value.Von.Strasse = cursor.getString(cursor.getColumnIndex("PLANORTVON"));
		value.Von.PLZ = cursor.getString(cursor.getColumnIndex("PLANVONPLZ"));
		value.Von.Ort = cursor.getString(cursor.getColumnIndex("PLANVONORT"));
		value.Von.Ortsteil = cursor.getString(cursor.getColumnIndex("PLANVONORTSTEIL"));
		value.Von.Bemerkung = cursor.getString(cursor.getColumnIndex("PLANBEM1"));

		value.Nach.Bezeichnung1 = cursor.getString(cursor.getColumnIndex("PLANNACHNAME1"));
		value.Nach.Bezeichnung2 = cursor.getString(cursor.getColumnIndex("PLANNACHNAME2"));
		value.Nach.Strasse = cursor.getString(cursor.getColumnIndex("PLANORTNACH"));
		value.Nach.PLZ = cursor.getString(cursor.getColumnIndex("PLANNACHPLZ"));
		value.Nach.Ort = cursor.getString(cursor.getColumnIndex("PLANNACHORT"));
		value.Nach.Ortsteil = cursor.getString(cursor.getColumnIndex("PLANNACHORTSTEIL"));
		value.Nach.Bemerkung = cursor.getString(cursor.getColumnIndex("PLANBEM2"));

		value.Zusatz.Kostentraeger = cursor.getString(cursor.getColumnIndex("KTRNR"));
		value.Zusatz.VerordnungVorhanden = cursor.getString(cursor.getColumnIndex("PLANTRAPO"));
		value.Zusatz.DatumVerordnung = cursor.getString(cursor.getColumnIndex("PLANDATVO"));
		value.Zusatz.BSNR = cursor.getString(cursor.getColumnIndex("PLANBSNRMANUELL"));
		value.Zusatz.VArztNr = cursor.getString(cursor.getColumnIndex("PLANVARZTNRMANUELL"));
		value.Zusatz.Bemerkung = cursor.getString(cursor.getColumnIndex("PLANMEMO1"));
		value.Zusatz.UDF_CLIC_1 = cursor.getString(cursor.getColumnIndex("UDFCLIC1"));
		value.Zusatz.UDF_CLIC_2 = cursor.getString(cursor.getColumnIndex("UDFCLIC2"));
		value.Zusatz.UDF_CLIC_3 = cursor.getString(cursor.getColumnIndex("UDFCLIC3"));
		value.Zusatz.UDF_CLIC_4 = cursor.getString(cursor.getColumnIndex("UDFCLIC4"));
		value.Zusatz.UDF_CLIC_5 = cursor.getString(cursor.getColumnIndex("UDFCLIC5"));
		return value;
	}

	/**
	 * Same last-row rule as getEditOrderOptions, applied to NEWORDEROPTIONS.
	 */
	public fieldListSingleItemNewOrder getNewOrderOptions()
	{
		fieldListSingleItemNewOrder value = null;
		Cursor cursor = database
				.query("NEWORDEROPTIONS", NEWORDER_OPTIONS_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			value = cursorToNewOrderOptions(cursor);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return value;
	}

	/**
	 * Same column mapping as cursorToEditOrderOptions, filled into a fieldListSingleItemNewOrder.
	 */
	private fieldListSingleItemNewOrder cursorToNewOrderOptions(Cursor cursor)
	{
		fieldListSingleItemNewOrder value = new fieldListSingleItemNewOrder();
		value.Einsatz = new optionsEinsatzItem();
		value.Patient = new optionsPatientItem();
		value.Von = new optionsVonItem();
		value.Nach = new optionsNachItem();
		value.Zusatz = new optionsZusatzItem();
		value.Einsatz.Belegart = cursor.getString(cursor.getColumnIndex("TARNR"));
		value.Einsatz.Tarifzone = cursor.getString(cursor.getColumnIndex("TZNR"));
		value.Einsatz.Transportart = cursor.getString(cursor.getColumnIndex("TANR"));
		value.Einsatz.Datum = cursor.getString(cursor.getColumnIndex("PLANEINSATZDAT"));
		value.Einsatz.Wunschzeit = cursor.getString(cursor.getColumnIndex("WUNSCHZEIT"));
		value.Einsatz.Fahrzeug = cursor.getString(cursor.getColumnIndex("KFZNR"));
		value.Einsatz.Fahrer = cursor.getString(cursor.getColumnIndex("FAHRERNR"));
		value.Einsatz.Beifahrer = cursor.getString(cursor.getColumnIndex("PERNR"));
		value.Einsatz.Wache = cursor.getString(cursor.getColumnIndex("WACHNR"));
		value.Einsatz.AuftragNr = cursor.getString(cursor.getColumnIndex("PLANAUFNR"));

		value.Patient.Nachname = cursor.getString(cursor.getColumnIndex("PLANFGNAME1"));
		value.Patient.Vorname = cursor.getString(cursor.getColumnIndex("PLANFGNAME2"));
		value.Patient.Strasse = cursor.getString(cursor.getColumnIndex("PLANFGSTRASSE"));
		value.Patient.PLZ = cursor.getString(cursor.getColumnIndex("PLANFGPLZ"));
		value.Patient.Ort = cursor.getString(cursor.getColumnIndex("PLANFGORT"));
		value.Patient.Ortsteil = cursor.getString(cursor.getColumnIndex("PLANFGORTSTEIL"));
		value.Patient.Geburtstag = cursor.getString(cursor.getColumnIndex("PLANFGGEBURTSTAG"));
		value.Patient.VersNr = cursor.getString(cursor.getColumnIndex("PLANFGVERSNR"));
		value.Patient.VersStatus = cursor.getString(cursor.getColumnIndex("PLANP302VSTATUS"));
		value.Patient.Eigenanteil = cursor.getString(cursor.getColumnIndex("EIGENANTEIL"));
		value.Patient.Eigenanteil_bezahlt = cursor
				.getString(cursor.getColumnIndex("EIGENANTEIL_BEZAHLT"));

		value.Von.Bezeichnung1 = cursor.getString(cursor.getColumnIndex("PLANVONNAME1"));
		value.Von.Bezeichnung2 = cursor.getString(cursor.getColumnIndex("PLANVONNAME2"));
		value.Von.Strasse = cursor.getString(cursor.getColumnIndex("PLANORTVON"));
		value.Von.PLZ = cursor.getString(cursor.getColumnIndex("PLANVONPLZ"));
		value.Von.Ort = cursor.getString(cursor.getColumnIndex("PLANVONORT"));
		value.Von.Ortsteil = cursor.getString(cursor.getColumnIndex("PLANVONORTSTEIL"));
		value.Von.Bemerkung = cursor.getString(cursor.getColumnIndex("PLANBEM1"));

		value.Nach.Bezeichnung1 = cursor.getString(cursor.getColumnIndex("PLANNACHNAME1"));
		value.Nach.Bezeichnung2 = cursor.getString(cursor.getColumnIndex("PLANNACHNAME2"));
		value.Nach.Strasse = cursor.getString(cursor.getColumnIndex("PLANORTNACH"));
		value.Nach.PLZ = cursor.getString(cursor.getColumnIndex("PLANNACHPLZ"));
		value.Nach.Ort = cursor.getString(cursor.getColumnIndex("PLANNACHORT"));
		value.Nach.Ortsteil = cursor.getString(cursor.getColumnIndex("PLANNACHORTSTEIL"));
		value.Nach.Bemerkung = cursor.getString(cursor.getColumnIndex("PLANBEM2"));

		value.Zusatz.Kostentraeger = cursor.getString(cursor.getColumnIndex("KTRNR"));
		value.Zusatz.VerordnungVorhanden = cursor.getString(cursor.getColumnIndex("PLANTRAPO"));
		value.Zusatz.DatumVerordnung = cursor.getString(cursor.getColumnIndex("PLANDATVO"));
		value.Zusatz.BSNR = cursor.getString(cursor.getColumnIndex("PLANBSNRMANUELL"));
		value.Zusatz.VArztNr = cursor.getString(cursor.getColumnIndex("PLANVARZTNRMANUELL"));
		value.Zusatz.Bemerkung = cursor.getString(cursor.getColumnIndex("PLANMEMO1"));
		value.Zusatz.UDF_CLIC_1 = cursor.getString(cursor.getColumnIndex("UDFCLIC1"));
		value.Zusatz.UDF_CLIC_2 = cursor.getString(cursor.getColumnIndex("UDFCLIC2"));
		value.Zusatz.UDF_CLIC_3 = cursor.getString(cursor.getColumnIndex("UDFCLIC3"));
		value.Zusatz.UDF_CLIC_4 = cursor.getString(cursor.getColumnIndex("UDFCLIC4"));
		value.Zusatz.UDF_CLIC_5 = cursor.getString(cursor.getColumnIndex("UDFCLIC5"));
		return value;
	}

	/**
	 * One item per COREDATA row. Each import adds a row, so the list can hold several.
	 */
	public List<coredataItem> getCoreData()
	{

		List<coredataItem> coredata = new ArrayList<coredataItem>();

		Cursor cursor = database.query("COREDATA", COREDATA_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			coredataItem coredataItem = cursorToCoreData(cursor);
			coredata.add(coredataItem);
			cursor.moveToNext();
		}

		cursor.close();
		return coredata;
	}

	/**
	 * Errors are logged and the partly filled item is still returned, so a failed decode leaves
	 * SignatureInfo in its stored Base64 form.
	 */
	private coredataItem cursorToCoreData(Cursor cursor)
	{
		coredataItem coredata = new coredataItem();

		try
		{
			coredata.URL = cursor.getString(cursor.getColumnIndex("URL"));
			coredata.Schicht = cursor.getString(cursor.getColumnIndex("SCHICHT"));
			coredata.SchichtSenden = cursor.getString(cursor.getColumnIndex("SCHICHTSENDEN"));
			coredata.Satzart = cursor.getString(cursor.getColumnIndex("SATZART"));
			coredata.StdFahrer = cursor.getString(cursor.getColumnIndex("STDFAHRER"));
			coredata.StdFahrzeug = cursor.getString(cursor.getColumnIndex("STDFAHRZEUG"));
			coredata.Statusfrage = cursor.getString(cursor.getColumnIndex("STATUSFRAGE"));
			coredata.Statusquittung = cursor.getString(cursor.getColumnIndex("STATUSQUITTUNG"));
			coredata.KMAbfrage = cursor.getString(cursor.getColumnIndex("KMABFRAGE"));
			coredata.Bearbeiten = cursor.getString(cursor.getColumnIndex("BEARBEITEN"));
			coredata.Lizenz = cursor.getString(cursor.getColumnIndex("LIZENZ"));
			coredata.Passwort = cursor.getString(cursor.getColumnIndex("PASSWORT"));
			coredata.LoginRequired = cursor.getString(cursor.getColumnIndex("LOGIN_REQUIRED"));
			coredata.UdfClic1 = cursor.getString(cursor.getColumnIndex("UDF_CLIC_1"));
			coredata.UdfClic2 = cursor.getString(cursor.getColumnIndex("UDF_CLIC_2"));
			coredata.UdfClic3 = cursor.getString(cursor.getColumnIndex("UDF_CLIC_3"));
			coredata.UdfClic4 = cursor.getString(cursor.getColumnIndex("UDF_CLIC_4"));
			coredata.UdfClic5 = cursor.getString(cursor.getColumnIndex("UDF_CLIC_5"));
			coredata.SignatureInfo = cursor.getString(cursor.getColumnIndex("SIGNATURE_INFO"));
			coredata.AuthServer = cursor.getString(cursor.getColumnIndex("AUTH_SERVER"));
			coredata.AuthDays = cursor.getString(cursor.getColumnIndex("AUTH_DAYS"));

			if(coredata.SignatureInfo != null && !coredata.SignatureInfo.isEmpty())
			{

				// Invalid Base64 makes Base64.decode throw IllegalArgumentException, which the
				// catch below handles.
				byte[] data = Base64.decode(coredata.SignatureInfo, Base64.DEFAULT);
				// Decode the encoded data into UTF-8
				coredata.SignatureInfo = new String(data, "UTF-8");
			}
		}
		catch (Exception ex)
		{
			Timber.e( ex);
		}

		return coredata;
	}

	/**
	 * Returns the FMS items listed in the FOLGE field of the current status, in the order listed.
	 * Example: FOLGE "2,4" yields the rows for 2 and 4. Entries are not trimmed, and a number with
	 * no row adds a null entry. An unknown current status or a null FOLGE gives an empty list.
	 */
	public List<fmsItem> getAllowedFMS(String _currentFMS)
	{

		List<fmsItem> tempFMSArray = new ArrayList<fmsItem>();

		Cursor cursor = database.query("FMSDATEN", FMSDATEN_COLUMNS,
				"NUMMER=?", new String[] { _currentFMS }, null, null, null);
		cursor.moveToFirst();

		try
		{
			fmsItem fmsActive = cursorToFMSData(cursor);

			String[] folge = fmsActive.Folge.split(",");
			for (int i = 0; i < folge.length; i++)
			{
				fmsItem temp = getFMSItemByNumber(folge[i]);
				tempFMSArray.add(temp);

			}
		}
		catch (Exception e)
		{
		}
		finally
		{
		}
		// Make sure to close the cursor
		cursor.close();

		return tempFMSArray;
	}

	/**
	 * Returns the first FMSDATEN row with that NUMMER, or null when there is none. getAllowedFMS
	 * adds that null to its list as it is.
	 */
	private fmsItem getFMSItemByNumber(String _nummer)
	{
		fmsItem result = null;
		Cursor cursor = database.query("FMSDATEN", FMSDATEN_COLUMNS,
				"NUMMER=?", new String[] { _nummer }, null, null, null);
		cursor.moveToFirst();

		try
		{
			result = cursorToFMSData(cursor);
		}
		catch (Exception e)
		{
			result = null;
		}
		finally
		{

		}

		// Make sure to close the cursor
		cursor.close();
		return result;
	}

	/**
	 * Returns true when the row exists and its ERLEDIGUNG equals j, ignoring case. An unknown
	 * number gives false.
	 */
	public boolean isFMSEndingItem(String _fmsNumber)
	{
		fmsItem tempFMS = null;

		Cursor cursor = database.query("FMSDATEN", FMSDATEN_COLUMNS,
				"NUMMER=?", new String[] { _fmsNumber }, null, null, null);
		cursor.moveToFirst();

		try
		{
			tempFMS = cursorToFMSData(cursor);
		}
		catch (Exception e)
		{
			tempFMS = null;
		}
		finally
		{
		}
		// Make sure to close the cursor
		cursor.close();

		if (tempFMS != null)
			return tempFMS.Erledigung.equalsIgnoreCase("j");
		else
			return false;
	}

	/**
	 * Appends one DEBUG row holding the message. The context is not used, and any failure is
	 * silently dropped.
	 */
	public void CreateLogEntry(Context context, DebugLog _logentry)
	{

		try
		{
			ContentValues values = new ContentValues();
			values.put("MESSAGE", _logentry.getMessage());

			database.insert("DEBUG", null, values);
		}
		catch (Exception ex)
		{
		}

	}

	/**
	 * Reads _id and MESSAGE from the current row without moving the cursor.
	 */
	private DebugLog cursorToLog(Cursor cursor)
	{

		DebugLog temp = new DebugLog();
		temp.setID(cursor.getInt(cursor.getColumnIndex("_id")));
		temp.setMessage(cursor.getString(cursor.getColumnIndex("MESSAGE")));
		return temp;
	}

	/**
	 * All DEBUG rows with their _id, in no set order.
	 */
	public List<DebugLog> getAllLogEntrys()
	{

		List<DebugLog> logEntries = new ArrayList<DebugLog>();

		Cursor cursor = database.query("DEBUG", DEBUG_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			DebugLog log = cursorToLog(cursor);
			logEntries.add(log);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return logEntries;
	}

	/**
	 * Queues one message by its CONTENT, with the ID assigned by the table. Insert failures are
	 * silently dropped, so in that case the message is not queued.
	 */
	public void InsertOutstandingMessage(Context _context, OutstandingMessage _entry)
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put("CONTENT", _entry.getContent());

			database.insert("OUTSTANDINGMESSAGES", null, values);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Reads ID and CONTENT from the current row. The ID is read as an int, which
	 * deleteOutstandingMessageByID takes back.
	 */
	private OutstandingMessage cursorToOutstandingMessage(Cursor cursor)
	{

		OutstandingMessage temp = new OutstandingMessage();
		temp.setID(cursor.getInt(cursor.getColumnIndex("ID")));
		temp.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
		return temp;
	}

	/**
	 * Returns every queued message with its ID, in no set order.
	 */
	public List<OutstandingMessage> getAllOutstandingMessages()
	{

		List<OutstandingMessage> messages = new ArrayList<OutstandingMessage>();

		Cursor cursor = database.query("OUTSTANDINGMESSAGES", OUTSTANDING_MESSAGES_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			OutstandingMessage out = cursorToOutstandingMessage(cursor);
			messages.add(out);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return messages;
	}


	/**
	 * Removes one queued row by ID. An unknown ID removes nothing, and errors are ignored.
	 */
	public void deleteOutstandingMessageByID(int _id)
	{
		try
		{
			database.delete("OUTSTANDINGMESSAGES", "ID"
					+ "=?", new String[] { String.valueOf(_id) });
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Empties the whole queue with plain SQL and ignores errors.
	 */
	public void deleteAllOutstandingMessages()
	{
		try
		{
			database.execSQL("delete from OUTSTANDINGMESSAGES");
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Parses a day.month.year date and an hour:minute time into a Calendar in the device's default
	 * time zone. Returns null when either string is null or empty. Example: date parts 5 and 3
	 * with a four-digit year and time 14:30 give DAY_OF_MONTH 5, MONTH 2, HOUR_OF_DAY 14 and
	 * MINUTE 30. Missing parts or non-numeric text throw and are not caught here.
	 */
	private Calendar StringsToCalendar(String _Date, String _Time)
	{
		if (_Date == null || _Time == null)
			return null;

		if (_Date.isEmpty() || _Time.isEmpty())
			return null;

		String[] Date = _Date.split("\\.");
		String[] Time = _Time.split(":");
		int Temp01 = 0;

		Calendar calendar = Calendar.getInstance();

		// Calendar months are zero-based
		Temp01 = Integer.parseInt(Date[1]) - 1;
		calendar.set(Calendar.MONTH, Temp01);
		Temp01 = Integer.parseInt(Date[0]);
		calendar.set(Calendar.DAY_OF_MONTH, Temp01);

		Temp01 = Integer.parseInt(Date[2]);
		calendar.set(Calendar.YEAR, Temp01);
		Temp01 = Integer.parseInt(Time[0]);
		calendar.set(Calendar.HOUR_OF_DAY, Temp01);
		Temp01 = Integer.parseInt(Time[1]);
		calendar.set(Calendar.MINUTE, Temp01);

		return calendar;
	}

	public void  printChat()
	{
		Cursor cursor = database
				.query("MESSAGES", MESSAGES_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
	}

	/**
	 * Posts a notification that opens MainActivity and plays the ringtone stored in settings, or
	 * the default notification sound when none is stored. It always uses notification ID 2, so
	 * each call replaces the previous notification from this class.
	 */
	private void showNotification(String _message, String _title, Context _context)
	{
		Intent intent = new Intent(_context, MainActivity.class);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
		Uri uri = Uri.parse(settings.getString(_context.getResources().getString(R.string.settings_device_ringtone_key), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));
		Bitmap icon = BitmapFactory.decodeResource(_context.getResources(),
				R.drawable.sign_up_bmp);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification here shares one
		// PendingIntent, updated in place.
		PendingIntent pendingIntent =PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(_context)
				.setSmallIcon(R.drawable.sign_up)
				.setLargeIcon(icon)
				.setContentTitle(_title).setContentText(_message)
				.setSound(uri)
				.setAutoCancel(true)
				.setColor(_context
						.getResources().getColor(R.color.colorAccent))
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) _context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(2, builder.build());
	}
}
