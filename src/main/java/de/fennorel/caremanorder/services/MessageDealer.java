/*
 * Parses a semicolon-separated push message of KEY=VALUE tokens and acts on its STATUS value:
 * fetching orders, storing server address settings, saving chat text, starting an upgrade,
 * deleting orders, or reporting the local order list back. handleMessage first strips an optional
 * CONTENT= prefix, splits the text on ';' and assigns each token to one local variable by its key.
 * It then runs the first status branch whose text matches. Most branches hand network work to
 * RestCommunicator, while deleteOrders and the job list branch open and close CareManDataSource
 * around their database work. Both notification helpers share the m_NotificationId counter of the
 * instance.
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

public class MessageDealer {
    private Context m_Context;
    /**
     * Incremented after each notification, so every notification from this instance gets its own
     * id and does not replace the previous one; starts at 1.
     */
    private int m_NotificationId=1;

    public MessageDealer(Context context)
    {
        m_Context=context;
    }

    /**
     * A null message is treated as empty; an empty message has no STATUS token, matches no branch
     * and ends in the unhandled-message notification.
     */
    public void handleMessage(String message)
    {
        if(message==null)
            message="";

        //Diese if muss kommen. Wenn vorne ein CONTENT= ist dann wird dies weggelöscht wenn =CONTENT verwendet wird
        Timber.i(message);

        // The length check keeps substring(0,8) from throwing on messages shorter than the prefix;
        // the prefix match ignores case.
        if(message.length()>=8 && message.substring(0,8).equalsIgnoreCase("CONTENT="))
        {
            message=message.substring(8);
        }

        // Example: "STATUS=NEWJOB;ID=123;MessageId=9" gives three tokens. Each value is cut off
        // after a fixed key length ("ID=" is 3 characters), so the accepted spellings of a key
        // must have the same length as the literal used for it.
        List<String> list=new ArrayList<String>(Arrays.asList(message.split(";")));

        String status = null;
        String id = null;
        String messageId = null;
        String stapelJobs = null;
        String ip = null;
        String path = null;
        String freitext = null;
        String smsDatei = null;
        String orders = null;
        String data = null;

        for (int i =0;i<list.size();i++)
        {

            // STATUS is tested first because the later tests use contains, and a status token such
            // as "STATUS=FREITEXT" would otherwise also match the "TEXT" test. When a key appears
            // twice, the last token wins.
            if(list.get(i).startsWith("STATUS"))
            {status=list.get(i);}
            else if(list.get(i).contains("MessageId")||list.get(i).contains("MESSAGEID"))
            {messageId=list.get(i).substring("MessageId=".length());}
            else if(list.get(i).startsWith("ID")||list.get(i).startsWith("Id"))
            {id=list.get(i).substring("ID=".length());}
            else if(list.get(i).contains("Text")||list.get(i).contains("TEXT"))
            {freitext=list.get(i).substring("TEXT=".length());}
            else if(list.get(i).contains("Datei")||list.get(i).contains("DATEI"))
            {smsDatei=list.get(i).substring("DATEI=".length());}
            else if(list.get(i).contains("Data=")||list.get(i).contains("DATA"))
            {data=list.get(i).substring("DATA=".length());}
            else if(list.get(i).contains("ORDERS=")||list.get(i).contains("Orders="))
            {orders=list.get(i).substring("Orders=".length());}
            else if(list.get(i).contains("STAPELJOBS=")||list.get(i).contains("StapelJobs="))
            {stapelJobs=list.get(i).substring("STAPELJOBS=".length());}
            else if(list.get(i).contains("PATH=")||list.get(i).contains("Path="))
            {path=list.get(i).substring("PATH=".length());}
            else if(list.get(i).contains("IP=")||list.get(i).contains("ip="))
            {ip=list.get(i).substring("IP=".length());}


        }


        // Without a STATUS token the whole message is searched, so a status text anywhere in the
        // message still selects a branch.
        if(status==null)
            status=message;

        // Branches are tested in this order with contains, and only the first match runs.
        if(status.contains("STATUS=NEWJOB"))
        {

            String orderID;

            if(id!=null && messageId!=null)
            {
                // Example: id "123" and messageId "9" give "123;MessageId=9". If either is
                // missing, only the id, which may be null, is passed on.
                orderID=id+";"+"MessageId="+messageId;
            }
            else
                orderID=id;

            // einloggen und auftrag holen
            RestCommunicator restCommunicator = new RestCommunicator(m_Context);
            restCommunicator.GetOrderAfterAuth(m_Context, m_Context.getResources().getString(R.string.rest_authentification_password),
                    m_Context.getResources().getString(R.string.rest_authentification_username),
                    "no", orderID);


        }
        else if(status.contains("STATUS=STAPELJOB"))
        {
            RestCommunicator restCommunicator = new RestCommunicator(m_Context);

            // Job ids are separated by '|', and each id triggers its own authenticated order
            // fetch, so "A1|A2" makes two calls.
            List<String> listStapel = new ArrayList<String>(Arrays.asList(stapelJobs.split("\\|")));

            if(listStapel.size()>0)
            {
                for(int i=0;i<listStapel.size();i++)
                {
                    restCommunicator.GetOrderAfterAuth(m_Context, m_Context.getResources().getString(R.string.rest_authentification_password),
                            m_Context.getResources().getString(R.string.rest_authentification_username),
                            "no", listStapel.get(i));
                }
            }


        }
        else if(status.contains("STATUS=CAREMANURL"))
        {
            //captures the message and stores
            if(ip!=null && !ip.isEmpty() && path != null && !path.isEmpty())
            {
                // Both settings are stored only when ip and path are both non-empty. After that,
                // the received message is sent back unchanged as the answer.
                SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(m_Context);
                sharedPreferences.edit().putString(m_Context.getResources().getString(R.string.settings_network_server_key),ip).apply();
                sharedPreferences.edit().putString(m_Context.getResources().getString(R.string.settings_network_serverpath_key),path).apply();
                //answer back to the server
                RestCommunicator restCommunicator = new RestCommunicator(m_Context);
                restCommunicator.sendText(m_Context, message);
            }


        }
        else if(status.contains("STATUS=STAMMDATEN"))
        {
            //send request to the server to get the core data
            try {
                RestCommunicator restCommunicator = new RestCommunicator(m_Context);
                // Any exception from the core data request is caught here, so it does not leave
                // handleMessage.
                restCommunicator.getCoreData(m_Context, messageId);
            } catch (Exception ex) {
                // Doesnt matter
            }
        }
        else if(status.contains("STATUS=FREITEXT"))
        {
            if (freitext != null) {
                // The row is marked as coming from the server, and tapping the notification opens
                // the chat screen.
                ContentValues values = new ContentValues(2);
                values.put("MESSAGE", freitext);
                values.put("SOURCE", "server");
                m_Context.getContentResolver().insert(ChatDataProvider.CONTENT_URI_MESSAGES, values);
                Intent intent = new Intent(m_Context, ChatActivity.class);
                showNotificationWithIntent(freitext, "Neue Nachricht",intent);
            }
        }
        else if (status.contains("STATUS=UPGRADE")) {

            // The URL is everything after the 15-character prefix "STATUS=UPGRADE=", so
            // "STATUS=UPGRADE=x" gives "x". Because the message was split on ';', the URL can't
            // contain ';'.
            String uri = status.substring("STATUS=UPGRADE=".length());
            Intent intent = new Intent(m_Context,UpgradeActivity.class);
            // NEW_TASK is required because m_Context is not necessarily an activity. The
            // notification reuses the same intent, so tapping it opens the upgrade screen again.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("URL",uri);
            m_Context.startActivity(intent);

            showNotificationWithIntent("Neues Upgrade verfügbar!","Upgrade",intent);
        }
        else if (status.contains("STATUS=SMS")) {
            // The request string is the status token with MessageId and DATEI appended again when
            // present, e.g. "STATUS=SMS;MessageId=9;DATEI=f".
            String url = status;
            if (messageId != null)
                url = url + ";MessageId=" + messageId;
            if (smsDatei != null)
                url = url + ";DATEI=" + smsDatei;
            RestCommunicator restCommunicator = new RestCommunicator(m_Context);
            restCommunicator.getSMSTarget(m_Context, url);
        }
        else if(status.contains("STATUS=DELETEJOB"))
        {
            // An ORDERS list takes precedence over a single ID. deleted holds the '|'-joined order
            // numbers that were actually removed, or null if none were.
            String deleted=null;
            // Auftraege loeschen
            if (orders != null) {
                deleted=deleteOrders(orders);

                if (deleted != null) {

                    showNotification("Es wurden Aufträge gelöscht!","Aufträge entfernt");
                }
            } else {
                deleted=deleteOrders(id);
                if(deleted!=null)
                    showNotification("Ein Auftrag wurde gelöscht!","Auftrag entfernt");
            }

            String messageDel="79";

            if(messageId!=null)
                messageDel=messageDel+";MessageId="+messageId;

            // The server report and both list refresh events are sent only when at least one order
            // was removed.
            if(deleted!=null)
            {
                RestCommunicator restCommunicator = new RestCommunicator(m_Context);
                restCommunicator.SendOrderStatusNotFromSingleOrder(m_Context,messageDel,deleted,"0","0");
            }

            if(deleted!=null)
            {
                BusEvent orderListEvent=new BusEvent();
                BusEvent jobListEvent=new BusEvent();
                orderListEvent.m_ID=0;
                BusProvider.getInstance().post(orderListEvent); //orderlist
                jobListEvent.m_ID=4;
                BusProvider.getInstance().post(jobListEvent);//joblist
            }


        }
        else if (status.contains("STATUS=JOBLIST")) {
            // Reply format is a header followed by '|'-separated "order:status" pairs, with "0" as
            // the status when it is unset, e.g.
            // "Content=MessageId=5;Status=Joblist;Data=A1:2|A2:0".
            String joblist = "";
            // Message zurueck senden

            try
            {
                CareManDataSource careManDataSource=new CareManDataSource(m_Context);

                careManDataSource.open();
                List<Order> allOrdersOfJob = careManDataSource.getAllOrders();

                careManDataSource.close();

                if (messageId != null) {
                    joblist = "Content=MessageId=" + messageId + ";Status=Joblist;Data=";
                    Timber.i(joblist);
                } else
                    joblist = "Content=Status=Joblist;Data=";

                if (allOrdersOfJob != null && allOrdersOfJob.size() > 0) {
                    for (int i = 0; i < allOrdersOfJob.size(); i++) {


                        if (i > 0)
                            joblist = joblist + "|";

                        //add order id and status, if the order id is set:
                        if (allOrdersOfJob.get(i).getOrderItem().AUFTRAGNR != null) {
                            joblist = joblist + allOrdersOfJob.get(i).getOrderItem().AUFTRAGNR + ":";

                            if (allOrdersOfJob.get(i).getOrderItem().STATUS != null)
                                joblist = joblist + allOrdersOfJob.get(i).getOrderItem().STATUS;
                            else
                                joblist = joblist + "0";
                        }

                    }
                }
            }
            catch (Exception e)
            {
                Timber.e(e.getMessage());
            }
            finally {
            //send message:
            RestCommunicator restCommunicator = new RestCommunicator(m_Context);
            // The finally block sends whatever text was built. An exception before the header is
            // set sends an empty string, and one during the loop sends a partial list.
            restCommunicator.sendText(m_Context, joblist);}
        }
        else if(status.contains("STATUS=SETDBVERSION"))
        {
            // Only "16" and "17" (compared case-insensitively) are stored as the server version;
            // any other value leaves the setting unchanged.
            if(data.equalsIgnoreCase("16")) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m_Context);
                preferences.edit().putString(m_Context.getResources().getString(R.string.settings_network_serverversion_key), "16").apply();
            }

            if(data.equalsIgnoreCase("17")) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m_Context);
                preferences.edit().putString(m_Context.getResources().getString(R.string.settings_network_serverversion_key), "17").apply();
            }


        }
        else
        {
            showNotification("Eine unbehandelte Nachricht. Bitte Administrator melden","GCM empfangen");
            // The posted event carries BusEvent's default m_ID.
            BusEvent busEvent=new BusEvent();
            BusProvider.getInstance().post(busEvent);

        }


    }

    /**
     * Returns the '|'-joined order numbers whose deletion threw no exception. Returns null for
     * null or empty input, or when nothing was deleted.
     */
    private String deleteOrders(String orders)
    {
       if(orders==null)
           return null;

        if(orders.isEmpty())
            return null;

        // An input made only of separators, such as "||", splits into an empty list and returns
        // null below.
        List<String> list=new ArrayList<String>(Arrays.asList(orders.split("\\|")));

        String deleteText="";

        if(list.isEmpty())
            return null;

        //make delete call
        if(list.size()==1)
        {

            // With a single number, any exception leaves deleteText empty, so the method returns
            // null.
            try {
                CareManDataSource careManDataSource=new CareManDataSource(m_Context);
                careManDataSource.open();
                careManDataSource.deleteOrderByOrdernumber(list.get(0),m_Context);
                careManDataSource.close();
                deleteText =list.get(0);
            }catch (Exception ex)
            {Timber.e(ex);}

        }
        else
        {
            // One open data source serves the whole loop. failed is reset for every number, so a
            // failure drops only that number.
            CareManDataSource careManDataSource=new CareManDataSource(m_Context);
            careManDataSource.open();
            boolean failed=false;
            for(int i=0;i<list.size();i++)
            {
                try {
                    careManDataSource.deleteOrderByOrdernumber(list.get(i),m_Context);
                    failed=false;
                }catch (Exception ex)
                {
                    Timber.e(ex);
                    failed=true;
                }

                // Example: "A|B|C" with B throwing returns "A|C".
                if(!failed)
                {
                    if (!deleteText.isEmpty())
                        deleteText = deleteText + "|";
                    deleteText = deleteText + list.get(i);

                }

            }

            careManDataSource.close();
        }

        return deleteText.isEmpty() ? null : deleteText;
    }

    /**
     * Tapping the notification opens MainActivity. The sound comes from the ringtone preference
     * and falls back to the system default notification sound, stored as a URI string.
     */
    private void showNotification(String message,String title) {
        // define pending intent

        Intent pintent = new Intent(m_Context, MainActivity.class);
        // get custom ringtone
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(m_Context);
        Uri notificationSound = Uri.parse(sharedPreferences.getString(m_Context.getResources().getString(R.string.settings_device_ringtone_key),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));

        Bitmap icon = BitmapFactory.decodeResource(m_Context.getResources(), R.drawable.sign_up_bmp);
        // Request code 0 with FLAG_UPDATE_CURRENT means later notifications for the same activity
        // share one PendingIntent, and its extras are updated.
        PendingIntent buildIntent = PendingIntent.getActivity(m_Context, 0, pintent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(m_Context)
                .setSmallIcon(R.drawable.sign_up)
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setSound(notificationSound)
                .setAutoCancel(true)
                .setColor(m_Context.getResources().getColor(R.color.colorAccent))
                .setContentIntent(buildIntent);

        NotificationManager not = (NotificationManager) m_Context.getSystemService(Context.NOTIFICATION_SERVICE);
        not.notify(m_NotificationId, notBuilder.build());
        m_NotificationId++;
    }

    /**
     * Builds the same notification as showNotification, but tapping it opens the intent passed in
     * by the caller.
     */
    private void showNotificationWithIntent(String message,String title,Intent pintent) {
        // get custom ringtone
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(m_Context);
        Uri notificationSound = Uri.parse(sharedPreferences.getString(m_Context.getResources().getString(R.string.settings_device_ringtone_key),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));

        Bitmap icon = BitmapFactory.decodeResource(m_Context.getResources(), R.drawable.sign_up_bmp);
        PendingIntent buildIntent = PendingIntent.getActivity(m_Context, 0, pintent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(m_Context)
                .setSmallIcon(R.drawable.sign_up)
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setSound(notificationSound)
                .setAutoCancel(true)
                .setColor(m_Context.getResources().getColor(R.color.colorAccent))
                .setContentIntent(buildIntent);

        NotificationManager not = (NotificationManager) m_Context.getSystemService(Context.NOTIFICATION_SERVICE);
        not.notify(m_NotificationId, notBuilder.build());
        m_NotificationId++;
    }


}
