package cn.sharesdk.evernote;

import cn.sharesdk.framework.ShareParams;

public final class EvernoteParams extends ShareParams {
    public String notebook;
    public String[] tags;
    public String title;
    public String content;
    /**
     * Defaults to true.
     */
    public boolean autoPublish = true;
    /**
     * Package-private, so extra attachments can only be set from this package.
     */
    EnmlUtil[] attachments;

    public EvernoteParams() {
    }

    /**
     * Text, imagePath and title are copied; the Evernote-specific fields stay at their defaults.
     */
    public EvernoteParams(ShareParams defaultParams) {
        this.text = defaultParams.text;
        this.imagePath = defaultParams.imagePath;
        this.title = defaultParams.title;
    }
}
