/*
 * Reacts to order-paid and order-cancelled broadcasts for the activity it was built with. An
 * OrderPayActivity is told to show the matching payment result dialog, and any other activity is
 * finished. The receiver keeps the activity and calls it directly from onReceive, so it should
 * only be registered while that activity is alive.
 */
package com.soltevo.findtour.traveller.Broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soltevo.findtour.traveller.activity.OrderPayActivity;
import com.soltevo.findtour.traveller.model.Order;

public class OrderBroadcastReceiver extends BroadcastReceiver {
    /**
     * Senders must use these action strings exactly, because onReceive compares them with equals.
     */
    public static final String ORDER_PAYED = "com.soltevo.findtour.traveller.ORDER_PAYED";
    public static final String ORDER_CANCEL = "com.soltevo.findtour.traveller.ORDER_CANCELED";
    private Order order;
    private Activity activity;

    /**
     * This calls the one-argument constructor first, so the activity is set before the order.
     */
    public OrderBroadcastReceiver(Activity activity, Order order) {
        this(activity);
        this.order = order;
    }

    public OrderBroadcastReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("OrderBroadcastReceiver", "收到了订单支付的广播");
        // A paid order shows PAY_SUCCESS and a cancelled one PAY_FAIL. Any other action is ignored.
        if (intent.getAction().equals(ORDER_PAYED)) {
            if (activity instanceof OrderPayActivity)
                ((OrderPayActivity) activity).showPayResultDialog(OrderPayActivity.PAY_SUCCESS);
            else
                activity.finish();
        } else if (intent.getAction().equals(ORDER_CANCEL)) {
            if (activity instanceof OrderPayActivity)
                ((OrderPayActivity) activity).showPayResultDialog(OrderPayActivity.PAY_FAIL);
            else
                activity.finish();
        }
    }
}
