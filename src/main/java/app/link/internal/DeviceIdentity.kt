/*
 * Holds five optional device identifiers and checks whether any of them is usable.
 */
package app.link.internal

internal data class DeviceIdentity(
    val gaid: String?,
    val asid: String?,
    val oaid: String?,
    val adid: String?,
    val afid: String?
) {

    // An all-zero gaid or oaid counts as missing.
    fun deviceIdentityEmpty(): Boolean {
        // A single non-blank asid, adid or afid makes this false, even when gaid and oaid are
        // missing.
        return (gaid.isNullOrBlank() ||
                gaid == "00000000-0000-0000-0000-000000000000") &&
            (oaid.isNullOrBlank() ||
                oaid == "00000000-0000-0000-0000-000000000000") &&
            asid.isNullOrBlank() &&
            adid.isNullOrBlank() &&
            afid.isNullOrBlank()
    }
}
