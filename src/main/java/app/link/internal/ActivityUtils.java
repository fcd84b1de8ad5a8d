/*
 * Reports whether an activity is neither finishing nor already destroyed.
 */
package app.link.internal;

import android.app.Activity;

public abstract class ActivityUtils {
    public static final boolean isAlive(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
