/*
 * Builds the settings screen from the fragment_settings XML and attaches click handlers to its
 * entries. One entry asks a RestCommunicator to register the device on the server. A group of
 * "show" entries each open DataviewActivity, and each passes its own preference key string as the
 * "table" extra, so that key also names the table the viewer gets. A separate package-private
 * method posts the stored device name and registration id through Retrofit. It uses the nested
 * converter factory to turn the plain-text reply into a String, then shows a toast chosen by the
 * server's reply word.
 */
package de.fennorel.caremanorder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import de.fennorel.caremanorder.dataview.DataviewActivity;
import de.fennorel.caremanorder.rest.RestCommunicator;
import de.fennorel.caremanorder.rest.registerAPI;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Converter;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * This class represents a settings fragment.
 * It makes use of Android prefernce class.
 */
public class SettingsFragment extends PreferenceFragment {
    //region variables
    private SharedPreferences m_myPref;

    //endregion
    //region preferences
    private Preference m_prefSendRegID;
    private Preference m_prefGetRegID;
    /**
     * Each "show" preference is looked up in onCreate by its key. Its listener opens the data
     * viewer for one table.
     */
    private Preference m_prefShowBelegarten;
    private Preference m_prefShowMitarbeiter;
    private Preference m_prefShowFahrzeuge;
    private Preference m_prefShowFMS;
    private Preference m_prefShowTarifzonen;
    private Preference m_prefShowTransportarten;
    private Preference m_prefShowKennzeichen;
    private Preference m_prefShowMisc;
    //endregion


    /**
     * override this to load the xml settings data
     *
     * @param savedInstanceState Bundle from last saved instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass call sets up the fragment's preference manager, so it has to run before
        // the XML is inflated below.
        super.onCreate(savedInstanceState);

        //load the xml stuff
        addPreferencesFromResource(R.xml.fragment_settings);

        // findPreference returns null for a key that is not in fragment_settings. The next line
        // would then throw NullPointerException, so every key looked up here must exist in the
        // XML.
        m_prefSendRegID = findPreference(getString(R.string.settings_network_sendRegid_key));
        m_prefSendRegID.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // A new communicator is built on each click. Only exceptions thrown while
                    // constructing it or calling registrationOnServer reach the catch, which shows
                    // the exception message in a toast.
                    RestCommunicator comm = new RestCommunicator(getContext());
                    comm.registrationOnServer(getActivity());

                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "Fehler: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }


                // Returning true marks the click as handled, so the preference's default click
                // handling does not run.
                return true;
            }
        });

        m_prefGetRegID = findPreference((getString(R.string.settings_network_getRegid_key)));
        m_prefGetRegID.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {


                // The click is consumed with no action taken.
                return true;
            }
        });

        // Each key string is read twice, once to find the preference and once as the extra. For
        // example, the belegarten key both identifies this entry and is sent as the value of
        // "table".
        m_prefShowBelegarten = findPreference(getString(R.string.settings_database_belegarten_key));
        m_prefShowBelegarten.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // getActivity() is the launching context. The viewer learns which table to show
                // only from the "table" extra.
                Intent intent = new Intent(getActivity(), DataviewActivity.class);
                intent.putExtra("table", getString(R.string.settings_database_belegarten_key));
                startActivity(intent);

                return true;
            }
        });

        m_prefShowMitarbeiter = findPreference(getString(R.string.settings_database_mitarbeiter_key));
        m_prefShowMitarbeiter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), DataviewActivity.class);
                intent.putExtra("table", getString(R.string.settings_database_mitarbeiter_key));
                startActivity(intent);

                return true;
            }
        });

        m_prefShowFahrzeuge = findPreference(getString(R.string.settings_database_fahrzeuge_key));
        m_prefShowFahrzeuge.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), DataviewActivity.class);
                intent.putExtra("table", getString(R.string.settings_database_fahrzeuge_key));
                startActivity(intent);

                return true;
            }
        });

        m_prefShowFMS = findPreference(getString(R.string.settings_database_fms_key));
        m_prefShowFMS.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), DataviewActivity.class);
                intent.putExtra("table", getString(R.string.settings_database_fms_key));
                startActivity(intent);

                return true;
            }
        });

        m_prefShowTarifzonen = findPreference(getString(R.string.settings_database_tarifzonen_key));
        m_prefShowTarifzonen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), DataviewActivity.class);
                intent.putExtra("table", getString(R.string.settings_database_tarifzonen_key));
                startActivity(intent);

                return true;
            }
        });

        m_prefShowTransportarten = findPreference(getString(R.string.settings_database_transportarten_key));
        m_prefShowTransportarten.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), DataviewActivity.class);
                intent.putExtra("table", getString(R.string.settings_database_transportarten_key));
                startActivity(intent);

                return true;
            }
        });

        m_prefShowKennzeichen = findPreference(getString(R.string.settings_database_kennzeichen_key));
        m_prefShowKennzeichen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), DataviewActivity.class);
                intent.putExtra("table", getString(R.string.settings_database_kennzeichen_key));
                startActivity(intent);

                return true;
            }
        });

        // This is the last table entry and follows the same pattern: the misc key is both the
        // lookup key and the "table" value.
        m_prefShowMisc = findPreference(getString(R.string.settings_database_misc_key));
        m_prefShowMisc.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), DataviewActivity.class);
                intent.putExtra("table", getString(R.string.settings_database_misc_key));
                startActivity(intent);

                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Only delegates to the superclass and adds no behaviour.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sends device name and registration id to the server.
     */
    void sendRegID() {
        // Reads the default shared preferences and keeps them in the field. If either value has
        // never been stored, the literal "noName" is what gets sent for it.
        m_myPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String deviceName = m_myPref.getString(getString(R.string.settings_device_devicename_key), "noName");
        String regID = m_myPref.getString(getString(R.string.settings_network_regid_key), "noName");

        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://registration-server.example/")
                    .addConverterFactory(new ToStringConverterFactory())
                    .build();

            // Retrofit generates an implementation of registerAPI. Its String results come from
            // the converter factory added above.
            registerAPI service = retrofit.create(registerAPI.class);

            // The call is built here and only runs when it is enqueued.
            Call<String> call = service.insertUser(deviceName, regID);

            // enqueue runs the request off the calling thread. Retrofit on Android delivers the
            // callbacks on the main thread, and the toasts depend on that.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit r) {
                    // an error status or an empty answer has no body and counts as unknown error
                    String result = String.valueOf(response.body());

                    // The match ignores case, so "Erfolgreich" or "ERFOLGREICH" counts as success.
                    // A reply with extra whitespace, such as "erfolgreich\n", matches no branch
                    // and ends in the unknown-error toast.
                    if (result.equalsIgnoreCase("erfolgreich")) {
                        Toast.makeText(getActivity(), "Übertragung erfolgreich..", Toast.LENGTH_SHORT).show();
                    } else if (result.equalsIgnoreCase("vorhanden")) {
                        Toast.makeText(getActivity(), "Gerät bereits bekannt..", Toast.LENGTH_SHORT).show();
                    } else if (result.equalsIgnoreCase("fehler")) {
                        Toast.makeText(getActivity(), "Fehler..", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Unbekannter Fehler..", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Throwable t) {
                    // Transport or conversion failures show the same toast as a "fehler" reply, so
                    // the user cannot tell the two apart.
                    Toast.makeText(getActivity(), "Fehler..", Toast.LENGTH_SHORT).show();
                }
            });


        } catch (Exception ex) {

        }
    }

    /**
     * Helper class to retrieve string output during sending regid.
     */
    final public class ToStringConverterFactory extends Converter.Factory {
        /**
         * This factory is an inner class, so it can only be created from a fragment instance, as
         * sendRegID does.
         */
        @Override
        public Converter<ResponseBody, ?> fromResponseBody(Type type, Annotation[] annotations) {
            if (String.class.equals(type)) {
                return new Converter<ResponseBody, Object>() {
                    @Override
                    public Object convert(ResponseBody value) throws IOException {
                        // Reads the whole response body as text, so the declared String result is
                        // the raw server reply.
                        return value.string();
                    }
                };
            }
            // Returning null tells Retrofit that this factory cannot handle the type, and Retrofit
            // then asks any other registered factory.
            return null;
        }

        @Override
        public Converter<?, RequestBody> toRequestBody(Type type, Annotation[] annotations) {
            if (String.class.equals(type)) {
                return new Converter<String, RequestBody>() {
                    @Override
                    public RequestBody convert(String value) throws IOException {
                        // String parameters sent as a body are wrapped as text/plain. Other types
                        // get null below and are left to other factories.
                        return RequestBody.create(MediaType.parse("text/plain"), value);
                    }
                };
            }
            return null;
        }
    }
}
