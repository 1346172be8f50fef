/*
 * Builds semicolon-separated key=value messages and sends them asynchronously with Retrofit to a
 * server whose address and path are read from the default SharedPreferences on each call. The
 * messages cover statuses, positions, shift log-ins, orders, signatures and free text. Results
 * surface as toasts, BusEvent posts with numeric IDs, CareManDataSource writes or preference
 * flags. Most senders read "serverAdress", "serverPath" and "imei", append the optional ip suffix,
 * build a fresh Retrofit, enqueue, and swallow exceptions. The first core data row is shared
 * state: AuthDays grants GetOrderAfterAuth an offline grace period before it calls getXMLtest, and
 * SchichtSenden makes the shift methods chain into sendStatus. sendSignature parks undelivered
 * content that sendOutstandingMessage later resends.
 */
package de.fennorel.caremanorder.rest;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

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
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Converter;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.SimpleXmlConverterFactory;

import timber.log.Timber;

/**
 * Holds no fields, so every method stands alone and needs only a Context. Each call re-reads
 * preferences and builds its own Retrofit instance, so changed server settings take effect on the
 * next call without any reset.
 */
public class RestHelper
{

    /**
     * Sends a registration test to a fixed endpoint with the literal "REGISTER" and "12345" plus
     * the stored "regid", and shows the server's answer as a toast.
     */
    public void sendTestMessage(final Context _context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        // Falls back to the literal "ERROR" when no registration id is stored, and that text is
        // then sent as the id.
        final String regId = sharedPref.getString("regid", "ERROR");

        try {
            Retrofit retrofit = new Retrofit.Builder().baseUrl("http://203.0.113.10:8072").addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.test("REGISTER", "12345", regId);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    // String.valueOf turns a null body into the text "null". That matches none of
                    // the three known answers, so it lands in the unknown-error toast instead of
                    // throwing.
                    String answer = String.valueOf(response.body());
                    // The plain-text answer is compared case-insensitively. Each known word picks
                    // its own toast, and anything else falls through to the last branch.
                    if (answer.equalsIgnoreCase("erfolgreich")) {
                        Toast.makeText(_context, "Übertragung erfolgreich..", Toast.LENGTH_SHORT).show();
                    }
                    else if (answer.equalsIgnoreCase("vorhanden")) {
                        Toast.makeText(_context, "Gerät bereits bekannt..", Toast.LENGTH_SHORT).show();
                    }
                    else if (answer.equalsIgnoreCase("fehler")) {
                        Toast.makeText(_context, "Fehler..", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(_context, "Unbekannter Fehler..", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch (Exception ex) {

        }
    }


    /**
     * Posts _text, with _ip appended when given, through registerAPI.confirmOrder to the
     * configured server. The reply is ignored.
     */
    public void SendText(final Context _context, String _text, String _ip) {


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        // Both settings default to the literal "ERROR" when unset, as in every sender below that
        // reads them.
        final String serverAdress = sharedPref.getString("serverAdress", "ERROR");
        final String serverPath = sharedPref.getString("serverPath", "ERROR");
        // The full URL is a plain concatenation with no slash added, so address "A/" and path "p"
        // give "A/p". The stored values must already fit together.
        final String serverUrl = serverAdress + serverPath;

        // The ip argument is appended as-is with no separator, so any delimiter it needs must
        // already be part of the string. The same rule holds in every sender below that takes an
        // ip.
        if (_ip != null)
            _text += _ip;



        try {
            // Retrofit needs a parsable base URL. When "serverAdress" is unset, the "ERROR"
            // default fails to parse and the builder throws, so the empty catch drops the request
            // silently. The full serverUrl is handed to the call separately.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAdress).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.confirmOrder(serverUrl, _text);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {

                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch (Exception ex) {

        }


    }


    /**
     * Requests one order from the configured server as XML and stores it locally.
     * GetOrderAfterAuth calls it with the order hash as _orderId and ip null.
     */
    public void getXMLtest(final Context _context, String _orderId, String _ip) {


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        final String serverAdress = sharedPref.getString("serverAdress", "ERROR");
        final String serverPath = sharedPref.getString("serverPath", "ERROR");
        final String serverUrl = serverAdress + serverPath;

        if (_ip != null)
            _orderId += _ip;


        try {

            // Stays open, the callback stores the received order
            final CareManDataSource m_DataSource = new CareManDataSource(_context);
            m_DataSource.open();

            // SimpleXmlConverterFactory lets the response be parsed straight into an orderItem
            // instead of a String.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAdress).addConverterFactory(SimpleXmlConverterFactory.create()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            // For example, _orderId "17" with no ip yields the body "CONTENT=STATUS=NEWJOB;ID=17".
            Call<orderItem> call = service.getOrderTest(serverUrl, "CONTENT=STATUS=NEWJOB;ID=" + _orderId);



            call.enqueue(new Callback<orderItem>() {


                @Override
                public void onResponse(Response<orderItem> response, Retrofit r) {
                    // Only a 2xx response is stored. On any other status or a network failure the
                    // order is dropped without notice.
                    if (response.isSuccess()) {
                        orderItem order = response.body();
                        m_DataSource.createOrder(_context, order, true);
                    }
                }


                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch (Exception ex) {

        }


    }



    /**
     * Authenticates the device with regId, android_id, appver, the stored imei, the last stored
     * registration id and content. On a reply starting with "ok" it shows a toast and posts
     * BusEvent 2, which may carry a new server URL and path.
     */
    public void Authentificate(final Context context, String android_id, String regId, String appver, String content)
    {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String imei = sharedPref.getString("imei", "ERROR");

        // Unlike GetOrderAfterAuth, this always uses the built-in resource URL and ignores any
        // authentication server stored in preferences.
        String authentificationServer = context.getResources().getString(R.string.rest_authentification_url);


        // An empty string, not "ERROR", is the fallback when no earlier registration id is stored.
        String regIdLast = sharedPref.getString(context.getResources().getString(R.string.settings_network_regid_key), "");

        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(authentificationServer).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.authentificate(authentificationServer, regId, android_id, appver, imei, regIdLast, content);


            call.enqueue(new Callback<String>()
            {

                @Override
                public void onResponse(Response<String> response, Retrofit retrofit2)
                {
                    retrofit2.baseUrl();
                    if (response.isSuccess())
                    {
                        try
                        {
                            // Only the first two characters decide success, case-insensitively, so
                            // "OK" and "ok|..." both pass. A body shorter than two characters
                            // makes substring throw; the outer empty catch swallows it, so neither
                            // an event nor a toast follows.
                            if (response.body().substring(0, 2).equalsIgnoreCase("ok"))
                            {
                                // The reply is split on "|", so "OK|A|B" gives the tokens "OK",
                                // "A" and "B".
                                StringTokenizer tokenizer = new StringTokenizer(response.body(), "|");
                                tokenizer.nextToken(); // skip the status token
                                Toast.makeText(context, "Authentifiziert", Toast.LENGTH_SHORT).show();

                                BusEvent busEvent = new BusEvent();
                                busEvent.m_ID = 2; // 2 -> Authentificate



                                try
                                {
                                    // countTokens counts what remains after the skipped status
                                    // token, and two or more means both values are present. So
                                    // "OK|A|B" sets m_ServerUrl "A" and m_Serverpath "B", while
                                    // "OK|A" leaves both fields at BusEvent's defaults.
                                    if (tokenizer.countTokens() > 1)
                                    {
                                        busEvent.m_ServerUrl = tokenizer.nextToken();
                                        busEvent.m_Serverpath = tokenizer.nextToken();
                                    }
                                }
                                catch (Exception ex)
                                {
                                    busEvent.m_ServerUrl = null;
                                    busEvent.m_Serverpath = null;
                                }

                                // The event is posted whether or not server values were found, so
                                // subscribers may receive it with URL and path unset.
                                BusProvider.getInstance().post(busEvent);
                            }
                            else
                            {
                                // Any body not starting with "ok" is shown to the user verbatim as
                                // the error text.
                                Toast.makeText(context, response.body(), Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                    else
                    {
                        // A non-2xx HTTP status shows a generic error toast and posts no event.
                        Toast.makeText(context, "Allgemeiner Fehler", Toast.LENGTH_LONG).show();
                    }

                }


                @Override
                public void onFailure(Throwable t)
                {

                }
            });
        }
        catch (Exception ex)
        {

        }

    }

    /**
     * Uploads file content as text inside a PICTURE message for job _jobID. Only a non-2xx status
     * is reported, by a toast; success and network failures stay silent.
     */
    public void SendFileAsString(final Context _context, String _content, String _jobID, String _ip)
    {


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);




        final String serverAdress = sharedPref.getString("serverAdress", "ERROR");
        final String serverPath = sharedPref.getString("serverPath", "ERROR");
        final String serverUrl = serverAdress + serverPath;



        // _content is embedded raw after DATA=. For example, job "5" and content "abc" give
        // "CONTENT=STATUS=PICTURE;JOB=5;DATA=abc" before the ip suffix.
        String message = "CONTENT=STATUS=PICTURE;JOB=" + _jobID + ";DATA=" + _content;


        if (_ip != null)
            message += _ip;

        try
        {
            // This method uses the full serverUrl as base URL, while most others use serverAdress
            // alone. The full URL is also passed to the call itself.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverUrl).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.sendFileAsString(serverUrl, message);



            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();
                    if (response.isSuccess())
                    {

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
        catch (Exception ex)
        {

        }


    }

    /**
     * Sends an edited order and reports the outcome on the bus. It posts event 5 when the server
     * answers "ok", and -1 in every other case, including HTTP errors, network failures and
     * exceptions while building the call.
     */
    public void sendEditedOrder(final Context context, String content, String orderID, String ip)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String imei = sharedPref.getString("imei", "ERROR");
        String serverAdress = sharedPref.getString("serverAdress", "ERROR");
        String serverPath = sharedPref.getString("serverPath", "ERROR");
        String serverUrl = serverAdress + serverPath;


        // Header fields come first, then a ";" and the caller's content. For example, order "42"
        // with content "X=1" ends in ";AUFTRAGSNUMMER=42;Datum=<date>;Zeit=<time>;X=1". Date and
        // time are taken when the message is built, not when it is delivered.
        String additionToServer = "CONTENT=STATUS=AUFTRAG;PIN=" + imei + ";AUFTRAGSNUMMER=" + orderID + ";Datum=" + getDate() + ";Zeit=" + getTime() + ";" + content;

        if (ip !=null)
            additionToServer += ip;

        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAdress).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.sendTextMessage(serverUrl, additionToServer);



            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit)
                {
                    // The event starts as -1 and is upgraded only after a confirmed "ok", so every
                    // path through onResponse posts exactly one event.
                    BusEvent busEvent = new BusEvent();
                    busEvent.m_ID = -1; // -1 -> ERROR OCCURED

                    retrofit.baseUrl();
                    if (response.isSuccess())
                    {
                        try
                        {
                            // A body shorter than two characters throws here, and the empty catch
                            // leaves the event at -1.
                            if (response.body().substring(0, 2).equalsIgnoreCase("ok"))
                            {
                                busEvent.m_ID = 5; // Order edited
                            }
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                    BusProvider.getInstance().post(busEvent);

                }

                @Override
                public void onFailure(Throwable t) {

                    // A network failure posts the error event as well, so a subscriber always
                    // hears back once the call was enqueued.
                    BusEvent busEvent = new BusEvent();
                    busEvent.m_ID = -1;
                    BusProvider.getInstance().post(busEvent);
                }
            });
        }
        catch (Exception ex)
        {
            // Failing to build or enqueue the call also ends in -1, which keeps the
            // one-event-per-request rule.
            BusEvent busEvent = new BusEvent();
            busEvent.m_ID = -1;
            BusProvider.getInstance().post(busEvent);
        }
    }

    /**
     * Follows the same flow as sendEditedOrder for a new order: event 6 on "ok", -1 otherwise. The
     * message carries no order number.
     */
    public void sendNewOrder(final Context context, String content, String ip)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String imei = sharedPref.getString("imei", "ERROR");
        String serverAdress = sharedPref.getString("serverAdress", "ERROR");
        String serverPath = sharedPref.getString("serverPath", "ERROR");
        String serverUrl = serverAdress + serverPath;


        // The status word NEUERAUFTRAG and the absence of AUFTRAGSNUMMER are the only differences
        // from the edited-order message.
        String additionToServer = "CONTENT=STATUS=NEUERAUFTRAG;PIN=" + imei + ";Datum=" + getDate() + ";Zeit=" + getTime() + ";" + content;

        if (ip != null)
            additionToServer += ip;

        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAdress).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.sendTextMessage(serverUrl, additionToServer);



            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit)
                {
                    BusEvent busEvent = new BusEvent();
                    busEvent.m_ID = -1; // -1 -> ERROR OCCURED

                    retrofit.baseUrl();
                    if (response.isSuccess())
                    {
                        try
                        {
                            if (response.body().substring(0, 2).equalsIgnoreCase("ok"))
                            {
                                // Event 6 is the only success value this method posts; every other
                                // outcome keeps the initial -1.
                                busEvent.m_ID = 6; // Order created
                            }
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                    BusProvider.getInstance().post(busEvent);

                }

                @Override
                public void onFailure(Throwable t) {

                    BusEvent busEvent = new BusEvent();
                    busEvent.m_ID = -1;
                    BusProvider.getInstance().post(busEvent);
                }
            });
        }
        catch (Exception ex)
        {
            BusEvent busEvent = new BusEvent();
            busEvent.m_ID = -1;
            BusProvider.getInstance().post(busEvent);
        }
    }




    /**
     * Authenticates, then fetches the order identified by hash through getXMLtest when allowed. An
     * "ok" reply allows it. If the server refuses or cannot be reached, an offline grace period
     * allows it when the days since the last successful contact do not exceed AuthDays of the
     * first core data row.
     */
    public void GetOrderAfterAuth(final Context context, String android_id, String regId, String appver, final String hash, String ip)
    {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String imei = sharedPref.getString("imei", "ERROR");
        // The authentication server comes from preferences when set, otherwise from the
        // rest_authentification_url resource.
        String authentificationServer = sharedPref.getString(context.getResources().getString(R.string.settings_network_authentificationServer_key), context.getResources().getString(R.string.rest_authentification_url));
        String regIdLast = sharedPref.getString(context.getResources().getString(R.string.settings_network_regid_key), "");



        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(authentificationServer).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            // The ip argument goes into the content slot of authentificate here rather than being
            // appended to a message body.
            Call<String> call = service.authentificate(authentificationServer, regId, android_id, appver, imei, regIdLast, ip);


            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit2)
                {
                    retrofit2.baseUrl();
                    if (response.isSuccess())
                    {
                        try
                        {
                            if (response.body().substring(0, 2).equalsIgnoreCase("ok"))
                            {
                                // A confirmed contact stores the current time in milliseconds, and
                                // the grace period is measured from this point.
                                Date correctDateTime = new Date(System.currentTimeMillis());
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                                sharedPref.edit().putLong(context.getResources().getString(R.string.settings_network_authentificationLastContact_key), correctDateTime.getTime()).apply(); // Saves date + time in milliseconds
                                // getXMLtest is called with ip null, so the order request carries
                                // no ip suffix.
                                getXMLtest(context, hash, null);
                            }
                            else
                            {
                                // Check days on server and last contact
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                                // A missing timestamp reads as 0, the epoch, so the day count
                                // becomes the days since the epoch. That exceeds any realistic
                                // AuthDays, so a device that never authenticated is refused
                                // offline.
                                long unixTime = sharedPref.getLong(context.getResources().getString(R.string.settings_network_authentificationLastContact_key), 0);

                                CareManDataSource m_DataSource = new CareManDataSource(context);
                                m_DataSource.open();
                                List<coredataItem> coredataItems = m_DataSource.getCoreData();

                                coredataItem coredataItem = null;

                                // Only the first core data row is consulted. An empty table leaves
                                // coredataItem null and skips the check below without any message.
                                if (coredataItems.size() > 0)
                                    coredataItem = coredataItems.get(0);

                                // Check if core data exists and accesstime is set
                                if (coredataItem != null && coredataItem.AuthDays != null && !coredataItem.AuthDays.isEmpty())
                                {
                                    try
                                    {
                                        // AuthDays is stored as text. A non-numeric value makes
                                        // parseLong throw, which is only logged, so neither the
                                        // order nor the toast follows.
                                        long daysAllowed = Long.parseLong(coredataItem.AuthDays);

                                        // As an example, take AuthDays "3" with a last contact 3
                                        // days 20 hours ago. toDays truncates to 3 and 3 <= 3, so
                                        // the order is fetched; at 4 days the unlicensed toast is
                                        // shown instead.
                                        long delta = (getDaysBetweenDates(new Date(unixTime), new Date()));
                                        if (delta <= daysAllowed)
                                        {
                                            getXMLtest(context, hash, null);
                                        }
                                        else
                                        {
                                            // No order is fetched once the grace period has run
                                            // out; the user is only told.
                                            Toast.makeText(context, "Gerät nicht lizensiert", Toast.LENGTH_LONG).show();
                                        }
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
                        }
                    }
                    else
                    {
                        // A non-2xx reply runs the same grace-period check as a refused
                        // authentication.
                        try
                        {
                            // No response or error --> Check days on server and last contact
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                            long unixTime = sharedPref.getLong(context.getResources().getString(R.string.settings_network_authentificationLastContact_key), 0);

                            CareManDataSource m_DataSource = new CareManDataSource(context);
                            m_DataSource.open();
                            List<coredataItem> coredataItems = m_DataSource.getCoreData();

                            coredataItem coredataItem = null;

                            if (coredataItems.size() > 0)
                                coredataItem = coredataItems.get(0);

                            // Check if core data exists and accesstime is set
                            if (coredataItem != null && coredataItem.AuthDays != null && !coredataItem.AuthDays.isEmpty())
                            {
                                try
                                {
                                    long daysAllowed = Long.parseLong(coredataItem.AuthDays);

                                    // The day count is absolute, so a stored time in the future,
                                    // such as after a clock change, counts the same as one equally
                                    // far in the past.
                                    long delta = (getDaysBetweenDates(new Date(unixTime), new Date()));
                                    if (delta <= daysAllowed)
                                    {
                                        getXMLtest(context, hash, null);
                                    }
                                    else
                                    {
                                        Toast.makeText(context, "Gerät nicht lizensiert", Toast.LENGTH_LONG).show();
                                    }
                                }
                                catch (Exception ex)
                                {
                                    Timber.e(ex);
                                }

                            }
                        }
                        catch (Exception ex)
                        {
                            Timber.e(ex);
                        }

                    }

                }


                @Override
                public void onFailure(Throwable t) {
                    // No response or error --> Check days on server and last contact
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                    // A network failure runs the same offline check again. Here only the parse and
                    // comparison sit inside a try, so a failing data source escapes onFailure.
                    long unixTime = sharedPref.getLong(context.getResources().getString(R.string.settings_network_authentificationLastContact_key), 0);

                    CareManDataSource m_DataSource = new CareManDataSource(context);
                    m_DataSource.open();
                    List<coredataItem> coredataItems = m_DataSource.getCoreData();

                    coredataItem coredataItem = null;

                    if (coredataItems.size() > 0)
                        coredataItem = coredataItems.get(0);

                    // Check if core data exists and accesstime is set
                    if (coredataItem != null && coredataItem.AuthDays != null && !coredataItem.AuthDays.isEmpty())
                    {
                        try
                        {
                            long daysAllowed = Long.parseLong(coredataItem.AuthDays);

                            long delta = (getDaysBetweenDates(new Date(unixTime), new Date()));
                            if (delta <= daysAllowed)
                            {
                                getXMLtest(context, hash, null);
                            }
                            else
                            {
                                Toast.makeText(context, "Gerät nicht lizensiert", Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (Exception ex)
                        {
                            Timber.e(ex);
                        }

                    }
                }
            });
        }
        catch (Exception ex)
        {
            // No response or error --> Check days on server and last contact
            try
            {
                // An exception while building or enqueuing the call also falls back to the offline
                // check, and the original exception is logged afterwards.
                SharedPreferences sharedPref2 = PreferenceManager.getDefaultSharedPreferences(context);
                long unixTime = sharedPref2.getLong(context.getResources().getString(R.string.settings_network_authentificationLastContact_key), 0);

                CareManDataSource m_DataSource = new CareManDataSource(context);
                m_DataSource.open();
                List<coredataItem> coredataItems = m_DataSource.getCoreData();

                coredataItem coredataItem = null;

                if (coredataItems.size() > 0)
                    coredataItem = coredataItems.get(0);

                // Check if core data exists and accesstime is set
                if (coredataItem != null && coredataItem.AuthDays != null && !coredataItem.AuthDays.isEmpty())
                {
                    try
                    {
                        long daysAllowed = Long.parseLong(coredataItem.AuthDays);

                        long delta = (getDaysBetweenDates(new Date(unixTime), new Date()));
                        if (delta <= daysAllowed)
                        {
                            getXMLtest(context, hash, null);
                        }
                        else
                        {
                            Toast.makeText(context, "Gerät nicht lizensiert", Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception ex1)
                    {
                        Timber.e(ex1);
                    }

                }

            }
            catch (Exception ex1) {
                Timber.e(ex1);
            }
            Timber.e(ex);
        }

    }

    /**
     * Reports an order status with position for job _JobID and answers on the bus: event 1 with
     * m_pastKM null on "ok", otherwise -1. Rejections, HTTP errors and network failures also write
     * a DebugLog entry through CareManDataSource. An exception while building the call posts -1
     * without a log.
     */
    public void SendOrderStatus(final Context _context, String _status, String _JobID, String _latitude, String _longitude, String _ip)
    {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        String imei = sharedPref.getString("imei", "ERROR");
        String serverAdress = sharedPref.getString("serverAdress", "ERROR");
        String serverPath = sharedPref.getString("serverPath", "ERROR");
        String serverUrl = serverAdress + serverPath;

        // For example, status "S" and job "9" give
        // "Content=Status=S;PIN=<imei>;JOB=9;Datum=<date>;Zeit=<time>;latitude=<lat>;longitude=<lon>"
        // before the ip suffix.
        String content = "Content=Status=" + _status + ";PIN=" + imei + ";JOB=" + _JobID + ";Datum=" +
                getDate() + ";Zeit=" + getTime() + ";latitude=" + _latitude + ";longitude=" + _longitude;

        if (_ip != null)
            content += _ip;

        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAdress).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.confirmOrder(serverUrl, content);



            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();

                    BusEvent busEvent = new BusEvent();
                    if (response.isSuccess())
                    {
                        // regionMatches with ignoreCase true compares the first two characters to
                        // "ok". Unlike substring, it returns false for a shorter body instead of
                        // throwing, so such replies take the logged error branch.
                        if (response.body().regionMatches(true, 0, "ok", 0, 2))
                        {
                            busEvent.m_ID = 1; // 1 -> SendOrderStatus
                            // m_pastKM is cleared so subscribers can tell this event from the one
                            // SendOrderStatusWithKM posts under the same ID 1.
                            busEvent.m_pastKM = null;

                            BusProvider.getInstance().post(busEvent);
                        }
                        else
                        {
                            CareManDataSource m_Datasource = new CareManDataSource(_context);
                            m_Datasource.open();
                            DebugLog log = new DebugLog();
                            // The rejected body is logged in full, so the exact server answer can
                            // be inspected later.
                            log.setMessage("Fehler bei Antwort. Antwort war: " + response.body());
                            m_Datasource.CreateLogEntry(_context, log);
                            m_Datasource.close();

                            busEvent.m_ID = -1; // -1 -> Error
                            BusProvider.getInstance().post(busEvent);
                        }
                    }
                    else
                    {
                        try
                        {
                            CareManDataSource m_Datasource = new CareManDataSource(_context);
                            m_Datasource.open();
                            DebugLog log = new DebugLog();
                            // For a non-2xx reply the HTTP reason phrase is what gets logged.
                            log.setMessage(response.message());
                            m_Datasource.CreateLogEntry(_context, log);
                            m_Datasource.close();

                        }
                        catch (Exception ex)
                        {
                            // If writing the log entry fails, a second data source logs the
                            // exception's message instead. A failure there escapes onResponse
                            // before the error event is posted.
                            CareManDataSource m_Datasource = new CareManDataSource(_context);
                            m_Datasource.open();
                            DebugLog log = new DebugLog();
                            log.setMessage(ex.getMessage());
                            m_Datasource.CreateLogEntry(_context, log);
                            m_Datasource.close();
                        }

                        busEvent.m_ID = -1; // -1 -> Error
                        BusProvider.getInstance().post(busEvent);

                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    CareManDataSource m_Datasource = new CareManDataSource(_context);
                    m_Datasource.open();
                    DebugLog log = new DebugLog();
                    // Stores whatever getMessage returns, which may be null for some Throwables.
                    log.setMessage(t.getMessage());
                    m_Datasource.CreateLogEntry(_context, log);
                    m_Datasource.close();

                     BusEvent busEvent = new BusEvent();
                     busEvent.m_ID = -1; // -1 -> Error
                     BusProvider.getInstance().post(busEvent);
                }
            });
        }
        catch (Exception ex)
        {
            // This path posts the error event without writing a log entry.
            BusEvent busEvent = new BusEvent();
            busEvent.m_ID = -1; // -1 -> Error
            BusProvider.getInstance().post(busEvent);
        }
    }

    /**
     * Works like SendOrderStatus but posts event 4 on "ok" and nothing otherwise. There is no -1
     * event and no log, so a subscriber waiting on it hears nothing after a rejection or failure.
     */
    public void SendOrderStatusNotFromSingleOrder(final Context context, String status, String JobID, String latitude, String longitude, String ip)
    {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String imei = sharedPref.getString("imei", "ERROR");

        String serverAdress = sharedPref.getString("serverAdress", "ERROR");
        String serverPath = sharedPref.getString("serverPath", "ERROR");
        String serverUrl = serverAdress + serverPath;

        String content = "Content=Status=" + status + ";PIN=" + imei + ";JOB=" + JobID + ";Datum=" +
                getDate() + ";Zeit=" + getTime() + ";latitude=" + latitude + ";longitude=" + longitude;

        if (ip != null)
            content += ip;

        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAdress).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.confirmOrder(serverUrl, content);


            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();
                    BusEvent busEvent = new BusEvent();
                    if (response.isSuccess())
                    {
                        if (response.body().regionMatches(true, 0, "ok", 0, 2))
                        {
                            busEvent.m_ID = 4; // 4 -> SendOrderStatusNotFromSingleOrder
                            BusProvider.getInstance().post(busEvent);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t)
                {

                }
            });
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Works like SendOrderStatus with the odometer value _km appended as KM. _km is final so the
     * callback can carry it back in the event.
     */
    public void SendOrderStatusWithKM(final Context _context, String _status, String _JobID, String _latitude, String _longitude, final String _km, String _ip)
    {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        String imei = sharedPref.getString("imei", "ERROR");

        String serverAdress = sharedPref.getString("serverAdress", "ERROR");
        String serverPath = sharedPref.getString("serverPath", "ERROR");
        String serverUrl = serverAdress + serverPath;

        String content = "Content=Status=" + _status + ";PIN=" + imei + ";JOB=" + _JobID + ";Datum=" +
                getDate() + ";Zeit=" + getTime() + ";latitude=" + _latitude + ";longitude=" + _longitude + ";KM=" + _km;

        if (_ip != null)
            content += _ip;

        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAdress).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.confirmOrder(serverUrl, content);



            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();
                    BusEvent busEvent = new BusEvent();
                    if (response.isSuccess())
                    {
                        if (response.body().regionMatches(true, 0, "ok", 0, 2))
                        {
                            busEvent.m_ID = 1; // 1 -> SendOrderStatus
                            // The event reuses ID 1 and differs from SendOrderStatus's only by a
                            // non-null m_pastKM.
                            busEvent.m_pastKM = _km;

                            BusProvider.getInstance().post(busEvent);
                        }
                        else
                        {
                            CareManDataSource m_Datasource = new CareManDataSource(_context);
                            m_Datasource.open();
                            DebugLog log = new DebugLog();
                            log.setMessage("Fehler bei Antwort. Antwort war: " + response.body());
                            m_Datasource.CreateLogEntry(_context, log);
                            m_Datasource.close();

                            busEvent.m_ID = -1; // -1 -> Error
                            BusProvider.getInstance().post(busEvent);
                        }
                    }
                    else
                    {
                        try
                        {
                            CareManDataSource m_Datasource = new CareManDataSource(_context);
                            m_Datasource.open();
                            DebugLog log = new DebugLog();
                            log.setMessage(response.message());
                            m_Datasource.CreateLogEntry(_context, log);
                            m_Datasource.close();

                        }
                        catch (Exception ex)
                        {
                            CareManDataSource m_Datasource = new CareManDataSource(_context);
                            m_Datasource.open();
                            DebugLog log = new DebugLog();
                            log.setMessage(ex.getMessage());
                            m_Datasource.CreateLogEntry(_context, log);
                            m_Datasource.close();
                        }

                        busEvent.m_ID = -1; // -1 -> Error
                        BusProvider.getInstance().post(busEvent);

                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    CareManDataSource m_Datasource = new CareManDataSource(_context);
                    m_Datasource.open();
                    DebugLog log = new DebugLog();
                    log.setMessage(t.getMessage());
                    m_Datasource.CreateLogEntry(_context, log);
                    m_Datasource.close();

                    BusEvent busEvent = new BusEvent();
                    busEvent.m_ID = -1; // -1 -> Error
                    BusProvider.getInstance().post(busEvent);
                }
            });
        }
        catch (Exception ex)
        {
            BusEvent busEvent = new BusEvent();
            busEvent.m_ID = -1; // -1 -> Error
            BusProvider.getInstance().post(busEvent);
        }
    }


    /**
     * Reports a destination status for one stop of job _JobID. On "ok" it posts event 3 with the
     * stop number and transport status echoed back, so the subscriber knows which stop was
     * confirmed; otherwise it logs and posts -1 like SendOrderStatus.
     */
    public void SendPastStatus(final Context _context, String _JobID, final String _pastNumber, final String _transport, String _latitude, String _longitude, String _ip)
    {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        String imei = sharedPref.getString("imei", "ERROR");
        String serverAdress = sharedPref.getString("serverAdress", "ERROR");
        String serverPath = sharedPref.getString("serverPath", "ERROR");
        String serverUrl = serverAdress + serverPath;

        // The status is fixed to Zielort, _pastNumber goes out as ID and _transport as
        // TRANSPORTSTATUS.
        String content = "Content=Status=Zielort" + ";PIN=" + imei + ";JOB=" + _JobID + ";ID=" + _pastNumber +
                ";TRANSPORTSTATUS=" + _transport + ";Datum=" + getDate() + ";Zeit=" + getTime() + ";latitude=" + _latitude +
                ";longitude=" + _longitude;

        if (_ip != null)
            content += _ip;

        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAdress).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.confirmOrder(serverUrl, content);


            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();
                    BusEvent busEvent = new BusEvent();
                    if (response.isSuccess())
                    {
                        if (response.body().regionMatches(true, 0, "ok", 0, 2))
                        {
                            busEvent.m_ID = 3; // 3 -> SendPastStatus
                            // _pastNumber and _transport are final so this callback can copy them
                            // into the event.
                            busEvent.m_pastID = _pastNumber;
                            busEvent.m_pastTransported = _transport;
                            busEvent.m_pastKM = null;

                            BusProvider.getInstance().post(busEvent);
                        }
                        else
                        {
                            CareManDataSource m_Datasource = new CareManDataSource(_context);
                            m_Datasource.open();
                            DebugLog log = new DebugLog();
                            log.setMessage("Fehler bei Antwort. Antwort war: " + response.body());
                            m_Datasource.CreateLogEntry(_context, log);
                            m_Datasource.close();

                            busEvent.m_ID = -1; // -1 -> Error
                            BusProvider.getInstance().post(busEvent);
                        }
                    }
                    else
                    {
                        try
                        {
                            CareManDataSource m_Datasource = new CareManDataSource(_context);
                            m_Datasource.open();
                            DebugLog log = new DebugLog();
                            log.setMessage(response.message());
                            m_Datasource.CreateLogEntry(_context, log);
                            m_Datasource.close();

                        }
                        catch (Exception ex)
                        {
                            CareManDataSource m_Datasource = new CareManDataSource(_context);
                            m_Datasource.open();
                            DebugLog log = new DebugLog();
                            log.setMessage(ex.getMessage());
                            m_Datasource.CreateLogEntry(_context, log);
                            m_Datasource.close();
                        }

                        busEvent.m_ID = -1; // -1 -> Error
                        BusProvider.getInstance().post(busEvent);

                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    CareManDataSource m_Datasource = new CareManDataSource(_context);
                    m_Datasource.open();
                    DebugLog log = new DebugLog();
                    log.setMessage(t.getMessage());
                    m_Datasource.CreateLogEntry(_context, log);
                    m_Datasource.close();

                    BusEvent busEvent = new BusEvent();
                    busEvent.m_ID = -1; // -1 -> Error
                    BusProvider.getInstance().post(busEvent);
                }
            });
        }
        catch (Exception ex)
        {
            BusEvent busEvent = new BusEvent();
            busEvent.m_ID = -1; // -1 -> Error
            BusProvider.getInstance().post(busEvent);
        }
    }

    /**
     * Same as SendPastStatus with KM appended, and the event carries _km in m_pastKM instead of
     * null.
     */
    public void SendPastStatusWithKM(final Context _context, String _JobID, final String _pastNumber, final String _transport, String _latitude, String _longitude, final String _km, String _ip)
    {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        String imei = sharedPref.getString("imei", "ERROR");
        String serverAdress = sharedPref.getString("serverAdress", "ERROR");
        String serverPath = sharedPref.getString("serverPath", "ERROR");
        String serverUrl = serverAdress + serverPath;

        String content = "Content=Status=Zielort" + ";PIN=" + imei + ";JOB=" + _JobID + ";ID=" + _pastNumber +
                ";TRANSPORTSTATUS=" + _transport + ";Datum=" + getDate() + ";Zeit=" + getTime() + ";latitude=" + _latitude +
                ";longitude=" + _longitude + ";KM=" + _km;

        if (_ip != null)
            content += _ip;

        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAdress).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.confirmOrder(serverUrl, content);



            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();
                    BusEvent busEvent = new BusEvent();
                    if (response.isSuccess())
                    {
                        if (response.body().regionMatches(true, 0, "ok", 0, 2))
                        {
                            busEvent.m_ID = 3; // 3 -> SendPastStatus
                            busEvent.m_pastID = _pastNumber;
                            busEvent.m_pastTransported = _transport;
                            busEvent.m_pastKM = _km;

                            BusProvider.getInstance().post(busEvent);
                        }
                        else
                        {
                            CareManDataSource m_Datasource = new CareManDataSource(_context);
                            m_Datasource.open();
                            DebugLog log = new DebugLog();
                            log.setMessage("Fehler bei Antwort. Antwort war: " + response.body());
                            m_Datasource.CreateLogEntry(_context, log);
                            m_Datasource.close();

                            busEvent.m_ID = -1; // -1 -> Error
                            BusProvider.getInstance().post(busEvent);
                        }
                    }
                    else
                    {
                        try
                        {
                            CareManDataSource m_Datasource = new CareManDataSource(_context);
                            m_Datasource.open();
                            DebugLog log = new DebugLog();
                            log.setMessage(response.message());
                            m_Datasource.CreateLogEntry(_context, log);
                            m_Datasource.close();

                        }
                        catch (Exception ex)
                        {
                            CareManDataSource m_Datasource = new CareManDataSource(_context);
                            m_Datasource.open();
                            DebugLog log = new DebugLog();
                            log.setMessage(ex.getMessage());
                            m_Datasource.CreateLogEntry(_context, log);
                            m_Datasource.close();
                        }

                        busEvent.m_ID = -1; // -1 -> Error
                        BusProvider.getInstance().post(busEvent);

                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    CareManDataSource m_Datasource = new CareManDataSource(_context);
                    m_Datasource.open();
                    DebugLog log = new DebugLog();
                    log.setMessage(t.getMessage());
                    m_Datasource.CreateLogEntry(_context, log);
                    m_Datasource.close();

                    BusEvent busEvent = new BusEvent();
                    busEvent.m_ID = -1; // -1 -> Error
                    BusProvider.getInstance().post(busEvent);
                }
            });
        }
        catch (Exception ex)
        {
            BusEvent busEvent = new BusEvent();
            busEvent.m_ID = -1; // -1 -> Error
            BusProvider.getInstance().post(busEvent);
        }
    }



    /**
     * Confirms job jobID with the fixed status value 78 and zero coordinates. The reply is not
     * evaluated, so the caller gets no feedback.
     */
    public void ConfirmOrder(Context context, String jobID, String ip)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String imei = sharedPref.getString("imei", "ERROR");

        String serverAdress = sharedPref.getString("serverAdress", "ERROR");
        String serverPath = sharedPref.getString("serverPath", "ERROR");
        String serverUrl = serverAdress + serverPath;

        // Keys here are upper-case (DATUM, ZEIT, LATITUDE, LONGITUDE), unlike the mixed-case keys
        // of the other status senders.
        String content = "CONTENT=STATUS=78;PIN=" + imei + ";JOB=" + jobID +  ";DATUM=" + getDate() + ";ZEIT=" + getTime() +
                ";LATITUDE=0;LONGITUDE=0";

        if (ip != null)
            content += ip;


        try
        {
            final CareManDataSource m_DataSource = new CareManDataSource(context);
            m_DataSource.open();
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAdress).addConverterFactory(SimpleXmlConverterFactory.create()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.confirmOrder(serverUrl, content);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    if (response.isSuccess())
                    {
                    }
                    else
                    {
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch (Exception ex)
        {

        }
    }


    /**
     * Logs the shift in with car, driver and co-driver read from preferences and the given
     * odometer reading. On "ok" it marks the shift as logged in. When the first core data row's
     * SchichtSenden is "J", it also sends status "2" through sendStatus.
     */
    public void sendShiftLoginWithKM(final Context _context, String km, final String _ip)
    {


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        final String imei = sharedPref.getString("imei", "ERROR");

        String car = sharedPref.getString(_context.getResources().getString(R.string.shift_car_key), "ERROR");
        String driver = sharedPref.getString(_context.getResources().getString(R.string.shift_driver_key), "ERROR");
        String coDriver = sharedPref.getString(_context.getResources().getString(R.string.shift_coDriver_key), "ERROR");



        final String serverAdress = sharedPref.getString("serverAdress", "ERROR");
        final String serverPath = sharedPref.getString("serverPath", "ERROR");
        final String serverUrl = serverAdress + serverPath;


        // For example, car "C", driver "D", co-driver "E" and km "100" give
        // "CONTENT=STATUS=ANMELDUNG;PIN=<imei>;FAHRZEUG=C;FAHRER=D;BEIFAHRER=E;Datum=<date>;Zeit=<time>;KM=100".
        String additionToServer = "CONTENT=STATUS=ANMELDUNG;PIN=" + imei + ";FAHRZEUG=" + car + ";FAHRER=" + driver + ";BEIFAHRER=" +
                coDriver + ";Datum=" + getDate() + ";Zeit=" + getTime() + ";KM=" + km;

        // _ip is final because the callback forwards it to sendStatus, so the follow-up status
        // carries the same suffix.
        if (_ip != null)
            additionToServer += _ip;


        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAdress).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.sendTextMessage(serverUrl, additionToServer);



            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();

                    if (response.isSuccess())
                    {
                        try
                        {
                            if (response.body().substring(0, 2).equalsIgnoreCase("ok"))
                            {
                                // The logged-in flag is written before core data is read, so it
                                // stays set even if the lookup below throws into the empty catch.
                                PreferenceManager.getDefaultSharedPreferences(_context).edit()
                                        .putBoolean(_context.getResources().getString(R.string.shift_loggedIn_key), true)
                                        .apply();
                                CareManDataSource m_DataSource = new CareManDataSource(_context);
                                m_DataSource.open();
                                List<coredataItem> coredataItems = m_DataSource.getCoreData();

                                coredataItem coredataItem = null;

                                // Only the first core data row is checked, and the comparison
                                // ignores case, so "j" also triggers the status. A null
                                // SchichtSenden throws, and then no status is sent.
                                if (coredataItems.size() > 0)
                                    coredataItem = coredataItems.get(0);

                                // Send the shift status only if the core data asks for it
                                if (coredataItem != null && coredataItem.SchichtSenden.equalsIgnoreCase("J"))
                                {
                                    // 2 -> Anmeldung bei aktiver Schicht
                                    sendStatus(_context, "2", "0", "0", _ip);
                                }

                                m_DataSource.close();
                            }
                        }
                        catch (Exception ex)
                        {

                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch (Exception ex)
        {

        }

    }

    /**
     * Same as sendShiftLoginWithKM with KM fixed to 0.
     */
    public void sendShiftLogin(final Context _context, final String _ip)
    {


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        final String imei = sharedPref.getString("imei", "ERROR");

        String car = sharedPref.getString(_context.getResources().getString(R.string.shift_car_key), "ERROR");
        String driver = sharedPref.getString(_context.getResources().getString(R.string.shift_driver_key), "ERROR");
        String coDriver = sharedPref.getString(_context.getResources().getString(R.string.shift_coDriver_key), "ERROR");



        final String serverAdress = sharedPref.getString("serverAdress", "ERROR");
        final String serverPath = sharedPref.getString("serverPath", "ERROR");
        final String serverUrl = serverAdress + serverPath;


        String additionToServer = "CONTENT=STATUS=ANMELDUNG;PIN=" + imei + ";FAHRZEUG=" + car + ";FAHRER=" + driver + ";BEIFAHRER=" +
                coDriver + ";Datum=" + getDate() + ";Zeit=" + getTime() + ";KM=0";

        if (_ip != null)
            additionToServer += _ip;


        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAdress).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.sendTextMessage(serverUrl, additionToServer);



            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();

                    if (response.isSuccess())
                    {
                        try
                        {

                            if (response.body().substring(0, 2).equalsIgnoreCase("ok"))
                            {
                                PreferenceManager.getDefaultSharedPreferences(_context).edit()
                                        .putBoolean(_context.getResources().getString(R.string.shift_loggedIn_key), true)
                                        .apply();

                                CareManDataSource m_DataSource = new CareManDataSource(_context);
                                m_DataSource.open();
                                List<coredataItem> coredataItems = m_DataSource.getCoreData();

                                coredataItem coredataItem = null;

                                if (coredataItems.size() > 0)
                                    coredataItem = coredataItems.get(0);

                                // Send the shift status only if the core data asks for it
                                if (coredataItem != null && coredataItem.SchichtSenden.equalsIgnoreCase("J"))
                                {
                                    // 2 -> Anmeldung bei aktiver Schicht
                                    sendStatus(_context, "2", "0", "0", _ip);
                                }

                                m_DataSource.close();
                            }
                        }
                        catch (Exception ex)
                        {

                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch (Exception ex)
        {

        }

    }

    /**
     * Logs the shift off with the same message shape, using STATUS=ABMELDUNG and KM=0. On "ok" it
     * clears the logged-in flag, and when SchichtSenden is "J" it sends status "6".
     */
    public void sendShiftLogoff(final Context _context, final String _ip)
    {


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        final String imei = sharedPref.getString("imei", "ERROR");

        String car = sharedPref.getString(_context.getResources().getString(R.string.shift_car_key), "ERROR");
        String driver = sharedPref.getString(_context.getResources().getString(R.string.shift_driver_key), "ERROR");
        String coDriver = sharedPref.getString(_context.getResources().getString(R.string.shift_coDriver_key), "ERROR");



        final String serverAdress = sharedPref.getString("serverAdress", "ERROR");
        final String serverPath = sharedPref.getString("serverPath", "ERROR");
        final String serverUrl = serverAdress + serverPath;


        String additionToServer = "CONTENT=STATUS=ABMELDUNG;PIN=" + imei + ";FAHRZEUG=" + car + ";FAHRER=" + driver + ";BEIFAHRER=" +
                coDriver + ";Datum=" + getDate() + ";Zeit=" + getTime() + ";KM=0";

        if (_ip != null)
            additionToServer += _ip;


        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAdress).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.sendTextMessage(serverUrl, additionToServer);


            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();

                    if (response.isSuccess())
                    {
                        try
                        {
                            if (response.body().substring(0, 2).equalsIgnoreCase("ok"))
                            {
                                // false here is the counterpart of the true written by both login
                                // methods. It is written only after a confirmed "ok", so a failed
                                // logoff leaves the shift marked as logged in.
                                PreferenceManager.getDefaultSharedPreferences(_context).edit()
                                        .putBoolean(_context.getResources().getString(R.string.shift_loggedIn_key), false)
                                        .apply();
                                CareManDataSource m_DataSource = new CareManDataSource(_context);
                                m_DataSource.open();
                                List<coredataItem> coredataItems = m_DataSource.getCoreData();

                                coredataItem coredataItem = null;

                                if (coredataItems.size() > 0)
                                    coredataItem = coredataItems.get(0);

                                // Send the shift status only if the core data asks for it
                                if (coredataItem != null && coredataItem.SchichtSenden.equalsIgnoreCase("J"))
                                {
                                    // 6 -> Abmeldung bei aktiver Schicht
                                    sendStatus(_context, "6", "0", "0", _ip);
                                }

                                m_DataSource.close();
                            }
                        }
                        catch (Exception ex)
                        {

                        }
                    }
                }
                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch (Exception ex)
        {

        }

    }


    /**
     * Reports the device's new IP. Here ip is the payload after IP= rather than a suffix, and the
     * device is identified by DeviceID instead of PIN. The reply is ignored.
     */
    public void sendIP(final Context context, String ip)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String imei = sharedPref.getString("imei", "ERROR");

        String serverAdress = sharedPref.getString("serverAdress", "ERROR");
        String serverPath = sharedPref.getString("serverPath", "ERROR");
        String serverUrl = serverAdress + serverPath;

        String content = "Content=Status=NEWIP;" + "DeviceID=" + imei + ";Datum=" + getDate() + ";Zeit=" + getTime()
               + ";IP=" + ip;

        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAdress).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.sendTextMessage(serverUrl, content);



            call.enqueue(new Callback<String>()
            {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit)
                {
                    try
                    {
                        retrofit.baseUrl();
                    }
                    catch (Exception ex)
                    {

                    }

                }

                @Override
                public void onFailure(Throwable t)
                {
                }
            });
        }
        catch (Exception ex)
        {

        }

    }

    /**
     * Sends free text typed by the user, identified by DeviceID. The reply is ignored.
     */
    public void sendTextMessage(final Context context, String Freitext, String ip)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String imei = sharedPref.getString("imei", "ERROR");

        String serverAdress = sharedPref.getString("serverAdress", "ERROR");
        String serverPath = sharedPref.getString("serverPath", "ERROR");
        String serverUrl = serverAdress + serverPath;

        // Each \n and \r becomes "|" separately, so "a\r\nb" turns into "a||b". A null Freitext
        // throws here, before the try, out to the caller.
        Freitext = Freitext.replaceAll("[\n\r]", "|");

        String content = "Content=Status=FREITEXT;" + "DeviceID=" + imei + ";Datum=" + getDate() + ";Zeit=" + getTime()
                + ";TEXT=" + Freitext;

        if (ip != null)
            content += ip;

        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAdress).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.sendTextMessage(serverUrl, content);



            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    try
                    {
                        retrofit.baseUrl();
                    }
                    catch (Exception ex)
                    {

                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch (Exception ex)
        {

        }


    }




    // Content=Status=Signature;JOB=<job>;Data=<base64>
    public void sendSignature(final Context _context, String _jobID, String _sig, String _ip)
    {
        // Sends the signature _sig for job _jobID. If it is not confirmed with "ok" for any reason
        // (rejection, non-2xx status, exception or network failure), the full message is saved as
        // an OutstandingMessage for sendOutstandingMessage to retry.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);

        final String serverAdress = sharedPref.getString("serverAdress", "ERROR");
        final String serverPath = sharedPref.getString("serverPath", "ERROR");
        final String serverUrl = serverAdress + serverPath;

        String content = "Content=Status=Signature;" + "JOB=" + _jobID + ";Data=" + _sig;

        if (_ip != null)
            content += _ip;

        // content is reassigned above, so a final copy is needed for the anonymous callback to
        // capture it. The saved copy already includes the ip suffix.
        final String messageContent = content;

        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAdress).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.sendTextMessage(serverUrl, content);



            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    try
                    {
                        retrofit.baseUrl();

                        if (response.isSuccess())
                        {
                            try
                            {
                                // If it isn't delivered save it in outstanding messages
                                if (!response.body().substring(0, 2).equalsIgnoreCase("ok"))
                                {
                                    CareManDataSource m_DataSource = new CareManDataSource(_context);
                                    try
                                    {
                                        OutstandingMessage outstandingMessage = new OutstandingMessage(messageContent);
                                        m_DataSource.open();
                                        m_DataSource.InsertOutstandingMessage(_context, outstandingMessage);
                                    }
                                    catch (Exception e)
                                    {

                                    }
                                    finally
                                    {
                                        // finally closes the data source even when opening or
                                        // inserting fails. A failed insert is not reported, so
                                        // that message is lost.
                                        m_DataSource.close();
                                    }

                                }
                                else
                                {
                                    // Only a confirmed "ok" shows a toast; saving for later is
                                    // silent.
                                    Toast.makeText(_context, "Unterschrift übertragen", Toast.LENGTH_SHORT).show();
                                }

                            }
                            catch (Exception ex)
                            {
                                // This catch is reached when the body is null or shorter than two
                                // characters, and the message is saved just as for a rejection.
                                CareManDataSource m_DataSource = new CareManDataSource(_context);
                                try
                                {
                                    OutstandingMessage outstandingMessage = new OutstandingMessage(messageContent);
                                    m_DataSource.open();
                                    m_DataSource.InsertOutstandingMessage(_context, outstandingMessage);
                                }
                                catch (Exception e)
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
                            // A non-2xx status reuses onFailure with a null Throwable. onFailure
                            // never reads its argument and only saves the message.
                            onFailure(null);
                        }
                    }
                    catch (Exception ex)
                    {
                        // This catch takes anything the inner handlers let through, so every
                        // non-"ok" outcome ends in a save attempt.
                        CareManDataSource m_DataSource = new CareManDataSource(_context);
                        try
                        {
                            OutstandingMessage outstandingMessage = new OutstandingMessage(messageContent);
                            m_DataSource.open();
                            m_DataSource.InsertOutstandingMessage(_context, outstandingMessage);
                        }
                        catch (Exception e)
                        {

                        }
                        finally
                        {
                            m_DataSource.close();
                        }

                    }

                }

                @Override
                public void onFailure(Throwable t) {
                    CareManDataSource m_DataSource = new CareManDataSource(_context);
                    try
                    {
                        OutstandingMessage outstandingMessage = new OutstandingMessage(messageContent);
                        m_DataSource.open();
                        m_DataSource.InsertOutstandingMessage(_context, outstandingMessage);
                    }
                    catch (Exception e)
                    {

                    }
                    finally
                    {
                        m_DataSource.close();
                    }
                }
            });
        }
        catch (Exception ex)
        {

        }

    }

    /**
     * Resends one stored message and deletes it by its ID once the server replies "ok". On any
     * other outcome, including a network failure, it stays stored for a later attempt.
     */
    public void sendOutstandingMessage(final Context _context, final OutstandingMessage _outstandingMessage, String _ip)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);

        final String serverAddress = sharedPref.getString("serverAdress", "ERROR");
        final String serverPath = sharedPref.getString("serverPath", "ERROR");
        final String serverUrl = serverAddress + serverPath;


        // The stored content is sent as saved, with _ip appended when given. Content saved by
        // sendSignature already carries the ip suffix of its first attempt.
        String content = _ip != null ? _outstandingMessage.getContent() + _ip : _outstandingMessage.getContent();

        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAddress).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.sendTextMessage(serverUrl, content);

            call.enqueue(new Callback<String>()
            {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit)
                {
                    try
                    {
                        retrofit.baseUrl();

                        if (response.isSuccess())
                        {
                            try
                            {
                                String output = response.body();
                                // Delivered -> remove it from the outstanding messages
                                if (output.substring(0, 2).equalsIgnoreCase("ok"))
                                {
                                    CareManDataSource m_DataSource = new CareManDataSource(_context);
                                    try
                                    {
                                        m_DataSource.open();
                                        // Deletion happens only after an "ok" reply, so a message
                                        // leaves the store only once the server has confirmed it.
                                        m_DataSource.deleteOutstandingMessageByID(_outstandingMessage.getID());
                                    }
                                    catch (Exception e)
                                    {

                                    }
                                    finally
                                    {
                                        m_DataSource.close();
                                    }

                                }

                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    }
                    catch (Exception ex)
                    {

                    }

                }

                @Override
                public void onFailure(Throwable t)
                {
                }
            });
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Sends a bare status with position. The parameters come as longitude then latitude, while the
     * message lists latitude first. The shift methods pass "0" for both, so the order does not
     * matter there.
     */
    public void sendStatus(final Context context, String status, String longitude, String latitude, String ip)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String imei = sharedPref.getString("imei", "ERROR");

        String serverAddress = sharedPref.getString("serverAdress", "ERROR");
        String serverPath = sharedPref.getString("serverPath", "ERROR");
        String serverUrl = serverAddress + serverPath;

        // For example, status "2" with both coordinates "0" gives
        // "Content=Status=2;PIN=<imei>;Datum=<date>;Zeit=<time>;latitude=0;longitude=0" before the
        // ip suffix.
        String content = "Content=Status=" + status + ";" + "PIN=" + imei + ";Datum=" + getDate() + ";Zeit=" + getTime()
                + ";latitude=" + latitude + ";longitude=" + longitude;

        if (ip != null)
            content += ip;

        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAddress).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.sendStatus(serverUrl, content);



            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    try
                    {
                        retrofit.baseUrl();
                    }
                    catch (Exception ex)
                    {

                    }

                }

                @Override
                public void onFailure(Throwable t) {
                }
            });
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Sends the fixed status value 100 with PIN, date and time through registerAPI.sendStatus. The
     * reply is ignored.
     */
    public void SendUpgradeAkk(final Context context, String ip)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String imei = sharedPref.getString("imei", "ERROR");

        String serverAddress = sharedPref.getString("serverAdress", "ERROR");
        String serverPath = sharedPref.getString("serverPath", "ERROR");
        String serverUrl = serverAddress + serverPath;

        String content = "Content=Status=100;" + "PIN=" + imei + ";Datum=" + getDate() + ";Zeit=" + getTime();

        if (ip != null)
            content += ip;

        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAddress).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.sendStatus(serverUrl, content);



            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    try
                    {
                        retrofit.baseUrl();
                    }
                    catch (Exception ex)
                    {

                    }

                }

                @Override
                public void onFailure(Throwable t) {
                }
            });
        }
        catch (Exception ex)
        {

        }
    }



    /**
     * Registers the device with the configured server using the stored imei and "regid", each
     * falling back to "ERROR". The outcome is shown as a toast with the HTTP reason phrase.
     */
    public void registrationOnServer(final Context _context, String ip)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        String regId = sharedPref.getString("regid", "ERROR");
        String imei = sharedPref.getString("imei", "ERROR");


        String serverAdress = sharedPref.getString("serverAdress", "ERROR");
        String serverPath = sharedPref.getString("serverPath", "ERROR");
        String serverUrl = serverAdress + serverPath;



        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAdress).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.register(serverUrl, imei, regId, ip);


            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();

                    // Success here means a 2xx status only; the body text is not inspected.
                    if (response.isSuccess()) {
                        String answer = response.body();
                        Toast.makeText(_context, "Erfolgreich: " + response.message(), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(_context, "Fehler: " + response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch (Exception ex)
        {

        }

    }

    /**
     * Sends a caller-built request and turns the reply into an SMS. The number after NUMMER= and
     * the text after TEXT= are passed to sendSms.
     */
    public void getSMSTarget(final Context context, String request, String ip)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        String serverAdress = sharedPref.getString("serverAdress", "ERROR");
        String serverPath = sharedPref.getString("serverPath", "ERROR");
        String serverUrl = serverAdress + serverPath;

        if (ip != null)
            request += ip;

        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAdress).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.sendTextMessage(serverUrl, request);



            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();

                    if (response.isSuccess())
                    {
                        try
                        {
                            String content = response.body();

                            String numberString = "NUMMER=";
                            String textString = "TEXT=";
                            int numberIndex = content.indexOf(numberString);
                            int textIndex = content.indexOf(textString);

                            // The number runs from 7 characters past the start of "NUMMER=", its
                            // length, up to the first ";" in the whole body, so NUMMER must be the
                            // first field. For example, "NUMMER=0123;TEXT=Hi<BR>all" gives number
                            // "0123".
                            String number = content.substring(numberIndex + 7, content.indexOf(";"));
                            // The text takes everything after the 5-character "TEXT=" to the end
                            // of the body, so TEXT must be the last field. In the example this
                            // gives "Hi<BR>all".
                            String text = content.substring(textIndex + 5);

                            // Convert linebreaks
                            text = text.replace("<BR>", "\n");

                            // "<BR>" has been replaced by a newline at this point, so the example
                            // sends "Hi\nall". An exception while parsing or sending is swallowed
                            // and no SMS goes out.
                            sendSms(number, text);

                        }
                        catch (Exception ex)
                        {

                        }
                    }

                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Sends a GPS position report with date and time through confirmOrder. The reply is ignored.
     */
    public void SendGPSPosition(final Context context, String latitude, String longitude, String ip)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String imei = sharedPref.getString("imei", "ERROR");

        String serverAddress = sharedPref.getString("serverAdress", "ERROR");
        String serverPath = sharedPref.getString("serverPath", "ERROR");
        String serverUrl = serverAddress + serverPath;

        String content = "Content=Status=GPS" + ";PIN=" + imei + ";latitude=" + latitude + ";longitude=" + longitude
                + ";Datum=" + getDate() + ";Zeit=" + getTime();

        if (ip != null)
            content += ip;

        try
        {
            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAddress).addConverterFactory(new ToStringConverterFactory()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<String> call = service.confirmOrder(serverUrl, content);



            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
        catch (Exception ex)
        {

        }

    }


    /**
     * Downloads the device's core data as XML and replaces the locally stored core data with it. A
     * notification announces the import and toasts report its result.
     */
    public void getCoreData(final Context context, String MessageID, String ip)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String imei = sharedPref.getString("imei", "ERROR");

        String serverAddress = sharedPref.getString("serverAdress", "ERROR");
        String serverPath = sharedPref.getString("serverPath", "ERROR");
        String serverUrl = serverAddress + serverPath;

        // For example, imei "X" and MessageID "M" give
        // "CONTENT=STATUS=STAMMDATEN;DATEI=X;MessageId=M" before any ip suffix. A null MessageID
        // leaves that field out.
        String content = "CONTENT=STATUS=STAMMDATEN;DATEI=" + imei;
        if (MessageID != null)
            content += ";MessageId=" + MessageID;
        if (ip != null)
            content += ip;

        try
        {
            // The notification is shown before the request is sent, so it announces the start of
            // the import, not its success.
            showNotification("Stammdaten werden importiert", "Import", context);
            // Stays open, the callback stores the received core data
            final CareManDataSource m_DataSource = new CareManDataSource(context);
            m_DataSource.open();

            Retrofit retrofit = new Retrofit.Builder().baseUrl(serverAddress).addConverterFactory(SimpleXmlConverterFactory.create()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<coredataItem> call = service.getCoreData(serverUrl, content);

            call.enqueue(new Callback<coredataItem>()
            {
                @Override
                public void onResponse(Response<coredataItem> response, Retrofit retrofit)
                {
                    try
                    {
                        Toast apToast = new Toast(context);
                        // This toast appears before the body is checked, so a failed conversion is
                        // followed by a second toast with the error.
                        Toast.makeText(context, "Übertragung erfolgreich; Speichert..", Toast.LENGTH_LONG).show();
                        coredataItem coredata = response.body();
                        // A body that could not be converted arrives as null. Throwing here routes
                        // it to the catch, which shows the HTTP reason phrase.
                        if (coredata == null)
                            throw new Exception(response.message());
                        // Delete runs before create so the table holds only the new data set. If
                        // createCoredata then throws, the table is left empty and the error is
                        // shown as a toast.
                        m_DataSource.deleteCoredatabase();
                        m_DataSource.createCoredata(context, coredata);
                        Toast.makeText(context, "Speichern erfolgreich..", Toast.LENGTH_LONG).show();
                    }
                    catch (Exception ex)
                    {
                        Toast apToast = new Toast(context);
                        Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // A network failure only shows a generic toast, and the existing core data
                    // stays untouched.
                    Toast.makeText(context, "Fehler", Toast.LENGTH_LONG).show();
                }
            });
        }
        catch (Exception ex)
        {
            // Uses the same notification ID as the start notice, so this replaces it.
            showNotification("Stammdaten Import fehlgeschlagen", "Import", context);
        }

    }

    /**
     * Fetches one order as XML from a fixed test base URL through registerAPI.getOrder.
     */
    public void getXML(final Context context)
    {
        try
        {

            final CareManDataSource m_DataSource = new CareManDataSource(context);

            m_DataSource.open();

            Retrofit retrofit = new Retrofit.Builder().baseUrl("http://ordertest.example/").addConverterFactory(SimpleXmlConverterFactory.create()).build();
            registerAPI service = retrofit.create(registerAPI.class);
            Call<orderItem> call = service.getOrder();

            call.enqueue(new Callback<orderItem>()
            {
                @Override
                public void onResponse(Response<orderItem> response, Retrofit retrofit)
                {
                    if (response.isSuccess())
                    {
                        orderItem item = response.body();
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
            // enqueue returns immediately, so this close runs before the callback does.
            m_DataSource.close();
        }
        catch (Exception ex)
        {

        }

    }


    /**
     * Sends message to number as an SMS without sent or delivery intents, so the outcome is not
     * reported back.
     */
    private void sendSms(String number, String message)
    {
        SmsManager smsManager = SmsManager.getDefault();

        // Above 160 characters the text is split by divideMessage and sent as a multipart message;
        // exactly 160 still goes as a single message.
        if (message.length() > 160)
        {
            ArrayList<String> parts = smsManager.divideMessage(message);
            smsManager.sendMultipartTextMessage(number, null, parts, null, null);
        }
        else
            smsManager.sendTextMessage(number, null, message, null, null);
    }

    /**
     * Lets Retrofit send and receive plain String bodies. It claims only the String type and
     * returns null for every other type, which makes Retrofit look for another registered factory.
     */
    public  final class ToStringConverterFactory extends Converter.Factory {

        @Override
        public Converter<ResponseBody, ?> fromResponseBody(final Type type, Annotation[] annotations) {
            if (String.class.equals(type)) {
                return new Converter<ResponseBody, Object>() {
                    @Override
                    public Object convert(ResponseBody body) throws IOException {
                        // Reads the whole response body into one String.
                        return body.string();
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
                        // Request strings are sent with media type text/plain.
                        return RequestBody.create(MediaType.parse("text/plain"), value);
                    }
                };
            }
            return null;
        }
    }


    /**
     * Returns the absolute whole-day distance between two dates. toDays truncates toward zero, so
     * 36 hours give 1, and minus 50 hours give -2, which is flipped to 2.
     */
    private long getDaysBetweenDates(Date sDate, Date eDate) {
        long msDiff = eDate.getTime() - sDate.getTime();
        long daysDiff = TimeUnit.MILLISECONDS.toDays(msDiff);
        if(daysDiff < 0)
            daysDiff = daysDiff * -1;
        return daysDiff;
    }

    /**
     * Posts a notification with sound that opens MainActivity when tapped and disappears after the
     * tap.
     */
    private void showNotification(String _message, String _subject, Context _context) {
        Intent intent = new Intent(_context, MainActivity.class);
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        Bitmap picture = BitmapFactory.decodeResource(_context.getResources(), R.drawable.sign_up_bmp);


        int requestGetID = 0;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every call,
        // updating it rather than creating a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(_context, requestGetID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(_context)
                        .setSmallIcon(R.drawable.sign_up)
                        .setLargeIcon(picture)
                        .setContentTitle(_subject)
                        .setContentText(_message)
                        .setSound(defaultSound)
                        .setAutoCancel(true)
                        .setColor(_context.getResources().getColor(R.color.colorAccent))
                        .setContentIntent(contentIntent);



        NotificationManager mNotifyMgr = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed ID makes each new notification replace the previous one instead of stacking.
        int m_NotificationID = 2;
        mNotifyMgr.notify(m_NotificationID, mBuilder.build());
    }

    /**
     * Formats the current time as 24-hour HH:mm:ss in the device's default time zone for the Zeit
     * fields, so five past nine in the evening becomes 21:05:00.
     */
    private String getTime() {
        Calendar calendar = Calendar.getInstance();

        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat mdformat = new SimpleDateFormat();
        mdformat.applyPattern("HH:mm:ss");
        String strDate = mdformat.format(calendar.getTime());

        return strDate;
    }

    /**
     * Formats the current date as dd.MM.yyyy, day first with dots, in the device's default time
     * zone, for the Datum fields.
     */
    private String getDate() {
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat mdformat = new SimpleDateFormat();
        mdformat.applyPattern("dd.MM.yyyy");
        String strDate = mdformat.format(calendar.getTime());

        return strDate;
    }
}
