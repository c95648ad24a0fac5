/*
 * Shows a usage guide whose Back and Up actions depend on who opened it. When the launching
 * intent's "fromWhere" extra contains "SplashActivity", leaving starts MainActivity and finishes
 * this screen, so a user arriving from the splash screen moves on into the app instead of leaving
 * it.
 */
package com.mivevik.trumptube;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.mivevik.trumptube.base.BaseActivity;

public class HowToUseActivity extends BaseActivity {

    private String fromWhere = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_howtouse);
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(toolbar, this.getString(R.string.how_to_use_title));
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The on-screen back button takes the same route through onBackPressed as the system Back
        // key.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    @Override
    protected void onResume() {
        // Read in onResume, before the user can tap anything, from the extra supplied by the
        // caller.
        fromWhere = getIntent().getStringExtra("fromWhere");
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // This branch runs for any menu item, not just Up; on the splash path the method returns
        // false without calling super.
        if (fromWhere.contains("SplashActivity")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            this.onBackPressed();
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    public void onBackPressed() {
        if (fromWhere.contains("SplashActivity")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
            finish();
        }
    }


}
