package com.soltevo.findtour.traveller.Broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soltevo.findtour.traveller.activity.OrderPayActivity;
import com.soltevo.findtour.traveller.model.Order;

/**
 * Handles order paid and order cancelled broadcasts for the activity it was built with. A pay
 * screen shows its result dialog; any other activity is finished.
 */
public class OrderBroadcastReceiver extends BroadcastReceiver {
    public static final String ORDER_PAYED = "com.soltevo.findtour.traveller.ORDER_PAYED";
    public static final String ORDER_CANCEL = "com.soltevo.findtour.traveller.ORDER_CANCELED";
    private Order order;
    private Activity activity;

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
        // The dialog result code is 1 for paid and 2 for cancelled. Any other action is ignored.
        if (intent.getAction().equals(ORDER_PAYED)) {
            if (activity instanceof OrderPayActivity)
                ((OrderPayActivity) activity).showPayResultDialog(1);
            else
                activity.finish();
        } else if (intent.getAction().equals(ORDER_CANCEL)) {
            if (activity instanceof OrderPayActivity)
                ((OrderPayActivity) activity).showPayResultDialog(2);
            else
                activity.finish();
        }
    }
}
