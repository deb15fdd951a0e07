package cn.sharesdk.douban;

import cn.sharesdk.framework.ShareParams;

public final class DoubanShareParams extends ShareParams {

    public DoubanShareParams() {
    }

    /**
     * Only text and imagePath are copied; every other field of params stays at its default.
     */
    public DoubanShareParams(ShareParams params) {
        text = params.text;
        imagePath = params.imagePath;
    }

}
