package app.link.internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 Keeps the binder of a connected service and signals when it has arrived.
 */
public final class ServiceConnectionWaiter implements ServiceConnection {
   // Counted down once the service is connected.
   @NotNull
   public final CountDownLatch connectedLatch = new CountDownLatch(1);
   /**
    * Null until the first connection and again after a disconnect; read it only after the latch
    * opens.
    */
   @Nullable
   public IBinder binder;

   // Stores the binder and opens the connected latch.
   @Override
   public void onServiceConnected(@NotNull ComponentName name, @NotNull IBinder service) {
      this.binder = service;
      this.connectedLatch.countDown(); // Opens the connected latch to signal the service is connected
   }

   // Drops the binder of the disconnected service.
   @Override
   public void onServiceDisconnected(@NotNull ComponentName name) {
      // The latch is never reset, so a later wait passes at once and may then see a null binder.
      this.binder = null;
   }
}
