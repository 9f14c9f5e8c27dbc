/*
 * Settings screen built from preference headers with detail fragments for Ethernet, display and
 * device info. A static change listener keeps summaries in sync and applies side effects: font
 * scale, rotation and proximity broadcasts. Header clicks either open fragments or launch outside
 * apps. A static four-second flag blocks repeat launches. Tapping the build number seven times
 * opens a password dialog that toggles whether the first header is shown. Static state is shared
 * by every instance: headersChanged, syncBlock and deviceInfoFragmentId.
 */
package com.dalnomex.systemsettings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * A {@link PreferenceActivity} that presents a set of application settings. On
 * handset devices, settings are presented as a single list. On tablets,
 * settings are split by category, with category headers shown to the left of
 * the list of settings.
 */
public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * Set by the device-info fragment on API 26 and later, so the permission result callback can
     * find that fragment again by id.
     */
    private static int deviceInfoFragmentId=0;
    private static final int REQUEST_WRITE_SETTINGS = 2;
    /**
     * Request code passed to checkPermission and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_PHONE_STATE = 1;
    /**
     * Summary shown under the update header. It is filled when the update app is launched and
     * cleared four seconds later; onBuildHeaders copies it onto the header.
     */
    private String headerUpdateSummary ="";

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        // Dispatches on preference type. Switches only send a proximity broadcast for the
        // proximity_sensor key. Lists get their entry label as summary plus font or rotation side
        // effects. Anything else shows the raw value. Returning true lets the framework keep the
        // new value. bindPreferenceSummaryToValue also calls this directly, so the side effects
        // run at bind time too.
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {

            String stringValue = value.toString();
            Log.wtf("OnPreferenceChange", stringValue);
            if (preference instanceof SwitchPreference) {

                if(preference.getKey().contentEquals("proximity_sensor")){

                    Intent intent = new Intent();
                    if(value.toString()=="true")
                        intent.setAction("zyk.intent.action.PROXIMITY_ON");
                    else
                        intent.setAction("zyk.intent.action.PROXIMITY_OFF");
                    preference.getContext().sendBroadcast(intent);
                }

            } else if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                // this gets the human readable string that should be shown.
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                preference
                        .setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex]: null);

                if(preference.getKey().contentEquals("font_size")){
                    try{
                        // At bind time an unset preference arrives as "", which fails to parse and
                        // is only logged.
                        float f = Float.parseFloat(stringValue);
                        // Compared with the current system scale, so binding with an unchanged
                        // stored value neither writes the setting nor shows the reboot toast.
                        if(f!=FontSizeHelper.getFontSize(preference.getContext())){
                            FontSizeHelper.setFontSize(preference.getContext(), f);
                            showNeedRebootMessage(preference.getContext());
                        }
                    }
                    catch(NumberFormatException nfe)
                    {
                        Log.d("PARSE_FLOAT","invalid float");
                    }
                }else if(preference.getKey().contentEquals("screen_orientation")){
                    // checkSystemWritePermission returns false below API 23 as well, so on older
                    // systems rotation is never written and the toast appears.
                    if(checkSystemWritePermission(preference)){
                        // "auto" only turns accelerometer rotation on and leaves USER_ROTATION as
                        // it was. portrait and landscape turn it off first, then pin rotation 0 or
                        // 1. Other values change nothing.
                        if (stringValue.contentEquals("auto")){
                            Settings.System.putInt(
                                    preference.getContext().getContentResolver(),
                                    Settings.System.ACCELEROMETER_ROTATION, 1);
                        } else if(stringValue.contentEquals("portrait")){
                            Settings.System.putInt(
                                    preference.getContext().getContentResolver(),
                                    Settings.System.ACCELEROMETER_ROTATION, 0);
                            Settings.System.putInt(
                                    preference.getContext().getContentResolver(),
                                    Settings.System.USER_ROTATION, 0);
                        } else if(stringValue.contentEquals("landscape")){
                            Settings.System.putInt(
                                    preference.getContext().getContentResolver(),
                                    Settings.System.ACCELEROMETER_ROTATION, 0);
                            Settings.System.putInt(
                                    preference.getContext().getContentResolver(),
                                    Settings.System.USER_ROTATION, 1);
                        }
                    }
                    else{
                            Toast.makeText(preference.getContext(), "Allow modify system settings ==> ON ", Toast.LENGTH_LONG).show();
                    }


                }
            } else {
                preference.setSummary(stringValue);
            }
            return true;
        }
    };


    private static void showNeedRebootMessage(Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.need_reboot_message), Toast.LENGTH_LONG).show();
    }

    /**
     * The context must be the SettingsActivity itself, because OK casts it to call
     * invalidateHeaders. OK enables launcher selection and rebuilds the headers.
     */
    public static void showOpenModeWarnMessage(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View  v = LayoutInflater.from(context).inflate(R.layout.dialog_open_mode_warning, null);
        builder.setView(v)
                .setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                        mPrefs.edit().putBoolean("enable_launcher_selection", true).apply();
                        // Also marks the headers so onPostResume rebuilds them again after the
                        // activity returns to the foreground.
                        headersChanged=true;
                        ((SettingsActivity) context).invalidateHeaders();
                        String m = context.getString(R.string.launcher_selection_enabled);
                        Toast.makeText(context, m, Toast.LENGTH_LONG).show();
                        d.dismiss();
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * After the entered text matches, launcher selection is toggled. If it is off, the warning
     * dialog opens and only its OK turns it on. If it is on, it is turned off directly. A wrong
     * entry shows a toast and opens a fresh password dialog, so the user can retry until
     * cancelling.
     */
    public static void showPasswordDialog(final Context context){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View  v = LayoutInflater.from(context).inflate(R.layout.dialog_password, null);
        final EditText txtPassword = v.findViewById(R.id.txt_password);

        builder.setView(v)
                .setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {

                        // Exact, case-sensitive comparison against a fixed string.
                        if(txtPassword.getText().toString().equals("PASSWORD_PLACEHOLDER")) {

                            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                            if(!mPrefs.getBoolean("enable_launcher_selection", false)) {
                                showOpenModeWarnMessage(context);
                            }else{
                                mPrefs.edit().putBoolean("enable_launcher_selection", false).apply();
                                headersChanged=true;
                                ((SettingsActivity) context).invalidateHeaders();
                                String m = context.getString(R.string.launcher_selection_disabled);
                                Toast.makeText(context, m, Toast.LENGTH_LONG).show();
                            }

                            d.dismiss();

                        }else{
                            Toast.makeText(context , context.getString(R.string.invalid_password), Toast.LENGTH_LONG).show();
                            showPasswordDialog(context);
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns true only on API 23 and later with write access granted. When access is missing, it
     * also opens the grant screen. Below API 23 it returns false without opening anything.
     */
    private static boolean checkSystemWritePermission(Preference p) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(Settings.System.canWrite(p.getContext())){
                return true;
            }
            else{
                openAndroidPermissionsMenu(p);
            }
        }
        return false;
    }

    private static void openAndroidPermissionsMenu(Preference p) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + p.getContext().getPackageName()));
            p.getContext().startActivity(intent);
        }
    }

    /**
     * Pushes the stored Ethernet settings. The dhcp flag defaults to true when never saved. The
     * static fields default to empty strings.
     */
    public void applyIPConfig(View v) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(v.getContext());
        Boolean is_dhcp = mPrefs.getBoolean("dhcp", true);
        String ip_address = mPrefs.getString("ip_address", "");
        String subnet_mask = mPrefs.getString("subnet_mask", "");
        String gateway = mPrefs.getString("gateway", "");
        String dns = mPrefs.getString("dns", "");

        if(is_dhcp){
            EthernetManager.enableDHCP();
        }else{
            EthernetManager.useStaticIP(ip_address,subnet_mask,gateway,dns);
        }
    }
    /**
     * Set by the password and warning dialogs. While it is true, every onPostResume rebuilds the
     * headers so the first header appears or disappears.
     */
    private static boolean headersChanged =false;

    /**
     * Whether the device has an extra-large screen.
     */
    private static boolean isXLargeTablet(Context context) {
        // Masks out the size bits of screenLayout and compares them with XLARGE.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Binds a preference's summary to its value.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        if(preference !=null){
            // The listener is attached first so later edits keep updating. The direct call below
            // then shows the stored value right away.
            preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);


            // proximity_sensor is stored as a boolean (default true), so it must be read with
            // getBoolean. Reading it with getString would throw ClassCastException.
            if(preference.getKey().compareTo("proximity_sensor")==0)
            {

                sBindPreferenceSummaryToValueListener.onPreferenceChange(
                        preference,
                        PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                                .getBoolean(preference.getKey(), true));
            }
            else
            {
                sBindPreferenceSummaryToValueListener.onPreferenceChange(
                        preference,
                        PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                                .getString(preference.getKey(), ""));
            }
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        // Registered here and unregistered in onDestroy, so proximity status replies are only
        // received while this activity exists.
        registerReceiver(proximityStatusReceiver, new IntentFilter("zyk.intent.action.PROXIMITY_STATUS"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(proximityStatusReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Rebuilds headers after a dialog changed launcher selection, so the first header's
        // visibility matches the preference.
        if(headersChanged) {
            invalidateHeaders();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set up the {@link android.app.ActionBar}, if the API is available.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onIsMultiPane() {
        // Two-pane layout only on extra-large screens.
        return isXLargeTablet(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        // When launcher selection is off, the first header loaded from pref_headers is removed, so
        // the order of that resource decides which header hides.
        loadHeadersFromResource(R.xml.pref_headers, target);

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        if(!mPrefs.getBoolean("enable_launcher_selection", false)) {
            target.remove(0);
        }
        for(Header h: target){
            // Matches the header by id rather than position, so it still works after the removal
            // above.
            if(h.id == R.id.header_update){
                h.summary=headerUpdateSummary;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these fragment classes may be opened from headers; a header naming any other
        // fragment is rejected.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || DisplayPreferenceFragment.class.getName().equals(fragmentName)
                || EthernetPreferenceFragment.class.getName().equals(fragmentName)
                || DeviceInfoPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * This fragment shows ethernet preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class EthernetPreferenceFragment extends PreferenceFragment {
        /**
         * Binds summaries for the four address fields. Nothing here calls applyIPConfig, so the
         * settings are only stored.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_ethernet);
            setHasOptionsMenu(true);
            bindPreferenceSummaryToValue(findPreference("ip_address"));
            bindPreferenceSummaryToValue(findPreference("subnet_mask"));
            bindPreferenceSummaryToValue(findPreference("dns"));
            bindPreferenceSummaryToValue(findPreference("gateway"));

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // Up starts a new SettingsActivity rather than finishing this screen.
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This fragment shows display preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class DisplayPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Binding runs first, so the stored font value may be applied before the list is reset
            // from the current system scale. setValueIndex then stores the list entry nearest to
            // that scale. Finally a request for the proximity state is broadcast; the reply is
            // written into preferences by the activity's receiver.
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_display);
            setHasOptionsMenu(true);
            // Bind the summaries of EditText/List/Dialog/Ringtone preferences
            // to their values. When their values change, their summaries are
            // updated to reflect the new value, per the Android Design
            // guidelines.
            bindPreferenceSummaryToValue(findPreference("font_size"));
            bindPreferenceSummaryToValue(findPreference("screen_orientation"));
            bindPreferenceSummaryToValue(findPreference("proximity_sensor"));

            Preference fontsizepref=findPreference("font_size");
            Float font_scale = FontSizeHelper.getFontSize(fontsizepref.getContext());
            String[] font_scale_values = getResources().getStringArray(R.array.pref_font_size_values);
            int font_scale_index=floatToIndex(font_scale, font_scale_values);
            ListPreference listPreference = (ListPreference) fontsizepref;
            listPreference.setValueIndex(font_scale_index);



            Intent intent = new Intent();
            intent.setAction("zyk.intent.action.REQUEST_PROXIMITY_STATUS");
            findPreference("proximity_sensor").getContext().sendBroadcast(intent);

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Returns the index of the entry nearest to f by checking f against the midpoint between
         * neighbouring values. For values {"0.85","1.0","1.15"} and f=1.0: 1.0 is not below 0.925,
         * but is below 1.075, so 1 is returned. For f=1.1 no midpoint is passed, so the last index
         * 2 is returned. The values must be ascending and the array non-empty.
         */
        static int floatToIndex(float f,String[] font_scale_values ) {
            float pre = Float.parseFloat(font_scale_values[0]);
            for (int i=1; i<font_scale_values.length; ++i) {
                float now = Float.parseFloat(font_scale_values[i]);
                if (f < pre + (now-pre)*0.5f) return i-1;
                pre = now;
            }
            return font_scale_values.length-1;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class DeviceInfoPreferenceFragment extends PreferenceFragment {

        /**
         * Counts build-number taps for this fragment instance. The seventh tap opens the password
         * dialog and resets the count.
         */
        int clickCount=0;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_device_info);
            setHasOptionsMenu(true);
            final Preference ipAddress = findPreference("ip_address");
            ipAddress.setSummary(NetUtils.getIPAddress(true));

            final Preference macAddress = findPreference("mac_address");
            macAddress.setSummary(NetUtils.getMACAddress("eth0"));

            final Preference modelNumber = findPreference("model_number");
            modelNumber.setSummary(Build.MODEL);
            final Preference serialNumber = findPreference("serial_number");


            // On API 26 and later the serial needs READ_PHONE_STATE. If it is missing,
            // checkPermission starts the request and returns false. The activity's
            // onRequestPermissionsResult then fills the summary, which is why the fragment id is
            // saved first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceInfoFragmentId=getId();
                if (checkPermission(getActivity(),android.Manifest.permission.READ_PHONE_STATE,REQUEST_READ_PHONE_STATE)) {
                    serialNumber.setSummary(android.os.Build.getSerial());
                }
                else {
                    serialNumber.setSummary("Unknown (No permission)");
                }
            }
            else
            {
                // Before API 26 the serial is read from the static Build field without a
                // permission.
                serialNumber.setSummary(android.os.Build.SERIAL);
            }
            final Preference androidVersion = findPreference("android_version");

            androidVersion.setSummary(Build.VERSION.RELEASE);
            final Preference buildNumber = findPreference("build_number");
            buildNumber.setSummary(Build.VERSION.INCREMENTAL);


            buildNumber.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    clickCount++;
                    if(clickCount > 6){
                        clickCount =0;

                        showPasswordDialog(preference.getContext());
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void rebootDevice(Context context){
        PackageManager packageManager = context.getPackageManager();
        try {
            Intent startIntent = packageManager.getLaunchIntentForPackage("com.zyk.reboot");
            if(startIntent != null) {
                startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                if(!syncBlock) {
                    context.startActivity(startIntent);
                    syncBlock=true;
                    // Handler() binds to the calling thread's looper, so this must run on a thread
                    // with one, as header clicks do.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        public void run() {
                            syncBlock=false;
                        }
                    }, 4000);
                }
            }else {
                throw new PackageManager.NameNotFoundException();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Reboot", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Static debounce flag. It is set on each launch and cleared by a delayed task four seconds
     * later.
     */
    private static boolean syncBlock=false;

    /**
     * Receives the device's answer to REQUEST_PROXIMITY_STATUS while this activity exists.
     */
    private final BroadcastSettingsReceiver proximityStatusReceiver = new BroadcastSettingsReceiver();

    /**
     * Inner receiver that stores the reported proximity state in the proximity_sensor preference.
     * Intents without the extra are ignored. A value of 1 stores true, and any other value stores
     * false.
     */
    public class BroadcastSettingsReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            Log.wtf("ORIENT",intent.getAction());
            if(intent.hasExtra("PROXIMITYVALUE")) {
                int value = intent.getIntExtra("PROXIMITYVALUE", 1);

                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
                if(value==1)
                    ed.putBoolean("proximity_sensor", true);
                else{
                    ed.putBoolean("proximity_sensor", false);
                }
                ed.apply();
                Log.wtf("Proximity sensor:", value==1?"on":"off");
            }
        }
    }

    /**
     * The dialog is built on this activity, since a dialog needs an activity window; the context
     * argument only supplies the AudioManager. The seek bar spans 0 to the music stream's maximum.
     * Each move sets the volume at once, with no flags, so no system volume panel is shown.
     */
    public void showVolumeDialog(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_volume, null);
        final SeekBar sb = v.findViewById(R.id.volumeSeekBar);


        builder.setView(v).setTitle(R.string.adjust_volume)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        sb.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        sb.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));


        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Headers with their own handling open system screens, the volume dialog or outside apps.
     * Every other header falls through to the default handling, which opens its fragment.
     */
    @Override
    public void onHeaderClick(Header header, int position) {
        if(header.id == R.id.headerhome) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_HOME_SETTINGS);
            startActivity(intent);
        } else if (header.id == R.id.header_volume) {
            showVolumeDialog(getApplicationContext());
        } else if(header.id == R.id.header_wifi) {
            Intent intent = new Intent();
            intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
            startActivity(intent);
        }
        else if(header.id == R.id.header_update) {
            PackageManager packageManager = this.getPackageManager();
            try {
                Intent launchIntent = packageManager.getLaunchIntentForPackage("com.zyk.ota");
                if(launchIntent != null) {
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if(!syncBlock) {
                        // The summary is shown and the headers are refreshed before launching. The
                        // delayed task then clears both the debounce flag and the summary after
                        // 4000 ms.
                        headerUpdateSummary=getResources().getString(R.string.pref_summary_update);
                        invalidateHeaders();
                        startActivity(launchIntent);
                        syncBlock=true;
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            public void run() {
                                syncBlock=false;
                                headerUpdateSummary="";
                                invalidateHeaders();

                            }
                        }, 4000);
                    }
                }else {
                    throw new PackageManager.NameNotFoundException();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("OTA", String.valueOf(e.getMessage()));
            }
        }
        else if(header.id == R.id.header_reboot) {
            rebootDevice(getApplicationContext());
        }
        else{
            super.onHeaderClick(header, position);
        }
    }


    /**
     * Returns whether the permission is held right now. When it is not, a request is started and
     * false is returned at once; the user's answer arrives later in onRequestPermissionsResult
     * with the given request code.
     */
    private static boolean checkPermission(Activity context, String permission, int request_code ) {
        boolean granted =true;
        int permissionCheck = ContextCompat.checkSelfPermission(context.getApplicationContext(),

                permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            granted=false;

            ActivityCompat.requestPermissions(context, new
                    String[]{permission}, request_code);

        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only the phone-state request is handled. The fragment found by deviceInfoFragmentId must
        // be the device-info fragment for the cast to hold.
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Preference p =((DeviceInfoPreferenceFragment)getFragmentManager().findFragmentById(deviceInfoFragmentId)).findPreference("serial_number");
                    p.setSummary(android.os.Build.getSerial());
                }
            }
        }
    }


}
