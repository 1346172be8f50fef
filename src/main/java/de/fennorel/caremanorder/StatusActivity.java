/*
 * Sends one of six fixed status codes to the configured server, each with date, time, last known
 * location and, when available, the device IP. The action bar subtitle shows the last successfully
 * sent status, which is stored in SharedPreferences. A GoogleApiClient connects in onStart and
 * disconnects in onStop, and onConnected copies the last known location into the coordinate
 * fields, which start as "0". Each button calls sendStatus, which builds a semicolon-separated
 * payload and posts it asynchronously through Retrofit; only a response body starting with "ok",
 * in any case, counts as success.
 */
package de.fennorel.caremanorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import de.fennorel.caremanorder.rest.RestCommunicator;
import de.fennorel.caremanorder.rest.registerAPI;
import de.fennorel.caremanorder.settings.SettingsIPUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit.Response;
import retrofit.Retrofit;

import timber.log.Timber;

public class StatusActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Preference key for the title of the last successfully sent status; onCreate shows it, or
     * "Kein Status" when none is stored.
     */
    private static final String PREF_KEY_STATUS = "LastStatus";
    private Location m_LastLocation;
    /**
     * Coordinates as strings, read when a button is clicked, so a click before onConnected sends
     * "0" and "0".
     */
    private String m_Longtitude, m_Latitiude;
    private SharedPreferences m_Pref;
private Button m_Begin;

    private Button m_End;
    private Button m_Speakwish;
    private Button m_FreeGuard;
    private Button m_FreeRadio;
    private Button m_NotReady;

    private GoogleApiClient m_GoogleApiClient;
    private RestCommunicator m_RestHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);

        m_Pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        m_RestHelper = new RestCommunicator(StatusActivity.this);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setSubtitle("Letzter Status: " + m_Pref.getString(PREF_KEY_STATUS, "Kein Status"));

        }

        //
        //  Bind and set onclicklisteners for buttons
        //
        m_Begin = (Button)findViewById(R.id.status_btn_begin);
        m_End = (Button)findViewById(R.id.status_btn_end);
        m_Speakwish = (Button)findViewById(R.id.status_btn_speakwish);
        m_FreeGuard = (Button)findViewById(R.id.status_btn_freeguard);
        m_FreeRadio = (Button)findViewById(R.id.status_btn_freeradio);
        m_NotReady = (Button)findViewById(R.id.status_btn_notready);

        m_Begin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible button label is passed as the title, so the label is what is stored
                // and shown as the last status.
                sendStatus("31", m_Longtitude, m_Latitiude,m_Begin.getText().toString(), GetIPorNull() );
            }
        });

        m_End.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStatus("32", m_Longtitude, m_Latitiude,m_End.getText().toString(), GetIPorNull() );
            }
        });

        m_Speakwish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStatus("5", m_Longtitude, m_Latitiude,m_Speakwish.getText().toString(), GetIPorNull() );
            }
        });

        m_FreeGuard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStatus("2", m_Longtitude, m_Latitiude,m_FreeGuard.getText().toString(), GetIPorNull() );
            }
        });

        m_FreeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStatus("1", m_Longtitude, m_Latitiude,m_FreeRadio.getText().toString(), GetIPorNull() );
            }
        });

        m_NotReady.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStatus("6", m_Longtitude, m_Latitiude,m_NotReady.getText().toString(), GetIPorNull() );
            }
        });
        //=========================================


        //
        //  Initialize Location APIs
        //
        if (m_GoogleApiClient == null)
        {
            // This activity serves as both callback listener; onConnectionSuspended and
            // onConnectionFailed do nothing, so the coordinates keep their current values.
            m_GoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            //Default coordinates in case the location is not available
            m_Latitiude = "0";
            m_Longtitude = "0";


        }
        //=========================================
    }

    @Override
    protected void onStop() {
        // Disconnecting the client invalidates it.
        m_GoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Connecting is asynchronous; onConnected runs later, and disconnecting in onStop pairs
        // each connect with a disconnect.
        m_GoogleApiClient.connect();
        super.onStart();
    }


    @Override
    public void onConnected(Bundle connectionHint)
    {

        // getLastLocation returns null when no location is cached; the previous or default
        // coordinates then remain.
        m_LastLocation = LocationServices.FusedLocationApi.getLastLocation(m_GoogleApiClient);

        if (m_LastLocation != null)
        {
            //
            // If we have a Location we write it to the according fields
            //
            m_Latitiude = String.valueOf(m_LastLocation.getLatitude());
            m_Longtitude = String.valueOf( m_LastLocation.getLongitude());
        }
    }

    public String GetIPorNull()
    {
        // Returns ";IP=" followed by the Base64 text of the IPv4 address, ready to append to the
        // payload. Any exception is logged via Timber and yields null, which makes sendStatus
        // leave the IP part out.
        String ipN = SettingsIPUtil.getIPAddress(true); // IPv4

        String result;
        try
        {
            result = ";IP=" + Base64.encodeToString(ipN.getBytes("UTF-8"), Base64.DEFAULT);
        }
        catch (Exception e)
        {
            Timber.e(e);
            result = null;
        }

        return result;
    }

    /**
     * Builds a payload such as
     * "Content=Status=2;PIN=<imei>;Datum=dd.MM.yyyy;Zeit=HH:mm:ss;latitude=0;longitude=0", plus
     * the IP part when given. A missing preference is sent as "ERROR". The title is stored and
     * shown only when the server answers with "ok".
     */
    public void sendStatus(final String Fms_number, final String Longtitude, final String Latitude, final String title, String ipAdress)
    {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        final Calendar calendar = Calendar.getInstance();
        final String _IMEI = sharedPrefs.getString("imei", "ERROR");
        final String _Server = sharedPrefs.getString("serverAdress", "ERROR");
        final String _Path = sharedPrefs.getString("serverPath", "ERROR");
        final String serverPath = _Server + _Path;
        String content = "Content=Status=" + Fms_number+";PIN="+_IMEI+";Datum="+getDate()+";Zeit=" +getTime() + ";latitude=" + Latitude + ";longitude=" + Longtitude;

        //
        // add ip address to string, if one was given
        //
        if (ipAdress != null)
        {
            content+=ipAdress;
        }
        try
        {
            // The Retrofit instance uses the server address as its base, while the request
            // receives server address plus path as its target.
            new RestCommunicator(StatusActivity.this).getRetrofitWithStringFactory(StatusActivity.this, _Server).create(registerAPI.class).sendStatus(serverPath, content)
                    .enqueue(new retrofit.Callback<String>() {
                        @Override
                        public void onResponse(Response<String> response, Retrofit retrofit) {
                            retrofit.baseUrl();
                            if (response.isSuccess()) {

                                try
                                {
                                    String message = response.body();
                                    // A null body or one shorter than two characters throws here
                                    // and is reported by the catch below as a failed send.
                                    String substring = message.substring(0, 2);

                                    if (substring.equalsIgnoreCase("ok")) {

                                        showToast("Erfolgreich");
                                        // Only on success is the last status saved and the
                                        // subtitle refreshed, so a failed send keeps the previous
                                        // last status.
                                        m_Pref.edit().putString(PREF_KEY_STATUS, title).apply();
                                        showLastStatus(title);

                                    } else {

                                        showAlert("Fehler", "Status konnte nicht übermittelt werden. Bitte wiederholen");
                                    }
                                }
                                catch (Exception e)
                                {
                                    showAlert( "Fehler", "Status konnte nicht übermittelt werden. Bitte wiederholen");
                                }

                            } else {

                               showAlert( "Fehler", "Status konnte nicht übermittelt werden. Bitte wiederholen");
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            showAlert( "Fehler", "Status konnte nicht übermittelt werden. Bitte wiederholen");
                        }
                    });
        }
        catch (Exception e) {
           // Covers exceptions thrown while the request is being built, for example a server
           // address that cannot be parsed, with the same alert as a failed response.
           showAlert( "Fehler", "Status konnte nicht übermittelt werden. Bitte wiederholen");

        }

    }

    private void showLastStatus(String title)
    {
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setSubtitle("Letzter Status: " + title);
        }
    }

    private void showToast(String message)
    {
        Toast.makeText(StatusActivity.this,message,Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog cannot be cancelled and "OK" only dismisses it; an exception while showing it,
     * for example when the activity is finishing as a callback arrives, is swallowed.
     */
    private void showAlert(String title, String message)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(StatusActivity.this);
            builder.setMessage(message).setTitle(title).setCancelable(false).setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
        catch (Exception e)
        {
            return;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Formats with the device's default locale and time zone; date and time read the clock in
     * separate calls.
     */
    private String getTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat date = new SimpleDateFormat();
        date.applyPattern("HH:mm:ss");
        return date.format(calendar.getTime());
    }

    private String getDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat date = new SimpleDateFormat();
        date.applyPattern("dd.MM.yyyy");
        // Day, month and four-digit year, separated by dots.
        return date.format(calendar.getTime());
    }

    /**
     * A failed connection is ignored, so the "0" or previous coordinates are sent.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }
}
