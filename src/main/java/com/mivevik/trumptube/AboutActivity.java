/*
 * Builds its toolbar itself instead of through initToolbar, so here the up button means back
 * rather than the drawer. onOptionsItemSelected calls onBackPressed and then still defers to the
 * base class, whose drawer handling acts only when the layout has R.id.drawer_layout.
 */
package com.mivevik.trumptube;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.mivevik.trumptube.base.BaseActivity;
import com.mivevik.trumptube.utils.AppLog;

/**
 * About screen, opened from the settings: shows the app's version and opens the privacy terms.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(toolbar, getString(R.string.setting_about));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView versionView = (TextView) findViewById(R.id.tv_about_version);
        // If the package lookup fails, the version text stays as the layout set it and the error
        // is only logged.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // The version string resource is a format that takes the version name as its single
            // argument.
            versionView.setText(getString(R.string.version, versionName));
        } catch (PackageManager.NameNotFoundException ex) {
            AppLog.error("AboutActivity", "getPackageManager", ex);
        }

        findViewById(R.id.tv_privacy_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AboutActivity.this, PrivacytermsActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The result of super is returned either way, so home is not reported as handled here.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
