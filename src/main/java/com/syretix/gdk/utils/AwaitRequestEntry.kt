/*
 * Pairs a key with a suspended coroutine continuation that waits on it.
 */
package com.syretix.gdk.utils

import kotlinx.coroutines.CancellableContinuation

data class AwaitRequestEntry<K>(
    val key: K,
    val continuation: CancellableContinuation<Unit>,
)
