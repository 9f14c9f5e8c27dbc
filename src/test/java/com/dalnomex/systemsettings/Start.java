/*
 * Starts whichever activity the manifest gives the launcher, under Robolectric, and prints each
 * header title it shows, one per line. The activity class is taken by name from the package
 * manager's launch intent, then built with that intent and set up through resume. The cast
 * requires the launcher activity to be a PreferenceActivity, so any other kind fails the test.
 */
package com.dalnomex.systemsettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does, under Robolectric, and prints the headers it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ListAdapter headers = ((PreferenceActivity) Robolectric.buildActivity(main, launch).setup().get()).getListAdapter();
        for (int i = 0; i < headers.getCount(); i++) {
            System.out.println(((PreferenceActivity.Header) headers.getItem(i)).getTitle(context.getResources()));
        }
    }
}
