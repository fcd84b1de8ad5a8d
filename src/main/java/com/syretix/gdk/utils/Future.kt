/*
 * Holds a resettable CompletableDeferred. The inline await(block) starts a new deferred only when
 * none exists, then runs block; any exception that block throws fails the deferred. complete sets
 * the success flag and resolves the deferred. completeExceptionally fails the deferred and drops
 * it, so the next await(block) starts over. The suspending await returns null when there is no
 * deferred or when awaiting throws any Exception, including cancellation.
 */
package com.syretix.gdk.utils

import kotlinx.coroutines.CompletableDeferred

class Future<T> {
    private var deferred: CompletableDeferred<T>? = null
    private var isCompletedSuccessfully = false

    fun getOrNull(): T? {
        deferred?.also { if (it.isCompleted) return it.getCompleted() }
        return null
    }

    fun isCompletedSuccessfully(): Boolean {
        return isCompletedSuccessfully
    }

    fun start(deferred: CompletableDeferred<T>) {
        isCompletedSuccessfully = false
        this.deferred = deferred
    }

    fun getDeferred(): CompletableDeferred<T>? {
        return deferred
    }

    suspend fun await(): T? = try {
        deferred?.await()
    } catch (ce: Exception) {
        null
    }

    inline fun await(block: Future<T>.() -> Unit): Future<T> {
        if (getDeferred() == null) {
            start(CompletableDeferred())
            try {
                block()
            } catch (e: Exception) {
                completeExceptionally(e)
            }
        }
        return this
    }

    fun complete(response: T) {
        isCompletedSuccessfully = true
        deferred?.complete(response)
    }

    fun completeExceptionally(ex: Throwable) {
        isCompletedSuccessfully = false
        deferred?.completeExceptionally(ex)
        deferred = null
    }
}
