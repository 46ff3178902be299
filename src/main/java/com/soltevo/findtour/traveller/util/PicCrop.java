package com.soltevo.findtour.traveller.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Takes a picture from the camera or the gallery, then lets uCrop cut a square avatar from it.
 * The caller forwards its onActivityResult here; the cropped file comes back through CropHandler.
 * The camera writes into the app's cache through the FileProvider "<package>.fileprovider"
 * (paths in res/xml/pic_crop_paths.xml), which the manifest must declare.
 */
public class PicCrop {
    /** Request codes; they differ from AccountSettingActivity's own (0, 1, 101, 102, 200, 300). */
    public static final int REQUEST_CAMERA = 1001;
    public static final int REQUEST_GALLERY = 1002;

    private static final String DIR = "pic_crop";
    private static final int AVATAR_SIZE = 512;

    /** Where the picture being cropped came from (REQUEST_CAMERA or REQUEST_GALLERY): the tag. */
    private static int sSource;

    public interface CropHandler {
        void handleCropResult(Uri uri, int tag);

        void handleCropError(Intent data);
    }

    /** Opens the camera, which writes its photo into the cache; the avatar crop follows. */
    public static void cropAvatarFromCamera(Activity activity) {
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                cameraFile(activity));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, intent, REQUEST_CAMERA);
    }

    /** The same as cropAvatarFromCamera: every crop here is the square avatar. */
    public static void cropFromCamera(Activity activity) {
        cropAvatarFromCamera(activity);
    }

    /** Opens the gallery to pick a picture; the avatar crop follows. */
    public static void cropAvatarFromGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        start(activity, intent, REQUEST_GALLERY);
    }

    /**
     * A camera or gallery result starts the square crop; the crop's result or error goes to the
     * handler. Other request codes are left alone.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                        CropHandler handler) {
        if (resultCode == UCrop.RESULT_ERROR) {
            handler.handleCropError(data);
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                startCrop(activity, Uri.fromFile(cameraFile(activity)), REQUEST_CAMERA);
                break;
            case REQUEST_GALLERY:
                if (data == null || data.getData() == null) {
                    handler.handleCropError(data);
                } else {
                    startCrop(activity, data.getData(), REQUEST_GALLERY);
                }
                break;
            case UCrop.REQUEST_CROP:
                handler.handleCropResult(UCrop.getOutput(data), sSource);
                break;
            default:
                break;
        }
    }

    private static void startCrop(Activity activity, Uri source, int from) {
        sSource = from;
        Uri destination = Uri.fromFile(new File(cacheDir(activity), "cropped_avatar.jpg"));
        UCrop.of(source, destination)
                .withAspectRatio(1, 1)
                .withMaxResultSize(AVATAR_SIZE, AVATAR_SIZE)
                .start(activity);
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可以打开图片的应用", Toast.LENGTH_SHORT).show();
        }
    }

    private static File cameraFile(Activity activity) {
        return new File(cacheDir(activity), "camera.jpg");
    }

    /** The cache folder that the FileProvider shares (res/xml/pic_crop_paths.xml). */
    public static File cacheDir(Activity activity) {
        File dir = new File(activity.getCacheDir(), DIR);
        dir.mkdirs();
        return dir;
    }
}
