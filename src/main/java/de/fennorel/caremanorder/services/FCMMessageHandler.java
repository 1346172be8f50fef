/*
 * Receives Firebase Cloud Messaging pushes and token refreshes for the app. onMessageReceived
 * takes the message text from the data payload's "body" entry, or else from the notification body,
 * and passes it to a MessageDealer built on the application context. onNewToken stores the new
 * token in default shared preferences and asks RestCommunicator to register on the server.
 * handleMessage parses the same kind of semicolon-separated KEY=value text, picks the item holding
 * STATUS as the command, and dispatches to REST calls, local database deletes, chat inserts,
 * preference writes, activity starts or notifications. The two notification helpers share the
 * m_NotificationId counter, so each notification they post gets its own id.
 */
package de.fennorel.caremanorder.services;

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
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.fennorel.caremanorder.CareManDataSource;
import de.fennorel.caremanorder.ChatActivity;
import de.fennorel.caremanorder.ChatDataProvider;
import de.fennorel.caremanorder.MainActivity;
import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.UpgradeActivity;
import de.fennorel.caremanorder.bus.BusEvent;
import de.fennorel.caremanorder.bus.BusProvider;
import de.fennorel.caremanorder.datamodel.Order;
import de.fennorel.caremanorder.rest.RestCommunicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class FCMMessageHandler extends FirebaseMessagingService {
    /**
     * Log tag for most log calls here; the first log in onMessageReceived uses "FIREBASE" instead.
     */
    private static String TAG = "FCMCareMan";
    /**
     * Id for the next notification. It starts at 1 and both notification helpers increment it
     * after each notify, so notifications stack instead of replacing each other; a new service
     * instance starts again at 1.
     */
    private int m_NotificationId = 1;
    public static final String JOB_TAG = "caremanorderMessageJob";
    public static final String JOB_MESSAGE = "messageJobContent";

    /**
     * The data payload wins whenever it has any entries, even without a "body" key, in which case
     * the dealer receives null. A message with neither payload is only logged.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FIREBASE", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData().get("body"));
            String fcmMessage = remoteMessage.getData().get("body");
            MessageDealer dealer = new MessageDealer(getApplicationContext());
            dealer.handleMessage(fcmMessage);
        }

        // Otherwise check if message contains a notification payload.
        else if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            String fcmMessage = remoteMessage.getNotification().getBody();
            MessageDealer dealer = new MessageDealer(getApplicationContext());
            dealer.handleMessage(fcmMessage);
        }
    }

    /**
     * Called with a new registration token. The token is saved under "regid" before the server
     * registration runs, so it stays stored even when registration throws; every exception is
     * swallowed and nothing is retried here.
     */
    @Override
    public void onNewToken(String token){
        Log.d(TAG, "Refreshed token: " + token);

        try{
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putString("regid", token).apply();

            RestCommunicator communicator = new RestCommunicator(getApplicationContext());
            communicator.registrationOnServer(getApplicationContext());

        }catch(Exception ex){
            // ignored
        }
    }

    /**
     * Parses a push text such as "CONTENT=STATUS=NEWJOB;ID=123;MessageId=abc" into named fields
     * and runs one action chosen by the STATUS item. Each field keeps the last matching item, and
     * values are read by cutting off a fixed prefix length, so keys must sit at the start of their
     * item.
     */
    private void handleMessage(String fcmMessage){
        String command = null;
        String parameter = null;
        String pushidentifier = null;
        String orderid = null;
        String localIP = null;
        String pathSuffix = null;
        String freetext = null;
        String filename = null;
        String orders = null;
        String dbVersion = null;
        String stapelJobs = null;

        // unmodified input, forwarded as-is for CAREMANURL
        String rawMessage = fcmMessage;

        // A null message becomes empty so split works; it then has no STATUS item and ends in the
        // final unhandled branch.
        if(fcmMessage==null)
            fcmMessage = "";

        Timber.i(fcmMessage);

        // The prefix is matched case-insensitively, so "content=" is stripped too.
        if(fcmMessage.length() >= 8 && fcmMessage.substring(0, 8).equalsIgnoreCase("CONTENT=")) // strip it off
            fcmMessage = fcmMessage.substring("CONTENT=".length());

        // Tracing the example above after stripping, the items are "STATUS=NEWJOB", "ID=123" and
        // "MessageId=abc".
        List<String> messageItems = new ArrayList<String>(Arrays.asList(fcmMessage.split(";")));
        // Keys are found with contains and the first matching branch wins, so order matters:
        // MessageId must be tested before ID because "MESSAGEID" contains "ID". Both spellings of
        // each key have the same length, so one substring offset serves both, e.g. "MessageId=abc"
        // minus 10 characters gives "abc".
        for(int i = 0; i < messageItems.size(); ++i){

            if(messageItems.get(i).contains("STATUS")){
                command = messageItems.get(i);
            }else if(messageItems.get(i).contains("MessageId") || messageItems.get(i).contains("MESSAGEID")){
                pushidentifier = messageItems.get(i).substring(("MessageId=").length());
            }else if(messageItems.get(i).contains("ID") || messageItems.get(i).contains("Id")){
                orderid = messageItems.get(i).substring(("ID=").length());
            }else if(messageItems.get(i).contains("Text") || messageItems.get(i).contains("TEXT")){
                freetext = messageItems.get(i).substring(("TEXT=").length());
            }else if(messageItems.get(i).contains("Datei") || messageItems.get(i).contains("DATEI")){
                filename = messageItems.get(i).substring(("DATEI=").length());
            }else if(messageItems.get(i).contains("Data=") || messageItems.get(i).contains("DATA")){
                dbVersion = messageItems.get(i).substring(("DATA=").length());
            }else if(messageItems.get(i).contains("ORDERS=") || messageItems.get(i).contains("Orders=")){
                orders = messageItems.get(i).substring(("Orders=").length());
            }else if(messageItems.get(i).contains("STAPELJOBS=") || messageItems.get(i).contains("StapelJobs=")){
                stapelJobs = messageItems.get(i).substring(("STAPELJOBS=").length());
            }else if(messageItems.get(i).contains("PATH=") || messageItems.get(i).contains("Path=")){
                pathSuffix = messageItems.get(i).substring(("PATH=").length());
            }else if(messageItems.get(i).contains("IP=") || messageItems.get(i).contains("ip=")){
                localIP = messageItems.get(i).substring(("IP=").length());
            }
        }

        // Since no item contains STATUS, the whole text cannot contain it either, so this case
        // always reaches the final else branch.
        if(command==null)
            command = fcmMessage; // command is the complete input, when ;-separated list is invalid

        // The order id becomes the REST parameter; with a push id it is extended, e.g. to
        // "123;MessageId=abc". Login credentials are read from string resources.
        if(command.contains("STATUS=NEWJOB")){

            if(orderid!=null && pushidentifier!=null)
                parameter = orderid + ";" + "MessageId=" + pushidentifier;
            else
                parameter = orderid;

            RestCommunicator communicator = new RestCommunicator(getApplicationContext());
            // Login and get content
            communicator.GetOrderAfterAuth(getApplicationContext(), getApplicationContext().getResources().getString(R.string.rest_authentification_password)
            , getApplicationContext().getResources().getString(R.string.rest_authentification_username)
            , "no", parameter);
        }else if(command.contains("STATUS=STAPELJOB")){
            RestCommunicator communicator = new RestCommunicator(getApplicationContext());

            // Each pipe-separated entry of the STAPELJOBS value, e.g. "11|12" giving "11" and
            // "12", triggers its own authenticated order fetch.
            List<String> jobs = new ArrayList<String>(Arrays.asList(stapelJobs.split("\\|")));

            if(jobs.size()>0){
                for(int i = 0; i < jobs.size(); ++i)
                    communicator.GetOrderAfterAuth(getApplicationContext(), getApplicationContext().getResources().getString(R.string.rest_authentification_password)
                            , getApplicationContext().getResources().getString(R.string.rest_authentification_username)
                            , "no", jobs.get(i));
            }

        }else if(command.contains("STATUS=CAREMANURL")){

            // Both IP and path must be present and non-empty; otherwise nothing is stored or sent.
            if(localIP!=null && !localIP.isEmpty() && pathSuffix!=null && !pathSuffix.isEmpty()){

                SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // IP and path are saved under the server keys from string resources, then the
                // unmodified message, including any CONTENT= prefix, is sent back through
                // sendText.
                sharedpreferences.edit().putString(getApplicationContext().getResources().getString(R.string.settings_network_server_key), localIP).apply();
                sharedpreferences.edit().putString(getApplicationContext().getResources().getString(R.string.settings_network_serverpath_key), pathSuffix).apply();

                RestCommunicator communicator = new RestCommunicator(getApplicationContext());
                communicator.sendText(getApplicationContext(), rawMessage);
            }

        }else if(command.contains("STATUS=STAMMDATEN")){
            // The core data request carries only the push id, which may be null; any exception
            // from it is ignored.
            try {

                RestCommunicator communicator = new RestCommunicator(getApplicationContext());
                communicator.getCoreData(getApplicationContext(), pushidentifier);

            }catch(Exception ex){
                // ignored
            }

        }else if(command.contains("STATUS=FREITEXT")){
            // Store the text as chat message and show it
            if (freetext != null) {

                // The chat row gets the text and the fixed source "server"; the notification then
                // opens ChatActivity.
                ContentValues cv = new ContentValues(2);
                cv.put("MESSAGE", freetext);
                cv.put("SOURCE", "server");

                getApplicationContext().getContentResolver().insert(ChatDataProvider.CONTENT_URI_MESSAGES, cv);

                Intent intent = new Intent(this, ChatActivity.class);
                showNotificationWithIntent(freetext, "Neue Nachricht", intent);
            }

        }else if(command.contains("STATUS=UPGRADE")){
            // Everything after "STATUS=UPGRADE=" in the STATUS item is the URL, so
            // "STATUS=UPGRADE=X" yields "X"; since items are split at ';', the URL cannot contain
            // one. The activity starts at once and is also offered through a notification with the
            // same intent.
            String upgradeURL = command.substring("STATUS=UPGRADE=".length());
            Intent myIntent = new Intent(this, UpgradeActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.putExtra("URL", upgradeURL);
            startActivity(myIntent);
            showNotificationWithIntent("Neues Upgrade verf\u00fcgbar!", "Upgrade", myIntent);

        }else if(command.contains("STATUS=SMS")){
            // Es kann eine MessageId enthalten sein. Dann immer ";MessageId=" anhaengen
            // Es kann eine Datei enthalten sein. Dann immer ";DATEI=" anhaengen
            if(pushidentifier!=null)
                command = command + ";" + "MessageId=" + pushidentifier;
            // Only the STATUS item plus optional MessageId and DATEI parts are forwarded, e.g.
            // "STATUS=SMS;MessageId=abc;DATEI=f"; other items such as ID are dropped.
            if(filename!=null)
                command = command + ";" + "DATEI=" + filename;
            RestCommunicator communicator = new RestCommunicator(getApplicationContext());
            communicator.getSMSTarget(getApplicationContext(), command);

        }else if(command.contains("STATUS=DELETEJOB")){
            // A pipe list in ORDERS takes precedence over a single ID. deleteOrders returns null
            // only for missing or empty input; an empty string, returned when nothing was deleted,
            // still passes the null checks for the notification, the status report and the bus
            // events below.
            String deletedOrder = null;

            //No multiple
            if(orders==null)
                deletedOrder = deleteOrders(orderid);
            else
                deletedOrder = deleteOrders(orders);

            // success
            if(orders==null && deletedOrder!=null)
                showNotification("Ein Auftrag wurde gel\u00f6scht!", "Auftrag entfernt");
            else if(deletedOrder!=null)
                showNotification("Es wurden Auftr\u00e4ge gel\u00f6scht!", "Auftr\u00e4ge entfernt");

            // The fixed value "79" is the status parameter sent with the deleted order numbers,
            // with ";MessageId=" and the push id appended when one was given.
            String pushIdAndParameter = "79";
            if(pushidentifier!=null)
                pushIdAndParameter = "79" + ";" + "MessageId=" + pushidentifier;
            if(deletedOrder!=null)
            {
                RestCommunicator communicator = new RestCommunicator(getApplicationContext());
                communicator.SendOrderStatusNotFromSingleOrder(getApplicationContext(), pushIdAndParameter, deletedOrder, "0", "0");
            }

            if(deletedOrder!=null)
            {
                // Two events are posted in turn, with m_ID 0 and then 4, to subscribers of the
                // shared bus.
                BusEvent CRMOEvent = new BusEvent();
                BusEvent CRMOEvent2 = new BusEvent();

                CRMOEvent.m_ID = 0;
                BusProvider.getInstance().post(CRMOEvent);

                CRMOEvent2.m_ID = 4;
                BusProvider.getInstance().post(CRMOEvent2);

            }


        }else if(command.contains("STATUS=JOBLIST")){
            // The reply has the form "Content=[MessageId=x;]Status=Joblist;Data=" followed by
            // "number:status" pairs joined by "|"; e.g. orders A1 with status 3 and A2 with status
            // 5 give "Content=Status=Joblist;Data=A1:3|A2:5".
            String statusAndOrders = ""; // could be lots
            CareManDataSource ds = null;
            try{
                ds = new CareManDataSource(getApplicationContext());
                ds.open();
                List<de.fennorel.caremanorder.datamodel.Order> orderList = ds.getAllOrders();

                // The connection is closed right after reading, before the reply text is built.
                ds.close();

                if(pushidentifier==null)
                    statusAndOrders = statusAndOrders + "Content=" + "Status=Joblist" + ";" + "Data=";
                else{
                    statusAndOrders = statusAndOrders + "Content=" + "MessageId=" + pushidentifier + ";" + "Status=Joblist" + ";" + "Data=";
                    Timber.i( "Content=" + "MessageId=" + pushidentifier + ";" + "Status=Joblist" + ";" + "Data=");
                }

                if(orderList!=null && orderList.size()>0)
                    for(int i = 0; i < orderList.size(); ++i){

                        // The separator depends only on list position, so an order without
                        // AUFTRAGNR still leaves an empty slot between two pipes, as in
                        // "A1:3||A3:5".
                        if(i > 0)
                            statusAndOrders += "|"; // seperator. Exists except for first item

                        if(orderList.get(i).getOrderItem().AUFTRAGNR!=null) {
                            statusAndOrders += orderList.get(i).getOrderItem().AUFTRAGNR + ":";

                            if(orderList.get(i).getOrderItem().STATUS!=null)
                                statusAndOrders += orderList.get(i).getOrderItem().STATUS;
                            else{
                                if(String.valueOf(orderList.get(i).getOrderItem().STATUS).equalsIgnoreCase(""))
                                    statusAndOrders += "0";
                            }
                        }
                    }

            }catch(Exception ex){
                Timber.e(ex.getMessage());
            }finally {
                // Runs even after a failure, so a reply is always sent; it may be empty or partial
                // when reading the orders threw.
                RestCommunicator communicator = new RestCommunicator(getApplicationContext());
                communicator.sendText(getApplicationContext(), statusAndOrders);
            }

        }else if(command.contains("STATUS=SETDBVERSION")){
            // Only "16" and "17" are stored as the server version; any other DATA value leaves the
            // setting unchanged.
            if(dbVersion.equalsIgnoreCase("16")){
                SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                sharedpreferences.edit().putString(getApplicationContext().getResources().getString(R.string.settings_network_serverversion_key), "16").apply();

            }

            if(dbVersion.equalsIgnoreCase("17")){
                SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                sharedpreferences.edit().putString(getApplicationContext().getResources().getString(R.string.settings_network_serverversion_key), "17").apply();

            }

        }
        else{
            // Any command not matched above, including text without a STATUS item, shows this
            // notification and posts a BusEvent with its default m_ID.
            showNotification("Eine unbehandelte Nachricht. Bitte Administrator melden", "GCM empfangen");
            BusEvent CRMOEvent = new BusEvent();
            BusProvider.getInstance().post(CRMOEvent);
        }
    } // handleMessage

    /**
     * Deletes each pipe-separated order number through CareManDataSource and returns the numbers
     * that were deleted, joined by "|".
     */
    private String deleteOrders(String input){
        // returns: null on invalid input, otherwise the deleted order numbers
        if(input==null)
            return null;
        if(input.isEmpty())
            return null;

        List<String> ordersToBeDeleted = new ArrayList<String>(Arrays.asList(input.split("\\|")));

        if(ordersToBeDeleted.isEmpty())
            return null;

        String deletedOrders = "";

        // A single number is deleted with its own open and close; on failure the exception is
        // logged and "" is returned.
        if(ordersToBeDeleted.size()==1){ // simply 1
            try{
                CareManDataSource ds = new CareManDataSource(getApplicationContext());
                ds.open();
                ds.deleteOrderByOrdernumber(ordersToBeDeleted.get(0), getApplicationContext());
                ds.close();
                deletedOrders = ordersToBeDeleted.get(0);
            }catch (Exception ex){
                Timber.e(ex);
            }

        }else{
            // For several numbers, one connection stays open for the whole loop, and a failing
            // delete is logged and skipped.
            CareManDataSource ds = new CareManDataSource(getApplicationContext());
            ds.open();
            boolean errorOccured = false;
            // > 1
            for(int i = 0; i < ordersToBeDeleted.size(); ++i){
                errorOccured = false;
                try{ds.deleteOrderByOrdernumber(ordersToBeDeleted.get(i), getApplicationContext());}catch(Exception ex){Timber.e(ex); errorOccured = true;}
                if(!errorOccured) // success
                {
                    deletedOrders += ordersToBeDeleted.get(i);
                    // The separator is decided by list position, not by success, so a failure on
                    // the last item leaves a trailing pipe: input "A|B|C" with C failing returns
                    // "A|B|".
                    if(i+1 != ordersToBeDeleted.size())
                        deletedOrders += "|";
                }
            }

            ds.close();
        }

        return deletedOrders; // possibly ""
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void showNotification(String message, String messageTitle) {

        // Tapping opens MainActivity. The sound is the ringtone URI saved in preferences, falling
        // back to the system default notification sound.
        Intent intent = new Intent(this, MainActivity.class);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String uriToStrg = preferences.getString(getApplicationContext().getResources().getString(R.string.settings_device_ringtone_key), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
        Uri ringtone = Uri.parse(uriToStrg);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sign_up_bmp);

        // Request code 0 with FLAG_UPDATE_CURRENT makes notifications for the same activity share
        // one PendingIntent, whose extras are replaced by the latest call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.sign_up)
                .setLargeIcon(largeIcon)
                .setContentTitle(messageTitle)
                .setContentText(message)
                .setSound(ringtone)
                .setAutoCancel(true)
                .setColor(getResources().getColor(R.color.colorAccent))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting under the current id and then incrementing keeps earlier notifications visible.
        notificationManager.notify(m_NotificationId, notificationBuilder.build());
        m_NotificationId++;
    }

    /**
     * Builds the same notification as showNotification, but tapping it opens the caller's intent,
     * such as ChatActivity or the UpgradeActivity intent carrying the URL extra; it shares the id
     * counter and PendingIntent behaviour described there.
     */
    private void showNotificationWithIntent(String message, String messageTitle, Intent intent) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String uriToStrg = preferences.getString(getApplicationContext().getResources().getString(R.string.settings_device_ringtone_key), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
        Uri ringtone = Uri.parse(uriToStrg);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sign_up_bmp);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.sign_up)
                .setLargeIcon(largeIcon)
                .setContentTitle(messageTitle)
                .setContentText(message)
                .setSound(ringtone)
                .setAutoCancel(true)
                .setColor(getResources().getColor(R.color.colorAccent))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(m_NotificationId, notificationBuilder.build());
        m_NotificationId++;
    }
}
