/*
 * Base activity that reports onCreate, onStart, onResume and onPause to StatisticsUtils after
 * calling the superclass, so subclasses get this by extending it and calling super. onStop only
 * calls the superclass.
 */
package com.talderex.radio.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import com.talderex.radio.util.StatisticsUtils;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // statistics
        StatisticsUtils.recordOnCreate(this);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // statistics
        StatisticsUtils.recordOnStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtils.recordOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtils.recordOnPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
