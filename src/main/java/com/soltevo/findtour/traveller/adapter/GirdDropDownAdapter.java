/*
 * Feeds a drop-down list view. getView reuses or inflates a row, writes the row's name and styles
 * it by comparing its position with mCheckItemPosition. The checked state lives only in that one
 * int, so setCheckItem followed by notifyDataSetChanged is what moves the highlight; the rows hold
 * no state of their own.
 */
package com.soltevo.findtour.traveller.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.model.SortGuide;
import com.soltevo.findtour.traveller.model.Val;

import java.util.List;

/**
 * One list of a drop-down menu: each row shows its name (SortGuide or Val rows), and
 * the row set with setCheckItem is marked (coloured, bold). Row 0 is checked at first.
 */
public class GirdDropDownAdapter<T> extends BaseAdapter {
    private static final int COLOR_CHECKED = 0xFFFF6F00;
    private static final int COLOR_NORMAL = 0xFF333333;

    private Context mContext;
    /**
     * A wildcard list lets SortGuide and Val lists share one adapter; it is the caller's list as
     * passed in, not a copy.
     */
    private List<?> mList;
    /**
     * No bounds check: a position outside the list, such as -1, matches no row, so nothing is
     * marked.
     */
    private int mCheckItemPosition = 0;

    public GirdDropDownAdapter(Context context, List<?> list) {
        mContext = context;
        mList = list;
    }

    /** Marks the row at position as the chosen one, unmarking the one before. */
    public void setCheckItem(int position) {
        mCheckItemPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every style below is set on each call, in both cases, so a recycled view that was the
        // checked row loses its colour, bold and background.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_drop_down, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.drop_down_text);
        textView.setText(nameOf(mList.get(position)));
        boolean checked = position == mCheckItemPosition;
        textView.setTextColor(checked ? COLOR_CHECKED : COLOR_NORMAL);
        textView.setTypeface(null, checked ? Typeface.BOLD : Typeface.NORMAL);
        convertView.setBackgroundColor(checked ? 0xFFFFF3E0 : 0xFFFFFFFF);
        return convertView;
    }

    private static String nameOf(Object row) {
        if (row instanceof SortGuide) {
            return ((SortGuide) row).getName();
        } else if (row instanceof Val) {
            return ((Val) row).getName();
        }
        // Any other type shows its toString(); a null row shows "null".
        return String.valueOf(row);
    }
}
