package com.soltevo.findtour.traveller.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.soltevo.findtour.traveller.R;

/**
 * Tells how a payment ended: status text and picture, the order number (or a hint), and a button
 * go_to_my_travel; the caller fills them after show().
 */
public class PayResultDialog extends Dialog {

    public PayResultDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_result);
    }
}
