/*
 * Robolectric tests that drive the account screen against the test server SERVER and check both
 * what the server stores and what the screen shows. Every test starts from a fresh traveller from
 * newTraveller. edit clicks a row, fills the dialog and confirms it. chooseFromPopup taps a row of
 * the picture popup. laidOut forces the gallery pager to make its pages, so tile and photoPages
 * can look at them. medias asks the server how many photos it holds, and upload seeds photos
 * straight through UploadFileRequest, waiting on a latch.
 */
package com.soltevo.findtour.traveller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltevo.common.network.UploadCallback;
import com.soltevo.findtour.traveller.activity.AccountSettingActivity;
import com.soltevo.findtour.traveller.activity.MainActivity;
import com.soltevo.findtour.traveller.constant.RequestConstant;
import com.soltevo.findtour.traveller.model.User;
import com.soltevo.findtour.traveller.network.UploadFileRequest;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job 15, the account screen, and the page counts of its gallery. */
public class AccountTest extends AppTestBase {
    /**
     * An absolute path to a PNG from the app's own resources; it is uploaded and then compared
     * byte for byte with what the server serves.
     */
    private static final File PNG =
            new File("src/main/res/mipmap-xxhdpi/default_avatar_round.png").getAbsoluteFile();

    /**
     * The edit endpoint whose request count SERVER.requests returns, used to check that each tap
     * sends one edit.
     */
    private static final String EDIT = "/api/tourist/editTourist.do";

    /** Each test has its own data folder; FileProvider would keep the first test's. */
    @Before
    public void forgetFileProviderRoots() {
        // sCache is reached by reflection; once it is empty, the next getUriForFile builds its
        // roots again for the current test's folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * The traveller goes in as the "user" extra, as the home screen's intent also does.
     */
    private static AccountSettingActivity open(User user) {
        return start(AccountSettingActivity.class,
                intent(AccountSettingActivity.class).putExtra("user", user));
    }

    /** Clicks the row, types into the edit dialog and confirms; the dialog. */
    private static Dialog edit(Activity a, int row, String input) {
        a.findViewById(row).performClick();
        // The row's click has just opened the edit dialog, so it is the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_edit)).setText(input);
        dialog.findViewById(R.id.confirm_btn).performClick();
        return dialog;
    }

    private static void saved(User u, Activity a, String key, int view, String value) {
        // The value must match in both places. For example, after typing " 小王 " the server's
        // "name" and the name text must both read "小王".
        waitFor(() -> value.equals(SERVER.user(u.getId()).get(key)) && value.equals(text(a, view)));
    }

    /** Chooses the row (take or choose) of the picture popup that the view opens. */
    private static void chooseFromPopup(View opener, int row) {
        opener.performClick();
        // The popup is found as the application's latest popup window, then its row is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(row).performClick();
    }

    private static void chooseFromPopup(View opener) {
        // Defaults to the choose-from-album row.
        chooseFromPopup(opener, R.id.picture_choose_text);
    }

    private static ViewPager gallery(Activity a) {
        return (ViewPager) a.findViewById(R.id.gallery_viewpager);
    }

    @Test
    public void editsAreSavedOnTheServerAndShown() {
        User u = newTraveller();
        AccountSettingActivity a = open(u);
        assertEquals(u.getName(), text(a, R.id.name_text));
        assertEquals(u.getMobile(), text(a, R.id.mobile_text));

        // the server trims the name: the screen shows the name it returns
        edit(a, R.id.name_text, " 小王 ");
        saved(u, a, "name", R.id.name_text, "小王");
        // Counted after the name edit, so the check below counts only the sex tap.
        int edits = SERVER.requests(EDIT);
        a.findViewById(R.id.sex_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_male).performClick();
        saved(u, a, "sex", R.id.sex_text, "男");
        settle();
        // A second request from the single sex tap would raise the count past edits + 1.
        assertEquals("one edit a tap", edits + 1, SERVER.requests(EDIT));
        edit(a, R.id.age_layout, "30");
        saved(u, a, "age", R.id.age_text, "30");
        String mobile = newMobile();
        edit(a, R.id.mobile_layout, mobile);
        saved(u, a, "mobile", R.id.mobile_text, mobile);
        edit(a, R.id.signature_layout, "爱旅行");
        saved(u, a, "signature", R.id.signature_text, "爱旅行");
    }

    @Test
    public void homeFetchesTheEditedTravellerWhenBack() {
        User u = newTraveller();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                intent(MainActivity.class).putExtra("user", u)).setup();
        home.get().findViewById(R.id.account_view).performClick();
        AccountSettingActivity a = start(AccountSettingActivity.class, nextStarted(home.get()));
        // Home is stopped while the account screen edits and is then restarted and resumed at the
        // next step, as when the user comes back.
        home.pause().stop();
        edit(a, R.id.name_text, "周游");
        saved(u, a, "name", R.id.name_text, "周游");
        home.restart().resume();
        waitFor(() -> "你好，周游".equals(text(home.get(), R.id.user_name_text)));
        home.get().findViewById(R.id.account_view).performClick();
        // A new account screen opened from home shows the edited name, so home hands over the
        // updated traveller.
        assertEquals("周游", text(start(AccountSettingActivity.class, nextStarted(home.get())), R.id.name_text));
    }

    @Test
    public void nonNumberAgeOrMobileIsRefused() {
        User u = newTraveller();
        AccountSettingActivity a = open(u);
        // The age is not made of digits; it is refused with a toast and the dialog stays open.
        Dialog age = edit(a, R.id.age_layout, "三十");
        assertEquals("无效的输入", latestToast());
        assertTrue(age.isShowing());
        // The spaces make the mobile invalid as well.
        Dialog mobile = edit(a, R.id.mobile_layout, "139 0000 0000");
        assertEquals("无效的输入", latestToast());
        assertTrue(mobile.isShowing());
    }

    @Test
    public void croppedAvatarBecomesThePortrait() throws IOException {
        User u = newTraveller();
        AccountSettingActivity a = open(u);
        // Granted before the click, so no permission request stands between the click and the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chooseFromPopup(a.findViewById(R.id.avatar_image));

        Intent pick = nextStarted(a);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PNG)));
        Intent crop = nextStarted(a);
        // The crop screen is handed the picked file as its input.
        assertEquals(Uri.fromFile(PNG), crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // The crop's output is the PNG itself, so the uploaded bytes must equal the file's.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(PNG)));

        waitFor(() -> !SERVER.user(u.getId()).get("portrait").isEmpty());
        String portrait = SERVER.user(u.getId()).get("portrait");
        // The portrait is served by the local test server.
        assertTrue(portrait, portrait.startsWith("http://127.0.0.1:"));
        try (InputStream served = new URL(portrait).openStream()) {
            assertArrayEquals(Files.readAllBytes(PNG.toPath()), served.readAllBytes());
        }
    }

    @Test
    public void pickedPhotoJoinsTheGalleryWhichShowsThePhotosOnOpening() throws IOException {
        User u = newTraveller();
        // Two seeded photos and the choose tile give the 3 pages checked below.
        upload(u, 2);
        AccountSettingActivity a = open(u);
        waitFor(() -> photoPages(a) == 2);
        assertEquals(3, gallery(a).getAdapter().getCount());

        chooseFromPopup(tile(a));
        Intent pick = nextStarted(a);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // a picker answers with a content URI, which names no file
        File shared = new File(a.getCacheDir(), "pic_crop/picked.png");
        shared.getParentFile().mkdirs();
        Files.copy(PNG.toPath(), shared.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The file lies in the pic_crop cache folder, which is shared under the
        // "<package>.fileprovider" authority, so the URI resolves.
        Uri content = FileProvider.getUriForFile(a, a.getPackageName() + ".fileprovider", shared);
        // No crop step follows: the picked photo is uploaded directly, and the gallery grows from
        // 2 to 3 photos.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(content));
        waitFor(() -> photoPages(a) == 3);
        assertEquals(4, gallery(a).getAdapter().getCount());
        assertEquals(3, medias(u));
    }

    /** The camera asks for the storage permission first, then writes the photo that joins. */
    @Test
    public void takenPhotoJoinsTheGalleryOnceThePermissionIsGranted() throws IOException {
        User u = newTraveller();
        AccountSettingActivity a = open(u);
        chooseFromPopup(tile(a), R.id.picture_take_text);
        // The camera path asks for WRITE_EXTERNAL_STORAGE; the test grants it and replays the
        // permission result itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent camera = nextStarted(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test plays the camera and writes the PNG bytes through the URI the intent names.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream photo = a.getContentResolver().openOutputStream(output)) {
            photo.write(Files.readAllBytes(PNG.toPath()));
        }
        // the camera answers with no data when it wrote to the output
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> photoPages(a) == 1);
        assertEquals(1, medias(u));
    }

    @Test
    public void refusedUploadClosesItsDialog() {
        User u = newTraveller();
        // A token the server refuses, so the upload fails.
        u.token = "expired";
        AccountSettingActivity a = open(u);
        chooseFromPopup(tile(a));
        shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(PNG)));
        // The upload's progress dialog is open right after the pick.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        // No photo page is added when the upload is refused.
        assertEquals(0, photoPages(a));
    }

    /** 0 photos: the tile and a blank page; 1 to 3: the photos and the tile; 4 or more: photos. */
    @Test
    public void galleryPageCounts() {
        User u = newTraveller();
        // Paired with pages by index. For example, 3 photos give 4 pages (3 photos and the tile),
        // while 5 photos give 5 pages and no tile.
        int[] photos = {0, 1, 3, 4, 5};
        int[] pages = {2, 2, 4, 4, 5};
        for (int i = 0; i < photos.length; i++) {
            int n = photos[i];
            // Uploads only the difference, as the same traveller is reused. Going from 1 to 3
            // photos uploads 2, and the first round uploads none.
            upload(u, n - medias(u));
            AccountSettingActivity a = open(u);
            waitFor(() -> photoPages(a) == n);
            assertEquals("pages with " + n, pages[i], gallery(a).getAdapter().getCount());
            assertEquals("choose tile with " + n, n < 4, tile(a) != null);
        }
    }

    /** Lays the pager out, so that it makes its pages. */
    private static ViewPager laidOut(Activity a) {
        ViewPager pager = gallery(a);
        // 0 is an UNSPECIFIED measure spec. Layout then lets the pager add its page views as
        // children.
        pager.measure(0, 0);
        pager.layout(0, 0, pager.getMeasuredWidth(), pager.getMeasuredHeight());
        return pager;
    }

    private static View tile(Activity a) {
        // Null when no laid-out page holds the choose tile.
        return laidOut(a).findViewById(R.id.blank_layout);
    }

    private static int photoPages(Activity a) {
        ViewPager pager = laidOut(a);
        int photos = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Photo pages are ImageView children; only the children the pager currently holds are
            // counted.
            if (pager.getChildAt(i) instanceof ImageView) photos++;
        }
        return photos;
    }

    private static int medias(User u) {
        // Lists the traveller's media of type "1" as owner. Each "path" key in the reply stands
        // for one photo.
        String json = post(RequestConstant.ZOOM_DU_GET_MEDIAS, "token", u.getToken(), "uid", "",
                "owner_id", u.getId(), "footid", "", "page", "", "type", "1");
        // A reply with two "path" keys splits into 3 pieces, giving 2.
        return json.split("\"path\"").length - 1;
    }

    /** Uploads n photos of the traveller straight to the server. */
    private static void upload(User u, int n) {
        // With n = 0 the latch starts at zero and await succeeds at once.
        CountDownLatch done = new CountDownLatch(n);
        for (int i = 0; i < n; i++) {
            UploadFileRequest.getInstance(RuntimeEnvironment.getApplication()).uploadFile(
                    RequestConstant.ZOOM_DU_TOURIST_UPLOAD_MEDIA, "image", u, PNG, "1",
                    new UploadCallback() {
                        @Override
                        public void onProgress(long current, long total, boolean finished) {
                        }

                        @Override
                        public void onFailure(Request request, IOException e) {
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            // Only the status matters here; closing the body releases the
                            // response.
                            response.body().close();
                            done.countDown();
                        }
                    });
        }
        try {
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
