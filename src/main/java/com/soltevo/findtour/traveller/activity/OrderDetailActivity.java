/*
 * Shows the full details of the order passed in the intent extra "order". The screen holds a
 * status label, the guide's avatar, name and mobile, the order number, price, creation time,
 * destination, date range and party size. For a paid order, the confirm button opens a
 * ConfirmDialog prefilled with the start code. Entering the matching code calls editOrder, which
 * asks the server through HttpClientRequest to set the status to ORDER_GOING. The request carries
 * REQ_TAG, so onStop can cancel it by that tag, and the JSON reply is parsed into Base to choose a
 * success or failure toast.
 */
package com.soltevo.findtour.traveller.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.soltevo.common.model.BaseModel.Base;
import com.soltevo.common.utils.OakLog;
import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.constant.ResponseConstant;
import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.network.HttpClientRequest;
import com.soltevo.findtour.traveller.view.ConfirmDialog;

import java.lang.reflect.Type;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import qiu.niorgai.StatusBarCompat;

public class OrderDetailActivity extends SwipeBackActivity {

    private Order mOrder;
    /**
     * The same tag labels the status request in editOrder and selects requests to cancel in
     * onStop.
     */
    private final static String REQ_TAG = "OrderPreDetailActivity";
    /**
     * Assigned only in editOrder, so it stays null until the user submits a code; onStop checks
     * for that.
     */
    private HttpClientRequest mHttpRequest;
    /**
     * Replaced with a new dialog on each tap of the confirm button.
     */
    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (Build.VERSION.SDK_INT < 19) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        // get intent
        mOrder = getIntent().getParcelableExtra("order");

        String orderStatus = mOrder.getStatus();

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_layout);
        AppBarLayout barLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        StatusBarCompat.setStatusBarColorForCollapsingToolbar(this,
                barLayout, collapsingToolbarLayout, mToolbar, 0);

        // The status bar is made translucent after the collapsing-toolbar colour has been applied.
        StatusBarCompat.translucentStatusBar(this, true);

        TextView orderStatusText = (TextView) findViewById(R.id.order_status_text);

        /**
         * 1 订单待支付
         * 2 订单已支付
         * 3 导游已确认
         * 4 游客已确认
         * 5、7 订单已完成
         * 6 订单已取消
         * 8 客服接受处理
         */
        switch (orderStatus) {
            // Codes 5 and 7 show the same label. A status outside 1 to 8 leaves the label's text
            // as the layout defines it.
            case "1":
                orderStatusText.setText("订单待支付");
                break;

            case "2":
                orderStatusText.setText("订单已支付");
                break;

            case "3":
                orderStatusText.setText("导游已确认");
                break;

            case "4":
                orderStatusText.setText("游客已确认");
                break;

            case "5":
                orderStatusText.setText("订单已完成");
                break;

            case "6":
                orderStatusText.setText("订单已取消");
                break;

            case "7":
                orderStatusText.setText("订单已完成");
                break;

            case "8":
                orderStatusText.setText("客服接受处理");
                break;
        }

        ImageView avatarImage = (ImageView) findViewById(R.id.avatar_image);

        // When the certificate picture URL is empty, no load is started and the image view keeps
        // its layout image. Otherwise, Picasso shows the default round avatar while loading and on
        // failure. It then centre-crops the picture to 64 by 64.
        if (!mOrder.getGuide().getCertPic().isEmpty()) {
            Picasso.with(this)
                    .load(mOrder.getGuide().getCertPic())
                    .placeholder(R.mipmap.default_avatar_round)
                    .error(R.mipmap.default_avatar_round)
                    .resize(64, 64)
                    .centerCrop()
                    .into(avatarImage);
        }

        TextView guiderNameText = (TextView) findViewById(R.id.guider_name_text);
        guiderNameText.setText(mOrder.getGuide().getName());

        TextView guiderMobileText = (TextView) findViewById(R.id.guider_mobile_text);
        guiderMobileText.setText(mOrder.getGuide().getMobile());

        TextView orderNumText = (TextView) findViewById(R.id.order_num_text);
        orderNumText.setText(mOrder.getOrdernum());

        TextView amountText = (TextView) findViewById(R.id.amount_text);

        // The price is shown after a yuan sign exactly as the order stores it.
        amountText.setText("￥"+mOrder.getPrice());

        TextView orderTimeText = (TextView) findViewById(R.id.order_time_text);
        orderTimeText.setText(mOrder.getCdate());

        TextView goToCityText = (TextView) findViewById(R.id.go_to_city_text);
        goToCityText.setText(mOrder.getAddress());

        TextView fromToDateText = (TextView) findViewById(R.id.from_to_date);
        fromToDateText.setText(mOrder.getFromdate() + " 至" + mOrder.getTodate());

        TextView orderPeopleText = (TextView) findViewById(R.id.order_people_num);
        orderPeopleText.setText(mOrder.getNumpeple() + " 人");

        ImageView backImage = (ImageView) findViewById(R.id.back_image);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View confirmView = findViewById(R.id.order_confirm_btn);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The status used here was read once in onCreate, so a successful change made
                // through the dialog does not alter this check. Orders that are not paid ignore
                // the tap.
                if (orderStatus.equals(MyTravelActivity.ORDER_PAYED)) {

                    confirmDialog = new ConfirmDialog(OrderDetailActivity.this, R.style.dialog_ios_style);
                    confirmDialog.show();

                    FrameLayout confirm = (FrameLayout) confirmDialog.getWindow()
                            .findViewById(R.id.confirm_btn);
                    final EditText codeEdit = (EditText) confirmDialog.getWindow()
                            .findViewById(R.id.edit_code);
                    // Prefilling the field with the order's start code lets the user confirm
                    // without typing.
                    codeEdit.setText(mOrder.getStartCode());

                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The emptiness check uses the raw text, but the comparison trims it.
                            // Input made only of spaces therefore passes the first check and then
                            // gets the wrong-code message.
                            String code = codeEdit.getText().toString();

                            if (code.isEmpty()) {
                                Toast.makeText(getApplicationContext(), "请输入订单确认码", Toast.LENGTH_SHORT)
                                        .show();
                            } else if (!code.trim().equals(mOrder.getStartCode())) {
                                Toast.makeText(getApplicationContext(), "输入的确认码有误", Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                // A matching code asks the server to move the order to status 4,
                                // ongoing.
                                editOrder(mOrder, MyTravelActivity.ORDER_GOING);
                            }
                        }
                    });
                }
            }
        });

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void editOrder(Order order, final String status) {

        mHttpRequest = HttpClientRequest.getInstance(this);
        // The request identifies the order's user by id and token and names the order id and the
        // new status. The listeners run when the reply or error arrives.
        mHttpRequest.editOrderStatus(order.getUser().getId(), order.getUser()
                        .getToken(), order.getId(), status, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {

                        // The listener is untyped, so the reply is turned into a string and parsed
                        // as JSON.
                        String jsonStr = response.toString();

                        OakLog.d(jsonStr);

                        // Base is used raw here, so this token resolves to the same type as
                        // Base.class.
                        Type jsonType = new TypeToken<Base>() {
                        }.getType();

                        // A fresh Gson instance maps the reply into Base. Only its code is read,
                        // compared against ResponseConstant.SUCESS.
                        Base base = new Gson().fromJson(jsonStr, jsonType);

                        // Each answer says whether the status changed; the dialog stays open in
                        // every case.
                        if (base.getCode() == ResponseConstant.SUCESS) {
                            Toast.makeText(getApplicationContext(), "修改订单状态成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "修改订单状态失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error shows the same failure toast as a reply whose
                        // code is not a success.
                        Toast.makeText(getApplicationContext(), "修改订单状态失败", Toast.LENGTH_SHORT).show();
                    }
                }, REQ_TAG);
    }

    @Override
    protected void onStop() {
        // Cancelling by tag before super.onStop keeps Volley from delivering a late reply to a
        // stopped activity. The null check covers screens where editOrder never ran.
        if (mHttpRequest != null) mHttpRequest.cancelAllRequests(REQ_TAG);
        super.onStop();
    }
}
