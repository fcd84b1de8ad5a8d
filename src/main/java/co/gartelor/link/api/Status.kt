/*
 * Models link status as a closed set of cases, some carrying a reason and retry flag;
 * isEquivalentTo compares them but treats UNKNOWN NotAvailable reasons loosely.
 */
package co.gartelor.link.api

sealed class Status {
    data class Linked(val linkedAt: String) : Status()

    /**
     * Unlike NotAvailable, isRetryable defaults to false here.
     */
    data class Blocked(val reason: String, val isRetryable: Boolean = false) : Status()

    object Eligible : Status() {
        /**
         * Prints the plain name rather than the default class-and-hash text.
         */
        override fun toString(): String {
            return "Eligible"
        }
    }

    data class NotAvailable(
        val reason: NotAvailableReason,
        @property:InternalSdkApi
        val rawReason: String = reason.value,
        val isRetryable: Boolean = true
    ) : Status()

    @InternalSdkApi
    object NotInitialized : Status() {
        override fun toString(): String {
            return "NotInitialized"
        }
    }

    object Disabled : Status() {
        override fun toString(): String {
            return "Disabled"
        }
    }
}

/**
 * Two NotAvailable statuses with an UNKNOWN reason are equivalent when their retryability matches;
 * otherwise plain equality applies.
 */
fun Status.isEquivalentTo(other: Status): Boolean {
    return if (
        this is Status.NotAvailable &&
        other is Status.NotAvailable &&
        this.reason == NotAvailableReason.UNKNOWN &&
        other.reason == NotAvailableReason.UNKNOWN
    ) {
        // rawReason is ignored: NotAvailable(UNKNOWN, "a") matches NotAvailable(UNKNOWN, "b") when
        // both are retryable.
        isRetryable == other.isRetryable
    } else {
        this == other
    }
}
