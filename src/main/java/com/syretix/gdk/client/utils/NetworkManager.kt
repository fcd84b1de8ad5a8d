/*
 * Keeps the current network type, carrier name and mobile codes in singleton state that a
 * registered default-network callback updates, and packages them with the region into a Network
 * snapshot on request. init must run first, because it gets the system services and registers the
 * callback. release unregisters the callback and resume registers it again. Until the first
 * callback fires, the type stays UNREACHABLE and the carrier fields stay null.
 */
package com.syretix.gdk.client.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import com.syretix.gdk.client.manager.RegionManager
import com.syretix.gdk.client.model.Network
import com.syretix.gdk.utils.Time

@SuppressLint("MissingPermission")
object NetworkManager {
    /**
     * The value is in milliseconds, so 60 * 1000 is one minute between refresh attempts.
     */
    private const val NETWORK_UPDATE_INTERVAL = 60 * 1000

    /**
     * These fields are written only by NetworkCallback and read by getNetworkInfo.
     */
    private var networkType: NetworkType = NetworkType.UNREACHABLE
    private var carrier: String? = null
    private var mcc: String? = null
    private var mnc: String? = null

    private lateinit var connectivityManager: ConnectivityManager
    private lateinit var telephonyManager: TelephonyManager

    private var lastUpdateTime: Long = 0
    private var networkCallback: NetworkCallback? = null

    private fun updateNetworkInfo() {
    }

    fun getNetworkInfo(): Network {
        if (Time.nowMillis() - lastUpdateTime > NETWORK_UPDATE_INTERVAL) {
            updateNetworkInfo()
        }

        return Network(
            type = networkType.name,
            carrier = carrier,
            mcc = mcc,
            mnc = mnc,
            country = RegionManager.getRegion(),
        )
    }

    fun init(context: Context) {
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        resume()
    }

    fun release() {
        // This guard makes release harmless when init never ran, and clearing the field lets a
        // later resume register a new callback.
        if (::connectivityManager.isInitialized) {
            networkCallback?.let {
                connectivityManager.unregisterNetworkCallback(it)
                networkCallback = null
            }
        }
    }

    fun resume() {
        if (!::connectivityManager.isInitialized) return

        // The null check keeps repeated resume calls from registering a second callback.
        if (networkCallback == null) {
            val callback = NetworkCallback(connectivityManager, telephonyManager)
            networkCallback = callback
            connectivityManager.registerDefaultNetworkCallback(callback)
        }
    }

    enum class NetworkType {
        WIFI,
        CELLULAR,
        UNREACHABLE,
    }

    class NetworkCallback(
        private val connectivityManager: ConnectivityManager,
        private val telephonyManager: TelephonyManager,
    ) : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: android.net.Network) {
            super.onAvailable(network)

            val activeNetwork = connectivityManager.activeNetwork
            val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)

            // Wi-Fi is checked before cellular, so a network that reports both transports counts
            // as WIFI.
            networkType = if (networkCapabilities != null) {
                when {
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.CELLULAR
                    else -> NetworkType.UNREACHABLE
                }
            } else {
                NetworkType.UNREACHABLE
            }

            // The operator string holds the MCC and then the MNC, so "12345" splits into mcc "123"
            // and mnc "45". When the string is empty, the previous values are kept.
            telephonyManager.networkOperator.also { operator ->
                if (operator.isNotEmpty()) {
                    carrier = telephonyManager.networkOperatorName
                    mcc = operator.substring(0, 3)
                    mnc = operator.substring(3)
                }
            }
        }

        override fun onLost(network: android.net.Network) {
            super.onLost(network)

            // Only the type is reset here, so carrier, mcc and mnc keep their last values.
            networkType = NetworkType.UNREACHABLE
        }
    }
}
