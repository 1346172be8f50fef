/*
 * Runs a task on the main-thread Handler every 10 seconds while the activity is in the foreground:
 * onResume posts it at once, and onPause removes any pending post.
 */
package de.fennorel.caremanorder;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimerActivity extends AppCompatActivity {


   Handler  m_TimerHandler = new Handler();

    /**
     * Formats the current time as HH:mm:ss, then posts itself again 10000 ms later; this chain
     * runs until onPause removes it.
     */
    Runnable   m_TimerRunnable = new Runnable() {
        @Override
        public void run() {

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat date = new SimpleDateFormat();
            date.applyPattern("HH:mm:ss");
            date.format(calendar.getTime());
            m_TimerHandler.postDelayed(this, 10000);
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();
        m_TimerHandler.postDelayed(m_TimerRunnable,0);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        m_TimerHandler.removeCallbacks(m_TimerRunnable);
    }
}
