/*
 * Home screen for the signed-in traveller passed as the "user" extra. onCreate greets them and
 * wires the trip form, the four menu entries and the recommendation list, then requests the
 * recommendations with the user's token. RecommendAdapter shows the list and opens a guide's
 * comments on tap. mUser is the shared state: every click hands on whatever mUser holds at that
 * moment, and onRestart replaces it with a fresh copy from the server. Each request carries
 * REQ_TAG and is cancelled in onDestroy, and the settings screen is started for a result so that a
 * logout closes this one too.
 */
package com.soltevo.findtour.traveller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltevo.common.model.BaseModel.Base;
import com.soltevo.common.utils.OakLog;
import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.constant.ResponseConstant;
import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.model.Recommend;
import com.soltevo.findtour.traveller.model.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

/**
 * 首页, opened with the "user" extra by LoadActivity and LoginActivity. Holds the trip form that
 * leads to the guide list, the recommended guides, and the ways to orders, account, favourites
 * and settings.
 */
public class MainActivity extends BaseActivity {
    private static final String REQ_TAG = "MainActivity";
    /**
     * SettingActivity answers RESULT_OK on logout, and this screen then closes too.
     */
    private static final int REQUEST_SETTING = 1;

    private User mUser;
    private List<Recommend> mRecommendList;
    private RecommendAdapter mRecommendAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The "user" extra is required: its name and token are used below without a null check.
        mUser = getIntent().getParcelableExtra("user");

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_layout);
        AppBarLayout barLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        StatusBarCompat.setStatusBarColorForCollapsingToolbar(this, barLayout,
                collapsingToolbarLayout, mToolbar, 0);

        TextView nameText = (TextView) findViewById(R.id.user_name_text);
        // A user named "A" is greeted as "你好，A"; onRestart writes the same form after a refresh.
        nameText.setText("你好，" + mUser.getName());

        // Declared final so the click listener below can read them.
        final EditText addressEdit = (EditText) findViewById(R.id.edit_address);
        final EditText fromDateEdit = (EditText) findViewById(R.id.edit_from_date);
        final EditText toDateEdit = (EditText) findViewById(R.id.edit_to_date);
        final EditText peopleEdit = (EditText) findViewById(R.id.edit_people);
        Button searchBtn = (Button) findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read when the button is clicked, trimmed, and copied into the order as strings;
                // the people count stays text in numpeple.
                String address = addressEdit.getText().toString().trim();
                String fromDate = fromDateEdit.getText().toString().trim();
                String toDate = toDateEdit.getText().toString().trim();
                String people = peopleEdit.getText().toString().trim();
                // The guide is set later by GuiderAdapter, when one is chosen.
                Order order = new Order();
                // mUser is read at click time, so after onRestart the refreshed user goes into the
                // order.
                order.setUser(mUser);
                order.setAddress(address);
                order.setFromdate(fromDate);
                order.setTodate(toDate);
                order.setNumpeple(people);
                // GuiderListActivity gets the user both as its own extra and inside the order.
                Intent intent = new Intent(MainActivity.this, GuiderListActivity.class);
                intent.putExtra("user", mUser);
                intent.putExtra("order", order);
                startActivity(intent);
            }
        });

        // The order list, account and favourites entries go through startWithUser, which passes
        // the current mUser.
        findViewById(R.id.order_list_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWithUser(OrderListActivity.class);
            }
        });
        findViewById(R.id.account_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWithUser(AccountSettingActivity.class);
            }
        });
        findViewById(R.id.fav_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWithUser(FavListActivity.class);
            }
        });
        findViewById(R.id.setting_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                intent.putExtra("user", mUser);
                // Started for a result, unlike the other entries, because a logout must also close
                // this screen (see onActivityResult).
                startActivityForResult(intent, REQUEST_SETTING);
            }
        });

        // 推荐导游
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recommend_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off, so the list does not act as a nested scrolling child; it
        // moves with the page around it.
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter keeps this list object, and getRecommend refills it in place.
        mRecommendList = new ArrayList<>();
        mRecommendAdapter = new RecommendAdapter(this, mRecommendList);
        recyclerView.setAdapter(mRecommendAdapter);

        // Recommendations load only here, once per onCreate; onRestart refreshes the user but not
        // this list.
        getRecommend(mUser.getToken());
    }

    /**
     * Back at the front: another screen may have edited the traveller, so fetch them again, greet
     * them and hand them on from here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // The refresh request uses the id and token of the user held before the refresh.
        mHttpclient.getUserInfo(mUser.getId(), mUser.getToken(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Type jsonType = new TypeToken<Base<User>>() {
                }.getType();
                Base<User> base = new Gson().fromJson(response.toString(), jsonType);
                if (base.getCode() == ResponseConstant.SUCESS) {
                    // Replacing mUser changes what every later click hands on. The greeting view
                    // is looked up again because no reference to it is kept.
                    mUser = base.getRs();
                    ((TextView) findViewById(R.id.user_name_text)).setText("你好，" + mUser.getName());
                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored, so the old user and greeting stay.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, REQ_TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 退出登录：设置页面已打开登录页面，首页随之关闭。
        if (requestCode == REQUEST_SETTING && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels both a pending recommendation request and a pending user refresh, since both use
        // REQ_TAG.
        mHttpclient.cancelAllRequests(REQ_TAG);
        super.onDestroy();
    }

    /**
     * Opens screen with the current mUser as the "user" extra; used for the entries that need no
     * result.
     */
    private void startWithUser(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("user", mUser);
        startActivity(intent);
    }

    /**
     * Fetches the recommended guides. On SUCESS the list is replaced and the adapter notified. A
     * failing code shows the server's msg, and a Volley error shows a fixed toast; both leave the
     * list unchanged.
     */
    private void getRecommend(String token) {
        mHttpclient.getRecommend(token, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String jsonStr = response.toString();
                OakLog.d(jsonStr);
                // The captured generic type makes Gson turn rs into a List of Recommend objects.
                Type jsonType = new TypeToken<Base<List<Recommend>>>() {
                }.getType();
                Base<List<Recommend>> base = new Gson().fromJson(jsonStr, jsonType);
                if (base.getCode() == ResponseConstant.SUCESS) {
                    mRecommendList.clear();
                    mRecommendList.addAll(base.getRs());
                    mRecommendAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(), base.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "获取推荐失败", Toast.LENGTH_SHORT).show();
            }
        }, REQ_TAG);
    }

    /**
     * 推荐导游列表: each row shows the guide's name and recommendation; a tap opens that guide's
     * comments.
     */
    static class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.ViewHolder> {
        /**
         * MainActivity is passed in as this context; rows inflate with it, and the row click
         * starts CommentActivity from it.
         */
        private Context mContext;
        private List<Recommend> mList;

        RecommendAdapter(Context context, List<Recommend> list) {
            mContext = context;
            // Holds the activity's list itself, so refills made in getRecommend show after
            // notifyDataSetChanged.
            mList = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_recommend, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // final because the click listener captures it. The listener is set on every bind
            // because a recycled row view still carries the listener from its earlier item.
            final Recommend recommend = mList.get(position);
            holder.nameText.setText(recommend.name);
            holder.recommendText.setText(recommend.recommend);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, CommentActivity.class);
                    // The whole Recommend object goes into the extra, which putExtra accepts only
                    // for a Parcelable or Serializable type.
                    intent.putExtra("recommend", recommend);
                    mContext.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows the shared list, so it is zero until the first successful
            // reply.
            return mList.size();
        }

        /**
         * Looks up the two text views once per row view, so binding does not search the layout
         * again.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView recommendText;

            ViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.recommend_name_text);
                recommendText = (TextView) itemView.findViewById(R.id.recommend_content_text);
            }
        }
    }
}
