package app.link.internal

import android.content.Context
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.warning
import com.google.android.gms.appset.AppSet
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * Reads the App Set ID from Google Play Services through reflective calls. Returns `null`
 * when a lookup step yields nothing or the id is blank; other failures are logged and also
 * yield `null`.
 */
internal class PlayServicesAsidLoader(private val context: Context) : suspend (CoroutineScope) -> String? {
  override suspend fun invoke(scope: CoroutineScope): String? {
    return try {
      // Methods are looked up by name, so a missing class or method throws, is logged below and
      // yields null.
      val getClient = AppSet::class.java.getMethod("getClient", Context::class.java)
      val client = getClient.invoke(null, context) ?: return null
      val getIdInfo = client.javaClass.getMethod("getAppSetIdInfo")
      val task = getIdInfo.invoke(client) ?: return null
      // Tasks.await blocks the calling thread and throws on timeout; that exception is caught
      // below and yields null.
      val awaitTask = Tasks::class.java.getMethod("await", Task::class.java, Long::class.javaPrimitiveType, TimeUnit::class.java)
      // Waits at most three seconds for the result.
      val idInfo = awaitTask.invoke(null, task, 3L, TimeUnit.SECONDS) ?: return null
      runCatching { idInfo.javaClass.getMethod("getScope").invoke(idInfo) }
      // An id that is not a String becomes null through the safe cast.
      val id = idInfo.javaClass.getMethod("getId").invoke(idInfo) as? String
      id?.takeIf { it.isNotBlank() }
    } catch (cancellation: CancellationException) {
      throw cancellation
    } catch (failure: Throwable) {
      warning(GartelorLink.logger, "GartelorLink.Lifecycle", "ASID Play Services resolve failed: ${failure.message}")
      null
    }
  }
}
