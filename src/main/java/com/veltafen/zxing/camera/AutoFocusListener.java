/*
 * Passes one camera auto-focus result to a Handler set by setHandler, then drops the handler, so
 * each setHandler call yields at most one message.
 */
package com.veltafen.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 自动调整焦距事件.
 */
final class AutoFocusListener implements Camera.AutoFocusCallback {

  // 调试标示
  private static final String TAG = AutoFocusListener.class.getSimpleName();

  // 控制器消息事件处理类对象
  private Handler handler;
  
  // 事件id标示
  private int messageId;

  /**
   * 初始化事件参数.
   * 
   * @param handler 控制器消息事件处理类对象.
   * @param messageId 事件id标示.
   */
  final void setHandler(Handler handler, int messageId) {
    this.handler = handler;
    this.messageId = messageId;
  }

  @Override
  public final void onAutoFocus(boolean success, Camera camera) {
    if (handler != null) {
      Message message = handler.obtainMessage(messageId, success);
      // The message carries the success flag as its obj and arrives 1500 ms later; a callback with
      // no handler is only logged.
      handler.sendMessageDelayed(message, 1500L);
      handler = null;
    } else {
      Log.d(TAG, "Got auto-focus callback, but no handler for it");
    }
  }

}
