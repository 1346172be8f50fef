/*
 * Shows and maintains the network settings screen: it loads the preference layout, wires click
 * actions for registration, authentication, clipboard copy and a browser status check, and keeps
 * summaries in step with stored values. Two change listeners share the default preferences. The
 * fragment itself is active between onResume and onPause and refreshes summaries. m_prefListener
 * is active from onCreate to onDestroy and starts or stops the background services when the server
 * switch flips. Bus events arrive only while the fragment is resumed; they can mark authentication
 * as checked and offer server settings, which m_ServerUrl and m_ServerPath carry from the event to
 * the confirmation dialog.
 */
package de.fennorel.caremanorder.settings;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.bus.BusEvent;
import de.fennorel.caremanorder.bus.BusProvider;
import de.fennorel.caremanorder.rest.RestCommunicator;
import de.fennorel.caremanorder.services.NetworkService;
import de.fennorel.caremanorder.services.ServerService;

import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class SettingsFragmentNetwork extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Handles found by key in onCreate; each one except the server switch gets a click listener
     * or, for m_prefAppIP, the device address as its summary.
     */
    private SwitchPreference m_prefServer;
    private Preference m_prefAppIP;
    private Preference m_prefSendRegID;
    private Preference m_prefCopyRegID;
    private Preference m_prefGetRegID;
    private Preference m_prefAuth;
    private Preference m_prefServertest;


    private SharedPreferences m_myPref;
    private SharedPreferences.OnSharedPreferenceChangeListener m_prefListener;
    /**
     * Server URL and path from the last bus event with ID 2, held until the user answers the
     * dialog; dialogClickListener writes them to preferences only on Yes.
     */
    private String m_ServerUrl;
    private String m_ServerPath;

    /**
     * Shared by both dialog buttons. Yes stores the held URL and path under their preference keys;
     * a changed value fires the fragment's change listener, which refreshes their summaries and
     * the https flag while the fragment is resumed. No leaves the preferences unchanged.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    SharedPreferences mySettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // Two separate edits are applied; each apply updates the in-memory values at
                    // once and writes to disk in the background.
                    mySettings.edit().putString(getActivity().getResources().getString(R.string.settings_network_server_key),m_ServerUrl).apply();
                    mySettings.edit().putString(getActivity().getResources().getString(R.string.settings_network_serverpath_key),m_ServerPath).apply();
                    Toast.makeText(getActivity(),"Einstellungen übernommen",Toast.LENGTH_SHORT).show();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any findPreference call below, since every handle comes from this
        // layout.
        addPreferencesFromResource(R.xml.fragment_settings_network);

        try {

            // A missing action bar yields null and the NullPointerException is swallowed, so the
            // screen still loads without the up button and without the empty subtitle.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setSubtitle("");
        } catch (final NullPointerException e) {
        }


        m_prefServer = (SwitchPreference)findPreference(getString(R.string.settings_network_app_server_key));
        // This anonymous listener is registered on the default preferences until the fragment is
        // destroyed.
        m_prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Fires for every key change in the default preferences, so only the server switch
                // key is acted on; the new state is read back from prefs rather than from the
                // switch widget.
                if (key.equalsIgnoreCase(SettingsFragmentNetwork.this.getActivity().getResources().getString(R.string.settings_network_app_server_key))) {

                    // Switching on starts ServerService and NetworkService, switching off stops
                    // both; each stopService has its own try so one failure does not skip the other.
                    if (prefs.getBoolean(getActivity().getResources().getString(R.string.settings_network_app_server_key), false)) {
                        // Preference turned on: start the server service

                        Intent startIntent = new Intent(getActivity(), ServerService.class);
                        // The server service starts before the network service; stopping below
                        // runs in the reverse order.
                        getActivity().startService(startIntent);
                        getActivity().startService(new Intent(getActivity(), NetworkService.class));
                    } else {
                        // Preference turned off: stop background services
                        try {
                            getActivity().stopService(new Intent(getActivity(), NetworkService.class));
                        }catch(Exception e)
                        {
                            Timber.e(e);
                        }
                        try {
                            getActivity().stopService(new Intent(getActivity(), ServerService.class));
                        }catch(Exception e)
                        {
                            Timber.e(e);
                        }
                    }
                }
            }
        };
        // The preferences object holds its listeners only weakly, so the field keeps the listener
        // alive as long as the fragment.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(m_prefListener);

        // RegID
        m_prefSendRegID = findPreference(this.getString(R.string.settings_network_sendRegid_key));
        // Creates a fresh RestCommunicator on each click and registers with the server; any
        // exception shows its message in a toast. Returning true marks the click as handled.
        m_prefSendRegID.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    RestCommunicator rc = new RestCommunicator(getActivity());
                    rc.registrationOnServer(getActivity());
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "Fehler: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return true;
            }

        });

        m_prefGetRegID = findPreference(this.getString(R.string.settings_network_getRegid_key));
        // Only shows a notice; no setting is read or changed.
        m_prefGetRegID.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Toast.makeText(getActivity(), "Diese Funktion wird bald entfernt.", Toast.LENGTH_SHORT).show();
                return true;
            }

        });
        m_prefCopyRegID = findPreference(this.getString(R.string.settings_network_copyRegid_key));
        m_prefCopyRegID.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    SharedPreferences mySettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // Reads the stored registration ID under the literal key "regid"; if none is
                    // stored, the text "ERROR" is copied instead.
                    String regid = mySettings.getString("regid", "ERROR");
                    ClipboardManager clipboard = (ClipboardManager)
                            getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("regid", regid);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), "RegID in Zwischenablage kopiert", Toast.LENGTH_SHORT).show();
                }
                catch(Exception e)
                {
                    Toast.makeText(getActivity(), "Fehler: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return true;
            }

        });

        m_prefAuth = findPreference(this.getString(R.string.settings_network_authentification_key));
                // Authenticates with the username and password taken from string resources;
                // failures are only logged and give the user no message.
                m_prefAuth.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            try {
                                RestCommunicator rc = new RestCommunicator(getActivity());
                                rc.Authentificate(getActivity(),getActivity().getResources().getString(R.string.rest_authentification_password), getActivity().getResources().getString(R.string.rest_authentification_username), "no");
                            } catch (Exception ex) {
                                Timber.e(ex);
                            }
                            return true;
                        }

                    });

        m_prefServertest = findPreference(this.getString(R.string.settings_network_servertest_key));
        m_prefServertest.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                String sUrl="";

                try {
                    // Server
                    SharedPreferences mySettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sUrl = mySettings.getString(SettingsFragmentNetwork.this.getActivity().getResources().getString(R.string.settings_network_server_key), "");
                    sUrl = sUrl + mySettings.getString(SettingsFragmentNetwork.this.getActivity().getResources().getString(R.string.settings_network_serverpath_key), "");
                    sUrl += "?JOB=STATUS";
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
                    SettingsFragmentNetwork.this.startActivity(browserIntent);
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "Fehler: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return true;
            }

        });

        m_prefAppIP = findPreference(this.getString(R.string.settings_network_app_server_ip_key));
        // Shows the first non-loopback IPv4 address, or an empty summary when none is found; it is
        // read once per onCreate and not refreshed.
        String ip = SettingsIPUtil.getIPAddress(true);
        m_prefAppIP.setSummary(ip);

        // Walks the whole screen once so every summary matches the stored values before the change
        // listeners take over.
        initSummary(getPreferenceScreen());
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; after this the services no longer follow the
        // switch.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(m_prefListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {

        // Bus events reach handleBusEvent only between this register and the unregister in
        // onPause.
        BusProvider.getInstance().register(this);

        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);

        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
        // findPreference returns null for keys not on this screen, such as "regid"; every
        // instanceof test then fails and nothing is updated.
        Preference pref = findPreference(key);

        updatePrefSummary(pref);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Subscribe
    public void handleBusEvent(BusEvent event)
    {
        // Only event ID 2 is handled. It sets the authentication-check flag, and when both server
        // URL and path are present it holds them and asks whether to adopt them. If either is
        // null, only the flag is set.
        if (event.m_ID == 2) {
            SharedPreferences mySettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
            mySettings.edit().putBoolean(getActivity().getResources().getString(R.string.settings_network_authentificationCheck_key), true).apply();

            if (event.m_Serverpath != null && event.m_ServerUrl!=null) {
                // Stored in fields before the dialog shows because the click listener runs later
                // and reads them from there.
                m_ServerPath = event.m_Serverpath;
                m_ServerUrl = event.m_ServerUrl;

                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                builder1.setMessage("Servereinstellungen übernehmen?").setPositiveButton("Ja", dialogClickListener)
                        .setNegativeButton("Nein", dialogClickListener).show();
            }

        }
    }

    /**
     * Recurses into groups and categories so that only leaf preferences get their summary set.
     */
    private void initSummary(Preference p){
        if (p instanceof PreferenceGroup){
            PreferenceGroup pGrp = (PreferenceGroup)p;
            for (int i=0;i < pGrp.getPreferenceCount(); i++){
                initSummary(pGrp.getPreference(i));
            }
        }
        else{
            updatePrefSummary(p);
        }
    }
    private void updatePrefSummary(Preference pref)
    {
        // The type checks are independent ifs rather than else-if, so a preference matching
        // several types goes through each matching branch.
        if (pref instanceof ListPreference){
            ListPreference lp = (ListPreference)pref;
            pref.setSummary(lp.getEntry() );
        }
        if (pref instanceof EditTextPreference){
            EditTextPreference lp = (EditTextPreference)pref;
            pref.setSummary(lp.getText());
            if (pref.getKey().equalsIgnoreCase(this.getActivity().getResources().getString(R.string.settings_network_server_key)))
            {

                try {
                    final SharedPreferences mySettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    String sHTTPS = lp.getText().substring(0, 5);
                    if (sHTTPS.equalsIgnoreCase("https")) {
                        mySettings.edit().putBoolean(this.getActivity().getResources().getString(R.string.settings_network_encoded_key), true).apply();
                    } else {
                        mySettings.edit().putBoolean(this.getActivity().getResources().getString(R.string.settings_network_encoded_key), false).apply();
                    }
                }catch(Exception e)
                {
                    // Keine Eingaben
                }
            }
        }
        if (pref instanceof MultiSelectListPreference){
            EditTextPreference edp = (EditTextPreference)pref;
            pref.setSummary(edp.getText());
        }

        // The encoded and authentication-check boxes are set from stored booleans, default false,
        // so they reflect values written by code such as the https check above or handleBusEvent.
        if (pref instanceof CheckBoxPreference)
        {
            CheckBoxPreference cbp = (CheckBoxPreference)pref;
            SharedPreferences mySettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
            if (pref.getKey().equalsIgnoreCase(this.getActivity().getResources().getString(R.string.settings_network_encoded_key)))
            {
                cbp.setChecked(mySettings.getBoolean(this.getActivity().getResources().getString(R.string.settings_network_encoded_key), false));
            }
            else if (pref.getKey().equalsIgnoreCase(this.getActivity().getResources().getString(R.string.settings_network_authentificationCheck_key)))
            {
                cbp.setChecked(mySettings.getBoolean(this.getActivity().getResources().getString(R.string.settings_network_authentificationCheck_key), false));
            }
        }
        // True for any non-null preference, so every preference shown reaches this branch; only
        // the last-contact key is formatted.
        if (pref instanceof Preference)
        {
            SharedPreferences mySettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
            if (pref.getKey().equalsIgnoreCase(this.getActivity().getResources().getString(R.string.settings_network_authentificationLastContact_key)))
            {
                // Stored as epoch milliseconds; a missing value reads as 0, the start of the
                // epoch. The date is formatted in the default time zone with the pattern below.
                long lTime =  mySettings.getLong(this.getActivity().getResources().getString(R.string.settings_network_authentificationLastContact_key), 0);
                Date date = new Date(lTime);
                SimpleDateFormat sdf = new SimpleDateFormat();
                sdf.applyPattern("dd.MM.yyyy HH:mm:ss");
                pref.setSummary(sdf.format(date));
            }
        }
    }
}
