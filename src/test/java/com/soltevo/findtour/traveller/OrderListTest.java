/*
 * Tests the traveller's order list against the test server. One test covers pages of ten rows, a
 * load-more that fails offline, pull-to-refresh, the end of the list and the screen each row
 * opens. The other creates one order per status and records each row's label, image, fading and
 * the screen a tap opens, as one string. Helpers open the list and wait for its first rows, scroll
 * a row into view before reading it, and shorten an opened Intent to its screen name and order id.
 */
package com.soltevo.findtour.traveller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soltevo.findtour.traveller.activity.OrderListActivity;
import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.model.User;

import org.junit.Test;


/** Job 11 (order list), and the list's status labels and routes. */
public class OrderListTest extends AppTestBase {

    /**
     * Returns only once the adapter holds rows, so callers can read the first page at once.
     */
    static OrderListActivity openList(User u) {
        OrderListActivity list = start(OrderListActivity.class,
                intent(OrderListActivity.class).putExtra("user", u));
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Row i of the list, scrolled into view. */
    static View row(OrderListActivity list, int i) {
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        rv.scrollToPosition(i);
        // Running the main looper lets the scroll lay out the row; without it the view holder at
        // an off-screen position may not exist yet.
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The screen an Intent opens and the id of its order. */
    private static String opened(Intent next) {
        // The regex strips everything up to the last dot, so either a short or a full class name
        // yields the simple name, for example "OrderPayActivity 17".
        return next.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
                + ((Order) next.getParcelableExtra("order")).getId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersPagedRefreshedAndOpened() throws Exception {
        User u = newTraveller();
        Order[] orders = new Order[12];
        // Twelve orders: ten fill the first page and two are left for load-more. newOrder creates
        // them oldest first, so orders[11] is listed first.
        for (int i = 0; i < orders.length; i++) orders[i] = newOrder(u, "2", "2027-04-01", "2027-04-02");
        // Only the newest order gets status "2"; the others keep the status a new order has, which
        // later routes to the pay screen.
        SERVER.setOrderStatus(orders[11].getId(), "2");
        OrderListActivity list = openList(u);
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // The first page holds ten of the twelve orders.
        assertEquals(10, rv.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("北京市 04-01 - 04-02 订单号：" + orders[11].getOrdernum() + " 待接单",
                text(first, R.id.loc_text) + " " + text(first, R.id.date_text) + " "
                        + text(first, R.id.order_num_text) + " " + text(first, R.id.state_text));

        // without network the load-more row goes; after a refresh the end asks for page 1
        SERVER.setOffline(true);
        try {
            rv.scrollBy(0, 100000);
            waitFor(() -> "加载失败".equals(latestToast()));
        } finally {
            SERVER.setOffline(false);
        }
        // After the failure the count stays at ten, and position 9 is again of view type 1, the
        // same type as the order row read at index 12 below, so no extra row is left at the end.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals(1, rv.getAdapter().getItemViewType(9));

        // A thirteenth order is created after the first page was loaded, so only a reload can show
        // it at the top.
        Order newest = newOrder(u, "2", "2027-04-01", "2027-04-02");
        row(list, 0);  // a pull starts at the top
        pull((SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh));
        // The refresh has reloaded the first page once the newest order's number is in row 0; the
        // count stays at ten because a refresh replaces the rows rather than adding to them.
        waitFor(() -> text(row(list, 0), R.id.order_num_text).equals("订单号：" + newest.getOrdernum()));
        assertEquals(10, rv.getAdapter().getItemCount());

        rv.scrollBy(0, 100000);
        // Load-more appends the three remaining orders (13 in all), and position 12 must be an
        // order row, not a loading row.
        waitFor(() -> rv.getAdapter().getItemCount() == 13 && rv.getAdapter().getItemViewType(12) == 1);
        // The last row is orders[0], the oldest, which confirms the newest-first order across both
        // pages.
        assertEquals("订单号：" + orders[0].getOrdernum(), text(row(list, 12), R.id.order_num_text));
        rv.scrollBy(0, 100000);
        // With nothing left to load, a further scroll only shows the end toast and adds no row.
        waitFor(() -> "已加载全部".equals(latestToast()));
        assertEquals(13, rv.getAdapter().getItemCount());
        assertEquals(1, rv.getAdapter().getItemViewType(12));

        row(list, 0).performClick();
        // Row 0 is the newest order, still at its initial status, so it opens the pay screen.
        assertEquals("OrderPayActivity " + newest.getId(), opened(nextStarted(list)));
        row(list, 1).performClick();
        // Row 1 is orders[11], whose status "2" routes to the travel screen instead.
        assertEquals("MyTravelActivity " + orders[11].getId(), opened(nextStarted(list)));
    }

    @Test
    public void statusLabelsAndRoutes() {
        User u = newTraveller();
        // listed newest first: 2 2 2 2 6 7 1 3 4 8; the rows of the 2s come back for the 1, 3, 4
        String[] statuses = {"8", "4", "3", "1", "7", "6", "2", "2", "2", "2"};
        // Every order is created and then given its status one by one, so creation order decides
        // the listed order.
        for (String s : statuses) SERVER.setOrderStatus(newOrder(u, "3", "2027-04-01", "2027-04-02").getId(), s);
        OrderListActivity list = openList(u);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < statuses.length; i++) {
            View row = row(list, i);
            TextView state = row.findViewById(R.id.state_text);
            // A row whose label background is a plain colour equal to its text colour would be
            // unreadable; such a row adds a marker that the expected string does not contain.
            boolean unreadable = state.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) state.getBackground()).getColor() == state.getCurrentTextColor();
            // Each row becomes one line: the label if visible, an image marker, a fade marker when
            // alpha is below 1, then the screen a tap opens or "-" when nothing starts.
            seen.append(state.getVisibility() == View.VISIBLE ? state.getText() : "")
                    .append(row.findViewById(R.id.state_image).getVisibility() == View.VISIBLE ? "图" : "")
                    .append(row.getAlpha() < 1 ? " 淡" : "").append(unreadable ? " 看不清" : "");
            row.performClick();
            // Reading the next started activity also removes it, so each row's tap is seen on its
            // own; null means the tap started nothing.
            Intent next = shadowOf(list).getNextStartedActivity();
            seen.append(" → ").append(next == null ? "-" : opened(next).replaceAll(" .*", "")).append('\n');
        }
        // Read in listed order: four status-2 rows, then 6 (image, faded, no route), 7, 1, 3, 4,
        // and 8 with no label and no route.
        assertEquals("待接单 → MyTravelActivity\n".repeat(4) + "图 淡 → -\n图 → MyTravelActivity\n"
                + "待支付 → OrderPayActivity\n已确认 → MyTravelActivity\n进行中 → MyTravelActivity\n"
                + " → -\n",
                seen.toString());
    }
}
