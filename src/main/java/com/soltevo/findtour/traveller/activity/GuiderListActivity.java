/*
 * Shows a pageable list of guides for the user and order passed in the launching intent, fetched
 * from the server and appended to a RecyclerView. Pull-to-refresh starts again at page 0, and the
 * adapter's load-more callback asks for the next page; mPage and isLoadAll are shared between
 * those triggers and the response handlers. Two header views open a popup holding a DropDownMenu
 * of either filter categories or sort options. The options are fetched on first open and kept in
 * fields, and row taps record choices in searchChooseMap or searchSortMap. The confirm button
 * turns that popup's map into json, which later list requests send, and an order broadcast
 * receiver lives from create to destroy.
 */
package com.soltevo.findtour.traveller.activity;

import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.yyydjk.library.DropDownMenu;
import com.soltevo.common.model.BaseModel.Base;
import com.soltevo.common.utils.OakLog;
import com.soltevo.findtour.traveller.Broadcast.OrderBroadcastReceiver;
import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.adapter.GirdDropDownAdapter;
import com.soltevo.findtour.traveller.adapter.GuiderAdapter;
import com.soltevo.findtour.traveller.constant.ResponseConstant;
import com.soltevo.findtour.traveller.model.DataSearch;
import com.soltevo.findtour.traveller.model.DataSort;
import com.soltevo.findtour.traveller.model.Guide;
import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.model.SearchGuide;
import com.soltevo.findtour.traveller.model.SortGuide;
import com.soltevo.findtour.traveller.model.User;
import com.soltevo.findtour.traveller.model.Val;
import com.soltevo.findtour.traveller.network.HttpClientRequest;
import com.soltevo.findtour.traveller.view.SpaceItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import qiu.niorgai.StatusBarCompat;

public class GuiderListActivity extends SwipeBackActivity {

    private RecyclerView mAllRecycler;
    private GuiderAdapter mGuiderAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private List<Guide> guideList;
    /**
     * Zero-based page index, sent as a string; refresh and confirm reset it to 0, load-more raises
     * it before the request and a failed later page lowers it back.
     */
    private int mPage = 0;
    /**
     * Blocks load-more once a page returns fewer than 10 guides or a later page returns none; each
     * successful non-empty response sets it again.
     */
    private boolean isLoadAll;
    /**
     * Sort key mapped to the chosen option's code as a string; row 0 of the sort list empties it.
     */
    private Map<String, String> searchSortMap = new HashMap<>();
    /**
     * Filter category key mapped to the chosen value's code, at most one entry per category; a
     * category on its row 0 has no entry.
     */
    private Map<String, String> searchChooseMap = new HashMap<>();
    /**
     * The last confirmed map as JSON, null until the first confirm; refresh and load-more send it
     * as the paras argument.
     */
    private String json;
    /**
     * One ListView per header of the DropDownMenu being built; the add-menu methods append to it
     * and dismissing the popup empties it.
     */
    private List<View> popupViews;
    private DropDownMenu mDropDownMenu;
    private GirdDropDownAdapter<SearchGuide> chooseAdapter;
    /**
     * Tab texts for the filter categories in server order, each replaced by the chosen value's
     * name so a reopened popup shows the selection.
     */
    private List<String> chooseHeaderList;
    /**
     * Insertion-ordered, so iteration follows the same order as chooseHeaderList; each value is
     * the selected row for that category, 0 meaning none.
     */
    private Map<SearchGuide, Integer> searchPosMap;
    private GirdDropDownAdapter<SortGuide> sortAdapter;
    private List<String> sortHeaderList;
    /**
     * Sort options with a blank "不限" entry at index 0, filled by the first successful sort fetch.
     */
    private List<SortGuide> mSortList;
    private User mUser;
    private static final String REQ_TAG = "GuiderListActivity";
    private OrderBroadcastReceiver receiver;
    private static final int SHOW_SORT_MENU = 0;
    private static final int SHOW_CHOOSE_MENU = 1;
    /**
     * Row last tapped in the sort list, used to restore the check mark and tab text on reopen.
     */
    private int mSortPos;
    private HttpClientRequest mHttpClient;
    private PopupWindow changeSortPopUp;
    private Order mOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Below API 19 the window goes fullscreen without a title; requestWindowFeature has to run
        // before setContentView, so this comes first.
        if (Build.VERSION.SDK_INT < 19) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guider_list);
        // Every request below reads the id and token from mUser, so the intent must carry it.
        mUser = getIntent().getParcelableExtra("user");
        mOrder = getIntent().getParcelableExtra("order");

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // With page back at 0, the response handler clears the list before adding
                        // the first page.
                        mPage = 0;
                        // Refresh items
                        mSwipeRefreshLayout.setRefreshing(true);
                        // The confirmed sort or filter (json) stays applied.
                        getGuiderList(mUser.getId(), mUser.getToken(), "", "", json, "", "", "", "" + mPage);
                    }
                });
        mSwipeRefreshLayout.setProgressViewOffset(true, -20, 100);

        mAllRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        mAllRecycler.setNestedScrollingEnabled(false);
        mAllRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.space);
        mAllRecycler.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        mAllRecycler.setLayoutManager(mLayoutManager);
        // Both header click handlers inflate the popup against chooseView and anchor it at the
        // clicked view's position; only the menu type differs.
        final ViewGroup chooseView = (ViewGroup) findViewById(R.id.choose_menu);
        chooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPopup(chooseView, new Point((int) v.getX(), (int) v.getY()), SHOW_CHOOSE_MENU);
            }
        });
        ViewGroup sortView = (ViewGroup) findViewById(R.id.choose_sort);
        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPopup(chooseView, new Point((int) v.getX(), (int) v.getY()), SHOW_SORT_MENU);
            }
        });

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_layout);
        AppBarLayout barLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        StatusBarCompat.setStatusBarColorForCollapsingToolbar(this, barLayout, collapsingToolbarLayout, mToolbar, 0);
        guideList = new ArrayList<>();
        // The adapter holds the same guideList instance, so the response handlers change the list
        // in place and then notify it.
        mGuiderAdapter = new GuiderAdapter(this, guideList, mUser, mAllRecycler, mOrder, mSwipeRefreshLayout);
        mGuiderAdapter.setOnLoadMoreListener(new GuiderAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // Load-more while everything is loaded does nothing, so no request for a page past
                // the end is sent.
                if (!isLoadAll) {
                    mPage++;
                    OakLog.d("" + mPage);
                    // The next page is of the same sorted or filtered list (json).
                    getGuiderList(mUser.getId(), mUser.getToken(), "", "", json, "", "", "", "" + mPage);
                }
            }
        });
        mAllRecycler.setAdapter(mGuiderAdapter);
        // The first load sends no filter or sort, since json is still null.
        getGuiderList(mUser.getId(), mUser.getToken(), "", "", "", "", "", "", "" + mPage);
        popupViews = new ArrayList<>();
        // Paired with the unregister in onDestroy.
        addOrderReceiver();
    }

    /**
     * The first open only starts an asynchronous fetch; getDataSearch fills the menu when the
     * response comes. Later opens rebuild one list per cached category with its saved row
     * pre-checked, and headerPos lines up with chooseHeaderList because both were filled in the
     * same order.
     */
    private void initChooseMenu(DropDownMenu mDropDownMenu) {
        if (chooseHeaderList == null || chooseHeaderList.size() == 0) {
            getDataSearch(mUser.getToken());
        } else {
            Iterator<Map.Entry<SearchGuide, Integer>> iter = searchPosMap.entrySet().iterator();
            int headerPos = 0;
            while (iter.hasNext()) {
                Map.Entry<SearchGuide, Integer> entry = iter.next();
                SearchGuide key = entry.getKey();
                Integer val = entry.getValue();
                addChooseMenu(mDropDownMenu, key, val, headerPos, key.getName());
                headerPos++;
            }
            // The headers and popupViews must have the same length, one view per header; the plain
            // View is an empty content area.
            mDropDownMenu.setDropDownMenu(chooseHeaderList, popupViews, new View(getApplicationContext()));
            mDropDownMenu.setMenuOpen();
        }
    }

    /**
     * Like initChooseMenu, the first open fetches and getDataSort builds the menu; later opens
     * reuse mSortList and the single "不限" header. For example, with mSortPos 2 the reopened menu
     * checks row 2 and its tab shows mSortList.get(2).getName(); row 0 needs no restore because it
     * is the default.
     */
    private void initSortView(DropDownMenu mDropDownMenu) {
        if (mSortList == null || mSortList.size() == 0) {
            // The fetched menu's list view is added to this new list.
            popupViews = new ArrayList<>();
            getDataSort(mUser.getToken());
        } else {
            addSortMenu(mDropDownMenu, mSortList);
            mDropDownMenu.setDropDownMenu(sortHeaderList, popupViews, new View(getApplicationContext()));
            mDropDownMenu.setMenuOpen();
            if (mSortPos != 0) {
                sortAdapter.setCheckItem(mSortPos);
                mDropDownMenu.setTabText(mSortList.get(mSortPos).getName());
            }
        }
    }

    /**
     * Inflates a new layout on every open and points mDropDownMenu at it, so the asynchronous
     * option callbacks fill the menu of the latest popup.
     */
    private void showSortPopup(ViewGroup viewGroup, Point p, final int type) {
        LayoutInflater layoutInflater =
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.sort_popup_layout,
                viewGroup, false);
        layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mDropDownMenu = (DropDownMenu) layout.findViewById(R.id.dropDownMenu);
        if (type == SHOW_CHOOSE_MENU) {
            initChooseMenu(mDropDownMenu);
        } else {
            initSortView(mDropDownMenu);
        }

        changeSortPopUp = new PopupWindow(this);
        changeSortPopUp.setContentView(layout);
        // Full screen width and half its height.
        changeSortPopUp.setWidth(getWindowManager().getDefaultDisplay().getWidth());
        changeSortPopUp.setHeight(getWindowManager().getDefaultDisplay().getHeight() / 2);
        changeSortPopUp.setFocusable(true);
        changeSortPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Emptying the list lets the next open start with no views left from this menu;
                // otherwise the new lists would be appended after the old ones.
                popupViews.clear();
            }
        });
        View view = layout.findViewById(R.id.confirm_btn);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when both maps are empty and nothing was applied before; a
                // cleared choice sends "{}" so the list is no longer filtered. Only the map for
                // this popup's type is serialized. For example, a filter with key k and code 2
                // gives {"k":"2"}, passed as the paras argument.
                if (searchChooseMap.size() > 0 || searchSortMap.size() > 0 || json != null) {
                    Gson gson = new GsonBuilder().create();
                    if (type == SHOW_CHOOSE_MENU) {
                        json = gson.toJson(searchChooseMap);
                        OakLog.d(json);
                    } else {
                        json = gson.toJson(searchSortMap);
                        OakLog.d(json);
                    }
                    // A confirmed change restarts at page 0, so the response replaces the list
                    // instead of appending.
                    mPage = 0;
                    getGuiderList(mUser.getId(), mUser.getToken(), "", "", json, "", "", "", "" + mPage);
                }
                changeSortPopUp.dismiss();
            }
        });

        // Shifts the popup from the clicked view's position; a view at (300, 40) gives a popup at
        // (250, 170).
        int OFFSET_X = -50;
        int OFFSET_Y = 130;
        //设置Popup显示的位置
        BitmapDrawable trans = new BitmapDrawable();
        changeSortPopUp.setBackgroundDrawable(trans);
        changeSortPopUp.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Callers pass empty strings for every filter argument except paras and page. The page string
     * is kept by the callbacks, and comparing it with "0" tells a first page from a later one.
     */
    private void getGuiderList(String uid, String token, String sort, String descasc,
                               String paras, String location_code, String from_date, String to_date, final String page) {
        mHttpClient = HttpClientRequest.getInstance(this);
        mHttpClient.guidList(uid, token, sort, descasc, paras, location_code, from_date,
                to_date, page, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String jsonStr = response.toString();
                        OakLog.d(jsonStr);
                        // The TypeToken keeps the generic types so Gson builds Guide objects in
                        // the result list.
                        Type jsonType = new TypeToken<Base<List<Guide>>>() {
                        }.getType();
                        Base<List<Guide>> base = new Gson().fromJson(jsonStr, jsonType);
                        if (base.getCode() == ResponseConstant.SUCESS) {
                            // An empty later page: everything is loaded already.
                            if (base.getRs().isEmpty() && !page.equals("0")) {
                                isLoadAll = true;
                                mGuiderAdapter.setLoaded();
                                return;
                            } else {
                                // Page 0 replaces the current list; any later page is appended.
                                if (page.equals("0")) {
                                    guideList.clear();
                                }
                                guideList.addAll(base.getRs());
                                mGuiderAdapter.notifyDataSetChanged();
                                // Lets the adapter fire load-more again once the user scrolls to
                                // the end.
                                mGuiderAdapter.setLoaded();
                                mSwipeRefreshLayout.setRefreshing(false);
                                // A page shorter than the server's 10 guides is the last one.
                                isLoadAll = base.getRs().size() < 10;
                            }
                        } else {
                            // Undoes the increment made by load-more, so the next scroll asks for
                            // the same page again; page 0 had no increment.
                            if (!page.equals("0")) {
                                mPage--;
                            }
                            // Releases the loading state even on failure so the user can try again
                            // by scrolling.
                            mGuiderAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
                            OakLog.e(jsonStr);
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same rollback as a failed server code: with mPage at 3 a failure puts it
                        // back to 2, and the next scroll asks for page 3 again.
                        if (!page.equals("0")) {
                            mPage--;
                        }
                        mGuiderAdapter.setLoaded();
                        mSwipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    }
                }, REQ_TAG);

    }

    /**
     * Results go into mDropDownMenu as it is when the response arrives, which is the menu of the
     * latest popup.
     */
    private void getDataSort(String token) {
        mHttpClient = HttpClientRequest.getInstance(this);
        mHttpClient.getDataSort(token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String jsonStr = response.toString();
                        OakLog.d(jsonStr);
                        Type jsonType = new TypeToken<Base<DataSort>>() {
                        }.getType();
                        Base<DataSort> base = new Gson().fromJson(jsonStr, jsonType);
                        if (base.getCode() == ResponseConstant.SUCESS) {
                            // The blank first option makes row 0 mean no sort, which addSortMenu
                            // handles by clearing searchSortMap.
                            mSortList = new ArrayList<>();
                            SortGuide mBlank = new SortGuide();
                            mBlank.setName("不限");
                            mSortList.add(mBlank);
                            mSortList.addAll(base.getRs().getSortGuide());
                            sortHeaderList = new ArrayList<>();
                            // The sort menu has one header and one list, matching the single view
                            // addSortMenu adds.
                            sortHeaderList.add("不限");
                            //init sort head menu
                            addSortMenu(mDropDownMenu, mSortList);
                            mDropDownMenu.setDropDownMenu(sortHeaderList, popupViews, new View(getApplicationContext()));
                            mDropDownMenu.setMenuOpen();
                        } else {
                            OakLog.e(jsonStr);
                        }
                    }
                }
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    }
                }, REQ_TAG);
    }

    /**
     * For each category the value at index 0 is replaced by a blank entry with an empty code named
     * "不限", so row 0 of each list clears that category. The loop index becomes the category's
     * header position, and each category starts unselected in searchPosMap.
     */
    private void getDataSearch(String token) {
        mHttpClient = HttpClientRequest.getInstance(this);
        mHttpClient.getDataSearch(token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String jsonStr = response.toString();
                        OakLog.d(jsonStr);
                        Type jsonType = new TypeToken<Base<DataSearch>>() {
                        }.getType();
                        Base<DataSearch> base = new Gson().fromJson(jsonStr, jsonType);
                        if (base.getCode() == ResponseConstant.SUCESS) {
                            chooseHeaderList = new ArrayList<>();
                            searchPosMap = new LinkedHashMap<>();
                            for (int i = 0; i < base.getRs().getSearchGuide().size(); i++) {
                                SearchGuide searchGuide = base.getRs().getSearchGuide().get(i);
                                chooseHeaderList.add(searchGuide.getName());
                                Val blankVal = new Val();
                                blankVal.setCode("");
                                blankVal.setName("不限");
                                searchGuide.getVal().set(0, blankVal);
                                //init choose head menu
                                addChooseMenu(mDropDownMenu, searchGuide, 0, i, searchGuide.getName());
                                searchPosMap.put(searchGuide, 0);
                            }
                            mDropDownMenu.setDropDownMenu(chooseHeaderList, popupViews, new View(getApplicationContext()));
                            mDropDownMenu.setMenuOpen();
                        } else {
                            OakLog.e(jsonStr);
                        }
                    }
                }
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    }
                }, REQ_TAG);
    }

    /**
     * Makes one list of all sort options and stores its adapter in sortAdapter so initSortView can
     * restore the check mark. A tap only records the choice; nothing is requested until confirm.
     */
    private void addSortMenu(final DropDownMenu dropDownMenu, final List<SortGuide> sorts) {
        final ListView sortView = new ListView(this);
        sortView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        sortAdapter = new GirdDropDownAdapter<>(this, sorts);
        sortView.setDividerHeight(0);
        sortView.setAdapter(sortAdapter);
        popupViews.add(sortView);
        sortView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sortAdapter.setCheckItem(position);
                SortGuide sortGuide = sorts.get(position);
                if (position == 0) {
                    searchSortMap.clear();
                } else {
                    searchSortMap.put(sortGuide.getKey(), "" + sortGuide.getCode());
                }
                dropDownMenu.setTabText(sortGuide.getName());
                mSortPos = position;

            }
        });

    }

    /**
     * pos is the row to pre-check, 0 for none; headerPos is the category's index in
     * chooseHeaderList and headerName its own title.
     */
    private void addChooseMenu(final DropDownMenu dropDownMenu, final SearchGuide searchGuide, final int pos,
                               final int headerPos, final String headerName) {
        final ListView searchView = new ListView(this);
        searchView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        // Each list marks its rows in its own adapter; chooseAdapter is the last one made.
        final GirdDropDownAdapter<SearchGuide> adapter = new GirdDropDownAdapter<>(this, searchGuide.getVal());
        chooseAdapter = adapter;
        searchView.setDividerHeight(0);
        searchView.setAdapter(chooseAdapter);
        popupViews.add(searchView);
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OakLog.d("" + position);
                adapter.setCheckItem(position);
                // Example: tapping row 2 whose code is 5 in category k puts k=5 in searchChooseMap
                // and shows row 2's name on the tab.
                Val val = searchGuide.getVal().get(position);
                if (position == 0) {
                    // Row 0 clears this category's filter, and restores the category's own name
                    // as the tab text.
                    searchChooseMap.remove(searchGuide.getKey());
                    dropDownMenu.setTabText(headerName);
                } else {
                    searchChooseMap.put(searchGuide.getKey(), "" + val.getCode());
                    dropDownMenu.setTabText(val.getName());
                }

                // Saves the tab text so initChooseMenu can rebuild the headers with the selection
                // shown.
                chooseHeaderList.set(headerPos, position == 0 ? headerName : val.getName());
                // searchGuide is already a key, so this only updates its row and keeps its place
                // in the order.
                searchPosMap.put(searchGuide, position);
            }
        });
        if (pos != 0) {
            // chooseAdapter was just set to this list's adapter, so the saved row is checked in
            // the right list.
            chooseAdapter.setCheckItem(pos);
            OakLog.d(searchGuide.getVal().get(pos).getName());
        }
    }

    /**
     * The receiver gets this activity and listens only for the order-paid and order-cancel
     * actions.
     */
    private void addOrderReceiver() {
        receiver = new OrderBroadcastReceiver(GuiderListActivity.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(OrderBroadcastReceiver.ORDER_PAYED);
        filter.addAction(OrderBroadcastReceiver.ORDER_CANCEL);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate through addOrderReceiver.
        unregisterReceiver(receiver);
    }
}
