package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.support.v7.app.AppCompatActivity;

import com.pelviren.contactoptimizer.contactcleanapp.data.DataHolder;

/**
 * Marks itself running in DataHolder while in the foreground, so the weekly scan waits.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        DataHolder.get().setRunning(getClass(), true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DataHolder.get().setRunning(getClass(), false);
    }
}
