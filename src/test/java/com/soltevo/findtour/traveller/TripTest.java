/*
 * Checks the trip card opened from a traveller's order list, the order detail screen reached from
 * it, and writing a comment for the guide. Each test creates a traveller and orders for guide 4 on
 * the test server through order(), sets their status there, opens the order list and taps a row
 * with trip(). The status string set on the server is what varies the card: which text, which code
 * and whether the comment button shows. Text checks join several views into one string, so one
 * failed assertion shows all of them together.
 */
package com.soltevo.findtour.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.soltevo.findtour.traveller.activity.CommentActivity;
import com.soltevo.findtour.traveller.activity.EditCommentActivity;
import com.soltevo.findtour.traveller.activity.MyTravelActivity;
import com.soltevo.findtour.traveller.activity.OrderDetailActivity;
import com.soltevo.findtour.traveller.activity.OrderListActivity;
import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import io.rong.imkit.RongIM;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/** Jobs 12 (trip card), 13 (order detail), 14 (write a comment), and the card's rules. */
public class TripTest extends AppTestBase {

    /** The trip card of row i of the traveller's order list, as a tap opens it. */
    private static MyTravelActivity trip(OrderListActivity list, int i) {
        // Taps row i and starts the screen from the Intent that tap produced, so the card gets the
        // same extras it would in the app.
        OrderListTest.row(list, i).performClick();
        return start(MyTravelActivity.class, nextStarted(list));
    }

    /**
     * Joins the four code views so the result can be compared with a whole start or end code.
     */
    private static String code(Activity trip) {
        return text(trip, R.id.code_1_text) + text(trip, R.id.code_2_text)
                + text(trip, R.id.code_3_text) + text(trip, R.id.code_4_text);
    }

    /** A new traveller's order of guide 4, moved to status on the server. */
    private static Order order(User u, String status, LocalDate from) {
        // Each order covers two dates, from and the day after, written as yyyy-MM-dd by
        // LocalDate.toString.
        Order o = newOrder(u, "4", from.toString(), from.plusDays(1).toString());
        // The status is changed on the server after creation, so the list loaded afterwards sees
        // it.
        SERVER.setOrderStatus(o.getId(), status);
        return o;
    }

    @Test
    public void tripCard() {
        User u = newTraveller();
        // Five days ahead makes the countdown at the next assertion read 5 days.
        LocalDate from = LocalDate.now().plusDays(5);
        Order o = order(u, "3", from);
        MyTravelActivity trip = trip(OrderListTest.openList(u), 0);
        assertEquals("北京欢迎您 " + from + " - " + from.plusDays(1) + " 陈志强",
                text(trip, R.id.loc_text) + " " + text(trip, R.id.time_text) + " "
                        + text(trip, R.id.guider_name_text));
        assertEquals("距离服务开始还有5天 " + o.getStartCode(),
                text(trip, R.id.order_status_text) + " " + code(trip));
        MapView map = trip.findViewById(R.id.map);
        // Visible, laid out with height and holding a map object, not just present in the layout.
        assertTrue(map.isShown() && map.getHeight() > 0 && map.getMap() != null);

        trip.findViewById(R.id.chat_image).performClick();
        // Tapping chat records the target through RongIM.startConversation; this reads back the
        // guide's IM id.
        assertEquals("guide-im-04", RongIM.getInstance().getLastTargetId());
        trip.findViewById(R.id.customer_num_text).performClick();
        Intent call = nextStarted(trip);
        // Action and data are compared as one string, e.g. the call action, a space, then the tel:
        // URI.
        assertEquals(Intent.ACTION_CALL + " tel:010-55501234", call.getAction() + " " + call.getDataString());
        trip.findViewById(R.id.order_detail_view).performClick();
        Intent detail = nextStarted(trip);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The order reaches the detail screen as the parcelable extra "order"; only its id is
        // compared.
        assertEquals(o.getId(), ((Order) detail.getParcelableExtra("order")).getId());
    }

    @Test
    public void codeAndCommentButtonByStatus() {
        User u = newTraveller();
        Order going = order(u, "4", LocalDate.now());
        Order paid = order(u, "2", LocalDate.now());
        Order finished = order(u, "7", LocalDate.now());
        OrderListActivity list = OrderListTest.openList(u);
        StringBuilder seen = new StringBuilder();
        // Row 2 down to row 0 yields the lines in the order the orders were made: going, paid,
        // finished, matching the expected string.
        for (int i = 2; i >= 0; i--) {  // oldest first
            MyTravelActivity trip = trip(list, i);
            // A hidden status text adds nothing and a shown comment button adds " 评价", so the
            // finished order's line is a space, its end code and " 评价".
            seen.append(trip.findViewById(R.id.order_status_text).isShown() ? text(trip, R.id.order_status_text) : "")
                    .append(' ').append(code(trip))
                    .append(trip.findViewById(R.id.order_comment_btn).isShown() ? " 评价\n" : "\n");
        }
        // Status 4 shows the end code, status 2 the start code, and status 7 only the end code
        // with the comment button.
        assertEquals("服务进行中 " + going.getEndCode() + "\n等待游客接单中 " + paid.getStartCode()
                + "\n " + finished.getEndCode() + " 评价\n", seen.toString());
    }

    @Test
    public void daysBetweenDates() {
        // 2027 is not a leap year, so 27 Feb to 1 Mar is 2 days, returned as the String "2".
        assertEquals("2", MyTravelActivity.getDays("2027-02-27", "2027-03-01"));
        // An end date before the start gives a negative count: 4 May to 1 May is -3.
        assertEquals("-3", MyTravelActivity.getDays("2027-05-04", "2027-05-01"));
    }

    @Test
    public void confirmStartCode() {
        User u = newTraveller();
        Order o = order(u, "2", LocalDate.now());
        MyTravelActivity trip = trip(OrderListTest.openList(u), 0);
        trip.findViewById(R.id.order_detail_view).performClick();
        OrderDetailActivity detail = start(OrderDetailActivity.class, nextStarted(trip));
        assertEquals("订单已支付 " + o.getOrdernum() + " ￥" + o.getPrice() + " 北京市",
                text(detail, R.id.order_status_text) + " " + text(detail, R.id.order_num_text) + " "
                        + text(detail, R.id.amount_text) + " " + text(detail, R.id.go_to_city_text));

        detail.findViewById(R.id.order_confirm_btn).performClick();
        // This is the dialog the confirm tap just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.edit_code);
        View confirm = dialog.findViewById(R.id.confirm_btn);
        // Empty input is refused with a toast before any code check.
        code.setText("");
        confirm.performClick();
        assertEquals("请输入订单确认码", latestToast());
        // The end code is refused here, and the server status stays "2".
        code.setText(o.getEndCode());
        confirm.performClick();
        assertEquals("输入的确认码有误", latestToast());
        assertEquals("2", SERVER.order(o.getId()).get("status"));
        // Only the start code is accepted; the status moves to "4" once the success toast shows.
        code.setText(o.getStartCode());
        confirm.performClick();
        waitFor(() -> "修改订单状态成功".equals(latestToast()));
        assertEquals("4", SERVER.order(o.getId()).get("status"));
    }

    @Test
    public void writeComment() {
        User u = newTraveller();
        Order o = order(u, "7", LocalDate.now().minusDays(3));
        MyTravelActivity trip = trip(OrderListTest.openList(u), 0);
        trip.findViewById(R.id.order_comment_btn).performClick();
        EditCommentActivity edit = start(EditCommentActivity.class, nextStarted(trip));
        Toolbar toolbar = edit.findViewById(R.id.toolbar);
        // The send item is fired through the toolbar menu, first with empty content and no rating.
        toolbar.getMenu().performIdentifierAction(R.id.menu_send, 0);
        assertEquals("评价内容不能为空", latestToast());
        ((EditText) edit.findViewById(R.id.comment_content_edit)).setText("讲解细致，行程安排得很好");
        toolbar.getMenu().performIdentifierAction(R.id.menu_send, 0);
        // With content but no rating, the rating is the next thing refused.
        assertEquals("请选择导游评分", latestToast());
        ((MaterialRatingBar) edit.findViewById(R.id.rating_bar)).setRating(4);
        toolbar.getMenu().performIdentifierAction(R.id.menu_send, 0);
        // With content and rating both set, the send goes through, and the editor finishing marks
        // it done.
        waitFor(edit::isFinishing);

        CommentActivity comments = start(CommentActivity.class,
                intent(CommentActivity.class).putExtra("guide", o.getGuide()));
        RecyclerView rv = comments.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition stays null until row 0 is laid out, so both conditions
        // are awaited.
        waitFor(() -> rv.getAdapter().getItemCount() > 0 && rv.findViewHolderForAdapterPosition(0) != null);
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        // Row 0 must carry this traveller's name and the text typed above.
        assertEquals(u.getName() + " 讲解细致，行程安排得很好",
                ((TextView) first.findViewById(R.id.name_text)).getText() + " "
                        + ((TextView) first.findViewById(R.id.content_text)).getText());
    }
}
