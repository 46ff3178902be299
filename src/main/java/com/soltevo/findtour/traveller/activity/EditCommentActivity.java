/*
 * Lets the user rate a guide and write a comment for the order passed in the intent, then send it
 * from the toolbar. The send item checks the input in onMenuItemClick: empty text or a zero rating
 * shows a toast and stops there. Otherwise postComment sends the rating as a whole number and
 * finishes the screen on a success code. The photo flow runs through startActivityForResult:
 * OnSelected maps the picker position to the camera or the gallery, and onActivityResult reads the
 * returned URI and, for camera results, queries and logs path, size and name.
 */
package com.soltevo.findtour.traveller.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltevo.common.model.BaseModel.Base;
import com.soltevo.common.utils.OakLog;
import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.adapter.GalleryAdapter;
import com.soltevo.findtour.traveller.constant.ResponseConstant;
import com.soltevo.findtour.traveller.model.Media;
import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.network.HttpClientRequest;
import com.soltevo.findtour.traveller.view.SelectPicturePopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import qiu.niorgai.StatusBarCompat;

/**
 * Posts a star rating and comment text for the order's user, order and guide. It also holds a horizontal
 * media gallery and the photo source picker callbacks.
 */
public class EditCommentActivity extends SwipeBackActivity implements SelectPicturePopupWindow.OnSelectedListener {

    /**
     * postComment reads this order's user id, order id and guide id, so the order must carry a
     * user and a guide.
     */
    private Order mOrder;

    private EditText mContentEdit;
    private HttpClientRequest mHttpRequest;
    /**
     * The GalleryAdapter holds this list by reference. It starts empty.
     */
    private List<Media> medias;
    private RecyclerView mRecyclerView;
    private GalleryAdapter mAdapter;
    private MaterialRatingBar materialRatingBar;
    private TextView mScoreText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, so the fullscreen setup for older
        // API levels comes ahead of super.onCreate.
        if (Build.VERSION.SDK_INT < 19) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        mOrder = getIntent().getParcelableExtra("order");
        setContentView(R.layout.activity_edit_comment);
        mContentEdit = (EditText) findViewById(R.id.comment_content_edit);
        materialRatingBar = (MaterialRatingBar) findViewById(R.id.rating_bar);

        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_layout);
        AppBarLayout barLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        StatusBarCompat.setStatusBarColorForCollapsingToolbar(this, barLayout, collapsingToolbarLayout, mToolbar, 0);

        // The send menu is inflated directly into the toolbar, so its clicks reach the toolbar
        // listener below rather than onOptionsItemSelected.
        mToolbar.inflateMenu(R.menu.send_menu);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_send:
                        // The checks run in order, text first and then rating, so an empty comment
                        // with no stars reports only the text error. A valid send returns true as
                        // soon as the request has been started, before any reply.
                        if (mContentEdit.getText().toString().isEmpty()) {
                            Toast.makeText(getApplicationContext(), "评价内容不能为空", Toast.LENGTH_SHORT).show();
                            return false;
                        } else if (materialRatingBar.getRating() == 0) {
                            Toast.makeText(getApplicationContext(), "请选择导游评分", Toast.LENGTH_SHORT).show();
                            return false;
                        } else {
                            postComment();
                        }
                        break;
                }
                return true;
            }
        });

        final TextView scoreTextView = (TextView) findViewById(R.id.score_text);
        materialRatingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                // Concatenating with an empty string prints the float form, for example 4.0 for
                // four stars.
                scoreTextView.setText(rating + "");
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal);
        // 设置LinearLayoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The horizontal orientation makes the gallery a side-scrolling strip of media items.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        medias = new ArrayList<Media>();
        mAdapter = new GalleryAdapter(this, medias);
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * The HTTP helper is fetched on the first send and reused for later sends.
     */
    private void postComment() {
        if (this.mHttpRequest == null) {
            this.mHttpRequest = HttpClientRequest.getInstance(this);
        }

        String content = mContentEdit.getText().toString();

        // The rating is cast to an int and sent as a string, so 3.5 stars is sent as "3".
        mHttpRequest.postComment(mOrder.getUser().getId(), mOrder.getId(), mOrder.getGuide().getId(), content, (int) materialRatingBar.getRating() + "", "", new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String jsonStr = response.toString();
                OakLog.d(jsonStr);
                Type jsonType = new TypeToken<Base<Object>>() {
                }.getType();
                Base<Object> base = new Gson().fromJson(jsonStr, jsonType);
                // Only a success code closes the screen. Any other code, or a network error, keeps
                // the text and rating so the user can send again.
                if (base.getCode() == ResponseConstant.SUCESS) {
                    Toast.makeText(getApplicationContext(), "评价成功！", Toast.LENGTH_SHORT).show();
                    EditCommentActivity.this.finish();
                } else {
                    Toast.makeText(getApplicationContext(), "评价失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), "评价失败", Toast.LENGTH_SHORT).show();
            }
        }, "");

    }

    /**
     * Creates the photo source popup and registers this activity as its listener, so the user's
     * choice comes back through OnSelected.
     */
    public void showChooseDialog() {
        SelectPicturePopupWindow mSelectPicturePopupWindow = new SelectPicturePopupWindow(this);
        mSelectPicturePopupWindow.setOnSelectedListener(this);
    }

    /**
     * These request codes let onActivityResult tell a camera result from a gallery pick.
     */
    private static final int REQUEST_IMAGE_TAKE = 200;
    private static final int REQUEST_IMAGE_CHOOSE = 201;

    private void takeImage() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(intent, REQUEST_IMAGE_TAKE);

    }

    private void chooseImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_IMAGE_CHOOSE);
    }


    /**
     * Position 0 opens the camera and position 1 the gallery picker. Other positions, and the type
     * argument, are ignored.
     */
    @Override
    public void OnSelected(View v, int position, int type) {
        switch (position) {
            case 0:
                takeImage();
                break;
            case 1:
                chooseImage();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go straight to the superclass and get no handling here.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case REQUEST_IMAGE_TAKE:
                // A camera started without an output target may answer with no URI.
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    break;
                }
                ContentResolver cr = this.getContentResolver();
                // Columns 1, 2 and 3 of the first row are read by index and logged as path, size
                // and name, in the order that the projection asks for them.
                Cursor cursor = cr.query(uri, new String[]{MediaStore.MediaColumns._ID,
                        MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
                        MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
                if (cursor == null) {
                    break;
                }
                // When the query returns no row, the cursor is closed before leaving the case so
                // it is not left open.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    break;
                }
                String v_path = cursor.getString(1);
                String v_size = cursor.getString(2);
                String v_name = cursor.getString(3);
                cursor.close();

                OakLog.e("v_path=" + v_path);
                OakLog.e("v_size=" + v_size);
                OakLog.e("v_name=" + v_name);

                break;
            case REQUEST_IMAGE_CHOOSE:
                Uri selectedUri = data.getData();
                String tmpPath = selectedUri.getPath();
                break;
        }

        // Successful results reach the superclass here, and failed ones reach it in the early
        // return above, so each result reaches it exactly once.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
