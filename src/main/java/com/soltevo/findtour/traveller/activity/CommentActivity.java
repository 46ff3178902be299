/*
 * Shows a pull-to-refresh list of comments for either a guide or a recommendation from the
 * launching intent, and uses the guide when both are present. onCreate builds the views, hands the
 * shared commentList to the adapter and then starts the first load. getComments sends the request,
 * and its callback parses the JSON, fills commentList and notifies the adapter. The swipe spinner
 * is switched on when each request starts and off in both the success and error callbacks.
 */
package com.soltevo.findtour.traveller.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltevo.common.model.BaseModel.Base;
import com.soltevo.common.utils.OakLog;
import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.adapter.CommentAdapter;
import com.soltevo.findtour.traveller.constant.ResponseConstant;
import com.soltevo.findtour.traveller.model.Comment;
import com.soltevo.findtour.traveller.model.Guide;
import com.soltevo.findtour.traveller.model.Recommend;
import com.soltevo.findtour.traveller.network.HttpClientRequest;
import com.soltevo.findtour.traveller.view.SpaceItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import qiu.niorgai.StatusBarCompat;

public class CommentActivity extends SwipeBackActivity {
    /**
     * The adapter holds this list by reference. It is changed in place and never reassigned after
     * onCreate, so the adapter sees each update once notifyDataSetChanged runs.
     */
    private List<Comment> commentList;
    private CommentAdapter mCommentAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Recommend mRecommend;
    private RecyclerView recyclerView;
    private Guide mGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before the content view is set, so the fullscreen setup
        // for older API levels comes ahead of super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT < 19) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);


        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_layout);
        AppBarLayout barLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        StatusBarCompat.setStatusBarColorForCollapsingToolbar(this, barLayout, collapsingToolbarLayout, mToolbar, 0);
        StatusBarCompat.translucentStatusBar(this, true);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mGuide = getIntent().getParcelableExtra("guide");
        mRecommend = getIntent().getParcelableExtra("recommend");


        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // The spinner starts 20 px above the top and rests at 100 px, scaling as it appears.
        mSwipeRefreshLayout.setProgressViewOffset(true, -20, 100);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh repeats the request with the same empty page argument but with
                // isRefresh true, so the callback empties the list before adding the new rows.
                if (mGuide != null) {
                    getComments(mGuide.getId(), "", true);
                } else {
                    getComments(mRecommend.id, "", true);
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);//创建常规的

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.comment_space);//先获取你预设的边距
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));

        recyclerView.setLayoutManager(mLayoutManager);

        // With nested scrolling off, the list does not pass its scroll on to parent views such as
        // the collapsing app bar.
        recyclerView.setNestedScrollingEnabled(false);
        // This tells RecyclerView that adapter changes do not change its own size, so it can skip
        // measuring itself again.
        recyclerView.setHasFixedSize(true);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // check can slide or not
                int top = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                mSwipeRefreshLayout.setEnabled(top >= 0);
            }
        });

        commentList = new ArrayList<>();
        mCommentAdapter = new CommentAdapter(this, commentList, recyclerView);
        recyclerView.setAdapter(mCommentAdapter);

        // The first load uses isRefresh false, so the results are appended to the still-empty
        // list.
        if (mGuide != null) {
            getComments(mGuide.getId(), "", false);
        } else {
            getComments(mRecommend.id, "", false);
        }


    }

    /**
     * gid is either a guide id or a recommendation id. The spinner is started here, and the
     * results are applied later, asynchronously, in the listeners below.
     */
    private void getComments(String gid, String page,
                             final boolean isRefresh) {
        mSwipeRefreshLayout.setRefreshing(true);

        HttpClientRequest httpClientRequest = HttpClientRequest.getInstance(this);
        httpClientRequest.getCommentList(gid, page,
                new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        String jsonStr = response.toString();
                        OakLog.d(jsonStr);
                        // The anonymous TypeToken subclass keeps the full generic type at runtime,
                        // so Gson can build the nested list of Comment objects.
                        Type jsonType = new TypeToken<Base<List<Comment>>>() {
                        }.getType();
                        Base<List<Comment>> base = new Gson().fromJson(jsonStr, jsonType);
                        // Only code 1 counts as success. Any other code leaves the list as it is
                        // and says the load failed; either way the spinner stops.
                        if (base.getCode() == ResponseConstant.SUCESS) {

                            // The list is emptied only after a successful response, so a failed
                            // refresh keeps the old rows on screen.
                            if (isRefresh) {
                                commentList.clear();
                            }

                            List<Comment> comments = base.getRs();
                            commentList.addAll(comments);
                            mCommentAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_LONG).show();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error leaves the list untouched; only the toast and the
                // spinner stop are applied.
                Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_LONG).show();
                mSwipeRefreshLayout.setRefreshing(false);

            }
        }, "");
    }

}
