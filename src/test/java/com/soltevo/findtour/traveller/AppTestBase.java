package com.soltevo.findtour.traveller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltevo.common.model.BaseModel.Base;
import com.soltevo.findtour.traveller.activity.MainActivity;
import com.soltevo.findtour.traveller.constant.RequestConstant;
import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.model.User;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ApiServer;

/**
 * Runs each test against the API server stand-in on 127.0.0.1, started before RequestConstant
 * loads, and gives the steps every job test takes: a new traveller, an order, waiting for replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final ApiServer SERVER = ApiServer.shared();
    private static final AtomicInteger MOBILES = new AtomicInteger((int) (System.nanoTime() % 1000000));

    /** Idles the main looper until the condition holds (Volley replies arrive on it), 10 s at most. */
    protected static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper for half a second, time for a request that should not come. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** What a pull does once the spinner has settled (its animation needs drawing). */
    protected static void pull(SwipeRefreshLayout swipe) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener")
                .onRefresh();
    }

    /** The text of view textId in each row, each row bound by the list's adapter as viewType. */
    protected static List<String> rowTexts(RecyclerView recycler, int viewType, int textId) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, viewType);
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The next screen that the activity started, waiting for it (a reply may start it). */
    protected static Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the traveller likes the guide, as the server's favourites list says. */
    protected static boolean liked(User user, String guideId) {
        return post(RequestConstant.ZOOM_DU_FAV_LIST, "token", user.getToken())
                .contains("\"id\":\"" + guideId + "\"");
    }

    protected static MainActivity home(User user) {
        return start(MainActivity.class, intent(MainActivity.class).putExtra("user", user));
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String newMobile() {
        return "139" + String.format("%08d", MOBILES.incrementAndGet());
    }

    /** A traveller registered on the server through its SMS-code login. */
    protected static User newTraveller() {
        String mobile = newMobile();
        post(RequestConstant.ZOOM_DU_GET_TOURIST_VERIFICATION_CODE_API, "mobile", mobile);
        String json = post(RequestConstant.ZOOM_DU_TOURIST_LOGIN_REG_API,
                "mobile", mobile, "code", SERVER.lastSmsCode(mobile));
        return parse(json, new TypeToken<Base<User>>() { }.getType());
    }

    /** An order of the guide for the traveller, created on the server (status "1"). */
    protected static Order newOrder(User user, String guideId, String from, String to) {
        String json = post(RequestConstant.ZOOM_DU_TOURIST_CREATE_ORDER_API, "uid", user.getId(),
                "token", user.getToken(), "gid", guideId, "address", "北京市", "fromdate", from,
                "todate", to, "numpeple", "2");
        return parse(json, new TypeToken<Base<Order>>() { }.getType());
    }

    private static <T> T parse(String json, Type type) {
        Base<T> base = new Gson().fromJson(json, type);
        assertTrue(json, base.getCode() == 1);
        return base.getRs();
    }

    /** A form POST to the server, as the app's requests are; the reply's body. */
    protected static String post(String url, String... keyValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
