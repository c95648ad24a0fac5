/*
 * Keeps the toolbar in a protected field shared with subclasses, which either assign it themselves
 * or let initToolbar find it. Titles go through setToolbarTitle so that the Toolbar and the
 * Activity title always match. The home button goes to a drawer when one is found and otherwise on
 * to AppCompatActivity.
 */
package com.mivevik.trumptube.base;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.mivevik.trumptube.R;

/**
 * Common base of the app's screens. Each screen uses its layout's Toolbar as the action bar:
 * most set it up themselves and name it through setToolbarTitle; the screens with a navigation
 * drawer call initToolbar, and their home button opens the drawer.
 */
public class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    public void setToolbarTitle(Toolbar toolbar, String title) {
        toolbar.setTitle(title);
        // The Activity title is set too, so that getTitle and the toolbar text agree.
        setTitle(title);
    }

    /**
     * Finds R.id.toolbar and makes it the action bar with the given title. showUp true shows the
     * back arrow; false shows the drawer (menu) icon.
     */
    public void initToolbar(String title, boolean showUp) {
        // Must run after setContentView, because the toolbar is looked up in the current layout.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(toolbar, title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up button is always enabled; showUp only chooses which icon it shows.
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (!showUp) {
                // In its resting state, DrawerArrowDrawable draws the three-bar menu icon.
                actionBar.setHomeAsUpIndicator(new DrawerArrowDrawable(this));
            }
        }
    }

    /**
     * Home opens the navigation drawer on screens that have one (R.id.drawer_layout).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // Screens without a drawer fall through, so the base framework handling decides what
            // home does.
            if (drawer != null) {
                drawer.openDrawer(GravityCompat.START);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
