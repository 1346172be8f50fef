/*
 * Handles a server push message that arrives as a job extra: the text is split on semicolons into
 * key=value fields, and the STATUS field picks one action. Depending on the status, the job
 * fetches orders or core data through RestCommunicator, saves server settings in the default
 * shared preferences, stores a chat message through ChatDataProvider, deletes local orders and
 * reports them back, replies with the local job list, or opens the upgrade screen. Results for the
 * user appear as notifications whose IDs come from one counter per service instance, and local
 * deletions are announced on the BusProvider event bus.
 */
package de.fennorel.caremanorder.jobs;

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

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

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

public class HandleMessageJob extends JobService {
    /**
     * Starts at 1 and is raised after every notify, so notifications from this service instance
     * get distinct IDs and do not replace each other; the counter restarts when the service object
     * is recreated.
     */
    private int m_NotificationId = 1;

    @Override
    public boolean onStartJob(final JobParameters job) {
        // A missing extra yields the empty-string default, so the job then does nothing.
        String msg = job.getExtras().getString("messageJobContent", "");
        if(!msg.isEmpty()){
            handleMessage(msg);
        }
        // All work happens inside handleMessage, so the job reports that it has finished as soon
        // as that call returns.
        return false; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning false means a job stopped by the system is not rescheduled.
        return false; // Answers the question: "Should this job be retried?"
    }

    /**
     * Parses the message, then runs exactly one branch of the status chain below; the first branch
     * whose marker the status contains wins.
     */
    private void handleMessage(String body){
        //Act on body
        final String rawBody = body;
        // rawBody keeps the untouched text, including any CONTENT= prefix, because the CAREMANURL
        // branch forwards it unchanged.
        if(body==null) body = "";
        Timber.i(body);
        //Präfix CONTENT= entfernen
        if(body.substring(0,8).equalsIgnoreCase("CONTENT=")){
            // The prefix test ignores case, so "content=STATUS=NEWJOB;ID=42" becomes
            // "STATUS=NEWJOB;ID=42".
            body = body.substring("CONTENT=".length());
        }

        List<String> items = new ArrayList<String>(Arrays.asList(body.split(";")));
        String status=null;
        String orderid=null;
        String messageid=null;
        String stapeljobs=null;
        String serverip =null;
        String serverpath = null;
        String freitext = null;
        String datei = null;
        String orders = null;
        String serverdbversion = null;

        // For each item only the first matching test applies, and a later item with the same key
        // overwrites the earlier value. A value is taken by cutting off the key plus "=", and both
        // spellings of each key have the same length, so "ID=42" gives "42" and "MessageId=7"
        // gives "7". Because most tests use contains rather than startsWith, their order decides
        // which field an item lands in.
        for(int i=0; i<items.size(); i++){
            // The whole item, including "STATUS=", is kept, which is why the branches below test
            // for "STATUS=...".
            if(items.get(i).startsWith("STATUS")) status = items.get(i);
            else if(items.get(i).contains("MessageId") || items.get(i).contains("MESSAGEID")) messageid = items.get(i).substring("MessageId=".length());
            else if(items.get(i).startsWith("ID") || items.get(i).startsWith("Id")) orderid = items.get(i).substring("ID=".length());
            else if(items.get(i).contains("Text") || items.get(i).contains("TEXT")) freitext = items.get(i).substring("TEXT=".length());
            else if(items.get(i).contains("Datei") || items.get(i).contains("DATEI")) datei = items.get(i).substring("DATEI=".length());
            else if(items.get(i).contains("Data=") || items.get(i).contains("DATA")) serverdbversion = items.get(i).substring("DATA=".length());
            else if(items.get(i).contains("ORDERS=") || items.get(i).contains("Orders=")) orders = items.get(i).substring("Orders=".length());
            else if(items.get(i).contains("STAPELJOBS=") || items.get(i).contains("StapelJobs=")) stapeljobs = items.get(i).substring("STAPELJOBS=".length());
            else if(items.get(i).contains("PATH=") || items.get(i).contains("Path=")) serverpath = items.get(i).substring("PATH=".length());
            else if(items.get(i).contains("IP=") || items.get(i).contains("ip=")) serverip = items.get(i).substring("IP=".length());
        }

        // Without a STATUS item, the whole body is searched for the status markers.
        if(status==null) status = body;
        if(status.contains("STATUS=NEWJOB")){
            // The message id travels inside the order id string, e.g. orderid "42" and messageid
            // "7" give "42;MessageId=7".
            if(orderid!=null && messageid!=null) orderid = orderid + ";MessageId=" + messageid;
            RestCommunicator rs = new RestCommunicator(getApplicationContext());
            // The REST credentials come from string resources.
            rs.GetOrderAfterAuth(getApplicationContext(), getApplicationContext().getResources().getString(R.string.rest_authentification_password), getApplicationContext().getResources().getString(R.string.rest_authentification_username), "no", orderid);
        }else if(status.contains("STATUS=STAPELJOB")){
            RestCommunicator rs = new RestCommunicator(getApplicationContext());
            // The STAPELJOBS value is split on '|', escaped because split takes a regular
            // expression, and each entry is fetched on its own: "11|12" leads to two calls, for
            // "11" and "12".
            List<String> list = new ArrayList<String>(Arrays.asList(stapeljobs.split("\\|")));
            if(list.size()>0){
                for(int i=0; i<list.size(); i++){
                    rs.GetOrderAfterAuth(getApplicationContext(), getApplicationContext().getResources().getString(R.string.rest_authentification_password), getApplicationContext().getResources().getString(R.string.rest_authentification_username), "no", list.get(i));
                }
            }
        }else if(status.contains("STATUS=CAREMANURL")){
            // The settings are stored only when both IP and PATH are present and non-empty.
            if (serverip!=null && !serverip.isEmpty() && serverpath!=null && !serverpath.isEmpty()) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Each key is written in its own edit; apply saves to disk asynchronously.
                prefs.edit().putString(getApplicationContext().getResources().getString(R.string.settings_network_server_key), serverip).apply();
                prefs.edit().putString(getApplicationContext().getResources().getString(R.string.settings_network_serverpath_key), serverpath).apply();
                RestCommunicator rs = new RestCommunicator(getApplicationContext());
                // The raw message, prefix included, is sent back to the server.
                rs.sendText(getApplicationContext(), rawBody);
            }
        }else if(status.contains("STATUS=STAMMDATEN")){
            try {
                RestCommunicator rs = new RestCommunicator(getApplicationContext());
                // messageid may be null here if the message carried none.
                rs.getCoreData(getApplicationContext(), messageid);
            }catch (Exception e){
                //Fehler beim Neuladen der Stammdaten werden ignoriert
            }
        }else if(status.contains("STATUS=FREITEXT")){
            if(freitext!=null){
                // The row holds the text and the source "server".
                ContentValues values = new ContentValues(2);
                values.put("MESSAGE",freitext);
                values.put("SOURCE","server");
                getApplicationContext().getContentResolver().insert(ChatDataProvider.CONTENT_URI_MESSAGES, values);

                //Notification öffnet den Chat
                Intent intent = new Intent(this, ChatActivity.class);
                // Unlike the other notifications, this one opens ChatActivity.
                showNotificationWithIntent(freitext, "Neue Nachricht", intent);
            }
        }else if(status.contains("STATUS=UPGRADE")){
            //UpgradeActivity starten und Notification an Anwender erzeugen
            String UpgradeURL = status.substring("STATUS=UPGRADE=".length());
            // The URL is everything after "STATUS=UPGRADE=" within the status item, so
            // "STATUS=UPGRADE=x" gives "x". The item ends at the next ';', so the URL cannot
            // contain one.
            Intent UpgradeIntent = new Intent(this, UpgradeActivity.class);
            // NEW_TASK is required because the activity is started from a service context rather
            // than from an activity.
            UpgradeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UpgradeIntent.putExtra("URL",UpgradeURL);
            startActivity(UpgradeIntent);
            // The same intent is reused, so tapping the notification opens the upgrade screen
            // again.
            showNotificationWithIntent("Neues Upgrade verf\u00fcgbar!", "Upgrade", UpgradeIntent);
        }else if(status.contains("STATUS=SMS")){
            // The fields are appended to the status string in order, e.g.
            // "STATUS=SMS;MessageId=7;DATEI=a.pdf".
            if(messageid!=null) status = status + ";MessageId=" + messageid;
            if(datei!=null) status = status + ";DATEI=" + datei;
            RestCommunicator rs = new RestCommunicator(getApplicationContext());
            rs.getSMSTarget(getApplicationContext(), status);
        }else if(status.contains("STATUS=DELETEJOB")){
            String resultID = null;
            //Auftrag aus lokaler Datenbank löschen
            //wenn passend Notification schreiben
            if(orders!=null){
                // An ORDERS list takes precedence over a single ID. Both go through deleteOrders,
                // which accepts '|'-separated numbers.
                resultID = deleteOrders(orders);
                if(resultID !=null) showNotification("Es wurden Auftr\u00e4ge gel\u00f6scht!", "Auftr\u00e4ge entfernt");
            }else{
                resultID = deleteOrders(orderid);
                if(resultID !=null) showNotification("Ein Auftrag wurde gel\u00f6scht!", "Auftrag entfernt");
            }

            //Status Message an Server senden
            if(messageid!=null) status = "79;MessageId=" + messageid;
            else status = "79";
            // The server hears back only when at least one order was removed, and resultID then
            // lists exactly the removed numbers.
            if(resultID !=null){
                RestCommunicator rs = new RestCommunicator(getApplicationContext());
                rs.SendOrderStatusNotFromSingleOrder(getApplicationContext(), status, resultID, "0", "0");
            }

            if(resultID !=null){
                // Two events are posted, first with m_ID 0 and then with 4.
                BusEvent event = new BusEvent();
                BusEvent event2 = new BusEvent();
                event.m_ID = 0;
                BusProvider.getInstance().post(event);
                event2.m_ID = 4;
                BusProvider.getInstance().post(event2);
            }

        }else if(status.contains("STATUS=JOBLIST")){
            //Server hat Aufträge angefordert
            String joblist = "";
            try {
                CareManDataSource dataSource = new CareManDataSource(getApplicationContext());
                dataSource.open();
                List<Order> orderList = dataSource.getAllOrders();
                dataSource.close();

                if (messageid == null) {
                    // The finished reply looks like
                    // "Content=MessageId=7;Status=Joblist;Data=A1:3|A2:0".
                    joblist = joblist + "Content=Status=Joblist;Data=";
                } else {
                    joblist = joblist + "Content=MessageId=" + messageid + ";Status=Joblist;Data=";
                    Timber.i(joblist);
                }

                if (orderList != null && orderList.size() > 0){
                    for (int i=0; i<orderList.size(); i++){
                        // The separator is added before every entry after the first, even when
                        // that entry's order number is null, so such an order leaves an empty
                        // slot, as in "A1:3||A3:0".
                        if (i>0) joblist = joblist + "|";
                        if (orderList.get(i).getOrderItem().AUFTRAGNR != null) {
                            joblist = joblist + orderList.get(i).getOrderItem().AUFTRAGNR + ":";
                            // An order without a status is reported as "0".
                            if (orderList.get(i).getOrderItem().STATUS != null) joblist = joblist + orderList.get(i).getOrderItem().STATUS;
                            else joblist = joblist + "0";
                        }
                    }
                }
            }catch (Exception e){
                Timber.e(e.getMessage());
            }finally {
                // Because this runs in finally, a reply is sent even after an exception, carrying
                // whatever was built so far, which may be an empty string.
                RestCommunicator rs = new RestCommunicator(getApplicationContext());
                rs.sendText(getApplicationContext(), joblist);
            }

        }else if(status.contains("STATUS=SETDBVERSION")){
            // Only "16" and "17" are stored, compared without case; any other value leaves the
            // preference unchanged.
            if(serverdbversion.equalsIgnoreCase("16")){
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                prefs.edit().putString(getApplicationContext().getResources().getString(R.string.settings_network_serverversion_key), "16").apply();
            }
            if(serverdbversion.equalsIgnoreCase("17")){
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                prefs.edit().putString(getApplicationContext().getResources().getString(R.string.settings_network_serverversion_key), "17").apply();
            }
        }else{
            //unbekannte Nachricht - vom Server
            showNotification("Eine unbehandelte Nachricht. Bitte Administrator melden", "GCM empfangen");
            // A default BusEvent is posted so listeners still learn that an unknown message
            // arrived.
            BusProvider.getInstance().post(new BusEvent());
        }
    }

    /**
     * Deletes the given order numbers and returns the ones whose delete threw no exception, joined
     * with '|', or null when none succeeded or the input is null or empty.
     */
    private String deleteOrders(String numbers) {
        if(numbers==null) return null;
        if(numbers.isEmpty()) return null;
        List<String> list = new ArrayList<String>(Arrays.asList(numbers.split("\\|")));
        if(list.isEmpty()) return null;
        String resoutput = "";
        // With a single number, open, delete and close share one try block, so any failure leaves
        // resoutput empty and the method returns null.
        if(list.size()==1){
            try {
                CareManDataSource dataSource = new CareManDataSource(getApplicationContext());
                dataSource.open();
                dataSource.deleteOrderByOrdernumber(list.get(0), getApplicationContext());
                dataSource.close();
                resoutput = list.get(0);
            }catch (Exception e){
                Timber.e(e);
            }
        }else{
            // With several numbers, the source is opened once and each delete is tried on its own;
            // failed is reset on every pass. For "A|B|C" where B throws, the result is "A|C".
            boolean failed = false;
            CareManDataSource dataSource = new CareManDataSource(getApplicationContext());
            dataSource.open();
            for(int i=0; i<list.size(); i++){
                try {
                    dataSource.deleteOrderByOrdernumber(list.get(i), getApplicationContext());
                    failed = false;
                }catch (Exception e){
                    Timber.e(e);
                    failed = true;
                }
                if(!failed) {
                    if(!resoutput.isEmpty()) resoutput = resoutput + "|";
                    resoutput = resoutput + list.get(i);
                }
            }
            dataSource.close();
        }
        // An empty result becomes null so callers need only test for null.
        return resoutput.isEmpty() ? null : resoutput;
    }

    /**
     * Shows a notification that opens MainActivity. The sound is the ringtone chosen in settings,
     * or the system default notification sound if none is stored.
     */
    private void showNotification(String Beschreibung, String Titel){
        Intent intentsnotification = new Intent(this, MainActivity.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Uri RingtoneUri = Uri.parse(prefs.getString(getApplicationContext().getResources().getString(R.string.settings_device_ringtone_key), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.sign_up_bmp);

        // With request code 0 and FLAG_UPDATE_CURRENT, later notifications that target the same
        // activity share one PendingIntent and update its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentsnotification, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.sign_up)
                .setLargeIcon(icon)
                .setContentTitle(Titel)
                .setContentText(Beschreibung)
                .setSound(RingtoneUri)
                .setAutoCancel(true)
                .setColor(getResources().getColor(R.color.colorAccent))
                .setContentIntent(pendingIntent);

        // Build the notification and issues it with notification manager.

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts under the current ID, then raises the counter for the next notification.
        mNotificationManager.notify(m_NotificationId, mBuilder.build());
        m_NotificationId++;
    }

    /**
     * Works like showNotification, but the caller supplies the intent that a tap launches.
     */
    private void showNotificationWithIntent(String Beschreibung, String Titel, Intent intentsnotification){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Uri RingtoneUri = Uri.parse(prefs.getString(getApplicationContext().getResources().getString(R.string.settings_device_ringtone_key), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.sign_up_bmp);

        // Request code 0 is shared with showNotification, so an equal intent reuses and updates
        // the existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentsnotification, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.sign_up)
                .setLargeIcon(icon)
                .setContentTitle(Titel)
                .setContentText(Beschreibung)
                .setSound(RingtoneUri)
                .setAutoCancel(true)
                .setColor(getResources().getColor(R.color.colorAccent))
                .setContentIntent(pendingIntent);

        // Build the notification and issues it with notification manager.

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses and then raises the same counter as showNotification, so the two methods never
        // reuse each other's IDs within one instance.
        mNotificationManager.notify(m_NotificationId, mBuilder.build());
        m_NotificationId++;
    }

}
