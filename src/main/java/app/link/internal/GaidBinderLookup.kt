package app.link.internal

import android.os.IBinder
import android.os.Parcel
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.info

private const val LIMIT_AD_TRACKING_TRANSACTION = 2
internal const val ZERO_ADVERTISING_ID = "00000000-0000-0000-0000-000000000000"

/**
 * Asks the ad-id service, over its binder, whether the user limits ad tracking.
 */
internal object LimitAdTrackingQuery : (IBinder, String) -> Boolean {
    override fun invoke(binder: IBinder, interfaceToken: String): Boolean {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        // Each transaction has its own parcels, recycled in finally so they go back to the pool
        // even when transact or readException throws.
        return try {
            data.writeInterfaceToken(interfaceToken)
            data.writeInt(1)
            binder.transact(LIMIT_AD_TRACKING_TRANSACTION, data, reply, 0)
            // readException rethrows an exception sent back by the remote side before any reply
            // value is read.
            reply.readException()
            reply.readInt() != 0
        } finally {
            data.recycle()
            reply.recycle()
        }
    }
}

/**
 * Direct Binder transact: first asks whether the user limits ad tracking, then reads the
 * advertising id unless the user opted out, with blank/all-zero ids mapped to null.
 */
internal object GaidBinderLookup : (android.os.IBinder, String) -> String? {
    override fun invoke(binder: android.os.IBinder, interfaceToken: String): String? {
        val limitAdTracking = LimitAdTrackingQuery(binder, interfaceToken)

        // An opt-out returns before the id transaction is sent, so the id is never read.
        if (limitAdTracking) {
            info(
                GartelorLink.logger,
                "GartelorLink.Lifecycle",
                "GAID auto-resolve (direct binding): user opted out of ad tracking",
            )
            return null
        }

        val idData = Parcel.obtain()
        val idReply = Parcel.obtain()
        val adId = try {
            idData.writeInterfaceToken(interfaceToken)
            idData.writeInt(1)
            // Transaction 1 reads the advertising id.
            binder.transact(1, idData, idReply, 0)
            idReply.readException()
            idReply.readString()
        } finally {
            idData.recycle()
            idReply.recycle()
        }

        // A null reply string also yields null.
        return adId
            ?.takeIf { it.isNotBlank() && it != ZERO_ADVERTISING_ID }
    }
}
