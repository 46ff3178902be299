/*
 * Pays for the single order passed in the "order" extra. onCreate shows a countdown from the
 * order's creation time to its expiry time, the price, and a choice of two payment rows, and
 * registers a receiver for order-paid and order-cancelled broadcasts. Pressing pay with WeChat
 * checked calls payWechat. That method holds a non-cancelable progress dialog while the server
 * builds a prepay order, then hands the signed request to the WeChat app. The dialog is closed by
 * a failure path, onStop or showPayResultDialog, which shows the outcome a second later with a
 * retry button or a link to OrderListActivity.
 */
package com.soltevo.findtour.traveller.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.soltevo.common.model.BaseModel.Base;
import com.soltevo.common.utils.OakLog;
import com.soltevo.findtour.traveller.Broadcast.OrderBroadcastReceiver;
import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.constant.ResponseConstant;
import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.model.Pay;
import com.soltevo.findtour.traveller.network.HttpClientRequest;
import com.soltevo.findtour.traveller.view.PayResultDialog;
import com.soltevo.findtour.traveller.view.TimeTextView;

import java.lang.reflect.Type;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import qiu.niorgai.StatusBarCompat;

public class OrderPayActivity extends SwipeBackActivity {
    /**
     * Payment type codes passed to the server's preOrder call as its type argument.
     */
    private static final String PAY_WECHAT = "1";
    private static final String PAY_ALI ="2";
    private static final String REQ_TAG = "OrderPayActivity";
    /**
     * Result codes for showPayResultDialog. Any other value shows the dialog without setting its
     * texts or button.
     */
    public final static int PAY_SUCCESS = 1;
    public final static int PAY_FAIL = 2;
    private Order mOrder;
    private TimeTextView mTimeText;
    /**
     * The current progress dialog. Each payWechat call replaces it, and the callbacks and
     * showPayResultDialog dismiss whichever one is current.
     */
    private MaterialDialog materialDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    private OrderBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT < 19) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        // Everything below reads dates, price, id and user from this order, so the activity needs
        // the "order" extra to start.
        mOrder = getIntent().getParcelableExtra("order");
        String cTime = mOrder.getCdate();
        String expireTime = mOrder.getExpireTime();
        setContentView(R.layout.activity_order_pay);
        mTimeText = (TimeTextView) findViewById(R.id.count_text);
        // The countdown starts from the order's raw date strings and is stopped in onDestroy.
        mTimeText.onCreate(cTime, expireTime);

        TextView priceTextView = (TextView) findViewById(R.id.price_text);
        priceTextView.setText("￥"+mOrder.getPrice());

        final AppCompatRadioButton wechatPay = (AppCompatRadioButton) findViewById(R.id.pay_wechat);
        final AppCompatRadioButton aliPay = (AppCompatRadioButton) findViewById(R.id.pay_ali);
        View wechatView = findViewById(R.id.wechat_layout);
        // The two rows act as one radio group: a tap on either row checks its button and clears
        // the other.
        wechatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aliPay.setChecked(false);
                wechatPay.setChecked(true);
            }
        });
        View aliView = findViewById(R.id.ali_layout);
        aliView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wechatPay.setChecked(false);
                aliPay.setChecked(true);
            }
        });

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_layout);
        AppBarLayout barLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        StatusBarCompat.setStatusBarColorForCollapsingToolbar(this, barLayout,
                collapsingToolbarLayout, mToolbar, 0);
        StatusBarCompat.translucentStatusBar(this, true);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        addOrderReceiver();

        Button payBtn = (Button) findViewById(R.id.pay_btn);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the WeChat choice starts a payment; with the other button checked, the
                // press does nothing.
                if(wechatPay.isChecked())
                {
                    payWechat(PAY_WECHAT);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        mTimeText.onDestroy();
        super.onDestroy();
        // Pairs with registerReceiver in addOrderReceiver.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onStop() {
        // A progress dialog still showing when the activity stops is dismissed, so returning to
        // the screen finds none up.
        if (materialDialog != null && materialDialog.isShowing()) {
            if (!materialDialog.isCancelled()) {
                materialDialog.dismiss();
            }
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens a blocking progress dialog and calls preOrder with the order id, the type and the
     * order user's token to get prepay data. On success it fills a PayReq and sends it. The dialog
     * is dismissed here only when a step fails; otherwise it waits for showPayResultDialog or
     * onStop.
     */
    private void payWechat(String type) {
        materialDialog = new MaterialDialog.Builder(this)
                .title("支付订单")
                .content("支付中，请稍候")
                .progress(true,0)
                .cancelable(false)
                .show();
        HttpClientRequest httpClientRequest = HttpClientRequest.getInstance(this);
        OakLog.d(mOrder.getId());
        //调用后台接口订单提交到微信，并获取预支付订单号
        httpClientRequest.preOrder(mOrder.getId(),type,mOrder.getUser().getToken(),new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String jsonStr = response.toString();
                OakLog.d(jsonStr);
                Type jsonType = new TypeToken<Base<Pay>>() {
                }.getType();
                Base<Pay> base = new Gson().fromJson(jsonStr, jsonType);
                //返回预支付信息之后唤起微信支付。
                if(base.getCode() == ResponseConstant.SUCESS)
                {
                    IWXAPI api = WXAPIFactory.createWXAPI(OrderPayActivity.this, "YOUR_WECHAT_APP_ID", false);
                    Pay pay = base.getRs();
                    // Every field of the request comes from the server's Pay object, including
                    // appId and sign, so the client computes no signature itself.
                    PayReq payReq = new PayReq();
                    payReq.nonceStr = pay.getNoncestr();
                    payReq.timeStamp = pay.getTimestamp();
                    payReq.appId = pay.getAppid();
                    payReq.partnerId = pay.getPartnerid();
                    payReq.prepayId = pay.getPrepayid();
                    payReq.packageValue = pay.getPackage();
                    payReq.sign = pay.getSign();
                    // Without WeChat nothing opens, so the dialog that waits for it is closed.
                    if (!api.sendReq(payReq)) {
                        materialDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
                    }
                }else
                {
                    // the progress dialog is not cancelable: close it, or the screen stays locked
                    materialDialog.dismiss();
                    Log.d("PAY_GET", "返回错误"+base.getMsg());
                    Toast.makeText(getApplicationContext(), "返回错误"+base.getMsg(), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                materialDialog.dismiss();
                Toast.makeText(getApplicationContext(), "支付请求失败", Toast.LENGTH_SHORT).show();
            }
        }, REQ_TAG);
    }

    /**
     * Listens for the paid and cancelled order actions. The receiver is given this activity and
     * the order.
     */
    private void addOrderReceiver()
    {
        //注册订单更新的接收器
        receiver = new OrderBroadcastReceiver(this,mOrder);
        IntentFilter filter = new IntentFilter();
        filter.addAction(OrderBroadcastReceiver.ORDER_PAYED);
        filter.addAction(OrderBroadcastReceiver.ORDER_CANCEL);
        registerReceiver(receiver,filter);
    }
    /**
     * Dismisses the progress dialog at once, then builds the result dialog 1000 ms later through a
     * Handler bound to the calling thread's looper.
     */
    public void showPayResultDialog(final int type)
    {
        //加载框消失，延时弹出支付成功或者失败对话框。
        materialDialog.dismiss();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final PayResultDialog payResultDialog = new PayResultDialog(OrderPayActivity.this, R.style.dialog_ios_style);
                payResultDialog.show();
                TextView orderStatusText = (TextView) payResultDialog.getWindow().findViewById(R.id.order_pay_status_text);
                TextView orderNumText = (TextView) payResultDialog.getWindow().findViewById(R.id.order_num_text);
                ImageView orderStatusImage = (ImageView) payResultDialog.getWindow().findViewById(R.id.order_pay_status_image);
                Button goToPayResult = (Button) payResultDialog.getWindow().findViewById(R.id.go_to_my_travel);
                // On failure, the button runs payWechat again, which opens a new progress dialog,
                // and then closes this result dialog.
                if(type == OrderPayActivity.PAY_FAIL){
                    orderStatusText.setText("未支付");
                    orderStatusImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pay_fail));
                    orderNumText.setText("超时未支付，订单将被自动取消哦");
                    goToPayResult.setText("继续支付");
                    goToPayResult.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            payWechat(PAY_WECHAT);
                            payResultDialog.dismiss();
                        }
                    });
                }else if(type == OrderPayActivity.PAY_SUCCESS){
                    orderStatusText.setText("订单已支付");
                    orderStatusImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pay_success));
                    goToPayResult.setText("查看行程");
                    orderNumText.setText(mOrder.getOrdernum());
                    goToPayResult.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the order's user as the "user" extra that OrderListActivity
                            // reads in onCreate, then finishes this screen.
                            Intent intent = new Intent(OrderPayActivity.this, OrderListActivity.class);
                            intent.putExtra("user", mOrder.getUser());
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            }
        }, 1000);
    }
}
