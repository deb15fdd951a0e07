/*
 * Click handler for TestActivity's buttons: tapping btn1 starts CaptureActivity, and clicks from
 * any other view id are ignored.
 */
package com.veltafen.sklr.test;

import android.content.Intent;
import android.view.View;

import com.veltafen.bqjh.guide.R;
import com.veltafen.zxing.activity.CaptureActivity;

final class ButtonClickListener implements View.OnClickListener {
    final TestActivity activity;

    ButtonClickListener(final TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn1:
                activity.startActivity(new Intent(activity, CaptureActivity.class));
                break;
        }
    }
}
