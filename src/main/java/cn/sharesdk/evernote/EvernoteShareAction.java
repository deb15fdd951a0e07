/*
 * Creates an Evernote note by sending a CREATE_NEW_NOTE intent to another app and reporting the
 * outcome to a PlatformActionListener. Callers set the platform and listener with init and the
 * note fields with setNoteContent before execute runs. execute builds the intent from those fields
 * and starts it for a result, and onActivityResult turns the reply into onComplete or onCancel.
 * Any throwable while building or starting the intent finishes the action and goes to onError, and
 * all three callbacks pass 9 as the action code.
 */
package cn.sharesdk.evernote;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.sharesdk.framework.ActivityAction;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class EvernoteShareAction extends ActivityAction {

	private String notebookGuid;
	private String title;
	/**
	 * Raw list whose elements execute casts to EnmlUtil; an element of another type throws
	 * ClassCastException, which the catch in execute turns into onError.
	 */
	private ArrayList contents;
	private String[] tags;
	private Platform platform;
	private PlatformActionListener listener;

	@Override
	public final void execute() {
        try {
            Intent intent = new Intent("com.evernote.action.CREATE_NEW_NOTE");
            if (notebookGuid != null) {
                intent.putExtra("NOTEBOOK_GUID", notebookGuid);
            }
            intent.putExtra("android.intent.extra.TITLE", title);
            if (contents != null) {
                StringBuilder plainText = new StringBuilder();
                ArrayList<Uri> images = new ArrayList<Uri>();
                // String contents are joined with no separator into one text extra, File contents
                // become file Uris for the stream extra, and any other content type is dropped; an
                // empty list still sets both extras, as an empty string and an empty list.
                for (Object content : contents) {
                	EnmlUtil enmlU = (EnmlUtil) content;
                    Object value = enmlU.content;
                    if (value instanceof String) {
                        plainText.append(String.valueOf(value));
                    } else if (value instanceof File) {
                        File f = (File) value;
                        Uri uri = Uri.fromFile(f);
                        images.add(uri);
                    }
                }

                intent.putExtra("android.intent.extra.TEXT", plainText.toString());
                intent.putExtra("android.intent.extra.STREAM", images);
            }
            if (tags != null && tags.length > 0) {
                ArrayList<String> tagList = new ArrayList<String>();
                for (String tag : tags) {
                    tagList.add(tag);
                }
                intent.putExtra("TAG_NAME_LIST", tagList);
            }
            // Request code 1; onActivityResult does not compare requestCode, so any result
            // delivered to this action is handled as the note result.
            activity.startActivityForResult(intent, 1);
        } catch (Throwable t) {
            finish();
            if (listener != null) {
                listener.onError(platform, 9, t);
            }
        }
    }

	/**
     * 获取视图执行结果
     * @param requestCode int
     * @param resultCode int
     * @param data Intent
     */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
        if (resultCode == Activity.RESULT_OK) {
        	HashMap results = new HashMap();
            // With no data intent the map stays empty; with extras that lack note_guid, guid maps
            // to null.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                	results.put("guid", bundle.get("note_guid"));
                }
            }
            if (listener != null) {
                listener.onComplete(platform, 9, results);
            }
        } else if (listener != null) {
            listener.onCancel(platform, 9);
        }
    }

	public final void init(Platform platform, PlatformActionListener listener) {
	    this.platform = platform;
	    this.listener = listener;
	}

	public final void setNoteContent(String notebook, String title, ArrayList content, String[] tags) {
	    this.notebookGuid = notebook;
	    this.title = title;
	    this.contents = content;
	    this.tags = tags;
	}
}
