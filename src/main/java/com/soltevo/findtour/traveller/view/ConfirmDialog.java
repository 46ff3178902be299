package com.soltevo.findtour.traveller.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.soltevo.findtour.traveller.R;

/**
 * Asks for the order's start code: an EditText edit_code and a FrameLayout button confirm_btn,
 * whose click the caller sets after show().
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
    }
}
