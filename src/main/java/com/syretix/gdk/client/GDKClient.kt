/*
 * GDKClient builds the SDK's storage, info managers, API service and two persisted workers, and
 * gives the host app its public calls. Time events go into the interval worker under the play-data
 * task. That task turns each batch into a play payload and schedules a callback job on the
 * scheduled worker. The callback task sends the request to the URL that BaseUrlManager returns.
 * trackEvent builds an event payload on an IO coroutine and schedules the same callback task
 * directly. Both workers run on one single-thread executor, and the url key is copied into each
 * request when the request is built.
 */
package com.syretix.gdk.client

import android.content.Context
import android.content.pm.PackageManager
import com.syretix.gdk.GDKENV
import com.syretix.gdk.client.api.ApiService
import com.syretix.gdk.client.db.GDKDatabase
import com.syretix.gdk.client.manager.AppInfoManager
import com.syretix.gdk.client.manager.BaseUrlManager
import com.syretix.gdk.client.manager.DeviceInfoManager
import com.syretix.gdk.client.manager.UserInfoManager
import com.syretix.gdk.client.model.CallbackRequest
import com.syretix.gdk.client.model.Event
import com.syretix.gdk.client.model.EventPayload
import com.syretix.gdk.client.play.PlayDataPayloadFactory
import com.syretix.gdk.client.play.PlayDataPayloadFactoryImpl
import com.syretix.gdk.client.play.TouchHandler
import com.syretix.gdk.client.play.model.TimeInput
import com.syretix.gdk.client.play.model.TouchInput
import com.syretix.gdk.client.utils.AdvertisingIdClient
import com.syretix.gdk.client.utils.NetworkManager
import com.syretix.gdk.client.utils.UserSerialNumbers
import com.syretix.gdk.client.utils.json.JsonConverter
import com.syretix.gdk.client.utils.logger.GDKLogger
import com.syretix.gdk.client.utils.model.Vector
import com.syretix.gdk.client.worker.RealIntervalWorker
import com.syretix.gdk.client.worker.RealScheduledWorker
import com.syretix.gdk.client.worker.common.WorkerTask
import com.syretix.gdk.client.worker.db.WorkerDatabase
import com.syretix.gdk.utils.SilentSupervisor
import com.syretix.gdk.utils.Time
import com.syretix.gdk.utils.asResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * The constructor declares NameNotFoundException, so callers must handle it. Building a client
 * also registers both tasks and starts the workers.
 */
class GDKClient @Throws(PackageManager.NameNotFoundException::class) constructor(context: Context) {

    /**
     * Each constant links a registerTask call to the add or schedule calls that feed it, so both
     * sides must use the same constant.
     */
    private object TaskNames {
        const val CALLBACK = "callback"
        const val SCHEDULE_PLAY_DATA = "playdata"
    }

    // single-thread executor shared by the workers
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "GDK") }

    // db
    private val db = GDKDatabase(context)

    // coroutine scope
    private val coroutineScope: CoroutineScope = CoroutineScope(SilentSupervisor() + Dispatchers.IO)

    // managers
    internal val userInfoManager = UserInfoManager(context)
    internal val deviceInfoManager = DeviceInfoManager(context)
    internal val appInfoManager = AppInfoManager(context)
    internal val userSerialNumbers = UserSerialNumbers(this.userInfoManager, db.getUserSequenceDao())

    // service
    internal val service = ApiService(context)

    // play data
    internal val playDataPayloadFactory: PlayDataPayloadFactory = PlayDataPayloadFactoryImpl()

    // url key
    internal var urlKey = ""

    // db
    private val workerDatabase = WorkerDatabase(context)

    /**
     * Kotlin runs property initializers in declaration order, so executor and workerDatabase must
     * stay above these workers. The init block also relies on the workers already existing.
     */
    internal val scheduledWorker = RealScheduledWorker(executor, workerDatabase.workerQueue(1), 60_000L, 5_000L)
    private val intervalWorker =
        RealIntervalWorker(executor, workerDatabase.workerQueue(2), 60_000L, 48, 8_000L)

    init {
        // The base URL is chosen per request from its key and its endpoint's msg, so one client
        // can send to different hosts.
        scheduledWorker.registerTask(TaskNames.CALLBACK, CallbackRequest::class.java, object : WorkerTask<CallbackRequest> {
            override suspend fun execute(item: CallbackRequest): Result<CallbackRequest> {
                val baseUrl = BaseUrlManager.getUrl(item.key, item.name.msg)

                GDKLogger.d("GDK", "[Route::${item.name}] BaseUrl: $baseUrl")

                var result = service.sendCallback(baseUrl, item)

                // A success value from the service is replaced by the request itself, which gives
                // the task its Result<CallbackRequest> type. A failure keeps its exception, and
                // the warning below logs it.
                result = if (result.isSuccess)
                    Result.success(item)
                else
                    result

                if (result.isSuccess)
                    GDKLogger.i(
                        "GDK",
                        "[${item.sn?.userId}::${item.sn?.seq}] send callback ${item.name} ok: ${item.data}")

                result.exceptionOrNull()?.also {
                    GDKLogger.w(
                        "GDK",
                        "[${item.sn?.userId}::${item.sn?.seq}] send callback ${item.name} failed: ${it.message}")
                }

                return result
            }
        })

        // The task is registered with the TimeInput class, but execute receives a List, so the
        // interval worker passes items in batches.
        intervalWorker.registerTask(TaskNames.SCHEDULE_PLAY_DATA, TimeInput::class.java, object : WorkerTask<List<TimeInput>> {
            override suspend fun execute(item: List<TimeInput>): Result<List<TimeInput>> {
                val payload = playDataPayloadFactory.createPayload(
                    item, userInfoManager, deviceInfoManager, appInfoManager)

                // The serial number and urlKey are read when the batch runs, not when the time
                // events were added.
                val request = CallbackRequest(CallbackEndpoint.play, payload, userSerialNumbers.getSerialNumber(), urlKey)

                // Success here only means the callback was scheduled, not that it was sent. On
                // success, map returns the original batch, and on failure it carries the
                // scheduling error.
                val result = scheduledWorker.schedule(TaskNames.CALLBACK, request, Time.nowMillis()).asResult()

                return result.map { item }
            }
        })

        // start comes last so both tasks are registered before either worker runs.
        start()
    }

    /**
     * Passes the advertising identifier collection setting to [AdvertisingIdClient].
     */
    fun disableCollectAdvertisingIdentifier(context: Context, disable: Boolean) {
        AdvertisingIdClient.disableCollectAdvertisingIdentifier(context, disable)
    }

    /**
     * Returns true as soon as either worker is inactive, not only when both are.
     */
    fun isStopped(): Boolean = !scheduledWorker.isActive || !intervalWorker.isActive

    fun login(token: String, callback: (Result<Any?>) -> Unit) {
        // The callback runs on the IO dispatcher thread, so UI callers must switch threads
        // themselves.
        coroutineScope.launch {
            val response = service.signIn(token)

            callback(response)
        }
    }

    /**
     * ON state methods
     */
    fun onTimeEvent(packageName: String, startTime: Long, endTime: Long) {
        intervalWorker.add(
            TaskNames.SCHEDULE_PLAY_DATA,
            TimeInput(packageName, startTime, endTime))
    }

    fun onTimeEvent(startTime: Long, endTime: Long) {
        // Falls back to the host app's own identifier as the package name.
        onTimeEvent(appInfoManager.appInfo.identifier, startTime, endTime)
    }

    fun onTouchEvent(x: Double, y: Double) {
        // The timestamp is taken at call time, and the point goes to TouchHandler instead of a
        // worker.
        TouchHandler.addTouch(TouchInput(Time.nowMillis(), Vector(x, y)))
    }

    fun setUrlKey(key: String) {
        // Only requests built after this call use the new key; requests already queued keep the
        // old one.
        urlKey = key
    }

    fun setUrls(map: Map<String, Map<String, String>>) {
        BaseUrlManager.setUrls(map)
    }

    fun setUserId(userId: String?) {
        userInfoManager.setUserId(userId)
    }

    /**
     * Sets user properties.
     *
     * @param userProperties the properties
     */
    fun setUserProperties(
        userProperties: JSONObject?
    ) {
        userInfoManager.setUserProperties(userProperties)
    }

    fun start() {
        scheduledWorker.start()
        intervalWorker.start()

        NetworkManager.resume()
    }

    fun stop() {
        scheduledWorker.stop()
        intervalWorker.stop()

        NetworkManager.release()
    }

    /**
     * Track event
     *
     * @param eventName the name of the event
     */
    fun trackEvent(eventName: String, properties: JSONObject) {
        coroutineScope.launch {
            // The event time is read inside the coroutine, so it can be slightly later than the
            // trackEvent call.
            val event = Event(eventName, Time.nowMillis(), JsonConverter.toJsonElement(properties))
            val userInfo = userInfoManager.getUserInfo()
            val deviceInfo = deviceInfoManager.getDeviceInfo()
            val appInfo = appInfoManager.appInfo
            val network = NetworkManager.getNetworkInfo()
            val data = JsonConverter.toJsonElement(
                EventPayload(event, userInfo, deviceInfo, appInfo, GDKENV.BuildConfig.VERSION, network))

            val callback = CallbackRequest(CallbackEndpoint.event, data, userSerialNumbers.getSerialNumber(), urlKey)

            // The result of schedule is dropped here, unlike in the play-data task, so a
            // scheduling failure is not reported.
            scheduledWorker.schedule(TaskNames.CALLBACK, callback, Time.nowMillis())
        }
    }
}
