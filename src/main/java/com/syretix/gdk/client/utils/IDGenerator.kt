/*
 * Produces a fresh random UUID string on each call to new().
 */
package com.syretix.gdk.client.utils

import java.util.UUID

object IDGenerator {
    fun new() = UUID.randomUUID().toString()
}
