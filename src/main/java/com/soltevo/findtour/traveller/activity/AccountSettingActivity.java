/*
 * Shows a traveller's profile (avatar, sex, age, name, mobile number, signature) and a horizontal
 * gallery of the user's uploaded images, and lets each item be edited. The User arrives as an
 * intent extra, and mUser holds it. Every edit dialog changes mUser and calls editUser, which
 * sends the whole user to the server and, on success, swaps in the returned user and redraws the
 * fields through initView. Avatar changes go through PicCrop's crop flow and then uploadAvatar.
 * Gallery images come from the camera or a picker, are staged in one cache file, and then go to
 * uploadImages. Upload replies reach the UI through the handler, which updates the avatar or
 * appends to mediasList, the list behind GalleryPagerAdapter.
 */
package com.soltevo.findtour.traveller.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;
import com.soltevo.common.model.BaseModel.Base;
import com.soltevo.common.network.UploadCallback;
import com.soltevo.common.utils.OakLog;
import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.constant.RequestConstant;
import com.soltevo.findtour.traveller.constant.ResponseConstant;
import com.soltevo.findtour.traveller.model.Media;
import com.soltevo.findtour.traveller.model.Source;
import com.soltevo.findtour.traveller.model.User;
import com.soltevo.findtour.traveller.network.HttpClientRequest;
import com.soltevo.findtour.traveller.network.UploadFileRequest;
import com.soltevo.findtour.traveller.util.PicCrop;
import com.soltevo.findtour.traveller.view.SelectPicturePopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import qiu.niorgai.StatusBarCompat;

/**
 * Receives the picture popup's choices through OnSelected and routes them to the avatar flows or
 * the gallery-image flows.
 */
public class AccountSettingActivity extends SwipeBackActivity implements
    SelectPicturePopupWindow.OnSelectedListener {

  /**
   * Permission request codes. onRequestPermissionsResult maps read to the gallery crop, write to
   * the camera crop, and the gallery photo's write to the plain camera.
   */
  protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
  protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;
  protected static final int REQUEST_IMAGE_WRITE_ACCESS_PERMISSION = 103;

  /**
   * Used both as the popup's row position (take a photo or choose one) and as the type value that
   * avatarImage and the gallery's choose page pass to showPopupWindow.
   */
  private static final int REQUEST_AVATAR_TAKE = 0;
  private static final int REQUEST_AVATAR_CHOOSE = 1;

  /**
   * Result codes for the gallery camera and picker intents, which onActivityResult handles
   * directly; any other result code is handed to PicCrop.
   */
  private static final int REQUEST_IMAGE_TAKE = 200;
  private static final int REQUEST_IMAGE_CHOOSE = 300;

  /**
   * Tag on the editUser requests, so cancelling the progress dialog drops only those; getMedias
   * uses an empty tag and is not affected.
   */
  private String REQ_TAG = AccountSettingActivity.class.getSimpleName();

  private TextView sexTextView;
  private TextView mAgeTextView;
  private TextView nameTextView;
  private TextView mMobileText;
  private TextView mSignatureText;

  private ImageView avatarImage;

  private View editSexView;

  /**
   * One popup instance is shared by the avatar click and the gallery's choose page; the type
   * passed when it is shown decides which flow a choice starts.
   */
  private SelectPicturePopupWindow mSelectPicturePopupWindow;

  /**
   * Both request fields are reassigned from getInstance before every call.
   */
  private HttpClientRequest mHttpRequest;
  private UploadFileRequest mUploadRequest;

  /**
   * Progress dialog shared by editUser, uploadAvatar and uploadImages; each creates one only when
   * none is showing, so overlapping calls reuse the dialog already on screen.
   */
  private MaterialDialog materialDialog;
  private AlertDialog mAlertDialog;

  /**
   * Backing list for GalleryPagerAdapter; getCount and instantiateItem read it directly, so it
   * must exist before the adapter is attached.
   */
  private List<Media> mediasList;
  private GalleryPagerAdapter mGalleryPagerAdapter;
  private ViewPager mGalleryViewPager;
  private LinearLayout mViewPagerContainer;

  /**
   * Current user; the edit dialogs change it in place before editUser sends it, and a successful
   * edit replaces it with the server's copy.
   */
  private User mUser;

  /**
   * One third of the screen width in pixels, set in setMediaGallery and used as the width of the
   * pager and of every page view.
   */
  private int pagerWidth = 0;

  /**
   * Upload callbacks post here instead of touching views themselves; this Handler is created with
   * the activity on the main thread, so handleMessage runs there. what 0 carries a Media for the
   * gallery, what 1 a Source for the avatar.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // Appends the uploaded image; because getItemPosition returns POSITION_NONE, the notify
        // rebuilds every page, so the choose page moves one slot right or disappears once four
        // images exist.
        case 0:
          Media m = (Media) msg.obj;
          mediasList.add(m);
          mGalleryPagerAdapter.notifyDataSetChanged();
          materialDialog.dismiss();
          break;
        // Loads the uploaded avatar path; an empty path leaves whatever the crop step already put
        // into avatarImage.
        case 1:
          Source source = (Source) msg.obj;
          if (!source.path.isEmpty()) {
            Picasso.with(getApplicationContext())
                .load(source.path)
                .placeholder(R.mipmap.default_avatar_round)
                .error(R.mipmap.default_avatar_round)
                .fit()
                .into(avatarImage);
          }
          materialDialog.dismiss();
          break;
        default:
          break;

      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // requestWindowFeature has to be called before setContentView, so on versions below 19 the
    // fullscreen setup happens before super.onCreate and the layout inflation.
    if (Build.VERSION.SDK_INT < 19) {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account);

    CollapsingToolbarLayout collapsingToolbarLayout =
        (CollapsingToolbarLayout) findViewById(R.id.collapsing_layout);
    AppBarLayout barLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
    Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    StatusBarCompat.setStatusBarColorForCollapsingToolbar(this, barLayout, collapsingToolbarLayout,
        mToolbar, 0);

    // The "user" extra is required, because initView reads its fields right away.
    mUser = getIntent().getParcelableExtra("user");
    initView(mUser);

    // The popup and its listener are set up only after initView, because avatarImage is found
    // inside initView.
    mSelectPicturePopupWindow = new SelectPicturePopupWindow(this);
    mSelectPicturePopupWindow.setOnSelectedListener(this);
    avatarImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mSelectPicturePopupWindow.showPopupWindow(AccountSettingActivity.this,
            REQUEST_AVATAR_TAKE);
      }
    });

    // Opens a small dialog with two radios; choosing one sends exactly one edit and closes the
    // dialog, and the radio's change listener does the sending whenever a radio goes from
    // unchecked to checked.
    editSexView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        final Dialog dialog = showEditDialog(R.layout.dialog_sex, 0.3f, 0.65f);
        final View femaleLayout = dialog.getWindow().findViewById(R.id.layout_female);
        final View maleLayout = dialog.getWindow().findViewById(R.id.layout_male);

        final RadioButton femaleRadio = (RadioButton) dialog.getWindow().findViewById(R.id
            .female_radio);
        final RadioButton maleRadio = (RadioButton) dialog.getWindow().findViewById(R.id.male_radio);
        // The current sex is pre-checked before any change listener is attached, so opening the
        // dialog never sends an edit. Any other value leaves both radios clear.
        if (mUser.getSex().equals("男")) {
          maleRadio.setChecked(true);
        } else if (mUser.getSex().equals("女")) {
          femaleRadio.setChecked(true);
        }
        femaleLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (maleRadio.isChecked()) {
              maleRadio.setChecked(false);
            }
            if (!femaleRadio.isChecked()) {
              // Checking the radio sends the one edit, through the radio's listener.
              femaleRadio.setChecked(true);
              return;
            }
            dialog.dismiss();
            mUser.setSex("女");
            editUser();
          }
        });
        // Fires only on a change to checked, which the layout click above triggers; clearing the
        // male radio here lets only one radio stay checked.
        femaleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
              maleRadio.setChecked(false);
              dialog.dismiss();
              mUser.setSex("女");
              editUser();
            }
          }
        });
        maleLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (femaleRadio.isChecked()) {
              femaleRadio.setChecked(false);
            }
            if (!maleRadio.isChecked()) {
              // Checking the radio sends the one edit, through the radio's listener.
              maleRadio.setChecked(true);
              return;
            }
            dialog.dismiss();
            mUser.setSex("男");
            editUser();
          }
        });
        // Same as the female listener, except editUser is called before the dialog is dismissed.
        maleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
              femaleRadio.setChecked(false);
              mUser.setSex("男");
              editUser();
              dialog.dismiss();
            }
          }
        });
      }
    });
    // An empty name is ignored, but the dialog still closes, so confirming blank text just cancels
    // the edit.
    nameTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        final Dialog dialog = showEditDialog(R.layout.dialog_edit, 0.2f, 0.8f);
        final EditText inputEdit = (EditText) dialog.getWindow().findViewById(R.id.input_edit);
        inputEdit.setText(mUser.getName());
        View confirmView = dialog.getWindow().findViewById(R.id.confirm_btn);
        confirmView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            String userName = inputEdit.getText().toString();
            if (!userName.isEmpty()) {
              mUser.setName(userName);
              editUser();
            }
            dialog.dismiss();
          }
        });
        final View cancelView = dialog.getWindow().findViewById(R.id.cancel_btn);
        cancelView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.dismiss();
          }
        });
      }
    });
    // The age must parse as an int before it is stored. It is saved as the typed string, and the
    // dialog stays open on invalid input so it can be corrected.
    View ageEdit = findViewById(R.id.age_layout);
    ageEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        final Dialog dialog = showEditDialog(R.layout.dialog_edit, 0.2f, 0.8f);
        final EditText inputEdit = (EditText) dialog.getWindow().findViewById(R.id.input_edit);
        inputEdit.setText(mUser.getAge());
        View confirmView = dialog.getWindow().findViewById(R.id.confirm_btn);
        confirmView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            String age = inputEdit.getText().toString();
            try {
              Integer.parseInt(age);
              // is an integer!
            } catch (Exception e) {
              Toast.makeText(getApplicationContext(), "无效的输入", Toast.LENGTH_SHORT).show();
              // not an integer!
              return;
            }
            if (age.isEmpty()) {
              Toast.makeText(getApplicationContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
            } else {
              mUser.setAge(age);
              editUser();
              dialog.dismiss();
            }

          }
        });
        final View cancelView = dialog.getWindow().findViewById(R.id.cancel_btn);
        cancelView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.dismiss();
          }
        });
      }
    });
    // The mobile number must parse as a long, which also accepts a single leading plus or minus
    // sign. It is stored exactly as typed.
    View mobileEdit = findViewById(R.id.mobile_layout);
    mobileEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        final Dialog dialog = showEditDialog(R.layout.dialog_edit, 0.2f, 0.8f);
        final EditText inputEdit = (EditText) dialog.getWindow().findViewById(R.id.input_edit);
        inputEdit.setText(mUser.getMobile());
        View confirmView = dialog.getWindow().findViewById(R.id.confirm_btn);
        confirmView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            String mobile = inputEdit.getText().toString();
            try {
              // phone numbers can exceed the int range
              Long.parseLong(mobile);
              // is a number!
            } catch (Exception e) {
              Toast.makeText(getApplicationContext(), "无效的输入", Toast.LENGTH_SHORT).show();
              // not a number!
              return;
            }
            if (mobile.isEmpty()) {
              Toast.makeText(getApplicationContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
            } else {
              mUser.setMobile(mobile);
              editUser();
              dialog.dismiss();
            }

          }
        });
        final View cancelView = dialog.getWindow().findViewById(R.id.cancel_btn);
        cancelView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.dismiss();
          }
        });
      }
    });

    // The signature is saved without any check, so confirming empty text clears it on the server.
    View signatureLayout = findViewById(R.id.signature_layout);
    signatureLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        final Dialog dialog = showEditDialog(R.layout.dialog_edit, 0.5f, 0.8f);
        final EditText inputEdit = (EditText) dialog.getWindow().findViewById(R.id.input_edit);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();

        inputEdit.setLayoutParams(new LinearLayout.LayoutParams((int) (d.getHeight() * 0.3),
            (int) (d.getWidth() * 0.65)));
        inputEdit.setText(mUser.getSignature());
        View confirmView = dialog.getWindow().findViewById(R.id.confirm_btn);
        confirmView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            String signature = inputEdit.getText().toString();
            mUser.setSignature(signature);
            editUser();
            dialog.dismiss();
          }
        });
        final View cancelView = dialog.getWindow().findViewById(R.id.cancel_btn);
        cancelView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.dismiss();
          }
        });
      }
    });
    // Order matters: setMediaGallery creates mediasList and the adapter that the getMedias
    // response writes into.
    setMediaGallery();
    getMedias(RequestConstant.TYPE_IMAGES);

  }

  /**
   * Sends the whole of mUser as one edit request. The progress dialog can be cancelled, which
   * cancels requests tagged REQ_TAG; on a failure code or an error the local mUser keeps the
   * edited value even though the server refused it.
   */
  private void editUser() {
    // If an upload dialog is already showing, it is reused and this cancel listener is not
    // attached.
    if (materialDialog == null || !materialDialog.isShowing()) {
      materialDialog = new MaterialDialog.Builder(this)
          .content("修改用户信息中...")
          .progress(true, 0)
          .cancelable(true)
          .show();
      materialDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
          if (mHttpRequest != null) {
            mHttpRequest.cancelAllRequests(REQ_TAG);
          }
        }
      });
    }
    // The success branch parses the reply as Base<User>; any code other than SUCESS shows a toast
    // and keeps the views as they were.
    mHttpRequest = HttpClientRequest.getInstance(this);
    mHttpRequest.editUser(mUser, new Response.Listener() {
      @Override
      public void onResponse(Object response) {
        String jsonStr = response.toString();
        OakLog.d(jsonStr);
        Type jsonType = new TypeToken<Base<User>>() {
        }.getType();
        Base<User> base = new Gson().fromJson(jsonStr, jsonType);
        if (base.getCode() == ResponseConstant.SUCESS) {
          // initView reads mUser, so it takes the user the server returned.
          mUser = base.getRs();
          initView(mUser);
        } else {
          Toast.makeText(getApplicationContext(), "修改用户信息失败", Toast.LENGTH_LONG).show();
        }
        materialDialog.dismiss();
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        OakLog.e(error.getMessage());
        Toast.makeText(getApplicationContext(), "修改用户信息失败", Toast.LENGTH_LONG).show();
        materialDialog.dismiss();
      }
    }, REQ_TAG);

  }

  @Override
  public void OnSelected(View v, int position, int type) {
    switch (position) {
      case REQUEST_AVATAR_TAKE:
        if (type == 0) {
          takeAvatar();
        } else if (type == 1) {
          takeImage();
        }
        break;
      case REQUEST_AVATAR_CHOOSE:
        if (type == 0) {
          pickFromGallery();
        } else if (type == 1) {
          chooseImage();
        }
        break;
      case 2:
        mSelectPicturePopupWindow.dismissPopupWindow();
        break;
      default:
        break;
    }
  }

  /**
   * Needs write access first. When it is missing, the popup stays open and the permission result
   * continues the flow under REQUEST_STORAGE_WRITE_ACCESS_PERMISSION.
   */
  private void takeAvatar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
        ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
      requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
          "选择图片需要读取存储权限", REQUEST_STORAGE_WRITE_ACCESS_PERMISSION);
    } else {
      mSelectPicturePopupWindow.dismissPopupWindow();
      PicCrop.cropAvatarFromCamera(this);
    }
  }

  /**
   * After a grant, onRequestPermissionsResult calls this method again, which checks the permission
   * again and then launches the camera.
   */
  private void takeImage() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
        ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED) {

      requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
          "选择图片需要读取存储权限",
          REQUEST_IMAGE_WRITE_ACCESS_PERMISSION);
    } else {
      mSelectPicturePopupWindow.dismissPopupWindow();
      Intent intent = new Intent();
      intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // The camera writes the photo into galleryPhoto(), through PicCrop's FileProvider.
      intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
          getPackageName() + ".fileprovider", galleryPhoto()));
      intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      startActivityForResult(intent, REQUEST_IMAGE_TAKE);
    }
  }

  /** The gallery photo to upload, in the cache folder that PicCrop's FileProvider shares. */
  private File galleryPhoto() {
    return new File(PicCrop.cacheDir(this), "gallery_photo.jpg");
  }

  /**
   * Opens the system content picker with no permission check; onActivityResult copies the returned
   * URI's bytes into the staging file.
   */
  private void chooseImage() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("image/*");
    startActivityForResult(intent, REQUEST_IMAGE_CHOOSE);
  }

  /**
   * Like takeAvatar, but with read permission; a grant resumes the flow at
   * PicCrop.cropAvatarFromGallery.
   */
  private void pickFromGallery() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
        ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
      requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE,
          "选择图片需要读取存储权限", REQUEST_STORAGE_READ_ACCESS_PERMISSION);
    } else {
      mSelectPicturePopupWindow.dismissPopupWindow();
      PicCrop.cropAvatarFromGallery(this);
    }
  }

  /**
   * @param requestCode  The request code passed in
   *                     {@link ActivityCompat#requestPermissions(
android.app.Activity, String[], int)}
   * @param permissions  The requested permissions. Never null.
   * @param grantResults The grant results for the corresponding permissions
   *                     which is either {@link PackageManager#PERMISSION_GRANTED}
   *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    // Only the first grant result is checked, because each request asks for a single permission; a
    // denial or an empty result does nothing more.
    switch (requestCode) {
      case REQUEST_STORAGE_READ_ACCESS_PERMISSION:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          PicCrop.cropAvatarFromGallery(this);
        }
        break;
      case REQUEST_STORAGE_WRITE_ACCESS_PERMISSION:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          PicCrop.cropFromCamera(this);
        }
        break;
      case REQUEST_IMAGE_WRITE_ACCESS_PERMISSION:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          takeImage();
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  /**
   * Nothing is handled unless the result is RESULT_OK, including the PicCrop branch; super is
   * always called afterwards.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      switch (requestCode) {

        case REQUEST_IMAGE_CHOOSE:
          Uri selectedUri = data.getData();
          // A picked content URI names no file, so its bytes are copied into galleryPhoto().
          File file = galleryPhoto();
          try {
            InputStream in = getContentResolver().openInputStream(selectedUri);
            BufferedSink sink = Okio.buffer(Okio.sink(file));
            sink.writeAll(Okio.source(in));
            sink.close();
            in.close();
          } catch (IOException e) {
            OakLog.e("image copy: ", e);
            Toast.makeText(this, "无法读取选择的图片", Toast.LENGTH_SHORT).show();
            break;
          }
          uploadImages(file);
          break;
        case REQUEST_IMAGE_TAKE:
          // The camera wrote the photo into the file that takeImage gave it.
          uploadImages(galleryPhoto());
          break;
        default:
          // Any other request code is treated as a crop flow; PicCrop reports back through
          // handleCrop on success and handleCropErr on failure.
          PicCrop.onActivityResult(requestCode, resultCode, data, this,
              new PicCrop.CropHandler() {
                @Override
                public void handleCropResult(Uri result, int tag) {
                  handleCrop(result);
                }

                @Override
                public void handleCropError(Intent result) {
                  handleCropErr(result);
                }
              });
          break;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Shows the cropped image right away, then uploads the file named by the URI's path. A read
   * failure leaves a null bitmap, but the upload still runs.
   */
  private void handleCrop(Uri resultUri) {
    if (resultUri != null) {
      Bitmap bitmap = null;
      try {
        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      avatarImage.setImageBitmap(bitmap);
      File file = new File(resultUri.getPath());
      uploadAvatar(file);
    } else {
      Toast.makeText(this, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Shows uCrop's error message when the result carries one, and a generic toast otherwise.
   */
  private void handleCropErr(Intent result) {

    final Throwable cropError = UCrop.getError(result);

    if (cropError != null) {
      OakLog.e("handleCropError: ", cropError);
      Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(this, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
    }

  }

  /**
   * Does nothing below API 23. From API 23 on, if the system says a rationale is due, the request
   * is made only after the user accepts the explanation dialog; otherwise it is made directly. The
   * answer arrives in onRequestPermissionsResult with the given requestCode.
   */
  protected void requestPermission(final String permission, String
      rationale, final int requestCode) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (shouldShowRequestPermissionRationale(permission)) {
        showAlertDialog("请求权限", rationale,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                  //re-request
                  requestPermissions(
                      new String[]{permission},
                      requestCode);
                }
              }
            }, "确定", null, "取消");
      } else {
        requestPermissions(new String[]{permission}, requestCode);
      }
    }
  }

  /**
   * This method shows dialog with given title & message.
   * Also there is an option to pass onClickListener for positive & negative button.
   *
   * @param title                         - dialog title
   * @param message                       - dialog message
   * @param onPositiveButtonClickListener - listener for positive button
   * @param positiveText                  - positive button text
   * @param onNegativeButtonClickListener - listener for negative button
   * @param negativeText                  - negative button text
   */
  protected void showAlertDialog(@Nullable String title, @Nullable String message,
                                 @Nullable DialogInterface.OnClickListener onPositiveButtonClickListener
      , @NonNull String positiveText, @Nullable DialogInterface.OnClickListener
                                     onNegativeButtonClickListener
      , @NonNull String negativeText) {
    // Keeps the shown dialog in mAlertDialog, replacing any earlier one.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
    builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
    mAlertDialog = builder.show();
  }

  /**
   * Uploads a cropped avatar as an image of type TYPE_AVATAR for mUser; on success the Source
   * result is posted to the handler with what 1.
   */
  private void uploadAvatar(File avatar) {
    // Unlike editUser, this dialog cannot be cancelled. It closes through the handler, a refusal
    // or onFailure.
    if (materialDialog == null || !materialDialog.isShowing()) {
      materialDialog = new MaterialDialog.Builder(this)
          .content("上传头像中...")
          .progress(true, 0)
          .cancelable(false)
          .show();
    }
    // The user id goes in the query string; uploadImages adds "&type=1" to the same endpoint.
    mUploadRequest = UploadFileRequest.getInstance(this);
    mUploadRequest.uploadFile(
        RequestConstant.ZOOM_DU_TOURIST_UPLOAD_MEDIA + "?uid=" + mUser.getId(),
        RequestConstant.IMAGE,
        mUser,
        avatar,
        RequestConstant.TYPE_AVATAR,
        new UploadCallback() {
          @Override
          public void onProgress(long currentBytesCount, long totalBytesCount, boolean done) {

          }

          @Override
          public void onFailure(Request request, IOException e) {
            e.printStackTrace();
            materialDialog.dismiss();
          }

          @Override
          public void onResponse(com.squareup.okhttp.Response response) throws IOException {
            String jsonStr = response.body().string();
            OakLog.d(jsonStr);
            Type jsonType = new TypeToken<Base<Source>>() {
            }.getType();
            Base<Source> base = new Gson().fromJson(jsonStr, jsonType);
            // Any code other than SUCESS only closes the dialog, with no message.
            if (base.getCode() == ResponseConstant.SUCESS) {
              Message msg = new Message();
              msg.what = 1;
              msg.obj = base.getRs();
              handler.sendMessage(msg);
            } else {
              materialDialog.dismiss();
            }
          }
        }
    );
  }

  /**
   * Uploads the staged gallery photo as TYPE_IMAGES; on success the returned Media is posted to
   * the handler with what 0, which adds it to the pager.
   */
  private void uploadImages(File image) {
    if (materialDialog == null || !materialDialog.isShowing()) {
      materialDialog = new MaterialDialog.Builder(this)
          .content("上传中...")
          .progress(true, 0)
          .cancelable(false)
          .show();
    }
    mUploadRequest = UploadFileRequest.getInstance(this);
    OakLog.d(mUser.getId());
    mUploadRequest.uploadFile(
        RequestConstant.ZOOM_DU_TOURIST_UPLOAD_MEDIA + "?uid=" + mUser.getId() + "&type=1",
        RequestConstant.IMAGE,
        mUser,
        image,
        RequestConstant.TYPE_IMAGES,
        new UploadCallback() {
          @Override
          public void onProgress(long currentBytesCount, long totalBytesCount, boolean done) {

          }

          @Override
          public void onFailure(Request request, IOException e) {
            e.printStackTrace();
            materialDialog.dismiss();
          }

          @Override
          public void onResponse(com.squareup.okhttp.Response response) throws IOException {
            String jsonStr = response.body().string();
            OakLog.d(jsonStr);
            Type jsonType = new TypeToken<Base<Media>>() {
            }.getType();
            Base<Media> base = new Gson().fromJson(jsonStr, jsonType);
            // As in uploadAvatar, a failure code only closes the progress dialog.
            if (base.getCode() == ResponseConstant.SUCESS) {
              Message msg = new Message();
              msg.obj = base.getRs();
              msg.what = 0;
              handler.sendMessage(msg);
            } else {
              materialDialog.dismiss();
            }
          }
        }
    );
  }

  /**
   * An open picture popup is closed first, so the first back press does not leave the screen.
   */
  @Override
  public void onBackPressed() {

    if (mSelectPicturePopupWindow != null && mSelectPicturePopupWindow.isShowing()) {
      mSelectPicturePopupWindow.dismissPopupWindow();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Shows a dialog with the given layout, sized as fractions of the display. For example, on a
   * 1080x1920 display, height 0.2 and width 0.8 give 384 by 864 pixels. The attributes are set
   * after show, and the caller finds its views through the returned dialog's window.
   */
  public Dialog showEditDialog(int layout, float height, float width) {
    final Dialog dialog = new Dialog(this, R.style.dialog_ios_style);
    dialog.setContentView(layout);
    dialog.show();
    WindowManager m = getWindowManager();
    Display d = m.getDefaultDisplay();  //获取屏幕宽、高用
    android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
    p.height = (int) (d.getHeight() * height);
    p.width = (int) (d.getWidth() * width);
    dialog.getWindow().setAttributes(p);     //设置生效
    return dialog;
  }

  /**
   * Finds the profile views again and fills them. Each text field is written only when its value
   * is non-empty, so an empty value leaves whatever the view already shows. editSexView and
   * avatarImage are assigned here and used by onCreate's listeners.
   */
  private void initView(User user) {
    avatarImage = (ImageView) findViewById(R.id.avatar_image);
    if (!user.getPortrait().isEmpty()) {
      Picasso.with(this)
          .load(user.getPortrait())
          .placeholder(R.mipmap.default_avatar_round)
          .error(R.mipmap.default_avatar_round)
          .fit()
          .into(avatarImage);
    }
    sexTextView = (TextView) findViewById(R.id.sex_text);
    if (!mUser.getSex().isEmpty()) {
      sexTextView.setText(mUser.getSex());
    }
    mAgeTextView = (TextView) findViewById(R.id.age_text);
    if (!mUser.getAge().isEmpty()) {
      mAgeTextView.setText(mUser.getAge());
    }
    editSexView = findViewById(R.id.sex_layout);

    nameTextView = (TextView) findViewById(R.id.name_text);
    if (!mUser.getName().isEmpty()) {
      nameTextView.setText(mUser.getName());
    }
    mMobileText = (TextView) findViewById(R.id.mobile_text);
    if (!mUser.getMobile().isEmpty()) {
      mMobileText.setText(mUser.getMobile());
    }
    mSignatureText = (TextView) findViewById(R.id.signature_text);
    if (!mUser.getSignature().isEmpty()) {
      mSignatureText.setText(mUser.getSignature());
    }

  }

  /**
   * Makes the pager one third of the screen wide so neighbouring pages show beside it. For
   * example, a 1080-pixel-wide screen gives pagerWidth 360. Touches on the surrounding container
   * are forwarded to the pager, so swipes outside its narrow bounds still scroll it.
   */
  private void setMediaGallery() {

    mGalleryViewPager = (ViewPager) findViewById(R.id.gallery_viewpager);
    mViewPagerContainer = (LinearLayout) findViewById(R.id.gallery_viewpager_layout);

    pagerWidth = (int) (getResources().getDisplayMetrics().widthPixels * 1f / 3);

    mGalleryViewPager.measure(0, 0);

    ViewGroup.LayoutParams lp = mGalleryViewPager.getLayoutParams();

    // With no layout params yet, the page is made square at pagerWidth; otherwise only the width
    // changes and the layout's height is kept.
    if (lp == null) {
      lp = new ViewGroup.LayoutParams(pagerWidth, pagerWidth);
    } else {
      lp.width = pagerWidth;
    }

    mGalleryViewPager.setLayoutParams(lp);

    // Keeps up to four pages on each side alive, so the visible neighbours are not destroyed while
    // the user scrolls.
    mGalleryViewPager.setOffscreenPageLimit(4);

    mGalleryViewPager.setPageMargin(10);

    mediasList = new ArrayList<>();

    mGalleryPagerAdapter = new GalleryPagerAdapter(this);

    mGalleryViewPager.setAdapter(mGalleryPagerAdapter);

    // Redraws the container on every scroll step, so pages drawn beyond the pager's own width
    // follow the movement.
    mGalleryViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int
          positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset,
            positionOffsetPixels);
        if (mViewPagerContainer != null) {
          mViewPagerContainer.invalidate();
        }
      }
    });

    mViewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return mGalleryViewPager.dispatchTouchEvent(event);
      }
    });

  }

  /**
   * Loads the user's media of the given type once and appends it; only a success with a non-empty
   * list changes anything, and errors are ignored.
   */
  private void getMedias(String type) {
    mHttpRequest = HttpClientRequest.getInstance(this);
    mHttpRequest.getMedias(mUser.getToken(), "", mUser.getId(), "", "", type, new Response
        .Listener() {
      @Override
      public void onResponse(Object response) {
        String jsonStr = response.toString();
        OakLog.d(jsonStr);
        Type jsonType = new TypeToken<Base<List<Media>>>() {
        }.getType();
        Base<List<Media>> base = new Gson().fromJson(jsonStr, jsonType);
        if (base.getCode() == ResponseConstant.SUCESS && base.getRs().size() > 0) {
          List<Media> medias = base.getRs();
          mediasList.addAll(medias);
          mGalleryPagerAdapter.notifyDataSetChanged();
          // ViewPager clamps a target beyond the last page to the last page. For example, two
          // media in an empty list give a count of 3, and target 3 becomes page 2, the choose
          // page.
          mGalleryViewPager.setCurrentItem(medias.size() + 1);
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

      }
    }, "");
  }

  /**
   * Page adapter over mediasList. Pages are image views for stored media, plus one choose page
   * that opens the popup while fewer than four images exist, and one blank filler page when the
   * list is empty.
   */
  private class GalleryPagerAdapter extends PagerAdapter {

    private Context mContext;

    public GalleryPagerAdapter(Context context) {
      mContext = context;
    }

    @Override
    public int getCount() {
      // Empty list gives 2 pages (choose and blank). One to three items give size+1 pages, the
      // extra being the choose page. Four or more items give exactly size pages, so the choose
      // page is gone. For example, 3 items give 4 pages and 4 items give 4.
      return mediasList.size() == 0 ? 2 : mediasList.size() < 4 && mediasList.size() > 0 ?
          mediasList.size() + 1 : mediasList.size();
    }

    @Override
    public int getItemPosition(Object object) {
      // Returning POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages,
      // which keeps the choose page's slot right as items are added.
      return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
      return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
      container.removeView((View) object);
    }

    /**
     * Each page object is the View itself, which isViewFromObject relies on. With an empty list,
     * position 0 is the choose page and position 1 is blank. Otherwise, a position past the last
     * item is the choose page unless the list holds exactly four. For example, with 2 items,
     * position 2 is the choose page.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      OakLog.d("position   " + position);
      OakLog.d("size   " + mediasList.size());
      View view;
      if (mediasList.size() == 0 || (position > mediasList.size() - 1 && mediasList.size() != 4)) {
        if (mediasList.size() == 0 && position != 0) {
          view = createBlankView();
          container.addView(view);
        } else {
          view = createChooseView();
          container.addView(view);
        }
      } else {
        ImageView imageView = createImageView();
        String image = mediasList.get(position).getPath();
        if (!image.isEmpty()) {

          Picasso.with(AccountSettingActivity.this).load(image).fit().into(imageView);
        }
        container.addView(imageView);
        view = imageView;
      }
      return view;
    }

    /**
     * The image page gets the pager's third-of-screen width and the full height, and fits the
     * picture inside it.
     */
    public ImageView createImageView() {
      OakLog.d("createImageView");
      ImageView iv = new ImageView(AccountSettingActivity.this);
      ViewGroup.LayoutParams lp = iv.getLayoutParams();
      if (lp == null) {
        lp = new ViewGroup.LayoutParams(pagerWidth,
            LinearLayout.LayoutParams.MATCH_PARENT);
      } else {
        lp.width = pagerWidth;
        lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
      }
      iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
      iv.setLayoutParams(lp);
      return iv;
    }

    /**
     * Inflates the choose layout; tapping it opens the popup with type 1, so its camera and pick
     * rows upload into the gallery instead of changing the avatar.
     */
    public View createChooseView() {

      OakLog.d("createChooseView");
      View view = LinearLayout.inflate(mContext,
          R.layout.blank_view_pager, null);
      final View blankView = view.findViewById(R.id.blank_layout);
      blankView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          OakLog.d("dsfdsfdsf");
          mSelectPicturePopupWindow.showPopupWindow(AccountSettingActivity.this,
              REQUEST_AVATAR_CHOOSE);
        }
      });
      return view;
    }

    /**
     * A plain empty View shown beside the choose page while there are no media.
     */
    public View createBlankView() {
      OakLog.d("createBlankView");
      View view = new View(AccountSettingActivity.this);
      ViewGroup.LayoutParams lp = view.getLayoutParams();
      if (lp == null) {
        lp = new ViewGroup.LayoutParams(pagerWidth,
            LinearLayout.LayoutParams.MATCH_PARENT);
      } else {
        lp.width = pagerWidth;
        lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
      }
      return view;
    }

  }
}
