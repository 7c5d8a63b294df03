package com.meldanix.startvpn;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

/** The device's per-uid traffic counters, which Robolectric lacks: set by the run, unsupported (-1) until then. */
@Implements(TrafficStats.class)
public class ShadowUidTrafficStats extends ShadowTrafficStats {
    public static long txBytes = TrafficStats.UNSUPPORTED;
    public static long rxBytes = TrafficStats.UNSUPPORTED;

    @Implementation
    protected static long getUidTxBytes(int uid) {
        return txBytes;
    }

    @Implementation
    protected static long getUidRxBytes(int uid) {
        return rxBytes;
    }
}
