/*
 * Shows one table of the local CareManDataSource, chosen by the "table" string passed in the
 * intent and matched against settings key strings. onCreate only resolves that key and the header
 * view. onResume does the work each time the screen returns: it opens a fresh data source, loads
 * the matching rows, attaches a list adapter or swaps in a detail layout, and closes the source
 * again. The GPS, misc and open-transfer cases replace the whole content view instead of filling
 * the list.
 */
package de.fennorel.caremanorder.dataview;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.fennorel.caremanorder.CareManDataSource;
import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.datamodel.DebugLog;
import de.fennorel.caremanorder.rest.items.OutstandingMessage;
import de.fennorel.caremanorder.rest.items.coredata.belegartItem;
import de.fennorel.caremanorder.rest.items.coredata.coredataItem;
import de.fennorel.caremanorder.rest.items.coredata.fahrzeugeItem;
import de.fennorel.caremanorder.rest.items.coredata.fmsItem;
import de.fennorel.caremanorder.rest.items.coredata.gpsItem;
import de.fennorel.caremanorder.rest.items.coredata.kennzeichenItem;
import de.fennorel.caremanorder.rest.items.coredata.mitarbeiterItem;
import de.fennorel.caremanorder.rest.items.coredata.p302AusprggItem;
import de.fennorel.caremanorder.rest.items.coredata.p302GenehmArtItem;
import de.fennorel.caremanorder.rest.items.coredata.p302TartItem;
import de.fennorel.caremanorder.rest.items.coredata.p302VstatiItem;
import de.fennorel.caremanorder.rest.items.coredata.tarifzoneItem;
import de.fennorel.caremanorder.rest.items.coredata.transportartItem;
import de.fennorel.caremanorder.rest.items.coredata.zusatzadresseItem;

import java.util.List;

public class DataviewActivity extends AppCompatActivity
{

    /**
     * Recreated and opened inside each branch of onResume and closed there, so it is not held open
     * between resumes.
     */
    private CareManDataSource m_dataSource;

    /**
     * Settings key string of the table to show; it selects the branch taken in onResume.
     */
    private String m_table;
    private TextView m_Header;
    private ListView m_ListView;

    /**
     * Runs once per creation and only resolves the key and the header. Data is loaded in onResume,
     * so it is read again whenever the screen comes back to the front.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dataview);

        if (savedInstanceState == null)
        {
            // getExtras() returns null when the intent carries no extras at all.
            Bundle extras = getIntent().getExtras();
            if (extras == null)
            {
                m_table = null;
            }
            else
            {
                // Bundle.getString returns null when the "table" extra is absent.
                m_table = extras.getString("table");
            }
        }
        else
        {
            m_table = (String)savedInstanceState.getSerializable("table");
        }
        // Looked up once; each branch sets its text before any layout swap.
        m_Header = (TextView) findViewById(R.id.dataview_header);
    }

    /**
     * Picks the branch for m_table. Each branch opens, reads and closes its own source, so nothing
     * stays open while the screen is paused.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Looked up on every resume, before any branch may replace the content view.
        m_ListView = (ListView) findViewById(R.id.lvDatabaseView);
        // Any exception thrown in a branch ends in the empty catch at the end, leaving the screen
        // as far as it got.
        try
        {

            // Each branch compares the key with a string resource, so a caller must pass exactly
            // that resource's text. A key that matches no branch sets no header text and no
            // adapter.
            if (m_table.equals(getString(R.string.settings_database_belegarten_key)))
            {
                m_Header.setText("Belegarten");
                // Every list branch keeps the same order: set the header, open the source, read
                // all rows into a List, give that List to an adapter, then close the source.
                m_dataSource = new CareManDataSource(this);
                m_dataSource.open();

                List<belegartItem> belegarten = m_dataSource.getAllBelegarten();

                BelegartenAdapter mBelegartenAdapter = new BelegartenAdapter(this, belegarten);
                m_ListView.setAdapter(mBelegartenAdapter);

                // Closing right after setAdapter works because the adapters shown read only from
                // the List they were given, not from the source.
                m_dataSource.close();

            }
            else if (m_table.equals(getString(R.string.settings_database_mitarbeiter_key)))
            {
                m_Header.setText("Mitarbeiter");
                m_dataSource = new CareManDataSource(this);
                m_dataSource.open();

                List<mitarbeiterItem> mitarbeiter = m_dataSource.getAllMitarbeiter();

                MitarbeiterAdapter mMitarbeiterAdapter = new MitarbeiterAdapter(this, mitarbeiter);
                m_ListView.setAdapter(mMitarbeiterAdapter);

                m_dataSource.close();
            }
            else if (m_table.equals(getString(R.string.settings_database_fahrzeuge_key)))
            {
                m_Header.setText("Fahrzeuge");
                m_dataSource = new CareManDataSource(this);
                m_dataSource.open();

                List<fahrzeugeItem> fahrzeuge = m_dataSource.getAllFahrzeuge();

                FahrzeugeAdapter mFahrzeugeAdapter = new FahrzeugeAdapter(this, fahrzeuge);
                m_ListView.setAdapter(mFahrzeugeAdapter);

                m_dataSource.close();
            }
            else if (m_table.equals(getString(R.string.settings_database_fms_key)))
            {
                m_Header.setText("FMS");
                m_dataSource = new CareManDataSource(this);
                m_dataSource.open();

                List<fmsItem> fms = m_dataSource.getAllFMSDaten();

                FmsAdapter mFmsAdapter = new FmsAdapter(this, fms);
                m_ListView.setAdapter(mFmsAdapter);

                m_dataSource.close();
            }
            else if (m_table.equals(getString(R.string.settings_database_tarifzonen_key)))
            {
                m_Header.setText("Tarifzonen");
                m_dataSource = new CareManDataSource(this);
                m_dataSource.open();

                List<tarifzoneItem> tarifzonen = m_dataSource.getAllTarifzonen();

                TarifzonenAdapter mTarifzonenAdapter = new TarifzonenAdapter(this, tarifzonen);
                m_ListView.setAdapter(mTarifzonenAdapter);

                m_dataSource.close();
            }
            else if (m_table.equals(getString(R.string.settings_database_transportarten_key)))
            {
                m_Header.setText("Transportarten");
                m_dataSource = new CareManDataSource(this);
                m_dataSource.open();

                List<transportartItem> transportarten = m_dataSource.getAllTransportarten();

                TransportartenAdapter mTransportartenAdapter = new TransportartenAdapter(this, transportarten);
                m_ListView.setAdapter(mTransportartenAdapter);

                m_dataSource.close();
            }
            else if (m_table.equals(getString(R.string.settings_database_kennzeichen_key)))
            {
                m_Header.setText("Kennzeichen");
                m_dataSource = new CareManDataSource(this);
                m_dataSource.open();

                List<kennzeichenItem> kennzeichen = m_dataSource.getAllKennzeichen();

                KennzeichenAdapter mKennzeichenAdapter = new KennzeichenAdapter(this, kennzeichen);
                m_ListView.setAdapter(mKennzeichenAdapter);

                m_dataSource.close();
            }
            else if (m_table.equals(getString(R.string.settings_database_p302tarten_key)))
            {
                m_Header.setText("P302Tarten");
                m_dataSource = new CareManDataSource(this);
                m_dataSource.open();

                List<p302TartItem> p302Tarten = m_dataSource.getAllP302Tarten();

                P302TartenAdapter mP302TartenAdapter = new P302TartenAdapter(this, p302Tarten);
                m_ListView.setAdapter(mP302TartenAdapter);

                m_dataSource.close();
            }
            else if (m_table.equals(getString(R.string.settings_database_p302ausprggen_key)))
            {
                m_Header.setText("P302Ausprggen");
                m_dataSource = new CareManDataSource(this);
                m_dataSource.open();

                List<p302AusprggItem> p302Ausprggen = m_dataSource.getAllP302Ausprggen();

                P302AusprggenAdapter mP302AusprggenAdapter = new P302AusprggenAdapter(this, p302Ausprggen);
                m_ListView.setAdapter(mP302AusprggenAdapter);

                m_dataSource.close();
            }
            else if (m_table.equals(getString(R.string.settings_database_p302vstati_key)))
            {
                m_Header.setText("P302Vstati");
                m_dataSource = new CareManDataSource(this);
                m_dataSource.open();

                List<p302VstatiItem> p302Vstati = m_dataSource.getAllP302Vstati();

                P302VstatiAdapter mP302VstatiAdapter = new P302VstatiAdapter(this, p302Vstati);
                m_ListView.setAdapter(mP302VstatiAdapter);

                m_dataSource.close();
            }
            else if (m_table.equals(getString(R.string.settings_database_p302genehmarten_key)))
            {
                m_Header.setText("P302Genehmarten");
                m_dataSource = new CareManDataSource(this);
                m_dataSource.open();

                List<p302GenehmArtItem> p302Genehmarten = m_dataSource.getAllP302GenehmArten();

                P302GenehmartenAdapter mP302GenehmartenAdapter = new P302GenehmartenAdapter(this, p302Genehmarten);
                m_ListView.setAdapter(mP302GenehmartenAdapter);

                m_dataSource.close();
            }
            else if (m_table.equals(getString(R.string.settings_database_gps_key)))
            {
                m_Header.setText("GPS");
                m_dataSource = new CareManDataSource(this);
                m_dataSource.open();

                // Only the first GPS record is shown. An empty list leaves gpsData null, so the
                // default layout stays with just the header.
                List<gpsItem> gpsDataList = m_dataSource.getGPS();

                gpsItem gpsData = null;
                // The size() > 0 guard keeps get(0) from throwing IndexOutOfBoundsException on an
                // empty list.
                if (gpsDataList.size() > 0)
                    gpsData = gpsDataList.get(0);
                if (gpsData != null)
                {
                    // Replaces the whole screen, so the header and list found earlier are no
                    // longer shown.
                    setContentView(R.layout.databaseview_gps);

                    // These IDs belong to databaseview_gps, so they can only be looked up after
                    // setContentView, not before.
                    TextView tVsenden = (TextView) findViewById(R.id.databaseview_gps_senden);
                    TextView tVDatenschutzoption = (TextView) findViewById(R.id.databaseview_gps_datenschutzoption);
                    TextView tVWAP = (TextView) findViewById(R.id.databaseview_gps_wap);
                    TextView tVMinOrientation = (TextView) findViewById(R.id.databaseview_gps_minorientation);
                    TextView tVMaxOrientation = (TextView) findViewById(R.id.databaseview_gps_maxorientation);
                    TextView tVMinDistance = (TextView) findViewById(R.id.databaseview_gps_mindistance);
                    TextView tVMaxDistance = (TextView) findViewById(R.id.databaseview_gps_maxdistance);
                    TextView tVMinTimeInMillis = (TextView) findViewById(R.id.databaseview_gps_mintimeinmillis);
                    TextView tVMaxTimeInMillis = (TextView) findViewById(R.id.databaseview_gps_maxtimeinmillis);
                    TextView tVAbsoluteTimeInMillis = (TextView) findViewById(R.id.databaseview_gps_absolutetimeinmillis);
                    TextView tVMaxAccuracyMeters = (TextView) findViewById(R.id.databaseview_gps_maxaccuracymeters);
                    TextView tVDistanceAccuracyMeters = (TextView) findViewById(R.id.databaseview_gps_distanceaccuracymeters);
                    TextView tVDistanceAccuracyFactor = (TextView) findViewById(R.id.databaseview_gps_distanceaccuracyfactor);
                    TextView tVLocationProviderIntervall = (TextView) findViewById(R.id.databaseview_gps_locationproviderintervall);
                    TextView tVLocationProviderCriteria = (TextView) findViewById(R.id.databaseview_gps_locationprovidercriteria);
                    TextView tVHttpConnectionTimeout = (TextView) findViewById(R.id.databaseview_gps_httpconnectiontimeout);
                    TextView tVHttpDataTimeout = (TextView) findViewById(R.id.databaseview_gps_httpdatatimeout);

                    // Each line is a fixed label followed by the value, joined by string
                    // concatenation, which turns any value type into text; a null reference would
                    // appear as "null".
                    tVsenden.setText("Senden: " + gpsData.Senden);
                    tVDatenschutzoption.setText("Datenschutzoption: " + gpsData.Datenschutzoption);
                    tVWAP.setText("WAP: " + gpsData.WAP);
                    tVMinOrientation.setText("MinOrientation: " + gpsData.MinOrientation);
                    tVMaxOrientation.setText("MaxOrientation: " + gpsData.MaxOrientation);
                    tVMinDistance.setText("MinDistance: " + gpsData.MinDistance);
                    tVMaxDistance.setText("MaxDistance: " + gpsData.MaxDistance);
                    tVMinTimeInMillis.setText("MinTimeInMillis: " + gpsData.MinTimeInMillis);
                    tVMaxTimeInMillis.setText("MaxTimeInMillis: " + gpsData.MaxTimeInMillis);
                    tVAbsoluteTimeInMillis.setText("AbsoluteTimeInMillis: " + gpsData.AbsoluteTimeInMillis);
                    tVMaxAccuracyMeters.setText("MaxAccuracyMeters: " + gpsData.MaxAccuracyMeters);
                    tVDistanceAccuracyMeters.setText("DistanceAccuracyMeters: " + gpsData.DistanceAccuracyMeters);
                    tVDistanceAccuracyFactor.setText("DistanceAccuracyFactor: " + gpsData.DistanceAccuracyFactor);
                    tVLocationProviderIntervall.setText("LocationProviderInterval: " + gpsData.LocationProviderInterval);
                    tVLocationProviderCriteria.setText("LocationProviderCriteria: " + gpsData.LocationProviderCriteria);
                    tVHttpConnectionTimeout.setText("HttpConnectionTimeout: " + gpsData.HttpConnectionTimeout);
                    tVHttpDataTimeout.setText("HttpDataTimeout: " + gpsData.HttpDataTimeout);
                }

                m_dataSource.close();
            }
            else if (m_table.equals(getString(R.string.settings_database_zusatzadressen_key)))
            {
                m_Header.setText("Zusatzadressen");
                m_dataSource = new CareManDataSource(this);
                m_dataSource.open();

                List<zusatzadresseItem> zusatzadressen = m_dataSource.getAllZusatzadressen();

                ZusatzadressenAdapter mZusatzadressenAdapter = new ZusatzadressenAdapter(this, zusatzadressen);
                m_ListView.setAdapter(mZusatzadressenAdapter);

                m_dataSource.close();
            }
            else if (m_table.equals(getString(R.string.settings_database_debug_key)))
            {
                m_Header.setText("Log");
                // The log branch lists DebugLog entries through DebugAdapter, which shows each
                // entry's ID and message.
                m_dataSource = new CareManDataSource(this);
                m_dataSource.open();

                List<DebugLog> mLogEntries = m_dataSource.getAllLogEntrys();

                DebugAdapter mDebugAdapter = new DebugAdapter(this, mLogEntries);
                m_ListView.setAdapter(mDebugAdapter);

                m_dataSource.close();
            }
            else if (m_table.equals(getString(R.string.settings_database_outstandingmessages_key)))
            {
                m_Header.setText("Offene Übertragungen");
                m_dataSource = new CareManDataSource(this);
                // Only this branch has its own try/finally, so its source is closed even when
                // reading or building the counter layout fails. The exception is then swallowed
                // here and never reaches the outer catch.
                try
                {
                    m_dataSource.open();

                    // The list is loaded only so its size can be counted.
                    List<OutstandingMessage> mOutstandingMessages = m_dataSource.getAllOutstandingMessages();

                    // The counter layout replaces the whole screen and shows only the number of
                    // outstanding messages, not their contents.
                    setContentView(R.layout.databaseview_outstanding_counter);
                    TextView vCounter = (TextView) findViewById(R.id.databaseview_outstanding_counter_tvCounter);
                    // A null list leaves the counter text as defined in the layout.
                    if (mOutstandingMessages != null)
                        vCounter.setText(String.valueOf(mOutstandingMessages.size()));

                    Button vBtnDeleteAll = (Button) findViewById(R.id.databaseview_outstanding_counter_btnDeleteAll);
                    // The listener captures vCounter, which is never reassigned, so it is
                    // effectively final and usable from the anonymous class.
                    vBtnDeleteAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click can come after the outer source has been closed, so it
                            // opens its own source on the application context.
                            CareManDataSource dataSource = new CareManDataSource(getApplicationContext());
                            // The finally closes the button's own source even when the delete
                            // fails; the failure itself is ignored.
                            try
                            {
                                dataSource.open();

                                // The counter is set to "0" only after the delete returns without
                                // throwing. On failure it keeps the old count.
                                dataSource.deleteAllOutstandingMessages();
                                // vCounter belongs to the counter layout set just before, so the
                                // reset shows on the current screen.
                                vCounter.setText("0");
                            }
                            catch (Exception e)
                            {

                            }
                            finally
                            {
                                dataSource.close();
                            }
                        }
                    });
                }
                catch (Exception e)
                {

                }
                finally
                {
                    // Runs whether or not the try body failed, so this branch never leaves its
                    // outer source open.
                    m_dataSource.close();
                }
            }
            else if (m_table.equals(getString(R.string.settings_database_misc_key)))
            {
                m_Header.setText("Verschiedene Daten");
                m_dataSource = new CareManDataSource(this);
                m_dataSource.open();

                // As with GPS, only the first core-data record is shown, and an empty list keeps
                // the default layout.
                List<coredataItem> coreDataList = m_dataSource.getCoreData();

                coredataItem coreData = null;
                if (coreDataList.size() > 0)
                    coreData = coreDataList.get(0);
                if (coreData != null)
                {
                    setContentView(R.layout.databaseview_misc);

                    TextView tVBearbeiten = (TextView) findViewById(R.id.databaseview_misc_bearbeiten);
                    TextView tVKMSAbfrage = (TextView) findViewById(R.id.databaseview_misc_kmsabfrage);
                    TextView tVLizenz = (TextView) findViewById(R.id.databaseview_misc_lizenz);
                    TextView tVSchicht = (TextView) findViewById(R.id.databaseview_misc_schicht);
                    TextView tVStatusfrage = (TextView) findViewById(R.id.databaseview_misc_statusfrage);
                    TextView tVStatusquittung = (TextView) findViewById(R.id.databaseview_misc_statusquittung);

                    tVBearbeiten.setText("Bearbeiten: " + coreData.Bearbeiten);
                    tVKMSAbfrage.setText("MKAbfrage: " + coreData.KMAbfrage);
                    tVLizenz.setText("Lizenz: " + coreData.Lizenz);
                    tVSchicht.setText("Schicht: " + coreData.Schicht);
                    tVStatusfrage.setText("Statusfrage: " + coreData.Statusfrage);
                    tVStatusquittung.setText("Statusquittung: " + coreData.Statusquittung);
                }

                m_dataSource.close();
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Saves the key under "tableKey", which onRestoreInstanceState reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // super saves the view hierarchy state before the key is added.
        super.onSaveInstanceState(outState);

        outState.putString("tableKey", m_table);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Android calls this after onStart and before onResume, so the key read here is the one
        // onResume uses.
        m_table = savedInstanceState.getString("tableKey");
    }

}
