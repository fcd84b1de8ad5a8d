/*
 * Joins values with commas, quoting strings and doubling single quotes.
 */
@file:JvmName("DatabaseHelperKt")

package com.syretix.gdk.db

fun Collection<Any>.escapeValues() = joinToString(",") { if (it is String) "'${it.replace("'", "''")}'" else "$it" }
