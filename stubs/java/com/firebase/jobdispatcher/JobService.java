// Stand-in for Firebase JobDispatcher's JobService: not the real library; a plain android.app.Service whose job callbacks the caller (or a test) invokes directly.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /** Returns true if work is still going on in the background. */
    public abstract boolean onStartJob(JobParameters job);

    /** Returns true if the job should be retried. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
