/*
 * Handles the crash report screen's buttons: cancel and title-bar back both close the screen, and
 * send posts owner.crashMsg only when a network is available.
 */
package com.veltafen.sklr.activity;

import android.view.View;

import com.veltafen.app.utils.NetworkUtils;
import com.veltafen.bqjh.guide.R;

final class CrashReportClickListener implements View.OnClickListener {

    final CrashReportActivity owner;

    CrashReportClickListener(CrashReportActivity crashreportactivity)
    {
        super();
        owner = crashreportactivity;
    }

    public final void onClick(View view)
    {
        switch(view.getId())
        {
            default:
                return;

            case R.id.btnCancel_crash_report:
            case R.id.btnBack_comm_title_back:
                owner.finish();
                owner.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                return;

            case R.id.btnSend_crash_report:
                if(NetworkUtils.isNetworkAvailable(owner))
                {
                    // The progress dialog is shown before sending; CrashReportSendCallback
                    // dismisses the same progressDialogId when a result arrives.
                    owner.showDialog(owner.progressDialogId, null);
                    CrashReportActivity.sendCrashReport(owner, owner.crashMsg);
                } else
                {
                    // Without a connection nothing is sent and the screen stays open, so the user
                    // can retry.
                    owner.showToast(owner.getString(R.string.not_yet_connect_inet));
                }
                break;
        }
    }
}
