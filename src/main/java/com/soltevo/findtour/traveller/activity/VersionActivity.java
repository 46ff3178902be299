/*
 * Shows the about screen: it inflates activity_version, makes the toolbar's navigation icon close
 * the screen, tints the status bar to match the collapsing toolbar, and fills in the app's name
 * and the version text.
 */
package com.soltevo.findtour.traveller.activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.soltevo.findtour.traveller.BuildConfig;
import com.soltevo.findtour.traveller.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import qiu.niorgai.StatusBarCompat;

/**
 * 关于: the app's name and its version name.
 */
public class VersionActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_layout);
        AppBarLayout barLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Only the navigation icon is wired; finish() returns to whichever screen started this
        // one.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Runs after setContentView and the lookups above because it needs the inflated app bar,
        // collapsing layout and toolbar.
        StatusBarCompat.setStatusBarColorForCollapsingToolbar(this, barLayout, collapsingToolbarLayout, mToolbar, 0);

        TextView nameText = (TextView) findViewById(R.id.app_name_text);
        nameText.setText(R.string.app_name);
        TextView versionText = (TextView) findViewById(R.id.version_text);
        // VERSION_NAME is fixed when the app is built, so this text changes only with a new build.
        versionText.setText("版本 " + BuildConfig.VERSION_NAME);
    }
}
