// Stand-in for Firebase Crash, which no registry here serves: the member the app calls. It logs
// the text and sends nothing.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    public static void log(String message) {
        Log.w("FirebaseCrash", message);
    }
}
