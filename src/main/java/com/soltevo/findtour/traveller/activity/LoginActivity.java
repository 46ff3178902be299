/*
 * Signs the traveller in with a mobile number and an SMS code. The code button sends the trimmed
 * mobile to getSMSCode. The login button sends mobile and code to login, whose success stores the
 * credentials, starts the IM connection and replaces this screen with MainActivity. Both requests
 * go through the mHttpclient that BaseActivity sets in onCreate. Both carry REQ_TAG, which
 * onDestroy uses to cancel whatever is still pending.
 */
package com.soltevo.findtour.traveller.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.soltevo.common.utils.PreferenceUtils;
import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.app.TravellerApplication;
import com.soltevo.findtour.traveller.constant.ResponseConstant;
import com.soltevo.findtour.traveller.model.Code;
import com.soltevo.findtour.traveller.model.User;

import java.lang.reflect.Type;

import qiu.niorgai.StatusBarCompat;

/**
 * Login by mobile and SMS code. The server registers a mobile it does not know yet, so the same
 * button serves both. On success the id, token and rytoken are stored under the keys LoadActivity
 * reads, the IM is connected and MainActivity opens with the user.
 */
public class LoginActivity extends BaseActivity {
    private static final String REQ_TAG = "LoginActivity";

    private EditText mMobileEdit;
    private EditText mCodeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first: it sets mHttpclient, which the click handlers and
        // onDestroy use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        StatusBarCompat.translucentStatusBar(this, true);

        mMobileEdit = (EditText) findViewById(R.id.edit_mobile);
        mCodeEdit = (EditText) findViewById(R.id.edit_code);

        Button codeBtn = (Button) findViewById(R.id.get_code_btn);
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input is trimmed, so leading or trailing spaces never reach the server; no
                // other check is made before sending.
                getSMSCode(mMobileEdit.getText().toString().trim());
            }
        });

        Button loginBtn = (Button) findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login(mMobileEdit.getText().toString().trim(), mCodeEdit.getText().toString().trim());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Needs no null check, because BaseActivity.onCreate assigns mHttpclient before any of
        // this screen's own code runs.
        mHttpclient.cancelAllRequests(REQ_TAG);
        super.onDestroy();
    }

    /**
     * 获取短信验证码。 The code arrives by SMS; the reply only says whether it was sent.
     */
    private void getSMSCode(String mobile) {
        mHttpclient.getSMSCode(mobile, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String jsonStr = response.toString();
                OakLog.d(jsonStr);
                // Parsed as Base<Code>, but only the code field is checked; rs is never read.
                Type jsonType = new TypeToken<Base<Code>>() {
                }.getType();
                Base<Code> base = new Gson().fromJson(jsonStr, jsonType);
                if (base.getCode() == ResponseConstant.SUCESS) {
                    Toast.makeText(getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), base.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
            }
        }, REQ_TAG);
    }

    /**
     * 登录或注册。 On a failure the server's message is shown and this screen stays.
     */
    private void login(String mobile, String code) {
        mHttpclient.loginReg(mobile, code, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String jsonStr = response.toString();
                OakLog.d(jsonStr);
                Type jsonType = new TypeToken<Base<User>>() {
                }.getType();
                Base<User> base = new Gson().fromJson(jsonStr, jsonType);
                if (base.getCode() == ResponseConstant.SUCESS) {
                    User user = base.getRs();
                    // Stored under "id", "token" and "rytoken" in the default SharedPreferences.
                    // apply() writes to disk asynchronously, but later reads in the app see the
                    // new values at once.
                    PreferenceUtils.setPrefString(getApplicationContext(), "id", user.getId());
                    PreferenceUtils.setPrefString(getApplicationContext(), "token", user.getToken());
                    PreferenceUtils.setPrefString(getApplicationContext(), "rytoken", user.getRytoken());
                    // 连接到融云服务器
                    ((TravellerApplication) getApplication()).connect(user.getRytoken());
                    // The user object from the reply, not the typed input, is passed on as the
                    // "user" extra. finish() removes this screen, so Back from MainActivity does
                    // not return here.
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                    finish();
                } else {
                    // For any code other than SUCESS the server's msg is shown and nothing is
                    // stored or connected.
                    Toast.makeText(getApplicationContext(), base.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on a network or HTTP failure reported by Volley, not on a failing code;
                // nothing is stored.
                Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
            }
        }, REQ_TAG);
    }
}
