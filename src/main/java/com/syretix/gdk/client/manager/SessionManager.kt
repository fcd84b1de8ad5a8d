/*
 * Tracks app sessions from activity lifecycle callbacks: a resume starts or continues a session,
 * and a pause stamps its end time and schedules a delayed session end. A resume that comes before
 * the timeout cancels that end. All session-state work runs as tasks on one scheduled executor, so
 * restore, pause, resume and timeout steps happen in the order they were queued. The foreground
 * count is updated on the calling thread. Each change is written to session prefs, so a later
 * process can restore the session and decide on its first resume whether it timed out.
 */
package com.syretix.gdk.client.manager

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.syretix.gdk.GDK
import com.syretix.gdk.client.events.BuiltInEvent
import com.syretix.gdk.client.utils.installreferrer.InstallReferrerManager
import com.syretix.gdk.client.utils.logger.GDKLogger
import com.syretix.gdk.client.utils.persistence.GDKAppPrefs
import com.syretix.gdk.client.utils.persistence.GDKSessionPrefs
import com.syretix.gdk.utils.Time
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object SessionManager {
    /**
     * Every task in this file that reads or writes currentSession runs here one at a time,
     * including the delayed session-end runnable.
     */
    private val singleThreadExecutor: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor()

    /**
     * Set once by startTracking, so the lifecycle callbacks are registered a single time however
     * often it is called.
     */
    private val isTracking: AtomicBoolean = AtomicBoolean(false)

    /**
     * Changed from onActivityStarted and onActivityStopped, which the platform calls on the main
     * thread, and once by startTracking for the activity already in the foreground.
     */
    private var activityReferences: Int = 0

    /**
     * Raised on each resume and lowered on each pause on the caller's thread. Executor tasks read
     * it when they run, so a resume that follows a pause is already counted when the pause task or
     * its timeout checks it.
     */
    private var foregroundActivityCount: AtomicInteger = AtomicInteger(0)

    @Volatile
    private var currentSession: SessionInfo? = null

    /**
     * The pending session-end timeout, or null when none is scheduled; it is replaced and cleared
     * only under currentFutureLock.
     */
    @Volatile
    private var currentFuture: ScheduledFuture<*>? = null

    private val currentFutureLock = Any()

    private val listeners = mutableListOf<SessionChangedListener>()

    /**
     * Defaults in seconds, used until startTracking overwrites them; they are read at pause and
     * resume time.
     */
    private var sessionTimeoutSeconds: Int = 60

    private var sessionInterruptThresholdSeconds: Int = 10

    /**
     * An endMillis of 0 marks a session that has not been paused yet; restoreSession rebuilds an
     * instance from the fields writeToDisk saves.
     */
    data class SessionInfo(
        val startMillis: Long,
        var endMillis: Long = 0L,
        val sessionId: String = newId(),
        var interruptCount: Int = 0,
    ) {
        fun increaseInterruptCount() {
            interruptCount++
        }

        /**
         * True until the first pause stamps endMillis, so onActivityResumed logs a start event for
         * such a session and logSessionEndEvent skips it.
         */
        val isNewSession: Boolean
            get() {
                return endMillis == 0L
            }

        /**
         * Writes all four fields, so a process started later can rebuild this same session in
         * restoreSession.
         */
        fun writeToDisk(context: Context) {
            val prefs = GDKSessionPrefs(context)
            prefs.sessionStartMillis = startMillis
            prefs.sessionEndMillis = endMillis
            prefs.sessionId = sessionId
            prefs.sessionInterruptCount = interruptCount
        }

        companion object {
            private fun newId(): String {
                return UUID.randomUUID().toString()
            }
        }
    }

    /**
     * Resetting the id makes the isNotEmpty check in restoreSession fail, so the next restore
     * begins a fresh session.
     */
    private fun clearSession(context: Context) {
        val prefs = GDKSessionPrefs(context)
        prefs.sessionStartMillis = 0L
        prefs.sessionEndMillis = 0L
        prefs.sessionId = ""
        prefs.sessionInterruptCount = 0
    }

    /**
     * cancel(true) may interrupt a timeout that is already running; the field is cleared either
     * way, so a later pause schedules anew.
     */
    private fun cancelCurrentTask() = synchronized(currentFutureLock) {
        currentFuture?.cancel(true)
        currentFuture = null
    }

    private fun restoreSession(context: Context): SessionInfo {
        val prefs = GDKSessionPrefs(context)

        // Example: prefs holding start 1000 and end 5000 give a session that is not new, so the
        // next resume measures its gap from 5000. With no saved id, a session starting now with
        // endMillis 0 is returned.
        return if (prefs.sessionId.isNotEmpty()) {
            SessionInfo(
                prefs.sessionStartMillis,
                prefs.sessionEndMillis,
                sessionId = prefs.sessionId,
                interruptCount = prefs.sessionInterruptCount,
            )
        } else {
            SessionInfo(Time.nowMillis())
        }
    }

    private fun logSessionStartEvent(context: Context, session: SessionInfo?) {
        val appPrefs = GDKAppPrefs(context)
        // The flag is turned off before the event is built; while it was set, the install event is
        // sent in place of a session start.
        val event = if (appPrefs.isFirstLaunch) {
            appPrefs.isFirstLaunch = false
            val installReferrerManager = InstallReferrerManager()
            installReferrerManager.getInstallEvent(context)
        } else {
            BuiltInEvent.SessionStart(session)
        }

        GDK.trackEvent(event.eventName,event.getJSONObject())
    }

    private fun logSessionEndEvent(session: SessionInfo?) {
        // Null sessions and sessions never paused (endMillis 0) produce no end event.
        session?.takeIf { !it.isNewSession }?.let {
            val event = BuiltInEvent.SessionEnd(it)
            GDK.trackEvent(event.eventName,event.getJSONObject())
        }
    }

    internal fun onActivityCreated(context: Context) {
        // Restoring on the executor keeps it ahead of pause and resume tasks queued after it; a
        // session already in memory is kept.
        singleThreadExecutor.execute {
            if (currentSession == null) {
                currentSession = restoreSession(context.applicationContext)
            }
        }
    }

    internal fun onActivityPaused(activity: Activity) {
        // Decrement the foreground activity count, never going below zero
        if (foregroundActivityCount.decrementAndGet() <= 0) {
            foregroundActivityCount.set(0)
        }
        // Any pending end timeout is dropped first; a new one is scheduled below only if no
        // activity is in the foreground.
        cancelCurrentTask()
        // Taken before queuing, so endMillis is the moment of the pause even if the executor is
        // busy.
        val currentTimeMillis = Time.nowMillis()
        singleThreadExecutor.execute {
            currentSession = currentSession ?: SessionInfo(currentTimeMillis)
            currentSession?.endMillis = currentTimeMillis
            GDKLogger.v(
                "GDK",
                "foregroundActivityCount: ${foregroundActivityCount.get()}, activityReferences: $activityReferences"
            )
            // Read at task time: if a resume has already counted itself, no timeout is scheduled.
            if (foregroundActivityCount.get() <= 0) {
                val runnable = Runnable {
                    currentSession = currentSession ?: SessionInfo(currentTimeMillis)
                    // Checked again when the timeout fires, in case an activity came to the
                    // foreground during the wait.
                    if (foregroundActivityCount.get() <= 0) {
                        //Trigger Session End
                        logSessionEndEvent(currentSession)
                        clearSession(activity.applicationContext)
                        // Dropping the in-memory session means the next resume creates one with
                        // endMillis 0 and logs a fresh start.
                        currentSession = null
                    }
                    // Clears its own handle, so the field again means that no timeout is pending.
                    synchronized(currentFutureLock) {
                        currentFuture = null
                    }
                }
                synchronized(currentFutureLock) {
                    // A timeout that an earlier pause scheduled after this one's cancel is replaced.
                    currentFuture?.cancel(true)
                    // Example: with sessionTimeoutSeconds 60, pausing the last activity at t=0
                    // ends the session at t=60 s unless a resume cancels it first.
                    currentFuture =
                        singleThreadExecutor.schedule(
                            runnable,
                            sessionTimeoutSeconds.toLong(),
                            TimeUnit.SECONDS
                        )
                }
            }
            // Saving after endMillis is set lets a process killed in the background restore the
            // session and measure the gap on its next resume.
            currentSession?.writeToDisk(activity.applicationContext)
        }
    }

    internal fun onActivityResumed(context: Context) {
        val currentTimeMillis = Time.nowMillis()
        // Counting and cancelling happen before the task below. A pending end is cancelled, and
        // one already running sees a count above zero and keeps the session.
        foregroundActivityCount.incrementAndGet()
        cancelCurrentTask()
        singleThreadExecutor.execute {
            currentSession = currentSession ?: SessionInfo(currentTimeMillis)
            // For a new session endMillis is 0, so this gap equals the current time, which is why
            // the new-session case is tested first.
            val inactiveDurationMillis: Long = currentTimeMillis - (currentSession?.endMillis ?: 0)
            when {
                currentSession?.isNewSession == true -> {
                    //Trigger Session(First Launch or after App kill) Start
                    logSessionStartEvent(
                        context.applicationContext,
                        currentSession
                    )
                }

                // Example with the defaults: endMillis 1000 and now 71000 give 70000 ms, over
                // 60000, so the old session ends and a new one starts. Now 16000 gives 15000, over
                // 10000 only, which counts as an interruption. Now 5000 gives 4000, and nothing
                // changes.
                inactiveDurationMillis > (sessionTimeoutSeconds * 1000L) -> {
                    //Trigger Session timeout Start (check interval)
                    GDKLogger.v("GDK", "Session timeout")
                    logSessionEndEvent(currentSession)
                    currentSession = SessionInfo(currentTimeMillis)
                    logSessionStartEvent(
                        context.applicationContext,
                        currentSession
                    )
                }

                inactiveDurationMillis > (sessionInterruptThresholdSeconds * 1000L) -> {
                    //Increase session interruption count if there is previous end time
                    GDKLogger.v("GDK", "Session interruption")
                    currentSession?.increaseInterruptCount()
                }
            }
            // Saving here keeps the stored start time and interrupt count in step with memory.
            currentSession?.writeToDisk(context.applicationContext)
        }
    }

    /**
     * Example: a start from 0 takes the count to 1 and calls onSessionStart, and a second start to
     * 2 calls nothing. Stops back down to 0 call onSessionEnd. The start branch needs a positive
     * delta, so a stop that lands on 1 stays silent.
     */
    fun handleActivityReferences(activityToReference: Int) {
        activityReferences += activityToReference
        if (activityToReference > 0 && activityReferences == 1) {
            listeners.forEach { it.onSessionStart() }
        } else if (activityReferences == 0) {
            listeners.forEach { it.onSessionEnd() }
        }
    }

    fun registerListener(listener: SessionChangedListener) {
        // No duplicate check is made, so a listener added twice is called twice.
        listeners.add(listener)
    }

    fun startTracking(
        application: Application,
        sessionTimeoutSeconds: Int,
        sessionInterruptThresholdSeconds: Int,
    ) {
        // Timeouts are taken on every call, even after tracking has begun, and apply to later
        // pauses and resumes.
        this@SessionManager.sessionTimeoutSeconds = sessionTimeoutSeconds
        this@SessionManager.sessionInterruptThresholdSeconds = sessionInterruptThresholdSeconds
        if (isTracking.compareAndSet(false, true)) {
            application.registerActivityLifecycleCallbacks(object :
                Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                    SessionManager.onActivityCreated(activity)
                }

                override fun onActivityDestroyed(activity: Activity) {
                    // do nothing.
                }

                override fun onActivityPaused(activity: Activity) {
                    SessionManager.onActivityPaused(activity)
                }

                override fun onActivityResumed(activity: Activity) {
                    SessionManager.onActivityResumed(activity)
                }

                override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
                    // do nothing.
                }

                override fun onActivityStarted(activity: Activity) {
                    SessionManager.handleActivityReferences(1)
                }

                override fun onActivityStopped(activity: Activity) {
                    SessionManager.handleActivityReferences(-1)
                }
            })
            // Init normally runs while the game's activity is already in the foreground, after its
            // start and resume went by unseen: the session it is in is started here.
            val process = ActivityManager.RunningAppProcessInfo().also { ActivityManager.getMyMemoryState(it) }
            // getMyMemoryState fills the info for this process. The replay follows the platform's
            // create, start, resume order, so the queued resume runs after the restore task.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                onActivityCreated(application)
                handleActivityReferences(1)
                onActivityResumed(application)
            }
        }
    }
}
