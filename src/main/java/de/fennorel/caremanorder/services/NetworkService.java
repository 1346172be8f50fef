package de.fennorel.caremanorder.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.datamodel.DebugLog;
import de.fennorel.caremanorder.rest.RestCommunicator;
import de.fennorel.caremanorder.settings.SettingsIPUtil;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * Polls the device IP every m_seconds and reports it to the server when it changes. START_STICKY
 * has the system restart the service after it is killed.
 */
public class NetworkService extends Service {

    private static final String TAG = "NetworkTimer";
    /**
     * Bound to the thread that constructs the service, so timer ticks are handed to that thread.
     */
    private Handler mHandler = new Handler();   // Handler used to execute code on the UI thread
    private SharedPreferences m_Pref;
    private Timer mTimer = null; // Store timer variable
    private int m_seconds = 10; // Store timer repeat count in seconds

    @Override
    public void onCreate() {
        try {

            m_Pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        }catch (Exception ex)
        {
            DebugLog debugLog=new DebugLog();
            debugLog.setMessage(ex.getMessage());
        }


        // Cancel any previous timer if there is one
        if (mTimer != null)
            mTimer.cancel();
        else
            mTimer = new Timer();   // Recreate new

        // Setup store the ip address in the first launch
        m_Pref.edit().putString(getString(R.string.settings_network_app_server_ip_strore_key),SettingsIPUtil.getIPAddress(true)).apply();

        // With m_seconds 10 the period is 10000 ms, and the first tick runs at once.
        mTimer.scheduleAtFixedRate(new IpCheckTimerTask(), 0, m_seconds * 1000);   // delay=0, repeat every m_seconds (in milliseconds)
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);



        return START_STICKY;    // Run the service indefinitely until explicitly stopped
    }

    @Override
    public void onDestroy() {
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Posts the ip check to the UI thread on every timer tick
    class IpCheckTimerTask extends TimerTask {
        @Override
        public void run() {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // report the ip address to the server when it changed
                    try {
                        String ipOLD=m_Pref.getString(getString(R.string.settings_network_app_server_ip_strore_key),"");
                        String newIP = SettingsIPUtil.getIPAddress(true);

                        // The new address is stored before sending, so a send that fails is not
                        // retried on later ticks.
                        if(!ipOLD.equalsIgnoreCase(newIP))
                        {
                            m_Pref.edit().putString(getString(R.string.settings_network_app_server_ip_strore_key),newIP).apply();
                            RestCommunicator restCommunicator = new RestCommunicator(getApplicationContext());
                            restCommunicator.sendIP(getApplicationContext(), newIP);

                        }

                    }catch (Exception ex)
                    {Timber.e(ex);
                        }


                }
            });

        }
    }
}
