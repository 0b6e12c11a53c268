/*
 * Finish screen that fills its one text view with the total merged count read from DataHolder.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.os.Bundle;
import android.widget.TextView;

import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.contactcleanapp.data.DataHolder;

/**
 * Shown after a run that merged contacts, with the number merged.
 */
public class FinishActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        TextView finishText = (TextView) findViewById(R.id.finish_text);
        // The count is read only when the screen is created, so a later change in DataHolder is
        // not shown until it is recreated.
        finishText.setText(getString(R.string.finish_message, DataHolder.get().getNbrTotallyMerged()));
    }
}
