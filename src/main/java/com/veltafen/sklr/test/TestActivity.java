/*
 * A test screen that shows activity_test, installs the CrashHandler and wires btn1 to
 * ButtonClickListener, which opens the scanner activity.
 */
package com.veltafen.sklr.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.util.CrashHandler;

public class TestActivity extends Activity {
    /**
     * Created during field initialization with this activity; the activity is only used when a
     * click happens, after onCreate.
     */
    private final View.OnClickListener clickListener = new ButtonClickListener(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // Installed before any button can be tapped.
        CrashHandler.getInstance().init(this);

        findViewById(R.id.btn1).setOnClickListener(clickListener);
    }
}
