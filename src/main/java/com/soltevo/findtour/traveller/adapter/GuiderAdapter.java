/*
 * Shows a paged list of guides in a RecyclerView, where a null entry in the list stands for a
 * progress footer row. The constructor attaches a scroll listener that turns pull-to-refresh on
 * only when the list is at its top. The same listener asks the load-more listener for the next
 * page once the last visible row is within visibleThreshold of the end. The loading flag then
 * blocks further requests until the caller appends data and calls setLoaded. Tapping a guide opens
 * GuiderDetailActivity with that guide, the user and the shared order, which now carries the
 * tapped guide.
 */
package com.soltevo.findtour.traveller.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.soltevo.common.utils.OakLog;
import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.activity.GuiderDetailActivity;
import com.soltevo.findtour.traveller.model.Guide;
import com.soltevo.findtour.traveller.model.Order;
import com.soltevo.findtour.traveller.model.User;

import java.util.List;

public class GuiderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private User mUser;
    /**
     * A single Order shared by all rows. Each tap overwrites its guide before the order is sent
     * on.
     */
    private Order mOrder;
    private List<Guide> mDataset;
    private OnLoadMoreListener onLoadMoreListener;
    private final int VIEW_ITEM = 1;
    /**
     * View type for null entries, which render the footer spinner.
     */
    private final int VIEW_PROG = 0;

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 2;
    /**
     * Set true when a load-more request fires and cleared only by setLoaded. Without that call, no
     * later page is ever requested.
     */
    private boolean loading;
    /**
     * Refreshed on each scroll event and read only within that same event.
     */
    private int lastVisibleItem, totalItemCount;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView mNameText;
        public TextView mAgeText;
        public TextView mExperienceText;
        public ImageView mAvatarImage;
        public View mItemLayout;
        public TextView mCommentNumText;
        public ImageView mBannerImageView;
        public TextView mTagText;

        public ItemViewHolder(View v) {
            super(v);
            mNameText = (TextView) v.findViewById(R.id.name_text);
            mAgeText = (TextView) v.findViewById(R.id.age_text);
            mAvatarImage = (ImageView) v.findViewById(R.id.avatar_image);
            mExperienceText = (TextView) v.findViewById(R.id.experience_text);
            mItemLayout = v.findViewById(R.id.item_layout);
            mCommentNumText = (TextView) v.findViewById(R.id.comment_num);
            mBannerImageView = (ImageView) v.findViewById(R.id.banner_image);
            mTagText = (TextView) v.findViewById(R.id.tag_text);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the footer. Example: for [g1, g2, null], positions 0 and 1 are guide
        // rows and position 2 is the progress row.
        return mDataset.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public GuiderAdapter(final Activity context, List<Guide> myDataSet, User user, RecyclerView recyclerView, Order order, final SwipeRefreshLayout swipeRefreshLayout) {
        mDataset = myDataSet;
        mContext = context;
        mUser = user;
        mOrder = order;
        // Only a LinearLayoutManager gets the scroll listener. With any other manager, there is no
        // paging and the refresh control is never toggled.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // This is the top of the first attached child, which is negative once that
                    // child is partly scrolled off. An empty list counts as 0.
                    int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                    // Pull-to-refresh is enabled only while the first attached child is not
                    // scrolled past the top edge.
                    swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 10 items and last visible position 8, 10 <= 8 + 2 triggers a
                    // load. At position 7, 10 <= 9 does not.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            // Posting runs onLoadMore after this scroll callback returns, so the
                            // listener can change the adapter outside the scroll pass.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    OakLog.d("load");
                                    onLoadMoreListener.onLoadMore();
                                }
                            });

                        }
                        // Set even when no listener is registered, so paging stays blocked until
                        // setLoaded is called.
                        loading = true;
                    }
                }
            });
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.guider_list_item, parent, false);
            vh = new ItemViewHolder(v);
        } else {
            // Footer row, used for the null entry at the end of the list.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_footer_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Guide rows need non-null string fields, since isEmpty is called on each of them. Empty
        // values get placeholder text or are left blank.
        if (viewHolder instanceof ItemViewHolder) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element

            if(mDataset.get(position).getName().isEmpty()){
                ((ItemViewHolder)viewHolder).mNameText.setText("暂无姓名");
            }else{
                ((ItemViewHolder)viewHolder).mNameText.setText(mDataset.get(position).getName());
            }
            // Example: an experience of "5" shows as "5年经验", and an empty value leaves the text
            // blank.
            if(mDataset.get(position).getExperience().isEmpty()){
                ((ItemViewHolder)viewHolder).mExperienceText.setText("");
            }else{
                ((ItemViewHolder)viewHolder).mExperienceText.setText(mDataset.get(position).getExperience()+"年经验");
            }
            // The praise count is shown as the number of comments, with its own text when empty.
            if(mDataset.get(position).getPraiseno().isEmpty()){
                ((ItemViewHolder)viewHolder).mCommentNumText.setText("暂无评论");
            }else{
                ((ItemViewHolder)viewHolder).mCommentNumText.setText(mDataset.get(position).getPraiseno()+"条评论");
            }
            //导游标签
            if(mDataset.get(position).getTag().isEmpty()){
                ((ItemViewHolder)viewHolder).mTagText.setText("");
            }else{
                ((ItemViewHolder)viewHolder).mTagText.setText(mDataset.get(position).getTag().replace(","," "));
            }
            // A non-empty portrait loads through Picasso with the default avatar as placeholder
            // and error image. An empty one sets the default avatar directly.
            if (!mDataset.get(position).getPortrait().isEmpty()) {
                Picasso.with(mContext).load(mDataset.get(position).getPortrait()).placeholder(R.mipmap.default_avatar_round)
                        .error(R.mipmap.default_avatar_round).fit().into(((ItemViewHolder) viewHolder).mAvatarImage);
            } else {
                ((ItemViewHolder)viewHolder).mAvatarImage.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.default_avatar_round));
            }
            // For an empty banner, cancelling first keeps a pending load from an earlier bind of
            // this view from overwriting the blank banner.
            if (!mDataset.get(position).getBanner().isEmpty()) {
                Picasso.with(mContext).load(mDataset.get(position).getBanner()).placeholder(R.mipmap.banner_blank)
                        .error(R.mipmap.banner_blank).fit().into(((ItemViewHolder) viewHolder).mBannerImageView);
            } else {
                Picasso.with(mContext).cancelRequest(((ItemViewHolder) viewHolder).mBannerImageView);
                ((ItemViewHolder) viewHolder).mBannerImageView.setImageResource(R.mipmap.banner_blank);
            }
            // Example: an age of "30" shows as "30 岁", and an empty age shows "未知".
            if(mDataset.get(position).getAge().isEmpty()){
                ((ItemViewHolder)viewHolder).mAgeText.setText("未知");
            }else{
                ((ItemViewHolder)viewHolder).mAgeText.setText(mDataset.get(position).getAge()+" 岁");
            }
            ((ItemViewHolder)viewHolder).mItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The guide is read at tap time from the position captured at bind.
                    Intent intent=new Intent(mContext,GuiderDetailActivity.class);
                    Guide guide=mDataset.get(position);
                    intent.putExtra("guide",guide);
                    intent.putExtra("user",mUser);
                    // The shared order is changed in place, so it keeps the most recently tapped
                    // guide.
                    mOrder.setGuide(guide);
                    intent.putExtra("order",mOrder);
                    mContext.startActivity(intent);
                }
            });
        } else {
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * The caller calls this after the requested page has been added, which re-arms the scroll
     * check.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        // The count includes any null footer entry.
        return mDataset.size();
    }

    /**
     * The listener is read on each qualifying scroll event, so it may be set after construction.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
