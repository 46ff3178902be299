/*
 * Tests placing an order and paying for it with the WeChat open SDK under Robolectric. preDetail
 * fills an order form and goes through the guide detail's order button to the pre-order screen.
 * The other tests start the pay screen directly with an order. wechatAnswers builds a pay
 * response, delivers it to WXPayEntryActivity the way the SDK does, and returns the dialog shown
 * afterwards. The tests then cover: the stored order and its price; a refused order; the pre-pay
 * data handed to WeChat; the paid and unpaid dialogs; failed pre-pay and missing WeChat; and any
 * pay answer closing another screen that listens for it.
 */
package com.soltevo.findtour.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.soltevo.common.model.BaseModel.Base;
import com.soltevo.findtour.traveller.activity.GuiderDetailActivity;
import com.soltevo.findtour.traveller.activity.OrderListActivity;
import com.soltevo.findtour.traveller.activity.OrderPayActivity;
import com.soltevo.findtour.traveller.activity.OrderPreDetailActivity;
import com.soltevo.findtour.traveller.constant.RequestConstant;
import com.soltevo.findtour.traveller.model.Guide;
import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.model.User;
import com.soltevo.findtour.traveller.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Jobs 9 (place an order) and 10 (pay), and WeChat's pay answer on other screens. */
public class OrderPayTest extends AppTestBase {

    /** Guide 2 (260 元/天) as the server lists it. */
    private static Guide guide2(User u) {
        // Page "0" is the first page of the guide list as the server returns it for this
        // traveller.
        String json = post(RequestConstant.ZOOM_DU_TOURIST_GUIDE_LIST_API, "uid", u.getId(),
                "token", u.getToken(), "page", "0");
        List<Guide> guides = new Gson().<Base<List<Guide>>>fromJson(json,
                new TypeToken<Base<List<Guide>>>() { }.getType()).getRs();
        // Index 1 is the second guide listed.
        return guides.get(1);
    }

    /** The form as MainActivity fills it, through GuiderDetailActivity's "order" button. */
    private static OrderPreDetailActivity preDetail(User u, String from, String to) {
        Order form = new Order();
        form.setUser(u);
        form.setAddress("杭州市");
        form.setFromdate(from);
        form.setTodate(to);
        form.setNumpeple("2");
        GuiderDetailActivity detail = start(GuiderDetailActivity.class,
                intent(GuiderDetailActivity.class).putExtra("guide", guide2(u)).putExtra("user", u)
                        .putExtra("order", form));
        // The order button starts the pre-order screen; that Intent is started here, so the screen
        // under test is built exactly as the app would build it.
        detail.findViewById(R.id.order_btn).performClick();
        return start(OrderPreDetailActivity.class, nextStarted(detail));
    }

    @Test
    public void placeOrder() {
        User u = newTraveller();
        OrderPreDetailActivity pre = preDetail(u, "2027-05-01", "2027-05-03");
        assertEquals("李建国", text(pre, R.id.guide_name_text));
        // All five values are joined with single spaces, so one comparison covers every label and
        // a wrong one shows the whole line.
        assertEquals("杭州市 2027-05-01 2027-05-03 2人 260元/天", text(pre, R.id.address_text)
                + " " + text(pre, R.id.from_date_text) + " " + text(pre, R.id.to_date_text)
                + " " + text(pre, R.id.people_text) + " " + text(pre, R.id.price_text));

        pre.findViewById(R.id.submit_btn).performClick();
        Intent pay = nextStarted(pre);
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        String mine = post(RequestConstant.ZOOM_DU_TOURIST_ORDER_LIST_API, "uid", u.getId(),
                "token", u.getToken(), "page", "0");
        // Exactly one order exists for a fresh traveller after one submit, so a double submission
        // would fail here.
        assertEquals(1, new Gson().fromJson(mine, JsonObject.class).getAsJsonArray("rs").size());
        Map<String, String> stored = SERVER.order(((Order) pay.getParcelableExtra("order")).getId());
        // The price is counted with both end days included: the first to the third day of the
        // month is three days, and 3 × 260 = 780. Status "1" is the status of a new, unpaid order.
        assertEquals(u.getId() + " 2 780 1", stored.get("uid") + " " + stored.get("gid") + " "
                + stored.get("price") + " " + stored.get("status"));
        assertTrue(pre.isFinishing());
    }

    @Test
    public void refusedOrderShowsServerMessageAndStays() {
        // The end date lies before the start date, so the server refuses the order; the toast must
        // show the server's own message.
        OrderPreDetailActivity pre = preDetail(newTraveller(), "2027-05-03", "2027-05-01");
        pre.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> "结束日期不能早于开始日期".equals(latestToast()));
        // A refused order must start nothing and must leave the form open, so the traveller can
        // correct it.
        assertNull(shadowOf(pre).getNextStartedActivity());
        assertFalse(pre.isFinishing());
    }

    /**
     * WeChat's answer to the pay request: the PayResp with this code, handed to WXPayEntryActivity
     * through the SDK's own channel as WeChat sends it; then the dialog shown a second later.
     */
    private static Dialog wechatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // The Args carry the response as a bundle plus the target package and class, the same form
        // in which WeChat itself sends it.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // send starts the target activity through the application, so the Intent is taken from the
        // application's shadow rather than from any activity.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // WXPayEntryActivity handles the answer and finishes at once; the dialog appears later on
        // another screen.
        assertTrue(start(WXPayEntryActivity.class, answer).isFinishing());
        // The main looper is advanced by one second so the delayed dialog has been shown before it
        // is fetched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void payByWechatThenPaidAndCancelledAnswers() {
        User u = newTraveller();
        Order order = newOrder(u, "2", "2027-03-01", "2027-03-03");
        // WeChat installed, naming its pay screen in its meta-data as the real app does; the
        // SDK's sendReq then starts that screen with the PayReq as extras
        PackageInfo wechat = new PackageInfo();
        // The package name and the metadata entry are both set, so the SDK treats WeChat as
        // installed and finds a pay screen to start.
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString(
                "com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);

        OrderPayActivity pay = start(OrderPayActivity.class,
                intent(OrderPayActivity.class).putExtra("order", order));
        // Two days of 260 with both days counted: 3 × 260 = 780.
        assertEquals("￥780", text(pay, R.id.price_text));
        // The countdown starts from 30:00, so a value between 20:00 and 30:00 allows for time
        // spent before the screen is read.
        assertTrue(text(pay, R.id.count_text), text(pay, R.id.count_text).matches("剩余支付时间 (2\\d:\\d\\d|30:00)"));
        // After thirty minutes of looper time the countdown must read as expired; paying is still
        // tried below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals("已过期", text(pay, R.id.count_text));

        pay.findViewById(R.id.pay_btn).performClick();
        Intent req = nextStarted(pay);
        assertEquals("com.tencent.mm", req.getComponent().getPackageName());
        // The last logged message containing prepayid wins; if none is logged, info stays null and
        // the loop below fails.
        JsonObject info = null;  // the pre-pay reply, as the screen logged it
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FindTour")) {
            if (item.msg.contains("prepayid")) {
                info = new Gson().fromJson(item.msg, JsonObject.class).getAsJsonObject("rs");
            }
        }
        // Each pre-pay field must reach WeChat unchanged as an extra named "_wxapi_payreq_" plus
        // the field name; "package" maps to "packagevalue".
        for (String k : "appid partnerid prepayid noncestr timestamp package sign".split(" ")) {
            assertEquals(k, info.get(k).getAsString(),
                    req.getStringExtra("_wxapi_payreq_" + k.replace("package", "packagevalue")));
        }

        // -2 is the SDK's user-cancel code; the dialog then offers to pay again.
        Dialog unpaid = wechatAnswers(-2);
        assertEquals("未支付 继续支付", text(unpaid, R.id.order_pay_status_text) + " "
                + text(unpaid, R.id.go_to_my_travel));
        unpaid.findViewById(R.id.go_to_my_travel).performClick();  // pays again
        // Consumes the start that the continue-paying button caused, so the next check sees only
        // what the paid dialog opens.
        nextStarted(pay);
        // 0 is the SDK's success code.
        Dialog paid = wechatAnswers(0);
        assertEquals("订单已支付 " + order.getOrdernum(), text(paid, R.id.order_pay_status_text)
                + " " + text(paid, R.id.order_num_text));
        paid.findViewById(R.id.go_to_my_travel).performClick();
        Intent list = nextStarted(pay);
        assertEquals(OrderListActivity.class.getName(), list.getComponent().getClassName());
        // The order list opens carrying the traveller, so it can load that traveller's orders.
        assertEquals(u.getId(), ((User) list.getParcelableExtra("user")).getId());
    }

    @Test
    public void failedPrePaySaysWhyAndReleasesScreen() {
        Order order = newOrder(newTraveller(), "2", "2027-03-01", "2027-03-03");
        // Status "2" makes the order not payable, so the pre-pay request comes back refused.
        SERVER.setOrderStatus(order.getId(), "2");
        OrderPayActivity pay = start(OrderPayActivity.class,
                intent(OrderPayActivity.class).putExtra("order", order));
        pay.findViewById(R.id.pay_btn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> "返回错误订单不是待支付状态".equals(latestToast()));
        // The progress dialog must be gone once the error toast has appeared.
        assertFalse("the progress dialog, not cancelable, stays", progress.isShowing());

        SERVER.setOffline(true);
        try {
            pay.findViewById(R.id.pay_btn).performClick();
            Dialog offline = ShadowDialog.getLatestDialog();
            // Offline, the request fails without a server reply; the dialog must still close.
            waitFor(() -> !offline.isShowing());
        } finally {
            SERVER.setOffline(false);
        }
        assertEquals("支付请求失败", latestToast());

        // payable again, but WeChat is not installed: nothing opens (the SDK keeps the pay
        // screen that an earlier test's WeChat named)
        ReflectionHelpers.setStaticField(WXAPIFactory.createWXAPI(pay, "", false).getClass()
                .getSuperclass(), "wxappPayEntryClassname", null);
        // Status "1" makes the order payable again, so the pre-pay succeeds and only the missing
        // WeChat can stop it.
        SERVER.setOrderStatus(order.getId(), "1");
        pay.findViewById(R.id.pay_btn).performClick();
        Dialog noWechat = ShadowDialog.getLatestDialog();
        waitFor(() -> !noWechat.isShowing());
        assertEquals("请先安装微信", latestToast());
    }

    @Test
    public void eitherAnswerFinishesAnotherListeningScreen() {
        User u = newTraveller();
        Guide g = guide2(u);
        // Both the success and the cancel code are tried, each with a fresh detail screen.
        for (int errCode : new int[]{0, -2}) {
            GuiderDetailActivity detail = start(GuiderDetailActivity.class,
                    intent(GuiderDetailActivity.class).putExtra("guide", g).putExtra("user", u));
            assertFalse(detail.isFinishing());
            wechatAnswers(errCode);
            assertTrue("errCode " + errCode, detail.isFinishing());
        }
    }
}
