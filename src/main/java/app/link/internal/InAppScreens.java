/*
 * Creates in-app screens as new ActiveScreen instances and offers the same creation as an
 * InAppScreenFactory that has a logger bound in.
 */
package app.link.internal;

import android.app.Activity;

import co.gartelor.link.api.GartelorLogger;
import co.gartelor.link.api.InAppScreenType;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public abstract class InAppScreens {
    public static final ScreenHandle create(GartelorLogger logger, Activity activity, InAppScreenType screenType, String url, Map<String, String> headers, Function0<Unit> onSync, Function1<? super LinkResult, Unit> onResult) {
        return new ActiveScreen(logger, activity, screenType, url, headers, onSync, onResult);
    }

    public static InAppScreenFactory factory(GartelorLogger logger) {
        // The lambda captures the logger, so users of the factory never pass it, and each call
        // constructs a fresh screen.
        return (activity, screenType, url, headers, onSync, onResult) ->
                create(logger, activity, screenType, url, headers, onSync, onResult);
    }
}
