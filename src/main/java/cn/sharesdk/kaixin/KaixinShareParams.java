package cn.sharesdk.kaixin;

import cn.sharesdk.framework.ShareParams;

public final class KaixinShareParams extends ShareParams {
    public String picUrl;

    /**
     * Copies only the text f and the local image path g; picUrl stays null.
     */
    public KaixinShareParams(ShareParams paramsFrom) {
        text = paramsFrom.text;
        imagePath = paramsFrom.imagePath;
    }

    public KaixinShareParams() {
    }
}
