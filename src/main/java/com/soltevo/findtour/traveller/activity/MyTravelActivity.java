/*
 * Displays one trip order, received in the intent extra "order", as a summary screen. The screen
 * holds a map with no controls, a greeting built from the destination, the trip dates, the guide's
 * name and recommendation, and a four-character code chosen by the order status. The map view
 * needs the activity's create, resume, pause, save-state and destroy events, so each override
 * passes them on to it. Taps open a private chat with the guide, place a phone call, open
 * OrderDetailActivity or, for finished orders, EditCommentActivity, passing the same order on.
 * getOrderDays and getDays count the whole days from today to the trip's start date.
 */
package com.soltevo.findtour.traveller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.model.Order;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import qiu.niorgai.StatusBarCompat;

public class MyTravelActivity extends SwipeBackActivity {

    private MapView mMapView;
    private Order mOrder;

    /**
     * Static formatter used only inside onCreate. Parsing and then formatting a date normalises
     * it, so a one-digit month or day is shown padded to two digits.
     */
    private final static DateFormat FORMATTER = new SimpleDateFormat(
            "yyyy-MM-dd");

    /**
     * Order status codes kept as strings, because Order.getStatus() returns a String and the
     * switch in onCreate compares strings. OrderDetailActivity reuses ORDER_PAYED and ORDER_GOING.
     * Codes 5 and 8, which appear in OrderDetailActivity, have no constant here.
     */
    public static final String ORDER_NO_PAY = "1";
    public static final String ORDER_PAYED = "2";
    public static final String ORDER_CONFIRMED = "3";
    public static final String ORDER_GOING = "4";
    public static final String ORDER_CANCEL = "6";
    public static final String ORDER_FINISH = "7";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Below API 19 the title bar is removed and the window goes fullscreen.
        // requestWindowFeature must run before any content is set, so this block comes ahead of
        // super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT < 19) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_travel);

        // Every later step reads from mOrder, so the activity needs this extra to be present.
        mOrder = getIntent().getParcelableExtra("order");

        mMapView = (MapView) findViewById(R.id.map);
        // The MapView gets onCreate with the saved state before getMap is called. The lifecycle
        // overrides at the end of the class forward the remaining events to it.
        mMapView.onCreate(savedInstanceState);

        AMap aMap = mMapView.getMap();

        UiSettings mUiSettings = aMap.getUiSettings();

        mUiSettings.setZoomControlsEnabled(false);
        // The map is for display only: it shows no zoom buttons and ignores all gestures.
        mUiSettings.setAllGesturesEnabled(false);
        mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_CENTER);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_layout);
        AppBarLayout barLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        StatusBarCompat.setStatusBarColorForCollapsingToolbar(this,
                barLayout, collapsingToolbarLayout, mToolbar, 0);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView locText = (TextView) findViewById(R.id.loc_text);
        // Removes every occurrence of the characters for "district" and "city" from the address,
        // then appends a welcome suffix.
        locText.setText(mOrder.getAddress().replace("区", "").replace("市", "")+"欢迎您");

        TextView timeText = (TextView) findViewById(R.id.time_text);

        // If either date fails to parse, the time text keeps its layout default and only a stack
        // trace is printed.
        try {
            Date startDate = FORMATTER.parse(mOrder.getFromdate());
            Date endDate = FORMATTER.parse(mOrder.getTodate());
            timeText.setText(FORMATTER.format(startDate)+" - "+FORMATTER.format(endDate));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        TextView guiderText = (TextView) findViewById(R.id.guider_name_text);
        guiderText.setText(mOrder.getGuide().getName());

        TextView commentText = (TextView) findViewById(R.id.guider_comment_text);
        commentText.setText(mOrder.getGuide().getRecommendlanguage());

        ImageView chatImage = (ImageView) findViewById(R.id.chat_image);
        chatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing unless a RongIM instance exists. When it does, the current
                // user's name and portrait are taken from the order's user and stored, the
                // user-info cache is refreshed, and a private conversation opens. The order's
                // guide token serves as that conversation's target id.
                if (RongIM.getInstance() != null) {
                    UserInfo userInfo = new UserInfo(RongIM.getInstance().getCurrentUserId(),
                            mOrder.getUser().getName(), Uri.parse(mOrder.getUser().getPortrait()));
                    RongIM.getInstance().setCurrentUserInfo(userInfo);
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                    RongIM.getInstance().startConversation(MyTravelActivity.this, Conversation.ConversationType.PRIVATE,
                            mOrder.getGuide().getToken(), "");
                }
            }
        });

        View customerNumText = findViewById(R.id.customer_num_text);
        customerNumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL starts the call directly instead of opening the dialer, and Android
                // requires the CALL_PHONE permission for it.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"010-55501234"));
                startActivity(intent);
            }
        });

        findViewById(R.id.order_detail_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyTravelActivity.this, OrderDetailActivity.class);
                intent.putExtra("order", mOrder);
                startActivity(intent);
            }
        });

        TextView mOrderStatusText = (TextView) findViewById(R.id.order_status_text);
        String status = mOrder.getStatus();
        TextView code1Text = (TextView) findViewById(R.id.code_1_text);
        TextView code2Text = (TextView) findViewById(R.id.code_2_text);
        TextView code3Text = (TextView) findViewById(R.id.code_3_text);
        TextView code4Text = (TextView) findViewById(R.id.code_4_text);

        // In every status the switch handles, the code views read indices 0 through 3 of one of
        // these arrays. The start or end code must therefore have at least four characters.
        String startCode = mOrder.getStartCode();
        String endCode = mOrder.getEndCode();
        char[] startChars = startCode.toCharArray();
        char[] endChars = endCode.toCharArray();
        final Button orderCommentBtn = (Button) findViewById(R.id.order_comment_btn);
        TextView cancelText = (TextView) findViewById(R.id.cancel_text);

        // Paid and confirmed orders show the start code, while ongoing and finished orders show
        // the end code. Only a finished order shows the comment button. Any other status (1, 5, 6,
        // 8) leaves the views as the layout defines them.
        switch (status) {

            case ORDER_PAYED:
                mOrderStatusText.setText("等待游客接单中");
                code1Text.setText("" + startChars[0]);
                orderCommentBtn.setVisibility(View.GONE);
                code2Text.setText("" + startChars[1]);
                code3Text.setText("" + startChars[2]);
                code4Text.setText("" + startChars[3]);
                break;

            case ORDER_CONFIRMED:
                // getOrderDays returns today's distance to the start date as a decimal string, for
                // example "3".
                mOrderStatusText.setText("距离服务开始还有" + getOrderDays(mOrder)
                        + "天");
                code1Text.setText("" + startChars[0]);
                orderCommentBtn.setVisibility(View.GONE);
                code2Text.setText("" + startChars[1]);
                code3Text.setText("" + startChars[2]);
                code4Text.setText("" + startChars[3]);
                break;

            case ORDER_GOING:
                mOrderStatusText.setText("服务进行中");
                code1Text.setText("" + endChars[0]);
                code2Text.setText("" + endChars[1]);
                orderCommentBtn.setVisibility(View.GONE);
                code3Text.setText("" + endChars[2]);
                code4Text.setText("" + endChars[3]);
                break;

            case ORDER_FINISH:
                // Finished orders hide the status line and show the comment button. The cancel
                // text is made INVISIBLE, not GONE, so it keeps its space in the layout.
                mOrderStatusText.setVisibility(View.GONE);
                orderCommentBtn.setVisibility(View.VISIBLE);
                orderCommentBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyTravelActivity.this, EditCommentActivity.class);
                        intent.putExtra("order", mOrder);
                        startActivity(intent);
                    }
                });
                cancelText.setVisibility(View.INVISIBLE);
                mOrderStatusText.setText("服务进行中");
                code1Text.setText("" + endChars[0]);
                code2Text.setText("" + endChars[1]);
                code3Text.setText("" + endChars[2]);
                code4Text.setText("" + endChars[3]);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Formats the current time as yyyy-MM-dd so that only the calendar day remains, then counts
     * days from it to the order's start date.
     */
    private String getOrderDays(Order order) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String curDateText = simpleDateFormat.format(curDate);

        return getDays(curDateText, order.getFromdate());

    }

    /**
     * 该函数返回自起始日期至截止日期期间的天数
     * 参数startDate为String型的起始日期，参数endDate为String型的截止日期，格式均为"yyyy-MM-dd"
     */
    public static String getDays(String startDate, String endDate) {
        // Creates a new formatter on each call rather than sharing FORMATTER.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        Date date1 = null;
        try {
            date1 = simpleDateFormat.parse(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date date2 = null;
        try {
            date2 = simpleDateFormat.parse(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Both calendars use the default time zone, so getTimeInMillis returns the same instants
        // the parsed dates hold.
        GregorianCalendar cal1 = new GregorianCalendar();
        GregorianCalendar cal2 = new GregorianCalendar();
        cal1.setTime(date1);
        cal2.setTime(date2);

        // The millisecond difference is divided by 86,400,000, the milliseconds in a day, a value
        // that fits in an int. For example, two dates three days apart give 259,200,000 /
        // 86,400,000 = 3. The long division truncates toward zero, and an end date before the
        // start gives a negative count.
        String dayCount = ""
                + (cal2.getTimeInMillis() - cal1.getTimeInMillis())
                / (24 * 3600 * 1000);

        return dayCount;
    }

}
