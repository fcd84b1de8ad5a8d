package app.link.internal;

import android.app.Activity;

import co.gartelor.link.api.InAppScreenType;

import java.util.Map;

/**
 * Creates a screen handle. InAppScreens.factory supplies an implementation with the logger already
 * bound.
 */
public interface InAppScreenFactory {
    ScreenHandle create(Activity activity, InAppScreenType screenType, String url, Map metadata, w8.a_2 coroutineScope, w8.l_2 refreshDataScope);
}
