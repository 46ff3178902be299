package com.soltevo.findtour.traveller.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.soltevo.findtour.traveller.R;

/**
 * Bottom popup with three rows: take a photo (position 0), choose from the album (1) and cancel
 * (2). A tap on a row calls the listener with its position and the type given to showPopupWindow.
 */
public class SelectPicturePopupWindow extends PopupWindow implements View.OnClickListener {
    private OnSelectedListener mOnSelectedListener;
    private int mType;

    public interface OnSelectedListener {
        void OnSelected(View v, int position, int type);
    }

    public SelectPicturePopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_select_picture, null);
        view.findViewById(R.id.picture_take_text).setOnClickListener(this);
        view.findViewById(R.id.picture_choose_text).setOnClickListener(this);
        view.findViewById(R.id.picture_cancel_text).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A background lets a touch outside the rows dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mOnSelectedListener = listener;
    }

    /** Shows the rows at the bottom of the activity; type is handed back with each choice. */
    public void showPopupWindow(Activity activity, int type) {
        mType = type;
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismissPopupWindow() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        int position;
        int id = v.getId();
        if (id == R.id.picture_take_text) {
            position = 0;
        } else if (id == R.id.picture_choose_text) {
            position = 1;
        } else {
            position = 2;
        }
        if (mOnSelectedListener != null) {
            mOnSelectedListener.OnSelected(v, position, mType);
        }
    }
}
