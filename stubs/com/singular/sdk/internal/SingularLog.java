// Stand-in for the Singular SDK's logger (not served by any registry here): errors go to logcat.
package com.singular.sdk.internal;

import android.util.Log;

public class SingularLog {
    private final String tag;

    private SingularLog(String tag) {
        this.tag = tag;
    }

    public static SingularLog getLogger(String tag) {
        return new SingularLog(tag);
    }

    public void error(String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
