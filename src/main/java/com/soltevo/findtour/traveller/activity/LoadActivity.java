/*
 * Launch screen that decides where the user goes next. On first install it opens the splash
 * screen. Otherwise a stored id and token decide between the login screen and fetching the user's
 * profile. After a successful fetch it refreshes the stored credentials, opens the main screen
 * with the user and connects the chat client with the returned rytoken. Each branch clears the
 * "first_install" preference.
 */
package com.soltevo.findtour.traveller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.soltevo.findtour.traveller.model.User;

import java.lang.reflect.Type;

import qiu.niorgai.StatusBarCompat;

public class LoadActivity extends BaseActivity {
    /**
     * Tag passed with the user-info request.
     */
    private static final String REQ_TAG = "LoadActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        StatusBarCompat.translucentStatusBar(this, true);

        startNextActivity();
    }

    private boolean checkIsFirstInstall() {
        // Defaults to true, so a missing preference counts as a first install.
        return PreferenceUtils.getPrefBoolean(this, "first_install", true);
    }

    private void startNextActivity() {
        boolean isFirstInstall = checkIsFirstInstall();
        if(isFirstInstall) {
            setInstalled();
            // 跳入欢迎页面。
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            // 标志已经安装了，第二次不再进入欢迎页面。
            setInstalled();
            finish();
        } else {
            // 判断是否登录，token验证。
            boolean isLogin = checkIsLogin();
            // The flag is also cleared on this branch, so the splash screen is never shown once a
            // launch has passed through here.
            setInstalled();
            if(!isLogin) {
                OakLog.d("not login");
                // 进入登录页面。
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                // 进入首页。
                String id = PreferenceUtils.getPrefString(getApplicationContext(), "id", "");
                String token = PreferenceUtils.getPrefString(getApplicationContext(), "token", "");

                // This activity stays open until the response arrives; it finishes only on
                // success.
                getUserInfo(id, token);
            }
        }
    }

    private void setInstalled() {
        PreferenceUtils.setPrefBoolean(this, "first_install", false);
    }

    private boolean checkIsLogin() {
        String uid = PreferenceUtils.getPrefString(this, "id", "");
        String token = PreferenceUtils.getPrefString(this, "token", "");
        // Counts as logged in only when both stored values are non-empty; either one missing sends
        // the user to login.
        return !uid.isEmpty() && !token.isEmpty();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void getUserInfo(String uid, String token) {
        OakLog.d(uid);
        // mHttpclient is inherited from BaseActivity.
        mHttpclient.getUserInfo(uid, token,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        String jsonStr = response.toString();

                        Type jsonType = new TypeToken<Base<User>>() {
                        }.getType();

                        Base<User> base = new Gson().fromJson(jsonStr, jsonType);
                        // On success the server's id, token and rytoken overwrite the stored ones.
                        // Any other code shows the raw JSON in a toast and keeps the user on this
                        // screen.
                        if(base.getCode() == ResponseConstant.SUCESS) {
                            Intent intent = new Intent();
                            User user = base.getRs();
                            PreferenceUtils.setPrefString(getApplicationContext(), "id", user.getId());
                            PreferenceUtils.setPrefString(getApplicationContext(), "token", user.getToken());
                            PreferenceUtils.setPrefString(getApplicationContext(), "rytoken", user.getRytoken());
                            intent.setClass(LoadActivity.this, MainActivity.class);
                            intent.putExtra("user", user);
                            startActivity(intent);
                            // 连接到融云服务器
                            //传入用户服务器返回的用户 token，用于连接。
                            ((TravellerApplication) getApplication()).connect(user.getRytoken());
                            LoadActivity.this.finish();
                        } else {
                            Toast.makeText(getApplicationContext(), jsonStr, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error is only shown as a toast, and the user stays on this screen.
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }, REQ_TAG);
    }
}
