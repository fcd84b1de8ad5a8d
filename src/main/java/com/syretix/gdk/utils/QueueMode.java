/*
 * Three queueing modes, declared as plain constants with no behavior attached.
 */
package com.syretix.gdk.utils;

public enum QueueMode {
    NO_QUEUE,
    ENQUEUE_SAME_KEY,
    ENSURE_ORDER
}
