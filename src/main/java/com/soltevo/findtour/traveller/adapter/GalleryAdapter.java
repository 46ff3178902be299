package com.soltevo.findtour.traveller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.activity.EditCommentActivity;
import com.soltevo.findtour.traveller.model.Media;

import java.util.List;

/**
 * Shows the media list plus one extra trailing cell that opens the image chooser. With N media
 * there are N + 1 cells.
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<Media> mDataset;
    private OnAddListener mOnAddListener;
    private final int VIEW_ITEM = 1;
    private final int VIEW_UPLOAD = 0;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;

        public ItemViewHolder(View v) {
            super(v);
            mImageView = (ImageView) v.findViewById(R.id.image);
        }
    }

    /**
     * The last position equals mDataset.size(), so the bounds check must come before get(). A null
     * media entry also renders as an upload cell.
     */
    @Override
    public int getItemViewType(int position) {
        // the extra last position is the upload slot
        return position < mDataset.size() && mDataset.get(position) != null ? VIEW_ITEM : VIEW_UPLOAD;
    }

    public static class UploadViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;

        public UploadViewHolder(View v) {
            super(v);
            mImageView = (ImageView) v.findViewById(R.id.image);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public GalleryAdapter(Context context, List<Media> myDataSet) {
        mDataset = myDataSet;
        mContext = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_gallery, parent, false);
            vh = new ItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blank_gallery, parent, false);
            vh = new UploadViewHolder(v);
        }

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only item cells load images. An empty path cancels a recycled cell's pending load and
        // shows the blank picture.
        if (holder instanceof GalleryAdapter.ItemViewHolder) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            Media media = mDataset.get(position);
            if (!media.getPath().isEmpty()) {
                Picasso.with(mContext).load(media.getPath()).placeholder(R.mipmap.banner_blank)
                        .error(R.mipmap.banner_blank).fit().into(((ItemViewHolder) holder).mImageView);

            } else {
                Picasso.with(mContext).cancelRequest(((ItemViewHolder) holder).mImageView);
                ((ItemViewHolder) holder).mImageView.setImageResource(R.mipmap.banner_blank);
            }
        } else {

           ((UploadViewHolder)holder).mImageView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // The chooser opens only when the adapter is hosted by EditCommentActivity. In
                   // any other host the upload cell ignores clicks.
                   if(mContext instanceof EditCommentActivity) {
                       ((EditCommentActivity) mContext).showChooseDialog();
                   }
               }
           });
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the upload cell. An empty dataset still shows one cell.
        return mDataset.size() + 1;
    }

    public interface OnAddListener {
        void add(String path);
    }

}
