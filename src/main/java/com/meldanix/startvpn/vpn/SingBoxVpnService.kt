/*
 * Runs a sing-box core from the libbox library inside an Android VpnService, and serves as the
 * platform object the core calls back into. A start intent reads the JSON config from the
 * companion's pendingConfig and creates and starts a BoxService. libbox then calls openTun to
 * build the TUN device, and the interface getter and default-interface monitor to learn about
 * physical networks. Status strings and once-a-second traffic maps reach Flutter through the
 * companion's EventSinks, always posted on the main looper. stopVpn tears everything down in
 * order: traffic polling, network callback, box service, TUN descriptor, and finally the
 * foreground state and the service itself.
 */
package com.meldanix.startvpn.vpn

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.TrafficStats
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.util.Log

import androidx.core.app.NotificationCompat

import com.meldanix.startvpn.MainActivity

import io.flutter.plugin.common.EventChannel
import io.nekohasekai.libbox.BoxService
import io.nekohasekai.libbox.InterfaceUpdateListener
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.NetworkInterfaceIterator
import io.nekohasekai.libbox.PlatformInterface
import io.nekohasekai.libbox.StringIterator
import io.nekohasekai.libbox.TunOptions
import io.nekohasekai.libbox.WIFIState

import java.net.NetworkInterface

/**
 * Acts both as the service that holds the VPN permission and as the PlatformInterface passed to
 * Libbox.newService, so the core can call openTun, protect and the interface methods on it.
 */
class SingBoxVpnService : VpnService(), PlatformInterface {

    companion object {
        private const val TAG = "SingBoxVpnService"

        const val ACTION_START = "com.meldanix.START_VPN"
        const val ACTION_STOP = "com.meldanix.STOP_VPN"
        const val ACTION_DISCONNECT = "com.meldanix.DISCONNECT_VPN"

        const val STATUS_DISCONNECTED = "disconnected"
        const val STATUS_CONNECTING = "connecting"
        const val STATUS_CONNECTED = "connected"
        const val STATUS_ERROR = "error"
        const val STATUS_DISCONNECTING = "disconnecting"

        const val NOTIFICATION_CHANNEL_ID = "vpn_channel"
        const val NOTIFICATION_ID = 1

        /**
         * Must be set before ACTION_START is sent; startVpn reads it once and reports STATUS_ERROR
         * when it is null or blank.
         */
        var pendingConfig: String? = null
        /**
         * A null sink means nobody is listening, and events are dropped through the safe call.
         */
        var statusSink: EventChannel.EventSink? = null
        var trafficSink: EventChannel.EventSink? = null
        /**
         * Set synchronously by updateStatus, so it can be read before the posted sink event
         * arrives.
         */
        var currentStatus: String = STATUS_DISCONNECTED

        /**
         * Set in onCreate and cleared in onDestroy.
         */
        private var instance: SingBoxVpnService? = null
    }

    private var boxService: BoxService? = null
    private var tunFd: ParcelFileDescriptor? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    private var trafficRunnable: Runnable? = null
    /**
     * Guards startVpn against a second start, and lets the traffic runnable stop itself once the
     * tunnel goes down.
     */
    private var isRunning = false

    // Traffic tracking: baseline at start and previous sample for speed calc
    private var baseUpload: Long = 0
    /**
     * The base values are subtracted to get session totals, and the last values to get per-second
     * speed; stopTrafficUpdates resets all four to zero.
     */
    private var baseDownload: Long = 0
    private var lastUpload: Long = 0
    private var lastDownload: Long = 0

    // ── Lifecycle ────────────────────────────────────────────────────────────

    override fun onCreate() {
        super.onCreate()
        instance = this
        createNotificationChannel()

        // Настраиваем libbox сразу при создании сервиса, до команды START_VPN.
        try {
            // mkdirs returns false when the directory already exists, which is harmless here.
            val workingDir = java.io.File(filesDir, "singbox")
            workingDir.mkdirs()
            val setupOptions = io.nekohasekai.libbox.SetupOptions()
            setupOptions.setBasePath(filesDir.absolutePath)
            setupOptions.setWorkingPath(workingDir.absolutePath)
            setupOptions.setTempPath(cacheDir.absolutePath)
            setupOptions.setFixAndroidStack(true)
            Libbox.setup(setupOptions)
        } catch (e: Throwable) {
            // Failures are only logged, so the service is still created.
            Log.w(TAG, "Libbox.setup failed", e)
        }
        try {
            Libbox.setMemoryLimit(true)
        } catch (e: Throwable) {
            Log.w(TAG, "Libbox.setMemoryLimit failed", e)
        }
    }

    override fun onDestroy() {
        // Tears down the core and the TUN before the instance reference is cleared.
        stopVpn()
        instance = null
        super.onDestroy()
    }

    /**
     * The system calls onRevoke when the user or another VPN app takes the VPN away; the same
     * teardown runs as for an explicit stop.
     */
    override fun onRevoke() {
        stopVpn()
        super.onRevoke()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any action other than ACTION_START, including a missing one, leads to a stop.
        when (intent?.action) {
            ACTION_START -> startVpn()
            ACTION_STOP, ACTION_DISCONNECT -> stopVpn()
            else -> stopVpn()
        }
        // The system will not recreate the service after killing it; the config lives only in the
        // companion field.
        return START_NOT_STICKY
    }

    // ── VPN Start / Stop ─────────────────────────────────────────────────────

    private fun startVpn() {
        if (isRunning) return
        // Connecting is reported before the config check, so a missing config gives connecting and
        // then error.
        updateStatus(STATUS_CONNECTING)

        val configJson = pendingConfig
        if (configJson.isNullOrBlank()) {
            Log.e(TAG, "startVpn: no config")
            updateStatus(STATUS_ERROR)
            return
        }

        try {
            // The foreground notification goes up before the core starts, so the service is
            // foreground while libbox sets up the tunnel.
            startForeground(NOTIFICATION_ID, buildNotification("Подключение…"))

            // Libbox.setup уже вызван в onCreate()

            val service = Libbox.newService(configJson, this)
            boxService = service
            service.start()

            // isRunning becomes true only after start returns, so on a failure stopVpn sees
            // wasRunning false and leaves error as the last reported status.
            isRunning = true
            updateStatus(STATUS_CONNECTED)
            notifyConnected()
            // The callback and polling start only after a successful start; stopVpn undoes them
            // first.
            registerNetworkCallback()
            startTrafficUpdates()
        } catch (t: Throwable) {
            Log.e(TAG, "Failed to start sing-box", t)
            updateStatus(STATUS_ERROR)
            // Cleans up whatever was set up before the failure, such as the foreground state or a
            // half-built service.
            stopVpn()
        }
    }

    private fun stopVpn() {
        // Captured before clearing, so disconnected is emitted only for a tunnel that had actually
        // connected.
        val wasRunning = isRunning
        isRunning = false

        stopTrafficUpdates()
        unregisterNetworkCallback()

        try {
            // The core is closed before its TUN descriptor, so libbox stops using the fd before it
            // goes away.
            boxService?.close()
        } catch (e: Throwable) {
            Log.e(TAG, "Error closing box service", e)
        }
        boxService = null

        try {
            tunFd?.close()
        } catch (e: Throwable) {
            Log.e(TAG, "Error closing TUN fd", e)
        }
        tunFd = null

        if (wasRunning) {
            updateStatus(STATUS_DISCONNECTED)
        }

        // Wrapped because the service may never have reached startForeground, for example when the
        // config was missing.
        try { stopForeground(STOP_FOREGROUND_REMOVE) } catch (_: Throwable) {}
        stopSelf()
    }

    private fun updateStatus(status: String) {
        currentStatus = status
        // Flutter EventSinks must be called on the platform main thread, so the event is posted to
        // the main looper.
        mainHandler.post { statusSink?.success(status) }
    }

    // ── PlatformInterface: DNS ────────────────────────────────────────────────

    override fun clearDNSCache() {}

    // ── PlatformInterface: TUN ────────────────────────────────────────────────

    override fun openTun(options: TunOptions): Int {
        // Uses VpnService.Builder; the session name is what the system shows in its VPN settings.
        val builder = Builder()
            .setSession("VPN-poehali")
            .setMtu(options.mtu)

        val ipv4 = options.inet4Address
        while (ipv4.hasNext()) {
            val prefix = ipv4.next()
            builder.addAddress(prefix.address(), prefix.prefix())
        }

        val ipv6 = options.inet6Address
        while (ipv6.hasNext()) {
            val prefix = ipv6.next()
            builder.addAddress(prefix.address(), prefix.prefix())
        }

        if (options.autoRoute) {
            val inet4Route = options.inet4RouteAddress
            if (inet4Route.hasNext()) {
                while (inet4Route.hasNext()) {
                    val prefix = inet4Route.next()
                    builder.addRoute(prefix.address(), prefix.prefix())
                }
            } else {
                // No explicit IPv4 route prefixes — default to 0.0.0.0/0 (all IPv4 traffic).
                builder.addRoute("0.0.0.0", 0)
            }

            val inet6Route = options.inet6RouteAddress
            if (inet6Route.hasNext()) {
                while (inet6Route.hasNext()) {
                    val prefix = inet6Route.next()
                    builder.addRoute(prefix.address(), prefix.prefix())
                }
            } else if (options.inet6Address.hasNext()) {
                // No explicit IPv6 route prefixes but an IPv6 address — default to ::/0 (all IPv6 traffic).
                builder.addRoute("::", 0)
            }
        } else {
            // Still add a default IPv4 route even when autoRoute=false
            builder.addRoute("0.0.0.0", 0)
        }

        // A package that is not installed makes the builder throw; the exception is swallowed and
        // that entry is skipped.
        val includeIt = options.includePackage
        while (includeIt.hasNext()) {
            try {
                builder.addAllowedApplication(includeIt.next())
            } catch (_: Throwable) {}
        }
        val excludeIt = options.excludePackage
        while (excludeIt.hasNext()) {
            try {
                builder.addDisallowedApplication(excludeIt.next())
            } catch (_: Throwable) {}
        }

        try {
            // Keeps this app's own traffic, including the core's outbound sockets, out of the
            // tunnel. Android rejects mixing disallowed with allowed applications, so if include
            // packages were added this call throws and is ignored.
            builder.addDisallowedApplication(packageName)
        } catch (_: Throwable) {}

        // A proxy that cannot be built is skipped silently, and the tunnel still comes up without
        // it.
        if (options.isHTTPProxyEnabled) {
            try {
                val proxyInfo = android.net.ProxyInfo.buildDirectProxy(
                    options.getHTTPProxyServer(),
                    options.getHTTPProxyServerPort(),
                )
                builder.setHttpProxy(proxyInfo)
            } catch (_: Throwable) {}
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Marks the VPN as unmetered on Android 10 and later, instead of letting it inherit
            // the metered state of the underlying networks.
            builder.setMetered(false)
        }

        // Null tells the system to treat the current default network as the underlying network.
        builder.setUnderlyingNetworks(null)

        // establish returns null when VPN permission is not granted or was revoked; the exception
        // propagates back into libbox.
        val pfd = builder.establish()
            ?: throw IllegalStateException("VpnService.establish() returned null")

        // The descriptor is kept so that stopVpn can close it; libbox only receives the raw int.
        tunFd = pfd
        val fd = pfd.fd
        Log.i(TAG, "TUN established, fd=$fd, mtu=${options.mtu}")
        return fd
    }

    // ── PlatformInterface: default interface / networks ───────────────────────

    private var defaultNetworkCallback: ConnectivityManager.NetworkCallback? = null
    private var lastDefaultInterfaceName: String? = null

    /**
     * libbox uses this monitor because usePlatformDefaultInterfaceMonitor returns true; a null
     * listener registers nothing.
     */
    override fun startDefaultInterfaceMonitor(listener: InterfaceUpdateListener?) {
        if (listener == null) return
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                notifyDefaultInterface(listener, linkProperties)
            }

            override fun onAvailable(network: Network) {
                // A network whose link properties are already gone is ignored.
                val lp = cm.getLinkProperties(network) ?: return
                notifyDefaultInterface(listener, lp)
            }

            override fun onLost(network: Network) {
                // Clearing the remembered name lets the same interface be reported again when it
                // returns; an empty name with index -1 signals that no default exists.
                lastDefaultInterfaceName = null
                runCatching {
                    listener.updateDefaultInterface("", -1)
                }
            }
        }

        // Stored before registering so that closeDefaultInterfaceMonitor can unregister it;
        // cleared again if registration throws.
        defaultNetworkCallback = callback
        try {
            cm.registerDefaultNetworkCallback(callback)
        } catch (e: Throwable) {
            Log.w(TAG, "registerDefaultNetworkCallback failed", e)
            defaultNetworkCallback = null
        }
    }

    override fun closeDefaultInterfaceMonitor(listener: InterfaceUpdateListener?) {
        defaultNetworkCallback?.let { cb ->
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            runCatching {
                cm.unregisterNetworkCallback(cb)
            }
        }
        defaultNetworkCallback = null
        lastDefaultInterfaceName = null
    }

    private fun notifyDefaultInterface(listener: InterfaceUpdateListener, lp: LinkProperties) {
        // Reports only real, changed interfaces. For example, wlan0 with index 30 is sent once,
        // later link changes on wlan0 are skipped, and a failed lookup gives -1 and nothing is
        // sent.
        val name = lp.interfaceName ?: return
        val index = runCatching {
            NetworkInterface.getByName(name)?.index ?: -1
        }.getOrDefault(-1)
        if (index <= 0) return
        if (name == lastDefaultInterfaceName) return
        lastDefaultInterfaceName = name
        runCatching {
            listener.updateDefaultInterface(name, index)
        }
    }

    override fun getInterfaces(): NetworkInterfaceIterator = buildInterfaceIterator()

    /**
     * Takes a snapshot of the JVM interface list, skipping any interface whose conversion throws;
     * a failed enumeration yields an empty iterator.
     */
    private fun buildInterfaceIterator(): NetworkInterfaceIterator {
        val items = mutableListOf<io.nekohasekai.libbox.NetworkInterface>()
        val enumeration = runCatching {
            @Suppress("NewApi")
            NetworkInterface.getNetworkInterfaces()
        }.getOrNull()

        if (enumeration != null) {
            while (enumeration.hasMoreElements()) {
                val iface = enumeration.nextElement() ?: continue
                val converted = runCatching { convertInterface(iface) }.getOrNull() ?: continue
                items.add(converted)
            }
        }

        val iter = items.iterator()
        return object : NetworkInterfaceIterator {
            override fun hasNext(): Boolean = iter.hasNext()
            override fun next(): io.nekohasekai.libbox.NetworkInterface = iter.next()
        }
    }

    private fun convertInterface(iface: NetworkInterface): io.nekohasekai.libbox.NetworkInterface {
        val converted = io.nekohasekai.libbox.NetworkInterface()
        converted.setName(iface.name ?: "")
        converted.setIndex(iface.index)
        // An interface whose MTU cannot be read is reported with MTU 0.
        converted.setMTU(runCatching { iface.mtu }.getOrNull() ?: 0)
        converted.setFlags(computeInterfaceFlags(iface))
        converted.setAddresses(buildAddressIterator(iface))
        return converted
    }

    // Linux interface flags: IFF_UP, IFF_LOOPBACK, IFF_POINTOPOINT, IFF_MULTICAST
    private fun computeInterfaceFlags(iface: NetworkInterface): Int {
        // Each bit is set separately, so one failing query does not lose the others. For example,
        // an up, multicast interface gets 0x1 or 0x1000, which is 0x1001.
        var flags = 0
        runCatching { if (iface.isUp) flags = flags or 1 }
        runCatching { if (iface.isLoopback) flags = flags or 8 }
        runCatching { if (iface.isPointToPoint) flags = flags or 0x10 }
        runCatching { if (iface.supportsMulticast()) flags = flags or 0x1000 }
        return flags
    }

    private fun buildAddressIterator(iface: NetworkInterface): StringIterator {
        // Each address becomes CIDR text. For example, fe80::1%wlan0 with prefix 64 gives
        // fe80::1/64. Any failure gives an empty list.
        val addresses = runCatching {
            iface.interfaceAddresses.map { ifa ->
                val host = ifa.address.hostAddress ?: ""
                // Strip the IPv6 scope id ("%iface") from the host address.
                val cleaned = host.indexOf('%').let { idx ->
                    if (idx == -1) host else host.substring(0, idx)
                }
                "$cleaned/${ifa.networkPrefixLength.toInt()}"
            }
        }.getOrDefault(emptyList())

        val iter = addresses.iterator()
        // The size is captured up front, so len keeps returning the full count while next consumes
        // the iterator.
        val sz = addresses.size
        return object : StringIterator {
            override fun hasNext(): Boolean = iter.hasNext()
            override fun len(): Int = sz
            override fun next(): String = iter.next()
        }
    }

    // ── PlatformInterface: uid / package lookup ───────────────────────────────

    override fun findConnectionOwner(
        ipProtocol: Int,
        sourceAddress: String?,
        sourcePort: Int,
        destinationAddress: String?,
        destinationPort: Int,
    ): Int {
        // Every lookup throws, so connection owners are never resolved through this platform.
        throw UnsupportedOperationException()
    }

    /**
     * A shared uid can map to several packages; only the first is returned, and an unknown uid
     * throws.
     */
    override fun packageNameByUid(uid: Int): String {
        val pm = packageManager
        val names = pm.getPackagesForUid(uid)
            ?: throw UnsupportedOperationException("unknown uid $uid")
        val packageName = names.firstOrNull()
            ?: throw UnsupportedOperationException("no package for uid $uid")
        return packageName
    }

    override fun uidByPackageName(packageName: String): Int {
        return try {
            // Flags 0 requests a plain lookup; a missing package surfaces as
            // UnsupportedOperationException with the cause attached.
            packageManager.getPackageUid(packageName, 0)
        } catch (t: Throwable) {
            throw UnsupportedOperationException("unknown package $packageName", t)
        }
    }

    // ── PlatformInterface: notifications ──────────────────────────────────────

    override fun sendNotification(notification: io.nekohasekai.libbox.Notification) {
        val title = notification.title
        val body = notification.body
        // Core notifications are only written to the log, not shown to the user.
        Log.i(TAG, "libbox notification: $title — $body")
    }

    // ── PlatformInterface: misc ───────────────────────────────────────────────

    override fun usePlatformAutoDetectInterfaceControl(): Boolean = true

    /**
     * Called for sockets the core opens; protect sends them over the physical network instead of
     * back into the tunnel.
     */
    override fun autoDetectInterfaceControl(fd: Int) {
        protect(fd)
    }

    override fun usePlatformInterfaceGetter(): Boolean = true

    override fun usePlatformDefaultInterfaceMonitor(): Boolean = true

    /**
     * Below Android 10, apps can still read connection tables from /proc/net.
     */
    override fun useProcFS(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

    override fun underNetworkExtension(): Boolean = false

    override fun includeAllNetworks(): Boolean = false

    override fun readWIFIState(): WIFIState? = null

    override fun writeLog(message: String) {
        android.util.Log.i("sing-box", message)
    }

    // ── Network change callback ───────────────────────────────────────────────

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    private fun registerNetworkCallback() {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // Requiring NOT_VPN keeps this tunnel's own network from firing the callback.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            .build()

        // Local state captured by the callback. Only an availability that follows a loss posts
        // runner 1, so the callback that fires right after registration does not.
        var pendingReconnect = false

        // Reports underlying (non-VPN) network changes to Flutter via statusSink.
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                Log.i(TAG, "Underlying network available")
                if (pendingReconnect) {
                    pendingReconnect = false
                    mainHandler.post(NetworkCallbackRunner(1))
                }
            }

            override fun onLost(network: Network) {
                Log.i(TAG, "Underlying network lost")
                pendingReconnect = true
                mainHandler.post(NetworkCallbackRunner(0))
            }
        }

        networkCallback = callback
        try {
            cm.registerNetworkCallback(request, callback)
        } catch (e: Throwable) {
            Log.w(TAG, "registerNetworkCallback failed", e)
            networkCallback = null
        }
    }

    private fun unregisterNetworkCallback() {
        networkCallback?.let { cb ->
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            try {
                cm.unregisterNetworkCallback(cb)
            } catch (e: Throwable) {
                Log.e(TAG, "Error unregistering network callback", e)
            }
        }
        networkCallback = null
    }

    // ── Traffic stats ─────────────────────────────────────────────────────────

    private fun startTrafficUpdates() {
        // If the counters are unsupported, the baselines stay at the zeros left by the last stop.
        val init = readUidStats()
        if (init != null) {
            baseUpload = init.first
            baseDownload = init.second
            lastUpload = init.first
            lastDownload = init.second
        }

        val runnable = object : Runnable {
            override fun run() {
                if (!isRunning) return
                val stats = readUidStats()
                if (stats != null) {
                    val upload = stats.first
                    val download = stats.second

                    // Example: base 1000 and last 1500, sample 2300 gives speed 800 and total
                    // 1300. coerceAtLeast(0) keeps a counter reset from producing negative values.
                    val uploadSpeed = (upload - lastUpload).coerceAtLeast(0)
                    val downloadSpeed = (download - lastDownload).coerceAtLeast(0)

                    lastUpload = upload
                    lastDownload = download

                    // Session totals relative to the moment monitoring started
                    val totalUpload = (upload - baseUpload).coerceAtLeast(0)
                    val totalDownload = (download - baseDownload).coerceAtLeast(0)

                    mainHandler.post {
                        trafficSink?.success(mapOf(
                            "uploadSpeed" to uploadSpeed,
                            "downloadSpeed" to downloadSpeed,
                            "totalUpload" to totalUpload,
                            "totalDownload" to totalDownload,
                        ))
                    }
                }
                // Reschedules itself every second; it ends when isRunning is false or when
                // stopTrafficUpdates removes the pending post.
                mainHandler.postDelayed(this, 1000)
            }
        }

        trafficRunnable = runnable
        mainHandler.postDelayed(runnable, 1000)
    }

    private fun stopTrafficUpdates() {
        // Removing pending posts and zeroing the counters means the next session starts fresh
        // baselines.
        trafficRunnable?.let { mainHandler.removeCallbacks(it) }
        trafficRunnable = null
        baseUpload = 0
        baseDownload = 0
        lastUpload = 0
        lastDownload = 0
    }

    private fun readUidStats(): Pair<Long, Long>? {
        val uid = android.os.Process.myUid()
        val up = TrafficStats.getUidTxBytes(uid)
        val down = TrafficStats.getUidRxBytes(uid)
        // TrafficStats returns UNSUPPORTED (-1) on devices without per-uid accounting; the sample
        // is then skipped.
        if (up == TrafficStats.UNSUPPORTED.toLong() || down == TrafficStats.UNSUPPORTED.toLong()) {
            return null
        }
        return Pair(up, down)
    }

    // ── Notification ──────────────────────────────────────────────────────────

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android 8; low importance keeps the ongoing
            // notification silent.
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "VPN Status",
                NotificationManager.IMPORTANCE_LOW,
            ).apply {
                setShowBadge(false)
            }
            getSystemService(NotificationManager::class.java)
                .createNotificationChannel(channel)
        }
    }

    private fun buildNotification(status: String): android.app.Notification {
        // Request codes 0 and 1 keep the two PendingIntents distinct. FLAG_IMMUTABLE is required
        // on newer Android versions.
        val openIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Tapping the action sends ACTION_DISCONNECT back to onStartCommand, which calls stopVpn.
        val disconnectIntent = PendingIntent.getService(
            this, 1,
            Intent(this, SingBoxVpnService::class.java).apply
            {
                action = ACTION_DISCONNECT
            },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        return NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setContentTitle("VPN-poehali")
            .setContentText(status)
            .setSmallIcon(android.R.drawable.ic_lock_lock)
            .setOngoing(true)
            .setContentIntent(openIntent)
            .addAction(
                android.R.drawable.ic_media_pause,
                "Отключить",
                disconnectIntent
            )
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    private fun notifyConnected() {
        val nm = getSystemService(NotificationManager::class.java)
        // Reusing NOTIFICATION_ID replaces the foreground notification's connecting text in place.
        nm.notify(NOTIFICATION_ID, buildNotification("Подключено"))
    }
}
