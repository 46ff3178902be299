/*
 * Tests for the screen that lists a guide's comments and for the favourites screen. Each test
 * first puts its data on the server with direct POSTs: a new traveller, an order, comments or
 * likes. It then starts the screen with an intent extra and waits on the main looper until the
 * replies are bound. Finally it compares what the rows show with what the server lists, and checks
 * what a pull, the trash button and the chat button do.
 */
package com.soltevo.findtour.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltevo.common.model.BaseModel.Base;
import com.soltevo.findtour.traveller.activity.CommentActivity;
import com.soltevo.findtour.traveller.activity.FavListActivity;
import com.soltevo.findtour.traveller.constant.RequestConstant;
import com.soltevo.findtour.traveller.model.Comment;
import com.soltevo.findtour.traveller.model.Guide;
import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.model.Recommend;
import com.soltevo.findtour.traveller.model.User;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;

/** Jobs 8 (a guide's comments) and 19 (the favourites). */
public class CommentFavTest extends AppTestBase {

    /** The texts the comment rows show, each row bound by the screen's adapter. */
    private static List<String> shown(CommentActivity a) {
        // Every row is bound as view type 0, and only its content_text view is read.
        return rowTexts((RecyclerView) a.findViewById(R.id.recycler_view), 0, R.id.content_text);
    }

    /** The comment texts of the guide as the server lists them (newest first). */
    private static List<String> onServer(String gid) {
        String json = post(RequestConstant.ZOOM_DU_TOURIST_COMMENT_LIST_API, "gid", gid, "page", "");
        Base<List<Comment>> base = new Gson().fromJson(json, new TypeToken<Base<List<Comment>>>() { }.getType());
        List<String> texts = new ArrayList<>();
        // The loop keeps the server's order, so comparing this list with the screen's rows checks
        // both content and order.
        for (Comment c : base.getRs()) {
            texts.add(c.content);
        }
        return texts;
    }

    /**
     * Always comments on guide "8" with 4 stars, whatever the order's guide is, and does not check
     * the reply.
     */
    private static void comment(User user, Order order, String text) {
        post(RequestConstant.ZOOM_DU_POST_COMMENT, "uid", user.getId(), "oid", order.getId(),
                "gid", "8", "content", text, "star", "4");
    }

    @Test
    public void commentsNewestFirstAndRefreshReplaces() {
        User user = newTraveller();
        Order order = newOrder(user, "8", "2027-03-01", "2027-03-02");
        comment(user, order, "first " + user.getId());
        CommentActivity a = start(CommentActivity.class, intent(CommentActivity.class)
                .putExtra("guide", GuideDetailTest.guide(user, "8")));
        // Rows appear only after the list reply arrives, so the test waits for them before
        // reading.
        waitFor(() -> !shown(a).isEmpty());
        assertEquals("first " + user.getId(), shown(a).get(0));
        assertEquals(onServer("8"), shown(a));

        // The second comment is posted after the screen has loaded, so it can only appear through
        // the refresh.
        comment(user, order, "second " + user.getId());
        pull((SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh));
        waitFor(() -> shown(a).get(0).equals("second " + user.getId()));
        // If the refresh appended instead of replacing, the rows would read [first, second, first,
        // …] against the server's [second, first, …], and this check would fail.
        assertEquals(onServer("8"), shown(a));

        String json = post(RequestConstant.ZOOM_DU_GET_RECOMMEND, "token", user.getToken());
        List<Recommend> hot = new Gson().<Base<List<Recommend>>>fromJson(json,
                new TypeToken<Base<List<Recommend>>>() { }.getType()).getRs();
        // The loop keeps the last recommendation whose id is "8", and eight stays null if none
        // matches.
        Recommend eight = null;
        for (Recommend r : hot) {
            eight = r.id.equals("8") ? r : eight;
        }
        // This reaches the same screen through the "recommend" extra instead of "guide", and it
        // must show the same comments.
        CommentActivity b = start(CommentActivity.class,
                intent(CommentActivity.class).putExtra("recommend", eight));
        waitFor(() -> !shown(b).isEmpty());
        assertEquals(onServer("8"), shown(b));
    }

    @Test
    public void refusedCommentListStopsTheSpinner() {
        // Guide "8" is fetched for real, and only its id is changed, to one whose comment list the
        // server refuses.
        Guide gone = GuideDetailTest.guide(newTraveller(), "8");
        gone.id = "999";
        CommentActivity a = start(CommentActivity.class, intent(CommentActivity.class).putExtra("guide", gone));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh);
        // No rows come on a refusal, so the test waits for the spinner to stop instead.
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("获取失败", latestToast());
        assertTrue(shown(a).isEmpty());
    }

    private static ListView favList(FavListActivity a) {
        ListView list = (ListView) a.findViewById(R.id.fav_list);
        // Idling lets the ListView lay out its children, because getChildAt only returns rows that
        // have been laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Reads the laid-out child, not the adapter, so favList must be called after every change in
     * the row count.
     */
    private static String rowName(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.name_text)).getText().toString();
    }

    @Test
    public void favouritesUnlikeAndChat() {
        User user = newTraveller();
        // Likes guides 2, 5 and 7 straight on the server, before the screen opens.
        for (String gid : new String[]{"2", "5", "7"}) {
            post(RequestConstant.ZOOM_DU_FAV, "token", user.getToken(), "gid", gid);
        }
        FavListActivity a = start(FavListActivity.class, intent(FavListActivity.class).putExtra("user", user));
        ListView list = favList(a);
        waitFor(() -> list.getAdapter().getCount() == 3);
        favList(a);
        assertEquals("李建国", rowName(list, 0));
        assertEquals("刘芳", rowName(list, 1));

        // The trash button on the first row (guide 2) removes the row, and the server is then
        // asked whether the like is gone.
        list.getChildAt(0).findViewById(R.id.trash).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        favList(a);
        assertFalse(liked(user, "2"));
        assertEquals("刘芳", rowName(list, 0));

        // After guide 2 is removed, the first row is guide 5, so its chat button must target that
        // guide.
        list.getChildAt(0).findViewById(R.id.chat).performClick();
        assertEquals("guide-im-05", RongIM.getInstance().getLastTargetId());
        list.getChildAt(0).findViewById(R.id.trash).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        favList(a);
        assertFalse(liked(user, "5"));
        // Guide 7 was never touched and must still be liked.
        assertTrue(liked(user, "7"));
        assertEquals("孙婷婷", rowName(list, 0));
    }
}
