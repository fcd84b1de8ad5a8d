/*
 * Builds a screen handle for an activity, screen type, URL and request headers, wiring an onSync
 * callback and an onResult callback that takes a LinkResult.
 */
package app.link.internal;

import android.app.Activity;

import co.gartelor.link.api.InAppScreenType;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface InAppScreenFactory {
    ScreenHandle create(Activity activity, InAppScreenType screenType, String url, Map<String, String> headers, Function0<Unit> onSync, Function1<? super LinkResult, Unit> onResult);
}
