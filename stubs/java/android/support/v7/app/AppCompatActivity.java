// Stand-in for the Android support library's AppCompatActivity: not the real library; hands the work to the platform's Activity/ActionBar.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    /** Wraps the platform action bar; null when the window has none. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
