/*
 * Finds a printable address for the device by scanning every network interface, preferring IPv4
 * over IPv6 and skipping loopback addresses and interfaces whose display name contains "dummy".
 */
package com.lantetia.temperature;

import android.content.Context;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

class DeviceConfig2 {
    public static String getIPAddress(Context context) {
        String retStr = null;
        String retStr6 = null;
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address && !networkInterface.getDisplayName().contains("dummy")) {
                        // Only the first matching IPv4 address is kept; later ones are ignored.
                        if (retStr == null) {
                            retStr = inetAddress.getHostAddress();
                        }
                    }
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet6Address && !networkInterface.getDisplayName().contains("dummy")) {
                        if (retStr6 == null) {
                            retStr6 = inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // The marker text is returned as if it were an address, since retStr is now non-null.
            retStr = "SocketException";
        }
        if (retStr != null) {
            return retStr;
        }
        // With no usable address of either family the literal text "null" is returned, never a
        // null reference.
        if (retStr6 == null) {
            retStr6 = "null";
        }
        return retStr6;
    }
}
