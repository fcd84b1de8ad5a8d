package com.syretix.gdk.utils

/**
 * true gives success and false a failure, for calls that report only whether they worked.
 */
fun Boolean.asResult(): Result<Unit> =
    if (this) Result.success(Unit) else Result.failure(IllegalStateException("operation failed"))
