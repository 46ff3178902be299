/*
 * Shows the user's orders in a paged list. onCreate reads the User from the "user" extra, wires
 * pull-to-refresh and the adapter's load-more callback, and fetches page 0. Both triggers go
 * through getOrders, and its response handlers are the only code that changes mOrderList, mPage,
 * isLoadAll and enableLoadMore after setup. A load-more first appends a null row as a placeholder
 * and bumps mPage. The handler for that page removes the last element before adding results, so
 * the null must still be last when the request returns.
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
import com.soltevo.findtour.traveller.adapter.OrderListAdapter;
import com.soltevo.findtour.traveller.constant.ResponseConstant;
import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.model.User;
import com.soltevo.findtour.traveller.network.HttpClientRequest;
import com.soltevo.findtour.traveller.view.SpaceItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import qiu.niorgai.StatusBarCompat;

public class OrderListActivity extends SwipeBackActivity {
    private static final String REQ_TAG = "OrderListActivity";
    private RecyclerView recyclerView;
    private List<Order> mOrderList;
    private OrderListAdapter<Order> mOrderListAdapter;
    private HttpClientRequest mHttpRequest;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private User mUser;
    /**
     * Index of the last page asked for. Page 0 is the first; a successful refresh resets it and a
     * refused or failed load-more steps it back.
     */
    private int mPage;
    /**
     * Set when a page comes back empty. While it is set, load-more only shows a toast and sends no
     * request.
     */
    private boolean isLoadAll;
    /**
     * False until the first response arrives, so scrolling before then requests nothing. Every
     * response path sets it true; the network-error path leaves it unchanged.
     */
    private boolean enableLoadMore;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT < 19) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        mUser = getIntent().getParcelableExtra("user");
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_layout);
        AppBarLayout barLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        StatusBarCompat.setStatusBarColorForCollapsingToolbar(this, barLayout,
                collapsingToolbarLayout, mToolbar, 0);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        //下拉刷新动画 显示再近一些
        mSwipeRefreshLayout.setProgressViewOffset(true, -20, 100);

        // recyclerView 使用
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.space);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);

        //适配器
        mOrderList = new ArrayList<>();
        mOrderListAdapter = new OrderListAdapter<Order>(this, mOrderList, recyclerView, mSwipeRefreshLayout);
        // The adapter shares mOrderList with this activity, so every add or remove here must be
        // followed by the matching notify call.
        recyclerView.setAdapter(mOrderListAdapter);
        //下拉刷新加载数据
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always asks for page 0, whose successful response replaces the whole
                // list.
                getOrders(mUser.getId(), 0, mUser.getToken());
            }
        });

        //上拉加载更多
        mOrderListAdapter.setOnLoadMoreListener(new OrderListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                OakLog.d(""+mPage);
                if (enableLoadMore) {
                    if (isLoadAll) {
                        Toast.makeText(getApplicationContext(), "已加载所有", Toast.LENGTH_SHORT).show();
                    } else {
                        // Worked example: with 10 orders the null lands at index 10 and
                        // notifyItemInserted(10) is sent. mPage then goes from 0 to 1 and page 1
                        // is requested.
                        mOrderList.add(null);
                        mOrderListAdapter.notifyItemInserted(mOrderList.size() - 1);
                        mPage++;
                        getOrders(mUser.getId(), mPage, mUser.getToken());
                        OakLog.d("Load more..");
                    }
                }
            }
        });

        // First load on open; until it returns, enableLoadMore stays false.
        getOrders(mUser.getId(), 0, mUser.getToken());
    }

    /**
     * Requests one page of orders for uid with token. A page of 0 makes a successful response
     * replace the list, and any higher page appends to it.
     */
    private void getOrders(String uid, final int page,String token) {
        mHttpRequest = HttpClientRequest.getInstance(this);
        mHttpRequest.getTouristOrderList(uid,  page,token,new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String jsonStr = response.toString();
                OakLog.d(jsonStr);
                // This first parse reads only the envelope's code, and the typed list is parsed
                // only after that code shows success.
                Type jsonType = new TypeToken<Base>() {
                }.getType();
                Base base = new Gson().fromJson(jsonStr, jsonType);
                // a load-more's loading row goes, whatever the answer
                if (page != 0) {
                    //删除null
                    mOrderList.remove(mOrderList.size() - 1);
                    // Continuing the example: index 10 is removed, and notifyItemRemoved uses the
                    // new size, 10, which equals the removed index.
                    mOrderListAdapter.notifyItemRemoved(mOrderList.size());
                }
                if (base.getCode() == ResponseConstant.SUCESS) {

                    jsonType = new TypeToken<Base<List<Order>>>() {
                    }.getType();
                    Base<List<Order>> orderBase = new Gson().fromJson(jsonStr, jsonType);
                    // An empty page ends paging. For page 0 the old list is kept rather than
                    // cleared, and mPage keeps the page that came back empty.
                    if (orderBase.getRs().size() == 0) {
                        isLoadAll = true;
                        enableLoadMore = true;
                        Toast.makeText(getApplicationContext(), "已加载全部", Toast.LENGTH_SHORT).show();
                        mSwipeRefreshLayout.setRefreshing(false);
                        return;
                    }

                    if (page != 0) {
                        isLoadAll = false;
                        mOrderList.addAll(orderBase.getRs());
                        mOrderListAdapter.setLoaded();
                        enableLoadMore =true;
                    } else {
                        isLoadAll = false;
                        // Resetting here makes a refresh restart paging from the top, even after
                        // several pages were loaded.
                        mPage = 0;
                        mOrderList.clear();
                        mOrderList.addAll(orderBase.getRs());
                        mOrderListAdapter.setLoaded();
                        enableLoadMore =true;
                    }
                    // A full notify follows addAll, so appended or replaced rows are all redrawn.
                    mOrderListAdapter.notifyDataSetChanged();
                } else {
                    if (page != 0) {
                        // The refused page is not counted. Paging stays off until a refresh: the
                        // row's removal relayouts the list, which would at once ask again.
                        mPage--;
                    }
                    enableLoadMore =true;
                    isLoadAll = false;
                    Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure stops the spinner but leaves isLoadAll and enableLoadMore as
                // they were.
                mSwipeRefreshLayout.setRefreshing(false);
                if (page != 0) {
                    // as for a refused page: the load-more row goes and the page is not counted
                    mOrderList.remove(mOrderList.size() - 1);
                    mOrderListAdapter.notifyItemRemoved(mOrderList.size());
                    mPage--;
                }
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }
        },REQ_TAG);
    }
}
