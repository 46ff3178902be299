/*
 * Shows one guide's detail screen from the Parcelable extras "guide", "user" and "order". The
 * screen fills text fields, a portrait and a recommendation block, and wires buttons that open the
 * profile, order, comment, chat and notice screens. After the views are bound, onCreate registers
 * an order broadcast receiver and asks the server for the guide's images. The response fills a
 * narrow ViewPager gallery with up to five image paths. mHttpRequest is shared by the media and
 * favourite requests, onStop cancels requests under REQ_TAG, and onDestroy unregisters the
 * receiver registered in onCreate.
 */
package com.soltevo.findtour.traveller.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.soltevo.common.model.BaseModel.Base;
import com.soltevo.common.utils.OakLog;
import com.soltevo.findtour.traveller.Broadcast.OrderBroadcastReceiver;
import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.constant.RequestConstant;
import com.soltevo.findtour.traveller.constant.ResponseConstant;
import com.soltevo.findtour.traveller.model.Comment;
import com.soltevo.findtour.traveller.model.Guide;
import com.soltevo.findtour.traveller.model.Media;
import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.model.User;
import com.soltevo.findtour.traveller.network.HttpClientRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import qiu.niorgai.StatusBarCompat;

public class GuiderDetailActivity extends SwipeBackActivity {
    private static final String REQ_TAG = "GuiderDetailActivity";
    private ViewPager mGalleryViewPager;
    private HttpClientRequest mHttpRequest;
    private RecyclerView mRecycler;
    /**
     * Starts at 0. setMediaGallery sets it to three fifths of the screen width before creating the
     * adapter, and createImageView reads it for every page.
     */
    private int pagerWidth = 0;
    /**
     * Must be present in the launching intent, because onCreate dereferences it without a null
     * check.
     */
    private Guide mGuide;
    /**
     * May be null. The order bar is then hidden and no scroll listener is attached, so it never
     * reappears.
     */
    private Order mOrder;
    private User mUser;
    private OrderBroadcastReceiver receiver;
    /**
     * Set when the favourite item is clicked, before setFav runs, so the request callbacks can
     * restore its icon.
     */
    private MenuItem favItem;
    private List<Comment> mCommentList;
    private LinearLayout mViewPagerContainer;
    /**
     * Despite the name, true means the order bar is currently shown.
     */
    private boolean isGone = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before API 19 the window is made fullscreen with no title. requestWindowFeature must run
        // before setContentView, or Android throws.
        if (Build.VERSION.SDK_INT < 19) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guider_detail);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_layout);
        AppBarLayout barLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        StatusBarCompat.setStatusBarColorForCollapsingToolbar(this, barLayout, collapsingToolbarLayout, mToolbar, 0);

        // The menu is inflated straight into the toolbar, separate from the guider_menu that
        // onCreateOptionsMenu puts in the options menu.
        mToolbar.inflateMenu(R.menu.fav_menu);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_fav:
                        // The liked icon is shown at once, before the server answers, and setFav's
                        // callbacks switch it back on failure. Clicking again sends another
                        // request rather than removing the favourite.
                        favItem = item;
                        setFav();
                        item.setIcon(getResources().getDrawable(R.mipmap.ic_fav_liked));
                        break;
                    default:
                        break;
                }
                return true;
            }

        });

        mGuide = getIntent().getParcelableExtra("guide");
        mUser = getIntent().getParcelableExtra("user");
        mOrder = getIntent().getParcelableExtra("order");
        TextView mNameText = (TextView) findViewById(R.id.name_text);
        mNameText.setText(mGuide.getName());


        final Button profileBtn = (Button) findViewById(R.id.go_to_profile);
        profileBtn.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GuiderDetailActivity.this, GuiderProfileActivity.class);
                intent.putExtra("guide", mGuide);
                intent.putExtra("order", mOrder);
                startActivity(intent);
            }
        });

        final CircleImageView circleImageView = (CircleImageView) findViewById(R.id.profile_image);
        // getPortrait must not return null. An empty string skips Picasso, so the view keeps
        // whatever image the layout gives it.
        if (!mGuide.getPortrait().isEmpty())

        {
            Picasso.with(this).load(mGuide.getPortrait()).placeholder(getResources().getDrawable(R.mipmap.default_avatar_round)).error(R.mipmap.default_avatar_round).fit().into(circleImageView);
        }
        barLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()

        {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is 0 when the bar is fully expanded and grows negative as it
                // collapses. The avatar and button hide once more than half the bar is gone: with
                // a height of 600, an offset of -301 hides them (300 < 301) and -300 keeps them.
                if (appBarLayout.getHeight() / 2 < -verticalOffset) {
                    circleImageView.setVisibility(View.INVISIBLE);
                    profileBtn.setVisibility(View.INVISIBLE);
                } else {
                    circleImageView.setVisibility(View.VISIBLE);
                    profileBtn.setVisibility(View.VISIBLE);

                }
            }
        });
        final View orderLayout = findViewById(R.id.order_layout);
        // Without an order the bottom bar is removed from layout entirely.
        if (mOrder == null) {
            orderLayout.setVisibility(View.GONE);
        } else {

            NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scrollView);

            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int y, int oldScrollX, int oldy) {
                    // Scrolling down (y grows) by more than 1 pixel hides the bar, and scrolling
                    // up by more than 1 pixel shows it. A 1-pixel jitter, such as oldy 200 and y
                    // 201, is ignored.
                    if (oldy < y && Math.abs(oldy - y) > 1) {
                        // isGone starts true, as the bar starts shown; it becomes true after the bar
                        // is shown and false after it is hidden, so each direction animates only
                        // once until the scroll direction reverses.
                        if (isGone) {
                            orderLayout.setVisibility(View.GONE);
                            // The view is set GONE first, and the animation slides it 150 px down
                            // over 200 ms. fillAfter keeps the end position.
                            TranslateAnimation goneAnim = new TranslateAnimation(0, 0, 0, 150);
                            goneAnim.setDuration(200);
                            goneAnim.setFillAfter(true);
                            orderLayout.setAnimation(goneAnim);
                            isGone = false;
                        }
                    } else if (oldy > y && Math.abs(oldy - y) > 1) {
                        if (!isGone) {
                            orderLayout.setVisibility(View.VISIBLE);
                            TranslateAnimation visibleAnim = new TranslateAnimation(0, 0, 150, 0);
                            visibleAnim.setDuration(200);
                            visibleAnim.setFillAfter(true);
                            orderLayout.setAnimation(visibleAnim);
                            isGone = true;
                        }
                    }

                }
            });
        }
        TextView orderSuccessText = (TextView) findViewById(R.id.order_success_num_text);
        // getVolume must not return null. An empty volume shows a fixed placeholder text, and
        // anything else shows the count followed by a unit suffix.
        if (mGuide.getVolume().isEmpty()) {
            orderSuccessText.setText("暂无");
        } else {
            orderSuccessText.setText(mGuide.getVolume() + "笔");
        }
        TextView experienceText = (TextView) findViewById(R.id.experience_text);
        experienceText.setText(mGuide.getExperience() + "年");

        TextView certConfirmText = (TextView) findViewById(R.id.cert_confirm_text);

        TextView rankText = (TextView) findViewById(R.id.rank_text);

        rankText.setText(mGuide.getPraise());

        TextView serviceCityText = (TextView) findViewById(R.id.service_city_text);
        serviceCityText.setText(mGuide.getUrrentaddress());

        TextView priceText = (TextView) findViewById(R.id.price_text);
        priceText.setText(mGuide.getPrice() + "元/天");

        // Fills or blanks the recommendation block from the same guide object.
        setRecommendView(mGuide);

        Button orderBtn = (Button) findViewById(R.id.order_btn);

        orderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order screen receives the guide under the key "guider", while the profile
                // and comment screens use "guide".
                Intent intent = new Intent(GuiderDetailActivity.this, OrderPreDetailActivity.class);
                intent.putExtra("guider", mGuide);
                intent.putExtra("user", mUser);
                intent.putExtra("order", mOrder);
                startActivity(intent);
            }
        });
        //recommend more
        View moreCommentText = findViewById(R.id.recommend_text);
        moreCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full comment list. The same recommend_text view is hidden by
                // setRecommendView when the guide has no recommendation text, which also removes
                // this entry point.
                Intent intent = new Intent(GuiderDetailActivity.this, CommentActivity.class);
                intent.putExtra("guide", mGuide);
                startActivity(intent);
            }
        });
        //connect guide by chat
        ImageView chatImage = (ImageView) findViewById(R.id.chat_image);
        chatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat only starts if the RongIM instance exists. The current IM user id is paired
                // with the traveller's name and banner, cached, and then a private conversation is
                // opened with the guide's token as the target id.
                if (RongIM.getInstance() != null) {
                    UserInfo userInfo = new UserInfo(RongIM.getInstance().getCurrentUserId(), mUser.getName(), Uri.parse(mUser.getBanner()));
                    RongIM.getInstance().setCurrentUserInfo(userInfo);
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                    RongIM.getInstance().startConversation(GuiderDetailActivity.this, Conversation.ConversationType.PRIVATE, mGuide.getToken(), "");
                }
            }
        });


        //fee notice
        View feeNotice = findViewById(R.id.fee_notice_view);
        feeNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuiderDetailActivity.this, TravellerWebViewActivity.class);
                // The "type" extra tells TravellerWebViewActivity which notice to load: 1 here for
                // fees, 2 below for orders.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        //order notice
        View orderNotice = findViewById(R.id.order_notice_view);
        orderNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuiderDetailActivity.this, TravellerWebViewActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);

            }
        });
        // This is the same order_btn view as above. The listener set here replaces the earlier one
        // and passes the same extras.
        Button orderImage = (Button) findViewById(R.id.order_btn);
        orderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuiderDetailActivity.this, OrderPreDetailActivity.class);
                intent.putExtra("guider", mGuide);
                intent.putExtra("user", mUser);
                intent.putExtra("order", mOrder);
                startActivity(intent);
            }
        });

        mToolbar.setNavigationOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                finish();
            }


        });
        // The receiver is registered here, and onDestroy unregisters it. The gallery request is
        // sent only after every view is bound, since its callback touches them.
        addOrderReceiver();
        getMedias(RequestConstant.TYPE_IMAGES);
    }

    @Override
    protected void onStop() {
        // mHttpRequest stays null only if getMedias never ran. Otherwise requests under REQ_TAG
        // are cancelled whenever the activity leaves the screen.
        if (mHttpRequest != null) {
            mHttpRequest.cancelAllRequests(REQ_TAG);
        }
        super.onStop();
    }

    private void addOrderReceiver() {
        // The receiver is given this activity when it is constructed.
        receiver = new OrderBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(OrderBroadcastReceiver.ORDER_PAYED);
        filter.addAction(OrderBroadcastReceiver.ORDER_CANCEL);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on addOrderReceiver having run in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.guider_menu, menu);
        return true;
    }

    /**
     * Creates one ImageView per path on demand. The view itself serves as the page key that
     * ViewPager passes back.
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
            // This holds because instantiateItem returns the ImageView it added.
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
            // An empty path leaves the page as a blank ImageView with no placeholder.
            if (!image.isEmpty()) {
                Picasso.with(GuiderDetailActivity.this).load(image).placeholder(R.mipmap.main_bg_3).error(R.mipmap.main_bg_3).fit().into(imageView);
            }
            // The view is inserted into the pager at the child index equal to its page position.
            container.addView(imageView, position);

            return imageView;
        }

        /**
         * A new ImageView has no layout params yet, so the first branch is the one taken. Each
         * page is pagerWidth wide and fills the pager's height.
         */
        public ImageView createImageView() {
            ImageView iv = new ImageView(GuiderDetailActivity.this);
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
     * Called only from the media response, and only with one to five paths. It makes the gallery
     * container visible and sizes the pager to three fifths of the screen width, so a 1080 px wide
     * screen gives 648 px pages.
     */
    private void setMediaGallery(String[] medias) {

        mGalleryViewPager = (ViewPager) findViewById(R.id.gallery_viewpager);
        mViewPagerContainer = (LinearLayout) findViewById(R.id.gallery_viewpager_layout);
        mViewPagerContainer.setVisibility(View.VISIBLE);
        pagerWidth = (int) (getResources().getDisplayMetrics().widthPixels * 3.0f / 5.0f);
        mGalleryViewPager.measure(0, 0);
        ViewGroup.LayoutParams lp = mGalleryViewPager.getLayoutParams();
        if (lp == null) {
            // Used only when the pager has no layout params, giving a fixed height of 300 px.
            lp = new ViewGroup.LayoutParams(pagerWidth, 300);
        } else {
            lp.width = pagerWidth;
        }
        mGalleryViewPager.setLayoutParams(lp);

        // A limit of 4 pages on each side keeps every page alive when there are at most five
        // images, so pages are not rebuilt while swiping.
        mGalleryViewPager.setOffscreenPageLimit(4);
        mGalleryViewPager.setPageMargin(10);
        mGalleryViewPager.setAdapter(new GalleryPagerAdapter(medias));
        // Invalidating the container on every scroll step redraws the area around the narrower
        // pager as pages slide.
        mGalleryViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if (mViewPagerContainer != null) {
                    mViewPagerContainer.invalidate();
                }
            }
        });


        // Touches anywhere in the container are forwarded to the pager, so swipes that start
        // outside its 3/5-width bounds still move it.
        mViewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGalleryViewPager.dispatchTouchEvent(event);
            }
        });

    }

    private void setRecommendView(Guide guide) {

        // getRecommendlanguage must not return null. An empty value swaps the recommendation text
        // for the blank view, and any other value fills the name, portrait, praise, address and
        // recommendation fields.
        if (guide.getRecommendlanguage().isEmpty()) {
            findViewById(R.id.recommend_text).setVisibility(View.GONE);
            findViewById(R.id.blank_recommend).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.recommend_text).setVisibility(View.VISIBLE);
            findViewById(R.id.blank_recommend).setVisibility(View.GONE);
            TextView guideNameText = (TextView) findViewById(R.id.guider_name_text);
            TextView locText = (TextView) findViewById(R.id.loc_text);
            TextView commentText = (TextView) findViewById(R.id.comment_text);
            TextView favNumText = (TextView) findViewById(R.id.fav_num_text);
            ImageView avatarImageView = (ImageView) findViewById(R.id.guider_avatar_image);
            guideNameText.setText(guide.getName());
            if (!guide.getPortrait().isEmpty()) {
                Picasso.with(this).load(guide.getPortrait()).placeholder(R.mipmap.default_avatar_image).error(R.mipmap.default_avatar_image).fit().into(avatarImageView);
            }
            favNumText.setText(guide.getPraise());
            locText.setText(guide.getUrrentaddress());
            commentText.setText(guide.getRecommendlanguage());
        }
    }

    private void getMedias(String type) {
        mHttpRequest = HttpClientRequest.getInstance(this);
        // The request is keyed by the guide's token and id plus the media type, with the other
        // arguments passed as empty strings.
        mHttpRequest.getMedias(mGuide.getToken(), "", mGuide.getId(), "", "", type, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String jsonStr = response.toString();
                OakLog.d(jsonStr);
                Type jsonType = new TypeToken<Base<List<Media>>>() {
                }.getType();
                Base<List<Media>> base = new Gson().fromJson(jsonStr, jsonType);
                // Only a success code changes the screen. Any other code, and the empty error
                // listener below, leave the gallery and blank text as the layout defines them.
                if (base.getCode() == ResponseConstant.SUCESS) {
                    if (base.getRs().size() > 0) {
                        List<Media> medias;
                        // show at most five images
                        if (base.getRs().size() >= 5) {
                            medias = base.getRs().subList(0, 5);
                        } else {
                            medias = base.getRs();
                        }
                        String[] paths = new String[medias.size()];
                        for (int i = 0; i < medias.size(); i++) {
                            paths[i] = medias.get(i).getPath();
                        }
                        // The blank-image hint is hidden before the gallery is shown, and shown
                        // instead when the result list is empty.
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
     * Sends the favourite request with the traveller's token, so mUser must not be null. A
     * non-success code or a network error shows the failure toast and restores the unliked icon on
     * favItem, and success only shows a toast because the liked icon is already set.
     */
    private void setFav() {
        mHttpRequest = HttpClientRequest.getInstance(this);
        mHttpRequest.setFav(mUser.getToken(), mGuide.getId(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String jsonStr = response.toString();
                OakLog.d(jsonStr);
                Type jsonType = new TypeToken<Base<Object>>() {
                }.getType();
                Base<Object> base = new Gson().fromJson(jsonStr, jsonType);
                if (base.getCode() == ResponseConstant.SUCESS) {
                    Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "收藏失败", Toast.LENGTH_LONG).show();
                    favItem.setIcon(getResources().getDrawable(R.mipmap.ic_fav_like));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "收藏失败", Toast.LENGTH_LONG).show();
                favItem.setIcon(getResources().getDrawable(R.mipmap.ic_fav_like));
            }
        }, "");

    }
}
