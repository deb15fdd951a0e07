package cn.sharesdk.kaixin;

import cn.sharesdk.framework.ShareParams;

public final class KaixinShareParams extends ShareParams {
    public String picUrl;

    /**
     * Copies only text and the local image path imagePath; picUrl stays null.
     */
    public KaixinShareParams(ShareParams paramsFrom) {
        text = paramsFrom.text;
        imagePath = paramsFrom.imagePath;
    }

    public KaixinShareParams() {
    }
}
