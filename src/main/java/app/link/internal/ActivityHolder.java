package app.link.internal;

import android.app.Activity;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

/**
 Holds a callback together with an activity's class and a weak reference to the activity.
 */
public final class ActivityHolder {
   @NotNull
   public final ActivityResumeListener callback;
   @NotNull
   public final Class activityClass;
   @NotNull
   public final WeakReference activityRef;

   public ActivityHolder(@NotNull Activity activity, @NotNull ActivityResumeListener callback) {
      this.callback = callback;
      // The class is held strongly, so it stays readable after the weak reference is cleared.
      this.activityClass = activity.getClass();
      // Weak, so keeping this holder does not keep the activity alive.
      this.activityRef = new WeakReference(activity);
   }
}
