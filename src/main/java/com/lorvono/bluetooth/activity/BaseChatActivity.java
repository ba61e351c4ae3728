package com.lorvono.bluetooth.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base of the device screens: once a subclass sets its layout, initViews, initData and
 * initListeners run in that order.
 */
public abstract class BaseChatActivity extends AppCompatActivity {

    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
        initData();
        initListeners();
    }

    /**
     * Makes the toolbar the action bar, with the up arrow.
     */
    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();
}
