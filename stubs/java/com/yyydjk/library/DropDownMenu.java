/*
 * Stand-in for DropDownMenu of the DropDownMenu library (com.yyydjk.library), which no package
 * registry serves. A plain stand-in, not the real library: a row of tabs, one per header, and
 * below it the chosen tab's popup view (its list) over the content view. Tapping a tab shows its
 * view, tapping it again hides it; setTabText renames the current tab; setMenuOpen shows the
 * current tab's view (the first until another is tapped).
 */
package com.yyydjk.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DropDownMenu extends LinearLayout {
    private static final int TAB_COLOR = 0xFF333333;
    private static final int TAB_SELECTED_COLOR = 0xFFFF6F00;

    /** The tab row: one TextView per header. */
    private final LinearLayout mTabRow;
    /** Holds the content view and, above it, the popup views. */
    private final FrameLayout mContainer;
    private final FrameLayout mPopupContainer;
    private final List<View> mPopupViews = new ArrayList<>();
    private int mCurrentTab = 0;
    private boolean mShowing = false;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mTabRow = new LinearLayout(context);
        mTabRow.setOrientation(HORIZONTAL);
        mTabRow.setBackgroundColor(Color.WHITE);
        addView(mTabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContainer = new FrameLayout(context);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mPopupContainer = new FrameLayout(context);
        mPopupContainer.setBackgroundColor(Color.WHITE);
    }

    /**
     * One tab per text, each showing the view at the same index. Calling it again replaces tabs
     * and views.
     */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        if (tabTexts.size() != popupViews.size()) {
            throw new IllegalArgumentException("params not match, tabTexts.size() should be equal popupViews.size()");
        }
        mTabRow.removeAllViews();
        mContainer.removeAllViews();
        mPopupContainer.removeAllViews();
        mPopupViews.clear();
        mShowing = false;
        mCurrentTab = 0;

        for (int i = 0; i < tabTexts.size(); i++) {
            mTabRow.addView(createTab(tabTexts.get(i), i),
                    new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        detach(contentView);
        mContainer.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainer.addView(mPopupContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The caller's list may be emptied later, so the views are kept in a list of our own.
        for (View view : popupViews) {
            detach(view);
            view.setVisibility(GONE);
            mPopupViews.add(view);
            mPopupContainer.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mPopupContainer.setVisibility(GONE);
    }

    /** Shows the current tab's view. */
    public void setMenuOpen() {
        if (!mPopupViews.isEmpty()) {
            showTab(mCurrentTab);
        }
    }

    /** Renames the current tab, e.g. to the row chosen in its list. */
    public void setTabText(String text) {
        if (mCurrentTab < mTabRow.getChildCount()) {
            ((TextView) mTabRow.getChildAt(mCurrentTab)).setText(text);
        }
    }

    private TextView createTab(String text, final int position) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setTextColor(TAB_COLOR);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        tab.setPadding(0, padding, 0, padding);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowing && mCurrentTab == position) {
                    closeMenu();
                } else {
                    showTab(position);
                }
            }
        });
        return tab;
    }

    private void showTab(int position) {
        mCurrentTab = position;
        for (int i = 0; i < mPopupViews.size(); i++) {
            mPopupViews.get(i).setVisibility(i == position ? VISIBLE : GONE);
            ((TextView) mTabRow.getChildAt(i)).setTextColor(i == position ? TAB_SELECTED_COLOR : TAB_COLOR);
        }
        mPopupContainer.setVisibility(VISIBLE);
        mShowing = true;
    }

    private void closeMenu() {
        for (int i = 0; i < mPopupViews.size(); i++) {
            mPopupViews.get(i).setVisibility(GONE);
            ((TextView) mTabRow.getChildAt(i)).setTextColor(TAB_COLOR);
        }
        mPopupContainer.setVisibility(GONE);
        mShowing = false;
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
