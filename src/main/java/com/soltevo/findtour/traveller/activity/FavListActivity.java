/*
 * Loads the guides liked by the traveller in the "user" extra and shows them in a list. onCreate
 * wires the toolbar and the list and binds FavListAdapter to mGuideList. It then calls getFavList
 * with the user's token. The reply refills that same list in place and notifies the adapter, so
 * screen and adapter share one list for the screen's life. The request carries REQ_TAG, and
 * onDestroy cancels requests under that tag through the client that getFavList stored.
 */
package com.soltevo.findtour.traveller.activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltevo.common.model.BaseModel.Base;
import com.soltevo.common.utils.OakLog;
import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.adapter.FavListAdapter;
import com.soltevo.findtour.traveller.constant.ResponseConstant;
import com.soltevo.findtour.traveller.model.Guide;
import com.soltevo.findtour.traveller.model.User;
import com.soltevo.findtour.traveller.network.HttpClientRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import qiu.niorgai.StatusBarCompat;

/**
 * 我的收藏: the guides the user in the "user" extra likes. A row swipes open to unlike the guide
 * or to chat with them (FavListAdapter).
 */
public class FavListActivity extends SwipeBackActivity {
    /**
     * Tag put on this screen's request; onDestroy passes the same value to cancelAllRequests.
     */
    private static final String REQ_TAG = "FavListActivity";
    private User mUser;
    private List<Guide> mGuideList;
    private FavListAdapter mFavListAdapter;
    private HttpClientRequest mHttpRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_list);
        // The "user" extra is required: onCreate reads its token at the end without a null check.
        mUser = getIntent().getParcelableExtra("user");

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

        ListView listView = (ListView) findViewById(R.id.fav_list);
        // While mGuideList is empty (before the reply arrives, or when no guide is liked), the
        // list view shows fav_empty_text instead.
        listView.setEmptyView(findViewById(R.id.fav_empty_text));
        // The adapter removes unliked guides from this same list.
        mGuideList = new ArrayList<>();
        mFavListAdapter = new FavListAdapter(this, mGuideList, mUser);
        listView.setAdapter(mFavListAdapter);

        getFavList(mUser.getToken());
    }

    @Override
    protected void onDestroy() {
        // mHttpRequest is assigned only in getFavList, so it is null only if the screen is
        // destroyed before that call.
        if (mHttpRequest != null) {
            mHttpRequest.cancelAllRequests(REQ_TAG);
        }
        super.onDestroy();
    }

    /**
     * Fetches the liked guides for token and replaces the list contents on success. A failing code
     * shows the server's msg, and a Volley error shows a fixed toast; both leave the list as it
     * was.
     */
    private void getFavList(String token) {
        mHttpRequest = HttpClientRequest.getInstance(this);
        mHttpRequest.getFavList(token, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String jsonStr = response.toString();
                OakLog.d(jsonStr);
                // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                // Guide objects inside rs instead of plain maps.
                Type jsonType = new TypeToken<Base<List<Guide>>>() {
                }.getType();
                Base<List<Guide>> base = new Gson().fromJson(jsonStr, jsonType);
                if (base.getCode() == ResponseConstant.SUCESS) {
                    // Clear then addAll rather than a new list, because the adapter holds this
                    // very list object.
                    mGuideList.clear();
                    mGuideList.addAll(base.getRs());
                    mFavListAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(), base.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }
        }, REQ_TAG);
    }
}
