package cn.sharesdk.douban;

import cn.sharesdk.framework.c_2;

public final class DoubanShareParams extends c_2 {

    public DoubanShareParams() {
    }

    /**
     * Only f and g are copied; every other field of params stays at its default.
     */
    public DoubanShareParams(c_2 params) {
        f = params.f;
        g = params.g;
    }

}
