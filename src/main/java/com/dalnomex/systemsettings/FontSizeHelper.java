/*
 * Reads and writes the system font scale setting. getFontSize falls back to 1 when the setting is
 * absent. setFontSize acts only on API 23 and later: it writes the value when the app may change
 * system settings, and otherwise shows a dialog that sends the user to the grant screen for this
 * package. Below API 23 nothing is written.
 */
package com.dalnomex.systemsettings;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class FontSizeHelper {
    public static void setFontSize(final Context context, float value) {
        Log.wtf("setFontsize","setFontsize");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Log.wtf("setFontsize","setFontsize2");
            // When write access is missing, the requested value is dropped rather than saved for
            // later, so the caller must call again once access is granted.
            if (Settings.System.canWrite(context))
            {
                Log.wtf("setFontsize","setFontsize3");
                Settings.System.putFloat(context.getContentResolver(), Settings.System.FONT_SCALE, value);
            }
            else
            {
                showPermissionDialog(context);
            }
        }
    }
    public static float getFontSize(Context context) {
        ContentResolver cr = context.getContentResolver();
        try {
            return Settings.System.getFloat(cr, Settings.System.FONT_SCALE);
        } catch (Settings.SettingNotFoundException e) {
            // A missing FONT_SCALE entry is treated as the normal scale of 1.
            return 1;
        }
    }

    private static void showPermissionDialog(final Context context){


        final AlertDialog.Builder builder;
        Log.wtf("setFontsize","showPermissionDialog");
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);

        // This setCancelable(false) runs after the earlier setCancelable(true), so it wins: the
        // dialog can only be left through OK.
        builder.setMessage("Please give the permission to change font scale. \n Thanks ")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        // NEW_TASK lets this start from a context that is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
        builder.show();

    }
}
