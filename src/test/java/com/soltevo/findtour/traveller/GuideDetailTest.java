/*
 * Tests for a guide's detail and profile screens. The guide helper fetches a real guide from the
 * server's guide list, and CommentFavTest uses it too. The order helper wraps that guide, the user
 * and an address in an order that stays in memory. Each test starts a screen with these as extras,
 * then checks the fields it shows, the like toggle in its toolbar menu, and the intents its
 * buttons start.
 */
package com.soltevo.findtour.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dl7.player.media.IjkPlayerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltevo.common.model.BaseModel.Base;
import com.soltevo.findtour.traveller.activity.GuiderDetailActivity;
import com.soltevo.findtour.traveller.activity.GuiderProfileActivity;
import com.soltevo.findtour.traveller.activity.OrderPreDetailActivity;
import com.soltevo.findtour.traveller.activity.TravellerWebViewActivity;
import com.soltevo.findtour.traveller.constant.RequestConstant;
import com.soltevo.findtour.traveller.model.Guide;
import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.model.User;

import org.junit.Test;

import java.util.List;

import io.rong.imkit.RongIM;

/** Jobs 6 and 7: a guide's detail and profile screens. */
public class GuideDetailTest extends AppTestBase {

    /** Guide id ("1".."14") as the guide list of the server gives it. */
    static Guide guide(User user, String id) {
        // Ids above 10 are asked for on page "1", the rest on page "0": for example, "12" gives 12
        // > 10 and so page "1", while "8" gives page "0". A non-numeric id makes parseInt throw.
        String json = post(RequestConstant.ZOOM_DU_TOURIST_GUIDE_LIST_API, "uid", user.getId(),
                "token", user.getToken(), "page", Integer.parseInt(id) > 10 ? "1" : "0");
        Base<List<Guide>> base = new Gson().fromJson(json, new TypeToken<Base<List<Guide>>>() { }.getType());
        for (Guide g : base.getRs()) {
            if (g.getId().equals(id)) {
                return g;
            }
        }
        // An id missing from the fetched page fails the calling test and names the id.
        throw new AssertionError("no guide " + id);
    }

    /**
     * The order is never posted. It only carries the user, the address and the guide that the
     * screens read from the "order" extra.
     */
    private static Order order(User user, Guide guide) {
        Order order = new Order();
        order.setUser(user);
        order.setAddress("北京市");
        order.setGuide(guide);
        return order;
    }

    private static GuiderDetailActivity detail(User user, Guide guide) {
        return start(GuiderDetailActivity.class, intent(GuiderDetailActivity.class)
                .putExtra("guide", guide).putExtra("user", user).putExtra("order", order(user, guide)));
    }

    /**
     * nextStarted takes the intent off the activity's queue of started intents, so each click is
     * checked against its own intent.
     */
    private static Intent click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        return nextStarted(a);
    }

    private static int iconOf(GuiderDetailActivity a) {
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        // This is the resource the like icon was created from, which tells the liked icon apart
        // from the unliked one.
        return shadowOf(toolbar.getMenu().findItem(R.id.menu_fav).getIcon()).getCreatedFromResId();
    }

    @Test
    public void detailShowsTheGuideAndLeadsOn() {
        User user = newTraveller();
        Guide guide = guide(user, "1");
        GuiderDetailActivity a = detail(user, guide);
        // The expected texts are guide "1"'s values as shown on the screen.
        assertEquals("王丽娜", text(a, R.id.name_text));
        assertEquals("152笔", text(a, R.id.order_success_num_text));
        assertEquals("8年", text(a, R.id.experience_text));
        assertEquals("4.9", text(a, R.id.rank_text));
        assertEquals("380元/天", text(a, R.id.price_text));
        assertEquals(guide.getRecommendlanguage(), text(a, R.id.comment_text));
        assertEquals(View.GONE, a.findViewById(R.id.blank_recommend).getVisibility());
        ViewPager gallery = (ViewPager) a.findViewById(R.id.gallery_viewpager);
        // The gallery adapter is set only after a reply arrives, so the test waits for it before
        // counting the five photos.
        waitFor(() -> gallery.getAdapter() != null);
        assertEquals(5, gallery.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.image_blank_text).getVisibility());

        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        // The toast and the server's favourites list confirm the like, and then the icon must have
        // switched to ic_fav_liked.
        toolbar.getMenu().performIdentifierAction(R.id.menu_fav, 0);
        waitFor(() -> "收藏成功".equals(latestToast()));
        assertTrue(liked(user, "1"));
        assertEquals(R.mipmap.ic_fav_liked, iconOf(a));

        a.findViewById(R.id.chat_image).performClick();
        assertEquals("guide-im-01", RongIM.getInstance().getLastTargetId());
        // Both notice views open the web screen, told apart only by the "type" extra: 1 for the
        // fee notice and 2 for the order notice.
        Intent fee = click(a, R.id.fee_notice_view);
        assertEquals(TravellerWebViewActivity.class.getName(), fee.getComponent().getClassName());
        assertEquals(1, fee.getIntExtra("type", 0));
        Intent notice = click(a, R.id.order_notice_view);
        assertEquals(TravellerWebViewActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(2, notice.getIntExtra("type", 0));

        // The guide goes under the key "guider" here, not "guide".
        Intent pre = click(a, R.id.order_btn);
        assertEquals(OrderPreDetailActivity.class.getName(), pre.getComponent().getClassName());
        assertEquals("1", pre.<Guide>getParcelableExtra("guider").getId());
        assertEquals(user.getId(), pre.<User>getParcelableExtra("user").getId());
        assertEquals("1", pre.<Order>getParcelableExtra("order").getGuide().getId());

        Intent profile = click(a, R.id.go_to_profile);
        assertEquals(GuiderProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1", profile.<Guide>getParcelableExtra("guide").getId());
    }

    @Test
    public void noPhotosNoRecommendationAndAFailedLike() {
        User user = newTraveller();
        // Guide "12" comes from page "1". The blank-photo text appears once the reply shows the
        // guide has no photos.
        GuiderDetailActivity a = detail(user, guide(user, "12"));
        waitFor(() -> a.findViewById(R.id.image_blank_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.gallery_viewpager_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.blank_recommend).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.recommend_text).getVisibility());

        // This user has the real id but the token "bad", so the like request fails and the icon
        // must stay ic_fav_like.
        User stale = new Gson().fromJson("{\"id\":\"" + user.getId() + "\",\"token\":\"bad\",\"name\":\"x\","
                + "\"portrait\":\"\",\"banner\":\"\"}", User.class);
        GuiderDetailActivity b = detail(stale, guide(user, "3"));
        Toolbar toolbar = (Toolbar) b.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_fav, 0);
        waitFor(() -> "收藏失败".equals(latestToast()));
        assertEquals(R.mipmap.ic_fav_like, iconOf(b));
    }

    @Test
    public void profileShowsVideoPhotosAndLeadsOn() {
        User user = newTraveller();
        Guide guide = guide(user, "1");
        // The profile gets no "user" extra. The order that the order button sends must still carry
        // the user, which it can only take from the "order" extra.
        GuiderProfileActivity p = start(GuiderProfileActivity.class, intent(GuiderProfileActivity.class)
                .putExtra("guide", guide).putExtra("order", order(user, guide)));
        IjkPlayerView player = (IjkPlayerView) p.findViewById(R.id.player_view);
        // The player is shown only after the reply, and its path must end in guide 1's video file.
        waitFor(() -> player.getVisibility() == View.VISIBLE);
        assertTrue(player.getVideoPath().endsWith("/files/guides/g01_video.mp4"));
        assertEquals(View.GONE, p.findViewById(R.id.bg_image).getVisibility());
        ViewPager gallery = (ViewPager) p.findViewById(R.id.gallery_viewpager);
        waitFor(() -> gallery.getAdapter() != null);
        assertEquals(5, gallery.getAdapter().getCount());
        assertEquals("带你看不一样的北京。", text(p, R.id.signature_text));

        p.findViewById(R.id.chat_image).performClick();
        assertEquals("guide-im-01", RongIM.getInstance().getLastTargetId());
        Intent pre = click(p, R.id.order_btn);
        assertEquals(OrderPreDetailActivity.class.getName(), pre.getComponent().getClassName());
        Order sent = pre.getParcelableExtra("order");
        assertEquals("1", sent.getGuide().getId());
        assertEquals(user.getId(), sent.getUser().getId());

        // For guide "4" the screen is expected to show the background image and the blank-photo
        // text, with no player.
        GuiderProfileActivity none = start(GuiderProfileActivity.class, intent(GuiderProfileActivity.class)
                .putExtra("guide", guide(user, "4")).putExtra("order", order(user, guide)));
        waitFor(() -> none.findViewById(R.id.image_blank_text).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, none.findViewById(R.id.bg_image).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.player_view).getVisibility());
    }
}
