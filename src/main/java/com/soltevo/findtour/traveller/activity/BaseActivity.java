package com.soltevo.findtour.traveller.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.soltevo.findtour.traveller.network.HttpClientRequest;

/**
 * Base of the plain screens: gives each the app's request client in mHttpclient once onCreate
 * has run.
 */
public class BaseActivity extends AppCompatActivity {
    protected HttpClientRequest mHttpclient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHttpclient = HttpClientRequest.getInstance(this);
    }
}
