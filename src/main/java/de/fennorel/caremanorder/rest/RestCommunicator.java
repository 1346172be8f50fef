/*
 * Routes each of its request methods to one of two helpers: a plain one, or an HTTPS one chosen by
 * the stored "encoded" network preference, which the constructor reads once. When the app-server
 * preference is on, the constructor also reads the device IP and Base64-encodes it. It keeps the
 * result in two forms: the bare encoded string, and a ";IP=" form that most forwarding methods
 * pass on. Building an instance ends by replaying the queued outstanding messages from the local
 * database, so creating one already sends over the network. It also builds Retrofit instances with
 * a string converter and, in encoded mode, an OkHttp client whose socket factory uses a bundled
 * certificate.
 */
package de.fennorel.caremanorder.rest;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.tls.OkHostnameVerifier;

import de.fennorel.caremanorder.CareManDataSource;
import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.rest.items.OutstandingMessage;
import de.fennorel.caremanorder.settings.SettingsIPUtil;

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
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import retrofit.Converter;
import retrofit.Retrofit;

import timber.log.Timber;

public class RestCommunicator {

    /**
     * Helper for the plain transport, used by every forwarding method whenever m_encoded is false.
     */
    private RestHelper m_Http = new RestHelper();
    /**
     * Helper for the HTTPS transport, used whenever m_encoded is true; each call goes to exactly
     * one of the two helpers.
     */
    private RestHelperHttps m_Https = new RestHelperHttps();
    /**
     * Read once in the constructor, so a later preference change does not reach this instance. It
     * picks the helper in each forwarding method and decides whether getRetrofitWithStringFactory
     * adds the certificate-backed client.
     */
    private boolean m_encoded = false;
    /**
     * When true, the constructor resolves the device IP, and GetOrderAfterAuth fetches the order
     * XML directly instead of taking the post-authentication path.
     */
    private boolean m_ownServerRunning = false;
    /**
     * Either null or ";IP=" followed by the Base64 of the address; it is the trailing argument of
     * most helper calls.
     */
    private String m_IP;
    private byte[] m_IPRaw;
    /**
     * Base64 of the address without the ";IP=" prefix. It is assigned only in the own-server
     * branch, so it stays null when that preference is off.
     */
    private String m_IPRawString;

    /**
     * Both flags default to false, so missing preferences mean plain transport and no own server.
     */
    public RestCommunicator(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        m_encoded = preferences.getBoolean(context.getResources().getString(R.string.settings_network_encoded_key), false);
        m_ownServerRunning = preferences.getBoolean(context.getResources().getString(R.string.settings_network_app_server_key), false);
        /**
         * Wenn eigener Server aktiv, dann IP ermitteln, codieren
         * codierte IP stehet in m_IP
         */
        if (m_ownServerRunning) {
            m_IP = SettingsIPUtil.getIPAddress(true);
            m_IPRaw = null;
            try {
                // getBytes with a charset name declares UnsupportedEncodingException, which is one
                // reason for the surrounding try.
                m_IPRaw = m_IP.getBytes("UTF-8");
                m_IPRawString = Base64.encodeToString(m_IPRaw, Base64.DEFAULT);
                // Encodes the same bytes a second time, so the result always equals ";IP=" plus
                // m_IPRawString.
                m_IP = ";IP=" + Base64.encodeToString(m_IPRaw, Base64.DEFAULT);
            } catch (Exception e) {
                // On any failure, for example a NullPointerException when getIPAddress yields
                // null, both IP fields fall back to null and the helpers receive no address.
                Timber.e(e);
                m_IP = null;
                m_IPRaw = null;
            }
        } else {
            m_IP = null;
            m_IPRaw = null;
        }

        // Hier wird versucht, die offenen Transaktionen abzuarbeiten
        sendOutstandingMessages(context);

    }

    // gibt das verwendete encoded zurueck
    public boolean isEncoded() {
        return m_encoded;
    }


    /**
     * Lets Retrofit calls declared with String results or String bodies exchange raw text. For any
     * other type both methods return null, which tells Retrofit to ask the next registered
     * factory.
     */
    public final class ToStringConverterFactory extends Converter.Factory {

        @Override
        public Converter<ResponseBody, ?> fromResponseBody(Type type, Annotation[] annotations) {
            if (String.class.equals(type)) {
                return new Converter<ResponseBody, Object>() {
                    @Override
                    public Object convert(ResponseBody value) throws IOException {
                        // Reads the whole response body into memory as one string, decoded with
                        // the body's charset.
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
                    public RequestBody convert(String s) throws IOException {
                        // RequestBody.create with a String encodes it as UTF-8 and sends it with a
                        // text/plain content type.
                        return RequestBody.create(MediaType.parse("text/plain"), s);
                    }
                };
            }

            return null;
        }
    }


    /**
     * Class for self signing
     */

    public class SelfSigningClientBuilder {


        /**
         * Wraps a new OkHttpClient in configureClient; getRetrofitWithStringFactory later replaces
         * the socket factory set there.
         */
        public OkHttpClient createClient() {
            return configureClient(new OkHttpClient());
        }

        /**
         * Changes the passed client in place and returns that same instance. It installs a
         * hostname verifier and a socket factory from an SSLContext built around the trust
         * managers below.
         */
        public OkHttpClient configureClient(final OkHttpClient client) {
            final TrustManager[] certs = new TrustManager[]{new X509TrustManager() {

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

            }};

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
                        // Delegates to OkHttp's default check, which matches the hostname against
                        // the names in the server certificate.
                        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                    }
                };
                // The verifier is set before the socket factory, so it stays on the client even
                // when the next line throws.
                client.setHostnameVerifier(hostnameVerifier);
                client.setSslSocketFactory(ctx.getSocketFactory());
            } catch (Exception ex) {
            }

            return client;
        }
    }


    /**
     * SSL config
     *
     * @param context
     * @return
     */


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static SSLContext getSSLConfig(Context context)
            throws CertificateException, IOException,
            KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        // Load CAs from an InputStream
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        // The stored server version selects the single trusted CA. Any value other than "16"
        // (case-insensitive), for example "17", loads certificate17use; "16" or a missing
        // preference loads certificate.
        Certificate ca = null;

        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.settings_network_serverversion_key), "16")
                .equalsIgnoreCase("16")) {

            // The stream is closed in finally even when parsing fails; a parse error propagates as
            // a CertificateException.
            InputStream caInput = context.getResources().openRawResource(R.raw.certificate17use);
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                if (caInput != null) {
                    caInput.close();
                }
            }
        } else {
            // Same loading steps as the other branch, using the certificate resource instead.
            InputStream caInput = context.getResources().openRawResource(R.raw.certificate);
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                if (caInput != null) {
                    caInput.close();
                }
            }
        }


        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        // load(null, null) creates an empty store; it has to run before setCertificateEntry, which
        // otherwise throws KeyStoreException.
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        keyStore.load(null, null);
        // The one CA is stored under the alias "ca".
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // Trust managers built from this store accept server chains that lead to the one loaded
        // CA.
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("SSL");
        // Null key managers mean no client certificate is offered; a null SecureRandom uses the
        // default source.
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext;
    }


    /**
     * Helper
     */

    public Retrofit getRetrofitWithStringFactory(Context context, String url) {
        // Stays null if anything in the try throws, for example a missing or unparsable
        // certificate in encoded mode, so callers receive null and must check for it.
        Retrofit retrofit = null;
        try {
            // Both branches register only the string converter and use the given url as base URL.
            if (m_encoded) {
                Retrofit.Builder builder = new Retrofit.Builder().baseUrl(url);
                builder.addConverterFactory(new ToStringConverterFactory());
                OkHttpClient client = new SelfSigningClientBuilder()
                        .createClient();

                // Replaces the factory from configureClient with one from getSSLConfig, so the
                // bundled CA governs trust, while the hostname verifier from configureClient stays
                // in place.
                client.setSslSocketFactory(getSSLConfig(context).getSocketFactory());

                retrofit = builder
                        .client(client)
                        .build();
            } else {
                // Plain mode gives Retrofit no client of its own, so Retrofit uses its default
                // OkHttpClient.
                retrofit = new Retrofit.Builder().baseUrl(url)
                        .addConverterFactory(new ToStringConverterFactory())
                        .build();
            }
        } catch (Exception e) {
        }
        return retrofit;
    }


    /**
     * API implementations
     *
     * @param context
     * @param orderId
     */


    public void getXML(Context context, String orderId) {
        // Most forwarding methods below share this shape: m_encoded picks m_Https or m_Http, and
        // the same arguments are passed on with m_IP appended.
        if (m_encoded) {
            m_Https.getXMLtest(context, orderId, m_IP);
        } else {
            m_Http.getXMLtest(context, orderId, m_IP);
        }

    } // getXML

    public void sendText(Context context, String nachricht) {
        if (m_encoded) {
            m_Https.SendText(context, nachricht, m_IP);
        } else {
            m_Http.SendText(context, nachricht, m_IP);
        }
    } // sendText

    public void sendEditedOrder(Context context, String content, String auftrag) {

        if (m_encoded) {
            m_Https.sendEditedOrder(context, content, auftrag, m_IP);
        } else {
            m_Http.sendEditedOrder(context, content, auftrag, m_IP);
        }
    } // sendEditedOrder

    public void sendNewOrder(Context context, String neuerAuftrag) {
        if (m_encoded) {
            m_Https.sendNewOrder(context, neuerAuftrag, m_IP);
        } else {
            m_Http.sendNewOrder(context, neuerAuftrag, m_IP);
        }
    } // sendNewOrder

    /**
     * Unlike most methods, passes m_IPRawString (no ";IP=" prefix) rather than m_IP.
     */
    public void Authentificate(Context context, String url, String deviceid, String Imei) {
        if (m_encoded) {
            m_Https.Authentificate(context, url, deviceid, Imei, m_IPRawString);
        } else {
            m_Http.Authentificate(context, url, deviceid, Imei, m_IPRawString);
        }
    }

    public void SendFileAsString(Context context, String content, String order) {
        if (m_encoded) {
            m_Https.SendFileAsString(context, content, order, m_IP);
        } else {
            m_Http.SendFileAsString(context, content, order, m_IP);
        }
    }

    public void GetOrderAfterAuth(Context context, String server, String uniqueID, String RegID, String user) {


        // Without the own server, takes the post-authentication call with the bare encoded IP.
        // With it, the user argument goes to getXMLtest as the order id, which is the same as
        // calling getXML(context, user).
        if (!m_ownServerRunning) {

            if (m_encoded) {
                m_Https.GetOrderAfterAuth(context, server, uniqueID, RegID, user, m_IPRawString);
            } else {
                m_Http.GetOrderAfterAuth(context, server, uniqueID, RegID, user, m_IPRawString);
            }

        } else {
            if (m_encoded) {
                m_Https.getXMLtest(context, user, m_IP);
            } else {
                m_Http.getXMLtest(context, user, m_IP);
            }
        }
    }

    public void SendOrderStatus(Context context, String status, String orderId, String latitude, String longitude) {
        if (m_encoded) {
            m_Https.SendOrderStatus(context, status, orderId, latitude, longitude, m_IP);
        } else {
            m_Http.SendOrderStatus(context, status, orderId, latitude, longitude, m_IP);
        }

    }

    /**
     * Same shape as SendOrderStatus but forwards to the helper's NotFromSingleOrder variant.
     */
    public void SendOrderStatusNotFromSingleOrder(Context context, String status, String orderId, String latitude, String longitude) {
        if (m_encoded) {
            m_Https.SendOrderStatusNotFromSingleOrder(context, status, orderId, latitude, longitude, m_IP);
        } else {
            m_Http.SendOrderStatusNotFromSingleOrder(context, status, orderId, latitude, longitude, m_IP);
        }
    }

    /**
     * TODO evtl. verbinden mit SendOrderStatus
     */
    public void SendOrderStatusWithKM(Context context, String status, String orderId, String latitude, String longitude, String KM) {
        // Like SendOrderStatus, with the KM value placed before m_IP.
        if (m_encoded) {

            m_Https.SendOrderStatusWithKM(context, status, orderId, latitude, longitude, KM, m_IP);
        } else {
            m_Http.SendOrderStatusWithKM(context, status, orderId, latitude, longitude, KM, m_IP);
        }
    }

    public void ConfirmOrder(Context context, String orderID) {


        if (m_encoded) {

            m_Https.ConfirmOrder(context, orderID, m_IP);
        } else {
            m_Http.ConfirmOrder(context, orderID, m_IP);
        }
    }

    public void sendShiftLoginWithKM(Context context, String km) {
        if (m_encoded) {

            m_Https.sendShiftLoginWithKM(context, km, m_IP);
        } else {
            m_Http.sendShiftLoginWithKM(context, km, m_IP);
        }
    }

    public void sendShiftLogin(Context context) {
        if (m_encoded) {

            m_Https.sendShiftLogin(context, m_IP);
        } else {
            m_Http.sendShiftLogin(context, m_IP);
        }
    }

    public void sendShiftLogoff(Context context) {
        if (m_encoded) {

            m_Https.sendShiftLogoff(context, m_IP);
        } else {
            m_Http.sendShiftLogoff(context, m_IP);
        }
    }

    public void sendTextMessage(Context context, String message) {
        if (m_encoded) {

            m_Https.sendTextMessage(context, message, m_IP);
        } else {
            m_Http.sendTextMessage(context, message, m_IP);
        }
    }

    /**
     * Passes only the given ip; neither stored IP field is appended here.
     */
    public void sendIP(Context context, String ip) {
        if (m_encoded) {

            m_Https.sendIP(context, ip);
        } else {
            m_Http.sendIP(context, ip);
        }
    }

    public void sendStatus(Context context, String status, String longitude, String latitude) {

        if (m_encoded) {
            m_Https.sendStatus(context, status, longitude, latitude, m_IP);
        } else {
            m_Http.sendStatus(context, status, longitude, latitude, m_IP);
        }
    }

    /**
     * Sends m_IPRawString, which is null unless the own-server preference was on.
     */
    public void registrationOnServer(Context context) {
        if (m_encoded) {

            m_Https.registrationOnServer(context, m_IPRawString);
        } else {
            m_Http.registrationOnServer(context, m_IPRawString);
        }
    }


    public void getCoreData(Context context, String messageId) {
        if (m_encoded) {

            m_Https.getCoreData(context, messageId, m_IP);
        } else {
            m_Http.getCoreData(context, messageId, m_IP);
        }
    }

    public void SendUpgradeAkk(Context context) {
        if (m_encoded) {

            m_Https.SendUpgradeAkk(context, m_IP);
        } else {
            m_Http.SendUpgradeAkk(context, m_IP);
        }
    }

    /**
     * Forwards to the helpers' SendGPSPosition; the method name differs from the helper's.
     */
    public void SendGPS(Context context, String Lat, String Lng) {
        if (m_encoded) {

            m_Https.SendGPSPosition(context, Lat, Lng, m_IP);
        } else {
            m_Http.SendGPSPosition(context, Lat, Lng, m_IP);
        }
    }

    public void getSMSTarget(Context context, String request) {
        if (m_encoded) {
            m_Https.getSMSTarget(context, request, m_IP);
        } else {
            m_Http.getSMSTarget(context, request, m_IP);
        }
    }


    /**
     * Forwards to the helpers' SendPastStatus; only the capitalisation differs.
     */
    public void SendPastSTatus(Context context, String orderId, String pastId, String transport, String latitude, String longitude) {
        if (m_encoded) {

            m_Https.SendPastStatus(context, orderId, pastId, transport, latitude, longitude, m_IP);
        } else {
            m_Http.SendPastStatus(context, orderId, pastId, transport, latitude, longitude, m_IP);
        }
    }


    public void SendPastStatusWithKM(Context context, String orderId, String pastId, String transport, String latitude, String longitude, String km) {
        if (m_encoded) {

            m_Https.SendPastStatusWithKM(context, orderId, pastId, transport, latitude, longitude, km, m_IP);
        } else {
            m_Http.SendPastStatusWithKM(context, orderId, pastId, transport, latitude, longitude, km, m_IP);
        }
    }

    /**
     * Forwards to the helpers' lowercase sendSignature.
     */
    public void SendSignature(Context context, String id, String signature) {
        if (m_encoded) {

            m_Https.sendSignature(context, id, signature, m_IP);
        } else {
            m_Http.sendSignature(context, id, signature, m_IP);
        }
    }


    /**
     * Forwards only in encoded mode; when m_encoded is false the call does nothing.
     */
    public void SendLoginData(Context context, String user, String password) {
        if (m_encoded) {

            m_Https.SendLoginData(context, user, password, m_IP);
        }
    }

    /**
     * Runs from the constructor. It opens the database, hands each stored outstanding message to
     * the helper for the current mode, and closes the database in finally. An exception from open,
     * the query or a send ends the loop and is not rethrown, so construction continues.
     */
    private void sendOutstandingMessages(Context context) {

        CareManDataSource datasource = new CareManDataSource(context);
        try {
            // Verbindung zur Datenbank aufbauen
            datasource.open();


            // Wurden weitere Messages gefunden, diese nun thematisch zur entsprechenden
            // Verarbeitung weiterreichen
            List<OutstandingMessage> messageList = datasource.getAllOutstandingMessages();
            // A null list means there is nothing to replay; the loop itself removes no entries
            // from the database.
            if (messageList != null) {
                for (OutstandingMessage item : messageList) {
                    if (m_encoded) {
                        m_Https.sendOutstandingMessage(context, item, m_IP);
                    } else {
                        m_Http.sendOutstandingMessage(context, item, m_IP);
                    }
                }
            }

        } catch (Exception e) {

        } finally {
            // Runs on both success and failure, so the connection opened above is released either
            // way.
            datasource.close();
        }

    }

}
