/*
 * Receives the result of the Douban authorization page and reports it to the owning Douban
 * platform: cancellations and errors go to owner.listener with action 1, while success stores the
 * token data in owner.db, gives the token to the client and then calls Douban.afterAuthorize.
 */
package cn.sharesdk.douban;

import android.os.Bundle;

import cn.sharesdk.framework.authorize.AuthorizeListener;

/**
 * 豆瓣平台授权回调
 */
final class DoubanAuthListener implements AuthorizeListener {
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
    public final void onCancel() {
        if (owner.listener != null) {
            owner.listener.onCancel(owner, 1);
        }
    }

    /** 调用成功 */
    @Override
    public final void onComplete(Bundle values) {
        // 获取TOKEN
        String token = values.getString("access_token");
        // Integer.parseInt throws NumberFormatException if expires_in is missing or not a whole
        // number, before anything is saved.
        int expired_in = Integer.parseInt(values.getString("expires_in"));
        String uid = values.getString("douban_user_id");
        String refresh_token = values.getString("refresh_token");

        // 保存TOKEN
        owner.db.putToken(token);
        owner.db.putExpiresIn(expired_in);
        owner.db.putUserId(uid);
        owner.db.put("refresh_token", refresh_token);

        client.setAccessToken(token);

        Douban.afterAuthorize(owner);
    }

    /** 调用出错，参数为具体的错误描述 */
    @Override
    public final void onError(Throwable t) {
        if (owner.listener != null) {
            owner.listener.onError(owner, 1, t);
        }
    }

}
