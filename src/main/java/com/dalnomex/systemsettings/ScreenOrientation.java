/*
 * Changes screen rotation by sending shell-style content commands to a local socket in the
 * reserved namespace. setOrientation turns off accelerometer rotation and then sets user_rotation,
 * in that order. Direction 0 gives rotation 0 and direction 1 gives rotation 1. Any other
 * direction sends nothing and still returns true.
 */
package com.dalnomex.systemsettings;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class ScreenOrientation {

    public static boolean setOrientation(int direction) {
        Log.d("sucmd", "Setting screen orientation to " + direction);

        // The commands are sent one after another; if the second throws, the first stays applied
        // and false is returned.
        try {
            if (direction == 0){
                sucmd("content insert --uri content://settings/system --bind name:s:accelerometer_rotation --bind value:i:0");
                sucmd("content insert --uri content://settings/system --bind name:s:user_rotation --bind value:i:0");
            }else if(direction == 1){
                sucmd("content insert --uri content://settings/system --bind name:s:accelerometer_rotation --bind value:i:0");
                sucmd("content insert --uri content://settings/system --bind name:s:user_rotation --bind value:i:1");
            }
        } catch (IOException e) {
            Log.d("sucmd", e.getMessage());
            return false;
        }
        return true;
    }


    /**
     * Each command uses a fresh connection whose resource block closes it. Connect or write errors
     * propagate as IOException to the caller.
     */
    public static void sucmd(String message) throws IOException{
        try (final LocalSocket localSocket = new LocalSocket()) {
            localSocket.connect(new LocalSocketAddress("su_server", LocalSocketAddress.Namespace.RESERVED));
            Log.i("su_server","message = "+ message);

            final OutputStream mOut = localSocket.getOutputStream();
            mOut.write((message).getBytes());
            mOut.flush();
            localSocket.getOutputStream().close();
        }
    }
}
