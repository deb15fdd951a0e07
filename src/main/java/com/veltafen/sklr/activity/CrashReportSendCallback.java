/*
 * Receives the crash report upload result, closes the progress dialog opened by the send button,
 * and shows a toast; on failure the given msg is appended to the toast text.
 */
package com.veltafen.sklr.activity;

final class CrashReportSendCallback implements com.veltafen.sklr.util.CrashReportCallback
{

    final CrashReportActivity owner;
    CrashReportSendCallback(CrashReportActivity crashreportactivity)
    {
        super();
        owner = crashreportactivity;
    }

    public final void onResult(boolean isSuccess, final String msg)
    {
        owner.dismissDialog(owner.progressDialogId);
        if(isSuccess)
            owner.showToast("发送成功，感谢您的反馈");
        else
            owner.showToast((new StringBuilder()).append("发送失败:").append(msg).toString());
    }
}
