package com.soltevo.findtour.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltevo.findtour.traveller.activity.GuiderDetailActivity;
import com.soltevo.findtour.traveller.activity.GuiderListActivity;
import com.soltevo.findtour.traveller.model.Guide;
import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Job 5: the guide list, its pages, pull to refresh, the sort and filter menus and the tap. */
public class GuideListTest extends AppTestBase {

    private GuiderListActivity open(User user, Order order) {
        GuiderListActivity list = start(GuiderListActivity.class,
                intent(GuiderListActivity.class).putExtra("user", user).putExtra("order", order));
        waitFor(() -> recycler(list).getAdapter().getItemCount() == 10);
        return list;
    }

    private static RecyclerView recycler(GuiderListActivity list) {
        return (RecyclerView) list.findViewById(R.id.recycler_view);
    }

    /** The names the rows show, each row bound by the list's adapter. */
    private static List<String> names(GuiderListActivity list) {
        return rowTexts(recycler(list), 1, R.id.name_text);
    }

    private static final String GUIDES = "/api/tourist/guideList.do";

    private static void refresh(GuiderListActivity list) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
    }

    /** A refresh without network stops its spinner, and the next page is still page 1. */
    @Test
    public void failedRefreshStopsAndPagingGoesOn() {
        GuiderListActivity list = open(newTraveller(), new Order());
        SERVER.setOffline(true);
        try {
            refresh(list);
        } finally {
            SERVER.setOffline(false);
        }
        assertEquals("加载失败", latestToast());
        RecyclerView recycler = recycler(list);
        recycler.scrollToPosition(9);
        waitFor(() -> recycler.getAdapter().getItemCount() >= 14);
        settle();
        assertEquals(14, new HashSet<>(names(list)).size());
        assertEquals(14, names(list).size());
    }

    @Test
    public void pagesRefreshAndTapOpensDetail() {
        User user = newTraveller();
        Order order = new Order();
        order.setUser(user);
        order.setAddress("北京市");
        GuiderListActivity list = open(user, order);
        assertEquals("王丽娜", names(list).get(0));

        RecyclerView recycler = recycler(list);
        recycler.scrollToPosition(9);
        waitFor(() -> recycler.getAdapter().getItemCount() == 14);
        assertEquals("林涛", names(list).get(13));
        // the short page was the last: the end asks for no more
        int asked = SERVER.requests(GUIDES);
        recycler.scrollToPosition(13);
        settle();
        assertEquals(asked, SERVER.requests(GUIDES));

        recycler.scrollToPosition(0);
        refresh(list);
        assertEquals(10, recycler.getAdapter().getItemCount());

        recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_layout)
                .performClick();
        Intent next = nextStarted(list);
        assertEquals(GuiderDetailActivity.class.getName(), next.getComponent().getClassName());
        Guide guide = next.getParcelableExtra("guide");
        assertEquals("2", guide.getId());
        assertEquals(user.getId(), next.<User>getParcelableExtra("user").getId());
        Order sent = next.getParcelableExtra("order");
        assertEquals("2", sent.getGuide().getId());
        assertEquals("北京市", sent.getAddress());
    }

    /**
     * Opens a drop-down (choose_sort or choose_menu), picks a row of the tab's list, checks that
     * the row is marked, and confirms.
     */
    private static void choose(GuiderListActivity list, int button, int tab, int row) {
        list.findViewById(button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        ViewGroup menu = (ViewGroup) content.findViewById(R.id.dropDownMenu);
        waitFor(() -> ((ViewGroup) menu.getChildAt(0)).getChildCount() > tab);
        if (tab > 0) { // the first tab's list is open already
            ((ViewGroup) menu.getChildAt(0)).getChildAt(tab).performClick();
        }
        ListView rows = visibleList(menu);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        int other = (row + 1) % rows.getCount();
        assertNotEquals(colour(rows, other), colour(rows, row));
        assertEquals(colour(rows, other), colour(rows, (row + 2) % rows.getCount()));
        content.findViewById(R.id.confirm_btn).performClick();
    }

    private static int colour(ListView rows, int row) {
        View view = rows.getAdapter().getView(row, null, rows);
        return ((TextView) view.findViewById(R.id.drop_down_text)).getCurrentTextColor();
    }

    private static ListView visibleList(View view) {
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = visibleList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A filter set back to 不限 and confirmed shows every guide again. */
    @Test
    public void clearedFilterShowsAllGuides() {
        GuiderListActivity list = open(newTraveller(), new Order());
        choose(list, R.id.choose_menu, 0, 1); // 性别: 男
        waitFor(() -> names(list).size() == 7);
        choose(list, R.id.choose_menu, 0, 0);
        waitFor(() -> names(list).size() == 10);
    }

    /**
     * A sort chosen in its menu orders the list, and its next page continues that order; filters
     * chosen in theirs show only the matching guides, also after a refresh.
     */
    @Test
    public void sortAndFiltersShowTheMatchingGuides() {
        GuiderListActivity list = open(newTraveller(), new Order());
        RecyclerView recycler = recycler(list);
        choose(list, R.id.choose_sort, 0, 1); // 价格从低到高
        waitFor(() -> names(list).equals(Arrays.asList("何俊杰", "刘芳", "郑浩", "李建国", "马晓红",
                "孙婷婷", "陈志强", "冯雪", "吴佳怡", "赵磊")));
        recycler.scrollToPosition(9);
        waitFor(() -> recycler.getAdapter().getItemCount() == 14);
        assertEquals(Arrays.asList("王丽娜", "林涛", "张晓雨", "周宏伟"), names(list).subList(10, 14));

        choose(list, R.id.choose_menu, 0, 2); // 性别: 女
        Set<String> women = new HashSet<>(Arrays.asList("刘芳", "马晓红", "孙婷婷", "冯雪", "吴佳怡",
                "王丽娜", "张晓雨"));
        waitFor(() -> names(list).size() == 7 && new HashSet<>(names(list)).equals(women));
        refresh(list);
        assertEquals(women, new HashSet<>(names(list)));

        choose(list, R.id.choose_menu, 2, 2); // 语言: 英语, with 性别: 女
        waitFor(() -> new HashSet<>(names(list)).equals(
                new HashSet<>(Arrays.asList("马晓红", "孙婷婷", "王丽娜", "张晓雨"))));
        assertEquals(4, names(list).size());

        // 语言 back to 不限 keeps 性别: 女, and its tab is named 语言 again
        choose(list, R.id.choose_menu, 2, 0);
        waitFor(() -> names(list).size() == 7 && new HashSet<>(names(list)).equals(women));
        list.findViewById(R.id.choose_menu).performClick();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.dropDownMenu)).getChildAt(0);
        waitFor(() -> tabs.getChildCount() > 2);
        assertEquals("语言", ((TextView) tabs.getChildAt(2)).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // 性别 back to 不限 too: the list is no longer filtered
        choose(list, R.id.choose_menu, 0, 0);
        waitFor(() -> names(list).size() == 10);
    }
}
