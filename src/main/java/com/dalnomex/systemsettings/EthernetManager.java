/*
 * Sends Ethernet configuration requests as plain text over a local socket. DHCP sends the word
 * "dhcp", and static addressing sends the four given fields joined by commas. Each call opens its
 * own short-lived connection.
 */
package com.dalnomex.systemsettings;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.OutputStream;

public class EthernetManager {
    public static void enableDHCP(){
        ethernetConfig("dhcp");
    }
    public static void useStaticIP(String ip_address, String subnet_mask, String gateway, String dns){
        ethernetConfig(ip_address+","+subnet_mask+","+gateway+","+dns);
    }
    /**
     * Connects to an abstract-namespace local socket and writes the message bytes in the platform
     * default charset. Any failure while connecting or writing is swallowed, so callers get no
     * signal that the request was not delivered.
     */
    private static void ethernetConfig(String message) {
        try(LocalSocket localSocket = new LocalSocket()){
            localSocket.connect(new LocalSocketAddress("com.zyk.ethernetconfig.localsocket"));
            OutputStream mOut = localSocket.getOutputStream();
            mOut.write((message).getBytes());
            mOut.flush();
            localSocket.getOutputStream().close();
        }catch(Exception e)
        {
        }

    }
}
