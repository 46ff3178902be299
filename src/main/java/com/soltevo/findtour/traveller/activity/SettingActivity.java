package com.soltevo.findtour.traveller.activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.fragment.PreferenceFragment;
import com.soltevo.findtour.traveller.model.User;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import qiu.niorgai.StatusBarCompat;

/**
 * 设置页面: hosts PreferenceFragment for the user in the "user" extra. Opened by MainActivity for
 * a result; on logout the fragment sets RESULT_OK and finishes this screen.
 */
public class SettingActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        User user = getIntent().getParcelableExtra("user");

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_layout);
        AppBarLayout barLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        StatusBarCompat.setStatusBarColorForCollapsingToolbar(this, barLayout, collapsingToolbarLayout, mToolbar, 0);

        // PreferenceFragment is a framework fragment, so it goes through getFragmentManager. A
        // recreated screen gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.setting_container, PreferenceFragment.newInstance(user))
                    .commit();
        }
    }
}
