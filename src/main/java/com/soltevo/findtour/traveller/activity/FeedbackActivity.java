/*
 * Sends free-text feedback for the user passed in the intent and closes the screen on success.
 * onCreate wires up the back arrow and the send button. The button passes the current text to
 * sendFeedBack, which posts it with the user id and parses the JSON reply. A success code shows a
 * confirmation and finishes; any other code, or a network error, shows a failure toast and keeps
 * the screen open for another try.
 */
package com.soltevo.findtour.traveller.activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltevo.common.model.BaseModel.Base;
import com.soltevo.common.utils.OakLog;
import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.constant.ResponseConstant;
import com.soltevo.findtour.traveller.model.User;
import com.soltevo.findtour.traveller.network.HttpClientRequest;

import java.lang.reflect.Type;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import qiu.niorgai.StatusBarCompat;

public class FeedbackActivity extends SwipeBackActivity {

    /**
     * This is read from the intent in onCreate. sendFeedBack needs it to be non-null to get the
     * id.
     */
    private User mUser;
    private HttpClientRequest mHttpRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mUser = getIntent().getParcelableExtra("user");

        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_layout);
        AppBarLayout barLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        StatusBarCompat.setStatusBarColorForCollapsingToolbar(this, barLayout, collapsingToolbarLayout, mToolbar, 0);

        Button sendBtn = (Button) findViewById(R.id.btn_send);

        // The field is final so the click listener can read the text as it is at each click, not
        // at setup.
        final EditText editText = (EditText) findViewById(R.id.edit_content);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedBack(editText.getText().toString());
            }
        });
    }

    private void sendFeedBack(String text) {
        // The request helper is created on the first send and reused for later sends.
        if (mHttpRequest == null) {
            mHttpRequest = HttpClientRequest.getInstance(this);
        }

        mHttpRequest.sendFeed(mUser.getId(), text, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String jsonStr = response.toString();
                OakLog.d(jsonStr);
                // The TypeToken keeps Base's generic type at runtime. Only the response code is
                // checked, and the payload is not used.
                Type jsonType = new TypeToken<Base<Object>>() {
                }.getType();
                Base<Object> base = new Gson().fromJson(jsonStr, jsonType);
                if (base.getCode() == ResponseConstant.SUCESS) {
                    Toast.makeText(getApplicationContext(), "发送反馈成功", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "发送反馈失败", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), "发送反馈失败", Toast.LENGTH_LONG).show();
            }
        }, "");

    }
}
