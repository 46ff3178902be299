/*
 * Feeds a RecyclerView from a list of orders, where a null entry stands for a loading footer, and
 * asks for the next page as the user nears the end. The constructor adds a scroll listener that
 * allows pull-to-refresh only at the top of the list and fires the load-more callback once. After
 * that, setLoaded must be called before the callback can fire again. Binding turns each order's
 * dates, status, number and address into a row, and a tap is routed by status to the pay screen or
 * the travel screen.
 */
package com.soltevo.findtour.traveller.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.activity.MyTravelActivity;
import com.soltevo.findtour.traveller.activity.OrderPayActivity;
import com.soltevo.findtour.traveller.model.Order;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The type parameter is not checked: binding casts every non-null entry to Order, so a list of any
 * other element type fails with ClassCastException once a row is shown.
 */
public class OrderListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns VIEW_ITEM for non-null entries and VIEW_PROG for null ones, which
     * become the progress footer.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Dates are re-rendered as month-day, e.g. "2027-03-05" parses and prints back as "03-05".
     * These instances are static and shared by every adapter.
     */
    private final static DateFormat FORMATTER = new SimpleDateFormat("MM-dd");
    private final static DateFormat PARSER = new SimpleDateFormat("yyyy-MM-dd");
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set once a load-more request has been made and cleared only by setLoaded, so a burst of
     * scroll events asks for one page only.
     */
    private boolean loading;
    /**
     * Load-more fires when the item count is at most the last visible position plus this value;
     * for example, with 20 items and position 18 visible, 20 <= 18 + 2 triggers it.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    private Context mContext;
    /**
     * Kept by reference, so callers change this list and then notify the adapter.
     */
    private List<T> mDataset;

    public OrderListAdapter(Activity context, List<T> myDataSet, RecyclerView recyclerView, final SwipeRefreshLayout mSwipeRefreshLayout) {
        mDataset = myDataSet;
        mContext = context;
        // The listener is only added for a LinearLayoutManager; with any other manager neither the
        // refresh gating nor load-more runs.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // The first attached child's top is negative once the list has scrolled past
                    // its first row, and 0 is used when no child is attached.
                    int topRowVerticalPosition =
                            (recyclerView == null || recyclerView.getChildCount() == 0) ?
                                    0 : recyclerView.getChildAt(0).getTop();
                    // Refresh is enabled only while that top is not above the list edge, so
                    // pulling down in the middle of the list scrolls instead of refreshing.
                    mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // With an empty list, findLastVisibleItemPosition gives -1, so 0 <= -1 + 2
                    // holds and load-more fires at once.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            // Posting runs the callback after the current scroll pass, so a
                            // listener that adds a footer and notifies the adapter does not change
                            // it in the middle of a scroll.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    onLoadMoreListener.onLoadMore();
                                }
                            });

                        }
                        // This is set even when no listener is registered, so loading stays
                        // blocked until setLoaded is called.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mDataset.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_order_list, parent, false);

            vh = new TextViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.order_list_footer_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TextViewHolder) {
            try {
                // Dates must be in yyyy-MM-dd form; if parsing fails, the error is only printed
                // and the date text keeps whatever the recycled row showed before.
                Date startDate = PARSER.parse(((Order) mDataset.get(position)).getFromdate());
                Date endDate = PARSER.parse(((Order) mDataset.get(position)).getTodate());
                ((TextViewHolder) holder).mDateText.setText(FORMATTER.format(startDate) + " - " + FORMATTER.format(endDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A null status throws NullPointerException in the String switch below, so every Order
            // needs a status.
            final String status = ((Order) mDataset.get(position)).getStatus();

            ((TextViewHolder) holder).mItemLayout.setAlpha(1f);
            // A recycled row keeps the colours of its last status: status 2 sets only the text
            // colour and 1, 3 and 4 only the background, so start each bind from the layout's
            // white text on no background.
            ((TextViewHolder) holder).mStateText.setTextColor(Color.WHITE);
            ((TextViewHolder) holder).mStateText.setBackgroundColor(Color.TRANSPARENT);
            switch (status) {
                case "1":
                    ((TextViewHolder) holder).mStateImage.setVisibility(View.GONE);
                    ((TextViewHolder) holder).mStateText.setVisibility(View.VISIBLE);
                    ((TextViewHolder) holder).mStateText.setBackgroundColor(Color.parseColor("#e87975"));
                    ((TextViewHolder) holder).mStateText.setText("待支付");
                    break;
                case "2":
                    ((TextViewHolder) holder).mStateText.setVisibility(View.VISIBLE);
                    ((TextViewHolder) holder).mStateImage.setVisibility(View.GONE);
                    ((TextViewHolder) holder).mStateText.setTextColor(Color.parseColor("#e87975"));
                    ((TextViewHolder) holder).mStateText.setText("待接单");
                    break;
                case "3":
                    ((TextViewHolder) holder).mStateText.setVisibility(View.VISIBLE);
                    ((TextViewHolder) holder).mStateImage.setVisibility(View.GONE);
                    ((TextViewHolder) holder).mStateText.setBackgroundColor(Color.parseColor("#e87975"));
                    ((TextViewHolder) holder).mStateText.setText("已确认");
                    break;
                case "4":
                    ((TextViewHolder) holder).mStateText.setVisibility(View.VISIBLE);
                    ((TextViewHolder) holder).mStateImage.setVisibility(View.GONE);
                    ((TextViewHolder) holder).mStateText.setBackgroundColor(Color.parseColor("#e87975"));
                    ((TextViewHolder) holder).mStateText.setText("进行中");
                    break;
                // Status 6 dims the whole row to a quarter of full opacity; the alpha reset to 1
                // above undoes this when the row is reused.
                case "6":
                    ((TextViewHolder) holder).mStateText.setVisibility(View.GONE);
                    ((TextViewHolder) holder).mStateImage.setVisibility(View.VISIBLE);
                    ((TextViewHolder) holder).mStateImage.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_cancel));
                    ((TextViewHolder) holder).mItemLayout.setAlpha(0.25f);
                    break;
                case "7":
                    ((TextViewHolder) holder).mStateText.setVisibility(View.GONE);
                    ((TextViewHolder) holder).mStateImage.setVisibility(View.VISIBLE);
                    ((TextViewHolder) holder).mStateImage.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_order_finish));
                    break;
                // Status 8 and any status not listed show no label and no icon.
                case "8":
                default:
                    ((TextViewHolder) holder).mStateText.setVisibility(View.GONE);
                    ((TextViewHolder) holder).mStateImage.setVisibility(View.GONE);
                    break;
            }
            ((TextViewHolder) holder).mOrderNumText.setText("订单号：" + ((Order) mDataset.get(position)).getOrdernum());
            ((TextViewHolder) holder).mLocText.setText(((Order) mDataset.get(position)).getAddress());
            ((TextViewHolder) holder).mItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position and status are captured when the row is bound. A tap on the
                    // not-paid status opens the pay screen, four other statuses open the travel
                    // screen, and any other status does nothing.
                    if (status.equals(MyTravelActivity.ORDER_NO_PAY)) {
                        Intent intent = new Intent(mContext, OrderPayActivity.class);
                        // putExtra accepts the Order only through its Serializable or Parcelable
                        // overload, so Order must implement one of them.
                        intent.putExtra("order", (Order) mDataset.get(position));
                        mContext.startActivity(intent);
                    } else if (status.equals(MyTravelActivity.ORDER_PAYED) || status.equals(MyTravelActivity.ORDER_CONFIRMED)
                            || status.equals(MyTravelActivity.ORDER_GOING) || status.equals(MyTravelActivity.ORDER_FINISH)) {
                        Intent intent = new Intent(mContext, MyTravelActivity.class);
                        intent.putExtra("order", (Order) mDataset.get(position));
                        mContext.startActivity(intent);
                    }
                }
            });
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Call this after the requested page has been handled, so the next scroll near the end can
     * request again.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        // The count includes null footer entries, so footers take positions like any other row.
        return mDataset.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Implemented by whoever fetches the next page; it is called on the main thread through the
     * posted Runnable.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Looks up the views of item_order_list once per inflated row, so binding only sets values on
     * them.
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView mDateText;
        public ImageView mLocImage;
        public TextView mOrderNumText;
        public TextView mStateText;
        public TextView mLocText;
        public ImageView mStateImage;
        public View mItemLayout;

        public TextViewHolder(View v) {
            super(v);
            mDateText = (TextView) v.findViewById(R.id.date_text);
            mLocImage = (ImageView) v.findViewById(R.id.loc_image);
            mOrderNumText = (TextView) v.findViewById(R.id.order_num_text);
            mStateText = (TextView) v.findViewById(R.id.state_text);
            mStateImage = (ImageView) v.findViewById(R.id.state_image);
            mLocText = (TextView) v.findViewById(R.id.loc_text);
            mItemLayout = v.findViewById(R.id.item_layout);
        }
    }

    /**
     * Footer row; binding only switches its progress bar to indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

}
