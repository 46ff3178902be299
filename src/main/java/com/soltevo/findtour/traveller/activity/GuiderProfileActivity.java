/*
 * Shows a guide's profile built from the "guide" and optional "order" parcelable extras: avatar,
 * name, signature, a header video or background image, and a gallery of up to five images.
 * onCreate sends two media requests to the same endpoint. The video response swaps the background
 * image for the IjkPlayerView, and the image response fills a ViewPager or shows a blank-text
 * notice. Whether mBgimage is still visible is the shared flag that tells the lifecycle callbacks
 * and the app-bar listener whether the player is in use. An order broadcast receiver is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.soltevo.findtour.traveller.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dl7.player.media.IjkPlayerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.soltevo.common.model.BaseModel.Base;
import com.soltevo.common.utils.OakLog;
import com.soltevo.findtour.traveller.Broadcast.OrderBroadcastReceiver;
import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.constant.RequestConstant;
import com.soltevo.findtour.traveller.constant.ResponseConstant;
import com.soltevo.findtour.traveller.model.Guide;
import com.soltevo.findtour.traveller.model.Media;
import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.network.HttpClientRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class GuiderProfileActivity extends AppCompatActivity {

    private Guide mGuide;
    /**
     * Null when no "order" extra was passed; the order layout is then hidden.
     */
    private Order mOrder;
    /**
     * Set to three fifths of the screen width in setMediaGallery and read by the adapter for every
     * page; it stays 0 until a non-empty image list arrives.
     */
    private int pagerWidth = 0;
    private ViewPager mGalleryViewPager;
    private LinearLayout mViewPagerContainer;
    private ImageView mBgimage;
    private HttpClientRequest mHttpRequest;
    private IjkPlayerView mPlayerView;
    private OrderBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API levels below 19 the window runs full-screen with no title. The title feature has
        // to be requested before setContentView.
        if (Build.VERSION.SDK_INT < 19) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guider_profile);

        mGuide = getIntent().getParcelableExtra("guide");
        mOrder = getIntent().getParcelableExtra("order");

        mPlayerView = (IjkPlayerView) findViewById(R.id.player_view);

        AppBarLayout barLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        barLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Pauses the video once more than half the app bar has scrolled away and resumes
                // it when it comes back. For example, with a 600 px bar, an offset of -301 pauses
                // (300 < 301) and -300 resumes. The player is touched only when the background
                // image is hidden, that is, when a video was loaded.
                if (appBarLayout.getHeight() / 2 < -verticalOffset) {
                    if (mBgimage.getVisibility() != View.VISIBLE) {
                        mPlayerView.onPause();
                    }
                } else {
                    if (mBgimage.getVisibility() != View.VISIBLE) {
                        mPlayerView.onResume();
                    }
                }
            }
        });

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_layout);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        final View orderLayout = findViewById(R.id.order_layout);

        if(mOrder == null) {
            orderLayout.setVisibility(View.GONE);
        }

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        StatusBarCompat.setStatusBarColorForCollapsingToolbar(this, barLayout, collapsingToolbarLayout, mToolbar, 0);

        // 订单按钮，进入订单预览页面。
        Button orderImage = (Button) findViewById(R.id.order_btn);

        orderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the same order on to the preview screen under the same "order" key.
                Intent intent = new Intent(GuiderProfileActivity.this, OrderPreDetailActivity.class);
                intent.putExtra("order", mOrder);
                startActivity(intent);
            }
        });

        // Looked up before the requests below start, because both response callbacks and the
        // lifecycle methods read its visibility.
        mBgimage = (ImageView) findViewById(R.id.bg_image);

        // Both requests run asynchronously, so the video and gallery may be filled in either order
        // after onCreate returns.
        getMedias(RequestConstant.TYPE_MEDIAS); // 获取视频

        getMediasImage(RequestConstant.TYPE_IMAGES);

        ImageView mAvatarImage = (ImageView) findViewById(R.id.profile_image);

        // The portrait is loaded only when its URL is non-empty; otherwise the layout's own image
        // stays. The default avatar shows while loading and on failure.
        if(!mGuide.getPortrait().isEmpty()) {
            Picasso.with(this).load(mGuide.getPortrait()).placeholder(R.mipmap.default_avatar_image)
                    .error(R.mipmap.default_avatar_image)
                    .fit()
                    .into(mAvatarImage);
        }

        TextView nameText = (TextView) findViewById(R.id.name_text);
        nameText.setText(mGuide.getName());

        TextView signatureText = (TextView) findViewById(R.id.signature_text);
        signatureText.setText(mGuide.getSignature());

        ImageView chatImage = (ImageView) findViewById(R.id.chat_image);

        chatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(RongIM.getInstance() != null) {
                    // Before opening the chat, the current RongIM user info is replaced with the
                    // order user's name and portrait and pushed into the user-info cache. The
                    // private conversation's target id is the guide's token.
                    UserInfo userInfo = new UserInfo(RongIM.getInstance().getCurrentUserId(), mOrder.getUser().getName(), Uri.parse(mOrder.getUser().getPortrait()));
                    RongIM.getInstance().setCurrentUserInfo(userInfo);
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                    RongIM.getInstance().startConversation(GuiderProfileActivity.this, Conversation.ConversationType.PRIVATE, mGuide.getToken(), "");
                }
            }
        });

        addOrderReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 背景图展示，没有视频属性。
        if (mBgimage.getVisibility() != View.VISIBLE) {
            mPlayerView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same rule as onResume: the player is paused only when a video replaced the background
        // image.
        if (mBgimage.getVisibility() != View.VISIBLE) {
            mPlayerView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only if a video was set up for it.
        if (mBgimage.getVisibility() != View.VISIBLE) {
            mPlayerView.onDestroy();
        }

        // Pairs with the single registration in addOrderReceiver.
        unregisterReceiver(receiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 如果屏幕有切换（横竖切换），则切换视频的横竖
        mPlayerView.configurationChanged(newConfig);
    }

    /*
    监听键盘事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果返回true，说明拦截了音量键。
        return mPlayerView.handleVolumeKey(keyCode) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first; the activity closes only if the player returns
        // false.
        if (!mPlayerView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Called from the image-response callback with one to five paths. Sizes the pager to three
     * fifths of the screen width, attaches the adapter, and forwards the container's touches to
     * the pager. Because the offscreen limit is 4, every page of a five-image gallery stays
     * instantiated.
     */
    private void setMediaGallery(String[] images) {
        mGalleryViewPager = (ViewPager) findViewById(R.id.gallery_viewpager);
        mViewPagerContainer = (LinearLayout) findViewById(R.id.gallery_viewpager_layout);

        // For example, a 1080 px wide screen gives 1080 * 3 / 5 = 648 px.
        pagerWidth = (int) (getResources().getDisplayMetrics().widthPixels * 3.0f / 5);

        mGalleryViewPager.measure(0, 0);
        ViewGroup.LayoutParams lp = mGalleryViewPager.getLayoutParams();
        // If the pager has no layout params yet, a 300 px height is used; otherwise only the width
        // is overridden.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(pagerWidth, 300);
        } else {
            lp.width = pagerWidth;
        }
        mGalleryViewPager.setLayoutParams(lp);

        mGalleryViewPager.setOffscreenPageLimit(4);
        mGalleryViewPager.setPageMargin(10);


        mGalleryViewPager.setAdapter(new GalleryPagerAdapter(images));
        mGalleryViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if (mViewPagerContainer != null)
                    mViewPagerContainer.invalidate();
            }
        });

        mViewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches anywhere in the surrounding container are fed to the pager, so a swipe
                // outside the pager's narrower bounds still moves the gallery; the pager's result
                // is returned as-is.
                return mGalleryViewPager.dispatchTouchEvent(event);
            }
        });
    }

    /**
     * Builds one ImageView per path on demand. The page key returned by instantiateItem is the
     * view itself, which is why isViewFromObject compares by identity and destroyItem casts it
     * back.
     */
    private class GalleryPagerAdapter extends PagerAdapter {
        private String[] images;

        public GalleryPagerAdapter(String[] images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = createImageView();

            String image = images[position];
            // An empty path leaves a blank ImageView; otherwise the main_bg_3 image shows while
            // loading and on failure.
            if(!image.isEmpty()) {
                Picasso.with(GuiderProfileActivity.this).load(image).placeholder(R.mipmap.main_bg_3)
                        .error(R.mipmap.main_bg_3)
                        .fit()
                        .into(imageView);
            }

            container.addView(imageView, position);

            return imageView;
        }

        /**
         * Each page is pagerWidth wide, fills the pager's height and scales to fit centred. A
         * newly constructed ImageView has no layout params, so the first branch builds them.
         */
        public ImageView createImageView() {
            ImageView iv = new ImageView(GuiderProfileActivity.this);
            ViewGroup.LayoutParams lp = iv.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(pagerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                lp.width = pagerWidth;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setLayoutParams(lp);
            return iv;
        }
    }

    /**
     * Requests media of the given type for the guide. On a success code with at least one item,
     * the background image is hidden, the player is shown and only the first item's path is
     * played. A failure code, an empty list or a network error leaves the background image
     * visible.
     */
    private void getMedias(String type) {
        mHttpRequest = HttpClientRequest.getInstance(this);
        mHttpRequest.getMedias(mGuide.getToken(), "", mGuide.getId(), "", "", type,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        String jsonStr = response.toString();
                        OakLog.d(jsonStr);

                        Type jsonType = new TypeToken<Base<List<Media>>>() {
                        }.getType();

                        Base<List<Media>> base = new Gson().fromJson(jsonStr, jsonType);
                        if(base.getCode() == ResponseConstant.SUCESS) {
                            if(base.getRs().size() > 0) {
                                // Hiding the background image is what switches the lifecycle
                                // callbacks and the scroll listener into controlling the player.
                                mBgimage.setVisibility(View.GONE);
                                mPlayerView.setVisibility(View.VISIBLE);

                                List<Media> medias = base.getRs();
                                setPlayerView(medias.get(0).getPath());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, "");
    }

    /**
     * The video path is set before init() builds the player, and init() returns the player view so
     * orientation handling and quality 0 can be chained.
     */
    private void setPlayerView(String path) {
        mPlayerView.setVideoPath(path);
        mPlayerView.mPlayerThumb.setImageResource(R.mipmap.bg_player_thumb);
        mPlayerView.init()
                .enableOrientation()
                .setMediaQuality(0);
    }

    /**
     * Same request as getMedias with a different type. Success with items fills the gallery;
     * success with an empty list shows the blank-text view; any other code or an error changes
     * nothing.
     */
    private void getMediasImage(String type) {
        mHttpRequest = HttpClientRequest.getInstance(this);
        mHttpRequest.getMedias(mGuide.getToken(), "", mGuide.getId(), "", "", type,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        String jsonStr = response.toString();
                        OakLog.d(jsonStr);

                        Type jsonType = new TypeToken<Base<List<Media>>>() {
                        }.getType();

                        Base<List<Media>> base = new Gson().fromJson(jsonStr, jsonType);
                        if(base.getCode() == ResponseConstant.SUCESS) {
                            if(base.getRs().size() > 0) {
                                List<Media> medias;
                                // 最多展示 5 张图片
                                if(base.getRs().size() >= 5) {
                                    medias = base.getRs().subList(0, 5);
                                } else {
                                    medias = base.getRs();
                                }
                                String[] paths = new String[medias.size()];
                                for (int i = 0; i < medias.size(); i++) {
                                    paths[i] = medias.get(i).getPath();
                                }
                                findViewById(R.id.image_blank_text).setVisibility(View.GONE);
                                setMediaGallery(paths);
                            } else {
                                findViewById(R.id.image_blank_text).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, "");
    }

    /**
     * The receiver is built with this activity and listens for paid and cancelled order
     * broadcasts. onDestroy unregisters this one instance, so it must be registered exactly once.
     */
    private void addOrderReceiver() {
        receiver = new OrderBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(OrderBroadcastReceiver.ORDER_PAYED);
        filter.addAction(OrderBroadcastReceiver.ORDER_CANCEL);
        registerReceiver(receiver, filter);
    }

}
