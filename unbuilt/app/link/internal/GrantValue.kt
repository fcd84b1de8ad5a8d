package app.link.internal

import co.gartelor.link.api.InGameRewardGrant

internal data class GrantValue(val value: InGameRewardGrant) : NotificationBase() {
    /**
     * Prints as Grant(...) rather than the data class default GrantValue(...).
     */
    override fun toString(): String = "Grant(value=${this.value})"
}
