// Stand-in for Firebase JobDispatcher's JobParameters: not the real library; carries the extras Bundle it is built with.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class JobParameters {
    private final Bundle mExtras;

    public JobParameters(Bundle extras) {
        mExtras = extras;
    }

    public Bundle getExtras() {
        return mExtras;
    }
}
