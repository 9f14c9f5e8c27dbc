package com.dalnomex.systemsettings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Reads this device's addresses from its network interfaces.
 */
public class NetUtils {

    /**
     * The first address that is not a loopback one, IPv4 when useIPv4 is set; empty when there is
     * none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    String host = addr.getHostAddress();
                    boolean isIPv4 = host.indexOf(':') < 0;
                    if (!addr.isLoopbackAddress() && isIPv4 == useIPv4) {
                        int zone = host.indexOf('%');
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * The hardware address of interfaceName as AA:BB:CC:DD:EE:FF; empty when there is none.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            NetworkInterface intf = NetworkInterface.getByName(interfaceName);
            byte[] mac = intf == null ? null : intf.getHardwareAddress();
            if (mac == null) return "";
            StringBuilder buf = new StringBuilder();
            for (byte b : mac) {
                if (buf.length() > 0) buf.append(':');
                buf.append(String.format("%02X", b));
            }
            return buf.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
