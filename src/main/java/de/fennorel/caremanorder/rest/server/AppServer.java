/*
 * An embedded NanoHTTPD server on a fixed port that reads one "msg" request parameter, splits it
 * into semicolon-separated key=value fields and acts on the STATUS field. Depending on that
 * status, it fetches orders, core data or SMS targets through RestCommunicator, stores a chat
 * message, launches an upgrade screen, deletes orders from the local database, reports the stored
 * order list, or records the server database version. Every path answers with an empty response
 * body, and exceptions are logged rather than returned to the caller. Both notification helpers
 * share one counter, so each notification gets its own id.
 */
package de.fennorel.caremanorder.rest.server;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import de.fennorel.caremanorder.CareManDataSource;
import de.fennorel.caremanorder.ChatDataProvider;
import de.fennorel.caremanorder.MainActivity;
import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.UpgradeActivity;
import de.fennorel.caremanorder.bus.BusEvent;
import de.fennorel.caremanorder.bus.BusProvider;
import de.fennorel.caremanorder.datamodel.Order;
import de.fennorel.caremanorder.rest.RestCommunicator;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AppServer extends NanoHTTPD {

    /**
     * Fixed listening port handed to the NanoHTTPD superclass in the constructor.
     */
    private static final int PORT = 8080;
    private Context m_Context;
    /**
     * Starts at 1 and is incremented after every notify call in both helpers, so a new
     * notification does not replace an earlier one.
     */
    private int m_NotificationId = 1;
    /**
     * Holds whichever data source was last created; each delete or job-list branch creates, opens
     * and closes its own instance.
     */
    private CareManDataSource m_DataSource;

    public AppServer(Context context) {
        super(PORT);
        m_Context = context;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            Map<String, String> params = session.getParms();

            // Without a "msg" parameter the request is answered immediately, with no side effects.
            if (params.get("msg") == null) {
                return newFixedLengthResponse("");
            }

            String message = params.get("msg");

            // Strips an optional case-insensitive 8-character "CONTENT=" prefix, so
            // "content=STATUS=FREITEXT;TEXT=Hi" becomes "STATUS=FREITEXT;TEXT=Hi" before
            // splitting.
            if (message.regionMatches(true, 0, "CONTENT=", 0, 8)){
                message = message.substring(8);
            }

            String text = null;
            String content = null;
            String file = null;
            String orderid = null;
            String messageid = null;
            String status = null;
            String data = null;

            // Each item goes to the first branch it matches, and a later item with the same key
            // overwrites an earlier one. Values are cut at the fixed length of the expected key,
            // e.g. "MESSAGEID=42" yields "42". The "IDS=" test must come before the "ID" prefix
            // test, otherwise "IDS=1|2" would be cut as a single order id "=1|2".
            List<String> itemList = new ArrayList<>(Arrays.asList(message.split(";")));
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).startsWith("STATUS")){
                    // The whole item is kept, prefix included, e.g. "STATUS=NEWJOB", because the
                    // dispatch below matches on that full text.
                    status = itemList.get(i);
                }else if (itemList.get(i).contains("MessageId") || itemList.get(i).contains("MESSAGEID") ){
                    messageid = itemList.get(i).substring("MessageId=".length());
                }else if (itemList.get(i).contains("IDS=") || itemList.get(i).contains("IDs")){
                    content = itemList.get(i).substring("IDS=".length());
                }else if (itemList.get(i).startsWith("ID") || itemList.get(i).startsWith("Id")){
                    orderid = itemList.get(i).substring("ID=".length());
                }else if (itemList.get(i).contains("Text") || itemList.get(i).contains("TEXT")){
                    text = itemList.get(i).substring("TEXT=".length());
                }else if (itemList.get(i).contains("Datei") || itemList.get(i).contains("DATEI")){
                    file = itemList.get(i).substring("DATEI=".length());
                }else if (itemList.get(i).contains("Data=") || itemList.get(i).contains("DATA")){
                    data = itemList.get(i).substring("DATA=".length());
                }
            }

            // When a STATUS item exists, only that item is dispatched on. Without one, the whole
            // message is tested, so a status text anywhere in it can still match.
            if (status != null){
                message = status;
            }

            if ((message.contains("STATUS=NEWJOB"))) {
                // The message id travels inside the order id argument, e.g. order "123" and
                // message "7" give "123;MessageId=7".
                if (orderid != null && messageid != null){
                    orderid = orderid + ";MessageId=" + messageid;
                }
                RestCommunicator rst = new RestCommunicator(m_Context);
                // Credentials come from string resources. The order id may be null when no ID
                // field was sent.
                rst.GetOrderAfterAuth(m_Context, m_Context.getResources().getString(R.string.rest_authentification_password), m_Context.getResources().getString(R.string.rest_authentification_username), "no", orderid);
            }else if (message.contains("STATUS=STAMMDATEN")){
                try {
                    RestCommunicator rst = new RestCommunicator(m_Context);
                    // Failures while fetching core data are swallowed, so the request still gets
                    // its empty reply.
                    rst.getCoreData(m_Context, messageid);
                } catch (Exception e) {}
            }else if (message.contains("STATUS=FREITEXT")){
                // A FREITEXT status without a TEXT field is ignored. Otherwise the text is stored
                // as a chat message from "server" and announced as a notification.
                if (text != null) {
                    ContentValues cValues = new ContentValues(2);
                    cValues.put("MESSAGE", text);
                    cValues.put("SOURCE", "server");
                    m_Context.getContentResolver().insert(ChatDataProvider.CONTENT_URI_MESSAGES, cValues);

                    showNotification(text, "Neue Nachricht");
                }

            }else if (message.contains("STATUS=UPGRADE")){
                // The URL is everything after the 15-character "STATUS=UPGRADE=" prefix. Because
                // the message was split on ';', the URL cannot contain a semicolon.
                String url = message.substring("STATUS=UPGRADE=".length());
                Intent upgradeIntent = new Intent(m_Context, UpgradeActivity.class);
                // Required because the activity is started from a non-Activity context.
                upgradeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                upgradeIntent.putExtra("URL", url);
                m_Context.startActivity(upgradeIntent);

                // The same intent is reused, so tapping the notification reopens the upgrade
                // screen with the same URL.
                showNotificationWithIntent("Neues Upgrade verfügbar!", "Upgrade", upgradeIntent);
            }else if (message.contains("STATUS=SMS")){
                // Rebuilds the message from the status plus optional fields, e.g.
                // "STATUS=SMS;MessageId=7;DATEI=x", before passing it on.
                if (messageid != null) {
                    message = message + ";MessageId=" + messageid;
                }
                if (file != null){
                    message = message + ";DATEI=" + file;
                }

                RestCommunicator rst = new RestCommunicator(m_Context);
                rst.getSMSTarget(m_Context, message);
            }else if (message.contains("STATUS=DELETEJOB")){
                // A pipe-separated IDS list takes priority over a single ID. The err flag stays
                // true unless a deletion path finishes, and it controls whether the UI events
                // below are posted.
                if (orderid != null || content != null){
                    boolean err = true;
                    if (content != null){
                        String[] list = null;
                        try {
                            // "A1|A2" deletes two orders. A failing delete marks deleteErr but
                            // does not stop the remaining ones.
                            list = content.split("\\|");
                            if (list != null && list.length > 0){
                                m_DataSource = new CareManDataSource(m_Context);
                                m_DataSource.open();

                                boolean deleteErr = false;
                                for (int i = 0; i < list.length; i++){
                                    try {
                                        m_DataSource.deleteOrderByOrdernumber(list[i], m_Context);
                                    }catch (Exception e){
                                        deleteErr = true;
                                    }
                                }

                                m_DataSource.close();
                                err = deleteErr;
                            }else{
                                err = false;
                            }
                        }catch (Exception e){}

                        // The count is the number of requested order numbers, including any whose
                        // deletion failed.
                        showNotification("Es wurden " + list.length +" Aufträge gelöscht!", "Aufträge entfernt");
                    }else{
                        try {
                            m_DataSource = new CareManDataSource(m_Context);
                            m_DataSource.open();
                            m_DataSource.deleteOrderByOrdernumber(orderid, m_Context);
                            m_DataSource.close();
                            err = false;
                        } catch (Exception e) {}

                        showNotification("Ein Auftrag wurde gelöscht!", "Auftrag entfernt");
                        // Reusing content lets the status report below carry the deleted number in
                        // both the list and the single-order case.
                        content = orderid;
                    }

                    try {
                        // The report is sent with the fixed code "79", plus the message id when
                        // one was given, e.g. "79;MessageId=7".
                        String id = "79";
                        if (messageid != null) {
                            id = id + ";MessageId=" + messageid;
                        }
                        RestCommunicator rst = new RestCommunicator(m_Context);
                        rst.SendOrderStatusNotFromSingleOrder(m_Context, id, content, "0", "0");

                        // Bus events with ids 0 and then 4 are posted only when every deletion
                        // succeeded.
                        if (!err) {
                            BusEvent event2 = new BusEvent();
                            BusEvent event3 = new BusEvent();


                            event2.m_ID = 0;
                            BusProvider.getInstance().post(event2);

                            event3.m_ID = 4;
                            BusProvider.getInstance().post(event3);
                        }
                    }catch (Exception e){
                        Timber.e(e);
                    }
                }
            }else if (message.contains("STATUS=JOBLIST")){
                // Produces, for example, "Content=MessageId=7;Status=Joblist;Data=A1:2|A2:0". An
                // order with a null status is reported as "0". An order with a null number adds
                // only its separator.
                String reply = "";

                try {
                    m_DataSource = new CareManDataSource(m_Context);
                    m_DataSource.open();
                    List<Order> orders = m_DataSource.getAllOrders();
                    m_DataSource.close();

                    if (messageid != null) {
                        reply = reply + "Content=";
                        reply = reply + "MessageId=" + messageid + ";";
                        reply = reply + "Status=Joblist;";
                        reply = reply + "Data=";
                        Timber.i(reply);
                    }else {
                        reply = reply + "Content=";
                        reply = reply + "Status=Joblist;";
                        reply = reply + "Data=";
                    }

                    if (orders != null && orders.size() > 0) {
                        for (int a = 0; a < orders.size(); a++) {
                            if (a > 0) {
                                reply = reply + "|";
                            }
                            if (orders.get(a).getOrderItem().AUFTRAGNR != null) {
                                reply = reply + orders.get(a).getOrderItem().AUFTRAGNR + ":";
                                if (orders.get(a).getOrderItem().STATUS != null) {
                                    reply = reply + orders.get(a).getOrderItem().STATUS;
                                }else{
                                    reply = reply + "0";
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    Timber.e(e.getMessage());
                }finally {
                    // Runs in finally, so a reply is sent even when reading orders failed; it may
                    // then hold only the header or nothing.
                    RestCommunicator rst = new RestCommunicator(m_Context);
                    rst.sendText(m_Context, reply);
                }
            }else if (message.contains("STATUS=SETDBVERSION")){
                // Only "16" and "17" (compared case-insensitively) are stored in preferences; any
                // other value changes nothing. A missing DATA field makes version null, and the
                // resulting exception is logged by the outer catch.
                String version = data;
                if (version.equalsIgnoreCase("16")) {
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(m_Context);
                    sharedPrefs.edit().putString(
                            m_Context.getResources().getString(
                                    R.string.settings_network_serverversion_key), "16").apply();
                }
                if (version.equalsIgnoreCase("17")) {
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(m_Context);
                    sharedPrefs.edit().putString(
                            m_Context.getResources().getString(
                                    R.string.settings_network_serverversion_key), "17").apply();
                }
            }else {
                // Any status not matched above raises a notification and posts a BusEvent whose id
                // is left unset.
                showNotification("Eine unbehandelte Nachricht. Bitte Administrator melden", "GCM empfangen");
                BusEvent mEvent = new BusEvent();
                BusProvider.getInstance().post(mEvent);
            }
        }catch (Exception e){
            Timber.e(e);
        }


        // Also reached after every handled or failed message; the sender gets an empty body in all
        // cases.
        return newFixedLengthResponse("");
    }

    /**
     * The text argument becomes the title and information becomes the body. Tapping the
     * notification opens MainActivity. The sound is read from the ringtone preference and falls
     * back to the system notification sound.
     */
    private void showNotification(String information, String text){
        Intent resultIntent = new Intent(m_Context, MainActivity.class);
        Uri defaultSoundUri = Uri.parse(PreferenceManager.getDefaultSharedPreferences(m_Context).
                getString(m_Context.getResources().getString(R.string.settings_device_ringtone_key), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));
        Bitmap bm = BitmapFactory.decodeResource(m_Context.getResources(), R.drawable.sign_up_bmp);
        // Request code 0 with FLAG_UPDATE_CURRENT makes notifications that target the same
        // activity share one PendingIntent, whose extras are replaced by the latest one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(m_Context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(m_Context)
                        .setSmallIcon(R.drawable.sign_up)
                        .setLargeIcon(bm)
                        .setContentTitle(text)
                        .setContentText(information)
                        .setSound(defaultSoundUri)
                        .setAutoCancel(true)
                        .setColor(m_Context.getResources().getColor(R.color.colorAccent))
                        .setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) m_Context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(m_NotificationId, mBuilder.build());
        m_NotificationId++;
    }

    /**
     * Works like showNotification, except that tapping the notification launches the caller's
     * intent instead of MainActivity.
     */
    private void showNotificationWithIntent(String information, String text, Intent intent){
        Uri defaultSoundUri = Uri.parse(PreferenceManager.getDefaultSharedPreferences(m_Context).
                getString(m_Context.getResources().getString(R.string.settings_device_ringtone_key), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));
        Bitmap bm = BitmapFactory.decodeResource(m_Context.getResources(), R.drawable.sign_up_bmp);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(m_Context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(m_Context)
                        .setSmallIcon(R.drawable.sign_up)
                        .setLargeIcon(bm)
                        .setContentTitle(text)
                        .setContentText(information)
                        .setSound(defaultSoundUri)
                        .setAutoCancel(true)
                        .setColor(m_Context.getResources().getColor(R.color.colorAccent))
                        .setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) m_Context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(m_NotificationId, mBuilder.build());
        m_NotificationId++;
    }
}
