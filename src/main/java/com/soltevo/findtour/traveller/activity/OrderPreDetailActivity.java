/*
 * Confirms a trip before it becomes an order. onCreate merges the optional "guider" and "user"
 * extras into the "order" extra and fills the summary views from the merged order. The submit
 * button sends that order through createOrder. A successful reply opens OrderPayActivity with the
 * order the server returns and closes this screen, while a failure leaves the screen as it is and
 * shows a toast. mHttpRequest is set on the first submit, and onDestroy uses it to cancel requests
 * tagged REQ_TAG.
 */
package com.soltevo.findtour.traveller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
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
import com.soltevo.findtour.traveller.model.Guide;
import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.model.User;
import com.soltevo.findtour.traveller.network.HttpClientRequest;

import java.lang.reflect.Type;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import qiu.niorgai.StatusBarCompat;

/**
 * 确认订单: shows the trip of the "order" extra with its guide, and creates the order on the
 * server. GuiderDetailActivity also passes "guider" and "user"; GuiderProfileActivity passes only
 * the order, which then holds its guide and user.
 */
public class OrderPreDetailActivity extends SwipeBackActivity {
    private static final String REQ_TAG = "OrderPreDetail";
    private Order mOrder;
    private HttpClientRequest mHttpRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pre_detail);

        // The "order" extra is required; the merges and the views below read it without a null
        // check.
        mOrder = getIntent().getParcelableExtra("order");
        Guide guide = getIntent().getParcelableExtra("guider");
        User user = getIntent().getParcelableExtra("user");
        // The extras win over what the order already holds.
        if (guide != null) {
            mOrder.setGuide(guide);
        }
        if (user != null) {
            mOrder.setUser(user);
        }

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

        TextView guideNameText = (TextView) findViewById(R.id.guide_name_text);
        // Whichever screen opened this one, the order must hold a guide by now, because the name
        // and the price are read from mOrder.getGuide() without a check.
        guideNameText.setText(mOrder.getGuide().getName());
        TextView addressText = (TextView) findViewById(R.id.address_text);
        addressText.setText(mOrder.getAddress());
        TextView fromDateText = (TextView) findViewById(R.id.from_date_text);
        fromDateText.setText(mOrder.getFromdate());
        TextView toDateText = (TextView) findViewById(R.id.to_date_text);
        toDateText.setText(mOrder.getTodate());
        TextView peopleText = (TextView) findViewById(R.id.people_text);
        // Values are shown with their unit appended: a people value of "3" reads "3人" and a guide
        // price of 200 reads "200元/天". No total is computed here.
        peopleText.setText(mOrder.getNumpeple() + "人");
        TextView priceText = (TextView) findViewById(R.id.price_text);
        priceText.setText(mOrder.getGuide().getPrice() + "元/天");

        Button submitBtn = (Button) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap sends a new request with the current mOrder.
                createOrder();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Null until the first submit, since createOrder is the only place that assigns it.
        if (mHttpRequest != null) {
            mHttpRequest.cancelAllRequests(REQ_TAG);
        }
        super.onDestroy();
    }

    /**
     * 提交订单. The server prices the order and gives it its codes and expiry; the pay screen opens
     * with the order it returns.
     */
    private void createOrder() {
        mHttpRequest = HttpClientRequest.getInstance(this);
        // mOrder carries the guide and user merged in onCreate.
        mHttpRequest.createOrder(mOrder, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String jsonStr = response.toString();
                OakLog.d(jsonStr);
                Type jsonType = new TypeToken<Base<Order>>() {
                }.getType();
                Base<Order> base = new Gson().fromJson(jsonStr, jsonType);
                if (base.getCode() == ResponseConstant.SUCESS) {
                    Intent intent = new Intent(OrderPreDetailActivity.this, OrderPayActivity.class);
                    // The server's order, not mOrder, goes to the pay screen, so the fields the
                    // server adds are present there. finish() keeps Back from OrderPayActivity
                    // from returning to this confirmation.
                    intent.putExtra("order", base.getRs());
                    startActivity(intent);
                    finish();
                } else {
                    // For a failing code the server's msg is shown and the screen stays, so the
                    // user can submit again.
                    Toast.makeText(getApplicationContext(), base.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure reported by Volley; the screen stays for another try.
                Toast.makeText(getApplicationContext(), "提交订单失败", Toast.LENGTH_SHORT).show();
            }
        }, REQ_TAG);
    }
}
