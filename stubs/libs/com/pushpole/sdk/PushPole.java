// Stand-in for the PushPole push SDK (not served by Maven Central): a small working replacement with only the members this app calls.
// A push service is not rebuilt here: initialize only notes the call in the log.
package com.pushpole.sdk;

import android.content.Context;
import android.util.Log;

public final class PushPole {

    private PushPole() {
    }

    public static void initialize(Context context, boolean showDialog) {
        Log.i("PushPole", "push service stand-in: initialize called, no push service is started");
    }
}
