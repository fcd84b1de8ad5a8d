package com.syretix.gdk.utils

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.SupervisorJob

/**
 * A supervisor whose failed children are only logged: one failure cancels neither the scope nor
 * its other children.
 */
@Suppress("FunctionName")
fun SilentSupervisor(): CoroutineContext =
    SupervisorJob() + CoroutineExceptionHandler { _, throwable -> Logger.e("GDK", throwable) }
