/*
 * Tracks whether the device has a usable network and whether it is mobile or Wi-Fi, and notifies
 * subscribed lambdas when that changes. init must run first. On API 24+ it registers a default
 * network callback, on API 23 a connectivity broadcast receiver, and below 23 nothing, in which
 * case the getters return None and true. Both listeners update the cached currentConnectType and
 * isNetAvailable and fan out to the networkChangeListener map. Until the first event those caches
 * are null and the getters query ConnectivityManager directly. A loss is reported only after a 500
 * ms delay, so a quick reconnect suppresses it.
 */
package com.elrelio.logic.sys.network

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.elneren.common.util.logD
import com.elrelio.logic.sys.utils.printErrorLog
import java.net.NetworkInterface
import java.util.Collections

object NetConnectManager {
    private var connectivityManager: ConnectivityManager? = null

    /**
     * Null until the first listener event; getConnectType then queries ConnectivityManager
     * instead.
     */
    private var currentConnectType: ConnectType? = null    // 当前网络类型
    /**
     * Null until a listener first sets it; isConnected then falls back to the VALIDATED
     * capability.
     */
    private var isNetAvailable: Boolean? = null // 当前网络是否可用
    /**
     * Keyed by a caller-supplied int, usually an object's hashCode, with one listener per key.
     */
    private val networkChangeListener = HashMap<Int, (Boolean, ConnectType) -> Unit>()
    /**
     * Used to delay loss reports and to move capability changes onto the main thread before
     * dispatch.
     */
    private var mainHandler: Handler = Handler(Looper.getMainLooper())

    fun init(application: Application) {
        if (Build.VERSION.SDK_INT >= 23) {
            val connectivityManager = application.getSystemService(ConnectivityManager::class.java)
            NetConnectManager.connectivityManager = connectivityManager
            if (Build.VERSION.SDK_INT >= 24) {
                connectivityManager?.registerDefaultNetworkCallback(DefaultNetConnectCallback())
            } else {
                application.registerReceiver(NetConnectReceiver(), IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
            }
        } else {
            printErrorLog(" is SDK code Less than 23")
        }
    }

    fun subscribeNetWorkChange(key: Int, isStick: Boolean = false, listener: (Boolean, ConnectType) -> Unit) {
        // A key already present keeps its first listener; the new one is not stored, but it still
        // receives the sticky call when isStick is true.
        if (!networkChangeListener.containsKey(key)) {
            networkChangeListener[key] = listener
        }
        if (isStick) {
            // Sticky delivery runs synchronously on the caller's thread with the current state,
            // for example (true, Wifi).
            listener(isConnected(), getConnectType())
        }
    }

    /**
     * Keyed by any.hashCode(), so unsubscribing must pass the same object or one with an equal
     * hash code.
     */
    fun subscribeNetWorkChange(any: Any, isStick: Boolean = false, listener: (Boolean, ConnectType) -> Unit) {
        subscribeNetWorkChange(any.hashCode(), isStick, listener)
    }

    fun unSubscribeNetWorkChange(key: Int) {
        logD(" cancel net work before: ${networkChangeListener.keys}")
        networkChangeListener.remove(key)
        logD(" cancel net work after: ${networkChangeListener.keys}")
    }

    fun unSubscribeNetWorkChange(any: Any) {
        unSubscribeNetWorkChange(any.hashCode())
    }

    /** The property form of getConnectType(). */
    val connectType: ConnectType
        @JvmName("connectTypeOf") get() = getConnectType()

    /**
     * 获取当前的网络链接类型
     *
     * @return 当前网络类型
     */
    fun getConnectType(): ConnectType {
        if (Build.VERSION.SDK_INT >= 23) {
            val connectivityManager = connectivityManager
            // Throws IllegalStateException on API 23+ if init has not run.
            checkNotNull(connectivityManager) { "please init network" }
            val type = currentConnectType
            if (type != null) {
                return type
            }

            // Cellular is checked first, so a network reporting both transports counts as Mobile;
            // with no active network, capabilities is null and the result is None.
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            return if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true) {
                ConnectType.Mobile
            } else if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
                ConnectType.Wifi
            } else {
                ConnectType.None
            }
        }
        return ConnectType.None
    }

    /**
     * 判断网络是否可用
     *
     * @return 是否有网络
     */
    fun isConnected(): Boolean {

        if (Build.VERSION.SDK_INT >= 23) {
            val connectivityManager = connectivityManager
            checkNotNull(connectivityManager) { "please init network" }
            val available = isNetAvailable
            if (available != null) {
                return available
            }

            // Without a cached value, only a network whose capabilities include VALIDATED counts
            // as connected; no active network gives false.
            return connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
        }
        // Below API 23 nothing is tracked and the device is assumed connected.
        return true
    }

    /**
     * 获取所有ip地址
     *
     */
    fun getAllIpAddresses(): List<String> {
        val ipList = mutableListOf<String>()
        try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            interfaces?.forEach { networkInterface ->
                if (networkInterface.isUp && !networkInterface.isLoopback) {
                    val addresses = Collections.list(networkInterface.inetAddresses)
                    addresses?.forEach { inetAddress ->
                        if (!inetAddress.isLinkLocalAddress && !inetAddress.isLoopbackAddress) {
                            inetAddress.hostAddress?.let { ipAddress ->
                                ipList.add(ipAddress)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any error is logged, and the addresses gathered so far are returned, possibly an
            // empty list.
            printErrorLog("IP_ADDRESS Error getting IP addresses", e.message)
        }
        return ipList
    }

    /**
     * 网络链接改变回调
     *
     */
    interface OnNetWorkChangeListener {
        /**
         * 当前网络链接改变
         *
         * @param isAvailable 当前网络是否可用
         * @param type        当前网络类型
         */
        fun onChange(isAvailable: Boolean, type: ConnectType)
    }

    /**
     * 7.0以下网络链接监听器
     */
    private class NetConnectReceiver : BroadcastReceiver() {
        /**
         * Picks the first connected NetworkInfo of type 0 or 1; only a change of type is
         * dispatched, so two broadcasts for the same Wi-Fi produce one (true, Wifi) call.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            // 取第一个已连接的移动网络或wifi
            val wifiOrMobileConnectivity: NetworkInfo? =
                context?.getSystemService(ConnectivityManager::class.java)?.allNetworkInfo?.firstOrNull { networkInfo ->
                    (networkInfo.type == ConnectType.Mobile.value || networkInfo.type == ConnectType.Wifi.value) && networkInfo.isConnected
                }

            if (wifiOrMobileConnectivity != null) {
                if (isNetAvailable == null || isNetAvailable == false) {
                    isNetAvailable = true
                }
                val type = ConnectType.Companion.convert(wifiOrMobileConnectivity.type)
                if (type != currentConnectType) {
                    currentConnectType = type
                    HashMap(networkChangeListener).forEach { entry ->
                        entry.value.invoke(true, type)
                    }
                }


            } else {
                // 没网络了，延迟500ms后再确认并分发
                currentConnectType = ConnectType.None
                // The delayed check sends (false, None) only if no connection arrived meanwhile
                // and the last state was available; if isNetAvailable is still null, nothing is
                // sent.
                mainHandler.postDelayed({
                    if (currentConnectType == ConnectType.None && isNetAvailable == true) {
                        isNetAvailable = false
                        HashMap(networkChangeListener).forEach { entry ->
                            entry.value.invoke(false, ConnectType.None)
                        }
                    }
                }, 500)
            }
        }
    }

    /**
     * 7.0以上网络链接监听器
     */
    private class DefaultNetConnectCallback : ConnectivityManager.NetworkCallback() {
        override fun onLost(network: Network) {
            super.onLost(network)
            // Set on the main thread, after any capability change already posted, so a reconnect
            // within the 500 ms window is seen as a type change and announced again.
            mainHandler.post { currentConnectType = ConnectType.None }
            // For example, Wi-Fi is lost and a validated Wi-Fi arrives 300 ms later:
            // onCapabilitiesChanged sets Wifi and notifies (true, Wifi), so at 500 ms this check
            // sees Wifi and sends no (false, None).
            mainHandler.postDelayed({
                if (currentConnectType == ConnectType.None && isNetAvailable == true) {
                    isNetAvailable = false
                    HashMap(networkChangeListener).forEach { entry ->
                        entry.value.invoke(false, ConnectType.None)
                    }
                }
            }, 500)
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            // 切到主线程处理并分发
            mainHandler.post {
                // Changes on an unvalidated network are ignored, so this path never reports false;
                // losses come only from onLost.
                val isAvailable = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                val isMobile = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                val isWifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                if (isAvailable) {
                    val type: ConnectType
                    // Cellular wins over Wi-Fi, and a validated network with neither transport
                    // yields (true, None).
                    if (isMobile) {
                        type = ConnectType.Mobile
                    } else if (isWifi) {
                        type = ConnectType.Wifi
                    } else {
                        type = ConnectType.None
                    }

                    if (isNetAvailable == null || isNetAvailable == false) {
                        isNetAvailable = true
                    }

                    // Listeners hear only type changes; a validated update for the same type is
                    // not sent again.
                    if (currentConnectType != type) {
                        currentConnectType = type
                        HashMap(networkChangeListener).forEach { entry ->
                            entry.value.invoke(true, type)
                        }
                    }

                }
            }

        }

    }
}
