/*
 * Two double coordinates, used as the position of a TouchInput.
 */
package com.syretix.gdk.client.utils.model

data class Vector(val x: Double, val y: Double)
