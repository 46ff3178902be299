/*
 * Drives the traveller's home screen under Robolectric against the test server. The search form's
 * fields must reach the guide list inside an Order extra. The recommended-guide rows must match
 * the server's own reply, and a tapped row must open its comments. Each entry view must open its
 * screen carrying the User extra. Expected values are fetched from the same server through rs,
 * which unwraps the Base envelope and requires code 1. Each test starts from a fresh traveller and
 * the home screen opened for it.
 */
package com.soltevo.findtour.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltevo.common.model.BaseModel.Base;
import com.soltevo.findtour.traveller.activity.AccountSettingActivity;
import com.soltevo.findtour.traveller.activity.CommentActivity;
import com.soltevo.findtour.traveller.activity.FavListActivity;
import com.soltevo.findtour.traveller.activity.GuiderListActivity;
import com.soltevo.findtour.traveller.activity.MainActivity;
import com.soltevo.findtour.traveller.activity.OrderListActivity;
import com.soltevo.findtour.traveller.activity.SettingActivity;
import com.soltevo.findtour.traveller.constant.RequestConstant;
import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.model.Recommend;
import com.soltevo.findtour.traveller.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Job 4: the home screen. */
public class HomeTest extends AppTestBase {

    /** The traveller's name, and the trip form leading to the guide list with its order. */
    @Test
    public void tripFormOpensGuideListWithOrderOfFormAndTraveller() {
        User user = newTraveller();
        MainActivity main = home(user);
        // The label may hold more than the name, so only containment is checked; the text itself
        // is the failure message, so a mismatch shows what was displayed.
        String name = ((TextView) main.findViewById(R.id.user_name_text)).getText().toString();
        assertTrue(name, name.contains(user.getName()));

        ((EditText) main.findViewById(R.id.edit_address)).setText("杭州");
        ((EditText) main.findViewById(R.id.edit_from_date)).setText("2027-03-01");
        ((EditText) main.findViewById(R.id.edit_to_date)).setText("2027-03-04");
        ((EditText) main.findViewById(R.id.edit_people)).setText("3");
        // All four fields must be filled before the click, because the Order in the next Intent is
        // built from what the fields hold at that moment.
        main.findViewById(R.id.search_btn).performClick();

        Intent next = nextStarted(main);
        assertEquals(GuiderListActivity.class.getName(), next.getComponent().getClassName());
        // The guide list gets the traveller twice: as its own "user" extra, and inside the order
        // as checked below.
        assertEquals(user.getId(), ((User) next.getParcelableExtra("user")).getId());
        Order order = next.getParcelableExtra("order");
        assertEquals("杭州", order.getAddress());
        assertEquals("2027-03-01", order.getFromdate());
        assertEquals("2027-03-04", order.getTodate());
        // The head count travels as the String "3", not as a number.
        assertEquals("3", order.getNumpeple());
        assertEquals(user.getId(), order.getUser().getId());
        // The token is compared as well as the id, so an Order carrying only a bare User id would
        // fail here.
        assertEquals(user.getToken(), order.getUser().getToken());

        GuiderListActivity list = start(GuiderListActivity.class, next);
        RecyclerView guides = (RecyclerView) list.findViewById(R.id.recycler_view);
        // Polls until the guide list's adapter holds at least ten rows; a list that never fills
        // ends the test in waitFor.
        waitFor(() -> guides.getAdapter().getItemCount() >= 10);
    }

    /** The recommended guides as the server lists them; a tap shows that guide's comments. */
    @Test
    public void recommendedGuidesFromServerOpenTheirComments() {
        User user = newTraveller();
        // Asks the server for the same recommendations the home screen loads, so the expected rows
        // do not depend on fixed data.
        List<Recommend> expected = this.<List<Recommend>>rs(
                post(RequestConstant.ZOOM_DU_GET_RECOMMEND, "token", user.getToken()),
                new TypeToken<Base<List<Recommend>>>() { });
        // At least two entries are needed, because the tap below uses position 1.
        assertTrue(expected.size() > 1);

        MainActivity main = home(user);
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.recommend_recycler);
        waitFor(() -> rv.getAdapter().getItemCount() == expected.size());
        // Exact width with unspecified height lets the RecyclerView lay out every row, not just
        // one screenful, so findViewByPosition returns a view for each index in the loop.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        for (int i = 0; i < expected.size(); i++) {
            View row = rv.getLayoutManager().findViewByPosition(i);
            assertEquals(expected.get(i).name, text(row, R.id.recommend_name_text));
            assertEquals(expected.get(i).recommend, text(row, R.id.recommend_content_text));
        }

        // The second entry is tapped rather than the first, so a handler that always opens entry 0
        // fails the id check.
        Recommend tapped = expected.get(1);
        rv.getLayoutManager().findViewByPosition(1).performClick();
        Intent next = nextStarted(main);
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(tapped.id, ((Recommend) next.getParcelableExtra("recommend")).id);

        // The comment count comes from the server with the same gid and empty page the screen
        // sends; only the size matters, so rows are left as plain Objects.
        int comments = this.<List<Object>>rs(post(RequestConstant.ZOOM_DU_TOURIST_COMMENT_LIST_API,
                "gid", tapped.id, "page", ""), new TypeToken<Base<List<Object>>>() { }).size();
        CommentActivity shown = start(CommentActivity.class, next);
        RecyclerView list = (RecyclerView) shown.findViewById(R.id.recycler_view);
        // Exact equality: the comment screen must show every comment the server returned, and no
        // more.
        waitFor(() -> list.getAdapter().getItemCount() == comments);
    }

    /** Orders, account, favourites and settings (for a result) open with the traveller. */
    @Test
    @SuppressWarnings("unchecked")
    public void entriesOpenWithTraveller() {
        User user = newTraveller();
        MainActivity main = home(user);
        // views and screens are parallel arrays: the view at index i must open the screen at index
        // i.
        int[] views = {R.id.order_list_view, R.id.account_view, R.id.fav_view, R.id.setting_view};
        Class<?>[] screens = {OrderListActivity.class, AccountSettingActivity.class,
                FavListActivity.class, SettingActivity.class};
        for (int i = 0; i < views.length; i++) {
            main.findViewById(views[i]).performClick();
            // Robolectric records a plain startActivity here too, with a negative request code,
            // which is what the check below tells apart.
            ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), next.intent.getComponent().getClassName());
            assertEquals(user.getId(), ((User) next.intent.getParcelableExtra("user")).getId());
            // Only settings answers (logout), the others are plain starts.
            assertEquals(screens[i] == SettingActivity.class, next.requestCode >= 0);
            // Each target is started with the Intent it received, to show it opens with that
            // extra; the cast is the unchecked one the annotation covers.
            start((Class<? extends Activity>) screens[i], next.intent);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The reply JSON is the failure message, so a code other than 1 shows the whole server answer;
     * the payload in rs is returned as the caller's type.
     */
    private <T> T rs(String json, TypeToken<Base<T>> type) {
        Base<T> base = new Gson().fromJson(json, type.getType());
        assertEquals(json, 1, base.getCode());
        return base.getRs();
    }
}
