package cn.sharesdk.evernote;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareParams;
import cn.sharesdk.framework.record.data.ShareRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 印象笔记平台对象
 */
public class EvernoteShare extends Platform {
    /**
     * 获取代码中当前类的名称
     */
    public static final String PLATFORM_NAME = EvernoteShare.class.getSimpleName();

    /**
     * Consumer key and secret are passed to the API object before every authorize or intercept
     * check.
     */
    private String consumerKey;     //ConsumerKey
    private String consumerSecret;  //ConsumerSecret
    /**
     * Holds "china", "production" or "sandbox" after initNetworkDevInfo; initDevInfo stores the raw
     * HostType value instead.
     */
    private String hostType;        //hostType
    private boolean shareByAppClient;//shareByAppClient

    /**
     * 返回平台的id，印象笔记为12
     *
     * @return 平台ID
     */
    @Override
    public final int getPlatformId() {
        return 12;
    }

    /**
     * 获取平台的名称,返回String PLATFORM_NAME
     *
     * @return 返回平台的名称 String PLATFORM_NAME
     */
    @Override
    public final String getName() {
        return PLATFORM_NAME;
    }

    /**
     * 判断操作是否可以直接执行；客户端分享或已授权时返回true
     *
     * @param action   操作的类型
     * @param userData 操作的附加数据
     * @return 是否可以直接执行
     */
    @Override
    protected final boolean checkAuthorize(int action, Object userData) {
        // The API object is set up with the current page, host and keys before any check, the same
        // way doAuthorize does it.
        EvernoteApi api = EvernoteApi.getInstance(this);
        api.setNotestoreUrl(db);
        api.setBaseUrl(hostType);
        api.setConsumer(consumerKey, consumerSecret);

        // Sharing (action 9) through an installed client goes ahead without checking
        // authorization.
        if (action == 9 && shareByAppClient && api.isEvernoteInstalled()) {
            return true;
        }

        // When not authorized, the action goes to innerAuthorize and false is returned; otherwise true.
        if (!isAuthValid()) {
            innerAuthorize(action, userData);
            return false;
        }

        return true;
    }

    /**
     * 返回分享内容的组装对象
     *
     * @param params 分享参数
     * @param resp   响应数据
     * @return 分享内容的组装对象
     */
    @Override
    protected final ShareRecord toShareRecord(ShareParams params, HashMap<String, Object> resp) {
        EvernoteParams wp = (EvernoteParams) params;
        ShareRecord sd = new ShareRecord();
        sd.text = wp.text;
        // With a null response, guid stays unset.
        if (resp != null) {
            sd.id = String.valueOf(resp.get("guid"));
        }
        sd.imageUrls.add(wp.imagePath);

        HashMap<String, Object> reqData = new HashMap<String, Object>();
        reqData.put("notebook", wp.notebook);
        reqData.put("title", wp.title);
        reqData.put("text", wp.text);
        reqData.put("images", sd.imageUrls);
        sd.params = reqData;
        return sd;
    }

    /**
     * 读取平台配置并解析服务器类型
     */
    @Override
    protected final void initNetworkDevInfo() {
        String temp = getNetworkDevInfo("host_type", "HostType");
        // "1" maps to china and "2" to production; any other value, including blanks, falls back
        // to sandbox.
        if ("1".equals(temp.trim())) {
            hostType = "china";
        } else if ("2".equals(temp.trim())) {
            hostType = "production";
        } else {
            hostType = "sandbox";
        }

        consumerKey = getNetworkDevInfo("consumer_key", "ConsumerKey");
        consumerSecret = getNetworkDevInfo("consumer_secret", "ConsumerSecret");
    }

    /**
     * 读取平台配置
     */
    @Override
    protected final void initDevInfo() {
        consumerKey = getDevInfo("ConsumerKey");
        consumerSecret = getDevInfo("ConsumerSecret");
        hostType = getDevInfo("HostType");
        shareByAppClient = "true".equals(getDevInfo("ShareByAppClient"));
    }

    /**
     * 分享时的操作
     *
     * @param params 分享参数
     */
    @Override
    protected final void doShare(ShareParams params) {
        // Plain ShareParams are wrapped, which copies only text and imagePath, so notebook, title,
        // content and tags stay null.
        EvernoteParams wp = (params instanceof EvernoteParams)
                ? (EvernoteParams) params : new EvernoteParams(params);
        EvernoteApi api = EvernoteApi.getInstance(this);
        try {
            // Attachment order is the text first, then the image file, then any extra attachments.
            ArrayList<EnmlUtil> attachList = new ArrayList<EnmlUtil>();
            if (wp.text != null) {
                EnmlUtil attach = new EnmlUtil();
                attach.content = prepareShareText(wp.text, true);
                attachList.add(attach);
            }
            if (wp.imagePath != null) {
                // An image path whose file does not exist is dropped without an error.
                if (new File(wp.imagePath).exists()) {
                    EnmlUtil attach = new EnmlUtil();
                    attach.content = new File(wp.imagePath);
                    attachList.add(attach);
                }
            }
            if (wp.attachments != null && wp.attachments.length > 0) {
                for (int i = 0; i < wp.attachments.length; i++) {
                    EnmlUtil attach = wp.attachments[i];
                    // String contents go through prepareShareText into a new EnmlUtil, so the caller's
                    // attachment is left unchanged; other contents are added as they are.
                    if (attach.content instanceof String) {
                        EnmlUtil temp = new EnmlUtil();
                        temp.content = prepareShareText(String.valueOf(attach.content), true);
                        attachList.add(temp);
                    } else {
                        attachList.add(attach);
                    }
                }
            }
            // The client path reports through ShareListenerAdapter, which falls back to createNote
            // if the client share fails.
            if (shareByAppClient && api.isEvernoteInstalled()) {
                ShareListenerAdapter saListener =
                        new ShareListenerAdapter(this, api, wp, attachList);
                api.shareNote(getContext(), saListener, wp.content, wp.notebook,
                        wp.title, attachList, wp.tags);
            } else {
                HashMap<String, Object> res = api.createNote(getContext(), wp.content,
                        wp.notebook, wp.title, attachList, wp.tags);
                // The params are attached to the createNote result so listeners can see what was
                // sent.
                res.put("ShareParams", wp);
                if (listener != null) {
                    listener.onComplete(this, 9, res);
                }
            }
        } catch (Throwable t) {
            if (listener != null) {
                listener.onError(this, 9, t);
            }
        }
    }

    /**
     * 关注好友，此平台不支持，回调取消。
     *
     * @param account 要关注的用户。
     */
    @Override
    protected final void followFriend(String account) {
        // Follow, timeline and friend list each report a cancel, as action 6, 7 and 2, whatever
        // arguments they get.
        if (listener != null) {
            listener.onCancel(this, 6);
        }
    }

    /**
     * 自定义接口请求，此平台不支持，回调取消。
     *
     * @param url    请求的URL。
     * @param method 请求的方法。
     * @param action 操作的类型。
     * @param params 请求的参数。
     * @param files  上传的文件。
     */
    @Override
    protected final void doCustomRequest(String url, String method, int action,
                                    HashMap<String, Object> params, HashMap<String, String> files) {
        if (listener != null) {
            listener.onCancel(this, action);
        }
    }

    /**
     * 获取时间线，此平台不支持，回调取消。
     *
     * @param count   每页的条数。
     * @param page    页码。
     * @param account 要查询的用户。
     */
    @Override
    protected final void getTimeLine(int count, int page, String account) {
        if (listener != null) {
            listener.onCancel(this, 7);
        }
    }

    /**
     * 获取好友列表，此平台不支持，回调取消。
     *
     * @param count   每页的条数。
     * @param page    页码。
     * @param account 要查询的用户。
     */
    @Override
    protected final void getFriendList(int count, int page, String account) {
        if (listener != null) {
            listener.onCancel(this, 2);
        }
    }

    /**
     * 执行认证操作
     *
     * @param permissions 指定权限的范围。
     */
    @Override
    protected final void doAuthorize(String[] permissions) {

        EvernoteApi api = EvernoteApi.getInstance(this);
        api.setNotestoreUrl(db);
        api.setBaseUrl(hostType);
        api.setConsumer(consumerKey, consumerSecret);
        api.authorize(new AuthorizeAdapter(this));
    }

    /**
     * 执行获取用户资料的操作
     *
     * @param account 要查询的用户，为null时同时保存用户昵称
     */
    @Override
    protected final void doUserInfo(String account) {
        EvernoteApi api = EvernoteApi.getInstance(this);
        try {
            HashMap<String, Object> res = api.getUser(getContext(), account);
            // A null user response is reported as an error with an empty Throwable.
            if (res == null) {
                if (listener != null) {
                    listener.onError(this, 8, new Throwable());
                }
            } else {
                // Only a lookup of the authorized user itself, with a null account, saves the
                // nickname to the page.
                if (account == null) {
                    db.put("nickname", String.valueOf(res.get("username")));
                }
                if (listener != null) {
                    listener.onComplete(this, 8, res);
                }
            }
        } catch (Throwable e) {
            if (listener != null) {
                listener.onError(this, 8, e);
            }
        }
    }

    /**
     * 授权完成后继续执行，供授权回调调用
     */
    static void afterAuthorize(EvernoteShare share) {
        // Action 1 matches the code AuthorizeAdapter reports on error and cancel.
        share.afterAuthorize(1, null);
    }
}
