/*
 * Drives the settings screen under Robolectric through its header list, preference-change
 * listeners, dialogs and broadcasts. It checks what each header and preference writes to system
 * settings, sends as broadcasts or intents, or writes to local sockets. JUnit creates a new
 * instance per test method, so each test gets its own freshly set-up activity. The helpers find
 * headers by title, tap them, and idle the main looper so posted work and fragment transactions
 * finish before assertions. ShadowLocalSocket keeps its messages in static maps shared by all
 * tests, so tests that read them clear them first.
 */
package com.dalnomex.systemsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity.Header;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * setup() takes the activity through create, start and resume, so headers, the action bar and
     * any registered receivers exist before a test runs.
     */
    private SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    /**
     * Titles come back in adapter order, which is also the list view order; click depends on that
     * to turn a title into a position.
     */
    private List<String> headerTitles() {
        List<String> titles = new ArrayList<>();
        ListAdapter headers = activity.getListAdapter();
        for (int i = 0; i < headers.getCount(); i++) {
            titles.add(((Header) headers.getItem(i)).getTitle(app.getResources()).toString());
        }
        return titles;
    }

    /** Taps the header with this title, as the header list does, and returns the fragment shown. */
    private PreferenceFragment click(String title) {
        int position = headerTitles().indexOf(title);
        activity.getListView().performItemClick(null, position, position);
        // Idling lets the fragment transaction started by the tap commit, so getFragments sees the
        // newly shown fragment.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = activity.getFragmentManager().getFragments();
        // Null when the header starts an activity or a dialog instead of showing a fragment, as
        // Volume, Wi-Fi, Update and Reboot do here.
        return shown.isEmpty() ? null : (PreferenceFragment) shown.get(0);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void refuseWriteSettings() {
        // Marks the write-settings app op as errored for this app's uid and package, which the
        // screen treats as having no grant.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    private static void choose(Preference preference, Object value) {
        // Calls the listener directly, so the test sees only what the listener does, without the
        // preference storing the new value itself.
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    @Test
    public void homeShowsHeadersWithUpArrowAndHidesHomeUntilLauncherSelection() {
        // Home is absent from this list until launcher selection is turned on behind the password.
        assertEquals(Arrays.asList("Display", "Ethernet", "Wi-Fi", "Volume", "Device info", "Update", "Reboot"), headerTitles());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertFalse(activity.onIsMultiPane());
        // The home item finishes the activity rather than navigating inside it.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void xlargeScreenShowsTwoPanes() {
        assertTrue(activity.onIsMultiPane());
    }

    @Test
    public void fontSizeShowsSnappedSystemScaleAndWritesTheChoice() {
        Settings.System.putFloat(app.getContentResolver(), Settings.System.FONT_SCALE, 1.1f);
        ListPreference fontSize = (ListPreference) click("Display").findPreference("font_size");
        // The stored scale 1.1 is not itself a list value, so the preference shows the nearest
        // one, 1.15.
        assertEquals("1.15", fontSize.getValue());

        choose(fontSize, "1.3");
        // A delta of zero works because the chosen string "1.3" is written and read back as
        // exactly 1.3f.
        assertEquals(1.3f, FontSizeHelper.getFontSize(app), 0f);
        assertEquals(app.getString(R.string.need_reboot_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void floatToIndexSnapsToTheNearestValue() {
        String[] values = app.getResources().getStringArray(R.array.pref_font_size_values);
        // Per these cases, 0.5 and 2 land on indexes 0 and 3, while 1.07 and 1.08 fall on either
        // side of the point where entry 1 gives way to entry 2.
        assertEquals(0, SettingsActivity.DisplayPreferenceFragment.floatToIndex(0.5f, values));
        assertEquals(1, SettingsActivity.DisplayPreferenceFragment.floatToIndex(1.07f, values));
        assertEquals(2, SettingsActivity.DisplayPreferenceFragment.floatToIndex(1.08f, values));
        assertEquals(3, SettingsActivity.DisplayPreferenceFragment.floatToIndex(2f, values));
    }

    @Test
    public void screenOrientationWritesRotation() {
        Preference orientation = click("Display").findPreference("screen_orientation");
        // Landscape turns accelerometer rotation off and sets user rotation to 1; auto only turns
        // accelerometer rotation back on.
        choose(orientation, "landscape");
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.USER_ROTATION, -1));
        choose(orientation, "auto");
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
    }

    @Test
    public void withoutWriteSettingsGrantTheGrantScreenOpens() {
        PreferenceFragment display = click("Display");
        refuseWriteSettings();

        choose(display.findPreference("screen_orientation"), "portrait");
        // Without the grant, choosing an orientation opens the grant screen, shows a toast and
        // writes nothing, so USER_ROTATION still reads as the -1 default.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("Allow modify system settings ==> ON ", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, Settings.System.getInt(app.getContentResolver(), Settings.System.USER_ROTATION, -1));

        choose(display.findPreference("font_size"), "1.3");
        // Font size takes a different path: the scale stays at 1, and a dialog appears whose
        // positive button opens the same grant screen.
        assertEquals(1f, FontSizeHelper.getFontSize(app), 0f);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void proximitySwitchTalksToTheDevice() {
        Preference proximity = click("Display").findPreference("proximity_sensor");
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) sent.add(intent.getAction());
        // Showing the Display fragment asks the device for the current proximity state by
        // broadcast.
        assertTrue(sent.contains("zyk.intent.action.REQUEST_PROXIMITY_STATUS"));

        // The new switch value is sent as an on or off broadcast; the last one sent is the one
        // checked.
        choose(proximity, false);
        assertEquals("zyk.intent.action.PROXIMITY_OFF", lastBroadcast());
        choose(proximity, true);
        assertEquals("zyk.intent.action.PROXIMITY_ON", lastBroadcast());

        // Status replies with PROXIMITYVALUE 0 or 1 update the stored switch; idling delivers the
        // broadcast to the registered receiver.
        app.sendBroadcast(new Intent("zyk.intent.action.PROXIMITY_STATUS").putExtra("PROXIMITYVALUE", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("proximity_sensor", true));
        app.sendBroadcast(new Intent("zyk.intent.action.PROXIMITY_STATUS").putExtra("PROXIMITYVALUE", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("proximity_sensor", false));
    }

    @Test
    public void ethernetApplySendsTheStoredSettingsToTheDaemon() {
        ShadowLocalSocket.received.clear();
        // Values are stored before the fragment is shown, so its summaries are built from them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ip_address", "192.0.2.5")
                .putString("subnet_mask", "255.255.255.0").putString("gateway", "192.0.2.1").putString("dns", "192.0.2.53").apply();
        PreferenceFragment ethernet = click("Ethernet");
        assertEquals("192.0.2.5", ethernet.findPreference("ip_address").getSummary());
        ListAdapter items = ((ListView) ethernet.getView().findViewById(android.R.id.list)).getAdapter();
        // The apply control is the last row of the Ethernet list.
        View apply = items.getView(items.getCount() - 1, null, null);

        // The first apply, with dhcp left at its default, sends "dhcp". The second, after dhcp is
        // set false, sends ip, mask, gateway and dns joined by commas. Each connection adds one
        // message.
        apply.performClick();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("dhcp", false).apply();
        apply.performClick();
        assertEquals(Arrays.asList("dhcp", "192.0.2.5,255.255.255.0,192.0.2.1,192.0.2.53"),
                ShadowLocalSocket.received.get("com.zyk.ethernetconfig.localsocket"));
    }

    @Test
    public void screenOrientationBySuServerOrFalseWithoutIt() {
        ShadowLocalSocket.received.clear();
        // Orientation 1 goes to su_server as two content insert commands, one turning
        // accelerometer rotation off and one setting user rotation to 1.
        assertTrue(ScreenOrientation.setOrientation(1));
        assertEquals(Arrays.asList(
                "content insert --uri content://settings/system --bind name:s:accelerometer_rotation --bind value:i:0",
                "content insert --uri content://settings/system --bind name:s:user_rotation --bind value:i:1"),
                ShadowLocalSocket.received.get("su_server"));

        // With no su_server the connect throws IOException, and setOrientation reports false. The
        // finally block puts the daemon back, since the set is static and shared with later tests.
        ShadowLocalSocket.daemons.remove("su_server");
        try {
            assertFalse(ScreenOrientation.setOrientation(0));
        } finally {
            ShadowLocalSocket.daemons.add("su_server");
        }
    }

    @Test
    public void deviceInfoFillsInTheSerialWhenGranted() {
        ShadowBuild.setSerial("SN123");
        PreferenceFragment info = click("Device info");
        Preference serial = info.findPreference("serial_number");
        assertEquals(Build.MODEL, info.findPreference("model_number").getSummary());
        assertEquals(Build.VERSION.RELEASE, info.findPreference("android_version").getSummary());
        // Until READ_PHONE_STATE is granted the serial shows a no-permission text, and opening the
        // page requests that permission.
        assertEquals("Unknown (No permission)", serial.getSummary());
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Request code 1 together with a granted result makes the page fill in the serial from
        // Build.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("SN123", serial.getSummary());
    }

    /** Taps the build number seven times and answers the password dialog. */
    private AlertDialog enterPassword(Preference buildNumber, String password) {
        // Seven taps in a row open the password dialog.
        for (int i = 0; i < 7; i++) buildNumber.getOnPreferenceClickListener().onPreferenceClick(buildNumber);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txt_password)).setText(password);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    @Test
    public void launcherSelectionTogglesBehindThePasswordAndHomeOpensHomeSettings() {
        Preference buildNumber = click("Device info").findPreference("build_number");
        AlertDialog wrong = enterPassword(buildNumber, "guess");
        // A wrong password shows the invalid-password toast, and a further dialog becomes the
        // latest shown.
        assertEquals(app.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        assertNotSame(wrong, ShadowAlertDialog.getLatestAlertDialog());

        AlertDialog password = enterPassword(buildNumber, "PASSWORD_PLACEHOLDER");
        assertNotSame(password, ShadowAlertDialog.getLatestAlertDialog());
        // The right password opens a confirmation dialog; accepting it enables launcher selection
        // and puts Home first among the headers.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.launcher_selection_enabled), ShadowToast.getTextOfLatestToast());
        assertEquals("Home", headerTitles().get(0));

        click("Home");
        // Home opens the system's home-app settings instead of a fragment.
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // With launcher selection on, the right password turns it off straight away, and Display
        // is first again.
        enterPassword(buildNumber, "PASSWORD_PLACEHOLDER");
        assertEquals(app.getString(R.string.launcher_selection_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals("Display", headerTitles().get(0));
    }

    @Test
    public void volumeDialogSetsTheMusicVolume() {
        click("Volume");
        ((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.volumeSeekBar)).setProgress(3);
        // The seek bar progress becomes the music stream volume one for one: 3 gives 3.
        assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void wifiOpensTheNetworkPicker() {
        click("Wi-Fi");
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(app).getNextStartedActivity().getAction());
    }

    private void install(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // A main activity with a launcher filter lets the package manager resolve a launch intent
        // for that package.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
    }

    @Test
    public void updateAndRebootLaunchTheirAppsOrOnlyLogWhenMissing() {
        click("Update");
        click("Reboot");
        // With neither package installed, both taps start nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        install("com.zyk.ota");
        install("com.zyk.reboot");
        click("Update");
        assertEquals("com.zyk.ota", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // Index 5 is the Update header; its summary is set while the update app starts and is
        // cleared once 4 seconds of looper time have passed.
        assertEquals(app.getString(R.string.pref_summary_update), ((Header) activity.getListAdapter().getItem(5)).getSummary(app.getResources()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("", ((Header) activity.getListAdapter().getItem(5)).getSummary(app.getResources()));

        click("Reboot");
        assertEquals("com.zyk.reboot", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // Runs the delayed work posted by the Reboot tap, as was done for Update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /**
     * The most recent broadcast is the last entry in the list the shadow application keeps.
     */
    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }
}
