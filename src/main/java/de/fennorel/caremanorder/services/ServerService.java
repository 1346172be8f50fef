/*
 * Runs the app's AppServer inside a foreground service and holds a partial wake lock and a
 * high-performance Wi-Fi lock while it runs. Each start command replaces the server and both
 * locks. onDestroy removes the notification, releases both locks and stops the server.
 */
package de.fennorel.caremanorder.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import de.fennorel.caremanorder.MainActivity;
import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.rest.server.AppServer;

import java.io.IOException;

public class ServerService  extends Service {

    AppServer m_Server;
    public Context context = this;
    public Handler handler = null;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    WifiManager.WifiLock wifiLock;
    public static Runnable runnable = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Stopping the previous instance first means repeated start commands don't leave an older
        // server running.
        if (m_Server != null)
            m_Server.stop();
        m_Server = new AppServer(getApplicationContext());
        // start runs on its own thread, so onStartCommand returns without waiting for it; an
        // IOException from start is ignored.
        Thread server = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    m_Server.start();
                } catch(IOException ioe) {
                }
            }
        });
        server.start();

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Releasing the old lock before creating a new one means repeated starts don't pile up
        // extra holds; the Wi-Fi lock below follows the same rule.
        if (wakeLock != null)
            wakeLock.release();
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Httpd");
        wakeLock.acquire();

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiLock != null)
            wifiLock.release();
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Httpd");
        wifiLock.acquire();

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification notification =
                new Notification.Builder(this) .setSmallIcon(R.drawable.logo)
                        .setTicker("CareMan Server running")
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle("CareMan")
                        .setContentText("CareMan Server running")
                        .setContentIntent(pendingIntent).build();

        // The foreground notification, with id 1, opens MainActivity when tapped.
        startForeground(1, notification);

        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        wakeLock.release();
        wifiLock.release();
        if (m_Server != null)
            m_Server.stop();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
