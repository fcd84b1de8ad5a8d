/*
 * Listens to every Activity lifecycle event but acts only for the Activity held in host.activity.
 * Resume and pause go to host.webView when one exists. Destruction either finishes the host with
 * Cancelled or, on a configuration change, tears the screen down and reports NeedsRecreate through
 * host.onResult. The host's closing and rebuilding flags are the shared state that gates that
 * teardown.
 */
package app.link.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.webkit.WebView;

import co.gartelor.link.api.GartelorLogger;
import co.gartelor.link.api.GartelorLoggerKt;
import co.gartelor.link.api.InAppScreenResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WebViewLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
   // Pauses and resumes the session's WebView with its host Activity, and closes or rebuilds
   // the session when the host Activity is destroyed.

   @NotNull
   public final ActiveScreen host;

   /**
    * Keeps the host object itself, so each callback sees the host's current fields.
    */
   public WebViewLifecycleCallbacks(@NotNull ActiveScreen host) {
      this.host = host;
   }

   @Override
   public void onActivityCreated(@NotNull Activity activity, @Nullable Bundle savedInstanceState) {
   }

   @Override
   public void onActivityStarted(@NotNull Activity activity) {
   }

   @Override
   public void onActivityResumed(@NotNull Activity activity) {
      // Reference comparison: a recreated Activity is a new object and does not match until
      // host.activity is changed.
      if (activity == this.host.activity) {
         WebView webView = this.host.webView;
         // Before the WebView exists or after it is released, the event is ignored.
         if (webView != null) {
            webView.onResume();
         }
      }

   }

   @Override
   public void onActivityPaused(@NotNull Activity activity) {
      if (activity == this.host.activity) {
         WebView webView = this.host.webView;
         if (webView != null) {
            webView.onPause();
         }
      }

   }

   @Override
   public void onActivityStopped(@NotNull Activity activity) {
   }

   @Override
   public void onActivitySaveInstanceState(@NotNull Activity activity, @NotNull Bundle outState) {
   }

   @Override
   public void onActivityDestroyed(@NotNull Activity activity) {
      if (activity == this.host.activity) {
         // True when the Activity is being destroyed only to be recreated for a configuration
         // change.
         boolean isConfigChange = activity.isChangingConfigurations();
         GartelorLogger logger = this.host.logger;
         if (!isConfigChange) {
            GartelorLoggerKt.debug(logger, "GartelorLink.WebView", "Host Activity destroyed while " + this.host.screenName + " was open");
            this.host.finish(InAppScreenResult.Cancelled.INSTANCE);
            return;
         }
         GartelorLoggerKt.debug(logger, "GartelorLink.WebView",
               "Host Activity recreating for a configuration change - " + this.host.screenName + " will be rebuilt");
         // Close the current screen only once and request a rebuild with its state.
         if (!this.host.closing && !this.host.rebuilding) {
            // Setting both flags first makes a repeated destroy callback for this host skip the
            // teardown.
            this.host.closing = true;
            this.host.rebuilding = true;
            this.host.prepareClose();
            // A throwing dismiss must not stop the WebView release and the result callback below.
            try {
               this.host.dismiss();
            } catch (Throwable ignored) {
               // A failed dismiss is ignored.
            }

            this.host.releaseWebView();
            // Reported last, after the WebView is released, carrying the host's pageLoaded value.
            this.host.onResult.invoke(new NeedsRecreate(this.host.pageLoaded));
         }
      }

   }
}
