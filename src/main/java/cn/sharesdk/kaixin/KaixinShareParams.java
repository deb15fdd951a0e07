package cn.sharesdk.kaixin;

import cn.sharesdk.framework.c_2;

public final class KaixinShareParams extends c_2 {
    public String picUrl;

    /**
     * Copies only the text f and the local image path g; picUrl stays null.
     */
    public KaixinShareParams(c_2 paramsFrom) {
        f = paramsFrom.f;
        g = paramsFrom.g;
    }

    public KaixinShareParams() {
    }
}
