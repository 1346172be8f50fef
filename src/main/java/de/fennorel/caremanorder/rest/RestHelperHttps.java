/*
 * Sends device events to a configured server as semicolon-separated KEY=VALUE strings over HTTPS
 * and turns the replies into local effects. Most public methods read the server address and path,
 * and often the device id, from the default SharedPreferences, build their own Retrofit instance
 * on a SelfSigningClientBuilder client whose socket factory is then replaced by getSSLConfig's,
 * and enqueue one asynchronous registerAPI call. A reply counts as accepted when its first two
 * characters are "ok" in any case. Outcomes show up as Toasts, dialogs, BusEvent ids on
 * BusProvider, preference flags or CareManDataSource writes, and some replies chain into
 * sendStatus or getXMLtest.
 */
package de.fennorel.caremanorder.rest;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.tls.OkHostnameVerifier;

import de.fennorel.caremanorder.CareManDataSource;
import de.fennorel.caremanorder.MainActivity;
import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.bus.BusEvent;
import de.fennorel.caremanorder.bus.BusProvider;
import de.fennorel.caremanorder.datamodel.DebugLog;
import de.fennorel.caremanorder.rest.items.OutstandingMessage;
import de.fennorel.caremanorder.rest.items.coredata.coredataItem;
import de.fennorel.caremanorder.rest.items.order.orderItem;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Converter;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.SimpleXmlConverterFactory;

import timber.log.Timber;

/**
 * Holds no fields; every request method builds a fresh Retrofit and OkHttpClient for its own call,
 * so instances carry no state from one call to the next and can be created wherever a Context is
 * at hand.
 */
public class RestHelperHttps {
    /**
     * Empty; nothing has to be set up before any request method is called.
     */
    public RestHelperHttps()
    {

    }


    /**
     * Sendet die Schicht Abmeldung an den Server
     * @param _context
     * @param _ip
     */
    public void sendShiftLogoff(final Context _context, final String _ip)
    {
        // Any preference that is missing is read as the literal "ERROR", and that text is sent to
        // the server unchanged, so a device that was never configured still sends a well-formed
        // but meaningless payload.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        String MyIMEI = settings.getString("imei", "ERROR");
        String Fahrzeug = settings.getString(_context.getResources().getString(R.string.shift_car_key), "ERROR");
        String Fahrer = settings.getString(_context.getResources().getString(R.string.shift_driver_key), "ERROR");
        String BeiFahrer = settings.getString(_context.getResources().getString(R.string.shift_coDriver_key), "ERROR");
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;
        // Logoff always reports KM=0. Unlike most methods here, _ip is not appended to this
        // payload; it is only forwarded to the sendStatus follow-up call in the reply handler.
        String uri = "CONTENT=STATUS=ABMELDUNG;PIN=" + MyIMEI + ";FAHRZEUG=" + Fahrzeug + ";FAHRER=" + Fahrer + ";BEIFAHRER=" + BeiFahrer + ";Datum=" + getDate() + ";Zeit=" + getTime() + ";KM=0";
        try {
            String baseUrl = Server;
            // ToStringConverterFactory makes the reply body arrive as a plain String, which the
            // "ok" prefix check in the callback relies on.
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            // createClient installs its own socket factory, and the next line overwrites it; the
            // order matters, because only the last factory set is used, so TLS trust comes from
            // the certificate loaded by getSSLConfig.
            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            // getSSLConfig can throw if the bundled certificate cannot be read or parsed; the
            // outer catch then swallows the exception and no request is sent or reported.
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);

            Call<String> responseCall = apiService.sendTextMessage(reststring, uri);
            // enqueue returns at once, so this method ends before any reply exists; everything
            // that depends on the server's answer happens inside the callback.
            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();

                    if(response.isSuccess())
                    {
                        try
                        {
                            // substring(0,2) throws for a null body or one shorter than two
                            // characters; the empty catch below turns that into "not accepted", so
                            // nothing changes. A body such as "OK" or "ok|..." passes, "Fehler"
                            // does not.
                            if(response.body().substring(0,2).equalsIgnoreCase("ok"))
                            {
                                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(_context).edit();
                                // Clearing the logged-in flag is the local record of the logoff
                                // and only happens after the server has accepted it.
                                edit.putBoolean(_context.getResources().getString(R.string.shift_loggedIn_key), false);
                                edit.apply();

                                CareManDataSource m_DataSource = new CareManDataSource(_context);
                                m_DataSource.open();

                                // Only the first core data row is consulted; with an empty table
                                // core stays null and no status follow-up is sent.
                                List<coredataItem> data = m_DataSource.getCoreData();
                                coredataItem core = null;
                                if(data.size() > 0)
                                {
                                    core =  data.get(0);
                                }
                                if(core != null)
                                {
                                    // When core data asks for shift events to be reported
                                    // (SchichtSenden "J", any case), a status "6" is sent with
                                    // both coordinates "0", passing on the same _ip.
                                    if(core.SchichtSenden.equalsIgnoreCase("J"))
                                    {
                                        RestHelperHttps.this.sendStatus(_context, "6", "0", "0", _ip);
                                    }
                                }
                                m_DataSource.close();
                            }
                        }
                        catch(Exception e)
                        {

                        }
                    }
                }

                // Network failures are ignored here: no Toast, no flag change, no BusEvent.
                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Authentifiziert das Gerät am Authentifizierungsserver
     * @param userName
     * @param Passwort
     * @param _context
     */
    public void Authentificate(final Context _context, String userName, String Passwort, String Client, String _ip) {
        // The device id is sent to the authentication server together with the push registration
        // id read below; the registration id defaults to an empty string when none is stored.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        String MyIMEI = settings.getString("imei", "ERROR");

        // The same fixed URL from resources serves as both the Retrofit base URL and the path
        // argument, so this call does not depend on the server address preferences.
        String reststring= _context.getResources().getString(R.string.rest_authentification_url); //Für Auth ist die URL fest hinterlegt
        //RegID Holen:
        String RegId = settings.getString(_context.getResources().getString(R.string.settings_network_regid_key), "");



        try {
            String baseUrl = reststring;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);

            // authentificate takes the path first, then password, user name, client, device id,
            // registration id and _ip, in that order.
            Call<String> responseCall = apiService.authentificate(reststring, Passwort, userName, Client, MyIMEI, RegId, _ip);
            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();

                    if(response.isSuccess())
                    {
                        try
                        {
                            if(response.body().substring(0,2).equalsIgnoreCase("ok"))
                            {
                                // An accepted reply is split at "|": the first token is the OK
                                // marker and any further tokens carry an optional new server
                                // location.
                                StringTokenizer st = new StringTokenizer(response.body(), "|");
                                //Erstes Token ist die OK-Kennung
                                String temp = st.nextToken();

                                Toast.makeText(_context, "Authentifiziert", Toast.LENGTH_SHORT).show();

                                BusEvent msg = new BusEvent();
                                // BusEvent id 2 announces a successful authentication; it is
                                // posted whether or not a new server location came with the reply.
                                msg.m_ID = 2;

                                try
                                {
                                    //Dann muss eventuell die URL Geändert werden
                                    if(st.countTokens() > 1)
                                    {
                                        msg.m_ServerUrl = st.nextToken();
                                        msg.m_Serverpath = st.nextToken();
                                    }
                                }
                                catch(Exception e)
                                {
                                    // If taking the two tokens fails, both fields are set back to
                                    // null so listeners see no half-updated location.
                                    msg.m_ServerUrl = null;
                                    msg.m_Serverpath = null;
                                }

                                BusProvider.getInstance().post(msg);
                            }
                            else
                            {
                                // A rejection is shown to the user as the server's own reply text.
                                Toast.makeText(_context, response.body(), Toast.LENGTH_LONG).show();
                            }
                        }
                        catch(Exception e)
                        {

                        }
                    }
                    else
                    {
                        // Any non-success HTTP status gets the same generic error Toast; transport
                        // failures in onFailure show nothing.
                        Toast.makeText(_context, "Allgemeiner Fehler", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Authentifiziert das Gerät und ruft danach den Auftrag ab.
     * Schlägt die Authentifizierung fehl, wird der Auftrag trotzdem abgerufen,
     * solange der letzte erfolgreiche Kontakt höchstens AuthDays Tage zurückliegt.
     * @param _context
     * @param userName
     * @param Passwort
     * @param Client
     * @param _content
     * @param _ip
     */
    public void GetOrderAfterAuth(final Context _context, String userName, String Passwort, String Client, final String _content, String _ip) {
        // The authentication server comes from settings, falling back to the fixed resource URL
        // when no custom server is stored.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        String MyIMEI = settings.getString("imei", "ERROR");

        String reststring = settings.getString(_context.getResources().getString(R.string.settings_network_authentificationServer_key), _context.getResources().getString(R.string.rest_authentification_url));
        //RegID Holen:
        String RegId = settings.getString(_context.getResources().getString(R.string.settings_network_regid_key), "");

        try {
            String baseUrl = reststring;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);

            // Same authentificate request as in Authentificate; here the outcome decides whether
            // the order given in _content is then fetched.
            Call<String> responseCall = apiService.authentificate(reststring, Passwort, userName, Client, MyIMEI, RegId, _ip);
            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();

                    if(response.isSuccess())
                    {
                        try
                        {
                            if(response.body().substring(0,2).equalsIgnoreCase("ok"))
                            {
                                // The time of each accepted authentication is stored in
                                // milliseconds; the grace-period checks below measure from this
                                // value.
                                Date now = new Date(System.currentTimeMillis());
                                PreferenceManager.getDefaultSharedPreferences(_context).edit()
                                        .putLong(_context.getResources().getString(R.string.settings_network_authentificationLastContact_key), now.getTime())
                                        .apply();

                                // _content is used as the order id for getXMLtest, and no _ip is
                                // passed on.
                                getXMLtest(_context, _content, null);
                            }
                            else
                            {
                                // Rejected authentication falls back to a grace period. With no
                                // stored contact the value is 0, so the gap is measured from the
                                // epoch and is many thousand days, which only a very large
                                // AuthDays would cover.
                                long lastContact = PreferenceManager.getDefaultSharedPreferences(_context)
                                        .getLong(_context.getResources().getString(R.string.settings_network_authentificationLastContact_key), 0L);

                                CareManDataSource m_DataSource = new CareManDataSource(_context);
                                m_DataSource.open();

                                List<coredataItem> data = m_DataSource.getCoreData();
                                coredataItem core = null;
                                if(data.size() > 0)
                                {
                                    core = data.get(0);
                                }
                                // Without a non-empty AuthDays in the first core data row nothing
                                // happens at all: no order fetch and no message.
                                if(core != null && core.AuthDays != null && !core.AuthDays.isEmpty())
                                {
                                    try
                                    {
                                        // A non-numeric AuthDays makes parseLong throw; the catch
                                        // logs it and neither the order fetch nor the licence
                                        // message happens.
                                        long authDays = Long.parseLong(core.AuthDays);
                                        // Example: last contact 3 days ago and AuthDays "5" gives
                                        // 3 <= 5, so the order is fetched; 6 days or more with the
                                        // same limit shows the licence message instead. The day
                                        // count is truncated, so 5.9 days still counts as 5.
                                        if(getDaysBetweenDates(new Date(lastContact), new Date()) <= authDays)
                                        {
                                            getXMLtest(_context, _content, null);
                                        }
                                        else
                                        {
                                            Toast.makeText(_context, "Gerät nicht lizensiert", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    catch(Exception e)
                                    {
                                        Timber.e(e);
                                    }
                                }
                            }
                        }
                        catch(Exception e)
                        {

                        }
                    }
                    else
                    {
                        // A non-success HTTP status runs the same grace-period check as a rejected
                        // reply, so a server error does not block a device that authenticated
                        // recently.
                        try
                        {
                            long lastContact = PreferenceManager.getDefaultSharedPreferences(_context)
                                    .getLong(_context.getResources().getString(R.string.settings_network_authentificationLastContact_key), 0L);

                            CareManDataSource m_DataSource = new CareManDataSource(_context);
                            m_DataSource.open();

                            List<coredataItem> data = m_DataSource.getCoreData();
                            coredataItem core = null;
                            if(data.size() > 0)
                            {
                                core = data.get(0);
                            }
                            if(core != null && core.AuthDays != null && !core.AuthDays.isEmpty())
                            {
                                try
                                {
                                    long authDays = Long.parseLong(core.AuthDays);
                                    if(getDaysBetweenDates(new Date(lastContact), new Date()) <= authDays)
                                    {
                                        getXMLtest(_context, _content, null);
                                    }
                                    else
                                    {
                                        Toast.makeText(_context, "Gerät nicht lizensiert", Toast.LENGTH_LONG).show();
                                    }
                                }
                                catch(Exception e)
                                {
                                    Timber.e(e);
                                }
                            }
                        }
                        catch(Exception e)
                        {
                            Timber.e(e);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // A transport failure, such as no network, also falls back to the grace
                    // period, letting a recently authenticated device fetch its order.
                    long lastContact = PreferenceManager.getDefaultSharedPreferences(_context)
                            .getLong(_context.getResources().getString(R.string.settings_network_authentificationLastContact_key), 0L);

                    CareManDataSource m_DataSource = new CareManDataSource(_context);
                    m_DataSource.open();

                    List<coredataItem> data = m_DataSource.getCoreData();
                    coredataItem core = null;
                    if(data.size() > 0)
                    {
                        core = data.get(0);
                    }
                    if(core != null && core.AuthDays != null && !core.AuthDays.isEmpty())
                    {
                        try
                        {
                            long authDays = Long.parseLong(core.AuthDays);
                            if(getDaysBetweenDates(new Date(lastContact), new Date()) <= authDays)
                            {
                                getXMLtest(_context, _content, null);
                            }
                            else
                            {
                                Toast.makeText(_context, "Gerät nicht lizensiert", Toast.LENGTH_LONG).show();
                            }
                        }
                        catch(Exception e)
                        {
                            Timber.e(e);
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            // Setup failures before the request is queued, such as getSSLConfig throwing, end up
            // here and still run the grace-period check, so the fetch can proceed even though
            // nothing was sent.
            Timber.e(e);
            try
            {
                long lastContact = PreferenceManager.getDefaultSharedPreferences(_context)
                        .getLong(_context.getResources().getString(R.string.settings_network_authentificationLastContact_key), 0L);

                CareManDataSource m_DataSource = new CareManDataSource(_context);
                m_DataSource.open();

                List<coredataItem> data = m_DataSource.getCoreData();
                coredataItem core = null;
                if(data.size() > 0)
                {
                    core = data.get(0);
                }
                if(core != null && core.AuthDays != null && !core.AuthDays.isEmpty())
                {
                    try
                    {
                        long authDays = Long.parseLong(core.AuthDays);
                        if(getDaysBetweenDates(new Date(lastContact), new Date()) <= authDays)
                        {
                            getXMLtest(_context, _content, null);
                        }
                        else
                        {
                            Toast.makeText(_context, "Gerät nicht lizensiert", Toast.LENGTH_LONG).show();
                        }
                    }
                    catch(Exception err)
                    {
                        Timber.e(err);
                    }
                }
            }
            catch(Exception err)
            {
                Timber.e(err);
            }
        }
    }

    /**
     * Versendet einen Base 64 String an den Server
     * @param _context
     * @param dataString
     * @param job
     */
    public void SendFileAsString(final Context _context, String dataString, String job, String _ip) {
        // Unlike most methods here, the Retrofit base URL below is server address plus path rather
        // than the address alone.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;
        // dataString is placed as the last field; _ip is appended directly after it with no
        // separator added, so any delimiter the server needs must already be part of _ip.
        String uri = "CONTENT=STATUS=PICTURE;JOB=" + job + ";DATA=" + dataString;



        if(_ip != null)
            uri +=_ip;

        try {
            String baseUrl = reststring;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);

            Call<String> responseCall = apiService.sendFileAsString(reststring, uri);
            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();

                    // An accepted upload has no visible effect; only a non-success HTTP status is
                    // reported, and transport failures are not reported.
                    if(response.isSuccess())
                    {
                        //Im Normalfall wenn OK.
                    }
                    else
                    {
                        Toast.makeText(_context, "Allgemeiner Fehler", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Ruft einen neuen Auftrag ab und speichert ihn
     * @param _context
     * @param _orderId
     */
    public void getXMLtest(final Context _context, String _orderId, String _ip)
    {
        // Builds the NEWJOB request for one order id; the reply is XML, not the "ok" text format
        // used elsewhere.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;
        String uri = "CONTENT=STATUS=NEWJOB;ID=" + _orderId;

        if(_ip != null)
            uri +=_ip;
        try
        {
            // The data source is opened before the request and captured by the callback, which
            // stores the received order through it.
            final CareManDataSource m_DataSource = new CareManDataSource(_context);
            m_DataSource.open();

            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            // The XML converter lets Retrofit parse the reply straight into an orderItem.
            b.addConverterFactory(SimpleXmlConverterFactory.create());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);
            Call<orderItem> responseCall = apiService.getOrderTest(reststring, uri);

            responseCall.enqueue(new Callback<orderItem>() {
                @Override
                public void onResponse(Response<orderItem> response, Retrofit retrofit) {
                    if(response.isSuccess())
                    {
                        orderItem receivedItem = response.body();

                        // The parsed order is handed to createOrder together with the Context and
                        // the flag true.
                        m_DataSource.createOrder(_context, receivedItem, true);
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Sendet einen bearbeiteten Auftrag an den Server
     * @param _context
     * @param bigMSG
     * @param mID
     */
    public void sendEditedOrder(final Context _context, String bigMSG, String mID, String _ip) {
        // The edited order fields in bigMSG come after a ";" behind the fixed header, so bigMSG is
        // expected to be further KEY=VALUE pairs in the same format.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        String MyIMEI = settings.getString("imei", "ERROR");
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;
        String uri = "CONTENT=STATUS=AUFTRAG;PIN=" + MyIMEI + ";AUFTRAGSNUMMER=" + mID + ";Datum=" + getDate() + ";Zeit=" + getTime() + ";" + bigMSG;

        if(_ip != null)
            uri +=_ip;

        try {
            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);

            Call<String> responseCall = apiService.sendTextMessage(reststring, uri);
            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    // The event starts as -1 (failed) and only an "ok" reply turns it into 5, so
                    // listeners get one event per call, whether the reply was accepted, rejected
                    // or unparseable.
                    BusEvent queueEvent = new BusEvent();
                    queueEvent.m_ID=-1;

                    retrofit.baseUrl();

                    if(response.isSuccess())
                    {
                        try
                        {
                            if(response.body().substring(0,2).equalsIgnoreCase("ok"))
                            {

                                queueEvent.m_ID=5;
                            }
                        }
                        catch(Exception e)
                        {

                        }
                    }

                    BusProvider.getInstance().post(queueEvent);
                }

                @Override
                public void onFailure(Throwable t) {
                    // Transport failures post the same -1 event as a rejection, letting listeners
                    // handle both the same way.
                    BusEvent queueEvent = new BusEvent();
                    queueEvent.m_ID=-1;

                    BusProvider.getInstance().post(queueEvent);
                }
            });
        }
        catch (Exception e)
        {
            // If the request cannot even be set up, the -1 event is posted straight away so
            // listeners are not left waiting for a reply.
            BusEvent queueEvent = new BusEvent();
            queueEvent.m_ID=-1;

            BusProvider.getInstance().post(queueEvent);
        }
    }

    /**
     * Sendet einen neuen Auftrag an den Server
     * @param _context
     * @param bigMSG
     */
    public void sendNewOrder(Context _context, String bigMSG, String _ip){
        // Same flow as sendEditedOrder without an order number; an accepted reply is reported as
        // BusEvent id 6 instead of 5.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        String MyIMEI = settings.getString("imei", "ERROR");
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;
        String uri = "CONTENT=STATUS=NEUERAUFTRAG;PIN=" + MyIMEI + ";Datum=" + getDate() + ";Zeit=" + getTime() + ";" + bigMSG;

        if(_ip != null)
            uri +=_ip;

        try {
            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);

            Call<String> responseCall = apiService.sendTextMessage(reststring, uri);
            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    BusEvent queueEvent = new BusEvent();
                    queueEvent.m_ID=-1;

                    retrofit.baseUrl();

                    if(response.isSuccess())
                    {
                        try
                        {
                            if(response.body().substring(0,2).equalsIgnoreCase("ok"))
                            {
                                // Id 6 marks a new order the server accepted; every other outcome
                                // in this method posts -1.
                                queueEvent.m_ID=6;
                            }
                        }
                        catch(Exception e)
                        {

                        }
                    }

                    BusProvider.getInstance().post(queueEvent);
                }

                @Override
                public void onFailure(Throwable t) {
                    BusEvent queueEvent = new BusEvent();
                    queueEvent.m_ID=-1;

                    BusProvider.getInstance().post(queueEvent);
                }
            });
        }
        catch (Exception e)
        {
            BusEvent queueEvent = new BusEvent();
            queueEvent.m_ID=-1;

            BusProvider.getInstance().post(queueEvent);
        }
    }

    /**
     * Testet die SSL Verbindung zu einem fest eingestellten Server
     */
    public void TestSSL(Context _context) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException {
        // Address and path are fixed in the code and the settings are not read; the payload is a
        // fixed test string and the reply body is read but not used.
        String reststring= "https://203.0.113.10:8074/appdb/Android";

        String baseUrl = "https://203.0.113.10:8074/appdb/Android";
        Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
        b.addConverterFactory(new ToStringConverterFactory());

        OkHttpClient client = new SelfSigningClientBuilder().createClient();
        // This method does not catch exceptions, so a failure to build the SSL context reaches the
        // caller through the declared throws clause.
        client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

        Retrofit retrofit = b.client(client).build();

        final registerAPI apiService = retrofit.create(registerAPI.class);
        Call<String> responseCall = apiService.TestSSL(reststring, "daten=Huehnersuppe");
        responseCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {
                String body = response.body();
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /**
     * Sendet einen Text an den Server
     * @param _context
     * @param text
     * @param _ip
     */
    public void SendText(final Context _context, String text, String _ip)
    {
        // The caller's text is sent unchanged as the whole payload, with _ip appended; the base
        // URL is server address plus path, and the reply is ignored.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;

        String uri = text;

        if(_ip != null)
            uri +=_ip;

        try {
            String baseUrl = reststring;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);

            Call<String> responseCall = apiService.confirmOrder(reststring, uri);
            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch (Exception e)
        {
        }
    }

    /**
     *
     * Ruft die Stammdaten am Server ab und ersetzt die lokal gespeicherten
     * @param mID
     * @param _ip
     */
    public void getCoreData(final Context _context, String mID, String _ip) {
        //mID --> StartupMessageID
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        // The device id is sent as the DATEI value; mID, when given, adds a MessageId field so the
        // server can link this request to the message that asked for it.
        String MyIMEI = settings.getString("imei", "ERROR");
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;
        String uri = "CONTENT=STATUS=STAMMDATEN;DATEI=" + MyIMEI;

        if(mID!=null)
        {
            uri += ";MessageId=" + mID;
        }

        if(_ip != null)
            uri +=_ip;

        try
        {
            // The "importing" notification uses the fixed id 2, so a later failure notification
            // from this method replaces it instead of adding a second one.
            showNotification("Stammdaten werden importiert", "Import", _context);

            final CareManDataSource m_DataSource = new CareManDataSource(_context);
            m_DataSource.open();

            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(SimpleXmlConverterFactory.create());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);
            Call<coredataItem> responseCall = apiService.getCoreData(reststring, uri);

            responseCall.enqueue(new Callback<coredataItem>() {
                // The core data request expects an XML reply that the converter parses into a
                // coredataItem.
                @Override
                public void onResponse(Response<coredataItem> response, Retrofit retrofit) {
                    try
                    {
                        // makeText is static, so calling it through this new Toast only uses the
                        // variable as a qualifier; the Toast that appears is the one makeText
                        // returns, and the instance created here is not shown.
                        Toast mToast = new Toast(_context);
                        mToast.makeText(_context, "Übertragung erfolgreich; Speichert..", Toast.LENGTH_LONG).show();

                        coredataItem item = response.body();

                        // The null check comes before the delete, so a reply that did not parse
                        // leaves the stored core data untouched and shows the HTTP message
                        // instead.
                        if (item == null)
                            throw new Exception(response.message());
                        // Deleting first and then inserting replaces the whole core data set
                        // rather than merging it with the old one.
                        m_DataSource.deleteCoredatabase();
                        m_DataSource.createCoredata(_context, item);
                        mToast.makeText(_context, "Speichern erfolgreich..", Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e)
                    {
                        Toast mToast = new Toast(_context);
                        mToast.makeText(_context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Toast mToast = new Toast(_context);
                    mToast.makeText(_context, "Fehler", Toast.LENGTH_LONG).show();
                }
            });

        }
        catch(Exception e)
        {
            // Only setup errors reach this catch; they show a Toast and replace the "importing"
            // notification with a failure notice. Reply and transport errors are handled in the
            // callback with Toasts only.
            Toast mToast = new Toast(_context);
            mToast.makeText(_context, "Fehler", Toast.LENGTH_LONG).show();

            showNotification("Stammdaten Import fehlgeschlagen", "Import", _context);
        }
    }

    /**
     *
     * @param _context
     * @param _ip
     */
    public void SendUpgradeAkk(final Context _context, String _ip) {
        // Sends status 100 with the device id, date and time; the reply is only checked for HTTP
        // success and otherwise ignored.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        String MyIMEI = settings.getString("imei", "ERROR");
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;

        String uri = "Content=Status=100;PIN=" + MyIMEI + ";Datum=" + getDate() + ";Zeit=" + getTime();

        if(_ip != null)
            uri +=_ip;

        try
        {

            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);
            Call<String> responseCall = apiService.sendStatus(reststring, uri);

            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {


                    try
                    {
                        retrofit.baseUrl();

                        response.isSuccess();
                    }
                    catch(Exception e)
                    {

                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });

        }
        catch(Exception e)
        {

        }
    }

    /**
     * Sendet den Fahrauftrag Status
     * @param _context
     * @param Status
     * @param job
     * @param Latitude
     * @param Longitude
     * @param _ip
     */
    public void SendOrderStatus(final Context _context, String Status, String job, String Latitude, String Longitude, String _ip)
    {
        // Latitude and longitude are sent exactly as given, and the status code chosen by the
        // caller is placed directly after "Status=".
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        String MyIMEI = settings.getString("imei", "ERROR");
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;

        String uri = "Content=Status=" + Status + ";PIN=" + MyIMEI + ";JOB=" + job + ";Datum=" + getDate() + ";Zeit=" + getTime() + ";latitude=" + Latitude + ";longitude=" + Longitude;

        if(_ip != null)
            uri +=_ip;

        try
        {

            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);
            Call<String> responseCall = apiService.confirmOrder(reststring, uri);

            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();

                    BusEvent msg = new BusEvent();

                    if(response.isSuccess())
                    {
                        // regionMatches compares the first two characters ignoring case and
                        // returns false for bodies shorter than two characters instead of
                        // throwing, unlike the substring check used elsewhere; a null body would
                        // still throw.
                        if(response.body().regionMatches(true, 0, "ok", 0, 2))
                        {
                            // Id 1 with m_pastKM null tells listeners the status was accepted
                            // without a kilometre reading; SendOrderStatusWithKM posts the same id
                            // with the value.
                            msg.m_ID = 1;
                            msg.m_pastKM = null;

                            BusProvider.getInstance().post(msg);
                        }
                        else
                        {
                            // A rejection and a non-success HTTP status both post -1, the same
                            // event as a transport failure.
                            msg.m_ID = -1;
                            BusProvider.getInstance().post(msg);
                        }
                    }
                    else
                    {
                        msg.m_ID = -1;
                        BusProvider.getInstance().post(msg);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    BusEvent msg = new BusEvent();
                    msg.m_ID = -1;
                    BusProvider.getInstance().post(msg);
                }
            });

        }
        catch(Exception e)
        {
            BusEvent msg = new BusEvent();
            msg.m_ID = -1;
            BusProvider.getInstance().post(msg);
        }
    }

    /**
     * Sendet den Fahrauftrag Status
     * @param _context
     * @param status
     * @param job
     * @param Latitude
     * @param Longitude
     * @param _ip
     */
    public void SendOrderStatusNotFromSingleOrder(final Context _context, String status, String job, String Latitude, String Longitude, String _ip) {
        // Same payload as SendOrderStatus, but only an accepted reply is reported, as BusEvent id
        // 4; rejections and failures post nothing.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        String MyIMEI = settings.getString("imei", "ERROR");
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;

        String uri = "Content=Status=" + status + ";PIN=" + MyIMEI + ";JOB=" + job + ";Datum=" + getDate() + ";Zeit=" + getTime() + ";latitude=" + Latitude + ";longitude=" + Longitude;

        if(_ip != null)
            uri +=_ip;

        try {

            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);
            Call<String> responseCall = apiService.confirmOrder(reststring, uri);

            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();

                    BusEvent msg = new BusEvent();

                    if(response.isSuccess())
                    {
                        if(response.body().regionMatches(true, 0, "ok", 0, 2))
                        {
                            msg.m_ID = 4;
                            BusProvider.getInstance().post(msg);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });

        }
        catch(Exception e)
        {

        }
    }

    /**
     * Sendet den Fahrauftrag Status
     * @param _context
     * @param status
     * @param job
     * @param Latitude
     * @param Longitude
     * @param _km
     * @param _ip
     */
    public void SendOrderStatusWithKM(final Context _context, String status, String job, String Latitude, String Longitude, final String _km, String _ip) {
        // Like SendOrderStatus with an extra KM field; _km is final so the reply handler can hand
        // it on in the event.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        String MyIMEI = settings.getString("imei", "ERROR");
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;

        String uri = "Content=Status=" + status + ";PIN=" + MyIMEI + ";JOB=" + job + ";Datum=" + getDate() + ";Zeit=" + getTime() + ";latitude=" + Latitude + ";longitude=" + Longitude + ";KM=" + _km;

        if(_ip != null)
            uri +=_ip;

        try {

            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);
            Call<String> responseCall = apiService.confirmOrder(reststring, uri);

            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();

                    BusEvent msg = new BusEvent();

                    if(response.isSuccess())
                    {
                        if(response.body().regionMatches(true, 0, "ok", 0, 2))
                        {
                            msg.m_ID = 1;
                            // The reported kilometre value is the one that was sent, so listeners
                            // can store it once the server has accepted it.
                            msg.m_pastKM = _km;
                            BusProvider.getInstance().post(msg);
                        }
                        else
                        {
                            msg.m_ID = -1;
                            BusProvider.getInstance().post(msg);
                        }
                    }
                    else
                    {
                        msg.m_ID = -1;
                        BusProvider.getInstance().post(msg);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    BusEvent msg = new BusEvent();
                    msg.m_ID = -1;
                    BusProvider.getInstance().post(msg);
                }
            });

        }
        catch(Exception e)
        {
            BusEvent msg = new BusEvent();
            msg.m_ID = -1;
            BusProvider.getInstance().post(msg);
        }
    }

    /**
     * Sendet den Zielort Status
     * @param _context
     * @param job
     * @param FilialArt
     * @param transport
     * @param Latitude
     * @param Longitude
     * @param _ip
     */
    public void SendPastStatus(final Context _context, String job, final String FilialArt, final String transport, String Latitude, String Longitude, String _ip) {
        // The destination status carries FilialArt as the ID field and the transport state as
        // TRANSPORTSTATUS; both are final so the callback can copy them into the event.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        final String MyIMEI = settings.getString("imei", "ERROR");
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;

        String uri = "Content=Status=Zielort;PIN=" + MyIMEI + ";JOB=" + job + ";ID=" + FilialArt + ";TRANSPORTSTATUS=" + transport + ";Datum=" + getDate() + ";Zeit=" + getTime() + ";latitude=" + Latitude + ";longitude=" + Longitude;

        if(_ip != null)
            uri +=_ip;

        try {

            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);
            Call<String> responseCall = apiService.confirmOrder(reststring, uri);

            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();

                    BusEvent msg = new BusEvent();

                    if(response.isSuccess())
                    {
                        if(response.body().regionMatches(true, 0, "ok", 0, 2))
                        {
                            // Id 3 tells listeners the destination was accepted and carries back
                            // the ID and transport status that were sent, with no kilometre value.
                            msg.m_ID = 3;
                            msg.m_pastID = FilialArt;
                            msg.m_pastTransported = transport;
                            msg.m_pastKM = null;
                            BusProvider.getInstance().post(msg);
                        }
                        else
                        {
                            // A rejection is written to the local debug log together with the full
                            // reply body before the -1 event is posted.
                            final CareManDataSource m_DataSource = new CareManDataSource(_context);
                            m_DataSource.open();
                            DebugLog log = new DebugLog();
                            log.setMessage("Fehler bei Antwort. Antwort war: " + response.body());
                            m_DataSource.CreateLogEntry(_context, log);
                            m_DataSource.close();


                            msg.m_ID = -1;
                            BusProvider.getInstance().post(msg);
                        }
                    }
                    else
                    {
                        // For a non-success HTTP status the response message is logged; should
                        // that fail, the exception message is logged instead, and -1 is posted in
                        // both cases.
                        try
                        {
                            final CareManDataSource m_DataSource = new CareManDataSource(_context);
                            m_DataSource.open();
                            DebugLog log = new DebugLog();
                            log.setMessage(response.message());
                            m_DataSource.CreateLogEntry(_context, log);
                            m_DataSource.close();
                        }
                        catch (Exception e)
                        {
                            final CareManDataSource m_DataSource = new CareManDataSource(_context);
                            m_DataSource.open();
                            DebugLog log = new DebugLog();
                            log.setMessage(e.getMessage());
                            m_DataSource.CreateLogEntry(_context, log);
                            m_DataSource.close();
                        }

                        msg.m_ID = -1;
                        BusProvider.getInstance().post(msg);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Transport failures are logged with the exception message, then reported as
                    // -1 like every other failure in this method.
                    final CareManDataSource m_DataSource = new CareManDataSource(_context);
                    m_DataSource.open();
                    DebugLog log = new DebugLog();
                    log.setMessage(t.getMessage());
                    m_DataSource.CreateLogEntry(_context, log);
                    m_DataSource.close();

                    BusEvent msg = new BusEvent();
                    msg.m_ID = -1;
                    BusProvider.getInstance().post(msg);
                }
            });

        }
        catch(Exception e)
        {
            BusEvent msg = new BusEvent();
            msg.m_ID = -1;
            BusProvider.getInstance().post(msg);
        }
    }

    /**
     * Sendet den Zielort Status mit Kilometerstand
     * @param _context
     * @param job
     * @param FilialArt
     * @param transport
     * @param Latitude
     * @param Longitude
     * @param pastKM
     * @param _ip
     */
    public void SendPastStatusWithKM(final Context _context, String job, final String FilialArt, final String transport, String Latitude, String Longitude, final String pastKM, String _ip) {
        // Same flow as SendPastStatus with an extra KM field; pastKM is final so an accepted reply
        // can pass it on in the id 3 event.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        final String MyIMEI = settings.getString("imei", "ERROR");
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;

        String uri = "Content=Status=Zielort;PIN=" + MyIMEI + ";JOB=" + job + ";ID=" + FilialArt + ";TRANSPORTSTATUS=" + transport + ";Datum=" + getDate() + ";Zeit=" + getTime() + ";latitude=" + Latitude + ";longitude=" + Longitude + ";KM=" + pastKM;

        if(_ip != null)
            uri +=_ip;

        try {

            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);
            Call<String> responseCall = apiService.confirmOrder(reststring, uri);

            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();

                    BusEvent msg = new BusEvent();

                    if(response.isSuccess())
                    {
                        if(response.body().regionMatches(true, 0, "ok", 0, 2))
                        {
                            msg.m_ID = 3;
                            msg.m_pastID = FilialArt;
                            msg.m_pastTransported = transport;
                            // Unlike SendPastStatus, the event carries the kilometre value that
                            // was sent.
                            msg.m_pastKM = pastKM;
                            BusProvider.getInstance().post(msg);
                        }
                        else
                        {
                            final CareManDataSource m_DataSource = new CareManDataSource(_context);
                            m_DataSource.open();
                            DebugLog log = new DebugLog();
                            log.setMessage("Fehler bei Antwort. Antwort war: " + response.body());
                            m_DataSource.CreateLogEntry(_context, log);
                            m_DataSource.close();

                            msg.m_ID = -1;
                            BusProvider.getInstance().post(msg);
                        }
                    }
                    else
                    {
                        try
                        {
                            final CareManDataSource m_DataSource = new CareManDataSource(_context);
                            m_DataSource.open();
                            DebugLog log = new DebugLog();
                            log.setMessage(response.message());
                            m_DataSource.CreateLogEntry(_context, log);
                            m_DataSource.close();
                        }
                        catch (Exception e)
                        {
                            final CareManDataSource m_DataSource = new CareManDataSource(_context);
                            m_DataSource.open();
                            DebugLog log = new DebugLog();
                            log.setMessage(e.getMessage());
                            m_DataSource.CreateLogEntry(_context, log);
                            m_DataSource.close();
                        }

                        msg.m_ID = -1;
                        BusProvider.getInstance().post(msg);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    final CareManDataSource m_DataSource = new CareManDataSource(_context);
                    m_DataSource.open();
                    DebugLog log = new DebugLog();
                    log.setMessage(t.getMessage());
                    m_DataSource.CreateLogEntry(_context, log);
                    m_DataSource.close();

                    BusEvent msg = new BusEvent();
                    msg.m_ID = -1;
                    BusProvider.getInstance().post(msg);
                }
            });

        }
        catch(Exception e)
        {
            BusEvent msg = new BusEvent();
            msg.m_ID = -1;
            BusProvider.getInstance().post(msg);
        }
    }

    /**
     * Bestätigt einen Auftrag am Server
     * @param _context
     * @param _number
     * @param _ip
     */
    public void ConfirmOrder(final Context _context, String _number, String _ip) {
        // Confirmation is status 78 with both coordinates fixed at "0"; the server's answer does
        // not change any local state.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        final String MyIMEI = settings.getString("imei", "ERROR");
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;

        String uri = "CONTENT=STATUS=78;PIN=" + MyIMEI + ";JOB=" + _number + ";DATUM=" + getDate() + ";ZEIT=" + getTime() + ";LATITUDE=0;LONGITUDE=0";

        if(_ip != null)
            uri +=_ip;

        try
        {
            final CareManDataSource m_DataSource = new CareManDataSource(_context);
            m_DataSource.open();

            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            // This method uses the XML converter although the call returns a String; every other
            // String call here uses ToStringConverterFactory.
            b.addConverterFactory(SimpleXmlConverterFactory.create());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);
            Call<String> responseCall = apiService.confirmOrder(reststring, uri);

            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {

                        response.isSuccess();

                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch(Exception e)
        {

        }
    }


    /**
     * Sendet die Schicht Anmeldung mit Kilometerstand an den Server
     * @param _context
     * @param KM
     * @param _ip
     */
    public void sendShiftLoginWithKM(final Context _context, String KM, final String _ip) {
        // Same as sendShiftLogin except that the caller's kilometre reading is sent instead of 0.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        final String MyIMEI = settings.getString("imei", "ERROR");
        final String Fahrzeug = settings.getString(_context.getResources().getString(R.string.shift_car_key), "ERROR");
        String Fahrer = settings.getString(_context.getResources().getString(R.string.shift_driver_key), "ERROR");
        String BeiFahrer = settings.getString(_context.getResources().getString(R.string.shift_coDriver_key), "ERROR");

        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;

        String uri = "CONTENT=STATUS=ANMELDUNG;PIN=" + MyIMEI+ ";FAHRZEUG=" + Fahrzeug + ";FAHRER=" + Fahrer + ";BEIFAHRER=" + BeiFahrer + ";Datum=" + getDate() + ";Zeit=" + getTime() + ";KM=" + KM;

        if(_ip != null)
            uri +=_ip;

        try {
            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);

            Call<String> responseCall = apiService.sendTextMessage(reststring, uri);
            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();

                    if(response.isSuccess())
                    {
                        try
                        {
                            if(response.body().substring(0,2).equalsIgnoreCase("ok"))
                            {
                                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(_context).edit();
                                // Setting the logged-in flag to true is the local record of the
                                // shift start and only happens after the server accepted it.
                                edit.putBoolean(_context.getResources().getString(R.string.shift_loggedIn_key), true);
                                edit.apply();

                                CareManDataSource m_DataSource = new CareManDataSource(_context);
                                m_DataSource.open();

                                List<coredataItem> data = m_DataSource.getCoreData();
                                coredataItem core = null;
                                if(data.size() > 0)
                                {
                                    core = data.get(0);
                                }
                                if(core != null)
                                {
                                    if(core.SchichtSenden.equalsIgnoreCase("J"))
                                    {
                                        // With SchichtSenden "J" a login is followed by status
                                        // "2", the counterpart of the "6" sent after logoff.
                                        RestHelperHttps.this.sendStatus(_context, "2", "0", "0", _ip);
                                    }
                                }
                                m_DataSource.close();
                            }
                        }
                        catch(Exception e)
                        {

                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Sendet die Schicht Anmeldung an den Server
     * @param _context
     * @param _ip
     */
    public  void sendShiftLogin(final Context _context, final String _ip)
    {
        // Starts a shift with KM=0; vehicle, driver and co-driver come from the shift preferences
        // and read "ERROR" when not set.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        final String MyIMEI = settings.getString("imei", "ERROR");
        final String Fahrzeug = settings.getString(_context.getResources().getString(R.string.shift_car_key), "ERROR");
        String Fahrer = settings.getString(_context.getResources().getString(R.string.shift_driver_key), "ERROR");
        String BeiFahrer = settings.getString(_context.getResources().getString(R.string.shift_coDriver_key), "ERROR");

        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;

        String uri = "CONTENT=STATUS=ANMELDUNG;PIN=" + MyIMEI+ ";FAHRZEUG=" + Fahrzeug + ";FAHRER=" + Fahrer + ";BEIFAHRER=" + BeiFahrer + ";Datum=" + getDate() + ";Zeit=" + getTime() + ";KM=0";

        if(_ip != null)
            uri +=_ip;

        try {
            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);

            Call<String> responseCall = apiService.sendTextMessage(reststring, uri);
            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();

                    if(response.isSuccess())
                    {
                        try
                        {
                            if(response.body().substring(0,2).equalsIgnoreCase("ok"))
                            {
                                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(_context).edit();
                                edit.putBoolean(_context.getResources().getString(R.string.shift_loggedIn_key), true);
                                edit.apply();

                                CareManDataSource m_DataSource = new CareManDataSource(_context);
                                m_DataSource.open();

                                List<coredataItem> data = m_DataSource.getCoreData();
                                coredataItem core = null;
                                if(data.size() > 0)
                                {
                                    core = data.get(0);
                                }
                                if(core != null)
                                {
                                    if(core.SchichtSenden.equalsIgnoreCase("J"))
                                    {
                                        RestHelperHttps.this.sendStatus(_context, "2", "0", "0", _ip);
                                    }
                                }
                                m_DataSource.close();
                            }
                        }
                        catch(Exception e)
                        {

                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Sendet eine neue IP an den Server
     * @param _context
     * @param _ip
     */
    public void sendIP(Context _context, String _ip)
    {
        // Here _ip is the value of the IP field itself rather than a suffix appended to the
        // payload; the device id is sent as DeviceID instead of PIN.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        final String MyIMEI =settings.getString("imei", "ERROR");
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;

        String uri = "Content=Status=NEWIP;DeviceID=" + MyIMEI + ";Datum=" + getDate() + ";Zeit=" + getTime() + ";IP=" + _ip;

        try {
            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);

            Call<String> responseCall = apiService.sendTextMessage(reststring, uri);
            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {

                    try
                    {
                        retrofit.baseUrl();
                    }
                    catch(Exception e)
                    {

                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Sendet einen Freitext an den Server
     * @param _context
     * @param _text
     * @param _ip
     */
    public void sendTextMessage(final Context _context, String _text, String _ip)
    {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        final String MyIMEI = settings.getString("imei", "ERROR");
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;

        // Each CR and each LF becomes "|", so the text carries no line breaks; "a\r\nb" becomes
        // "a||b".
        _text = _text.replaceAll("[\n\r]", "|");

        // TEXT is the last field, so any ";" or "=" inside the text ends up in the payload
        // unchanged.
        String uri = "Content=Status=FREITEXT;DeviceID=" + MyIMEI + ";Datum=" + getDate() + ";Zeit=" + getTime()+";TEXT=" + _text;

        if(_ip != null)
            uri +=_ip;

        try {
            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);

            Call<String> responseCall = apiService.sendTextMessage(reststring, uri);
            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    try
                    {
                        retrofit.baseUrl();
                    }
                    catch(Exception e)
                    {

                    }
                }

                @Override
                public void onFailure(Throwable t) {
                }
            });
        }
        catch (Exception e)
        {

        }
    }


    /**
     * Sendet eine Unterschrift an den Server.
     * Schlägt das Senden fehl, wird die Nachricht als ausstehend gespeichert.
     * @param _context
     * @param _job
     * @param data
     */
    public void sendSignature(final Context _context, String _job, String data, String _ip)
    {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;

        
        // uri ends up as the signature payload with _ip appended when given; the two branches
        // differ only in that suffix.
        String uri = null;

        if(_ip == null){
            uri = "Content=Status=Signature;JOB=" + _job + ";Data=" + data;
        }
        else{
            uri = "Content=Status=Signature;JOB=" + _job + ";Data=" + data +_ip;
        }

        // A final copy of the exact payload, _ip included, is kept so every failure path in the
        // callback can store it as an OutstandingMessage for a later retry.
        final String content = uri;

        try
        {
            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);

            Call<String> responseCall = apiService.sendTextMessage(reststring, uri);
            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    try
                    {
                        retrofit.baseUrl();

                        if(response.isSuccess())
                        {
                            try
                            {
                                // Only an "ok" reply counts as delivered; any other reply stores
                                // the payload for a retry.
                                if(response.body().substring(0,2).equalsIgnoreCase("ok"))
                                {
                                    Toast.makeText(_context, "Unterschrift übertragen", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    CareManDataSource m_DataSource = new CareManDataSource(_context);
                                    try
                                    {
                                        OutstandingMessage msg = new OutstandingMessage(content);
                                        m_DataSource.open();
                                        m_DataSource.InsertOutstandingMessage(_context, msg);
                                    }
                                    catch(Exception e)
                                    {

                                    }
                                    finally
                                    {
                                        m_DataSource.close();
                                    }
                                }
                            }
                            catch(Exception e)
                            {
                                CareManDataSource m_DataSource = new CareManDataSource(_context);
                                try
                                {
                                    OutstandingMessage msg = new OutstandingMessage(content);
                                    m_DataSource.open();
                                    m_DataSource.InsertOutstandingMessage(_context, msg);
                                }
                                catch(Exception err)
                                {

                                }
                                finally
                                {
                                    m_DataSource.close();
                                }
                            }
                        }
                        else
                        {
                            // Calling onFailure(null) reuses its store-for-retry logic for a
                            // non-success HTTP status; that handler does not read its Throwable,
                            // so null is allowed.
                            onFailure(null);
                        }
                    }
                    catch(Exception e)
                    {
                        CareManDataSource m_DataSource = new CareManDataSource(_context);
                        try
                        {
                            OutstandingMessage msg = new OutstandingMessage(content);
                            m_DataSource.open();
                            m_DataSource.InsertOutstandingMessage(_context, msg);
                        }
                        catch(Exception err)
                        {

                        }
                        finally
                        {
                            m_DataSource.close();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t)
                {
                    // Storage errors are swallowed; finally closes the data source whether or not
                    // the insert worked, and a failed insert loses the signature for this attempt.
                    CareManDataSource m_DataSource = new CareManDataSource(_context);
                    try
                    {
                        OutstandingMessage msg = new OutstandingMessage(content);
                        m_DataSource.open();
                        m_DataSource.InsertOutstandingMessage(_context, msg);
                    }
                    catch(Exception err)
                    {

                    }
                    finally
                    {
                        m_DataSource.close();
                    }
                }
            });
        }
        catch (Exception e)
        {

        }
    }


    /**
     * Setzt eine anstehende Nachricht ab und löscht sie bei Erfolg
     * @param _context
     * @param _ip
     */
    public void sendOutstandingMessage(final Context _context, final OutstandingMessage _message, String _ip)
    {
        // Resends a stored payload; on acceptance the stored entry is deleted by its id, otherwise
        // it stays in storage for a later attempt.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;

        String uri = _message.getContent();

        // A non-null _ip is appended to the stored content, which for signatures may already end
        // in an _ip suffix from the first attempt.
        if(_ip != null)
            uri +=_ip;

        try {
            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);

            Call<String> responseCall = apiService.sendTextMessage(reststring, uri);
            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    try
                    {
                        retrofit.baseUrl();

                        if(response.isSuccess())
                        {
                            // Bodies shorter than two characters throw here and are caught below,
                            // which keeps the message stored.
                            if(response.body().substring(0,2).equalsIgnoreCase("ok"))
                            {
                                CareManDataSource m_DataSource = new CareManDataSource(_context);
                                try
                                {
                                    m_DataSource.open();
                                    m_DataSource.deleteOutstandingMessageByID(_message.getID());
                                }
                                catch(Exception e)
                                {

                                }
                                finally
                                {
                                    m_DataSource.close();
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {

                    }
                }

                @Override
                public void onFailure(Throwable t) {
                }
            });
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Sendet die GPS Position an den Server
     * @param _context
     * @param _latitude
     * @param _longitude
     */
    public void SendGPSPosition(final Context _context, String _latitude, String _longitude, String _ip)
    {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        String MyIMEI = settings.getString("imei", "ERROR");
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;

        // Reports latitude and longitude with date and time; the reply is not inspected and
        // failures are not reported.
        String uri = "Content=Status=GPS;PIN=" + MyIMEI + ";latitude=" + _latitude + ";longitude=" + _longitude + ";Datum=" + getDate() + ";Zeit=" + getTime();

        if(_ip != null)
            uri +=_ip;

        try {
            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);

            Call<String> responseCall = apiService.confirmOrder(reststring, uri);
            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {

                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Sendet Status von den verschiedenen funktionen der App
     * @param _context
     * @param _status
     * @param _longitude
     * @param _latitude
     */
    public void sendStatus(final Context _context, String _status, String _longitude, String _latitude,  String _ip)
    {
        // The parameter order is status, longitude, latitude, while the payload writes latitude
        // first, so callers must pass the two coordinates in the signature's order.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        String MyIMEI = settings.getString("imei", "ERROR");
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;

        String uri = "Content=Status=" + _status + ";PIN=" + MyIMEI + ";Datum=" + getDate() + ";Zeit=" + getTime()+";latitude=" + _latitude + ";longitude=" + _longitude;


        if(_ip != null)
            uri +=_ip;

        try {
            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);

            Call<String> responseCall = apiService.sendStatus(reststring, uri);

            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    try
                    {
                        retrofit.baseUrl();

                        if (response.isSuccess()) {
                            // An accepted status shows a short confirmation; a rejection shows the
                            // reply text and also a blocking dialog asking to repeat the status.
                            if (response.body().substring(0, 2).equalsIgnoreCase("ok")) {
                                Toast.makeText(_context, "Erfolgreich", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(_context, "Fehler bei der Übertragung: " + response.body(), Toast.LENGTH_LONG).show();
                                showAlert(_context, "Feler!", "Fehler bei der Übertragung des Status: Bitte wiederholen.");
                            }
                        }
                    }
                    catch(Exception e)
                    {

                    }
                }

                @Override
                public void onFailure(Throwable t)
                {
                    try
                    {
                        // Transport failures show both a Toast and the dialog; the try guards
                        // against contexts that cannot host a dialog.
                        Toast.makeText(_context, "Fehler bei der Übertragung", Toast.LENGTH_LONG).show();
                        showAlert(_context, "Feler!", "Fehler bei der Übertragung des Status! Bitte wiederholen.");
                    }
                    catch(Exception e)
                    {

                    }
                }
            });
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Registriert das Gerät beim Server
     * @param _context
     * @param _ip
     */
    public void registrationOnServer(final Context _context, String _ip)
    {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        // The registration id is read from the "regid" key here, whereas Authentificate reads it
        // through a string resource key.
        String RegID = settings.getString("regid", "ERROR");
        String MyIMEI = settings.getString("imei", "ERROR");
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;

        try {
            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);

            // register takes the full path, device id, registration id and _ip as separate
            // arguments rather than a single payload string.
            Call<String> responseCall = apiService.register(reststring, MyIMEI, RegID, _ip);

            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();

                    if(response.isSuccess())
                    {
                        String body = response.body();
                        // Success and failure both show the HTTP message rather than the body;
                        // transport failures show nothing.
                        Toast.makeText(_context, "Erfolgreich: " + response.message(), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(_context, "Fehler: " + response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable t)
                {

                }
            });
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Fragt beim Server Zielnummer und Text ab und verschickt diese als SMS
     * @param _context
     * @param baseRequest
     * @param _ip
     */
    public void getSMSTarget(final Context _context, String baseRequest, String _ip) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        final String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;

        // baseRequest is sent as given, with _ip appended when present; the reply supplies the
        // recipient number and the message.
        String quaryString = baseRequest;

        if(_ip != null)
        {
            quaryString += _ip;
        }

        try
        {
            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);

            Call<String> responseCall = apiService.sendTextMessage(reststring, quaryString);

            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();

                    if(response.isSuccess())
                    {
                        try
                        {
                            // Antwort enthält NUMMER=...; und TEXT=...
                            String body = response.body();
                            // The number runs from just after "NUMMER=" to the first ";" in the
                            // whole body, so NUMMER must come before any other semicolon. Example:
                            // "NUMMER=0123;TEXT=Hallo<BR>Welt" gives "0123". If a marker is
                            // missing the substring call throws, the catch swallows it and no SMS
                            // is sent.
                            String number = body.substring(body.indexOf("NUMMER=") + "NUMMER=".length(), body.indexOf(";"));
                            // The text is everything after "TEXT=", with each "<BR>" turned into a
                            // line break; the example above gives "Hallo", a newline, then "Welt".
                            String text = body.substring(body.indexOf("TEXT=") + "TEXT=".length());
                            text = text.replace("<BR>", "\n");

                            sendSms(number, text);
                        }
                        catch(Exception e)
                        {

                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Sendet die Aufforderung sich am Server anzumelden.
     * @param _context
     * @param username
     * @param password
     * @param _ip
     */
    public void SendLoginData(final Context _context, String username, String password, String _ip)
    {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        final String MyIMEI = settings.getString("imei", "ERROR");
        String Server = settings.getString("serverAdress", "ERROR");
        String reststring = settings.getString("serverPath", "ERROR");
        reststring = Server + reststring;

        String uri =  "Content=Status=Login;PIN=" + MyIMEI + ";Username=" + username + ";Password=" + password;

        if(_ip != null)
            uri +=_ip;

        try {
            String baseUrl = Server;
            Retrofit.Builder b = new Retrofit.Builder().baseUrl(baseUrl);
            b.addConverterFactory(new ToStringConverterFactory());

            OkHttpClient client = new SelfSigningClientBuilder().createClient();
            client.setSslSocketFactory(RestHelperHttps.getSSLConfig(_context).getSocketFactory());

            Retrofit retrofit = b.client(client).build();

            final registerAPI apiService = retrofit.create(registerAPI.class);

            Call<String> responseCall = apiService.sendStatus(reststring, uri);

            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    try
                    {
                        retrofit.baseUrl();

                        if(response.isSuccess())
                        {
                            try
                            {
                                if(response.body().substring(0,2).equalsIgnoreCase("ok"))
                                {
                                    // Id 7 tells listeners the server accepted the login; a
                                    // rejection shows the reply text instead.
                                    BusEvent msg = new BusEvent();
                                    msg.m_ID = 7;
                                    BusProvider.getInstance().post(msg);
                                }
                                else
                                {
                                    Toast.makeText(_context, response.body(), Toast.LENGTH_LONG).show();
                                }
                            }
                            catch(Exception e)
                            {
                                Timber.e(e);
                            }
                        }
                    }
                    catch(Exception e)
                    {

                    }

                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch (Exception e)
        {

        }
    }

    // ***************************************************************************************
    // Hilfsmethoden

    /**
     * Sendet eine SMS
     * @param phoneNumber
     * @param text
     */
    private void sendSms(String phoneNumber, String text)
    {
        // Texts over 160 characters are split by divideMessage and sent as one multipart message;
        // no sent or delivery intents are passed, so the result of sending is not reported back.
        SmsManager sms = SmsManager.getDefault();
        if(text.length() > 160){
            ArrayList<String> parts =
                    sms.divideMessage(text);
            sms.sendMultipartTextMessage(phoneNumber, null,
                    parts, null, null);
        }
        else{
            sms.sendTextMessage(phoneNumber, null, text, null,
                    null);
        }
    }

    /**
     * Generiert einen String mit der aktuellen Uhrzeit
     * @return
     */
    private String getTime()
    {
        // Formats the current time as 24-hour hours, minutes and seconds, two digits each, in the
        // device's default time zone; it is used for every Zeit field.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sDate = new SimpleDateFormat();
        String sPattern = "HH:mm:ss";
        sDate.applyPattern(sPattern);
        String sDateString = sDate.format(c.getTime());

        return sDateString;
    }

    /**
     * Generiert einen String mit dem aktuellen Datum
     * @return
     */
    private String getDate()
    {
        // Formats the current date as two-digit day, two-digit month and four-digit year separated
        // by dots, in the device's default time zone; it is used for every Datum field.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sDate = new SimpleDateFormat();
        String sPattern = "dd.MM.yyyy";
        sDate.applyPattern(sPattern);
        String sDateString = sDate.format(c.getTime());

        return sDateString;
    }

    /**
     * Gibt die Anzahl der ganzen Tage zwischen zwei Datums zurück.
     * @param d1
     * @param d2
     * @return
     */
    private long getDaysBetweenDates(Date d1, Date d2){
        // The difference in milliseconds is divided by 86,400,000 and truncated toward zero before
        // the sign is dropped, so the argument order does not matter. Example: 36 hours gives
        // 129,600,000 / 86,400,000 = 1, and -36 hours gives -1, then 1.
        long days = (d1.getTime() - d2.getTime()) / (60 * 60 * 1000 * 24);

        if(days < 0)
            days = days * -1;

        return days;
    }

    /**
     * Zeigt einen Alarm Dialog an
     * @param context
     * @param title
     * @param message
     */
    private void showAlert(Context context, String title, String message ) {
        // The dialog cannot be dismissed with the back key; OK only closes it. Errors while
        // showing it, for example with a context that cannot host a window, are swallowed.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder
                    .setMessage(message)
                    .setTitle(title)
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        catch(Exception e) {
        }
    }

    /**
     * Methode für die SSl Verbindung
     * @param context
     * @return
     * @throws CertificateException
     * @throws IOException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static SSLContext getSSLConfig(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        SSLContext sslContext;
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The server version setting picks which bundled certificate is trusted; it defaults to
        // "16" when not set.
        String Versionnumber = settings.getString(context.getString(R.string.settings_network_serverversion_key), "16");

        // "16", in any case, loads R.raw.certificate; every other value, not just "17", loads
        // R.raw.certificate17use.
        if(Versionnumber.equalsIgnoreCase("16")) {
            //certificate Alt
            try (InputStream caInput = context.getResources().openRawResource(R.raw.certificate)) {

                // The raw resource must hold one X.509 certificate; a malformed file makes this
                // throw CertificateException, which reaches the calling method.
                Certificate ca = cf.generateCertificate(caInput);

                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                // Loading with null creates an empty in-memory key store, which then holds just
                // this one certificate under the alias "ca".
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", ca);

                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                // A trust manager built from this key store accepts only server chains that lead
                // to the single certificate stored above.
                tmf.init(keyStore);

                sslContext = SSLContext.getInstance("SSL");
                // No key managers are given, so no client certificate is presented, and a null
                // SecureRandom lets the platform choose its default.
                sslContext.init(null, tmf.getTrustManagers(), null); //SSLContext, der nur dem hinterlegten Zertifikat vertraut
            }
        }
        else {
            //certificate 17
            try (InputStream caInput = context.getResources().openRawResource(R.raw.certificate17use)) {

                Certificate ca = cf.generateCertificate(caInput);

                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", ca);

                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(keyStore);

                sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, tmf.getTrustManagers(), null); //SSLContext, der nur dem hinterlegten Zertifikat vertraut
            }
        }

        return sslContext;
    }

    /**
     * Die Methode ist zuständig um die Notifications zu zeigen.
     * @param message
     * @param title
     */
    private void showNotification(String message, String title, Context _context)
    {
        NotificationCompat.Builder mBuilder;

        // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT with request code 0
        // reuses the same PendingIntent across calls.
        Intent intent = new Intent(_context, MainActivity.class);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap largeIcon = BitmapFactory.decodeResource(_context.getResources(), R.drawable.sign_up_bmp);

        PendingIntent pIntent = PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder = new NotificationCompat.Builder(_context)
                .setSmallIcon(R.drawable.sign_up)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setSound(soundUri)
                .setAutoCancel(true)
                .setColor(_context.getResources().getColor(R.color.colorAccent))
                .setContentIntent(pIntent);

        NotificationManager mNotificationManager = (NotificationManager) _context.getSystemService(_context.NOTIFICATION_SERVICE);
        // The fixed id 2 means each new notification from this class replaces the previous one
        // instead of stacking.
        mNotificationManager.notify(2, mBuilder.build());
    }

    /**
     * Lets Retrofit map String replies and String request bodies as plain text; for any other type
     * both methods return null, so Retrofit moves on to another converter.
     */
    public final class ToStringConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> fromResponseBody(Type type, Annotation[] annotations) {
            if (String.class.equals(type)) {
                return new Converter<ResponseBody, Object>() {
                    @Override
                    public Object convert(ResponseBody value) throws IOException {
                        // string() reads the whole reply into memory in one go, which the short
                        // status replies here permit.
                        return value.string();
                    }
                };
            }
            return null;
        }

        @Override
        public Converter<?, RequestBody> toRequestBody(Type type, Annotation[] annotations) {
            if (String.class.equals(type)) {
                return new Converter<String, RequestBody>() {
                    @Override
                    public RequestBody convert(String value) throws IOException {
                        // String request bodies are sent with the text/plain media type.
                        return RequestBody.create(MediaType.parse("text/plain"), value);
                    }
                };
            }
            return null;
        }
    }

    /**
     * Erzeugt einen Client für Server mit selbst signierten Zertifikaten
     */
    public class SelfSigningClientBuilder {

        /**
         * Installs a hostname verifier that delegates to OkHttp's standard verifier, a socket
         * factory from its own SSLContext, and a 5-second connect timeout. Every caller in this
         * class then replaces the socket factory with getSSLConfig's, so for them only the
         * hostname check and the timeout from this setup stay in effect.
         */
        public OkHttpClient configureClient(final OkHttpClient client) {
            final TrustManager[] certs = new TrustManager[] { new X509TrustManager() {

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                @Override
                public void checkServerTrusted(final X509Certificate[] chain,
                                               final String authType) throws CertificateException {
                }

                @Override
                public void checkClientTrusted(final X509Certificate[] chain,
                                               final String authType) throws CertificateException {
                }
            } };

            SSLContext ctx = null;
            try {
                ctx = SSLContext.getInstance("SSL");
                ctx.init(null, certs, new SecureRandom());
            } catch (final GeneralSecurityException ex) {
            }

            try {
                final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(final String hostname, final SSLSession session) {
                        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                    }
                };

                // The hostname verifier is set before the socket factory, so it stays in place
                // even if ctx is null and the next line throws.
                client.setHostnameVerifier(hostnameVerifier);
                client.setSslSocketFactory(ctx.getSocketFactory());
            } catch (final Exception e) {
            }

            // Only the connect timeout is shortened; read and write timeouts keep OkHttp's
            // defaults.
            client.setConnectTimeout(5, TimeUnit.SECONDS);
            return client;
        }

        /**
         * A new client is created on each call, so settings made on one request's client do not
         * carry over to another.
         */
        public OkHttpClient createClient() {

            final OkHttpClient client = new OkHttpClient();
            return configureClient(client);
        }

    }
}
