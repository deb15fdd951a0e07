package cn.sharesdk.douban;

import android.os.Bundle;

import cn.sharesdk.framework.authorize.c;

/**
 * 豆瓣平台授权回调
 */
final class DoubanAuthListener implements c {
    final Douban owner;					// 平台实例
    final DoubanClient client;			// 豆瓣平台应用

    /**
     * 构造函数
     *
     * @param owner 平台实例
     * @param client 豆瓣平台应用
     */
    DoubanAuthListener(Douban owner, DoubanClient client) {
        this.owner = owner;
        this.client = client;
    }

    /** 用户取消 */
    @Override
    public final void a() {
        if (owner.d_3 != null) {
            owner.d_3.a(owner, 1);
        }
    }

    /** 调用成功 */
    @Override
    public final void a(Bundle values) {
        // 获取TOKEN
        String token = values.getString("access_token");
        // Integer.parseInt throws NumberFormatException when expires_in is absent or not numeric.
        // In that case no token is saved.
        int expired_in = Integer.parseInt(values.getString("expires_in"));
        String uid = values.getString("douban_user_id");
        String refresh_token = values.getString("refresh_token");

        // 保存TOKEN
        owner.c_3.b(token);
        owner.c_3.a(expired_in);
        owner.c_3.d(uid);
        owner.c_3.a("refresh_token", refresh_token);

        // The token also goes to the shared client so that later requests in this session send it.
        client.setAccessToken(token);

        // This runs last, so the stored token is already in place when it is called.
        Douban.afterAuthorize(owner);
    }

    /** 调用出错，参数为具体的错误描述 */
    @Override
    public final void a(Throwable t) {
        if (owner.d_3 != null) {
            owner.d_3.a(owner, 1, t);
        }
    }

}
