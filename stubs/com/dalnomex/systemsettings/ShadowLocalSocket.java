package com.dalnomex.systemsettings;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the device's two socket daemons, which this machine lacks: the ethernet config
 * daemon (com.zyk.ethernetconfig.localsocket) and su_server. A Robolectric shadow of LocalSocket,
 * registered in robolectric.properties: a connect to either daemon succeeds, and what each
 * connection writes is kept per daemon, one message a connection, and logged. A connect to a
 * name that no daemon listens on throws IOException, as on a device without that daemon.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    /** The daemons that listen, by socket name; a test may take one away. */
    public static final Set<String> daemons = new HashSet<>(Arrays.asList("com.zyk.ethernetconfig.localsocket", "su_server"));

    /** The messages each daemon received, by socket name. */
    public static final Map<String, List<String>> received = new HashMap<>();

    private OutputStream out;

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        final String name = endpoint.getName();
        if (!daemons.contains(name)) {
            throw new IOException("No daemon listens on " + name);
        }
        out = new ByteArrayOutputStream() {
            @Override
            public void close() {
                Log.i(name, "received " + this);
                received.computeIfAbsent(name, k -> new ArrayList<>()).add(toString());
            }
        };
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return out;
    }
}
