/*
 * Picks one bundled HTML page and its title from the int extra "type" and shows the page in a
 * WebView under a collapsing toolbar. The three public constants are the values callers pass, and
 * any other value, or a missing extra, falls back to the fee page.
 */
package com.soltevo.findtour.traveller.activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.soltevo.findtour.traveller.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import qiu.niorgai.StatusBarCompat;

/**
 * Shows one of the app's info pages from src/main/assets, picked by the int extra "type":
 * 1 费用说明, 2 预订须知, 3 联系我们.
 */
public class TravellerWebViewActivity extends SwipeBackActivity {
    /**
     * Public so callers put these values in the "type" extra rather than bare numbers.
     */
    public static final int TYPE_FEE = 1;
    public static final int TYPE_ORDER = 2;
    public static final int TYPE_CONTACT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        int type = getIntent().getIntExtra("type", TYPE_FEE);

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

        String page;
        String title;
        // Only TYPE_ORDER and TYPE_CONTACT are tested; everything else takes the last branch.
        if (type == TYPE_ORDER) {
            page = "order_notice.html";
            title = "预订须知";
        } else if (type == TYPE_CONTACT) {
            page = "contact.html";
            title = "联系我们";
        } else {
            // Covers TYPE_FEE and every unmatched value; 5 or 0, for example, both show
            // fee_notice.html.
            page = "fee_notice.html";
            title = "费用说明";
        }
        // The title is set on the CollapsingToolbarLayout, which draws the title itself for the
        // toolbar it wraps.
        collapsingToolbarLayout.setTitle(title);

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.loadUrl("file:///android_asset/" + page);
    }
}
