package com.soltevo.findtour.traveller.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows the time left to pay an order, as "剩余支付时间 mm:ss", and counts it down once a second
 * until the expiry, then shows "已过期". onCreate starts it; onDestroy stops the ticks.
 */
public class TimeTextView extends AppCompatTextView {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** SystemClock.elapsedRealtime() at which the order expires. */
    private long mExpireAt;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (showTimeLeft()) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public TimeTextView(Context context) {
        super(context);
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * cdate is when the order was made and expireTime when it expires, both "yyyy-MM-dd HH:mm:ss".
     * The time left is counted from now, and never more than expireTime - cdate (a clock running
     * behind the server's). Unreadable times show nothing.
     */
    public void onCreate(String cdate, String expireTime) {
        mHandler.removeCallbacks(mTick);
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.CHINA);
        long created;
        long expire;
        try {
            created = format.parse(cdate).getTime();
            expire = format.parse(expireTime).getTime();
        } catch (ParseException | NullPointerException e) {
            setText("");
            return;
        }
        long left = Math.min(expire - System.currentTimeMillis(), expire - created);
        mExpireAt = SystemClock.elapsedRealtime() + left;
        mTick.run();
    }

    /** Stops the ticks; called from the activity's onDestroy. */
    public void onDestroy() {
        mHandler.removeCallbacks(mTick);
    }

    /** Shows the time left; false once it has run out. */
    private boolean showTimeLeft() {
        long seconds = (mExpireAt - SystemClock.elapsedRealtime()) / 1000;
        if (seconds <= 0) {
            setText("已过期");
            return false;
        }
        setText(String.format(Locale.CHINA, "剩余支付时间 %02d:%02d", seconds / 60, seconds % 60));
        return true;
    }
}
