/*
 * Relays the callbacks of a share made through the Evernote app to the platform's listener, adding
 * the share params to each completion map. If the app share fails, it creates the same note
 * through the API instead, using the params and attachments it kept, and reports that outcome as
 * action 9.
 */
package cn.sharesdk.evernote;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.buffer.Logger;

import java.util.ArrayList;
import java.util.HashMap;

final class ShareListenerAdapter implements PlatformActionListener {
    final EvernoteShare share;
    final EvernoteApi client;
    final EvernoteParams params;
    final ArrayList<EnmlUtil> attachments;

    ShareListenerAdapter(EvernoteShare share, EvernoteApi client, EvernoteParams params,
            ArrayList<EnmlUtil> attachments) {
        this.share = share;
        this.client = client;
        this.params = params;
        this.attachments = attachments;
    }

    @Override
    public final void onCancel(Platform plat, int action) {
        share.listener.onCancel(plat, action);
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        // ShareParams is added to the client's map.
        res.put("ShareParams", params);
        if (share.listener != null) {
            share.listener.onComplete(plat, action, res);
        }
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        Logger.logError(t);
        try {
            // The fallback reports action 9 whatever action the failed callback carried, and a
            // failure here goes to onError with no further retry.
            HashMap<String, Object> res = client.createNote(share.getContext(), params.content,
                    params.notebook, params.title, attachments, params.tags);
            res.put("ShareParams", params);
            if (share.listener != null) {
                share.listener.onComplete(plat, 9, res);
            }
        } catch (Throwable t1) {
            if (share.listener != null) {
                share.listener.onError(plat, 9, t1);
            }
        }
    }
}
