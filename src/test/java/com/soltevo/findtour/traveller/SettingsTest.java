/*
 * Tests the settings screen as the home screen opens it, and the pages it leads to. openSettings
 * returns the request the home screen made, because logout reports back through that request.
 * click finds a preference row by its key and taps it, and clickOpens checks which screen the tap
 * started. The tests cover the version and contact pages, logout blanking the stored login and
 * closing home, feedback reaching the server, and the notice pages. assertPage checks that a web
 * page loaded its asset file and shows the matching title.
 */
package com.soltevo.findtour.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.support.design.widget.CollapsingToolbarLayout;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltevo.common.utils.PreferenceUtils;
import com.soltevo.findtour.traveller.activity.FeedbackActivity;
import com.soltevo.findtour.traveller.activity.LoginActivity;
import com.soltevo.findtour.traveller.activity.MainActivity;
import com.soltevo.findtour.traveller.activity.SettingActivity;
import com.soltevo.findtour.traveller.activity.TravellerWebViewActivity;
import com.soltevo.findtour.traveller.activity.VersionActivity;
import com.soltevo.findtour.traveller.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Jobs 16 (settings), 17 (feedback) and 18 (info pages). */
public class SettingsTest extends AppTestBase {
    /**
     * Stored preferences are read and written through the application context.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Settings as MainActivity opens it, and the request that opened it. */
    private static ShadowActivity.IntentForResult openSettings(MainActivity main) {
        main.findViewById(R.id.setting_view).performClick();
        // Settings is started for a result, so the started request is read with its request code.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Clicks the row of the preference with this key, as a user's tap on the list does. */
    private static void click(SettingActivity settings, int keyRes) {
        android.app.Fragment f = settings.getFragmentManager().findFragmentById(R.id.setting_container);
        // The preference list is filled after the fragment's view exists; both must be ready
        // before rows can be searched.
        waitFor(() -> f.getView() != null && ((ListView) f.getView().findViewById(android.R.id.list)).getAdapter() != null);
        ListView list = (ListView) f.getView().findViewById(android.R.id.list);
        // Keys are matched by the string resource's value, as the preference XML defines them.
        String key = settings.getString(keyRes);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
                // ListView positions count header rows first, so adapter item i sits at position i
                // plus the header count.
                list.performItemClick(null, i + list.getHeaderViewsCount(), i);
                return;
            }
        }
        // A key with no row fails the test at once instead of tapping nothing.
        throw new AssertionError("no preference " + key);
    }

    private static Intent clickOpens(SettingActivity settings, int keyRes, Class<?> screen) {
        click(settings, keyRes);
        Intent next = nextStarted(settings);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Jobs 16 and 18: about opens the version page (1.0.0), contact the contact page. */
    @Test
    public void aboutAndContactOpenTheirPages() {
        User user = newTraveller();
        // Settings is started with the Intent home sent, extras included.
        SettingActivity settings = start(SettingActivity.class, openSettings(home(user)).intent);

        VersionActivity version = start(VersionActivity.class,
                clickOpens(settings, R.string.pref_key_about, VersionActivity.class));
        assertEquals("版本 1.0.0", ((TextView) version.findViewById(R.id.version_text)).getText().toString());

        assertPage(start(TravellerWebViewActivity.class,
                clickOpens(settings, R.string.pref_key_contact, TravellerWebViewActivity.class)),
                "contact.html", "联系我们");
    }

    /** Job 16: logout blanks the stored login, closes settings and home, and opens login. */
    @Test
    public void logoutBlanksLoginClosesHomeAndOpensLogin() {
        User user = newTraveller();
        // The login is stored first, so blanking it can be observed.
        PreferenceUtils.setPrefString(app, "id", user.getId());
        PreferenceUtils.setPrefString(app, "token", user.getToken());
        PreferenceUtils.setPrefString(app, "rytoken", user.getRytoken());
        MainActivity main = home(user);
        ShadowActivity.IntentForResult opened = openSettings(main);
        SettingActivity settings = start(SettingActivity.class, opened.intent);

        Intent login = clickOpens(settings, R.string.pref_key_logout, LoginActivity.class);
        for (String key : new String[]{"id", "token", "rytoken"}) {
            // The default null is passed on purpose: a removed key would return null, so "" proves
            // the value was overwritten with an empty string.
            assertEquals(key, "", PreferenceUtils.getPrefString(app, key, null));
        }
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Robolectric does not return results between activities by itself, so the result of
        // settings is handed to home by hand.
        shadowOf(main).receiveResult(opened.intent, shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        assertTrue(main.isFinishing());
        // The login screen must be able to open from the Intent that logout sent.
        start(LoginActivity.class, login);
    }

    /** Jobs 16, 17: feedback opens with the traveller; the text is stored on the server, it closes. */
    @Test
    public void feedbackIsStoredOnServerAndCloses() {
        User user = newTraveller();
        SettingActivity settings = start(SettingActivity.class, openSettings(home(user)).intent);
        FeedbackActivity feedback = start(FeedbackActivity.class,
                clickOpens(settings, R.string.pref_key_feedback, FeedbackActivity.class));
        // Adding the traveller id gives each run its own text, so the stored entry can be matched
        // to this send.
        String text = "希望增加更多城市 " + user.getId();
        ((EditText) feedback.findViewById(R.id.edit_content)).setText(text);
        feedback.findViewById(R.id.btn_send).performClick();
        // The screen closes only after sending, so waiting for it to finish also waits for the
        // server call.
        waitFor(feedback::isFinishing);
        // The latest stored feedback is the one this send produced.
        Map<String, String> last = SERVER.feedbacks().get(SERVER.feedbacks().size() - 1);
        assertEquals(user.getId(), last.get("uid"));
        assertEquals(text, last.get("content"));
    }

    /** Job 18: the fee and order notices (types 1, 2, as the guide detail opens them). */
    @Test
    public void noticePagesLoadTheirPages() {
        // type 1 selects the fee notice and type 2 the order notice.
        assertPage(start(TravellerWebViewActivity.class,
                intent(TravellerWebViewActivity.class).putExtra("type", 1)), "fee_notice.html", "费用说明");
        assertPage(start(TravellerWebViewActivity.class,
                intent(TravellerWebViewActivity.class).putExtra("type", 2)), "order_notice.html", "预订须知");
    }

    /** The page loaded is the asset, which exists and is the titled page. */
    private static void assertPage(TravellerWebViewActivity page, String file, String title) {
        WebView web = (WebView) page.findViewById(R.id.web_view);
        // The URL names the asset loaded, so the page must come from the bundled file.
        assertEquals("file:///android_asset/" + file, shadowOf(web).getLastLoadedUrl());
        assertEquals(title, ((CollapsingToolbarLayout) page.findViewById(R.id.collapsing_layout))
                .getTitle().toString());
        try (InputStream in = page.getAssets().open(file)) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The asset file must contain the same title as an h3 heading, so the screen title and
            // the file content cannot drift apart.
            assertTrue(html, html.contains("<h3>" + title + "</h3>"));
        } catch (java.io.IOException e) {
            // A missing asset surfaces as a test failure, not as an unchecked exception.
            throw new AssertionError(e);
        }
    }
}
