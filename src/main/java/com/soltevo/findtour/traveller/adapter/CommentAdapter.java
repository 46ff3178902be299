package com.soltevo.findtour.traveller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.model.Comment;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * A guide's comments: each row shows the author's name and avatar, the stars, the date and the
 * text. The list is the caller's; it calls notifyDataSetChanged after changing it.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    private Context mContext;
    private List<Comment> mDataset;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mAvatarImage;
        public TextView mNameText;
        public MaterialRatingBar mRatingBar;
        public TextView mDateText;
        public TextView mContentText;

        public ViewHolder(View v) {
            super(v);
            mAvatarImage = (ImageView) v.findViewById(R.id.avatar_image);
            mNameText = (TextView) v.findViewById(R.id.name_text);
            mRatingBar = (MaterialRatingBar) v.findViewById(R.id.rating_bar);
            mDateText = (TextView) v.findViewById(R.id.date_text);
            mContentText = (TextView) v.findViewById(R.id.content_text);
        }
    }

    /** recyclerView is the list the adapter is set on; the rows need nothing from it. */
    public CommentAdapter(Context context, List<Comment> comments, RecyclerView recyclerView) {
        mContext = context;
        mDataset = comments;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_comment, parent, false);
        return new ViewHolder(v);
    }

    /**
     * An empty or missing avatar keeps the default one; a star value that is not a number shows
     * no stars.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Comment comment = mDataset.get(position);
        holder.mNameText.setText(comment.name);
        if (comment.banner != null && !comment.banner.isEmpty()) {
            Picasso.with(mContext).load(comment.banner).placeholder(R.mipmap.default_avatar_round)
                    .error(R.mipmap.default_avatar_round).fit().into(holder.mAvatarImage);
        } else {
            holder.mAvatarImage.setImageResource(R.mipmap.default_avatar_round);
        }
        holder.mRatingBar.setRating(parseStar(comment.star));
        holder.mDateText.setText(comment.cdate);
        holder.mContentText.setText(comment.content);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    private static float parseStar(String star) {
        try {
            return Float.parseFloat(star);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
