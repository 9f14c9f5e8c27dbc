/*
 * Routes a PreferenceActivity's lifecycle and content-view calls through one AppCompatDelegate, so
 * the screen gets an AppCompat action bar. The delegate's onCreate runs before the platform's.
 * Post-create, post-resume, stop and destroy reach the delegate after super has run. Every
 * setContentView goes only to the delegate, and title changes are copied to it so the action bar
 * shows them.
 */
package com.dalnomex.systemsettings;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * A {@link PreferenceActivity} that hands its window to an {@link AppCompatDelegate}, so that
 * it has the AppCompat action bar.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    private AppCompatDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The delegate is set up before super.onCreate, so it is ready before the platform
        // activity starts building its window content.
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Super is not called, so the layout is inflated into the delegate's own view hierarchy
        // beneath its action bar rather than straight into the window.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            // Created on first use and kept for the activity's life; the null callback means no
            // AppCompatCallback hears of action modes.
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }
}
