/*
 * Shows the wait layout, then calls AppDataCleaner.clean with this activity, synchronously inside
 * onCreate on the main thread.
 */
package com.ralsavia.devtools.appdata;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import testpurchaseremoval.ralsavia.com.debugtools.R;

public class AppDataCleanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wait_activity);

        AppDataCleaner.clean(this);
    }
}
